/* The option list of a FormItem, which it knows as its owner. */
package unnamed;

import javax.microedition.lcdui.List;

public final class Menu extends List {
    public final FormItem owner;

    public Menu(String title, int type, FormItem owner) {
        super(title, type);
        this.owner = owner;
    }
}

/*
 * Example page for the form controls: a single and a multiple select FormItem and a ScreenCommand
 * in the soft-key bar. FIRE opens the focused select's option menu; OK in the menu stores the
 * choice; pressing the bar's command, or key 0, shows the encoded name=value pairs.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

public final class FormExample extends BaseCanvas {
    public final FormItem single = new FormItem('s', "colour", "colour", null, 1, 160, false, 3);
    public final FormItem multiple = new FormItem('s', "size", "size", null, 1, 160, true, 3);
    public final ScreenCommand sendCommand;
    public FormItem focused = single;

    public FormExample() {
        // FormItem.font is static, so this sets the font of every FormItem, and it is set before
        // either item is painted or measured.
        FormItem.font = defaultFont;
        single.addOption("Red", "red", true);
        single.addOption("Green", "green", false);
        single.addOption("Dark blue", "dark blue", false);
        multiple.addOption("Small", "s", false);
        multiple.addOption("Large", "l", false);
        multiple.addOption("Extra & more", "x&m", false);
        // sendCommand is not added with addCommand; paint draws its label in the bar, and
        // pointerPressed tests it for hits.
        sendCommand = new ScreenCommand(this, "Send", Command.SCREEN);
        menuItems = new Command[] {sendCommand};
        // Cancel is a real Command, and commandAction answers it by returning to the main screen.
        addCommand(BaseCanvas.cancelCommand);
        setCommandListener(this);
    }

    protected void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        single.fittedText = multiple.fittedText = null;
        single.paint(g, 2, 2);
        // The second item sits below the first with a 4-pixel gap: the first starts at y 2, so the
        // second starts at 6 plus its height.
        multiple.paint(g, 2, 6 + single.getHeight());
        g.setColor(0);
        // The focus frame starts 2 pixels above and left of the focused item and is 3 pixels
        // larger; it uses single's width and height for either item.
        g.drawRect(0, focused == single ? 0 : 4 + single.getHeight(), single.getWidth(false) + 3, single.getHeight() + 3);
        g.drawString(sendCommand.getLabel(), 2, getHeight() - barHeight + 2, Graphics.LEFT | Graphics.TOP);
    }

    protected void keyPressed(int keyCode) {
        int action = translateKey(keyCode);
        // With only two items, UP and DOWN both move focus to the other one.
        if (action == Canvas.UP || action == Canvas.DOWN) focused = focused == single ? multiple : single;
        // The option menu's commands come back to commandAction below, with the Menu as the
        // displayable.
        if (action == Canvas.FIRE) focused.showOptions(this, 0);
        // The raw key code is tested because translateKey would have turned a digit key into a
        // game action or 0.
        if (keyCode == KEY_NUM0) showEncoded();
        repaint();
    }

    protected void pointerPressed(int x, int y) {
        // A touch only acts on the Send command; the items cannot be focused by pointer.
        if (sendCommand.contains(x, y)) showEncoded();
    }

    public String encoded() {
        // The two encoded parts are joined with '&', giving the pairs of the single select first.
        return single.encode() + "&" + multiple.encode();
    }

    private void showEncoded() {
        showAlert("Form", encoded(), "Form", 3000);
    }

    public void commandAction(Command c, Displayable d) {
        if (d instanceof Menu) {
            Menu menu = (Menu) d;
            // SELECT_COMMAND is what an implicit list sends when an entry is picked; OK comes from
            // the menu's command.
            if (c == BaseCanvas.okCommand || c == List.SELECT_COMMAND) {
                if (menu.owner.multiSelect) {
                    // One flag per option, sized from the menu, so every option's state is passed
                    // to setSelections.
                    boolean[] flags = new boolean[menu.size()];
                    menu.getSelectedFlags(flags);
                    menu.owner.setSelections(flags);
                } else {
                    menu.owner.selectOption(menu.getSelectedIndex());
                }
            }
            // Every menu command, Cancel included, returns to this form; only OK or a selection
            // stores a choice.
            App.show(this);
        } else if (c == BaseCanvas.cancelCommand) {
            // Cancel leaves the example for the main screen; the form instance is not kept.
            App.show(App.mainScreen);
        }
    }
}

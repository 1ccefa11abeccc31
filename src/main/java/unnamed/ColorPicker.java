/* Lists the palette colours; the chosen one opens in the colour editor on a copy of the palette. */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Each row is shown as "i: RRGGBB"; the picker's own copy of the palette is what MediaView
 * receives values from.
 */
public final class ColorPicker extends List implements CommandListener {
    public int[] palette;
    public int index;
    private final Command backCommand = new Command(Resources.text(1), Command.BACK, 1);

    public ColorPicker() {
        super("Palette", List.IMPLICIT);
        // The picker works on its own copy, so writing to this array leaves BaseCanvas.palette
        // unchanged.
        palette = new int[BaseCanvas.palette.length];
        System.arraycopy(BaseCanvas.palette, 0, palette, 0, palette.length);
        // OR-ing in 0x1000000 forces seven hex digits, so substring(1) keeps six with leading
        // zeros: 0x0000ff gives "10000ff", then "0000FF".
        for (int i = 0; i < palette.length; i++) append(i + ": " + Integer.toHexString(0x1000000 | palette[i]).substring(1).toUpperCase(), null);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            finish();
        } else {
            // index records which palette entry was chosen; the picker passes itself and that
            // entry's colour to MediaView.
            index = getSelectedIndex();
            App.show(new MediaView(this, false, palette[index]));
        }
    }

    public void finish() {
        // Back always returns to App.mainScreen, not to whichever screen opened the picker.
        App.show(App.mainScreen);
    }
}

/*
 * The second MIDlet's main screen: lists a folder of App.fileRoot (root "/RMS:/") and offers the
 * store's jobs for the selected entry: open (folder, image, audio or text), new folder, import from
 * file:///, rename, delete, the colour editor, an SMS and the form controls example.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import multime.MultiME;
import multime.misc.PublicKeys;

public final class MainScreen extends BaseCanvas implements PublicKeys {
    public Image thumbnail, background;
    /**
     * dir always ends in '/', starting at the store root; folder names in names end in '/' too, so
     * dir plus a name is a full path.
     */
    public String dir = "/RMS:/";
    public String[] names = new String[0];
    /**
     * selected indexes names; reload keeps it between 0 and names.length - 1, and at 0 when the
     * folder is empty.
     */
    public int selected;
    private final Command openCommand = new Command("Open", Command.ITEM, 1);
    private final Command upCommand = new Command("Up", Command.BACK, 1);
    private final Command mkdirCommand = new Command("New folder", Command.SCREEN, 2);
    private final Command importCommand = new Command("Import", Command.SCREEN, 3);
    private final Command renameCommand = new Command("Rename", Command.SCREEN, 4);
    private final Command deleteCommand = new Command("Delete", Command.SCREEN, 5);
    private final Command colorsCommand = new Command("Colours", Command.SCREEN, 6);
    private final Command smsCommand = new Command("SMS", Command.SCREEN, 7);
    private final Command formCommand = new Command("Form", Command.SCREEN, 8);
    private final Command exitCommand = new Command("Exit", Command.EXIT, 9);
    private final Command inputOk = new Command("OK", Command.OK, 1);
    private final Command inputCancel = new Command("Cancel", Command.CANCEL, 2);
    /**
     * pending remembers which command opened the text box, so answer knows what to do with the
     * entered text.
     */
    private Command pending;
    private TextBox input;
    private final TextField numberField = new TextField("Number", "", 20, TextField.PHONENUMBER);
    private final TextField textField = new TextField("Text", "", 160, TextField.ANY);
    private final Form smsForm = new Form("SMS");

    public MainScreen() {
        Command[] all = {openCommand, upCommand, mkdirCommand, importCommand, renameCommand, deleteCommand, colorsCommand, smsCommand, formCommand, exitCommand};
        for (int i = 0; i < all.length; i++) addCommand(all[i]);
        setCommandListener(this);
        smsForm.append(numberField);
        smsForm.append(textField);
        smsForm.addCommand(inputOk);
        smsForm.addCommand(inputCancel);
        smsForm.setCommandListener(this);
        // The first listing needs App.fileRoot, which App.startApp creates before it builds this
        // screen.
        reload();
    }

    /** Lists dir again and drops the thumbnail of the old selection. */
    public void reload() {
        // App.fileRoot is one shared object that open, delete and answer also point at other
        // paths, so every use sets the path first.
        App.fileRoot.setPath(dir);
        names = App.fileRoot.listChildren();
        // Clamping after a change: if selected was 5 and the folder now has 3 entries it becomes
        // 2; an empty folder gives -1, which the next line raises to 0.
        if (selected >= names.length) selected = names.length - 1;
        if (selected < 0) selected = 0;
        thumbnail = null;
        repaint();
    }

    public String selectedPath() {
        // An empty folder has no selection, so callers get null and skip their action.
        return names.length == 0 ? null : dir + names[selected];
    }

    /** "size" of the selection as the store computes it (a folder sums its files), and free space. */
    public String sizeText() {
        // A separate RmsFile keeps App.fileRoot's path untouched; it also offers the size queries
        // that the FileConnection interface lacks.
        RmsFile file = new RmsFile();
        String path = selectedPath();
        // With nothing selected the size shows as -1.
        long size = -1;
        if (path != null) {
            file.setPath(path);
            size = path.endsWith("/") ? file.getFolderSize(false) : file.getStoreSize();
        }
        return "size " + size + "  free " + file.getFreeSpace();
    }

    protected void paint(Graphics g) {
        int w = getWidth(), h = getHeight(), line = lineHeight(defaultFont, false) + 2;
        // The gradient is drawn once into an offscreen image of the first paint's size and reused
        // on later paints.
        if (background == null) {
            background = Image.createImage(w, h);
            drawPanel(background.getGraphics(), 0, 0, w, h, palette[0], palette[1]);
        }
        g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.setFont(defaultFont);
        g.setColor(palette[2]);
        g.drawString(dir, 2, 0, Graphics.LEFT | Graphics.TOP);
        for (int i = 0; i < names.length; i++) {
            if (i == selected) {
                g.setColor(palette[3]);
                // Row i is drawn at (i + 1) * line, because the first line holds the folder path.
                g.fillRect(0, (i + 1) * line, w, line);
            }
            g.setColor(palette[2]);
            g.drawString(names[i], 2, (i + 1) * line + 1, Graphics.LEFT | Graphics.TOP);
        }
        String path = selectedPath();
        // Only .png files get a thumbnail; it is decoded once and kept until a key press or reload
        // clears it.
        if (thumbnail == null && path != null && path.toLowerCase().endsWith(".png")) {
            try {
                App.fileRoot.setPath(path);
                byte[] data = App.fileRoot.readContent();
                Image image = Image.createImage(data, 0, data.length);
                // The longer side is scaled to 32 and the other follows the ratio: 64x48 gives
                // 32x24, 48x64 gives 24x32. If reading or decoding fails, thumbnail stays null and
                // the next paint tries again.
                thumbnail = image.getWidth() > image.getHeight() ? scaleImage(image, 32, 0) : scaleImage(image, 0, 32);
            } catch (Exception e) {
            }
        }
        if (thumbnail != null) g.drawImage(thumbnail, w - 2, line, Graphics.RIGHT | Graphics.TOP);
        g.setColor(palette[2]);
        // The size line is worked out again on each paint, with a new RmsFile each time.
        g.drawString(sizeText(), 2, h - line, Graphics.LEFT | Graphics.TOP);
    }

    public void keyPressed(int keyCode) {
        // Key events go first to MultiME's global handler with this screen; __keyPressed below
        // holds this screen's own handling.
        MultiME.globalKeyPressed(this, keyCode);
    }

    public void keyRepeated(int keyCode) {
        MultiME.globalKeyRepeated(this, keyCode);
    }

    public void keyReleased(int keyCode) {
        MultiME.globalKeyReleased(this, keyCode);
    }

    public void __keyPressed(int keyCode) {
        int action = translateKey(keyCode);
        // The bounds checks keep selected inside names; on an empty list DOWN fails its test
        // because selected is not below -1.
        if (action == Canvas.UP && selected > 0) selected--;
        if (action == Canvas.DOWN && selected < names.length - 1) selected++;
        // Every key drops the thumbnail, so the next paint loads it for the selection that may
        // have just changed.
        thumbnail = null;
        // FIRE goes through commandAction, so opening gets the same error alert as the Open
        // command.
        if (action == Canvas.FIRE) commandAction(openCommand, this);
        repaint();
    }

    public void __keyRepeated(int keyCode) {
        // A held key acts like repeated presses, so the selection keeps moving.
        __keyPressed(keyCode);
    }

    public void __keyReleased(int keyCode) {
    }

    private void ask(Command command, String title, String text) {
        pending = command;
        // A new text box is built for each question, holding up to 128 characters and prefilled
        // with text.
        input = new TextBox(title, text, 128, TextField.ANY);
        input.addCommand(inputOk);
        input.addCommand(inputCancel);
        input.setCommandListener(this);
        App.show(input);
    }

    /** Opens the selection: a folder is entered, an image viewed, audio played, other files shown as text. */
    public void open() {
        String path = selectedPath();
        if (path == null) return;
        if (path.endsWith("/")) {
            // path ends in '/' here, so dir keeps its trailing-slash rule.
            dir = path;
            selected = 0;
            reload();
            return;
        }
        String lower = path.toLowerCase();
        if (lower.endsWith(".wav") || lower.endsWith(".mid") || lower.endsWith(".mp3") || lower.endsWith(".amr")) {
            new MediaView(false, "file://" + path);
            return;
        }
        App.fileRoot.setPath(path);
        byte[] data = App.fileRoot.readContent();
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".gif")) {
            // The image bytes are also kept in App.imageCache, which holds them until the viewer
            // has decoded them.
            App.imageCache.data = data;
            App.show(new MediaView(data, null, false));
        } else {
            // Other files are shown as text in the platform's default encoding; missing content
            // shows as an empty alert.
            App.show(new Alert(names[selected], data == null ? "" : new String(data), null, null));
        }
    }

    /** Copies a file of the file:/// folder into the current RMS folder under its own name. */
    public boolean importFile(String url) throws Exception {
        javax.microedition.io.file.FileConnection file = (javax.microedition.io.file.FileConnection) Connector.open(url, Connector.READ);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            InputStream in = file.openInputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            in.close();
        } finally {
            file.close();
        }
        // The store entry takes the last name of the URL and is written into the folder now shown.
        App.fileRoot.setPath(dir + PathUtil.getFileName(url));
        return App.fileRoot.writeBytes(bytes.toByteArray());
    }

    private void answer(Command command, String text) throws Exception {
        String path = selectedPath();
        if (command == mkdirCommand) {
            // The trailing '/' is what makes the new entry a folder.
            App.fileRoot.setPath(dir + text + "/");
            App.fileRoot.mkdir();
        } else if (command == importCommand) {
            importFile(text);
        } else if (command == renameCommand && path != null) {
            App.fileRoot.setPath(path);
            // Folders are renamed with renameTo and a new name plus '/', files with rename between
            // full paths; the name box was prefilled without the slash.
            if (path.endsWith("/")) App.fileRoot.renameTo(text + "/");
            else App.fileRoot.rename(path, dir + text);
        }
        // The folder is listed again so the new, imported or renamed entry appears.
        reload();
    }

    public void commandAction(Command c, Displayable d) {
        // MultiME sees each command first; when it reports it handled, this screen does nothing
        // more.
        if (MultiME.previewCommandAction(this, c, d)) return;
        try {
            if (d == smsForm) {
                // This screen is shown before acting, so an error alert from the catch below comes
                // on top of it and is not replaced.
                App.show(this);
                // The SMS is sent on its own thread, so commandAction returns straight away.
                if (c == inputOk) new Thread(new SmsSender(this, numberField.getString(), textField.getString(), true)).start();
            } else if (d == input) {
                App.show(this);
                if (c == inputOk) answer(pending, input.getString());
            } else if (c == openCommand) {
                open();
            } else if (c == upCommand && !dir.equals("/RMS:/")) {
                dir = PathUtil.getParentPath(dir.substring(0, dir.length() - 1));
                selected = 0;
                reload();
            } else if (c == mkdirCommand) {
                ask(c, "New folder", "");
            } else if (c == importCommand) {
                ask(c, "Import", "file:///");
            } else if (c == renameCommand && selectedPath() != null) {
                // The rename box is prefilled with the current name, without a folder's trailing
                // '/'.
                String name = names[selected];
                ask(c, "Rename", name.endsWith("/") ? name.substring(0, name.length() - 1) : name);
            } else if (c == deleteCommand && selectedPath() != null) {
                // Delete acts at once, with no confirmation, then lists the folder again.
                App.fileRoot.setPath(selectedPath());
                App.fileRoot.deleteFile();
                reload();
            } else if (c == colorsCommand) {
                App.show(new ColorPicker());
            } else if (c == smsCommand) {
                App.show(smsForm);
            } else if (c == formCommand) {
                App.show(new FormExample());
            } else if (c == exitCommand) {
                // Exit calls notifyDestroyed directly on App.instance, without going through
                // destroyApp.
                App.instance.notifyDestroyed();
            }
        } catch (Exception e) {
            // Any exception from the steps above is shown as an alert with its text instead of
            // propagating.
            App.show(new Alert("Error", e.toString(), null, null));
        }
    }
}

/*
 * Drives the unnamed MIDlet inside MicroEmulator. boot() starts the emulator through Emu, puts
 * song.wav into root1, starts unnamed.App and waits for the main screen's first paint. The tests
 * then share App.mainScreen and the single App.fileRoot, so each test sets the path it works on.
 * Emu.current() serves as a barrier: queued display events, such as a repaint reading the record
 * store index, finish before the test writes. Fields without public access are read by reflection
 * through field() and findCommand().
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Alert;

import multime.Launcher;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.*;

public class AppTest {
    @BeforeClass
    public static void boot() throws Exception {
        Emu.boot();
        Emu.write("song.wav", Emu.wav(200));
        Launcher.instance.start("unnamed.App");
        // Polls up to 100 times at 20 ms, about 2 s, since background stays null until the main
        // screen has painted once.
        for (int i = 0; i < 100 && App.mainScreen.background == null; i++) Thread.sleep(20); // its first paint, which reads the store,
        Emu.current(); // has ended before a test writes it
    }

    @Test
    public void rmsStoreMakesImportsReadsRenamesAndDeletes() throws Exception {
        MainScreen s = App.mainScreen;
        App.fileRoot.setPath("/RMS:/docs/");
        assertTrue(App.fileRoot.mkdir());
        reload(s);
        // indexOf gives -1 if the listing lacks docs/, which the next assertion catches before
        // open() uses it.
        s.selected = java.util.Arrays.asList(s.names).indexOf("docs/");
        assertTrue(s.selected >= 0);
        s.open();
        // Lets the display events queued by open() run before dir is compared.
        Emu.current();
        assertEquals("/RMS:/docs/", s.dir);
        assertTrue(s.importFile("file:///root1/song.wav"));
        reload(s);
        assertEquals("song.wav", s.names[0]);
        App.fileRoot.setPath("/RMS:/docs/song.wav");
        // Emu.wav(200) holds 200 × 8 = 1600 sample bytes plus a 44-byte header, so 1644 shows the
        // import kept every byte.
        assertEquals(1644, App.fileRoot.readContent().length);
        assertTrue(s.sizeText().startsWith("size "));
        assertTrue(App.fileRoot.rename("/RMS:/docs/song.wav", "/RMS:/docs/tune.wav"));
        reload(s);
        assertEquals("tune.wav", s.names[0]);
        App.fileRoot.setPath("/RMS:/docs/tune"); // its name is a prefix of tune.wav, which stays
        // An empty entry named tune is written and deleted to show that deleting a file path
        // removes only that exact name, not tune.wav, which starts with it.
        assertTrue(App.fileRoot.writeBytes(new byte[0]));
        assertTrue(App.fileRoot.deleteFile());
        reload(s);
        assertEquals("[tune.wav]", java.util.Arrays.toString(s.names));
        App.fileRoot.setPath("/RMS:/docs/");
        assertTrue(App.fileRoot.renameTo("music/"));
        RmsFile.clearCache();
        App.fileRoot.setPath("/RMS:/music/tune.wav");
        // Reading tune.wav under music/ shows that renaming the folder moved its entries along
        // with it.
        assertNotNull(App.fileRoot.readContent());
        App.fileRoot.setPath("/RMS:/music/");
        // A path ending in '/' is a folder path, so the delete takes the folder-prefix branch and
        // removes music/ with its contents.
        assertTrue(App.fileRoot.deleteFile());
        RmsFile.clearCache();
        App.fileRoot.setPath("/RMS:/");
        assertFalse(java.util.Arrays.asList(App.fileRoot.listChildren()).contains("music/"));
    }

    /** Lists the folder again and waits for the repaint, whose reads of the shared index would race the test's writes. */
    private static void reload(MainScreen s) throws Exception {
        s.reload();
        Emu.current();
    }

    @Test
    public void imageFromTheStoreScrollsRescalesAndGoesBack() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A 480 × 960 picture (type 1 is TYPE_INT_RGB) that opens at its natural height of 960, as
        // checked below.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(480, 960, 1), "png", png);
        Emu.write("big.png", png.toByteArray());
        MainScreen s = App.mainScreen;
        s.dir = "/RMS:/";
        // Lets a repaint left by the previous test end before the import writes the index.
        Emu.current(); // no repaint of an earlier test still reads the index
        assertTrue(s.importFile("file:///root1/big.png"));
        reload(s);
        s.selected = java.util.Arrays.asList(s.names).indexOf("big.png");
        s.open();
        MediaView v = (MediaView) Emu.current();
        assertEquals(960, field(v, "imageHeight"));
        // imageY stays 0 until the first paint lays the image out, so this polls for up to about 1
        // s.
        for (int i = 0; i < 50 && field(v, "imageY").equals(0); i++) Thread.sleep(20); // laid out on the first paint
        int y = (Integer) field(v, "imageY");
        v.__keyPressed(v.getKeyCode(javax.microedition.lcdui.Canvas.DOWN));
        // One DOWN press moves the image up by a sixth of the canvas height; on a 320-pixel canvas
        // imageY drops by 320 / 6 = 53.
        assertEquals(y - v.getHeight() / 6, field(v, "imageY"));
        v.__keyPressed(javax.microedition.lcdui.Canvas.KEY_STAR);
        // The star key rescales the picture so its height equals the canvas height.
        assertEquals(v.getHeight(), field(v, "imageHeight"));
        v.__keyPressed(-7);
        // Key code -7 leaves the view, and the main screen is shown again.
        assertSame(s, Emu.current());
        App.fileRoot.setPath("/RMS:/big.png");
        // Removes big.png so later listings of the store root do not contain it.
        App.fileRoot.deleteFile();
    }

    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void audioPlaysFromTheStoreAndReturnsAtTheEnd() throws Exception {
        App.fileRoot.setPath("/RMS:/a.wav");
        // A 600 ms clip, short enough for its end to arrive within the sleep below.
        App.fileRoot.writeBytes(Emu.wav(600));
        MediaView v = new MediaView(false, "file:///RMS:/a.wav");
        assertSame(v, Emu.current());
        // volumeControl stays null until the view has opened its player; the loop polls for up to
        // about 1 s.
        for (int i = 0; i < 50 && field(v, "volumeControl") == null; i++) Thread.sleep(20);
        int volume = (Integer) field(v, "volume");
        v.__keyPressed(v.getKeyCode(javax.microedition.lcdui.Canvas.DOWN));
        javax.microedition.media.control.VolumeControl control = (javax.microedition.media.control.VolumeControl) field(v, "volumeControl");
        // DOWN lowers the level by 20, so a starting volume of 100 would now read 80.
        assertEquals(volume - 20, control.getLevel());
        v.__keyPressed(v.getKeyCode(javax.microedition.lcdui.Canvas.FIRE));
        assertTrue(control.isMuted());
        // 1.2 s outlasts the 600 ms clip, giving its end of media time to send the view back to
        // the main screen.
        Thread.sleep(1200);
        assertSame(App.mainScreen, Emu.current());
        App.fileRoot.deleteFile();
        v = new MediaView(false, "file:///RMS:/a.ogg"); // neither opens nor has a known type
        // Polls up to about 1 s for the view to give up and replace itself with the main screen.
        for (int i = 0; i < 50 && Emu.current() == v; i++) Thread.sleep(20);
        assertSame(App.mainScreen, Emu.current());
    }

    @Test
    public void colourSaveSetsThePaletteAndBackKeepsIt() throws Exception {
        int[] before = BaseCanvas.palette;
        ColorPicker back = new ColorPicker();
        MediaView editor = new MediaView(back, false, 0x123456);
        editor.__keyPressed(editor.getKeyCode(javax.microedition.lcdui.Canvas.UP));
        editor.commandAction(findCommand(editor, "Back"), editor);
        // Back leaves BaseCanvas.palette as the same array object, so the UP press did not reach
        // it.
        assertSame(before, BaseCanvas.palette);
        ColorPicker save = new ColorPicker();
        // Selects palette entry 2 as the one the editor saves into.
        save.index = 2;
        editor = new MediaView(save, false, 0x123456);
        editor.__keyPressed(editor.getKeyCode(javax.microedition.lcdui.Canvas.UP));
        javax.microedition.lcdui.Image old = App.mainScreen.background = javax.microedition.lcdui.Image.createImage(1, 1);
        editor.commandAction(findCommand(editor, "Save"), editor);
        // One UP press raised the top byte of 0x123456 by 0x10, giving 0x223456.
        assertEquals(0x223456, BaseCanvas.palette[2]);
        // Resources.palette shares the array, so it sees the new entry too.
        assertEquals(0x223456, Resources.palette[2]);
        assertNotSame(old, App.mainScreen.background); // cleared, then drawn again by the next paint
        assertSame(App.mainScreen, Emu.current());
    }

    private static javax.microedition.lcdui.Command findCommand(MediaView v, String label) throws Exception {
        // Only Save is told apart; any other label reads the backCommand field.
        java.lang.reflect.Field f = MediaView.class.getDeclaredField(label.equals("Save") ? "saveCommand" : "backCommand");
        f.setAccessible(true);
        return (javax.microedition.lcdui.Command) f.get(v);
    }

    @Test
    public void smsIsSentToAValidNumberAndRefusedForABadOne() throws Exception {
        // The emulator's SMS connection keeps one {address, text} pair for each message it sends.
        Vector sent = org.microemu.cldc.sms.Connection.SENT;
        assertEquals("Message sent", sendSms("+421900123", "hi"));
        assertEquals("sms://+421900123", ((String[]) sent.lastElement())[0]);
        assertEquals("hi", ((String[]) sent.lastElement())[1]);
        assertEquals("Message could not be sent", sendSms("*#", "hi"));
        // The refused number added nothing; the count of 1 also needs no other message to have
        // been sent earlier in this run.
        assertEquals(1, sent.size());
    }

    /** Fills the main screen's SMS form, presses its OK on the event thread and returns the text of the next alert shown. */
    private static String sendSms(String number, String text) throws Exception {
        MainScreen s = App.mainScreen;
        javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form) field(s, "smsForm");
        ((javax.microedition.lcdui.TextField) form.get(0)).setString(number);
        ((javax.microedition.lcdui.TextField) form.get(1)).setString(text);
        javax.microedition.lcdui.Command ok = (javax.microedition.lcdui.Command) field(s, "inputOk");
        Object before = Emu.current();
        javax.microedition.lcdui.Display.getDisplay(Launcher.instance).callSerially(() -> s.commandAction(ok, form)); // on the event thread, as a key press
        Object now = before; // read once a round: the main screen shows between the two alerts
        // Polls up to about 2 s for an alert that is not the screen shown before the press.
        for (int i = 0; i < 100 && (!((now = Emu.current()) instanceof Alert) || now == before); i++) Thread.sleep(20);
        // If no alert appeared within the wait, the cast fails and so does the test.
        return ((Alert) now).getString();
    }

    @Test
    public void formItemsEncodeTheirSelections() throws Exception {
        FormExample f = new FormExample();
        // Untouched, the single choice gives colour=red and the multiple choice adds nothing,
        // leaving the trailing &.
        assertEquals("colour=red&", f.encoded());
        f.single.selectOption(2);
        f.multiple.setSelections(new boolean[] {true, false, true});
        // Values are URL-encoded, so a space becomes + and an & inside a value becomes %26, as in
        // dark+blue and x%26m.
        assertEquals("colour=dark+blue&size=s&size=x%26m", f.encoded());
        f.multiple.setSelections(new boolean[] {false, true});
        // The two-flag array still clears the third option set before, since only size=l remains.
        assertEquals("colour=dark+blue&size=l", f.encoded());
        f.single.showOptions(f, 0);
        assertTrue(Emu.current() instanceof Menu);
        // A point 2 pixels above the form's bottom lies inside the send command's area, and one
        // near the top does not.
        assertTrue(f.sendCommand.contains(2, f.getHeight() - 2));
        assertFalse(f.sendCommand.contains(2, 2));
    }

    @Test
    public void indexSortAndPathHelpers() {
        Vector v = new Vector();
        v.addElement(new Object[] {"1", "b/x"});
        v.addElement(new Object[] {"2", "a/"});
        v.addElement(new Object[] {"3", "a/y"});
        // Sorting compares the path in slot 1 of each entry, so a/ comes before b/x whatever the
        // ids in slot 0.
        Navigator.sortRange(v, 0, 3);
        assertEquals("a/", ((Object[]) v.elementAt(0))[1]);
        assertEquals("b/x", ((Object[]) v.elementAt(2))[1]);
        assertTrue(RootChecker.isFilePath("/RMS:/docs/a.txt"));
        assertFalse(RootChecker.isFilePath("/RMS:/docs/"));
        assertEquals("/RMS:/docs/", PathUtil.getParentPath("/RMS:/docs/a.txt"));
        // The two spaces became one underscore and the dot was dropped.
        assertEquals("my_filetxt", PathUtil.sanitize("my  file.txt"));
        // ä is written as its two UTF-8 bytes, %C3%A4, and the space as %20 rather than +.
        assertEquals("a%20b%C3%A4", Callback.urlEncode("a b\u00e4", false, true));
    }
}

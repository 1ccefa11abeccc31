/* Test helper: boots MicroEmulator once with the launcher, file:/// roots under target/fs, and files for it. */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import multime.Launcher;

/**
 * Boots MicroEmulator once per JVM, writes files into its first file root and waits on the display
 * thread.
 */
public final class Emu {
    public static File root1;

    public static synchronized void boot() throws Exception {
        // Later test classes in the same JVM find the launcher running and reuse it, so files
        // written by earlier classes stay.
        if (Launcher.instance != null) return;
        File home = new File("target/fs").getAbsoluteFile();
        root1 = new File(home, ".microemulator/filesystem/root1");
        root1.mkdirs();
        File[] old = root1.listFiles();
        // Clears files left by an earlier run; File.delete fails on a non-empty folder, so such a
        // folder stays.
        for (int i = 0; i < old.length; i++) old[i].delete();
        // Set before the emulator starts, so its filesystem home lies under target/fs.
        System.setProperty("user.home", home.getPath());
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem", "multime.Launcher"});
        // Waits up to 5 s (100 × 50 ms) for the launcher and its first screen.
        for (int i = 0; i < 100 && (Launcher.instance == null || current() == null); i++) Thread.sleep(50);
    }

    /** The shown screen once the display events queued before this call have run. */
    public static Displayable current() throws Exception {
        final Object done = new Object();
        // The lock is taken before callSerially, so the notify cannot run before wait starts; the
        // wait gives up after 5 s.
        synchronized (done) {
            Display.getDisplay(Launcher.instance).callSerially(() -> { synchronized (done) { done.notify(); } });
            done.wait(5000);
        }
        return Display.getDisplay(Launcher.instance).getCurrent();
    }

    public static void write(String name, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(root1, name));
        out.write(data);
        out.close();
    }

    /** A movie header only: ftyp, then moov with mvhd (duration in ms) and one trak with tkhd (width x height). */
    public static byte[] mp4(int millis, int width, int height) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(16); d.writeBytes("ftypisom"); d.writeInt(0);
        // The moov size counts its own 8-byte header, mvhd (108) and trak (8 + 92), giving 216.
        d.writeInt(8 + 108 + 8 + 92); d.writeBytes("moov");
        // Version 0 mvhd with a timescale of 1000, so the duration field is in ms; FilePlayer
        // reads the scale at offset 20 and the duration at 24.
        d.writeInt(108); d.writeBytes("mvhd"); d.writeInt(0); d.writeInt(0); d.writeInt(0); d.writeInt(1000); d.writeInt(millis); d.write(new byte[80]);
        d.writeInt(8 + 92); d.writeBytes("trak");
        // tkhd version 0: 8 header bytes plus 76 zero bytes put width and height, in 16.16 fixed
        // point, at offsets 84 and 88.
        d.writeInt(92); d.writeBytes("tkhd"); d.write(new byte[76]); d.writeInt(width << 16); d.writeInt(height << 16);
        return b.toByteArray();
    }

    /** A mono 8-bit 8000 Hz WAV of the given length in ms. */
    public static byte[] wav(int millis) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // 8000 one-byte samples a second is 8 bytes per ms, so 300 ms gives 2400 data bytes.
        int n = millis * 8;
        // DataOutputStream writes big-endian, so the WAV's little-endian fields are byte-reversed
        // first.
        d.writeBytes("RIFF"); d.writeInt(Integer.reverseBytes(36 + n)); d.writeBytes("WAVEfmt ");
        d.writeInt(Integer.reverseBytes(16)); d.writeShort(Short.reverseBytes((short) 1)); d.writeShort(Short.reverseBytes((short) 1));
        d.writeInt(Integer.reverseBytes(8000)); d.writeInt(Integer.reverseBytes(8000)); d.writeShort(Short.reverseBytes((short) 1)); d.writeShort(Short.reverseBytes((short) 8));
        d.writeBytes("data"); d.writeInt(Integer.reverseBytes(n)); d.write(new byte[n]);
        return b.toByteArray();
    }
}

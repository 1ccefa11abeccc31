/*
 * Exercises VideoPlayer.MainCl through its PlayerScreen in the emulator. boot() puts clip.mp4 (300
 * ms, 320 × 240), tone.wav, notes.txt and long/long.mp4 (10 minutes, 176 × 144) into root1. Each
 * test starts a fresh MIDlet with start() and ends it with exit(), and tests that change a saved
 * setting set it back. Commands are fired by calling commandAction directly, and end of media is
 * sometimes called by hand instead of waited for. Times are compared in microseconds.
 */
import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.media.Player;

import multime.Launcher;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.PlayerScreen;
import VideoPlayer.MainCl;

public class VideoPlayerTest {
    @BeforeClass
    public static void boot() throws Exception {
        Emu.boot();
        Emu.write("clip.mp4", Emu.mp4(300, 320, 240));
        Emu.write("tone.wav", Emu.wav(300));
        Emu.write("notes.txt", "x".getBytes());
        new File(Emu.root1, "long").mkdir();
        Emu.write("long/long.mp4", Emu.mp4(600000, 176, 144));
    }

    private static MainCl start() throws Exception {
        MainCl m = (MainCl) Launcher.instance.start("VideoPlayer.MainCl");
        Emu.current(); // MicroEmulator updates a shown screen's commands off its event thread, so let it settle
        return m;
    }

    private static PlayerScreen browseAndAddAll(MainCl m) throws Exception {
        PlayerScreen p = m.player;
        p.commandAction(p.browseCommand, p);
        assertEquals("subory", p.screenName);
        // Roots are listed at the top level, and root1 comes first.
        assertEquals("root1", p.fileEntries[0].name);
        p.commandAction(p.enterCommand, p);
        assertEquals("root1", p.currentPath);
        // Add all takes the two media files and leaves out notes.txt and the long folder, as the
        // count of 2 below shows.
        p.commandAction(p.addAllMediaCommand, p);
        assertEquals("playlist", p.screenName);
        return p;
    }

    private static PlayerScreen addTyped(MainCl m, String path) throws Exception {
        m.showAddFileForm();
        m.fileNameField.setString(path);
        m.commandAction(m.addCommand, m.addFileForm);
        Emu.current();
        return m.player;
    }

    private static PlayerScreen playLong(MainCl m) throws Exception {
        PlayerScreen p = addTyped(m, "root1/long/long.mp4");
        // The typed file was appended last, so the last index plays it.
        p.currentIndex = p.playlistCount - 1;
        p.commandAction(p.playCommand, p);
        // 600000 ms is 600000000 µs.
        assertEquals(600000000L, p.duration);
        return p;
    }

    private static int clip(PlayerScreen p) {
        // The test does not rely on which of the two files was added first, so it looks up
        // clip.mp4's index.
        return p.playlist[0].path.endsWith("clip.mp4") ? 0 : 1;
    }

    @Test
    public void browsesAddsAndPlaysThenFollowsThePlayOrder() throws Exception {
        MainCl m = start();
        assertEquals("0", m.getSetting("poradie"));
        PlayerScreen p = browseAndAddAll(m);
        assertEquals(2, p.playlistCount);
        int clip = clip(p);
        assertEquals(1, p.playlist[clip].kind);
        assertEquals("clip", p.playlist[clip].title);
        assertEquals(2, p.playlist[1 - clip].kind);
        // c lies beside root1, so it shows up as another root.
        File c = new File(Emu.root1.getParentFile(), "c");
        c.mkdir();
        // The path is resolved from root1, so x.wav lands in c.
        Emu.write("../c/x.wav", Emu.wav(100));
        p.commandAction(p.browseCommand, p);
        p.commandAction(p.parentCommand, p);
        for (p.browseIndex = 0; !p.fileEntries[p.browseIndex].name.equals("c"); p.browseIndex++);
        p.commandAction(p.enterCommand, p);
        assertEquals("c", p.currentPath);
        p.commandAction(p.parentCommand, p); // a one-letter path goes up to the roots
        assertEquals("", p.currentPath);
        // The cursor lands on the folder just left.
        assertEquals("c", p.fileEntries[p.browseIndex].name);
        new File(c, "x.wav").delete();
        c.delete();
        p.currentIndex = clip;
        p.commandAction(p.playCommand, p);
        assertEquals("prehravanie", p.screenName);
        assertEquals(Player.STARTED, p.player.getState());
        // 300 ms of clip.mp4 is 300000 µs.
        assertEquals(300000, p.duration);
        p.__keyPressed(-1);
        assertEquals(40, p.volumeControl.getLevel());
        // 450 ms outlasts the 300 ms clip, so end of media has moved play on to the other entry.
        Thread.sleep(450);
        assertEquals(1 - clip, p.currentIndex);
        // The other entry, tone.wav, is 300 ms long as well.
        assertEquals(300000, p.player.getDuration());
        m.exit();
    }

    @Test
    public void aMissingTypedFileShowsTheOpenError() throws Exception {
        MainCl m = start();
        PlayerScreen p = addTyped(m, "root1/gone.mp4");
        p.commandAction(p.playCommand, p);
        // A missing file shows the MIDlet's alert and leaves the playlist screen in place.
        assertSame(m.alert, Emu.current());
        assertTrue(m.alert.getString().startsWith("Error while opening the file"));
        assertEquals("playlist", p.screenName);
        m.exit();
    }

    @Test
    public void savesLoadsAndDeletesAPlaylist() throws Exception {
        MainCl m = start();
        PlayerScreen p = browseAndAddAll(m);
        p.commandAction(p.savePlaylistCommand, p);
        m.playlistNameField.setString("mine");
        m.commandAction(m.saveCommand, m.saveForm);
        Emu.current();
        p.commandAction(p.clearCommand, p);
        p.commandAction(p.openPlaylistCommand, p);
        // The new playlist appears last in the list.
        assertEquals("mine", m.playlistList.getString(m.playlistList.size() - 1));
        m.playlistList.setSelectedIndex(m.playlistList.size() - 1, true);
        int saved = m.playlistList.size();
        m.commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, m.playlistList);
        assertEquals(2, p.playlistCount);
        assertEquals("root1/clip.mp4", p.playlist[clip(p)].path);
        p.commandAction(p.openPlaylistCommand, p);
        m.playlistList.setSelectedIndex(saved - 1, true);
        m.commandAction(m.removeCommand, m.playlistList);
        // saved also counts playlists left in the store before this test. With only one, removing
        // it shows the alert instead of a shorter list, so either outcome passes.
        assertTrue(saved == 1 ? Emu.current() == m.alert : m.playlistList.size() == saved - 1);
        m.exit();
    }

    @Test
    public void settingsPersistAndTheLanguageRelabelsScreens() throws Exception {
        MainCl m = start();
        m.player.commandAction(m.player.settingsCommand, m.player);
        m.menuList.setSelectedIndex(5, true);
        m.commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, m.menuList);
        m.choiceGroup.setSelectedIndex(1, true);
        m.commandAction(m.settingsOkCommand, m.settingsForm);
        m.exit();
        MainCl again = start();
        // The language choice survived the exit and restart, so it was saved.
        assertEquals(1, again.getIntSetting("jazyk"));
        assertEquals("Prida\u0165", again.player.browseCommand.getLabel());
        again.setIntSetting("jazyk", 0);
        // Back to language 0, so later tests see the labels they compare against.
        again.saveSettings();
        again.exit();
    }

    @Test
    public void screenshotOfAPlayingVideoIsWrittenToTheSetFolder() throws Exception {
        MainCl m = start();
        m.setSetting("screenshot", "root1");
        PlayerScreen p = browseAndAddAll(m);
        p.currentIndex = clip(p);
        p.commandAction(p.playCommand, p);
        // 51 is the 3 key (Canvas.KEY_NUM3), which takes the screenshot.
        p.__keyPressed(51);
        String[] shots = Emu.root1.list((dir, name) -> name.startsWith("clip_") && name.endsWith(".jpg"));
        assertEquals(1, shots.length);
        // 320 matches the clip's track width, which the snapshot's size follows.
        assertEquals(320, javax.imageio.ImageIO.read(new File(Emu.root1, shots[0])).getWidth());
        new File(Emu.root1, shots[0]).delete();
        m.exit();
    }

    @Test
    public void helpScreenScrollsWithinItsLines() throws Exception {
        MainCl m = start();
        PlayerScreen p = m.player;
        p.commandAction(p.keypadHelpCommand, p);
        assertEquals("informacie", p.screenName);
        // 100 presses scroll far past the end, so the scroll must have stopped at its limit.
        for (int i = 0; i < 100; i++) p.__keyPressed(-2);
        assertTrue(p.infoScroll > 0);
        // The last line must still end inside the screen; for example, 30 lines of 16 px (480) on
        // a 320-pixel screen need infoScroll of at least 160.
        assertTrue(p.infoCount * p.lineHeight - p.infoScroll <= p.height);
        p.__keyPressed(-1);
        p.commandAction(p.backCommand, p);
        assertEquals("playlist", p.screenName);
        m.exit();
    }

    @Test
    public void seekAndVolumeFormsMoveAndSetThePlayer() throws Exception {
        MainCl m = start();
        PlayerScreen p = playLong(m);
        // 52 is the 4 key (Canvas.KEY_NUM4), which opens the seek form.
        p.__keyPressed(52);
        assertSame(m.seekForm, Emu.current());
        m.minutesField.setString("2");
        m.secondsField.setString("5");
        m.commandAction(m.seekOkCommand, m.seekForm);
        // 2 min 5 s is 125 s, or 125000000 µs; the upper bound allows for playback that went on
        // since.
        assertTrue(p.position >= 125000000L && p.position < 126000000L);
        assertTrue(p.started);
        p.__keyPressed(52);
        m.minutesField.setString("0");
        m.seekModeGroup.setSelectedIndex(1, true);
        m.commandAction(m.seekOkCommand, m.seekForm);
        // With the seconds field still 5 and minutes 0, mode 1 ends near 130 s, 5 s past the
        // previous position.
        assertTrue(p.position >= 130000000L && p.position < 131000000L);
        p.__keyPressed(52);
        m.minutesField.setString("30");
        m.seekModeGroup.setSelectedIndex(2, true);
        m.commandAction(m.seekOkCommand, m.seekForm);
        assertTrue(p.position < 1000000L);
        // 53 is the 5 key (Canvas.KEY_NUM5), which opens the volume form.
        p.__keyPressed(53);
        assertSame(m.volumeForm, Emu.current());
        m.volumeGauge.setValue(6);
        m.muteGroup.setSelectedIndex(0, true);
        m.commandAction(m.volumeOkCommand, m.volumeForm);
        // A gauge value of 6 gives a level of 60.
        assertEquals(60, p.volumeControl.getLevel());
        assertTrue(p.volumeControl.isMuted());
        // Changing volume or mute leaves playback running.
        assertEquals(Player.STARTED, p.player.getState());
        m.exit();
    }

    @Test
    public void endOfMediaFollowsTheSettings() throws Exception {
        MainCl m = start();
        browseAndAddAll(m);
        PlayerScreen p = playLong(m);
        // 50 s into the 10-minute clip, so a restart or stop shows as a clear drop in media time.
        p.seekTo(50000000);
        m.setIntSetting("prehravanie_koniecvidea", 1);
        p.onEndOfMedia();
        assertEquals(Player.STARTED, p.player.getState());
        // Setting 1 restarts the same clip from the start.
        assertTrue(p.player.getMediaTime() < 1000000);
        m.setIntSetting("prehravanie_koniecvidea", 3);
        p.seekTo(50000000);
        p.onEndOfMedia();
        assertFalse(p.started);
        // Setting 3 stops the clip and rewinds it to 0.
        assertEquals(0, p.player.getMediaTime());
        m.setIntSetting("prehravanie_koniecvidea", 0);
        m.setIntSetting("poradie", 1);
        p.currentIndex = 0;
        p.onEndOfMedia();
        // Three entries are in the list (two from add all, then long.mp4), and play order 1 goes
        // from index 0 to index 2.
        assertEquals(2, p.currentIndex);
        m.setIntSetting("poradie", 0);
        m.setIntSetting("prehravanie_koniecplaylistu", 1);
        p.onEndOfMedia();
        assertEquals(p.playlistCount - 1, p.currentIndex);
        // At the last entry, setting 1 stops instead of moving on.
        assertFalse(p.started);
        m.setIntSetting("prehravanie_koniecplaylistu", 0);
        m.exit();
    }
}

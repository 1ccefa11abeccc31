/*
 * Checks the multi-MIDlet launcher: a started MIDlet shows its own screen, and ending it brings
 * back the launcher list. Record stores opened through MultiME are seen only under the owner name
 * they were made with. Shares the emulator that Emu boots.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import multime.Launcher;
import multime.MultiME;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.PlayerScreen;

public class LauncherTest {
    @BeforeClass
    public static void boot() throws Exception {
        Emu.boot();
    }

    @Test
    public void startsAHostedMidletAndShowsTheListWhenItEnds() throws Exception {
        assertSame(Launcher.instance.list, Emu.current());
        VideoPlayer.MainCl midlet = (VideoPlayer.MainCl) Launcher.instance.start("VideoPlayer.MainCl");
        assertTrue(Emu.current() instanceof PlayerScreen);
        midlet.exit();
        // exit() alone restores the launcher list as the current screen.
        assertSame(Launcher.instance.list, Emu.current());
    }

    @Test
    public void recordStoresOfOneOwnerAreHiddenFromAnother() throws Exception {
        RecordStore store = MultiME.openRecordStore("shared", true, "ownerA");
        store.addRecord(new byte[] {1}, 0, 1);
        store.closeRecordStore();
        assertTrue(java.util.Arrays.asList(MultiME.listRecordStores("ownerA")).contains("shared"));
        assertFalse(java.util.Arrays.asList(MultiME.listRecordStores("ownerB")).contains("shared"));
        try {
            MultiME.openRecordStore("shared", false, "ownerB");
            fail("another owner's store opened");
        } catch (javax.microedition.rms.RecordStoreNotFoundException expected) {
        }
        MultiME.deleteRecordStore("shared", "ownerA");
        // The count of 0 also needs ownerA to have held no other store.
        assertEquals(0, MultiME.listRecordStores("ownerA").length);
    }
}

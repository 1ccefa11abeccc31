/*
 * Drives a full-screen media player on one Canvas that switches among four screens by the string
 * in screenName: "playlist", "subory" (file browser), "informacie" (scrolling text) and
 * "prehravanie" (playback). paint and __keyPressed branch on that string, and switchScreen
 * rebuilds the soft commands whose object identity commandAction compares against. The browser
 * fills fileEntries through FileStore, and its commands append MediaItem objects to the playlist
 * array. openMedia builds an MMAPI player for playlist[currentIndex], sizes any video and starts
 * it along with a ProgressTask thread. playerUpdate then reacts to end of media by choosing the
 * next item from midlet settings.
 */
package unnamed;

import VideoPlayer.MainCl;

import java.io.IOException;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * The playlist and currentIndex are shared by the playlist screen and by playback, so moving the
 * selection on one screen changes which item the other acts on.
 */
public final class PlayerScreen extends Canvas implements CommandListener, PlayerListener, PublicKeys {
    public MainCl midlet;
    public FakeDisplay display;

    public int lineHeight;
    public int width, height;

    public Font font;

    public VideoControl videoControl;
    public VolumeControl volumeControl;
    public javax.microedition.media.Player player;

    /**
     * Capacity is fixed at 500 slots by the constructor; only the first playlistCount slots hold
     * live items, and every add writes at index playlistCount.
     */
    public MediaItem[] playlist;
    public int playlistCount = 0;
    /**
     * -1 means nothing is selected; the play command only acts when this is above -1.
     */
    public int currentIndex = -1;

    /**
     * Pixel offset subtracted from every playlist row's y position; the matching base below is
     * only read by this class, so it stays 0.
     */
    public int playlistScroll = 0;
    public int playlistScrollBase = 0;

    public Command browseCommand;
    public Command enterNameCommand;
    public Command playCommand;
    public Command resumeCommand;
    public Command removeCommand;
    public Command clearCommand;
    public Command shuffleCommand;
    public Command settingsCommand;
    public Command openPlaylistCommand;
    public Command savePlaylistCommand;
    public Command aboutCommand;
    public Command keypadHelpCommand;
    public Command playlistCommand;
    public Command volumeCommand;
    public Command seekCommand;
    public Command enterCommand;
    public Command addAllVideosCommand;
    public Command addAllAudioCommand;
    public Command addAllMediaCommand;
    public Command parentCommand;
    public Command showPlaylistCommand;
    public Command exitCommand;
    public Command backCommand;

    /**
     * Text shown on the "informacie" screen, replaced wholesale by loadAboutInfo or
     * loadKeypadHelp; infoScroll is a pixel offset reset to 0 by each loader.
     */
    public InfoLine[] infoLines;
    public int infoCount;
    public int infoScroll;

    /**
     * Listing of currentPath; an empty currentPath means the list holds the FileStore roots rather
     * than a directory's contents.
     */
    public FileEntry[] fileEntries;
    public String currentPath = "";
    public int browseIndex;
    public int browseCount;
    public int browseScroll;

    public int browseScrollBase = 0;

    /**
     * Stays null until the first switchScreen call, which sets it only after the new screen's
     * commands are in place.
     */
    public String screenName;

    /**
     * mediaOpen tracks whether a player object exists; started tracks whether playback should be
     * running, so a pause made by stopPlayback(true) leaves started set for a later resume.
     */
    public boolean mediaOpen = false;
    public boolean videoMode;

    public boolean started = false;

    /**
     * Playlist index of the item last opened, restored into currentIndex when the user returns
     * from playback.
     */
    public int resumeIndex = -1;

    /**
     * Media duration in microseconds as returned by Player.getDuration, so it can be
     * Player.TIME_UNKNOWN (-1).
     */
    public long duration;
    /**
     * Volume in the 0..100 range VolumeControl uses; the constructor sets 30, and playback keys
     * move it in steps of 10.
     */
    public int volumeLevel = 10;
    public boolean muted = false;
    public ProgressTask progressTask;
    public Thread progressThread;

    /**
     * Current media time in microseconds; openMedia resets it to 0 and seekTo sets it after a
     * successful seek.
     */
    public long position;

    public Image[] icons;

    /**
     * Toggled by KEY_NUM6 during playback to hide or show the time readout and progress bar.
     */
    public boolean showProgress = true;

    public FormatInfo[] supportedFormats;

    public Random random;

    /**
     * Fills the info screen with 26 fixed lines; each line carries its own RGB colour, and
     * infoCount is taken from the array length so paint draws exactly these lines.
     */
    public final void loadAboutInfo() {
        infoLines = new InfoLine[26];
        infoCount = infoLines.length;
        infoLines[0] = new InfoLine("VideoPlayer", 255, 0, 0);
        infoLines[1] = new InfoLine("  " + midlet.localize(0) + " 2.9", 255, 0, 0);
        infoLines[2] = new InfoLine("", 0, 0, 0);
        infoLines[3] = new InfoLine("Copyright (c) 2005-2006", 0, 0, 255);
        infoLines[4] = new InfoLine("Jan Novak", 0, 0, 255);
        infoLines[5] = new InfoLine("e-mail/MSN:", 0, 0, 0);
        infoLines[6] = new InfoLine("  jnovak@mail.example", 100, 100, 100);
        infoLines[7] = new InfoLine("ICQ:", 0, 0, 0);
        infoLines[8] = new InfoLine("  123456789", 100, 100, 100);
        infoLines[9] = new InfoLine("www:", 0, 0, 0);
        infoLines[10] = new InfoLine("  videoplayer.example", 100, 100, 100);
        infoLines[11] = new InfoLine("", 0, 0, 0);
        infoLines[12] = new InfoLine(midlet.localize(1), 255, 0, 0);
        infoLines[13] = new InfoLine(midlet.localize(2), 255, 0, 0);
        infoLines[14] = new InfoLine(midlet.localize(3), 255, 0, 0);
        infoLines[15] = new InfoLine(midlet.localize(4), 255, 0, 0);
        infoLines[16] = new InfoLine(midlet.localize(5), 255, 0, 0);
        infoLines[17] = new InfoLine(midlet.localize(6), 255, 0, 0);
        infoLines[18] = new InfoLine("http://videoplayer.example", 255, 0, 0);
        infoLines[19] = new InfoLine("/podmienky", 255, 0, 0);
        infoLines[20] = new InfoLine("", 0, 0, 0);
        infoLines[21] = new InfoLine(midlet.localize(7), 0, 0, 0);
        infoLines[22] = new InfoLine(midlet.localize(8), 0, 0, 0);
        infoLines[23] = new InfoLine("http://videoplayer.example", 0, 0, 0);
        infoLines[24] = new InfoLine("/java/video_player", 0, 0, 0);
        infoLines[25] = new InfoLine("", 0, 0, 0);
        infoScroll = 0;
    }

    /**
     * Builds 27 help lines that alternate a blue key label with a black localized description of
     * that key's action in __keyPressed.
     */
    public final void loadKeypadHelp() {
        infoLines = new InfoLine[27];
        infoCount = infoLines.length;
        infoLines[0] = new InfoLine(midlet.localize(9), 0, 0, 255);
        infoLines[1] = new InfoLine(midlet.localize(10), 0, 0, 0);
        infoLines[2] = new InfoLine(midlet.localize(11), 0, 0, 255);
        infoLines[3] = new InfoLine(midlet.localize(12), 0, 0, 0);
        infoLines[4] = new InfoLine(midlet.localize(13), 0, 0, 255);
        infoLines[5] = new InfoLine(midlet.localize(14), 0, 0, 0);
        infoLines[6] = new InfoLine(midlet.localize(15), 0, 0, 255);
        infoLines[7] = new InfoLine(midlet.localize(16), 0, 0, 0);
        infoLines[8] = new InfoLine("1", 0, 0, 255);
        infoLines[9] = new InfoLine(midlet.localize(17), 0, 0, 0);
        infoLines[10] = new InfoLine("2", 0, 0, 255);
        infoLines[11] = new InfoLine(midlet.localize(18), 0, 0, 0);
        infoLines[12] = new InfoLine("3", 0, 0, 255);
        infoLines[13] = new InfoLine(midlet.localize(19), 0, 0, 0);
        infoLines[14] = new InfoLine("4", 0, 0, 255);
        infoLines[15] = new InfoLine(midlet.localize(20), 0, 0, 0);
        infoLines[16] = new InfoLine("5", 0, 0, 255);
        infoLines[17] = new InfoLine(midlet.localize(21), 0, 0, 0);
        infoLines[18] = new InfoLine("0", 0, 0, 255);
        infoLines[19] = new InfoLine(midlet.localize(22), 0, 0, 0);
        infoLines[20] = new InfoLine("*", 0, 0, 255);
        infoLines[21] = new InfoLine(midlet.localize(23), 0, 0, 0);
        infoLines[22] = new InfoLine("#", 0, 0, 255);
        infoLines[23] = new InfoLine(midlet.localize(24), 0, 0, 0);
        infoLines[24] = new InfoLine("6", 0, 0, 255);
        infoLines[25] = new InfoLine(midlet.localize(116), 0, 0, 0);
        infoLines[26] = new InfoLine("", 0, 0, 0);
        infoScroll = 0;
    }

    /**
     * Returns true for a dot anywhere in the string, including a leading dot or a dot inside a
     * directory name.
     */
    public final boolean hasExtension(String name) {
        if (name.indexOf('.') >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Registers ten extensions; only 3gp and mp4 carry the true flag, which callers read as .video
     * to decide whether openMedia sets up a video display.
     */
    public final void initFormats() {
        supportedFormats = new FormatInfo[10];
        supportedFormats[0] = new FormatInfo("3gp", "3gp " + midlet.localize(25), true);
        supportedFormats[1] = new FormatInfo("mp4", "mp4 " + midlet.localize(25), true);
        supportedFormats[2] = new FormatInfo("wav", "wav - " + midlet.localize(26), false);
        supportedFormats[3] = new FormatInfo("amr", "amr - " + midlet.localize(26), false);
        supportedFormats[4] = new FormatInfo("mid", "mid - " + midlet.localize(26), false);
        supportedFormats[5] = new FormatInfo("mp3", "mp3 - " + midlet.localize(26), false);
        supportedFormats[6] = new FormatInfo("mmf", "mmf - " + midlet.localize(26), false);
        supportedFormats[7] = new FormatInfo("srt", "srt - " + midlet.localize(26), false);
        supportedFormats[8] = new FormatInfo("imy", "imy - " + midlet.localize(26), false);
        supportedFormats[9] = new FormatInfo("aac", "aac - " + midlet.localize(26), false);
    }

    /**
     * Looks the extension up twice; an unregistered extension yields the empty string.
     */
    public final String getFormatDescription(String extension) {
        if (findFormat(extension) != null) return findFormat(extension).description;
        return "";
    }

    /**
     * Linear search with case-sensitive equals, so "MP4" does not match "mp4"; returns null when
     * nothing matches.
     */
    public final FormatInfo findFormat(String extension) {
        FormatInfo result = null;
        for (int i = 0; i < supportedFormats.length; i++) {
            if (supportedFormats[i].extension.equals(extension)) {
                result = supportedFormats[i];
                break;
            }
        }
        return result;
    }

    /**
     * Lists the roots when currentPath is empty, otherwise the directory's contents. An exception,
     * a null result or an empty list all count as errors; on error fileEntries keeps its previous
     * listing. The error path fires the parent command, which strips one path component and calls
     * loadEntries again. An unreadable nested directory therefore climbs upward until a listable
     * level or the root is reached, and an alert is shown.
     */
    public final void loadEntries() {
        String[] items = null;
        boolean error = false;
        if (currentPath.equals("")) {
            items = FileStore.listRoots();
        }
        else {
            try {
                items = FileStore.listFiles(currentPath, true);
            }
            catch (Exception e) {
                error = true;
            }
        }

        if (items == null) {
            error = true;
        }
        else {
            if (items.length == 0) {
                error = true;
            }
        }

        // Only a successful listing replaces fileEntries and resets the selection and scroll to
        // the top.
        if (!error) {
            fileEntries = new FileEntry[items.length];
            for (int i = 0; i < items.length; i++) {
                fileEntries[i] = new FileEntry(items[i], currentPath, this);
            }
            browseIndex = 0;
            browseCount = fileEntries.length;
            browseScroll = 0;
        }

        if (error) {
            commandAction(parentCommand, this);
            midlet.showAlert(midlet.localize(27), this);
        }
    }

    static {
        // Registers this class with MultiME as soon as it is loaded.
        MultiME.classLoaded("b");
    }

    /**
     * Commands are not created here; the first switchScreen call creates them. lineHeight, the
     * font height plus 2 pixels, is the row pitch for every screen, and a playlist row uses two of
     * them.
     */
    public PlayerScreen(MainCl midlet, FakeDisplay display) {
        this.midlet = midlet;
        this.display = display;

        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = font.getHeight() + 2;

        // Full-screen mode is set before the size is read so width and height describe the whole
        // display.
        setFullScreenMode(true);

        width = getWidth();
        height = getHeight();

        random = new Random();

        playlist = new MediaItem[500];
        playlistCount = 0;

        volumeLevel = 30;

        // Loads /0.png to /3.png; an image that fails to load stays null. paint indexes this array
        // by FileEntry.type.
        icons = new Image[4];
        for (int i = 0; i < icons.length; i++) {
            try {
                icons[i] = MultiME.createImage("/" + i + ".png", "b");
            }
            catch (IOException e) {
            }
        }

        initFormats();
    }

    /**
     * Each branch clears its whole area first, so nothing from an earlier screen remains.
     */
    public final void paint(Graphics g) {
        g.setFont(font);

        if (screenName.equals("playlist")) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, width, height);

            // Each item takes two lines, title then detail, at y = i*2*lineHeight -
            // playlistScroll; with lineHeight 14 and no scroll, item 3 starts at y 84.
            if (playlistCount != 0) {
                for (int i = 0; i < playlistCount; i++) {
                    if (i == currentIndex) {
                        g.setColor(200, 255, 200);
                        g.fillRect(0, i * lineHeight * 2 - playlistScroll, width - 1, lineHeight * 2);
                        g.setColor(0x000000);
                        g.drawRect(0, i * lineHeight * 2 - playlistScroll, width - 1, lineHeight * 2);
                    }
                    // kind 1 is drawn red and kind 2 green, the same colours the browser uses for
                    // file types 1 and 2.
                    if (playlist[i].kind == 1) {
                        g.setColor(255, 0, 0);
                    }
                    else if (playlist[i].kind == 2) {
                        g.setColor(0, 150, 0);
                    }
                    else {
                        g.setColor(0, 0, 0);
                    }
                    g.drawString(playlist[i].title, 2, i * lineHeight * 2 - playlistScroll + 2, Graphics.LEFT | Graphics.TOP);
                    g.drawString(playlist[i].detail, 2, i * lineHeight * 2 - playlistScroll + lineHeight + 2, Graphics.LEFT | Graphics.TOP);
                }
            }
            else {
                g.setColor(0x000000);
                g.drawString(midlet.localize(28), 2, 2, Graphics.LEFT | Graphics.TOP);
            }
        }

        if (screenName.equals("prehravanie")) {
            // Background colour comes from three integer settings, and the 12-pixel strip at the
            // bottom is filled with the same colour.
            g.setColor(midlet.getIntSetting("grafika_pozadie_r"), midlet.getIntSetting("grafika_pozadie_g"), midlet.getIntSetting("grafika_pozadie_b"));
            g.fillRect(0, 0, width, height);
            g.fillRect(0, height - 12, width, 12);

            // Without video, a black band across the middle shows the current item's title.
            if (!videoMode) {
                g.setColor(0x000000);
                g.fillRect(0, height / 2 - 8, width, 16);
                g.setColor(0xffffff);
                g.drawString(playlist[currentIndex].title, width / 2, height / 2 - 6, Graphics.HCENTER | Graphics.TOP);
            }

            if (showProgress) {
                g.setColor(0x000000);
                g.fillRect(0, height - lineHeight * 2, width, lineHeight * 2);
                g.setColor(0xffffff);
                g.drawString(formatTime(position) + " / " + formatTime(duration), width / 2, height - lineHeight * 2 + 1, Graphics.HCENTER | Graphics.TOP);

                g.drawRect(0, height - lineHeight, width, lineHeight);
                // Bar width is position*width/duration; at 30,000,000 µs of 120,000,000 µs on a
                // 176-pixel screen the fill is 44 pixels.
                g.fillRect(0, height - lineHeight, (int)((position * width) / (duration)), lineHeight);
            }
        }

        if (screenName.equals("subory")) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, width, height);

            g.setColor(0x000000);
            // Rows are one lineHeight tall, with the type icon at x 2 and the label at x 15.
            for (int i = 0; i < fileEntries.length; i++) {
                if (i == browseIndex) {
                    g.setColor(200, 255, 200);
                    g.fillRect(0, i * lineHeight - browseScroll, width - 1, lineHeight);
                    g.setColor(0x000000);
                    g.drawRect(0, i * lineHeight - browseScroll, width - 1, lineHeight);
                }
                g.drawImage(icons[fileEntries[i].type], 2, i * lineHeight - browseScroll + 1, Graphics.LEFT | Graphics.TOP);
                if (fileEntries[i].type == 0) {
                    g.setColor(0, 0, 255);
                }
                else if (fileEntries[i].type == 1) {
                    g.setColor(255, 0, 0);
                }
                else if (fileEntries[i].type == 2) {
                    g.setColor(0, 150, 0);
                }
                else {
                    g.setColor(150, 150, 150);
                }
                g.drawString(fileEntries[i].label, 15, i * lineHeight - browseScroll + 2, Graphics.LEFT | Graphics.TOP);
            }

            // Footer bar showing the current path right-aligned 20 pixels from the right edge.
            g.setColor(0xa8d6f4);
            g.fillRect(0, height - lineHeight, width, lineHeight);
            g.setColor(0x000000);
            g.drawString(currentPath, width - 20, height - lineHeight + 2, Graphics.RIGHT | Graphics.TOP);
        }

        if (screenName.equals("informacie")) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, width, height);

            // Lines are drawn one lineHeight apart and shifted up by infoScroll.
            for (int i = 0; i < infoCount; i++) {
                g.setColor(infoLines[i].red, infoLines[i].green, infoLines[i].blue);
                g.drawString(infoLines[i].text, 2, i * lineHeight + 2 - infoScroll, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Writes the stored mute flag and level to the player's VolumeControl, so it must only run
     * after openMedia has fetched that control.
     */
    public final void applyVolume() {
        volumeControl.setMute(muted);
        volumeControl.setLevel(volumeLevel);
    }

    /**
     * Keeps the selected row at least a quarter of the visible height (height - headerHeight) from
     * both edges, then bounds the scroll to 0..contentHeight+1-visible. With height 200, no
     * header, a 28-pixel row at y 280 and scroll 0, the bottom rule gives 280+28+50-200 = 158. For
     * content 500 the upper bound is 301, so 158 stands. The zero check runs last so that content
     * shorter than the screen pins the scroll at 0.
     */
    public final int clampScroll(int selectionY, int contentHeight, int headerHeight, int selectionHeight, int currentScroll) {
        // The extra pixel covers the selected row's outline, since drawRect covers one pixel more
        // than its height.
        contentHeight++;
        if (selectionY - (height - headerHeight) / 4 - currentScroll < 0) {
            currentScroll = selectionY - (height - headerHeight) / 4;
        }
        if (selectionY + selectionHeight + (height - headerHeight) / 4 - currentScroll > height - headerHeight) {
            currentScroll = selectionY + selectionHeight + (height - headerHeight) / 4 - height + headerHeight;
        }
        if (currentScroll > contentHeight - height + headerHeight) {
            currentScroll = contentHeight - height + headerHeight;
        }
        if (currentScroll < 0) {
            currentScroll = 0;
        }
        return currentScroll;
    }

    /**
     * The browser reserves one lineHeight for its path footer, and the playlist reserves none but
     * uses double-height rows. Other screens leave their scroll unchanged.
     */
    public final void updateScroll() {
        if (screenName.equals("subory")) {
            browseScroll = clampScroll(browseScrollBase + browseIndex * lineHeight, browseScrollBase + browseCount * lineHeight, lineHeight, lineHeight, browseScroll);
        }
        if (screenName.equals("playlist")) {
            playlistScroll = clampScroll(playlistScrollBase + currentIndex * lineHeight * 2, playlistScrollBase + playlistCount * lineHeight * 2, 0, lineHeight * 2, playlistScroll);
        }
    }

    /**
     * Any open player is closed first. pos records the last step reached, so the failure alert can
     * show where setup stopped.
     */
    public final void openMedia(String path, boolean video) {
        if (mediaOpen) closePlayer();

        boolean error = false;

        // pos records the last step reached; it is shown in the error alert
        int pos = 0;
        try {
            pos = 1;
            player = javax.microedition.media.Manager.createPlayer("file:///" + path);
            pos = 2;
            player.addPlayerListener(this);
            pos = 3;
            player.realize();
            pos = 4;
            player.prefetch();
            pos = 5;
            volumeControl = (VolumeControl)player.getControl("VolumeControl");
            pos = 6;
            MultiME.out.println("OK");
            applyVolume();
            pos = 7;

            if (video) {
                pos = 8;
                videoControl = (VideoControl)player.getControl("VideoControl");
                pos = 9;
                videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
                int videoWidth = videoControl.getSourceWidth();
                pos = 10;
                int videoHeight = videoControl.getSourceHeight();
                pos = 11;

                // Scales width first and then height, keeping the aspect ratio. A 320x240 source
                // on a 176x208 screen becomes 176x132 and is placed at (0, 38), centred
                // vertically.
                if (videoWidth > width) {
                    videoHeight = videoHeight * width / videoWidth;
                    videoWidth = width;
                }
                if (videoHeight > height) {
                    videoWidth = videoWidth * height / videoHeight;
                    videoHeight = height;
                }
                pos = 12;
                videoControl.setDisplaySize(videoWidth, videoHeight);
                pos = 13;
                videoControl.setDisplayLocation(width / 2 - videoWidth / 2, height / 2 - videoHeight / 2);
                pos = 14;
                videoControl.setVisible(true);
            }
            pos = 15;
            // Duration is read after prefetch, once the media has been opened.
            duration = player.getDuration();
            pos = 16;
            repaint();
            pos = 17;
            player.start();
            pos = 18;
            started = true;
            startProgressThread();
            pos = 19;
            resumeIndex = currentIndex;
            pos = 20;
        }
        catch (Exception e) {
            MultiME.out.println(e);
            error = true;
        }

        // These run even after a failure. Setting mediaOpen true here lets the closePlayer call
        // below actually close a half-built player.
        position = 0;
        mediaOpen = true;
        videoMode = video;

        if (error) {
            closePlayer();
            switchScreen("playlist");
            midlet.showAlert(midlet.localize(52) + "\n" + pos, this);
        }
    }

    /**
     * Does nothing unless mediaOpen is set; otherwise it closes the player and drops the player
     * and video references.
     */
    public final void closePlayer() {
        if (mediaOpen) {
            if (player != null) player.close();
            player = null;
            videoControl = null;
            mediaOpen = false;
        }
    }

    /**
     * If start throws, the error is printed, started is left unchanged and no progress thread is
     * started.
     */
    public final void startPlayback() {
        try {
            player.start();
            started = true;
            startProgressThread();
        }
        catch (Exception e) {
            MultiME.out.print("Chyba:\n" + e + "\n");
        }
    }

    /**
     * Passing true pauses without clearing started, so code that checks started afterwards still
     * restarts playback. Passing false marks playback as stopped by the user.
     */
    public final void stopPlayback(boolean pause) {
        try {
            stopProgressThread();
            player.stop();
            if (!pause) started = false;
        }
        catch (Exception e) {
            MultiME.out.print("Chyba:\n" + e + "\n");
        }
    }

    /**
     * Flags any previous task as cancelled before creating a new one, so only the newest task is
     * left unflagged.
     */
    public final void startProgressThread() {
        stopProgressThread();
        progressTask = new ProgressTask(this);
        progressThread = new Thread(progressTask);
        progressThread.start();
    }

    /**
     * Stopping only sets the task's cancelled flag and drops the references; the thread is neither
     * interrupted nor joined.
     */
    public final void stopProgressThread() {
        if (progressTask != null) {
            progressTask.cancelled = true;
            progressTask = null;
            progressThread = null;
        }
    }

    /**
     * MIDP makes removing a null command a no-op, which the first switchScreen relies on;
     * MicroEmulator throws instead, so null is skipped here.
     */
    public void removeCommand(Command command) {
        if (command != null) super.removeCommand(command);
    }

    /**
     * Removes every known command, then creates fresh Command objects for the target screen.
     * commandAction compares by identity, so only the newest objects match.
     */
    public final void switchScreen(String screenName) {
        removeCommand(browseCommand);
        removeCommand(enterNameCommand);
        removeCommand(playCommand);
        removeCommand(resumeCommand);
        removeCommand(removeCommand);
        removeCommand(clearCommand);
        removeCommand(shuffleCommand);
        removeCommand(settingsCommand);
        removeCommand(openPlaylistCommand);
        removeCommand(savePlaylistCommand);
        removeCommand(aboutCommand);
        removeCommand(keypadHelpCommand);
        removeCommand(playlistCommand);
        removeCommand(volumeCommand);
        removeCommand(seekCommand);
        removeCommand(enterCommand);
        removeCommand(addAllVideosCommand);
        removeCommand(addAllAudioCommand);
        removeCommand(addAllMediaCommand);
        removeCommand(parentCommand);
        removeCommand(showPlaylistCommand);
        removeCommand(exitCommand);
        removeCommand(backCommand);

        // Hides any video surface while the list is shown.
        if (screenName.equals("playlist")) {
            if (videoControl != null) videoControl.setVisible(false);

            browseCommand = new Command(midlet.localize(29), Command.SCREEN, 1);
            enterNameCommand = new Command(midlet.localize(117), Command.SCREEN, 1);
            playCommand = new Command(midlet.localize(30), Command.SCREEN, 2);
            resumeCommand = new Command(midlet.localize(31), Command.BACK, 3);
            removeCommand = new Command(midlet.localize(32), Command.SCREEN, 4);
            clearCommand = new Command(midlet.localize(33), Command.SCREEN, 5);
            shuffleCommand = new Command(midlet.localize(34), Command.SCREEN, 6);
            settingsCommand = new Command(midlet.localize(35), Command.SCREEN, 7);
            openPlaylistCommand = new Command(midlet.localize(36), Command.SCREEN, 8);
            savePlaylistCommand = new Command(midlet.localize(37), Command.SCREEN, 9);
            keypadHelpCommand = new Command(midlet.localize(38), Command.SCREEN, 10);
            aboutCommand = new Command(midlet.localize(39), Command.SCREEN, 11);
            exitCommand = new Command(midlet.localize(40), Command.SCREEN, 50);
            addCommand(browseCommand);
            addCommand(enterNameCommand);
            addCommand(playCommand);
            addCommand(resumeCommand);
            addCommand(removeCommand);
            addCommand(clearCommand);
            addCommand(shuffleCommand);
            addCommand(settingsCommand);
            addCommand(openPlaylistCommand);
            addCommand(savePlaylistCommand);
            addCommand(keypadHelpCommand);
            addCommand(aboutCommand);
            addCommand(exitCommand);

            stopProgressThread();

            // Class.forName probes for the vendor class; if it is absent, the exception skips the
            // backlight call.
            try {
                Class.forName("com.siemens.mp.game.Light");
                SiemensLight.turnOn();
            }
            catch (Exception e) {
            }

            try {
                Class.forName("com.nokia.mid.ui.DeviceControl");
                NokiaLight.turnOn();
            }
            catch (Exception e) {
            }
        }

        if (screenName.equals("prehravanie")) {
            if (videoControl != null) videoControl.setVisible(true);

            playlistCommand = new Command(midlet.localize(41), Command.BACK, 1);
            volumeCommand = new Command(midlet.localize(42), Command.SCREEN, 2);
            seekCommand = new Command(midlet.localize(43), Command.SCREEN, 3);
            exitCommand = new Command(midlet.localize(44), Command.SCREEN, 50);
            addCommand(playlistCommand);
            addCommand(volumeCommand);
            addCommand(seekCommand);
            addCommand(exitCommand);

            // The backlight is switched off only when the current item's format is flagged as
            // video.
            if (findFormat(playlist[currentIndex].extension).video) {
                try {
                    Class.forName("com.siemens.mp.game.Light");
                    SiemensLight.turnOff();
                }
                catch (Exception e) {
                }

                try {
                    Class.forName("com.nokia.mid.ui.DeviceControl");
                    NokiaLight.turnOff();
                }
                catch (Exception e) {
                }
            }
        }

        if (screenName.equals("subory")) {
            enterCommand = new Command(midlet.localize(45), Command.SCREEN, 1);
            addAllVideosCommand = new Command(midlet.localize(46), Command.SCREEN, 2);
            addAllAudioCommand = new Command(midlet.localize(47), Command.SCREEN, 3);
            addAllMediaCommand = new Command(midlet.localize(48), Command.SCREEN, 4);
            parentCommand = new Command(midlet.localize(49), Command.BACK, 6);
            showPlaylistCommand = new Command(midlet.localize(50), Command.SCREEN, 7);
            addCommand(enterCommand);
            addCommand(addAllVideosCommand);
            addCommand(addAllAudioCommand);
            addCommand(addAllMediaCommand);
            addCommand(parentCommand);
            addCommand(showPlaylistCommand);
        }

        if (screenName.equals("informacie")) {
            backCommand = new Command(midlet.localize(51), Command.BACK, 1);
            addCommand(backCommand);
        }

        setCommandListener(this);

        // The new name is stored after the commands are set up, so updateScroll and repaint use
        // the new screen.
        this.screenName = screenName;
        updateScroll();
        repaint();
    }

    /**
     * MultiME.previewCommandAction gets the first chance at every command, and the handlers below
     * run only when it returns false.
     */
    public final void commandAction(Command command, Displayable screen) {
        if (!MultiME.previewCommandAction(this, command, screen)) {
            if (command == exitCommand) {
                midlet.exit();
            }

            // The file list is loaded only on the first browse; later browses reuse the last
            // listing and position.
            if (command == browseCommand) {
                try {
                    if (fileEntries == null) loadEntries();
                }
                catch (Exception e) {

                }
                if (fileEntries == null) {
                    MultiME.out.println(1);
                    midlet.showAddFileForm();
                }
                else {
                    switchScreen("subory");
                }
            }

            if (command == enterNameCommand) {
                midlet.showAddFileForm();
            }

            // The screen is switched before openMedia, so a failure alert returns from the
            // playback screen to the playlist.
            if (command == playCommand) {
                if (currentIndex > -1 && playlistCount > 0) {
                    switchScreen("prehravanie");
                    resumeIndex = currentIndex;
                    openMedia(playlist[currentIndex].path, findFormat(playlist[currentIndex].extension).video);
                }
            }

            // Only restarts the player when started is set, then restores the selection to the
            // item that was playing; once the list is shorter than that index, nothing resumes.
            if (command == resumeCommand) {
                if (mediaOpen && resumeIndex < playlistCount) {
                    switchScreen("prehravanie");
                    try {
                        if (started) {
                            startPlayback();
                        }
                    }
                    catch (Exception e) {
                        MultiME.out.print("Chyba:\n" + e + "\n");
                    }
                    currentIndex = resumeIndex;
                }
            }

            // Shifts the items after currentIndex down by one and selects the previous item,
            // clamped to 0. With 4 items and index 2, item 3 moves to slot 2, the count becomes 3
            // and the index becomes 1.
            if (command == removeCommand && playlistCount > 0) {
                for (int i = currentIndex; i < playlistCount - 1; i++) {
                    playlist[i] = playlist[i + 1];
                }
                playlistCount--;
                currentIndex--;
                if (currentIndex < 0) currentIndex = 0;
                repaint();
            }

            // Nulls each used slot so the removed items are no longer referenced, and clears the
            // selection.
            if (command == clearCommand) {
                for (int i = 0; i < playlistCount; i++) {
                    playlist[i] = null;
                }
                playlistCount = 0;
                currentIndex = -1;
                repaint();
            }

            // Makes playlistCount*4 random pairwise swaps, then selects the first item.
            if (command == shuffleCommand) {
                for (int i = 0; i < playlistCount * 4; i++) {
                    int index1 = random.nextInt(playlistCount);
                    int index2 = random.nextInt(playlistCount);
                    MediaItem item = playlist[index1];
                    playlist[index1] = playlist[index2];
                    playlist[index2] = item;
                }
                currentIndex = 0;
                repaint();
            }

            if (command == settingsCommand) {
                if (midlet.menuList == null) midlet.showMenu();
                display.setCurrent(midlet.menuList);
            }

            // Pauses the player and returns to the list, restoring the selection to the item that
            // was playing; the resume command starts it again.
            if (command == playlistCommand) {
                stopPlayback(true);
                switchScreen("playlist");
                currentIndex = resumeIndex;
            }

            // Type 0 entries are directories, and a root name is used without a leading slash.
            // Type 3 entries are ignored. Any other entry is appended to the playlist as
            // currentPath/name, selected, and the playlist is shown.
            if (command == enterCommand) {
                if (fileEntries[browseIndex].type == 0) {
                    if (currentPath.equals("")) {
                        currentPath = fileEntries[browseIndex].name;
                    }
                    else {
                        currentPath += "/" + fileEntries[browseIndex].name;
                    }
                    loadEntries();
                    switchScreen("subory");
                }
                else if (fileEntries[browseIndex].type != 3 && playlistCount < playlist.length) {
                    playlist[playlistCount] = new MediaItem(currentPath + "/" + fileEntries[browseIndex].name, this);
                    playlistCount++;
                    currentIndex = playlistCount - 1;
                    playlistScroll = 0;
                    switchScreen("playlist");
                }
            }

            // Appends every type 1 entry of the current listing, then selects the last playlist
            // item.
            if (command == addAllVideosCommand) {
                for (int i = 0; i < browseCount && playlistCount < playlist.length; i++) {
                    if (fileEntries[i].type == 1) {
                        playlist[playlistCount] = new MediaItem(currentPath + "/" + fileEntries[i].name, this);
                        playlistCount++;
                    }
                }
                currentIndex = playlistCount - 1;
                playlistScroll = 0;
                switchScreen("playlist");
            }

            // Same as the previous loop, but for type 2 entries.
            if (command == addAllAudioCommand) {
                for (int i = 0; i < browseCount && playlistCount < playlist.length; i++) {
                    if (fileEntries[i].type == 2) {
                        playlist[playlistCount] = new MediaItem(currentPath + "/" + fileEntries[i].name, this);
                        playlistCount++;
                    }
                }
                currentIndex = playlistCount - 1;
                playlistScroll = 0;
                switchScreen("playlist");
            }

            // Appends entries of both type 1 and type 2, in listing order.
            if (command == addAllMediaCommand) {
                for (int i = 0; i < browseCount && playlistCount < playlist.length; i++) {
                    if (fileEntries[i].type == 1 || fileEntries[i].type == 2) {
                        playlist[playlistCount] = new MediaItem(currentPath + "/" + fileEntries[i].name, this);
                        playlistCount++;
                    }
                }
                currentIndex = playlistCount - 1;
                playlistScroll = 0;
                switchScreen("playlist");
            }

            // Strips the last path component, keeping it in part so the directory just left is
            // reselected after reloading. "a/b/c" becomes "a/b" with part "c". A single component
            // such as "x" empties the path, so the roots are listed and "x" is selected if it is
            // among them.
            if (command == parentCommand) {
                if (!currentPath.equals("")) {
                    StringBuffer buf = new StringBuffer(currentPath.length());
                    buf.append(currentPath);
                    String part = buf.charAt(buf.length() - 1) + "";
                    buf.deleteCharAt(buf.length() - 1);
                    char ch;
                    do {
                        if (buf.length() == 0) break;
                        ch = buf.charAt(buf.length() - 1);
                        if (ch == '/') {
                            break;
                        }
                        part = buf.charAt(buf.length() - 1) + part;
                        buf.deleteCharAt(buf.length() - 1);
                        if (buf.length() == 0) break;
                    }
                    while (true);
                    // Removes the separator left at the end after the component is stripped.
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    currentPath = buf.toString();
                    loadEntries();
                    for (int i = 0; i < fileEntries.length; i++) {
                        if (fileEntries[i].name.equals(part)) {
                            browseIndex = i;
                            break;
                        }
                    }
                    switchScreen("subory");
                }
            }

            if (command == showPlaylistCommand) {
                switchScreen("playlist");
            }

            if (command == openPlaylistCommand) {
                midlet.showPlaylist();
            }

            if (command == savePlaylistCommand) {
                midlet.showPlaylistNameForm();
                display.setCurrent(midlet.saveForm);
            }

            if (command == backCommand) {
                switchScreen("playlist");
            }

            if (command == keypadHelpCommand) {
                loadKeypadHelp();
                switchScreen("informacie");
            }

            if (command == aboutCommand) {
                loadAboutInfo();
                switchScreen("informacie");
            }

            // Pauses without clearing started, builds the seek form only once, then shows it.
            if (command == seekCommand) {
                stopPlayback(true);
                if (midlet.seekForm == null) {
                    midlet.showSeekForm();
                }
                display.setCurrent(midlet.seekForm);
            }

            if (command == volumeCommand) {
                stopPlayback(true);
                midlet.showVolumeForm();
            }
        }
    }

    /**
     * Converts microseconds to [h:]mm:ss, showing hours only when nonzero. 3,725,000,000 µs is
     * 3725 s, which becomes "1:02:05". Integer division turns the TIME_UNKNOWN value -1 into
     * "00:00".
     */
    public final String formatTime(long micros) {
        long hours = 0;
        long minutes = 0;
        long seconds = 0;

        seconds += micros / 1000000;

        while (seconds >= 3600) {
            seconds -= 3600;
            hours++;
        }

        while (seconds >= 60) {
            seconds -= 60;
            minutes++;
        }

        String hoursStr = hours + "";
        String minutesStr = minutes + "";
        String secondsStr = seconds + "";

        while (minutesStr.length() < 2) minutesStr = "0" + minutesStr;
        while (secondsStr.length() < 2) secondsStr = "0" + secondsStr;

        String result = "";
        if (hours > 0) result = hoursStr + ":";

        result += minutesStr + ":" + secondsStr;

        return result;
    }

    /**
     * Pauses, grabs a snapshot from the video control in its default format, and writes it to the
     * directory named by the "screenshot" setting. The file is named from the item title and a
     * padded date-time stamp. Playback restarts afterwards if started is still set.
     */
    public final void takeScreenshot() {
        stopPlayback(true);
        try {
            byte[] image = null;

            Calendar time = Calendar.getInstance();

            String timeYear = time.get(Calendar.YEAR) + "";
            String timeMonth = (time.get(Calendar.MONTH) + 1) + "";
            String timeDay = time.get(Calendar.DAY_OF_MONTH) + "";
            String timeHour = (time.get(Calendar.HOUR_OF_DAY) + 2) + "";
            String timeMinute = time.get(Calendar.MINUTE) + "";
            String timeSecond = time.get(Calendar.SECOND) + "";

            while (timeMonth.length() < 2) timeMonth = "0" + timeMonth;
            while (timeDay.length() < 2) timeDay = "0" + timeDay;
            while (timeHour.length() < 2) timeHour = "0" + timeHour;
            while (timeMinute.length() < 2) timeMinute = "0" + timeMinute;
            while (timeSecond.length() < 2) timeSecond = "0" + timeSecond;

            String timeStamp = "";
            timeStamp += timeYear;
            timeStamp += timeMonth;
            timeStamp += timeDay;
            timeStamp += "_";
            timeStamp += timeHour;
            timeStamp += timeMinute;
            timeStamp += timeSecond;

            String fileName = playlist[currentIndex].title + "_" + timeStamp + ".jpg";

            // Only the video path of openMedia sets videoControl; the KEY_NUM3 handler calls this
            // only in video mode.
            image = videoControl.getSnapshot(null);

            FileStore.writeFile(midlet.getSetting("screenshot") + "/" + fileName, image);
        }
        catch (Exception e) {
            MultiME.out.print(e + "\n");
        }

        if (started) {
            startPlayback();
        }
    }

    /**
     * Key events are forwarded to MultiME; the per-screen handling is in the __key methods.
     */
    public void keyReleased(int keyCode) {
        MultiME.globalKeyReleased(this, keyCode);
    }

    public void __keyReleased(int keyCode) {
    }

    public static void staticSuperCleaningRoutine() {
    }

    /**
     * Scans from the right and copies characters only after the first dot is passed, so "a.b.mp4"
     * gives "a.b" and a name without a dot gives "".
     */
    public final String stripExtension(String path) {
        String result = "";
        boolean inside = false;
        for (int i = path.length() - 1; i >= 0; i--) {
            if (inside) {
                result = path.charAt(i) + result;
            }
            if (path.charAt(i) == '.') inside = true;
        }
        return result;
    }

    public void keyPressed(int keyCode) {
        MultiME.globalKeyPressed(this, keyCode);
    }

    /**
     * Collects the characters after the last dot, so "clip.3gp" gives "3gp", a name without a dot
     * is returned whole, and case is preserved.
     */
    public final String getExtension(String path) {
        String result = "";
        for (int pos = path.length() - 1; pos >= 0 && path.charAt(pos) != '.'; pos--) {
            result = path.charAt(pos) + result;
        }
        return result;
    }

    /**
     * Repeats the class registration done by the static initializer.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("b");
    }

    public void keyRepeated(int keyCode) {
        MultiME.globalKeyRepeated(this, keyCode);
    }

    /**
     * Each screen gets its own key map. The list screens wrap the selection at both ends and treat
     * either select code as the matching command.
     */
    public void __keyPressed(int keyCode) {
        if (screenName.equals("playlist")) {
            if (keyCode == -59 || keyCode == -1) {
                currentIndex--;
                // An empty playlist leaves currentIndex at -1 here.
                if (currentIndex < 0) currentIndex = playlistCount - 1;
            }
            if (keyCode == -60 || keyCode == -2) {
                currentIndex++;
                if (currentIndex > playlistCount - 1) currentIndex = 0;
            }
            if (keyCode == -26 || keyCode == -5) {
                commandAction(playCommand, this);
            }
            updateScroll();
            repaint();
            return;
        }

        if (screenName.equals("subory")) {
            if (keyCode == -59 || keyCode == -1) {
                browseIndex--;
                if (browseIndex < 0) browseIndex = browseCount - 1;
            }
            if (keyCode == -60 || keyCode == -2) {
                browseIndex++;
                if (browseIndex > browseCount - 1) browseIndex = 0;
            }
            if (keyCode == -26 || keyCode == -5) {
                commandAction(enterCommand, this);
            }
            updateScroll();
            repaint();
            return;
        }

        if (screenName.equals("informacie")) {
            // Scrolls in 20-pixel steps. Scrolling down is allowed only while text remains below
            // the screen bottom, and scrolling up stops at 0.
            if (keyCode == -59 || keyCode == -1) {
                infoScroll -= 20;
                if (infoScroll < 0) infoScroll = 0;
            }
            if ((keyCode == -60 || keyCode == -2) && infoCount * lineHeight - infoScroll > height) {
                infoScroll += 20;
            }
            updateScroll();
            repaint();
        }

        if (screenName.equals("prehravanie")) {
            // Volume moves in steps of 10 within 0..100 and is applied to the player at once.
            if (keyCode == -59 || keyCode == -1) {
                volumeLevel += 10;
                if (volumeLevel > 100) volumeLevel = 100;
                applyVolume();
            }
            if (keyCode == -60 || keyCode == -2) {
                volumeLevel -= 10;
                if (volumeLevel < 0) volumeLevel = 0;
                applyVolume();
            }
            // Previous and next wrap around the playlist ends and open the new item at once;
            // KEY_NUM1 picks a random item and KEY_NUM2 reopens the current one.
            if (keyCode == -61 || keyCode == -3) {
                currentIndex--;
                if (currentIndex < 0) currentIndex = playlistCount - 1;
                openMedia(playlist[currentIndex].path, findFormat(playlist[currentIndex].extension).video);
            }
            if (keyCode == -62 || keyCode == -4) {
                currentIndex++;
                if (currentIndex > playlistCount - 1) currentIndex = 0;
                openMedia(playlist[currentIndex].path, findFormat(playlist[currentIndex].extension).video);
            }
            if (keyCode == KEY_NUM1) {
                currentIndex = random.nextInt(playlistCount);
                openMedia(playlist[currentIndex].path, findFormat(playlist[currentIndex].extension).video);
            }
            if (keyCode == KEY_NUM2) {
                openMedia(playlist[currentIndex].path, findFormat(playlist[currentIndex].extension).video);
            }
            // Toggles between paused and playing, using started to tell which state applies.
            if (keyCode == -26 || keyCode == -5) {
                if (started) {
                    stopPlayback(false);
                }
                else {
                    startPlayback();
                }
            }
            if (keyCode == KEY_NUM0) {
                muted = !muted;
                applyVolume();
            }
            if (keyCode == KEY_NUM3) {
                if (videoMode) takeScreenshot();
            }
            if (keyCode == KEY_NUM4) {
                commandAction(seekCommand, this);
            }
            if (keyCode == KEY_NUM5) {
                commandAction(volumeCommand, this);
            }
            if (keyCode == KEY_NUM6) {
                showProgress = !showProgress;
                repaint();
            }
            // KEY_STAR and KEY_POUND seek back or forward 20 seconds (20,000,000 µs). Playback is
            // stopped around the seek and restarted afterwards.
            if (keyCode == KEY_STAR) {
                stopPlayback(false);
                seekTo(position - 20000000);
                startPlayback();
            }
            if (keyCode == KEY_POUND) {
                stopPlayback(false);
                seekTo(position + 20000000);
                startPlayback();
            }
        }
    }

    /**
     * Clamps the target below at 0 and, when the duration is known, above at duration-1. With a
     * 60,000,000 µs duration, a request for 70,000,000 lands on 59,999,999. position changes only
     * if setMediaTime succeeds.
     */
    public final void seekTo(long mediaTime) {
        long finalMediaTime = mediaTime;
        if (finalMediaTime < 0) finalMediaTime = 0;
        if (duration > 0 && finalMediaTime > duration) finalMediaTime = duration - 1;
        try {
            player.setMediaTime(finalMediaTime);
            position = finalMediaTime;
        }
        catch (Exception e) {
            MultiME.out.print("abcdefgh:\n" + e + "\n");
        }
    }

    /**
     * Held keys repeat the press action, so volume, selection and scrolling keep moving while a
     * key is held.
     */
    public void __keyRepeated(int keyCode) {
        __keyPressed(keyCode);
    }

    /**
     * Only END_OF_MEDIA is acted on; all other player events are ignored.
     */
    public final void playerUpdate(javax.microedition.media.Player player, String event, Object eventData) {
        if (event.equals(PlayerListener.END_OF_MEDIA)) {
            onEndOfMedia();
        }
    }

    /**
     * Setting "prehravanie_koniecvidea" picks the end-of-media action. 0 steps through the
     * playlist by "poradie" (0 forward, 1 backward, 2 random), 1 restarts the item, 2 stops, and 3
     * stops and rewinds. Any other value does nothing.
     */
    public final void onEndOfMedia() {
        if (midlet.getIntSetting("prehravanie_koniecvidea") == 0) {
            if (midlet.getIntSetting("poradie") == 0) {
                currentIndex++;
            }
            if (midlet.getIntSetting("poradie") == 1) {
                currentIndex--;
            }
            if (midlet.getIntSetting("poradie") == 2) {
                Random random = new Random();
                currentIndex = random.nextInt(playlistCount);
            }

            // A true result means handlePlaylistEnd has already handled the out-of-range index, so
            // the item is not opened a second time here.
            if (!wrapIndex()) {
                openMedia(playlist[currentIndex].path, findFormat(playlist[currentIndex].extension).video);
            }
        }

        if (midlet.getIntSetting("prehravanie_koniecvidea") == 1) {
            seekTo(0);
            startPlayback();
        }

        if (midlet.getIntSetting("prehravanie_koniecvidea") == 2) {
            stopPlayback(false);
        }

        if (midlet.getIntSetting("prehravanie_koniecvidea") == 3) {
            stopPlayback(false);
            seekTo(0);
        }
    }

    /**
     * Returns true, after delegating to handlePlaylistEnd, when currentIndex has moved past either
     * end of the playlist.
     */
    public final boolean wrapIndex() {
        if (currentIndex < 0 || currentIndex > playlistCount - 1) {
            handlePlaylistEnd();
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Setting value 0 wraps around and plays on: index -1 becomes the last item, and with 5 items
     * index 5 becomes 0. Value 1 stops playback on the item that just ended.
     */
    public final void handlePlaylistEnd() {
        if (midlet.getIntSetting("prehravanie_koniecplaylistu") == 0) {
            if (currentIndex < 0) currentIndex = playlistCount - 1;
            if (currentIndex > playlistCount - 1) currentIndex = 0;
            openMedia(playlist[currentIndex].path, findFormat(playlist[currentIndex].extension).video);
        }

        if (midlet.getIntSetting("prehravanie_koniecplaylistu") == 1) {
            if (currentIndex < 0) currentIndex = 0;
            if (currentIndex > playlistCount - 1) currentIndex = playlistCount - 1;
            stopPlayback(false);
        }
    }
}

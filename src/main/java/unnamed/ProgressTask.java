/* Moves the playback screen's time and progress bar about twice a second until cancelled. */
package unnamed;

public final class ProgressTask implements Runnable {
    public volatile boolean cancelled = false;
    private final PlayerScreen screen;

    public ProgressTask(PlayerScreen screen) {
        this.screen = screen;
    }

    public void run() {
        while (!cancelled) {
            try {
                screen.position = screen.player.getMediaTime();
                screen.repaint();
                Thread.sleep(500);
            } catch (Exception e) {
                return;
            }
        }
    }
}

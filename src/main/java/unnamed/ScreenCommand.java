/*
 * A Command that caches its label width and checks whether a point falls within its slot in the
 * owner canvas's bottom bar.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import multime.MultiME;

public final class ScreenCommand extends Command {

	public int width;
	public boolean focused;
	private int type;
	private int padding;
	private final BaseCanvas owner;

	static {
		MultiME.classLoaded("bf");
	}

	/**
	 * The caller's type is stored for placement, while the Command itself is built as
	 * Command.SCREEN.
	 */
	public ScreenCommand(BaseCanvas owner, String label, int commandType) {
		this(owner, label, Command.SCREEN, commandType);
	}

	public ScreenCommand(BaseCanvas owner, String label, int commandType, int responseType) {
		super(label, commandType, 1);

		this.owner = owner;
		padding = 2;
		focused = false;
		type = responseType;

		// The label width plus padding on both sides, which is 4 more than the text width when
		// padding is 2.
		width = BaseCanvas.textWidth(BaseCanvas.defaultFont, label, true) + (padding << 1);
		BaseCanvas.applyFont(BaseCanvas.defaultFont, true);
	}

	/**
	 * Edges are exclusive. BACK commands sit just left of getMenuX and others start at x 0; the
	 * result is false when the owner has no menu items or this is the noCommand placeholder.
	 */
	public final boolean contains(int x, int y) {
		int displayHeight = owner.getCanvasHeight();
		int cx = 0;
		int cy = displayHeight - owner.barHeight;

		if (owner.menuItems == null || this == BaseCanvas.noCommand) {
			return false;
		}

		if (type == Command.BACK) {
			cx = owner.getMenuX() - width;
		}

		if (x > cx && x < cx + width && y > cy && y < cy + owner.barHeight) {
			return true;
		}

		return false;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bf");
	}

	public static void staticSuperCleaningRoutine() {
	}
}

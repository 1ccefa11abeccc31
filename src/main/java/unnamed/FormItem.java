/*
 * Models one form control whose kind is chosen by the type character, and supplies its size,
 * drawing, URL-encoded value and option menu. For select items, options live in pages of 50
 * parallel label, value and flag arrays: addOption fills them in order, and selectOption and
 * setSelections rewrite the flags. The same flags feed paint's summary text, encode's output and
 * the list that showOptions rebuilds on each call. Check and radio images are loaded lazily into a
 * static cache shared by every item, and the trimmed text is cached per item in fittedText.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import multime.MultiME;

public final class FormItem {
	private static final int FIELD_COLOR = 0xFFFFFF;
	private static final int BORDER_COLOR_1 = 0x5C5C5C;
	private static final int BORDER_COLOR_2 = 0xD0D0D0;
	private static final int ICON_SIZE = 8;
	private static final int BOX_PAD = 3;
	private static final int SELECT_SIZE = 13;
	private static final int VALUE_COLOR = 0x222222;
	private static final int FIELD_PAD = 3;
	/**
	 * Shared by every item for measuring and drawing text; the static initializer leaves it null.
	 */
	public static Font font;
	// 0: cbs, 1: cbu, 2: rbs, 3: rbu, 4: sa
	private static Image cachedIcons[];

	static {
		MultiME.classLoaded("ah");
		font = null;
		cachedIcons = new Image[5];
	}

	// menu option items
	public String[][] optionLabels = null, optionValues = null;
	// flags
	public boolean[][] selections = null;

	// fields
	public char type;
	public String key, value, suffix;
	public String url;
	/**
	 * Trimmed text cached by the first paint that draws text; it is never refreshed here, so it
	 * must be set back to null whenever the shown text changes.
	 */
	public String fittedText = null;
	private Image icon;
	// flags
	public boolean checked;
	public boolean multiSelect;
	public boolean enabled;
	public boolean pressed;
	//
	public int weight, fixedWidth, fixedHeight;
	private int maxWidth;
	public int selectedIndex = -1;
	/**
	 * itemCount is the capacity fixed by the select constructor, optionCount how many options
	 * addOption has filled so far, and currentPage the 50-option page the flag operations and the
	 * menu work on.
	 */
	public int currentPage = 0, itemCount = 0, totalLength = 0, optionCount = 0;

	// menu reference as a collection of options
	private Menu menu;

	// text field
	public FormItem(char type, String caption, String id, String url, String icon, int weight, int maxWidth) {
		// set main item properties
		this.type = type;
		key = caption;
		value = id;
		this.url = url;
		checked = false;
		multiSelect = false;
		this.weight = weight;
		this.maxWidth = maxWidth;
		if (icon != null) {
			this.icon = Callback.loadImage(icon);
		}
		suffix = null;
	}

	// checkbox, radio button
	public FormItem(char type, String caption, String id, String url, boolean checked, int weight,
			int maxWidth) {
		// Set after delegating because the delegated constructor resets checked to false.
		this(type, caption, id, url, null, weight, maxWidth);
		this.checked = checked;
		suffix = null;
	}

	// select
	public FormItem(char type, String caption, String id, String url, int weight, int maxWidth,
			boolean multiSelect, int size) {
		// Delegation clears multiSelect and suffix, so the select settings are assigned
		// afterwards.
		this(type, caption, id, url, null, weight, maxWidth);
		// set select properties
		this.multiSelect = multiSelect;
		itemCount = size;
		// Example: size 120 gives 2 full pages plus a remainder of 20, so three pages of 50, 50
		// and 20; size 100 gives exactly two pages of 50; size 0 gives no pages at all.
		int menuPages = itemCount / 50;
		int lastPageItems = itemCount % 50;
		// prepare the menu (pages of 50 options)
		optionLabels = new String[menuPages + (lastPageItems > 0 ? 1 : 0)][];
		optionValues = new String[menuPages + (lastPageItems > 0 ? 1 : 0)][];
		selections = new boolean[menuPages + (lastPageItems > 0 ? 1 : 0)][];
		for (int i = 0; i < menuPages + (lastPageItems > 0 ? 1 : 0); i++) {
			optionLabels[i] = new String[i != menuPages ? 50 : lastPageItems];
			optionValues[i] = new String[i != menuPages ? 50 : lastPageItems];
			selections[i] = new boolean[i != menuPages ? 50 : lastPageItems];
		}
		suffix = null;
	}

	// load the icon
	private Image loadIcon() {
		// Cache slots follow the type and state: checked and unchecked checkbox in 0 and 1,
		// checked and unchecked radio in 2 and 3, select arrow in 4. Any other type gets null.
		if (type == 'c') {
			if (checked) {
				if (cachedIcons[0] == null) {
					cachedIcons[0] = Callback.loadImage("/cbs.png");
				}
				return cachedIcons[0];
			}
			if (cachedIcons[1] == null) {
				cachedIcons[1] = Callback.loadImage("/cbu.png");
			}
			return cachedIcons[1];
		}
		if (type == 'r') {
			if (checked) {
				if (cachedIcons[2] == null) {
					cachedIcons[2] = Callback.loadImage("/rbs.png");
				}
				return cachedIcons[2];
			}
			if (cachedIcons[3] == null) {
				cachedIcons[3] = Callback.loadImage("/rbu.png");
			}
			return cachedIcons[3];
		}
		if (type == 's') {
			if (cachedIcons[4] == null) {
				cachedIcons[4] = Callback.loadImage("/sa.png");
			}
			return cachedIcons[4];
		}
		return null;
	}

	// get height
	public final int getHeight() {
		// Heights are returned through short casts; type 'h' takes no space and 'i' uses the fixed
		// height set from outside.
		if (type == 'h') {
			return 0;
		}
		if (type == 'i') {
			return fixedHeight;
		}
		if (type == 'c' || type == 'r') {
			Image icon;
			if ((icon = loadIcon()) != null) {
				// Two pixels of margin around the state image; without an image the font height is
				// used instead.
				return (short)(icon.getHeight() + 2);
			}
			return BaseCanvas.measureHeight(font, false);
		}
		short height;
		height = BaseCanvas.measureHeight(font, false);
		if (type == 'x' && icon != null) {
			height = (short)Math.max(icon.getHeight(), height);
		}
		// Text-based items add 8 pixels of padding, and an 'x' item with its own icon grows to the
		// icon's height when that is taller.
		return (short)(height + 8);
	}

	// get preferred width
	public final int getWidth(boolean whole) {
		if (type == 'h') {
			return 0;
		}
		if (type == 'i') {
			return fixedWidth;
		}
		if (type == 'x' || type == 'p' || type == 'a') {
			return maxWidth;
		}
		if (type == 'c' || type == 'r') {
			Image icon;
			if ((icon = loadIcon()) != null) {
				// The whole flag adds 1 pixel of margin, otherwise 5.
				return icon.getWidth() + (whole ? 1 : 5);
			}
			// Without an image the font height doubles as the width, so the drawn box is square.
			return BaseCanvas.measureHeight(font, false);
		}
		int width;
		String label = value;
		if (type == 's') {
			label = "X";
		}
		// A select is sized for 13 'X' characters plus a square arrow button as wide as its
		// height; e.g. 'X' at 6 pixels and a height of 20 gives 78 + 20 + 9 = 107, capped at
		// maxWidth.
		width = BaseCanvas.measureWidth(font, label, false);
		if (type == 's') {
			width *= SELECT_SIZE;
		}
		if (type == 's') {
			width += getHeight();
		}
		// return the preferred width
		width += 9;
		if (width < maxWidth) {
			return width;
		}
		return maxWidth;
	}

	public final void paint(Graphics g, int x, int y) {
		// nothing special for headings and spacers
		if (type == 'h' || type == 'i') {
			return;
		}
		// dimensions and colors
		int width = getWidth(false) - 1;
		int height = getHeight() - 1;
		int pos = 0, lineColor = 0, valueColor = VALUE_COLOR, fieldColor = FIELD_COLOR;
		// get text
		String text = value;
		// border padding
		x++;
		y++;
		width -= 2;
		height -= 2;
		// set colors
		if (type == 'b' || type == 'u' || type == 'e') {
			fieldColor = 0xE6E6E6;
		}
		if (type == 's') {
			lineColor = 0x555555;
		}
		// paint a checkbox/radiobox
		if (type == 'c') {
			Image icon;
			if ((icon = loadIcon()) != null) {
				g.drawImage(icon, x, y, Graphics.TOP | Graphics.LEFT);
			} else {
				// draw a checkbox
				drawBox(g, fieldColor, x, y, width, height, this.icon);
				// draw the cross
				if (checked) {
					// The cross is drawn 2 pixels inside the box, corner to corner.
					x += 2;
					y += 2;
					width -= 4;
					height -= 4;
					g.setColor(valueColor);
					g.drawLine(x, y, x + width, y + height);
					g.drawLine(x + width, y, x, y + height);
				}
			}
			return;
		}
		// paint a radio button
		if (type == 'r') {
			Image icon;
			if ((icon = loadIcon()) != null) {
				g.drawImage(icon, x, y, Graphics.TOP | Graphics.LEFT);
			} else {
				// draw a radio button
				pos = (width - ICON_SIZE) >> 1;
				g.setColor(fieldColor);
				g.fillArc(x + pos, y + pos, ICON_SIZE, ICON_SIZE, 0, 360);
				g.setColor(lineColor);
				g.drawArc(x + pos, y + pos, ICON_SIZE, ICON_SIZE, 0, 360);
				if (checked) {
					g.setColor(valueColor);
					g.fillArc(x + pos + 1, y + pos + 1, ICON_SIZE - 2, ICON_SIZE - 2, 0, 360);
				}
			}
			return;
		}
		// show an empty search box
		if ((text == null || text.length() == 0) && url != null && url.equals("search:///") && type == 'x') {
			text = Callback.text(103);
		}
		// mask the value for passwords
		if (type == 'p') {
			// Only the length of the value is shown, e.g. "abc" becomes "***"; value must not be
			// null for type 'p'.
			text = "";
			for (int i = 0; i < value.length(); i++) {
				text = text + "*";
			}
		}
		// normal or password field, select
		if (type == 'x' || type == 'p' || type == 'a' || type == 's') {
			// draw a pseudofield
			drawBox(g, fieldColor, x, y, width, height, icon);
			if (type == 's') {
				// The arrow button is a square as tall as the field, at its right edge.
				Callback.drawFrame(g, x + width - height + 1, y, height, height, pressed);
				// draw the arrow
				g.setColor(0);
				// Four lines of 7, 5, 3 and 1 pixels, each one pixel lower and one pixel further
				// right, form a downward triangle centred in the button.
				pos = x + width - (height >> 1) - 3;
				int row = y + (height >> 1) - 1;
				for (int i = 6; i >= 0; i -= 2) {
					g.drawLine(pos, row, pos + i, row);
					pos++;
					row++;
				}
				// The text area then stops where the button starts.
				width -= height;
			}
			// update coordinates
			x += FIELD_PAD;
			y += FIELD_PAD;
			width -= FIELD_PAD << 1;
			height -= FIELD_PAD << 1;
		}
		if (type == 'b' || type == 'u' || type == 'e') {
			// draw the button frame
			Callback.drawFrame(g, x, y, width + 1, height, false);
			x += BOX_PAD;
			y += BOX_PAD;
			width -= BOX_PAD << 1;
			height -= BOX_PAD << 1;
		}
		// draw value text
		g.setColor(valueColor);
		// The caller's clip is saved so that text clipped to the field can be undone afterwards.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.clipRect(x, y, width + 1, height + 1);
		// a select with more than one chosen option shows an ellipsis
		if (type == 's' && selections != null && optionLabels != null) {
			int count = 0;
			// Option i lives on page i / 50 at slot i % 50, e.g. option 73 is [1][23]; the first
			// selected label is shown, and a second selected one turns the text into "...".
			for (int i = 0; i < itemCount; i++) {
				if (selections[i / 50][i % 50]
				    && optionLabels[i / 50][i % 50] != null) {
					if (count != 0) {
						text = "...";
						break;
					}
					text = optionLabels[i / 50][i % 50];
					count++;
				}
			}
		}
		if (text != null) {
			// trim the text
			if (fittedText == null) {
				fittedText = BaseCanvas.fitText(font, text, width, false);
			}
			// draw field text
			BaseCanvas.drawText(g, font, fittedText, icon == null ? x : x + icon.getWidth() + BOX_PAD, y,
												 Graphics.LEFT | Graphics.TOP, fieldColor,
												 false);
		}
		// restore clip area
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	// filled rectangle with a border
	private static void drawBox(Graphics g, int color, int x, int y, int width, int height,
			Image icon) {
		// fill the rectangle
		g.setColor(color);
		// The fill comes first so the border and inner lines are drawn over it; the icon is placed
		// 3 pixels in, centred vertically.
		g.fillRect(x, y, width, height);
		g.setColor(BORDER_COLOR_1);
		// icon on the left
		if (icon != null) {
			g.drawImage(icon, x + BOX_PAD, y + (height >> 1) + 1, Graphics.VCENTER | Graphics.LEFT);
		}
		// outer border
		g.drawRect(x, y, width, height);
		// inner top and left lines
		g.setColor(BORDER_COLOR_2);
		// The inner top and left lines use the second border colour, giving the field an inset
		// edge.
		g.drawLine(x + 1, y + 1, x + width - 1, y + 1);
		g.drawLine(x + 1, y + 2, x + 1, y + height - 1);
	}

	// initialize menu options before the menu is shown
	public final void selectOption(int index) {
		// reset all selections and set the proper radio button
		if (type == 's' && selections != null && index >= 0 && index < selections[currentPage].length) {
			// clear all selections
			for (int i = 0; i < selections.length; i++) {
				// Every page gets a fresh array, so any array stored earlier by setSelections is
				// dropped.
				selections[i] = new boolean[selections[i].length];
			}
			// don't select empty options
			if (optionValues[currentPage][index] != null) {
				// Only the option on the current page at this index can become selected, and only
				// when a value has been added there.
				selections[currentPage][index] = true;
			}
		}
	}

	// initialize checkboxes before the menu is shown
	public final void setSelections(boolean selections[]) {
		// check if we can proceed
		if (type != 's' || this.selections == null || selections.length > optionCount
				|| selections.length > this.selections[currentPage].length) {
			// Rejected when the array is longer than the options added so far or longer than the
			// current page; nothing changes in that case.
			return;
		}
		// filter the empty ones
		for (int i = 0; i < selections.length; i++) {
			// Flags for empty slots are cleared in the caller's array itself, before it is copied
			// into the page.
			if (selections[i] && optionValues[currentPage][i] == null) {
				selections[i] = false;
			}
		}
		// assign selections; a shorter array leaves the rest of the page unselected
		this.selections[currentPage] = new boolean[this.selections[currentPage].length];
		System.arraycopy(selections, 0, this.selections[currentPage], 0, selections.length);
	}

	// encode data
	public final String encode() {
		// Each selected option yields key=value with the same key, joined by '&'; with nothing
		// selected the result is an empty string.
		if (type == 's') {
			String output = "";
			boolean first = true;
			for (int i = 0; i < itemCount; i++) {
				String value = optionValues[i / 50][i % 50];
				if (selections[i / 50][i % 50]) {
					// add selected values only
					if (!first) {
						// concatenate
						output += '&';
					}
					first = false;
					// prepare the value for multiselection
					output += Callback.urlEncode(key, false, true) + '=' + Callback.urlEncode(value, true, true);
				}
			}
			return output;
		}
		// filter out the empty values
		if (key == null || value == null || type == 'o') {
			// Items without a key or value, and type 'o', contribute nothing; other items append
			// suffix after the encoded pair.
			return "";
		}
		// output the encoded field
		return Callback.urlEncode(key, false, true) + '=' + Callback.urlEncode(value, true, true)
				+ (suffix == null ? "" : suffix);
	}

	// append to combo menu
	public final void addOption(String key, String value, boolean checked) {
		// Options with a null label or value are skipped without using a slot.
		if (key == null || value == null) {
			return;
		}
		// Once optionCount reaches itemCount, further options are dropped.
		if (type != 's' || optionLabels == null || optionValues == null || selections == null
				|| optionCount >= itemCount) {
			// this field is not enabled for menu operation
			return;
		}
		// update options
		int page = optionCount / 50;
		int index = optionCount % 50;
		// set properties of an option
		optionLabels[page][index] = key;
		optionValues[page][index] = value;
		selections[page][index] = checked;
		// In single-select mode a checked option moves the current page to its own page, so the
		// menu opens there.
		if (!multiSelect && checked) {
			currentPage = page;
		}
		// menu label and page length
		totalLength += key.length() << 1;
		optionCount++;
	}

	// show menu options
	public final void showOptions(BaseCanvas canvas, int device) {
		// exit full screen mode
		if (Callback.fullScreen) {
			// Full-screen mode is turned off before the list is shown.
			canvas.setFullScreenMode(false);
		}
		// setup the menu
		if (menu == null) {
			// select menu type
			if (type == 's' && multiSelect) {
				// multiple selection menu
				menu = new Menu(Callback.text(49), List.MULTIPLE, this);
			} else {
				// Single-select items use an exclusive list on device types 1 and 3 and an
				// implicit list on all others.
				if (Callback.deviceType == 1 || Callback.deviceType == 3) {
					// exclusive list on these device types
					menu = new Menu(Callback.text(49), List.EXCLUSIVE, this);
				} else {
					// implicit list
					menu = new Menu(Callback.text(49), List.IMPLICIT, this);
				}
			}
			// The list and its commands are created once per item and reused; only the entries are
			// rebuilt on later calls.
			menu.addCommand(BaseCanvas.okCommand);
			menu.addCommand(BaseCanvas.cancelCommand);
			// display the more button if needed
			if (itemCount > 50) {
				menu.addCommand(BaseCanvas.moreCommand);
			}
			// push the menu to screen display list
			BaseCanvas.pushScreen(menu);
			menu.setCommandListener(canvas);
		}
		// legacy touchpad
		canvas.legacyKeys = Callback.legacyMode && device == 8;
		// initialize the menu everytime to set proper option selected
		// Every call clears the list and refills it from the current page, skipping empty labels,
		// so list positions shift past any null slot.
		if (menu.owner != null && menu.owner.optionLabels != null) {
			// delete all items from the list
			for (int i = menu.size() - 1; i >= 0; i--) {
				menu.delete(i);
			}
			// set proper option checked
			int index, pageLength = menu.owner.selections[menu.owner.currentPage].length;
			String label;
			for (int i = 0; i < pageLength; i++) {
				if ((label = menu.owner.optionLabels[menu.owner.currentPage][i]) != null) {
					index = menu.append(label, null);
					// In multi-select mode every entry's flag is applied; in single-select mode
					// only the selected one is set.
					if (menu.owner.multiSelect || menu.owner.selections[menu.owner.currentPage][i]) {
						menu.setSelectedIndex(index,
																	menu.owner.selections[menu.owner.currentPage][i]);
					}
				}
			}
			// append the `show more` label
			if (!menu.owner.multiSelect && menu.owner.itemCount > 50) {
				// A single-select item with more than 50 options gets one extra entry after the
				// page's options.
				menu.append(Callback.text(104) + "...", null);
			}
		}
		// show the menu
		Navigator.show(menu);
	}

	// reinitialize static state
	public static void staticClinitSuperClone() {
		// Repeats the static initializer, giving a fresh font reference and an empty icon cache.
		MultiME.classLoaded("ah");
		font = null;
		cachedIcons = new Image[5];
	}

	// release static resources
	public static void staticSuperCleaningRoutine() {
		// After this the icon cache is null, so loadIcon fails until staticClinitSuperClone runs
		// again.
		font = null;
		cachedIcons = null;
	}
}

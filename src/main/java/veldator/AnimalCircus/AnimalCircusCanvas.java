package veldator.AnimalCircus;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import z.veldator.j2me.graphics.BitmapFont;
import z.veldator.j2me.util.KeyInput;
import z.veldator.j2me.util.ResourceManager;

public final class AnimalCircusCanvas extends FullCanvas implements Runnable {
	private static final byte STATE_LOADING = 0;
	private static final byte STATE_MENU = 1;
	private static final byte STATE_GAME = 2;

	private static final byte SCR_MAIN = 0;
	private static final byte SCR_HELP = 5;
	private static final byte SCR_LIST_ABOUT = 6;
	private static final byte SCR_LEVEL_SELECT = 7;
	private static final byte SCR_NEW_GAME = 8;

	static final int FRAME_MS = 80;

	// frame tick timer
	public static boolean running = false;
	public static boolean frameReady = false;
	public static long totalTime = 0;
	public static long lastTick;
	public static int frameDebt;
	public static boolean firstFrame;
	static final int PENDING_NONE = -100;
	private static String[] strTable = new String[20];
	private static byte[] data = new byte[2325];
	private int strIndex = 0;
	private int frameDelay;
	private long splashDuration;
	private static long elapsed;
	private static MIDlet midlet;
	private Image logo, lockerImage;
	static {
		try {
			InputStream s = "".getClass().getResourceAsStream("/_bb");
			s.read(data);
			s.close();
			s = null;
		} catch (Exception e) {
		}
	}
	private static int started = 0;
	public static byte mode = STATE_LOADING;
	public static byte screenId = SCR_MAIN;
	public static byte subState = 0;
	public static String[] strings;
	public Dialog overlay;
	public SplashScreen splash;
	public static KeyInput input = new KeyInput(
			"0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#");
	public static BitmapFont font;
	public static int progress = 0, progressMax = 0;
	public static boolean loading = false;
	public static byte flags = 0;
	public static short[][] itemTables = { { 7, 10, 11, 12 }, { 15, 14 },
			{ 17, 18 }, Mid.languageOrder, { 19, 20 },
			{ 23, 24 }, { 21, 22 }, };

	public static final short[] levelItems = { 69, 70, 71, 72, 73, 74, 75, 76,
			77, 78, 79, 80, 81, 82, 83 };

	public static Image[] images = new Image[6];
	public static Image lastImage;
	public boolean coreLoaded;
	static int clipX = 0, clipY = 0, clipW = 0, clipH = 0;
	private int pad;
	private int inset;
	private int arrowSize;
	private int iconSize;
	private int style, listX, listY, listW, listH, spacing, listMode;
	private int[] itemHeights;
	private int totalHeight, cursor, scrollOffset, pendingScroll;
	private int topIndex, bottomIndex;
	private short[] icons;
	private long lastScrollTime;
	public static boolean wideText = false;
	public static boolean timerEnabled = true;
	public static long frameTime = 0;
	public byte[] gameKinds, gameParams;
	private boolean highlightEnabled;
	public boolean resourcesLoaded;
	public static boolean soundOn, aboutOpen;
	public int cheatIndex;
	public boolean cheatActive;
	public char[] cheatCode;

	private Game game;
	public short[] items;
	public short[] defaultItems;
	public int levelIndex;
	public int score;
	public byte pendingLevel;
	public byte[] savedStates;
	public int stackTop, bounds[];

	private static int expectedHash0 = 466586524;
	private static long expectedHash1 = -82170684;
	private static int expectedHash2 = 466586524;
	private static long expectedHash3 = -116482156;
	private static int expectedHash4 = -1468242034;
	private static long expectedHash5 = 466586524;
	private static int expectedHash6 = -1245488122;
	private static long expectedHash7 = -1357843586;
	private static int expectedHash8 = -1355192585;
	private static long expectedHash9 = 466702827;
	private static int expectedHash10 = -1429191273;
	private static long expectedHash11 = -72193853;
	private static int expectedHash12 = -926860445;
	private static long expectedHash13 = -1928748318;
	private static int expectedHash14 = 2072369278;
	private static long expectedHash15 = -2028810485;
	private static int expectedHash16 = -1714759974;
	private static long expectedHash17 = 19526;
	private static int expectedHash18 = 3172580;
	private static long expectedHash19 = 1650061379;

	public AnimalCircusCanvas() {
		overlay = null;
		savedStates = new byte[10 * 10];
		stackTop = -1;
		bounds = new int[4];
		defaultItems = new short[] { 29, 46, 11, 84 };
		levelIndex = -1;
		pendingLevel = -1;
		score = -1;
		resourcesLoaded = false;
		coreLoaded = false;
		pad = 8;
		inset = 2;
		arrowSize = pad - (inset << 1);
		iconSize = 12;
		pendingScroll = -1;
		scrollOffset = -1;
		gameKinds = new byte[] { 1, 0, 2, 1, 0, 2, 1, 0, 2, 1, 0, 2, 1, 0, 2 };
		gameParams = new byte[] { 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5 };
		cheatIndex = 0;
		cheatActive = false;
		cheatCode = new char[] { '9', '7', '1', '0', '3' };
		subState = 0;
		mode = STATE_LOADING;
		screenId = SCR_MAIN;
		firstFrame = true;
	}

	public AnimalCircusCanvas(MIDlet midlet) {
		frameDelay = 64;
		splashDuration = 2048L;
		elapsed = 0L;
		AnimalCircusCanvas.midlet = midlet;
		loadData();
		setFullScreenMode(true);
		Display.getDisplay(AnimalCircusCanvas.midlet).setCurrent(this);
	}

	private void flush() {
		if (loading) {
			repaint();
			serviceRepaints();
			progress++;
		}
	}

	private void loadFonts() {
		loading = false;
		progressMax = 2;
		progress = 0;
		flush();
		String[] fileNames = { "font_small.ajofont" };
		ResourceManager.getInstance().load(fileNames);
		flush();
		font = BitmapFont.create(ResourceManager.getInstance().getData("BitMap.bin"));
		ResourceManager.getInstance().unload("font_small.ajofont");
		flush();
		progress = progressMax;
		flush();
		loading = false;
	}

	private void loadImages() {
		if (resourcesLoaded) {
			return;
		}
		loading = true;
		lockerImage = ResourceManager.getInstance().getImage("locker.png");

		progressMax = 5;
		progress = 0;
		flush();
		String[] fileNames = { "m_bg.png" };
		ResourceManager.getInstance().load(fileNames);
		flush();
		ResourceManager.getInstance().unload("m_bg.png");
		flush();

		lastImage = ResourceManager.getInstance().getImage("last.png");
		flush();

		for (int i = 0; i < 6; i++) {
			images[i] = ResourceManager.getInstance().getImage("0" + (i + 1) + ".png");
		}
		progress = progressMax;

		flush();
		resourcesLoaded = true;
		loading = false;
	}

	private void unloadImages() {
		lastImage = null;
		lockerImage = null;
		for (int i = 0; i < 6; ++i)
			images[i] = null;
		System.gc();
		resourcesLoaded = false;
	}

	private void loadCore() {
		if (coreLoaded) {
			return;
		}
		loading = true;
		progressMax = 2;
		progress = 0;
		flush();

		progress = progressMax;
		flush();
		coreLoaded = true;
		loading = false;
	}

	private void unloadGame() {
		if (game != null) {
			game.dispose();
		}
		game = null;
		System.gc();
		coreLoaded = false;
	}

	private static void loadStrings() {
		strings = readLines("lang.dat");
	}

	private static String[] readLines(String fileName) {
		InputStream reader = null;
		try {
			byte[] buff = ResourceManager.getInstance().getData(fileName);
			Vector strVector = new Vector();
			reader = new ByteArrayInputStream(buff);
			ByteArrayOutputStream lastData = new ByteArrayOutputStream();
			int valueRead;
			while ((valueRead = reader.read()) != -1) {
				if (valueRead != 10) {
					lastData.write(valueRead);
				}
				if (valueRead == 10) {
					strVector
							.addElement(new String(lastData.toByteArray(),
									"UTF-8"));
					lastData.reset();
				}
			}
			String[] strings = new String[strVector.size()];
			for (int i = 0; i < strVector.size(); i++) {
				strings[i] = (String) strVector.elementAt(i);
				strings[i] = replace(strings[i], "^", "\n");
				if (strings[i].endsWith("\r")) {
					strings[i] = strings[i]
							.substring(0, strings[i].length() - 1);
				}
			}
			return strings;
		} catch (Exception e) {
			return null;
		}

	}

	private void loadSave() {
		DataInputStream in = Mid.openRecord("sg");

		try {
			levelIndex = in.readByte();
			score = in.readInt();
		} catch (Exception error) {
			resetSave();
			writeSave();
		}

		in = null;
	}

	private void writeSave() {
		DataOutputStream out = null;
		ByteArrayOutputStream by = null;
		try {
			by = new ByteArrayOutputStream();
			out = new DataOutputStream(by);
			out.writeByte(levelIndex);
			out.writeInt(score);
			Mid.writeRecord("sg", by);
			out.close();
			by.close();
		} catch (Exception error) {
			error.printStackTrace();
		}
		out = null;
		by = null;
	}

	private void resetSave() {
		levelIndex = -1;
		score = 0;
	}


	// pause on hide
	public final void showNotify() {
	}

	public final void hideNotify() {
		if (started == 1) {
			started++;
			return;
		}
		autoMenu();
		input.reset();
	}

	private void autoMenu() {
		if (mode == STATE_GAME && subState == 0
				&& 1 == game.state && overlay == null) {
			game.state = 6;
		}
	}

	/** True while the canvas is loading. */
	public static boolean isBusy() {
		return loading;
	}

	private void idle() {

	}

	public final void paint(Graphics g) {
		if (started < 1) {
			if (strIndex < 20) {
				strTable[strIndex] = unscramble(strTable[strIndex]);
				strIndex++;
			}

			g.setColor(0x000000);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0xffffff);
			if (logo != null)
				g.drawImage(logo, getWidth() / 2, getHeight() / 2, Graphics.HCENTER
						| Graphics.VCENTER);
			return;
		}
		if (!running) {

			g.setColor(0xff000000);
			g.fillRect(0, 0, 128, 160);
		} else {
			if (loading) {
				drawProgress(g);
				return;
			}
			if (splash != null) {
				splash.paint(g);
				return;
			}
			if (overlay != null) {
				overlay.paint(g);
				return;
			}
			switch (mode) {
			case STATE_MENU:
				drawMenu(g);
				break;
			case STATE_GAME:
				game.paint(g);
				break;
			}
			if (cheatActive) {
				g.setColor(255, 255, 255);
				g.setClip(0, 0, 128, 160);
				g.setColor(255, 0, 0);
				g.drawString("Cheat!", 0, 0, 0);
			}
		}
	}

	private void drawMenu(Graphics g) {
		clearScreen(g);

		g.setClip(0, 0, 128, 160);

		g.setColor(0x01C221);
		g.fillRect(0, (10 - font.lineHeight / 2) - 3, 128, font.lineHeight + 6);
		g.setColor(0xfffc00);
		g.fillRect(0, (10 - font.lineHeight / 2) - 1, 128, font.lineHeight + 2);
		if (screenId == 3) {
			font.drawString(g, Mid.languageKeys[Mid.languageIndex], 0, 0, 128,
					20, Graphics.HCENTER | Graphics.VCENTER);
		} else if (screenId != SCR_NEW_GAME) {
			font.drawString(g, strings[screenId], 0, 0, 128, 20,
					Graphics.HCENTER | Graphics.VCENTER);
		}
		drawItems(g);
		g.setColor(0xfffc00);
		g.fillRect(0, 160 - 12, 128, font.lineHeight);
		drawHud(g, flags);

	}

	public static void clearScreen(Graphics g) {
		g.setColor(0, 0, 0);
		g.setClip(0, 0, 128, 160);
		g.fillRect(0, 0, 128, 160);
	}

	private static void saveClip(Graphics g) {
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipW = g.getClipWidth();
		clipH = g.getClipHeight();
	}

	private static void restoreClip(Graphics g) {
		g.setClip(clipX, clipY, clipW, clipH);
	}

	public static void drawHud(Graphics g, int flags) {
		font.setStyle(0);
		saveClip(g);
		g.setClip(0, 0, 128, 160);
		if (screenId == SCR_MAIN && !aboutOpen) {
			if ((flags & 0x20) == 0x20) {
				g.drawImage(images[3], 128 - images[2].getWidth(), 160
						- images[4].getHeight() - 2, 0);
			} else if ((flags & 0x01) == 0x01) {
				g.drawImage(images[0], 2, 160 - images[4].getHeight() - 2, 0);
			} else if ((flags & 0x40) == 0x40) {
				g.drawImage(images[5], 2, 160 - images[4].getHeight() - 2, 0);
			}
			if ((flags & 0x10) == 0x10) {
				if (soundOn)
					g.drawImage(images[4], 128 - images[2].getWidth(), 160
							- images[4].getHeight() - 2, 0);
				else
					g.drawImage(images[1], 128 - images[2].getWidth(), 160
							- images[4].getHeight() - 2, 0);
			} else if ((flags & 0x02) == 0x02) {
				font.drawString(g, strings[32], 128 - 2, 150, Graphics.RIGHT | Graphics.VCENTER);
			} else if ((flags & 0x04) == 0x04) {
				g.drawImage(images[2], 2, 160 - images[4].getHeight() - 2, 0);
			} else if ((flags & 0x08) == 0x08) {
				font.drawString(g, strings[34], 128 - 2, 150, Graphics.RIGHT | Graphics.VCENTER);
			}

		} else {

			if ((flags & 0x20) == 0x20) {
				font.drawString(g, strings[31], 2, 150, Graphics.LEFT | Graphics.VCENTER);
			} else if ((flags & 0x01) == 0x01) {
				font.drawString(g, strings[31], 2, 150, Graphics.LEFT | Graphics.VCENTER);
			}
			if ((flags & 0x10) == 0x10) {
				font.drawString(g, strings[30], 128 - 2, 150, Graphics.RIGHT | Graphics.VCENTER);
			} else if ((flags & 0x02) == 0x02) {
				font.drawString(g, strings[32], 128 - 2, 150, Graphics.RIGHT | Graphics.VCENTER);
			} else if ((flags & 0x04) == 0x04) {
				font.drawString(g, strings[33], 128 - 2, 150, Graphics.RIGHT | Graphics.VCENTER);
			} else if ((flags & 0x08) == 0x08) {
				font.drawString(g, strings[34], 128 - 2, 150, Graphics.RIGHT | Graphics.VCENTER);
			}
		}
		restoreClip(g);
	}

	private static void drawProgress(Graphics g) {
		g.setColor(0x000000);
		g.setClip(0, 0, 128, 160);
		g.fillRect(0, 0, 128, 160);
		g.setColor(0xffff9900);
		g.fillRect(4, 154, 120, 4);
		g.setColor(0xff000000);
		g.fillRect(4 + 1, 155, 120 - 2, 4 - 2);
		g.setColor(0xffff9900);
		g.fillRect(4 + 1, 155, progress * (120 - 2) / progressMax,
				4 - 2);
	}

	private void setupList(int style, int[] bounds, int count, int height,
			int spacing, boolean snap, int listMode, short[] icons) {
		setupList(style, bounds, count, height, spacing, snap, listMode, 0, -1,
				icons);
	}

	private void setupList(int style, int[] bounds, int count, int height,
			int spacing, boolean snap, int listMode, int cursor, int scroll,
			short[] icons) {
		int[] heights = new int[count];
		for (int i = 0; i < heights.length; i++) {
			heights[i] = height;
		}
		setupList(style, bounds, heights, spacing, snap, listMode, cursor,
				scroll, icons);
	}

	private void setupList(int style, int[] bounds, int[] heights, int spacing,
			boolean snap, int listMode, int cursor, int scroll, short[] icons) {
		this.style = style;
		listX = bounds[0];
		listY = bounds[1] + pad;
		listW = bounds[2];
		listH = bounds[3] - (pad << 1);
		this.icons = icons;
		if (this.icons != null) {
			listY += iconSize;
			listH -= iconSize << 1;
		}
		itemHeights = heights;
		this.spacing = spacing;
		this.listMode = listMode;
		highlightEnabled = true;
		if (this.listMode == 1) {
			highlightEnabled = false;
		}
		this.cursor = cursor;
		topIndex = 0;
		scrollOffset = scroll;
		totalHeight = spanTo(heights.length - 1, true);
		boolean uniformHeights = true;
		int firstHeight = heights[0];
		for (int i = 1; i < heights.length && uniformHeights; i++) {
			if (firstHeight != heights[i]) {
				uniformHeights = false;
			}
		}
		if (totalHeight <= listH) {
			scrollOffset = listY + ((listH - totalHeight) >> 1);
		} else {
			if (snap && uniformHeights) {
				int snappedH = (listH / (heights[0] + spacing))
						* (heights[0] + spacing);
				if (snappedH + heights[0] <= listH) {
					snappedH += heights[0];
				} else {
					snappedH -= spacing;
				}
				listY += (listH - snappedH) >> 1;
				listH = snappedH;
			}
			if (scrollOffset == -1) {
				scrollOffset = listY - spanTo(topIndex - 1, true);
			}
		}
		computeVisible();
	}

	private void computeVisible() {
		topIndex = -1;
		bottomIndex = itemHeights.length - 1;
		int y = scrollOffset;
		for (int i = 0; i < itemHeights.length; i++) {
			if (topIndex == -1 && y + itemHeights[i] > listY) {
				topIndex = i;
			}
			if (y >= listY + listH) {
				bottomIndex = i - 1;
				break;
			}
			y += itemHeights[i] + spacing;
		}

	}

	private int spanTo(int toIndex, boolean includeEndSpacing) {
		int s = 0;
		for (int i = 0; i <= toIndex && i < itemHeights.length; i++) {
			s += itemHeights[i];
			if (i < itemHeights.length - 1
					&& (i < toIndex || includeEndSpacing)) {
				s += spacing;
			}
		}
		return s;
	}

	private void tickScroll() {
		if (pendingScroll == -1) {
			return;
		}
		if ((listMode == 0 && frameTime - lastScrollTime > 400)
				|| listMode == 1) {
			scrollList(pendingScroll);
		}
	}

	private void scrollList(int direction) {
		lastScrollTime = frameTime;
		pendingScroll = direction;
		if (listMode == 0) {
			if (pendingScroll == 0) {
				if (cursor < itemHeights.length - 1) {
					cursor++;
				}
				if (totalHeight > listH && cursor >= bottomIndex) {
					bottomIndex = cursor + 1;
					if (bottomIndex > itemHeights.length - 1) {
						bottomIndex = itemHeights.length - 1;
					}
				} else if (cursor >= bottomIndex - 1
						&& scrollOffset + spanTo(bottomIndex, false) > listY
								+ listH) {
				} else {
					return;
				}
				scrollOffset = listY + listH - spanTo(bottomIndex, false);
				int y = scrollOffset + spanTo(cursor - 1, true);
				if (y < listY) {
					scrollOffset = listY - spanTo(cursor - 1, true);
				}
				if (scrollOffset > listY) {
					scrollOffset = listY;
				}
			} else if (pendingScroll == 1) {
				if (cursor > 0) {
					cursor--;
				}
				if (totalHeight > listH && cursor <= topIndex) {
					topIndex = cursor - 1;
					if (topIndex < 0) {
						topIndex = 0;
					}
				} else if (cursor == topIndex + 1
						&& scrollOffset + spanTo(topIndex - 1, false) < listY) {
				} else {
					return;
				}
				scrollOffset = listY - spanTo(topIndex - 1, true);
				int y = scrollOffset + spanTo(cursor, false);
				if (y > listY + listH) {
					scrollOffset = listY + listH - spanTo(cursor, false);
				}
				if (scrollOffset + totalHeight < listY + listH) {
					scrollOffset = listY;
				}
			}
		} else if (listMode == 1 && totalHeight > listH) {
			if (pendingScroll == 0) {
				scrollOffset -= 2;
				if (scrollOffset + totalHeight < listY + listH) {
					scrollOffset = (listY + listH) - totalHeight;
				}
			} else if (pendingScroll == 1) {
				scrollOffset += 2;
				if (scrollOffset > listY) {
					scrollOffset = listY;
				}
			}
		}
		computeVisible();
	}

	private void drawItems(Graphics g) {

		int y = scrollOffset;
		for (int i = 0; i < topIndex; i++) {
			y += itemHeights[i] + spacing;
		}
		for (int i = topIndex; i <= bottomIndex; i++) {
			g.setClip(listX, listY, listW, listH);
			drawItem(g, i, y, highlightEnabled ? (i == cursor) : false);
			y += itemHeights[i] + spacing;
		}
		g.setClip(0, 0, 128, 160);
		if (topIndex > 0 || scrollOffset < listY) {
			drawArrow(g, listX + (listW >> 1), listY - pad + inset, arrowSize,
					true, 0xff000000);
			if (icons != null && topIndex > 0) {
				font.drawString(g, strings[icons[topIndex - 1]], listX + (listW >> 1),
						(listY - pad) - (iconSize >> 1),
						Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		if (bottomIndex < itemHeights.length - 1
				|| scrollOffset
						+ ((itemHeights[0] + spacing) * itemHeights.length)
						- spacing > listY + listH) {
			drawArrow(g, listX + (listW >> 1), listY + listH + inset, arrowSize,
					false, 0xff000000);

			if (icons != null && bottomIndex < icons.length - 1) {
				font.drawString(g, strings[icons[bottomIndex + 1]], listX + (listW >> 1),
						(listY + listH + pad) + (iconSize >> 1),
						Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		g.setColor(0xff000000);
	}

	private void drawItem(Graphics g, int index, int y, boolean selected) {
		switch (style) {
		case 0:
			drawRow(g, index, y, selected);
			break;
		case 1:
			break;
		}
	}

	private void drawRow(Graphics g, int index, int y, boolean selected) {
		if (selected) {
			g.setColor(0x5FFFF7);
			g.setClip(0, 0, 128, 160);
			g.fillRect(0, y - 1, 128, font.lineHeight + 2);

		}
		if (index > levelIndex && SCR_LEVEL_SELECT == screenId) {
			g.setClip(0, 0, 128, 160);
			g.drawImage(lockerImage, 95, y - 4, 0);
		}
		font.setStyle(1);
		if (screenId == 3) {
			font.drawString(g, Mid.languageNames[items[index]],
					128 / 2, (y + font.lineHeight / 2),
					Graphics.HCENTER | Graphics.VCENTER);
			return;
		}
		if (10 == items[index])
			wideText = true;
		font.drawString(g, strings[items[index]], 128 / 2, (y + font.lineHeight / 2),
				Graphics.HCENTER | Graphics.VCENTER);
		wideText = false;
	}

	public static void drawArrow(Graphics g, int centerX, int y, int steps,
			boolean up, int color) {
		g.setColor(color);
		int center = up ? 0 : steps - 1;
		for (int i = 0; i < steps; i++) {
			g.drawLine(centerX - (center - i), y + i, centerX + (center - i), y
					+ i);
		}
	}

	private void tick() {
		frameTime += FRAME_MS;
		pollInput();
		switch (mode) {
		case STATE_LOADING:
			SplashScreen.show(this);

			loadFonts();
			loadImages();
			loadStrings();
			setScreen(SCR_MAIN, (byte) 17);
			mode = STATE_MENU;
			return;

		case STATE_MENU:
			updateIdle();
			return;

		case STATE_GAME:
			switch (subState) {
			case 0:
				int state = game.update(this);
				if (6 == state) {
					mode = STATE_MENU;

					setScreen(SCR_NEW_GAME, (byte) 1);
					return;
				}
				if (9 == state) {
					if (levelIndex < levelItems.length - 1
							&& levelIndex == pendingLevel) {
						++cursor;
						++levelIndex;

					}
					writeSave();
					return;
				}
				if (7 == state) {
					unloadGame();
					loadImages();

					mode = STATE_MENU;
					setScreen(SCR_LEVEL_SELECT, (byte) 5);
					if (pendingLevel != levelIndex) {
						cursor = levelIndex;
					}
					if (cursor > bottomIndex) {
						// scroll down and back up so the cursor row is visible
						scrollList(0);
						scrollList(1);
						pendingScroll = -1;
					}
					return;
				}
				if (8 == state) {
					unloadGame();
					openGame(pendingLevel);
				}
				return;
			default:
				return;
			}
		default:
			break;
		}
	}

	private void updateIdle() {
		tickScroll();
	}

	private static void setMode(byte mode) {
		AnimalCircusCanvas.mode = mode;
	}

	private void setSubState(byte subState, long time) {
		AnimalCircusCanvas.subState = subState;
	}

	private static final int FX_PUSH_STATE = 4;

	private void setScreen(byte id, byte flags) {
		if (id == SCR_MAIN) {
			stackTop = -1;
		}
		if (id != screenId && (flags & FX_PUSH_STATE) == FX_PUSH_STATE) {
			pushState();
		}
		screenId = id;
		AnimalCircusCanvas.flags = flags;
		loadScreenItems();
		setupList(0, bounds, items.length, font.lineHeight, 8, true, 0, null);
	}

	private void popState() {
		int off = stackTop * 10;
		screenId = savedStates[off++];
		flags = savedStates[off++];
		cursor = getInt(savedStates, off);
		off += 4;
		scrollOffset = getInt(savedStates, off);
		stackTop--;
		loadScreenItems();
		setupList(0, bounds, items.length, font.lineHeight, 8, true, 0, cursor,
				scrollOffset, null);
	}

	private void loadScreenItems() {
		switch (screenId) {
		case SCR_LEVEL_SELECT:
			items = levelItems;
			break;
		case SCR_NEW_GAME:
			items = defaultItems;
			break;
		case 3:
			items = Mid.languageOrder;
			break;
		default:
			items = itemTables[screenId];
			break;
		}

		switch (screenId) {
		case SCR_MAIN:
			bounds[0] = 0;
			bounds[1] = 20;
			bounds[2] = 128;
			bounds[3] = 120;
			break;
		default:
			bounds[0] = 0;
			bounds[1] = 20;
			bounds[2] = 128;
			bounds[3] = 120;
			break;
		}
	}

	private void pushState() {
		if (stackTop >= 9) {
			return;
		}
		stackTop++;
		int off = stackTop * 10;
		savedStates[off++] = screenId;
		savedStates[off++] = flags;
		putInt(savedStates, off, cursor);
		off += 4;
		putInt(savedStates, off, scrollOffset);
	}

	private static void putInt(byte[] buf, int dataOffset, int val) {
		buf[dataOffset] = (byte) ((val & 0xff000000) >> 24);
		buf[dataOffset + 1] = (byte) ((val & 0x00ff0000) >> 16);
		buf[dataOffset + 2] = (byte) ((val & 0x0000ff00) >> 8);
		buf[dataOffset + 3] = (byte) (val & 0x000000ff);
	}

	private static int getInt(byte[] buf, int off) {
		return ((buf[off] & 0x000000FF) << 24) | ((buf[off + 1] & 0x000000FF) << 16)
				| ((buf[off + 2] & 0x000000FF) << 8)
				| ((buf[off + 3] & 0x000000FF));
	}

	private void openGame(int kind) {
		unloadImages();
		loadCore();
		setMode(STATE_GAME);
		setSubState((byte) 0, frameTime);
		switch (gameKinds[kind]) {
		case 0:
			game = new CircusScene();
			break;
		case 1:
			game = new Playfield();
			break;
		case 2:
			game = new BallPlayfield();
			break;
		default:
			break;
		}

		Game.setStage(gameParams[kind]);
		game.start(kind);
	}


	// User Input -------------------------------------------------------------------------------------------

	public final void keyPressed(int keyCode) {
		input.keyPressed(keyCode);
	}

	public final void keyReleased(int keyCode) {
		input.keyReleased(keyCode);
	}

	public final void pointerPressed(int x, int y) {
		keyPressed(x < 128 / 2 ? -6 : -7);
	}

	public final void pointerReleased(int x, int y) {
		keyReleased(x < 128 / 2 ? -6 : -7);
	}

	private void pollInput() {
		if (input == null) {
			return;
		}
		while (input.pending) {
			char k = input.nextKey();
			switch (input.eventType) {
			case 0: // key pressed
				cheatMatch(k);
				handleKey(k);
				break;
			case 1: // key released
				handleRelease(k);
				break;
			default:
				continue;
			}
			input.eventType = PENDING_NONE;
		}

	}

	private void handleRelease(char k) {
		switch (mode) {
		case STATE_MENU:
			clearPending();
			return;
		case STATE_GAME:
			forwardRelease(k);
			break;
		}
	}

	private void clearPending() {
		pendingScroll = -1;
	}

	private void forwardRelease(char k) {
		game.keyReleased();
	}

	private void handleKey(char k) {
		switch (mode) {
		case STATE_LOADING:
			return;
		case STATE_MENU:
			pendingScroll = -1;
			handleMenuKey(k);
			return;
		case STATE_GAME:
			forwardKey(k);
			break;
		}
	}

	private void handleMenuKey(char k) {
		switch (k) {
		case '\0':
		case '\u0002':
		case '5':
			runCommand(items[cursor]);
			break;
		case '\u0001':
			switch (mode) {
			case STATE_MENU:
				if (SCR_MAIN == screenId) {
					runCommand(13);
				}
				if (SCR_LEVEL_SELECT == screenId) {
					setScreen(SCR_MAIN, (byte) 17);
					return;
				}
				if (SCR_NEW_GAME == screenId) {
					return;
				}
				if (stackTop >= 0) {
					popState();
				}
				break;
			default:
				break;
			}
			return;
		case '\u0003':
		case '4':
			return;
		case '\u0004':
		case '6':
			return;
		case '\u0005':
		case '2':
			scrollList(1);
			return;
		case '\u0006':
		case '8':
			scrollList(0);
			return;
		default:
			break;
		}

	}

	private void runCommand(int command) {
		if (screenId == 3) {
			return;
		}
		switch (command) {
		case 7:
			loadSave();
			if (levelIndex == -1) { // no saved game yet
				levelIndex = 0;
				setScreen(SCR_LEVEL_SELECT, (byte) 5);
				return;
			}
			setScreen((byte) 1, (byte) 5);
			return;
		case 8:
			setScreen((byte) 2, (byte) 5);
			return;
		case 9:
			setScreen(SCR_LIST_ABOUT, (byte) 5);
			return;
		case 10:
			if (Mid.active) {
				try {
					openUrl();
					return;
				} catch (Exception e) {
					setScreen(SCR_MAIN, (byte) 17);
					return;
				}
			}
			Dialog.show(0, 1, strings[36].toCharArray(),
					strings[10].toCharArray(), font, this, 4);
			setScreen(SCR_MAIN, (byte) 17);
			return;

		case 11:
			setScreen(SCR_HELP, (byte) 5);
			return;
		case 12:
			aboutOpen = true;
			Dialog.show(0, 1,
					(strings[27] + "\n V." + Mid.appVersion + strings[28])
							.toCharArray(), strings[12].toCharArray(), font,
					this, 4);
			aboutOpen = false;
			return;
		case 13:
			int choice = Dialog.show(1, 1, strings[37].toCharArray(),
					strings[13].toCharArray(), font, this, 36);
			if (choice == 2) {
				soundOn = true;
				int portalChoice = Dialog.show(5, 0, "".toCharArray(),
						null, font, this, 80);
				soundOn = false;
				if (portalChoice == 1) {
					try {
						openUrl();
						running = false;
					} catch (Exception e) {
						setScreen(SCR_MAIN, (byte) 17);
					}
				}
				running = false;
				return;
			}
			break;
		case 14:
			choice = Dialog.show(1, 1, strings[16].toCharArray(),
					strings[14].toCharArray(), font, this, 3);
			if (choice == 1) {
				resetSave();
				writeSave();
				levelIndex = 0;
				setScreen(SCR_LEVEL_SELECT, (byte) 5);
				return;
			}
			setScreen((byte) 1, (byte) 5);
			return;
		case 15:
			setScreen(SCR_LEVEL_SELECT, (byte) 5);
			return;
		case 18:
			setScreen((byte) 3, (byte) 5);
			return;
		case 21:
			return;
		case 22:
			return;
		case 23:
			Dialog.show(0, 1, strings[25]
					.toCharArray(), strings[23].toCharArray(), font, this,
					4);
			return;
		case 24:
			Dialog.show(0, 1, strings[26]
					.toCharArray(), strings[24].toCharArray(), font, this,
					4);
			return;
		case 29:
			mode = STATE_GAME;
			game.state = 1;
			return;
		case 30:
			unloadGame();
			loadImages();
			mode = STATE_MENU;
			setScreen(SCR_MAIN, (byte) 17);
			return;
		case 46:
			unloadGame();
			openGame(pendingLevel);
			return;
		case 69:
		case 70:
		case 71:
		case 72:
		case 73:
		case 74:
		case 75:
		case 76:
		case 77:
		case 78:
		case 79:
		case 80:
		case 81:
		case 82:
		case 83:
			unloadGame();
			final int level = command - 69;
			pendingLevel = (byte) level;
			if (level <= levelIndex) {
				openGame(level); // level is unlocked
			}
			return;
		case 84:
			unloadGame();
			loadImages();
			mode = STATE_MENU;
			break;
		default:
			return;
		}
		setScreen(SCR_MAIN, (byte) 17);
	}

	private void forwardKey(char k) {
		Game.onKey(k);
	}

	private void cheatMatch(char k) {
		if (!Mid.cheatEnabled) {
			return;
		}
		if (k == cheatCode[cheatIndex]) {
			++cheatIndex;
			if (cheatIndex == cheatCode.length) {
				cheatActive = true;
				cheatIndex = 0;
				if (mode == STATE_MENU && screenId == SCR_LEVEL_SELECT) {
					levelIndex = levelItems.length - 1;
					return;
				}
				if (mode == STATE_GAME) {
					game.state = 9;
					return;
				}
			}
		} else {
			cheatIndex = 0;
		}
	}

	public final void gameLoop() {
		input.reset();
		lastTick = now();
		frameDebt = 0;
		running = true;


		while (running) {
			frameReady = false;
			frameDebt += tickDelta(this);
			while (frameDebt >= FRAME_MS && running) {
				frameReady = true;
				tick();
				frameDebt -= FRAME_MS;
			}
			if (frameReady) {
				repaint();
				serviceRepaints();
			}
			try {
				Thread.sleep(5L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		input.reset();

	}

	static final long CLAMP_MS = 3000, CAP_MS = FRAME_MS * 2;

	/* time in ms since last call, capped */
	static long tickDelta(AnimalCircusCanvas canvas) {
		long now = now();
		long delta = now - lastTick;
		lastTick = now;
		totalTime += delta;
		if (delta > CLAMP_MS && firstFrame) {
			if (canvas != null) {
				canvas.hideNotify();
				canvas.showNotify();
			}
		}
		if (!firstFrame) {
			firstFrame = true;
		}
		return delta < CAP_MS ? delta : CAP_MS;
	}


	private static String replace(String input, String remove,
			String replacement) {
		if (input.length() == 0) {
			return input;
		}
		int remLength = remove.length();
		int index;
		if (remLength == 0) {
			return input;
		}
		StringBuffer result = new StringBuffer();
		while ((index = input.indexOf(remove)) != -1) {
			if (index != 0) {
				result.append(input.substring(0, index - remLength
						+ remove.length()));
				result.append(replacement);
			} else {
				result.append(replacement);
			}
			input = input.substring(index + remLength);
		}
		result.append(input);
		return result.toString();
	}

	public static String[] split(String input, char splitToken) {
		Vector inputVector = new Vector();
		int startSplitIndex = 0;
		int splitIndex = input.indexOf(splitToken);
		while (splitIndex >= 0) {
			String substr = input.substring(startSplitIndex, splitIndex);
			if (substr.equals("")) {
				substr = null;
			}
			inputVector.addElement(substr);
			startSplitIndex = splitIndex + 1;
			splitIndex = input.indexOf(splitToken, startSplitIndex);
		}
		String substr = input.substring(startSplitIndex, input.length());
		if (substr.equals("")) {
			substr = null;
		}
		inputVector.addElement(substr);
		String[] result = new String[inputVector.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (String) inputVector.elementAt(i);
		}
		return result;
	}

	private static void openUrl() throws Exception {
		running = false;
		Mid.instance.platformRequest("http://portal.example");
	}

	private byte magic = 2;
	private final byte[] rc4State = new byte[256];
	private int rcI, rcJ;

	private void rc4Init(byte[] key) {
		int keyByte;
		int index, i, tmp;
		int end = 256;
		int keyLength = key.length;
		for (i = 0; i < end; i++) {
			rc4State[i] = (byte) i;
		}
		i = 0;
		for (index = 0; index < 256; index++) {
			keyByte = key[index % keyLength];
			i = ((i + rc4State[index] + keyByte) & 0xff);
			tmp = rc4State[index];
			rc4State[index] = rc4State[i];
			rc4State[i] = (byte) tmp;
		}
		rcI = rcJ = 0;
	}

	private static final int hashName(String name) {
		byte[] bytes = name.getBytes();
		int a = 0x00000093;
		int i = bytes.length;
		try {
			while (i > 0) {
				a = a*0x000000093 ^ bytes[--i];
			}
		} catch (Exception e) {
		}
		return a;
	}

	public static long now() {
		if (started >= 1)
			return System.currentTimeMillis();
		return 0;
	}

	public static InputStream openResource(Class class1, String resource) {
		InputStream inputStream = null;
		if (started >= 1) {
			if (class1 != null) {
				inputStream = class1.getResourceAsStream(resource);
			} else {
				if (!resource.startsWith("/")) {
					resource = "/" + resource;
				}
				inputStream = "".getClass().getResourceAsStream(resource);
			}
		}
		return inputStream;
	}

	public static Displayable currentDisplayable() {
		return Display.getDisplay(midlet).getCurrent() == null ? null
				: started < 1 ? null : Display.getDisplay(midlet).getCurrent();
	}

	private void markStarted() {
		++started;

	}

	private static int readWord(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16)
				| ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	// RC4 keyed by SHA-1 of header and key, payload checked by a trailing SHA-1 digest
	private byte[] decryptData(byte[] bArr, byte[] bb) {
		int bbLength = bb.length;
		if (bbLength < 36 || bb[0] != magic) {
			throw new IllegalArgumentException();
		}
		shaInit();
		shaUpdate(bb, 1, 7);
		shaUpdate(bArr, 0, bArr.length);
		byte[] b = shaDigest();
		rc4Init(b);
		b = new byte[bbLength - 8];
		rc4Crypt(bb, 8, b, 0, bbLength - 8);
		shaInit();
		shaUpdate(bb, 0, 8);
		shaUpdate(b, 0, bbLength - 8 - 20);
		byte[] b3 = shaDigest();
		for (int i = 0; i < 20; i++) {
			if (b3[i] != b[(bbLength - 8) - 20 + i]) {
				throw new IllegalArgumentException();
			}
		}
		int readWord = readWord(b, 0);
		int readWord2 = readWord(b, 4);
		byte[] byteArray2;
		byteArray2 = new byte[readWord];
		if (readWord2 == -1) {
			System.arraycopy(b, 8, byteArray2, 0, (bbLength - 8) - 20 - 8);
			return byteArray2;
		}
		throw new IllegalArgumentException();
	}

	private byte[] loadKeyData() {
		try {
			final byte[] key = new byte[16];
			System.arraycopy(unscramble("ba4hg>f6").getBytes(), 0, key, 0, 8);
			System.arraycopy(unscramble("163383e7").getBytes(), 0, key, 8, 8);
			byte[] ddata = decryptData(key, data);
			return ddata;
		} catch (Exception e) {
			return null;
		}
	}

	private void loadData() {
		try {
			data = loadKeyData();
			int bbOffset = 0;
			for (int i = 0; i < strTable.length; i++) {
				strTable[i] = "" + (((data[bbOffset] & 0xff) << 24)
						| ((data[bbOffset + 1] & 0xff) << 16)
						| ((data[bbOffset + 2] & 0xff) << 8) | (data[bbOffset + 3] & 0xff));
				bbOffset += 4;

			}
			Image img = Image.createImage(data, 80, data.length - 80);
			data = null;
			logo = img;
			if (logo == null)
				midlet.notifyDestroyed();
		} catch (Exception e) {
			data = null;
			midlet.notifyDestroyed();
		}
	}

	private static final void drawOutlined(Graphics g, String s, int x, int y) {
		g.setColor(0);
		g.drawString(s, x, y - 1, Graphics.TOP | Graphics.LEFT);
		g.drawString(s, x - 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(s, x + 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(s, x, y + 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(16777215);
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void startGame() throws Exception {
		((Mid) midlet).prepareResources();
		((Mid) midlet).startThread();
	}

	public void run() {
		while (elapsed < splashDuration) {
			if (isShown()) {
				long start = System.currentTimeMillis();
				idle();
				repaint();
				serviceRepaints();
				int took = (int) (System.currentTimeMillis() - start);
				if (took < frameDelay) {
					try {
						Thread.sleep(frameDelay - took);
					} catch (Exception e) {
					}
					elapsed += (long) frameDelay;
					continue;
				}
				elapsed += (long) frameDelay;
			}
		}
		markStarted();
		try {
			startGame();
		} catch (Exception e) {
		}
	}

	public void startSplash() {
		new Thread(this).start();
	}

	public static boolean isTampered5() {
		return expectedHash5 != hashName(strTable[5]) - elapsed;
	}

	public static boolean isTampered2() {
		return expectedHash2 != hashName(strTable[2]) - elapsed;
	}

	public static boolean isTampered15() {
		return expectedHash15 != hashName(strTable[15]) - elapsed;
	}

	private String unscramble(String str) {
		char[] c = new char[str.length()];
		str.getChars(0, str.length(), c, 0);
		char counter = 0;
		for (int j = 0; j < c.length; j++) {
			c[j] = (char) (c[j] - 1 ^ counter++);
		}
		return new String(c);
	}

	private void rc4Crypt(byte[] src, int srcOff, byte[] dest, int destOff,
			int len) {
		int tmp;
		int i;
		int ab;
		int srcOffLen = srcOff + len;
		i = rcI;
		int j = rcJ;
		for (int srcOffCnt = srcOff; srcOffCnt < srcOffLen; srcOffCnt++) {
			i = (i + 1) & 0xff;
			j = (j + rc4State[i]) & 0xff;
			tmp = rc4State[i];
			rc4State[i] = rc4State[j];
			rc4State[j] = (byte) tmp;
			ab = rc4State[i] + rc4State[j];
			dest[srcOffCnt + destOff - srcOff] = (byte) (src[srcOffCnt] ^ rc4State[ab
					& 0xff]);
		}
		rcI = i;
		rcJ = j;
	}

	private int h0, h1, h2, h3, h4;
	private long byteCount;
	private int bufLen;
	private byte[] blockBuf;
	private int[] words;

	private final void shaInit() {
		h0 = 0x67452301;
		h1 = 0xefcdab89;
		h2 = 0x98badcfe;
		h3 = 0x10325476;
		h4 = 0;
		byteCount = 0L;
		bufLen = 0;
		h4 = 0xc3d2e1f0;
		blockBuf = new byte[64];
		words = new int[80];
	}

	private static void putWord(byte[] out, int off, int value) {
		out[off] = (byte) (value >>> 24);
		out[off + 1] = (byte) (value >>> 16);
		out[off + 2] = (byte) (value >>> 8);
		out[off + 3] = (byte) value;
	}

	private void shaBlock(byte[] buf, int offset) {
		int[] w = words;
		int t;
		for (t = 0; t < 16; t++) {
			w[t] = (buf[offset] << 24) | ((buf[offset + 1] & 0xff) << 16)
					| ((buf[offset + 2] & 0xff) << 8) | (buf[offset + 3] & 0xff);
			offset += 4;
		}
		for (; t < 80; t++) {
			int x = w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
			w[t] = (x << 1) | (x >>> 31);
		}
		int a = h0, b = h1, c = h2, d = h3, e = h4, temp;
		for (t = 0; t < 20; t++) {
			temp = ((a << 5) | (a >>> 27)) + ((b & c) | (~b & d)) + e + w[t]
					+ 0x5a827999;
			e = d;
			d = c;
			c = ((b << 30) | (b >>> 2));
			b = a;
			a = temp;
		}
		for (; t < 40; t++) {
			temp = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e + w[t]
					+ 0x6ed9eba1;
			e = d;
			d = c;
			c = ((b << 30) | (b >>> 2));
			b = a;
			a = temp;
		}
		for (; t < 60; t++) {
			temp = ((a << 5) | (a >>> 27))
					+ ((b & c) | (b & d) | (c & d)) + e + w[t]
					- 0x70e44324;
			e = d;
			d = c;
			c = ((b << 30) | (b >>> 2));
			b = a;
			a = temp;
		}
		for (; t < 80; t++) {
			temp = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e + w[t]
					- 0x359d3e2a;
			e = d;
			d = c;
			c = ((b << 30) | (b >>> 2));
			b = a;
			a = temp;
		}
		h0 += a;
		h1 += b;
		h2 += c;
		h3 += d;
		h4 += e;
		byteCount += 64 * 8L;
	}

	private final void shaFinish(byte[] digest, int offset) {
		byte[] buf = blockBuf;
		if (buf != null) {
			int bufLen = this.bufLen;
			long totalBitLen = byteCount + (bufLen << 3);
			buf[bufLen++] = (byte) 0x80;
			if (bufLen > 64 - 8) {
				while (bufLen < 64) {
					buf[bufLen++] = (byte) 0;
				}
				shaBlock(buf, 0);
				bufLen = 0;
			}
			while (bufLen < 64 - 8) {
				buf[bufLen++] = (byte) 0;
			}
			putWord(buf, 56, (int) (totalBitLen >> 32));
			putWord(buf, 60, (int) totalBitLen);
			shaBlock(buf, 0);
			blockBuf = null;
			words = null;
		}
		putWord(digest, offset, h0);
		putWord(digest, offset + 4, h1);
		putWord(digest, offset + 8, h2);
		putWord(digest, offset + 12, h3);
		putWord(digest, offset + 16, h4);
	}

	private final byte[] shaDigest() {
		byte[] digest = new byte[20];
		shaFinish(digest, 0);
		return digest;
	}

	private final void shaUpdate(byte[] data, int offset, int length) {
		if (bufLen > 0) {
			int n = 64 - bufLen;
			if (length >= n) {
				System.arraycopy(data, offset, blockBuf, bufLen, n);
				shaBlock(blockBuf, 0);
				bufLen = 0;
				offset += n;
				length -= n;
			}
		}
		while (length >= 64) {
			shaBlock(data, offset);
			offset += 64;
			length -= 64;
		}
		System.arraycopy(data, offset, blockBuf, bufLen, length);
		bufLen += length;
	}

}

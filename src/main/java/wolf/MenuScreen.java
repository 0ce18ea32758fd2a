/*
 * Runs the intro sequence, main menu, help and about pages, exit confirmation and a small stored
 * settings record. The state byte selects both what render draws and how onKey reacts. The intro
 * states advance inside render itself, counting frames in timer. attach takes canvas sprite slots
 * in order and assigns them according to inMainFlow, so startIntro or showMainMenu must set that
 * flag and the items names before attach runs. Quitting is signalled by timer -1, which render
 * turns into canvas.requestQuit. The constructor loads three setting bytes, rebuilding the store
 * with zeros on any failure.
 */
package wolf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class MenuScreen extends GameScreen {

	/**
	 * The number of frames each intro stage lasts. At FRAME_MILLIS per frame this is at least 25 ×
	 * 70 = 1750 ms.
	 */
	static final int FADE_STEPS = 25;
	/**
	 * When startIntro enters STATE_TITLE_FADE directly, timer starts at -8, so that stage lasts 8
	 * + 25 = 33 frames. Text brightness, abs(timer) × 10, falls from 80 to 0 and then rises to
	 * 240.
	 */
	static final int TITLE_LEAD_FRAMES = 8;
	static final byte STATE_LOGO_IN = 20;
	static final byte STATE_LOGO_HOLD = 21;
	static final byte STATE_TITLE_FADE = 22;
	static final int MENU_TOP = 50;
	static final int TITLE_Y = 80;
	static final int LINE_HEIGHT = 18;
	static final byte TEXT_PAD = 16;
	/**
	 * Several of these share values: SCREEN_NONE, MENU_MAIN and ITEM_NONE are 0, STATE_SETUP and
	 * STATE_RANK are 2, and STATE_HELP and STATE_HELP_ALT are 3. A check on state cannot tell such
	 * pairs apart.
	 */
	static final byte SCREEN_NONE = 0;
	static final byte MENU_MAIN = 0;
	static final byte STATE_HELP = 3;
	static final byte STATE_UNUSED = 11;
	static final byte STATE_SETUP = 2;
	int cellX = 0;
	int cellY = 0;
	static final byte ITEM_NONE = 0;

	static final byte STATE_RANK = 2;
	static final byte STATE_HELP_ALT = 3;
	static final byte STATE_ABOUT = 4;
	static final byte STATE_EXIT_CONFIRM = 5;
	/**
	 * These are menuCursor values. The fifth item, exit, is value 4 and is tested as a literal.
	 */
	static final byte ITEM_START = 0;
	static final byte ITEM_RANK = 1;
	static final byte ITEM_HELP = 2;
	static final byte ITEM_ABOUT = 3;
	/**
	 * Stays within 0..4 and wraps in onMainKey.
	 */
	private byte menuCursor;

	/**
	 * Three setting bytes, read by loadRecord and written by saveRecord.
	 */
	private byte[] recordData;
	private ImageFrame backgroundImage;
	private ImageFrame menuItemImage;
	private ImageFrame logoImage = null;
	private ImageFrame publisherImage = null;
	private ImageFrame titleImage = null;
	String titleText = null;
	String subtitleText = null;
	String[] labels = null;
	/**
	 * Drawn only during STATE_TITLE_FADE and set to null once that stage finishes.
	 */
	String[] titleLines = {"\u793a\u4f8b\u8f6f\u4ef6", "\u5de5\u4f5c\u5ba4", "\u7248 \u6743 \u6240 \u6709", "www.studio.example",};
	String[] menuLabels = {"\u5f00\u59cb\u6e38\u620f", "\u6392  \u884c  \u699c", "\u5e2e       \u52a9", "\u5173       \u4e8e", "\u9000       \u51fa",};
	/**
	 * Each inner array is one page, drawn line by line. onHelpKey wraps helpPage within 0..3,
	 * matching the four pages here.
	 */
	String[][] helpPages = {
			{
				"\u6e38\u620f\u63cf\u8ff0\uff1a"                ,
				"          \u72fc\u7259\u7684\u65cf\u4eba\u88ab\u8d29\u5356"     ,
				"\u5230\u91d1\u4e09\u89d2\u505a\u5974\u96b6\uff0c\u4e3a\u4e86"  ,
				"\u89e3\u6551\u65cf\u4eba\uff0c\u72fc\u7259\u518d\u6b21\u8e0f"     ,
				"\u4e0a\u4e86\u5f81\u7a0b\u3002"                   ,
				""
			},
			{
				"\u6e38\u620f\u89c4\u5219\uff1a"                ,
				"          \u6e38\u620f\u4e2d\u73a9\u5bb6\u8eb2\u907f\u654c"     ,
				"\u4eba\u7684\u88ad\u51fb\uff0c\u4f7f\u7528\u6b66\u5668\u6d88"   ,
				"\u706d\u654c\u4eba\uff0c\u6253\u8d25\u6bcf\u5173\u5173\u5e95"    ,
				"\u7684\u5de8\u578b\u5766\u514b\u5373\u53ef\u8fdb\u5165\u4e0b"    ,
				"\u4e00\u5173\u3002"
			},
			{
				"\u64cd\u4f5c\u8bf4\u660e\uff1a"                ,
				"\u6ce8\u610f\uff1a\u65b9\u5411\u952e\u548c\u6570\u5b57\u952e"  ,
				"2\u30014\u30016\u30018\u63a7\u5236\u79fb\u52a8\u65b9"  ,
				"\u5411\uff0c\u6570\u5b57\u952e 5 \u6254\u624b\u96f7\u3002" ,
				"\u53f3\u529f\u80fd\u952e\u5f39\u51fa\u83dc\u5355\uff0c\u5de6"  ,
				"\u952e\u786e\u5b9a\uff0c\u53f3\u952e\u8fd4\u56de\u3002"
			},
			{
				"\u5ba2\u670d\u4fe1\u606f\uff1a"                ,
				"\u6837\u4f8b\u5ba2\u670d\u7535\u8bdd\uff1a"   ,
				"0000-00000000"              ,
				""                           ,
				"\u6837\u4f8b\u5ba2\u670d\u90ae\u4ef6\uff1a"     ,
				"help@publisher.example"
			},
	};

	/**
	 * Two pages; onAboutKey wraps aboutPage within 0..1.
	 */
	String[][] aboutPages = {
			{
				"\u53d1\u884c\uff1a"                ,
				"\u6837\u4f8b\u79fb\u52a8\u5a31\u4e50\u53d1\u884c"   ,
				""                           ,
				"\u66f4\u591a\u5a31\u4e50\uff1a"         ,
				"www.publisher.example"               ,
				""
			},
			{
				"\u7248\u6743\u6240\u5c5e\uff1a"                ,
				"\u793a\u4f8b\u8f6f\u4ef6"   ,
				"\u5de5\u4f5c\u5ba4"      ,
				"\u66f4\u591a\u5e2e\u52a9\u8bf7\u8bbf\u95ee\uff1a"        ,
				"www.studio.example"              ,
				"\u6e38\u620f\u7248\u672c\uff1aVer 1.0"  ,
			},
	};
	int unusedCounter2 = 0;



	/**
	 * Chooses which image fields attach fills: the intro images when true and the menu images when
	 * false.
	 */
	boolean inMainFlow = true;
	byte confirmState = 0;

	int[][] menuPositions = {
			{
				57, 10
			},
			{
				51, 10
			},
			{
				56, 17
			},
			{
				69, 17
			},
			{
				86, 17
			},
			{
				117, 47
			},
						new int[] {
						},
			{
				117, 47
			},
			{
				120, 32
			},
			{
				120, 32
			},
			{
				120, 32
			},

	};
	ImageFrame[] frames = null;

	/**
	 * lineIndex is a running row counter used only while a page is drawn, and it returns to 0
	 * afterwards.
	 */
	int helpPage = 0;
	int lineIndex = 0;
	String pageLabel = null;
	int aboutPage = 0;
	/**
	 * loadRecord and saveRecord use this name.
	 */
	String recordStoreName = "GoGoGoOptions";

	public MenuScreen() {
		super();
		items = new Vector();
		// Allocated before loadRecord because that method reads directly into this array.
		recordData = new byte[3];
		loadRecord();
	}

	public void attach(MainCanvas parent) {
		canvas = parent;
		graphics = canvas.graphics;
		// These are static, so this recomputes the centre for every screen. cellX is 1/16 of the
		// width; a 176 px screen gives 11.
		centerX = MainCanvas.screenWidth / 2;
		centerY = MainCanvas.screenHeight / 2;
		cellX = screenWidth / 16;
		cellY = screenHeight / 16;
		// Sprite slots are handed out in call order, so the order of these assignments decides
		// which slot each field gets.
		if (!inMainFlow) {
			backgroundImage = canvas.nextSprite();
			menuItemImage = canvas.nextSprite();
		} else {
			logoImage = canvas.nextSprite();
			publisherImage = canvas.nextSprite();
			titleImage = canvas.nextSprite();
		}
	}



	/**
	 * Empties every sprite slot, including those this screen's image fields point at.
	 */
	public void onTick() {
		if (canvas != null)
			canvas.reset();
	}


	@Override
	public void onKey(int keyCode) {
		// The intro states have no case, so keys are ignored until the main menu is shown.
		switch (state) {
			case MENU_MAIN:
				onMainKey(keyCode);
				break;
			case STATE_HELP:
				onHelpKey(keyCode);
				break;
			case STATE_ABOUT:
				onAboutKey(keyCode);
				break;
			case STATE_EXIT_CONFIRM:
				onExitKey(keyCode);
				break;
		}
	}




	/**
	 * Key releases are ignored.
	 */
	public void onFrame(int keyCode) {
	}

	private void onHelpKey(int i) {
		switch (i) {
			case MainCanvas.KEY_SOFTKEY2:
			case MainCanvas.KEY_CLEAR:
				// Returning to the main menu puts the cursor on the first item and resets timer to
				// 0. This matters because a timer of -1 in MENU_MAIN makes render quit.
				timer = 0;
				menuCursor = ITEM_START;
				state = MENU_MAIN;
				confirmState = SCREEN_NONE;
				return;
			case MainCanvas.KEY_SOFTKEY1:
			case MainCanvas.KEY_FIRE:
			case MainCanvas.KEY_DOWN:
			case MainCanvas.KEY_NUM8:
			case MainCanvas. KEY_NUM5:
				// Paging forward past the fourth page wraps to the first; paging back from the
				// first goes to the fourth.
				helpPage++;
				if (helpPage > 3) {
					helpPage = 0;
				}


				break;
			case MainCanvas.KEY_NUM2:
			case MainCanvas.KEY_UP:
				helpPage--;
				if (helpPage < 0) {
					helpPage = 3;
				}
				break;


		}
	}

	private void onAboutKey(int i) {
		switch (i) {
			case MainCanvas.KEY_SOFTKEY2:
			case MainCanvas.KEY_CLEAR:
				timer = 0;
				menuCursor = ITEM_START;
				state = MENU_MAIN;
				confirmState = SCREEN_NONE;
				return;
			case MainCanvas.KEY_SOFTKEY1:
			case MainCanvas.KEY_FIRE:
			case MainCanvas.KEY_NUM5:
				try {
					// A true result switches to the exit confirmation. A false result or any
					// exception keeps the about page.
					boolean rc = canvas.app.platformRequest("http://wap.studio.example/status?id=8");
					if (rc == true) {
						state = STATE_EXIT_CONFIRM;
					}
				} catch (Exception e) {
				}
				break;

			case MainCanvas.KEY_DOWN:
			case MainCanvas.KEY_NUM8:
				// Both directions wrap between the two pages.
				aboutPage++;
				if (aboutPage > 1) {
					aboutPage = 0;
				}
				break;
			case MainCanvas.KEY_UP:
			case MainCanvas.KEY_NUM2:
				aboutPage--;
				if (aboutPage < 0) {
					aboutPage = 1;
				}
				break;
		}
	}

	private void onExitKey(int i) {
		switch (i) {
			case MainCanvas.KEY_SOFTKEY1:
				// timer -1 is the quit signal; render checks it in this state after drawing.
				timer = -1;
				return;
			case MainCanvas.KEY_CLEAR:
			case MainCanvas.KEY_SOFTKEY2:
				// The confirmation is entered only from the about page, so backing out returns
				// there.
				state = STATE_ABOUT;
				return;
		}
	}

	private void onMainKey(int keyCode) {
		switch (keyCode) {
			case MainCanvas.KEY_SOFTKEY1:
			case MainCanvas.KEY_FIRE:
			case MainCanvas.KEY_NUM5:
				switch (menuCursor) {
					case ITEM_START:
						startGame();
						return;
					case ITEM_RANK:
						// The rank screen's input is reset before the switch, so it opens fresh
						// each time.
						canvas.rankScreen.resetInput();
						canvas.screenManager.transitionTo(this, canvas.rankScreen);
						return;
					case ITEM_HELP:
						state = STATE_HELP;
						helpPage = 0;
						return;
					case ITEM_ABOUT:
						state = STATE_ABOUT;
						aboutPage = 0;
						return;
					// The exit item sets the same timer -1 quit signal, which is picked up on the
					// next MENU_MAIN render.
					case 4:
						timer = -1;
						return;
				}
				break;
			case MainCanvas.KEY_DOWN:
			case MainCanvas.KEY_NUM8:
				// The cursor wraps: down from 4 goes to 0 and up from 0 goes to 4.
				if (menuCursor == 4) {
					menuCursor = 0;
				} else {
					menuCursor++;
				}
				return;
			case MainCanvas.KEY_NUM2:
			case MainCanvas.KEY_UP:
				if (menuCursor == 0) {
					menuCursor = 4;
				} else {
					menuCursor--;
				}
				return;
		}
	}


	public void startGame() {
		// Uses the two-argument transitionTo, unlike the constructor and the title stage, which
		// pass false.
		canvas.screenManager.transitionTo(this, canvas.gameScreen);
	}

	public void startIntro(byte initialState) {
		inMainFlow = true;
		// Replaces the resource list with the three intro images. Any initial state other than
		// STATE_TITLE_FADE starts from the logo with timer 0.
		items.removeAllElements();
		items.addElement("/monternet.png");
		items.addElement("/digifun.png");
		items.addElement("/logo.png");
			switch (initialState) {
			case STATE_TITLE_FADE:
				timer = -TITLE_LEAD_FRAMES;
				state = STATE_TITLE_FADE;
				break;
			default:
				timer = 0;
			state = STATE_LOGO_IN;
		}
	}

	public void showMainMenu() {
		// Switches attach to the menu images and lists their two resources, then puts the menu in
		// its starting state.
		inMainFlow = false;
		// Load main menu images
		items.removeAllElements();
		items.addElement("/menu_background.png");
		items.addElement("/menu_cn.png");
		timer = 0;
		menuCursor = ITEM_START;
		state = MENU_MAIN;
		confirmState = SCREEN_NONE;
	}

	public void render() {
		switch (state) {
			case MENU_MAIN:
				clearScreen();
				drawMenu();
				// The quit check comes after drawing, so this frame is still shown; MainCanvas
				// acts on the request only after paint returns.
				if (timer == -1) {
					canvas.requestQuit();
					return;
				}
				break;
			case STATE_HELP:
				drawHelp();
				break;
			case STATE_ABOUT:
				drawAbout();
				break;
			case STATE_EXIT_CONFIRM:
				drawExitConfirm();
				if (timer == -1) {
					canvas.requestQuit();
					return;
				}
				break;
			case STATE_LOGO_IN:
				// White background with the logo centred 10 px above the middle. Example: a
				// 176×208 screen and a 100×40 logo give x = 38 and y = 104 − 20 − 10 = 74.
				graphics.setColor(0xffffff);
				graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				canvas.drawSpriteClipped(centerX - (logoImage.width / 2), centerY - (logoImage.height / 2) - 10, logoImage.width, logoImage.height, 0, 0, 0, logoImage);
				timer++;
				if (timer == FADE_STEPS) {
					timer = 0;
					state = STATE_LOGO_HOLD;
				}
				break;
			case STATE_LOGO_HOLD:
				graphics.setColor(0xffffff);
				graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				// The publisher image is drawn from the top-left corner at its own size.
				canvas.drawSpriteClipped(0, 0, publisherImage.width, publisherImage.height, 0, 0, 0, publisherImage);
				timer++;
				if (timer == FADE_STEPS) {
					timer = 0;
					state = STATE_TITLE_FADE;
				}
				break;
			case STATE_TITLE_FADE:
				graphics.setColor(0);
				graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				int brightness = Math.min(255, Math.abs(timer) * 10);
				canvas.drawSpriteClipped(centerX - (titleImage.getWidth() / 2), MENU_TOP, titleImage.getWidth(), titleImage.getHeight(), 0, 0, 0, titleImage);
				canvas.graphics.setColor(brightness, brightness, brightness);
				canvas.graphics.setFont(canvas.font);
				// Line i is drawn at TITLE_Y + 18i, so the four lines sit at y 80, 98, 116 and
				// 134.
				for (int i = titleLines.length - 1; i >= 0; i--) {
					canvas.graphics.drawString(titleLines[i], centerX, (TITLE_Y + (i * LINE_HEIGHT)), Graphics.HCENTER | Graphics.TOP);
				}

				timer++;
				if (timer == FADE_STEPS) {
					// At the end of the title stage the main menu is set up first, and only then
					// is the transition requested, so the menu state and image list are ready
					// before the switch.
					titleLines = null;

					canvas.menuScreen.showMainMenu();
					canvas.screenManager.transitionTo(this, canvas.menuScreen, false);
				}
				break;
		}
	}

	private void clearScreen() {
		graphics.setColor(0);
		graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	}

	private void drawMenu() {
		// The background is drawn at the origin at its own size, before the version text and items
		// drawn over it.
		canvas.drawSpriteClipped(0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 0, 0, 0, backgroundImage);
		graphics.setFont(canvas.font);
		// Outline of the version text
		graphics.setColor(0xff0033);
		graphics.drawString(MainCanvas.VERSION, 0 + 4, GameScreen.screenHeight - 18, 0);
		graphics.drawString(MainCanvas.VERSION, 0 + 2, GameScreen.screenHeight - 18, 0);
		graphics.drawString(MainCanvas.VERSION, 0 + 3, GameScreen.screenHeight - 19, 0);
		graphics.drawString(MainCanvas.VERSION, 0 + 3, GameScreen.screenHeight - 17, 0);

		// The bright fill is drawn last at (3, h−18), over four copies shifted by 1 px in each
		// direction.
		graphics.setColor(0xd5ed08);
		graphics.drawString(MainCanvas.VERSION, 0 + 3, GameScreen.screenHeight - 18, 0);

		// The item image is a strip of ten cells of width / 10, which are drawn at offsets of 49
		// px. Item i shows cell i when selected and cell 5 + i otherwise. With cursor 1, item 1
		// uses offset 49 and item 2 uses offset 343. Rows sit at y 105 + 18i.
		for (int i = 0; i < 5; i++) {
			if (i == menuCursor) {
				canvas.drawSpriteClipped(110, 105 + (i * 18), (menuItemImage.getWidth() / 10), menuItemImage.getHeight(), 0, menuCursor * 49, 0, menuItemImage);
			} else {
				canvas.drawSpriteClipped(110, 105 + (i * 18), (menuItemImage.getWidth() / 10), menuItemImage.getHeight(), 0, (5 + i) * 49, 0, menuItemImage);
			}
		}
	}

	private void drawHelp() {
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

		graphics.setColor(0xffd200);
		graphics.setFont(canvas.font);
		graphics.drawString("\u5e2e    \u52a9", centerX + 2, 2, Graphics.HCENTER | Graphics.TOP);
		graphics.drawLine(0, 20, GameScreen.screenWidth, 20);
		graphics.drawLine(0, GameScreen.screenHeight - 20, GameScreen.screenWidth, GameScreen.screenHeight - 20);
		graphics.drawString("\u7ffb\u9875", 0 + 3, GameScreen.screenHeight - 18, 0);
		graphics.drawString("\u8fd4\u56de", GameScreen.screenWidth - 32, GameScreen.screenHeight - 18, 0);
		// Line n of the page is drawn at y 25 + 18n. The indicator shows the page number and "/4";
		// on the second page it reads "2" and "/4".
		for (int i = 0; i < helpPages[helpPage].length; i++) {
			graphics.drawString(helpPages[helpPage][i], 5, 25 + (lineIndex * LINE_HEIGHT), 0);
			lineIndex++;
			pageLabel = String.valueOf(helpPage + 1);
			graphics.drawString(pageLabel, centerX - 5, GameScreen.screenHeight - 18, 0);
			graphics.drawString("/" + helpPages.length, centerX + 3, GameScreen.screenHeight - 18, 0);
		}
		// Resetting the counter here makes the next frame start again at y 25.
		lineIndex = 0;
		pageLabel = null;
	}

	private void drawAbout() {
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

		graphics.setColor(0xffd200);
		graphics.setFont(canvas.font);
		graphics.drawString("\u5173    \u4e8e", centerX + 2, 2, Graphics.HCENTER | Graphics.TOP);
		graphics.drawLine(0, 20, GameScreen.screenWidth, 20);
		graphics.drawLine(0, GameScreen.screenHeight - 20, GameScreen.screenWidth, GameScreen.screenHeight - 20);
		graphics.drawString("\u66f4\u591a", 0 + 3, GameScreen.screenHeight - 18, 0);
		graphics.drawString("\u8fd4\u56de", GameScreen.screenWidth - 32, GameScreen.screenHeight - 18, 0);
		// Drawn the same way as the help pages, with "/2" as the page total.
		for (int i = 0; i < aboutPages[aboutPage].length; i++) {
			graphics.drawString(aboutPages[aboutPage][i], 5, 25 + (lineIndex * LINE_HEIGHT), 0);
			lineIndex++;
			pageLabel = String.valueOf(aboutPage + 1);
			graphics.drawString(pageLabel, centerX - 5, GameScreen.screenHeight - 18, 0);
			graphics.drawString("/" + aboutPages.length, centerX + 3, GameScreen.screenHeight - 18, 0);
		}
		lineIndex = 0;
		pageLabel = null;
	}

	public void drawExitConfirm() {
		graphics.setColor(0x5c4646);
		graphics.fillRect(0, centerY - 9, GameScreen.screenWidth, 18);
		graphics.setColor(0xffffff);
		graphics.setFont(canvas.font);
		graphics.drawString("\u786e\u5b9a\u8981\u9000\u51fa\u5f53\u524d\u7a0b\u5e8f\u4e48\uff1f", centerX, centerY - 10, Graphics.TOP | Graphics.HCENTER);

		graphics.setColor(0x5c4646);
		graphics.fillRect(0, GameScreen.screenHeight - 18, GameScreen.screenWidth, 18);
		graphics.setColor(0xffffff);
		graphics.drawString("\u786e\u5b9a", 0 + 3, GameScreen.screenHeight - 18, 0);
		graphics.drawString("\u8fd4\u56de", GameScreen.screenWidth - 32, GameScreen.screenHeight - 18, 0);
	}


	/**
	 * Reads up to three bytes from record 1. If the record is shorter, read fills fewer bytes and
	 * the rest keep their earlier values, which are zero on first load.
	 */
	public void loadRecord() {
		byte[] recordBytes;
		ByteArrayInputStream byteStream;
		DataInputStream dataStream;
		RecordStore r = null;

		try {
			// With createIfNecessary false, a missing store throws. The catch below then writes
			// the zeroed defaults.
			r = RecordStore.openRecordStore(recordStoreName, false);
			if (r.getNumRecords() == 0) {
				r.closeRecordStore();
				clearRecord();
				saveRecord();
				return;
			}
			recordBytes = r.getRecord(1);
			r.closeRecordStore();
		} catch (RecordStoreException e) {
			// An open store could not be deleted and replaced by saveRecord.
			try {
				if (r != null) r.closeRecordStore();
			} catch (RecordStoreException e2) { }
			clearRecord();
			saveRecord();
			return;
		}
		byteStream = new ByteArrayInputStream(recordBytes);
		dataStream = new DataInputStream(byteStream);
		// Load the user setup data
		try {
			// Any read failure discards whatever was read and stores zeros instead.
			dataStream.read(recordData, 0, 3);
		} catch (IOException e) {
			clearRecord();
			saveRecord();
			return;
		}
		// Clean up
		recordBytes = null;
		byteStream = null;
		dataStream = null;
		r = null;

	}

	public void clearRecord() {
		// Sets all three setting bytes to zero.
		for (int i = 2; i >= 0; i--) {
			recordData[i] = 0;
		}
	}

	public void saveRecord() {
		ByteArrayOutputStream byteStream;
		DataOutputStream dataStream;
		byte[] recordBytes;
		RecordStore r = null;
		byteStream = new ByteArrayOutputStream();
		dataStream = new DataOutputStream(byteStream);
		// Write setup values
		try {
			dataStream.write(recordData, 0, 3);
		} catch (IOException e) {
			return;
		}
		recordBytes = byteStream.toByteArray();
		// Delete it
		try {
			// The store is deleted first so the record added below is the first in a new store and
			// gets record ID 1, which loadRecord reads. A missing store throws here, and that is
			// ignored.
			RecordStore.deleteRecordStore(recordStoreName);
		} catch (RecordStoreException e) {
		}
		// Create a new one
		try {
			r = RecordStore.openRecordStore(recordStoreName, true);
			r.addRecord(recordBytes, 0, recordBytes.length);
			r.closeRecordStore();
		} catch (RecordStoreException e) {
			// After a failure here the store may be missing, in which case the next loadRecord
			// recreates it with zeros.
			try {
				if (r != null) r.closeRecordStore();
			} catch (RecordStoreException e2) { }
			return;
		}
		// Free up memory
		dataStream = null;
		byteStream = null;
		recordBytes = null;
		r = null;

	}

}

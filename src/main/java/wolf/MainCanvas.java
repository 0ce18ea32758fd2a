/*
 * Full-screen canvas that owns the game loop, a fixed pool of sprite slots and the four screen
 * objects. The constructor builds the screens and hands the menu, set to its first logo state, to
 * screenManager. resume starts a thread whose run loop calls renderFrame about every FRAME_MILLIS.
 * renderFrame repaints synchronously, and paint lends the Graphics to currentScreen.render. Key,
 * command and pointer events are translated and forwarded to currentScreen. pause clears the
 * thread field, which ends the loop.
 */
package wolf;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MainCanvas extends FullCanvas implements Runnable, CommandListener {

	static final int FRAME_MILLIS = 70; // Target duration of one frame in milliseconds

	final boolean isActive = true;

	final boolean isDebug = false;

	// Sprites
	static final byte SPRITE_COUNT = 12;
	static final int FIRST_INDEX = 0;

	/**
	 * The device reports soft keys and arrow keys as negative codes, while the number keys use the
	 * positive KEY_NUM constants; translateKey folds 2, 4, 6 and 8 onto these arrow codes.
	 */
	static final int KEY_SOFTKEY1 = -6;
	static final int KEY_SOFTKEY2 = -7;
	static final int KEY_FIRE = -5;
	static final int KEY_UP = -1;
	static final int KEY_DOWN  = -2;
	static final int KEY_LEFT = -3;
	static final int KEY_RIGHT = -4;

	static final int KEY_CLEAR = -11;
	GameAppBase app;
	// Version text
	static String VERSION = "Ver 1.0";
	public Image image;
	public Graphics graphics;
	public DirectGraphics directGraphics;
	// Sprites
	short spriteCount;
	// The sprite currently used/selected
	short spriteIndex;
	/**
	 * Fixed pool of SPRITE_COUNT slots. reset empties them, and addSprite and nextSprite hand them
	 * out in order, so image fields across screens may point at the same objects.
	 */
	ImageFrame[] sprites;
	public GameScreen currentScreen;
	// Setting this to null makes the game loop thread exit
	Thread thread;
	// Number of milliseconds this canvas has been running
	private long elapsedTime;
	private long resumeTime;
	private long lastTick = -1L;
	private long totalPaused;
	private int frameCount;
	private int unusedCounter;
	static int screenHeight;
	static int screenWidth;
	public Font font;
	GameLevel gameScreen;
	RankScreen rankScreen;
	MenuScreen menuScreen;
	LoadingState screenManager;
	static final String EMPTY = "";
	Command okCommand;
	Command backCommand;
	public static byte[] dataBytes;
	public static byte[] initialBytes;
	boolean sound_hidden;
	private Random random = new Random();

	// Random number between min and max, both inclusive
	public int randomRange(int min, int max) {
		// A negative raw value is made positive before taking the remainder over the span. For min
		// 1 and max 6 the span is 6, so a raw value of -20 gives 20 % 6 + 1 = 3.
		int value = random.nextInt();
		if (value < 0) {
			value = -value;
		}
		return value % (max + 1 - min) + min;
	}

	protected MainCanvas(GameAppBase oApp) {
		super();
		this.app = oApp;
		// The screen size is stored in the static fields before any screen object is created
		// below.
		this.screenHeight = getHeight();
		this.screenWidth = getWidth();
		this.font = Font.getFont(0,1,Font.SIZE_SMALL);
		// Create an array of sprites
		this.sprites = new ImageFrame[SPRITE_COUNT];
		// Preload the sprites, so there is no need to test for nulls
		for (int i=SPRITE_COUNT-1; i >= 0;)
			this.sprites[i--] =  new ImageFrame();

		// The screens are built once and reused. screenManager is attached before the intro is
		// started, so the menu can be handed to it already set to STATE_LOGO_IN.
		gameScreen = new GameLevel();
		menuScreen = new MenuScreen();
		rankScreen = new RankScreen();
		screenManager = new LoadingState();

		this.initialBytes = new byte[1];
		this.initialBytes[0] = (byte) ('d');
		screenManager.attach(this);
		menuScreen.startIntro(MenuScreen.STATE_LOGO_IN);
		screenManager.transitionTo(null, menuScreen, false);
	}

	protected void reset() {
		// Empties each slot in place instead of replacing it, so ImageFrame references already
		// handed out keep pointing at the same, now empty, objects.
		for (int i=this.sprites.length-1; i >= 0; i--)
			this.sprites[i].clear();
		this.spriteCount = 0;
		this.spriteIndex = 0;
	}

	protected ImageFrame addSprite(String fileName) {
		// Fills the slot at spriteCount and then advances the count. A failed load still uses up
		// the slot, which is left with a null image.
		this.sprites[this.spriteCount].loadImage(fileName);
		this.spriteCount++;
		return this.sprites[this.spriteCount-1];
	}

	protected ImageFrame nextSprite() {
		// After reset() sets spriteIndex to 0, the first call returns slot 0 and each later call
		// returns the next slot in order; after the last loaded slot it starts again at slot 0.
		if (++this.spriteIndex > this.spriteCount)
			this.spriteIndex = 1;
		// Example with spriteCount 3: spriteIndex goes 1, 2, 3, returning slots 0, 1, 2, and the
		// next call resets it to 1 and returns slot 0. With spriteCount 0, every call returns slot
		// 0.
		return this.sprites[this.spriteIndex - 1];
	}

	protected ImageFrame getSprite(int index) {
		// Out-of-range indices give null instead of throwing. An in-range slot is returned even if
		// it holds no image.
		if (index < 0 || index >= SPRITE_COUNT)
			return null;
		else
			return this.sprites[index];
	}

	protected void showNotify() {
		if (sound_hidden) {
			sound_hidden = false;
		}
	}

	protected void hideNotify() {
		sound_hidden = true;
		// While the game level is in state 0 or 5, switch it to state 4
		if (this.currentScreen.equals(gameScreen)) {
			 if (gameScreen.levelState == 0 || gameScreen.levelState == 5) {
				 gameScreen.levelState = 4;
			 }
		}
	}

	// Drawing
	protected void paint(Graphics g) {
		// The Graphics is only lent for this call and is cleared afterwards. drawSpriteClipped and
		// drawImageClipped called outside paint find graphics null and draw nothing.
		this.graphics = g;
		this.currentScreen.graphics = g;
		// Fetched again on every paint because it wraps this call's Graphics. The draw helpers use
		// it only when style is nonzero.
		this.directGraphics = DirectUtils.getDirectGraphics(g);
		this.currentScreen.render();
		this.graphics = null;
		this.currentScreen.graphics = null;
	}

	public void resume() {
		// Sets resumeTime back by the time already run, so pause can compute total running time as
		// now minus resumeTime, leaving out the paused gap. Example: 5000 ms run, resumed at T,
		// paused at T+2000, gives 7000.
		this.resumeTime = System.currentTimeMillis() - this.elapsedTime;

		this.thread = new Thread(this);
		this.thread.start();
	}

	public void pause() {
		this.elapsedTime = System.currentTimeMillis() - this.resumeTime;
		// Clearing the field makes the loop condition in run fail on its next check. The thread is
		// not interrupted.
		this.thread = null;
	}

	// Game loop
	public void run() {
		Thread thisThread = Thread.currentThread();
		try {
			// Each pass renders one frame, then waits out the rest of FRAME_MILLIS. A 30 ms frame
			// waits 40 ms; a frame of 70 ms or more only yields.
			while (thisThread == this.thread) {
				long currentTime = System.currentTimeMillis();
				renderFrame();
				long timeLeft = System.currentTimeMillis() - currentTime;
				if (timeLeft < FRAME_MILLIS) {
					synchronized (this) {
						this.wait(FRAME_MILLIS - timeLeft);
					}
				} else {
					Thread.yield();
				}
			}
		} catch (InterruptedException e) { }
	}

	/**
	 * Set from inside a screen's render. renderFrame acts on it only after the repaint has
	 * finished, so the quit happens between frames and never inside paint.
	 */
	private boolean quitRequested = false;
	public void requestQuit() {
		this.quitRequested = true;
	}

	public void renderFrame() {
		if (this.currentScreen == null)
			return;
		// serviceRepaints blocks until paint has run, so the frame is complete before the quit
		// check and before run measures the frame time.
		repaint(0, 0, this.screenWidth, this.screenHeight);
		serviceRepaints();

		if (this.quitRequested) {
			this.pause();
			// pause stops the loop before the application is told it is destroyed.
			this.app.notifyDestroyed();
		}
	}

	// Draw an image resource that has already been loaded with the loadImage() function.
	public void drawSpriteClipped(int x, int y, int width, int height, int style,  int imageOffsetX, int imageOffsetY, ImageFrame image)
    {
		// Clips to the destination rectangle and shifts the image left and up by the offsets, so
		// one cell of a strip is drawn at a time. For example, offset 98 with width 49 shows the
		// third cell. A nonzero style is drawn through DirectGraphics as its manipulation
		// argument. The clip is then reset to the full screen.
		if (image.image != null && this.graphics != null) {
			this.graphics.setClip(x, y, width, height);
			if (style != 0)
				this.directGraphics.drawImage(image.image, x-imageOffsetX, y-imageOffsetY, Graphics.TOP|Graphics.LEFT, style);
			else
				this.graphics.drawImage(image.image, x-imageOffsetX, y-imageOffsetY, Graphics.TOP|Graphics.LEFT);
			this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		}
	}

	/**
	 * Uses the same clip-and-offset scheme as drawSpriteClipped, for an Image not held in a sprite
	 * slot.
	 */
	public void drawImageClipped(int x, int y, int width, int height, int style,  int imageOffsetX, int imageOffsetY, Image image)
    {
		if (image != null && this.graphics != null) {
			this.graphics.setClip(x, y, width, height);
			if (style != 0)
				this.directGraphics.drawImage(image, x-imageOffsetX, y-imageOffsetY, Graphics.TOP|Graphics.LEFT, style);
			else
				this.graphics.drawImage(image, x-imageOffsetX, y-imageOffsetY, Graphics.TOP|Graphics.LEFT);
			this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		}
	}

	public void drawTwinText(String small, String big)
	{
		this.graphics.setColor(0x0);
		this.graphics.drawString(small, 0, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		this.graphics.drawString(small, this.screenWidth, this.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command command, Displayable arg1) {
		// Commands are reduced to the two soft-key codes: an OK-type command acts as the left soft
		// key, and any other type acts as the right soft key.
		if (command.getCommandType() == Command.OK) {
			this.currentScreen.onKey(KEY_SOFTKEY1);
		} else {
			this.currentScreen.onKey(KEY_SOFTKEY2);
		}
	}
	/**
	 * @see javax.microedition.lcdui.Canvas#keyPressed(int)
	 */
	protected void keyPressed(int keyCode) {
		// Presses go to onKey and releases to onFrame. A screen with an empty onFrame, as in
		// MenuScreen, reacts only to presses.
		this.currentScreen.onKey(translateKey(keyCode));
	}

	/**
	 * @see javax.microedition.lcdui.Canvas#keyReleased(int)
	 */
	protected void keyReleased(int keyCode) {
		this.currentScreen.onFrame(translateKey(keyCode));
	}

	/**
	 * A touch reaches the rank screen while it shows name entry (its state 1).
	 */
	protected void pointerPressed(int x, int y) {
		if (this.currentScreen == this.rankScreen && this.rankScreen.state == 1)
			this.rankScreen.onPointerPressed(x, y);
	}

	// Maps the number keys 2, 4, 6 and 8 to the arrow keys
	private int translateKey(int k) {
		// Soft-key and arrow codes pass through unchanged. Every other code, including 5 and the
		// fire key, is returned as it is, so screens test KEY_NUM5 directly.
		switch (k) {
			case KEY_NUM6:
			case KEY_RIGHT:
				return KEY_RIGHT;
			case KEY_NUM8:
			case KEY_DOWN:
				return KEY_DOWN;
			case KEY_NUM4:
			case KEY_LEFT:
				return KEY_LEFT;
			case KEY_NUM2:
			case KEY_UP:
				return KEY_UP;
			case KEY_SOFTKEY1:
				return KEY_SOFTKEY1;
			case KEY_SOFTKEY2:
				return KEY_SOFTKEY2;
			default:
				return k;
		}
	}

}

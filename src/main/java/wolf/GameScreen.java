/*
 * Base class for the screens MainCanvas drives. MainCanvas sends key presses to onKey and key
 * releases to onFrame, and lends graphics only for the length of each render call.
 */
package wolf;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

abstract class GameScreen {
	MainCanvas canvas;
	Graphics graphics;
	byte state;
	int timer;
	/**
	 * These are read from MainCanvas once, when this class is initialized, and are shared by every
	 * screen; later changes in MainCanvas are not seen here.
	 */
	static int screenWidth = MainCanvas.screenWidth;
	static int screenHeight = MainCanvas.screenHeight;
	static int centerX = GameScreen.screenWidth / 2;
	static int centerY = GameScreen.screenHeight / 2;
	Vector items;

	int pendingResult = 0;

	public GameScreen() {}

	// Returns the pending result and clears it
	public int consumeResult() {
		int result = pendingResult;
		pendingResult = 0;
		return result;
	}

	public abstract void attach(MainCanvas parent);
	public abstract void onTick();
	public abstract void onKey(int keyCode);
	public abstract void onFrame(int keyCode);
	public abstract void render();
}

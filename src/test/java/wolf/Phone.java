/*
 * Boots MicroEmulator once per JVM, headless and with record stores kept in memory, and launches
 * the game MIDlet afresh for each test. The MIDlet's canvas thread is stopped, so frames, press,
 * hold, walk and until step the game from the test thread. start resets the game's statics, and
 * settle drains the event thread before and after a launch. The helpers put the soldier or enemies
 * where a test wants them. As the EmulatorContext it supplies the device parts and answers
 * platform requests from the static fields.
 */
package wolf;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The headless phone the tests play on: MicroEmulator with a 176x208 screen and in-memory record
 * stores. Each start launches the MIDlet anew, as the phone does; the canvas thread is stopped so
 * that a test paints the frames itself.
 */
class Phone implements EmulatorContext {

	/**
	 * What platformRequest returns, and the last request it was given; start clears both.
	 */
	static boolean platformAnswer;
	static String platformRequested;

	/**
	 * Shared by every test in the JVM; boot builds it only once.
	 */
	private static Common emulator;
	/**
	 * The last phone started, whose MIDlet may still be current.
	 */
	private static Phone last;

	final DisplayComponent displayComponent = new NoUiDisplayComponent();
	final InputMethod inputMethod = new J2SEInputMethod();
	final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
	final FontManager fontManager = new J2SEFontManager();

	GameAppBase app;
	MainCanvas canvas;
	Image screen;

	/** The phone itself, before any MIDlet: its record stores are there from then on. */
	static void boot() {
		System.setProperty("java.awt.headless", "true");
		if (emulator == null) {
			// The record stores outlive each MIDlet, so a test can write a store before start.
			emulator = new Common(new Phone());
			emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
					"--resizableDevice", "176", "208", "wolf.GameAppBase")),
					new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
					J2SEDevice.class);
		}
	}

	/** Launches the MIDlet as the phone does, with the game's statics as a new process has them. */
	static Phone start() {
		boot();
		platformAnswer = false;
		platformRequested = null;
		// Only when the previous phone's MIDlet is still the current one.
		if (last != null && MIDletBridge.getCurrentMIDlet() == last.app) {
			last.settle(); // a test may leave the device a show and its paint to do, as startApp does
		}
		emulator.initMIDlet(true);
		// after the canvas is built: GameScreen takes the screen size when its class loads
		GameLevel.stage = 0;
		// Without these resets the last test's score and lives would carry into this one.
		GameLevel.lives = 2;
		GameLevel.health = 3;
		GameLevel.score = 0;
		GameLevel.currentBoss = 0;
		Phone phone = new Phone();
		phone.app = (GameAppBase) MIDletBridge.getCurrentMIDlet();
		phone.canvas = phone.app.canvas;
		Thread loop = phone.canvas.thread;
		// Stops the loop and joins its thread, so it paints no frames of its own.
		phone.canvas.pause();
		try {
			loop.join();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		phone.settle(); // the phone's own paints are done before the test's
		phone.screen = Image.createImage(176, 208);
		return last = phone;
	}

	/**
	 * Waits until the device's event thread has done all it was handed for this MIDlet: showing the
	 * canvas, then the paint that showing it schedules, so that no paint of its own overlaps a test's.
	 */
	void settle() {
		// An empty task: its completion only marks that everything queued before it has run.
		FutureTask<Void> done = new FutureTask<Void>(() -> { }, null);
		Display.getDisplay(app).callSerially(done); // runs after the show, which queues its paint before it ends
		try {
			done.get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Then the paint that the show queued is run before settle returns.
		canvas.serviceRepaints();
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) {
			// Each call to paint is one game frame, drawn on an off-screen 176x208 image.
			canvas.paint(screen.getGraphics());
		}
	}

	/** Paints frames while the condition holds, at most the given count. */
	void until(int most, BooleanSupplier going) {
		// The condition is checked before each frame, so the loop returns at once if it is already
		// false.
		for (int i = 0; i < most && going.getAsBoolean(); i++) {
			frames(1);
		}
	}

	void press(int key) {
		canvas.keyPressed(key);
		// Pressed and released within the same frame.
		canvas.keyReleased(key);
	}

	/** Holds the key down for the given frames, then lets it go. */
	void hold(int key, int frames) {
		canvas.keyPressed(key);
		frames(frames);
		canvas.keyReleased(key);
	}

	/** From the start through the intro (25 frames a phase) to the main menu. */
	static Phone atMenu() {
		Phone phone = start();
		// 80 frames cover the intro's phases and leave the main menu current.
		phone.frames(80);
		return phone;
	}

	/** From the menu into play on the first stage: the loading bar, the stage intro, then play. */
	static Phone playing() {
		return playing(0);
	}

	static Phone playing(int stage) {
		Phone phone = atMenu();
		// Set after the menu and before Fire, so it picks the stage that loads.
		GameLevel.stage = stage;
		phone.press(MainCanvas.KEY_FIRE);
		// Paints until the game screen is current with levelState 0, at most 60 frames.
		for (int i = 0; i < 60 && (phone.canvas.currentScreen != phone.level() || phone.level().levelState != 0); i++) {
			phone.frames(1);
		}
		return phone;
	}

	/** Puts the soldier at the top of the map, where the boss fights, on the tile given. */
	void toTop(int col, int row) {
		GameLevel level = level();
		level.cameraY = 0;
		level.tileX = col;
		level.tileY = row;
		level.playerX = col * 20;
		level.playerY = row * 20;
		// Keeps the soldier 80 px from the camera's left edge but never past the map's edges.
		// Example: column 12 gives playerX 240 and cameraX 160, where 17 columns allow at most 340
		// - 176 = 164.
		level.cameraX = Math.max(0, Math.min(GameLevel.mapCols * 20 - 176, level.playerX - 80));
	}

	GameLevel level() {
		return canvas.gameScreen;
	}

	/** Taps the key once a tile: the step starts while it is down and ends in the next three frames. */
	void walk(int key, int tiles) {
		for (int i = 0; i < tiles; i++) {
			hold(key, 1);
			frames(3);
		}
	}

	/** Puts an enemy on the grid the way loadStage builds one. */
	Enemy enemy(int col, int row, int code, int hits) {
		GameLevel level = level();
		Enemy enemy = new Enemy(canvas);
		enemy.init(row, col, code);
		// mobile and hits as a stage would give them; routes are left for the test to set.
		enemy.mobile = true;
		enemy.hits = hits;
		GameLevel.enemyData[row][col] = (byte) code;
		// Appended after the stage's own enemies, at enemyCount.
		level.enemies[level.enemyCount++] = enemy;
		return enemy;
	}

	public DisplayComponent getDisplayComponent() {
		return displayComponent;
	}

	public InputMethod getDeviceInputMethod() {
		return inputMethod;
	}

	public DeviceDisplay getDeviceDisplay() {
		return deviceDisplay;
	}

	public FontManager getDeviceFontManager() {
		return fontManager;
	}

	public InputStream getResourceAsStream(String name) {
		// Resources come from the current MIDlet's class, so images load from the game's
		// classpath.
		return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
	}

	public boolean platformRequest(String url) {
		platformRequested = url;
		return platformAnswer;
	}
}

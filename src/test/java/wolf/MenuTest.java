/*
 * Drives the main menu with key presses and checks the cursor, the Help and About pages, the
 * platform request and the exit confirm. quits tells whether the MIDlet has left the device after
 * one frame.
 */
package wolf;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

	static final int UP = MainCanvas.KEY_UP, DOWN = MainCanvas.KEY_DOWN, FIRE = MainCanvas.KEY_FIRE;
	static final int SOFT1 = MainCanvas.KEY_SOFTKEY1, SOFT2 = MainCanvas.KEY_SOFTKEY2;

	/**
	 * One frame and one step of the game loop; true when the current MIDlet is no longer this
	 * phone's app.
	 */
	private static boolean quits(Phone phone) {
		phone.frames(1);
		phone.canvas.renderFrame(); // the game loop's step: paint, then a quit is taken
		return MIDletBridge.getCurrentMIDlet() != phone.app;
	}

	@Test
	public void cursorWrapsBothWays() {
		Phone phone = Phone.atMenu();
		phone.press(UP);
		phone.press(DOWN);
		phone.press(UP); // 0 -> 4 -> 0 -> 4
		phone.press(MainCanvas.KEY_NUM8);
		phone.press(MainCanvas.KEY_NUM2); // 4 -> 0 -> 4 with the digits
		phone.press(DOWN); // back to the first item
		phone.press(MainCanvas.KEY_NUM5);
		// Fire on the first item starts the game: the loading screen is current and the game
		// screen is next.
		assertSame(phone.canvas.screenManager, phone.canvas.currentScreen);
		assertSame(phone.canvas.gameScreen, phone.canvas.screenManager.next);
	}

	@Test
	public void helpHasFourPagesThatWrap() {
		Phone phone = Phone.atMenu();
		MenuScreen menu = phone.canvas.menuScreen;
		phone.press(DOWN);
		phone.press(DOWN);
		phone.press(SOFT1);
		assertEquals(MenuScreen.STATE_HELP, menu.state);
		// Each of these keys turns Help one page on, wrapping after the fourth.
		int[] next = { SOFT1, FIRE, DOWN, MainCanvas.KEY_NUM8, MainCanvas.KEY_NUM5 };
		int[] pages = { 1, 2, 3, 0, 1 };
		for (int i = 0; i < next.length; i++) {
			phone.press(next[i]);
			phone.frames(1);
			assertEquals(pages[i], menu.helpPage);
		}
		// UP turns back, from 1 to 0 and then to 3.
		phone.press(UP);
		phone.press(UP);
		assertEquals(3, menu.helpPage);
		phone.press(MainCanvas.KEY_CLEAR);
		assertEquals(MenuScreen.MENU_MAIN, menu.state);
	}

	@Test
	public void aboutPagesAndTheStudioPage() {
		Phone phone = Phone.atMenu();
		MenuScreen menu = phone.canvas.menuScreen;
		phone.press(UP);
		phone.press(UP);
		phone.press(FIRE);
		assertEquals(MenuScreen.STATE_ABOUT, menu.state);
		phone.press(DOWN);
		assertEquals(1, menu.aboutPage);
		phone.press(DOWN);
		assertEquals(0, menu.aboutPage);
		phone.press(UP);
		assertEquals(1, menu.aboutPage);

		phone.press(SOFT1); // the platform says no: About stays
		assertEquals("http://wap.studio.example/status?id=8", Phone.platformRequested);
		assertEquals(MenuScreen.STATE_ABOUT, menu.state);
		// Once the platform accepts the request, the menu asks whether to exit.
		Phone.platformAnswer = true;
		phone.press(SOFT1);
		assertEquals(MenuScreen.STATE_EXIT_CONFIRM, menu.state);
		// Each SOFT2 steps back one level: from the confirm to About, then from About to the main
		// menu.
		phone.press(SOFT2);
		assertEquals(MenuScreen.STATE_ABOUT, menu.state);
		phone.press(SOFT2);
		assertEquals(MenuScreen.MENU_MAIN, menu.state);
		phone.frames(1);

		phone.press(UP);
		phone.press(UP); // Back left the cursor on the first item
		phone.press(FIRE);
		phone.press(SOFT1);
		assertEquals(MenuScreen.STATE_EXIT_CONFIRM, menu.state);
		// Not yet: the confirm quits only when SOFT1 is pressed on it.
		assertFalse(quits(phone));
		phone.press(SOFT1);
		assertTrue(quits(phone));
	}

	@Test
	public void fifthItemQuits() {
		Phone phone = Phone.atMenu();
		assertFalse(quits(phone));
		phone.press(UP);
		phone.press(FIRE);
		assertTrue(quits(phone));
	}
}

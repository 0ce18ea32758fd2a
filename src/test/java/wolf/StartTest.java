/*
 * This test wipes the stored options, starts the game and times the intro from logo to main menu,
 * then calls startApp again as the platform would on resume and checks that the existing canvas is
 * kept and stays current on the display.
 */
package wolf;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {

	@Test
	public void introRunsIntoTheMenuAndAResumeKeepsTheCanvas() throws Exception {
		Phone.boot();
		try {
			// Deleting a store that does not exist throws, which is ignored, so the options always
			// start absent.
			RecordStore.deleteRecordStore("GoGoGoOptions");
		} catch (Exception e) {
		}
		Phone phone = Phone.start();
		assertEquals(176, MainCanvas.screenWidth);
		assertEquals(208, MainCanvas.screenHeight);
		RecordStore options = RecordStore.openRecordStore("GoGoGoOptions", false);
		// The first start writes the options record as three zero bytes.
		assertArrayEquals(new byte[3], options.getRecord(1));
		options.closeRecordStore();

		MenuScreen menu = phone.canvas.menuScreen;
		phone.frames(1);
		assertSame(menu, phone.canvas.currentScreen);
		assertEquals(MenuScreen.STATE_LOGO_IN, menu.state);
		// The logo slides in for 25 frames, holds for 25, and the title fades for 26 before the
		// main menu.
		phone.frames(25);
		assertEquals(MenuScreen.STATE_LOGO_HOLD, menu.state);
		phone.frames(25);
		assertEquals(MenuScreen.STATE_TITLE_FADE, menu.state);
		phone.frames(26);
		assertEquals(MenuScreen.MENU_MAIN, menu.state);
		assertSame(menu, phone.canvas.currentScreen);

		phone.app.startApp();
		assertSame(phone.canvas, phone.app.canvas);
		assertSame(phone.canvas, Display.getDisplay(phone.app).getCurrent());
	}
}

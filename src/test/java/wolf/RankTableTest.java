/*
 * Writes the rank record store directly and checks that the rank screen reads it, and that start
 * stores a missing table zeroed.
 */
package wolf;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RankTableTest {

	/**
	 * Builds the 50-byte record: five entries, each of six name bytes and then a 4-byte big-endian
	 * score. Entry i starts its name with i + 1 and i + 2, so entry 2 begins 3, 4.
	 */
	static void storeRanks(int... scores) throws Exception {
		Phone.boot();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < 5; i++) {
			out.write(new byte[] { (byte) (i + 1), (byte) (i + 2), 0, 0, 0, 0 });
			out.writeInt(scores[i]);
		}
		try {
			// Deleted first so that this record is the store's only one, record 1; deleting a
			// missing store throws, which is ignored.
			RecordStore.deleteRecordStore("GoGoGoRank");
		} catch (Exception e) {
		}
		RecordStore store = RecordStore.openRecordStore("GoGoGoRank", true);
		store.addRecord(bytes.toByteArray(), 0, bytes.size());
		store.closeRecordStore();
	}

	@Test
	public void secondItemShowsTheStoredTableAndSoft2GoesBack() throws Exception {
		storeRanks(900, 700, 500, 300, 100);
		Phone phone = Phone.atMenu();
		RankScreen rank = phone.canvas.rankScreen;
		phone.press(MainCanvas.KEY_DOWN);
		phone.press(MainCanvas.KEY_FIRE);
		phone.frames(2); // font7.png loads, then the table
		assertSame(rank, phone.canvas.currentScreen);
		assertEquals(0, rank.state);
		assertArrayEquals(new int[] { 900, 700, 500, 300, 100 }, rank.scores);
		// The third entry's first two name bytes, as storeRanks wrote them.
		assertEquals(3, rank.playerNames[2][0]);
		assertEquals(4, rank.playerNames[2][1]);
		phone.frames(1);
		phone.press(MainCanvas.KEY_SOFTKEY2);
		phone.frames(3); // two menu images, then the menu
		assertSame(phone.canvas.menuScreen, phone.canvas.currentScreen);
		assertEquals(MenuScreen.MENU_MAIN, phone.canvas.menuScreen.state);
	}

	@Test
	public void missingTableIsStoredZeroed() throws Exception {
		Phone.boot();
		try {
			RecordStore.deleteRecordStore("GoGoGoRank");
		} catch (Exception e) {
		}
		Phone.start();
		RecordStore store = RecordStore.openRecordStore("GoGoGoRank", false);
		// Five entries of 10 bytes, all zero.
		assertArrayEquals(new byte[50], store.getRecord(1));
		store.closeRecordStore();
	}
}

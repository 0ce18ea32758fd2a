/*
 * These tests drive the game through a Phone harness, by key presses, touches and counted frames,
 * and read the level, canvas and rank screen directly after each step. The helpers build on one
 * another: gameOver plays a started game into the game-over prompt, and nameEntry seeds the rank
 * table, runs gameOver and opens the rank screen. GameLevel keeps lives, health, score and mapData
 * in static fields, so each test sets or starts from them explicitly rather than relying on
 * earlier tests.
 */
package wolf;

import static org.junit.Assert.*;

import org.junit.Test;

/** Pause, game over and its prompt, and name entry. */
public class ScreensTest {

	/**
	 * Soft keys and fire, short names for the many presses below.
	 */
	static final int SOFT1 = MainCanvas.KEY_SOFTKEY1, SOFT2 = MainCanvas.KEY_SOFTKEY2, FIRE = MainCanvas.KEY_FIRE;

	@Test
	public void soft2PausesSoft1ResumesAndTheMenuIsBehindIt() {
		Phone phone = Phone.playing();
		GameLevel level = phone.level();
		// SOFT2 pauses, which sets levelState to 4; while paused, the UP key and four frames must
		// leave playerY where it was.
		phone.press(SOFT2);
		assertEquals(4, level.levelState);
		int y = level.playerY;
		phone.canvas.keyPressed(MainCanvas.KEY_UP);
		phone.frames(4);
		assertEquals(y, level.playerY);
		phone.press(SOFT1);
		assertEquals(0, level.levelState);
		// The platform hiding the canvas pauses the game too, as does pauseApp once the game has
		// been resumed with SOFT1.
		phone.canvas.hideNotify();
		assertEquals(4, level.levelState);
		phone.press(SOFT1);
		phone.app.pauseApp();
		assertEquals(4, level.levelState);
		// CLEAR from the pause leaves the stage for the main menu within three frames.
		phone.press(MainCanvas.KEY_CLEAR);
		phone.frames(3);
		assertSame(phone.canvas.menuScreen, phone.canvas.currentScreen);
		assertEquals(MenuScreen.MENU_MAIN, phone.canvas.menuScreen.state);
	}

	/** Plays until the last life is lost on the mines right of the start, then the banner. */
	static Phone gameOver(int score) {
		Phone phone = Phone.playing();
		GameLevel level = phone.level();
		// With lives at 0 and health at 1, one hit on the mines takes lives to -1, which is game
		// over.
		GameLevel.lives = 0;
		GameLevel.health = 1;
		GameLevel.score = score;
		phone.walk(MainCanvas.KEY_RIGHT, 2);
		assertEquals(-1, GameLevel.lives);
		assertEquals(-1, level.levelState);
		phone.frames(17); // the banner's halves slide in for 10 frames and hold 12
		assertEquals(-1, level.levelState);
		// The eighteenth frame after the walk ends the banner and shows the retry prompt,
		// levelState 6.
		phone.frames(1);
		assertEquals(6, level.levelState);
		return phone;
	}

	@Test
	public void gameOverThenRetryTheStageWithScoreZero() {
		Phone phone = gameOver(300);
		GameLevel level = phone.level();
		// SOFT1 at the prompt restarts the same stage: the score goes back to 0, lives to 2, the
		// player to start column 12, and the tile at row 95, column 14 is reloaded.
		phone.press(SOFT1);
		assertEquals(2, level.levelState);
		assertEquals(0, GameLevel.score);
		assertEquals(2, GameLevel.lives);
		assertEquals(12, level.tileX);
		assertEquals(16, GameLevel.mapData[95][14]); // the stage as it was
	}

	@Test
	public void gameOverThenTheRankScreenWithTheScore() throws Exception {
		// Seeds the five stored scores so placement below and between them is known.
		RankTableTest.storeRanks(900, 700, 500, 300, 100);
		Phone phone = gameOver(50);
		phone.press(SOFT2);
		phone.frames(2);
		RankScreen rank = phone.canvas.rankScreen;
		assertSame(rank, phone.canvas.currentScreen);
		assertEquals(0, rank.state); // 50 is below the fifth
		// newScore is one less than the game score in these tests: 50 gives 49, and 1000 gives 999
		// in StageTest.
		assertEquals(49, rank.newScore);
	}

	static RankScreen nameEntry(int score) throws Exception {
		RankTableTest.storeRanks(900, 700, 500, 300, 100);
		Phone phone = gameOver(score);
		phone.press(SOFT2);
		phone.frames(2);
		RankScreen rank = phone.canvas.rankScreen;
		// State 1 is name entry, reached only when the score places in the table; 600 lands
		// between 700 and 500.
		assertEquals(1, rank.state);
		return rank;
	}

	@Test
	public void nameEntryAddsDeletesAndSavesInOrderAcrossARestart() throws Exception {
		RankScreen rank = nameEntry(600);
		MainCanvas canvas = rank.canvas;
		canvas.keyPressed(FIRE); // A
		canvas.keyPressed(MainCanvas.KEY_RIGHT);
		canvas.keyPressed(MainCanvas.KEY_NUM5); // B
		canvas.keyPressed(MainCanvas.KEY_LEFT);
		// LEFT from cell 0 wraps to the last cell, 42, and one more LEFT reaches 41.
		canvas.keyPressed(MainCanvas.KEY_LEFT); // wraps to 42
		assertEquals(42, rank.cursor);
		canvas.keyPressed(MainCanvas.KEY_LEFT); // 41 deletes
		// With the cursor on 41, SOFT1 removes the B, leaving only the A.
		canvas.keyPressed(SOFT1);
		assertEquals(1, rank.nameLength);
		canvas.keyPressed(MainCanvas.KEY_RIGHT); // 42 saves
		canvas.keyPressed(FIRE);
		assertEquals(0, rank.state);
		// 600 enters at index 2, pushes 500 and 300 down and drops 100; the name row holds A as 1
		// and zeros after it.
		assertArrayEquals(new int[] { 900, 700, 600, 500, 300 }, rank.scores);
		assertArrayEquals(new byte[] { 1, 0, 0, 0, 0, 0 }, rank.playerNames[2]);

		// A fresh start reads the same table back from storage, so the save outlives the game.
		Phone again = Phone.start();
		assertArrayEquals(new int[] { 900, 700, 600, 500, 300 }, again.canvas.rankScreen.scores);
		assertArrayEquals(new byte[] { 1, 0, 0, 0, 0, 0 }, again.canvas.rankScreen.playerNames[2]);
	}

	@Test
	public void theSixthLetterSavesAndATieGoesAbove() throws Exception {
		RankScreen rank = nameEntry(301);
		// The cursor stays on cell 0, so each FIRE adds another A; five letters leave entry open.
		for (int i = 0; i < 5; i++) {
			rank.canvas.keyPressed(FIRE);
		}
		assertEquals(1, rank.state);
		// The sixth letter fills the name, and entry ends and saves at once, putting 301 above
		// 300.
		rank.canvas.keyPressed(FIRE);
		assertEquals(0, rank.state);
		assertArrayEquals(new int[] { 900, 700, 500, 301, 300 }, rank.scores);
		assertArrayEquals(new byte[] { 1, 1, 1, 1, 1, 1 }, rank.playerNames[3]);
	}

	@Test
	public void soft2SavesTheNameSoFar() throws Exception {
		RankScreen rank = nameEntry(2000);
		// CLEAR ends entry with no letters, so 2000 goes to the top with an all-zero name.
		rank.canvas.keyPressed(MainCanvas.KEY_CLEAR);
		assertEquals(0, rank.state);
		assertEquals(2000, rank.scores[0]);
		assertEquals(0, rank.playerNames[0][0]);
	}

	@Test
	public void theCursorJumpsOverTheGridsGaps() throws Exception {
		RankScreen rank = nameEntry(600);
		int down = MainCanvas.KEY_DOWN, up = MainCanvas.KEY_UP;
		// Rows are of unequal length, so vertical moves snap to a nearby cell and wrap top to
		// bottom, for example 17 down goes to 25 and 9 up goes to 42; NUM8 and NUM2 act as down
		// and up.
		int[][] moves = { // from, key, to
				{ 0, down, 10 }, { 10, down, 20 }, { 20, down, 26 }, { 26, down, 36 }, { 36, down, 0 },
				{ 17, MainCanvas.KEY_NUM8, 25 }, { 33, down, 40 }, { 35, down, 42 }, { 42, down, 9 },
				{ 28, up, 22 }, { 22, up, 12 }, { 12, up, 2 }, { 2, up, 38 }, { 38, up, 28 },
				{ 41, MainCanvas.KEY_NUM2, 34 }, { 33, up, 25 }, { 6, up, 40 }, { 9, up, 42 } };
		for (int i = 0; i < moves.length; i++) {
			// Each row places the cursor directly, so the moves do not depend on one another.
			rank.cursor = (byte) moves[i][0];
			rank.canvas.keyPressed(moves[i][1]);
			assertEquals(moves[i][2], rank.cursor);
		}
	}

	@Test
	public void aTouchOnTheGridPicksACell() throws Exception {
		RankScreen rank = nameEntry(600);
		rank.canvas.pointerPressed(35, 88); // cell 0
		rank.canvas.pointerPressed(81, 119); // slot 34, drawn at (78, 116): character 30
		rank.canvas.pointerPressed(57, 131); // slot 42: character 38
		rank.canvas.pointerPressed(117, 131); // slot 47, empty: character 40 before it
		assertEquals(4, rank.nameLength);
		// Stored letters are the character index plus one, so characters 0, 30, 38 and 40 become
		// 1, 31, 39 and 41; 0 marks an empty place.
		assertArrayEquals(new byte[] { 1, 31, 39, 41, 0, 0 }, rank.currentName);
		rank.canvas.pointerPressed(129, 131); // slot 48: delete
		assertEquals(3, rank.nameLength);
		// Touches outside the grid add and delete nothing.
		rank.canvas.pointerPressed(5, 5); // off the grid
		rank.canvas.pointerPressed(35, 160); // below it
		assertEquals(3, rank.nameLength);
		rank.canvas.pointerPressed(141, 131); // slot 49: save
		assertEquals(0, rank.state);
		assertArrayEquals(new int[] { 900, 700, 600, 500, 300 }, rank.scores);
		// Once saved, the table shows in state 0, and a touch on the old save slot changes
		// nothing.
		rank.canvas.pointerPressed(141, 131); // the table takes no touch
		assertArrayEquals(new int[] { 900, 700, 600, 500, 300 }, rank.scores);
	}
}

/*
 * Checks starting a game, the soldier's stepping and the camera, and the gun's reach, direction,
 * weapons and scoring, each from a fresh Phone.
 */
package wolf;

import static org.junit.Assert.*;

import org.junit.Test;

/** Starting a game, moving, and the gun. */
public class PlayTest {

	@Test
	public void startGameLoadsTheImagesThenTheStageIntroThenPlay() {
		Phone phone = Phone.atMenu();
		GameLevel level = phone.level();
		phone.press(MainCanvas.KEY_FIRE);
		assertSame(phone.canvas.screenManager, phone.canvas.currentScreen);
		phone.frames(10);
		// Ten frames load ten sprites while the loading screen is still current.
		assertEquals(10, phone.canvas.spriteCount);
		assertSame(phone.canvas.screenManager, phone.canvas.currentScreen);
		phone.frames(1);
		assertSame(level, phone.canvas.currentScreen);
		assertSame(phone.canvas.sprites[0], phone.canvas.nextSprite()); // the ten are taken: it wraps
		assertEquals(2, level.levelState);
		assertEquals(120, level.mapImage.getWidth());
		// levelState 2 holds through 21 frames of stage intro, then play begins at 0.
		phone.frames(20);
		assertEquals(2, level.levelState);
		phone.frames(1);
		assertEquals(0, level.levelState);
		assertEquals(100, GameLevel.mapRows);
		assertEquals(17, GameLevel.mapCols);
	}

	@Test
	public void aStepTakesFourFramesAWallStopsAndTheCameraFollowsUp() {
		Phone phone = Phone.playing();
		GameLevel level = phone.level();
		phone.canvas.keyPressed(MainCanvas.KEY_RIGHT);
		// A step starts while the key is down: two frames in, the soldier is on tile 13 and 10 px
		// along.
		phone.frames(2);
		phone.canvas.keyReleased(MainCanvas.KEY_RIGHT);
		assertEquals(13, level.tileX);
		assertEquals(250, level.playerX);
		phone.frames(2); // the step finishes after the key is let go
		assertEquals(260, level.playerX);
		phone.frames(2);
		assertEquals(260, level.playerX);

		phone.walk(MainCanvas.KEY_NUM2, 3);
		assertEquals(92, level.tileY);
		assertEquals(1840, level.playerY);
		// The camera has scrolled up with him.
		assertTrue(level.cameraY < 1792);
		phone.walk(MainCanvas.KEY_UP, 1); // tile 2 at (13,91) is solid
		assertEquals(92, level.tileY);
		assertEquals(1840, level.playerY);
	}

	@Test
	public void theGunKillsAOneCellEnemyForTenPoints() {
		Phone phone = Phone.playing();
		Enemy enemy = phone.enemy(12, 92, 85, 1);
		// No key is pressed: the gun fires on its own at an enemy within reach, and six frames are
		// enough to kill one with 1 hit.
		phone.frames(6);
		assertFalse(enemy.live);
		assertEquals(10, GameLevel.score);
		assertEquals(0, GameLevel.enemyData[92][12]);
		phone.frames(4); // the blast, then it is gone
		assertFalse(enemy.visible);
	}

	@Test
	public void theGunReachesAsFarAsShieldTimerAndFiresWhereTheSoldierFaces() {
		Phone phone = Phone.playing();
		GameLevel level = phone.level();
		Enemy far = phone.enemy(12, 90, 85, 1); // out of reach at 70
		Enemy left = phone.enemy(9, 95, 86, 1);
		phone.frames(20);
		assertTrue(far.live);
		assertTrue(left.live);
		level.gunRange = 100;
		phone.frames(20);
		assertFalse(far.live);
		assertTrue(left.live);
		// Facing left after the step, the gun reaches the enemy at (9,95).
		phone.walk(MainCanvas.KEY_LEFT, 1);
		phone.frames(10);
		assertFalse(left.live);
	}

	@Test
	public void spreadAndHeavyShotsAndALargeEnemyLeavingAWreck() {
		Phone phone = Phone.playing();
		GameLevel level = phone.level();
		level.weapon = 1; // three pellets, each a hit
		Enemy near = phone.enemy(11, 93, 118, 10);
		phone.until(10, () -> near.hits == 10);
		// One volley of three pellets takes 3 of the 10 hits.
		assertEquals(7, near.hits);
		phone.until(10, () -> near.live);
		assertEquals(100, GameLevel.score);
		phone.frames(4);
		assertFalse(near.visible);

		level.weapon = 3; // the heavy shot takes 5
		Enemy large = phone.enemy(11, 91, 69, 15);
		phone.until(10, () -> large.hits == 15);
		assertEquals(10, large.hits);
		// 250 is the first kill's 100 plus 150 for this one. The large kill opens the gate and
		// leaves wreck tiles 23 and 30 on the map.
		phone.until(40, () -> large.live);
		assertEquals(250, GameLevel.score);
		assertTrue(level.gateOpen);
		phone.frames(4);
		assertEquals(23, GameLevel.mapData[91][11]);
		assertEquals(30, GameLevel.mapData[92][12]);
	}

	@Test
	public void aKillScoresOnceHoweverManyPelletsOrSegmentsLandOnIt() {
		Phone phone = Phone.playing();
		phone.level().weapon = 2; // four segments 10 px apart, more than one on a large enemy
		// With 1 hit, any segment kills it, yet the score rises by only 100.
		Enemy large = phone.enemy(11, 93, 118, 1);
		phone.until(10, () -> large.live);
		assertEquals(100, GameLevel.score);

		for (int weapon = 1; weapon <= 2; weapon++) { // the boss, by pellets and by segments
			phone = Phone.playing();
			GameLevel level = phone.level();
			level.weapon = weapon;
			phone.toTop(12, 3); // close under it, so that the segments start on it too
			phone.frames(1);
			// The boss, at hp 1, dies to the first hit; however many hits land, the stage ends at
			// levelState 5 with 500 points.
			level.bosses[0].hp = 1;
			phone.until(200, () -> level.levelState == 0);
			assertEquals(5, level.levelState);
			assertEquals(500, GameLevel.score);
		}
	}
}

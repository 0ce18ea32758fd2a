/*
 * These tests load each of the six stages and check its layout and enemy routes, then play the
 * boss fights through to the next stage and to the ending. Stages are loaded through resetStage,
 * which fills the static map, enemy and tile tables in GameLevel and the enemy lists and routes on
 * the level object. Phone.until keeps advancing frames while its condition holds, for up to 200
 * frames, so the assertion after it sees the first frame on which the condition failed.
 */
package wolf;

import static org.junit.Assert.*;

import org.junit.Test;

/** The stages as they load, the boss at the top of each, and the ending. */
public class StageTest {

	/**
	 * Map rows and columns per stage, in stage order; stage 3 is shorter and wider.
	 */
	static final int[][] SIZES = { { 100, 17 }, { 100, 17 }, { 100, 17 }, { 75, 26 }, { 100, 17 }, { 60, 17 } };

	@Test
	public void everyStageLoadsWithItsSizeStartEnemiesPickupsAndRoutes() {
		Phone phone = Phone.playing();
		GameLevel level = phone.level();
		for (int stage = 0; stage < 6; stage++) {
			// Counts and routes are cleared first, so every check below sees only what the new
			// stage loaded.
			level.enemyCount = 0;
			level.pickupCount = 0;
			level.routeMoves = level.routeShoot = level.routeTurn = level.routeBomb = null;
			level.resetStage(stage);
			assertEquals(SIZES[stage][0], GameLevel.mapRows);
			assertEquals(SIZES[stage][1], GameLevel.mapCols);
			assertEquals(SIZES[stage][0], GameLevel.enemyData.length);
			// The start tile must be no solid tile and must hold no enemy.
			byte start = GameLevel.mapData[level.tileY][level.tileX];
			for (int k = 0; k < GameLevel.solidTiles.length; k++) {
				assertNotEquals(GameLevel.solidTiles[k], start);
			}
			assertEquals(0, GameLevel.enemyData[level.tileY][level.tileX]);
			assertTrue(level.enemyCount >= 5);
			assertTrue(level.pickupCount >= 3);
			byte[][] routes = { level.routeMoves, level.routeShoot, level.routeTurn, level.routeBomb };
			for (int route = 0; route < 4; route++) {
				assertTrue(routes[route].length > 0);
				for (int i = 0; i < routes[route].length; i++) {
					assertTrue(routes[route][i] < level.enemyCount);
				}
			}
			// The first enemy on the bomb route is of kind 4 and never moves.
			assertEquals(4, level.enemies[level.routeBomb[0]].kind);
			assertFalse(level.enemies[level.routeBomb[0]].mobile);
		}
	}

	@Test
	public void theFirstStageBuildsEachEnemyCodeAsLoadStageNamesIt() {
		Phone phone = Phone.playing();
		GameLevel level = phone.level();
		int[] codes = new int[level.enemyCount];
		for (int i = 0; i < level.enemyCount; i++) {
			Enemy enemy = level.enemies[i];
			codes[i] = enemy.code;
			if (enemy.code == 130) {
				assertTrue(enemy.flipX);
			}
			if (enemy.kind == 4) {
				assertFalse(enemy.mobile);
			}
		}
		java.util.Arrays.sort(codes);
		// Sorted, so only the set of codes is checked, not their order; 85 appears twice.
		assertArrayEquals(new int[] { 69, 81, 85, 85, 86, 87, 88, 89, 90, 91, 92, 118, 122, 130 }, codes);
	}

	@Test
	public void theBossAppearsMovesFightsAndItsDefeatStartsTheNextStage() {
		Phone phone = Phone.playing();
		GameLevel level = phone.level();
		phone.toTop(12, 5);
		phone.frames(1);
		Enemy boss = level.bosses[0];
		assertTrue(boss.onScreen);
		assertTrue(boss.moving);
		// The boss enters one step below the y value in its first stats row.
		assertEquals(Enemy.stats[0][2] + 1, boss.posY);
		int x = boss.posX;
		phone.frames(2);
		assertNotEquals(x, boss.posX);
		assertEquals(50, boss.hp);
		// Runs until the first hit lands: the gun takes one point, from 50 to 49.
		phone.until(200, () -> boss.hp == 50);
		assertEquals(49, boss.hp); // the gun
		phone.until(200, () -> !boss.blinking);
		// Health is expected to read 2 once the boss's shell has hit.
		assertEquals(2, GameLevel.health); // the boss's shell
		int score = GameLevel.score;
		boss.hp = 1;
		// With hp at 1 the next hit defeats it; the play state 0 gives way to 5, and the boss is
		// worth 500 points.
		phone.until(200, () -> level.levelState == 0);
		assertEquals(5, level.levelState);
		assertEquals(score + 500, GameLevel.score);
		phone.frames(20);
		assertEquals(1, GameLevel.stage);
		// Twenty frames later the stage number has moved to 1 and state 1 shows mission complete;
		// eight more frames open the new stage at column 4, row 97.
		assertEquals(1, level.levelState); // mission complete
		phone.frames(8);
		assertEquals(2, level.levelState);
		assertEquals(4, level.tileX);
		assertEquals(97, level.tileY);
	}

	@Test
	public void aGrenadeOnTheBossAlsoCounts() {
		Phone phone = Phone.playing();
		GameLevel level = phone.level();
		phone.toTop(3, 5);
		phone.frames(1);
		Enemy boss = level.bosses[0];
		boss.hp = 5;
		// A gun range of 10 keeps the gun from hitting, so any damage comes from the grenade.
		level.gunRange = 10; // the gun keeps to point blank
		phone.press(MainCanvas.KEY_FIRE); // lands on (3,1)
		// Stops as soon as the defeat changes the state, or after 40 frames.
		for (int i = 0; i < 40 && level.levelState == 0; i++) {
			boss.posX = 40; // held over the landing spot
			phone.frames(1);
		}
		assertEquals(5, level.levelState);
		assertEquals(500, GameLevel.score);
	}

	@Test
	public void afterTheSixthBossTheEndingThenTheRankScreenWithTheScore() throws Exception {
		RankTableTest.storeRanks(900, 700, 500, 300, 100);
		Phone phone = Phone.playing(5);
		GameLevel level = phone.level();
		assertEquals(60, GameLevel.mapRows);
		phone.toTop(8, 5);
		phone.frames(1);
		// The sixth boss is worth 1000 points; the score starts at 0 here.
		level.bosses[5].hp = 1;
		phone.until(200, () -> level.levelState == 0);
		assertEquals(1000, GameLevel.score);
		phone.frames(20);
		// State 3 is the ending, which runs 244 frames before the screen manager takes over and
		// then the rank screen.
		assertEquals(3, level.levelState);
		phone.frames(244);
		assertSame(phone.canvas.screenManager, phone.canvas.currentScreen);
		phone.frames(2);
		RankScreen rank = phone.canvas.rankScreen;
		assertSame(rank, phone.canvas.currentScreen);
		assertEquals(1, rank.state); // 1000 beats the fifth: name entry
		assertEquals(999, rank.newScore);
	}
}

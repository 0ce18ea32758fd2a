/*
 * Checks the first stage's map through Phone: grenades with their rubble and fires, mines, enemy
 * cells, pickups and the tank. Each test starts a fresh MIDlet with the game's statics reset.
 */
package wolf;

import static org.junit.Assert.*;

import org.junit.Test;

/** Grenades, mines and enemy cells, pickups and the tank on the first stage. */
public class FieldTest {

	static final int UP = MainCanvas.KEY_UP, DOWN = MainCanvas.KEY_DOWN;
	static final int LEFT = MainCanvas.KEY_LEFT, RIGHT = MainCanvas.KEY_RIGHT;

	@Test
	public void aGrenadeTurnsABreakableWallIntoRubble() {
		Phone phone = Phone.playing();
		GameLevel level = phone.level();
		assertEquals(9, GameLevel.mapData[91][12]);
		// NUM5 throws a grenade, one of the ten; the test then waits, at most 100 frames, for the
		// wall at (12,91) to change.
		phone.press(MainCanvas.KEY_NUM5);
		assertEquals(9, level.grenades);
		phone.until(100, () -> GameLevel.mapData[91][12] == 9);
		assertEquals(10, GameLevel.mapData[91][12]);
		phone.frames(20);
		assertFalse(level.hitDrawn);
	}

	@Test
	public void aGrenadeBurnsInRingsStartsFiresAndHurtsEnemies() {
		Phone phone = Phone.playing();
		GameLevel level = phone.level();
		phone.walk(LEFT, 1);
		Enemy enemy = phone.enemy(7, 94, 85, 5);
		phone.press(MainCanvas.KEY_FIRE); // lands on the 28 at (7,95)
		// until stops as soon as either flag is set, or after 40 frames.
		phone.until(40, () -> level.shooting || level.hitDrawn);
		phone.frames(40);
		assertEquals(19, GameLevel.mapData[95][7]);
		assertEquals(19, GameLevel.mapData[95][8]); // 6 beside it
		assertEquals(19, GameLevel.mapData[94][8]); // 60 on the diagonal
		assertEquals(19, GameLevel.mapData[93][9]); // 6 two out
		assertEquals(3, level.itemCount); // fires at 33 (7,96), 32 (8,93), 31 (9,94)
		assertFalse(enemy.live);
		assertEquals(10, GameLevel.score);
	}

	@Test
	public void aHardTileTakesOnlyTheSmallHit() {
		Phone phone = Phone.playing();
		GameLevel level = phone.level();
		level.gunRange = 10; // the gun keeps to point blank
		GameLevel.mapData[91][12] = 2;
		Enemy enemy = phone.enemy(12, 91, 85, 50);
		phone.press(MainCanvas.KEY_FIRE);
		phone.until(100, () -> !level.hitting);
		assertFalse(level.hitDrawn);
		phone.frames(4);
		assertEquals(2, GameLevel.mapData[91][12]);
		// The enemy on the hard tile loses 5 of its 50 hits, and the tile stays 2.
		assertEquals(45, enemy.hits);
	}

	@Test
	public void minesHurtAndTheThirdHitCostsALifeThenTheSoldierFallsAndBlinks() {
		Phone phone = Phone.playing();
		GameLevel level = phone.level();
		phone.walk(RIGHT, 2); // the mine at (14,95) blocks
		// Blocked at 13, the soldier still loses one health to the mine.
		assertEquals(13, level.tileX);
		assertEquals(2, GameLevel.health);
		phone.frames(4);
		assertEquals(19, GameLevel.mapData[95][14]);
		phone.walk(RIGHT, 2);
		assertEquals(14, level.tileX);
		assertEquals(1, GameLevel.health);
		// Two more steps take health to 0: a life goes and health is back at 3.
		phone.walk(RIGHT, 1);
		phone.walk(RIGHT, 1);
		assertEquals(1, GameLevel.lives);
		assertEquals(3, GameLevel.health);
		assertTrue(level.dying);
		// until paints while its condition holds, so this waits for alive to drop and the next
		// waits for dying to end, each for at most 100 frames.
		phone.until(100, () -> !level.alive);
		assertTrue(level.dying); // blinking
		phone.until(100, () -> level.dying);
		assertFalse(level.dying);
	}

	@Test
	public void anEnemyCellBlocksAndHurts() {
		Phone phone = Phone.playing();
		GameLevel level = phone.level();
		phone.enemy(12, 94, 86, 50);
		phone.walk(UP, 1);
		assertEquals(95, level.tileY);
		assertEquals(2, GameLevel.health);
	}

	@Test
	public void pickupsOnTheWayAndWhatTheyGive() {
		Phone phone = Phone.playing();
		GameLevel level = phone.level();
		phone.walk(DOWN, 2);
		phone.walk(RIGHT, 1); // 103 blocks
		assertEquals(12, level.tileX);
		phone.walk(LEFT, 5);
		assertEquals(100, level.gunRange); // 93
		phone.walk(LEFT, 1);
		assertEquals(1, level.weapon); // 94
		phone.walk(LEFT, 1);
		assertEquals(2, level.weapon); // 95
		level.weapon = 3;
		phone.walk(LEFT, 1);
		assertEquals(20, GameLevel.score); // 96 owned
		GameLevel.health = 2;
		phone.walk(LEFT, 1);
		assertEquals(3, GameLevel.health); // 97
		phone.walk(LEFT, 1);
		assertEquals(70, GameLevel.score); // 98
		// Pickups 1 to 6 are emptied once taken.
		for (int i = 0; i < 6; i++) {
			assertNull(level.pickups[i + 1]);
		}
	}

	@Test
	public void theTankBoardsFlattensCrushesAndIsLostOnMines() {
		Phone phone = Phone.playing();
		GameLevel level = phone.level();
		phone.walk(LEFT, 1);
		phone.walk(UP, 6);
		assertTrue(level.inTank);
		assertEquals(3, level.weapon);
		assertEquals(10, level.tankHp);
		assertEquals(10, level.tileX);
		assertEquals(88, level.tileY);
		phone.walk(UP, 2);
		assertEquals(22, GameLevel.mapData[86][10]); // 11 flattened
		phone.walk(UP, 2);
		assertEquals(22, GameLevel.mapData[85][11]); // 12
		assertEquals(22, GameLevel.mapData[84][10]); // 62
		Enemy crushed = null;
		// Finds the enemy the stage placed at (11,81), so the test can see the tank crush it.
		for (int i = 0; i < level.enemyCount; i++) {
			if (level.enemies[i].tileX == 11 && level.enemies[i].tileY == 81) {
				crushed = level.enemies[i];
			}
		}
		phone.walk(UP, 3); // over the 85 at (11,81)
		assertEquals(81, level.tileY);
		assertFalse(crushed.live);
		phone.walk(UP, 1); // the mine at (11,80)
		assertEquals(81, level.tileY);
		assertEquals(8, level.tankHp);
		// With 2 armour left, the next mine ends the ride and the weapon goes back to 0.
		level.tankHp = 2;
		phone.walk(UP, 1);
		assertFalse(level.inTank);
		assertEquals(0, level.weapon);
		phone.frames(4);
		assertEquals(23, GameLevel.mapData[81][10]);
		assertEquals(30, GameLevel.mapData[82][11]);
	}
}

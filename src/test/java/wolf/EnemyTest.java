/*
 * Plays each enemy route on the first stage through Phone and checks shots and their hurt rules,
 * stepping on the grid, facing, and the death blast.
 */
package wolf;

import static org.junit.Assert.*;

import org.junit.Test;

/** Enemies by their routes, and the boss. */
public class EnemyTest {

	@Test
	public void aShooterFiresAtTheSoldierAndHurtsHim() {
		Phone phone = Phone.playing();
		Enemy shooter = phone.enemy(8, 93, 87, 50);
		// Route 2 fires once timer reaches 30; the wait allows for the shot's flight before health
		// drops.
		shooter.setRoute(2);
		phone.until(80, () -> GameLevel.health == 3);
		assertEquals(2, GameLevel.health);
	}

	@Test
	public void noHitWhileTheSoldierIsDyingOrInTheTank() {
		Phone phone = Phone.playing();
		GameLevel level = phone.level();
		Enemy shooter = phone.enemy(8, 93, 87, 50);
		shooter.setRoute(2);
		// With dying set, hurtSoldier refuses every hit, so health stays 3 through two firing
		// cycles.
		level.dying = true;
		level.deadFrame = 10; // blinking after the fall
		level.deadTimer = -100;
		phone.frames(70);
		assertEquals(3, GameLevel.health);
		level.dying = false;
		level.inTank = true;
		phone.frames(70);
		assertEquals(3, GameLevel.health);
	}

	@Test
	public void aMoverStepsWithItsCellsAndTurnsAtAWall() {
		Phone phone = Phone.playing();
		phone.level().gunRange = 10; // the gun keeps to point blank
		// A solid tile at column 10 stops the mover at 11. Its other three cells, 66 to 68, are
		// filled by hand, since one enemy covers four.
		GameLevel.mapData[92][10] = 7;
		Enemy mover = phone.enemy(12, 92, 65, 10);
		GameLevel.enemyData[92][13] = 66;
		GameLevel.enemyData[93][12] = 67;
		GameLevel.enemyData[93][13] = 68;
		// Code 118 makes it large while the grid keeps 65 to 68, so the test shows the cells
		// moving as they are.
		mover.code = 118;
		mover.setRoute(1);
		// Eight frames make one step: flipX starts false, so the mover goes left to column 11 with
		// its cells.
		phone.frames(8);
		assertEquals(11, mover.tileX);
		assertEquals(65, GameLevel.enemyData[92][11]);
		assertEquals(68, GameLevel.enemyData[93][12]);
		assertEquals(0, GameLevel.enemyData[92][13]);
		assertEquals(0, GameLevel.enemyData[93][13]);
		phone.frames(8); // the wall at (10,92) turns it
		assertEquals(11, mover.tileX);
		assertTrue(mover.flipX);
		phone.frames(8);
		assertEquals(12, mover.tileX);
		assertEquals(66, GameLevel.enemyData[92][13]);
	}

	@Test
	public void aTurnerFacesTheSoldierAndABomberHurtsOnlyWhereItLands() {
		Phone phone = Phone.playing();
		phone.level().gunRange = 10; // the gun keeps to point blank
		Enemy turner = phone.enemy(15, 92, 88, 50);
		turner.setRoute(3);
		Enemy bomber = phone.enemy(14, 91, 89, 50);
		bomber.setRoute(4);
		bomber.mobile = false;
		phone.frames(31); // thrown at the soldier's square
		assertFalse(turner.flipX);
		assertFalse(turner.flipY);
		// The soldier steps aside before the bomb lands; a bomb hurts only at its aim point, so
		// health stays 3.
		phone.walk(MainCanvas.KEY_LEFT, 1);
		phone.frames(20);
		assertEquals(3, GameLevel.health);
		phone.frames(40); // the next one, with the soldier standing still
		assertEquals(2, GameLevel.health);
		phone.walk(MainCanvas.KEY_UP, 4);
		assertTrue(turner.flipY);
	}

	@Test
	public void aKilledEnemyLeavesTheGridAndGoesInvisible() {
		Phone phone = Phone.playing();
		GameLevel level = phone.level();
		Enemy large = phone.enemy(14, 89, 81, 10);
		GameLevel.enemyData[89][15] = 82;
		GameLevel.enemyData[90][14] = 83;
		GameLevel.enemyData[90][15] = 84;
		// The blast has four frames: the enemy is visible through the third and gone on the
		// fourth, with all four of its cells cleared.
		large.live = false; // as a blast or the tank leaves it
		phone.frames(3);
		assertTrue(large.visible);
		phone.frames(1);
		assertFalse(large.visible);
		for (int cell = 0; cell < 4; cell++) {
			assertEquals(0, GameLevel.enemyData[89 + cell / 2][14 + cell % 2]);
		}
		assertEquals(0, level.levelState);
	}
}

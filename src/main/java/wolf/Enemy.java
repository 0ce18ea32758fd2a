/*
 * Runs one grid enemy, pickup or boss per instance for GameLevel. drawEnemy advances a grid
 * enemy's route and paints it, drawAttack lets shooters and bombers fire through the shared shot
 * fields, drawPickup paints pickups, and move with drawBoss drives the boss. Grid enemies keep
 * their cells in the static GameLevel.enemyData, which they rewrite when they step and clear when
 * their blast ends. Hits on the soldier go through hurtSoldier, which changes GameLevel's health,
 * lives and state. setRoute must be called before the frames that should act on a route, since the
 * routes bits gate what each frame does.
 */
package wolf;

/**
 * One thing on the enemy grid of GameLevel: an enemy (69, 81, 85 to 92, and 118, 122, 130 for
 * 65, 73, 77), a pickup (93 to 99, 103 to 105), or, in GameLevel.bosses, the boss of a stage.
 */
public class Enemy {

	/**
	 * One row per stage for the boss: its screen x, its speed in px per frame, and its y.
	 */
	static short[][] stats = { { 58, 2, 10 }, { 58, 2, 10 }, { 58, 3, 10 },
			{ 58, 3, 10 }, { 58, 4, 10 }, { 58, 4, 10 } };

	MainCanvas canvas;

	int code;

	int tileX;

	int tileY;

	/**
	 * Set false once the enemy is killed; drawEnemy then plays its blast instead of its route.
	 */
	boolean live;

	/**
	 * Goes false when the fourth blast frame has been drawn.
	 */
	boolean visible;

	/**
	 * The last route set: 1 moves, 2 shoots, 3 turns to the soldier, 4 throws bombs.
	 */
	int kind;

	/**
	 * Counts frames in drawEnemy: a mover steps on every 8th, and drawAttack fires once it reaches
	 * 30 and then resets it. The boss counts it in drawBoss up to 25.
	 */
	int timer;

	/**
	 * Only a mobile enemy with route 1 steps.
	 */
	boolean mobile;

	/**
	 * The drawing transform: flipX mirrors the sprite, flipY turns it upside down. A mover walks
	 * right while flipX is set and left otherwise.
	 */
	boolean flipX;

	boolean flipY;

	int hits;

	/**
	 * 0 while intact; then the frame of its destruction.
	 */
	int state;

	// The boss: posX is a screen x, posY a map y (the boss fights at cameraY 0).
	int posX;

	int posY;

	int hp;

	boolean onScreen;

	boolean alive;

	/**
	 * Where move puts the boss while velX is 0; spawnY is also the top of its 20 px bob.
	 */
	int spawnX;

	int spawnY;

	int velX;

	int velY;

	/**
	 * Set by drawBoss when its shot hurts the soldier; blinkTimer cycles 0 to 3 while it lasts.
	 */
	boolean blinking;

	int blinkTimer;

	boolean moving;

	// one bit per route set, 1 << route
	private int routes;

	/**
	 * Frames of blinking left, counted down from 20.
	 */
	private int blinkLeft;

	// the shot in flight: start, distance, and step of shotSteps (0: none)
	private int shotX;

	private int shotY;

	private int shotDx;

	private int shotDy;

	private int shotStep;

	private int shotSteps;

	public Enemy(MainCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Sets placement only; mobile, hits and routes are left to the caller, as Phone.enemy shows.
	 */
	public void init(int row, int col, int code) {
		this.tileY = row;
		this.tileX = col;
		this.code = code;
		this.live = true;
		this.visible = true;
	}

	public void setRoute(int route) {
		this.kind = route;
		// routes keeps every route ever set, so an enemy given 1 and then 2 both moves and shoots,
		// while kind keeps only the last.
		this.routes |= 1 << route;
	}

	/**
	 * Codes that cover 2x2 cells from their tile.
	 */
	private boolean isLarge() {
		return this.code == 69 || this.code == 81 || this.code == 106 || this.code == 110
				|| this.code == 114 || (this.code >= 118 && this.code <= 122)
				|| this.code == 126 || this.code == 130 || this.code == 134;
	}

	/**
	 * Acts on its route and draws itself; once killed, it plays four blast frames, then its cells
	 * leave the enemy grid and it turns invisible.
	 */
	public void drawEnemy(int playerTileX, int playerTileY, int cameraX, int cameraY) {
		GameLevel level = this.canvas.gameScreen;
		// cells is the side in tiles, 2 for a large code, which makes size 40 px; otherwise 20 px.
		int cells = isLarge() ? 2 : 1;
		int size = cells * 20;
		if (!this.live) {
			// The 28 px blast is centred on the enemy: for a large one, 20 - 14 = 6 px in from its
			// corner. state picks the frame row in effectImage.
			this.canvas.drawSpriteClipped(this.tileX * 20 - cameraX + size / 2 - 14, this.tileY * 20
					- cameraY + size / 2 - 14, 28, 28, 0, this.state * 28, 0, level.effectImage);
			this.state++;
			if (this.state >= 4) {
				// Clears every cell it covered, four for a large code, so no code of it stays on
				// the grid.
				for (int i = 0; i < cells * cells; i++) {
					GameLevel.enemyData[this.tileY + i / cells][this.tileX + i % cells] = 0;
				}
				this.visible = false;
			}
			return;
		}
		this.timer++;
		// Bit 2 is route 1, the movers; stepping on every 8th frame gives one tile per 8 frames.
		if ((this.routes & 2) != 0 && this.mobile && this.timer % 8 == 0) {
			step(cells, playerTileX, playerTileY);
		}
		// Bit 8 is route 3: the sprite is mirrored while the soldier is to its right and upside
		// down while he is above.
		if ((this.routes & 8) != 0) {
			this.flipX = playerTileX > this.tileX;
			this.flipY = playerTileY < this.tileY;
		}
		// enemy.png: 2x2 sprites on row 0, 40 px apart; one-cell sprites on row 40, 20 px apart.
		// A flip mirrors the whole sheet, so the source offset is mirrored with it.
		int srcX = cells == 2 ? (this.code - 65) / 4 % 8 * 40 : (this.code - 85) * 20;
		int srcY = cells == 2 ? 0 : 40;
		int style = 0;
		if (this.flipX) {
			// Mirrors the offset with the sheet: a 2x2 sprite at x 40 is read from width - 80.
			srcX = level.enemyImage.width - srcX - size;
			style = 8192;
		}
		if (this.flipY) {
			srcY = level.enemyImage.height - srcY - size;
			// With both flips the style is 180, a half turn, rather than the two flags combined.
			style = this.flipX ? 180 : 16384;
		}
		this.canvas.drawSpriteClipped(this.tileX * 20 - cameraX, this.tileY * 20 - cameraY, size,
				size, style, srcX, srcY, level.enemyImage);
	}

	/**
	 * One tile along its facing onto free tiles, its cells in the enemy grid moving with it; a
	 * blocked step turns it round.
	 */
	private void step(int cells, int playerTileX, int playerTileY) {
		byte[][] grid = GameLevel.enemyData;
		// x is the new left column: one to the right while flipX is set, one to the left
		// otherwise.
		int x = this.tileX + (this.flipX ? 1 : -1);
		// The whole footprint must stay within the mapCols columns.
		boolean free = x >= 0 && x + cells <= GameLevel.mapCols;
		for (int i = 0; free && i < cells * cells; i++) {
			int r = this.tileY + i / cells;
			int c = x + i % cells;
			// Cells the enemy already covers count as free, so a 2x2 enemy is not stopped by its
			// own other column.
			boolean own = c >= this.tileX && c < this.tileX + cells;
			// The soldier's tile also blocks the step.
			free = (own || grid[r][c] == 0) && (r != playerTileY || c != playerTileX);
			// Any solid tile under the new footprint blocks it.
			for (int k = 0; free && k < GameLevel.solidTiles.length; k++) {
				free = GameLevel.mapData[r][c] != GameLevel.solidTiles[k];
			}
		}
		if (!free) {
			// A blocked step only turns the enemy; it moves the other way on its next step, 8
			// frames later.
			this.flipX = !this.flipX;
			return;
		}
		// All cells are lifted out before any is written back, so an old and a new footprint that
		// overlap do not overwrite each other. Example: a 2x2 mover at column 12 stepping left
		// puts 65 at column 11 and 66 at column 12, and clears column 13.
		byte[] carried = new byte[cells * cells];
		for (int i = 0; i < carried.length; i++) {
			carried[i] = grid[this.tileY + i / cells][this.tileX + i % cells];
			grid[this.tileY + i / cells][this.tileX + i % cells] = 0;
		}
		this.tileX = x;
		for (int i = 0; i < carried.length; i++) {
			grid[this.tileY + i / cells][this.tileX + i % cells] = carried[i];
		}
	}

	/**
	 * Shooters fire at the soldier, bombers throw at where he stands; a bomb hurts only where it
	 * lands.
	 */
	public void drawAttack(int playerX, int playerY, int cameraX, int cameraY, int code, int tileX, int tileY) {
		// Only route 2 (bit 4, shooters) and route 4 (bit 16, bombers) attack.
		if ((this.routes & (4 | 16)) == 0) {
			return;
		}
		// One shot at a time: a new one fires only after the last has hit or reached its end, and
		// only once timer, which drawEnemy counts up, has reached 30.
		if (this.shotSteps == 0) {
			if (this.timer >= 30) {
				this.timer = 0;
				// Aimed from the centre of the tile given to the centre of the soldier's 20 px
				// square.
				int half = isLarge() ? 20 : 10;
				fire(tileX * 20 + half, tileY * 20 + half, playerX + 10, playerY + 10);
			}
		} else if (flyShot(playerX, playerY, cameraX, cameraY, (this.routes & 16) != 0)) {
			hurtSoldier();
		}
	}

	private void fire(int fromX, int fromY, int toX, int toY) {
		this.shotX = fromX;
		this.shotY = fromY;
		this.shotDx = toX - fromX;
		this.shotDy = toY - fromY;
		this.shotStep = 0;
		// 5 px a frame
		this.shotSteps = Math.max(Math.abs(this.shotDx), Math.abs(this.shotDy)) / 5 + 1;
	}

	/**
	 * Draws the shot one step on and tells whether it hit the soldier's 20 px square.
	 */
	private boolean flyShot(int playerX, int playerY, int cameraX, int cameraY, boolean bomb) {
		this.shotStep++;
		// Interpolates from the start point, so at step shotSteps the shot is exactly on its aim
		// point.
		int x = this.shotX + this.shotDx * this.shotStep / this.shotSteps;
		int y = this.shotY + this.shotDy * this.shotStep / this.shotSteps;
		this.canvas.drawSpriteClipped(x - cameraX - 3, y - cameraY - 3, 6, 6, 0, 160, 40,
				this.canvas.gameScreen.enemyImage);
		// A bomb counts only on its last step, where it lands; a shot counts at any step it is
		// inside the square. On a hit or on the last step the shot ends.
		boolean hit = (!bomb || this.shotStep == this.shotSteps) && x >= playerX
				&& x < playerX + 20 && y >= playerY && y < playerY + 20;
		if (hit || this.shotStep >= this.shotSteps) {
			this.shotSteps = 0;
		}
		return hit;
	}

	/**
	 * Costs the soldier what a hit in GameLevel.moveSoldier costs. The tank's armour stops enemy
	 * fire, and a dying soldier takes no hits.
	 */
	private boolean hurtSoldier() {
		GameLevel level = this.canvas.gameScreen;
		// Returns false, so drawBoss starts no blink.
		if (!level.alive || level.dying || level.inTank) {
			return false;
		}
		GameLevel.health -= 1;
		// Only when health reaches 0: a life goes, and health, weapon, gunRange and grenades are
		// reset. levelState becomes -1 once lives drop below 0.
		if (GameLevel.health == 0) {
			GameLevel.lives -= 1;
			level.dying = true;
			level.alive = false;
			level.weapon = 0;
			level.gunRange = 70;
			GameLevel.health = 3;
			level.grenades = 10;
			if (GameLevel.lives < 0) {
				level.levelState = -1;
			}
		}
		return true;
	}

	/**
	 * Draws a pickup's icon from goods.png: 20 px icons on rows 160 and 180, and the tank, 99,
	 * over 2x2 tiles.
	 */
	public void drawPickup(int cameraX, int cameraY) {
		if (this.code == 99) {
			this.canvas.drawSpriteClipped(this.tileX * 20 - cameraX, this.tileY * 20 - cameraY, 40,
					40, 0, 120, 20, this.canvas.gameScreen.hudImage);
		} else {
			// Codes 93 to 98 give icons 0 to 5, and 103 to 105 give 6 to 8, eight to a row. So 104
			// is icon 7 at x 140 on row 160, and 105 is icon 8 at x 0 on row 180.
			int icon = this.code < 100 ? this.code - 93 : this.code - 97;
			this.canvas.drawSpriteClipped(this.tileX * 20 - cameraX, this.tileY * 20 - cameraY, 20,
					20, 0, icon % 8 * 20, 160 + icon / 8 * 20, this.canvas.gameScreen.hudImage);
		}
	}

	/**
	 * The boss enters at its stats row (resetStage zeroes velX) and sweeps the screen from side to
	 * side, bobbing 20 px.
	 */
	public void move(int playerX, int playerY, int cameraX, int cameraY, int stage) {
		// velX 0 means the boss has not yet entered: it is put at its spawn with a speed from
		// stats[stage][1], for example 3 on stage 2.
		if (this.velX == 0) {
			this.posX = this.spawnX;
			this.posY = this.spawnY;
			this.velX = stats[stage][1];
			this.velY = 1;
		}
		this.moving = this.alive;
		this.posX += this.velX;
		// Bounces off the screen edges, 60 px being the boss's width. With a 176 px screen, posX
		// 116 at velX 2 reaches 118, which turns velX to -2 and moves posX back to 114.
		if (this.posX < 0 || this.posX > GameScreen.screenWidth - 60) {
			this.velX = -this.velX;
			this.posX += 2 * this.velX;
		}
		this.posY += this.velY;
		// posY bobs between spawnY and spawnY + 20, turning at either end.
		if (this.posY <= this.spawnY || this.posY >= this.spawnY + 20) {
			this.velY = -this.velY;
		}
	}

	/**
	 * Draws the boss, 60x60 from tank.png, and fires at the soldier every 25 frames. A hit makes
	 * him blink for 20 frames, and the boss holds its fire meanwhile.
	 */
	public void drawBoss(int playerX, int playerY, int cameraX, int cameraY, int index) {
		// Drawn at screen x posX; only y is shifted by the camera.
		this.canvas.drawSpriteClipped(this.posX, this.posY - cameraY, 60, 60, 0, 0, 0,
				this.canvas.gameScreen.tankImage);
		if (this.blinking) {
			// blinkTimer runs 0 to 3 for the flicker, and the fire timer does not advance while it
			// lasts.
			this.blinkTimer = (this.blinkTimer + 1) % 4;
			this.blinkLeft--;
			if (this.blinkLeft <= 0) {
				this.blinking = false;
				this.blinkTimer = 0;
			}
		} else if (this.shotSteps == 0) {
			this.timer++;
			if (this.timer >= 25) {
				this.timer = 0;
				// The shot starts in map coordinates: posX plus cameraX, 30 px in and 50 px down.
				fire(this.posX + cameraX + 30, this.posY + 50, playerX + 10, playerY + 10);
			}
		}
		// Blinks only when hurtSoldier took the hit, so a shot at a soldier who is dying or in the
		// tank starts no blink.
		if (this.shotSteps > 0 && flyShot(playerX, playerY, cameraX, cameraY, false) && hurtSoldier()) {
			this.blinking = true;
			this.blinkLeft = 20;
		}
	}
}

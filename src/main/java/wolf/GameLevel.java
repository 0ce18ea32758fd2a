/*
 * Runs one stage of a tile-based game: it loads the stage's tile grid, spawn grid and enemy route
 * lists from resources, walks the player cell by cell, scrolls the camera, and draws the map,
 * pickups, enemies, boss, effects and HUD. render is the per-frame entry and branches on
 * levelState. onKey feeds it moveDir and the shot state, which moveSoldier and drawShot then use.
 * The static grids mapData and enemyData are shared, and movement and blasts rewrite mapData in
 * place. attach must follow the constructor before the first frame, because it fetches the images
 * in queue order, builds the bosses and loads the stage.
 */
package wolf;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class GameLevel extends GameScreen {

	/**
	 * Fetched first in attach, so it holds the image from soldier.png. drawSoldier takes the 20x20
	 * soldier frames, the fall frames and the tank turret from it.
	 */
	public ImageFrame soldierImage;

	/**
	 * Second image fetched in attach, so it pairs with goods.png. It supplies the HUD icons and
	 * bars, the digit glyphs starting at source x 52, both shot sprites and the tank hull frames.
	 */
	public ImageFrame hudImage;

	/**
	 * Drawn only in state 5, where its cut-outs form the wreck at deathX, deathY.
	 */
	public ImageFrame tankImage;

	/**
	 * Effect strip with 28x28 flash frames along y 0, growing frames 30 + 5 * step wide along y
	 * 28, and 20x20 hit frames from x 120.
	 */
	public ImageFrame effectImage;

	/**
	 * Split into left and right halves that slide together in state -1.
	 */
	public ImageFrame gameOverImage;

	public ImageFrame enemyImage;

	/**
	 * Tile sheet read by drawMap; each cell is 20x20, and tileCoords gives the source cell.
	 */
	public ImageFrame mapImage;

	public ImageFrame pauseImage;

	public ImageFrame winImage;

	/**
	 * Tiled 26 times at 8 px steps across y 62 behind the ending text.
	 */
	public ImageFrame labelImage;

	public Image bgImage = null;

	public Image iconImage = null;

	/**
	 * Static tile grid of the current stage, indexed [row][col] with 20 px cells. Tank moves,
	 * blasts and repairGate rewrite cells in place, so drawMap shows the change on the next frame.
	 */
	public static byte[][] mapData = null;

	/**
	 * Static grid of spawn and trap codes, loaded beside mapData. loadStage turns its codes into
	 * enemies and pickups, and moveSoldier checks it against trapTiles.
	 */
	public static byte[][] enemyData = null;

	/**
	 * Grid width and height in cells, taken from mapData in loadStage and used to clamp movement,
	 * the camera and the blast rings.
	 */
	public static int mapCols = 0;

	public static int mapRows = 0;

	public static short[] tileFrames = null;

	/**
	 * Indexed by moveDir: 0 none, 1 up, 2 down, 3 left, 4 right, matching keys -1 to -4 in
	 * onKey.
	 */
	public static int[] dirX = { 0, 0, 0, -1, 1 };

	/**
	 * Vertical part of each direction; screen y grows downward, so up is -1.
	 */
	public static int[] dirY = { 0, -1, 1, 0, 0 };

	/**
	 * Tile codes that stop the soldier on foot; moveSoldier undoes the step onto any of them.
	 */
	public static byte[] solidTiles = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,
			14, 15, 16, 17, 18, 25, 28, 31, 32, 33, 34, 35, 37, 38, 39, 40, 41,
			42, 43, 44, 45, 46, 47, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59,
			60, 61, 62, 63 };

	/**
	 * Codes checked against each of the tank's four cells. Besides the codes in solidTiles it
	 * holds 27 and 36. Codes 11, 12 and 62 do not stop the tank; they are rewritten to 22 under it
	 * instead.
	 */
	public static byte[] blockTiles = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,
			14, 15, 16, 17, 18, 25, 27, 28, 31, 32, 33, 34, 35, 36, 37, 38, 39,
			40, 41, 42, 43, 44, 45, 46, 47, 49, 50, 51, 52, 53, 54, 55, 56, 57,
			58, 59, 60, 61, 62, 63 };

	/**
	 * Indexed by tile code, gives the cell number inside mapImage. drawMap turns that number into
	 * source pixels, with a row length picked by tileRotation.
	 */
	public static byte[] tileCoords = { 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
			11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27,
			28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44,
			45, 46, 47, 42, 47, 5, 43, 3, 2, 44, 45, 1, 39, 8, 0, 11, 7, 9, 42 };

	/**
	 * Transform value per tile code, passed unchanged to drawSpriteClipped by drawMap. Values 90
	 * and 270 also switch the sheet lookup to 8 cells per row instead of 6.
	 */
	public static int[] tileRotation = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16384, 180, 8192, 16384,
			8192, 8192, 180, 16384, 8192, 270, 90, 8192, 8192, 8192, 8192, 90 };

	/**
	 * enemyData codes that act as hazards for movement. On foot, any of them costs a hit and
	 * undoes the step. In the tank, codes 85 to 92 cost the enemies standing in the tank's four
	 * cells a hit, and the other codes block the tank.
	 */
	public static byte[] trapTiles = { 65, 66, 67, 68, 69, 70, 71, 72, 73, 74,
			75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91,
			92, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117,
			118, 119, 120, 121 };

	/**
	 * One title per stage, drawn in state 2 with stage as the index, so it needs an entry for each
	 * of stages 0 to 5.
	 */
	private String[] stageTitles = { "第一关： 勇 士 出 征", "第二关： 前 线 突 击",
			"第三关： 撕 裂 防 线", "第四关： 杀 入 敌 后", "第五关： 目 标 基 地", "第六关： 最 终 决 战" };

	/**
	 * Six lines scrolled up in state 3; render loops over exactly six of them.
	 */
	private String[] endingLines = { "           终于冲破敌人基地",
			"，成功救出族人。然而", "狼牙的使命远未结束，", "他将为防止族人再次受",
			"到侵害而继续战斗下去", "······" };

	/**
	 * One boss per stage, created in attach and indexed by stage or currentBoss. resetStage rearms
	 * the entry for the stage being loaded.
	 */
	public Enemy[] bosses;

	/**
	 * Index into dirX and dirY. onKey sets it, onFrame and onTick clear it, and moveSoldier reads
	 * it only while the player sits exactly on a cell.
	 */
	public int moveDir = 0;

	/**
	 * Created in attach. drawSoldier calls applyAttack on the first entry on each frame the player
	 * is alive.
	 */
	AreaAttack[] playerViews;

	AreaAttack[] extraViews = null;

	/**
	 * Static, so the count carries over between level objects. Losing a life at 0 drops it to -1,
	 * which starts the game-over state -1.
	 */
	static int lives = 2;

	/**
	 * Hits left before a life is lost, counting down from 3. drawHud shows it as a three-part bar.
	 */
	static int health = 3;

	/**
	 * Static run score; the rank screen is given score - 1.
	 */
	static int score = 0;

	/**
	 * Static stage index, 0 to 5. State 5 raises it, and reaching 6 leads to the ending, which
	 * sets it back to 0.
	 */
	public static int stage = 0;

	/**
	 * Drives render and onKey; its values are listed at the switch in render. attach starts it at
	 * 2, the stage intro.
	 */
	byte levelState;

	final byte stateIdle = 0;

	final byte stateMenu = -1;

	final byte stateLevel = 1;

	final byte stateWin = 2;

	final byte stateLose = 3;

	final byte statePause = 4;

	final byte stateIntro = 5;

	final byte stateEnd = 6;

	int mapState;

	/**
	 * Reused by drawHud for each number it prints; it is emptied before each append.
	 */
	StringBuffer textBuffer;

	/**
	 * Burning-tile animations, filled in order from index 0 up to itemCount - 1. breakWall adds at
	 * most one per cell, and render draws each of them every frame.
	 */
	SpriteCycler[] fireItems = null;

	int itemCount = 0;

	/**
	 * Built by loadStage in row-major scan order of enemyData, so an enemy's index, which the
	 * route lists refer to, is its place in that scan. The array has 150 slots.
	 */
	Enemy[] enemies = null;

	/**
	 * Filled slots in enemies. drawEnemies loops up to this count, while the blast code loops over
	 * the whole array and skips nulls.
	 */
	int enemyCount = 0;

	/**
	 * Pickups and blocking objects from enemyData, in 100 slots. A collected entry is set to null,
	 * and the loops over the array skip nulls.
	 */
	Enemy[] pickups = null;

	int pickupCount = 0;

	/**
	 * Frame counter shared by states -1, 1, 3 and 5. In state 5 it only alternates between 0 and 1
	 * to flash the screen.
	 */
	int frameCounter = 0;

	/**
	 * Second counter shared by the states. It times how long a state lasts (12 hold frames in -1,
	 * 8 in 1, 15 before the fade in 2, 235 in 3, 20 in 5), and in state 0 it drives the flicker
	 * while gateOpen is true.
	 */
	int phaseCounter = 0;

	/**
	 * Drives the bar thickness for the state 2 fade. It stays at 5 for 15 frames, then drops by 1
	 * per frame until it passes -1.
	 */
	int fadeStep = 5;

	/**
	 * Static. Set to stage once the camera reaches row 0; breakWall uses it to pick the boss to
	 * damage.
	 */
	static int currentBoss = 0;

	int visibleRows = 10;

	/**
	 * Wreck position for state 5. deathX is copied from the boss's posX and deathY is set to 0,
	 * and the wreck is drawn there without subtracting the camera.
	 */
	int deathX = 0;

	int deathY = 0;

	String nextLevelText = "继 续 本 关？";

	String missionDoneText = "任 务 完 成";

	String pausedText = "游戏暂停";

	String finalVictoryText = "最后的胜利";

	/**
	 * Source x accumulator for the random blasts in state 5. It grows by each frame's width and is
	 * reset with blinkStep.
	 */
	int blastOffset = 0;

	/**
	 * Enemy indices read from the stage's route file. loadStage calls setRoute(1) on each enemy
	 * listed here, and the next three arrays give routes 2, 3 and 4.
	 */
	byte[] routeMoves = null;

	byte[] routeShoot = null;

	byte[] routeTurn = null;

	byte[] routeBomb = null;

	/**
	 * Player position in map pixels; it moves 5 px per frame toward tileX * 20, tileY * 20.
	 */
	int playerX;

	int playerY;

	/**
	 * Sign, -1 or 1, of the remaining gap on each axis, recomputed on each moving frame.
	 */
	int stepX;

	int stepY;

	/**
	 * Cell the player is heading to. Once the pixel position equals this cell times 20,
	 * moveSoldier may pick the next cell.
	 */
	int tileX;

	int tileY;

	/**
	 * Position before this frame's step. drawSoldier and scrollCamera compare it with playerX and
	 * playerY to tell whether the player moved.
	 */
	int prevX;

	int prevY;

	// start position of player and camera per stage: playerX, playerY, cameraX, cameraY
	static short[][] startPositions = { { 240, 1900, 164, 1792 },
			{ 80, 1940, 0, 1792 }, { 180, 1900, 100, 1792 },
			{ 360, 1400, 280, 1292 }, { 180, 1900, 100, 1792 },
			{ 320, 1160, 164, 992 } };

	final int tileSize;

	final int maxBullets;

	/**
	 * Weapon code 0 to 3 passed to applyAttack. Pickups 94 to 96 set it to 1 to 3, the tank forces
	 * 3, and losing a life resets it to 0.
	 */
	int weapon;

	/**
	 * Weapon held before entering the tank. It is restored when the tank is lost or when the stage
	 * is cleared while still in the tank.
	 */
	int savedWeapon;

	/**
	 * 70 at the start and after a lost life, 100 after pickup 93. Another 93 while it is already
	 * 100 gives 20 points instead.
	 */
	int gunRange;

	/**
	 * While true the player covers a 2x2 block of cells from tileX, tileY, and bounds and
	 * collision tests check all four cells.
	 */
	boolean inTank;

	/**
	 * Tank hit points: 10 on entry, minus 2 for each step into tile 16, so five such steps end the
	 * tank.
	 */
	int tankHp;

	/**
	 * Direction of the step last chosen at a cell; both are 0 when no key was held there.
	 */
	int moveDx;

	int moveDy;

	/**
	 * Equals 2 * moveDx + moveDy, from -2 to 2. Adding 2 gives rows 0 to 4 of the frame tables,
	 * and row 2 (no movement) holds the last facing.
	 */
	int animIndex;

	/**
	 * Walk frame, 0 or 1, advancing only on frames the player moved; it shifts the soldier's
	 * source x by 20.
	 */
	int animFrame;

	int spriteX;

	int spriteY;

	/**
	 * Rows by animIndex + 2 for left, up, none, down and right. The columns are source x,
	 * transform, and the facing code that prepareShot reads. Row 2 is static and rewritten every
	 * frame, so it carries the last facing between frames until resetStage sets it back to up.
	 */
	static short[][] soldierFrames = { { 80, 0, -2 }, { 0, 0, -1 }, { -1, 0, -1 },
			{ 40, 0, 1 }, { 0, 8192, 2 } };

	/**
	 * Tank hull frames in the same row order. The columns are source x, source y and transform,
	 * read from hudImage.
	 */
	static short[][] hullFrames = { { 20, 0, 90 }, { 120, 20, 0 }, { -1, 0, 0 },
			{ 120, 0, 16384 }, { 0, 120, 270 } };

	/**
	 * Tank turret frames with the same rows and columns as hullFrames, but read from soldierImage.
	 */
	static short[][] turretFrames = { { 0, 20, 0 }, { 20, 20, 0 }, { -1, 0, 0 },
			{ 40, 20, 0 }, { 100, 20, 8192 } };

	boolean moved;

	/**
	 * True from the lethal hit until the flicker after the fall ends. While it is true, tile 16
	 * and traps on foot cannot cost another hit.
	 */
	boolean dying;

	/**
	 * Counts flicker frames after the fall. The soldier is drawn on every third frame, and the
	 * flicker ends at 21.
	 */
	byte deadTimer;

	/**
	 * Fall frame, 1 to 9; at 10 the player is alive again.
	 */
	byte deadFrame;

	/**
	 * False from the lethal hit until the fall frames end. Key movement, shots, moveSoldier,
	 * scrollCamera and the attack are all skipped while it is false.
	 */
	boolean alive;

	/**
	 * Rows and columns of tiles that drawMap draws. drawMap recomputes both from the camera on
	 * every call, and moveSoldier uses viewRows to keep the target row on screen.
	 */
	int viewRows;

	int viewCols;

	/**
	 * Top-left corner of the view in map pixels. scrollCamera moves it 5 px per frame and clamps
	 * it to the map.
	 */
	int cameraX;

	int cameraY;

	boolean climbing;

	/**
	 * First cell row and column that drawMap draws: cameraY / 20 and cameraX / 20.
	 */
	int mapRow;

	int mapCol;

	/**
	 * Negative remainder of the camera within a cell, so tiles are shifted by up to 19 px and
	 * scroll smoothly.
	 */
	int offsetY;

	int offsetX;

	/**
	 * Scratch values for the tile being drawn in drawMap.
	 */
	int srcX;

	int srcY;

	int tileId;

	/**
	 * Shot start in map pixels, set by prepareShot from the player position and the last facing.
	 */
	int shotX;

	int shotY;

	/**
	 * Facing code copied from soldierFrames[2][2] when the shot starts.
	 */
	int shotDir;

	/**
	 * Frames flown so far. drawShot moves the shot 6 px per step and lands it after step 12.
	 */
	int shotStep;

	/**
	 * Shot step per frame in pixels. drawShot sets only the axis of the facing and clears both
	 * when the shot lands.
	 */
	int shotDx;

	int shotDy;

	/**
	 * True while a shot is flying; onKey will not start another one until drawShot clears it.
	 */
	boolean shooting;

	/**
	 * Shots left. onKey starts a shot only while this is above 0 and keeps it from going below 0.
	 */
	int grenades;

	/**
	 * Frame of the centre flash in breakWall, 0 to 4. State 5 reuses it to grow its random blasts.
	 */
	byte blinkStep;

	/**
	 * Frame of the crumble effect at the blast centre; ring A starts once it passes 1.
	 */
	byte breakStep;

	/**
	 * Frames of rings A to D in breakWall. Each ring starts once the ring inside it passes 1, and
	 * each stops at 4.
	 */
	byte hitStepA;

	byte hitStepB;

	byte hitStepC;

	byte hitStepD;

	/**
	 * Source x accumulators for the growing frames of the centre crumble and rings A to D. Each is
	 * reset when its animation ends.
	 */
	byte breakOffsetA;

	byte breakOffsetB;

	byte breakOffsetC;

	byte breakOffsetD;

	byte breakOffsetE;

	/**
	 * The four cells beside the blast centre, in map pixels and clamped to the map; breakWall
	 * treats them as ring A.
	 */
	int[][] posA;

	/**
	 * The four diagonal cells around the blast centre, ring B.
	 */
	int[][] posB;

	/**
	 * Eight cells two steps from the centre, at the corners and the edge middles of the 5x5
	 * square: ring C.
	 */
	int[][] posC;

	/**
	 * The other eight cells of that 5x5 edge, one step off each corner: ring D. Rings A to D
	 * together cover the 5x5 square around the centre.
	 */
	int[][] posD;

	/**
	 * Set while rings A and B draw: index 2i + 1 for ring A cell i and 2i for ring B cell i, true
	 * where that cell holds tile 6, 28 or 60. Rings C and D start fire on tiles 31 to 34 only
	 * where the inner cell between them and the centre was flagged.
	 */
	boolean[] hitFlags;

	/**
	 * Gate for starting a new fire animation; it is cleared when a fire already sits on the cell
	 * being checked.
	 */
	boolean firstFree;

	/**
	 * Cell where the last shot landed. breakWall and hitTarget use it as the blast centre, the
	 * tank's tile-16 hit sets it, and state 5 borrows it for random blast positions.
	 */
	int hitTileX;

	int hitTileY;

	/**
	 * True while a blast runs. render calls breakWall each frame until the rings finish and clear
	 * it.
	 */
	boolean hitDrawn;

	/**
	 * Cell where the tank was lost; repairGate rewrites the 2x2 block starting here.
	 */
	int gateX;

	int gateY;

	byte gateStep;

	/**
	 * True from the loss of the tank until repairGate finishes; meanwhile render flashes white on
	 * alternate frames.
	 */
	boolean gateOpen;

	int gateOffset;

	/**
	 * Frame 0 to 3 of the small hit effect that hitTarget plays while hitting is true.
	 */
	int hitStep;

	boolean hitting;

	/**
	 * Cell of the tile-16 blast, which drawBlast sets to 19 while blasting is true.
	 */
	int blastX;

	int blastY;

	byte blastStep;

	boolean blasting;

	int sparkX;

	int sparkY;

	byte sparkStep;

	boolean sparking;

	/**
	 * Takes the start position from startPositions[stage]. Because stage is static, a new object
	 * begins on whatever stage the run has reached. Only the image paths are queued here, so
	 * attach must run before anything is drawn.
	 */
	public GameLevel() {
		this.playerX = startPositions[stage][0];
		this.playerY = startPositions[stage][1];
		this.stepX = 0;
		this.stepY = 0;
		// The target cell equals the start cell, so moveSoldier sees the player at rest on its
		// first call; stage 0 gives 240 / 20 = 12 and 1900 / 20 = 95.
		this.tileX = this.playerX / 20;
		this.tileY = this.playerY / 20;
		this.prevX = 0;
		this.prevY = 0;
		this.tileSize = 20;
		this.maxBullets = 5;
		this.weapon = 0;
		this.savedWeapon = 0;
		this.gunRange = 70;
		this.inTank = false;
		this.tankHp = 0;
		this.moveDx = 0;
		this.moveDy = 0;
		this.animIndex = 0;
		this.animFrame = 0;
		this.spriteX = 0;
		this.spriteY = 0;
		this.moved = false;
		this.dying = false;
		this.deadTimer = 0;
		this.deadFrame = 0;
		this.alive = true;
		// drawMap recomputes both before drawing, so these are only starting values.
		this.viewRows = 12;
		this.viewCols = 9;
		this.cameraX = startPositions[stage][2];
		this.cameraY = startPositions[stage][3];
		this.climbing = false;
		this.mapRow = 0;
		this.mapCol = 0;
		this.offsetY = 0;
		this.offsetX = 0;
		this.srcX = 0;
		this.srcY = 0;
		this.tileId = 0;
		this.shotX = 0;
		this.shotY = 0;
		this.shotDir = 0;
		this.shotStep = 0;
		this.shotDx = 0;
		this.shotDy = 0;
		this.shooting = false;
		// Grenades left, refilled to 10 at each stage and after each lost life.
		this.grenades = 10;
		this.blinkStep = 0;
		this.breakStep = 0;
		this.hitStepA = 0;
		this.hitStepB = 0;
		this.hitStepC = 0;
		this.hitStepD = 0;
		this.breakOffsetA = 0;
		this.breakOffsetB = 0;
		this.breakOffsetC = 0;
		this.breakOffsetD = 0;
		this.breakOffsetE = 0;
		this.posA = null;
		this.posB = null;
		this.posC = null;
		this.posD = null;
		this.hitFlags = null;
		this.firstFree = true;
		this.hitTileX = 0;
		this.hitTileY = 0;
		this.hitDrawn = false;
		this.gateX = 0;
		this.gateY = 0;
		this.gateStep = 0;
		this.gateOpen = false;
		this.gateOffset = 0;
		this.hitStep = 0;
		this.hitting = false;
		this.blastX = 0;
		this.blastY = 0;
		this.blastStep = 0;
		this.blasting = false;
		this.sparkX = 0;
		this.sparkY = 0;
		this.sparkStep = 0;
		this.sparking = false;
		// Image paths in the same order as the nextSprite calls in attach: soldier.png pairs
		// with soldierImage, and so on through lable.png with labelImage.
		items = new Vector<>();
		items.addElement("/soldier.png");
		items.addElement("/goods.png");
		items.addElement("/tank.png");
		items.addElement("/blast.png");
		items.addElement("/gameover.png");
		items.addElement("/enemy.png");
		items.addElement("/map.png");
		items.addElement("/pause.png");
		items.addElement("/gamewin.png");
		items.addElement("/lable.png");
		this.textBuffer = new StringBuffer();
	}

	/**
	 * Takes the canvas and fetches the ten images in the order the constructor queued their paths.
	 * It then builds the per-stage bosses and the blast buffers, loads the current stage, and
	 * opens on the stage intro.
	 */
	public void attach(MainCanvas canvas) {
		this.canvas = canvas;
		this.soldierImage = this.canvas.nextSprite();
		this.hudImage = this.canvas.nextSprite();
		this.tankImage = this.canvas.nextSprite();
		this.effectImage = this.canvas.nextSprite();
		this.gameOverImage = this.canvas.nextSprite();
		this.enemyImage = this.canvas.nextSprite();
		this.mapImage = this.canvas.nextSprite();
		this.pauseImage = this.canvas.nextSprite();
		this.winImage = this.canvas.nextSprite();
		this.labelImage = this.canvas.nextSprite();
		// State 2 is the stage intro, which fades in before play starts.
		this.levelState = 2;
		this.playerViews = new AreaAttack[2];
		for (int i = 0; i < 2; i++) {
			this.playerViews[i] = new AreaAttack(this.canvas);
		}
		// resetStage writes into bosses[stageIndex], so all six bosses must exist before it runs.
		this.bosses = new Enemy[6];
		for (int i = 0; i < 6; i++) {
			this.bosses[i] = new Enemy(this.canvas);
		}
		this.fireItems = new SpriteCycler[30];
		// Fixed slots for the blast rings; drawShot only overwrites their coordinates.
		this.posA = new int[][] { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
		this.posB = new int[][] { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
		this.posC = new int[][] { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
				{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
		this.posD = new int[][] { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
				{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
		this.hitFlags = new boolean[] { false, false, false, false, false, false,
				false, false, false };
		resetStage(this.stage);
	}

	/**
	 * Handles keys by state. During play it sets the move direction and starts shots, at the
	 * continue prompt it retries or leaves, and in pause it resumes or quits. The other states
	 * ignore keys.
	 */
	public void onKey(int key) {
		switch (this.levelState) {
		// Arrows set moveDir only while the player is alive, so keys pressed during the fall are
		// dropped.
		case 0:
			switch (key) {
			case MainCanvas.KEY_UP:
				if (alive) {
					moveDir = 1;
				}
				break;
			case MainCanvas.KEY_DOWN:
				if (alive) {
					moveDir = 2;
				}
				break;
			case MainCanvas.KEY_LEFT:
				if (alive) {
					moveDir = 3;
				}
				break;
			case MainCanvas.KEY_RIGHT:
				if (alive) {
					moveDir = 4;
				}
				break;
			case MainCanvas.KEY_SOFTKEY2:
				// Pauses the game; render then draws state 4 until a soft key is pressed.
				this.levelState = 4;
				break;
			case MainCanvas.KEY_FIRE:
			case MainCanvas.KEY_NUM5:
				// A shot needs grenades above 0. prepareShot still runs when none are left, and
				// grenades never go below 0.
				if ((alive) && (!shooting)) {
					prepareShot();
					if (this.grenades > 0) {
						// shooting stays true until drawShot lands the shot 13 frames later, so
						// holding fire cannot stack shots.
						shooting = true;
					}
					this.grenades -= 1;
					if (this.grenades <= 0) {
						this.grenades = 0;
					}
				}
				break;
			}
			break;
		// Any key in this state clears stage data and resets lives to 2, health to 3 and grenades
		// to 10 before the choice below.
		case 6:
			this.mapData = null;
			this.enemyData = null;
			this.routeMoves = null;
			this.routeShoot = null;
			this.routeTurn = null;
			this.routeBomb = null;
			this.enemies = null;
			this.pickups = null;
			this.fireItems = new SpriteCycler[30];
			this.enemyCount = 0;
			this.pickupCount = 0;
			this.moveDir = 0;
			this.blinkStep = 0;
			this.savedWeapon = 0;
			this.blastOffset = 0;
			this.hitDrawn = false;
			this.dying = false;
			this.inTank = false;
			this.alive = true;
			this.itemCount = 0;
			this.lives = 2;
			this.health = 3;
			this.grenades = 10;
			this.weapon = 0;
			this.gunRange = 70;
			this.blinkStep = 0;
			this.breakStep = 0;
			this.hitStepA = 0;
			this.hitStepB = 0;
			this.hitStepC = 0;
			this.hitStepD = 0;
			this.breakOffsetA = 0;
			this.breakOffsetB = 0;
			this.breakOffsetC = 0;
			this.breakOffsetD = 0;
			this.breakOffsetE = 0;
			this.firstFree = true;
			this.hitTileX = 0;
			this.hitTileY = 0;
			switch (key) {
			case MainCanvas.KEY_SOFTKEY1:
				// Retry restarts the same stage from its start with score 0; the stage index is
				// kept.
				resetStage(this.stage);
				this.levelState = 2;
				this.score = 0;
				break;
			case MainCanvas.KEY_SOFTKEY2:
				this.canvas.rankScreen.setScore(this.score - 1);
				// Leaving gives the score to the rank screen and switches to it.
				this.canvas.screenManager.transitionTo(this,
						this.canvas.rankScreen);
				break;
			}
			break;
		case 4:
			switch (key) {
			case MainCanvas.KEY_SOFTKEY1:
				this.levelState = 0;
				break;
			case MainCanvas.KEY_SOFTKEY2:
			case MainCanvas.KEY_CLEAR:
				// Quitting prepares the main menu and switches to it; this object's fields are
				// left as they are.
				this.canvas.menuScreen.showMainMenu();
				this.canvas.screenManager.transitionTo(this,
						this.canvas.menuScreen);
			}
			break;
		}
	}

	/**
	 * Stops movement requests: with moveDir back at 0, moveSoldier reads dirX[0] = 0 and dirY[0] =
	 * 0. A step already under way still finishes, because playerX and playerY keep closing on
	 * tileX * 20 and tileY * 20.
	 */
	public void onFrame(int key) {
		this.moveDir = 0;
	}

	/**
	 * Tears the run down. It drops the stage data and buffers, puts stage, lives, grenades, health
	 * and score back to their starting values, and asks the canvas to reset. bosses and
	 * playerViews become null, so attach has to run again before render.
	 */
	public void onTick() {
		this.mapData = null;
		this.enemyData = null;
		this.routeMoves = null;
		this.routeShoot = null;
		this.routeTurn = null;
		this.routeBomb = null;
		this.enemies = null;
		this.pickups = null;
		this.fireItems = null;
		this.tileFrames = null;
		this.enemyCount = 0;
		this.pickupCount = 0;
		this.moveDir = 0;
		this.blinkStep = 0;
		this.blastOffset = 0;
		this.stage = 0;
		this.lives = 2;
		this.grenades = 10;
		this.health = 3;
		this.score = 0;
		this.weapon = 0;
		this.gunRange = 70;
		this.hitDrawn = false;
		this.dying = false;
		this.inTank = false;
		this.alive = true;
		this.itemCount = 0;
		this.blinkStep = 0;
		this.breakStep = 0;
		this.hitStepA = 0;
		this.hitStepB = 0;
		this.hitStepC = 0;
		this.hitStepD = 0;
		this.breakOffsetA = 0;
		this.breakOffsetB = 0;
		this.breakOffsetC = 0;
		this.breakOffsetD = 0;
		this.breakOffsetE = 0;
		this.posA = null;
		this.posB = null;
		this.posC = null;
		this.posD = null;
		this.hitFlags = null;
		this.firstFree = true;
		this.hitTileX = 0;
		this.hitTileY = 0;
		this.playerViews = null;
		this.bosses = null;
		if (this.canvas != null) {
			this.canvas.reset();
		}
		System.gc();
	}

	/**
	 * Called once per frame. Each state both draws and advances its own counters, so the frame
	 * count is the only clock. State changes happen here, in onKey, in moveSoldier (game over) and
	 * in breakWall (boss destroyed).
	 */
	public void render() {
		// levelState values: -1 game-over banner, 0 play, 1 stage cleared, 2 stage intro, 3 final
		// ending, 4 pause, 5 boss destroyed, 6 continue prompt. onKey reacts only in
		// 0, 4 and 6.
		switch (this.levelState) {
		case -1:
			drawMap();
			// Two halves of gameOverImage slide in from opposite sides at 9 px per frame and meet
			// after 10 frames, with the left half at x 40. They hold for 12 more frames before the
			// continue prompt.
			this.canvas.drawSpriteClipped((-50 + this.frameCounter * 9),
					this.centerY - this.canvas.font.getHeight() - 2,
					this.gameOverImage.getWidth() / 2, this.gameOverImage.getHeight(), 0, 0, 0,
					this.gameOverImage);
			this.canvas
					.drawSpriteClipped((this.screenWidth - this.frameCounter * 9),
							this.centerY - this.canvas.font.getHeight() - 2,
							this.gameOverImage.getWidth() / 2, this.gameOverImage.getHeight(), 0,
							this.gameOverImage.getWidth() / 2, 0, this.gameOverImage);
			this.frameCounter += 1;
			// The halves stop at frameCounter 10, and phaseCounter then counts the 12 hold frames.
			if (this.frameCounter >= 10) {
				this.frameCounter = 10;
				this.phaseCounter += 1;
				if (this.phaseCounter == 12) {
					this.frameCounter = 0;
					this.phaseCounter = 0;
					this.levelState = 6;
				}
			}
			break;
		case 0:
			// While the player is falling, movement and scrolling both stop, so the camera stays
			// put.
			if (this.alive) {
				moveSoldier();
			}
			if (this.alive) {
				scrollCamera();
			}
			if (this.gateOpen) {
				// phaseCounter alternates between 0 and 1, so the map and a white screen swap
				// every frame until repairGate clears gateOpen four frames later.
				if (this.phaseCounter == 0) {
					drawMap();
				} else {
					this.graphics.setColor(16777215);
					this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
				}
				this.phaseCounter += 1;
				if (this.phaseCounter >= 2) {
					this.phaseCounter = 0;
				}
			} else {
				drawMap();
			}
			// Draw order sets the layering, since each call paints over the ones before it. The
			// soldier sits over the enemies and the boss, and effects, HUD and fire animations
			// come last.
			drawPickups();
			drawEnemies();
			// Once the camera reaches the top row, the stage's boss is switched on and
			// updated every frame.
			if (this.cameraY == 0) {
				this.currentBoss = this.stage;
				this.bosses[this.stage].onScreen = true;
				this.bosses[this.stage].alive = true;
				this.bosses[this.currentBoss].spawnX = Enemy.stats[this.currentBoss][0];
				this.bosses[this.currentBoss].spawnY = Enemy.stats[this.currentBoss][2];
				this.bosses[this.currentBoss].move(this.playerX, this.playerY,
						this.cameraX, this.cameraY, this.stage);
				if (this.bosses[this.currentBoss].moving) {
					this.bosses[this.currentBoss].drawBoss(this.playerX,
							this.playerY, this.cameraX, this.cameraY,
							this.currentBoss);
				}
			}
			drawSoldier();
			if (this.shooting) {
				drawShot();
			}
			if (this.hitDrawn) {
				try {
					breakWall((this.hitTileX * 20), (this.hitTileY * 20));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (this.gateOpen) {
				repairGate((this.gateX * 20), (this.gateY * 20));
			}
			if (this.hitting) {
				hitTarget((this.hitTileX * 20), (this.hitTileY * 20));
			}
			if (this.sparking) {
				drawSpark((this.sparkX * 20), (this.sparkY * 20));
			}
			if (this.blasting) {
				drawBlast((this.blastX * 20), (this.blastY * 20));
			}
			drawHud();
			for (int i = 0; i < this.itemCount; i++) {
				if (this.fireItems[i] != null) {
					this.fireItems[i].draw();
				}
			}
			break;
		case 1:
			// This clean-up, and resetStage loading the stage that state 5 just advanced to, run
			// on each of the 8 frames the banner is shown.
			if (this.stage < 6) {
				this.mapData = null;
				this.enemyData = null;
				this.routeMoves = null;
				this.routeShoot = null;
				this.routeTurn = null;
				this.routeBomb = null;
				this.enemies = null;
				this.pickups = null;
				this.fireItems = new SpriteCycler[30];
				this.enemyCount = 0;
				this.pickupCount = 0;
				this.moveDir = 0;
				this.blinkStep = 0;
				this.blastOffset = 0;
				this.grenades = 10;
				this.health = 3;
				this.hitDrawn = false;
				this.dying = false;
				// A tank still held at the end of the stage gives back the weapon carried before
				// it.
				if (this.inTank) {
					this.weapon = this.savedWeapon;
					this.savedWeapon = 0;
				}
				this.inTank = false;
				this.alive = true;
				this.itemCount = 0;
				this.blinkStep = 0;
				this.breakStep = 0;
				this.hitStepA = 0;
				this.hitStepB = 0;
				this.hitStepC = 0;
				this.hitStepD = 0;
				this.breakOffsetA = 0;
				this.breakOffsetB = 0;
				this.breakOffsetC = 0;
				this.breakOffsetD = 0;
				this.breakOffsetE = 0;
				this.firstFree = true;
				this.hitTileX = 0;
				this.hitTileY = 0;
				resetStage(this.stage);
				this.graphics.setColor(6047302);
				this.graphics.fillRect(0, this.centerY
						- this.canvas.font.getHeight() - 4, this.screenWidth, 20);
				this.graphics.setFont(this.canvas.font);
				this.graphics.setColor(0);
				// Four black copies shifted one pixel left, right, up and down, then a white copy
				// in the middle, give the text a one-pixel outline; states 2 and 6 do the same.
				this.graphics.drawString(this.missionDoneText, this.centerX - 30,
						this.centerY - this.canvas.font.getHeight() - 3, 0);
				this.graphics.setColor(0);
				this.graphics.drawString(this.missionDoneText, this.centerX - 28,
						this.centerY - this.canvas.font.getHeight() - 3, 0);
				this.graphics.setColor(0);
				this.graphics.drawString(this.missionDoneText, this.centerX - 29,
						this.centerY - this.canvas.font.getHeight() - 4, 0);
				this.graphics.setColor(0);
				this.graphics.drawString(this.missionDoneText, this.centerX - 29,
						this.centerY - this.canvas.font.getHeight() - 2, 0);
				this.graphics.setColor(16777215);
				this.graphics.drawString(this.missionDoneText, this.centerX - 29,
						this.centerY - this.canvas.font.getHeight() - 3, 0);
				// After 8 frames the next stage's intro starts with fresh counters.
				this.phaseCounter += 1;
				if (this.phaseCounter == 8) {
					this.levelState = 2;
					this.phaseCounter = 0;
					this.frameCounter = 0;
				}
			} else {
				this.levelState = 3;
			}
			break;
		case 2:
			drawMap();
			drawPickups();
			// Fifteen black bars 15 px apart, each (fadeStep + 1) * 3 px tall. At fadeStep 5 they
			// are 18 px tall and cover the screen, and once the fade starts they thin by 3 px per
			// frame.
			for (int i = 0; i < 15; i++) {
				this.graphics.setColor(0);
				this.graphics.fillRect(0, i * 15, this.screenWidth,
						(this.fadeStep + 1) * 3);
			}
			this.phaseCounter += 1;
			// The title shows for the first 14 frames. On frame 15 fadeStep starts falling, and on
			// frame 21 the bars are 0 px tall and play begins.
			if (this.phaseCounter >= 15) {
				this.phaseCounter = 15;
				this.fadeStep -= 1;
			}
			if (this.fadeStep == 5) {
				this.graphics.setFont(this.canvas.font);
				this.graphics.setColor(6047302);
				this.graphics.fillRect(0, this.centerY
						- this.canvas.font.getHeight() - 4, this.screenWidth, 20);
				this.graphics.setColor(0);
				this.graphics.drawString(this.stageTitles[this.stage], 15,
						this.centerY - this.canvas.font.getHeight() - 2, 0);
				this.graphics.setColor(0);
				this.graphics.drawString(this.stageTitles[this.stage], 13,
						this.centerY - this.canvas.font.getHeight() - 2, 0);
				this.graphics.setColor(0);
				this.graphics.drawString(this.stageTitles[this.stage], 14,
						this.centerY - this.canvas.font.getHeight() - 1, 0);
				this.graphics.setColor(0);
				this.graphics.drawString(this.stageTitles[this.stage], 14,
						this.centerY - this.canvas.font.getHeight() - 3, 0);
				this.graphics.setColor(16777215);
				this.graphics.drawString(this.stageTitles[this.stage], 14,
						this.centerY - this.canvas.font.getHeight() - 2, 0);
			}
			if (this.fadeStep < -1) {
				this.fadeStep = 5;
				this.phaseCounter = 0;
				this.levelState = 0;
			}
			break;
		case 3:
			// The ending sets stage back to 0, so a later run starts from the first stage.
			this.stage = 0;
			for (int i = 0; i < 26; i++) {
				this.canvas.drawSpriteClipped(i * 8, 62, this.labelImage
						.getWidth(), this.labelImage.getHeight(), 0, 0, 0,
						this.labelImage);
			}
			this.canvas.drawSpriteClipped(0, 0, this.winImage.getWidth(),
					this.winImage.getHeight(), 0, 0, 0, this.winImage);
			// Seven bars at 9 px steps, bar i being i * (9 - frameCounter) - 2 px tall, shrink as
			// frameCounter climbs. At frameCounter 5, bar 3 starts at y 27 and is 10 px tall. Once
			// frameCounter is held at 9, every bar's height is -2.
			for (int i = 0; i < 7; i++) {
				this.graphics.setColor(0);
				this.graphics.fillRect(0, 9 * i, this.screenWidth, i
						* (9 - this.frameCounter) - 2);
			}
			this.frameCounter += 1;
			// The text starts only after the bars have opened, with frameCounter held at 9.
			if (this.frameCounter > 9) {
				this.frameCounter = 9;
				this.graphics.setColor(16777215);
				this.graphics.setFont(this.canvas.font);
				this.graphics.drawString(this.finalVictoryText, 49, 68, 0);
				this.graphics.setClip(0, 90, this.screenWidth, this.screenHeight - 90);
				for (int i = 0; i < 6; i++) {
					this.graphics.setColor(16777215);
					this.graphics.setFont(this.canvas.font);
					// The ending lines scroll up 1 px per frame from y 200, clipped to y 90 and
					// below. After 235 frames the rank screen follows.
					this.graphics.drawString(this.endingLines[i], 10, i * 18
							+ (200 - this.phaseCounter) * 1, 0);
				}
				this.graphics.setClip(0, 80, this.screenWidth, this.screenHeight);
				this.phaseCounter += 1;
				if (this.phaseCounter == 235) {
					this.phaseCounter = 0;
					this.frameCounter = 0;
					this.canvas.rankScreen.setScore(this.score - 1);
					this.canvas.screenManager.transitionTo(this,
							this.canvas.rankScreen);
				}
			}
			break;
		case 4:
			drawMap();
			// The left label matches key -6 in onKey, the right one keys -7 and -11.
			this.canvas.drawSpriteClipped(this.centerX - this.pauseImage.getWidth()
					/ 2, 60, this.pauseImage.getWidth(), this.pauseImage
					.getHeight(), 0, 0, 0, this.pauseImage);
			this.graphics.setColor(6047302);
			this.graphics.fillRect(0, this.screenHeight - 18, this.screenWidth, 18);
			this.graphics.setFont(this.canvas.font);
			this.graphics.setColor(16777215);
			this.graphics.drawString("继续", 4, this.screenHeight - 16, 0);
			this.graphics.drawString("退出", 142, this.screenHeight - 16, 0);
			break;
		case 5:
			// The boss is destroyed. The screen flashes white every other frame, the
			// stage's pieces are drawn at deathX, deathY, and random blasts play. After 20 frames
			// stage advances and goes to state 1 while below 6, otherwise to the ending.
			if (this.frameCounter == 0) {
				this.graphics.setColor(16777215);
				this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
			} else {
				drawMap();
			}
			this.frameCounter += 1;
			if (this.frameCounter > 1) {
				this.frameCounter = 0;
			}
			drawSoldier();
			// The wreck is drawn at screen position deathX, deathY, not shifted by the camera, and
			// each stage adds its own extra cut-out.
			this.canvas.drawSpriteClipped(this.deathX, this.deathY, 60, 60, 0, 0, 0,
					this.tankImage);
			this.canvas.drawSpriteClipped(this.deathX, this.deathY + 20, 40, 40, 0,
					0, 60, this.tankImage);
			this.canvas.drawSpriteClipped(this.deathX + 20, this.deathY + 20, 40, 40,
					0, 40, 60, this.tankImage);
			switch (this.stage) {
			case 0:
				this.canvas.drawSpriteClipped(15 + this.deathX, this.deathY + 5, 35,
						61, 0, 145, 47, this.tankImage);
				break;
			case 1:
				this.canvas.drawSpriteClipped(15 + this.deathX, this.deathY + 5, 29,
						60, 0, 60, 0, this.tankImage);
				break;
			case 2:
				this.canvas.drawSpriteClipped(10 + this.deathX, this.deathY + 8, 36,
						51, 0, 89, 0, this.tankImage);
				break;
			case 3:
				this.canvas.drawSpriteClipped(5 + this.deathX, this.deathY + 11, 47,
						47, 0, 125, 0, this.tankImage);
				break;
			case 4:
				this.canvas.drawSpriteClipped(2 + this.deathX, this.deathY + 7, 55,
						53, 0, 90, 51, this.tankImage);
				break;
			case 5:
				this.canvas.drawSpriteClipped(2 + this.deathX, this.deathY + 7, 55,
						53, 0, 90, 51, this.tankImage);
				this.canvas.drawSpriteClipped(15 + this.deathX, this.deathY, 35, 61,
						0, 145, 47, this.tankImage);
			}
			// hitTileX and hitTileY are borrowed for the random blast. hitTileX is used directly
			// as a pixel x, while hitTileY is multiplied by 20.
			this.hitTileX = this.canvas.randomRange(this.deathX, this.deathX + 40);
			this.hitTileY = this.canvas.randomRange(this.deathY, this.deathY + 1);
			this.canvas.drawSpriteClipped(this.hitTileX, this.hitTileY * 20, 30 + this.blinkStep * 5,
					32, 0, this.blastOffset, 28, this.effectImage);
			// Each blast frame is 5 px wider than the one before, so the source x runs 0, 30, 65
			// and 105 before blinkStep wraps at 4.
			this.blastOffset += 30 + this.blinkStep * 5;
			this.blinkStep = (byte) (this.blinkStep + 1);
			this.phaseCounter += 1;
			if (this.blinkStep >= 4) {
				this.blinkStep = 0;
				this.blastOffset = 0;
			}
			if (this.phaseCounter == 20) {
				this.phaseCounter = 0;
				this.blinkStep = 0;
				this.stage += 1;
				if (this.stage < 6) {
					this.levelState = 1;
				} else {
					this.levelState = 3;
				}
			}
			break;
		case 6:
			// onKey in state 6: -6 retries this stage with score 0, and -7 leaves.
			this.graphics.setColor(6047302);
			this.graphics.fillRect(0, this.centerY - this.canvas.font.getHeight()
					- 4, this.screenWidth, 24);
			this.graphics.fillRect(0, this.screenHeight
					- this.canvas.font.getHeight() - 2, this.screenWidth,
					this.canvas.font.getHeight() + 2);
			this.graphics.setFont(this.canvas.font);
			this.graphics.setColor(0);
			this.graphics.drawString(this.nextLevelText,
					this.centerX - 37, this.centerY
							- this.canvas.font.getHeight(), 0);
			this.graphics.setColor(0);
			this.graphics.drawString(this.nextLevelText,
					this.centerX - 35, this.centerY
							- this.canvas.font.getHeight(), 0);
			this.graphics.setColor(0);
			this.graphics.drawString(this.nextLevelText,
					this.centerX - 36, this.centerY
							- this.canvas.font.getHeight() + 1, 0);
			this.graphics.setColor(0);
			this.graphics.drawString(this.nextLevelText,
					this.centerX - 36, this.centerY
							- this.canvas.font.getHeight() - 1, 0);
			this.graphics.setColor(16777215);
			this.graphics.drawString(this.nextLevelText,
					this.centerX - 36, this.centerY
							- this.canvas.font.getHeight(), 0);
			this.graphics.drawString("是", 4, this.screenHeight
					- this.canvas.font.getHeight(), 0);
			this.graphics.drawString("否", 155, this.screenHeight
					- this.canvas.font.getHeight(), 0);
		}
	}

	/**
	 * Puts the player and camera at the stage start and faces up. It gives the stage's boss
	 * 50 + 20 * stage hp (70 on stage 1), then loads the stage.
	 */
	public void resetStage(int stageIndex) {
		this.playerX = startPositions[stageIndex][0];
		this.playerY = startPositions[stageIndex][1];
		this.cameraX = startPositions[stageIndex][2];
		this.cameraY = startPositions[stageIndex][3];
		this.tileX = (this.playerX / 20);
		this.tileY = (this.playerY / 20);
		// soldierFrames is static, so its current-facing row is reset for each stage; -1 is the up
		// code that prepareShot uses.
		this.soldierFrames[2][0] = 0;
		this.soldierFrames[2][1] = 0;
		this.soldierFrames[2][2] = -1;
		// The boss stays off until render sees cameraY reach 0.
		this.bosses[stageIndex].onScreen = false;
		this.bosses[stageIndex].alive = false;
		this.bosses[stageIndex].blinking = false;
		this.bosses[stageIndex].hp = (50 + stageIndex * 20);
		this.bosses[stageIndex].blinkTimer = 0;
		this.bosses[stageIndex].spawnX = Enemy.stats[stageIndex][0];
		this.bosses[stageIndex].spawnY = Enemy.stats[stageIndex][2];
		this.bosses[stageIndex].velX = 0;
		this.bosses[stageIndex].velY = 0;
		loadStage(stageIndex);
	}

	/**
	 * Reads the stage's tile and spawn grids, then four route lists from enemy_move plus the stage
	 * index. Each list is a count byte followed by that many enemy indices, and a count of 0
	 * leaves the list null. It then scans enemyData row by row to build enemies and pickups, and
	 * applies the route lists by index. enemyCount and pickupCount are not reset here, so callers
	 * zero them first.
	 */
	public void loadStage(int stageIndex) {
		this.mapData = readMap(stageIndex);
		this.enemyData = readEnemyMap(stageIndex);
		// enemyData is indexed with these same bounds, so both grids of a stage must have the same
		// size.
		this.mapRows = this.mapData.length;
		this.mapCols = this.mapData[0].length;
		try {
			InputStream resourceAsStream = getClass().getResourceAsStream("/enemy_move" + stageIndex + ".dat");
			DataInputStream stream2 = new DataInputStream(resourceAsStream);
			byte b1 = stream2.readByte();
			// Counts are read as signed bytes, so a list holds at most 127 indices.
			if (b1 != 0) {
				this.routeMoves = new byte[b1];
				for (byte n2 = 0; n2 < b1; n2 += 1) {
					this.routeMoves[n2] = stream2.readByte();
				}
			}
			byte size = stream2.readByte();
			if (size != 0) {
				this.routeShoot = new byte[size];
				for (byte i = 0; i < size; i += 1) {
					this.routeShoot[i] = stream2.readByte();
				}
			}
			byte space = stream2.readByte();
			if (space != 0) {
				this.routeTurn = new byte[space];
				for (byte b = 0; b < space; b += 1) {
					this.routeTurn[b] = stream2.readByte();
				}
			}
			byte b2 = stream2.readByte();
			if (b2 != 0) {
				this.routeBomb = new byte[b2];
				for (byte b3 = 0; b3 < b2; b3 += 1) {
					this.routeBomb[b3] = stream2.readByte();
				}
			}
			stream2.close();
		} catch (IOException e) {
			// A read failure is only printed; lists read before it stay set and the rest stay as
			// they were.
			System.out.println(e.toString());
		}
		// A stage with more than 150 enemy codes or 100 pickup codes throws inside the scan. The
		// catch prints the exception, and the remaining cells are left unscanned.
		this.enemies = new Enemy[150];
		this.pickups = new Enemy[100];
		int row = 0;
		try {
			for (; row < this.mapRows; row++) {
				for (int col = 0; col < this.mapCols; col++) {
					// Enemy codes are 65, 69, 73, 77, 81 and 85 to 92. Codes 65, 73 and 77 are
					// built as codes 118, 122 and 130; 77 gets flipX true and 73 gets flipX false.
					if ((this.enemyData[row][col] == 65)
							|| (this.enemyData[row][col] == 69)
							|| (this.enemyData[row][col] == 73)
							|| (this.enemyData[row][col] == 77)
							|| (this.enemyData[row][col] == 81)
							|| ((this.enemyData[row][col] >= 85) && (this.enemyData[row][col] <= 92))) {
						this.enemies[this.enemyCount] = new Enemy(this.canvas);
						if (this.enemyData[row][col] == 65) {
							this.enemies[this.enemyCount].init(row, col, 118);
						} else if (this.enemyData[row][col] == 73) {
							this.enemies[this.enemyCount].init(row, col, 122);
							this.enemies[this.enemyCount].flipX = false;
							this.enemies[this.enemyCount].flipY = false;
						} else if (this.enemyData[row][col] == 77) {
							this.enemies[this.enemyCount].init(row, col, 130);
							this.enemies[this.enemyCount].flipX = true;
							this.enemies[this.enemyCount].flipY = false;
						} else {
							this.enemies[this.enemyCount].init(row, col, this.enemyData[row][col]);
						}
						this.enemies[this.enemyCount].timer = 0;
						this.enemies[this.enemyCount].mobile = true;
						// Hit counts are 15 for 69, 73 and 77, 10 for 65 and 81, and 1 for 85 to
						// 92. For example, code 77 becomes an Enemy of code 130 with 15 hits.
						if ((this.enemyData[row][col] == 69) || (this.enemyData[row][col] == 73)
								|| (this.enemyData[row][col] == 77)) {
							this.enemies[this.enemyCount].hits = 15;
						} else if ((this.enemyData[row][col] != 65) && (this.enemyData[row][col] != 81)) {
							this.enemies[this.enemyCount].hits = 1;
						} else {
							this.enemies[this.enemyCount].hits = 10;
						}
						this.enemyCount += 1;
					} else if (((this.enemyData[row][col] >= 93) && (this.enemyData[row][col] <= 99))
							|| ((this.enemyData[row][col] >= 103) && (this.enemyData[row][col] <= 105))) {
						// Codes 93 to 99 and 103 to 105 become pickups that keep their own code;
						// any other code is ignored.
						this.pickups[this.pickupCount] = new Enemy(this.canvas);
						this.pickups[this.pickupCount].init(row, col, this.enemyData[row][col]);
						this.pickupCount += 1;
					}
				}
			}
		} catch (Exception e) {
			System.out.println("loaddata" + e.toString());
		}
		// Route lists name enemies by scan index: index 0 is the first enemy code met reading rows
		// top to bottom, left to right. An index listed in several lists gets setRoute for each,
		// in order 1 to 4, and a route 4 enemy is also made immobile.
		for (int i = 0; i < this.enemyCount; i++) {
			if (this.routeMoves != null) {
				for (int m = 0; m < this.routeMoves.length; m++) {
					if (i == this.routeMoves[m]) {
						this.enemies[i].setRoute(1);
					}
				}
			}
			if (this.routeShoot != null) {
				for (int n = 0; n < this.routeShoot.length; n++) {
					if (i == this.routeShoot[n]) {
						this.enemies[i].setRoute(2);
					}
				}
			}
			if (this.routeTurn != null) {
				for (int m = 0; m < this.routeTurn.length; m++) {
					if (i == this.routeTurn[m]) {
						this.enemies[i].setRoute(3);
					}
				}
			}
			if (this.routeBomb != null) {
				for (int n = 0; n < this.routeBomb.length; n++) {
					if (i == this.routeBomb[n]) {
						this.enemies[i].setRoute(4);
						this.enemies[i].mobile = false;
					}
				}
			}
		}
	}

	/**
	 * Moves the player in two phases. Only when the player is exactly on its target cell does it
	 * choose a new cell from moveDir, clamp it to the map and the view, and test it against
	 * mapData, enemyData and the pickups. Each test that rejects the cell undoes the step by
	 * subtracting dirX and dirY again. Then the player moves 5 px toward the target, so a 20 px
	 * cell takes 4 frames.
	 */
	public void moveSoldier() {
		int px = this.tileX * 20;
		int py = this.tileY * 20;
		if ((px == this.playerX) && (py == this.playerY)) {
			this.tileX += dirX[this.moveDir];
			this.tileX = Math.max(0, this.tileX);
			// The tank is two cells wide, so its left cell can be at most mapCols - 2.
			if (this.inTank) {
				this.tileX = Math.min(this.mapCols - 2, this.tileX);
			} else {
				this.tileX = Math.min(this.mapCols - 1, this.tileX);
			}
			this.tileY += dirY[this.moveDir];
			this.tileY = Math.max(0, this.tileY);
			if (this.inTank) {
				// The target row is capped at (cameraY + 208 - 20) / 20 on foot. With cameraY 1792
				// that is 1980 / 20 = 99, and the tank's top row is capped at 1960 / 20 = 98.
				this.tileY = Math.min((this.cameraY + 208 - 40) / 20, this.tileY);
			} else {
				this.tileY = Math.min((this.cameraY + 208 - 20) / 20, this.tileY);
			}
			// At the top of the map the caps become fixed rows 9 and 8.
			if (this.cameraY == 0) {
				if (this.inTank) {
					this.tileY = Math.min(8, this.tileY);
				} else {
					this.tileY = Math.min(9, this.tileY);
				}
			}
			// Recorded before the collision tests, so drawSoldier turns the sprite even when the
			// step is refused.
			this.moveDx = dirX[this.moveDir];
			this.moveDy = dirY[this.moveDir];
			if (!this.inTank) {
				// Stepping into a solid tile undoes the step. Tile 16 also costs a hit and
				// starts a blast that turns it into 19.
				for (int k = 0; k < solidTiles.length; k++) {
					if ((this.tileX < 0) || (this.tileX > this.mapCols - 1) || (this.tileY < 0)
							|| (this.tileY > this.mapRows - 1)
							|| (mapData[this.tileY][this.tileX] != solidTiles[k])) {
						continue;
					}
					if ((mapData[this.tileY][this.tileX] == 16) && (!this.dying) && (this.alive)) {
						this.health -= 1;
						// health counts hits: the third hit loses a life and refills health to
						// 3. With lives starting at 2, the game ends on the third lost life, when
						// lives drops below 0.
						if (this.health == 0) {
							this.lives -= 1;
							this.dying = true;
							this.alive = false;
							this.weapon = 0;
							this.gunRange = 70;
							this.health = 3;
							this.grenades = 10;
							if (this.lives < 0) {
								this.levelState = -1;
							}
						}
						this.blasting = true;
						this.blastX = this.tileX;
						this.blastY = this.tileY;
					}
					this.tileX -= dirX[this.moveDir];
					this.tileY -= dirY[this.moveDir];
				}
			} else {
				for (int k = 0; k < blockTiles.length; k++) {
					// Tank cells outside the grid skip the test rather than block.
					if ((this.tileX < 0) || (this.tileX > this.mapCols - 2) || (this.tileY < 0)
							|| (this.tileY > this.mapRows - 2)) {
						continue;
					}
					if (((mapData[this.tileY][this.tileX] == blockTiles[k])
							|| (mapData[this.tileY][(this.tileX + 1)] == blockTiles[k])
							|| (mapData[(this.tileY + 1)][this.tileX] == blockTiles[k])
							|| (mapData[(this.tileY + 1)][(this.tileX + 1)] == blockTiles[k]))
							&& (blockTiles[k] != 11) && (blockTiles[k] != 12)
							&& (blockTiles[k] != 62)) {
						// Tile 16 under any tank cell costs 2 tank hp and starts breakWall at the
						// target cell. When hp reaches 0 the tank is gone, and repairGate later
						// rewrites the 2x2 block at the player's current cell.
						if ((mapData[this.tileY][this.tileX] == 16)
								|| (mapData[this.tileY][(this.tileX + 1)] == 16)
								|| (mapData[(this.tileY + 1)][this.tileX] == 16)
								|| (mapData[(this.tileY + 1)][(this.tileX + 1)] == 16)) {
							this.tankHp -= 2;
							if (this.tankHp <= 0) {
								this.inTank = false;
								this.gateOpen = true;
								this.gateX = (this.playerX / 20);
								this.gateY = (this.playerY / 20);
								this.weapon = this.savedWeapon;
								this.savedWeapon = 0;
							}
							this.hitDrawn = true;
							this.hitTileX = this.tileX;
							this.hitTileY = this.tileY;
						}
						this.tileX -= dirX[this.moveDir];
						this.tileY -= dirY[this.moveDir];
					} else if (((mapData[this.tileY][this.tileX] == blockTiles[k])
							|| (mapData[this.tileY][(this.tileX + 1)] == blockTiles[k])
							|| (mapData[(this.tileY + 1)][this.tileX] == blockTiles[k])
							|| (mapData[(this.tileY + 1)][(this.tileX + 1)] == blockTiles[k]))
							&& ((blockTiles[k] == 11) || (blockTiles[k] == 12) || (blockTiles[k] == 62))) {
						// the tank flattens these tiles
						if (mapData[this.tileY][this.tileX] == blockTiles[k]) {
							// For each code, only the first matching cell is rewritten on this
							// step, checked in the order top-left, top-right, bottom-left,
							// bottom-right.
							mapData[this.tileY][this.tileX] = 22;
						} else if (mapData[this.tileY][(this.tileX + 1)] == blockTiles[k]) {
							mapData[this.tileY][(this.tileX + 1)] = 22;
						} else if (mapData[(this.tileY + 1)][this.tileX] == blockTiles[k]) {
							mapData[(this.tileY + 1)][this.tileX] = 22;
						} else if (mapData[(this.tileY + 1)][(this.tileX + 1)] == blockTiles[k]) {
							mapData[(this.tileY + 1)][(this.tileX + 1)] = 22;
						}
					}
				}

			}
			// On foot only the target cell is checked against the trap codes; in the tank all four
			// cells are.
			for (int k = 0; k < trapTiles.length; k++) {
				if (this.inTank) {
					if (((this.enemyData[this.tileY][this.tileX] == trapTiles[k])
							|| (this.enemyData[this.tileY][(this.tileX + 1)] == trapTiles[k])
							|| (this.enemyData[(this.tileY + 1)][this.tileX] == trapTiles[k]) || (this.enemyData[(this.tileY + 1)][(this.tileX + 1)] == trapTiles[k]))
							&& (trapTiles[k] >= 85) && (trapTiles[k] <= 92)) {
						// Each enemy standing in one of the tank's four cells loses one hit per
						// matching code, and an enemy that reaches exactly 0 is marked not live.
						for (int m = 0; m < this.enemyCount; m++) {
							if ((this.enemies[m] == null)
									|| ((this.enemies[m].tileY != this.tileY) && (this.enemies[m].tileY != this.tileY + 1))
									|| ((this.enemies[m].tileX != this.tileX) && (this.enemies[m].tileX != this.tileX + 1))) {
								continue;
							}
							this.enemies[m].hits -= 1;
							if (this.enemies[m].hits == 0) {
								this.enemies[m].live = false;
							}
						}
					} else if ((this.enemyData[this.tileY][this.tileX] == trapTiles[k])
							|| (this.enemyData[this.tileY][(this.tileX + 1)] == trapTiles[k])
							|| (this.enemyData[(this.tileY + 1)][this.tileX] == trapTiles[k])
							|| (this.enemyData[(this.tileY + 1)][(this.tileX + 1)] == trapTiles[k])) {
						this.tileX -= dirX[this.moveDir];
						this.tileY -= dirY[this.moveDir];
					}
				} else if (this.enemyData[this.tileY][this.tileX] == trapTiles[k]) {
					if ((!this.dying) && (this.alive)) {
						this.health -= 1;
						if (this.health == 0) {
							this.lives -= 1;
							this.dying = true;
							this.alive = false;
							this.weapon = 0;
							this.gunRange = 70;
							this.health = 3;
							this.grenades = 10;
							if (this.lives < 0) {
								this.levelState = -1;
							}
						}
					}
					this.tileX -= dirX[this.moveDir];
					this.tileY -= dirY[this.moveDir];
				}
			}
			// Scans all 100 slots; collected entries are null and are skipped.
			for (int k = 0; k < this.pickups.length; k++) {
				if ((this.pickups[k] != null) && (!this.dying) && (this.alive)) {
					if ((this.pickups[k].code == 99) || (this.pickups[k].code == 103)
							|| (this.pickups[k].code == 104) || (this.pickups[k].code == 105)) {
						if (this.pickups[k].code == 99) {
							// Code 99 is boarded when the player's cell is the pickup's cell or
							// one right or below it, and the pickup is not left of or above the
							// camera. The player then snaps to the pickup cell, and the old weapon
							// is saved.
							if ((this.pickups[k].tileX * 20 < this.cameraX) || (this.pickups[k].tileY * 20 < this.cameraY)
									|| ((this.pickups[k].tileY != this.tileY) && (this.pickups[k].tileY + 1 != this.tileY))
									|| ((this.pickups[k].tileX != this.tileX) && (this.pickups[k].tileX + 1 != this.tileX))) {
								continue;
							}
							this.inTank = true;
							this.savedWeapon = this.weapon;
							this.weapon = 3;
							this.tankHp = 10;
							this.playerX = (this.pickups[k].tileX * 20);
							this.playerY = (this.pickups[k].tileY * 20);
							this.tileX = (this.playerX / 20);
							this.tileY = (this.playerY / 20);
							this.pickups[k] = null;
							continue;
						}
						// Codes 103 to 105 block movement: on foot only their own cell blocks, in
						// the tank any of its four cells. Entries on or left of cameraX, or on or
						// above cameraY, are ignored.
						if ((this.pickups[k].code == 103) || (this.pickups[k].code == 104)
								|| (this.pickups[k].code == 105)) {
							if (!this.inTank) {
								if ((this.pickups[k].tileX * 20 <= this.cameraX) || (this.pickups[k].tileY * 20 <= this.cameraY)
										|| (this.pickups[k].tileY != this.tileY)
										|| (this.pickups[k].tileX != this.tileX)) {
									continue;
								}
								this.tileX -= dirX[this.moveDir];
								this.tileY -= dirY[this.moveDir];
								continue;
							}
							if ((this.pickups[k].tileX * 20 <= this.cameraX) || (this.pickups[k].tileY * 20 <= this.cameraY)
									|| ((this.pickups[k].tileY != this.tileY) && (this.pickups[k].tileY != this.tileY + 1))
									|| ((this.pickups[k].tileX != this.tileX) && (this.pickups[k].tileX != this.tileX + 1))) {
								continue;
							}
							this.tileX -= dirX[this.moveDir];
							this.tileY -= dirY[this.moveDir];
						}
					} else if (!this.inTank) {
						if ((this.pickups[k].tileX * 20 < this.cameraX) || (this.pickups[k].tileY * 20 < this.cameraY)
								|| (this.pickups[k].tileY != this.tileY) || (this.pickups[k].tileX != this.tileX)) {
							continue;
						}
						// On foot, each pickup gives its effect, or 20 points if the effect is
						// already held. For example, 94 while the weapon is already 1 adds 20 and
						// the pickup still disappears.
						switch (this.pickups[k].code) {
						case 93:
							if (this.gunRange != 100) {
								this.gunRange = 100;
							} else {
								this.score += 20;
							}
							this.pickups[k] = null;
							break;
						case 94:
							if (this.weapon != 1) {
								this.weapon = 1;
							} else {
								this.score += 20;
							}
							this.pickups[k] = null;
							break;
						case 95:
							if (this.weapon != 2) {
								this.weapon = 2;
							} else {
								this.score += 20;
							}
							this.pickups[k] = null;
							break;
						case 96:
							if (this.weapon != 3) {
								this.weapon = 3;
							} else {
								this.score += 20;
							}
							this.pickups[k] = null;
							break;
						case 97:
							if (this.health == 3) {
								this.score += 20;
							} else {
								this.health = 3;
							}
							this.pickups[k] = null;
							break;
						case 98:
							this.score += 50;
							this.pickups[k] = null;
						}
					} else if ((this.pickups[k].tileX * 20 >= this.cameraX)
							&& (this.pickups[k].tileY * 20 >= this.cameraY)
							&& ((this.pickups[k].tileY == this.tileY) || (this.pickups[k].tileY == this.tileY + 1))
							&& ((this.pickups[k].tileX == this.tileX) || (this.pickups[k].tileX == this.tileX + 1))) {
						// In the tank, weapon pickups 94 to 96 only give 20 points, so savedWeapon
						// is unchanged.
						switch (this.pickups[k].code) {
						case 93:
							if (this.gunRange != 100) {
								this.gunRange = 100;
							} else {
								this.score += 20;
							}
							this.pickups[k] = null;
							break;
						case 94:
						case 95:
						case 96:
							this.score += 20;
							this.pickups[k] = null;
							break;
						case 97:
							if (this.health == 3) {
								this.score += 20;
							} else {
								this.health = 3;
							}
							this.pickups[k] = null;
							break;
						case 98:
							this.score += 50;
							this.pickups[k] = null;
						}
					}
				}
			}
			// Keeps the target row inside the drawn rows: with cameraY 1792 and viewRows 12, the
			// cap is 89 + 11 = 100.
			if (this.tileY > this.cameraY / 20 + this.viewRows - 1) {
				this.tileY = this.cameraY / 20 + this.viewRows - 1;
			}
		}
		this.prevX = this.playerX;
		this.prevY = this.playerY;

		// Moves 5 px toward the target on each axis; stepX is the sign of the gap, so a gap of -20
		// gives -1 and takes four frames.
		int dxPixels = (this.tileX * 20) - this.playerX;
		int dyPixels = (this.tileY * 20) - this.playerY;
		if (dxPixels != 0) {
			stepX = dxPixels / Math.abs(dxPixels);
			this.playerX += (this.stepX * 5);
			this.playerX = Math.max(0, this.playerX);
			this.playerX = Math.min(((this.mapCols * 20) - 20), this.playerX);
		}
		if (dyPixels != 0) {
			stepY = dyPixels / Math.abs(dyPixels);
			this.playerY += (this.stepY * 5);
			this.playerY = Math.max(0, this.playerY);
			// At the top of the map the bottom limit depends only on screenHeight, less 28 on foot
			// or 48 in the tank. Elsewhere it is cameraY + screenHeight, less 20 or 40.
			if (cameraY == 0) {
				if (!this.inTank) {
					this.playerY = Math.min((screenHeight - 28), this.playerY);
				} else {
					this.playerY = Math.min((screenHeight - 48), this.playerY);
				}
			} else if (!this.inTank) {
				this.playerY = Math.min((cameraY + screenHeight - 20),
						this.playerY);
			} else {
				this.playerY = Math.min((cameraY + screenHeight - 40),
						this.playerY);
			}
		}
	}

	/**
	 * Draws the player for this frame and applies its attack. The screen position is the map
	 * position minus the camera, clamped to the screen. It draws the tank hull and turret, the
	 * soldier, or the fall and flicker sequence. It then copies the chosen frame row into row 2 so
	 * the facing carries over, calls applyAttack, and advances the walk frame.
	 */
	public void drawSoldier() {
		if ((this.prevX == this.playerX) && (this.prevY == this.playerY)) {
			this.moved = false;
		} else {
			this.moved = true;
		}

		int max = Math.max(0, (this.playerX - this.cameraX));
		int min = Math.min((this.screenWidth - 20), max);
		int max1 = Math.max(0, this.playerY - this.cameraY);
		int min1 = Math.min((this.screenHeight - 20), max1);

		// Moving right gives animIndex 2, row 4 and source x 0 or 20. With no step, moveDx and
		// moveDy are 0, so row 2, the last facing, is used.
		this.animIndex = (2 * this.moveDx + this.moveDy);
		this.spriteX = (this.soldierFrames[(this.animIndex + 2)][0] + this.animFrame * 20);
		this.spriteY = 0;

		this.soldierFrames[2][0] = this.soldierFrames[(this.animIndex + 2)][0];
		this.soldierFrames[2][1] = this.soldierFrames[(this.animIndex + 2)][1];
		this.soldierFrames[2][2] = this.soldierFrames[(this.animIndex + 2)][2];

		if (this.inTank) {
			this.canvas.drawSpriteClipped(min, min1, 40, 40,
					this.hullFrames[(this.animIndex + 2)][2],
					this.hullFrames[(this.animIndex + 2)][0],
					this.hullFrames[(this.animIndex + 2)][1], this.hudImage);
			int offX = 0;
			int offY = 0;
			// The turret is offset inside the 40 px hull by an amount that depends on the hull's
			// transform.
			switch (this.hullFrames[(this.animIndex + 2)][2]) {
			case 0:
				offX = 8;
				offY = 10;
				break;
			case 90:
				offX = 13;
				offY = 14;
				break;
			case 270:
				offX = 6;
				offY = 8;
				break;
			case 16384:
				offX = 7;
				offY = 7;
				break;
			}
			this.canvas.drawSpriteClipped(min + offX, min1 + offY, 20, 20,
					this.turretFrames[(this.animIndex + 2)][2],
					this.turretFrames[(this.animIndex + 2)][0],
					this.turretFrames[(this.animIndex + 2)][1], this.soldierImage);

			this.hullFrames[2][0] = this.hullFrames[(this.animIndex + 2)][0];
			this.hullFrames[2][1] = this.hullFrames[(this.animIndex + 2)][1];
			this.hullFrames[2][2] = this.hullFrames[(this.animIndex + 2)][2];
			this.turretFrames[2][0] = this.turretFrames[(this.animIndex + 2)][0];
			this.turretFrames[2][1] = this.turretFrames[(this.animIndex + 2)][1];
			this.turretFrames[2][2] = this.turretFrames[(this.animIndex + 2)][2];
		} else if (!this.dying) {
			// bosses has six entries, so the soldier is not drawn in this branch once stage is 6.
			if (this.stage < 6) {
				if (this.bosses[this.stage].onScreen) {
					if (this.bosses[this.stage].blinking) {
						// While the boss blinks, the soldier shows only when blinkTimer / 2 is 0,
						// which for non-negative values means blinkTimer 0 or 1.
						if (this.bosses[this.stage].blinkTimer / 2 == 0) {
							this.canvas.drawSpriteClipped(min, min1, 20, 20,
									this.soldierFrames[(this.animIndex + 2)][1],
									this.spriteX, this.spriteY, this.soldierImage);
						}
					} else {
						this.canvas.drawSpriteClipped(min, min1, 20, 20,
								this.soldierFrames[(this.animIndex + 2)][1],
								this.spriteX, this.spriteY, this.soldierImage);
					}
				} else {
					this.canvas.drawSpriteClipped(min, min1, 20, 20,
							this.soldierFrames[(this.animIndex + 2)][1], this.spriteX,
							this.spriteY, this.soldierImage);
				}
			}
		} else {
			this.deadFrame = (byte) (this.deadFrame + 1);
			// Frames 1 and 2, then 3 and 4, use different fall sprites; frames 5 to 9 draw the
			// last one 3 px lower.
			if (this.deadFrame < 10) {
				switch (this.deadFrame) {
				case 1:
				case 2:
					this.canvas.drawSpriteClipped(min, min1, 20, 20, 0, 60, 20,
							this.soldierImage);
					break;
				case 3:
				case 4:
					this.canvas.drawSpriteClipped(min, min1, 20, 40, 90, 20, 0,
							this.soldierImage);
					break;
				default:
					this.canvas.drawSpriteClipped(min, min1 + 3, 20, 40, 90, 20, 0,
							this.soldierImage);
					break;
				}
			} else {
				// alive returns at frame 10, but dying stays true through 21 flicker frames, drawn
				// every third, and on-foot hits are ignored meanwhile.
				this.alive = true;
				this.deadFrame = 10;
				this.deadTimer = (byte) (this.deadTimer + 1);
				if (this.deadTimer % 3 == 0) {
					this.canvas.drawSpriteClipped(min, min1, 20, 20,
							this.soldierFrames[(this.animIndex + 2)][1], this.spriteX,
							this.spriteY, this.soldierImage);
				}
				if (this.deadTimer == 21) {
					this.dying = false;
					this.deadTimer = 0;
					this.deadFrame = 0;
				}
			}
		}
		// No attack is applied in state 5 or while falling, and the tank attacks with weapon 3.
		if ((this.levelState != 5) && (this.alive)) {
			if (!this.inTank) {
				this.playerViews[0].applyAttack(this.playerX, this.playerY,
						this.cameraX, this.cameraY, this.weapon);
			} else {
				this.playerViews[0].applyAttack(this.playerX, this.playerY,
						this.cameraX, this.cameraY, 3);
			}
		}
		if ((this.moved) && (this.levelState != 5)) {
			this.animFrame += 1;
			if (this.animFrame == 2) {
				this.animFrame = 0;
			}
		}
	}

	/**
	 * Draws the icons, the health bar, lives, score and grenades. It adds the tank hp bar while in
	 * the tank and the boss hp bar while the boss is on screen.
	 */
	public void drawHud() {
		this.canvas.drawSpriteClipped(2, 2, 16, 16, 0, 0, 0, this.hudImage);
		this.canvas.drawSpriteClipped(20, 3, 5, 6, 0, 46, 0, this.hudImage);
		this.canvas.drawSpriteClipped(20, 10, 19, 6, 0, 16, 0, this.hudImage);
		this.canvas.drawSpriteClipped(147, 3, 10, 14, 0, 35, 0, this.hudImage);
		this.canvas.drawSpriteClipped(159, 8, 5, 6, 0, 46, 0, this.hudImage);
		this.graphics.setColor(16711680);
		// Red covers the lost part of the three-segment bar: health 2 hides 5 px, health 1 hides
		// 11 px, health 3 leaves it full.
		if (this.health == 2) {
			this.graphics.fillRect(33, 11, 5, 4);
		} else if (this.health == 1) {
			this.graphics.fillRect(27, 11, 11, 4);
		}
		this.textBuffer.delete(0, this.textBuffer.length());
		this.textBuffer.append(this.lives);
		drawDigits(this.textBuffer.toString(), 26, 3);
		this.textBuffer.delete(0, this.textBuffer.length());
		this.textBuffer.append(this.score);
		// The score is roughly centred by moving left 2 px per digit.
		drawDigits(this.textBuffer.toString(), MainCanvas.screenWidth / 2 - this.textBuffer.length() * 2, 3);
		this.textBuffer.delete(0, this.textBuffer.length());
		this.textBuffer.append(this.grenades);
		// Grenades sit 12 px from the right edge, room for two 6 px digits such as 10.
		drawDigits(this.textBuffer.toString(), MainCanvas.screenWidth - 12, 6);

		if (this.inTank) {
			// Red grows from the right end at x 39, 2 px per lost tank hp: tankHp 6 colours x 31
			// to 38.
			this.canvas.drawSpriteClipped(20, 16, 20, 4, 0, 49, 48, this.hudImage);
			this.graphics.setColor(16711680);
			this.graphics.fillRect(39 - (10 - this.tankHp) * 2, 17, (10 - this.tankHp)
					* 2, 3);
		}
		if (this.bosses[this.stage].onScreen) {
			this.canvas.drawSpriteClipped(this.screenWidth - 75,
					this.screenHeight - 18, 16, 16, 0, 0, 32, this.hudImage);
			this.canvas.drawSpriteClipped(this.screenWidth - 52,
					this.screenHeight - 13, 49, 6, 0, 0, 48, this.hudImage);
			this.graphics.setColor(16711680);
			// Lost share of the boss's hp bar, in integer math evaluated left to right,
			// with max hp 50 + 20 * stage. On stage 0 with hp 25: 25 * 100 / 50 = 50, and 50 * 48
			// / 100 = 24 px are red, starting at x screenWidth - 28.
			this.graphics.fillRect(this.screenWidth
					- 52
					+ 49
					- 1
					- (48 - this.bosses[this.stage].hp * 100
							/ (50 + this.stage * 20) * 48 / 100),
					this.screenHeight - 12, 48
							- this.bosses[this.stage].hp * 100 / (50 + this.stage * 20)
							* 48 / 100, 4);
		}
	}

	// draws a number of up to five digits with the digit sprites of the HUD image
	public void drawDigits(String text, int x, int y) {
		// Splits the value into five decimal places and draws each as a 6x8 glyph at source x 52 +
		// 6 * digit. A place is drawn when it or any higher place is non-zero, and the units are
		// drawn for any value of 0 or more. So 1205 draws four glyphs at x, x + 6, x + 12 and x +
		// 18, and 0 draws one glyph.
		int intValue = Integer.valueOf(text).intValue();
		int count = 0;
		int tenThousands = intValue / 10000;
		int thousands = (intValue - tenThousands * 10000) / 1000;
		int hundreds = (intValue - tenThousands * 10000 - thousands * 1000) / 100;
		int tens = (intValue - tenThousands * 10000 - thousands * 1000 - hundreds * 100) / 10;
		int units = intValue - tenThousands * 10000 - thousands * 1000 - hundreds
				* 100 - tens * 10;
		if (tenThousands != 0) {
			this.canvas.drawSpriteClipped(x, y, 6, 8, 0,
					52 + tenThousands * 6, 0, this.hudImage);
			count++;
		}
		// 1005 still draws the zeros after the 1, because each lower place also checks the higher
		// places.
		if ((thousands == 0) && (tenThousands != 0) || (thousands != 0)) {
			this.canvas.drawSpriteClipped(x + count * 6, y, 6, 8, 0, 52 + thousands
					* 6, 0, this.hudImage);
			count++;
		}
		if ((hundreds != 0) || ((hundreds == 0) && (thousands != 0))
				|| ((hundreds == 0) && (tenThousands != 0))) {
			this.canvas.drawSpriteClipped(x + count * 6, y, 6, 8, 0, 52 + hundreds
					* 6, 0, this.hudImage);
			count++;
		}
		if ((tens == 0) && (hundreds != 0) || (tens != 0) || ((tens == 0) && (thousands != 0))
				|| ((tens == 0) && (tenThousands != 0))) {
			this.canvas.drawSpriteClipped(x + count * 6, y, 6, 8, 0, 52 + tens * 6, 0,
					this.hudImage);
			count++;
		}
		if (units >= 0) {
			this.canvas.drawSpriteClipped(x + count * 6, y, 6, 8, 0, 52 + units * 6, 0,
					this.hudImage);
			count++;
		}
	}

	/**
	 * Moves the camera 5 px per frame to follow the player. Horizontally it aims to keep the
	 * player 80 px from the left edge, but only on frames the player moved sideways. Vertically it
	 * follows only upward, aiming to keep the player 105 px below the top, and stops once cameraY
	 * is 0. Both axes are clamped to the map.
	 */
	public void scrollCamera() {
		int dxTarget = this.playerX - this.cameraX - 80;

		int dirXStep = 1;
		if (this.prevX == this.playerX) {
			dirXStep = 0;
		} else if (dxTarget == 0) {
			// A gap of exactly 0 still steps by +1.
			dirXStep = 1;
		} else if (dxTarget / Math.abs(dxTarget) == 1) {
			dirXStep = 1;
		} else if (dxTarget / Math.abs(dxTarget) == -1) {
			dirXStep = -1;
		}

		int dyTarget = this.playerY - this.cameraY - 105;
		int dirYStep = 1;
		if ((this.prevY == this.playerY) || (this.cameraY == 0)) {
			dirYStep = 0;
			this.climbing = false;
		} else if (dyTarget == 0) {
			dirYStep = 1;
		} else if (dyTarget / Math.abs(dyTarget) == 1) {
			// A player below the 105 px line does not pull the camera down.
			dirYStep = 0;
			this.climbing = false;
		} else if (dyTarget / Math.abs(dyTarget) == -1) {
			// For example, playerY 1880 and cameraY 1792 give 1880 - 1792 - 105 = -17, so the
			// camera rises to 1787.
			dirYStep = -1;
			this.climbing = true;
		}

		this.cameraX += (dirXStep * 5);
		this.cameraX = Math.max(0, this.cameraX);
		// Clamped so the view stops at the right and bottom edges of the grid.
		this.cameraX = Math.min(mapCols * 20 - screenWidth, this.cameraX);

		this.cameraY += (dirYStep * 5);
		this.cameraY = Math.max(0, this.cameraY);
		this.cameraY = Math.min(mapRows * 20 - screenHeight, this.cameraY);
	}

	/**
	 * Draws the visible tiles from mapData, starting at the camera's cell and shifted by the
	 * camera's remainder within a cell.
	 */
	public void drawMap() {
		int drawX;
		int drawY;
		this.mapRow = (this.cameraY / 20);
		this.mapCol = (this.cameraX / 20);

		// Past these camera positions one column or row fewer is drawn; stages 3 and 5 have their
		// own thresholds.
		if ((this.stage == 3) || (this.stage == 5)) {
			if (this.stage == 3) {
				if (this.cameraX >= 340) {
					this.viewCols = 9;
				} else {
					this.viewCols = 10;
				}
				if (this.cameraY >= 1280) {
					this.viewRows = 11;
				} else {
					this.viewRows = 12;
				}
			} else {
				if (this.cameraX >= 160) {
					this.viewCols = 9;
				} else {
					this.viewCols = 10;
				}
				if (this.cameraY >= 980) {
					this.viewRows = 11;
				} else {
					this.viewRows = 12;
				}
			}
		} else {
			if (this.cameraX >= 160) {
				this.viewCols = 9;
			} else {
				this.viewCols = 10;
			}
			if (this.cameraY >= 1780) {
				this.viewRows = 11;
			} else {
				this.viewRows = 12;
			}
		}
		// With cameraY 1787, mapRow is 89 and offsetY is -7, so the first row is drawn from y -7.
		this.offsetY = (0 - this.cameraY % 20);
		this.offsetX = (0 - this.cameraX % 20);

		drawX = 0;
		drawY = 0;
		try {
			for (int row = this.mapRow; row < this.mapRow + this.viewRows; row++) {
				for (int col = this.mapCol; col < this.mapCol + this.viewCols; col++) {
					this.tileId = tileRotation[mapData[row][col]];

					// A tileCoords value of 19 gives srcX 20 and srcY 60 for transforms 0, 180,
					// 8192 and 16384, which use 6 cells per row. For 90 and 270, which use 8 cells
					// per row, it gives srcX 60 and srcY 40.
					switch (this.tileId) {
					case 0:
					case 180:
					case 8192:
					case 16384:
						this.srcX = (tileCoords[mapData[row][col]] % 6 * 20);
						this.srcY = (tileCoords[mapData[row][col]] / 6 * 20);
						break;
					case 90:
					case 270:
						this.srcX = (tileCoords[mapData[row][col]] % 8 * 20);
						this.srcY = (tileCoords[mapData[row][col]] / 8 * 20);
					}

					this.canvas.drawSpriteClipped((this.offsetX + drawX),
							(this.offsetY + drawY), 20, 20, this.tileId,
							this.srcX, this.srcY, this.mapImage);
					drawX += 20;
				}
				drawY += 20;
				drawX = 0;
			}
		} catch (Exception e) {
			// An exception stops the rest of the frame's tiles and is only printed.
			System.out.println("DrawMap : " + e.toString());
		}
	}

	/**
	 * Draws each pickup whose cell starts more than 40 px past the camera's top-left corner; there
	 * is no cut at the right or bottom here.
	 */
	public void drawPickups() {
		for (int i = 0; i < this.pickups.length; i++) {
			if ((this.pickups[i] != null) && (this.pickups[i].tileX * 20 > this.cameraX - 40)
					&& (this.pickups[i].tileY * 20 > this.cameraY - 40)) {
				this.pickups[i].drawPickup(this.cameraX, this.cameraY);
			}
		}
	}

	/**
	 * Draws the enemies within 20 px outside each edge of the view, then their attacks when they
	 * are visible and live. Kind 4 enemies stay hidden until they are at least 10 px below the top
	 * of the view. drawEnemy receives the player's cell, while drawAttack receives its pixels.
	 */
	public void drawEnemies() {
		for (int i = 0; i < this.enemyCount; i++) {
			if ((this.enemies[i] == null) || (this.enemies[i].tileX * 20 <= this.cameraX - 20)
					|| (this.enemies[i].tileX * 20 >= this.cameraX + this.screenWidth + 20)
					|| (this.enemies[i].tileY * 20 <= this.cameraY - 20)
					|| (this.enemies[i].tileY * 20 >= this.cameraY + this.screenHeight + 20)) {
				continue;
			}
			if (this.enemies[i].visible) {
				if (this.enemies[i].kind == 4) {
					if (this.enemies[i].tileY * 20 >= this.cameraY + 10) {
						this.enemies[i].drawEnemy(this.tileX, this.tileY, this.cameraX, this.cameraY);
					}
				} else {
					this.enemies[i].drawEnemy(this.tileX, this.tileY, this.cameraX, this.cameraY);
				}
			}
			if ((this.enemies[i].visible) && (this.enemies[i].live)) {
				this.enemies[i].drawAttack(this.playerX, this.playerY, this.cameraX,
						this.cameraY, this.enemies[i].code, this.enemies[i].tileX,
						this.enemies[i].tileY);
			}
		}
	}

	/**
	 * The shot starts at the player, offset by the last facing in soldierFrames[2][2]: -2 left, -1
	 * up, 1 down, 2 right. 0 is treated as left.
	 */
	private void prepareShot() {
		this.shotX = this.playerX;
		this.shotY = this.playerY;

		this.shotDir = this.soldierFrames[2][2];

		switch (this.shotDir) {
		case 0:
		case -2:
			this.shotY += 4;
			break;
		case -1:
			this.shotX += 8;
			break;
		case 1:
			this.shotX += 8;
			this.shotY += 20;
			break;
		case 2:
			this.shotX += 20;
			this.shotY += 4;
		}
	}

	/**
	 * Advances the shot one frame. It sets the step on the facing's axis, draws the wider sprite
	 * on steps 4 and 5, and after step 12 works out the landing cell. A shot landing on code 1, 2,
	 * 3, 17, 18 or 49 to 53 gets the small hit from hitTarget; any other cell inside the grid
	 * starts a full blast through breakWall.
	 */
	public void drawShot() {
		switch (this.shotDir) {
		case 0:
		case -2:
			this.shotDx = -6;
			break;
		case -1:
			this.shotDy = -6;
			break;
		case 1:
			this.shotDy = 6;
			break;
		case 2:
			this.shotDx = 6;
		}
		if ((this.shotStep == 4) || (this.shotStep == 5)) {
			this.canvas.drawSpriteClipped(this.shotX - this.cameraX + this.shotStep * this.shotDx,
					this.shotY - this.cameraY + this.shotStep * this.shotDy, 9, 10, 0, 23, 6, this.hudImage);
		} else {
			this.canvas.drawSpriteClipped(this.shotX - this.cameraX + this.shotStep * this.shotDx,
					this.shotY - this.cameraY + this.shotStep * this.shotDy, 7, 10, 0, 16, 6, this.hudImage);
		}
		this.shotStep += 1;
		if (this.shotStep > 12) {
			this.shooting = false;
			// The landing point uses step 13: a shot fired up from shotY 1900 lands at 1900 - 78 =
			// 1822, row 91.
			this.hitTileX = ((this.shotX + this.shotStep * this.shotDx) / 20);
			this.hitTileY = ((this.shotY + this.shotStep * this.shotDy) / 20);

			if ((this.hitTileY < this.mapData.length) && (this.hitTileY >= 0) && (this.hitTileX < this.mapData[0].length) && (this.hitTileX >= 0)) {
				if ((GameLevel.mapData[this.hitTileY][this.hitTileX] == 1) ||
					(GameLevel.mapData[this.hitTileY][this.hitTileX] == 2) ||
					(GameLevel.mapData[this.hitTileY][this.hitTileX] == 3) ||
					(GameLevel.mapData[this.hitTileY][this.hitTileX] == 17) ||
					(GameLevel.mapData[this.hitTileY][this.hitTileX] == 18) ||
					(GameLevel.mapData[this.hitTileY][this.hitTileX] == 49) ||
					(GameLevel.mapData[this.hitTileY][this.hitTileX] == 50) ||
					(GameLevel.mapData[this.hitTileY][this.hitTileX] == 51) ||
					(GameLevel.mapData[this.hitTileY][this.hitTileX] == 52) ||
					(GameLevel.mapData[this.hitTileY][this.hitTileX] == 53)) {
					this.hitting = true;
				} else {
					this.hitDrawn = true;

					// All the blast counters restart, so breakWall begins again from the centre
					// flash.
					this.firstFree = true;
					this.hitStepA = 0;
					this.hitStepB = 0;
					this.hitStepC = 0;
					this.hitStepD = 0;
					this.breakStep = 0;
					this.blinkStep = 0;
					this.breakOffsetA = 0;
					this.breakOffsetB = 0;
					this.breakOffsetC = 0;
					this.breakOffsetD = 0;
					this.breakOffsetE = 0;

					// blast rings around the hit tile, clamped to the map
					int px = this.hitTileX * 20;
					int py = this.hitTileY * 20;
					this.posA[0][0] = px;
					this.posA[0][1] = Math.max(0, py - 20);
					this.posA[1][0] = Math.min(px + 20, this.mapCols * 20 - 20);
					this.posA[1][1] = py;
					this.posA[2][0] = px;
					this.posA[2][1] = Math.min(py + 20, this.mapRows * 20 - 20);
					this.posA[3][0] = Math.max(0, px - 20);
					this.posA[3][1] = py;
					this.posB[0][0] = Math.max(0, px - 20);
					this.posB[0][1] = Math.max(0, py - 20);
					this.posB[1][0] = Math.min(px + 20, this.mapCols * 20 - 20);
					this.posB[1][1] = Math.max(0, py - 20);
					this.posB[2][0] = Math.min(px + 20, this.mapCols * 20 - 20);
					this.posB[2][1] = Math.min(py + 20, this.mapRows * 20 - 20);
					this.posB[3][0] = Math.max(0, px - 20);
					this.posB[3][1] = Math.min(py + 20, this.mapRows * 20 - 20);
					this.posC[0][0] = Math.max(0, px - 40);
					this.posC[0][1] = Math.max(0, py - 40);
					this.posC[1][0] = px;
					this.posC[1][1] = Math.max(0, py - 40);
					this.posC[2][0] = Math.min(px + 40, this.mapCols * 20 - 20);
					this.posC[2][1] = Math.max(0, py - 40);
					this.posC[3][0] = Math.min(px + 40, this.mapCols * 20 - 20);
					this.posC[3][1] = py;
					this.posC[4][0] = Math.min(px + 40, this.mapCols * 20 - 20);
					this.posC[4][1] = Math.min(py + 40, this.mapRows * 20 - 20);
					this.posC[5][0] = px;
					this.posC[5][1] = Math.min(py + 40, this.mapRows * 20 - 20);
					this.posC[6][0] = Math.max(0, px - 40);
					this.posC[6][1] = Math.min(py + 40, this.mapRows * 20 - 20);
					this.posC[7][0] = Math.max(0, px - 40);
					this.posC[7][1] = py;
					this.posD[0][0] = Math.max(0, px - 40);
					this.posD[0][1] = Math.max(0, py - 20);
					this.posD[1][0] = Math.max(0, px - 20);
					this.posD[1][1] = Math.max(0, py - 40);
					this.posD[2][0] = Math.min(px + 20, this.mapCols * 20 - 20);
					this.posD[2][1] = Math.max(0, py - 40);
					this.posD[3][0] = Math.min(px + 40, this.mapCols * 20 - 20);
					this.posD[3][1] = Math.max(0, py - 20);
					this.posD[4][0] = Math.min(px + 40, this.mapCols * 20 - 20);
					this.posD[4][1] = Math.min(py + 20, this.mapRows * 20 - 20);
					this.posD[5][0] = Math.min(px + 20, this.mapCols * 20 - 20);
					this.posD[5][1] = Math.min(py + 40, this.mapRows * 20 - 20);
					this.posD[6][0] = Math.max(0, px - 20);
					this.posD[6][1] = Math.min(py + 40, this.mapRows * 20 - 20);
					this.posD[7][0] = Math.max(0, px - 40);
					this.posD[7][1] = Math.min(py + 20, this.mapRows * 20 - 20);
					// hitFlags has nine entries; the rings use only 0 to 7.
					for (int i = 0; i < 9; i++) {
						this.hitFlags[i] = false;
					}
				}
			}
			// Both steps are cleared because each frame sets only the facing's axis, and a
			// leftover value would bend the next shot.
			this.shotStep = 0;
			this.shotDx = 0;
			this.shotDy = 0;
		}
	}

	/**
	 * Runs one frame of a blast centred on pixel x, y, the hitTileX, hitTileY cell. A 4-frame
	 * flash comes first, then damage and tile changes at the centre. If the centre holds 6, 28 or
	 * 60, a crumble follows and rings A to D start one frame apart; each ring draws 4 frames on
	 * crumbling cells, then damages enemies and changes tiles. It returns 0 on every path.
	 */
	public int breakWall(int x, int y) {
		if (this.blinkStep < 4) {
			// The flash rises one pixel per frame.
			this.canvas.drawSpriteClipped(x - this.cameraX - 4, y - this.cameraY - 4 - this.blinkStep, 28, 28, 0, this.blinkStep * 28, 0, this.effectImage);
		}
		this.blinkStep += 1;
		if (this.blinkStep >= 4) {
			this.blinkStep = 4;
			if ((this.hitTileY < GameLevel.mapData.length) && (this.hitTileX < GameLevel.mapData[0].length)) {
				for (int i = 0; i < this.enemies.length; i++) {
					if ((this.enemies[i] != null) && (this.enemies[i].live)) {
						// The codes in the first group are hit when the blast cell is inside their
						// 2x2 block and give 100 points when destroyed. Codes 85 to 92 must share
						// the exact cell and give 10 points. For example, code 69 at cell (5, 7)
						// is hit by a blast at (6, 8), and its 15 hits drop to 10.
						switch (this.enemies[i].code) {
						case 69:
						case 81:
						case 106:
						case 110:
						case 114:
						case 122:
						case 126:
						case 130:
						case 134:
							if (((x / 20 != this.enemies[i].tileX) && (x / 20 != this.enemies[i].tileX + 1)) || ((y / 20 != this.enemies[i].tileY) && (y / 20 != this.enemies[i].tileY + 1))) {
								break;
							}
							this.enemies[i].hits -= 5;
							if (this.enemies[i].hits <= 0) {
								this.score += 100;
								this.enemies[i].hits = 0;
								this.enemies[i].live = false;
							}
							break;
						case 85:
						case 86:
						case 87:
						case 88:
						case 89:
						case 90:
						case 91:
						case 92:
							if ((x / 20 == this.enemies[i].tileX) && (y / 20 == this.enemies[i].tileY)) {
								this.enemies[i].hits -= 5;
								if (this.enemies[i].hits <= 0) {
									this.score += 10;
									this.enemies[i].hits = 0;
									this.enemies[i].live = false;
								}
							}
							break;
						}
					}
				}
				if (this.bosses[this.currentBoss].alive) {
					// The boss covers three tile rows and three columns, measured from
					// its posX plus cameraX and from its posY. A blast outside that 3x3 block
					// changes the map tile; one inside costs the boss 5 hp instead.
					if (((this.hitTileY != this.bosses[this.currentBoss].posY / 20)
							&& (this.hitTileY != (this.bosses[this.currentBoss].posY + 20) / 20)
							&& (this.hitTileY != (this.bosses[this.currentBoss].posY + 40) / 20))
							|| ((this.hitTileX != (this.bosses[this.currentBoss].posX + this.cameraX) / 20)
							&& (this.hitTileX != (this.bosses[this.currentBoss].posX + this.cameraX + 20) / 20)
							&& (this.hitTileX != (this.bosses[this.currentBoss].posX + this.cameraX + 40) / 20))) {
						// Tile changes at the centre while the boss is alive: the listed codes
						// become 19, 9 and 63 become 10, 25 and 45 to 47 become 20, and 31 to 34
						// get a fire animation.
						switch (GameLevel.mapData[this.hitTileY][this.hitTileX]) {
						case 3:
						case 4:
						case 11:
						case 12:
						case 16:
						case 21:
						case 22:
						case 26:
						case 27:
						case 35:
						case 36:
						case 54:
						case 55:
						case 56:
						case 57:
						case 58:
						case 59:
						case 62:
							GameLevel.mapData[this.hitTileY][this.hitTileX] = 19;
							break;
						case 9:
						case 63:
							GameLevel.mapData[this.hitTileY][this.hitTileX] = 10;
							break;
						case 25:
						case 45:
						case 46:
						case 47:
							GameLevel.mapData[this.hitTileY][this.hitTileX] = 20;
							break;
						case 31:
						case 32:
						case 33:
						case 34:
							// Each cell gets at most one SpriteCycler, because an entry already at
							// the same grid position blocks a second. fireItems holds 30; one more
							// throws, and the try around breakWall in render catches and logs it.
							if (this.itemCount > 0) {
								for (int i = 0; i < this.itemCount; i++) {
									if ((this.fireItems[i].gridX == this.hitTileX) && (this.fireItems[i].gridY == this.hitTileY)) {
										this.firstFree = false;
									}
								}
								if (this.firstFree) {
									this.fireItems[this.itemCount] = new SpriteCycler(this.canvas);
									this.fireItems[this.itemCount].setPosition(this.hitTileX, this.hitTileY);
									this.itemCount += 1;
								}
							} else {
								this.fireItems[this.itemCount] = new SpriteCycler(this.canvas);
								this.fireItems[this.itemCount].setPosition(this.hitTileX, this.hitTileY);
								this.itemCount += 1;
							}
							break;
						}
					} else {
						this.bosses[this.currentBoss].hp -= 5;
						if (this.bosses[this.currentBoss].hp <= 0) {
							this.bosses[this.currentBoss].alive = false;
							this.deathX = this.bosses[this.currentBoss].posX;
							this.deathY = 0;
							// Destroying the boss switches to the explosion state, which
							// advances the stage after 20 frames. The bonus is 500 plus 100 per
							// stage index.
							this.levelState = 5;
							this.score += 500 + this.currentBoss * 100;
						}
					}
				} else {
					// Without a live boss the table is the same, except that 3 and 4 are left
					// alone and 48 also becomes 20.
					switch (GameLevel.mapData[this.hitTileY][this.hitTileX]) {
					case 9:
					case 63:
						GameLevel.mapData[this.hitTileY][this.hitTileX] = 10;
						break;
					case 11:
					case 12:
					case 16:
					case 21:
					case 22:
					case 26:
					case 27:
					case 35:
					case 36:
					case 54:
					case 55:
					case 56:
					case 57:
					case 58:
					case 59:
					case 62:
						GameLevel.mapData[this.hitTileY][this.hitTileX] = 19;
						break;
					case 25:
					case 45:
					case 46:
					case 47:
					case 48:
						GameLevel.mapData[this.hitTileY][this.hitTileX] = 20;
						break;
					case 31:
					case 32:
					case 33:
					case 34:
						if (this.itemCount > 0) {
							for (int i = 0; i < this.itemCount; i++) {
								if ((this.fireItems[i].gridX == this.hitTileX) && (this.fireItems[i].gridY == this.hitTileY)) {
									this.firstFree = false;
								}
							}
							if (this.firstFree) {
								this.fireItems[this.itemCount] = new SpriteCycler(this.canvas);
								this.fireItems[this.itemCount].setPosition(this.hitTileX, this.hitTileY);
								this.itemCount += 1;
							}
						} else {
							this.fireItems[this.itemCount] = new SpriteCycler(this.canvas);
							this.fireItems[this.itemCount].setPosition(this.hitTileX, this.hitTileY);
							this.itemCount += 1;
						}
						break;
					}
				}
			}
		}
		if (this.blinkStep >= 4) {
			// The rings start only after breakStep passes 1, which needs the centre to hold 6, 28
			// or 60. Otherwise hitDrawn is cleared here and the blast ends after the flash.
			if ((GameLevel.mapData[this.hitTileY][this.hitTileX] != 6) && (GameLevel.mapData[this.hitTileY][this.hitTileX] != 60) && (GameLevel.mapData[this.hitTileY][this.hitTileX] != 28)) {
				this.hitDrawn = false;
			} else {
				this.canvas.drawSpriteClipped(x - this.cameraX - 5 - this.breakStep * 2, y - this.cameraY - 7, 30 + this.breakStep * 5, 32, 0, this.breakOffsetA, 28, this.effectImage);
				// The growing frames are 30, 35, 40 and 45 px wide, read from source x 0, 30, 65
				// and 105.
				this.breakOffsetA += 30 + this.breakStep * 5;
				this.breakStep += 1;
				if (this.breakStep >= 4) {
					// After four frames the crumbling centre becomes tile 19.
					switch (GameLevel.mapData[this.hitTileY][this.hitTileX]) {
					case 6:
					case 28:
					case 60:
						GameLevel.mapData[this.hitTileY][this.hitTileX] = 19;
						break;
					}
					this.breakStep = 4;
					this.breakOffsetA = 0;
				}
			}
		}
		if (this.breakStep > 1) {
			// Ring A draws only on cells holding 6, 28 or 60 and records each in hitFlags.
			// hitDrawn goes true again while any ring cell draws, which keeps render calling this
			// method.
			for (int i = 0; i < this.posA.length; i++) {
				if (this.hitStepA < 4) {
					if ((GameLevel.mapData[this.posA[i][1] / 20][this.posA[i][0] / 20] != 6) && (GameLevel.mapData[this.posA[i][1] / 20][this.posA[i][0] / 20] != 60) && (GameLevel.mapData[this.posA[i][1] / 20][this.posA[i][0] / 20] != 28)) {
						this.hitFlags[(2 * i + 1)] = false;
					} else {
						this.canvas.drawSpriteClipped(this.posA[i][0] - this.cameraX - 5 - this.hitStepA * 2, this.posA[i][1] - this.cameraY - 7, 30 + this.hitStepA * 5, 32, 0, this.breakOffsetB, 28, this.effectImage);
						this.hitFlags[(2 * i + 1)] = true;
						this.hitDrawn = true;
					}
				}
			}
			this.breakOffsetB += 30 + this.hitStepA * 5;
			this.hitStepA += 1;
			// After ring A has drawn four frames, it damages the enemies on its cells and hits the
			// boss if a cell lies inside the boss's 3x3 block. It also turns 6, 28 and 60 into 19,
			// turns 9 and 63 into 10, and starts fire on 31 to 34.
			if (this.hitStepA >= 4) {
				this.hitStepA = 4;
				for (int i = 0; i < this.posA.length; i++) {
					for (int m = 0; m < this.enemies.length; m++) {
						if ((this.enemies[m] != null) && (this.enemies[m].live)) {
							switch (this.enemies[m].code) {
							case 69:
							case 81:
							case 106:
							case 110:
							case 114:
							case 122:
							case 126:
							case 130:
							case 134:
								if (((this.posA[i][0] / 20 != this.enemies[m].tileX) && (this.posA[i][0] / 20 != this.enemies[m].tileX + 1)) || ((this.posA[i][1] / 20 != this.enemies[m].tileY) && (this.posA[i][1] / 20 != this.enemies[m].tileY + 1))) {
									break;
								}
								this.enemies[m].hits -= 5;
								if (this.enemies[m].hits <= 0) {
									this.score += 100;
									this.enemies[m].hits = 0;
									this.enemies[m].live = false;
								}
								break;
							case 85:
							case 86:
							case 87:
							case 88:
							case 89:
							case 90:
							case 91:
							case 92:
								if ((this.posA[i][0] / 20 == this.enemies[m].tileX) && (this.posA[i][1] / 20 == this.enemies[m].tileY)) {
									this.enemies[m].hits -= 5;
									if (this.enemies[m].hits <= 0) {
										this.score += 10;
										this.enemies[m].hits = 0;
										this.enemies[m].live = false;
									}
								}
								break;
							}
						}
					}
					// Apart from the centre, ring A is the only part of the blast that can damage
					// the boss.
					if (this.bosses[this.currentBoss].alive
							&& ((this.posA[i][1] / 20 == this.bosses[this.currentBoss].posY / 20) || (this.posA[i][1] / 20 == (this.bosses[this.currentBoss].posY + 20) / 20) || (this.posA[i][1] / 20 == (this.bosses[this.currentBoss].posY + 40) / 20))
							&& ((this.posA[i][0] / 20 == (this.bosses[this.currentBoss].posX + this.cameraX) / 20) || (this.posA[i][0] / 20 == (this.bosses[this.currentBoss].posX + this.cameraX + 20) / 20) || (this.posA[i][0] / 20 == (this.bosses[this.currentBoss].posX + this.cameraX + 40) / 20))) {
						this.bosses[this.currentBoss].hp -= 5;
						if (this.bosses[this.currentBoss].hp <= 0) {
							this.bosses[this.currentBoss].alive = false;
							this.deathX = this.bosses[this.currentBoss].posX;
							this.deathY = 0;
							this.levelState = 5;
							this.score += 500 + this.currentBoss * 100;
						}
					}
					switch (GameLevel.mapData[this.posA[i][1] / 20][this.posA[i][0] / 20]) {
					case 6:
					case 28:
					case 60:
						GameLevel.mapData[this.posA[i][1] / 20][this.posA[i][0] / 20] = 19;
						break;
					case 9:
					case 63:
						GameLevel.mapData[this.posA[i][1] / 20][this.posA[i][0] / 20] = 10;
						break;
					case 31:
					case 32:
					case 33:
					case 34:
						if (this.itemCount > 0) {
							// Unlike the centre, each ring cell sets firstFree back to true before
							// looking for an existing fire.
							this.firstFree = true;
							for (int m = 0; m < this.itemCount; m++) {
								if ((this.fireItems[m].gridX == this.posA[i][0] / 20) && (this.fireItems[m].gridY == this.posA[i][1] / 20)) {
									this.firstFree = false;
								}
							}
							if (this.firstFree) {
								this.fireItems[this.itemCount] = new SpriteCycler(this.canvas);
								this.fireItems[this.itemCount].setPosition(this.posA[i][0] / 20, this.posA[i][1] / 20);
								this.itemCount += 1;
							}
						} else {
							this.fireItems[this.itemCount] = new SpriteCycler(this.canvas);
							this.fireItems[this.itemCount].setPosition(this.posA[i][0] / 20, this.posA[i][1] / 20);
							this.itemCount += 1;
						}
						break;
					}
				}
				this.breakOffsetB = 0;
				this.hitDrawn = false;
			}
		}
		if (this.hitStepA > 1) {
			// Ring B, the diagonals, starts once ring A passes frame 1. It follows the same steps
			// without the boss check and records its flags at even indices.
			for (int i = 0; i < this.posB.length; i++) {
				if (this.hitStepB < 4) {
					if ((GameLevel.mapData[this.posB[i][1] / 20][this.posB[i][0] / 20] != 6) && (GameLevel.mapData[this.posB[i][1] / 20][this.posB[i][0] / 20] != 60) && (GameLevel.mapData[this.posB[i][1] / 20][this.posB[i][0] / 20] != 28)) {
						this.hitFlags[(2 * i)] = false;
					} else {
						this.canvas.drawSpriteClipped(this.posB[i][0] - this.cameraX - 4, this.posB[i][1] - this.cameraY - 8, 30 + this.hitStepB * 5, 32, 0, this.breakOffsetC, 28, this.effectImage);
						this.hitFlags[(2 * i)] = true;
						this.hitDrawn = true;
					}
				}
			}
			this.breakOffsetC += 30 + this.hitStepB * 5;
			this.hitStepB += 1;
			if (this.hitStepB >= 4) {
				this.hitStepB = 4;
				for (int i = 0; i < this.posB.length; i++) {
					for (int m = 0; m < this.enemies.length; m++) {
						if ((this.enemies[m] != null) && (this.enemies[m].live)) {
							switch (this.enemies[m].code) {
							case 69:
							case 81:
							case 106:
							case 110:
							case 114:
							case 122:
							case 126:
							case 130:
							case 134:
								if (((this.posB[i][0] / 20 != this.enemies[m].tileX) && (this.posB[i][0] / 20 != this.enemies[m].tileX + 1)) || ((this.posB[i][1] / 20 != this.enemies[m].tileY) && (this.posB[i][1] / 20 != this.enemies[m].tileY + 1))) {
									break;
								}
								this.enemies[m].hits -= 5;
								if (this.enemies[m].hits <= 0) {
									this.score += 100;
									this.enemies[m].hits = 0;
									this.enemies[m].live = false;
								}
								break;
							case 85:
							case 86:
							case 87:
							case 88:
							case 89:
							case 90:
							case 91:
							case 92:
								if ((this.posB[i][0] / 20 == this.enemies[m].tileX) && (this.posB[i][1] / 20 == this.enemies[m].tileY)) {
									this.enemies[m].hits -= 5;
									if (this.enemies[m].hits <= 0) {
										this.score += 10;
										this.enemies[m].hits = 0;
										this.enemies[m].live = false;
									}
								}
								break;
							}
						}
					}
					switch (GameLevel.mapData[this.posB[i][1] / 20][this.posB[i][0] / 20]) {
					case 6:
					case 28:
					case 60:
						GameLevel.mapData[this.posB[i][1] / 20][this.posB[i][0] / 20] = 19;
						break;
					case 9:
					case 63:
						GameLevel.mapData[this.posB[i][1] / 20][this.posB[i][0] / 20] = 10;
						break;
					case 31:
					case 32:
					case 33:
					case 34:
						if (this.itemCount > 0) {
							this.firstFree = true;
							for (int m = 0; m < this.itemCount; m++) {
								if ((this.fireItems[m].gridX == this.posB[i][0] / 20) && (this.fireItems[m].gridY == this.posB[i][1] / 20)) {
									this.firstFree = false;
								}
							}
							if (this.firstFree) {
								this.fireItems[this.itemCount] = new SpriteCycler(this.canvas);
								this.fireItems[this.itemCount].setPosition(this.posB[i][0] / 20, this.posB[i][1] / 20);
								this.itemCount += 1;
							}
						} else {
							this.fireItems[this.itemCount] = new SpriteCycler(this.canvas);
							this.fireItems[this.itemCount].setPosition(this.posB[i][0] / 20, this.posB[i][1] / 20);
							this.itemCount += 1;
						}
						break;
					}
				}
				this.breakOffsetC = 0;
				this.hitDrawn = false;
			}
		}
		if (this.hitStepB > 1) {
			// Ring C draws on crumbling cells but sets no flags, and its tile changes leave 9 and
			// 63 alone.
			for (int i = 0; i < this.posC.length; i++) {
				if ((GameLevel.mapData[this.posC[i][1] / 20][this.posC[i][0] / 20] == 6) || (GameLevel.mapData[this.posC[i][1] / 20][this.posC[i][0] / 20] == 60) || (GameLevel.mapData[this.posC[i][1] / 20][this.posC[i][0] / 20] == 28)) {
					this.canvas.drawSpriteClipped(this.posC[i][0] - this.cameraX - 5 - this.hitStepC * 2, this.posC[i][1] - this.cameraY - 7, 30 + this.hitStepC * 5, 32, 0, this.breakOffsetD, 28, this.effectImage);
					this.hitDrawn = true;
				}
			}
			this.breakOffsetD += 30 + this.hitStepC * 5;
			this.hitStepC += 1;
			if (this.hitStepC >= 4) {
				this.hitStepC = 4;
				for (int i = 0; i < this.posC.length; i++) {
					for (int m = 0; m < this.enemies.length; m++) {
						if ((this.enemies[m] != null) && (this.enemies[m].live)) {
							switch (this.enemies[m].code) {
							case 69:
							case 81:
							case 106:
							case 110:
							case 114:
							case 122:
							case 126:
							case 130:
							case 134:
								if (((this.posC[i][0] / 20 != this.enemies[m].tileX) && (this.posC[i][0] / 20 != this.enemies[m].tileX + 1)) || ((this.posC[i][1] / 20 != this.enemies[m].tileY) && (this.posC[i][1] / 20 != this.enemies[m].tileY + 1))) {
									break;
								}
								this.enemies[m].hits -= 5;
								if (this.enemies[m].hits <= 0) {
									this.score += 100;
									this.enemies[m].hits = 0;
									this.enemies[m].live = false;
								}
								break;
							case 85:
							case 86:
							case 87:
							case 88:
							case 89:
							case 90:
							case 91:
							case 92:
								if ((this.posC[i][0] / 20 == this.enemies[m].tileX) && (this.posC[i][1] / 20 == this.enemies[m].tileY)) {
									this.enemies[m].hits -= 5;
									if (this.enemies[m].hits <= 0) {
										this.score += 10;
										this.enemies[m].hits = 0;
										this.enemies[m].live = false;
									}
								}
								break;
							}
						}
					}
					switch (GameLevel.mapData[this.posC[i][1] / 20][this.posC[i][0] / 20]) {
					case 6:
					case 28:
					case 60:
						GameLevel.mapData[this.posC[i][1] / 20][this.posC[i][0] / 20] = 19;
						break;
					case 31:
					case 32:
					case 33:
					case 34:
						// Fire on a ring C cell needs the flag of the inner cell between it and
						// the centre: ring C cell i reads hitFlags[i]. For example, cell 1, two
						// cells above the centre, reads the flag of ring A cell 0, one cell above.
						if (this.hitFlags[i]) {
							if (this.itemCount > 0) {
								this.firstFree = true;
								for (int m = 0; m < this.itemCount; m++) {
									if ((this.fireItems[m].gridX == this.posC[i][0] / 20) && (this.fireItems[m].gridY == this.posC[i][1] / 20)) {
										this.firstFree = false;
									}
								}
								if (this.firstFree) {
									this.fireItems[this.itemCount] = new SpriteCycler(this.canvas);
									this.fireItems[this.itemCount].setPosition(this.posC[i][0] / 20, this.posC[i][1] / 20);
									this.itemCount += 1;
								}
							} else {
								this.fireItems[this.itemCount] = new SpriteCycler(this.canvas);
								this.fireItems[this.itemCount].setPosition(this.posC[i][0] / 20, this.posC[i][1] / 20);
								this.itemCount += 1;
							}
						}
						break;
					}
				}
				this.breakOffsetD = 0;
				this.hitDrawn = false;
			}
		}
		if (this.hitStepC > 1) {
			for (int i = 0; i < this.posD.length; i++) {
				if ((GameLevel.mapData[this.posD[i][1] / 20][this.posD[i][0] / 20] == 6) || (GameLevel.mapData[this.posD[i][1] / 20][this.posD[i][0] / 20] == 60) || (GameLevel.mapData[this.posD[i][1] / 20][this.posD[i][0] / 20] == 28)) {
					this.canvas.drawSpriteClipped(this.posD[i][0] - this.cameraX - 5 - this.hitStepD * 2, this.posD[i][1] - this.cameraY - 7, 30 + this.hitStepD * 5, 32, 0, this.breakOffsetE, 28, this.effectImage);
					this.hitDrawn = true;
				}
			}
			this.breakOffsetE += 30 + this.hitStepD * 5;
			this.hitStepD += 1;
			if (this.hitStepD >= 4) {
				this.hitStepD = 4;
				for (int i = 0; i < this.posD.length; i++) {
					for (int m = 0; m < this.enemies.length; m++) {
						if ((this.enemies[m] != null) && (this.enemies[m].live)) {
							switch (this.enemies[m].code) {
							case 69:
							case 81:
							case 106:
							case 110:
							case 114:
							case 122:
							case 126:
							case 130:
							case 134:
								if (((this.posD[i][0] / 20 != this.enemies[m].tileX) && (this.posD[i][0] / 20 != this.enemies[m].tileX + 1)) || ((this.posD[i][1] / 20 != this.enemies[m].tileY) && (this.posD[i][1] / 20 != this.enemies[m].tileY + 1))) {
									break;
								}
								this.enemies[m].hits -= 5;
								if (this.enemies[m].hits <= 0) {
									this.score += 100;
									this.enemies[m].hits = 0;
									this.enemies[m].live = false;
								}
								break;
							case 85:
							case 86:
							case 87:
							case 88:
							case 89:
							case 90:
							case 91:
							case 92:
								if ((this.posD[i][0] / 20 == this.enemies[m].tileX) && (this.posD[i][1] / 20 == this.enemies[m].tileY)) {
									this.enemies[m].hits -= 5;
									if (this.enemies[m].hits <= 0) {
										this.score += 10;
										this.enemies[m].hits = 0;
										this.enemies[m].live = false;
									}
								}
								break;
							}
						}
					}
					switch (GameLevel.mapData[this.posD[i][1] / 20][this.posD[i][0] / 20]) {
					case 6:
					case 28:
					case 60:
						GameLevel.mapData[this.posD[i][1] / 20][this.posD[i][0] / 20] = 19;
						break;
					case 31:
					case 32:
					case 33:
					case 34:
						// Ring D cell i reads the flag of ring B cell i / 2, the diagonal cell it
						// touches; cells 0 and 1 both read the top-left diagonal.
						if (this.hitFlags[(2 * (i / 2))]) {
							if (this.itemCount > 0) {
								this.firstFree = true;
								for (int m = 0; m < this.itemCount; m++) {
									if ((this.fireItems[m].gridX == this.posD[i][0] / 20) && (this.fireItems[m].gridY == this.posD[i][1] / 20)) {
										this.firstFree = false;
									}
								}
								if (this.firstFree) {
									this.fireItems[this.itemCount] = new SpriteCycler(this.canvas);
									this.fireItems[this.itemCount].setPosition(this.posD[i][0] / 20, this.posD[i][1] / 20);
									this.itemCount += 1;
								}
							} else {
								this.fireItems[this.itemCount] = new SpriteCycler(this.canvas);
								this.fireItems[this.itemCount].setPosition(this.posD[i][0] / 20, this.posD[i][1] / 20);
								this.itemCount += 1;
							}
						}
						break;
					}
				}
				// When ring D finishes, every blast counter is reset and the blast ends; with a
				// crumbling centre this happens on the 11th call after impact.
				this.hitStepA = 0;
				this.hitStepB = 0;
				this.hitStepC = 0;
				this.hitStepD = 0;
				this.breakStep = 0;
				this.blinkStep = 0;
				this.breakOffsetA = 0;
				this.breakOffsetB = 0;
				this.breakOffsetC = 0;
				this.breakOffsetD = 0;
				this.breakOffsetE = 0;
				this.hitDrawn = false;
				return 0;
			}
			return 0;
		}
		return 0;
	}

	/**
	 * Plays a 4-frame growing blast at the cell where the tank was lost. It then writes tiles 23,
	 * 24, 29 and 30 into the 2x2 block from gateX, gateY and clears gateOpen, which stops render's
	 * flashing.
	 */
	public void repairGate(int x, int y) {
		this.canvas.drawSpriteClipped(x - this.cameraX + 4 - this.gateStep * 2, y - this.cameraY + 8 - this.gateStep * 2 - this.gateStep, 30 + this.gateStep * 5, 32, 0, this.gateOffset, 28, this.effectImage);
		this.gateOffset += 30 + this.gateStep * 5;
		this.gateStep += 1;
		if (this.gateStep >= 4) {
			mapData[this.gateY][this.gateX] = 23;
			mapData[this.gateY][(this.gateX + 1)] = 24;
			mapData[(this.gateY + 1)][this.gateX] = 29;
			mapData[(this.gateY + 1)][(this.gateX + 1)] = 30;
			this.gateStep = 0;
			this.gateOffset = 0;
			this.gateOpen = false;
		}
	}

	/**
	 * Plays a 4-frame 20x20 hit at the landing cell, then takes 5 hits from each enemy on exactly
	 * that cell and adds 10 points for each one destroyed. Tiles and the boss are left unchanged.
	 */
	public void hitTarget(int x, int y) {
		this.canvas.drawSpriteClipped((x - this.cameraX), (y - this.cameraY), 20, 20,
				0, (this.hitStep * 20 + 120), 0, this.effectImage);
		this.hitStep += 1;
		if (this.hitStep >= 4) {
			this.hitStep = 0;
			this.hitting = false;
			if ((this.hitTileY >= this.mapData.length)
					|| (this.hitTileX >= this.mapData[0].length)) {
				return;
			}
			for (int k = 0; k < this.enemies.length; k++) {
				if ((this.enemies[k] == null) || ((x / 20) != this.enemies[k].tileX)
						|| ((y / 20) != this.enemies[k].tileY)) {
					continue;
				}
				this.enemies[k].hits -= 5;
				if (this.enemies[k].hits <= 0) {
					this.score += 10;
					this.enemies[k].hits = 0;
					this.enemies[k].live = false;
				}
			}
		}
	}

	/**
	 * Writes 19 into the tile-16 cell on every frame of the effect. Since 19 is not in solidTiles,
	 * the cell no longer blocks. blasting is cleared after 4 frames.
	 */
	public void drawBlast(int x, int y) {
		this.mapData[this.blastY][this.blastX] = 19;
		this.canvas.drawSpriteClipped(x - this.cameraX - 4, y - this.cameraY - 4 - this.blastStep, 28, 28, 0, this.blastStep * 28, 0, this.effectImage);
		this.blastStep += 1;
		if (this.blastStep >= 4) {
			this.blastStep = 0;
			this.blasting = false;
		}
	}

	/**
	 * Plays four 28x28 frames centred on the bottom-right corner of the cell, then clears
	 * sparking.
	 */
	public void drawSpark(int x, int y) {
		this.canvas.drawSpriteClipped(((x - this.cameraX) + 20 - 14),
				(y - this.cameraY + 20 - 14), 28, 28, 0, (this.sparkStep * 28), 0,
				this.effectImage);
		this.sparkStep += 1;
		if (this.sparkStep >= 4) {
			this.sparkStep = 0;
			this.sparking = false;
		}
	}

	// the file holds a count, one 8-byte offset per stage, then the stage grids
	public byte[][] readMap(int stageIndex) {
		// For stage s it reads the count n, skips s offsets, and reads stage s's offset. It then
		// skips the remaining n - 1 - s offsets to reach the data area and skips offset bytes into
		// it. The subtraction binds before the shift, so with n 6 and s 2 the second skip is (6 -
		// 1 - 2) * 8 = 24 bytes, ending at byte 4 + 48. Each grid is a row count, a column count,
		// then one byte per cell.
		try {
			InputStream resourceAsStream = getClass().getResourceAsStream("/map.dat");
			int curRow = 0;
			DataInputStream stream = new DataInputStream(resourceAsStream);
			curRow = stream.readInt();
			stream.skipBytes(stageIndex << 3);

			long size = stream.readLong();
			stream.skipBytes((curRow - 1 - stageIndex << 3));
			stream.skipBytes((int) size);
			curRow = stream.readInt();
			int curCol = stream.readInt();
			byte[][] map = new byte[curRow][curCol];
			for (int r = 0; r < curRow; r++) {
				for (int c = 0; c < curCol; c++) {
					map[r][c] = stream.readByte();
				}
			}
			stream.close();
			return map;
		} catch (Exception exception) {
		}
		// Any failure returns null, and loadStage then fails as soon as it reads mapData.length.
		return null;
	}

	public byte[][] readEnemyMap(int stageIndex) {
		// Uses the same layout and lookup as readMap, reading enemy.dat. loadStage indexes both
		// grids alike, so a stage's entries in the two files must have equal size.
		try {
			InputStream resourceAsStream = getClass().getResourceAsStream("/enemy.dat");
			int curRow = 0;
			DataInputStream stream = new DataInputStream(resourceAsStream);
			curRow = stream.readInt();
			stream.skipBytes(stageIndex << 3);

			long size = stream.readLong();
			stream.skipBytes((curRow - 1 - stageIndex << 3));
			stream.skipBytes((int) size);
			curRow = stream.readInt();
			int curCol = stream.readInt();
			byte[][] map = new byte[curRow][curCol];
			for (int r = 0; r < curRow; r++) {
				for (int c = 0; c < curCol; c++) {
					map[r][c] = stream.readByte();
				}
			}
			stream.close();
			return map;
		} catch (Exception exception) {
		}
		return null;
	}
}

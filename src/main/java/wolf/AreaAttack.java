/*
 * Moves, draws and resolves one projectile shot per call, keeping that shot's state in the fields
 * between calls. applyAttack is meant to run once per frame. When timer is 0 it takes the firing
 * direction from GameLevel.soldierFrames[2][2] and the caller's position. Each call then draws the
 * shot timer pixels along its path, stores the position of each hit point, and tests those points
 * against the 20-pixel cells of the visible enemies and the current boss in canvas.gameScreen.
 * Damage lowers enemy hits or boss hp, kills clear the enemy's GameLevel.enemyData entry and add
 * to GameLevel.score, and a hit or reaching gameScreen.gunRange starts a new shot on the next
 * call.
 */
package wolf;

/**
 * Handles rendering, hit detection, and damage application for ranged attacks.
 */
public class AreaAttack {
    /**
     * Gives access to drawSpriteClipped and to gameScreen, whose enemies, bosses, camera offsets,
     * gate fields and level state are read and changed on every call.
     */
    MainCanvas canvas;
    int[] thresholds = {7, 9, 10, 11, 15, 24, 30, 45, 49};
    /**
     * Pixels the current shot has travelled from its origin. It rises by 10 per call, and 0 means
     * the next call starts a new shot. A hit sets it to -10 so that the closing increment brings
     * it back to exactly 0.
     */
    int timer = 0;
    boolean enabled = true;
    /**
     * Hit point of the single-projectile types 0 and 3, in unshifted coordinates: dividing each
     * value by 20 gives the cell that is compared with enemy tiles.
     */
    int targetX = 0;
    int targetY = 0;
    /**
     * Firing direction taken when a shot starts, so turning while the shot is in flight does not
     * bend it. Values -2 and 0 move the shot toward smaller x, -1 toward smaller y, 1 toward
     * larger y and 2 toward larger x.
     */
    int direction = 0;
    /**
     * Start point of the current shot, taken together with direction; every drawn and tested
     * position is a fixed offset plus timer from here.
     */
    int originX = 0;
    int originY = 0;
    /**
     * Hit points of the multi-projectile types as x,y pairs. Type 1 writes indices 0 to 5 for
     * three pellets and type 2 writes 0 to 7 for four segments. Entries are never cleared, but
     * each type reads only the pairs it writes on the same call.
     */
    int[] hitCells = {0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Only stores the canvas. Because timer starts at 0, the first call to applyAttack begins a
     * new shot.
     */
    public AreaAttack(MainCanvas ctx) {
        canvas = ctx;
    }

    /**
     * Advances the shot by one frame. posX and posY are read only when timer is 0, and cameraX and
     * cameraY only shift the drawing positions. attackType 0 is one 7-by-7 sprite, 1 is three
     * spreading pellets, 2 is a row of four segments, and 3 is one larger shot that does 5 damage.
     * Any other value draws and tests nothing but still advances timer.
     */
    public void applyAttack(int posX, int posY, int cameraX, int cameraY, int attackType) {
        // Only the first frame of a shot reads the caller's position and the soldier's facing.
        // Later frames reuse the stored values, so the shot keeps a straight line from where it
        // was fired even if the caller moves.
        if (timer == 0) {
            direction = GameLevel.soldierFrames[2][2];
            originX = posX;
            originY = posY;
        }
        // Each branch draws at origin minus camera plus the travel offset, then stores the same
        // position without the camera shift for hit testing. A direction outside -2 to 2 draws
        // nothing and leaves the hit points from the previous frame in place.
        switch (direction) {
            case -2:
            case 0:
                switch (attackType) {
                    case 0:
                        // For example, with originX 200 and timer 30, the sprite and targetX are
                        // at x 170, and targetY stays fixed 5 pixels past originY.
                        canvas.drawSpriteClipped(originX - cameraX - timer, originY - cameraY + 5, 7, 7, 0, 74, 8, canvas.gameScreen.hudImage);
                        targetX = originX - timer;
                        targetY = originY + 5;
                        break;
                    case 1:
                        canvas.drawSpriteClipped(originX - cameraX - timer, originY - cameraY + 5, 7, 7, 0, 74, 8, canvas.gameScreen.hudImage);
                        // Type 1 spreads across the line of travel: the two side pellets sit
                        // timer/2 on either side of the centre one. At timer 20 they are 10 pixels
                        // away from it, and at timer 50 they are 25 away.
                        canvas.drawSpriteClipped(originX - cameraX - timer, originY - cameraY + 5 - timer / 2, 7, 7, 0, 74, 8, canvas.gameScreen.hudImage);
                        canvas.drawSpriteClipped(originX - cameraX - timer, originY - cameraY + 5 + timer / 2, 7, 7, 0, 74, 8, canvas.gameScreen.hudImage);
                        hitCells[0] = originX - timer;
                        hitCells[1] = originY + 5;
                        hitCells[2] = originX - timer;
                        hitCells[3] = originY + 5 - timer / 2;
                        hitCells[4] = originX - timer;
                        hitCells[5] = originY + 5 + timer / 2;
                        break;
                    case 2:
                        // Type 2 draws four 16-by-16 segments 10 pixels apart, so they overlap
                        // into one strip. At timer 0 they start 6, 16, 26 and 36 pixels from
                        // originX in the travel direction, and all of them move with timer.
                        canvas.drawSpriteClipped(originX - cameraX - timer - 6, originY - cameraY, 16, 16, 90, 16, 96, canvas.gameScreen.hudImage);
                        canvas.drawSpriteClipped(originX - cameraX - timer - 16, originY - cameraY, 16, 16, 90, 16, 96, canvas.gameScreen.hudImage);
                        canvas.drawSpriteClipped(originX - cameraX - timer - 26, originY - cameraY, 16, 16, 90, 16, 96, canvas.gameScreen.hudImage);
                        canvas.drawSpriteClipped(originX - cameraX - timer - 36, originY - cameraY, 16, 16, 90, 16, 96, canvas.gameScreen.hudImage);
                        hitCells[0] = originX - timer - 6;
                        hitCells[1] = originY;
                        hitCells[2] = originX - timer - 16;
                        hitCells[3] = originY;
                        hitCells[4] = originX - timer - 26;
                        hitCells[5] = originY;
                        hitCells[6] = originX - timer - 36;
                        hitCells[7] = originY;
                        break;
                    case 3:
                        // inTank is read on every frame rather than stored at the start, so
                        // changing it mid-flight moves the shot. The two branches differ only in
                        // their fixed offsets from the origin.
                        if (canvas.gameScreen.inTank) {
                            canvas.drawSpriteClipped(originX - cameraX - timer - 12, originY - cameraY + 12, 16, 16, 90, 16, 48, canvas.gameScreen.hudImage);
                            targetX = originX - timer - 12;
                            targetY = originY + 12;
                        } else {
                            canvas.drawSpriteClipped(originX - cameraX - timer - 8, originY - cameraY + 2, 16, 16, 90, 16, 48, canvas.gameScreen.hudImage);
                            targetX = originX - timer - 8;
                            targetY = originY + 2;
                        }
                        break;
                }
                break;
            // Travel toward smaller y: timer is subtracted from y while x keeps a fixed offset
            // from the origin.
            case -1:
                switch (attackType) {
                    case 0:
                        // For example, origin (100, 100) at timer 40 gives target (110, 58), which
                        // is cell (5, 2).
                        canvas.drawSpriteClipped(originX - cameraX + 10, originY - cameraY - 2 - timer, 7, 7, 0, 74, 8, canvas.gameScreen.hudImage);
                        targetX = originX + 10;
                        targetY = originY - 2 - timer;
                        break;
                    case 1:
                        canvas.drawSpriteClipped(originX - cameraX + 10, originY - cameraY - 2 - timer, 7, 7, 0, 74, 8, canvas.gameScreen.hudImage);
                        canvas.drawSpriteClipped(originX - cameraX + 10 - timer / 2, originY - cameraY - 2 - timer, 7, 7, 0, 74, 8, canvas.gameScreen.hudImage);
                        canvas.drawSpriteClipped(originX - cameraX + 10 + timer / 2, originY - cameraY - 2 - timer, 7, 7, 0, 74, 8, canvas.gameScreen.hudImage);
                        hitCells[0] = originX + 10;
                        hitCells[1] = originY - 2 - timer;
                        hitCells[2] = originX + 10 - timer / 2;
                        hitCells[3] = originY - 2 - timer;
                        hitCells[4] = originX + 10 + timer / 2;
                        hitCells[5] = originY - 2 - timer;
                        break;
                    case 2:
                        canvas.drawSpriteClipped(originX - cameraX + 5, originY - cameraY - 11 - timer, 16, 16, 0, 48, 16, canvas.gameScreen.hudImage);
                        canvas.drawSpriteClipped(originX - cameraX + 5, originY - cameraY - 21 - timer, 16, 16, 0, 48, 16, canvas.gameScreen.hudImage);
                        canvas.drawSpriteClipped(originX - cameraX + 5, originY - cameraY - 31 - timer, 16, 16, 0, 48, 16, canvas.gameScreen.hudImage);
                        canvas.drawSpriteClipped(originX - cameraX + 5, originY - cameraY - 41 - timer, 16, 16, 0, 48, 16, canvas.gameScreen.hudImage);
                        hitCells[0] = originX + 5;
                        hitCells[1] = originY - 11 - timer;
                        hitCells[2] = originX + 5;
                        hitCells[3] = originY - 21 - timer;
                        hitCells[4] = originX + 5;
                        hitCells[5] = originY - 31 - timer;
                        hitCells[6] = originX + 5;
                        hitCells[7] = originY - 41 - timer;
                        break;
                    case 3:
                        if (canvas.gameScreen.inTank) {
                            canvas.drawSpriteClipped(originX - cameraX + 12, originY - cameraY - 7 - timer, 16, 16, 0, 96, 16, canvas.gameScreen.hudImage);
                            targetX = originX + 12;
                            targetY = originY - timer - 7;
                        } else {
                            canvas.drawSpriteClipped(originX - cameraX + 5, originY - cameraY - timer - 9, 16, 16, 0, 96, 16, canvas.gameScreen.hudImage);
                            targetX = originX + 5;
                            targetY = originY - timer - 9;
                        }
                        break;
                }
                break;
            // Travel toward larger y: timer is added to y, and the shot starts 20 or more pixels
            // past originY.
            case 1:
                switch (attackType) {
                    case 0:
                        // For example, origin (100, 60) at timer 10 gives target (105, 90), which
                        // is cell (5, 4).
                        canvas.drawSpriteClipped(originX - cameraX + 5, originY - cameraY + 20 + timer, 7, 7, 0, 74, 8, canvas.gameScreen.hudImage);
                        targetX = originX + 5;
                        targetY = originY + 20 + timer;
                        break;
                    case 1:
                        canvas.drawSpriteClipped(originX - cameraX + 8, originY - cameraY + 20 + timer, 7, 7, 0, 74, 8, canvas.gameScreen.hudImage);
                        canvas.drawSpriteClipped(originX - cameraX + 8 - timer / 2, originY - cameraY + 20 + timer, 7, 7, 0, 74, 8, canvas.gameScreen.hudImage);
                        canvas.drawSpriteClipped(originX - cameraX + 8 + timer / 2, originY - cameraY + 20 + timer, 7, 7, 0, 74, 8, canvas.gameScreen.hudImage);
                        hitCells[0] = originX + 8;
                        hitCells[1] = originY + 20 + timer;
                        hitCells[2] = originX + 8 - timer / 2;
                        hitCells[3] = originY + 20 + timer;
                        hitCells[4] = originX + 8 + timer / 2;
                        hitCells[5] = originY + 20 + timer;
                        break;
                    case 2:
                        // The segments start 12 pixels past originY and each sits 10 pixels
                        // further on. At timer 20 their hit points are at originY + 32, 42, 52 and
                        // 62, all with x equal to originX.
                        canvas.drawSpriteClipped(originX - cameraX, originY - cameraY + 12 + timer, 16, 16, 16384, 48, 26, canvas.gameScreen.hudImage);
                        canvas.drawSpriteClipped(originX - cameraX, originY - cameraY + 22 + timer, 16, 16, 16384, 48, 26, canvas.gameScreen.hudImage);
                        canvas.drawSpriteClipped(originX - cameraX, originY - cameraY + 32 + timer, 16, 16, 16384, 48, 26, canvas.gameScreen.hudImage);
                        canvas.drawSpriteClipped(originX - cameraX, originY - cameraY + 42 + timer, 16, 16, 16384, 48, 26, canvas.gameScreen.hudImage);
                        hitCells[0] = originX;
                        hitCells[1] = originY + 12 + timer;
                        hitCells[2] = originX;
                        hitCells[3] = originY + 22 + timer;
                        hitCells[4] = originX;
                        hitCells[5] = originY + 32 + timer;
                        hitCells[6] = originX;
                        hitCells[7] = originY + 42 + timer;
                        break;
                    case 3:
                        if (canvas.gameScreen.inTank) {
                            canvas.drawSpriteClipped(originX - cameraX + 11, originY - cameraY + 41 + timer, 16, 16, 16384, 96, 28, canvas.gameScreen.hudImage);
                            targetX = originX + 11;
                            targetY = originY + 41 + timer;
                        } else {
                            // Outside a tank this direction draws a 12-by-12 sprite instead of
                            // 16-by-16, but it still tests only one hit point.
                            canvas.drawSpriteClipped(originX - cameraX + 1, originY - cameraY + 20 + timer, 12, 12, 16384, 96, 27, canvas.gameScreen.hudImage);
                            targetX = originX + 1;
                            targetY = originY + 20 + timer;
                        }
                        break;
                }
                break;
            // Travel toward larger x: timer is added to x, and y keeps a fixed offset from the
            // origin.
            case 2:
                switch (attackType) {
                    case 0:
                        canvas.drawSpriteClipped(originX - cameraX + 20 + timer, originY - cameraY + 5, 7, 7, 0, 74, 8, canvas.gameScreen.hudImage);
                        targetX = originX + 20 + timer;
                        targetY = originY + 5;
                        break;
                    case 1:
                        canvas.drawSpriteClipped(originX - cameraX + 20 + timer, originY - cameraY + 5, 7, 7, 0, 74, 8, canvas.gameScreen.hudImage);
                        canvas.drawSpriteClipped(originX - cameraX + 20 + timer, originY - cameraY + 5 - timer / 2, 7, 7, 0, 74, 8, canvas.gameScreen.hudImage);
                        canvas.drawSpriteClipped(originX - cameraX + 20 + timer, originY - cameraY + 5 + timer / 2, 7, 7, 0, 74, 8, canvas.gameScreen.hudImage);
                        hitCells[0] = originX + 20 + timer;
                        hitCells[1] = originY + 5;
                        hitCells[2] = originX + 20 + timer;
                        hitCells[3] = originY + 5 - timer / 2;
                        hitCells[4] = originX + 20 + timer;
                        hitCells[5] = originY + 5 + timer / 2;
                        break;
                    case 2:
                        // For example, with originX 100 and timer 10 the four hit points are at x
                        // 128, 138, 148 and 158, which are cells 6, 6, 7 and 7.
                        canvas.drawSpriteClipped(originX - cameraX + 18 + timer, originY - cameraY, 16, 16, 270, 26, 48, canvas.gameScreen.hudImage);
                        canvas.drawSpriteClipped(originX - cameraX + 28 + timer, originY - cameraY, 16, 16, 270, 26, 48, canvas.gameScreen.hudImage);
                        canvas.drawSpriteClipped(originX - cameraX + 38 + timer, originY - cameraY, 16, 16, 270, 26, 48, canvas.gameScreen.hudImage);
                        canvas.drawSpriteClipped(originX - cameraX + 48 + timer, originY - cameraY, 16, 16, 270, 26, 48, canvas.gameScreen.hudImage);
                        hitCells[0] = originX + 18 + timer;
                        hitCells[1] = originY;
                        hitCells[2] = originX + 28 + timer;
                        hitCells[3] = originY;
                        hitCells[4] = originX + 38 + timer;
                        hitCells[5] = originY;
                        hitCells[6] = originX + 48 + timer;
                        hitCells[7] = originY;
                        break;
                    case 3:
                        if (canvas.gameScreen.inTank) {
                            // In a tank the shot starts 41 pixels past originX. With originX 300
                            // and timer 20 the target is x 361, which is cell 18.
                            canvas.drawSpriteClipped(originX - cameraX + 41 + timer, originY - cameraY + 12, 16, 16, 270, 28, 96, canvas.gameScreen.hudImage);
                            targetX = originX + 41 + timer;
                            targetY = originY + 12;
                        } else {
                            canvas.drawSpriteClipped(originX - cameraX + 20 + timer, originY - cameraY + 1, 16, 16, 270, 28, 96, canvas.gameScreen.hudImage);
                            targetX = originX + 20 + timer;
                            targetY = originY + 1;
                        }
                        break;
                }
                break;
        }
        // Types 0 and 3 test the single point targetX, targetY, and types 1 and 2 test each pair
        // in hitCells. A coordinate falls in a cell when its integer quotient by 20 equals the
        // cell index, so x 0 to 19 is cell 0 and x 45 is cell 2.
        switch (attackType) {
            case 0:
            case 3: {
                // The loop does not stop after a hit, so during one call a single shot can damage
                // every enemy whose cells contain the point.
                for (int i = 0; i < canvas.gameScreen.enemyCount; i++) {
                    // Types 0 and 3 can only hit enemies that are non-null, visible, live and in
                    // state 0.
                    if (canvas.gameScreen.enemies[i] != null && canvas.gameScreen.enemies[i].visible && canvas.gameScreen.enemies[i].live && canvas.gameScreen.enemies[i].state == 0) {
                        // these types occupy a 2x2 block of cells
                        if (canvas.gameScreen.enemies[i].code == 122 || canvas.gameScreen.enemies[i].code == 126 || canvas.gameScreen.enemies[i].code == 130 || canvas.gameScreen.enemies[i].code == 134 || canvas.gameScreen.enemies[i].code == 81 || canvas.gameScreen.enemies[i].code == 106 || canvas.gameScreen.enemies[i].code == 110 || canvas.gameScreen.enemies[i].code == 114 || canvas.gameScreen.enemies[i].code == 118 || canvas.gameScreen.enemies[i].code == 119 || canvas.gameScreen.enemies[i].code == 120 || canvas.gameScreen.enemies[i].code == 121 || canvas.gameScreen.enemies[i].code == 69) {
                            // Enemies of the listed types cover cells tileX..tileX+1 and
                            // tileY..tileY+1. The target only needs to fall in one of those four
                            // cells.
                            if (targetX / 20 == canvas.gameScreen.enemies[i].tileX || targetX / 20 == canvas.gameScreen.enemies[i].tileX + 1) {
                                // For an enemy at tile (4, 6), a target at (95, 130) maps to cell
                                // (4, 6) and hits, and so does (110, 139), which maps to (5, 6). A
                                // target at x 120 maps to column 6 and misses.
                                if (targetY / 20 == canvas.gameScreen.enemies[i].tileY || targetY / 20 == canvas.gameScreen.enemies[i].tileY + 1) {
                                    if (attackType == 0) {
                                        // Type 0 costs 1 hit and type 3 costs 5. A type 3 shot on
                                        // an enemy with 3 hits left drops it to -2, which still
                                        // counts as a kill because the test is <= 0.
                                        canvas.gameScreen.enemies[i].hits--;
                                    } else if (attackType == 3) {
                                        canvas.gameScreen.enemies[i].hits -= 5;
                                    }
                                    if (canvas.gameScreen.enemies[i].hits <= 0) {
                                        // Killing one of these larger enemies sets gateOpen and
                                        // writes the enemy's tile into gateX and gateY,
                                        // overwriting any earlier values.
                                        canvas.gameScreen.gateOpen = true;
                                        canvas.gameScreen.gateX = canvas.gameScreen.enemies[i].tileX;
                                        canvas.gameScreen.gateY = canvas.gameScreen.enemies[i].tileY;
                                        // The enemy's entry in the level grid is indexed
                                        // [row][column], that is [tileY][tileX].
                                        GameLevel.enemyData[canvas.gameScreen.enemies[i].tileY][canvas.gameScreen.enemies[i].tileX] = 0;
                                        // Clearing live takes the enemy out of every later test,
                                        // because each loop checks live before testing.
                                        canvas.gameScreen.enemies[i].live = false;
                                        // In this branch, codes 122, 126, 130, 134 and 69 score
                                        // 150, and the other listed codes score 100.
                                        if (canvas.gameScreen.enemies[i].code == 122 || canvas.gameScreen.enemies[i].code == 126 || canvas.gameScreen.enemies[i].code == 130 || canvas.gameScreen.enemies[i].code == 134 || canvas.gameScreen.enemies[i].code == 69) {
                                            GameLevel.score += 150;
                                        } else {
                                            GameLevel.score += 100;
                                        }
                                    }
                                    // A hit ends the shot even when the enemy survives: timer
                                    // reaches 0 after the closing increment, so the next call
                                    // takes a new origin and direction.
                                    timer = -10;
                                }
                            }
                        } else {
                            // All other enemy codes occupy one cell, so both coordinates must map
                            // exactly to the enemy's tile.
                            if (targetX / 20 == canvas.gameScreen.enemies[i].tileX && targetY / 20 == canvas.gameScreen.enemies[i].tileY) {
                                if (attackType == 0) {
                                    canvas.gameScreen.enemies[i].hits--;
                                } else if (attackType == 3) {
                                    canvas.gameScreen.enemies[i].hits -= 5;
                                }
                                if (canvas.gameScreen.enemies[i].hits <= 0) {
                                    GameLevel.enemyData[canvas.gameScreen.enemies[i].tileY][canvas.gameScreen.enemies[i].tileX] = 0;
                                    canvas.gameScreen.enemies[i].live = false;
                                    // A single-cell kill adds 10 points and leaves the gate fields
                                    // unchanged.
                                    GameLevel.score += 10;
                                }
                                timer = -10;
                            }
                        }
                    }
                }
                // The current boss is tested after the enemies in the same call, so one shot can
                // hurt both.
                if (canvas.gameScreen.bosses[GameLevel.currentBoss].alive && canvas.gameScreen.bosses[GameLevel.currentBoss].onScreen) {
                    // The boss covers a three-by-three block of cells starting at (x + cameraX)
                    // / 20. This uses gameScreen's camera offset, not the cameraX parameter. For
                    // example, x 30 with cameraX 100 gives cell 6, so target cells 6, 7 and 8
                    // count as hits.
                    if (targetX / 20 == (canvas.gameScreen.bosses[GameLevel.currentBoss].posX + canvas.gameScreen.cameraX) / 20 || targetX / 20 == (canvas.gameScreen.bosses[GameLevel.currentBoss].posX + canvas.gameScreen.cameraX) / 20 + 1 || targetX / 20 == (canvas.gameScreen.bosses[GameLevel.currentBoss].posX + canvas.gameScreen.cameraX) / 20 + 2) {
                        if (targetY / 20 == (canvas.gameScreen.bosses[GameLevel.currentBoss].posY + canvas.gameScreen.cameraY) / 20 || targetY / 20 == (canvas.gameScreen.bosses[GameLevel.currentBoss].posY + canvas.gameScreen.cameraY) / 20 + 1 || targetY / 20 == (canvas.gameScreen.bosses[GameLevel.currentBoss].posY + canvas.gameScreen.cameraY) / 20 + 2) {
                            if (attackType == 0) {
                                canvas.gameScreen.bosses[GameLevel.currentBoss].hp--;
                            } else if (attackType == 3) {
                                canvas.gameScreen.bosses[GameLevel.currentBoss].hp -= 5;
                            }
                            if (canvas.gameScreen.bosses[GameLevel.currentBoss].hp <= 0) {
                                // deathY is always set to 0 here, whatever the boss's y was.
                                canvas.gameScreen.bosses[GameLevel.currentBoss].alive = false;
                                canvas.gameScreen.deathX = canvas.gameScreen.bosses[GameLevel.currentBoss].posX;
                                canvas.gameScreen.deathY = 0;
                                // deathX takes the boss's posX as stored, without the cameraX that
                                // the hit test adds.
                                canvas.gameScreen.levelState = 5;
                                // The bonus grows with the boss index. Boss 0 gives 500 and
                                // boss 2 gives 700.
                                GameLevel.score += 500 + GameLevel.currentBoss * 100;
                            }
                            // Any overlap with the boss resets the shot even if the boss survives.
                            // With only one hit point, the boss takes damage at most once per call
                            // here.
                            timer = -10;
                        }
                    }
                }
                break;
            }
            // Each pellet pair is tested in turn against each enemy. This branch applies no state
            // filter, and each pellet that lands costs 1 hit, so three pellets on one enemy cost 3
            // in a single call.
            case 1: {
                for (int i = 0; i < canvas.gameScreen.enemyCount; i++) {
                    if (canvas.gameScreen.enemies[i] != null && canvas.gameScreen.enemies[i].visible && canvas.gameScreen.enemies[i].live) {
                        // The loop stops once the enemy dies, so later pellets neither lower its
                        // hits further nor score the same kill a second time.
                        for (int j = 0; j < 6 && canvas.gameScreen.enemies[i].live; j += 2) {
                            if (canvas.gameScreen.enemies[i].code == 122 || canvas.gameScreen.enemies[i].code == 126 || canvas.gameScreen.enemies[i].code == 130 || canvas.gameScreen.enemies[i].code == 134 || canvas.gameScreen.enemies[i].code == 81 || canvas.gameScreen.enemies[i].code == 106 || canvas.gameScreen.enemies[i].code == 110 || canvas.gameScreen.enemies[i].code == 114 || canvas.gameScreen.enemies[i].code == 118 || canvas.gameScreen.enemies[i].code == 119 || canvas.gameScreen.enemies[i].code == 120 || canvas.gameScreen.enemies[i].code == 121 || canvas.gameScreen.enemies[i].code == 69) {
                                // (tileX * 20) / 20 equals tileX, so this is the same two-by-two
                                // column test as the other attack types.
                                if (hitCells[j] / 20 == (canvas.gameScreen.enemies[i].tileX * 20) / 20 || hitCells[j] / 20 == ((canvas.gameScreen.enemies[i].tileX + 1) * 20) / 20) {
                                    if (hitCells[j + 1] / 20 == (canvas.gameScreen.enemies[i].tileY * 20) / 20 || hitCells[j + 1] / 20 == ((canvas.gameScreen.enemies[i].tileY + 1) * 20) / 20) {
                                        canvas.gameScreen.enemies[i].hits--;
                                        if (canvas.gameScreen.enemies[i].hits <= 0) {
                                            canvas.gameScreen.gateOpen = true;
                                            canvas.gameScreen.gateX = canvas.gameScreen.enemies[i].tileX;
                                            canvas.gameScreen.gateY = canvas.gameScreen.enemies[i].tileY;
                                            GameLevel.enemyData[canvas.gameScreen.enemies[i].tileY][canvas.gameScreen.enemies[i].tileX] = 0;
                                            canvas.gameScreen.enemies[i].live = false;
                                            // Here only codes 122, 126, 130 and 134 score 150;
                                            // code 69 and the other listed codes score 100.
                                            if (canvas.gameScreen.enemies[i].code == 122 || canvas.gameScreen.enemies[i].code == 126 || canvas.gameScreen.enemies[i].code == 130 || canvas.gameScreen.enemies[i].code == 134) {
                                                GameLevel.score += 150;
                                            } else {
                                                GameLevel.score += 100;
                                            }
                                        }
                                        timer = -10;
                                    }
                                }
                            } else if (hitCells[j] / 20 == canvas.gameScreen.enemies[i].tileX && hitCells[j + 1] / 20 == canvas.gameScreen.enemies[i].tileY) {
                                canvas.gameScreen.enemies[i].hits--;
                                if (canvas.gameScreen.enemies[i].hits <= 0) {
                                    GameLevel.enemyData[canvas.gameScreen.enemies[i].tileY][canvas.gameScreen.enemies[i].tileX] = 0;
                                    canvas.gameScreen.enemies[i].live = false;
                                    GameLevel.score += 10;
                                }
                                timer = -10;
                            }
                        }
                    }
                }
                // Pellets are tested against the boss only while it is alive. The loop condition
                // stops once a pellet kills it, so the kill bonus and levelState change happen
                // only once.
                if (canvas.gameScreen.bosses[GameLevel.currentBoss].alive && canvas.gameScreen.bosses[GameLevel.currentBoss].onScreen) {
                    // The same three pairs are checked against the boss's three-by-three block.
                    // Each pellet that lands costs 1 health.
                    for (int i = 0; i < 6 && canvas.gameScreen.bosses[GameLevel.currentBoss].alive; i += 2) {
                        if (hitCells[i] / 20 == (canvas.gameScreen.bosses[GameLevel.currentBoss].posX + canvas.gameScreen.cameraX) / 20 || hitCells[i] / 20 == (canvas.gameScreen.bosses[GameLevel.currentBoss].posX + canvas.gameScreen.cameraX) / 20 + 1 || hitCells[i] / 20 == (canvas.gameScreen.bosses[GameLevel.currentBoss].posX + canvas.gameScreen.cameraX) / 20 + 2) {
                            if (hitCells[i + 1] / 20 == (canvas.gameScreen.bosses[GameLevel.currentBoss].posY + canvas.gameScreen.cameraY) / 20 || hitCells[i + 1] / 20 == (canvas.gameScreen.bosses[GameLevel.currentBoss].posY + canvas.gameScreen.cameraY) / 20 + 1 || hitCells[i + 1] / 20 == (canvas.gameScreen.bosses[GameLevel.currentBoss].posY + canvas.gameScreen.cameraY) / 20 + 2) {
                                canvas.gameScreen.bosses[GameLevel.currentBoss].hp--;
                                if (canvas.gameScreen.bosses[GameLevel.currentBoss].hp <= 0) {
                                    canvas.gameScreen.bosses[GameLevel.currentBoss].alive = false;
                                    canvas.gameScreen.deathX = canvas.gameScreen.bosses[GameLevel.currentBoss].posX;
                                    canvas.gameScreen.deathY = 0;
                                    canvas.gameScreen.levelState = 5;
                                    GameLevel.score += 500 + GameLevel.currentBoss * 100;
                                }
                                timer = -10;
                            }
                        }
                    }
                }
                break;
            }
            // Uses the same rules as type 1 but over all four segment pairs, so up to four hits
            // can land on one enemy in one call.
            case 2: {
                for (int i = 0; i < canvas.gameScreen.enemyCount; i++) {
                    if (canvas.gameScreen.enemies[i] != null && canvas.gameScreen.enemies[i].visible && canvas.gameScreen.enemies[i].live) {
                        // j steps through 0, 2, 4 and 6, one step per x,y pair. A kill ends the
                        // loop for that enemy, so a dead enemy is never scored twice.
                        for (int j = 0; j < 8 && canvas.gameScreen.enemies[i].live; j += 2) {
                            if (canvas.gameScreen.enemies[i].code == 122 || canvas.gameScreen.enemies[i].code == 126 || canvas.gameScreen.enemies[i].code == 130 || canvas.gameScreen.enemies[i].code == 134 || canvas.gameScreen.enemies[i].code == 81 || canvas.gameScreen.enemies[i].code == 106 || canvas.gameScreen.enemies[i].code == 110 || canvas.gameScreen.enemies[i].code == 114 || canvas.gameScreen.enemies[i].code == 118 || canvas.gameScreen.enemies[i].code == 119 || canvas.gameScreen.enemies[i].code == 120 || canvas.gameScreen.enemies[i].code == 121 || canvas.gameScreen.enemies[i].code == 69) {
                                if (hitCells[j] / 20 == canvas.gameScreen.enemies[i].tileX || hitCells[j] / 20 == canvas.gameScreen.enemies[i].tileX + 1) {
                                    if (hitCells[j + 1] / 20 == canvas.gameScreen.enemies[i].tileY || hitCells[j + 1] / 20 == canvas.gameScreen.enemies[i].tileY + 1) {
                                        canvas.gameScreen.enemies[i].hits--;
                                        if (canvas.gameScreen.enemies[i].hits <= 0) {
                                            canvas.gameScreen.gateOpen = true;
                                            canvas.gameScreen.gateX = canvas.gameScreen.enemies[i].tileX;
                                            canvas.gameScreen.gateY = canvas.gameScreen.enemies[i].tileY;
                                            GameLevel.enemyData[canvas.gameScreen.enemies[i].tileY][canvas.gameScreen.enemies[i].tileX] = 0;
                                            canvas.gameScreen.enemies[i].live = false;
                                            // As in type 1, code 69 scores 100 here rather than
                                            // 150.
                                            if (canvas.gameScreen.enemies[i].code == 122 || canvas.gameScreen.enemies[i].code == 126 || canvas.gameScreen.enemies[i].code == 130 || canvas.gameScreen.enemies[i].code == 134) {
                                                GameLevel.score += 150;
                                            } else {
                                                GameLevel.score += 100;
                                            }
                                        }
                                        timer = -10;
                                    }
                                }
                            } else if (hitCells[j] / 20 == canvas.gameScreen.enemies[i].tileX && hitCells[j + 1] / 20 == canvas.gameScreen.enemies[i].tileY) {
                                canvas.gameScreen.enemies[i].hits--;
                                if (canvas.gameScreen.enemies[i].hits <= 0) {
                                    GameLevel.enemyData[canvas.gameScreen.enemies[i].tileY][canvas.gameScreen.enemies[i].tileX] = 0;
                                    canvas.gameScreen.enemies[i].live = false;
                                    GameLevel.score += 10;
                                }
                                timer = -10;
                            }
                        }
                    }
                }
                if (canvas.gameScreen.bosses[GameLevel.currentBoss].alive && canvas.gameScreen.bosses[GameLevel.currentBoss].onScreen) {
                    // All four segments are checked against the boss's three-by-three block, and
                    // each overlapping segment costs 1 health.
                    for (int i = 0; i < 8 && canvas.gameScreen.bosses[GameLevel.currentBoss].alive; i += 2) {
                        if (hitCells[i] / 20 == (canvas.gameScreen.bosses[GameLevel.currentBoss].posX + canvas.gameScreen.cameraX) / 20 || hitCells[i] / 20 == (canvas.gameScreen.bosses[GameLevel.currentBoss].posX + canvas.gameScreen.cameraX) / 20 + 1 || hitCells[i] / 20 == (canvas.gameScreen.bosses[GameLevel.currentBoss].posX + canvas.gameScreen.cameraX) / 20 + 2) {
                            if (hitCells[i + 1] / 20 == (canvas.gameScreen.bosses[GameLevel.currentBoss].posY + canvas.gameScreen.cameraY) / 20 || hitCells[i + 1] / 20 == (canvas.gameScreen.bosses[GameLevel.currentBoss].posY + canvas.gameScreen.cameraY) / 20 + 1 || hitCells[i + 1] / 20 == (canvas.gameScreen.bosses[GameLevel.currentBoss].posY + canvas.gameScreen.cameraY) / 20 + 2) {
                                canvas.gameScreen.bosses[GameLevel.currentBoss].hp--;
                                if (canvas.gameScreen.bosses[GameLevel.currentBoss].hp <= 0) {
                                    canvas.gameScreen.bosses[GameLevel.currentBoss].alive = false;
                                    canvas.gameScreen.deathX = canvas.gameScreen.bosses[GameLevel.currentBoss].posX;
                                    canvas.gameScreen.deathY = 0;
                                    canvas.gameScreen.levelState = 5;
                                    GameLevel.score += 500 + GameLevel.currentBoss * 100;
                                }
                                timer = -10;
                            }
                        }
                    }
                }
                break;
            }
        }
        // This runs after every test. A hit's -10 becomes 0 here, and a miss moves the shot 10
        // pixels further for the next call.
        timer += 10;
        // The shot's range comes from canvas.gameScreen.gunRange. With a value of 60, the shot
        // is drawn at offsets 0, 10, 20, 30, 40 and 50, and then timer returns to 0. A value of 10
        // or less keeps every shot at offset 0.
        if (timer >= canvas.gameScreen.gunRange) {
            // Setting timer to 0, rather than subtracting gunRange, makes the next call read the
            // direction and origin again, so a shot that ran out of range restarts from the
            // caller's current position.
            timer = 0;
        }
    }
}

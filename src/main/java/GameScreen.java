/*
 * Runs one level of a side-scrolling brawler on a MIDP screen: update() advances a tick and
 * paint() draws it. The two share cameraX, playerWorldX, playerY, health and hurtTimer. Each tick
 * handles the pause keys, the scripted walk-in or walk-out, the state machine of every enemy in
 * the current wave, wave spawning from flags in the foreground map's columns, and the player's
 * walk, attack and death states. It ends with a depth sort that paint() uses. Enemies live in
 * parallel 12-slot arrays that spawnWave() fills from slot 0 up to activeEnemies. The constructor
 * builds the scrollers through resetLevel() before update() reads them, and paint() draws nothing
 * until update() has run once.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {

    /**
     * Feeds enemy wait times, attack and drop rolls, type-7 drop points and spawn rows. nextInt()
     * can return negatives, so a bare % gives results of either sign; e.g. rnd.nextInt() % 10 lies
     * in -9..9.
     */
    private Random rnd;

    private boolean ready = false;
    /**
     * Selects the column of the per-level tables below; after level 5 is cleared it wraps back to
     * 1.
     */
    public int level;
    
    /**
     * Set by the first update(); until then paint() returns at once.
     */
    private boolean running = false;
    private boolean paused = false;
    
    private KeyState input;

    private BitmapFont hud;
    private BitmapFont smallFont;

    /**
     * Fixed layout size used for movement bounds, spawn offsets and HUD placement.
     */
    private int screenWidth = 176;
    private int screenHeight = 208;

    /**
     * Tables for canStandAt(), indexed by level. Depths below groundTop are never walkable and
     * depths from platformTop to platformBottom are always walkable. Depths outside that band are
     * tested against a map tile, whose code must be below wallThreshold.
     */
    private int[] groundTop = {0, 13, 13, 13, 25, 13, 13};//y top of ground
    private int[] platformTop = {0, 22, 22, 23, 41, 25, 33};
    private int[] spawnRow = {0, 26, 26, 34, 44, 27, 41};//spawnrow=position y enemy spawn
    private int[] platformBottom = {0, 33, 29, 45, 49, 29, 49};
    private int[] wallThreshold = {0, 65, 68, 62, 57, 52, 56};//tiles below this value are walkable

    /**
     * Incremented once per paint(); bit 1 drives the blinking win and lose pictures and the low
     * three bits the bobbing GO sign.
     */
    private int frameCounter = 0;

    private SpriteSheet shadowSprite;
    private SpriteSheet effectSprite;
    private SpriteSheet playerSprite;
    private SpriteSheet goSprite; //flashing "GO" sign
    private SpriteSheet heartSprite;
    private SpriteSheet enemySprite;
    private SpriteSheet interfaceSprite;
    private SpriteSheet loseSprite;
    private SpriteSheet winSprite;
    
    /**
     * World coordinates convert to the screen as screenX = worldX - cameraX, for the player and
     * for every enemy type except 7.
     */
    int cameraX; //camera x coo, leftmost visible point on map
    private int playerWorldX;//player x on world map
    /**
     * Kept in 0..67 by update() and drawn at screen y playerY + 120, the feet line.
     */
    private int playerY = 0; //player y offset on the floor
    /**
     * Selects the sheet /gfx/p<character>.png that respawn() reloads.
     */
    private int character;

    /**
     * Set on the first weapon pickup, when healthCheckpoint takes the health of that moment. If
     * health then drops to 0, respawn() restores that health and the bare character instead of
     * entering the death state.
     */
    private boolean hasCheckpoint = false;

    private int healthCheckpoint;
    /**
     * Index into playerSpeed and, for the player's own hits, into attackDamage. It is 0 for the
     * bare character; otherwise it is the enemy type whose weapon was picked up.
     */
    private int weaponType;
    /**
     * Reused per state: 0..7 for the walk cycle, 0..3 for the attack swing and 0..35 for the death
     * animation.
     */
    private int animFrame = 0;
    /**
     * Ticks of invulnerability after a hit. Enemy damage applies only when it is 0, and
     * drawPlayer() skips the player on even values to make it blink.
     */
    private int hurtTimer = 0;
    private boolean facingLeft = false;
    private int health;
    private int state = 0; //0 walking, 1 attacking, 2 dying
    /**
     * Set to 4 at the end of each swing; fire presses are ignored until update() has counted it
     * back to 0.
     */
    private int resumeDelay;
    /**
     * When true, the facing is opposite to the walking direction.
     */
    private boolean retreating = false;

    /**
     * Per enemy type, the nibbles of a wave code: starting hit points, which are also the health a
     * weapon pickup of that type grants.
     */
    private int[] enemyHealth = {12, 2, 6, 1, 2, 3, 1, 1, 0, 0, 0};
    /**
     * Damage dealt by an enemy of the type, and by the player when weaponType equals the index.
     */
    private int[] attackDamage = {1, 3, 4, 1, 2, 3, 2, 4, 0, 0, 0};
    /**
     * Pixels per tick: types below 6 step this far on each axis, and type 6 slides this far
     * horizontally.
     */
    private int[] enemySpeed = {7, 12, 1, 4, 3, 2, 7, 1, 0, 0, 0};
    /**
     * Enemies per type in a wave. A code naming one type twice doubles its count, so type 7
     * doubled (6 x 2) fills all 12 slots.
     */
    private int[] waveCounts = {0, 1, 2, 5, 4, 2, 3, 6, 0, 0, 0};
    /**
     * A hit enemy of a chargeable type that survives enters state 6 and is pushed away from the
     * player for chargeTime ticks. Other types wait attackCooldown ticks in state 1 instead.
     */
    private boolean[] chargeable = {false, true, false, false, true, true, false, false, false, false};
    private int[] chargeTime	= {0, 20, 5, 0, 14, 10, 0, 0, 0, 0, 0};

    private int[] attackCooldown = {10, 20, 5, 5, 20, 10, 1, 1, 0, 0, 0};
    /**
     * Player walk speed per weaponType, also used by the scripted walks and to cap camera
     * scrolling.
     */
    private int[] playerSpeed	= {7, 12, 2, 5, 4, 3, 1, 1, 1};
    /**
     * Type-6 sprites bob vertically by 0..swayRange pixels over a cycle of twice this many paint
     * calls.
     */
    private static int swayRange = 5;

    /**
     * activeEnemies is the number of slots the current wave filled. remainingEnemies counts the
     * slots not yet returned to state 0, and the wave ends when it reaches 0.
     */
    private int activeEnemies = 0;
    private int remainingEnemies = 0;
    /**
     * Per-slot enemy data. enemyState is 0 for gone, 1 and 5 for waiting on enemyTimer, 2 for
     * chasing, 3 for attacking, 4 for the dying effect, 6 for pushed back, 7 for a heart drop and
     * 8 for a weapon drop. enemyX is a world coordinate except for type 7, whose x is a screen
     * coordinate.
     */
    private int[] enemyX = new int[12];
    private int[] enemyY = new int[12];
    private int[] enemyState = new int[12];
    private int[] enemyTimer = new int[12];
    private boolean[] enemyFacingLeft = new boolean[12];
    private int[] enemyOwner = new int[12];
    private int[] enemyHp = new int[12];
    /**
     * Shared by several states: a ±1 direction for type 6, a fall offset rising from -208 for type
     * 7, and a countdown for states 6, 7 and 8.
     */
    private int[] enemyVelocity = new int[12];
    /**
     * Holds a random 0..3 while waiting, the dropped weapon's type in state 8, and the sway phase
     * for type 6.
     */
    private int[] enemyAttack = new int[12];
    /**
     * Slot indices sorted by enemyY, so that paint() draws farther enemies first.
     */
    private int[] drawOrder = new int[12];

    /**
     * ownType is the wave code's low nibble and otherType its high nibble, with 0 meaning no
     * second type; enemyOwner picks one of the two per slot, 0 for ownType and 1 for otherType.
     */
    private int ownType = 0;
    private int otherType = 0;
    /**
     * While true, the camera does not follow the player and the GO sign is hidden.
     */
    private boolean waveActive = false;
    private int[] unusedTable = {0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public SpriteSheet ownSprite; // sprite of the wave's first enemy type
    public SpriteSheet otherSprite; // sprite of the wave's second enemy type
    /**
     * These record which type each sheet was loaded for, so spawnWave() reloads a sheet only when
     * the type changes. The level-clear walk sets both to -1 because resetLevel() drops the
     * sheets.
     */
    private int ownSpriteType = -1;//enemy type
    private int otherSpriteType = -1;
    private TileScroller foreground;
    private TileScroller background;
    private int scrollStep = 0;
    private boolean idle = false;
    private static int seedCounter = 0;
    /**
     * Set when the view reaches the map's last column. It blocks movement and firing and shows the
     * blinking win picture.
     */
    boolean levelComplete = false;
    /**
     * Counts the ticks of the level-clear walk before the next level loads.
     */
    private int countdown = 0;
    private boolean levelClear = false;
    private int lastWeapon = -1; // weapon type of the last pickup
    /**
     * True while the player walks in from x -30 at the start of a level.
     */
    private boolean intro = false;
    private Image[] foregroundImages;
    private Image[] backgroundImages;
    /**
     * Set once the death animation is drawn; paint() then shows the lose picture and leaves the
     * game screen.
     */
    boolean showLose = false;
    private boolean painting = false;
    private GameCanvas canvas;
    /**
     * Stores the image arrays before resetLevel(), which builds the tile scrollers from them. The
     * player starts with sheet p2 and 20 health.
     */
    public GameScreen(int startingLevel, int character, int width, int height,
    		KeyState keyState, BitmapFont font, boolean soundOn,
    		Image[] fgImages,
    		Image[] bgImages,
    		GameCanvas gameCanvas) {
        input = keyState;
        level = startingLevel;
        this.foregroundImages = fgImages;
        this.backgroundImages = bgImages;
        this.canvas = gameCanvas;
        hud = font;

        smallFont = new BitmapFont(screenWidth, screenHeight);
        smallFont.glyphWidth = 8;
        smallFont.glyphHeight = 9;
        smallFont.letterSpacing = 6;
        smallFont.lineHeight = 9;

        rnd = new Random();

        loadCharacter(2);

        health = 20;

        goSprite = new SpriteSheet("/gfx/go.png", 1, 1, true);
        heartSprite = new SpriteSheet("/gfx/bonus_coeur.png", 1, 1, true);
        enemySprite = new SpriteSheet("/gfx/enemy.png", 1, 1, true);
        shadowSprite = new SpriteSheet("/gfx/shadow.png", 1, 1, true);
        effectSprite = new SpriteSheet("/gfx/a.png", 6, 1, true);
        interfaceSprite = new SpriteSheet("/gfx/interface.png", 1, 1, true);
        loseSprite = new SpriteSheet("/gfx/loosescreen_youlose.png", 1, 1, true);
        winSprite = new SpriteSheet("/gfx/winscreen_you_win.png", 1, 1, true);
        resetLevel();
    }


    /**
     * Undoes a weapon pickup. It reloads the character sheet with weaponType 0 and restores the
     * health saved at the first pickup. It also clears lastWeapon, so the next pickup counts as a
     * new one.
     */
    private void respawn() {
        lastWeapon = -1;
        loadCharacter(character);
        health = healthCheckpoint;
        hasCheckpoint = false;
    }

    /**
     * Releases the current sheet and runs System.gc() before loading the 7x2 character sheet, so
     * the old image can be reclaimed first. In drawPlayer(), frames 0..6 face right and 7..13 face
     * left.
     */
    private void loadCharacter(int character) {
        this.character = character;
        weaponType = 0;
        playerSprite = null;
        System.gc();
        playerSprite = new SpriteSheet("/gfx/p" + character + ".png", 7, 2, true);
    }

    /**
     * Starts a level: it empties the wave, drops both enemy sheets and puts the player off screen
     * at x -30 with intro on. It then rebuilds both scrollers for the current level, with the
     * background one linked to the foreground one.
     */
    private void resetLevel() {
        activeEnemies = 0;
        remainingEnemies = 0;
        ownSprite = null;
        otherSprite = null;
        System.gc();
        playerWorldX = -30;
        playerY = 25;
        intro = true;
        cameraX = 0;
        foreground = new TileScroller(8, 6, 2, level, 24, 24, null, foregroundImages);
        background = new TileScroller(8, 2, 0, level, 24, 24, foreground, backgroundImages);
        // Every slot goes back to state 0, so no enemy from the last level is updated or drawn.
        for (int j = 0; j < 12; j++) {
            enemyState[j] = 0; //enemy state 0 = inactive
        }
    }

    /**
     * Advances one tick. It returns false when the screen should close: on Menu from the pause
     * screen, or after the death animation.
     */
    public final boolean update() {
    	// While paused, only the soft keys are read, and each flag is cleared when consumed so one
    	// press acts once. Right resumes the music; left clears currentMusic and leaves.
    	if (paused) {
    		if (input.softKeyRight) {
    			input.softKeyRight = false;
    			paused = false;
    			GameCanvas.frameDelay(50);
        		MusicPlayer.resume();
                GameCanvas.frameDelay(50);
    		}
    		if (input.softKeyLeft) {
    			MusicPlayer.currentMusic = null;
    			input.softKeyLeft = false;
    			return false;
    		}
    		return true;
    	}
    	running = true;
    	// Pausing takes effect from the next tick; the rest of this tick still runs.
    	if (input.softKeyRight){
    		input.softKeyRight = false;
    		paused = true;
    		MusicPlayer.stop();
    	}
        // Scripted walk to the right at the current speed, with enemies and input ignored. With
        // playerSpeed[0] = 7, the intro from -30 passes 30 after 9 ticks (-30 + 63 = 33).
        if (intro || levelClear) {
            facingLeft = false;
            playerWorldX += playerSpeed[weaponType];
            animFrame = ++animFrame % 8;
            if (intro && playerWorldX > 30) {
                intro = false;
                levelComplete = false;
            }
            // Setting both sprite types to -1 makes the next spawnWave() load fresh sheets after
            // resetLevel() drops them. countdown is 0 on the first clear tick, then becomes 22 and
            // runs down, so the next level starts on the 23rd tick.
            if (levelClear) {
                ownSpriteType = -1;
                otherSpriteType = -1;
                if (countdown == 0) {
                    countdown = 22;
                } else {
                    countdown--;
                }
                if (countdown == 0) {
                	// The music chosen is the one for the level about to start; after level 5 the
                	// level wraps to 1.
                	if (level == 1) MusicPlayer.play(MusicPlayer.bgMusic2, true);
                	else if (level == 2) MusicPlayer.play(MusicPlayer.bgMusic3, true);
                	else if (level == 3) MusicPlayer.play(MusicPlayer.bgMusic4, true);
                	else if (level == 4) MusicPlayer.play(MusicPlayer.bgMusic5, true);
                	else if (level == 5) MusicPlayer.play(MusicPlayer.bgMusic6, true);
                    levelComplete = false;
                    if (++level == 6) {
                        level = 1;
                    }
                    resetLevel();
                    levelClear = false;
                }
            }
            return true;
        }

        // Recomputed on each normal tick from the camera position below.
        levelComplete = false;

        if (waveActive) {
            for (int i = 0; i < activeEnemies; i++) {                
                int z = otherType; //enemy type calculation
                if (enemyOwner[i] == 0) {
                    z = ownType;
                }
                
                // m stays 1 while the enemy needs no step toward the player on either axis.
                int m = 1;                
                int dx = 0;
                int dy = 0;
                int speed = enemySpeed[z];
                int spy = enemySpeed[z];
                
                // Waiting: enemyTimer counts down, and the slot starts chasing when it hits 0. A
                // type-6 enemy locks its direction toward the player here. A type-7 enemy picks a
                // drop point on screen, x 10..165 and depth 6..41, and restarts its fall offset at
                // -208.
                switch (enemyState[i]) {
                    case 1:
                    case 5:
                    	enemyAttack[i] = rnd.nextInt() & 3;
                        if (--enemyTimer[i] == 0) {
                        	enemyState[i] = 2;
                        }
                        if (z == 6) {
                            if (enemyX[i] > playerWorldX) {
                            	enemyVelocity[i] = -1;
                            } else {
                            	enemyVelocity[i] = 1;
                            }
                        }
                        if (z == 7) {
                        	enemyVelocity[i] = -screenHeight;
                            int ww = screenWidth - 20;
                            enemyX[i] = 10 + Math.abs(rnd.nextInt() % ww);
                            enemyY[i] = 6 + Math.abs(rnd.nextInt() % 36);
                        }
                        break;
                    case 2:
                    case 6:
                    case 7:
                    case 8:
                        {
                            // j1 and k1 are the enemy's offsets from the player; a positive j1
                            // means the enemy is to the right.
                            int j1 = enemyX[i] - playerWorldX;
                            int k1 = enemyY[i] - playerY;
                            // Pushed back: counts down enemyVelocity and steps away from the
                            // player, e.g. dx = +speed when the enemy is on the right.
                            if (enemyState[i] == 6) {
                                if (--enemyVelocity[i] <= 0) {
                                	enemyState[i] = 2;
                                }
                                m = 0;
                                if (j1 > 0) {
                                    dx = speed;
                                } else {
                                    dx = -speed;
                                }
                                dy = 0;
                                enemyFacingLeft[i] = !enemyFacingLeft[i];
                            } else {
                                // Chasing enemies and lying drops: a step is planned on an axis
                                // only while the gap exceeds half the sprite width horizontally or
                                // one speed step in depth. If no step is needed, m stays 1, which
                                // for a drop means the player is touching it.
                                int width = (enemyOwner[i] == 0 ? ownSprite : otherSprite).frameWidth;
                                if (j1 > width>>1) {
                                    m = 0;
                                    dx = -speed;
                                }
                                if (j1 < -width>>1) {
                                    m = 0;
                                    dx = speed;
                                }
                                if (k1 > spy) {
                                    m = 0;
                                    dy = -spy;
                                }
                                if (k1 < -spy) {
                                    m = 0;
                                    dy = spy;
                                }
                                // Drops never move. They vanish after 45 ticks or when touched; a
                                // touched heart adds 1 health, and a touched weapon becomes the
                                // player's.
                                if (enemyState[i] == 7 || enemyState[i] == 8) {
                                    if (--enemyVelocity[i] <= 0 || m != 0) {
                                        if (m != 0) {
                                            if (enemyState[i] == 7) {
                                            	health++;
                                            } else {
                                                // The first weapon saves the current health as the
                                                // checkpoint. A repeat of the last weapon only adds
                                                // its enemyHealth, while any other weapon replaces
                                                // both health and sheet. E.g. health 15 taking type
                                                // 2 gives health 6 with checkpoint 15, and type 2
                                                // again gives 12.
                                                int k3 = enemyAttack[i];
                                                pickup: {
                                                    if (!hasCheckpoint) {
                                                        healthCheckpoint = health;
                                                        hasCheckpoint = true;
                                                    } else if (lastWeapon == k3) {
                                                    	health += enemyHealth[k3];
                                                    	break pickup;
                                                    }
                                                    lastWeapon = k3;
                                                    health = enemyHealth[k3];
                                                    weaponType = k3;
                                                    playerSprite = null;
                                                    System.gc();
                                                    playerSprite = new SpriteSheet("/gfx/e" + k3 + ".png", 7, 2, true);
                                                }
                                            }
                                        }
                                        enemyState[i] = 0;
                                        remainingEnemies--;
                                    }
                                    m = 0;
                                    dx = 0;
                                    dy = 0;
                                }
                            }
                            // An enemy faces left when it is on the player's right. The push-back
                            // state faces the other way, which is its direction of travel.
                            enemyFacingLeft[i] = false;
                            if (j1 > 0) {
                            	enemyFacingLeft[i] = true;
                            }
                            if (enemyState[i] == 6) {
                            	enemyFacingLeft[i] = !enemyFacingLeft[i];
                            }
                            // Ground enemies test each axis on its own against canStandAt(), so a
                            // wall on one axis still lets them slide along the other. A chasing
                            // enemy that moved on neither axis while more than 20 pixels outside
                            // the view is sent to the dying state, so the wave can still end.
                            boolean flag1 = false;
                            if (z < 6) {
                                if (dx != 0 && canStandAt(enemyX[i] + dx, enemyY[i])) {
                                	enemyX[i] += dx;
                                    flag1 = true;
                                }
                                if (dy != 0 && canStandAt(enemyX[i], enemyY[i] + dy)) {
                                	enemyY[i] += dy;
                                    flag1 = true;
                                }
                                if (!flag1 && enemyState[i] == 2 && (enemyX[i] < cameraX - 20 || enemyX[i] > cameraX + screenWidth + 20)) {
                                    enemyTimer[i] = 0;
                                    enemyState[i] = 4;
                                }
                            } else {
                                // Type 6 slides horizontally with no tile checks, ignoring the
                                // planned step, and is retired once it is 250 pixels outside the
                                // view.
                                if (z == 6) {
                                	enemyX[i] += speed * enemyVelocity[i];
                                    enemyFacingLeft[i] = true;
                                    if (enemyVelocity[i] > 0) {
                                    	enemyFacingLeft[i] = false;
                                    }
                                    if (enemyX[i] < -250 + cameraX || enemyX[i] > screenWidth + cameraX + 250) {
                                        enemyTimer[i] = 0;
                                        enemyState[i] = 4;
                                    }
                                }
                                // Type 7 falls: its offset rises by 8 per tick from -208, and the
                                // slot is removed once the offset passes 0, on the 27th tick. j2
                                // and k2 fall in the same 8-pixel band only when the offset is
                                // -104, 13 ticks in, so the hit test succeeds at most once per
                                // fall. A hit costs attackDamage[7] and gives 80 invulnerable
                                // ticks.
                                if (z == 7) {
                                	enemyVelocity[i] += 8;
                                    if (enemyVelocity[i] > 0) {
                                    	remainingEnemies--;
                                    	enemyState[i] = 0;
                                    }
                                    int j2 = enemyY[i] + 120 + enemyVelocity[i] + (screenHeight>>1);
                                    int k2 = enemyY[i] + 120;
                                    if (j2 / 8 == k2 / 8) {
                                        // enemyX is compared with the player's screen x here,
                                        // because type-7 positions are screen coordinates.
                                        int dd = Math.abs(enemyX[i] - (playerWorldX - cameraX));
                                        int dd2 = Math.abs(enemyY[i] - playerY + 20);
                                        if (dd < 22 && dd2 < 11 && hurtTimer == 0) {
                                        	health -= attackDamage[7];
                                        	hurtTimer = 80;
                                        }
                                    }
                                }
                            }
                            // enemyTimer counts the steps taken and drives the walk frames in
                            // paint().
                            if (dx != 0 || dy != 0) {
                            	enemyTimer[i]++;
                            }
                            // Touching a type-6 enemy, within half its width and 8 depth units,
                            // costs attackDamage[6] and gives 40 invulnerable ticks.
                            if (z == 6) {
                                int i2;
                                if (enemyOwner[i] == 0) {
                                    i2 = ownSprite.frameWidth;
                                } else {
                                    i2 = otherSprite.frameWidth;
                                }
                                if (playerWorldX > enemyX[i] - (i2>>1) && playerWorldX < enemyX[i] + (i2>>1) && playerY > enemyY[i] - 8 && playerY < enemyY[i] + 8 && hurtTimer == 0) {
                                	hurtTimer = 40;
                                	health -= attackDamage[6];
                                }
                            }
                            // An enemy below type 6 that is already in reach starts an attack with
                            // a 1-in-4 chance per tick.
                            if (m != 0 && (rnd.nextInt() & 3) == 0 && z < 6) {
                                enemyState[i] = 3;
                                enemyTimer[i] = 0;
                            }
                            break;
                        }
                    // Attack: the blow lands on the fourth tick unless the player is invulnerable.
                    // The enemy then waits 4 ticks in state 5 before chasing again.
                    case 3:
                        if (++enemyTimer[i] == 4) {
                            if (hurtTimer == 0) {
                            	if (enemyOwner[i] == 0) {
                                	health -= attackDamage[ownType];
                                } else {
                                	health -= attackDamage[otherType];
                                }
                                hurtTimer = 20;
                            }
                            enemyState[i] = 5;
                            enemyTimer[i] = 4;
                        }
                        break;

                    // Dying: after 6 ticks of effect frames, a type other than 6 and 7 leaves a
                    // drop with chance 22/100 (values 0..21). About one drop in 5 is a weapon of
                    // the enemy's sprite type; the rest are hearts. Drops last 45 ticks, shift 20
                    // pixels away from the player and are kept 5 pixels inside the view. Otherwise
                    // the slot is freed.
                    case 4:
                        if (++enemyTimer[i] == 6) {
                            if (Math.abs(rnd.nextInt() % 100) <= 21 && z != 7 && z != 6) {
                                if (Math.abs(rnd.nextInt()) % 5 == 0) {
                                	enemyState[i] = 8;
                                    if (enemyOwner[i] == 0) {
                                    	enemyAttack[i] = ownSpriteType;
                                    } else {
                                    	enemyAttack[i] = otherSpriteType;
                                    }
                                } else {
                                	enemyState[i] = 7;
                                }
                                enemyVelocity[i] = 45;
                                if (enemyX[i] > playerWorldX) {
                                	enemyX[i] += 20;
                                } else {
                                	enemyX[i] -= 20;
                                }
                                if (enemyX[i] - cameraX < 5) {
                                	enemyX[i] = cameraX + 5;
                                }
                                if (enemyX[i] - cameraX > screenWidth - 5) {
                                	enemyX[i] = screenWidth + cameraX - 5;
                                }
                            } else {
                            	enemyState[i] = 0;
                            	remainingEnemies--;
                            }
                        }
                        break;
                }
            }

            // Once every slot is freed, the wave ends and the camera may scroll again; the view
            // also moves one pixel here.
            if (remainingEnemies == 0 && waveActive) {
            	waveActive = false;
                cameraX++;
                activeEnemies = 0;
            }
        }
        int ontile;
        // ontile is the rightmost tile column in view; e.g. cameraX 100 with tileWidth 24 and
        // columns 8 gives 4 + 7 = 11. Reaching the map's last column ends the level.
        ontile = cameraX / foreground.tileWidth + foreground.columns - 1;
        if (ontile >= foreground.mapWidth - 1) {
            levelClear = true;
            levelComplete = true;
        }

        // A nonzero column flag is a wave code. Clearing it first means each flag spawns its wave
        // only once, at ontile * tileWidth + 24.
        byte sCode = foreground.columnFlags[ontile];
        if (sCode != 0) {
            foreground.columnFlags[ontile] = 0;
            spawnWave(sCode, ontile * foreground.tileWidth + 24);
        }

        if (hurtTimer > 0) {
            hurtTimer--;
        }
        int dx2;
        int dy2;
        int nx2;
        int ny2;
        boolean m2;
        switch (state) {
            case 0: // walking or standing
                idle = true;
                // Death is checked before input is read; holding a weapon turns it into a respawn.
                if (health <= 0) {
                    if (hasCheckpoint) {
                        respawn();
                    } else {
                        state = 2;
                        animFrame = 0;
                    }
                }
                scrollStep = 0;
                dx2 = 0;
                dy2 = 0;
                // dy2 and dx2 are the intended steps; idle stays true only if no direction key is
                // held.
                if (input.digitKeys[2] || input.upKey) { //negative up positive down
                    dy2 = -4;
                    idle = false;
                }
                if (input.digitKeys[8] || input.downKey) {
                    dy2 = 4;
                    idle = false;
                }
                // Keys 1/4/7 move left, 3/6/9 move right, 2 moves up and 8 moves down. Keys 1 and
                // 3 also set retreating, which below reverses the facing so the player can back
                // away while facing the other way.
                if (input.digitKeys[1] || input.digitKeys[4] || input.digitKeys[7] || input.leftKey) {
                    dx2 = -playerSpeed[weaponType];
                    retreating = false;
                    idle = false;
                }
                if (input.digitKeys[3] || input.digitKeys[6] || input.digitKeys[9] || input.rightKey) {
                    dx2 = playerSpeed[weaponType];
                    retreating = false;
                    idle = false;
                }
                if (input.digitKeys[1] || input.digitKeys[3]) {
                    retreating = true;
                    idle = false;
                }
                // The walk cycle restarts from frame 0 whenever the player stands still or the
                // level is complete.
                if ((dx2 == 0 && dy2 == 0) || levelComplete) {
                    animFrame = 0;
                }
                // Fire starts a swing only when resumeDelay is 0, which is at the earliest on the
                // fifth tick after the last swing ended.
                if ((input.digitKeys[5] || input.fireKey) && this.resumeDelay == 0 && !levelComplete) {
                    state = 1;
                    animFrame = 0;
                }
                if (this.resumeDelay > 0) {
                this.resumeDelay--;//no fire while delay runs
                }
                if (!levelComplete) {
                    int dy = dy2;
                    int dx = dx2;
                    if (retreating) {
                        if (dx < 0) {
                            facingLeft = false;
                        }
                        if (dx > 0) {
                                facingLeft = true;
                        }
                    } else {
                        if (dx < 0) {
                        	facingLeft = true;
                        }
                        if (dx > 0) {
                        	facingLeft = false;
                        }
                    }
                    // Each axis is range-checked on its own: depth must stay in 0..67, and x must
                    // stay half a sprite width inside the view. A failing axis keeps its old
                    // value. The combined target must then pass canStandAt(); otherwise the player
                    // does not move at all this tick.
                    nx2 = playerWorldX + dx;
                    ny2 = playerY + dy;
                    m2 = false;
                    if (dy != 0) {
                        if (ny2 >= 0 && ny2 < 68) { //player y range 0 to 67
                            m2 = true;
                        } else {
                        	ny2 = playerY;
                        }
                    }
                    if (dx != 0) {
                        if (nx2 > cameraX + (playerSprite.frameWidth >> 1) && nx2 < cameraX + screenWidth - (playerSprite.frameWidth >> 1)) {    //player stays on screen
                            m2 = true;
                        } else {
                                nx2 = playerWorldX;
                        }
                    }
                    if (m2 && canStandAt(nx2, ny2)) {
                    	playerY = ny2;
                        playerWorldX = nx2;
                    }
                    // The animation advances while keys are held, even when the move was blocked.
                    boolean moved2 = !(dx == 0 && dy == 0);
                    if (moved2) {
                    	animFrame = ++animFrame % 8;
                    }
                }
                // The camera follows once the player is more than 52 pixels from the left edge, at
                // most speed + 1 per tick and never during a wave. E.g. screen x 70 at speed 7
                // scrolls 8, not 18.
                scrollStep = playerWorldX - cameraX - 52;
                if (scrollStep < 0 || waveActive) {
                    scrollStep = 0;
                }
                if (scrollStep > playerSpeed[weaponType] + 1) {
                    scrollStep = playerSpeed[weaponType] + 1;
                }
                cameraX += scrollStep; //new camera x coo
                foreground.scroll(scrollStep);
                foreground.addOffset(scrollStep << 1);
                background.scroll(scrollStep);
                break;
            case 1: //player attacking
                if (health <= 0) {
                    if (hasCheckpoint) {
                        respawn();
                    } else {
                        state = 2;
                        animFrame = 0;
                    }
                }
                // The swing takes 4 ticks, and hits are resolved only at its end by
                // attackEnemies().
                if (++animFrame == 4) {
                    state = 0;
                    resumeDelay = 4;
                    animFrame = 0;
                    attackEnemies();
                }
                break;

            case 2: // animation death player
                // After 36 ticks, six effect frames of 6 ticks each, the screen closes.
                if (++animFrame == 36) {
                    return false;
                }
                break;
        }
        // Sorting here keeps drawOrder in step with the latest enemy depths for paint().
        sortDrawOrder();

        return true;
    }

    /**
     * Resolves a finished swing against every slot; types 6 and 7, empty slots and drops can't be
     * hit. An enemy counts as hit when its x lies within one player-sprite width on the side the
     * player faces, so several enemies can be hit at once.
     */
    private void attackEnemies() {
        int i2;
        int k2;
        int dd;
        int i = 0; //i here represent enemyid 
        for (i = 0; i < activeEnemies; i++) {
            i2 = 0;
            k2 = ownType;
            if (enemyOwner[i] == 1) {
                k2 = otherType;
            }
            if (enemyOwner[i] == 0 && (ownType == 6 || ownType == 7)) {
                i2 = 1;
            }
            if (enemyOwner[i] == 1 && (otherType == 6 || otherType == 7)) {
                i2 = 1;
            }
            if (i2 != 0 || enemyState[i] == 0 || enemyState[i] == 7 || enemyState[i] == 8) {
                continue;
            }
            dd = playerWorldX - enemyX[i];
            if ((facingLeft && dd >= 0 && dd < playerSprite.frameWidth) || (!facingLeft && dd <= 0 && dd > (-playerSprite.frameWidth))) {
                // Bare-handed damage is attackDamage[0] = 1, so a type-2 enemy with 6 hit points
                // takes 6 hits. A kill starts the dying effect with a fresh timer; a survivor is
                // pushed back or made to wait.
                enemyHp[i] -= attackDamage[weaponType];
                if (enemyHp[i] <= 0) {
                	enemyTimer[i] = 0;
                    enemyState[i] = 4;
                } else if (chargeable[k2]) {
                	enemyState[i] = 6;
                	enemyVelocity[i] = chargeTime[k2];
                } else {
                	enemyTimer[i] = attackCooldown[k2];
                	enemyState[i] = 1;
                }
            }
        }
    }

    /**
     * Appends an enemy in slot activeEnemies, in state 1. Its wait before chasing is 16 ticks per
     * slot plus a random -9..9, 4 more for the second type, and at least 1. E.g. slot 2 waits
     * 24..42 ticks, or 28..46 for the second type.
     */
    private void spawnEnemy(int x, int y, int owner) {
    	enemyOwner[activeEnemies] = owner;
    	enemyState[activeEnemies] = 1;
    	enemyTimer[activeEnemies] = 1 + 16 * activeEnemies + rnd.nextInt() % 10;
        if (owner == 1) {
        	enemyTimer[activeEnemies] += 4;
        }
        if (enemyTimer[activeEnemies] < 1) {
        	enemyTimer[activeEnemies] = 1;
        }
        enemyX[activeEnemies] = x;
        enemyY[activeEnemies] = y;
        if (owner == 0) {
        	enemyHp[activeEnemies] = enemyHealth[ownType];
        } else {
        	enemyHp[activeEnemies] = enemyHealth[otherType];
        }
        activeEnemies++;
        remainingEnemies++;
    }

    /**
     * Builds a wave from a column code, with the low nibble as ownType and the high nibble as
     * otherType. E.g. 0x23 gives five type-3 and two type-2 enemies, while 0x33 counts as type 3
     * alone, doubled to ten enemies.
     */
    private void spawnWave(byte code, int x) {
        int face = 1;
        activeEnemies = 0;
        remainingEnemies = 0;
        int t2 = code & 0x0f;
        int u2 = code >> 4;
        int m = 1;
        if (t2 == u2) {
            u2 = 0;
            m = 2;
        }

        ownType = t2;
        otherType = u2;

        int newOther2 = u2;
        int newOwn2 = t2;

        running = true;
        // Type 6 uses a 3x2 sheet, type 7 a 7x1 sheet and the others 7x2. An otherType of 0 leaves
        // otherSprite null.
        if (ownSpriteType != newOwn2) {
        	ownSpriteType = newOwn2;
        	ownSprite = null;
            System.gc();
            if (newOwn2 == 6) {
            	ownSprite = new SpriteSheet("/gfx/e6.png", 3, 2, true);
            } else if (newOwn2 == 7) {
            	ownSprite = new SpriteSheet("/gfx/e7.png", 7, 1, true);
            } else {
            	ownSprite = new SpriteSheet("/gfx/e" + newOwn2 + ".png", 7, 2, true);
            }
        }
        if (otherSpriteType != newOther2) {   
        	otherSpriteType = newOther2;
            otherSprite = null;
            System.gc();
            if (newOther2 > 0) {
                if (newOther2 == 6) {
                	otherSprite = new SpriteSheet("/gfx/e6.png", 3, 2, true);
                } else if (newOther2 == 7) {
                	otherSprite = new SpriteSheet("/gfx/e7.png", 7, 1, true);
                } else {
                	otherSprite = new SpriteSheet("/gfx/e" + newOther2 + ".png", 7, 2, true);
                }
            }
        }

        int i1 = 0;//enemy
        int j = 0;
        for (int k1 = 0; k1 < waveCounts[t2] * m; k1++) {
            int i = 0;
            // face toggles once per enemy across both loops, so spawns alternate between x and a
            // point screenWidth + 2 * tileWidth + 24 further left.
            if ((face = face == 0 ? 1 : 0) != 0) {
                i = -screenWidth - (foreground.tileWidth << 1) - 24;
            }
            int row = spawnRow[level];
            // Type 6 gets a random depth of 0..66 in the first loop and 1..35 in the second; other
            // types use the level's spawn row.
            if (t2 == 6) {
                row = Math.abs(rnd.nextInt() % 67);
            }
            spawnEnemy(x + i, row, 0);
            // drawOrder starts in slot order and is re-sorted by depth on each tick.
            drawOrder[i1] = j;
            j++;
            i1++;
        }
        if (u2 != 0) {
            for (int l1 = 0; l1 < waveCounts[u2]; l1++) {
                int j1 = 0;
                if ((face = face == 0 ? 1 : 0) != 0) {
                    j1 = -screenWidth - (foreground.tileWidth << 1) - 24;
                }
                int i3 = spawnRow[level];
                if (u2 == 6) {
                    i3 = 18 + rnd.nextInt() % 18;
                }
                spawnEnemy(x + j1, i3, 1);
                drawOrder[i1] = j;
                j++;
                i1++;
            }
        }
        waveActive = true;
        activeEnemies = j;
        remainingEnemies = j;
    }

    /**
     * Depths above the band test tile row 5 and depths below it test row 7, both in column x /
     * tileWidth. For level 1, depth 10 is below groundTop 13 and fails, depth 25 lies in 22..33
     * and passes without a tile check, and depth 40 tests row 7.
     */
    private boolean canStandAt(int x, int y) {
        if (y < groundTop[level]) {
            return false;
        }
        int tx = x / foreground.tileWidth; //tile column
        int ty = 5;
        if (y < platformTop[level] || y > platformBottom[level]) {
            if (y > platformBottom[level]) {
                ty = 7; //row 7
            }
            byte c = foreground.levelData[tx + ty * foreground.rowStride];
            if (c < wallThreshold[level]) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Bubble sort by ascending enemyY, repeated until a pass makes no swap; equal depths keep
     * their order.
     */
    private void sortDrawOrder() {
        boolean b = false;
        while (!b) {
            b = true;
            for (int i = 0; i < activeEnemies - 1; i++) {
                int f = drawOrder[i];
                int g = drawOrder[i + 1];
                if (enemyY[f] > enemyY[g]) {
                    b = false;
                    drawOrder[i] = g;
                    drawOrder[i + 1] = f;
                }
            }
        }
    }

    /**
     * Draws a five-frame strip from a 6-frame sheet. With front set it runs right from x as frames
     * 5, 4, 4, 4, 3; otherwise it runs left from x as frames 2, 1, 1, 1, 0.
     */
    private static void drawSpriteRow(Graphics g, SpriteSheet spr, int x, int y, boolean front) {
        int width = spr.frameWidth;
        if (front) {
            spr.drawFrame(g, x, y, 5);
            int k = x + width;
            for (int i = 0; i < 3; i++) {
                spr.drawFrame(g, k, y, 4);
                k += width;
            }
            spr.drawFrame(g, k, y, 3);
        } else {
            spr.drawFrame(g, x, y, 2);
            int k = x - width;
            for (int j = 0; j < 3; j++) {
                spr.drawFrame(g, k, y, 1);
                k -= width;
            }
            spr.drawFrame(g, k, y, 0);
        }
    }

    private void drawPlayer(Graphics g) {
        // The player is hidden on even hurtTimer values, which makes it blink.
        if (hurtTimer > 0 && (hurtTimer & 1) == 0) {
            return;
        }
        int frame = 0;
        boolean draw = true;
        // The player is centred on its screen x, with the feet at depth + 120.
        int drawX = playerWorldX - cameraX - (playerSprite.frameWidth>>1);
        int drawY = playerY + 120 - playerSprite.frameHeight;
        // Walking uses animFrame / 2 for frames 1..4 facing right and 11..8 facing left; standing
        // uses 0 or 7, and a swing uses 5,5,6,6 or 12,12,13,13. Dying hides the sheet, draws
        // effect frames animFrame / 6 and sets showLose.
        switch (state) {
            case 0:
                int module = animFrame >> 1;
                if (idle) {
                    if (facingLeft) {
                        frame = 7;
                    } else {
                        frame = 0;
                    }
                } else if (facingLeft) {
                    frame = 11 - module;
                } else {
                    frame = module + 1;
                }
                break;
            case 1:
                if (facingLeft) {
                    frame = 12 + (animFrame >> 1);
                } else {
                    frame = 5 + (animFrame >> 1);
                }
                break;
            case 2:
                frame = animFrame / 6;
                if (frame < 6) {
                    effectSprite.drawFrame(g, drawX + 12, drawY + 28, frame);
                }
                showLose = true;
                draw = false;
                break;
        }
        if (draw) {
            playerSprite.drawFrame(g, drawX, drawY, frame);
        }
    }


    /**
     * Draws in layers: the map, the interface bar, the shadow, then the player and enemies back to
     * front, followed by the overlays, the pause text and the health counter.
     */
    public final void paint(Graphics g) {
    	if (!running) return;
        painting = true;

        foreground.paint(g, 0, foreground.tileHeight << 1);
        background.paint(g, 0, 0);
        
        interfaceSprite.drawAt(g, 0, screenHeight - 28);


        shadowSprite.drawAt(g, playerWorldX - cameraX - (shadowSprite.frameWidth>>1), playerY + 120 - 2); // shadow offset
        // With enemies present, the player is drawn just before the first enemy at the same or a
        // greater depth, so nearer figures overlap farther ones.
        if (remainingEnemies == 0) {
            drawPlayer(g);
        } else {
            int i2 = 0; //enemy id
            boolean drawnHero = false;
            int k1;
            for (k1 = 0; k1 < activeEnemies; k1++) {
                boolean flag = true;
                i2 = drawOrder[k1];
                if (!drawnHero && enemyY[i2] >= playerY) {
                    drawPlayer(g);
                    drawnHero = true;
                }
                int k2 = ownType;
                if (enemyOwner[i2] == 1) {
                    k2 = otherType;
                }
                // Type 7 is drawn only while falling: frame1 at its ground point and frame2 at
                // height py, which follows the fall offset and is clamped to the ground. E.g. at
                // offset -208, enemyHover is 1450 / 208 + 1 = 7.
                if (k2 == 7) {
                    if (enemyState[i2] == 2) {
                        int enemyHover = -(enemyVelocity[i2] * 7 + 6) / screenHeight + 1;
                        int frame1;
                        if (enemyOwner[i2] == 0) {
                            frame1 = (ownSprite.columns << 1) - enemyHover;
                        } else {
                            frame1 = (otherSprite.columns << 1) - enemyHover;
                        }
                        int frame2 = 11;
                        int py = enemyY[i2] + 120 + enemyVelocity[i2] + (screenHeight>>1);
                        if (frame1 <= 10) {
                            py = (py - 96 << 1) + 96;
                        }
                        frame1 -= 7;
                        frame2 -= 7;
                        if (frame1 > 2) {
                            frame2 = frame1 + 2;
                            if (frame2 == 4) {
                                frame2 = 5;
                            }
                        }
                        if (frame1 > 3) {
                            frame1 = 5 - frame1;
                        }
                        if (frame1 < 0) {
                            frame1 = 7;
                        }
                        if (py > enemyY[i2] + 120) {
                            py = enemyY[i2] + 120;
                        }
                        if (enemyOwner[i2] == 0) {
                            ownSprite.drawCentered(g, enemyX[i2], enemyY[i2] + 120, frame1);
                            ownSprite.drawCentered(g, enemyX[i2], py, frame2);
                        } else {
                            otherSprite.drawCentered(g, enemyX[i2], enemyY[i2] + 120, frame1);
                            otherSprite.drawCentered(g, enemyX[i2], py, frame2);
                        }
                    }
                } else {
                    // For other types, state 0 draws nothing and state 1 blinks on even timers.
                    // State 6 blinks and falls through to the walk frames of state 2, state 3
                    // shows the swing, and state 4 shows only the effect frame.
                    int f = 0;
                    switch (enemyState[i2]) {
                        case 0:
                            flag = false;
                            f = 10;
                            break;
                        case 1:
                        case 5:
                            if ((enemyTimer[i2] & 1) == 0 && enemyState[i2] == 1) {
                                flag = false;
                            }
                            if (enemyFacingLeft[i2]) {
                                f = 3;
                            } else {
                                f = 8;
                            }
                            break;
                        case 6:
                            if ((enemyTimer[i2] >> 1 & 1) == 0) {
                                flag = false;
                            }
                        case 2:
                            int module = (enemyTimer[i2] >> 1) % 4;
                            if (enemyFacingLeft[i2]) {
                                f = 11 - module;
                            } else {
                                f = module;
                            }
                            break;
                        case 3:
                            if (enemyFacingLeft[i2]) {
                                f = 12 + (enemyTimer[i2] >> 1) % 2;
                            } else {
                                f = 5 + (enemyTimer[i2] >> 1) % 2;
                            }
                            break;
                        case 4:
                            f = enemyTimer[i2];
                            effectSprite.drawFrame(g, enemyX[i2] - cameraX - 10, enemyY[i2] + 120 - effectSprite.frameHeight - 10, f);
                            flag = false;
                            break;
                    }
                    if (flag) {
                        int ex = enemyX[i2] - cameraX;
                        int ey = enemyY[i2] + 120;
                        shadowSprite.drawAt(g, ex - (shadowSprite.frameWidth>>1), ey - (shadowSprite.frameHeight>>1));
                        // Type 6 advances its sway phase once per paint while chasing and folds it
                        // into a triangle wave of 0..5..1; e.g. phase 7 gives an offset of 3.
                        if (k2 == 6) {
                            if (enemyState[i2] == 2) {
                                enemyAttack[i2]++;
                                if (enemyAttack[i2] == swayRange << 1) {
                                    enemyAttack[i2] = 0;
                                }
                                int off;
                                if ((off = enemyAttack[i2]) > swayRange) {
                                    off = (swayRange << 1) - off;
                                }
                                if (enemyOwner[i2] == 0) {
                                    drawSpriteRow(g, ownSprite, ex - (ownSprite.frameWidth>>1), ey + off - ownSprite.frameHeight, enemyFacingLeft[i2]);
                                } else {
                                    drawSpriteRow(g, otherSprite, ex - (otherSprite.frameWidth>>1), ey + off - otherSprite.frameHeight, enemyFacingLeft[i2]);
                                }
                            }
                        } else if (enemyState[i2] == 7) {
                            heartSprite.drawAt(g, ex - (heartSprite.frameWidth>>1), ey - heartSprite.frameHeight);
                        } else if (enemyState[i2] == 8) {
                            enemySprite.drawAt(g, ex - (enemySprite.frameWidth>>1), ey - enemySprite.frameHeight);
                        } else if (enemyOwner[i2] == 0) {
                            ownSprite.drawFrame(g, ex - (ownSprite.frameWidth>>1), ey - ownSprite.frameHeight, f);
                        } else {
                            otherSprite.drawFrame(g, ex - (otherSprite.frameWidth>>1), ey - otherSprite.frameHeight, f);
                        }
                    }
                }
            }
            if (!drawnHero) {
                drawPlayer(g);
            }
        }

        // The lose picture blinks on frameCounter bit 1. When shown, it plays the lose music,
        // blocks the painting thread for 2 seconds and switches the display to an AdForm.
        if (showLose && (frameCounter >> 1 & 1) == 0) {
            loseSprite.drawAt(g, 39, 35);
            MusicPlayer.play(MusicPlayer.looseMusic, false);
            try {
            	Thread.sleep(2000);
            } catch (Exception exception) {}
            AdForm m = new AdForm();
            game.display.setCurrent(m);
        }

        // flashing "go" sign
        if (!waveActive && !paused) {
        	int offset;
        	// The GO sign bobs through offsets 0, 1, 2, 3, 4, 3, 2, 1 over eight paints, shifted
        	// left by 6.
        	if ((offset = frameCounter & 7) > 4) offset = 8 - offset;
        	goSprite.drawRightAligned(g, offset - 6, 0, 10);
        }
        
        
        // Resetting the clip to the full screen lets the text below reach the corners, whatever
        // clip the earlier drawing left set.
        g.setClip(0, 0, screenWidth, screenHeight);
        if (paused) {
        	g.setColor(0, 0, 0);
        	g.fillRect(0, 0, screenWidth, screenHeight);
    		g.setColor(0xffffff);
    		g.drawString("Continue", screenWidth, screenHeight, Graphics.BOTTOM|Graphics.RIGHT);
    		g.drawString("Menu", 0, screenHeight, Graphics.BOTTOM|Graphics.LEFT);
    		g.drawString("Pause", screenWidth/2-Font.getDefaultFont().stringWidth("Pause")/2, screenHeight/2-Font.getDefaultFont().getHeight()/2, Graphics.LEFT|Graphics.TOP);
    	} else {
    		g.drawString("Pause", screenWidth, screenHeight, Graphics.BOTTOM|Graphics.RIGHT);
    	}
    	
    	
        
        int l2 = screenHeight - hud.glyphHeight - 5;
        // Negative health is stored back as 0 before the counter is drawn.
        if (health < 0) {
        	health = 0;
        }
        hud.drawText(g, 123, l2 - 1, "" + health);


        // The win picture blinks like the lose one, and MusicPlayer.play is called each time it is
        // drawn.
        if (levelComplete && (frameCounter >> 1 & 1) == 0) {
            winSprite.drawAt(g, 28, 35);
            MusicPlayer.play(MusicPlayer.winMusic, false);
        }
        painting = false;
        frameCounter++;
    }

}

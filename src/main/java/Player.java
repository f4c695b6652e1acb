/*
 * Holds the player's stats, input history and current action, and turns them into animation,
 * movement and camera scrolling on each frame. stats[16] is the action: input methods such as
 * startWalk and startAttack set it. tick then picks the animation sequence and moves with tile
 * collision. update draws the sprite, advances the animation and, when a sequence ends, goes idle,
 * chains an attack or moves on to the next entry. stats[13] is the facing (0 up, 1 right, 2 down,
 * 3 left) and stats[14] and stats[15] the position. stats[4] and stats[7] are HP and its maximum,
 * stats[5] and stats[8] MP and its maximum. GameScreen calls tick before update on every playing
 * frame.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Player {
    private boolean waiting = false;
    /**
     * Base pixels per frame: walking uses it as is, and the faster moves add 8 or 12.
     */
    private int speed = 6;
    /**
     * Pixels moved per frame by moveWithCollision; tick sets it before each move, and it starts at
     * speed / 2, which is 3.
     */
    public int stepSize = this.speed / 2;
    /**
     * Unit steps per facing: index 0 up, 1 right, 2 down, 3 left.
     */
    private static byte[] dirX = {0, 1, 0, -1};
    private static byte[] dirY = {-1, 0, 1, 0};
    /**
     * Last four inputs, oldest first: directions 0 to 3, 5 for attack, and -1 for an empty slot.
     */
    private int[] history;
    public TileMap anim = null;
    private GameCanvas canvas;
    public Image sprite = null;
    public int[] stats = new int[32];
    /**
     * Main animation state for the TileMap. Slot 1 is compared with sequence numbers so that a
     * sequence already running is not restarted.
     */
    public int[] animState = new int[5];
    public int[] widths = new int[5];
    /**
     * Separate animation state for the overlay effect drawn during action 4.
     */
    public int[] effectState = new int[5];
    public int[] heights = new int[5];
    /**
     * Per-direction edge flags; they are cleared at the start of each move, and checkBounds sets
     * the flag for the facing.
     */
    private byte[] blocked = new byte[4];
    /**
     * Successful move frames in the current walk or dash; the fourth one returns the player to
     * idle.
     */
    private byte moveSteps;
    public boolean moving = false;
    public byte attackCode = 0;
    public byte nextAction = 0;
    /**
     * Input patterns: two presses of the same direction in a row trigger a dash; the special
     * patterns end in the attack token 5.
     */
    private static byte[][] dashVertical = {new byte[]{0, 0}, new byte[]{2, 2}};
    private static byte[][] dashSideways = {new byte[]{1, 1}, new byte[]{3, 3}};
    private static byte[][] specialVertical = {new byte[]{0, 0, 5}, new byte[]{2, 2, 5}};
    private static byte[][] specialSideways = {new byte[]{1, 1, 5}, new byte[]{3, 3, 5}};
    /**
     * Attack combo step 0 to 3, which selects base sequence 16, 19, 22 or 25 plus variant.
     */
    byte combo;
    /**
     * Offset added to attack sequences. Variant 0 selects different actions in startAttack and
     * tick, and 17 is a timed mode drained from stats[6] in update.
     */
    byte variant;
    int idleTicks;
    public int tile;
    /**
     * Sequence lists played one after another by playSequence in actions 6 and 20; sequenceIndex
     * is the current position.
     */
    byte[] comboChain = new byte[]{16, 19, 22, 22, 47};
    byte[] longComboChain = new byte[]{16, 19, 22, 22, 16, 19, 60, 51, 36};
    int sequenceIndex;
    /**
     * Frames spent in the recovery pose after a knockback before returning to idle.
     */
    private byte recoverTicks = 30;
    private int offset;
    private int probeA;
    private int probeB;
    byte[][] hitboxes;

    public Player(GameCanvas gameCanvas) {
        this.canvas = gameCanvas;
        this.history = new int[4];
        this.anim = new TileMap(this.canvas);
        // -1 matches no sequence number, so the first startFacingSequence call always starts its
        // sequence.
        this.animState[1] = -1;
    }

    public final void setup(boolean resetStats, boolean createAnim, boolean computeStats) {
        // New game: level 1, facing 2 (down), and stats 1 and 3 set to zero.
        if (resetStats) {
            this.stats[0] = 1;
            this.stats[13] = 2;
            this.stats[1] = 0;
            this.stats[3] = 0;
        }
        if (createAnim) {
            // Loads level data, the animation table and the sprite sheet, then starts sequence 6.
            // Any exception is swallowed and leaves the later steps undone.
            this.anim = new TileMap(this.canvas);
            try {
                this.canvas.level.load("/player.yy", false);
                this.anim.load("/player.dat");
                this.sprite = GameCanvas.loadImage("/png/player.png");
                this.anim.startSequence(6, 0, this.animState);
                this.hitboxes = this.anim.bounds;
                this.stats[22] = -1;
                this.stats[27] = 11;
            } catch (Exception e) {
            }
        }
        if (computeStats) {
            // With level L = stats[0], maximum HP is 106 + 100L + L % 9 plus bonus 0, and maximum
            // MP is 51 + 20L + L % 9 plus bonus 1. Both current values are refilled; L = 1 gives
            // 207 and 72 before bonuses.
            this.stats[7] = 106 + (this.stats[0] * 100) + (this.stats[0] % 9) + GameMenu.statBonuses[0];
            this.stats[8] = 51 + (this.stats[0] * 20) + (this.stats[0] % 9) + GameMenu.statBonuses[1];
            this.stats[4] = this.stats[7];
            this.stats[5] = this.stats[8];
            // stats[9] is (8L² + 300) / 5 - L² / 2 - 25 in integer steps: L = 1 gives 61 - 0 - 25
            // = 36, and L = 2 gives 66 - 2 - 25 = 39.
            this.stats[9] = (((this.stats[0] * this.stats[0]) << 3) + 300) / 5;
            this.stats[9] -= (this.stats[0] * this.stats[0]) * 5 / 10;
            this.stats[9] -= 25;
            // stats[11] is the maximum HP without bonus divided by 30, so 207 / 30 = 6 at level 1.
            this.stats[11] = (106 + (this.stats[0] * 100) + (this.stats[0] % 9)) / 30;
            if (this.stats[4] > this.stats[7]) {
                this.stats[4] = this.stats[7];
            }
            if (this.stats[5] > this.stats[8]) {
                this.stats[5] = this.stats[8];
            }
            // stats[2] is 6L³ / 1000 + (4L + 6) × (3L² / 10 + 10): level 1 gives 0 + 10 × 10 =
            // 100, and level 2 gives 0 + 14 × 11 = 154.
            this.stats[2] = this.stats[0] * this.stats[0] * this.stats[0] * 6 / 1000
                    + ((this.stats[0] << 2) + 6) * (this.stats[0] * this.stats[0] * 3 / 10 + 10);
        }
    }

    public final void update() {
        // Zero HP forces action 5; the end of its animation sets level mode 6, which GameScreen
        // turns into game over.
        if (this.stats[4] == 0) {
            this.stats[16] = 5;
        }
        // Tile index under the point (x + 12, y + 43).
        this.tile = this.canvas.tileIndex(this.stats[14] + 12, this.stats[15] + 43);
        // In variant 17, stats[6] drops by one every third frame and the variant returns to 0 when
        // it reaches zero, so a value of 30 lasts about 90 frames.
        if (this.variant == 17) {
            if (this.canvas.frameCount % 3 == 0) {
                this.stats[6]--;
            }
            if (this.stats[6] <= 0) {
                this.variant = 0;
            }
        }
        this.canvas.level.refresh();
        // Facing 3 draws the sideways frames mirrored, and facing 1 draws them as they are.
        this.anim.draw(this.stats[14] - this.canvas.cameraX, this.stats[15] - this.canvas.cameraY, this.sprite, this.animState, this.stats[13] == 3 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
        // While paused, the sprite is still drawn but its animation frame does not advance.
        if (!this.canvas.paused) {
            this.anim.advance(this.animState);
        }
        // Reactions when the current action's sequence has reached its last frame.
        switch (this.stats[16]) {
            case 3:
                if (this.anim.isLast(this.animState)) {
                    // If attack is still held when a swing ends, the next combo step follows;
                    // otherwise the player goes back to idle.
                    if (GameCanvas.attackHeld) {
                        if (this.combo >= 4) {
                            this.combo = 0;
                        }
                        startAttack(5);
                        break;
                    }
                    resetAction();
                    break;
                }
                break;
            case 5:
                if (this.anim.isLast(this.animState)) {
                    this.canvas.level.mode = 6;
                    break;
                }
                break;
            // Chained actions move on to the next list entry, and playSequence starts that entry
            // on the next tick.
            case 6:
            case 20:
                if (this.anim.isLast(this.animState)) {
                    this.sequenceIndex++;
                    break;
                }
                break;
            case 8:
            case 9:
            case 10:
            case 12:
            case 15:
            case 17:
            case 18:
                if (this.anim.isLast(this.animState)) {
                    resetAction();
                    break;
                }
                break;
            case 11:
                // Fills the whole screen white for this frame, then continues as action 17 in
                // variant 0 and as action 18 otherwise.
                if (this.anim.isLast(this.animState)) {
                    this.canvas.graphics.setColor(16777215);
                    this.canvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    this.stats[16] = this.variant == 0 ? 17 : 18;
                    break;
                }
                break;
            case 13:
                if (this.anim.isLast(this.animState)) {
                    resetAction();
                    // Enters variant 17 once the action finishes; update then drains stats[6].
                    this.variant = 17;
                    break;
                }
                break;
            case 14:
                // Sets level.actionFlag while animState[2] is 10 and clears it when the sequence
                // ends.
                if (this.animState[2] == 10) {
                    this.canvas.level.actionFlag = 1;
                    break;
                } else if (this.anim.isLast(this.animState)) {
                    this.canvas.level.actionFlag = 0;
                    resetAction();
                    break;
                }
                break;
            default:
                break;
        }
        // Action 4 overlays sequence 31 from effectState, offset by (5, 20). It is started only
        // once, because effectState[1] then stays 31.
        if (this.stats[16] == 4) {
            if (this.effectState[1] != 31) {
                this.anim.startSequence(31, 0, this.effectState);
            }
            this.anim.draw((this.stats[14] + 5) - this.canvas.cameraX, (this.stats[15] + 20) - this.canvas.cameraY, this.sprite, this.effectState, this.stats[13] == 3 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
            this.anim.advance(this.effectState);
        }
    }

    public final void startWalk(byte direction) {
        this.nextAction = 6;
        // The direction is recorded first, so that a second press of the same direction completes
        // a dash pattern. History ending 1, 1 gives action 10; any other history gives action 1, a
        // walk.
        pushHistory(direction);
        if (matchesPattern(dashVertical) || matchesPattern(dashSideways)) {
            this.stats[16] = 10;
        } else {
            this.stats[16] = 1;
        }
        this.stats[13] = direction;
    }

    public final void startAttack(int attackType) {
        this.attackCode = 14;
        // 5 marks an attack in the input history.
        pushHistory(5);
        if (matchesPattern(specialVertical) || matchesPattern(specialSideways)) {
            // A special runs action 12 in variant 0 and action 17 otherwise. The history is
            // cleared so that the same presses cannot trigger it again.
            this.stats[16] = this.variant == 0 ? 12 : 17;
            clearHistory();
            return;
        }
        this.stats[16] = 3;
        // A plain attack advances the combo 1, 2, 3, and 4 wraps back to 0.
        this.combo++;
        if (this.combo >= 4) {
            this.combo = 0;
        }
    }

    private void pushHistory(int v) {
        // Shifts the entries one place left and appends the new value; for example {a, b, c, d}
        // pushing 5 gives {b, c, d, 5}.
        for (byte i = 0; i < this.history.length - 1; i++) {
            this.history[i] = this.history[i + 1];
        }
        this.history[this.history.length - 1] = v;
    }

    public final void clearHistory() {
        if (this.history == null) {
            this.history = new int[4];
        }
        // -1 equals no input value, so no pattern can match until new inputs fill the tail.
        for (byte i = 0; i < this.history.length; i++) {
            this.history[i] = -1;
        }
    }

    private boolean matchesPattern(byte[][] pattern) {
        for (byte i = 0; i < pattern.length; i++) {
            byte offset = (byte) (this.history.length - pattern[i].length);
            boolean found = true;
            for (byte j = 0; j < pattern.length; j++) {
                if (this.history[offset + j] != pattern[i][j]) {
                    found = false;
                    break;
                }
            }
            if (found) {
                return true;
            }
        }
        return false;
    }

    public final void resetAction() {
        this.moving = false;
        this.waiting = false;
        this.moveSteps = 0;
        // Action 0 is idle; tick then shows the standing sequence 4.
        this.stats[16] = 0;
    }

    public final void startFacingSequence(byte spriteIndex) {
        // Sequence numbers come in facing groups: spriteIndex for right and left (left is mirrored
        // when drawn), spriteIndex + 1 for up and spriteIndex + 2 for down, so 7 gives 8 facing
        // up. A sequence already running is not restarted, which lets tick call this on every
        // frame.
        switch (this.stats[13]) {
            case 0:
                if (this.animState[1] != spriteIndex + 1) {
                    this.anim.startSequence(spriteIndex + 1, 0, this.animState);
                    return;
                }
                return;
            case 1:
            case 3:
                if (this.animState[1] != spriteIndex) {
                    this.anim.startSequence(spriteIndex, 0, this.animState);
                    return;
                }
                return;
            case 2:
                if (this.animState[1] != spriteIndex + 2) {
                    this.anim.startSequence(spriteIndex + 2, 0, this.animState);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void playSequence(byte[] sequence) {
        // Entry 0 starts at once. Later entries start when the animation is on its last frame,
        // after update has advanced sequenceIndex. Past the end, the index resets to 0 and the
        // player goes idle.
        if (this.sequenceIndex < sequence.length) {
            if (this.sequenceIndex == 0) {
                startFacingSequence(sequence[this.sequenceIndex]);
            } else if (this.anim.isLast(this.animState)) {
                startFacingSequence(sequence[this.sequenceIndex]);
            }
        } else {
            this.sequenceIndex = 0;
            resetAction();
        }
    }

    public final void tick() {

        // Picks the animation for the current action and, for moving actions, sets the step size
        // before moving.
        switch (this.stats[16]) {
            case 0:
                startFacingSequence((byte) 4);
                return;
            case 1:
                startFacingSequence((byte) 7);
                // Walk: 6 pixels per frame (5 when moving down) for four successful frames, so
                // about 24 pixels per press.
                this.stepSize = this.speed;
                moveWithCollision();
                return;
            case 3:
                this.moving = true;
                if (this.combo <= -1) {
                    return;
                }
                // The combo step chooses the sequence: combo 2 with variant 0 gives 22, and facing
                // up makes it 23.
                startFacingSequence((byte) ((this.combo * 3) + 16 + this.variant));
                return;
            case 4:
                // stats[25] counts down the frames of this pose, then the player goes idle.
                if (this.stats[25] > 0) {
                    startFacingSequence((byte) 1);
                    this.stats[25]--;
                    return;
                }
                resetAction();
                return;
            case 5:
                this.moving = true;
                this.anim.startSequence(0, 0, this.animState);
                return;
            case 6:
                playSequence(this.comboChain);
                return;
            case 7:
                // Charge bar: idleTicks rises to at most 30 and sets the width of three stacked
                // one-pixel lines drawn 3 to 5 pixels above the position.
                this.idleTicks++;
                if (this.idleTicks > 30) {
                    this.idleTicks = 30;
                }
                startFacingSequence((byte) 60);
                int w = this.idleTicks < 30 ? this.idleTicks : 30;
                this.canvas.graphics.setColor(16577955);
                this.canvas.graphics.drawLine(this.stats[14] - this.canvas.cameraX, (this.stats[15] - this.canvas.cameraY) - 5, (this.stats[14] - this.canvas.cameraX) + w, (this.stats[15] - this.canvas.cameraY) - 5);
                this.canvas.graphics.setColor(14931478);
                this.canvas.graphics.drawLine(this.stats[14] - this.canvas.cameraX, (this.stats[15] - this.canvas.cameraY) - 4, (this.stats[14] - this.canvas.cameraX) + w, (this.stats[15] - this.canvas.cameraY) - 4);
                this.canvas.graphics.setColor(14919444);
                this.canvas.graphics.drawLine(this.stats[14] - this.canvas.cameraX, (this.stats[15] - this.canvas.cameraY) - 3, (this.stats[14] - this.canvas.cameraX) + w, (this.stats[15] - this.canvas.cameraY) - 3);
                return;
            case 8:
                startFacingSequence((byte) 47);
                return;
            case 9:
                if (this.animState[1] != 50) {
                    this.anim.startSequence(50, 0, this.animState);
                    return;
                }
                return;
            case 10:
                startFacingSequence(this.variant == 0 ? (byte) 10 : (byte) 51);
                // Dash: speed + 12 = 18 pixels per frame; the variant picks sequence 10 or 51.
                this.stepSize = this.speed + 12;
                moveWithCollision();
                return;
            case 11:
                startFacingSequence((byte) 51);
                // speed + 8 = 14 pixels per frame.
                this.stepSize = this.speed + 8;
                moveWithCollision();
                return;
            case 12:
                startFacingSequence((byte) 28);
                return;
            case 13:
                if (this.animState[1] != 46) {
                    this.anim.startSequence(46, 0, this.animState);
                    return;
                }
                return;
            case 14:
                this.anim.startSequence(58, 0, this.animState);
                return;
            case 15:
                startFacingSequence((byte) 55);
                return;
            case 16:
                this.moving = true;
                // Knockback lasts while stats[25] is 0 or more. After that, recovery sequence 54
                // runs for recoverTicks frames before the player goes idle.
                checkBounds();
                if (this.stats[25] >= 0) {
                    startFacingSequence((byte) 1);
                    this.stats[25]--;
                    // knock back against the facing direction, undoing the step on blocked tiles
                    switch (this.stats[13]) {
                        case 0:
                            // Facing up pushes down: clamp to the bottom limit, step 3 pixels, and
                            // take the step back if the tile under the feet is negative or the
                            // position is within 3 pixels of that limit. The other facings mirror
                            // this.
                            if (this.stats[15] >= this.canvas.mapHeight - 43) {
                                this.stats[15] = this.canvas.mapHeight - 43;
                            } else {
                                this.stats[15] = this.stats[15] + 3;
                            }
                            if ((this.stats[15] + 43 < this.canvas.mapHeight && this.canvas.level.tiles[this.canvas.tileIndex(this.stats[14], this.stats[15] + 43)] < 0) || this.stats[15] > (this.canvas.mapHeight - 43) - 3) {
                                this.stats[15] = this.stats[15] - 3;
                            }
                            break;
                        case 1:
                            if (this.stats[14] <= 3) {
                                this.stats[14] = 3;
                            } else {
                                this.stats[14] = this.stats[14] - 3;
                            }
                            if (this.canvas.level.tiles[this.canvas.tileIndex(this.stats[14], this.stats[15] + 43)] < 0 || this.stats[14] < 3) {
                                this.stats[14] = this.stats[14] + 3;
                            }
                            break;
                        case 2:
                            if (this.stats[15] <= 3) {
                                this.stats[15] = 3;
                            } else {
                                this.stats[15] = this.stats[15] - 3;
                            }
                            if (this.canvas.level.tiles[this.canvas.tileIndex(this.stats[14], this.stats[15])] < 0 || this.stats[15] < 3) {
                                this.stats[15] = this.stats[15] + 3;
                            }
                            break;
                        case 3:
                            if (this.stats[14] >= this.canvas.mapWidth - 24) {
                                this.stats[14] = this.canvas.mapWidth - 24;
                            } else {
                                this.stats[14] = this.stats[14] + 3;
                            }
                            if (this.canvas.level.tiles[this.canvas.tileIndex(this.stats[14] + 24, this.stats[15] + 43)] < 0 || this.stats[14] > (this.canvas.mapWidth - 24) - 3) {
                                this.stats[14] = this.stats[14] - 3;
                            }
                            break;
                        default:
                            break;
                    }
                    // Reset on every push, so recovery lasts 20 frames after the last one.
                    this.recoverTicks = 20;
                    return;
                }
                this.anim.startSequence(54, 0, this.animState);
                this.moving = false;
                if (this.recoverTicks > 0) {
                    this.recoverTicks--;
                    return;
                }
                resetAction();
                return;
            case 17:
                startFacingSequence((byte) 36);
                if (this.anim.isLast(this.animState)) {
                    resetAction();
                }
                return;
            case 18:
                startFacingSequence((byte) 42);
                return;
            case 20:
                playSequence(this.longComboChain);
                // Entry 7 of the long chain, sequence 51, also dashes at 18 pixels per frame.
                if (this.sequenceIndex == 7) {
                    this.stepSize = this.speed + 12;
                    moveWithCollision();
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void moveWithCollision() {
        // The edge flags are rebuilt for each move, and checkBounds may then set the flag for the
        // facing.
        for (int i = 0; i < this.blocked.length; i++) {
            this.blocked[i] = 0;
        }
        checkBounds();
        switch (this.stats[13]) {
            case 0:
                // Up: with a step of 6 the offset is -4, so both probes sit at y + 34, at x and at
                // x + 12, and both tiles must be positive. The camera scrolls up once the player
                // is within viewHeight / 2 - 10 of the camera top, and it stops at 0.
                this.offset = dirY[this.stats[13]] * (this.stepSize - 2);
                this.probeA = this.canvas.tileIndex(this.stats[14], (this.stats[15] + 43) - 5 + this.offset);
                this.probeB = this.canvas.tileIndex(this.stats[14] + 12, (this.stats[15] + 43) - 5 + this.offset);
                if (this.blocked[0] == 0 && this.canvas.level.tiles[this.probeB] > 0 && this.canvas.level.tiles[this.probeA] > 0) {
                    this.stats[15] = this.stats[15] + (dirY[this.stats[13]] * this.stepSize);
                    if (this.stats[15] - this.canvas.cameraY <= (GameCanvas.viewHeight / 2) - 10 && this.canvas.cameraY > 0) {
                        if (this.canvas.cameraY - this.stepSize + 2 >= 0) {
                            this.canvas.cameraY += dirY[this.stats[13]] * this.stepSize;
                        } else {
                            this.canvas.cameraY = 0;
                        }
                    }
                    // Only successful frames count, so a blocked walk keeps its action until four
                    // moves have succeeded.
                    this.moveSteps++;
                    if (this.moveSteps == 4) {
                        this.moveSteps = 0;
                        this.stats[16] = 0;
                    }
                }
                return;
            case 1:
                // Right: the tile at x + 19 plus the step, on the feet line, must be positive. The
                // camera follows once the player passes the screen centre and is clamped to
                // mapWidth - screenWidth.
                this.offset = dirX[this.stats[13]] * this.stepSize;
                this.probeA = this.canvas.tileIndex(this.stats[14] + this.offset, this.stats[15] + 21);
                this.probeB = this.canvas.tileIndex((this.stats[14] + 19) + this.offset, this.stats[15] + 43);
                if (this.blocked[1] == 0 && this.canvas.level.tiles[this.probeB] > 0) {
                    this.stats[14] = this.stats[14] + (dirX[this.stats[13]] * this.stepSize);
                    if (this.stats[14] - this.canvas.cameraX >= GameCanvas.screenWidth / 2 && this.canvas.cameraX + GameCanvas.screenWidth <= this.canvas.mapWidth) {
                        if (this.canvas.cameraX + this.stepSize <= this.canvas.mapWidth - GameCanvas.screenWidth) {
                            this.canvas.cameraX += dirX[this.stats[13]] * this.stepSize;
                        } else {
                            this.canvas.cameraX = this.canvas.mapWidth - GameCanvas.screenWidth;
                        }
                    }
                    this.moveSteps++;
                    if (this.moveSteps == 4) {
                        this.moveSteps = 0;
                        this.stats[16] = 0;
                    }
                }
                return;
            case 2:
                // Down: the probes sit 48 below the position plus the step less 2, which is y + 52
                // for a step of 6. The player moves stepSize - 1 pixels, and the camera is clamped
                // to mapHeight - viewHeight.
                this.offset = (dirY[this.stats[13]] * (this.stepSize - 2)) + 48;
                this.probeA = this.canvas.tileIndex(this.stats[14], this.stats[15] + this.offset);
                this.probeB = this.canvas.tileIndex(this.stats[14] + 12, this.stats[15] + this.offset);
                if (this.blocked[2] == 0 && this.canvas.level.tiles[this.probeB] > 0 && this.canvas.level.tiles[this.probeA] > 0) {
                    this.stats[15] = this.stats[15] + (dirY[this.stats[13]] * (this.stepSize - 1));
                    if (this.stats[15] - this.canvas.cameraY >= (GameCanvas.viewHeight / 2) - 10 && this.canvas.cameraY + GameCanvas.viewHeight <= this.canvas.mapHeight) {
                        if (this.canvas.cameraY + this.stepSize - 1 < this.canvas.mapHeight - GameCanvas.viewHeight) {
                            this.canvas.cameraY += dirY[this.stats[13]] * (this.stepSize - 1);
                        } else {
                            this.canvas.cameraY = this.canvas.mapHeight - GameCanvas.viewHeight;
                        }
                    }
                    this.moveSteps++;
                    if (this.moveSteps == 4) {
                        this.moveSteps = 0;
                        this.stats[16] = 0;
                    }
                }
                return;
            case 3:
                // Left: the tile at x - 5 minus the step, on the feet line, must be positive. The
                // camera follows while the player is left of the screen centre and stops at 0.
                this.offset = dirX[this.stats[13]] * this.stepSize;
                this.probeA = this.canvas.tileIndex(this.stats[14] + this.offset, this.stats[15] + 21);
                this.probeB = this.canvas.tileIndex((this.stats[14] - 5) + this.offset, this.stats[15] + 43);
                if (this.blocked[3] == 0 && this.canvas.level.tiles[this.probeB] > 0) {
                    this.stats[14] = this.stats[14] + (dirX[this.stats[13]] * this.stepSize);
                    if (this.stats[14] - this.canvas.cameraX <= GameCanvas.screenWidth / 2 && this.canvas.cameraX > 0) {
                        if (this.canvas.cameraX + (dirX[this.stats[13]] * this.stepSize) > 0) {
                            this.canvas.cameraX += dirX[this.stats[13]] * this.stepSize;
                        } else {
                            this.canvas.cameraX = 0;
                        }
                    }
                    this.moveSteps++;
                    if (this.moveSteps == 4) {
                        this.moveSteps = 0;
                        this.stats[16] = 0;
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void checkBounds() {
        // Clamps the position when the next step in the facing would cross the map edge and flags
        // that direction so moveWithCollision skips the move. Right keeps a 24-pixel margin, and
        // down sets y to mapHeight - 51, so a map height of 480 gives 429.
        switch (this.stats[13]) {
            case 0:
                if (this.stats[15] + (dirY[this.stats[13]] * this.stepSize) <= 0) {
                    this.stats[15] = 0;
                    this.blocked[0] = 1;
                    return;
                }
                return;
            case 1:
                if (this.stats[14] + (dirX[this.stats[13]] * this.stepSize) + 24 >= this.canvas.mapWidth) {
                    this.stats[14] = this.canvas.mapWidth - 24;
                    this.blocked[1] = 1;
                    return;
                }
                return;
            case 2:
                if (this.stats[15] + (dirY[this.stats[13]] * this.stepSize) + 43 + 3 >= this.canvas.mapHeight) {
                    this.stats[15] = (this.canvas.mapHeight - 43) - 8;
                    this.blocked[2] = 1;
                    return;
                }
                return;
            case 3:
                if (this.stats[14] + (dirX[this.stats[13]] * this.stepSize) <= 0) {
                    this.stats[14] = 0;
                    this.blocked[3] = 1;
                    return;
                }
                return;
            default:
                return;
        }
    }
}

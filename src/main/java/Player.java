import javax.microedition.lcdui.Image;

public final class Player {
    private boolean waiting = false;
    private int speed = 6;
    public int stepSize = this.speed / 2;
    private static byte[] dirX = {(byte) 0, (byte) 1, (byte) 0, (byte) -1};
    private static byte[] dirY = {(byte) -1, (byte) 0, (byte) 1, (byte) 0};
    private int[] history;
    public TileMap anim = null;
    private GameCanvas canvas;
    public Image sprite = null;
    public int[] stats = new int[32];
    public int[] slots = new int[5];
    public int[] widths = new int[5];
    public int[] ids = new int[5];
    public int[] heights = new int[5];
    private byte[] blocked = new byte[4];
    private byte moveSteps;
    public boolean moving = false;
    public byte attackCode = (byte) 0;
    public byte nextAction = (byte) 0;
    private static byte[][] sequenceA = {new byte[]{(byte) 0, (byte) 0}, new byte[]{(byte) 2, (byte) 2}};
    private static byte[][] sequenceB = {new byte[]{(byte) 1, (byte) 1}, new byte[]{(byte) 3, (byte) 3}};
    private static byte[][] sequenceC = {new byte[]{(byte) 0, (byte) 0, (byte) 5}, new byte[]{(byte) 2, (byte) 2, (byte) 5}};
    private static byte[][] sequenceD = {new byte[]{(byte) 1, (byte) 1, (byte) 5}, new byte[]{(byte) 3, (byte) 3, (byte) 5}};
    byte combo;
    byte variant;
    int idleTicks;
    public int tile;
    byte[] walkCodes = new byte[]{(byte) 16, (byte) 19, (byte) 22, (byte) 22, (byte) 47};
    byte[] jumpCodes = new byte[]{(byte) 16, (byte) 19, (byte) 22, (byte) 22, (byte) 16, (byte) 19, (byte) 60, (byte) 51, (byte) 36};
    int sequenceIndex;
    private byte reloadTicks = (byte) 30;
    private int offset;
    private int probeA;
    private int probeB;
    byte[][] grid;

    public Player(GameCanvas gameCanvas) {
        this.canvas = gameCanvas;
        this.history = new int[4];
        this.anim = new TileMap(this.canvas);
        this.slots[1] = -1;
    }

    public final void setup(boolean resetStats, boolean createAnim, boolean loadFrames) {
        if (resetStats) {
            this.stats[0] = 1;
            this.stats[13] = 2;
            this.stats[1] = 0;
            this.stats[3] = 0;
        }
        if (createAnim) {
            this.anim = new TileMap(this.canvas);
            try {
                this.canvas.level.load("/player.yy", false);
                this.anim.load("/player.dat");
                this.sprite = GameCanvas.loadImage("/png/player.png");
                this.anim.startSequence(6, 0, this.slots);
                this.grid = this.anim.bounds;
                this.stats[22] = -1;
                this.stats[27] = 11;
            } catch (Exception e) {
            }
        }
        if (loadFrames) {
            this.stats[7] = 106 + (this.stats[0] * 100) + (this.stats[0] % 9) + GameMenu.statBonuses[0];
            this.stats[8] = 51 + (this.stats[0] * 20) + (this.stats[0] % 9) + GameMenu.statBonuses[1];
            this.stats[4] = this.stats[7];
            this.stats[5] = this.stats[8];
            this.stats[9] = (((this.stats[0] * this.stats[0]) << 3) + 300) / 5;
            this.stats[9] -= (this.stats[0] * this.stats[0]) * 5 / 10;
            this.stats[9] -= 25;
            this.stats[11] = (106 + (this.stats[0] * 100) + (this.stats[0] % 9)) / 30;
            if (this.stats[4] > this.stats[7]) {
                this.stats[4] = this.stats[7];
            }
            if (this.stats[5] > this.stats[8]) {
                this.stats[5] = this.stats[8];
            }
            this.stats[2] = this.stats[0] * this.stats[0] * this.stats[0] * 6 / 1000
                    + ((this.stats[0] << 2) + 6) * (this.stats[0] * this.stats[0] * 3 / 10 + 10);
        }
    }

    public final void update() {
        if (this.stats[4] == 0) {
            this.stats[16] = 5;
        }
        this.tile = this.canvas.tileIndex(this.stats[14] + 12, this.stats[15] + 43);
        if (this.variant == (byte) 17) {
            if (this.canvas.frameCount % 3 == 0) {
                int[] iArr = this.stats;
                iArr[6] = iArr[6] - 1;
            }
            if (this.stats[6] <= 0) {
                this.variant = (byte) 0;
            }
        }
        this.canvas.level.refresh();
        this.anim.draw(this.stats[14] - this.canvas.cameraX, this.stats[15] - this.canvas.cameraY, this.sprite, this.slots, this.stats[13] == 3 ? 2 : 0);
        if (!this.canvas.paused) {
            this.anim.advance(this.slots);
        }
        Player p;
        switch (this.stats[16]) {
            case 3:
                if (this.anim.isLast(this.slots)) {
                    if (GameCanvas.attackHeld) {
                        if (this.combo >= (byte) 4) {
                            this.combo = (byte) 0;
                        }
                        p = this;
                        p.startAttack(5);
                        break;
                    }
                    p = this;
                    p.resetAction();
                    break;
                }
                break;
            case 5:
                if (this.anim.isLast(this.slots)) {
                    this.canvas.level.mode = 6;
                    break;
                }
                break;
            case 6:
            case 20:
                if (this.anim.isLast(this.slots)) {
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
                if (this.anim.isLast(this.slots)) {
                    p = this;
                    p.resetAction();
                    break;
                }
                break;
            case 11:
                if (this.anim.isLast(this.slots)) {
                    this.canvas.graphics.setColor(16777215);
                    this.canvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    p = this;
                    p.stats[16] = this.variant == (byte) 0 ? 17 : 18;
                    break;
                }
                break;
            case 13:
                if (this.anim.isLast(this.slots)) {
                    p = this;
                    p.resetAction();
                    this.variant = (byte) 17;
                    break;
                }
                break;
            case 14:
                if (this.slots[2] == 10) {
                    this.canvas.level.actionFlag = (byte) 1;
                    break;
                } else if (this.anim.isLast(this.slots)) {
                    this.canvas.level.actionFlag = (byte) 0;
                    p = this;
                    p.resetAction();
                    break;
                }
                break;
            default:
                break;
        }
        if (this.stats[16] == 4) {
            if (this.ids[1] != 31) {
                this.anim.startSequence(31, 0, this.ids);
            }
            this.anim.draw((this.stats[14] + 5) - this.canvas.cameraX, (this.stats[15] + 20) - this.canvas.cameraY, this.sprite, this.ids, this.stats[13] == 3 ? 2 : 0);
            this.anim.advance(this.ids);
        }
    }

    public final void startWalk(byte direction) {
        this.nextAction = (byte) 6;
        pushHistory(direction);
        if (matchesPattern(sequenceA) || matchesPattern(sequenceB)) {
            this.stats[16] = 10;
        } else {
            this.stats[16] = 1;
        }
        this.stats[13] = direction;
    }

    public final void startAttack(int attackType) {
        this.attackCode = (byte) 14;
        pushHistory(5);
        if (matchesPattern(sequenceC) || matchesPattern(sequenceD)) {
            this.stats[16] = this.variant == (byte) 0 ? 12 : 17;
            clearHistory();
            return;
        }
        this.stats[16] = 3;
        this.combo = (byte) (this.combo + 1);
        if (this.combo >= (byte) 4) {
            this.combo = (byte) 0;
        }
    }

    private void pushHistory(int v) {
        for (byte i = (byte) 0; i < this.history.length - 1; i = (byte) (i + 1)) {
            this.history[i] = this.history[i + 1];
        }
        this.history[this.history.length - 1] = v;
    }

    public final void clearHistory() {
        if (this.history == null) {
            this.history = new int[4];
        }
        for (byte i = (byte) 0; i < this.history.length; i = (byte) (i + 1)) {
            this.history[i] = -1;
        }
    }

    private boolean matchesPattern(byte[][] pattern) {
        for (byte i = (byte) 0; i < pattern.length; i = (byte) (i + 1)) {
            byte offset = (byte) (this.history.length - pattern[i].length);
            boolean found = true;
            for (byte j = (byte) 0; j < pattern.length; j = (byte) (j + 1)) {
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
        this.moveSteps = (byte) 0;
        this.stats[16] = 0;
    }

    public final void issueCommand(byte spriteIndex) {
        switch (this.stats[13]) {
            case 0:
                if (this.slots[1] != spriteIndex + 1) {
                    this.anim.startSequence(spriteIndex + 1, 0, this.slots);
                    return;
                }
                return;
            case 1:
            case 3:
                if (this.slots[1] != spriteIndex) {
                    this.anim.startSequence(spriteIndex, 0, this.slots);
                    return;
                }
                return;
            case 2:
                if (this.slots[1] != spriteIndex + 2) {
                    this.anim.startSequence(spriteIndex + 2, 0, this.slots);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void playSequence(byte[] sequence) {
        if (this.sequenceIndex < sequence.length) {
            if (this.sequenceIndex == 0) {
                issueCommand(sequence[this.sequenceIndex]);
            } else if (this.anim.isLast(this.slots)) {
                issueCommand(sequence[this.sequenceIndex]);
            }
        } else {
            this.sequenceIndex = 0;
            resetAction();
        }
    }

    public final void tick() {
        Player p;

        switch (this.stats[16]) {
            case 0:
                issueCommand((byte) 4);
                return;
            case 1:
                issueCommand((byte) 7);
                this.stepSize = this.speed;
                moveWithCollision();
                return;
            case 3:
                this.moving = true;
                if (this.combo <= -1) {
                    return;
                }
                issueCommand((byte) ((this.combo * 3) + 16 + this.variant));
                return;
            case 4:
                if (this.stats[25] > 0) {
                    issueCommand((byte) 1);
                    int[] iArr = this.stats;
                    iArr[25] = iArr[25] - 1;
                    return;
                }
                p = this;
                p.resetAction();
                return;
            case 5:
                this.moving = true;
                this.anim.startSequence(0, 0, this.slots);
                return;
            case 6:
                playSequence(this.walkCodes);
                return;
            case 7:
                this.idleTicks++;
                if (this.idleTicks > 30) {
                    this.idleTicks = 30;
                }
                issueCommand((byte) 60);
                int w = this.idleTicks < 30 ? this.idleTicks : 30;
                this.canvas.graphics.setColor(16577955);
                this.canvas.graphics.drawLine(this.stats[14] - this.canvas.cameraX, (this.stats[15] - this.canvas.cameraY) - 5, (this.stats[14] - this.canvas.cameraX) + w, (this.stats[15] - this.canvas.cameraY) - 5);
                this.canvas.graphics.setColor(14931478);
                this.canvas.graphics.drawLine(this.stats[14] - this.canvas.cameraX, (this.stats[15] - this.canvas.cameraY) - 4, (this.stats[14] - this.canvas.cameraX) + w, (this.stats[15] - this.canvas.cameraY) - 4);
                this.canvas.graphics.setColor(14919444);
                this.canvas.graphics.drawLine(this.stats[14] - this.canvas.cameraX, (this.stats[15] - this.canvas.cameraY) - 3, (this.stats[14] - this.canvas.cameraX) + w, (this.stats[15] - this.canvas.cameraY) - 3);
                return;
            case 8:
                issueCommand((byte) 47);
                return;
            case 9:
                if (this.slots[1] != 50) {
                    this.anim.startSequence(50, 0, this.slots);
                    return;
                }
                return;
            case 10:
                issueCommand(this.variant == (byte) 0 ? (byte) 10 : (byte) 51);
                this.stepSize = this.speed + 12;
                moveWithCollision();
                return;
            case 11:
                issueCommand((byte) 51);
                this.stepSize = this.speed + 8;
                moveWithCollision();
                return;
            case 12:
                issueCommand((byte) 28);
                return;
            case 13:
                if (this.slots[1] != 46) {
                    this.anim.startSequence(46, 0, this.slots);
                    return;
                }
                return;
            case 14:
                this.anim.startSequence(58, 0, this.slots);
                return;
            case 15:
                issueCommand((byte) 55);
                return;
            case 16:
                this.moving = true;
                checkBounds();
                Player p2;
                if (this.stats[25] >= 0) {
                    issueCommand((byte) 1);
                    int[] iArr2 = this.stats;
                    iArr2[25] = iArr2[25] - 1;
                    // knock back against the facing direction, undoing the step on blocked tiles
                    switch (this.stats[13]) {
                        case 0:
                            if (this.stats[15] >= this.canvas.mapHeight - 43) {
                                iArr2[15] = this.canvas.mapHeight - 43;
                            } else {
                                iArr2[15] = this.stats[15] + 3;
                            }
                            if ((this.stats[15] + 43 < this.canvas.mapHeight && this.canvas.level.tiles[this.canvas.tileIndex(this.stats[14], this.stats[15] + 43)] < 0) || this.stats[15] > (this.canvas.mapHeight - 43) - 3) {
                                iArr2[15] = iArr2[15] - 3;
                            }
                            break;
                        case 1:
                            if (this.stats[14] <= 3) {
                                iArr2[14] = 3;
                            } else {
                                iArr2[14] = this.stats[14] - 3;
                            }
                            if (this.canvas.level.tiles[this.canvas.tileIndex(this.stats[14], this.stats[15] + 43)] < 0 || this.stats[14] < 3) {
                                iArr2[14] = iArr2[14] + 3;
                            }
                            break;
                        case 2:
                            if (this.stats[15] <= 3) {
                                iArr2[15] = 3;
                            } else {
                                iArr2[15] = this.stats[15] - 3;
                            }
                            if (this.canvas.level.tiles[this.canvas.tileIndex(this.stats[14], this.stats[15])] < 0 || this.stats[15] < 3) {
                                iArr2[15] = iArr2[15] + 3;
                            }
                            break;
                        case 3:
                            if (this.stats[14] >= this.canvas.mapWidth - 24) {
                                iArr2[14] = this.canvas.mapWidth - 24;
                            } else {
                                iArr2[14] = this.stats[14] + 3;
                            }
                            if (this.canvas.level.tiles[this.canvas.tileIndex(this.stats[14] + 24, this.stats[15] + 43)] < 0 || this.stats[14] > (this.canvas.mapWidth - 24) - 3) {
                                iArr2[14] = iArr2[14] - 3;
                            }
                            break;
                        default:
                            break;
                    }
                    this.reloadTicks = (byte) 20;
                    return;
                }
                this.anim.startSequence(54, 0, this.slots);
                this.moving = false;
                if (this.reloadTicks > (byte) 0) {
                    this.reloadTicks = (byte) (this.reloadTicks - 1);
                    return;
                }
                p2 = this;
                p2.resetAction();
                return;
            case 17:
                issueCommand((byte) 36);
                if (this.anim.isLast(this.slots)) {
                    p = this;
                    p.resetAction();
                }
                return;
            case 18:
                issueCommand((byte) 42);
                return;
            case 20:
                playSequence(this.jumpCodes);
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
        Player p = this;
        for (int i = 0; i < p.blocked.length; i++) {
            p.blocked[i] = (byte) 0;
        }
        checkBounds();
        switch (p.stats[13]) {
            case 0:
                p.offset = dirY[p.stats[13]] * (p.stepSize - 2);
                p.probeA = p.canvas.tileIndex(p.stats[14], (p.stats[15] + 43) - 5 + p.offset);
                p.probeB = p.canvas.tileIndex(p.stats[14] + 12, (p.stats[15] + 43) - 5 + p.offset);
                if (p.blocked[0] == (byte) 0 && p.canvas.level.tiles[p.probeB] > 0 && p.canvas.level.tiles[p.probeA] > 0) {
                    p.stats[15] = p.stats[15] + (dirY[p.stats[13]] * p.stepSize);
                    if (p.stats[15] - p.canvas.cameraY <= (GameCanvas.viewHeight / 2) - 10 && p.canvas.cameraY > 0) {
                        if (p.canvas.cameraY - p.stepSize + 2 >= 0) {
                            p.canvas.cameraY += dirY[p.stats[13]] * p.stepSize;
                        } else {
                            p.canvas.cameraY = 0;
                        }
                    }
                    p.moveSteps = (byte) (p.moveSteps + 1);
                    if (p.moveSteps == (byte) 4) {
                        p.moveSteps = (byte) 0;
                        p.stats[16] = 0;
                    }
                }
                return;
            case 1:
                p.offset = dirX[p.stats[13]] * p.stepSize;
                p.probeA = p.canvas.tileIndex(p.stats[14] + p.offset, p.stats[15] + 21);
                p.probeB = p.canvas.tileIndex((p.stats[14] + 19) + p.offset, p.stats[15] + 43);
                if (p.blocked[1] == (byte) 0 && p.canvas.level.tiles[p.probeB] > 0) {
                    p.stats[14] = p.stats[14] + (dirX[p.stats[13]] * p.stepSize);
                    if (p.stats[14] - p.canvas.cameraX >= GameCanvas.screenWidth / 2 && p.canvas.cameraX + GameCanvas.screenWidth <= p.canvas.mapWidth) {
                        if (p.canvas.cameraX + p.stepSize <= p.canvas.mapWidth - GameCanvas.screenWidth) {
                            p.canvas.cameraX += dirX[p.stats[13]] * p.stepSize;
                        } else {
                            p.canvas.cameraX = (short) (p.canvas.mapWidth - GameCanvas.screenWidth);
                        }
                    }
                    p.moveSteps = (byte) (p.moveSteps + 1);
                    if (p.moveSteps == (byte) 4) {
                        p.moveSteps = (byte) 0;
                        p.stats[16] = 0;
                    }
                }
                return;
            case 2:
                p.offset = (dirY[p.stats[13]] * (p.stepSize - 2)) + 48;
                p.probeA = p.canvas.tileIndex(p.stats[14], p.stats[15] + p.offset);
                p.probeB = p.canvas.tileIndex(p.stats[14] + 12, p.stats[15] + p.offset);
                if (p.blocked[2] == (byte) 0 && p.canvas.level.tiles[p.probeB] > 0 && p.canvas.level.tiles[p.probeA] > 0) {
                    p.stats[15] = p.stats[15] + (dirY[p.stats[13]] * (p.stepSize - 1));
                    if (p.stats[15] - p.canvas.cameraY >= (GameCanvas.viewHeight / 2) - 10 && p.canvas.cameraY + GameCanvas.viewHeight <= p.canvas.mapHeight) {
                        if (p.canvas.cameraY + p.stepSize - 1 < p.canvas.mapHeight - GameCanvas.viewHeight) {
                            p.canvas.cameraY += dirY[p.stats[13]] * (p.stepSize - 1);
                        } else {
                            p.canvas.cameraY = p.canvas.mapHeight - GameCanvas.viewHeight;
                        }
                    }
                    p.moveSteps = (byte) (p.moveSteps + 1);
                    if (p.moveSteps == (byte) 4) {
                        p.moveSteps = (byte) 0;
                        p.stats[16] = 0;
                    }
                }
                return;
            case 3:
                p.offset = dirX[p.stats[13]] * p.stepSize;
                p.probeA = p.canvas.tileIndex(p.stats[14] + p.offset, p.stats[15] + 21);
                p.probeB = p.canvas.tileIndex((p.stats[14] - 5) + p.offset, p.stats[15] + 43);
                if (p.blocked[3] == (byte) 0 && p.canvas.level.tiles[p.probeB] > 0) {
                    p.stats[14] = p.stats[14] + (dirX[p.stats[13]] * p.stepSize);
                    if (p.stats[14] - p.canvas.cameraX <= GameCanvas.screenWidth / 2 && p.canvas.cameraX > 0) {
                        if (p.canvas.cameraX + (dirX[p.stats[13]] * p.stepSize) > 0) {
                            p.canvas.cameraX += dirX[p.stats[13]] * p.stepSize;
                        } else {
                            p.canvas.cameraX = 0;
                        }
                    }
                    p.moveSteps = (byte) (p.moveSteps + 1);
                    if (p.moveSteps == (byte) 4) {
                        p.moveSteps = (byte) 0;
                        p.stats[16] = 0;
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
        int v;
        switch (this.stats[13]) {
            case 0:
                if (this.stats[15] + (dirY[this.stats[13]] * this.stepSize) <= 0) {
                    this.stats[15] = 0;
                    v = 0;
                    this.blocked[v] = (byte) 1;
                    return;
                }
                return;
            case 1:
                if (this.stats[14] + (dirX[this.stats[13]] * this.stepSize) + 24 >= this.canvas.mapWidth) {
                    this.stats[14] = (short) (this.canvas.mapWidth - 24);
                    v = 1;
                    this.blocked[v] = (byte) 1;
                    return;
                }
                return;
            case 2:
                if (this.stats[15] + (dirY[this.stats[13]] * this.stepSize) + 43 + 3 >= this.canvas.mapHeight) {
                    this.stats[15] = (short) ((this.canvas.mapHeight - 43) - 8);
                    v = 2;
                    this.blocked[v] = (byte) 1;
                    return;
                }
                return;
            case 3:
                if (this.stats[14] + (dirX[this.stats[13]] * this.stepSize) <= 0) {
                    this.stats[14] = 0;
                    v = 3;
                    this.blocked[v] = (byte) 1;
                    return;
                }
                return;
            default:
                return;
        }
    }
}

/*
 * Reads a level resource and keeps its tile grid and monsters, then draws and fights through
 * refresh on each frame. load sets the canvas map size in pixels, which tileIndex and refresh
 * depend on. Each monster gets its own animation map and its own recoloured copy of the shared
 * monster sheet. refresh draws the tiles visible from the camera, advances every monster, then
 * applies the player's current attack box to the monsters it overlaps.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class Level {
    /**
     * One byte per tile, row by row; refresh draws non-zero tiles in one colour and zero tiles in
     * another.
     */
    byte[] tiles;
    int mode;
    byte actionFlag;
    Monster[] monsters = new Monster[0];
    private GameCanvas canvas;

    public Level(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * The resource holds the column and row counts as shorts, then cols*rows tile bytes, then a
     * monster count byte and one record per monster.
     */
    public final void load(String path, boolean reload) throws IOException {
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(path));
        int cols = dis.readShort();
        int rows = dis.readShort();
        // Map sizes are in pixels: 24 columns give 576.
        this.canvas.mapWidth = cols * GameMenu.tileSize;
        this.canvas.mapHeight = rows * GameMenu.tileSize;
        this.tiles = new byte[cols * rows];
        dis.readFully(this.tiles);
        InputStream in = getClass().getResourceAsStream("/png/monster.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The sheet is read fully into memory once per load, and the same bytes feed every
        // monster's recolouring.
        for (int b = in.read(); b >= 0; b = in.read()) {
            png.write(b);
        }
        in.close();
        byte[] sheet = png.toByteArray();
        // The count is a signed byte, so a level holds at most 127 monsters.
        this.monsters = new Monster[dis.readByte()];
        for (int i = 0; i < this.monsters.length; i++) {
            Monster m = new Monster(this.canvas);
            m.name = dis.readUTF();
            m.posX = dis.readShort();
            m.posY = dis.readShort();
            m.health = dis.readShort();
            m.maxHealth = m.health;
            m.baseDamage = dis.readShort();
            m.damagePerHit = dis.readShort();
            m.baseSpeed = dis.readByte();
            m.speed = m.baseSpeed;
            m.width = dis.readByte();
            m.height = dis.readByte();
            m.hitboxMargin = dis.readByte();
            m.hitRadius = dis.readByte();
            m.rangedChance = dis.readByte();
            m.healChance = dis.readByte();
            m.frameBase = dis.readByte();
            // A count byte is followed by that many pairs of ints, each pair giving a source
            // colour and its replacement.
            int[] froms = new int[dis.readByte()];
            int[] tos = new int[froms.length];
            for (int j = 0; j < froms.length; j++) {
                froms[j] = dis.readInt();
                tos[j] = dis.readInt();
            }
            m.state = 1;
            m.spriteRenderer = new TileMap(this.canvas);
            m.spriteRenderer.load("/monster.dat");
            m.spriteRenderer.startSequence(2 + m.frameBase, 0, m.animState);
            // Hit boxes come from the monster's own animation map and are indexed by its frame.
            m.hitboxes = m.spriteRenderer.bounds;
            m.image = ImageRecolor.createRecoloredImage(sheet, froms, tos);
            this.monsters[i] = m;
        }
        dis.close();
    }

    public final void refresh() {
        Graphics g = this.canvas.graphics;
        int size = GameMenu.tileSize;
        int cols = this.canvas.mapWidth / size;
        // Drawing starts at the tile row that holds cameraY and stops past the view or the map;
        // with cameraY 30, row 1 is drawn first, at y = -6.
        for (int y = this.canvas.cameraY / size; y * size < this.canvas.cameraY + GameCanvas.viewHeight && y * size < this.canvas.mapHeight; y++) {
            for (int x = this.canvas.cameraX / size; x * size < this.canvas.cameraX + GameCanvas.screenWidth && x < cols; x++) {
                g.setColor(this.tiles[y * cols + x] > 0 ? 4881466 : 5917242);
                g.fillRect(x * size - this.canvas.cameraX, y * size - this.canvas.cameraY, size, size);
            }
        }
        Player p = this.canvas.screen.player;
        for (int i = 0; i < this.monsters.length; i++) {
            // Monsters move before the hit test, so the test uses their positions for this frame.
            this.monsters[i].update(p);
        }
        // the player's blow lands while his frame holds an attack box
        byte[] box = p.hitboxes[p.animState[3]];
        // A frame whose box has zero width or height carries no blow.
        if (box[2] <= 0 || box[3] <= 0) {
            return;
        }
        // stats[14] and stats[15] place the box; when the facing code stats[13] is 3 (left), the
        // box is mirrored inside the frame. With anchors 0 and 24, box x 16 and width 8, it moves
        // to 0 + 24 - 16 - 8 = 0.
        int boxX = p.stats[14] + (p.stats[13] == 3 ? p.anim.anchors[0] + p.anim.anchors[2] - box[0] - box[2] : box[0]);
        for (int i = 0; i < this.monsters.length; i++) {
            Monster m = this.monsters[i];
            // Monsters already in state 6 or 7 are skipped, so a monster hit by this box is not
            // hit again while it stays in state 6.
            if (m.state != 6 && m.state != 7
                    && GameCanvas.rectsOverlap(boxX, p.stats[15] + box[1], box[2], box[3], m.posX, m.posY, m.width, m.height)) {
                // Damage is stats[9] plus or minus 10, plus statBonuses[2], and never less than 1;
                // with stats[9] at 36 and no bonus, it lands between 26 and 46.
                int damage = this.canvas.randomInt(p.stats[9] - 10, p.stats[9] + 10) + GameMenu.statBonuses[2];
                m.health -= damage < 1 ? 1 : damage;
                m.hitFlashTimer = 30;
                m.actionTimer = 8;
                // When stats[16] is 12 or 17, hitKind is 2; otherwise it is 1 when combo is 0, and
                // 0 in any other case.
                m.hitKind = (byte) (p.stats[16] == 12 || p.stats[16] == 17 ? 2 : p.combo == 0 ? 1 : 0);
                m.state = 6;
            }
        }
    }
}

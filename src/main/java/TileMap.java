import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class TileMap {

    // ── fields ────────────────────────────────────────────────────────────────
    private int         tileData[];
    private short       frams[][];
    private byte        frameCounts[];
    private int         tilesDef[][];
    private byte        modifData[][];
    byte                anchors[/*4*/] = new byte[4];
    // four bytes read per tile definition
    byte                bounds[][];
    // animation state, copied from and back to the caller's int[5]
    private byte        animFrame;
    private int         animTile;
    private int         animFF;
    private int         animTime;
    private boolean     animLen;

    private GameCanvas  canvas;
    private boolean     modifsUsed;

    // ── orientation lookup table (8 × 8) ─────────────────────────────────────
    // Maps [tile orientation][draw orientation] → orientation index used in draw()
    private static byte oTable[][] = {
        {0, 1, 2, 3, 4, 5, 6, 7},
        {1, 0, 3, 2, 5, 4, 7, 6},
        {2, 3, 0, 1, 6, 7, 4, 5},
        {3, 2, 1, 0, 7, 6, 5, 4},
        {4, 6, 5, 7, 0, 2, 1, 3},
        {5, 7, 4, 6, 1, 3, 0, 2},
        {6, 4, 7, 5, 2, 0, 3, 1},
        {7, 5, 6, 4, 3, 1, 2, 0}
    };

    // ── constructor ──────────────────────────────────────────────────────────
    public TileMap(GameCanvas canvas) {
        this.animTile = -1;
        this.animLen  = true;
        this.animFF   =  0;
        this.canvas   = canvas;
    }

    // ────────────────────────────────────────────────────────────────────────
    // Resource loading
    public final void load(String resourcePath) {
        DataInputStream dos = new DataInputStream(getClass().getResourceAsStream(resourcePath));
        serialize(dos, true);
    }

    public final void serialize(DataInputStream dos, boolean closeStream) {
        try {
            int i, n;

            // ── load tiles data ───────────────────────────────────────────
            short tdLen = dos.readShort();
            tileData = new int[tdLen];
            for (i = 0; i < tdLen; i++) tileData[i] = dos.readInt();

            // ── read anchor bytes ─────────────────────────────────────────
            for (i = 0; i < 4; i++) anchors[i] = dos.readByte();

            // ── load tiles definitions ────────────────────────────────────
            int tdefLen = dos.readShort();
            byte hasModif = dos.readByte();
            if (hasModif == 1) {
                modifsUsed = true;
                modifData  = new byte[tdefLen][3];
            } else {
                modifsUsed = false;
            }
            bounds   = new byte[tdefLen][4];
            tilesDef = new int[tdefLen][];
            for (i = 0; i < tdefLen; i++) {
                n = dos.readByte();
                tilesDef[i] = new int[n];
                for (int j = 0; j < n; j++) tilesDef[i][j] = dos.readInt();
                bounds[i][0] = dos.readByte();
                bounds[i][1] = dos.readByte();
                bounds[i][2] = dos.readByte();
                bounds[i][3] = dos.readByte();
                if (modifsUsed) {
                    modifData[i][0] = dos.readByte();
                    modifData[i][1] = dos.readByte();
                    modifData[i][2] = dos.readByte();
                }
            }

            // ── load frames definitions ───────────────────────────────────
            short fLen = dos.readShort();
            frameCounts = new byte[fLen];
            frams       = new short[fLen][];
            for (i = 0; i < fLen; i++) {
                int count = dos.readUnsignedByte();
                frameCounts[i] = (byte) count;
                frams[i]       = new short[count << 1];
                for (int j = 0; j < frams[i].length; j += 2) {
                    frams[i][j    ] = dos.readShort();          // tile
                    frams[i][j + 1] = (short) dos.readByte();   // dTime
                }
            }
            if (closeStream) dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ── animation update ─────────────────────────────────────────────────────
    public final void advance(int[] animState) {
        try {
            animFrame  = (byte) animState[0];
            animTile   = animState[1];
            animFF     = animState[2];
            animTime   = animState[3];
            animLen    = animState[4] == 0;

            animFrame++;

            if (animFrame < frams[animTile][(animFF << 1) + 1]) {
                animState[0] = animFrame;
                animState[1] = animTile;
                animState[2] = animFF;
                animState[3] = animTime;
                animState[4] = animLen ? 0 : 1;
                return;
            }

            animFF++;

            if (animFF > frameCounts[animTile] - 1) {
                animFF   = 0;
                animLen  = true;
            }

            animTime     = getFrameTime(animTile, animFF);
            animFrame    = 0;

            animState[0] = animFrame;
            animState[1] = animTile;
            animState[2] = animFF;
            animState[3] = animTime;
            animState[4] = animLen ? 0 : 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getFrameTime(int anim, int frame) {
        if (anim < 0 || anim >= frameCounts.length) return -1;
        if (frame < 0 || frame >= frameCounts[anim]) return -1;
        return frams[anim][frame << 1];
    }

    public final boolean isLast(int[] animState) {
        int anim = animState[1];
        int ff   = animState[2];
        int frm  = animState[0];
        return ff == frameCounts[anim] - 1 && frm == frams[anim][(ff << 1) + 1] - 1;
    }

    public final void startSequence(int anim, int offset, int[] animState) {
        if (anim == animState[1]) return;
        int time = getFrameTime(anim, 0);
        if (time < 0) return;
        animState[0] = 0;
        animState[1] = anim;
        animState[2] = 0;
        animState[3] = time;
        animState[4] = 1;
    }

    // ── draw ─────────────────────────────────────────────────────────────────
    public final void draw(int x1, int y1, Image image, int[] state, int orientation) {
        animFrame  = (byte) state[0];
        animTile   = state[1];
        animFF     = state[2];
        animTime   = state[3];

        if (animTime == -1) animTime = 0;

        animLen    = state[4] == 0;

        int screenX, screenY;
        for (int cell = 0; cell < tilesDef[animTime].length; cell++) {
            int tileIdx = tilesDef[animTime][cell] & 2047;

            int mx  = tileData[tileIdx]       & 511;
            int my  = tileData[tileIdx] >> 9  & 511;
            int mw  = tileData[tileIdx] >> 18 & 127;
            int mh  = tileData[tileIdx] >> 25 & 127;

            screenX = (byte) (tilesDef[animTime][cell] >> 14);
            screenY = (byte) (tilesDef[animTime][cell] >> 22);

            int curX = x1;
            int curY = y1;

            switch (orientation) {
                case 0: curX += screenX; curY += screenY; break;
                case 1: curX += screenX; curY += anchors[3] + anchors[1] - screenY; break;
                case 2: curX += anchors[2] + anchors[0] - screenX; curY += screenY; break;
                case 3: curX += anchors[2] + anchors[0] - screenX;
                        curY += anchors[3] + anchors[1] - screenY; break;
                case 4: curX += screenY; curY += screenX; break;
                case 5: curX += anchors[3] + anchors[1] - screenY; curY += screenX; break;
                case 6: curX += screenY; curY += anchors[2] + anchors[0] - screenX; break;
                case 7: curX += anchors[3] + anchors[1] - screenY;
                        curY += anchors[2] + anchors[0] - screenX; break;
            }

            byte dstOrientation = oTable[(tilesDef[animTime][cell] >> 11) & 7][orientation];

            switch (dstOrientation) {
                case 0: break;
                case 1: curY -= mh; break;
                case 2: curX -= mw; break;
                case 3: curX -= mw; curY -= mh; break;
                case 4: break;
                case 5: curX -= mh; break;
                case 6: curY -= mw; break;
                case 7: curX -= mh; curY -= mw; break;
            }

            short[] renderData = new short[3];
            renderData[0] = (short) curX;
            renderData[1] = (short) curY;
            renderData[2] = (byte)  dstOrientation;

            canvas.drawTileRegion(
                canvas.graphics,
                renderData[0], renderData[1],
                mw, mh,
                mx, my,
                image,
                renderData[2]);
        }
    }
}

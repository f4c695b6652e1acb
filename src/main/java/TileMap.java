/*
 * Loads a binary sprite description and then animates and draws from it. The description holds
 * packed source rectangles, tile definitions made of positioned cells, and animation sequences of
 * (definition, duration) pairs. Callers keep each animation's state in an int[5] of tick,
 * sequence, frame, current definition and a flag where 0 means the sequence has wrapped. advance,
 * isLast and startSequence update or inspect that array, and draw paints the current definition's
 * cells through canvas.drawTileRegion. read (or load) must run before any other method, because
 * every other method indexes the arrays it fills.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class TileMap {

    // ── fields ────────────────────────────────────────────────────────────────
    private int         tileData[];
    /**
     * Per sequence, pairs of [definition index, duration in ticks], so each row is twice the frame
     * count long.
     */
    private short       frames[][];
    private byte        frameCounts[];
    /**
     * Each int packs one cell: bits 0-10 index tileData, bits 11-13 hold the cell's orientation,
     * bits 14-21 and 22-29 hold signed x and y offsets.
     */
    private int         tilesDef[][];
    private byte        modifData[][];
    /**
     * draw mirrors offsets across anchors[0]+anchors[2] horizontally and anchors[1]+anchors[3]
     * vertically.
     */
    byte                anchors[/*4*/] = new byte[4];
    // four bytes read per tile definition
    byte                bounds[][];
    // animation state, copied from and back to the caller's int[5]
    private byte        animTick;
    /**
     * These fields are scratch copies of whichever int[5] was last passed in, and are overwritten
     * on every advance or draw call.
     */
    private int         animIndex;
    private int         animFrameIndex;
    private int         animTileDef;
    private boolean     animEnded;

    private GameCanvas  canvas;
    private boolean     modifsUsed;

    // ── orientation lookup table (8 × 8) ─────────────────────────────────────
    // Maps [tile orientation][draw orientation] → orientation index used in draw()
    private static byte orientationTable[][] = {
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
        this.animIndex      = -1;
        this.animEnded      = true;
        this.animFrameIndex = 0;
        this.canvas         = canvas;
    }

    // ────────────────────────────────────────────────────────────────────────
    // Resource loading
    public final void load(String resourcePath) {
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(resourcePath));
        read(dis, true);
    }

    /**
     * Stream order: tileData count and ints, 4 anchor bytes, definition count, a modif flag byte,
     * then per definition its cells, 4 bounds bytes and 3 modif bytes only if the flag was 1, then
     * the sequences. Any exception is printed and swallowed, which can leave arrays partly filled.
     */
    public final void read(DataInputStream dis, boolean closeStream) {
        try {
            int i, n;

            // ── load tiles data ───────────────────────────────────────────
            short tdLen = dis.readShort();
            tileData = new int[tdLen];
            for (i = 0; i < tdLen; i++) tileData[i] = dis.readInt();

            // ── read anchor bytes ─────────────────────────────────────────
            for (i = 0; i < 4; i++) anchors[i] = dis.readByte();

            // ── load tiles definitions ────────────────────────────────────
            int tdefLen = dis.readShort();
            byte hasModif = dis.readByte();
            if (hasModif == 1) {
                modifsUsed = true;
                modifData  = new byte[tdefLen][3];
            } else {
                modifsUsed = false;
            }
            bounds   = new byte[tdefLen][4];
            tilesDef = new int[tdefLen][];
            for (i = 0; i < tdefLen; i++) {
                n = dis.readByte();
                tilesDef[i] = new int[n];
                for (int j = 0; j < n; j++) tilesDef[i][j] = dis.readInt();
                bounds[i][0] = dis.readByte();
                bounds[i][1] = dis.readByte();
                bounds[i][2] = dis.readByte();
                bounds[i][3] = dis.readByte();
                if (modifsUsed) {
                    modifData[i][0] = dis.readByte();
                    modifData[i][1] = dis.readByte();
                    modifData[i][2] = dis.readByte();
                }
            }

            // ── load frames definitions ───────────────────────────────────
            short fLen = dis.readShort();
            frameCounts = new byte[fLen];
            frames      = new short[fLen][];
            for (i = 0; i < fLen; i++) {
                // Read unsigned and doubled below, because each frame takes two shorts.
                int count = dis.readUnsignedByte();
                frameCounts[i] = (byte) count;
                frames[i]      = new short[count << 1];
                for (int j = 0; j < frames[i].length; j += 2) {
                    frames[i][j    ] = dis.readShort();          // tile
                    frames[i][j + 1] = (short) dis.readByte();   // dTime
                }
            }
            // Leaving the stream open lets a caller go on reading data that follows the map.
            if (closeStream) dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ── animation update ─────────────────────────────────────────────────────
    public final void advance(int[] animState) {
        // State is copied into fields, worked on, and written back only at the end, so an
        // exception leaves the caller's array untouched.
        try {
            animTick       = (byte) animState[0];
            animIndex      = animState[1];
            animFrameIndex = animState[2];
            animTileDef    = animState[3];
            animEnded      = animState[4] == 0;

            animTick++;

            // With duration 3 and tick starting at 0, two calls keep the frame (tick 1, 2) and the
            // third moves on, so the frame lasts three calls.
            if (animTick < frames[animIndex][(animFrameIndex << 1) + 1]) {
                animState[0] = animTick;
                animState[1] = animIndex;
                animState[2] = animFrameIndex;
                animState[3] = animTileDef;
                animState[4] = animEnded ? 0 : 1;
                return;
            }

            animFrameIndex++;

            // Past the last frame the sequence loops to frame 0, and the flag turns to 0 to record
            // that it has completed.
            if (animFrameIndex > frameCounts[animIndex] - 1) {
                animFrameIndex = 0;
                animEnded      = true;
            }

            // Receives -1 if the indices are out of range; draw treats -1 as definition 0.
            animTileDef    = getFrameTile(animIndex, animFrameIndex);
            animTick       = 0;

            animState[0] = animTick;
            animState[1] = animIndex;
            animState[2] = animFrameIndex;
            animState[3] = animTileDef;
            animState[4] = animEnded ? 0 : 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 instead of throwing for a bad sequence or frame.
     */
    private int getFrameTile(int anim, int frame) {
        if (anim < 0 || anim >= frameCounts.length) return -1;
        if (frame < 0 || frame >= frameCounts[anim]) return -1;
        return frames[anim][frame << 1];
    }

    /**
     * True only on the tick just before advance wraps. With 4 frames and a last duration of 5,
     * that is frame 3 at tick 4.
     */
    public final boolean isLast(int[] animState) {
        int anim = animState[1];
        int ff   = animState[2];
        int frm  = animState[0];
        return ff == frameCounts[anim] - 1 && frm == frames[anim][(ff << 1) + 1] - 1;
    }

    public final void startSequence(int anim, int offset, int[] animState) {
        // Asking for the sequence already running does nothing, so it is not restarted.
        if (anim == animState[1]) return;
        int tile = getFrameTile(anim, 0);
        // An unknown sequence, or one with no frames, leaves the state as it was.
        if (tile < 0) return;
        animState[0] = 0;
        animState[1] = anim;
        animState[2] = 0;
        animState[3] = tile;
        animState[4] = 1;
    }

    // ── draw ─────────────────────────────────────────────────────────────────
    public final void draw(int x1, int y1, Image image, int[] state, int orientation) {
        animTick       = (byte) state[0];
        animIndex      = state[1];
        animFrameIndex = state[2];
        animTileDef    = state[3];

        // A state from a failed lookup still draws, using definition 0.
        if (animTileDef == -1) animTileDef = 0;

        animEnded      = state[4] == 0;

        int screenX, screenY;
        for (int cell = 0; cell < tilesDef[animTileDef].length; cell++) {
            int tileIdx = tilesDef[animTileDef][cell] & 2047;

            // tileData packs the source rectangle as x in bits 0-8, y in bits 9-17, width in bits
            // 18-24 and height in bits 25-31.
            int mx  = tileData[tileIdx]       & 511;
            int my  = tileData[tileIdx] >> 9  & 511;
            int mw  = tileData[tileIdx] >> 18 & 127;
            int mh  = tileData[tileIdx] >> 25 & 127;

            screenX = (byte) (tilesDef[animTileDef][cell] >> 14);
            screenY = (byte) (tilesDef[animTileDef][cell] >> 22);

            int curX = x1;
            int curY = y1;

            // Orientations 1-3 mirror the offsets and 4-7 swap x and y first. For example,
            // orientation 2 with anchors[0]+anchors[2]=16 and screenX 4 gives curX = x1+12.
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

            // The cell's own orientation is combined with the requested one to get the orientation
            // actually used for drawing.
            byte dstOrientation = orientationTable[(tilesDef[animTileDef][cell] >> 11) & 7][orientation];

            // Mirrored orientations shift back by the region's size so that the flipped region
            // covers the mirrored spot. Cases 5-7 subtract height from x and width from y because
            // their axes are swapped.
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

            // mx and my select the source corner in image, and curX and curY are the final
            // destination.
            canvas.drawTileRegion(
                canvas.graphics,
                curX, curY,
                mw, mh,
                mx, my,
                image,
                dstOrientation);
        }
    }
}

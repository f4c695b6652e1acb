/*
 * Plays through new game, continue, walking, dashing, blocking, combos and knockback, driving keys
 * and frames through GameTest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class PlayTest extends GameTest {
    private void continueGame() {
        canvas.screen.enterState((byte) 0, false);
        // DOWN moves the title choice to 1, so FIRE continues a saved game.
        press(Canvas.DOWN);
        press(Canvas.FIRE);
    }

    @Test
    public void newGameStartsALevelOnePlayerOnTheMap() {
        assertEquals(3, canvas.screen.state);
        Player player = canvas.screen.player;
        assertEquals(1, player.stats[0]);
        assertEquals(207, player.stats[7]);
        assertEquals(207, player.stats[4]);
        // The first map is 24 by 20 tiles of 24 pixels each.
        assertEquals(24 * 24, canvas.mapWidth);
        assertEquals(24 * 20, canvas.level.tiles.length);
        assertEquals(3, canvas.screen.quests.offered.length);
        frames(3);
        assertEquals(3, canvas.screen.state);
    }

    @Test
    public void continueLoadsTheSavedGame() throws Exception {
        InputStream in = getClass().getResourceAsStream("/levels.dat");
        byte[] catalogue = new byte[in.available()];
        new DataInputStream(in).readFully(catalogue);
        ByteArrayInputStream quests = new ByteArrayInputStream(catalogue, 2, catalogue.length - 2);
        // Parsing one LevelInfo advances `quests`, so catalogue.length - 2 - available() is that
        // record's length; for example, a 100-byte catalogue with a 30-byte record leaves 68
        // available, and 100 - 2 - 68 = 30.
        new LevelInfo(new DataInputStream(quests));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(24);
        out.writeInt(0);
        for (int i = 0; i < 32; i++) {
            out.writeInt(i == 0 ? 3 : i == 14 ? 120 : i == 15 ? 48 : 0);
        }
        out.writeShort(1);
        out.writeShort(3);
        out.writeShort(1);
        out.write(catalogue, 2, catalogue.length - 2 - quests.available());
        out.write(new byte[7 + 5 + 12 + 10 + 16]);
        RecordStore store = RecordStore.openRecordStore("wool", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();

        continueGame();
        assertEquals(3, canvas.screen.state);
        Player player = canvas.screen.player;
        assertEquals(120, player.stats[14]);
        assertEquals(48, player.stats[15]);
        assertEquals(24, canvas.cameraX);
        // The level 3 save gives 409 maximum HP, against 207 at level 1.
        assertEquals(409, player.stats[7]);
        ItemManager log = canvas.menu.quests;
        assertEquals(3, log.doneIds[0]);
        assertEquals(1, ((LevelInfo) log.accepted.elementAt(0)).id);
        assertEquals(2, log.offered.length);
        // The record store is deleted so that later tests see no save.
        RecordStore.deleteRecordStore("wool");
    }

    @Test
    public void continueWithoutASaveSaysSoAndAKeyReturnsToTheTitle() {
        continueGame();
        assertEquals(6, canvas.screen.state);
        assertTrue(canvas.screen.failed);
        // One frame passes before the key, then FIRE returns to the title.
        frames(1);
        press(Canvas.FIRE);
        assertEquals(0, canvas.screen.state);
    }

    @Test
    public void aTapWalksOneTileAndTwoTapsDash() {
        Player player = canvas.screen.player;
        player.stats[15] = 96;
        // One tap walks 24 pixels over 8 frames, and a second tap dashes a further 72.
        press(Canvas.RIGHT);
        frames(8);
        assertEquals(24, player.stats[14]);
        press(Canvas.RIGHT);
        frames(8);
        assertEquals(96, player.stats[14]);
        assertTrue(canvas.cameraX > 0);
    }

    @Test
    public void aBlockedTileStopsTheWalk() {
        Player player = canvas.screen.player;
        // The test relies on the tile to the right of x 72 being blocked.
        player.stats[14] = 72;
        press(Canvas.RIGHT);
        frames(8);
        assertEquals(72, player.stats[14]);
    }

    @Test
    public void heldFireChainsTheComboAndUpUpFireIsTheSpecial() {
        Player player = canvas.screen.player;
        // FIRE is held without a release, so attackHeld stays true and the combo chains from
        // animation 21 to 24.
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        frames(1);
        assertEquals(21, player.animState[1]);
        frames(7);
        assertEquals(24, player.animState[1]);
        canvas.keyReleased(canvas.getKeyCode(Canvas.FIRE));
        frames(8);
        assertEquals(0, player.stats[16]);

        press(Canvas.UP);
        frames(8);
        press(Canvas.UP);
        frames(8);
        press(Canvas.FIRE);
        assertEquals(12, player.stats[16]);
        frames(1);
        assertEquals(29, player.animState[1]);
    }

    @Test
    public void aKnockbackFacingUpPushesThePlayerDownATallMap() {
        // A 10 by 40 map of open tiles leaves room below y 600 for the push.
        canvas.level.tiles = new byte[10 * 40];
        canvas.mapWidth = 10 * 24;
        canvas.mapHeight = 40 * 24;
        int[] stats = canvas.screen.player.stats;
        stats[13] = 0;
        stats[15] = 600;
        stats[16] = 16;
        stats[25] = 2;
        // One frame of knockback moves the player down by 3 pixels.
        frames(1);
        assertEquals(603, stats[15]);
    }
}

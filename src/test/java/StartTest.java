/*
 * Checks the real displayed canvas, the title cursor and the replacement of title music.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest extends GameTest {
    @Test
    public void theMidletOpensOnTheTitleAndDrawsFrames() throws Exception {
        // This is the canvas the MIDlet put on the display, not the one built for each test.
        GameCanvas shown = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        assertEquals(0, shown.screen.state);
        int frame = shown.frameCount;
        // Half a second covers several frames of about 60 ms, so the loop thread must have counted
        // some.
        Thread.sleep(500);
        assertTrue(shown.frameCount > frame);
    }

    @Test
    public void upAndDownMoveTheTitleCursor() {
        canvas.screen.enterState((byte) 0, false);
        press(Canvas.DOWN);
        assertEquals(1, canvas.screen.choice);
        press(Canvas.UP);
        assertEquals(0, canvas.screen.choice);
    }

    @Test
    public void playingTheTitleTuneAgainClosesTheOldPlayer() {
        canvas.screen.enterState((byte) 0, false);
        javax.microedition.media.Player tune = canvas.sound;
        // Entering the title again plays its tune again, and playSound closes the earlier player
        // first.
        canvas.screen.enterState((byte) 0, false);
        assertEquals(javax.microedition.media.Player.CLOSED, tune.getState());
    }
}

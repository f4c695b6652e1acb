/*
 * Shared base for the game tests. Keys go through press as a press followed by a release, and
 * frames steps the screen directly, so tests run without the canvas thread, sleeping or repaint.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;

/** Starts the real MIDlet headless once, then gives each test its own canvas at a new game. */
public abstract class GameTest {
    static GameAppBase midlet;
    GameCanvas canvas;

    @BeforeClass
    public static void startMidlet() {
        // The static field is checked so the emulator starts only once, however many test classes
        // run.
        if (midlet == null) {
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "GameAppBase"});
            midlet = (GameAppBase) org.microemu.MIDletBridge.getCurrentMIDlet();
        }
    }

    @Before
    public void newGame() {
        canvas = new GameCanvas(midlet);
        canvas.screen.enterState((byte) 0, false);
        // FIRE on the title with the first choice starts a new game.
        press(Canvas.FIRE);
    }

    void press(int action) {
        canvas.keyPressed(canvas.getKeyCode(action));
        canvas.keyReleased(canvas.getKeyCode(action));
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.screen.run();
            canvas.frameCount++;
        }
    }
}

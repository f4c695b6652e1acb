/*
 * Runs the game's display and main loop on an off-screen buffer image. The screen, menu and level
 * objects all draw into the shared `graphics` of that buffer, and paint only copies the finished
 * buffer to the display. A separate thread repeats the cycle: step the screen, overlay the loading
 * text if it was requested, count the frame, repaint, then sleep. Key presses are routed by
 * `screen.state`: state 0 is the title choice, state 3 is play (quest menu, attack, walk) and
 * state 6 returns to the title on any key. Static helpers for random numbers, direction, overlap
 * and tile lookup are used across the game.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

public class GameCanvas extends Canvas implements Runnable {
    /**
     * Each constructor overwrites these static sizes, so they describe the most recently built
     * canvas.
     */
    static int screenWidth;
    static int screenHeight;
    static int viewHeight;
    /**
     * Set by a FIRE press during play and cleared by any FIRE release, so it stays true only while
     * FIRE is still held down.
     */
    static boolean attackHeld;
    Graphics graphics;
    GameScreen screen;
    GameMenu menu;
    Level level;
    int cameraX;
    int cameraY;
    int mapWidth;
    int mapHeight;
    int frameCount;
    boolean paused;
    private boolean loading;
    private Image buffer;
    private Random random = new Random();
    javax.microedition.media.Player sound;

    public GameCanvas(GameAppBase midlet) {
        addCommand(new Command("Exit", Command.EXIT, 1));
        setCommandListener(midlet);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // The map view leaves 22 pixels at the bottom, and Level.refresh draws tile rows only down
        // to this height; for example, a 240-pixel screen gives a 218-pixel view.
        viewHeight = screenHeight - 22;
        // Every drawing call writes to this buffer, so nothing appears until the next paint copies
        // it.
        this.buffer = Image.createImage(screenWidth, screenHeight);
        this.graphics = this.buffer.getGraphics();
        this.screen = new GameScreen(this);
        this.menu = new GameMenu(this);
        this.level = new Level(this);
    }

    public final void start() {
        // The title state is entered before the loop thread starts, so the first loop step already
        // runs the title.
        this.screen.enterState((byte) 0, true);
        new Thread(this).start();
    }

    /**
     * The loop never exits and ignores interrupts, so each frame lasts one screen step plus about
     * 60 ms.
     */
    public final void run() {
        while (true) {
            this.screen.run();
            if (this.loading) {
                // The text is drawn after the screen step, so it sits on top of that frame and
                // shows for one frame only.
                drawText("Loading...", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP, 16777215);
                this.loading = false;
            }
            this.frameCount++;
            repaint();
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    protected void hideNotify() {
        this.paused = true;
    }

    protected void showNotify() {
        this.paused = false;
    }

    /**
     * Keys are first turned into game actions, so the same code works whatever the phone's key
     * layout.
     */
    protected void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        switch (this.screen.state) {
            case 0:
                if (action == UP || action == DOWN) {
                    // UP and DOWN both move the choice forward by one and wrap, so with two
                    // choices the cursor goes 0, 1, 0.
                    this.screen.choice = (byte) ((this.screen.choice + 1) % this.screen.choices);
                } else if (action == FIRE) {
                    // Choice 0 passes true, which starts a new game; the tests use choice 1 to
                    // continue a saved game.
                    this.screen.startGame(this.screen.choice == 0);
                }
                return;
            case 3:
                // While the menu is open it takes every key, including GAME_A, which it uses to
                // close itself.
                if (this.menu.open) {
                    this.menu.keyPressed(action);
                } else if (action == GAME_A) {
                    this.menu.open = true;
                } else if (action == FIRE) {
                    attackHeld = true;
                    this.screen.player.startAttack(5);
                } else if (action == UP || action == RIGHT || action == DOWN || action == LEFT) {
                    // Direction codes are 0 up, 1 right, 2 down and 3 left, the same codes that
                    // directionTo returns.
                    this.screen.player.startWalk((byte) (action == UP ? 0 : action == RIGHT ? 1 : action == DOWN ? 2 : 3));
                }
                return;
            case 6:
                // Any key leaves state 6 for the title.
                this.screen.enterState((byte) 0, true);
                return;
            default:
                return;
        }
    }

    protected void keyReleased(int keyCode) {
        if (getGameAction(keyCode) == FIRE) {
            attackHeld = false;
        }
    }

    /**
     * Any failure to load gives null, so callers must check the result.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Both ends are included: randomInt(26, 46) calls nextInt(21), which gives 0 to 20, so results
     * run from 26 to 46. max below min makes nextInt throw.
     */
    public final int randomInt(int min, int max) {
        return min + this.random.nextInt(max - min + 1);
    }

    /**
     * Picks the dominant axis, with ties going to the vertical one, and points from (mx, my)
     * toward (px, py); for example, px=10, mx=0, py=0, my=5 gives 1.
     */
    public static byte directionTo(int px, int py, int mx, int my) {
        if (Math.abs(px - mx) > Math.abs(py - my)) {
            return (byte) (px > mx ? 1 : 3);
        }
        return (byte) (py > my ? 2 : 0);
    }

    /**
     * The comparisons are strict, so rectangles that only touch do not overlap (x1=0, w1=10 and
     * x2=10 give false), and a rectangle with zero width never overlaps anything.
     */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /**
     * Turns pixel coordinates into a row-major tile index; with mapWidth 576 there are 24 columns,
     * so (50, 30) gives 1*24 + 2 = 26.
     */
    public final int tileIndex(int x, int y) {
        return (y / GameMenu.tileSize) * (this.mapWidth / GameMenu.tileSize) + x / GameMenu.tileSize;
    }

    public final void drawText(String s, int x, int y, int anchor, int colour) {
        this.graphics.setColor(colour);
        this.graphics.drawString(s, x, y, anchor);
    }

    public final void drawTileRegion(Graphics g, int x, int y, int w, int h, int srcX, int srcY, Image image, int transform) {
        g.drawRegion(image, srcX, srcY, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The previous player is closed before a new one is made, so only one MIDI player is held at a
     * time. The VolumeControl level runs from 0 to 100. Any failure is swallowed and leaves the
     * sound silent.
     */
    public final void playSound(String path, int volume) {
        try {
            if (this.sound != null) {
                this.sound.close();
            }
            this.sound = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
            this.sound.realize();
            ((VolumeControl) this.sound.getControl("VolumeControl")).setLevel(volume);
            this.sound.start();
        } catch (Exception e) {
        }
    }

    /**
     * run draws the loading text on its next pass and then clears this flag.
     */
    public final void setLoading(boolean loading) {
        this.loading = loading;
    }
}

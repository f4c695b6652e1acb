/*
 * Runs a game as a MIDlet: the first start creates a GameCanvas, shows it and starts it; later
 * starts re-show whatever screen is current; any command exits.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameAppBase extends MIDlet implements CommandListener {
    private GameCanvas canvas;

    protected void pauseApp() {
    }

    protected void startApp() {
        // No screen is set before the first start, so the canvas is built only once.
        if (Display.getDisplay(this).getCurrent() == null) {
            this.canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(this.canvas);
            this.canvas.start();
            return;
        }
        if (Display.getDisplay(this).getCurrent() != this.canvas) {
            Display.getDisplay(this).setCurrent(Display.getDisplay(this).getCurrent());
        }
    }

    public void commandAction(Command c, Displayable d) {
        // Any command, from any screen, exits; notifyDestroyed does not call destroyApp.
        notifyDestroyed();
    }

    protected void destroyApp(boolean unconditional) {
        this.canvas = null;
    }
}

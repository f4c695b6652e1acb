/*
 * Runs the title menu, save loading, the playing frame and the end screen as one state machine
 * keyed by the state byte: 0 title, 2 loading, 3 playing, 6 end message. enterState prepares the
 * resources for a state, and run draws one frame of the current state. startGame builds a new
 * Player and ItemManager and gives both to the game menu. It then may restore them from the record
 * store, creates the Level and merges quests from /levels.dat. A loading failure sets failed and
 * switches to state 6, which run shows as the no-save message.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen implements Runnable, CommandListener {
    Graphics graphics;
    GameCanvas game;
    byte state;
    /**
     * Highlighted title row, 0 for New game and 1 for Continue; enterState resets it to 0 on every
     * state change.
     */
    byte choice;
    int frame;
    /**
     * Set when a saved game could not be read, so state 6 shows the no-save text instead of game
     * over; startGame clears it.
     */
    boolean failed;
    Player player;
    ItemManager quests;
    /**
     * Positions and fall speeds of the 15 title-screen snow flakes; the three arrays share one
     * index.
     */
    int[] flakeX = new int[15];
    int[] flakeY = new int[15];
    int[] flakeSpeed = new int[15];
    String label;
    int choices = 2;
    Image logo = null;
    Image cover = null;
    Image icon = null;
    /**
     * Top of the 22-pixel status strip at the bottom of the screen; the title menu rows and cursor
     * are laid out from it as well.
     */
    int bottomY = GameCanvas.screenHeight - 22;

    public GameScreen(GameCanvas gameCanvas) {
        this.game = gameCanvas;
        this.player = new Player(this.game);
        this.quests = new ItemManager(this.game);
        this.graphics = this.game.graphics;
    }

    public final void enterState(byte s, boolean sound) {
        this.state = s;
        this.choice = (byte) 0;
        this.game.setLoading(true);
        switch (this.state) {
            case (byte) 0:
                this.logo = GameCanvas.loadImage("/png/logo.png");
                this.cover = GameCanvas.loadImage("/png/cover.png");
                this.icon = GameCanvas.loadImage("/png/icon1.png");
                // Scatters each flake within bounds kept 3 pixels in from every screen edge and
                // gives it a fall speed from randomInt(1, 2).
                for (int i = 0; i < 15; i++) {
                    this.flakeX[i] = this.game.randomInt(3, GameCanvas.screenWidth - 3);
                    this.flakeY[i] = this.game.randomInt(3, GameCanvas.screenHeight - 3);
                    this.flakeSpeed[i] = this.game.randomInt(1, 2);
                }
                this.game.playSound("/3.mid", 100);
                return;
            case (byte) 2:
                // load the saved game from the record store
                this.player.stats = new int[32];
                this.quests.doneIds = new short[10];
                try {
                    // createIfNecessary is false, so a missing store throws and ends in the catch
                    // below, which reports no saved game.
                    RecordStore store = RecordStore.openRecordStore("wool", false);
                    ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(1));
                    DataInputStream dis = new DataInputStream(bais);
                    // Record 1 must be read in this exact order: camera x and y, 32 stat ints, a
                    // short count and that many done quest ids, a short count of accepted
                    // LevelInfo records, 7 equipment bytes, item id and count pairs, five more
                    // item bytes, 12 flags, 10 states and 4 bonus ints.
                    this.game.cameraX = dis.readInt();
                    this.game.cameraY = dis.readInt();
                    for (int i = 0; i < 32; i++) {
                        this.player.stats[i] = dis.readInt();
                    }
                    this.quests.doneIds = new short[dis.readShort()];
                    for (short s2 = 0; s2 < this.quests.doneIds.length; s2++) {
                        this.quests.doneIds[s2] = dis.readShort();
                    }
                    short questCount = dis.readShort();
                    this.quests.accepted = new Vector();
                    for (short s2 = 0; s2 < questCount; s2++) {
                        LevelInfo info = new LevelInfo(dis);
                        this.quests.accepted.addElement(info);
                    }
                    for (int i = 0; i < 7; i++) {
                        GameMenu.equipment[i] = dis.readByte();
                    }
                    // The number of id and count pairs comes from stats[30], which the stat block
                    // above has just filled, so that block must be read before this loop.
                    for (int i = 0; i < this.player.stats[30]; i++) {
                        GameMenu.items[i] = dis.readByte();
                        GameMenu.itemCounts[i] = dis.readByte();
                    }
                    // Slots 48 to 52 are stored as bare ids with no count.
                    for (int i = 48; i < 53; i++) {
                        GameMenu.items[i] = dis.readByte();
                    }
                    for (int i = 0; i < 12; i++) {
                        GameMenu.flags[i] = dis.readByte();
                    }
                    for (int i = 0; i < 10; i++) {
                        GameMenu.states[i] = dis.readByte();
                    }
                    for (int i = 0; i < 4; i++) {
                        GameMenu.statBonuses[i] = dis.readInt();
                    }
                    dis.close();
                    bais.close();
                    store.closeRecordStore();
                    // On success the screen goes straight to the playing state; startGame checks
                    // for this value.
                    this.state = (byte) 3;
                    return;
                } catch (Exception e) {
                    this.game.level = null;
                    this.failed = true;
                    this.state = (byte) 6;
                    return;
                }
            case (byte) 3:
                // Drops the references to the title images that play never draws so they can be
                // collected; the cover is kept.
                this.logo = null;
                this.icon = null;
                return;
            default:
                return;
        }
    }

    public final void startGame(boolean fresh) {
        this.failed = false;
        // Every start gets new Player and ItemManager objects, and the game menu is given the same
        // instances so that its screens show this game.
        this.player = new Player(this.game);
        this.quests = new ItemManager(this.game);
        this.game.menu.player = this.player;
        this.game.menu.quests = this.quests;
        if (fresh) {
            this.game.cameraX = 0;
            this.game.cameraY = 0;
        } else {
            // Loads the save into the new objects; on failure enterState has already switched to
            // state 6, so no level is built.
            enterState((byte) 2, false);
            if (this.state != (byte) 3) {
                return;
            }
        }
        this.game.level = new Level(this.game);
        // A loaded game keeps its stats, but setup still recomputes maximum HP and MP from the
        // loaded level and refills both.
        this.player.setup(fresh, true, true);
        this.player.clearHistory();
        try {
            // The resource starts with a short record count followed by that many LevelInfo
            // records. Ids that are already known, such as accepted quests from the save, are
            // skipped, so saved progress wins. Read errors are ignored, and the game starts with
            // whatever quests were added.
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/levels.dat"));
            for (short s2 = dis.readShort(); s2 > 0; s2--) {
                LevelInfo info = new LevelInfo(dis);
                if (this.quests.findQuest(info.id) == null) {
                    this.quests.addQuest(info);
                }
            }
            dis.close();
        } catch (Exception e) {
        }
        enterState((byte) 3, false);
    }

    public final void run() {
        switch (this.state) {
            case (byte) 0:
                // Title frame: cover, logo centred near the top, falling flakes, two menu rows and
                // the cursor icon.
                this.graphics.drawImage(this.cover, 0, 0, Graphics.TOP | Graphics.LEFT);
                this.graphics.drawImage(this.logo, GameCanvas.screenWidth / 2, 10, Graphics.HCENTER | Graphics.TOP);
                this.graphics.setColor(16777215);
                for (int i = 0; i < 15; i++) {
                    this.graphics.fillRect(this.flakeX[i], this.flakeY[i], 2, 2);
                    // Each flake falls by its speed and wraps to the top through the modulo; for
                    // example y 318 with speed 2 on a 320-pixel screen becomes 0.
                    this.flakeY[i] = (this.flakeY[i] + this.flakeSpeed[i]) % GameCanvas.screenHeight;
                }
                // Rows sit 20 pixels apart starting at bottomY - 40. The cursor is drawn 50 pixels
                // left of centre and 2 pixels below its row, so choice 1 puts it at bottomY - 18.
                for (int i = 0; i < this.choices; i++) {
                    this.game.drawText(i == 0 ? "New game" : "Continue", GameCanvas.screenWidth / 2, this.bottomY - 40 + i * 20, Graphics.HCENTER | Graphics.TOP, 16777215);
                }
                this.graphics.drawImage(this.icon, GameCanvas.screenWidth / 2 - 50, this.bottomY - 38 + this.choice * 20, Graphics.TOP | Graphics.LEFT);
                return;
            case (byte) 3:
                // While the menu is open only the menu is drawn and the player is not ticked, so
                // play is frozen.
                if (this.game.menu.open) {
                    this.game.menu.draw();
                    return;
                }
                // tick picks the animation for the current action and moves the player; update
                // then draws, advances the animation and reacts to finished sequences.
                this.player.tick();
                this.player.update();
                this.graphics.setColor(0);
                this.graphics.fillRect(0, this.bottomY, GameCanvas.screenWidth, 22);
                // Status line from stats 0, 4, 7, 5 and 8: level, HP over maximum HP, MP over
                // maximum MP.
                this.game.drawText("Lv " + this.player.stats[0] + "  HP " + this.player.stats[4] + "/" + this.player.stats[7]
                        + "  MP " + this.player.stats[5] + "/" + this.player.stats[8], 2, this.bottomY + 4, Graphics.TOP | Graphics.LEFT, 16777215);
                // Player.update sets mode 6 when the death animation ends, which switches this
                // screen to the end message.
                if (this.game.level.mode == 6) {
                    enterState((byte) 6, false);
                }
                return;
            case (byte) 6:
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // The failed flag chooses between the no-save message and game over.
                this.game.drawText(this.failed ? "No saved game" : "Game over", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP, 16777215);
                return;
            default:
                return;
        }
    }

    public final void commandAction(Command c, Displayable d) {
    }
}

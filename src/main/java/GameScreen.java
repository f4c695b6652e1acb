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
    byte stage;
    int frame;
    boolean failed;
    Player player;
    ItemManager enemies;
    int[] speeds = new int[15];
    int[] delays = new int[15];
    int[] angles = new int[15];
    String label;
    int phase = 2;
    Image logo = null;
    Image cover = null;
    Image icon = null;
    int bottomY = GameCanvas.screenHeight - 22;

    public GameScreen(GameCanvas gameCanvas) {
        this.game = gameCanvas;
        this.player = new Player(this.game);
        this.enemies = new ItemManager(this.game);
        this.graphics = this.game.graphics;
    }

    public final void enterState(byte s, boolean sound) {
        this.state = s;
        this.stage = (byte) 0;
        this.game.setLoading(true);
        switch (this.state) {
            case (byte) 0:
                this.logo = GameCanvas.loadImage("/png/logo.png");
                this.cover = GameCanvas.loadImage("/png/cover.png");
                this.icon = GameCanvas.loadImage("/png/icon1.png");
                for (int i = 0; i < 15; i++) {
                    this.speeds[i] = this.game.random(3, GameCanvas.screenWidth - 3);
                    this.delays[i] = this.game.random(3, GameCanvas.screenHeight - 3);
                    this.angles[i] = this.game.random(1, 2);
                }
                this.game.playSound("/3.mid", 100);
                return;
            case (byte) 2:
                // load the saved game from the record store
                this.player.stats = new int[32];
                this.enemies.codes = new short[10];
                try {
                    RecordStore store = RecordStore.openRecordStore("wool", false);
                    ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(1));
                    DataInputStream dis = new DataInputStream(bais);
                    this.game.cameraX = dis.readInt();
                    this.game.cameraY = dis.readInt();
                    for (int i = 0; i < 32; i++) {
                        this.player.stats[i] = dis.readInt();
                    }
                    this.enemies.codes = new short[dis.readShort()];
                    for (short s2 = 0; s2 < this.enemies.codes.length; s2++) {
                        this.enemies.codes[s2] = dis.readShort();
                    }
                    short levelCount = dis.readShort();
                    this.enemies.levels = new Vector();
                    for (short s2 = 0; s2 < levelCount; s2++) {
                        LevelInfo info = new LevelInfo(dis);
                        this.enemies.levels.addElement(info);
                    }
                    for (int i = 0; i < 7; i++) {
                        GameMenu.equipment[i] = dis.readByte();
                    }
                    for (int i = 0; i < this.player.stats[30]; i++) {
                        GameMenu.items[i] = dis.readByte();
                        GameMenu.itemCounts[i] = dis.readByte();
                    }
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
                    this.state = (byte) 3;
                    return;
                } catch (Exception e) {
                    this.game.level = null;
                    this.failed = true;
                    this.state = (byte) 6;
                    return;
                }
            case (byte) 3:
                this.logo = null;
                this.icon = null;
                return;
            default:
                return;
        }
    }

    public final void run() {
    }

    public final void commandAction(Command c, Displayable d) {
    }
}

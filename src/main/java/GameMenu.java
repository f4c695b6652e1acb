/*
 * Holds the shared static game tables and the tile size, and runs the quest log screen shown over
 * play. The log lists offered quests first and accepted quests after them, with a cursor that
 * wraps. FIRE on a row asks ItemManager about that quest, and its answer comes back through
 * showMessage, which switches draw from the list view to the message view. While a message shows,
 * any key dismisses it, and FIRE on an offer also accepts the quest.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameMenu {
    static byte[] equipment = new byte[7];
    static byte[] items = new byte[53];
    static byte[] itemCounts = new byte[48];
    static byte[] flags = new byte[12];
    static byte[] states = new byte[10];
    static int[] statBonuses = new int[4];
    static final int tileSize = 24;
    // messages that ItemManager asks for about the selected quest
    static final int questOffered = 0;
    static final int levelTooLow = 1;
    static final int levelTooHigh = 2;
    static final int questDone = 3;
    static final int questUnfinished = 4;
    static final int questComplete = 5;
    /**
     * Indexed by the message codes above; the questOffered entry stays empty because the quest
     * description is shown in its place.
     */
    private static final String[] messages = {"", "Your level is too low.", "Your level is too high.",
            "Already done.", "Not finished.", "Quest complete!"};
    Player player;
    ItemManager quests;
    boolean open;
    int cursor;
    /**
     * -1 means the list view and any code of 0 or above means the message view.
     */
    int message = -1;
    /**
     * Set when FIRE picks a row; both the message view and acceptQuest rely on it.
     */
    private LevelInfo selected;
    private GameCanvas game;

    public GameMenu(GameCanvas game) {
        this.game = game;
    }

    public final void showMessage(int code) {
        this.message = code;
    }

    LevelInfo questAt(int i) {
        // Indices below offered.length are offers, and later ones fall through to accepted; with 3
        // offers, index 4 is accepted element 1.
        return i < this.quests.offered.length ? this.quests.offered[i] : (LevelInfo) this.quests.accepted.elementAt(i - this.quests.offered.length);
    }

    public final void keyPressed(int action) {
        // The count is recomputed on each press because accepting a quest changes both lists.
        int count = this.quests.offered.length + this.quests.accepted.size();
        if (this.message >= 0) {
            if (this.message == questOffered && action == Canvas.FIRE) {
                this.quests.acceptQuest(this.selected.id);
            }
            this.message = -1;
        } else if (action == Canvas.GAME_A) {
            this.open = false;
        } else if (count == 0) {
            return;
        } else if (action == Canvas.UP || action == Canvas.DOWN) {
            // UP adds count-1, which steps back one place after the modulo: with count 3, the
            // cursor goes from 0 to 2.
            this.cursor = (this.cursor + (action == Canvas.UP ? count - 1 : 1)) % count;
        } else if (action == Canvas.FIRE) {
            this.selected = questAt(this.cursor);
            this.quests.selectQuest(this.selected.id);
        }
    }

    public final void draw() {
        Graphics g = this.game.graphics;
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (this.message >= 0) {
            this.game.drawText(this.selected.title, 4, 4, Graphics.TOP | Graphics.LEFT, 16766720);
            this.game.drawText(this.message == questOffered ? this.selected.description : messages[this.message], 4, 24, Graphics.TOP | Graphics.LEFT, 16777215);
            // The third line shows the accept prompt for an offer, the quest hint when it is
            // unfinished, and nothing otherwise.
            this.game.drawText(this.message == questOffered ? "FIRE: accept" : this.message == questUnfinished ? this.selected.hint : "", 4, 44, Graphics.TOP | Graphics.LEFT, 16777215);
            return;
        }
        this.game.drawText("Quests", 4, 4, Graphics.TOP | Graphics.LEFT, 16766720);
        for (int i = 0; i < this.quests.offered.length + this.quests.accepted.size(); i++) {
            // Rows are 16 pixels apart, starting below the heading.
            this.game.drawText((i == this.cursor ? "> " : "  ") + questAt(i).title, 4, 24 + i * 16, Graphics.TOP | Graphics.LEFT, 16777215);
        }
    }
}

/*
 * Keeps quest records in three places: the offered array, the accepted Vector, and doneIds, which
 * holds completed ids only. selectQuest looks a quest up and shows a menu message chosen from its
 * done, accepted and level state. acceptQuest moves a record from offered to accepted.
 * completeQuest records the id as done, drops the record from game.menu.quests.accepted and
 * appends it to offered again. Every lookup goes by id through findQuest, which searches offered
 * before accepted.
 */
import java.util.Vector;

public final class ItemManager {
    private GameCanvas game;
    private LevelInfo selected = null;
    /**
     * Accepted quests, kept without duplicate ids by acceptQuest.
     */
    public Vector accepted = null;
    /**
     * Completed ids, grown one slot at a time; addDoneId keeps each id once.
     */
    public short[] doneIds = null;
    LevelInfo[] offered = null;
    public String[] itemNames = null;
    public String[] itemDescs = null;

    public ItemManager(GameCanvas game) {
        this.game = game;
        accepted = new Vector();
        doneIds = new short[0];
        offered = new LevelInfo[0];
    }

    /**
     * Offered records win over accepted ones with the same id; null means the id is in neither
     * collection.
     */
    public final LevelInfo findQuest(short id) {
        for (byte index = 0; index < offered.length; index++) {
            LevelInfo item = offered[index];
            if (item.id == id) {
                return item;
            }
        }

        for (byte index = 0; index < accepted.size(); index++) {
            LevelInfo item = (LevelInfo) accepted.elementAt(index);
            if (item.id == id) {
                return item;
            }
        }

        return null;
    }

    public final void selectQuest(short id) {
        selected = findQuest(id);
        if (selected == null) {
            return;
        }

        if (isDone(selected.id)) {
            game.menu.showMessage(game.menu.questDone);
            return;
        }

        // An accepted quest of kind 3 or 4 always reports unfinished; every other kind completes
        // at once.
        if (isAccepted(selected.id)) {
            boolean result;
            switch (selected.kind) {
                case 0:
                    result = true;
                    break;

                case 1:
                    result = true;
                    break;

                case 2:
                    result = true;
                    break;

                case 3:
                    result = false;
                    break;

                case 4:
                    result = false;
                    break;

                default:
                    result = true;
                    break;
            }

            if (!result) {
                game.menu.showMessage(game.menu.questUnfinished);
                return;
            }

            completeQuest(selected.id, true);
            game.menu.showMessage(game.menu.questComplete);
            return;
        }

        boolean result;

        // Example: level 5 with a range of 3 to 8 offers the quest; both bounds are inclusive.
        if (game.menu.player.stats[0] >= selected.minLevel
                && game.menu.player.stats[0] <= selected.maxLevel) {
            switch (selected.kind) {
                case 0:
                case 2:
                case 3:
                case 4:
                    result = true;
                    break;

                case 1:
                    result = true;
                    break;

                default:
                    result = false;
                    break;
            }
        } else {
            result = false;
        }

        if (result) {
            game.menu.showMessage(game.menu.questOffered);
            return;
        }

        // A kind outside 0 to 4 that is within range fails both level checks, so no message is
        // shown.
        if (game.menu.player.stats[0] < selected.minLevel) {
            game.menu.showMessage(game.menu.levelTooLow);
            return;
        }

        if (game.menu.player.stats[0] > selected.maxLevel) {
            game.menu.showMessage(game.menu.levelTooHigh);
        }
    }

    public final void acceptQuest(short id) {
        LevelInfo item = findQuest(id);
        if (item == null) {
            return;
        }

        int index = 0;

        // Appends only when no accepted entry has the same id, so accepting twice leaves one copy.
        while (true) {
            if (index >= accepted.size()) {
                accepted.addElement(item);
                break;
            }

            LevelInfo entry = (LevelInfo) accepted.elementAt(index);
            if (item.id == entry.id) {
                break;
            }

            index++;
        }

        // Removal moves the last record into the freed slot and trims the array, so order is not
        // kept: accepting A from [A, B, C] leaves [C, B].
        for (byte index2 = 0; index2 < offered.length; index2++) {
            if (offered[index2].id == item.id) {
                offered[index2] = offered[offered.length - 1];
                LevelInfo[] trimmed = new LevelInfo[offered.length - 1];
                System.arraycopy(offered, 0, trimmed, 0, trimmed.length);
                offered = trimmed;
                return;
            }
        }
    }

    /**
     * Appends without an id check, so offered can hold the same id more than once.
     */
    public final void addQuest(LevelInfo item) {
        LevelInfo[] grown = new LevelInfo[offered.length + 1];
        System.arraycopy(offered, 0, grown, 0, offered.length);
        grown[grown.length - 1] = item;
        offered = grown;
    }

    public final void addDoneId(short id) {
        for (int index = 0; index < doneIds.length; index++) {
            if (id == doneIds[index]) {
                return;
            }
        }

        short[] grown = new short[doneIds.length + 1];
        System.arraycopy(doneIds, 0, grown, 0, doneIds.length);
        grown[grown.length - 1] = id;
        doneIds = grown;
    }

    /**
     * The boolean argument is not read here.
     */
    public final void completeQuest(short id, boolean flag) {
        LevelInfo item = findQuest(id);
        if (item == null) {
            return;
        }

        addDoneId(item.id);

        for (byte index = 0; index < game.menu.quests.accepted.size(); index++) {
            LevelInfo entry = (LevelInfo) game.menu.quests.accepted.elementAt(index);
            if (entry.id == item.id) {
                game.menu.quests.accepted.removeElementAt(index);
                break;
            }
        }

        addQuest(item);
    }

    /**
     * A done id counts only while its record is missing or not locked.
     */
    public final boolean isDone(short id) {
        for (short index = 0; index < doneIds.length; index++) {
            if (id == doneIds[index]
                    && (findQuest(id) == null || !findQuest(id).locked)) {
                return true;
            }
        }

        return false;
    }

    public final boolean isAccepted(short id) {
        for (int index = 0; index < accepted.size(); index++) {
            LevelInfo item = (LevelInfo) accepted.elementAt(index);
            if (item.id == id) {
                return true;
            }
        }

        return false;
    }
}

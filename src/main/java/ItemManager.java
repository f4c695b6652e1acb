import java.util.Vector;

public final class ItemManager {
    private GameCanvas game;
    private LevelInfo selectedItem = null;
    public Vector itemBag = null;
    public short[] ownedIds = null;
    LevelInfo[] items = null;
    public String[] itemNames = null;
    public String[] itemDescs = null;

    public ItemManager(GameCanvas game) {
        this.game = game;
        itemBag = new Vector();
        ownedIds = new short[0];
        items = new LevelInfo[0];
    }

    public final LevelInfo findItem(short s) {
        Object unused = null;

        for (byte index = 0; index < items.length; index++) {
            LevelInfo item = items[index];
            if (item.id == s) {
                return item;
            }
        }

        for (byte index = 0; index < itemBag.size(); index++) {
            LevelInfo item = (LevelInfo) itemBag.elementAt(index);
            if (item.id == s) {
                return item;
            }
        }

        return null;
    }

    public final void useItem(short s) {
        selectedItem = findItem(s);
        if (selectedItem == null) {
            return;
        }

        if (isLocked(selectedItem.id)) {
            game.menu.handleKey(game.menu.armorLevel2);
            return;
        }

        if (isEquipped(selectedItem.id)) {
            short id = selectedItem.id;
            ItemManager self = this;

            LevelInfo entry = self.findItem(id);
            boolean result;
            switch (entry.kind) {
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
                game.menu.handleKey(game.menu.eventParam4);
                return;
            }

            equipItem(selectedItem.id, true);
            game.menu.handleKey(game.menu.eventParam5);
            return;
        }

        LevelInfo item = selectedItem;
        boolean result;

        if (game.menu.player.stats[0] >= item.tier
                && game.menu.player.stats[0] <= item.rank) {
            switch (item.kind) {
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
            game.menu.handleKey(game.menu.agility);
            return;
        }

        if (game.menu.player.stats[0] < selectedItem.tier) {
            game.menu.handleKey(game.menu.attackPower);
            return;
        }

        if (game.menu.player.stats[0] > selectedItem.rank) {
            game.menu.handleKey(game.menu.cursorIndex);
        }
    }

    public final void removeItem(short s) {
        LevelInfo item = findItem(s);
        if (item == null) {
            return;
        }

        LevelInfo target = item;
        ItemManager self = this;
        int index = 0;

        while (true) {
            if (index >= self.itemBag.size()) {
                self.itemBag.addElement(target);
                break;
            }

            LevelInfo entry = (LevelInfo) self.itemBag.elementAt(index);
            if (target.id == entry.id) {
                break;
            }

            index++;
        }

        for (byte index2 = 0; index2 < items.length; index2++) {
            if (items[index2].id == item.id) {
                items[index2] = items[items.length - 1];
                LevelInfo[] trimmed = new LevelInfo[items.length - 1];
                System.arraycopy(items, 0, trimmed, 0, trimmed.length);
                items = trimmed;
                return;
            }
        }
    }

    public final void addItem(LevelInfo item) {
        LevelInfo[] grown = new LevelInfo[items.length + 1];
        System.arraycopy(items, 0, grown, 0, items.length);
        grown[grown.length - 1] = item;
        items = grown;
    }

    public final void addOwnedId(short s) {
        for (int index = 0; index < ownedIds.length; index++) {
            if (s == ownedIds[index]) {
                return;
            }
        }

        short[] grown = new short[ownedIds.length + 1];
        System.arraycopy(ownedIds, 0, grown, 0, ownedIds.length);
        grown[grown.length - 1] = s;
        ownedIds = grown;
    }

    public final void equipItem(short s, boolean flag) {
        LevelInfo item = findItem(s);
        if (item == null) {
            return;
        }

        addOwnedId(item.id);

        for (byte index = 0; index < game.menu.bag.itemBag.size(); index++) {
            LevelInfo entry = (LevelInfo) game.menu.bag.itemBag.elementAt(index);
            if (entry.id == item.id) {
                game.menu.bag.itemBag.removeElementAt(index);
                break;
            }
        }

        addItem(item);
    }

    public final boolean isLocked(short s) {
        for (short index = 0; index < ownedIds.length; index++) {
            if (s == ownedIds[index]
                    && (findItem(s) == null || !findItem(s).locked)) {
                return true;
            }
        }

        return false;
    }

    public final boolean isEquipped(short s) {
        for (int index = 0; index < itemBag.size(); index++) {
            LevelInfo item = (LevelInfo) itemBag.elementAt(index);
            if (item.id == s) {
                return true;
            }
        }

        return false;
    }
}

/*
 * Drives the quest log through the menu keys and checks the message code that each request
 * returns.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class QuestTest extends GameTest {
    private GameMenu menu;

    @Before
    public void openMenu() {
        menu = canvas.menu;
        press(Canvas.GAME_A);
        assertTrue(menu.open);
    }

    /**
     * Steps down until the cursor row has the given id, then asks about it; the loop never ends if
     * no row has that id.
     */
    private int ask(int id) {
        while (menu.questAt(menu.cursor).id != id) {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
        frames(1);
        return menu.message;
    }

    @Test
    public void aQuestIsOfferedAcceptedCompletedAndThenDone() {
        assertEquals(GameMenu.questOffered, ask(1));
        press(Canvas.FIRE);
        assertEquals(1, ((LevelInfo) menu.quests.accepted.elementAt(0)).id);
        assertEquals(GameMenu.questComplete, ask(1));
        assertEquals(1, menu.quests.doneIds[0]);
        // Any key dismisses the message; LEFT is used because it has no other effect in the menu.
        press(Canvas.LEFT);
        assertEquals(GameMenu.questDone, ask(1));
        press(Canvas.LEFT);
        press(Canvas.GAME_A);
        assertFalse(menu.open);
    }

    @Test
    public void aHigherQuestIsRefusedAndAnUnfinishedOneSaysSo() {
        // Quest 2 is refused at level 1, while quest 3 is accepted but is not yet finished.
        assertEquals(GameMenu.levelTooLow, ask(2));
        press(Canvas.LEFT);
        assertEquals(GameMenu.questOffered, ask(3));
        press(Canvas.FIRE);
        assertEquals(GameMenu.questUnfinished, ask(3));
    }
}

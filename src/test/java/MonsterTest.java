/*
 * Checks combat between the player and the monsters, and the recolouring of monster images.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MonsterTest extends GameTest {
    private Monster besidePlayer() {
        Monster monster = canvas.level.monsters[0];
        // The monster is placed where the tests expect a right-facing blow from the player's start
        // position to reach.
        monster.posX = 30;
        monster.posY = 10;
        return monster;
    }

    private void blow(Monster monster) {
        // Facing code 1 turns the player to the right before the blow.
        canvas.screen.player.stats[13] = 1;
        press(Canvas.FIRE);
        // Up to 10 frames are allowed for the attack frame that carries the hit box to come round.
        for (int i = 0; i < 10 && monster.state != 6; i++) {
            frames(1);
        }
    }

    @Test
    public void aBlowInReachHurtsTheMonster() {
        Monster monster = besidePlayer();
        blow(monster);
        assertEquals(6, monster.state);
        assertEquals(30, monster.hitFlashTimer);
        int damage = monster.maxHealth - monster.health;
        // The bounds follow from randomInt's plus or minus 10 around a base of 36.
        assertTrue(damage >= 36 - 10 && damage <= 36 + 10);
    }

    @Test
    public void theSpecialAttackLaunchesTheMonster() {
        int[] stats = canvas.screen.player.stats;
        // Starting at y 96 leaves room for the two UP taps that arm the special attack.
        stats[15] = 96;
        press(Canvas.UP);
        frames(8);
        press(Canvas.UP);
        frames(8);
        Monster monster = canvas.level.monsters[0];
        monster.posX = stats[14];
        monster.posY = stats[15] - 30;
        press(Canvas.FIRE);
        for (int i = 0; i < 10 && monster.state != 6; i++) {
            frames(1);
        }
        assertEquals(6, monster.state);
        assertEquals(2, monster.hitKind);
    }

    @Test
    public void aMonsterWithNoHealthLeftDies() {
        Monster monster = besidePlayer();
        monster.health = 1;
        blow(monster);
        // The state change to 7 needs two more frames after the blow.
        frames(2);
        assertEquals(7, monster.state);
    }

    @Test
    public void monsterStrikesLowerThePlayersHpUntilGameOver() {
        Monster monster = canvas.level.monsters[0];
        monster.posX = 20;
        monster.posY = 10;
        int[] stats = canvas.screen.player.stats;
        // stats[4] is the current HP and stats[7] the maximum, so the loop waits for the first
        // strike.
        for (int i = 0; i < 200 && stats[4] == stats[7]; i++) {
            frames(1);
        }
        int damage = stats[7] - stats[4];
        assertTrue(damage >= 1 && damage <= 16 + 10 - 6);
        stats[4] = 1;
        // With 1 HP left, play should end in state 6 with failed false, which sets game over apart
        // from a failed continue.
        for (int i = 0; i < 400 && canvas.screen.state == 3; i++) {
            frames(1);
        }
        assertEquals(6, canvas.screen.state);
        assertFalse(canvas.screen.failed);
    }

    @Test
    public void eachMonsterIsRecolouredFromTheSheet() {
        int[] pixel = new int[1];
        int[] bodies = {0xCC3333, 0x3366CC, 0x33AA33};
        for (int i = 0; i < 3; i++) {
            // Reads the top-left pixel of each monster's image, masking off the alpha byte.
            canvas.level.monsters[i].image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
            assertEquals(bodies[i], pixel[0] & 0xFFFFFF);
        }
        canvas.level.monsters[1].image.getRGB(pixel, 0, 1, 8, 8, 1, 1);
        assertEquals(0x202020, pixel[0] & 0xFFFFFF);
    }
}

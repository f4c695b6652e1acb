/*
 * Drives one map monster each frame: a state machine in update picks an action, performAction
 * plays the sprite sequence for that action and applies hit movement, and the monster is drawn
 * through spriteRenderer with camera-relative coordinates. States move from idle off screen and on
 * screen through wandering and chasing to attacking, with a hit-reaction state that leads to a
 * dying state once health runs out. While attacking, frame hitboxes are tested against the
 * player's anchor box and damage goes straight into the player's stats array. The state machine is
 * skipped while the world is paused or an attack animation is still running, but drawing and hit
 * tests still run every call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Monster {
    int posX;
    int posY;
    private int screenY;
    int hitFlashTimer;
    byte actionTimer;

    /**
     * Animation data shared with spriteRenderer: index 1 is compared with sequence ids before a
     * sequence is restarted, index 3 picks the row in hitboxes, and index 4 is tested for zero
     * before some sequences start.
     */
    int[] animState;

    /**
     * One row per animation frame: x offset, y offset, width, height; a zero width or height means
     * that frame cannot hit.
     */
    byte[][] hitboxes;
    byte[] effectData;

    /**
     * Picks the hit reaction in state 6: 1 gives action 19, 2 gives action 16, anything else
     * action 4; it is cleared when the reaction ends.
     */
    byte hitKind;
    /**
     * 1 off screen, 2 on screen and idle, 3 chasing, 4 wandering, 5 attacking, 6 reacting to a
     * hit, 7 set once health reaches zero during a reaction.
     */
    byte state;
    byte action;
    /**
     * 0 moves up, 1 right, 2 down and 3 left, as wander shows; any other value matches no case, so
     * the monster stays put.
     */
    byte direction;
    /**
     * Steps left before wandering picks a new direction.
     */
    private byte wanderSteps;
    /**
     * Set to 5 when an attack sequence reaches its last frame; state 5 counts it down before
     * attacking again.
     */
    byte waitTimer;
    private byte pauseTimer;
    /**
     * Speed is the step applied in wander; baseSpeed is the step it is reset to.
     */
    byte speedLevel;
    int unusedN;
    int health;
    int maxHealth;
    byte kind;
    String name;

    short baseDamage;
    short stunTime;
    short damagePerHit;

    byte rangedChance;
    byte healChance;
    byte frameBase;
    byte speed;
    byte baseSpeed;
    byte hitboxMargin;
    byte spawnFlag;
    byte height;
    byte width;
    byte hitRadius;
    /**
     * Set when action 6 or 20 starts its sequence, and blocks the state machine until the sequence
     * reaches its last frame.
     */
    private boolean attackPending;
    int tileX;
    int tileY;

    TileMap spriteRenderer;

    private GameCanvas world;
    public Image image = null;
    /**
     * Action 5 uses sequence 1 above 70 and sequence 0 otherwise; the start value of 80 picks
     * sequence 1.
     */
    byte fleeThreshold = 80;

    public Monster(GameCanvas world) {
        this.animState = new int[5];
        this.effectData = new byte[4];
        this.world = world;
        // Both start at -1 before any sequence has been started.
        this.animState[1] = -1;
        this.animState[4] = -1;
    }

    /**
     * Maps the current action to a sprite sequence, offset by frameBase except for action 20. Hit
     * reactions count actionTimer down one per call and choose the next state when it runs out.
     */
    private void performAction(Player player) {
        switch (action) {
            case 1:
                if (animState[1] != 2 + frameBase) {
                    spriteRenderer.startSequence(2 + frameBase, 0, animState);
                    return;
                }
                break;
            case 3:
                // The attack sequence starts only while index 4 is zero, so a running attack is
                // not restarted every frame.
                if (animState[1] != 3 + frameBase && animState[4] == 0) {
                    spriteRenderer.startSequence(3 + frameBase, 0, animState);
                }
                if (spriteRenderer.isLast(animState)) {
                    waitTimer = 5;
                    return;
                }
                break;
            case 4:
                if (actionTimer > 0) {
                    actionTimer--;
                    if (actionTimer > 2) {
                        spriteRenderer.startSequence(5 + frameBase, 0, animState);
                    } else {
                        spriteRenderer.startSequence(1 + frameBase, 0, animState);
                    }

                    // Health is checked on each countdown frame, so a fatal hit moves to state 7
                    // before the timer runs out.
                    if (health <= 0) {
                        hitKind = 0;
                        state = 7;
                        return;
                    }
                    break;
                }

                hitKind = 0;
                // Once the reaction ends, the monster either attacks again or chases, with equal
                // odds if randomInt includes both ends.
                if (world.randomInt(0, 1) == 0) {
                    state = 5;
                    break;
                }
                state = 3;
                return;
            case 5:
                if (fleeThreshold > 70) {
                    spriteRenderer.startSequence(1 + frameBase, 0, animState);
                    return;
                }

                if (animState[1] != 0 + frameBase) {
                    spriteRenderer.startSequence(0 + frameBase, 0, animState);
                    return;
                }
                break;
            case 6:
                if (animState[1] != 4 + frameBase && animState[4] == 0) {
                    spriteRenderer.startSequence(4 + frameBase, 0, animState);
                    attackPending = true;
                }
                if (spriteRenderer.isLast(animState)) {
                    waitTimer = 5;
                    return;
                }
                break;
            case 16:
                if (actionTimer > 0) {
                    actionTimer--;
                    // The lift runs only while more than 6 frames remain and the player's
                    // animation index 2 is past 3.
                    if (actionTimer > 6 && player.animState[2] > 3) {
                        // update resets screenY from posY on each call, so this draws the monster
                        // 15 pixels higher in that frame and does not add up over frames.
                        screenY -= 15;

                        // The player's stats[13] gives the push: 3 moves the monster 5 pixels left
                        // and 1 moves it 5 pixels right, each only onto a tile above zero.
                        if (player.stats[13] == 3 && posX > 5
                                && world.level.tiles[world.tileIndex(posX - 5, posY + height)] > 0) {
                            posX -= 5;
                        }

                        if (player.stats[13] == 1
                                && posX + width + 5 < world.mapWidth
                                && world.level.tiles[world.tileIndex(posX + width + 5, posY + height)] > 0) {
                            posX += 5;
                        }

                        spriteRenderer.startSequence(1 + frameBase, 0, animState);
                        // The last argument cycles 0 to 7, changing every two frames, so the
                        // sprite runs through all eight transforms while airborne; update skips
                        // its own draw while hitKind is 2.
                        spriteRenderer.draw(
                                posX - world.cameraX,
                                screenY,
                                image,
                                animState,
                                world.frameCount / 2 % 8);
                    } else {
                        spriteRenderer.startSequence(0 + frameBase, 0, animState);
                        spriteRenderer.draw(posX - world.cameraX, screenY, image, animState, 0);
                    }

                    if (health <= 0) {
                        hitKind = 0;
                        state = 7;
                        return;
                    }
                    break;
                }

                hitKind = 0;
                spriteRenderer.draw(posX - world.cameraX, screenY, image, animState, 0);
                state = 3;
                break;
            case 19:
                if (actionTimer > 4) {
                    spriteRenderer.startSequence(5 + frameBase, 0, animState);
                } else {
                    spriteRenderer.startSequence(1 + frameBase, 0, animState);
                }

                if (actionTimer > 0) {
                    actionTimer--;
                    // Pushes the monster 5 pixels per frame in the player's stats[13] direction,
                    // which uses the same 0 to 3 mapping as direction, and only when the tiles
                    // ahead are above zero.
                    switch (player.stats[13]) {
                        case 0:
                            // Upward moves test both bottom corners at half height, so the
                            // monster's lower half must stay on walkable tiles.
                            if (posY + height / 2 - 5 > 0
                                    && world.level.tiles[world.tileIndex(
                                    posX, posY + height / 2 - 5)] > 0
                                    && world.level.tiles[world.tileIndex(
                                    posX + width, posY + height / 2 - 5)] > 0) {
                                posY -= 5;
                            }
                            break;
                        case 1:
                            if (posX + width + 5 < world.mapWidth
                                    && world.level.tiles[world.tileIndex(
                                    posX + width + 5, posY + height)] > 0) {
                                posX += 5;
                            }
                            break;
                        case 2:
                            if (posY + height + 5 < world.mapHeight
                                    && world.level.tiles[world.tileIndex(
                                    posX, posY + height + 5)] > 0
                                    && world.level.tiles[world.tileIndex(
                                    posX + width, posY + height + 5)] > 0) {
                                posY += 5;
                            }
                            break;
                        case 3:
                            if (posX > 5
                                    && world.level.tiles[world.tileIndex(
                                    posX - 5, posY + height)] > 0) {
                                posX -= 5;
                            }
                            break;
                    }

                    if (health <= 0) {
                        hitKind = 0;
                        state = 7;
                        return;
                    }
                    break;
                }

                hitKind = 0;
                state = 3;
                return;
            case 20:
                if (animState[1] != 6) {
                    spriteRenderer.startSequence(6, 0, animState);
                    attackPending = true;
                }
                if (spriteRenderer.isLast(animState)) {
                    waitTimer = 5;
                    return;
                }
                break;
        }
    }

    /**
     * State logic runs first, then screenY and performAction, drawing, the hit test, the
     * hit-effect overlay, the frame advance and the health bar; that order lets performAction
     * override screenY before drawing.
     */
    public final void update(Player player) {
        if (!world.paused && !attackPending) {
            switch (state) {
                case 1:
                    if (isOnScreen()) {
                        state = 2;
                    }
                    break;

                case 2:
                    if (!isOnScreen()) {
                        state = 1;
                    } else if (isNearPlayer(player)) {
                        state = 3;
                    } else if (pauseTimer == 0) {
                        byte roll;
                        // A roll of 4 sets a pause of 5 to 7 and leaves direction 4, which wander
                        // ignores, so the monster stands still.
                        if ((roll = (byte) world.randomInt(0, 4)) == 4) {
                            pauseTimer = (byte) world.randomInt(5, 7);
                            action = 0;
                        }

                        state = 4;
                        speed = baseSpeed;
                        // Steps until the next direction change: with a tile size of 16 and speed
                        // 4 that is 16 / 4 - 1 = 3 steps.
                        wanderSteps = (byte) (GameMenu.tileSize / speed - 1);
                        direction = roll;
                        wander();
                    } else {
                        pauseTimer--;
                    }
                    action = 1;
                    break;

                case 3:
                    // Player position is read from stats[14] and stats[15]; the player box is
                    // taken as 24 by 43 pixels here.
                    direction = GameCanvas.directionTo(
                            player.stats[14],
                            player.stats[15],
                            posX,
                            posY);

                    // Goes up only if the move is clear and the monster's feet would still be more
                    // than 10 pixels below the player's box; when the way up is blocked it steps
                    // sideways toward the player instead.
                    if (posY + height - speed > 0
                            && world.level.tiles[world.tileIndex(
                            posX,
                            posY + height - speed)] > 0
                            && world.level.tiles[world.tileIndex(
                            posX + width,
                            posY + height - speed)] > 0) {
                        if (posY + height - speed
                                > player.stats[15] + 43 + 10) {
                            direction = 0;
                        }
                    } else if (posX - speed >= player.stats[14] + 24) {
                        direction = 3;
                    } else if (posX + width + speed
                            < player.stats[14]) {
                        direction = 1;
                    }

                    // The downward check runs second, so when both apply its choice replaces the
                    // first block's.
                    if (posY + height + speed
                            < world.mapHeight
                            && world.level.tiles[world.tileIndex(
                            posX,
                            posY + height + speed)] > 0
                            && world.level.tiles[world.tileIndex(
                            posX + width,
                            posY + height + speed)] > 0) {
                        if (posY + height + speed
                                < player.stats[15] + 43) {
                            direction = 2;
                        }
                    } else if (posX - speed >= player.stats[14] + 24) {
                        direction = 3;
                    } else if (posX + width + speed
                            < player.stats[14]) {
                        direction = 1;
                    }

                    if (!isNearPlayer(player)) {
                        state = 2;
                        speed = baseSpeed;
                        wander();
                    } else if (isInAttackRange(player)) {
                        speed = baseSpeed;
                        state = 5;
                    } else {
                        // Half of baseSpeed rounded up, applied twice: baseSpeed 4 gives 5 / 2 + 5
                        // % 2 = 3, so up to 6 pixels per frame.
                        speed = (byte)
                                ((baseSpeed + 1) / 2 + (baseSpeed + 1) % 2);
                        wander();
                        wander();
                    }
                    action = 1;
                    break;

                case 4:
                    speed = baseSpeed;
                    if (isInAttackRange(player) && player.stats[4] > 0) {
                        state = 5;
                    } else if (isNearPlayer(player) && player.stats[4] > 0) {
                        state = 3;
                    } else if (wanderSteps == 0) {
                        wanderSteps = (byte)
                                (GameMenu.tileSize / speed - 1);
                        byte roll;
                        if ((roll = (byte) world.randomInt(0, 4)) == 4) {
                            pauseTimer = (byte) world.randomInt(5, 7);
                            action = 0;
                        }
                        direction = roll;
                        wander();
                    } else {
                        wander();
                        wanderSteps--;
                    }
                    action = 1;
                    break;

                case 5:
                    // stats[16] set to 16, as the hit code does after action 6 or 20 lands, sends
                    // the monster back to chasing.
                    if (!isInAttackRange(player)
                            || player.stats[4] <= 0
                            || player.stats[16] == 16) {
                        state = 3;
                        break;
                    }

                    if (waitTimer != 0) {
                        action = 1;
                        waitTimer--;
                        break;
                    }

                    if (posX > player.stats[14]) {
                        direction = 3;
                    }

                    if (posX <= player.stats[14]) {
                        direction = 1;
                    }

                    // rangedChance is a percent chance of action 6; healChance is a percent chance
                    // of action 20, tested as a roll above 100 minus the chance.
                    if (rangedChance > 0
                            && world.randomInt(0, 100) < rangedChance) {
                        action = 6;
                        break;
                    }

                    if (healChance > 0
                            && world.randomInt(0, 100)
                            > 100 - healChance) {
                        action = 20;
                        break;
                    }

                    action = 3;
                    break;

                case 6:
                    // Actions 6 and 20 are left running until their sequence ends.
                    if ((action == 6 || action == 20)) {
                        break;
                    }

                    if (hitKind == 1) {
                        action = 19;
                        break;
                    }

                    if (hitKind == 2) {
                        action = 16;
                        break;
                    }

                    action = 4;
                    break;

                case 7:
                    action = 5;
                    break;
            }
        }

        // Recomputed from posY on every call, which undoes any lift left by action 16 in the last
        // frame.
        screenY = posY - world.cameraY;
        performAction(player);
        // While hitKind is 2, action 16 has already drawn the monster itself.
        if (hitKind != 2) {
            spriteRenderer.draw(
                    posX - world.cameraX,
                    posY - world.cameraY,
                    image,
                    animState,
                    direction == 3 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
        }

        applyHitToPlayer(player);

        // During a hit reaction the player's effect sequence 31 is drawn over the monster, 20
        // pixels down and mirrored when the player's stats[13] is 3.
        if (state == 6 && (action == 4 || action == 19 && animState[1] == 5)) {
            if (player.effectState[4] == 0) {
                if (player.effectState[1] != 31) {
                    player.anim.startSequence(31, 0, player.effectState);
                }

                player.anim.draw(
                        posX - world.cameraX,
                        posY - world.cameraY + 20,
                        player.sprite,
                        player.effectState,
                        player.stats[13] == 3 ? 2 : 0);
            }

            player.anim.advance(player.effectState);
        }
        // Actions 0 and 5 hold their current frame.
        if (!world.paused && action != 0 && action != 5) {
            spriteRenderer.advance(animState);
        }
        if ((action != 6 || action != 20) && spriteRenderer.isLast(animState)) {
            attackPending = false;
        }

        // The bar is 40 pixels wide at full health; health 30 of 60 fills 40 * 30 / 60 + 1 = 21
        // pixels, and maxHealth must not be zero.
        if (hitFlashTimer > 0 && isNearPlayer(player) && health > 0) {
            hitFlashTimer--;

            world.drawText(
                    name,
                    posX - world.cameraX + 20,
                    posY - world.cameraY - 23,
                    Graphics.HCENTER | Graphics.TOP,
                    16777215);

            world.graphics.setColor(1644054);
            world.graphics.fillRect(posX - world.cameraX, posY - world.cameraY - 5, 40, 4);
            world.graphics.setColor(14548992);
            world.graphics.fillRect(posX - world.cameraX,
                    posY - world.cameraY - 4,
                    40 * health / maxHealth + 1, 4);
            world.graphics.setColor(16749400);
            world.graphics.drawLine(
                    posX - world.cameraX,
                    posY - world.cameraY - 5,
                    posX - world.cameraX + 40 * health / maxHealth,
                    posY - world.cameraY - 5);
            world.graphics.setColor(9504262);
            world.graphics.drawLine(
                    posX - world.cameraX,
                    posY - world.cameraY - 2,
                    posX - world.cameraX + 40 * health / maxHealth,
                    posY - world.cameraY - 2);
        }
    }

    /**
     * Moves one step of speed pixels in the current direction when the tiles ahead are above zero
     * and the map edge is not crossed; if not, it picks a new direction at random and stays put
     * for that call.
     */
    private void wander() {
        switch (direction) {
            case 0:
                if (posY + height - speed > 0
                        && world.level.tiles[world.tileIndex(posX, posY + height - speed)] > 0
                        && world.level.tiles[world.tileIndex(posX + width, posY + height - speed)] > 0) {
                    posY -= speed;
                } else {
                    direction = (byte) world.randomInt(1, 3);
                }
                break;

            case 1:
                // Sideways moves test both the foot line and half height at the leading edge.
                if (posX + width + speed < world.mapWidth
                        && world.level.tiles[world.tileIndex(posX + width + speed, posY + height)] > 0
                        && world.level.tiles[world.tileIndex(posX + width + speed, posY + height / 2)] > 0) {
                    posX += speed;
                    break;
                }
                direction = (byte) (1 + world.randomInt(1, 3) % 4);
                break;

            case 2:
                if (posY + height + speed < world.mapHeight
                        && world.level.tiles[world.tileIndex(posX, posY + height + speed)] > 0
                        && world.level.tiles[world.tileIndex(posX + width, posY + height + speed)] > 0) {
                    posY += speed;
                } else {
                    direction = (byte) (2 + world.randomInt(1, 3) % 4);
                }
                break;

            case 3:
                if (posX > speed
                        && world.level.tiles[world.tileIndex(posX - speed, posY + height)] > 0
                        && world.level.tiles[world.tileIndex(posX - speed, posY + height / 2)] > 0) {
                    posX -= speed;
                } else {
                    direction = (byte) (3 - world.randomInt(1, 3));
                }
                break;
        }
    }

    public final boolean isOnScreen() {
        return GameCanvas.rectsOverlap(
                posX,
                posY,
                width,
                height,
                world.cameraX,
                world.cameraY,
                GameCanvas.screenWidth,
                GameCanvas.screenHeight);
    }

    /**
     * Overlap in screen coordinates between the monster box, widened by hitboxMargin on every
     * side, and the player's 24 by 43 box; a margin of 30 on a 40-wide monster gives a 100-wide
     * box.
     */
    private boolean isNearPlayer(Player player) {
        return GameCanvas.rectsOverlap(
                posX - world.cameraX - hitboxMargin,
                posY - world.cameraY - hitboxMargin,
                (hitboxMargin << 1) + width,
                (hitboxMargin << 1) + height,
                player.stats[14] - world.cameraX,
                player.stats[15] - world.cameraY,
                24,
                43);
    }

    /**
     * Compares thin strips near the feet: hitRadius 40 gives a 60 by 4 strip from 20 pixels left
     * of posX at three quarters height, tested against a 24 by 10 strip 32 pixels below the
     * player's position.
     */
    private boolean isInAttackRange(Player player) {
        return GameCanvas.rectsOverlap(
                posX - hitRadius / 2,
                posY + height * 3 / 4,
                hitRadius * 3 / 2,
                hitRadius / 10,
                player.stats[14],
                player.stats[15] + 32,
                24,
                10);
    }

    /**
     * Runs only in state 5 and tests the current frame's hitbox against the player's anchor box.
     * It can hit on every frame whose hitbox has a size and overlaps.
     */
    private void applyHitToPlayer(Player player) {
        if (state == 5) {
            if (direction != 2 && direction != 0) {
                // Writes into the shared hitbox row: facing right puts the box at x 12, and facing
                // left mirrors it to 12 minus its width.
                hitboxes[animState[3]][0] = direction == 3
                        ? (byte) (12 - hitboxes[animState[3]][2])
                        : (byte) 12;
            }
            if (hitboxes[animState[3]][2] > 0
                    && hitboxes[animState[3]][3] > 0
                    && GameCanvas.rectsOverlap(
                    posX - world.cameraX + hitboxes[animState[3]][0],
                    posY - world.cameraY + hitboxes[animState[3]][1],
                    hitboxes[animState[3]][2],
                    hitboxes[animState[3]][3],
                    player.stats[14] - world.cameraX
                            + player.anim.anchors[0],
                    player.stats[15] - world.cameraY
                            + player.anim.anchors[1],
                    player.anim.anchors[2],
                    player.anim.anchors[3])) {
                int damage;
                // Example: base 50 with a roll of 45, statBonuses[3] of 5, stats[11] of 10 and
                // stats[21] of 0 gives 30; any result below 1 becomes 1.
                if ((damage = world.randomInt(
                        baseDamage - 10,
                        baseDamage + 10)
                        - GameMenu.statBonuses[3]
                        - player.stats[11]
                        - player.stats[21])
                        < 1) {
                    damage = 1;
                }
                // Damage lands only while the player's stats[16] is 0, 1, 3 or 7, and only action
                // 3 uses the rolled value; other actions take damagePerHit.
                if (player.stats[16] == 3
                        || player.stats[16] == 1
                        || player.stats[16] == 0
                        || player.stats[16] == 7) {
                    if (action == 3) {
                        player.stats[4] -= damage;
                        player.stats[23] = damage;
                    } else {
                        player.stats[4] -= damagePerHit;
                        player.stats[23] = damagePerHit;
                    }
                    player.stats[24] = 12;
                }
                // Health is clamped at zero, but when stats[18] is 18 the player keeps 1.
                if (player.stats[4] <= 0) {
                    player.stats[4] = 0;
                    if (player.stats[18] == 18) {
                        player.stats[4] = 1;
                    }
                }

                if (player.stats[4] == 0) {
                    player.stats[16] = 5;
                } else {
                    if (player.stats[26] == 0) {
                        player.stats[26] = 1;
                    }

                    if (player.stats[16] == 3
                            || player.stats[16] == 1
                            || player.stats[16] == 0) {
                        // Close attacks set stats[16] to 4 only on even frames, while actions 6
                        // and 20 set it to 16, which makes state 5 drop back to chasing.
                        if (action != 6 && action != 20) {
                            if (world.frameCount % 2 == 0) {
                                player.stats[16] = 4;
                                player.stats[25] = 3;
                            }
                        } else {
                            player.stats[16] = 16;
                            player.stats[25] = 6;
                        }
                    } else if (player.stats[16] == 7) {
                        if (action != 6 && action != 20) {
                            player.stats[25] = 1;
                        } else {
                            player.stats[16] = 16;
                            player.stats[25] = 4;
                        }
                    }
                    if (player.stats[28] != 0) {
                        player.stats[28] = 0;
                    }
                }
            }
        }
    }
}

import javax.microedition.lcdui.Image;

public final class Monster {
    int posX;
    int posY;
    private int screenY;
    int hitFlashTimer;
    byte actionTimer;

    int[] animState;

    byte[][] hitboxes;
    byte[] effectData;

    byte aiState;
    byte state;
    byte action;
    byte direction;
    private byte attackCooldown;
    byte waitTimer;
    private byte pauseTimer;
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
    private boolean attackPending;
    int tileX;
    int tileY;

    TileMap spriteRenderer;

    private GameCanvas world;
    public Image image = null;
    byte fleeThreshold = 80;

    public Monster(GameCanvas world) {
        this.animState = new int[5];
        this.effectData = new byte[4];
        this.world = world;
        this.animState[1] = -1;
        this.animState[4] = -1;
    }

    private void performAction(Player player) {
        switch (action) {
            case 1:
                if (animState[1] != 2 + frameBase) {
                    spriteRenderer.startSequence(2 + frameBase, 0, animState);
                    return;
                }
                break;
            case 3:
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

                    if (health <= 0) {
                        aiState = 0;
                        state = 7;
                        return;
                    }
                    break;
                }

                aiState = 0;
                int roll;
                if ((roll = world.randomInt(0, 1)) == 0) {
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
                    if (actionTimer > 6 && player.animState[2] > 3) {
                        screenY -= 15;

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
                        aiState = 0;
                        state = 7;
                        return;
                    }
                    break;
                }

                aiState = 0;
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
                    switch (player.stats[13]) {
                        case 0:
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
                        aiState = 0;
                        state = 7;
                        return;
                    }
                    break;
                }

                aiState = 0;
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

    public final void update(Player player) {
        if (!world.paused && !attackPending) {
            Player playerCopy = player;
            Monster monsterCopy = this;
            switch (state) {
                case 1:
                    if (monsterCopy.isOnScreen()) {
                        monsterCopy.state = 2;
                    }
                    break;

                case 2:
                    if (!monsterCopy.isOnScreen()) {
                        monsterCopy.state = 1;
                    } else if (monsterCopy.isNearPlayer(playerCopy)) {
                        monsterCopy.state = 3;
                    } else if (monsterCopy.pauseTimer == 0) {
                        byte roll;
                        if ((roll = (byte) monsterCopy.world.randomInt(0, 4)) == 4) {
                            monsterCopy.pauseTimer = (byte) monsterCopy.world.randomInt(5, 7);
                            monsterCopy.action = 0;
                        }

                        monsterCopy.state = 4;
                        monsterCopy.speed = monsterCopy.baseSpeed;
                        monsterCopy.attackCooldown = (byte) (GameMenu.tileSize / monsterCopy.speed - 1);
                        monsterCopy.direction = roll;
                        monsterCopy.wander();
                    } else {
                        monsterCopy.pauseTimer--;
                    }
                    monsterCopy.action = 1;
                    break;

                case 3:
                    Player playerLocal = playerCopy;
                    Monster monsterLocal = monsterCopy;
                    monsterCopy.direction = GameCanvas.directionTo(
                            playerLocal.stats[14],
                            playerLocal.stats[15],
                            monsterLocal.posX,
                            monsterLocal.posY);

                    if (monsterLocal.posY + monsterLocal.height - monsterLocal.speed > 0
                            && monsterLocal.world.level.tiles[monsterLocal.world.tileIndex(
                            monsterLocal.posX,
                            monsterLocal.posY + monsterLocal.height - monsterLocal.speed)] > 0
                            && monsterLocal.world.level.tiles[monsterLocal.world.tileIndex(
                            monsterLocal.posX + monsterLocal.width,
                            monsterLocal.posY + monsterLocal.height - monsterLocal.speed)] > 0) {
                        if (monsterLocal.posY + monsterLocal.height - monsterLocal.speed
                                > playerLocal.stats[15] + 43 + 10) {
                            monsterLocal.direction = 0;
                        }
                    } else if (monsterLocal.posX - monsterLocal.speed >= playerLocal.stats[14] + 24) {
                        monsterLocal.direction = 3;
                    } else if (monsterLocal.posX + monsterLocal.width + monsterLocal.speed
                            < playerLocal.stats[14]) {
                        monsterLocal.direction = 1;
                    }

                    if (monsterLocal.posY + monsterLocal.height + monsterLocal.speed
                            < monsterLocal.world.mapHeight
                            && monsterLocal.world.level.tiles[monsterLocal.world.tileIndex(
                            monsterLocal.posX,
                            monsterLocal.posY + monsterLocal.height + monsterLocal.speed)] > 0
                            && monsterLocal.world.level.tiles[monsterLocal.world.tileIndex(
                            monsterLocal.posX + monsterLocal.width,
                            monsterLocal.posY + monsterLocal.height + monsterLocal.speed)] > 0) {
                        if (monsterLocal.posY + monsterLocal.height + monsterLocal.speed
                                < playerLocal.stats[15] + 43) {
                            monsterLocal.direction = 2;
                        }
                    } else if (monsterLocal.posX - monsterLocal.speed >= playerLocal.stats[14] + 24) {
                        monsterLocal.direction = 3;
                    } else if (monsterLocal.posX + monsterLocal.width + monsterLocal.speed
                            < playerLocal.stats[14]) {
                        monsterLocal.direction = 1;
                    }

                    if (!monsterCopy.isNearPlayer(playerCopy)) {
                        monsterCopy.state = 2;
                        monsterCopy.speed = monsterCopy.baseSpeed;
                        monsterCopy.wander();
                    } else if (monsterCopy.isInAttackRange(playerCopy)) {
                        monsterCopy.speed = monsterCopy.baseSpeed;
                        monsterCopy.state = 5;
                    } else {
                        monsterCopy.speed = (byte)
                                ((monsterCopy.baseSpeed + 1) / 2 + (monsterCopy.baseSpeed + 1) % 2);
                        monsterCopy.wander();
                        monsterCopy.wander();
                    }
                    monsterCopy.action = 1;
                    break;

                case 4:
                    monsterCopy.speed = monsterCopy.baseSpeed;
                    if (monsterCopy.isInAttackRange(playerCopy) && playerCopy.stats[4] > 0) {
                        monsterCopy.state = 5;
                    } else if (monsterCopy.isNearPlayer(playerCopy) && playerCopy.stats[4] > 0) {
                        monsterCopy.state = 3;
                    } else if (monsterCopy.attackCooldown == 0) {
                        monsterCopy.attackCooldown = (byte)
                                (GameMenu.tileSize / monsterCopy.speed - 1);
                        byte roll;
                        if ((roll = (byte) monsterCopy.world.randomInt(0, 4)) == 4) {
                            monsterCopy.pauseTimer = (byte) monsterCopy.world.randomInt(5, 7);
                            monsterCopy.action = 0;
                        }
                        monsterCopy.direction = roll;
                        monsterCopy.wander();
                    } else {
                        monsterCopy.wander();
                        monsterCopy.attackCooldown--;
                    }
                    monsterCopy.action = 1;
                    break;

                case 5:
                    if (!monsterCopy.isInAttackRange(playerCopy)
                            || playerCopy.stats[4] <= 0
                            || playerCopy.stats[16] == 16) {
                        monsterCopy.state = 3;
                        break;
                    }

                    if (monsterCopy.waitTimer != 0) {
                        monsterCopy.action = 1;
                        monsterCopy.waitTimer--;
                        break;
                    }

                    if (monsterCopy.posX > playerCopy.stats[14]) {
                        monsterCopy.direction = 3;
                    }

                    if (monsterCopy.posX <= playerCopy.stats[14]) {
                        monsterCopy.direction = 1;
                    }

                    if (monsterCopy.rangedChance > 0
                            && monsterCopy.world.randomInt(0, 100) < monsterCopy.rangedChance) {
                        monsterCopy.action = 6;
                        break;
                    }

                    if (monsterCopy.healChance > 0
                            && monsterCopy.world.randomInt(0, 100)
                            > 100 - monsterCopy.healChance) {
                        monsterCopy.action = 20;
                        break;
                    }

                    monsterCopy.action = 3;
                    break;

                case 6:
                    if ((monsterCopy.action == 6 || monsterCopy.action == 20)) {
                        break;
                    }

                    if (monsterCopy.aiState == 1) {
                        monsterCopy.action = 19;
                        break;
                    }

                    if (monsterCopy.aiState == 2) {
                        monsterCopy.action = 16;
                        break;
                    }

                    monsterCopy.action = 4;
                    break;

                case 7:
                    monsterCopy.action = 5;
                    break;
            }
        }

        screenY = posY - world.cameraY;
        performAction(player);
        if (aiState != 2) {
            spriteRenderer.draw(
                    posX - world.cameraX,
                    posY - world.cameraY,
                    image,
                    animState,
                    direction == 3 ? 2 : 0);
        }

        applyHitToPlayer(player);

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
        if (!world.paused && action != 0 && action != 5) {
            spriteRenderer.advance(animState);
        }
        if ((action != 6 || action != 20) && spriteRenderer.isLast(animState)) {
            attackPending = false;
        }

        if (hitFlashTimer > 0 && isNearPlayer(player) && health > 0) {
            hitFlashTimer--;

            world.drawText(
                    name,
                    posX - world.cameraX + 20,
                    posY - world.cameraY - 23,
                    17,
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

    private boolean isNearPlayer(Player playerCopy) {
        return GameCanvas.rectsOverlap(
                posX - world.cameraX - hitboxMargin,
                posY - world.cameraY - hitboxMargin,
                (hitboxMargin << 1) + width,
                (hitboxMargin << 1) + height,
                playerCopy.stats[14] - world.cameraX,
                playerCopy.stats[15] - world.cameraY,
                24,
                43);
    }

    private boolean isInAttackRange(Player playerCopy) {
        return GameCanvas.rectsOverlap(
                posX - hitRadius / 2,
                posY + height * 3 / 4,
                hitRadius * 3 / 2,
                hitRadius / 10,
                playerCopy.stats[14],
                playerCopy.stats[15] + 32,
                24,
                10);
    }

    private void applyHitToPlayer(Player playerCopy) {
        if (state == 5) {
            if (direction != 2 && direction != 0) {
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
                    playerCopy.stats[14] - world.cameraX
                            + playerCopy.anim.anchors[0],
                    playerCopy.stats[15] - world.cameraY
                            + playerCopy.anim.anchors[1],
                    playerCopy.anim.anchors[2],
                    playerCopy.anim.anchors[3])) {
                Player playerCopy2 = playerCopy;
                Monster monsterCopy = this;
                int damage;
                if ((damage = world.randomInt(
                        monsterCopy.baseDamage - 10,
                        monsterCopy.baseDamage + 10)
                        - GameMenu.statBonuses[3]
                        - playerCopy2.stats[11]
                        - playerCopy2.stats[21])
                        < 1) {
                    damage = 1;
                }
                if (playerCopy2.stats[16] == 3
                        || playerCopy2.stats[16] == 1
                        || playerCopy2.stats[16] == 0
                        || playerCopy2.stats[16] == 7) {
                    if (monsterCopy.action == 3) {
                        playerCopy2.stats[4] -= damage;
                        playerCopy2.stats[23] = damage;
                    } else {
                        playerCopy2.stats[4] -= monsterCopy.damagePerHit;
                        playerCopy2.stats[23] = monsterCopy.damagePerHit;
                    }
                    playerCopy2.stats[24] = 12;
                }
                if (playerCopy2.stats[4] <= 0) {
                    playerCopy2.stats[4] = 0;
                    if (playerCopy2.stats[18] == 18) {
                        playerCopy2.stats[4] = 1;
                    }
                }

                if (playerCopy2.stats[4] == 0) {
                    playerCopy2.stats[16] = 5;
                } else {
                    if (playerCopy2.stats[26] == 0) {
                        playerCopy2.stats[26] = 1;
                    }

                    if (playerCopy2.stats[16] == 3
                            || playerCopy2.stats[16] == 1
                            || playerCopy2.stats[16] == 0) {
                        if (monsterCopy.action != 6 && monsterCopy.action != 20) {
                            if (monsterCopy.world.frameCount % 2 == 0) {
                                playerCopy2.stats[16] = 4;
                                playerCopy2.stats[25] = 3;
                            }
                        } else {
                            playerCopy2.stats[16] = 16;
                            playerCopy2.stats[25] = 6;
                        }
                    } else if (playerCopy2.stats[16] == 7) {
                        if (monsterCopy.action != 6 && monsterCopy.action != 20) {
                            playerCopy2.stats[25] = 1;
                        } else {
                            playerCopy2.stats[16] = 16;
                            playerCopy2.stats[25] = 4;
                        }
                    }
                    if (playerCopy2.stats[28] != 0) {
                        playerCopy2.stats[28] = 0;
                    }
                }
            }
        }
    }
}

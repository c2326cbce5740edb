package game;

import app.j2me.game.Animation;
import java.util.Vector;

// Monster AI controller driving one enemy sprite against the player.
public final class MonsterBrain
{
    public Animation sprite;
    public boolean isBoss;
    private boolean facingRight = false; 
    private int idleTicks = 0;
    private int moveX, moveY;
    public String dropTable;
    public HealthBar healthBar;
    public int level;
    public int attack;
    public Animation shadow;
    public int defense;
    public static Vector instances = new Vector();
    public Animation icon;
    private int[] hitBox = new int[4];
    private static int idleState;
    private static int walkState;
    private static int chaseState;
    private static int strikeState;
    private static int recoverState;
    private static int dodgeLeftState;
    private static int dodgeRightState;
    private static int jumpState;
    private static int hookState;
    private static int hookReleaseState;
    private static int deathState;

    private static boolean initialized = true;

    public MonsterBrain(Animation sprite) {
        int idx;
        int n;
        this.sprite = sprite;
        if (sprite.boxes != null) {
            idx = 0;
            while (idx < sprite.boxes.length) {
                if (sprite.boxes[idx] != null) {
                    n = 0;
                    while (n < sprite.boxes[idx].length) {
                        if (sprite.boxes[idx][n][4] == 0) {
                            sprite.boxes[idx][n][0] = -13;
                            sprite.boxes[idx][n][1] = -6;
                            sprite.boxes[idx][n][2] = 26;
                            sprite.boxes[idx][n][3] = 8;
                            sprite.mirroredBoxes[idx][n][0] = -13;
                            sprite.mirroredBoxes[idx][n][1] = -6;
                            sprite.mirroredBoxes[idx][n][2] = 26;
                            sprite.mirroredBoxes[idx][n][3] = 8;
                        }
                        ++n;
                    }
                }
                ++idx;
            }
        }
        if (initialized) {
            initialized = false;
            idleState = sprite.findAction("ydzl");
            walkState = sprite.findAction("zl");
            chaseState = sprite.findAction("ptgj_1");
            strikeState = sprite.findAction("dd");
            recoverState = sprite.findAction("ddhzq");
            dodgeLeftState = sprite.findAction("bgj_1");
            dodgeRightState = sprite.findAction("bgj_2");
            jumpState = sprite.findAction("xhf");
            hookState = sprite.findAction("hk");
            hookReleaseState = sprite.findAction("hkhxl");
            deathState = sprite.findAction("xs");
        }
        sprite.playAction(idleState, 0);
        icon = sprite.copy();
        icon.playActionByName("drtx", 0);
    }

    public final void update(Battle hero) {
        int[] offset;
        int state = sprite.getAction();
        int stepX = 0, stepY = 0;
        boolean inRange = false;
        if (state == deathState) {
            MapScene.map.getLayer0Sprites().removeElement(shadow);
            if (sprite.isFinished()) {
                MapScene.map.getLayer0Sprites().removeElement(sprite);
                instances.removeElement(this);
                MapScene.spawnItemDrops(dropTable, sprite);
                MapScene.onEnemyKilled(sprite, level);
            }
        } else {
            if (Animation.abs(hero.sprite.posY - sprite.posY) < 20) {
                if (Animation.collides(hero.sprite, 6, sprite, 2, null)) {
                    MapScene.shakeTimer = 8;
                }
                if (MapScene.hero.cooldown == 0 || MapScene.hero.cooldown == 3) {
                    if (state != hookState && state != hookReleaseState) {
                        if (Animation.collides(hero.sprite, 1, sprite, 2, hitBox)) {
                            if (state != dodgeLeftState && state != dodgeRightState && state != jumpState && state != strikeState) {
                                if (Animation.randomInt(0, 100) < 50) {
                                    sprite.playAction(dodgeLeftState, 1);
                                } else {
                                    sprite.playAction(dodgeRightState, 1);
                                }
                                inRange = true;
                            }
                        } else if (Animation.collides(hero.sprite, 3, sprite, 2, hitBox)) {
                            if (state != strikeState) {
                                sprite.playAction(strikeState, 1);
                                inRange = true;
                            }
                        } else if (Animation.collides(hero.sprite, 4, sprite, 2, hitBox)) {
                            inRange = true;
                            sprite.playAction(hookState, 1);
                        } else if (Animation.collides(hero.sprite, 5, sprite, 2, hitBox)) {
                            if (state != jumpState) {
                                sprite.playAction(jumpState, 1);
                                inRange = true;
                            }
                        }
                    } else if (Animation.collides(hero.sprite, 1, sprite, 2, hitBox)) {
                        inRange = true;
                    } else if (Animation.collides(hero.sprite, 3, sprite, 2, hitBox)) {
                        inRange = true;
                    } else if (Animation.collides(hero.sprite, 4, sprite, 2, hitBox)) {
                        inRange = true;
                        if (state == hookReleaseState) {
                            sprite.playAction(hookState, 1);
                        } else {
                            // restart the hook action and skip back to the frame it was on
                            int savedFrame = sprite.getSeqIndex();
                            sprite.playAction(hookState, 0);
                            sprite.playAction(hookState, 1);
                            int i = 0;
                            while (i < savedFrame) {
                                sprite.advance();
                                ++i;
                            }
                        }
                    } else if (Animation.collides(hero.sprite, 5, sprite, 2, hitBox)) {
                        inRange = true;
                    }
                }
                if (inRange && state != strikeState) {
                    System.currentTimeMillis();
                    if (MapScene.hero.lastHitPoint == null) {
                        MapScene.hero.lastHitPoint = new int[]{
                            hitBox[0] + hitBox[2] / 2,
                            hitBox[1] + hitBox[3] / 2
                        };
                    }
                    MapScene.hero.cooldown = 3;
                    MapScene.hero.sprite.setDelay(MapScene.hero.cooldown - 1);
                    int dmg = hero.computeDamage(defense);
                    if (hero.rollCritical(sprite.posX, hitBox[1] + hitBox[3] / 2)) {
                        dmg = hero.computeCritDamage(defense);
                    }
                    MapScene.hero.gainMp(2);
                    healthBar.damage(dmg);
                    if (healthBar.isEmpty() && (state == dodgeLeftState || state == dodgeRightState)) {
                        sprite.playAction(strikeState, 1);
                    }
                    MapScene.spawnProjectiles(
                        hitBox[0] + hitBox[2] / 2,
                        hitBox[1] + hitBox[3] / 2,
                        sprite
                    );
                }
            }
            if (state == dodgeLeftState || state == dodgeRightState) {
                if (healthBar.isEmpty()) {
                    sprite.playAction(strikeState, 1);
                } else if (sprite.isFinished()) {
                    sprite.playAction(walkState, 0);
                }
            } else if (state == jumpState) {
                if (sprite.isFinished()) {
                    if (healthBar.isEmpty()) {
                        sprite.playAction(deathState, 2);
                    } else {
                        sprite.playAction(recoverState, 1);
                    }
                }
            } else if (state == hookState) {
                if (sprite.isFinished()) {
                    sprite.playAction(hookReleaseState, 1);
                }
            } else if (state == hookReleaseState) {
                if (sprite.isFinished()) {
                    sprite.playAction(strikeState, 1);
                }
            } else if (state == strikeState) {
                if (sprite.isFinished()) {
                    if (healthBar.isEmpty()) {
                        sprite.playAction(deathState, 2);
                    } else {
                        sprite.playAction(recoverState, 1);
                    }
                }
            } else if (state == recoverState) {
                if (sprite.isFinished()) {
                    sprite.playAction(walkState, 0);
                    idleTicks = 0;
                }
            } else if (state == walkState || state == idleState) {
                if (Animation.abs(hero.sprite.posY - sprite.posY) < 10
                    && Animation.abs(hero.sprite.posX - sprite.posX) < 60) {
                    moveY = 0;
                    if (Animation.abs(hero.sprite.posX - sprite.posX) < 40) {
                        if (sprite.posX < hero.sprite.posX) {
                            moveX = -4;
                        } else {
                            moveX = 4;
                        }
                    } else {
                        sprite.playAction(chaseState, 1);
                    }
                } else if (++idleTicks > 10) {
                    int roll;
                    moveY = 0;
                    moveX = 0;
                    idleTicks = 0;
                    if (Animation.abs(hero.sprite.posY - sprite.posY) < 120
                        && Animation.abs(hero.sprite.posX - sprite.posX) < 120) {
                        if (sprite.posY < hero.sprite.posY) {
                            moveY = 4;
                        } else {
                            moveY = -4;
                        }
                        if (sprite.posX < hero.sprite.posX) {
                            moveX = 4;
                        } else {
                            moveX = -4;
                        }
                        sprite.playAction(walkState, 0);
                    } else {
                        sprite.playAction(walkState, 0);
                        if ((roll = Animation.randomInt(0, 20)) == 0) {
                            moveY = -4;
                        } else if (roll == 1) {
                            moveY = 4;
                        } else if (roll == 2) {
                            moveX = -4;
                        } else if (roll == 3) {
                            moveX = 4;
                        } else if (roll == 4) {
                            moveX = -4;
                            moveY = -4;
                        } else if (roll == 5) {
                            moveX = 4;
                            moveY = -4;
                        } else if (roll == 6) {
                            moveX = 4;
                            moveY = 4;
                        } else if (roll == 7) {
                            moveX = -4;
                            moveY = 4;
                        } else {
                            sprite.playAction(idleState, 0);
                        }
                    }
                }
                stepY = moveY;
                stepX = moveX;
            }
            if (state == chaseState) {
                if (Animation.abs(hero.sprite.posY - sprite.posY) < 20) {
                    if (Animation.collides(hero.sprite, 2, sprite, 6, null)) {
                        MapScene.shakeTimer = 8;
                    }
                    // the monster's strike lands on the player
                    if (Animation.collides(hero.sprite, 2, sprite, 1, hitBox)) {
                        hero.takeHit(((attack << 3) - (hero.getDefense() << 1)) / 10,
                            hitBox[0] + hitBox[2] / 2,
                            hitBox[1] + hitBox[3] / 2);
                    }
                }
                if (sprite.isFinished()) {
                    sprite.playAction(walkState, 0);
                }
            }
            offset = sprite.getOffset();
            stepX += offset[0];
            stepY += offset[1];
            sprite.posX += stepX;
            if (stepX != 0
                && (MapScene.map.checkCollision(sprite, 0, null) == 0
                    || MapScene.collidesWithObstacle(sprite)
                    || sprite.posX < 30
                    || sprite.posX > MapScene.map.getMapWidth() - 30)) {
                sprite.posX -= stepX;
            }
            sprite.posY += stepY;
            if (stepY != 0
                && (MapScene.map.checkCollision(sprite, 0, null) == 0
                    || MapScene.collidesWithObstacle(sprite)
                    || sprite.posY < 0
                    || sprite.posY > MapScene.map.getMapHeight())) {
                sprite.posY -= stepY;
            }
            if (state != strikeState && state != deathState && state != dodgeLeftState
                && state != dodgeRightState && state != jumpState
                && state != hookState && state != hookReleaseState) {
                boolean faceRight = hero.sprite.posX < sprite.posX;
                facingRight = faceRight;
                sprite.flipped = !faceRight;
            }
        }
    }
}

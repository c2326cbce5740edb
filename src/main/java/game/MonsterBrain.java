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
    private static int ydzlState;
    private static int zlState;
    private static int ptgj1State;
    private static int ddState;
    private static int ddhzqState;
    private static int bgj1State;
    private static int bgj2State;
    private static int xhfState;
    private static int hkState;
    private static int hkhxlState;
    private static int xsState;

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
            ydzlState = sprite.findAction("ydzl");
            zlState = sprite.findAction("zl");
            ptgj1State = sprite.findAction("ptgj_1");
            ddState = sprite.findAction("dd");
            ddhzqState = sprite.findAction("ddhzq");
            bgj1State = sprite.findAction("bgj_1");
            bgj2State = sprite.findAction("bgj_2");
            xhfState = sprite.findAction("xhf");
            hkState = sprite.findAction("hk");
            hkhxlState = sprite.findAction("hkhxl");
            xsState = sprite.findAction("xs");
        }
        sprite.playAction(ydzlState, 0);
        icon = sprite.copy();
        icon.playActionByName("drtx", 0);
    }

    public final void update(Battle hero) {
        int[] offset;
        int state = sprite.getAction();
        int stepX = 0, stepY = 0;
        boolean inRange = false;
        if (state == xsState) {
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
                    if (state != hkState && state != hkhxlState) {
                        if (Animation.collides(hero.sprite, 1, sprite, 2, hitBox)) {
                            if (state != bgj1State && state != bgj2State && state != xhfState && state != ddState) {
                                if (Animation.randomInt(0, 100) < 50) {
                                    sprite.playAction(bgj1State, 1);
                                } else {
                                    sprite.playAction(bgj2State, 1);
                                }
                                inRange = true;
                            }
                        } else if (Animation.collides(hero.sprite, 3, sprite, 2, hitBox)) {
                            if (state != ddState) {
                                sprite.playAction(ddState, 1);
                                inRange = true;
                            }
                        } else if (Animation.collides(hero.sprite, 4, sprite, 2, hitBox)) {
                            inRange = true;
                            sprite.playAction(hkState, 1);
                        } else if (Animation.collides(hero.sprite, 5, sprite, 2, hitBox)) {
                            if (state != xhfState) {
                                sprite.playAction(xhfState, 1);
                                inRange = true;
                            }
                        }
                    } else if (Animation.collides(hero.sprite, 1, sprite, 2, hitBox)) {
                        inRange = true;
                    } else if (Animation.collides(hero.sprite, 3, sprite, 2, hitBox)) {
                        inRange = true;
                    } else if (Animation.collides(hero.sprite, 4, sprite, 2, hitBox)) {
                        inRange = true;
                        if (state == hkhxlState) {
                            sprite.playAction(hkState, 1);
                        } else {
                            // restart the hook action and skip back to the frame it was on
                            int savedFrame = sprite.getSeqIndex();
                            sprite.playAction(hkState, 0);
                            sprite.playAction(hkState, 1);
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
                if (inRange && state != ddState) {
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
                    if (healthBar.isEmpty() && (state == bgj1State || state == bgj2State)) {
                        sprite.playAction(ddState, 1);
                    }
                    MapScene.spawnProjectiles(
                        hitBox[0] + hitBox[2] / 2,
                        hitBox[1] + hitBox[3] / 2,
                        sprite
                    );
                }
            }
            if (state == bgj1State || state == bgj2State) {
                if (healthBar.isEmpty()) {
                    sprite.playAction(ddState, 1);
                } else if (sprite.isFinished()) {
                    sprite.playAction(zlState, 0);
                }
            } else if (state == xhfState) {
                if (sprite.isFinished()) {
                    if (healthBar.isEmpty()) {
                        sprite.playAction(xsState, 2);
                    } else {
                        sprite.playAction(ddhzqState, 1);
                    }
                }
            } else if (state == hkState) {
                if (sprite.isFinished()) {
                    sprite.playAction(hkhxlState, 1);
                }
            } else if (state == hkhxlState) {
                if (sprite.isFinished()) {
                    sprite.playAction(ddState, 1);
                }
            } else if (state == ddState) {
                if (sprite.isFinished()) {
                    if (healthBar.isEmpty()) {
                        sprite.playAction(xsState, 2);
                    } else {
                        sprite.playAction(ddhzqState, 1);
                    }
                }
            } else if (state == ddhzqState) {
                if (sprite.isFinished()) {
                    sprite.playAction(zlState, 0);
                    idleTicks = 0;
                }
            } else if (state == zlState || state == ydzlState) {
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
                        sprite.playAction(ptgj1State, 1);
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
                        sprite.playAction(zlState, 0);
                    } else {
                        sprite.playAction(zlState, 0);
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
                            sprite.playAction(ydzlState, 0);
                        }
                    }
                }
                stepY = moveY;
                stepX = moveX;
            }
            if (state == ptgj1State) {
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
                    sprite.playAction(zlState, 0);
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
            if (state != ddState && state != xsState && state != bgj1State
                && state != bgj2State && state != xhfState
                && state != hkState && state != hkhxlState) {
                boolean faceRight = hero.sprite.posX < sprite.posX;
                facingRight = faceRight;
                sprite.flipped = !faceRight;
            }
        }
    }
}

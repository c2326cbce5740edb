/*
 * Runs one enemy per frame as an animation-driven state machine. Each frame handles the hero's
 * hits on the monster, then the state transitions, the random attack or movement choice, the
 * monster's hits on the hero, and finally an axis-by-axis move with collision rollback. The action
 * indices are static and resolved from the first sprite built, so every monster shares them.
 * activeMonsters and the MapScene layers hold the live monsters, and a monster removes itself from
 * both once its death animation ends. healthBar must be set before update is called.
 */
package game;

import java.util.Vector;

import app.j2me.game.Animation;

/**
 * 怪物实体：包含 AI、攻击逻辑、状态切换以及与英雄的交互处理。
 */
public final class Monster {
    /**
     * Holds the live monsters. A monster removes itself here once its death animation has
     * finished.
     */
    public static Vector activeMonsters = new Vector();
    private static int stateIdle;
    private static int stateWalk;
    private static int stateAttackA;
    private static int stateAttackB;
    private static int stateAttackC;
    private static int stateAttackD;
    private static int stateHurt;
    private static int stateRecover;
    private static int stateDodgeA;
    private static int stateDodgeB;
    private static int stateSpecial;
    private static int stateGrab;
    private static int stateGrabHold;
    private static int stateDead;
    /**
     * Cleared by the first constructor call, so the action indices below are looked up once and
     * then reused for every monster, whatever sprite it has.
     */
    private static boolean initialized = true;
    public boolean isBoss;
    public Animation sprite;
    public Animation icon;
    public Animation shadow;
    public int level;
    public int attack;
    public int defense;
    private boolean facingLeft = false;
    private int idleTicks = 0;
    private int velocityX;
    private int velocityY;
    public String dropTable;
    public HealthBar healthBar;
    /**
     * Out parameter for Animation.collides. After a hit it holds the overlap rectangle as x, y,
     * width and height, and its centre is used for hit points and effects.
     */
    private int[] hitBox = new int[4];

    public Monster(Animation animation) {
        //未设置的碰撞盒使用默认尺寸
        this.sprite = animation;
        if (this.sprite.boxes != null) {
            for (int i = 0; i < this.sprite.boxes.length; i++) {
                if (this.sprite.boxes[i] != null) {
                    for (int j = 0; j < this.sprite.boxes[i].length; j++) {
                        // Any box whose fifth slot is 0 gets a default rectangle of -13,-6,26,8 in
                        // both the normal and the mirrored tables, so every frame has a usable
                        // box.
                        if (this.sprite.boxes[i][j][4] == 0) {
                            this.sprite.boxes[i][j][0] = -13;
                            this.sprite.boxes[i][j][1] = -6;
                            this.sprite.boxes[i][j][2] = 26;
                            this.sprite.boxes[i][j][3] = 8;
                            this.sprite.mirroredBoxes[i][j][0] = -13;
                            this.sprite.mirroredBoxes[i][j][1] = -6;
                            this.sprite.mirroredBoxes[i][j][2] = 26;
                            this.sprite.mirroredBoxes[i][j][3] = 8;
                        }
                    }
                }
            }
        }
        if (initialized) {
            initialized = false;
            stateIdle = this.sprite.findAction("ydzl"); //待机
            stateWalk = this.sprite.findAction("zl"); //走路
            stateAttackA = this.sprite.findAction("ptgj_1"); //攻击1
            stateAttackB = this.sprite.findAction("ptgj_2"); //攻击2
            stateAttackC = this.sprite.findAction("ptgj_3"); //攻击3
            stateAttackD = this.sprite.findAction("cz");
            stateHurt = this.sprite.findAction("dd"); //倒地
            stateRecover = this.sprite.findAction("ddhzq");
            stateDodgeA = this.sprite.findAction("bgj_1");
            stateDodgeB = this.sprite.findAction("bgj_2");
            stateSpecial = this.sprite.findAction("xhf");
            stateGrab = this.sprite.findAction("hk");
            stateGrabHold = this.sprite.findAction("hkhxl");
            stateDead = this.sprite.findAction("xs"); //死亡
        }
        this.sprite.playAction(stateIdle, 0);
        // The icon is a copy of the sprite, so it can play its own action without changing the
        // sprite's frame.
        icon = this.sprite.copy();
        icon.playActionByName("drtx", 0);
    }

    /**
     * 每帧更新怪物逻辑：处理 AI 决策、攻击判定与位移。
     */
    public final void update(Battle battle) {
        // action is read once per frame, so every state change made below takes effect only in the
        // next update call.
        int action = sprite.getAction();
        int moveX = 0;
        int moveY = 0;
        if (action != stateDead) {
            // Hits from the hero count only when the two are within 20 pixels vertically.
            if (Animation.abs(battle.game.posY - sprite.posY) < 20) {
                if (Animation.collides(battle.game, 6, sprite, 2, null)) {
                    MapScene.shakeTimer = 8;
                }

                boolean isCollideHit = false;
                // Hits land only while the hero's cooldown is 0 or 3. Setting it to 3 below lets
                // every monster struck in the same frame take the hit.
                if (MapScene.hero.cooldown == 0 || MapScene.hero.cooldown == 3) {
                    if ((action == stateGrab || action == stateGrabHold)) {
                        //抓取持续
                        if (Animation.collides(battle.game, 1, sprite, 2, hitBox)) {
                            isCollideHit = true;
                        } else if (Animation.collides(battle.game, 3, sprite, 2, hitBox)) {
                            isCollideHit = true;
                        } else if (Animation.collides(battle.game, 4, sprite, 2, hitBox)) {
                            // A type-4 hit during a grab restarts the grab. From the hold state it
                            // starts from the beginning; otherwise the grab is replayed and
                            // advanced back to its current frame index.
                            int seqIndex = sprite.getSeqIndex();
                            if (action == stateGrabHold) {
                                sprite.playAction(stateGrab, 1);
                            } else {
                                // 重新播放并恢复到原来的帧
                                sprite.playAction(stateGrab, 0);
                                sprite.playAction(stateGrab, 1);
                                for (int k = 0; k < seqIndex; ++k) {
                                    sprite.advance();
                                }
                            }
                            isCollideHit = true;
                        } else if (Animation.collides(battle.game, 5, sprite, 2, hitBox)) {
                            isCollideHit = true;
                        }
                    } else if (Animation.collides(battle.game, 1, sprite, 2, hitBox)) {
                        if (!(action == stateDodgeA || action == stateDodgeB
                                || action == stateSpecial || action == stateHurt)) {
                            // Chooses one of the two dodge reactions at random, about half the
                            // time each, unless the monster is already reacting.
                            if (Animation.randomInt(0, 100) < 50) {
                                sprite.playAction(stateDodgeA, 1);
                            } else {
                                sprite.playAction(stateDodgeB, 1);
                            }
                            isCollideHit = true;
                        }

                    } else if (Animation.collides(battle.game, 3, sprite, 2, hitBox)) {
                        if (action != stateHurt) {
                            sprite.playAction(stateHurt, 1);
                            isCollideHit = true;
                        }
                    } else if (Animation.collides(battle.game, 4, sprite, 2, hitBox)) {
                        sprite.playAction(stateGrab, 1);
                        isCollideHit = true;
                    } else if (Animation.collides(battle.game, 5, sprite, 2, hitBox)) {
                        if (action != stateSpecial) {
                            sprite.playAction(stateSpecial, 1);
                            isCollideHit = true;
                        }
                    }
                }

                // Uses the state from the start of the frame, so a monster that was already down
                // takes no damage, while one knocked down by this very hit still does.
                if (isCollideHit &&
                        action != stateHurt) {
                    System.currentTimeMillis();
                    // Only the first hit point is recorded; later hits leave it alone until
                    // something else clears it.
                    if (MapScene.hero.lastHitPoint == null) {
                        MapScene.hero.lastHitPoint = new int[]{hitBox[0] + hitBox[2] / 2,
                                hitBox[1] + hitBox[3] / 2};
                    }
                    MapScene.hero.cooldown = 3;
                    MapScene.hero.game.setDelay(MapScene.hero.cooldown - 1);
                    int damage = battle.computeDamage(defense);
                    if (battle.rollCritical(sprite.posX,
                            hitBox[1] + hitBox[3] / 2)) {
                        // A critical hit replaces the normal damage instead of adding to it, and
                        // it also shakes the screen.
                        damage = battle.computeCritDamage(defense);
                        MapScene.shakeTimer = 8;
                    }
                    MapScene.hero.gainMp(2);
                    healthBar.damage(damage);
                    // A dodge that empties the health bar switches at once to the down action, so
                    // the death check there can run.
                    if (healthBar.isEmpty()
                            && (action == stateDodgeA || action == stateDodgeB)) {
                        sprite.playAction(stateHurt, 1);
                    }
                    MapScene.spawnProjectiles(hitBox[0] + hitBox[2] / 2,
                            hitBox[1] + hitBox[3] / 2, sprite);
                }
            }

            // Dodge states skip the transition chain below: they go down when health is empty and
            // return to walking when the animation ends.
            if (action != stateDodgeA && action != stateDodgeB) {
                if (action == stateSpecial) {
                    if (sprite.isFinished()) {
                        if (healthBar.isEmpty()) {
                            //怪物死亡
                            sprite.playAction(stateDead, 2);
                        } else {
                            sprite.playAction(stateRecover, 1);
                        }
                    }
                } else if (action == stateGrab) {
                    if (sprite.isFinished()) {
                        sprite.playAction(stateGrabHold, 1);
                    }
                } else if (action == stateGrabHold) {
                    if (sprite.isFinished()) {
                        sprite.playAction(stateHurt, 1);
                    }
                } else if (action == stateHurt) {
                    if (sprite.getSeqIndex() == 1) {
                        //关键帧
                        moveX = facingLeft ? 30 : -30;
                    }
                    if (sprite.isFinished()) {
                        if (healthBar.isEmpty()) {
                            //怪物死亡
                            sprite.playAction(stateDead, 2);
                        } else {
                            sprite.playAction(stateRecover, 1);
                        }
                    }
                } else if (action == stateRecover) {
                    if (sprite.isFinished()) {
                        sprite.playAction(stateWalk, 0);
                        idleTicks = 0;
                    }
                } else if (action == stateWalk || action == stateIdle) {
                    boolean isAttack = false;
                    // An attack is chosen only when the hero is within 10 pixels vertically and 60
                    // horizontally, and is not already knocked down or getting up.
                    if (Animation.abs(battle.game.posY
                            - sprite.posY) < 10
                            && Animation.abs(battle.game.posX
                            - sprite.posX) < 60
                            && battle.game.getAction() != Battle.knockDownAction
                            && battle.game.getAction() != Battle.getUpAction) {
                        //英雄X Y座标在怪物攻击范围,同时英雄不在死亡或者受伤动作时
                        int roll = Animation.randomInt(0, 100);
                        // Each of the four attacks takes a band of 20 on the roll. A roll of 80 or
                        // more makes no attack this frame.
                        if (roll < 20) {//随机攻击 0-20
                            sprite.playAction(stateAttackA, 1);
                            isAttack = true;
                        } else if (roll < 40) {//随机攻击 20-40
                            sprite.playAction(stateAttackB, 1);
                            isAttack = true;
                        } else if (roll < 60) {//随机攻击 40-60
                            sprite.playAction(stateAttackC, 1);
                            isAttack = true;
                        } else if (roll < 80) {//随机攻击 60-80
                            sprite.playAction(stateAttackD, 1);
                            isAttack = true;
                        }
                    }
                    //没有触发攻击动作 待机次数大于10 开始按照规则移动
                    if (!isAttack && ++idleTicks > 10) {
                        velocityX = velocityY = 0;
                        idleTicks = 0;
                        if (Animation.abs(battle.game.posY
                                - sprite.posY) < 120
                                && Animation.abs(battle.game.posX
                                - sprite.posX) < 120) {
                            // Within 120 pixels on both axes the monster chases the hero: it
                            // always moves vertically toward the hero, and for rolls below 60 also
                            // horizontally.
                            if (sprite.posY < battle.game.posY) {
                                //怪物Y座标小于英雄Y座标 怪物向下移动
                                velocityY = 8;
                            } else {
                                velocityY = -8;
                            }

                            int moveRoll = Animation.randomInt(0, 100);
                            if (moveRoll < 60) {
                                if (sprite.posX < battle.game.posX) {
                                    //怪物X座标小于英雄X座标 怪物向右移动
                                    velocityX = 8;
                                } else {
                                    //其他情况 怪物向左移动
                                    velocityX = -8;
                                }
                            }
                            sprite.playAction(stateWalk, 0);
                        } else {
                            sprite.playAction(stateWalk, 0);

                            // Out of range, it wanders: values 0 to 7 pick one of eight
                            // directions, and the other 12 values leave it idle with zero
                            // velocity.
                            int throwValue = Animation.randomInt(0, 20);
                            if (throwValue == 0) {
                                velocityY = -8;
                            } else if (throwValue == 1) {
                                velocityY = 8;
                            } else if (throwValue == 2) {
                                velocityX = -8;
                            } else if (throwValue == 3) {
                                velocityX = 8;
                            } else if (throwValue == 4) {
                                velocityX = -8;
                                velocityY = -8;
                            } else if (throwValue == 5) {
                                velocityX = 8;
                                velocityY = -8;
                            } else if (throwValue == 6) {
                                velocityX = 8;
                                velocityY = 8;
                            } else if (throwValue == 7) {
                                velocityX = -8;
                                velocityY = 8;
                            } else {
                                //0、1、2、3、4、5、6、7都不满足 怪物待机
                                sprite.playAction(stateIdle, 0);
                            }
                        }
                    }
                    moveX = velocityX;
                    moveY = velocityY;
                }
            } else if (healthBar.isEmpty()) {
                sprite.playAction(stateHurt, 1);
            } else if (sprite.isFinished()) {
                sprite.playAction(stateWalk, 0);
            }

        } else {
            // The shadow is removed on every frame of the death animation, while the sprite stays
            // until the animation ends. Then the monster is unregistered, its drops are spawned
            // and the kill is reported.
            MapScene.map.getLayer0Sprites().removeElement(shadow);
            if (sprite.isFinished()) {
                MapScene.map.getLayer0Sprites().removeElement(sprite);
                activeMonsters.removeElement(this);
                //掉落物体
                MapScene.spawnItemDrops(dropTable, sprite);
                MapScene.onEnemyKilled(sprite, level);
            }
            // Returning here skips movement, the hit checks against the hero and the facing update
            // for dead monsters.
            return;
        }

        // Recovery counts as an attack here, so a monster getting up can still hit the hero.
        if (action == stateAttackA
                || action == stateAttackB
                || action == stateAttackC
                || action == stateAttackD
                || action == stateRecover) {
            if (Animation.abs(battle.game.posY
                    - sprite.posY) < 20
                    && battle.game.getAction() != Battle.knockDownAction
                    && battle.game.getAction() != Battle.getUpAction) {
                if (Animation.collides(battle.game, 2, sprite, 6, null)) {
                    MapScene.shakeTimer = 8;
                }
                if (Animation.collides(battle.game, 2, sprite, 1, hitBox)) {
                    // Damage is (attack*8 - defense*2)/10 with integer division; attack 10 against
                    // defense 5 gives (80-10)/10 = 7.
                    battle.takeHit(
                            (attack * 8 - battle.getDefense() * 2) / 10,
                            hitBox[0] + hitBox[2] / 2,
                            hitBox[1] + hitBox[3] / 2);
                    battle.game.playAction(
                            Battle.knockDownAction, 1);
                    battle.game.flipped = (battle.game.posX > sprite
                            .posX);
                }
            }

            // Returns to walking after any attack or the recovery animation finishes. This can
            // overwrite the walk that was already set from the recovery state.
            if (sprite.isFinished()) {
                sprite.playAction(stateWalk, 0);
            }
        }

        // The frame's own offset is added to the movement from AI or knockback before the move is
        // tried.
        int[] offset = sprite.getOffset();
        moveX += offset[0];
        moveY += offset[1];
        // Each axis is moved and checked on its own. A blocked X move is undone without cancelling
        // the Y move, so the monster slides along walls.
        sprite.posX += moveX;
        if (moveX != 0) {
            if (MapScene.map
                    .checkCollision(sprite, 0, null) == 0
                    || MapScene.collidesWithObstacle(sprite)
                    || sprite.posX < 30
                    || sprite.posX > MapScene.map
                    .getMapWidth() - 30) {
                // The move is undone when the map collision check returns 0, when an obstacle is
                // hit, or when the monster would come within 30 pixels of either map edge.
                sprite.posX -= moveX;
            }
        }

        sprite.posY += moveY;
        if (moveY != 0) {
            if (MapScene.map
                    .checkCollision(sprite, 0, null) == 0
                    || MapScene.collidesWithObstacle(sprite)
                    || sprite.posY < 0
                    || sprite.posY > MapScene.map
                    .getMapHeight()) {
                sprite.posY -= moveY;
            }
        }

        // Facing is frozen during reactions, so the knockback keeps the direction the monster had
        // before it was hit.
        if (action != stateDead
                && action != stateDodgeA
                && action != stateDodgeB
                && action != stateSpecial
                && action != stateGrab
                && action != stateGrabHold
                && action != stateHurt) {
            facingLeft = (battle.game.posX < sprite.posX);
            sprite.flipped = !facingLeft;
        }
    }
}

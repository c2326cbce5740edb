/*
 * Runs one enemy's per-frame behaviour through update(Battle). First, an enemy whose death
 * animation has finished is removed from the map, and its drops and kill callback fire. Otherwise
 * the hero's hit boxes are tested against the enemy's to apply damage and pick a reaction action.
 * A state machine keyed on the sprite's current action then chooses chase, shoot, projectile or
 * wander moves, and the sprite is moved with per-axis collision rollback. State is shared through
 * the static enemies list, static action indices taken from the first enemy built, and MapScene's
 * static map and hero.
 */
package game;

import app.j2me.game.Animation;
import app.j2me.game.Scene;
import java.util.Vector;

/**
 * 敌人实体（AI行为）
 * 功能：敌人动画播放、AI逻辑（追踪、攻击、死亡）、投射物、战斗判定
 */
public final class Enemy {

    // 所有敌人列表
    public static Vector enemies = new Vector();

    // 动作序列索引
    private static int idleFrame;
    private static int walkFrame;
    private static int shootFrame;
    private static int chaseFrame;
    private static int deadFrame;
    private static int recoverFrame;
    private static int attackFrame1;
    private static int attackFrame2;
    private static int skillFrame;
    private static int guardFrame;
    private static int guardHitFrame;
    private static int dieFrame;
    /**
     * Starts true and is cleared by the first constructor call, so the action indices come from
     * the first enemy's sprite and every later enemy assumes the same action layout.
     */
    private static boolean initialized = true;

    public boolean isBoss;              // 首领
    public Animation sprite;            // 主精灵
    public Animation icon;              // 血条头像
    public Animation shadow;            // 影子
    private Animation projectileSprite; // 投射物
    public int level;                   // 等级
    public int attack;                  // 攻击力
    public int defense;                 // 防御力
    private boolean facingLeft = false; // 朝向
    private int idleTicks = 0;          // 待机计时
    private int velocityX;              // X速度
    private int velocityY;              // Y速度
    public String dropTable;            // 掉落表
    public HealthBar healthBar;         // 生命条

    /**
     * Filled by the Animation.collides calls below, then read as x, y, width, height: centre x is
     * hitBox[0] + hitBox[2] / 2 and centre y is hitBox[1] + hitBox[3] / 2.
     */
    private int[] hitBox = new int[4];


    public Enemy(Animation sprite) {
        this.sprite = sprite;
        // 统一类型为 0 的判定框尺寸
        if (this.sprite.boxes != null) {
            // Rewrites the sprite's box arrays in place: every box whose type field [4] is 0
            // becomes the fixed rectangle (-13, -6, 26, 8), and so does its mirrored copy, so
            // facing doesn't change the enemy's ground footprint.
            for (int i = 0; i < this.sprite.boxes.length; ++i) {
                if (this.sprite.boxes[i] == null) continue;
                for (int j = 0; j < this.sprite.boxes[i].length; ++j) {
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
        // 首次初始化动作索引
        if (initialized) {
            initialized = false;
            idleFrame = this.sprite.findAction("ydzl");
            walkFrame = this.sprite.findAction("zl");
            shootFrame = this.sprite.findAction("ptgj_1");
            chaseFrame = this.sprite.findAction("ptgj_2");
            deadFrame = this.sprite.findAction("dd");
            recoverFrame = this.sprite.findAction("ddhzq");
            attackFrame1 = this.sprite.findAction("bgj_1");
            attackFrame2 = this.sprite.findAction("bgj_2");
            skillFrame = this.sprite.findAction("xhf");
            guardFrame = this.sprite.findAction("hk");
            guardHitFrame = this.sprite.findAction("hkhxl");
            dieFrame = this.sprite.findAction("xs");
        }
        // Every enemy starts idle, and the icon is a separate copy so that playing "drtx" on it
        // leaves the main sprite's action unchanged.
        this.sprite.playAction(idleFrame, 0);
        // 加载效果精灵
        this.icon = this.sprite.copy();
        this.icon.playActionByName("drtx", 0);
    }


    /**
     * 更新每帧逻辑
     *
     * @param hero 玩家英雄状态
     */
    public final void update(Battle hero) {
        // A snapshot taken once; all later checks compare against it even after playAction
        // switches the sprite this frame, so a reaction started during the hit phase is only
        // handled by the state machine on the next update.
        int currentAction = this.sprite.getAction();
        // 本帧的位移（仅走动/待机状态下取速度）
        int moveX = 0;
        int moveY = 0;

        // ===== 死亡处理 =====
        if (currentAction == dieFrame) {
            // 移除残影
            MapScene.map.getLayer0Sprites().removeElement(this.shadow);
            // While dying, only the shadow is removed each frame and the early return skips AI and
            // movement; when the animation finishes, the projectile, the sprite and this entry in
            // enemies go, then drops and the kill callback use the sprite's last position.
            if (this.sprite.isFinished()) {
                // 死亡动画结束，移除敌人
                MapScene.map.getLayer0Sprites().removeElement(this.projectileSprite);
                MapScene.map.getLayer0Sprites().removeElement(this.sprite);
                enemies.removeElement(this);
                MapScene.spawnItemDrops(this.dropTable, this.sprite);
                MapScene.onEnemyKilled(this.sprite, this.level);
            }
            return;
        }

        // ===== 与主角碰撞（仅Y轴较近时） =====
        if (Animation.abs(hero.game.posY - this.sprite.posY) < 20) {
            // 主角被敌人碰触 → 震动
            if (Animation.collides(hero.game, 6, this.sprite, 2, null))
                MapScene.shakeTimer = 8;

            boolean triggerAttack = false;

            // Hits register only while the hero's cooldown is 0 or 3; a hit sets it to 3, so other
            // enemies updated later in the same frame can still be hit by the same swing.
            if (MapScene.hero.cooldown == 0 || MapScene.hero.cooldown == 3) {
                // In either guard action, hero box types 1, 3 and 5 deal damage without changing
                // the action; type 4 restarts the guard but keeps its place in the sequence.
                if (currentAction == guardFrame || currentAction == guardHitFrame) {
                    if (Animation.collides(hero.game, 1, this.sprite, 2, this.hitBox)) {
                        triggerAttack = true;
                    } else if (Animation.collides(hero.game, 3, this.sprite, 2, this.hitBox)) {
                        triggerAttack = true;
                    } else if (Animation.collides(hero.game, 4, this.sprite, 2, this.hitBox)) {
                        if (currentAction == guardHitFrame) {
                            this.sprite.playAction(guardFrame, 1);
                        } else {
                            // 保留当前帧位置再切换动作
                            int savedSeq = this.sprite.getSeqIndex();
                            this.sprite.playAction(guardFrame, 0);
                            this.sprite.playAction(guardFrame, 1);
                            for (int s = 0; s < savedSeq; ++s)
                                this.sprite.advance();
                        }
                        triggerAttack = true;
                    } else if (Animation.collides(hero.game, 5, this.sprite, 2, this.hitBox)) {
                        triggerAttack = true;
                    }
                } else {
                    // 正常状态：判断四种攻击碰撞
                    if (Animation.collides(hero.game, 1, this.sprite, 2, this.hitBox)) {
                        if (currentAction != attackFrame1 &&
                            currentAction != attackFrame2 &&
                            currentAction != skillFrame &&
                            currentAction != deadFrame) {
                            // 随机选择受击动作
                            if (Animation.randomInt(0, 100) < 50)
                                this.sprite.playAction(attackFrame1, 1);
                            else
                                this.sprite.playAction(attackFrame2, 1);
                            triggerAttack = true;
                        }
                    } else if (Animation.collides(hero.game, 3, this.sprite, 2, this.hitBox)) {
                        if (currentAction != deadFrame) {
                            this.sprite.playAction(deadFrame, 1);
                            triggerAttack = true;
                        }
                    } else if (Animation.collides(hero.game, 4, this.sprite, 2, this.hitBox)) {
                        this.sprite.playAction(guardFrame, 1);
                        triggerAttack = true;
                    } else if (Animation.collides(hero.game, 5, this.sprite, 2, this.hitBox)
                            && currentAction != skillFrame) {
                        this.sprite.playAction(skillFrame, 1);
                        triggerAttack = true;
                    }
                }
            }

            // 处理受击效果
            if (triggerAttack && currentAction != deadFrame) {
                System.currentTimeMillis();
                // Recorded only if no point is stored yet; for example hitBox (10, 20, 8, 6) gives
                // the point (14, 23).
                if (MapScene.hero.lastHitPoint == null) {
                    MapScene.hero.lastHitPoint = new int[]{
                        this.hitBox[0] + this.hitBox[2] / 2,
                        this.hitBox[1] + this.hitBox[3] / 2
                    };
                }
                // 设置冷却（防攻击间隔）
                MapScene.hero.cooldown = 3;
                // Cooldown 3 gives a delay of 2.
                MapScene.hero.game.setDelay(MapScene.hero.cooldown - 1);
                // 计算伤害
                int damage = hero.computeDamage(this.defense);
                // 暴击计算
                if (hero.rollCritical(this.sprite.posX, this.hitBox[1] + this.hitBox[3] / 2)) {
                    damage = hero.computeCritDamage(this.defense);
                    MapScene.shakeTimer = 8;
                }
                MapScene.hero.gainMp(2);
                // 敌人受到伤害
                this.healthBar.damage(damage);
                // 生命耗尽且处于受击动作时倒地
                if (this.healthBar.isEmpty() && (currentAction == attackFrame1 || currentAction == attackFrame2)) {
                    this.sprite.playAction(deadFrame, 1);
                }
                MapScene.spawnProjectiles(this.hitBox[0] + this.hitBox[2] / 2,
                        this.hitBox[1] + this.hitBox[3] / 2, this.sprite);
            }
        }

        // ===== AI状态机 =====
        if (currentAction != attackFrame1 && currentAction != attackFrame2) {
            if (currentAction == skillFrame) {
                if (this.sprite.isFinished()) {
                    if (this.healthBar.isEmpty()) {
                        this.sprite.playAction(dieFrame, 2);
                    } else {
                        this.sprite.playAction(recoverFrame, 1);
                    }
                }
            } else if (currentAction == guardFrame) {
                if (this.sprite.isFinished()) {
                    this.sprite.playAction(guardHitFrame, 1);
                }
            } else if (currentAction == guardHitFrame) {
                if (this.sprite.isFinished()) {
                    this.sprite.playAction(deadFrame, 1);
                }
            } else if (currentAction == deadFrame) {
                if (this.sprite.isFinished()) {
                    if (this.healthBar.isEmpty()) {
                        this.sprite.playAction(dieFrame, 2);
                    } else {
                        this.sprite.playAction(recoverFrame, 1);
                    }
                }
            } else if (currentAction == recoverFrame) {
                if (this.sprite.isFinished()) {
                    this.sprite.playAction(walkFrame, 0);
                    this.idleTicks = 0;
                }
            } else if (currentAction == walkFrame || currentAction == idleFrame) {
                // 走动或待机状态
                boolean needRandomMove = false;
                // 检查是否需要追击/攻击
                if (Animation.abs(hero.game.posY - this.sprite.posY) < 10) {
                    this.velocityY = 0;
                    if (Animation.abs(hero.game.posX - this.sprite.posX) < 20) {
                        // 距离过近：后退
                        needRandomMove = true;
                        // Example: enemy at x 100 and hero at x 110 gives velocityX -4, moving
                        // away from the hero.
                        if (this.sprite.posX < hero.game.posX)
                            this.velocityX = -4;
                        else
                            this.velocityX = 4;
                    } else if (Animation.abs(hero.game.posX - this.sprite.posX) < 40) {
                        int rnd = Animation.randomInt(0, 100);
                        if (rnd < 80) {
                            this.sprite.playAction(shootFrame, 1);
                            needRandomMove = true;
                        }
                    } else {
                        int rnd = Animation.randomInt(0, 100);
                        if (this.projectileSprite == null && rnd < 40) {
                            this.sprite.playAction(chaseFrame, 1);
                            needRandomMove = true;
                        }
                    }
                }
                // 随机游荡
                if (!needRandomMove) {
                    ++this.idleTicks;
                    if (this.idleTicks > 10) {
                        this.velocityX = 0;
                        this.velocityY = 0;
                        this.idleTicks = 0;
                        // 靠近时朝主角移动
                        if (Animation.abs(hero.game.posY - this.sprite.posY) < 120 &&
                            Animation.abs(hero.game.posX - this.sprite.posX) < 120) {
                            if (this.sprite.posY < hero.game.posY)
                                this.velocityY = 4;
                            else
                                this.velocityY = -4;
                            int rnd = Animation.randomInt(0, 100);
                            if (rnd < 60) {
                                if (this.sprite.posX < hero.game.posX)
                                    this.velocityX = 4;
                                else
                                    this.velocityX = -4;
                            }
                            this.sprite.playAction(walkFrame, 0);
                        } else {
                            this.sprite.playAction(walkFrame, 0);
                            // Values 0 to 7 of the 20 pick one of eight directions (40% in all);
                            // the other 60% stop and idle, since both velocities were cleared
                            // above.
                            int rnd = Animation.randomInt(0, 20);
                            if (rnd == 0) {
                                this.velocityY = -4;
                            } else if (rnd == 1) {
                                this.velocityY = 4;
                            } else if (rnd == 2) {
                                this.velocityX = -4;
                            } else if (rnd == 3) {
                                this.velocityX = 4;
                            } else if (rnd == 4) {
                                this.velocityX = -4;
                                this.velocityY = -4;
                            } else if (rnd == 5) {
                                this.velocityX = 4;
                                this.velocityY = -4;
                            } else if (rnd == 6) {
                                this.velocityX = 4;
                                this.velocityY = 4;
                            } else if (rnd == 7) {
                                this.velocityX = -4;
                                this.velocityY = 4;
                            } else {
                                this.sprite.playAction(idleFrame, 0);
                            }
                        }
                    }
                }
                // Only walk and idle contribute AI velocity; every other action moves only by the
                // animation's own offset below.
                moveY = this.velocityY;
                moveX = this.velocityX;
            }
        } else if (this.healthBar.isEmpty()) {
            this.sprite.playAction(deadFrame, 1);
        } else if (this.sprite.isFinished()) {
            this.sprite.playAction(walkFrame, 0);
        }

        // ===== 攻击判定 =====
        if (currentAction == shootFrame) {
            if (Animation.abs(hero.game.posY - this.sprite.posY) < 20) {
                // 敌人碰触主角 → 震动
                if (Animation.collides(hero.game, 2, this.sprite, 6, null))
                    MapScene.shakeTimer = 8;
                // 击中主角
                if (Animation.collides(hero.game, 2, this.sprite, 1, this.hitBox)) {
                    // Damage is (attack × 8 − defense × 2) / 10 with integer division; for example
                    // attack 10 and defense 5 give (80 − 10) / 10 = 7.
                    hero.takeHit(((this.attack << 3) - (hero.getDefense() << 1)) / 10,
                            this.hitBox[0] + this.hitBox[2] / 2, this.hitBox[1] + this.hitBox[3] / 2);
                }
            }
            if (this.sprite.isFinished())
                this.sprite.playAction(walkFrame, 0);
        } else if (currentAction == chaseFrame) {
            // The projectile is a copy placed 36 units ahead on the facing side; flipped true
            // means it travels right. It is only launched on the frame the chase animation
            // finishes.
            if (this.sprite.isFinished()) {
                // 发射投射物
                this.projectileSprite = this.sprite.copy();
                this.projectileSprite.playActionByName("wqdz", 0);
                this.projectileSprite.posY = this.sprite.posY;
                if (this.facingLeft) {
                    this.projectileSprite.posX = this.sprite.posX - 36;
                    this.projectileSprite.flipped = false;
                } else {
                    this.projectileSprite.posX = this.sprite.posX + 36;
                    this.projectileSprite.flipped = true;
                }
                MapScene.map.getLayer0Sprites().addElement(this.projectileSprite);
                this.sprite.playAction(walkFrame, 0);
            }
        }

        // ===== 投射物移动和碰撞 =====
        if (this.projectileSprite != null) {
            // 移动投射物（flipped=true向右，false向左）
            if (this.projectileSprite.flipped) {
                // Moves 14 units per frame and is dropped on a hit within 10 units vertically, or
                // once its x leaves the range viewX to viewX + screenWidth.
                this.projectileSprite.posX += 14;
            } else {
                this.projectileSprite.posX -= 14;
            }
            // 投射物碰到主角
            if (Animation.abs(hero.game.posY - this.projectileSprite.posY) < 10 &&
                Animation.collides(hero.game, 2, this.projectileSprite, 1, this.hitBox)) {
                MapScene.map.getLayer0Sprites().removeElement(this.projectileSprite);
                this.projectileSprite = null;
                hero.takeHit(((this.attack << 3) - (hero.getDefense() << 1)) / 10,
                        this.hitBox[0] + this.hitBox[2] / 2, this.hitBox[1] + this.hitBox[3] / 2);
            } else if (this.projectileSprite.posX < MapScene.map.getViewX() ||
                       this.projectileSprite.posX > MapScene.map.getViewX() + Scene.screenWidth) {
                // 飞出屏幕
                MapScene.map.getLayer0Sprites().removeElement(this.projectileSprite);
                this.projectileSprite = null;
            }
        }

        // ===== 移动物理 =====
        int[] offset = this.sprite.getOffset();
        // The animation offset is added to the AI velocity. X and Y are applied and undone
        // separately, so a block on one axis still lets the enemy slide along the other.
        int speedX = moveX + offset[0];
        int speedY = moveY + offset[1];
        this.sprite.posX += speedX;

        if (speedX != 0) {
            // 碰到地图或障碍、越界时撤回
            int mapCollision = MapScene.map.checkCollision(this.sprite, 0, null);
            // Undoes the X step when checkCollision returns 0, when an obstacle overlaps, or when
            // x leaves the range 30 to mapWidth − 30.
            if (mapCollision == 0 || MapScene.collidesWithObstacle(this.sprite) ||
                    this.sprite.posX < 30 || this.sprite.posX > MapScene.map.getMapWidth() - 30) {
                this.sprite.posX -= speedX;
            }
        }

        this.sprite.posY += speedY;
        if (speedY != 0) {
            int mapCollision = MapScene.map.checkCollision(this.sprite, 0, null);
            // Vertical bounds are 0 to mapHeight with no margin, unlike the 30-unit margin on X.
            if (mapCollision == 0 || MapScene.collidesWithObstacle(this.sprite) ||
                    this.sprite.posY < 0 || this.sprite.posY > MapScene.map.getMapHeight()) {
                this.sprite.posY -= speedY;
            }
        }

        // ===== 朝向 =====
        if (currentAction != deadFrame && currentAction != dieFrame &&
            currentAction != attackFrame1 && currentAction != attackFrame2 &&
            currentAction != skillFrame && currentAction != guardFrame &&
            currentAction != guardHitFrame) {
            this.facingLeft = hero.game.posX < this.sprite.posX;
            this.sprite.flipped = !this.facingLeft;
        }
    }

}

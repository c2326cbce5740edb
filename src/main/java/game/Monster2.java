/*
 * Runs one melee enemy per instance as a per-frame state machine keyed on animation action
 * indices. The constructor fixes the sprite's type-0 collision boxes and starts the zl loop. The
 * first instance built also resolves every action index into shared statics. update is called once
 * per frame with the hero's battle state. It reacts to the hero's hit boxes, advances the current
 * action's transitions, lets attack actions hurt the hero, and then moves the sprite one axis at a
 * time with collision rollback. An instance leaves the static monsters vector once its xs action
 * finishes.
 */
package game;

import java.util.Vector;

import app.j2me.game.Animation;

public final class Monster2 {

    /**
     * Live monsters; update removes this instance once the xs action has finished playing.
     */
    public static Vector monsters = new Vector();

    /**
     * Action indices are looked up once from the first sprite and shared by every instance, so
     * every sprite given to this class must map these action names to the same indices.
     */
    private static int zlState;
    private static int ptgj1State;
    private static int ptgj2State;
    private static int ptgj3State;
    private static int ptgj4State;
    private static int ddState;
    private static int ddhzqState;
    private static int bgj1State;
    private static int bgj2State;
    private static int xhfState;
    private static int hkState;
    private static int hkhxlState;
    private static int xsState;
    /**
     * Cleared by the first constructor call, so the action lookups run only once.
     */
    private static boolean needsInit = true;

    public boolean isBoss;
    public Animation sprite;
    public Animation icon;
    public Animation shadow;
    public int level;
    public int attack;
    public int defense;
    /**
     * Whether the hero is to the left; updated only outside the reaction and xs actions, and it
     * sets the knock-back direction in dd.
     */
    private boolean facingLeft = false;

    /**
     * Counts zl frames; once it passes 10, a new walking direction is chosen.
     */
    private int idleCounter = 0;
    /**
     * The walking step per frame is 0 or ±8 on each axis, and it is kept between re-rolls.
     */
    private int dirX;
    private int dirY;
    public String dropTable;
    public HealthBar healthBar;
    /**
     * Filled by Animation.collides and read as x, y, width, height; the hit point is its centre,
     * for example {100, 40, 20, 10} gives (110, 45).
     */
    private int[] bounds = new int[4];

    public Monster2(Animation sprite) {
        this.sprite = sprite;
        // Every box whose fifth value is 0 is replaced by a fixed 26x8 rectangle from (-13, -6),
        // in both the normal and mirrored sets. It is centred on the sprite origin, so it matches
        // whichever way the sprite faces.
        if (this.sprite.boxes != null) {
            for (int i = 0; i < this.sprite.boxes.length; ++i) {
                if (this.sprite.boxes[i] == null) continue;
                for (int j = 0; j < this.sprite.boxes[i].length; ++j) {
                    if (this.sprite.boxes[i][j][4] != 0) continue;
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
        if (needsInit) {
            needsInit = false;
            Monster2.zlState = this.sprite.findAction("zl");
            Monster2.ptgj1State = this.sprite.findAction("ptgj_1");
            Monster2.ptgj2State = this.sprite.findAction("ptgj_2");
            Monster2.ptgj3State = this.sprite.findAction("ptgj_3");
            Monster2.ptgj4State = this.sprite.findAction("ptgj_4");
            Monster2.ddState = this.sprite.findAction("dd");
            Monster2.ddhzqState = this.sprite.findAction("ddhzq");
            Monster2.bgj1State = this.sprite.findAction("bgj_1");
            Monster2.bgj2State = this.sprite.findAction("bgj_2");
            Monster2.xhfState = this.sprite.findAction("xhf");
            Monster2.hkState = this.sprite.findAction("hk");
            Monster2.hkhxlState = this.sprite.findAction("hkhxl");
            Monster2.xsState = this.sprite.findAction("xs");
        }
        this.sprite.playAction(Monster2.zlState, 0);
        this.icon = this.sprite.copy();
        this.icon.playActionByName("drtx", 0);
    }

    public final void update(Battle heroState) {
        // n2 is the action at the start of the frame, and every test below compares against it, so
        // a playAction made this frame is only seen on the next frame.
        int n2 = this.sprite.getAction();
        int moveX = 0;
        int moveY = 0;
        // In xs the shadow is removed every frame; when the action ends, the sprite and instance
        // are removed, drops are spawned and the kill is reported. The early return skips all
        // other logic.
        if (n2 == Monster2.xsState) {
            MapScene.map.getLayer0Sprites().removeElement(this.shadow);
            if (this.sprite.isFinished()) {
                MapScene.map.getLayer0Sprites().removeElement(this.sprite);
                monsters.removeElement(this);
                MapScene.spawnItemDrops(this.dropTable, this.sprite);
                MapScene.onEnemyKilled(this.sprite, this.level);
            }
            return;
        }
        // The hero only interacts with this monster within 20 pixels of vertical distance.
        if (Animation.abs(heroState.game.posY - this.sprite.posY) < 20) {
            // Hero box type 6 against monster box type 2 only shakes the screen and does no
            // damage.
            if (Animation.collides(heroState.game, 6, this.sprite, 2, null)) {
                MapScene.shakeTimer = 8;
            }
            boolean hit = false;
            // Hits register only when the hero's cooldown is 0 or 3, and 3 is the value a
            // registered hit writes below.
            if (MapScene.hero.cooldown == 0 || MapScene.hero.cooldown == 3) {
                // Outside hk and hkhxl, hero box types 1, 3, 4 and 5 are tried in that order and
                // only the first overlap counts. Type 1 leads to bgj_1 or bgj_2 (50/50), type 3 to
                // dd, type 4 to hk, and type 5 to xhf.
                if (n2 != Monster2.hkState && n2 != Monster2.hkhxlState) {
                    if (Animation.collides(heroState.game, 1, this.sprite, 2, this.bounds)) {
                        // A type-1 hit is ignored while a reaction is already playing, so bgj, xhf
                        // and dd are not restarted by it.
                        if (n2 != Monster2.bgj1State && n2 != Monster2.bgj2State && n2 != Monster2.xhfState && n2 != Monster2.ddState) {
                            if (Animation.randomInt(0, 100) < 50) {
                                this.sprite.playAction(Monster2.bgj1State, 1);
                            } else {
                                this.sprite.playAction(Monster2.bgj2State, 1);
                            }
                            hit = true;
                        }
                    } else if (Animation.collides(heroState.game, 3, this.sprite, 2, this.bounds)) {
                        if (n2 != Monster2.ddState) {
                            this.sprite.playAction(Monster2.ddState, 1);
                            hit = true;
                        }
                    } else if (Animation.collides(heroState.game, 4, this.sprite, 2, this.bounds)) {
                        this.sprite.playAction(Monster2.hkState, 1);
                        hit = true;
                    } else if (Animation.collides(heroState.game, 5, this.sprite, 2, this.bounds) && n2 != Monster2.xhfState) {
                        this.sprite.playAction(Monster2.xhfState, 1);
                        hit = true;
                    }
                } else if (Animation.collides(heroState.game, 1, this.sprite, 2, this.bounds)) {
                    hit = true;
                } else if (Animation.collides(heroState.game, 3, this.sprite, 2, this.bounds)) {
                    hit = true;
                } else if (Animation.collides(heroState.game, 4, this.sprite, 2, this.bounds)) {
                    if (n2 == Monster2.hkhxlState) {
                        this.sprite.playAction(Monster2.hkState, 1);
                    } else {
                        // restart the knock-up action but keep the current frame
                        int frame = this.sprite.getSeqIndex();
                        this.sprite.playAction(Monster2.hkState, 0);
                        this.sprite.playAction(Monster2.hkState, 1);
                        for (int i = 0; i < frame; i++) {
                            this.sprite.advance();
                        }
                    }
                    hit = true;
                } else if (Animation.collides(heroState.game, 5, this.sprite, 2, this.bounds)) {
                    hit = true;
                }
            }
            // Hits recorded while the frame began in dd deal no damage. The first hit point is
            // kept until something clears lastHitPoint.
            if (hit && n2 != Monster2.ddState) {
                System.currentTimeMillis();
                if (MapScene.hero.lastHitPoint == null) {
                    MapScene.hero.lastHitPoint = new int[]{this.bounds[0] + this.bounds[2] / 2, this.bounds[1] + this.bounds[3] / 2};
                }
                // A hit sets cooldown to 3 and the hero's animation delay to 2 (cooldown minus
                // one).
                MapScene.hero.cooldown = 3;
                MapScene.hero.game.setDelay(MapScene.hero.cooldown - 1);
                int damage = heroState.computeDamage(this.defense);
                // A critical roll replaces the normal damage rather than adding to it, and it
                // shakes the screen.
                if (heroState.rollCritical(this.sprite.posX, this.bounds[1] + this.bounds[3] / 2)) {
                    damage = heroState.computeCritDamage(this.defense);
                    MapScene.shakeTimer = 8;
                }
                MapScene.hero.gainMp(2);
                this.healthBar.damage(damage);
                // Health emptied during bgj switches to dd at once; the dd and xhf endings below
                // then lead to xs.
                if (this.healthBar.isEmpty() && (n2 == Monster2.bgj1State || n2 == Monster2.bgj2State)) {
                    this.sprite.playAction(Monster2.ddState, 1);
                }
                MapScene.spawnProjectiles(this.bounds[0] + this.bounds[2] / 2, this.bounds[1] + this.bounds[3] / 2, this.sprite);
            }
        }
        // Transitions for every action except bgj, which is handled by the else branches at the
        // end of this chain.
        if (n2 != Monster2.bgj1State && n2 != Monster2.bgj2State) {
            // xhf and dd end in xs if health is empty and in ddhzq otherwise. hk leads to hkhxl,
            // and hkhxl leads to dd.
            if (n2 == Monster2.xhfState) {
                if (this.sprite.isFinished()) {
                    if (this.healthBar.isEmpty()) {
                        this.sprite.playAction(Monster2.xsState, 2);
                    } else {
                        this.sprite.playAction(Monster2.ddhzqState, 1);
                    }
                }
            } else if (n2 == Monster2.hkState) {
                if (this.sprite.isFinished()) {
                    this.sprite.playAction(Monster2.hkhxlState, 1);
                }
            } else if (n2 == Monster2.hkhxlState) {
                if (this.sprite.isFinished()) {
                    this.sprite.playAction(Monster2.ddState, 1);
                }
            } else if (n2 == Monster2.ddState) {
                // On sequence index 1 of dd, the monster is pushed 30 pixels away from the hero:
                // +30 when the hero is on its left, -30 otherwise.
                if (this.sprite.getSeqIndex() == 1) {
                    if (this.facingLeft) {
                        moveX = 30;
                    } else {
                        moveX = -30;
                    }
                }
                if (this.sprite.isFinished()) {
                    if (this.healthBar.isEmpty()) {
                        this.sprite.playAction(Monster2.xsState, 2);
                    } else {
                        this.sprite.playAction(Monster2.ddhzqState, 1);
                    }
                }
            } else if (n2 == Monster2.ddhzqState) {
                if (this.sprite.isFinished()) {
                    // ddhzq returns to zl and restarts the idle count, so a fresh direction comes
                    // only after another 11 frames.
                    this.sprite.playAction(Monster2.zlState, 0);
                    this.idleCounter = 0;
                }
            } else if (n2 == Monster2.zlState) {
                boolean attacked = false;
                // The monster attacks when within 10 pixels vertically and 60 horizontally of a
                // hero who is not knocked down or getting up. Rolls below 20, 40, 60 and 80 pick
                // ptgj_1 to ptgj_4 in turn; higher rolls leave it idle.
                if (Animation.abs(heroState.game.posY - this.sprite.posY) < 10 && Animation.abs(heroState.game.posX - this.sprite.posX) < 60
                        && heroState.game.getAction() != Battle.knockDownAction && heroState.game.getAction() != Battle.getUpAction) {
                    int roll = Animation.randomInt(0, 100);
                    if (roll < 20) {
                        this.sprite.playAction(Monster2.ptgj1State, 1);
                        attacked = true;
                    } else if (roll < 40) {
                        this.sprite.playAction(Monster2.ptgj2State, 1);
                        attacked = true;
                    } else if (roll < 60) {
                        this.sprite.playAction(Monster2.ptgj3State, 1);
                        attacked = true;
                    } else if (roll < 80) {
                        this.sprite.playAction(Monster2.ptgj4State, 1);
                        attacked = true;
                    }
                }
                // On the frame the counter passes 10, the direction is zeroed and re-rolled, and
                // the counter restarts.
                if (!attacked && ++this.idleCounter > 10) {
                    this.dirY = 0;
                    this.dirX = 0;
                    this.idleCounter = 0;
                    // Within 120 pixels on both axes, it always steps 8 vertically towards the
                    // hero and steps 8 horizontally towards the hero only on rolls below 60.
                    if (Animation.abs(heroState.game.posY - this.sprite.posY) < 120 && Animation.abs(heroState.game.posX - this.sprite.posX) < 120) {
                        // heroState is near: walk towards it
                        if (this.sprite.posY < heroState.game.posY) {
                            this.dirY = 8;
                        } else {
                            this.dirY = -8;
                        }
                        if (Animation.randomInt(0, 100) < 60) {
                            if (this.sprite.posX < heroState.game.posX) {
                                this.dirX = 8;
                            } else {
                                this.dirX = -8;
                            }
                        }
                        this.sprite.playAction(Monster2.zlState, 0);
                    } else {
                        // heroState is far: wander in a random direction
                        this.sprite.playAction(Monster2.zlState, 0);
                        // Rolls 0 to 7 pick one of eight directions; any other roll leaves both
                        // steps at 0, so the monster stands still.
                        int roll = Animation.randomInt(0, 20);
                        if (roll == 0) {
                            this.dirY = -8;
                        } else if (roll == 1) {
                            this.dirY = 8;
                        } else if (roll == 2) {
                            this.dirX = -8;
                        } else if (roll == 3) {
                            this.dirX = 8;
                        } else if (roll == 4) {
                            this.dirX = -8;
                            this.dirY = -8;
                        } else if (roll == 5) {
                            this.dirX = 8;
                            this.dirY = -8;
                        } else if (roll == 6) {
                            this.dirX = 8;
                            this.dirY = 8;
                        } else if (roll == 7) {
                            this.dirX = -8;
                            this.dirY = 8;
                        } else {
                            this.sprite.playAction(Monster2.zlState, 0);
                        }
                    }
                }
                // The last chosen direction applies on every zl frame, not only on re-roll frames.
                moveY = this.dirY;
                moveX = this.dirX;
            }
        } else if (this.healthBar.isEmpty()) {
            this.sprite.playAction(Monster2.ddState, 1);
        } else if (this.sprite.isFinished()) {
            this.sprite.playAction(Monster2.zlState, 0);
        }
        // The four attack actions and ddhzq can hurt the hero. They only do so when the hero is
        // within 20 pixels vertically and is not already knocked down or getting up.
        if (n2 == Monster2.ptgj1State || n2 == Monster2.ptgj2State || n2 == Monster2.ptgj3State || n2 == Monster2.ptgj4State || n2 == Monster2.ddhzqState) {
            if (Animation.abs(heroState.game.posY - this.sprite.posY) < 20 && heroState.game.getAction() != Battle.knockDownAction
                    && heroState.game.getAction() != Battle.getUpAction) {
                if (Animation.collides(heroState.game, 2, this.sprite, 6, null)) {
                    MapScene.shakeTimer = 8;
                }
                // Damage is (attack*8 - heroDefense*2)/10 with integer division; for example
                // attack 10 and defense 5 give (80 - 10)/10 = 7. The hero is then knocked down and
                // flipped according to its side of the monster.
                if (Animation.collides(heroState.game, 2, this.sprite, 1, this.bounds)) {
                    heroState.takeHit(((this.attack << 3) - (heroState.getDefense() << 1)) / 10, this.bounds[0] + this.bounds[2] / 2, this.bounds[1] + this.bounds[3] / 2);
                    heroState.game.playAction(Battle.knockDownAction, 1);
                    heroState.game.flipped = heroState.game.posX > this.sprite.posX;
                }
            }
            if (this.sprite.isFinished()) {
                this.sprite.playAction(Monster2.zlState, 0);
            }
        }
        // The animation's own offset is added to the step. Each axis is applied and tested
        // separately, so a blocked X move can still leave a Y move. A step is undone if
        // checkCollision returns 0, an obstacle is hit, or the position leaves the 30-pixel
        // horizontal margin or the map height.
        int[] offset = this.sprite.getOffset();
        int stepX = moveX + offset[0];
        int stepY = moveY + offset[1];
        this.sprite.posX += stepX;
        if (stepX != 0 && (MapScene.map.checkCollision(this.sprite, 0, null) == 0 || MapScene.collidesWithObstacle(this.sprite)
                || this.sprite.posX < 30 || this.sprite.posX > MapScene.map.getMapWidth() - 30)) {
            this.sprite.posX -= stepX;
        }
        this.sprite.posY += stepY;
        if (stepY != 0 && (MapScene.map.checkCollision(this.sprite, 0, null) == 0 || MapScene.collidesWithObstacle(this.sprite)
                || this.sprite.posY < 0 || this.sprite.posY > MapScene.map.getMapHeight())) {
            this.sprite.posY -= stepY;
        }
        // Facing is frozen during reactions and xs, so knock-back and the hit animations keep
        // their direction.
        if (n2 != Monster2.ddState && n2 != Monster2.xsState && n2 != Monster2.bgj1State && n2 != Monster2.bgj2State
                && n2 != Monster2.xhfState && n2 != Monster2.hkState && n2 != Monster2.hkhxlState) {
            this.facingLeft = heroState.game.posX < this.sprite.posX;
            this.sprite.flipped = !this.facingLeft;
        }
    }
}

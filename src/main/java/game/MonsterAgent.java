/*
 * Drives one melee monster per instance, once per frame, through update: it checks whether the
 * hero's attack boxes hit it, applies damage and a reaction action, steps a state machine of named
 * animation actions, chooses movement or an attack when idle, damages the hero during attack
 * actions, and then moves with collision and map-bound checks. The constructor must run first,
 * because the first construction fills the static action indices that every instance's update
 * compares against. Removal happens inside update: once the xs action finishes, the monster takes
 * itself out of the map's sprite layer and out of controllers.
 */
package game;

import app.j2me.game.Animation;
import java.util.Vector;

public final class MonsterAgent {
    /**
     * Static list shared by every instance; a monster removes itself here only after its xs action
     * finishes in update.
     */
    public static Vector controllers = new Vector();
    // Action indices shared by every monster of this kind, resolved once from the first sprite
    private static int ydzlState;
    private static int zlState;
    private static int ptgj1State;
    private static int ptgj2State;
    private static int ddState;
    private static int bgj1State;
    private static int bgj2State;
    private static int xhfState;
    private static int hkState;
    private static int hkhxlState;
    private static int xsState;
    private static int ddhzqState;
    private static int ptgj3State;
    /**
     * Starts true and is cleared by the first constructor, so every later monster reuses the
     * action indices looked up on the first sprite, even if its own sprite differs.
     */
    private static boolean initialized = true;

    public int level;
    /**
     * Handed to MapScene.spawnItemDrops when the xs action finishes.
     */
    public String dropTable;
    /**
     * Feeds the damage this monster deals during ptgj attack actions; see the formula in update.
     */
    public int attack;
    public Animation sprite;
    public Animation icon;
    public Animation shadow;
    public int defense;
    private boolean facingRight = false;
    /**
     * Counts update frames spent in zl or ydzl without the hero in close range; direction is
     * re-chosen only when it passes 10, so once every 11 such frames.
     */
    private int stuckCounter = 0;
    /**
     * Per-frame step on each axis, always -4, 0 or 4; it persists between frames and is applied
     * only while in zl or ydzl.
     */
    private int dirX;
    private int dirY;
    public HealthBar healthBar;
    public boolean isBoss;
    /**
     * Scratch array reused by every collides call that passes it, both when the hero hits this
     * monster and when this monster hits the hero; later code reads its centre as elements 0 and 2
     * for x, 1 and 3 for y.
     */
    private int[] hitBox = new int[4];

    public MonsterAgent(Animation anim) {
        this.sprite = anim;
        // Every box entry whose element 4 is 0 gets the same fixed rectangle in both the normal
        // and mirrored tables; its centre works out to (-13 + 26/2, -6 + 8/2) = (0, -2), so the
        // box sits on the sprite's x origin whichever way it faces.
        if (this.sprite.boxes != null) {
            for (int i = 0; i < this.sprite.boxes.length; i++) {
                if (this.sprite.boxes[i] != null) {
                    for (int j = 0; j < this.sprite.boxes[i].length; j++) {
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
            ydzlState = this.sprite.findAction("ydzl");
            zlState = this.sprite.findAction("zl");
            ptgj1State = this.sprite.findAction("ptgj_1");
            ptgj2State = this.sprite.findAction("ptgj_2");
            ddState = this.sprite.findAction("dd");
            ddhzqState = this.sprite.findAction("ddhzq");
            bgj1State = this.sprite.findAction("bgj_1");
            bgj2State = this.sprite.findAction("bgj_2");
            xhfState = this.sprite.findAction("xhf");
            hkState = this.sprite.findAction("hk");
            hkhxlState = this.sprite.findAction("hkhxl");
            xsState = this.sprite.findAction("xs");

            // The optional third attack is looked up only when the first sprite's name contains
            // "aj"; otherwise it stays -1, which update treats as having no third attack.
            if (this.sprite.getName().indexOf("aj") != -1) {
                ptgj3State = this.sprite.findAction("ptgj_3");
            } else {
                if (this.sprite.getName().indexOf("xh") != -1) {
                }
                ptgj3State = -1;
            }
        }

        this.sprite.playAction(ydzlState, 0);
        // The icon is a separate copy so that playing "drtx" on it does not change the action
        // shown on the sprite.
        this.icon = this.sprite.copy();
        this.icon.playActionByName("drtx", 0);
    }

    public final void update(Battle heroGame) {
        int curAction = this.sprite.getAction();
        int absDiffX = 0;
        int absDiffY = 0;

        // xs is the terminal action: the shadow is taken off layer 0 on each frame it plays, and
        // once it finishes the sprite, the controller entry, the drops and the kill notice are all
        // handled in the same call.
        if (curAction == xsState) {
            MapScene.map.getLayer0Sprites().removeElement(this.shadow);
            if (this.sprite.isFinished()) {
                MapScene.map.getLayer0Sprites().removeElement(this.sprite);
                controllers.removeElement(this);
                MapScene.spawnItemDrops(this.dropTable, this.sprite);
                MapScene.onEnemyKilled(this.sprite, this.level);
            }
        } else {
            // Hits in either direction are only tested when the hero and monster are within 20
            // vertically, so boxes that overlap on screen at different depths do not count.
            if (Animation.abs(heroGame.game.posY - this.sprite.posY) < 20) {
                if (Animation.collides(heroGame.game, 6, this.sprite, 2, null)) {
                    MapScene.shakeTimer = 8;
                }

                boolean hitApplied = false;
                // Hits are accepted when the hero's cooldown is 0 or 3, and a successful hit sets
                // it to 3, so any other check that runs while it is still 3 passes as well.
                if (MapScene.hero.cooldown == 0 || MapScene.hero.cooldown == 3) {
                    // During hk or hkhxl, any of box kinds 1, 3, 4 or 5 counts as a hit, but only
                    // kind 4 changes the action.
                    if (curAction == hkState || curAction == hkhxlState) {
                        if (Animation.collides(heroGame.game, 1, this.sprite, 2, hitBox)) {
                            hitApplied = true;
                        } else if (Animation.collides(heroGame.game, 3, this.sprite, 2, hitBox)) {
                            hitApplied = true;
                        } else if (Animation.collides(heroGame.game, 4, this.sprite, 2, hitBox)) {
                            if (curAction == hkhxlState) {
                                this.sprite.playAction(hkState, 1);
                            } else {
                                // Restart the launch action but keep the frame it had reached
                                int frameIndex = this.sprite.getSeqIndex();
                                this.sprite.playAction(hkState, 0);
                                this.sprite.playAction(hkState, 1);
                                for (int k = 0; k < frameIndex; k++) {
                                    this.sprite.advance();
                                }
                            }
                            hitApplied = true;
                        } else if (Animation.collides(heroGame.game, 5, this.sprite, 2, hitBox)) {
                            hitApplied = true;
                        }
                    } else if (Animation.collides(heroGame.game, 1, this.sprite, 2, hitBox)) {
                        // A reaction that is blocked because the monster is already in that
                        // reaction leaves hitApplied false, so no damage is dealt and no cooldown
                        // is set for that contact.
                        if (curAction != bgj1State && curAction != bgj2State && curAction != xhfState && curAction != ddState) {
                            if (Animation.randomInt(0, 100) < 50) {
                                this.sprite.playAction(bgj1State, 1);
                            } else {
                                this.sprite.playAction(bgj2State, 1);
                            }
                            hitApplied = true;
                        }
                    } else if (Animation.collides(heroGame.game, 3, this.sprite, 2, hitBox)) {
                        if (curAction != ddState) {
                            this.sprite.playAction(ddState, 1);
                            hitApplied = true;
                        }
                    } else if (Animation.collides(heroGame.game, 4, this.sprite, 2, hitBox)) {
                        this.sprite.playAction(hkState, 1);
                        hitApplied = true;
                    } else if (Animation.collides(heroGame.game, 5, this.sprite, 2, hitBox)) {
                        if (curAction != xhfState) {
                            this.sprite.playAction(xhfState, 1);
                            hitApplied = true;
                        }
                    }
                }

                if (hitApplied) {
                    // A hit that lands while the monster is in dd changes nothing here, so dd
                    // gives no damage, MP gain or cooldown.
                    if (curAction != ddState) {
                        System.currentTimeMillis();
                        // Only the first hit point is kept; later hits leave it alone until other
                        // code clears it back to null.
                        if (MapScene.hero.lastHitPoint == null) {
                            MapScene.hero.lastHitPoint = new int[]{hitBox[0] + hitBox[2] / 2, hitBox[1] + hitBox[3] / 2};
                        }

                        MapScene.hero.cooldown = 3;
                        MapScene.hero.game.setDelay(MapScene.hero.cooldown - 1);
                        int damageValue = heroGame.computeDamage(this.defense);
                        // A successful critical roll replaces the normal damage rather than adding
                        // to it.
                        if (heroGame.rollCritical(this.sprite.posX, hitBox[1] + hitBox[3] / 2)) {
                            damageValue = heroGame.computeCritDamage(this.defense);
                        }

                        MapScene.hero.gainMp(2);
                        this.healthBar.damage(damageValue);
                        // curAction is the action from the start of this frame, so this switch to
                        // dd only applies if the monster was already in bgj_1 or bgj_2 before the
                        // killing hit, not if the hit has just put it there.
                        if (this.healthBar.isEmpty() && (curAction == bgj1State || curAction == bgj2State)) {
                            this.sprite.playAction(ddState, 1);
                        }

                        MapScene.spawnProjectiles(hitBox[0] + hitBox[2] / 2, hitBox[1] + hitBox[3] / 2, this.sprite);
                    }

                }
            }

            // Transitions out of reaction actions happen only when isFinished reports the current
            // action is done: xhf and dd lead to xs when health is empty and to ddhzq otherwise;
            // hk leads to hkhxl, then to dd; ddhzq returns to zl with stuckCounter reset.
            if (curAction != bgj1State && curAction != bgj2State) {
                if (curAction == xhfState) {
                    if (this.sprite.isFinished()) {
                        if (this.healthBar.isEmpty()) {
                            this.sprite.playAction(xsState, 2);
                        } else {
                            this.sprite.playAction(ddhzqState, 1);
                        }
                    }
                } else if (curAction == hkState) {
                    if (this.sprite.isFinished()) {
                        this.sprite.playAction(hkhxlState, 1);
                    }
                } else if (curAction == hkhxlState) {
                    if (this.sprite.isFinished()) {
                        this.sprite.playAction(ddState, 1);
                    }
                } else if (curAction == ddState) {
                    if (this.sprite.isFinished()) {
                        if (this.healthBar.isEmpty()) {
                            this.sprite.playAction(xsState, 2);
                        } else {
                            this.sprite.playAction(ddhzqState, 1);
                        }
                    }
                } else if (curAction == ddhzqState) {
                    if (this.sprite.isFinished()) {
                        this.sprite.playAction(zlState, 0);
                        this.stuckCounter = 0;
                    }
                } else if (curAction == zlState || curAction == ydzlState) {
                    int diffYToHero = Animation.abs(heroGame.game.posY - this.sprite.posY);
                    int diffXToHero = Animation.abs(heroGame.game.posX - this.sprite.posX);
                    // In close range the monster either steps away or attacks; within 30
                    // horizontally, dirX points away from the hero, for example -4 when the
                    // monster is left of the hero, so it opens the gap to between 30 and 45 before
                    // attacking.
                    if (diffYToHero < 10 && diffXToHero < 45) {
                        this.dirY = 0;
                        if (Animation.abs(heroGame.game.posX - this.sprite.posX) < 30) {
                            if (this.sprite.posX < heroGame.game.posX) {
                                this.dirX = -4;
                            } else {
                                this.dirX = 4;
                            }
                        } else {
                            // Rolls below 30 pick ptgj_1 and rolls from 30 to 59 pick ptgj_2;
                            // higher rolls pick ptgj_3 when it exists, and otherwise split again
                            // at 80 between ptgj_1 and ptgj_2.
                            int attackChoice = Animation.randomInt(0, 100);
                            if (attackChoice < 30) {
                                this.sprite.playAction(ptgj1State, 1);
                            } else if (attackChoice < 60) {
                                this.sprite.playAction(ptgj2State, 1);
                            } else if (ptgj3State < 0) {
                                if (attackChoice < 80) {
                                    this.sprite.playAction(ptgj1State, 1);
                                } else {
                                    this.sprite.playAction(ptgj2State, 1);
                                }
                            } else {
                                this.sprite.playAction(ptgj3State, 1);
                            }
                        }
                    } else {
                        ++this.stuckCounter;
                        if (this.stuckCounter > 10) {
                            // Both steps are cleared before re-choosing, so in the wander branch a
                            // single-axis pick such as randDir 0 moves along y only.
                            this.dirY = 0;
                            this.dirX = 0;
                            this.stuckCounter = 0;
                            // Within 120 on both axes the monster heads diagonally toward the
                            // hero; farther away it picks one of eight directions for randDir 0 to
                            // 7, and any other value leaves it standing in ydzl.
                            if (Animation.abs(heroGame.game.posY - this.sprite.posY) < 120 && Animation.abs(heroGame.game.posX - this.sprite.posX) < 120) {
                                if (this.sprite.posY < heroGame.game.posY) {
                                    this.dirY = 4;
                                } else {
                                    this.dirY = -4;
                                }

                                if (this.sprite.posX < heroGame.game.posX) {
                                    this.dirX = 4;
                                } else {
                                    this.dirX = -4;
                                }

                                this.sprite.playAction(zlState, 0);
                            } else {
                                this.sprite.playAction(zlState, 0);
                                int randDir = Animation.randomInt(0, 20);
                                if (randDir == 0) {
                                    this.dirY = -4;
                                } else if (randDir == 1) {
                                    this.dirY = 4;
                                } else if (randDir == 2) {
                                    this.dirX = -4;
                                } else if (randDir == 3) {
                                    this.dirX = 4;
                                } else if (randDir == 4) {
                                    this.dirX = -4;
                                    this.dirY = -4;
                                } else if (randDir == 5) {
                                    this.dirX = 4;
                                    this.dirY = -4;
                                } else if (randDir == 6) {
                                    this.dirX = 4;
                                    this.dirY = 4;
                                } else if (randDir == 7) {
                                    this.dirX = -4;
                                    this.dirY = 4;
                                } else {
                                    this.sprite.playAction(ydzlState, 0);
                                }
                            }
                        }
                    }

                    // Only zl and ydzl feed the stored step into movement; every other action
                    // moves by the animation offset alone.
                    absDiffX = this.dirX;
                    absDiffY = this.dirY;
                }
            } else if (this.healthBar.isEmpty()) {
                this.sprite.playAction(ddState, 1);
            } else if (this.sprite.isFinished()) {
                this.sprite.playAction(zlState, 0);
            }

            if (curAction == ptgj1State || curAction == ptgj2State || curAction == ptgj3State) {
                if (Animation.abs(heroGame.game.posY - this.sprite.posY) < 20) {
                    if (Animation.collides(heroGame.game, 2, this.sprite, 6, null)) {
                        MapScene.shakeTimer = 8;
                    }

                    if (Animation.collides(heroGame.game, 2, this.sprite, 1, this.hitBox)) {
                        // Damage to the hero is (attack × 8 - heroDefense × 2) / 10 with integer
                        // division; attack 10 and defense 5 give (80 - 10) / 10 = 7, and attack 1
                        // with defense 10 gives -12 / 10 = -1.
                        heroGame.takeHit(((this.attack << 3) - heroGame.getDefense() * 2) / 10, this.hitBox[0] + this.hitBox[2] / 2, this.hitBox[1] + this.hitBox[3] / 2);
                    }
                }

                if (this.sprite.isFinished()) {
                    this.sprite.playAction(zlState, 0);
                }
            }

            // The action's own offset is added to the chosen step, so attack or reaction frames
            // can move the monster even when dirX and dirY are 0.
            int[] offset = this.sprite.getOffset();
            absDiffX += offset[0];
            absDiffY += offset[1];
            // x and y are moved and checked separately, so a move blocked on one axis still keeps
            // the other axis; a diagonal step into a wall therefore slides along it.
            this.sprite.posX += absDiffX;
            boolean isBlocked;
            if (absDiffX != 0) {
                // A checkCollision result of 0 counts as blocked; the x position is also kept
                // within 30 of either map edge.
                isBlocked = MapScene.map.checkCollision(this.sprite, 0, null) == 0;
                if (isBlocked || MapScene.collidesWithObstacle(this.sprite) || this.sprite.posX < 30 || this.sprite.posX > MapScene.map.getMapWidth() - 30) {
                    this.sprite.posX -= absDiffX;
                }
            }

            this.sprite.posY += absDiffY;
            if (absDiffY != 0) {
                isBlocked = MapScene.map.checkCollision(this.sprite, 0, null) == 0;
                // The y position is allowed from 0 up to the map height inclusive.
                if (isBlocked || MapScene.collidesWithObstacle(this.sprite) || this.sprite.posY < 0 || this.sprite.posY > MapScene.map.getMapHeight()) {
                    this.sprite.posY -= absDiffY;
                }
            }

            // Facing is frozen during dd, xs and every hit or launch reaction, so the monster
            // keeps the direction it had when the reaction began.
            if (curAction != ddState && curAction != xsState && curAction != bgj1State && curAction != bgj2State && curAction != xhfState && curAction != hkState && curAction != hkhxlState) {
                if (heroGame.game.posX < this.sprite.posX) {
                    this.facingRight = true;
                } else {
                    this.facingRight = false;
                }

                // flipped is set when the hero is to the right or at the same x.
                this.sprite.flipped = !this.facingRight;
            }

        }
    }
}

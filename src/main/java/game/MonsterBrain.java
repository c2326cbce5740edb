/*
 * Runs one enemy per instance: each call to update reads the sprite's current action, reacts to
 * overlap between the player's boxes and the monster's boxes, then advances a small action state
 * machine and moves the sprite. Action indices are static and are looked up once, from the first
 * sprite constructed, so every later monster relies on the same indices. The player's hit damages
 * the monster through healthBar and updates shared hero state in MapScene, while the monster's own
 * strike calls back into Battle. Death removes the sprite from the map and from instances, then
 * spawns drops and reports the kill.
 */
package game;

import app.j2me.game.Animation;
import java.util.Vector;

// Monster AI controller driving one enemy sprite against the player.
public final class MonsterBrain
{
    public Animation body;
    public boolean isBoss;
    private boolean facingRight = false; 
    private int idleTicks = 0;
    /**
     * Current walk direction in pixels per tick; it persists between ticks, so the monster keeps
     * drifting until the wander logic picks a new direction.
     */
    private int moveX, moveY;
    public String dropTable;
    public HealthBar healthBar;
    public int level;
    public int attack;
    public Animation shadow;
    public int defense;
    /**
     * Registry of live monsters; an instance removes itself here once its death action finishes.
     */
    public static Vector instances = new Vector();
    public Animation icon;
    /**
     * Output rectangle written by Animation.collides; the code reads indices 0 to 3 as x, y, width
     * and height, and uses its centre as the impact point.
     */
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

    /**
     * Set to false by the first constructor, so the action indices below are resolved only once,
     * from that first sprite.
     */
    private static boolean initialized = true;

    public MonsterBrain(Animation sprite) {
        int idx;
        int n;
        body = sprite;
        // Every box whose fifth entry is 0 is forced to the rectangle at -13,-6 sized 26 by 8, in
        // both normal and mirrored tables, so all monsters share one footprint for that box kind.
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
        // Later sprites skip this lookup and reuse these indices, which only match if their action
        // lists line up with the first sprite's.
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
        // The icon is a separate copy, so playing its own action here leaves the body's idle
        // action untouched.
        icon = sprite.copy();
        icon.playActionByName("drtx", 0);
    }

    public final void update(Battle game) {
        int[] offset;
        // The action is sampled once; branches below compare against this value, so an action
        // started earlier in the same tick only takes effect on the next call.
        int state = body.getAction();
        int stepX = 0, stepY = 0;
        boolean inRange = false;
        if (state == deathState) {
            // The shadow is removed on every dying tick, but the body stays on the map until the
            // death action finishes.
            MapScene.map.getLayer0Sprites().removeElement(shadow);
            if (body.isFinished()) {
                MapScene.map.getLayer0Sprites().removeElement(body);
                instances.removeElement(this);
                MapScene.spawnItemDrops(dropTable, body);
                MapScene.onEnemyKilled(body, level);
            }
        } else {
            // Combat in both directions only happens when the two are within 20 pixels vertically,
            // giving the fight a depth band.
            if (Animation.abs(game.game.posY - body.posY) < 20) {
                if (Animation.collides(game.game, 6, body, 2, null)) {
                    MapScene.shakeTimer = 8;
                }
                // The player's boxes are tested only when the hero's cooldown is 0 or 3; a hit
                // sets it to 3 below, so with that value the player keeps hitting on later ticks.
                if (MapScene.hero.cooldown == 0 || MapScene.hero.cooldown == 3) {
                    if (state != hookState && state != hookReleaseState) {
                        // Player box kinds 1, 3, 4 and 5 are tried in order against monster box 2,
                        // and the first overlap picks the reaction: a random dodge, a strike, a
                        // hook, or a jump.
                        if (Animation.collides(game.game, 1, body, 2, hitBox)) {
                            if (state != dodgeLeftState && state != dodgeRightState && state != jumpState && state != strikeState) {
                                if (Animation.randomInt(0, 100) < 50) {
                                    body.playAction(dodgeLeftState, 1);
                                } else {
                                    body.playAction(dodgeRightState, 1);
                                }
                                inRange = true;
                            }
                        } else if (Animation.collides(game.game, 3, body, 2, hitBox)) {
                            if (state != strikeState) {
                                body.playAction(strikeState, 1);
                                inRange = true;
                            }
                        } else if (Animation.collides(game.game, 4, body, 2, hitBox)) {
                            inRange = true;
                            body.playAction(hookState, 1);
                        } else if (Animation.collides(game.game, 5, body, 2, hitBox)) {
                            // Each reaction is skipped if already playing, so a repeated hit of
                            // the same kind doesn't restart the action or count as a new hit.
                            if (state != jumpState) {
                                body.playAction(jumpState, 1);
                                inRange = true;
                            }
                        }
                    } else if (Animation.collides(game.game, 1, body, 2, hitBox)) {
                        inRange = true;
                    } else if (Animation.collides(game.game, 3, body, 2, hitBox)) {
                        inRange = true;
                    } else if (Animation.collides(game.game, 4, body, 2, hitBox)) {
                        inRange = true;
                        if (state == hookReleaseState) {
                            body.playAction(hookState, 1);
                        } else {
                            // restart the hook action and skip back to the frame it was on
                            int savedFrame = body.getSeqIndex();
                            body.playAction(hookState, 0);
                            body.playAction(hookState, 1);
                            // Advancing savedFrame times puts the restarted hook back on the frame
                            // it had reached, so the hook lasts longer without a visible jump.
                            int i = 0;
                            while (i < savedFrame) {
                                body.advance();
                                ++i;
                            }
                        }
                    } else if (Animation.collides(game.game, 5, body, 2, hitBox)) {
                        inRange = true;
                    }
                }
                // Nothing is done while the monster is in its strike action, even if a box
                // overlapped this tick.
                if (inRange && state != strikeState) {
                    System.currentTimeMillis();
                    // The impact point is the hitBox centre; for a box at 10,20 sized 30 by 8 it
                    // is 25,24. An existing point is left as it is.
                    if (MapScene.hero.lastHitPoint == null) {
                        MapScene.hero.lastHitPoint = new int[]{
                            hitBox[0] + hitBox[2] / 2,
                            hitBox[1] + hitBox[3] / 2
                        };
                    }
                    MapScene.hero.cooldown = 3;
                    MapScene.hero.game.setDelay(MapScene.hero.cooldown - 1);
                    // Damage is computed against this monster's defense and replaced by the
                    // critical amount when the crit roll at the impact height succeeds.
                    int dmg = game.computeDamage(defense);
                    if (game.rollCritical(body.posX, hitBox[1] + hitBox[3] / 2)) {
                        dmg = game.computeCritDamage(defense);
                    }
                    MapScene.hero.gainMp(2);
                    healthBar.damage(dmg);
                    // A monster emptied mid-dodge is moved straight into its strike action; the
                    // strike branch below turns that into death once it finishes.
                    if (healthBar.isEmpty() && (state == dodgeLeftState || state == dodgeRightState)) {
                        body.playAction(strikeState, 1);
                    }
                    MapScene.spawnProjectiles(
                        hitBox[0] + hitBox[2] / 2,
                        hitBox[1] + hitBox[3] / 2,
                        body
                    );
                }
            }
            // Action transitions once the current action finishes: dodge to walk, jump or strike
            // to death or recover depending on health, hook to hook release to strike, and recover
            // to walk.
            if (state == dodgeLeftState || state == dodgeRightState) {
                if (healthBar.isEmpty()) {
                    body.playAction(strikeState, 1);
                } else if (body.isFinished()) {
                    body.playAction(walkState, 0);
                }
            } else if (state == jumpState) {
                if (body.isFinished()) {
                    if (healthBar.isEmpty()) {
                        body.playAction(deathState, 2);
                    } else {
                        body.playAction(recoverState, 1);
                    }
                }
            } else if (state == hookState) {
                if (body.isFinished()) {
                    body.playAction(hookReleaseState, 1);
                }
            } else if (state == hookReleaseState) {
                if (body.isFinished()) {
                    body.playAction(strikeState, 1);
                }
            } else if (state == strikeState) {
                if (body.isFinished()) {
                    if (healthBar.isEmpty()) {
                        body.playAction(deathState, 2);
                    } else {
                        body.playAction(recoverState, 1);
                    }
                }
            } else if (state == recoverState) {
                if (body.isFinished()) {
                    body.playAction(walkState, 0);
                    idleTicks = 0;
                }
            } else if (state == walkState || state == idleState) {
                // Close to the player (under 10 pixels vertically, under 60 horizontally) the
                // monster steps 4 pixels away when under 40 apart, otherwise starts its chase
                // attack.
                if (Animation.abs(game.game.posY - body.posY) < 10
                    && Animation.abs(game.game.posX - body.posX) < 60) {
                    moveY = 0;
                    if (Animation.abs(game.game.posX - body.posX) < 40) {
                        if (body.posX < game.game.posX) {
                            moveX = -4;
                        } else {
                            moveX = 4;
                        }
                    } else {
                        body.playAction(chaseState, 1);
                    }
                } else if (++idleTicks > 10) {
                    int roll;
                    moveY = 0;
                    moveX = 0;
                    idleTicks = 0;
                    // Within 120 pixels on both axes it walks diagonally toward the player;
                    // farther away it wanders at random.
                    if (Animation.abs(game.game.posY - body.posY) < 120
                        && Animation.abs(game.game.posX - body.posX) < 120) {
                        if (body.posY < game.game.posY) {
                            moveY = 4;
                        } else {
                            moveY = -4;
                        }
                        if (body.posX < game.game.posX) {
                            moveX = 4;
                        } else {
                            moveX = -4;
                        }
                        body.playAction(walkState, 0);
                    } else {
                        body.playAction(walkState, 0);
                        // Rolls 0 to 7 each pick one of eight directions; any other roll leaves
                        // the monster standing in its idle action with no movement.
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
                            body.playAction(idleState, 0);
                        }
                    }
                }
                // Only walk and idle take the stored direction; other actions move only by the
                // animation's own offset.
                stepY = moveY;
                stepX = moveX;
            }
            // The monster's attack only damages the player while the chase action plays, within
            // the same 20 pixel vertical band.
            if (state == chaseState) {
                if (Animation.abs(game.game.posY - body.posY) < 20) {
                    if (Animation.collides(game.game, 2, body, 6, null)) {
                        MapScene.shakeTimer = 8;
                    }
                    // the monster's strike lands on the player
                    if (Animation.collides(game.game, 2, body, 1, hitBox)) {
                        // Damage is attack times 8 minus player defense times 2, divided by 10
                        // with truncation: attack 20 against defense 10 gives (160 - 20) / 10 =
                        // 14.
                        game.takeHit(((attack << 3) - (game.getDefense() << 1)) / 10,
                            hitBox[0] + hitBox[2] / 2,
                            hitBox[1] + hitBox[3] / 2);
                    }
                }
                if (body.isFinished()) {
                    body.playAction(walkState, 0);
                }
            }
            // The animation's per-frame offset is added, so attack actions can carry the sprite
            // forward even when no walk direction is set.
            offset = body.getOffset();
            stepX += offset[0];
            stepY += offset[1];
            // X and Y are applied and checked separately, so a blocked axis is undone while the
            // other still moves and the monster slides along walls.
            body.posX += stepX;
            // The step is undone when the map collision check returns 0, when an obstacle is hit,
            // or when x leaves the range 30 to map width minus 30.
            if (stepX != 0
                && (MapScene.map.checkCollision(body, 0, null) == 0
                    || MapScene.collidesWithObstacle(body)
                    || body.posX < 30
                    || body.posX > MapScene.map.getMapWidth() - 30)) {
                body.posX -= stepX;
            }
            body.posY += stepY;
            if (stepY != 0
                && (MapScene.map.checkCollision(body, 0, null) == 0
                    || MapScene.collidesWithObstacle(body)
                    || body.posY < 0
                    || body.posY > MapScene.map.getMapHeight())) {
                body.posY -= stepY;
            }
            // Facing is frozen during strike, death, dodge, jump and hook actions so an attack
            // keeps its direction mid-animation.
            if (state != strikeState && state != deathState && state != dodgeLeftState
                && state != dodgeRightState && state != jumpState
                && state != hookState && state != hookReleaseState) {
                // The sprite is drawn flipped when the player is level with it or to its right.
                boolean faceRight = game.game.posX < body.posX;
                facingRight = faceRight;
                body.flipped = !faceRight;
            }
        }
    }
}

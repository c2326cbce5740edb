/*
 * Runs one enemy each frame. update reads the sprite's current action and the player's Battle
 * object, then does four things in turn. It reacts to player hit boxes with a dash, hurt, guard or
 * jump reaction and takes damage on its health bar. It moves timed reactions on toward recover and
 * idle, and picks attacks or wander steps while idle or walking. Last, it applies the movement
 * with map and obstacle checks. Action indices are looked up by name once and shared through
 * static fields, and a dead enemy removes itself and its sprites once its death action ends.
 */
package game;

import java.util.Vector;

import app.j2me.game.Animation;

public final class Enemy2 {
	/**
	 * Shared list of live enemies; update removes this object from it when the death action has
	 * finished.
	 */
	public static Vector instances = new Vector();
	
	public boolean isBoss;
	public Animation sprite;
	public Animation icon;
	public Animation shadow;
	public int level;
	public int attack;
	public int defense;
	public String dropTable;
	public HealthBar healthBar;
	
	/**
	 * True when the player's posX is less than the sprite's; the sprite is drawn flipped when
	 * false, and the hurt knockback of 30 pixels goes this way, away from the player.
	 */
	private boolean facingRight = false;
	/**
	 * Counts idle or walk frames without an attack; once it passes 10 a new wander step is chosen
	 * and it resets to 0.
	 */
	private int idleTimer = 0;
	/**
	 * Wander step of 0 or plus or minus 8; update adds moveY to posX and moveX to posY.
	 */
	private int moveY;
	private int moveX;
	private static int idleAction, walkAction;
	private static int attackAction1, attackAction2, attackAction3;
	private static int hurtAction, recoverAction;
	private static int dashAction1, dashAction2;
	private static int jumpAction;
	private static int guardAction, guardReleaseAction;
	private static int deathAction;
	/**
	 * Starts true; the first constructor call clears it and resolves the action indices from that
	 * enemy's animation, and every later enemy reuses those indices.
	 */
	private static boolean initialized = true;
	/**
	 * Receives a rectangle from Animation.collides, read as x, y, width, height; its centre marks
	 * where hit points and projectiles are placed.
	 */
	private int[] hitBox = new int[4];

	public Enemy2(Animation anim) {
		sprite = anim;
		// boxes of type 0 are reset to a fixed body box
		if (sprite.boxes != null) {
			for (int i = 0; i < sprite.boxes.length; i++) {
				if (sprite.boxes[i] == null)
					continue;
				for (int j = 0; j < sprite.boxes[i].length; j++) {
					// The normal and mirrored copies get the same values, so this box does not
					// shift when the sprite flips.
					if (sprite.boxes[i][j][4] == 0) {
						sprite.boxes[i][j][0] = -13;
						sprite.boxes[i][j][1] = -6;
						sprite.boxes[i][j][2] = 26;
						sprite.boxes[i][j][3] = 8;
						sprite.mirroredBoxes[i][j][0] = -13;
						sprite.mirroredBoxes[i][j][1] = -6;
						sprite.mirroredBoxes[i][j][2] = 26;
						sprite.mirroredBoxes[i][j][3] = 8;
					}
				}
			}
		}

		if (initialized) {
			initialized = false;
			idleAction = sprite.findAction("ydzl");
			walkAction = sprite.findAction("zl");
			attackAction1 = sprite.findAction("ptgj_1");
			attackAction2 = sprite.findAction("ptgj_2");
			attackAction3 = sprite.findAction("ptgj_3");
			hurtAction = sprite.findAction("dd");
			recoverAction = sprite.findAction("ddhzq");
			dashAction1 = sprite.findAction("bgj_1");
			dashAction2 = sprite.findAction("bgj_2");
			jumpAction = sprite.findAction("xhf");
			guardAction = sprite.findAction("hk");
			guardReleaseAction = sprite.findAction("hkhxl");
			deathAction = sprite.findAction("xs");
		}
		// The icon is a separate copy, so switching it to its own action leaves the enemy sprite
		// in idle.
		sprite.playAction(idleAction, 0);
		icon = sprite.copy();
		icon.playActionByName("drtx", 0);
	}

	/**
	 * The action read at the top drives every branch, so a reaction started during this call is
	 * only handled by the state switch on the next call.
	 */
	public final void update(Battle target) {
		int crit;
		int dmg;
		int action = sprite.getAction();
		int mx = 0;
		int my = 0;

		// The shadow goes at once, but the sprite stays until the death animation finishes; after
		// that, drops and kill rewards are spawned and the rest of update is skipped.
		if (action == deathAction) {
			MapScene.map.getLayer0Sprites().removeElement(shadow);
			if (sprite.isFinished()) {
				MapScene.map.getLayer0Sprites().removeElement(sprite);
				instances.removeElement(this);
				MapScene.spawnItemDrops(dropTable, sprite);
				MapScene.onEnemyKilled(sprite, level);
			}
			return;
		}

		if (Animation.abs(target.game.posY - sprite.posY) < 20) {
			// Player box type 6 against enemy box type 2 only shakes the screen and does no
			// damage.
			if (Animation.collides(target.game, 6, sprite, 2, null))
				MapScene.shakeTimer = 8;
			boolean hitFlag = false;
			// Hits are only checked when the hero's cooldown is 0 or 3; a landed hit below sets it
			// to 3.
			if (MapScene.hero.cooldown == 0 || MapScene.hero.cooldown == 3) {
				if (action != guardAction && action != guardReleaseAction) {
					// Player box types 1, 3, 4 and 5 are tried in order, and the first overlap
					// picks dash (a 50/50 choice between two), hurt, guard or jump; dash, hurt and
					// jump are not restarted while already running.
					if (Animation.collides(target.game, 1, sprite, 2, hitBox)) {
						if (action != dashAction1 && action != dashAction2
								&& action != jumpAction && action != hurtAction) {
							if (Animation.randomInt(0, 100) < 50)
								sprite.playAction(dashAction1, 1);
							else
								sprite.playAction(dashAction2, 1);
							hitFlag = true;
						}
					} else if (Animation.collides(target.game, 3, sprite, 2,
							hitBox)) {
						if (action != hurtAction) {
							sprite.playAction(hurtAction, 1);
							hitFlag = true;
						}
					} else if (Animation.collides(target.game, 4, sprite, 2,
							hitBox)) {
						sprite.playAction(guardAction, 1);
						hitFlag = true;
					} else if (Animation.collides(target.game, 5, sprite, 2,
							hitBox)) {
						if (action != jumpAction) {
							sprite.playAction(jumpAction, 1);
							hitFlag = true;
						}
					}
				} else {
					// While guarding, any of the four box types still counts as a hit, but only
					// type 4 changes the animation, and guard release returns to guard.
					if (Animation.collides(target.game, 1, sprite, 2, hitBox))
						hitFlag = true;
					else if (Animation.collides(target.game, 3, sprite, 2,
							hitBox))
						hitFlag = true;
					else if (Animation.collides(target.game, 4, sprite, 2,
							hitBox)) {
						if (action == guardReleaseAction)
							sprite.playAction(guardAction, 1);
						else {
							// restart the guard action at the same frame
							int frameIdx = sprite.getSeqIndex();
							sprite.playAction(guardAction, 0);
							sprite.playAction(guardAction, 1);
							// Advancing frameIdx times after the restart puts the sequence back
							// where it was; for example, frame 3 takes three advance calls.
							for (int i = 0; i < frameIdx; i++)
								sprite.advance();
						}
						hitFlag = true;
					} else if (Animation.collides(target.game, 5, sprite, 2,
							hitBox))
						hitFlag = true;
				}
			}
			// No damage is applied if the enemy was already hurt when this call began.
			if (hitFlag && action != hurtAction) {
				
				System.currentTimeMillis();
				// Only the first hit point is kept; it is the hitBox centre, so a box of (100, 40,
				// 20, 10) gives (110, 45).
				if (MapScene.hero.lastHitPoint == null)
					MapScene.hero.lastHitPoint = new int[] {
							hitBox[0] + hitBox[2] / 2, hitBox[1] + hitBox[3] / 2 };
				MapScene.hero.cooldown = 3;
				MapScene.hero.game.setDelay(MapScene.hero.cooldown - 1);
				dmg = target.computeDamage(defense);
				if (target.rollCritical(sprite.posX,
						hitBox[1] + hitBox[3] / 2)) {
					dmg = target.computeCritDamage(defense);
					MapScene.shakeTimer = 8;
				}
				MapScene.hero.gainMp(2);
				healthBar.damage(dmg);
				// A dash that empties health is cut into the hurt action, which then leads to
				// death.
				if (healthBar.isEmpty()
						&& (action == dashAction1 || action == dashAction2))
					sprite.playAction(hurtAction, 1);
				MapScene.spawnProjectiles(hitBox[0] + hitBox[2] / 2, hitBox[1]
						+ hitBox[3] / 2, sprite);
			}
		}

		if (action == dashAction1 || action == dashAction2) {
			if (healthBar.isEmpty())
				sprite.playAction(hurtAction, 1);
			else if (sprite.isFinished())
				sprite.playAction(walkAction, 0);
		} else if (action == jumpAction) {
			if (sprite.isFinished())
				if (healthBar.isEmpty())
					sprite.playAction(deathAction, 2);
				else
					sprite.playAction(recoverAction, 1);
		} else if (action == guardAction) {
			if (sprite.isFinished())
				sprite.playAction(guardReleaseAction, 1);
		} else if (action == guardReleaseAction) {
			if (sprite.isFinished())
				sprite.playAction(hurtAction, 1);
		} else if (action == hurtAction) {
			// At sequence index 1 of hurt the enemy is pushed 30 pixels, subject to the collision
			// checks at the end.
			if (sprite.getSeqIndex() == 1)
				if (facingRight)
					mx = 30;
				else
					mx = -30;
			if (sprite.isFinished())
				if (healthBar.isEmpty())
					sprite.playAction(deathAction, 2);
				else
					sprite.playAction(recoverAction, 1);
		} else if (action == recoverAction) {
			if (sprite.isFinished()) {
				sprite.playAction(idleAction, 0);
				idleTimer = 0;
			}
		} else if (action == walkAction || action == idleAction) {
			boolean moved = false;
			// When close (under 10 vertically, under 60 horizontally) and the player is neither
			// knocked down nor getting up, a roll of 0 to 99 picks attack 1 below 40, attack 2
			// below 60 and attack 3 below 80, and nothing from 80 up.
			if (Animation.abs(target.game.posY - sprite.posY) < 10
					&& Animation.abs(target.game.posX - sprite.posX) < 60
					&& target.game.getAction() != Battle.knockDownAction
					&& target.game.getAction() != Battle.getUpAction) {
				dmg = Animation.randomInt(0, 100);
				if (dmg < 40) {
					sprite.playAction(attackAction1, 1);
					moved = true;
				} else if (dmg < 60) {
					sprite.playAction(attackAction2, 1);
					moved = true;
				} else if (dmg < 80) {
					sprite.playAction(attackAction3, 1);
					moved = true;
				}
			}
			// This fires on every 11th frame without an attack; the step persists between choices,
			// so the enemy keeps moving in its last direction.
			if (!moved && ++idleTimer > 10) {
				moveY = 0;
				moveX = 0;
				idleTimer = 0;
				// Within 120 pixels on both axes the enemy closes in, with a 60% chance of also
				// stepping along posX. Farther away, rolls 0 to 7 each pick one of eight
				// directions and any other roll drops it back to idle.
				if (Animation.abs(target.game.posY - sprite.posY) < 120
						&& Animation.abs(target.game.posX - sprite.posX) < 120) {
					if (sprite.posY < target.game.posY)
						moveX = 8;
					else
						moveX = -8;
					crit = Animation.randomInt(0, 100);
					if (crit < 60) {
						if (sprite.posX < target.game.posX)
							moveY = 8;
						else
							moveY = -8;
					}
					sprite.playAction(walkAction, 0);
				} else {
					sprite.playAction(walkAction, 0);
					crit = Animation.randomInt(0, 20);
					if (crit == 0)
						moveX = -8;
					else if (crit == 1)
						moveX = 8;
					else if (crit == 2)
						moveY = -8;
					else if (crit == 3)
						moveY = 8;
					else if (crit == 4) {
						moveY = -8;
						moveX = -8;
					} else if (crit == 5) {
						moveY = 8;
						moveX = -8;
					} else if (crit == 6) {
						moveY = 8;
						moveX = 8;
					} else if (crit == 7) {
						moveY = -8;
						moveX = 8;
					} else
						sprite.playAction(idleAction, 0);
				}
			}
			mx = moveY;
			my = moveX;
		}

		// During attacks and recovery, enemy box type 1 on player box type 2 deals ((attack*8) -
		// (defense*2)) / 10, so attack 20 and defense 15 give (160 - 30) / 10 = 13, and the hit
		// knocks the player down.
		if (action == attackAction1 || action == attackAction2
				|| action == attackAction3 || action == recoverAction) {
			if (Animation.abs(target.game.posY - sprite.posY) < 20
					&& target.game.getAction() != Battle.knockDownAction
					&& target.game.getAction() != Battle.getUpAction) {
				if (Animation.collides(target.game, 2, sprite, 6, null))
					MapScene.shakeTimer = 8;
				if (Animation.collides(target.game, 2, sprite, 1, hitBox)) {
					dmg = ((attack << 3) - (target.getDefense() << 1)) / 10;
					target.takeHit(dmg, hitBox[0] + hitBox[2] / 2, hitBox[1]
							+ hitBox[3] / 2);
					target.game.playAction(Battle.knockDownAction, 1);
					target.game.flipped = target.game.posX > sprite.posX;
				}
			}
			if (sprite.isFinished())
				sprite.playAction(walkAction, 0);
		}

		// The step is added to the animation's own frame offset. Each axis is applied and undone
		// separately, so a blocked X step still allows a Y step.
		int[] offset = sprite.getOffset();
		mx += offset[0];
		my += offset[1];
		sprite.posX += mx;
		// The X step is undone when the map check returns 0, when an obstacle is hit, or when posX
		// leaves the 30-pixel margins of the map width.
		if (mx != 0
				&& (MapScene.map.checkCollision(sprite, 0, null) == 0
						|| MapScene.collidesWithObstacle(sprite)
						|| sprite.posX < 30 || sprite.posX > MapScene.map
						.getMapWidth() - 30))
			sprite.posX -= mx;
		sprite.posY += my;
		if (my != 0
				&& (MapScene.map.checkCollision(sprite, 0, null) == 0
						|| MapScene.collidesWithObstacle(sprite)
						|| sprite.posY < 0 || sprite.posY > MapScene.map
						.getMapHeight()))
			sprite.posY -= my;
		// Facing is frozen during reactions, death, dashes and the third attack, so those
		// animations keep their direction.
		if (action != hurtAction && action != deathAction
				&& action != attackAction3 && action != dashAction1
				&& action != dashAction2 && action != jumpAction
				&& action != guardAction && action != guardReleaseAction) {
			facingRight = target.game.posX < sprite.posX;
			sprite.flipped = !facingRight;
		}
	}
}

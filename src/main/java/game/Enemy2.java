package game;

import java.util.Vector;

import app.j2me.game.Animation;

public final class Enemy2 {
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
	
	private boolean facingRight = false;
	private int idleTimer = 0;
	private int moveY;
	private int moveX;
	private static int ydzlState, zlState;
	private static int ptgj1State, ptgj2State, ptgj3State;
	private static int ddState, ddhzqState;
	private static int bgj1State, bgj2State;
	private static int xhfState;
	private static int hkState, hkhxlState;
	private static int xsState;
	private static boolean initialized = true;
	private int[] hitBox = new int[4];

	public Enemy2(Animation anim) {
		sprite = anim;
		// boxes of type 0 are reset to a fixed body box
		if (sprite.boxes != null) {
			for (int i = 0; i < sprite.boxes.length; i++) {
				if (sprite.boxes[i] == null)
					continue;
				for (int j = 0; j < sprite.boxes[i].length; j++) {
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
			ydzlState = sprite.findAction("ydzl");
			zlState = sprite.findAction("zl");
			ptgj1State = sprite.findAction("ptgj_1");
			ptgj2State = sprite.findAction("ptgj_2");
			ptgj3State = sprite.findAction("ptgj_3");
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
		int crit;
		int dmg;
		int action = sprite.getAction();
		int mx = 0;
		int my = 0;

		if (action == xsState) {
			MapScene.map.getLayer0Sprites().removeElement(shadow);
			if (sprite.isFinished()) {
				MapScene.map.getLayer0Sprites().removeElement(sprite);
				instances.removeElement(this);
				MapScene.spawnItemDrops(dropTable, sprite);
				MapScene.onEnemyKilled(sprite, level);
			}
			return;
		}

		if (Animation.abs(hero.sprite.posY - sprite.posY) < 20) {
			if (Animation.collides(hero.sprite, 6, sprite, 2, null))
				MapScene.shakeTimer = 8;
			boolean hitFlag = false;
			if (MapScene.hero.cooldown == 0 || MapScene.hero.cooldown == 3) {
				if (action != hkState && action != hkhxlState) {
					if (Animation.collides(hero.sprite, 1, sprite, 2, hitBox)) {
						if (action != bgj1State && action != bgj2State
								&& action != xhfState && action != ddState) {
							if (Animation.randomInt(0, 100) < 50)
								sprite.playAction(bgj1State, 1);
							else
								sprite.playAction(bgj2State, 1);
							hitFlag = true;
						}
					} else if (Animation.collides(hero.sprite, 3, sprite, 2,
							hitBox)) {
						if (action != ddState) {
							sprite.playAction(ddState, 1);
							hitFlag = true;
						}
					} else if (Animation.collides(hero.sprite, 4, sprite, 2,
							hitBox)) {
						sprite.playAction(hkState, 1);
						hitFlag = true;
					} else if (Animation.collides(hero.sprite, 5, sprite, 2,
							hitBox)) {
						if (action != xhfState) {
							sprite.playAction(xhfState, 1);
							hitFlag = true;
						}
					}
				} else {
					if (Animation.collides(hero.sprite, 1, sprite, 2, hitBox))
						hitFlag = true;
					else if (Animation.collides(hero.sprite, 3, sprite, 2,
							hitBox))
						hitFlag = true;
					else if (Animation.collides(hero.sprite, 4, sprite, 2,
							hitBox)) {
						if (action == hkhxlState)
							sprite.playAction(hkState, 1);
						else {
							// restart the guard action at the same frame
							int frameIdx = sprite.getSeqIndex();
							sprite.playAction(hkState, 0);
							sprite.playAction(hkState, 1);
							for (int i = 0; i < frameIdx; i++)
								sprite.advance();
						}
						hitFlag = true;
					} else if (Animation.collides(hero.sprite, 5, sprite, 2,
							hitBox))
						hitFlag = true;
				}
			}
			if (hitFlag && action != ddState) {
				
				System.currentTimeMillis();
				if (MapScene.hero.lastHitPoint == null)
					MapScene.hero.lastHitPoint = new int[] {
							hitBox[0] + hitBox[2] / 2, hitBox[1] + hitBox[3] / 2 };
				MapScene.hero.cooldown = 3;
				MapScene.hero.sprite.setDelay(MapScene.hero.cooldown - 1);
				dmg = hero.computeDamage(defense);
				if (hero.rollCritical(sprite.posX,
						hitBox[1] + hitBox[3] / 2)) {
					dmg = hero.computeCritDamage(defense);
					MapScene.shakeTimer = 8;
				}
				MapScene.hero.gainMp(2);
				healthBar.damage(dmg);
				if (healthBar.isEmpty()
						&& (action == bgj1State || action == bgj2State))
					sprite.playAction(ddState, 1);
				MapScene.spawnProjectiles(hitBox[0] + hitBox[2] / 2, hitBox[1]
						+ hitBox[3] / 2, sprite);
			}
		}

		if (action == bgj1State || action == bgj2State) {
			if (healthBar.isEmpty())
				sprite.playAction(ddState, 1);
			else if (sprite.isFinished())
				sprite.playAction(zlState, 0);
		} else if (action == xhfState) {
			if (sprite.isFinished())
				if (healthBar.isEmpty())
					sprite.playAction(xsState, 2);
				else
					sprite.playAction(ddhzqState, 1);
		} else if (action == hkState) {
			if (sprite.isFinished())
				sprite.playAction(hkhxlState, 1);
		} else if (action == hkhxlState) {
			if (sprite.isFinished())
				sprite.playAction(ddState, 1);
		} else if (action == ddState) {
			if (sprite.getSeqIndex() == 1)
				if (facingRight)
					mx = 30;
				else
					mx = -30;
			if (sprite.isFinished())
				if (healthBar.isEmpty())
					sprite.playAction(xsState, 2);
				else
					sprite.playAction(ddhzqState, 1);
		} else if (action == ddhzqState) {
			if (sprite.isFinished()) {
				sprite.playAction(ydzlState, 0);
				idleTimer = 0;
			}
		} else if (action == zlState || action == ydzlState) {
			boolean moved = false;
			if (Animation.abs(hero.sprite.posY - sprite.posY) < 10
					&& Animation.abs(hero.sprite.posX - sprite.posX) < 60
					&& hero.sprite.getAction() != Battle.knockDownAction
					&& hero.sprite.getAction() != Battle.getUpAction) {
				dmg = Animation.randomInt(0, 100);
				if (dmg < 40) {
					sprite.playAction(ptgj1State, 1);
					moved = true;
				} else if (dmg < 60) {
					sprite.playAction(ptgj2State, 1);
					moved = true;
				} else if (dmg < 80) {
					sprite.playAction(ptgj3State, 1);
					moved = true;
				}
			}
			if (!moved && ++idleTimer > 10) {
				moveY = 0;
				moveX = 0;
				idleTimer = 0;
				if (Animation.abs(hero.sprite.posY - sprite.posY) < 120
						&& Animation.abs(hero.sprite.posX - sprite.posX) < 120) {
					if (sprite.posY < hero.sprite.posY)
						moveX = 8;
					else
						moveX = -8;
					crit = Animation.randomInt(0, 100);
					if (crit < 60) {
						if (sprite.posX < hero.sprite.posX)
							moveY = 8;
						else
							moveY = -8;
					}
					sprite.playAction(zlState, 0);
				} else {
					sprite.playAction(zlState, 0);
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
						sprite.playAction(ydzlState, 0);
				}
			}
			mx = moveY;
			my = moveX;
		}

		if (action == ptgj1State || action == ptgj2State
				|| action == ptgj3State || action == ddhzqState) {
			if (Animation.abs(hero.sprite.posY - sprite.posY) < 20
					&& hero.sprite.getAction() != Battle.knockDownAction
					&& hero.sprite.getAction() != Battle.getUpAction) {
				if (Animation.collides(hero.sprite, 2, sprite, 6, null))
					MapScene.shakeTimer = 8;
				if (Animation.collides(hero.sprite, 2, sprite, 1, hitBox)) {
					dmg = ((attack << 3) - (hero.getDefense() << 1)) / 10;
					hero.takeHit(dmg, hitBox[0] + hitBox[2] / 2, hitBox[1]
							+ hitBox[3] / 2);
					hero.sprite.playAction(Battle.knockDownAction, 1);
					hero.sprite.flipped = hero.sprite.posX > sprite.posX;
				}
			}
			if (sprite.isFinished())
				sprite.playAction(zlState, 0);
		}

		int[] offset = sprite.getOffset();
		mx += offset[0];
		my += offset[1];
		sprite.posX += mx;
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
		if (action != ddState && action != xsState
				&& action != ptgj3State && action != bgj1State
				&& action != bgj2State && action != xhfState
				&& action != hkState && action != hkhxlState) {
			facingRight = hero.sprite.posX < sprite.posX;
			sprite.flipped = !facingRight;
		}
	}
}

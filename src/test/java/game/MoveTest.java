package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import app.j2me.game.Animation;

public class MoveTest {
	/** Arrows move and turn the hero in 0.m; the crate (obstacle) and the wall (id 0) stop him; a double tap runs; the view and the parallax layer follow. */
	@Test
	public void arrowsMoveBlockedByObstacleAndWallRunAndViewFollows() throws Exception {
		Town.enter("0.m", 100, 250);
		// down: the crate's feet box starts at y 282, the kerb wall at 306
		Town.hold(Town.DOWN, "hero walks down", () -> Town.heroY() > 250);
		// With down held past the crate, the hero must stay at 280, clear of the crate's box at
		// 282 and the kerb at 306.
		stopsAt(Town.DOWN, 280);
		stopsAt(Town.UP, 214); // the shop fronts are a wall up to y 205
		Town.hold(Town.LEFT, "hero walks left", () -> Town.heroX() < 90);
		Town.hold(Town.RIGHT, "hero walks right", () -> Town.heroX() >= 400);
		assertFalse("right turns him to face right", MapScene.hero.game.flipped);
		// The view keeps the hero 160 px from its left edge, which is half the 320 px screen.
		Emu.waitFor("view follows the hero", () -> MapScene.map.viewX == Town.heroX() - 160 && MapScene.map.viewX > 200);
		Animation far = (Animation) Emu.get(MapScene.map, "moveBack1");
		// The 640 px layer scrolls (640-320)/(960-320) = 1/2 as fast as the view. With view 320 it
		// sits at -160.
		Emu.waitFor("parallax layer scrolls", () -> far.posX == -(640 - 320) * MapScene.map.viewX / (960 - 320));
		// This press and the first press of the hold make the double tap.
		Emu.press(Town.RIGHT);
		int[] last = { Town.heroX() };
		Town.hold(Town.RIGHT, "double tap runs 12 px a tick", () -> {
			int x = Town.heroX(), step = x - last[0];
			last[0] = x;
			return MapScene.hero.game.getAction() == Battle.runAction && step == 12;
		});
	}

	/** Holds the key for a while: the hero reaches the limit and stays there. */
	private static void stopsAt(int key, int limit) {
		// since[0] is 0 while the hero is off the limit, and the clock restarts whenever he leaves
		// it. He must stay at the limit for 600 ms.
		long[] since = { 0 };
		Town.hold(key, "stopped at y " + limit, () -> {
			if (Town.heroY() != limit)
				since[0] = 0;
			else if (since[0] == 0)
				since[0] = System.currentTimeMillis();
			return since[0] > 0 && System.currentTimeMillis() - since[0] > 600;
		});
		assertEquals(limit, Town.heroY());
	}
}

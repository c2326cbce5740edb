/*
 * Checks HealthBar's layered damage: a bar of hp points stays non-empty until exactly hp points
 * have been dealt, whatever the hit size. It also checks that overkill keeps it empty and that the
 * bar last hit becomes MapScene's shown bar.
 */
package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class HealthBarTest {
	@BeforeClass
	public static void device() {
		Emu.device(); // damage() touches MapScene, whose statics need lcdui fonts
	}

	/** Damage carries over from one 1000-point layer into the next: the bar empties after exactly hp points. */
	@Test
	public void emptiesAfterExactlyHpDamageAcrossLayers() {
		int[] hps = { 1, 999, 1000, 1001, 2500, 3000, 5200 };
		int[] hits = { 1, 7, 333, 999, 1000, 1700 };
		for (int i = 0; i < hps.length; i++) {
			for (int j = 0; j < hits.length; j++) {
				int hp = hps[i];
				HealthBar bar = new HealthBar(hp, null);
				// Hits total hp-1 so the bar must still stand; for example, hp 1000 with hit 333
				// deals 333 three times, leaving 0, then one more point empties it.
				int left = hp - 1;
				while (left > 0) {
					// The last hit is cut down so the total never passes hp-1.
					int d = Math.min(hits[j], left);
					bar.damage(d);
					left -= d;
					assertFalse("hp " + hp + " hit " + hits[j] + ": empty with " + (left + 1) + " left", bar.isEmpty());
				}
				bar.damage(1);
				assertTrue("hp " + hp + " hit " + hits[j] + ": not empty after " + hp, bar.isEmpty());
				// Further damage after empty must leave it empty.
				bar.damage(500);
				assertTrue(bar.isEmpty());
			}
		}
	}

	@Test
	public void oneHitLargerThanSeveralLayersEmptiesIt() {
		HealthBar bar = new HealthBar(3500, null);
		// One point short of 3500 across several layers must leave the bar standing.
		bar.damage(3499);
		assertFalse(bar.isEmpty());
		HealthBar other = new HealthBar(3500, null);
		other.damage(9000);
		assertTrue(other.isEmpty());
	}

	@Test
	public void lastHitBecomesTheShownBar() {
		HealthBar bar = new HealthBar(2000, null);
		bar.damage(10);
		assertTrue(MapScene.shownHealthBar == bar);
		assertTrue(bar.lastHitTime > 0);
	}
}

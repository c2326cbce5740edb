package game;

import static game.Shop.*;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import payment.PaymentClient;

public class PurchaseMenuTest {
	@After
	public void unpaid() {
		// The billing flag is static. It is reset so that the next test starts unpaid.
		PaymentClient.paid = false;
	}

	/** The right soft key opens the purchase menu; gold, double experience and three levels each ask billing: unpaid nothing changes, paid each takes effect. */
	@Test
	public void purchasesAskBillingAndChangeNothingUnpaid() throws Exception {
		town();
		Battle h = MapScene.hero;
		MenuScreen m = MenuScreen.getInstance();
		go(SOFT_R, m);
		// Unpaid, each of the three entries is tried, and gold, multiplier and level must stay as
		// they were.
		for (int i = 0; i < 3; i++) {
			buy(m);
			key(DOWN);
		}
		assertEquals(100, h.gold);
		assertEquals(1, h.expMultiplier);
		assertEquals(1, h.level);
		PaymentClient.paid = true;
		buy(m);
		// The gold entry adds 20000: 100 + 20000 = 20100.
		assertEquals(20100, h.gold);
		key(DOWN);
		buy(m);
		assertEquals(2, h.expMultiplier);
		key(DOWN);
		buy(m);
		// Three levels: 1 + 3 = 4.
		assertEquals(4, h.level);
		go(SOFT_R, MapScene.getInstance());
	}

	/** Fire on the chosen entry; waits until its billing request has answered and the menu takes keys again. */
	private static void buy(MenuScreen m) {
		key(FIRE);
		// All three must hold before the next key: the worker is gone, the menu is not busy, and
		// state is 0.
		Emu.waitFor("billing answered", () -> m.worker == null && !MenuScreen.isBusy() && (Integer) Emu.get(m, "state") == 0);
	}
}

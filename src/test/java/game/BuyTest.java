package game;

import static game.Shop.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BuyTest {
	/** Buy 3 铁片 (shop0's second item, 15 gold each) with the start gold; 2 强化石 (100 each) are then too dear. */
	@Test
	public void buysItemsWithGoldAndAQuantity() throws Exception {
		town();
		open(1, ShopScreen.getInstance());
		key(DOWN);
		key(FIRE);
		asked();
		key(RIGHT); // quantity 1 -> 3
		key(RIGHT);
		key(SOFT_L);
		assertEquals("购买铁片成功!", message());
		assertEquals(3, count(1));
		// Start gold of 100, less 3 * 15.
		assertEquals(100 - 45, gold());

		for (int i = 0; i < 5; i++)
			key(DOWN); // the last item, 强化石
		key(FIRE);
		asked();
		key(RIGHT);
		// Two at 100 each cost more than the 55 left, so gold stays unchanged.
		key(SOFT_L);
		assertEquals("购买失败！你的资金不够！", message());
		assertEquals(55, gold());
		assertEquals(-1, count(14));
	}
}

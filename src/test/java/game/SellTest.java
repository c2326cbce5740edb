package game;

import static game.Shop.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SellTest {
	/** Sell 2 of 3 古董怀表 (2000 gold, sold for 5%), then the last one, which leaves the bag. */
	@Test
	public void sellsItemsForGoldWithAQuantity() throws Exception {
		town();
		give(13, 3);
		open(2, SellScreen.getInstance());
		key(FIRE);
		asked(); // the quantity starts at all 3
		key(LEFT);
		key(SOFT_L);
		assertEquals("卖出古董怀表成功!数量:2 获得200G", message());
		assertEquals(1, count(13));
		// 5% of 2000 is 100 a piece. Two sell for 200, and gold goes from 100 to 300.
		assertEquals(300, gold());

		key(FIRE);
		asked();
		key(SOFT_L);
		assertEquals("卖出古董怀表成功!数量:1 获得100G", message());
		// Selling the last one removes the entry from the bag, so count() gives -1.
		assertEquals(-1, count(13));
		assertEquals(400, gold());
	}
}

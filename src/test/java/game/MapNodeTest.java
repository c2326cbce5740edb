package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MapNodeTest {
	@BeforeClass
	public static void nodes() {
		// The device must be up before bigmap.xml is read. Every test in this class uses the nodes
		// loaded here.
		Emu.device();
		WorldMapScreen.loadData(); // bigmap.xml: 1_0, 1_1, 1_2
	}

	/** MapNode.isAvailable: the first node of a group is open, a node is open once unlocked or once its previous node is, never in another group. */
	@Test
	public void openNodes() {
		MapNode first = MapNode.getNodeAt(1, 0), second = MapNode.getNodeAt(1, 1), third = MapNode.getNodeAt(1, 2);
		assertTrue(first.isAvailable(1));
		assertFalse(second.isAvailable(1));
		third.unlocked = true;
		assertTrue(third.isAvailable(1));
		assertFalse(second.isAvailable(1)); // unlocking a later node opens nothing before it
		first.unlocked = true;
		assertTrue(second.isAvailable(1));
		// Group 2 holds none of these nodes, so they are closed there even when unlocked.
		assertFalse(first.isAvailable(2) || second.isAvailable(2) || third.isAvailable(2));
	}
}

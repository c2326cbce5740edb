package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.j2me.game.Scene;

public class WorldMapTest {
	/** 0.m's left exit runs endmap(1,0) and bigmap(1,0): the nodes of bigmap.xml, moves only to open neighbours, fire loads the node's map. */
	@Test
	public void worldMapFromTheTown() throws Exception {
		Town.enter("0.m", 100, 250);
		// Node 1_0 is still locked before the town's exit script runs endmap.
		assertFalse(MapNode.getNodeAt(1, 0).unlocked);
		Town.hold(Town.LEFT, "world map", () -> Scene.current == WorldMapScreen.getInstance());
		assertEquals(3, MapNode.nodeList.size());
		assertTrue(MapNode.getNodeAt(1, 0).unlocked); // endmap
		assertEquals(MapNode.getNodeAt(1, 0), node());
		Emu.press(Town.RIGHT);
		Emu.waitFor("moved to 1_1", () -> node() == MapNode.getNodeAt(1, 1));
		// This press must not move; had it moved to 1_2, the next LEFT would land on 1_1, not 1_0.
		Emu.press(Town.RIGHT); // 1_2: its previous node 1_1 is not unlocked
		Emu.press(Town.LEFT);
		Emu.waitFor("back on 1_0", () -> node() == MapNode.getNodeAt(1, 0));
		Emu.press(Town.FIRE); // 城南街区: 0.m at 100,250
		// Also waits for map, so the map has loaded and not just the scene switched.
		Emu.waitFor("node's map loaded", () -> Scene.current == MapScene.getInstance() && MapScene.map != null);
		assertEquals("0.m", Emu.get(MapScene.class, "mapName"));
		assertEquals(100, Town.heroX());
		assertEquals(250, Town.heroY());
	}

	private static MapNode node() throws Exception {
		return (MapNode) Emu.get(WorldMapScreen.class, "currentNode");
	}
}

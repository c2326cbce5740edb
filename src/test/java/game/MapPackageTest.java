package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapPackageTest {
	/** Zd1.m, listed in mappkg.txt as <zd1.m pkg:maps.pkg>, is read from the package maps.pkg. */
	@Test
	public void zd1LoadsFromMapsPkg() throws Exception {
		Town.enter("zd1.m", 100, 250);
		// The resource path stays the map name even though the bytes come from maps.pkg.
		assertEquals("zd1.m", MapScene.map.getResourcePath());
		assertEquals(2640, MapScene.map.getMapWidth());
		assertTrue(MapScene.map.getMapScript().indexOf("script:700{") != -1);
		// Live monsters show that the map's content was set up, not only that the file was found.
		assertTrue(MonsterBrain.instances.size() > 0);
	}
}

package game;

import static game.Shop.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class EquipTest {
	/** The equipment page (left of items) wears the chosen gauntlet of the four slots; attack, defence and max HP follow it. */
	@Test
	public void switchesTheWornGauntlet() throws Exception {
		town();
		Battle h = MapScene.hero;
		Gauntlet wind = Gauntlet.of(1, 0), steel = Gauntlet.of(3, 1);
		h.gauntlets[1] = wind; // as crafting or a save fills them
		h.gauntlets[3] = steel;
		// Baselines for the stat changes checked after each switch.
		int atk = h.getAttack(), def = h.getDefense(), hp = h.getMaxHp();
		go(SOFT_L, MenuScene.getInstance());
		go(LEFT, SkillBindMenu.getInstance());
		go(LEFT, SkillTreeScreen.getInstance());
		go(LEFT, ItemListScreen.getInstance());
		go(LEFT, EquipScreen.getInstance());
		// One down from the first slot reaches slot 1, the wind gauntlet.
		key(DOWN);
		key(FIRE);
		assertSame(wind, h.equippedItem);
		assertEquals(atk + 6, h.getAttack());
		// Two more downs reach slot 3, the steel one.
		key(DOWN);
		key(DOWN);
		key(FIRE);
		assertSame(steel, h.equippedItem);
		assertEquals(atk + 8, h.getAttack());
		assertEquals(def + 10, h.getDefense());
		assertEquals(hp + 100, h.getMaxHp());
		// Up goes to slot 2, which is empty.
		key(UP); // an empty slot keeps the worn one
		key(FIRE);
		assertSame(steel, h.equippedItem);
	}
}

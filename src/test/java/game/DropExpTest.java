package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.Test;

import app.j2me.game.Animation;

public class DropExpTest {
	/**
	 * On zd1.m: each kill gives (enemy level+1)*10 experience; at hero.xml's threshold the hero levels up (new
	 * numbers, 2 points, the level-up light); an accepted kill task counts dr_lm level 1; a killed enemy drops an item
	 * of its enemy.xml daoju list where it fell, which the hero picks up by walking over it.
	 */
	@Test
	public void killsGiveExperienceLevelsTaskCountsAndDropsToPickUp() throws Exception {
		Fight.enter("zd1.m");
		// Accepts kill task 2 directly.
		MapScene.getInstance().onCommand("acceptTask", new String[] { "2" }); // as 老陈's script does on 0.m
		Task task = (Task) MapScene.tasks.elementAt(0);
		final Battle h = MapScene.hero;
		final List<Object[]> es = Fight.enemies();
		final Vector drops = (Vector) Emu.get(MapScene.class, "pendingDrops");

		Fight.beat(es.get(0), false, null); // dr_lm, level 1 (others nearby may fall too)
		int exp = 0;
		// Nearby enemies may fall to the same blows, so every enemy gone from e[3] is counted.
		for (Object[] e : es)
			if (!((Vector) e[3]).contains(e[0]))
				exp += ((Integer) Emu.get(e[0], "level") + 1) * 10;
		assertEquals(exp, h.exp);
		assertEquals("1", task.enemyInfo[4]);

		// One short of the threshold, so the next kill levels him up.
		h.exp = h.expToNextLevel() - 1;
		final boolean[] light = { false };
		int next = 1;
		// The level-up light is checked during the fight, while it is showing.
		for (; h.level == 1; next++)
			Fight.beat(es.get(next), false, () -> light[0] |= Emu.get(MapScene.class, "levelUpEffect") != null);
		assertTrue(light[0]);
		assertEquals(2, h.level);
		assertEquals(2, h.bonusPoints);
		assertEquals(240, h.getMaxHp());
		assertEquals(24, h.getAttack());

		for (; drops.isEmpty(); next++)
			Fight.beat(es.get(next), false, null);
		final Item item = (Item) drops.elementAt(0);
		final Animation icon = item.icon;
		String table = null;
		// A drop lies where its enemy fell, so the enemy at the icon's position supplies the
		// table.
		for (Object[] e : es)
			if (((Animation) e[1]).posX == icon.posX && ((Animation) e[1]).posY == icon.posY)
				table = (String) Emu.get(e[0], "dropTable");
		String[] ids = table.split(",");
		boolean listed = false;
		// The table holds id, chance, count triples, so only every third entry is an id.
		for (int i = 0; i < ids.length; i += 3)
			listed |= ids[i].equals("" + item.id);
		assertTrue(item.id + " from " + table, listed);
		Fight.stand(icon.posX - 28, icon.posY);
		Fight.hold(Fight.RIGHT);
		// He is put back 28px left of the icon whenever he walks past it or off its row.
		Emu.waitFor("walked over the drop", () -> {
			if (h.game.posX > icon.posX + 30 || h.game.posY != icon.posY)
				Fight.stand(icon.posX - 28, icon.posY);
			return !drops.contains(item);
		});
		Fight.release(Fight.RIGHT);
		boolean carried = false;
		for (int i = 0; i < h.equipList.size(); i++)
			carried |= ((Item) h.equipList.elementAt(i)).id == item.id;
		assertTrue(carried);
	}
}

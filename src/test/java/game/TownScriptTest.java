/*
 * Walks the hero right across 0.m and talks to each NPC, checking what its script does. The shop
 * dialog shows a portrait and caption, a variable set by one talk changes the next line, and two
 * tasks are accepted, checked and rewarded. Each talk is followed by done, which pages through
 * dialogs and messages until the map is current again.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import app.j2me.game.Animation;
import app.j2me.game.Scene;
import app.j2me.game.ScriptRunner;

public class TownScriptTest {
	/** 0.m's commands: dialog with portrait and caption then shop (901); setVariable and if (904); acceptTask, getTaskStatus with if, completeTask, endTask, alert (902). */
	@Test
	public void townNpcsRunTheirScripts() throws Exception {
		Town.enter("0.m", 160, 250);
		talk("阿福杂货铺");
		DialogScene d = DialogScene.getInstance();
		Animation face = (Animation) Emu.get(d, "portrait");
		assertEquals("m0_tx.an", face.getName());
		assertEquals(face.findAction("afu"), face.getAction());
		assertEquals("阿福", Emu.get(d, "caption"));
		Town.read("shop opens", () -> Scene.current == ShopScene.getInstance());
		assertEquals("shop0", Emu.get(ShopScene.getInstance(), "shopName"));
		Emu.press(-7);
		Emu.waitFor("shop closed", () -> Scene.current == MapScene.getInstance());

		Town.hold(Town.RIGHT, "at 小美", () -> Town.heroX() >= 280);
		talk("听说后巷");
		assertNull(Emu.get(d, "portrait"));
		done();
		// The script set talk to "1", so the same NPC's next dialog takes the if branch to 905.
		assertEquals("1", ScriptRunner.variables.get("talk"));
		talk("往右是后巷"); // if(talk,=,1,905)
		done();

		Town.hold(Town.RIGHT, "at 老陈", () -> Town.heroX() >= 410);
		Task kill = Task.findTask("2"), badge = Task.findTask("1");
		talk("后巷那帮混混");
		done();
		assertTrue(MapScene.tasks.contains(kill));
		talk("还没打够");
		done();
		assertEquals("1", ScriptRunner.variables.get("t2"));
		// Writing the kill count by hand makes task 2 ready without a fight.
		kill.enemyInfo[4] = "3"; // three kills
		int gold = MapScene.hero.gold;
		talk("干得好");
		done();
		assertTrue(kill.finished);
		assertEquals(gold + 300, MapScene.hero.gold);
		assertEquals(2, count(2));

		talk("混混身上有帮派徽章");
		done();
		assertTrue(MapScene.tasks.contains(badge));
		Item b = Item.getItem(12);
		b.count = 3;
		MapScene.hero.addEquip(b); // three badges picked up
		talk("有了这些徽章");
		done();
		assertTrue(badge.finished);
		assertEquals(0, count(12));
		assertEquals(1, count(14));
		// Both rewards add up: 300 from task 2 plus 200 from task 1.
		assertEquals(gold + 500, MapScene.hero.gold);
		talk("多亏了你");
		done();
		assertEquals(2, MapScene.tasks.size()); // nothing accepted twice
	}

	/** Fire at the NPC the hero stands on; a dialog opens with this text. */
	private static void talk(String text) throws Exception {
		Emu.press(Town.FIRE);
		// Only the start of the first visible line is matched, so a short prefix identifies a
		// longer dialog.
		Emu.waitFor("dialog " + text, () -> Scene.current == DialogScene.getInstance()
				&& new String((char[]) ((Vector) Emu.get(DialogScene.getInstance(), "visibleLines")).elementAt(0)).startsWith(text));
	}

	private static void done() {
		Town.read("script ends", () -> Scene.current == MapScene.getInstance());
	}

	/**
	 * Returns the count of the first item with this id, or 0 when none is held.
	 */
	private static int count(int id) {
		for (int i = 0; i < MapScene.hero.equipList.size(); i++)
			if (((Item) MapScene.hero.equipList.elementAt(i)).id == id)
				return ((Item) MapScene.hero.equipList.elementAt(i)).count;
		return 0;
	}
}

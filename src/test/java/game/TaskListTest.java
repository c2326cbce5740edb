/*
 * Drives the task list screen in the town. Two tasks are accepted through the map's command
 * handler, then the test checks the list rows, the first one's finished state and the second one's
 * detail text.
 */
package game;

import static game.Shop.*;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class TaskListTest {
	/** Key 0 lists the accepted tasks with their state; fire shows one's description and progress. */
	@Test
	public void listsAcceptedTasks() throws Exception {
		town();
		MapScene.getInstance().onCommand("acceptTask", new String[] { "1" }); // as 老陈's script does
		MapScene.getInstance().onCommand("acceptTask", new String[] { "2" });
		// Three of item 12 meet task 1's count, so its row reads done; task 2, with no kills yet,
		// does not.
		give(12, 3);
		TaskScreen t = TaskScreen.getInstance();
		go('0', t);
		Vector rows = (Vector) Emu.get(Emu.get(t, "list"), "descriptions");
		assertEquals("帮派徽章 已完成", rows.elementAt(0));
		assertEquals("教训混混 未完成", rows.elementAt(1));
		key(DOWN);
		key(FIRE);
		assertEquals("教训混混打败3个小混混，再回来找老陈。完成状态:0/3", text(Emu.get(t, "dialog")));
		key(SOFT_R);
		go(SOFT_R, MapScene.getInstance());
	}

	/**
	 * Joins the char arrays kept in the box's lines vector into one string, so wrapped text
	 * compares as a whole.
	 */
	private static String text(Object box) throws Exception {
		Vector lines = (Vector) Emu.get(box, "lines");
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < lines.size(); i++)
			s.append((char[]) lines.elementAt(i));
		return s.toString();
	}
}

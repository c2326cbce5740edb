package game;

import java.util.Vector;

import app.j2me.game.GameScreen;
import app.j2me.game.Scene;

/** Test helper for the shop and the in-game menus, played in 0.m. */
final class Shop {
	/**
	 * These are the game's key codes as pressed: arrows and fire are negative, and the soft keys
	 * come from GameScreen.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_L = GameScreen.softKeyLeft, SOFT_R = GameScreen.softKeyRight;

	/** Starts the game, enters 0.m at its start point (100,250) and waits until the map takes keys and has run its room-clear (700, no enemies here). */
	static void town() throws Exception {
		Town.enter("0.m", 100, 250);
		// Tests press keys only after this, once the map takes them and its room-clear has run.
		Emu.waitFor("0.m cleared", () -> (Boolean) Emu.get(MapScene.class, "winTriggered") && Scene.current == MapScene.getInstance());
	}

	/** From the map: walks onto 阿福 (fire rectangle 901), talks, and waits for the shop menu; then picks its row (0 craft, 1 buy, 2 sell, 3 enhance). */
	static void open(int row, Scene screen) {
		// Fire rectangle 901 starts at x 130. A hero already there or further right does not walk.
		if (Town.heroX() < 130)
			Town.hold(RIGHT, "at 阿福", () -> Town.heroX() >= 130);
		key(FIRE);
		Town.read("shop opens", () -> Scene.current == ShopScene.getInstance());
		for (int i = 0; i < row; i++)
			key(DOWN);
		go(FIRE, screen);
	}

	/** Presses a key and waits until the game has handled it. */
	static void key(int k) {
		Emu.press(k);
		// Settling keeps the next key or assert from running before this key's effect.
		Town.settle();
	}

	/** Presses a key and waits until the given screen shows. */
	static void go(int k, Scene screen) {
		key(k);
		// Compares by identity with the screen passed in.
		Emu.waitFor(screen.getClass().getSimpleName(), () -> Scene.current == screen);
	}

	/** Waits until the question (MessageDialog) takes keys. */
	static void asked() {
		MessageDialog d = MessageDialog.getInstance();
		// The dialog takes keys once it has an overlay, is leaving, or has grown to its larger
		// side.
		Emu.waitFor("question takes keys", () -> Scene.current == d && (Emu.get(d, "overlay") != null || (Boolean) Emu.get(d, "exiting")
				|| (Integer) Emu.get(d, "growSize") >= Math.max((Integer) Emu.get(d, "dialogWidth"), (Integer) Emu.get(d, "dialogHeight"))));
	}

	/** Waits for the game's message, closes it with fire (a page at a time) and returns its text. */
	static String message() throws Exception {
		Emu.waitFor("message", () -> Scene.current == MessageScreen.getInstance());
		Vector lines = (Vector) Emu.get(Emu.get(MessageScreen.class, "panel"), "lines");
		StringBuffer s = new StringBuffer();
		// All lines are joined before closing, since fire may page through several.
		for (int i = 0; i < lines.size(); i++)
			s.append((char[]) lines.elementAt(i));
		// Fire is pressed once per page until the message screen is gone.
		while (Scene.current == MessageScreen.getInstance())
			key(FIRE);
		return s.toString();
	}

	/** Adds n of item id to the hero's bag, as a pick-up or a save does. */
	static void give(int id, int n) {
		Item it = Item.getItem(id);
		// The count is set before addEquip, which adds the item with that count.
		it.count = n;
		MapScene.hero.addEquip(it);
	}

	/** How many of item id the hero carries; -1 when it is not in the bag at all. */
	static int count(int id) {
		for (int i = 0; i < MapScene.hero.equipList.size(); i++)
			if (((Item) MapScene.hero.equipList.elementAt(i)).id == id)
				return ((Item) MapScene.hero.equipList.elementAt(i)).count;
		// -1 tells an item that is not carried apart from a zero count.
		return -1;
	}

	static int gold() {
		return MapScene.hero.gold;
	}
}

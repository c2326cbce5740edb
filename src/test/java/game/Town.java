package game;

import org.microemu.MIDletBridge;

import app.j2me.game.Scene;

/** Keys and moves shared by the town (0.m) tests. */
final class Town {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	/** Starts the game and, from the main menu, enters map at (x, y) through the loading screen; 0.m's tutorial hint is answered. */
	static void enter(String map, int x, int y) throws Exception {
		Emu.startToMenu(-7);
		LoadingScreen.getInstance().startFromPath(MainMenu.getInstance(), map, x, y);
		// Only 0.m stops at the tutorial hint; other maps are done once MapScene runs with that
		// map name.
		if ("0.m".equals(map))
			answerHint();
		else
			Emu.waitFor(map + " running", () -> Scene.current == MapScene.getInstance() && map.equals(Emu.get(MapScene.class, "mapName")));
	}

	/** Waits for the tutorial hint of 0.m and presses the key it names (right). */
	static void answerHint() {
		Emu.waitFor("tutorial hint", () -> Scene.current == TutorialScreen.getInstance());
		Emu.press(RIGHT);
		Emu.waitFor("back on the map", () -> Scene.current == MapScene.getInstance());
	}

	/** Waits until the device has handed every key pressed so far to the game (its events run in order). */
	static void settle() {
		// An array, so the lambda below can set it.
		boolean[] done = { false };
		// The callback queues behind the key events already sent, so when it runs they have all
		// been handled.
		Scene.display.callSerially(() -> done[0] = true);
		Emu.waitFor("keys handled", () -> done[0]);
	}

	/** Holds a key down until the check holds. */
	static void hold(int key, String what, Emu.Check until) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
		try {
			Emu.waitFor(what, until);
		} finally {
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
		}
	}

	/** Presses fire while a dialog or a message shows, until the check holds. */
	static void read(String what, Emu.Check until) {
		Emu.waitFor(what, () -> {
			// The check comes before any press, so no extra fire reaches the scene once it holds.
			if (until.ok())
				return true;
			if (Scene.current == DialogScene.getInstance() || Scene.current == MessageScreen.getInstance()) {
				Emu.press(FIRE);
				// Waits for each press to be handled before checking again; without this one page
				// could take several presses.
				settle();
			}
			return false;
		});
	}

	static int heroX() {
		return MapScene.hero.game.posX;
	}

	static int heroY() {
		return MapScene.hero.game.posY;
	}
}

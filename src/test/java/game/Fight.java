package game;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.microemu.MIDletBridge;

import app.j2me.game.Animation;
import app.j2me.game.GameScreen;
import app.j2me.game.Scene;

/** Test helper for the fight maps (zd1.m, cs_0015.m): enter a map, find the enemies, stand beside one and punch. */
final class Fight {
	/**
	 * Key codes sent to the device for the arrows and fire.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	/** The six enemy classes: {class name, list field, sprite field}; each has healthBar, level and dropTable. */
	static final String[][] KINDS = { { "MonsterBrain", "instances", "body" }, { "Enemy", "enemies", "sprite" }, { "Monster", "activeMonsters", "sprite" },
			{ "Monster2", "monsters", "sprite" }, { "Enemy2", "instances", "sprite" }, { "MonsterAgent", "controllers", "sprite" } };

	/** Starts the game to the main menu and loads the map through the game's loading screen; waits until the map takes keys. */
	static void enter(final String map) {
		Emu.startToMenu(GameScreen.softKeyLeft);
		load(map);
	}

	/** Loads the map through the game's loading screen from the current scene; waits until the map takes keys. */
	static void load(final String map) {
		LoadingScreen.getInstance().startFromPath(Scene.current, map, 100, 250);
		// The scene and the map name are both checked, since the map scene may still be current on
		// the old map.
		Emu.waitFor(map + " loaded and its start script done",
				() -> Scene.current == MapScene.getInstance() && map.equals(Emu.get(MapScene.class, "mapName")));
	}

	/** Presses a key and waits until the device has handled it. */
	static void key(int k) {
		Emu.press(k);
		final boolean[] done = { false };
		// callSerially runs after events already queued on the display, so the flag is set only
		// once the press has been handled.
		Scene.display.callSerially(() -> done[0] = true);
		Emu.waitFor("key handled", () -> done[0]);
	}

	static void hold(int key) {
		// Unlike press, hold keeps the key down across updates until release is called.
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
	}

	static void release(int key) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
	}

	/** Every living enemy as {object, sprite, health bar, its class's list, kind index}, in KINDS order. */
	static List<Object[]> enemies() throws Exception {
		List<Object[]> all = new ArrayList<Object[]>();
		for (int k = 0; k < KINDS.length; k++) {
			Vector list = (Vector) Emu.get(Class.forName("game." + KINDS[k][0]), KINDS[k][1]);
			for (int i = 0; i < list.size(); i++) {
				Object e = list.elementAt(i);
				all.add(new Object[] { e, Emu.get(e, KINDS[k][2]), Emu.get(e, "healthBar"), list, k });
			}
		}
		return all;
	}

	/** Puts the hero at (x,y) facing right, unless he is knocked down. */
	static void stand(int x, int y) {
		Animation h = MapScene.hero.game;
		// A knocked-down or rising hero is left alone, so his fall and get-up play out.
		if (h.getAction() == Battle.knockDownAction || h.getAction() == Battle.getUpAction)
			return;
		h.posX = x;
		h.posY = y;
		h.flipped = false;
	}

	/** Sets a field, private or not, of an object or (static) of a class. */
	static void set(Object o, String name, Object value) throws Exception {
		Class c = o instanceof Class ? (Class) o : o.getClass();
		// Walks up the superclasses because the field may be declared in a parent; rethrows when
		// none has it.
		while (true)
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				// A null receiver sets a static field.
				f.set(o instanceof Class ? null : o, value);
				return;
			} catch (NoSuchFieldException x) {
				if ((c = c.getSuperclass()) == null)
					throw x;
			}
	}

	static boolean playing(Animation a, String action) {
		return a.getAction() == a.findAction(action);
	}

	/**
	 * Keeps the hero just left of the enemy and presses fire until the enemy is gone; runs each on every poll. Fire
	 * follows ptgj_1 with ptgj_2 but not with ptgj_3 unless full (ptgj_3 knocks down without damage: slow).
	 */
	static void beat(final Object[] e, final boolean full, final Emu.Check each) {
		for (int i = 0; i < 2; i++) // a boss takes a while: up to three rounds of waiting
			try {
				beatFor(e, full, each);
				return;
			} catch (AssertionError stillStanding) {
			}
		beatFor(e, full, each);
	}

	private static void beatFor(final Object[] e, final boolean full, final Emu.Check each) {
		final Animation s = (Animation) e[1];
		Emu.waitFor("enemy beaten: " + s.getName(), () -> {
			if (each != null)
				each.ok();
			// The enemy counts as beaten once its class's list no longer holds it.
			if (!((Vector) e[3]).contains(e[0]))
				return true;
			// Keys go only to the map, so fire never answers a dialog by accident.
			if (Scene.current == MapScene.getInstance()) {
				// 28 px left of the enemy at its depth, within punching reach.
				stand(s.posX - 28, s.posY);
				// Holding off during attackAnimB keeps the combo from going on to ptgj_3 unless
				// full.
				if (full || MapScene.hero.game.getAction() != Battle.attackAnimB)
					Emu.press(FIRE);
			}
			return false;
		});
	}
}

/*
 * Holds one gauntlet's stats and enhancement level, built from templates read out of /quantao.xml.
 * loadAll parses each quantao tag once into a cache keyed "type_level", and of copies a template's
 * stats into a new instance. levelUp and downgrade read the cache again to rebase attack before
 * reapplying the per-enhancement bonus. Names and colors are indexed by type and level, and
 * families by type.
 */
package game;

import java.util.Hashtable;
import java.util.Vector;

import app.j2me.game.Animation;

/**
 * Gauntlet data and enhancement logic
 */
public final class Gauntlet {
	public int type;
	public int level;
	public int attack;
	public int defend;
	public int hp;
	public int crit;
	public Animation icon;
	/**
	 * Instances from of() and levelUp point at the template's own Vector.
	 */
	public Vector parts = new Vector(); // materials parsed from the daozao attribute

	/**
	 * Four types by four levels, so type and level must stay within 0–3.
	 */
	private static String[][] names = {
			{ "高热拳套", "焰火拳套", "陨火拳套", "祝融灭世" },
			{ "极速拳套", "风之拳套", "神风拳套", "风神附体" },
			{ "弱电拳套", "电击拳套", "闪电拳套", "雷神降临" },
			{ "钢铁拳套", "金银拳套", "合金拳套", "钛合金拳套" },
		};
	private static int[][] colors = {
			{ 0xffff00, 0x00ff00, 0xff00ff, 0xff0000 },
			{ 0xffff00, 0x00ff00, 0xff00ff, 0xff0000 },
			{ 0xffff00, 0x00ff00, 0xff00ff, 0xff0000 },
			{ 0xffff00, 0x00ff00, 0xff00ff, 0xff0000 },
		};
	private static String[] families = { "火系拳套", "风系拳套", "雷系拳套", "钢系拳套" };

	public static Hashtable cache;

	public int enhanceLevel = 0;

	public static void loadAll() {
		if (Gauntlet.cache != null) {
			return;
		}
		// The cache is created before parsing. An exception leaves in place whatever entries were
		// already put, and later calls return without parsing again.
		Gauntlet.cache = new Hashtable ();
		try {
			XmlReader xr = new XmlReader( "/quantao.xml" );
			while (xr.findNextTag( "quantao" )) {
				Gauntlet gauntlet = new Gauntlet ();
				gauntlet.type = Integer.parseInt (xr.getAttribute ("type"));
				gauntlet.level = Integer.parseInt (xr.getAttribute ("level"));
				gauntlet.attack = Integer.parseInt (xr.getAttribute ("attack"));
				gauntlet.defend = Integer.parseInt (xr.getAttribute ("defend"));
				gauntlet.hp = Integer.parseInt (xr.getAttribute ("hp"));
				gauntlet.crit = Integer.parseInt (xr.getAttribute ("baoji"));
				gauntlet.icon = Animation.loadAnimation ("ui_jiemian.an");
				gauntlet.icon.playActionByName (xr.getAttribute ("icon"), 0);

				// parse required materials, each "id" or "idxcount"
				String[] list = Animation.split (xr.getAttribute ("daozao"), ',');
				for (int i = 0; i < list.length; ++i) {
					int pos;
					Item item;
					// "12" yields item 12, and "12x3" yields item 12 with its count set to 3.
					if ((pos = list[i].indexOf ("x")) == -1) {
						item = Item.getItem (Integer.parseInt (list[i]));
					} else {
						item = Item.getItem (Integer.parseInt (list[i].substring (0, pos)));
						item.count = Integer.parseInt (list[i].substring (pos + 1));
					}
					gauntlet.parts.addElement (item);
				}

				Gauntlet.cache.put (gauntlet.type + "_" + gauntlet.level, gauntlet);
			}
		} catch (Exception e) {
			e.printStackTrace ();
		}
	}

	private Gauntlet() {
	}

	public static Gauntlet of(int type, int level) {
		loadAll ();
		Gauntlet missile = (Gauntlet)Gauntlet.cache.get (type + "_" + level);
		// The new instance starts at enhanceLevel 0 and shares the template's icon and parts. A
		// key with no template makes get return null, and reading its fields throws
		// NullPointerException.
		Gauntlet logic = new Gauntlet ();
		logic.type = missile.type;
		logic.level = missile.level;
		logic.attack = missile.attack;
		logic.defend = missile.defend;
		logic.hp = missile.hp;
		logic.crit = missile.crit;
		logic.parts = missile.parts;
		logic.icon = missile.icon;
		return logic;
	}

	public final void levelUp() {
		// Level 3 is the top; at or above it nothing changes.
		if (level >= 3) {
			return;
		}
		level += 1;
		Gauntlet missile = (Gauntlet)Gauntlet.cache.get (type + "_" + level);
		level = missile.level;
		attack = missile.attack;
		defend = missile.defend;
		hp = missile.hp;
		crit = missile.crit;
		parts = missile.parts;
		// Reapplies each enhancement step in order on top of the new base attack, the same steps
		// enhance applied one at a time.
		for (int i = 1; i <= enhanceLevel; ++i) {
			attack += (attack * 10) / 100 + (i * 3);
		}
	}

	public final void enhance() {
		if (enhanceLevel >= 10) {
			return;
		}
		enhanceLevel++;
		// 增加攻击
		attack += (attack * 10) / 100 + (enhanceLevel * 3);
	}

	public final void downgrade() {
		if (enhanceLevel > 0) {
			// Levels 1–5 lose one, 6–8 lose two, and 9–10 fall to 0; so 7 becomes 5 and 9 becomes
			// 0.
			if (enhanceLevel <= 5) {
				enhanceLevel--;
			} else if (enhanceLevel <= 8) {
				enhanceLevel -= 2;
			} else if (enhanceLevel <= 10) {
				enhanceLevel = 0;
			}
		}
		// Resets attack to the cached base for the current type and level and rebuilds it, which
		// needs loadAll to have run.
		attack = ((Gauntlet)Gauntlet.cache.get (type + "_" + level)).attack;
		for (int i = 1; i <= enhanceLevel; ++i) {
			attack += (attack * 10) / 100 + (i * 3);
		}
	}

	public final String getName() {
		if (enhanceLevel > 0) {
			// An enhance level of 3 appends "[+3]" to the name.
			return names[type][level] + "[+" + enhanceLevel + "]";
		}
		return names[type][level];
	}

	public final int getColor() {
		return colors[type][level];
	}

	public final String getFamily() {
		return families[type];
	}

}

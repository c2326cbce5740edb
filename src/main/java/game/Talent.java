/*
 * Keeps the 16-talent tree in static state. load reads each entry once from tianfu.xml and
 * attaches a fixed table of neighbouring talent indexes. updateUnlocks recomputes which talents
 * are open from their prerequisites' levels, and it must be called again whenever levels change.
 */
package game;

public final class Talent {

    /**
     * The fixed size of 16 sets how many tags load reads, tianfu0 through tianfu15.
     */
    public static Talent[] talents = new Talent[16];
    /**
     * Set before parsing, so a load that throws is not attempted again.
     */
    private static boolean loaded = false;
    public String name;
    public String description;
    public int level;
    public int maxPoint;
    public int gridX;
    public int gridY;
    public int[] neighbours;
    public boolean unlocked = false;

    public static void load() {
        if (!loaded) {
            loaded = true;
            try {
                XmlReader xml = new XmlReader("/tianfu.xml");
                for (int i = 0; i < talents.length; ++i) {
                    xml.findTag(new StringBuffer().append("tianfu").append(i).toString());
                    talents[i] = new Talent();
                    talents[i].name = xml.getAttribute("name");
                    talents[i].description = xml.getAttribute("shuoming");
                    talents[i].maxPoint = Integer.parseInt(xml.getAttribute("maxpoint"));
                    talents[i].gridX = Integer.parseInt(xml.getAttribute("x"));
                    talents[i].gridY = Integer.parseInt(xml.getAttribute("y"));
                }
                updateUnlocks();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // Each talent gets four indexes into talents, with -1 where there is no neighbour.
            Talent.talents[0].neighbours = new int[]{-1, 1, -1, -1};
            Talent.talents[1].neighbours = new int[]{0, 4, -1, 2};
            Talent.talents[2].neighbours = new int[]{0, 5, 1, 3};
            Talent.talents[3].neighbours = new int[]{0, 6, 2, -1};
            Talent.talents[4].neighbours = new int[]{1, 11, 7, 5};
            Talent.talents[5].neighbours = new int[]{2, 9, 8, 6};
            Talent.talents[6].neighbours = new int[]{2, 9, 5, -1};
            Talent.talents[7].neighbours = new int[]{4, 10, -1, 4};
            Talent.talents[8].neighbours = new int[]{5, 15, 4, 9};
            Talent.talents[9].neighbours = new int[]{5, 12, 8, 13};
            Talent.talents[10].neighbours = new int[]{7, 14, -1, 4};
            Talent.talents[11].neighbours = new int[]{4, 15, 14, 15};
            Talent.talents[12].neighbours = new int[]{9, 11, 15, 13};
            Talent.talents[13].neighbours = new int[]{9, -1, 12, -1};
            Talent.talents[14].neighbours = new int[]{10, -1, -1, 11};
            Talent.talents[15].neighbours = new int[]{11, -1, 11, 12};
        }
    }

    /**
     * Talent 0 is always open, and each other talent opens once its prerequisite reaches level 4;
     * talent 15 accepts either 11 or 12. During load the levels are still 0, so only talent 0
     * starts unlocked.
     */
    public static void updateUnlocks() {
        if (Talent.talents == null) {
            return;
        }
        Talent.talents[0].unlocked = true;
        Talent.talents[1].unlocked = Talent.talents[0].level >= 4;
        Talent.talents[2].unlocked = Talent.talents[0].level >= 4;
        Talent.talents[3].unlocked = Talent.talents[2].level >= 4;
        Talent.talents[4].unlocked = Talent.talents[1].level >= 4;
        Talent.talents[5].unlocked = Talent.talents[2].level >= 4;
        Talent.talents[6].unlocked = Talent.talents[5].level >= 4;
        Talent.talents[7].unlocked = Talent.talents[4].level >= 4;
        Talent.talents[8].unlocked = Talent.talents[5].level >= 4;
        Talent.talents[9].unlocked = Talent.talents[5].level >= 4;
        Talent.talents[10].unlocked = Talent.talents[7].level >= 4;
        Talent.talents[11].unlocked = Talent.talents[4].level >= 4;
        Talent.talents[12].unlocked = Talent.talents[9].level >= 4;
        Talent.talents[13].unlocked = Talent.talents[9].level >= 4;
        Talent.talents[14].unlocked = Talent.talents[10].level >= 4;
        Talent.talents[15].unlocked = Talent.talents[11].level >= 4 || Talent.talents[12].level >= 4;
    }
}

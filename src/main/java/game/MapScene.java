/*
 * Runs the combat map. loadMap resets the shared state, reads enemy stats from /enemy.xml on the
 * first call and builds the GameMap. It turns each map info entry with a known anfile into an
 * enemy controller in one of six static lists, and any other entry with collision boxes into an
 * obstacle. Each tick, update drives the hero and every enemy inside the map bounds and tracks
 * combos, item pickups, task readiness and room clearing. paint then positions the shadows, draws
 * the map layers and HUD bars, and draws the short-lived combo numbers, effects and item names.
 * Almost all state is static and shared with other screens, which reach it through the static
 * spawn and callback methods; scripts drive it through onCommand and onDialogAnswer, and saveGame
 * writes the whole run to GameScreen.store.
 */
package game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.j2me.game.Animation;
import app.j2me.game.GameMap;
import app.j2me.game.GameScreen;
import app.j2me.game.Scene;
import app.j2me.game.ScriptRunner;

/**
 * Singleton scene that declares no instance fields of its own, so every method here works on the
 * static state below.
 */
public final class MapScene extends Scene
{
    private static MapScene instance;

    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Ticks left before control passes to ScriptRunner. The backtime script command sets it and
     * update counts it down. While it is 1 to 4, onKeyPressed only stops the hero's attack and
     * ignores the key.
     */
    private static int backtimeCounter = 0;

    public static GameMap map;

    /**
     * File name of the loaded map. It is used to find the map's package, to match map-bound tasks
     * in onEnemyKilled, and it is saved under the map key.
     */
    private static String mapName;

    /**
     * Contents of /mappkg.txt, read once. It becomes an empty string if loading returns null, so
     * the indexOf lookups in loadMap never see null.
     */
    private static String mapPackageList;

    /**
     * Map sprites with at least one collision box that were not recognised as enemies;
     * collidesWithObstacle tests against them.
     */
    private static Vector obstacles = new Vector();

    /**
     * The player, kept across map loads; its shadow is reloaded on every loadMap and its game
     * animation is reloaded only when missing.
     */
    public static Battle hero;

    public static Animation hudFrame;

    public static Animation hpBar;

    public static Animation mpBar;

    public static Animation rageBar;

    public static Animation rageBarMiddle;

    public static Animation rageBarEnd;

    public static Animation levelSprite;

    public static Animation digitFont;

    /**
     * Keyed by anim + ".an_" + level, so anim dr_nmg at level 2 gives dr_nmg.an_2. Each value
     * holds the attack, defend, hp and daoju strings, read at indices 0 to 3 by loadMap.
     */
    private static Hashtable enemyStats;

    /**
     * Frames of screen shake left. While it is positive, paint decrements it, jitters the view and
     * draws shakeEffect over everything else.
     */
    public static int shakeTimer = 0;

    public static Animation shakeEffect;

    private static Animation levelUpEffect;

    private static Animation taskDoneEffect;

    private static Animation guangshuEffect;

    /**
     * Short-lived jn.an sprites that are also added to the map; paint removes each one from both
     * places once its action has finished.
     */
    private static Vector projectiles = new Vector();

    /**
     * Dropped items lying on the map until the hero touches them in update.
     */
    private static Vector pendingDrops = new Vector();

    private static Vector cachedSprites = new Vector();

    /**
     * Accepted tasks in acceptance order; tasks survive resetState, and saveGame writes four
     * strings per entry.
     */
    public static Vector tasks = new Vector();

    /**
     * Set by resetState when each map load starts.
     */
    public static long startTime;

    public static String elapsedTimeText;

    public static int maxCombo;

    public static int hitsTaken;

    /**
     * Consecutive hits. comboIdleTicks counts update ticks without a hit, and the combo drops to 0
     * after more than 10 of them in a row.
     */
    public static int combo;

    public static int comboIdleTicks = 0;

    public static boolean paused = false;

    /**
     * Each entry is an int[4] of combo value, world x, current world y and starting world y.
     */
    private static Vector comboNumbers = new Vector();

    public static Vector floatingSprites = new Vector();

    /**
     * Each entry is an int[4] of item id, screen x, screen y and frames left, used to float a
     * picked-up item's name.
     */
    private static Vector floatingTexts = new Vector();

    public static Animation comboDigits;

    /**
     * Makes the clear script 700 start at most once per map load; resetState clears it.
     */
    private static boolean winTriggered = false;

    /**
     * Action indices of nuqi1 and nuqi3 in the HUD animation, which each rage segment plays for
     * its unlit or lit look.
     */
    private static int rageFrameLow;

    private static int rageFrameHigh;

    /**
     * Enemy health bar drawn near the bottom of the screen; paint drops it once more than 5000 ms
     * have passed since its lastHitTime.
     */
    public static HealthBar shownHealthBar;

    /**
     * Set to scriptConfirm or save when a dialog opens, so onDialogAnswer knows how to treat the
     * answer.
     */
    private static String pendingAction;

    /**
     * True when the last update found no enemy from any of the six lists inside the map bounds,
     * which includes a map with no enemies at all.
     */
    public static boolean roomCleared = false;

    private static int spareCounter = 0;

    private static int spareIndex = 0;

    private static long spareTime = 0L;

    /**
     * Saved under isOpenJuQing. update opens the activate prompt on cs_0015.m when the room is
     * cleared and this is not 1.
     */
    public static int storyFlag = 0;

    /**
     * Creates the scene on first use and returns the same object afterwards.
     */
    public static MapScene getInstance() {
        if (instance == null) {
            instance = new MapScene();
        }
        return instance;
    }

    private MapScene() {
    }

    /**
     * Frees the world-map animations and drops the current map and its sprites. It then zeroes the
     * run statistics and empties every per-map list, including the static lists of the six enemy
     * types, so a new map starts without leftovers. The hero, the HUD animations, tasks and
     * enemyStats are left as they are.
     */
    public static void resetState() {
        Animation.freeAnimation(WorldMapScreen.mapLayer);
        WorldMapScreen.mapLayer = null;
        Animation.freeAnimation(WorldMapScreen.nodeMarker);
        WorldMapScreen.nodeMarker = null;
        Animation.freeAnimation(WorldMapScreen.cursor);
        WorldMapScreen.cursor = null;
        if (map != null) {
            map.clearSprites();
            map = null;
        }
        winTriggered = false;
        startTime = System.currentTimeMillis();
        maxCombo = 0;
        hitsTaken = 0;
        combo = 0;
        comboNumbers.removeAllElements();
        floatingSprites.removeAllElements();
        floatingTexts.removeAllElements();
        cachedSprites.removeAllElements();
        pendingDrops.removeAllElements();
        projectiles.removeAllElements();
        obstacles.removeAllElements();
        MonsterBrain.instances.removeAllElements();
        Enemy.enemies.removeAllElements();
        Monster.activeMonsters.removeAllElements();
        MonsterAgent.controllers.removeAllElements();
        Enemy2.instances.removeAllElements();
        Monster2.monsters.removeAllElements();
    }

    /**
     * Loads mapFile with the hero at (x, y). It resets state, evicts cached animation files, loads
     * the one-time tables and the screen resources, and builds the GameMap. It then converts the
     * info entries into enemies or obstacles, places the hero and starts script 999 with
     * LoadingScreen.
     */
    public final void loadMap(String mapFile, int x, int y) {
        resetState();
        // Drops these animation files from the GameMap cache before the new map is created.
        GameMap.evictCache("zj.an");
        GameMap.evictCache("jn.an");
        GameMap.evictCache("jn_hq.an");
        GameMap.evictCache("jn_fq.an");
        GameMap.evictCache("jn_dh.an");
        GameMap.evictCache("jn_gq.an");
        GameMap.evictCache("ui_jiemian.an");
        GameMap.evictCache("ui_jiemian2.an");
        GameMap.evictCache("ui_diaoluowupin.an");
        GameMap.evictCache("lianjishuzi.an");
        GameMap.evictCache("yingzi.an");
        GameMap.evictCache("zdxg.an");
        GameMap.evictCache("guangshu1.an");
        GameMap.evictCache("sg.an");
        GameMap.evictCache("ui_diaoluowupin.an");
        mapName = mapFile;
        XmlReader xml = null;
        // Built only when the table is still null. If the XML read throws, the stack trace is
        // printed, the entries read so far are kept, and the read is not retried on later loads.
        if (enemyStats == null) {
            enemyStats = new Hashtable();
            try {
                xml = new XmlReader("/enemy.xml");
                while (xml.findNextTag("enemy")) {
                    String anim = xml.getAttribute("anim");
                    String level = xml.getAttribute("level");
                    // A later enemy tag with the same anim and level replaces the earlier entry,
                    // following Hashtable.put.
                    enemyStats.put(anim + ".an" + "_" + level, new String[]{
                            xml.getAttribute("attack"),
                            xml.getAttribute("defend"),
                            xml.getAttribute("hp"),
                            xml.getAttribute("daoju")
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Loads the data tables and the resources of the screens reachable from the map before the
        // hero and the map are built.
        Task.loadTasks();
        Item.loadAll();
        Talent.load();
        Gauntlet.loadAll();
        ShopScene.loadLayers();
        ShopScreen.loadResources();
        SellScreen.loadSprites();
        MenuScene.loadLayers();
        SkillBindMenu.loadResources();
        SkillTreeScreen.loadAssets();
        CraftScreen.loadSprites();
        EnhanceScreen.loadAssets();
        ItemListScreen.loadResources();
        StatusScene.loadLayers();
        EquipScreen.loadAssets();
        ResultScreen.loadSprites();
        WorldMapScreen.loadData();
        TaskScreen.loadResources();
        DialogScene.loadAssets();
        ExitScene.loadLayer();
        // The hero is created on the first load only; afterwards it just gets zj.an again if its
        // game animation has been cleared.
        if (hero == null) {
            hero = new Battle(Animation.loadAnimation("zj.an"));
        } else if (hero.game == null) {
            hero.attachAnimation(Animation.loadAnimation("zj.an"));
        }
        // The hero's shadow must be set before the info scan, because each non-boss enemy shadow
        // below is a copy of it.
        hero.shadow = Animation.loadAnimation("yingzi.an");
        hero.shadow.playActionByName("yingzi", 0);
        // The gauntlet effects, combo digits and shake effect are loaded once and reused across
        // maps.
        if (Battle.gauntletEffects == null) {
            Battle.gauntletEffects = new Animation[]{
                    Animation.loadAnimation("jn_hq.an"),
                    Animation.loadAnimation("jn_fq.an"),
                    Animation.loadAnimation("jn_dh.an"),
                    Animation.loadAnimation("jn_gq.an")
            };
        }
        if (comboDigits == null) {
            comboDigits = Animation.loadAnimation("lianjishuzi.an");
        }
        if (shakeEffect == null) {
            shakeEffect = Animation.loadAnimation("zdxg.an");
            shakeEffect.playActionByName("zdxg", 0);
            shakeEffect.posX = 0;
            shakeEffect.posY = 0;
        }
        // The HUD pieces are copies of one animation, each playing a different action. The three
        // rage segments sit 18 pixels apart, at x 47, 65 and 83 and y 38.
        if (hudFrame == null) {
            hudFrame = Animation.loadAnimation("ui_jiemian2.an");
            hudFrame.playActionByName("HPK", 0);
            levelSprite = hudFrame.copy();
            levelSprite.playActionByName("lv", 0);
            hpBar = hudFrame.copy();
            hpBar.playActionByName("HP", 0);
            mpBar = hudFrame.copy();
            mpBar.playActionByName("MP", 0);
            rageBar = hudFrame.copy();
            rageFrameLow = rageBar.findAction("nuqi1");
            rageFrameHigh = rageBar.findAction("nuqi3");
            rageBarMiddle = rageBar.copy();
            rageBarEnd = rageBar.copy();
            rageBar.posX = 47;
            rageBar.posY = 38;
            rageBarMiddle.posX = 65;
            rageBarMiddle.posY = 38;
            rageBarEnd.posX = 83;
            rageBarEnd.posY = 38;
        }
        if (digitFont == null) {
            digitFont = Animation.loadAnimation("ui_jiemian.an");
        }
        if (mapPackageList == null) {
            mapPackageList = GameUtil.loadText("/mappkg.txt", null, null);
            if (mapPackageList == null) {
                mapPackageList = "";
            }
        }
        // Finds the map name in the package list, then takes the text after the next pkg: up to
        // the following >. For example, a list containing cs_0015.m pkg:a1> gives package a1. A
        // map that is not listed is built from its file name alone.
        int idx = mapPackageList.indexOf(mapName);
        if (idx != -1) {
            int end = mapPackageList.indexOf(">", mapPackageList.indexOf("pkg:", idx + 1) + 1);
            String pkg = mapPackageList.substring(mapPackageList.indexOf("pkg:", idx + 1) + 4, end);
            map = new GameMap(pkg, mapName);
        } else {
            map = new GameMap(mapName);
        }
        // Entries without an anfile are skipped. Known enemy animations become controllers, and
        // any other sprite with collision boxes becomes an obstacle.
        int count = map.getInfoCount();
        for (int i = 0; i < count; i++) {
            String anFile = map.getInfo(i, "anfile");
            if (anFile != null) {
                // Every enemy branch takes the same steps. It wraps the sprite and gives it a copy
                // of the hero's shadow, or a guanghuan ring when the boss attribute is 1, then
                // adds that shadow to the map. It reads the level, defaulting to 1, and fills
                // attack, defense, drop table and a health bar from the enemyStats row for that
                // level.
                if (anFile.equals("dr_lm.an") || anFile.equals("dr_lm2.an") || anFile.equals("dr_lm3.an")) {
                    MonsterBrain brain = new MonsterBrain(map.getSpriteAt(i));
                    brain.shadow = hero.shadow.copy();
                    brain.isBoss = "1".equals(map.getInfo(i, "boss"));
                    if (brain.isBoss) {
                        brain.shadow = Animation.loadAnimation("guanghuan.an");
                        brain.shadow.playActionByName("guanghuan", 0);
                    }
                    map.addSprite(brain.shadow);
                    String levelStr = map.getInfo(i, "level");
                    int monsterLevel = 1;
                    if (levelStr != null) {
                        monsterLevel = Integer.parseInt(levelStr);
                    }
                    // all dr_lm variants share the dr_lm stats
                    String[] stats = (String[]) enemyStats.get("dr_lm.an" + "_" + monsterLevel);
                    brain.level = monsterLevel;
                    brain.attack = Integer.parseInt(stats[0]);
                    brain.defense = Integer.parseInt(stats[1]);
                    int hp = Integer.parseInt(stats[2]);
                    brain.dropTable = stats[3];
                    brain.healthBar = new HealthBar(hp, brain.icon);
                    MonsterBrain.instances.addElement(brain);
                } else if (anFile.equals("dr_nmg.an")) {
                    Enemy enemy = new Enemy(map.getSpriteAt(i));
                    enemy.shadow = hero.shadow.copy();
                    enemy.isBoss = "1".equals(map.getInfo(i, "boss"));
                    if (enemy.isBoss) {
                        enemy.shadow = Animation.loadAnimation("guanghuan.an");
                        enemy.shadow.playActionByName("guanghuan", 0);
                    }
                    map.addSprite(enemy.shadow);
                    String levelStr = map.getInfo(i, "level");
                    int enemyLevel = 1;
                    if (levelStr != null) {
                        enemyLevel = Integer.parseInt(levelStr);
                    }
                    String[] stats = (String[]) enemyStats.get("dr_nmg.an" + "_" + enemyLevel);
                    enemy.level = enemyLevel;
                    enemy.attack = Integer.parseInt(stats[0]);
                    enemy.defense = Integer.parseInt(stats[1]);
                    int hp = Integer.parseInt(stats[2]);
                    enemy.dropTable = stats[3];
                    enemy.healthBar = new HealthBar(hp, enemy.icon);
                    Enemy.enemies.addElement(enemy);
                } else if (anFile.equals("dr_swkl.an")) {
                    Monster mon = new Monster(map.getSpriteAt(i));
                    mon.shadow = hero.shadow.copy();
                    mon.isBoss = "1".equals(map.getInfo(i, "boss"));
                    if (mon.isBoss) {
                        mon.shadow = Animation.loadAnimation("guanghuan.an");
                        mon.shadow.playActionByName("guanghuan", 0);
                    }
                    map.addSprite(mon.shadow);
                    String levelStr = map.getInfo(i, "level");
                    int monLevel = 1;
                    if (levelStr != null) {
                        monLevel = Integer.parseInt(levelStr);
                    }
                    String[] stats = (String[]) enemyStats.get("dr_swkl.an" + "_" + monLevel);
                    mon.level = monLevel;
                    mon.attack = Integer.parseInt(stats[0]);
                    mon.defense = Integer.parseInt(stats[1]);
                    int hp = Integer.parseInt(stats[2]);
                    mon.dropTable = stats[3];
                    mon.healthBar = new HealthBar(hp, mon.icon);
                    Monster.activeMonsters.addElement(mon);
                } else if (anFile.equals("dr_dlgtay.an")) {
                    Monster2 mon2 = new Monster2(map.getSpriteAt(i));
                    mon2.shadow = hero.shadow.copy();
                    mon2.isBoss = "1".equals(map.getInfo(i, "boss"));
                    if (mon2.isBoss) {
                        mon2.shadow = Animation.loadAnimation("guanghuan.an");
                        mon2.shadow.playActionByName("guanghuan", 0);
                    }
                    map.addSprite(mon2.shadow);
                    String levelStr = map.getInfo(i, "level");
                    int mon2Level = 1;
                    if (levelStr != null) {
                        mon2Level = Integer.parseInt(levelStr);
                    }
                    String[] stats = (String[]) enemyStats.get("dr_dlgtay.an" + "_" + mon2Level);
                    mon2.level = mon2Level;
                    mon2.attack = Integer.parseInt(stats[0]);
                    mon2.defense = Integer.parseInt(stats[1]);
                    int hp = Integer.parseInt(stats[2]);
                    mon2.dropTable = stats[3];
                    mon2.healthBar = new HealthBar(hp, mon2.icon);
                    Monster2.monsters.addElement(mon2);
                } else if (anFile.equals("dr_lmld.an") || anFile.equals("dr_boss.an")) {
                    Enemy2 e2 = new Enemy2(map.getSpriteAt(i));
                    e2.shadow = hero.shadow.copy();
                    e2.isBoss = "1".equals(map.getInfo(i, "boss"));
                    if (e2.isBoss) {
                        e2.shadow = Animation.loadAnimation("guanghuan.an");
                        e2.shadow.playActionByName("guanghuan", 0);
                    }
                    e2.isBoss = "1".equals(map.getInfo(i, "boss"));
                    if (e2.isBoss) {
                        e2.shadow = Animation.loadAnimation("guanghuan.an");
                        e2.shadow.playActionByName("guanghuan", 0);
                    }
                    map.addSprite(e2.shadow);
                    String levelStr = map.getInfo(i, "level");
                    int e2Level = 1;
                    if (levelStr != null) {
                        e2Level = Integer.parseInt(levelStr);
                    }
                    // The key uses anFile itself, so dr_lmld.an and dr_boss.an each look up their
                    // own rows.
                    String[] stats = (String[]) enemyStats.get(anFile + "_" + e2Level);
                    e2.level = e2Level;
                    e2.attack = Integer.parseInt(stats[0]);
                    e2.defense = Integer.parseInt(stats[1]);
                    int hp = Integer.parseInt(stats[2]);
                    e2.dropTable = stats[3];
                    e2.healthBar = new HealthBar(hp, e2.icon);
                    Enemy2.instances.addElement(e2);
                } else if (anFile.equals("dr_aj.an") || anFile.equals("dr_xh.an") || anFile.equals("dr_xl.an")) {
                    MonsterAgent agent = new MonsterAgent(map.getSpriteAt(i));
                    agent.shadow = hero.shadow.copy();
                    agent.isBoss = "1".equals(map.getInfo(i, "boss"));
                    if (agent.isBoss) {
                        agent.shadow = Animation.loadAnimation("guanghuan.an");
                        agent.shadow.playActionByName("guanghuan", 0);
                    }
                    map.addSprite(agent.shadow);
                    String levelStr = map.getInfo(i, "level");
                    int agentLevel = 1;
                    if (levelStr != null) {
                        agentLevel = Integer.parseInt(levelStr);
                    }
                    // As with Enemy2, dr_aj.an, dr_xh.an and dr_xl.an each use their own stat
                    // rows.
                    String[] stats = (String[]) enemyStats.get(anFile + "_" + agentLevel);
                    agent.level = agentLevel;
                    agent.attack = Integer.parseInt(stats[0]);
                    agent.defense = Integer.parseInt(stats[1]);
                    int hp = Integer.parseInt(stats[2]);
                    agent.dropTable = stats[3];
                    agent.healthBar = new HealthBar(hp, agent.icon);
                    MonsterAgent.controllers.addElement(agent);
                } else {
                    Animation obs = map.getSpriteAt(i);
                    if (obs.boxes != null && obs.boxes.length > 0) {
                        obstacles.addElement(obs);
                    }
                }
            }
        }
        // The hero and its shadow are added after all enemies, at the requested position, with any
        // attack in progress stopped.
        hero.game.posX = x;
        hero.game.posY = y;
        hero.stopAttack();
        map.addSprite(hero.game);
        map.addSprite(hero.shadow);
        // Scripts are loaded for the new map before the tutorial parent is cleared and script 999
        // is started.
        ScriptRunner.getInstance().loadScripts(map, this);
        TutorialScreen.getInstance().parent = null;
        ScriptRunner.getInstance().startScript(LoadingScreen.getInstance(), 999);
        // Centres the view on the hero; for example, hero x 300 on a 240-pixel-wide screen puts
        // the view at x 180.
        map.setView(hero.game.posX - screenWidth / 2, hero.game.posY - screenHeight / 2);
        map.sortLayer0();
    }

    /**
     * Runs one game tick. The backtime countdown runs even without a map, and map pause frames
     * stop everything after it. hero.lastHitPoint is cleared before the hero and enemies update,
     * so the combo check below only sees hits recorded during this tick.
     */
    public final void update() {
        if (backtimeCounter > 0) {
            backtimeCounter--;
            // When the countdown reaches zero, the hero's attack stops, ScriptRunner becomes the
            // current scene and the rest of this tick is skipped.
            if (backtimeCounter <= 0) {
                backtimeCounter = 0;
                hero.stopAttack();
                current = ScriptRunner.getInstance();
                return;
            }
        }
        if (map == null) {
            return;
        }
        if (map.getPauseFrames() > 0) {
            return;
        }
        hero.lastHitPoint = null;
        hero.update();
        int state;
        // A dead hero skips the rest of every tick. The menu with the purchase prompt opens once
        // the knock-down action has finished playing.
        if (hero.hp <= 0) {
            state = hero.game.getAction();
            if (state == Battle.knockDownAction && hero.game.isFinished()) {
                MenuScreen.getInstance().enter(this);
                MenuScreen.getInstance().showPurchasePrompt();
            }
            return;
        }
        // Starts true and is cleared by any enemy that updates this tick. Enemies at or beyond the
        // map edges are neither updated nor counted.
        boolean cleared = true;
        int i = 0;
        MonsterBrain brain;
        while (i < MonsterBrain.instances.size()) {
            brain = (MonsterBrain) MonsterBrain.instances.elementAt(i);
            // The bounds are strict, so an enemy at x 0 or at exactly the map width counts as off
            // the map.
            if (brain.body.posX > 0 && brain.body.posX < map.getMapWidth() && brain.body.posY > 0 && brain.body.posY < map.getMapHeight()) {
                brain.update(hero);
                cleared = false;
            }
            i++;
        }
        i = 0;
        Enemy enemy;
        while (i < Enemy.enemies.size()) {
            enemy = (Enemy) Enemy.enemies.elementAt(i);
            if (enemy.sprite.posX > 0 && enemy.sprite.posX < map.getMapWidth() && enemy.sprite.posY > 0 && enemy.sprite.posY < map.getMapHeight()) {
                enemy.update(hero);
                cleared = false;
            }
            i++;
        }
        i = 0;
        Monster mon;
        while (i < Monster.activeMonsters.size()) {
            mon = (Monster) Monster.activeMonsters.elementAt(i);
            if (mon.sprite.posX > 0 && mon.sprite.posX < map.getMapWidth() && mon.sprite.posY > 0 && mon.sprite.posY < map.getMapHeight()) {
                mon.update(hero);
                cleared = false;
            }
            i++;
        }
        i = 0;
        Monster2 mon2;
        while (i < Monster2.monsters.size()) {
            mon2 = (Monster2) Monster2.monsters.elementAt(i);
            if (mon2.sprite.posX > 0 && mon2.sprite.posX < map.getMapWidth() && mon2.sprite.posY > 0 && mon2.sprite.posY < map.getMapHeight()) {
                mon2.update(hero);
                cleared = false;
            }
            i++;
        }
        i = 0;
        Enemy2 e2;
        while (i < Enemy2.instances.size()) {
            e2 = (Enemy2) Enemy2.instances.elementAt(i);
            if (e2.sprite.posX > 0 && e2.sprite.posX < map.getMapWidth() && e2.sprite.posY > 0 && e2.sprite.posY < map.getMapHeight()) {
                e2.update(hero);
                cleared = false;
            }
            i++;
        }
        i = 0;
        MonsterAgent agent;
        while (i < MonsterAgent.controllers.size()) {
            agent = (MonsterAgent) MonsterAgent.controllers.elementAt(i);
            if (agent.sprite.posX > 0 && agent.sprite.posX < map.getMapWidth() && agent.sprite.posY > 0 && agent.sprite.posY < map.getMapHeight()) {
                agent.update(hero);
                cleared = false;
            }
            i++;
        }
        roomCleared = cleared;
        // Each tick with a hit raises the combo. From the second hit on, a floating number is
        // queued, with the hit's y stored twice: once to move and once as its starting point.
        if (hero.lastHitPoint != null) {
            combo++;
            if (combo > maxCombo) {
                maxCombo = combo;
            }
            if (combo > 1) {
                comboNumbers.addElement(new int[]{
                        combo,
                        hero.lastHitPoint[0],
                        hero.lastHitPoint[1],
                        hero.lastHitPoint[1]
                });
            }
            comboIdleTicks = 0;
        } else {
            // For example, after a hit, 11 ticks in a row without one reset the combo to 0.
            comboIdleTicks++;
            if (comboIdleTicks > 10) {
                comboIdleTicks = 0;
                combo = 0;
            }
        }
        // Touching a dropped item removes it from the map, adds it to the hero's equipment and
        // queues its name for 10 frames at its screen position. i is stepped back because
        // removeElement shifts the later items down.
        i = 0;
        while (i < pendingDrops.size()) {
            Item item = (Item) pendingDrops.elementAt(i);
            if (Animation.collides(hero.game, 0, item.icon, 0, null)) {
                map.removeSprite(item.icon);
                map.removeSprite(item.iconBackground);
                hero.addEquip(item);
                pendingDrops.removeElement(item);
                floatingTexts.addElement(new int[]{
                        item.id,
                        item.icon.posX - map.viewX,
                        item.icon.posY - map.viewY,
                        10
                });
                i--;
            }
            ++i;
        }
        // The first accepted task that has become ready without yet being flagged starts the
        // completion banner and the light effect, then the scan stops.
        for (i = 0; i < tasks.size(); i++) {
            Task task = (Task) tasks.elementAt(i);
            if (!task.rewardReady && !task.finished && Task.isReady(task)) {
                taskDoneEffect = Animation.loadAnimation("ui_jiemian.an");
                taskDoneEffect.playActionByName("rwwc", 1);
                guangshuEffect = Animation.loadAnimation("guangshu1.an");
                guangshuEffect.playActionByName("guangshu2", 1);
                break;
            }
        }
        // The view follows the hero, but its top edge is held at y 80 or lower down the map.
        map.setView(hero.game.posX - screenWidth / 2, hero.game.posY - screenHeight / 2);
        if (map.viewY < 80) {
            map.viewY = 80;
        }
        // On cs_0015.m, the activate prompt opens on every tick the room is clear while storyFlag
        // is not 1.
        if (roomCleared && storyFlag != 1 && mapName.equals("cs_0015.m")) {
            MenuScreen.getInstance().enter(this);
            MenuScreen.getInstance().showActivatePrompt();
        }
        // Starts the clear script 700 once per map load, stopping the hero's attack first.
        if (!winTriggered && roomCleared) {
            winTriggered = true;
            hero.stopAttack();
            TutorialScreen.getInstance().parent = null;
            ScriptRunner.getInstance().startScript(getInstance(), 700);
        }
    }

    /**
     * Draws one frame. Shadows follow their owners, the shake offsets the view, and the map layers
     * are sorted and drawn. The HUD and transient effects then go on top, in screen or map
     * coordinates as each one needs.
     */
    public final void paint(Graphics g) {
        if (map == null) {
            return;
        }
        int i;
        MonsterBrain brain;
        Enemy enemy;
        Monster mon;
        Monster2 mon2;
        Enemy2 e2;
        MonsterAgent agent;
        g.setFont(smallFont);
        hero.shadow.posX = hero.game.posX;
        hero.shadow.posY = hero.game.posY;
        // Shadows are synced here rather than in update. A boss ring is placed one unit below its
        // owner in y, while other shadows share the owner's y.
        i = 0;
        while (i < MonsterBrain.instances.size()) {
            brain = (MonsterBrain) MonsterBrain.instances.elementAt(i);
            brain.shadow.posX = brain.body.posX;
            if (brain.isBoss) {
                brain.shadow.posY = brain.body.posY + 1;
            } else {
                brain.shadow.posY = brain.body.posY;
            }
            ++i;
        }
        i = 0;
        while (i < Enemy.enemies.size()) {
            enemy = (Enemy) Enemy.enemies.elementAt(i);
            enemy.shadow.posX = enemy.sprite.posX;
            if (enemy.isBoss) {
                enemy.shadow.posY = enemy.sprite.posY + 1;
            } else {
                enemy.shadow.posY = enemy.sprite.posY;
            }
            ++i;
        }
        i = 0;
        while (i < Monster.activeMonsters.size()) {
            mon = (Monster) Monster.activeMonsters.elementAt(i);
            mon.shadow.posX = mon.sprite.posX;
            if (mon.isBoss) {
                mon.shadow.posY = mon.sprite.posY + 1;
            } else {
                mon.shadow.posY = mon.sprite.posY;
            }
            ++i;
        }
        i = 0;
        while (i < Monster2.monsters.size()) {
            mon2 = (Monster2) Monster2.monsters.elementAt(i);
            mon2.shadow.posX = mon2.sprite.posX;
            if (mon2.isBoss) {
                mon2.shadow.posY = mon2.sprite.posY + 1;
            } else {
                mon2.shadow.posY = mon2.sprite.posY;
            }
            ++i;
        }
        i = 0;
        while (i < Enemy2.instances.size()) {
            e2 = (Enemy2) Enemy2.instances.elementAt(i);
            e2.shadow.posX = e2.sprite.posX;
            if (e2.isBoss) {
                e2.shadow.posY = e2.sprite.posY + 1;
            } else {
                e2.shadow.posY = e2.sprite.posY;
            }
            ++i;
        }
        i = 0;
        while (i < MonsterAgent.controllers.size()) {
            agent = (MonsterAgent) MonsterAgent.controllers.elementAt(i);
            agent.shadow.posX = agent.sprite.posX;
            if (agent.isBoss) {
                agent.shadow.posY = agent.sprite.posY + 1;
            } else {
                agent.shadow.posY = agent.sprite.posY;
            }
            ++i;
        }
        // The shift depends on shakeTimer % 4: 0 moves the view up 4 and left 3, 1 right 3, 2 down
        // 4, and 3 left 3.
        if (shakeTimer > 0) {
            shakeTimer--;
            int s = shakeTimer % 4;
            if (s == 0) {
                map.viewY -= 4;
                map.viewX -= 3;
            } else if (s == 1) {
                map.viewX += 3;
            } else if (s == 2) {
                map.viewY += 4;
            } else if (s == 3) {
                map.viewX -= 3;
            }
        }
        map.sortLayer0();
        // During map pause frames the screen is cleared to black instead of drawing the
        // background.
        if (map.getPauseFrames() > 0) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
        } else {
            map.drawBackground(g);
        }
        map.drawLayer0(g);
        map.drawLayer1(g);
        hudFrame.draw(g, 0, 0);
        // Bars scale to 89 and 88 pixels. For example, 30 of 120 hp gives 30 * 89 / 120 = 22, and
        // the clip is 50 pixels wider than that from the bar's x.
        int hpBarW = hero.hp * 89 / hero.getMaxHp();
        Animation.setClip(hpBar.posX, hpBar.posY, hpBarW + 50, 100);
        hpBar.draw(g, 0, 0);
        int mpBarW = hero.mp * 88 / hero.getMaxMp();
        Animation.setClip(mpBar.posX, mpBar.posY, mpBarW + 50, 100);
        mpBar.draw(g, 0, 0);
        Animation.resetClip();
        // The experience bar fills a 53-pixel strip at y 54; for example, exp 40 of 80 fills 26
        // pixels.
        g.setClip(0, 53, 53, 15);
        int expW = hero.exp * 53 / hero.expToNextLevel();
        g.setColor(41449);
        g.fillRect(0, 54, expW, 14);
        // Rage segments light left to right per 100 mp. Below 100 none is lit, 100 to 199 lights
        // the first, 200 to 299 the first two, and 300 or more all three.
        if (hero.mp < 100) {
            rageBar.playAction(rageFrameLow, 0);
            rageBar.draw(g, 0, 0);
            rageBarMiddle.playAction(rageFrameLow, 0);
            rageBarMiddle.draw(g, 0, 0);
            rageBarEnd.playAction(rageFrameLow, 0);
            rageBarEnd.draw(g, 0, 0);
        } else if (hero.mp < 200) {
            rageBar.playAction(rageFrameHigh, 0);
            rageBar.draw(g, 0, 0);
            rageBarMiddle.playAction(rageFrameLow, 0);
            rageBarMiddle.draw(g, 0, 0);
            rageBarEnd.playAction(rageFrameLow, 0);
            rageBarEnd.draw(g, 0, 0);
        } else if (hero.mp < 300) {
            rageBar.playAction(rageFrameHigh, 0);
            rageBar.draw(g, 0, 0);
            rageBarMiddle.playAction(rageFrameHigh, 0);
            rageBarMiddle.draw(g, 0, 0);
            rageBarEnd.playAction(rageFrameLow, 0);
            rageBarEnd.draw(g, 0, 0);
        } else {
            rageBar.playAction(rageFrameHigh, 0);
            rageBar.draw(g, 0, 0);
            rageBarMiddle.playAction(rageFrameHigh, 0);
            rageBarMiddle.draw(g, 0, 0);
            rageBarEnd.playAction(rageFrameHigh, 0);
            rageBarEnd.draw(g, 0, 0);
        }
        // Advanced once per frame after the branch, so the segment animations keep playing
        // whichever actions were chosen.
        rageBar.advance();
        rageBarMiddle.advance();
        rageBarEnd.advance();
        levelSprite.posX = 0;
        levelSprite.posY = 54;
        levelSprite.draw(g, 0, 0);
        // The hero's level is drawn with the digit font, just right of the lv label.
        drawText(g, String.valueOf(hero.level), 33, 55);
        if (shownHealthBar != null) {
            shownHealthBar.paint(g, 50, screenHeight - 10);
            if (System.currentTimeMillis() - shownHealthBar.lastHitTime > 5000L) {
                shownHealthBar = null;
            }
        }
        // Values of 100 or more show frame 99. Each entry rises 8 pixels per frame and is removed
        // once it is more than 70 above its start, which is on its ninth frame.
        for (i = 0; i < comboNumbers.size(); i++) {
            int[] dn = (int[]) comboNumbers.elementAt(i);
            int val = dn[0];
            int cx = dn[1] - map.viewX;
            int cy = dn[2] - map.viewY;
            if (val >= 100) {
                val = 100;
            }
            comboDigits.setFrame(val - 1);
            comboDigits.posX = cx;
            comboDigits.posY = cy;
            comboDigits.draw(g, 0, 0);
            dn[2] -= 8;
            if (dn[3] - dn[2] > 70) {
                comboNumbers.removeElementAt(i);
                i--;
            }
        }
        i = 0;
        // One-shot animations drawn in map coordinates and removed once finished; i is stepped
        // back after a removal.
        while (i < floatingSprites.size()) {
            Animation sprite = (Animation) floatingSprites.elementAt(i);
            sprite.draw(g, map.viewX, map.viewY);
            sprite.advance();
            if (sprite.isFinished()) {
                floatingSprites.removeElementAt(i);
                i--;
            }
            ++i;
        }
        i = 0;
        // Finished projectiles are removed from both the map and the list.
        while (i < projectiles.size()) {
            Animation proj = (Animation) projectiles.elementAt(i);
            if (proj.isFinished()) {
                map.removeSprite(proj);
                projectiles.removeElement(proj);
                i--;
            }
            ++i;
        }
        // Item names are drawn with the full-screen clip set just before, rising 2 pixels per
        // frame for 10 frames.
        g.setClip(0, 0, screenWidth, screenHeight);
        i = 0;
        while (i < floatingTexts.size()) {
            int[] ft = (int[]) floatingTexts.elementAt(i);
            Item item = Item.getItem(ft[0]);
            g.setColor(16776960);
            g.drawString(item.name, ft[1], ft[2], 0);
            ft[2] -= 2;
            if (--ft[3] <= 0) {
                floatingTexts.removeElementAt(i);
                i--;
            }
            ++i;
        }
        // Drawn at the screen origin. The same field holds both the task banner and the level-up
        // banner, so a newer banner replaces an older one.
        if (taskDoneEffect != null) {
            taskDoneEffect.posX = 0;
            taskDoneEffect.posY = 0;
            taskDoneEffect.draw(g, 0, 0);
            taskDoneEffect.advance();
            if (taskDoneEffect.isFinished()) {
                taskDoneEffect = null;
            }
        }
        if (levelUpEffect != null) {
            levelUpEffect.posX = hero.game.posX;
            levelUpEffect.posY = hero.game.posY;
            levelUpEffect.draw(g, map.viewX, map.viewY);
            levelUpEffect.advance();
            if (levelUpEffect.isFinished()) {
                levelUpEffect = null;
            }
        }
        // The light column stays at x 136 and follows the hero's y in map coordinates.
        if (guangshuEffect != null) {
            guangshuEffect.posX = 136;
            guangshuEffect.posY = hero.game.posY;
            guangshuEffect.draw(g, 0, map.viewY);
            guangshuEffect.advance();
            if (guangshuEffect.isFinished()) {
                guangshuEffect = null;
            }
        }
        if (shakeTimer > 0) {
            shakeEffect.draw(g, 0, 0);
        }
    }

    /**
     * Draws s with digitFont, choosing each glyph by the action named after the character. / and -
     * both use the xiegang glyph and advance 12 pixels instead of 8, so drawing 12/30 moves posX
     * by 8 + 8 + 12 + 8 + 8 = 44.
     */
    public static void drawText(Graphics g, String s, int x, int y) {
        digitFont.posX = x;
        digitFont.posY = y;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '/' || c == '-') {
                digitFont.posX += 2;
                digitFont.playActionByName("xiegang", 0);
                digitFont.draw(g, 0, 0);
                digitFont.posX += 10;
            } else {
                digitFont.playActionByName(String.valueOf(c), 0);
                digitFont.draw(g, 0, 0);
                digitFont.posX += 8;
            }
        }
    }

    /**
     * Adds two one-shot jn.an effects for a hero attack on target: a swing chosen by the hero's
     * current action, and a hit mark on the target. Both are placed at x offY. Each offsetY is set
     * so that posY + offsetY equals heroOffY.
     */
    public static void spawnProjectiles(int offY, int heroOffY, Animation target) {
        Animation proj = Animation.loadAnimation("jn.an");
        if (hero.game.getAction() == Battle.attackAnimA) {
            proj.playActionByName("ptgj_1", 1);
        } else if (hero.game.getAction() == Battle.attackAnimB) {
            proj.playActionByName("ptgj_2", 1);
        } else if (hero.game.getAction() == Battle.attackAnimC) {
            proj.playActionByName("ptgj_3", 1);
        } else if (hero.game.getAction() == Battle.skillActionA || hero.game.getAction() == Battle.skillActionB) {
            proj.playActionByName("bhgj", 1);
        } else {
            // Any other action falls back to the third swing.
            proj.playActionByName("ptgj_3", 1);
        }
        proj.posX = offY;
        // The swing's posY is one unit below whichever of hero and target has the larger y.
        if (target.posY > hero.game.posY) {
            proj.posY = target.posY + 1;
        } else {
            proj.posY = hero.game.posY + 1;
        }
        proj.offsetY = heroOffY - proj.posY;
        proj.flipped = hero.game.flipped;
        map.addSprite(proj);
        projectiles.addElement(proj);
        Animation hit = Animation.loadAnimation("jn.an");
        // The first two swings of the chain get the xx hit mark; every other action gets dx.
        if (hero.game.getAction() == Battle.attackAnimA || hero.game.getAction() == Battle.attackAnimB) {
            hit.playActionByName("xx", 1);
        } else {
            hit.playActionByName("dx", 1);
        }
        hit.posX = offY;
        hit.posY = target.posY + 1;
        hit.offsetY = heroOffY - hit.posY;
        hit.flipped = target.flipped;
        map.addSprite(hit);
        projectiles.addElement(hit);
    }

    /**
     * Adds an xx effect at x whose posY + offsetY equals y. It is placed one unit below the hero's
     * y and faces the opposite way to the hero.
     */
    public static void spawnEnemyShot(int x, int y) {
        Animation proj = Animation.loadAnimation("jn.an");
        proj.playActionByName("xx", 1);
        proj.posX = x;
        proj.posY = hero.game.posY + 1;
        proj.offsetY = y - proj.posY;
        proj.flipped = !hero.game.flipped;
        map.addSprite(proj);
        projectiles.addElement(proj);
    }

    /**
     * Returns true when target overlaps any obstacle collected by loadMap, and false on a map with
     * no obstacles.
     */
    public static boolean collidesWithObstacle(Animation target) {
        for (int i = 0; i < obstacles.size(); i++) {
            Animation obs = (Animation) obstacles.elementAt(i);
            if (Animation.collides(target, 0, obs, 0, null)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rolls at most one drop from a comma-separated table at the killed monster's position; a null
     * split result drops nothing.
     */
    public static void spawnItemDrops(String dropTable, Animation killedMonster) {
        String[] drops = Animation.split(dropTable, ',');
        if (drops == null) {
            return;
        }
        int roll = Animation.randomInt(0, 100);
        int cumulative = 0;
        // Each triple is id, chance, count. Chances accumulate, and talent 4 adds 10 per level to
        // every threshold. For example, 5,30,1,7,20,2 with roll 40 and talent level 0 fails 40 <
        // 30, then passes 40 < 50 and drops a stack of 2 of item 7.
        for (int i = 0; i < drops.length; i += 3) {
            cumulative += Integer.parseInt(drops[i + 1]);
            if (roll < cumulative + Talent.talents[4].level * 10) {
                Item item = Item.getItem(Integer.parseInt(drops[i]));
                // An unknown id ends the roll with no drop, without trying the later triples.
                if (item == null) {
                    return;
                }
                item.icon.posX = killedMonster.posX;
                item.icon.posY = killedMonster.posY;
                item.count = Integer.parseInt(drops[i + 2]);
                // The background sprite sits one unit below the icon in y.
                item.iconBackground.posX = item.icon.posX;
                item.iconBackground.posY = item.icon.posY + 1;
                map.addSprite(item.icon);
                map.addSprite(item.iconBackground);
                pendingDrops.addElement(item);
                return;
            }
        }
    }

    /**
     * Counts the kill for each task whose enemyInfo matches the monster's name and level and whose
     * map field is empty or equals the current map; the count is kept as a string in enemyInfo[4].
     * It then grants experience by level, and when addExperience returns true it starts the
     * shengji banner and the level-up light.
     */
    public static void onEnemyKilled(Animation monster, int level) {
        for (int i = 0; i < tasks.size(); i++) {
            Task task = (Task) tasks.elementAt(i);
            if (task.enemyInfo != null
                    && task.enemyInfo[1].equals(monster.getName())
                    && Integer.parseInt(task.enemyInfo[2]) == level) {
                if (task.enemyInfo[0].length() <= 0
                        || task.enemyInfo[0].equals(mapName)) {
                    task.enemyInfo[4] =
                            String.valueOf(Integer.parseInt(task.enemyInfo[4]) + 1);
                }
            }
        }
        if (hero.addExperience(level)) {
            taskDoneEffect = Animation.loadAnimation("ui_jiemian.an");
            taskDoneEffect.playActionByName("shengji", 1);
            levelUpEffect = Animation.loadAnimation("guangshu1.an");
            levelUpEffect.playActionByName("guangshu1", 1);
        }
    }

    /**
     * Handles keys in priority order. The backtime lock comes first, then the soft keys for the
     * two menus, then 0 for tasks. Movement, attacks and skills follow, and are blocked while a
     * skill is being cast or the hero is knocked down or getting up.
     */
    public final void onKeyPressed(int key) {
        if (backtimeCounter > 0 && backtimeCounter < 5) {
            hero.stopAttack();
            return;
        }
        // The soft keys and key 0 do nothing while any backtime countdown is running.
        if (key == GameScreen.softKeyLeft) {
            if (backtimeCounter > 0) {
                return;
            }
            MenuScene.getInstance().enter(this);
            return;
        }
        if (key == GameScreen.softKeyRight) {
            if (backtimeCounter > 0) {
                return;
            }
            MenuScreen.getInstance().enter(this);
            return;
        }
        if (key == Canvas.KEY_NUM0) {
            if (backtimeCounter > 0) {
                return;
            }
            TaskScreen.getInstance().enter(this);
        }
        if (hero.castingSkill) {
            return;
        }
        int state = hero.game.getAction();
        if (state == Battle.knockDownAction || state == Battle.getUpAction) {
            return;
        }
        int gameKey = canvas.getGameAction(key);
        int leftKey = Scene.canvas.getKeyCode(Canvas.LEFT);
        int rightKey = Scene.canvas.getKeyCode(Canvas.RIGHT);
        int[] leftKeys = {leftKey, leftKey};
        int[] rightKeys = {rightKey, rightKey};
        // A double press of left or right within 500 ms starts a run facing that way; this is
        // checked before single moves so the second press is not read as a plain step.
        if (GameScreen.isKeySequence(leftKeys, 500L)) {
            hero.game.flipped = true;
            hero.game.playAction(Battle.runAction, 0);
            return;
        }
        if (GameScreen.isKeySequence(rightKeys, 500L)) {
            hero.game.flipped = false;
            hero.game.playAction(Battle.runAction, 0);
            return;
        }
        if (gameKey == Canvas.UP) {
            hero.walkUp();
            return;
        }
        if (gameKey == Canvas.DOWN) {
            hero.walkDown();
            return;
        }
        if (gameKey == Canvas.LEFT) {
            hero.walkLeft();
            return;
        }
        if (gameKey == Canvas.RIGHT) {
            hero.walkRight();
            return;
        }
        // Fire first asks the map for a collision trigger. A value above 800 while this scene is
        // current starts that script instead of attacking.
        if (gameKey == Canvas.FIRE) {
            int scriptResult = map.checkCollision(hero.game, 0, null);
            if (scriptResult > 800 && current == this) {
                hero.stopAttack();
                TutorialScreen.getInstance().parent = null;
                ScriptRunner.getInstance().startScript(getInstance(), scriptResult);
                return;
            }
            // A run turns into a run attack. During a swing the next one is queued, so the chain
            // goes A, B, C, A, and any other state starts a fresh chain with A.
            int heroState = hero.game.getAction();
            if (hero.isRunning()) {
                hero.game.playAction(Battle.runAttackAction, 1);
            } else if (heroState == Battle.attackAnimA) {
                hero.game.clearQueue();
                hero.game.queueAction(Battle.attackAnimB, 1);
            } else if (heroState == Battle.attackAnimB) {
                hero.game.clearQueue();
                hero.game.queueAction(Battle.attackAnimC, 1);
            } else if (heroState == Battle.attackAnimC) {
                hero.game.clearQueue();
                hero.game.queueAction(Battle.attackAnimA, 1);
            } else {
                hero.game.playAction(Battle.attackAnimA, 1);
                // With a gauntlet equipped, its effect sprite, chosen by item type, is added to
                // the map once and then replayed at the hero on each fresh chain.
                if (hero.equippedItem != null) {
                    if (hero.attackSprite == null) {
                        hero.attackSprite = Battle.gauntletEffects[hero.equippedItem.type];
                        map.addSprite(hero.attackSprite);
                    }
                    hero.attackSprite.posX = hero.game.posX;
                    hero.attackSprite.posY = hero.game.posY + 1;
                    hero.attackSprite.offsetY = -1;
                    hero.attackSprite.playActionByName("ptgj_1", 1);
                }
            }
            return;
        }
        // Keys 1, 3, 7 and 9 fire the four skill slots.
        if (key == Canvas.KEY_NUM1) {
            castBoundSkills(SkillBindMenu.boundSkillsFirst);
            return;
        }
        if (key == Canvas.KEY_NUM3) {
            castBoundSkills(SkillBindMenu.boundSkillsSecond);
            return;
        }
        if (key == Canvas.KEY_NUM7) {
            castBoundSkills(SkillBindMenu.boundSkillsThird);
            return;
        }
        if (key == Canvas.KEY_NUM9) {
            castBoundSkills(SkillBindMenu.boundSkillsFourth);
            return;
        }
    }

    /**
     * Plays the skills bound in one slot in order, spending mp for each; nothing happens while a
     * skill is already being cast.
     */
    private static void castBoundSkills(int[] boundSkills) {
        if (hero.castingSkill) {
            return;
        }
        // originalMp shows whether anything has been cast yet: while mp still equals it the skill
        // plays at once, and after that skills are queued. Costs are 0:40, 1:110, 2:35, 3:90,
        // 4:30, 5:100, 6:20 and 7:120. Other ids such as -1 are skipped, and the first
        // unaffordable skill ends the method.
        int originalMp = hero.mp;
        for (int i = 0; i < boundSkills.length; i++) {
            if (boundSkills[i] == 0) {
                if (hero.mp < 40) {
                    return;
                }
                if (originalMp == hero.mp) {
                    hero.game.playAction(Battle.skillActionA, 1);
                } else {
                    hero.game.queueAction(Battle.skillActionA, 1);
                }
                hero.spendMp(40);
            } else if (boundSkills[i] == 1) {
                if (hero.mp < 110) {
                    return;
                }
                if (originalMp == hero.mp) {
                    hero.game.playAction(Battle.skillActionB, 1);
                } else {
                    hero.game.queueAction(Battle.skillActionB, 1);
                }
                hero.spendMp(110);
            } else if (boundSkills[i] == 2) {
                if (hero.mp < 35) {
                    return;
                }
                if (originalMp == hero.mp) {
                    hero.game.playAction(Battle.skillActionC, 1);
                } else {
                    hero.game.queueAction(Battle.skillActionC, 1);
                }
                hero.spendMp(35);
            } else if (boundSkills[i] == 3) {
                if (hero.mp < 90) {
                    return;
                }
                if (originalMp == hero.mp) {
                    hero.game.playAction(Battle.skillActionD, 1);
                } else {
                    hero.game.queueAction(Battle.skillActionD, 1);
                }
                hero.spendMp(90);
            } else if (boundSkills[i] == 4) {
                if (hero.mp < 30) {
                    return;
                }
                if (originalMp == hero.mp) {
                    hero.game.playAction(Battle.itemAction, 1);
                } else {
                    hero.game.queueAction(Battle.itemAction, 1);
                }
                hero.spendMp(30);
            } else if (boundSkills[i] == 5) {
                if (hero.mp < 100) {
                    return;
                }
                if (originalMp == hero.mp) {
                    hero.game.playAction(Battle.itemActionB, 1);
                } else {
                    hero.game.queueAction(Battle.itemActionB, 1);
                }
                hero.spendMp(100);
            } else if (boundSkills[i] == 6) {
                if (hero.mp < 20) {
                    return;
                }
                if (originalMp == hero.mp) {
                    hero.game.playAction(Battle.skillActionF, 1);
                } else {
                    hero.game.queueAction(Battle.skillActionF, 1);
                }
                hero.spendMp(20);
            } else if (boundSkills[i] == 7) {
                if (hero.mp < 120) {
                    return;
                }
                if (originalMp == hero.mp) {
                    hero.game.playAction(Battle.skillActionE, 1);
                } else {
                    hero.game.queueAction(Battle.skillActionE, 1);
                }
                hero.spendMp(120);
            }
        }
        // Marks casting only when some mp was spent; while set, it blocks movement and attacks in
        // onKeyPressed.
        hero.castingSkill = hero.mp < originalMp;
    }

    /**
     * Routes a dialog answer by pendingAction. For a script confirm it stores keyCode in the
     * confirm variable and resumes ScriptRunner with this scene as parent. For save it returns to
     * this scene, and only when keyCode is 0 does it save and show a message.
     */
    public final void onDialogAnswer(int keyCode) {
        if ("scriptConfirm".equals(pendingAction)) {
            ScriptRunner.variables.put("confirm",
                    String.valueOf(keyCode));
            ScriptRunner.getInstance().parent = this;
            current = ScriptRunner.getInstance();
        } else if ("save".equals(pendingAction)) {
            current = this;
            if (keyCode == 0) {
                saveGame();
                MessageScreen.getInstance().show(current,
                        "存档成功！");
            }
        }
    }

    /**
     * Clears the store, writes the whole run under fixed keys, then flushes. The keys and array
     * layouts below define the saved format.
     */
    public static void saveGame() {
        GameScreen.store.clear();
        GameScreen.store.putString("map", mapName);
        GameScreen.store.putInts("isOpenJuQing", new int[]{storyFlag});
        GameScreen.store.putInts("exp_gainTimes",
                new int[]{hero.expMultiplier});
        // heromsg holds level, exp, hp, mp, bonusPoints, gold, x and y, in that order.
        GameScreen.store.putInts("heromsg",
                new int[]{hero.level, hero.exp, hero.hp, hero.mp,
                        hero.bonusPoints, hero.gold, hero.game.posX, hero.game.posY});
        // curzb holds the slot index of the equipped gauntlet, found by reference. Nothing is
        // written when no gauntlet is equipped or it sits in no slot.
        if (hero.equippedItem != null) {
            for (int i = 0; i < hero.gauntlets.length; i++) {
                if (hero.equippedItem == hero.gauntlets[i]) {
                    GameScreen.store.putString("curzb", String.valueOf(i));
                    break;
                }
            }
        }
        // Each occupied gauntlet slot i gets its own zhuangbei key with type, level, enhanceLevel
        // and attack.
        for (int i = 0; i < hero.gauntlets.length; i++) {
            if (hero.gauntlets[i] != null) {
                GameScreen.store.putInts("zhuangbei" + i,
                        new int[]{hero.gauntlets[i].type,
                                hero.gauntlets[i].level,
                                hero.gauntlets[i].enhanceLevel,
                                hero.gauntlets[i].attack});
            }
        }
        // Items are flattened as id, count pairs, so two items give a 4-int array.
        int[] itemMsg = new int[hero.equipList.size() << 1];
        int idx = 0;
        for (int i = 0; i < hero.equipList.size(); i++) {
            Item item = (Item) hero.equipList.elementAt(i);
            itemMsg[idx++] = item.id;
            itemMsg[idx++] = item.count;
        }
        GameScreen.store.putInts("daoju", itemMsg);
        int[] talentLevels = new int[Talent.talents.length];
        for (int i = 0; i < talentLevels.length; i++) {
            talentLevels[i] = Talent.talents[i].level;
        }
        GameScreen.store.putInts("tianfu", talentLevels);
        // Only the names of unlocked world-map nodes are saved, in Hashtable enumeration order.
        if (MapNode.nodes != null) {
            Vector unlockedNames = new Vector();
            for (Enumeration e = MapNode.nodes.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                MapNode node = (MapNode) MapNode.nodes.get(key);
                if (node.unlocked) {
                    unlockedNames.addElement(key);
                }
            }
            String[] names = new String[unlockedNames.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = (String) unlockedNames.elementAt(i);
            }
            GameScreen.store.putStrings("okmaps", names);
        }
        int[] skillFlags = new int[SkillBindMenu.skillUnlocked.length];
        for (int i = 0; i < skillFlags.length; i++) {
            skillFlags[i] = SkillBindMenu.skillUnlocked[i] ? 1 : 0;
        }
        GameScreen.store.putInts("skill", skillFlags);
        // The four skill slots are written as 16 ints, four entries per slot, which assumes each
        // slot array holds at least four.
        int[] hotkeys = new int[16];
        for (int i = 0; i < 4; i++) {
            hotkeys[i] = SkillBindMenu.boundSkillsFirst[i];
        }
        for (int i = 0; i < 4; i++) {
            hotkeys[i + 4] = SkillBindMenu.boundSkillsSecond[i];
        }
        for (int i = 0; i < 4; i++) {
            hotkeys[i + 8] = SkillBindMenu.boundSkillsThird[i];
        }
        for (int i = 0; i < 4; i++) {
            hotkeys[i + 12] = SkillBindMenu.boundSkillsFourth[i];
        }
        GameScreen.store.putInts("myskill", hotkeys);
        // Four strings per task: id, finished flag, rewardReady flag, and enemyInfo fields 0 to 4
        // joined by commas, or an empty string when the task has no enemyInfo.
        if (tasks.size() > 0) {
            String[] taskData = new String[tasks.size() << 2];
            int ti = 0;
            for (int i = 0; i < tasks.size(); i++) {
                Task task = (Task) tasks.elementAt(i);
                taskData[ti++] = task.id;
                taskData[ti++] = task.finished ? "1" : "0";
                taskData[ti++] = task.rewardReady ? "1" : "0";
                if (task.enemyInfo != null) {
                    taskData[ti++] = task.enemyInfo[0] + "," + task.enemyInfo[1]
                            + "," + task.enemyInfo[2] + ","
                            + task.enemyInfo[3] + "," + task.enemyInfo[4];
                } else {
                    taskData[ti++] = "";
                }
            }
            GameScreen.store.putStrings("task", taskData);
        }
        // Script variables are saved as alternating key and value strings.
        if (ScriptRunner.variables.size() > 0) {
            String[] varData = new String[ScriptRunner.variables.size() << 1];
            int vi = 0;
            for (Enumeration e = ScriptRunner.variables.keys();
                    e.hasMoreElements(); ) {
                String key = (String) e.nextElement();
                String value = (String) ScriptRunner.variables.get(key);
                varData[vi++] = key;
                varData[vi++] = value;
            }
            GameScreen.store.putStrings("scriptv", varData);
        }
        GameScreen.store.flush();
    }

    /**
     * Executes one script command with its string arguments. Commands that open another screen or
     * dialog, or hand control back to this scene, return true. Commands that only change state
     * return false, as does any unknown command.
     */
    public final boolean onCommand(String cmd, String[] args) {
        if ("alert".equals(cmd)) {
            String msg = args[0];
            MessageScreen.getInstance().show(ScriptRunner
                    .getInstance(), msg);
            return true;
        }
        if ("dialog".equals(cmd)) {
            // args are the text, then an optional portrait file and its action, then an optional
            // tag. The portrait's extension is replaced with .an, and it is loaded only when at
            // least three arguments are given.
            String text = args[0];
            Animation portrait = null;
            if (args.length > 2) {
                String portraitFile = args[1];
                if (portraitFile.length() > 0) {
                    int dotPos = portraitFile.indexOf(".");
                    if (dotPos != -1) {
                        portraitFile = portraitFile
                                .substring(0, dotPos);
                    }
                    String action = args[2];
                    portrait = Animation
                            .loadAnimation(portraitFile + ".an");
                    portrait.playActionByName(action, 0);
                }
            }
            String tag = null;
            if (args.length > 3) {
                tag = args[3];
            }
            DialogScene.getInstance().show(ScriptRunner
                    .getInstance(), text,
                    portrait, tag);
            return true;
        }
        if ("loadmap".equals(cmd)) {
            // args are the map name, whose extension is replaced with .m, then x, y and an
            // optional nopj. nopj loads directly through LoadingScreen instead of showing
            // ResultScreen first.
            int dotPos = args[0].indexOf(".");
            if (dotPos != -1) {
                args[0] = args[0].substring(0, dotPos);
            }
            if (args.length > 3 && "nopj".equals(args[3])) {
                LoadingScreen.getInstance().startFromPath(
                        getInstance(),
                        args[0] + ".m",
                        Integer.parseInt(args[1]),
                        Integer.parseInt(args[2]));
            } else {
                ResultScreen.getInstance().show(
                        getInstance(),
                        args[0] + ".m",
                        Integer.parseInt(args[1]),
                        Integer.parseInt(args[2]));
            }
            return true;
        }
        if ("shop".equals(cmd)) {
            ShopScene.getInstance().show(
                    getInstance(),
                    args[0]);
            return true;
        }
        // Stores 1 or 0 in the variable named args[0], based on the last update's roomCleared.
        if ("isKillAll".equals(cmd)) {
            ScriptRunner.variables.put(args[0],
                    roomCleared ? "1" : "0");
            return false;
        }
        if ("acceptTask".equals(cmd)) {
            tasks.addElement(Task.findTask(args[0]));
            return false;
        }
        // Writes the status into the variable named args[1]: 0 not accepted, 1 accepted, 2 ready
        // to hand in, 3 finished.
        if ("getTaskStatus".equals(cmd)) {
            ScriptRunner.variables.put(args[1], "0");
            for (int i = 0; i < tasks.size(); i++) {
                Task task = (Task) tasks.elementAt(i);
                if (task.id.equals(args[0])) {
                    if (task.finished) {
                        ScriptRunner.variables.put(args[1],
                                "3");
                        return false;
                    }
                    if (Task.isReady(task)) {
                        ScriptRunner.variables.put(args[1],
                                "2");
                        return false;
                    }
                    ScriptRunner.variables.put(args[1],
                            "1");
                    return false;
                }
            }
            return false;
        }
        // Only flags the task; the reward is given later by endTask through Task.claimReward.
        if ("completeTask".equals(cmd)) {
            for (int i = 0; i < tasks.size(); i++) {
                Task task = (Task) tasks.elementAt(i);
                if (task.id.equals(args[0])) {
                    task.rewardReady = true;
                    return false;
                }
            }
            return false;
        }
        if ("endTask".equals(cmd)) {
            for (int i = 0; i < tasks.size(); i++) {
                Task task = (Task) tasks.elementAt(i);
                if (task.id.equals(args[0])) {
                    Task.claimReward(task);
                    return false;
                }
            }
            return false;
        }
        if ("getSkill".equals(cmd)) {
            SkillBindMenu.skillUnlocked[Integer
                    .parseInt(args[0])] = true;
            return false;
        }
        // Locks every skill and sets all 16 hotkey entries to -1, which castBoundSkills skips.
        if ("clearSkill".equals(cmd)) {
            for (int i = 0; i < SkillBindMenu.skillUnlocked.length; i++) {
                SkillBindMenu.skillUnlocked[i] = false;
            }
            for (int i = 0; i < 4; i++) {
                SkillBindMenu.boundSkillsFirst[i] = -1;
                SkillBindMenu.boundSkillsSecond[i] = -1;
                SkillBindMenu.boundSkillsThird[i] = -1;
                SkillBindMenu.boundSkillsFourth[i] = -1;
            }
            return false;
        }
        if ("bigmap".equals(cmd)) {
            int mapX = Integer.parseInt(args[0]);
            int mapY = Integer.parseInt(args[1]);
            LoadingScreen.getInstance().showWorldMap(this,
                    mapX, mapY);
            return true;
        }
        // Unlocks the world-map node at the given coordinates, so saveGame lists it among the
        // unlocked maps.
        if ("endmap".equals(cmd)) {
            MapNode node = MapNode.getNodeAt(
                    Integer.parseInt(args[0]),
                    Integer.parseInt(args[1]));
            node.unlocked = true;
            return false;
        }
        // Shows the save prompt overlay; the answer arrives in onDialogAnswer, where 0 saves.
        if ("save".equals(cmd)) {
            Animation icon = Animation
                    .loadAnimation("ui_zi4.an");
            icon.playActionByName("yxcd", 0);
            pendingAction = "save";
            MessageDialog.getInstance().showOverlay(this,
                    icon);
            return true;
        }
        if ("loadSound".equals(cmd)) {
            SoundPlayer.play(args[0]);
            return false;
        }
        // Refills hp to the hero's maximum.
        if ("addhp".equals(cmd)) {
            hero.hp = hero.getMaxHp();
            return false;
        }
        if ("keydown".equals(cmd)) {
            String dir = null;
            if (args.length > 1) {
                dir = args[1];
            }
            TutorialScreen.getInstance().setHint(args[0], dir);
            return true;
        }
        // Starts the countdown read by update and onKeyPressed and makes this scene current until
        // it ends.
        if ("backtime".equals(cmd)) {
            backtimeCounter = Integer.parseInt(args[0]);
            current = this;
            return true;
        }
        // Two-choice dialog; onDialogAnswer stores the chosen key code in the confirm variable and
        // hands control back to ScriptRunner.
        if ("confirm".equals(cmd)) {
            pendingAction = "scriptConfirm";
            MessageDialog.getInstance().showText(this,
                    args[0], new String[]{"是", "否"});
            return true;
        }
        if ("loadEndCG".equals(cmd)) {
            LoadingScreen.getInstance().startIntro(this, 3);
            return true;
        }
        if ("EndGame".equals(cmd)) {
            System.out.println("EndGame");
            LoadingScreen.getInstance().endGame(this);
            return true;
        }
        return false;
    }
}

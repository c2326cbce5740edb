/*
 * Models the player character's combat state: base stats read from a per-level table plus talent
 * and equipment bonuses, experience and levelling, damage, critical and MP rules, and a per-frame
 * update that turns key input and the current animation action into movement, attack effects and
 * map-script triggers. attachAnimation is expected to run before the rest, since it resolves the
 * static action indices, loads the shared level table and fills base stats, HP and MP. update
 * reacts to whichever action stopAttack, the walk methods, takeHit or revive last started, and it
 * reads and writes shared MapScene state such as the map, pause frames and the room-cleared flag.
 */
package game;

import app.j2me.game.Animation;
import app.j2me.game.Scene;
import app.j2me.game.ScriptRunner;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;

public class Battle {
    /**
     * Action indices are static, so every Battle instance shares the values resolved by the most
     * recent attachAnimation call.
     */
    private static int zlIndex;
    public static int runAction;
    private static int ydzlIndex;
    private static int bgj1Index;
    private static int bgj2Index;
    public static int attackAnimA;
    public static int attackAnimB;
    public static int attackAnimC;
    public static int runAttackAction;
    public static int skillActionA;
    public static int skillActionB;
    public static int skillActionC;
    public static int skillActionD;
    public static int skillActionE;
    public static int skillActionF;
    public static int knockDownAction;
    public static int getUpAction;
    public static int itemAction;
    public static int itemActionB;

    public Animation game;            // sprite animation instance
    public int hp;
    public int mp;
    private int baseHp;
    private int baseMp;
    public int level;
    public int exp;
    private int baseAttack;
    private int baseDefense;
    private int baseSpeed;
    public int bonusPoints;
    public int gold;
    public Vector equipList;
    public Gauntlet[] gauntlets;
    /**
     * The equipped item adds its hp, attack, defend and crit values to the derived stats below.
     */
    public Gauntlet equippedItem;

    public Animation attackSprite;    // effect sprite for current attack
    public static Animation[] gauntletEffects;  // effect sprites by equipped gauntlet type

    private static Hashtable levelTable; // "levelN" -> stat string[]

    /**
     * While set, takeHit ignores hits completely; stopAttack clears it.
     */
    public boolean castingSkill;
    /**
     * Frames left before the current boxes are scanned again for a type-7 box.
     */
    private int hitTimer;
    public int cooldown;
    /**
     * Cleared at the first frame of every action sequence and on every hit taken.
     */
    public int[] lastHitPoint;

    public Animation shadow;
    private long keyLeftTime;
    private long keyRightTime;
    private long keyUpTime;
    private long keyDownTime;

    /**
     * Multiplies the experience from each addExperience call.
     */
    public int expMultiplier;

    public Battle(Animation animation) {
        // The -1 values mark HP and MP as unset so that attachAnimation fills them with the
        // current maxima.
        this.hp = -1;
        this.mp = -1;
        this.level = 1;
        this.bonusPoints = 0;
        this.gold = 100;
        new Vector();
        this.equipList = new Vector();
        this.gauntlets = new Gauntlet[4];
        this.castingSkill = false;
        this.hitTimer = 0;
        this.cooldown = 0;
        this.expMultiplier = 1;
        // With a null animation nothing else is set up until attachAnimation is called.
        if (animation != null) {
            attachAnimation(animation);
        }
    }

    /*
     * Attach a character animation: normalizes its boxes, looks up the
     * action indices and loads the level/stat table from /hero.xml.
     */
    public final void attachAnimation(Animation anim) {
        this.game = anim;
        int i;
        int j;
        // Every box whose fifth entry is 0 gets its first four entries overwritten with -13, -6,
        // 26, 8 in both the normal and the mirrored set, so all type-0 boxes share one fixed
        // rectangle; mirroredBoxes must have the same shape as boxes.
        if (this.game.boxes != null) {
            for (i = 0; i < this.game.boxes.length; i++) {
                if (this.game.boxes[i] != null) {
                    for (j = 0; j < this.game.boxes[i].length; j++) {
                        if (this.game.boxes[i][j][4] == 0) {
                            this.game.boxes[i][j][0] = -13;
                            this.game.boxes[i][j][1] = -6;
                            this.game.boxes[i][j][2] = 26;
                            this.game.boxes[i][j][3] = 8;
                            this.game.mirroredBoxes[i][j][0] = -13;
                            this.game.mirroredBoxes[i][j][1] = -6;
                            this.game.mirroredBoxes[i][j][2] = 26;
                            this.game.mirroredBoxes[i][j][3] = 8;
                        }
                    }
                }
            }
        }
        zlIndex = this.game.findAction("zl");
        runAction = this.game.findAction("pb");
        ydzlIndex = this.game.findAction("ydzl");
        bgj1Index = this.game.findAction("bgj_1");
        bgj2Index = this.game.findAction("bgj_2");
        knockDownAction = this.game.findAction("dd");
        getUpAction = this.game.findAction("ddhzq");
        attackAnimA = this.game.findAction("ptgj_1");
        attackAnimB = this.game.findAction("ptgj_2");
        attackAnimC = this.game.findAction("ptgj_3");
        runAttackAction = this.game.findAction("pt");
        skillActionA = this.game.findAction("qbh");
        skillActionB = this.game.findAction("zbh");
        skillActionC = this.game.findAction("qfh");
        skillActionD = this.game.findAction("zfh");
        skillActionE = this.game.findAction("zy");
        skillActionF = this.game.findAction("qzy");
        itemAction = this.game.findAction("dj");
        itemActionB = this.game.findAction("zdj");
        try {
            // The table is parsed once per run and shared by all instances; tags level1, level2
            // and so on are read in order until findTag fails, so a gap in the numbering ends the
            // table there.
            if (levelTable == null) {
                levelTable = new Hashtable();
                XmlReader reader = new XmlReader("/hero.xml");
                int lvl = 1;
                while (reader.findTag(new StringBuffer().append("level").append(lvl).toString())) {
                    String val = reader.getAttribute("value");
                    // Each value is split on commas; its first five parts are read as hp, mp,
                    // attack, defense and speed here and in the levelling methods.
                    String[] parts = Animation.split(val, ',');
                    levelTable.put(new StringBuffer().append("level").append(lvl).toString(), parts);
                    lvl++;
                }
            }
            String[] stats = (String[]) levelTable.get(new StringBuffer().append("level").append(this.level).toString());
            this.baseHp = Integer.parseInt(stats[0]);
            this.baseMp = Integer.parseInt(stats[1]);
            this.baseAttack = Integer.parseInt(stats[2]);
            this.baseDefense = Integer.parseInt(stats[3]);
            this.baseSpeed = Integer.parseInt(stats[4]);
            // Only the -1 markers are replaced, so a character whose HP or MP is already set keeps
            // it when an animation is attached again.
            if (this.hp < 0) {
                this.hp = getMaxHp();
            }
            if (this.mp < 0) {
                this.mp = getMaxMp();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Table HP plus 100 per level of talent 0 plus item hp: base 300, talent level 2 and item hp
     * 50 give 550.
     */
    public final int getMaxHp() {
        int total = this.baseHp + (Talent.talents[0].level * 100);
        if (this.equippedItem != null) {
            total += this.equippedItem.hp;
        }
        return total;
    }

    /**
     * MP gains 30 per level of talent 10 and nothing from equipment.
     */
    public final int getMaxMp() {
        return this.baseMp + (Talent.talents[10].level * 30);
    }

    public final int getAttack() {
        int total = this.baseAttack + (Talent.talents[5].level * 5);
        if (this.equippedItem != null) {
            total += this.equippedItem.attack;
        }
        return total;
    }

    public final int getDefense() {
        int total = this.baseDefense + (Talent.talents[1].level * 5);
        if (this.equippedItem != null) {
            total += this.equippedItem.defend;
        }
        return total;
    }

    /**
     * Speed gains 2 per level of talent 7 and also serves as the critical threshold in
     * rollCritical.
     */
    public final int getSpeed() {
        return this.baseSpeed + (Talent.talents[7].level << 1);
    }

    /**
     * A critical happens when the roll is at or below getSpeed(), so speed 20 crits on rolls 0 to
     * 20; the "baoji" action is then played once on a new sprite at the target point and handed to
     * MapScene.floatingSprites.
     */
    public final boolean rollCritical(int targetX, int targetY) {
        boolean hit;
        int roll = Animation.randomInt(0, 100);
        hit = roll <= getSpeed();
        if (hit) {
            Animation critSprite = Animation.loadAnimation("lianjishuzi.an");
            critSprite.posX = targetX;
            critSprite.posY = targetY;
            critSprite.playActionByName("baoji", 1);
            MapScene.floatingSprites.addElement(critSprite);
        }
        return hit;
    }

    /**
     * Damage is (8 x attack - 2 x defense) / 10 with integer division, floored at 1: attack 50
     * against defense 20 gives (400 - 40) / 10 = 36, while attack 5 against defense 30 gives -2
     * and becomes 1.
     */
    public final int computeDamage(int targetDef) {
        int dmg = ((getAttack() << 3) - (targetDef << 1)) / 10;
        if (dmg <= 0) {
            dmg = 1;
        }
        return dmg;
    }

    /**
     * Scales normal damage by (15 + talent 3 level + item crit) / 10: a base of 36 with talent
     * level 2 and crit 3 becomes 36 x 20 / 10 = 72; with no talent and no item it is 1.5 times,
     * truncated.
     */
    public final int computeCritDamage(int targetDef) {
        int dmg;
        dmg = computeDamage(targetDef);
        if (dmg <= 0) {
            dmg = 1;
        }
        if (this.equippedItem != null) {
            dmg = dmg * (15 + Talent.talents[3].level + this.equippedItem.crit) / 10;
        } else {
            dmg = dmg * (15 + Talent.talents[3].level) / 10;
        }
        return dmg;
    }

    /**
     * The cost is skipped when a roll is at or below 5 per level of talent 6; otherwise it shrinks
     * by 2 percent per level of talent 11, so 20 MP at level 5 costs 20 x 90 / 100 = 18, and MP is
     * clamped at 0.
     */
    public final void spendMp(int amount) {
        boolean dodged;
        int roll = Animation.randomInt(0, 100);
        dodged = roll <= Talent.talents[6].level * 5;
        if (dodged) {
            return;
        }
        int dmg = amount * (100 - (Talent.talents[11].level << 1)) / 100;
        this.mp -= dmg;
        if (this.mp < 0) {
            this.mp = 0;
        }
    }

    /**
     * The gain grows by 5 percent per level of talent 12 before the cap at getMaxMp(): 8 at level
     * 4 gives 8 x 120 / 100 = 9 after truncation.
     */
    public final void gainMp(int amount) {
        int hpRegen = amount * (100 + Talent.talents[12].level * 5) / 100;
        this.mp += hpRegen;
        if (this.mp > getMaxMp()) {
            this.mp = getMaxMp();
        }
    }

    /**
     * Advances up to three levels and stops at the level-45 cap. Each pass adds exactly the
     * current threshold to exp, which reaches it whenever exp is not negative, so the level rises,
     * 2 bonus points are granted and base stats reload from the table. Experience is then restored
     * to its value before the call and HP is refilled; false is returned only when already at 45.
     */
    public final boolean gainLevels(int levels) {
        if (this.level >= 45) {
            return false;
        }
        int savedExp = this.exp;
        for (int i = 0; i < 3; i++) {
            int gain = expToNextLevel();
            if (this.level < 45) {
                this.exp += gain;
                if (this.exp >= expToNextLevel()) {
                    this.exp = 0;
                    this.level++;
                    this.bonusPoints += 2;
                    String[] stats = (String[]) levelTable.get(new StringBuffer().append("level").append(this.level).toString());
                    this.baseHp = Integer.parseInt(stats[0]);
                    this.baseMp = Integer.parseInt(stats[1]);
                    this.baseAttack = Integer.parseInt(stats[2]);
                    this.baseDefense = Integer.parseInt(stats[3]);
                    this.baseSpeed = Integer.parseInt(stats[4]);
                }
            }
        }
        this.exp = savedExp;
        this.hp = getMaxHp();
        return true;
    }

    /**
     * Threshold is level squared plus 80 x level, then multiplied by band: levels 1-10 by 1, 11-20
     * by 2, 21-30 by 3, 31-40 by 7 and 41-50 by 25. Level 10 needs 900, and level 15 needs (225 +
     * 1200) x 2 = 2850.
     */
    public final int expToNextLevel() {
        int charLevel = this.level;
        int threshold = charLevel * charLevel + 80 * charLevel;
        switch ((charLevel - 1) / 10) {
            case 1:
                threshold <<= 1;
                break;
            case 2:
                threshold *= 3;
                break;
            case 3:
                threshold *= 7;
                break;
            case 4:
                threshold *= 25;
                break;
        }
        return threshold;
    }

    /**
     * Refills HP and MP and switches to the ydzl action, the state in which update accepts
     * movement keys.
     */
    public final void revive() {
        this.hp = getMaxHp();
        this.mp = getMaxMp();
        game.playAction(ydzlIndex, 1);
    }

    /**
     * Base gain is 10 x (monster level + 1); a monster 5 or more levels below the hero gives 1,
     * otherwise talent 9 adds 2 percent per level. Hero 5, monster 3 and talent level 5 give 40 x
     * 110 / 100 = 44, times expMultiplier. At most one level is gained per call, and exp resets to
     * 0 instead of carrying the excess; returns whether a level was gained.
     */
    public final boolean addExperience(int monsterLevel) {
        boolean leveledUp = false;
        if (this.level >= 45) {
            return false;
        }
        int expGain = (monsterLevel + 1) * 10;
        if (this.level - monsterLevel >= 5) {
            expGain = 1;
        } else {
            expGain = expGain * (100 + (Talent.talents[9].level << 1)) / 100;
        }
        this.exp += expGain * this.expMultiplier;
        if (this.exp >= expToNextLevel()) {
            leveledUp = true;
            this.exp = 0;
            this.level++;
            this.bonusPoints += 2;
            String[] levelStats = (String[]) levelTable.get(new StringBuffer().append("level").append(this.level).toString());
            this.baseHp = Integer.parseInt(levelStats[0]);
            this.baseMp = Integer.parseInt(levelStats[1]);
            this.baseAttack = Integer.parseInt(levelStats[2]);
            this.baseDefense = Integer.parseInt(levelStats[3]);
            this.baseSpeed = Integer.parseInt(levelStats[4]);
        }
        return leveledUp;
    }

    /**
     * Per-frame update for the player character.
     * Handles input-based movement, action transitions,
     * the attack effect sprite and collision handling.
     */
    public final void update() {
        // The cooldown ticks down even on frames where the map is paused or the animation is
        // delayed.
        if (this.cooldown > 0) {
            this.cooldown--;
        }
        if (MapScene.map.getPauseFrames() > 0) {
            return;
        }
        if (game.getDelay() > 0) {
            return;
        }
        // With no hit pause running, a box of type 7 in the current frame starts a 7-frame timer
        // and pauses the map for 5 frames; the timer then counts down on later unpaused frames and
        // blocks rescanning until it reaches zero.
        if (this.hitTimer == 0) {
            int[][] boxes = this.game.getBoxes();
            if (boxes != null) {
                for (int i = 0; i < boxes.length; i++) {
                    if (boxes[i] != null && boxes[i][4] == 7) {
                        this.hitTimer = 7;
                        MapScene.map.setPauseFrames(this.hitTimer - 2);
                        break;
                    }
                }
            }
        } else {
            this.hitTimer--;
        }
        if (this.game.getSeqIndex() == 0) {
            this.lastHitPoint = null;
        }
        int action = this.game.getAction();
        // The effect sprite follows the hero's position and facing one pixel lower with offsetY
        // -1, and it leaves the map once it finishes or once the hero is in none of the three
        // normal attack actions.
        if (this.attackSprite != null) {
            this.attackSprite.flipped = this.game.flipped;
            this.attackSprite.posX = this.game.posX;
            this.attackSprite.posY = this.game.posY + 1;
            this.attackSprite.offsetY = -1;
            if (this.attackSprite.isFinished()) {
                MapScene.map.removeSprite(this.attackSprite);
                this.attackSprite = null;
            } else if (action != attackAnimA && action != attackAnimB && action != attackAnimC) {
                MapScene.map.removeSprite(this.attackSprite);
                this.attackSprite = null;
            }
        }
        int velX = 0;
        int velY = 0;
        // Keys are read only in the ydzl, zl and pb actions and checked left, right, up, down, so
        // one direction applies per frame and horizontal wins. From ydzl a key starts zl through
        // the walk methods; pb moves 12 horizontally or 8 vertically, the others 6.
        if (action == ydzlIndex || action == zlIndex || action == runAction) {
            this.keyLeftTime = Scene.canvas.getKeyDownTime(Scene.canvas.getKeyCode(Canvas.LEFT));
            this.keyRightTime = Scene.canvas.getKeyDownTime(Scene.canvas.getKeyCode(Canvas.RIGHT));
            this.keyUpTime = Scene.canvas.getKeyDownTime(Scene.canvas.getKeyCode(Canvas.UP));
            this.keyDownTime = Scene.canvas.getKeyDownTime(Scene.canvas.getKeyCode(Canvas.DOWN));
            if (this.keyLeftTime > 0L) {
                if (action == ydzlIndex) {
                    walkLeft();
                }
                if (action == runAction) {
                    velX = -12;
                } else {
                    velX = -6;
                }
            } else if (this.keyRightTime > 0L) {
                if (action == ydzlIndex) {
                    walkRight();
                }
                if (action == runAction) {
                    velX = 12;
                } else {
                    velX = 6;
                }
            } else if (this.keyUpTime > 0L) {
                if (action == ydzlIndex) {
                    walkUp();
                }
                if (action == runAction) {
                    velY = -8;
                } else {
                    velY = -6;
                }
            } else if (this.keyDownTime > 0L) {
                if (action == ydzlIndex) {
                    walkDown();
                }
                if (action == runAction) {
                    velY = 8;
                } else {
                    velY = 6;
                }
            } else if (action == zlIndex || action == runAction) {
                stopAttack();
            }
        }
        // The second and third normal attacks add the gauntlet effect at their first frame, the
        // third only on a 60 percent roll; the sprite is the shared gauntletEffects entry for the
        // item's type, not a copy.
        if (action == attackAnimB) {
            if (this.game.getSeqIndex() == 0 && this.equippedItem != null) {
                if (this.attackSprite == null) {
                    this.attackSprite = gauntletEffects[this.equippedItem.type];
                    MapScene.map.addSprite(this.attackSprite);
                }
                this.attackSprite.playActionByName("ptgj_2", 1);
            }
            if (this.game.isFinished()) {
                stopAttack();
            }
        } else if (action == attackAnimC) {
            if (this.game.getSeqIndex() == 0 && this.equippedItem != null && Animation.randomInt(0, 100) < 60) {
                if (this.attackSprite == null) {
                    this.attackSprite = gauntletEffects[this.equippedItem.type];
                    MapScene.map.addSprite(this.attackSprite);
                }
                this.attackSprite.playActionByName("ptgj_3", 1);
            }
            if (this.game.isFinished()) {
                stopAttack();
            }
        } else if (action == runAttackAction) {
            // The pt action slides the hero 8 per frame in the facing direction.
            if (this.game.flipped) {
                velX = -8;
            } else {
                velX = 8;
            }
            if (this.game.isFinished()) {
                stopAttack();
            }
        } else if (action == skillActionA) {
            if (this.game.isFinished()) {
                stopAttack();
            }
        } else if (action == skillActionB) {
            if (this.game.isFinished()) {
                stopAttack();
            }
        } else if (action == skillActionC) {
            if (this.game.isFinished()) {
                stopAttack();
            }
        } else if (action == skillActionD) {
            if (this.game.isFinished()) {
                stopAttack();
            }
        } else if (action == skillActionE) {
            if (this.game.isFinished()) {
                stopAttack();
            }
        } else if (action == skillActionF) {
            if (this.game.isFinished()) {
                stopAttack();
            }
        } else if (action == itemAction) {
            if (this.game.isFinished()) {
                stopAttack();
            }
        } else if (action == itemActionB) {
            if (this.game.isFinished()) {
                stopAttack();
            }
        } else if (action == knockDownAction) {
            // The get-up action plays only when hp is above zero, so a hero with no HP stays in
            // the knockdown action.
            if (this.game.isFinished() && this.hp > 0) {
                this.game.playAction(getUpAction, 1);
            }
        } else if (this.game.isFinished()) {
            stopAttack();
        }
        // The animation's own per-frame offset is added to the key velocity before the move is
        // applied and tested.
        int[] offsets = this.game.getOffset();
        velX += offsets[0];
        velY += offsets[1];
        this.game.posX += velX;
        this.game.posY += velY;
        if (velX != 0 || velY != 0) {
            // Until MapScene.roomCleared is set, the hero cannot step within 30 of either
            // horizontal map edge; the whole step is undone, vertical part included.
            if (!MapScene.roomCleared) {
                if (this.game.posX < 30 || this.game.posX > MapScene.map.getMapWidth() - 30) {
                    this.game.posX -= velX;
                    this.game.posY -= velY;
                }
            }
            int collision = 0;
            boolean blocked = false;
            // Collision results from 10 to 800 are treated as script ids: the move is undone, the
            // action reset and that id handed to ScriptRunner. Any other result blocks the move
            // when it is 0, when an obstacle is hit or when the position leaves the map bounds.
            collision = MapScene.map.checkCollision(this.game, 0, null);
            if (collision < 10 || collision > 800) {
                blocked = blocked || collision == 0;
                blocked = blocked || MapScene.collidesWithObstacle(this.game);
                blocked = blocked || this.game.posX < 0;
                blocked = blocked || this.game.posX > MapScene.map.getMapWidth();
                blocked = blocked || this.game.posY < 0;
                blocked = blocked || this.game.posY > MapScene.map.getMapHeight();
                if (blocked) {
                    this.game.posX -= velX;
                    this.game.posY -= velY;
                }
            } else {
                this.game.posX -= velX;
                this.game.posY -= velY;
                stopAttack();
                TutorialScreen.getInstance().parent = null;
                ScriptRunner.getInstance().startScript(MapScene.getInstance(), collision);
            }
        }
    }

    /**
     * Returning to ydzl and clearing castingSkill is what lets takeHit register hits again and
     * update read movement keys.
     */
    public final void stopAttack() {
        this.game.playAction(ydzlIndex, 0);
        this.castingSkill = false;
    }

    public final boolean isRunning() {
        return this.game.getAction() == runAction;
    }

    /**
     * walkLeft and walkRight set facing before starting zl; walkUp and walkDown keep facing and
     * leave a pb action untouched.
     */
    public final void walkLeft() {
        this.game.flipped = true;
        this.game.playAction(zlIndex, 0);
    }

    public final void walkRight() {
        this.game.flipped = false;
        this.game.playAction(zlIndex, 0);
    }

    public final void walkUp() {
        if (isRunning()) {
            return;
        }
        this.game.playAction(zlIndex, 0);
    }

    public final void walkDown() {
        if (isRunning()) {
            return;
        }
        this.game.playAction(zlIndex, 0);
    }

    /**
     * Receive a hit from an enemy.
     */
    public final void takeHit(int damage, int spawnX, int spawnY) {
        boolean dodged;
        // A casting character ignores the hit entirely, including the reaction animation and the
        // combo reset.
        if (this.castingSkill) {
            return;
        }
        int roll = Animation.randomInt(0, 100);
        if (roll < 50) {
            this.game.playAction(bgj1Index, 1);
        } else {
            this.game.playAction(bgj2Index, 1);
        }
        roll = Animation.randomInt(0, 100);
        // Damage is avoided when a roll is at or below talent 2's level; the reaction, hit count,
        // combo reset and enemy shot still happen.
        dodged = roll <= Talent.talents[2].level;
        if (!dodged) {
            this.hp -= damage;
            // Taking damage credits 8 MP to MapScene.hero through gainMp, so talent 12 boosts it.
            MapScene.hero.gainMp(8);
        }
        MapScene.hitsTaken++;
        this.lastHitPoint = null;
        MapScene.combo = 0;
        MapScene.comboIdleTicks = 0;
        MapScene.spawnEnemyShot(spawnX, spawnY);
        // HP at or below zero switches to the knockdown action, which update holds until hp is
        // positive again.
        if (this.hp <= 0) {
            this.game.playAction(knockDownAction, 1);
        }
    }

    /**
     * An item whose id matches a stored entry is merged by adding counts into that entry;
     * otherwise the passed object itself is stored, so later changes to it show in the list.
     */
    public final void addEquip(Item item) {
        for (int i = 0; i < this.equipList.size(); i++) {
            Item existing = (Item) this.equipList.elementAt(i);
            if (existing.id == item.id) {
                existing.count += item.count;
                return;
            }
        }
        this.equipList.addElement(item);
    }

    /**
     * Leaves every field at its Java default: hp, level, gold and expMultiplier are 0 and
     * equipList and gauntlets are null.
     */
    public Battle() {}

    // XOR-encodes text with a repeating key, written as four-digit decimal codes.
    public static String xorEncode(String text, String key) {
        // Each char is XORed with the key char at the same position modulo key length, and each
        // code is zero-padded to four digits and appended: 'A' (65) with key 'B' (66) gives 3,
        // written "0003". An empty text gives an empty result.
        int[] encoded = new int[text.length()];
        String result = "";
        String startStr = "";
        int keyIdx = 0;

        int j = 0;
        while (j < text.length()) {
            if (keyIdx == key.length()) {
                keyIdx = 0;
            }
            encoded[j] = text.charAt(j) ^ key.charAt(keyIdx);
            j++;
            keyIdx++;
        }
        for (int k = 0; k < text.length(); k++) {
            if (encoded[k] < 10) {
                startStr = new StringBuffer("000").append(encoded[k]).toString();
            } else if (encoded[k] < 100) {
                startStr = new StringBuffer("00").append(encoded[k]).toString();
            } else if (encoded[k] < 1000) {
                startStr = new StringBuffer("0").append(encoded[k]).toString();
            }
            result = new StringBuffer(String.valueOf(result)).append(startStr).toString();
        }
        return result;
    }
}

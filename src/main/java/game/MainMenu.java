package game;

import app.j2me.game.Animation;
import app.j2me.game.GameScreen;
import app.j2me.game.Scene;
import app.j2me.game.ScriptRunner;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Title menu scene. The state field is 1 while the opening background action plays, 3 while the
 * fade sprite plays, and 0 when the menu accepts keys.
 */
public final class MainMenu extends Scene {
    private static MainMenu instance;
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public int selected;
    private int state = 1;
    private String pendingAction;
    public static Animation background;
    public static Animation cursorSprite;
    public static Animation highlightSprite;
    public static Animation fadeSprite;
    private Image exitImage;

    public static MainMenu getInstance() {
        if (instance == null) {
            instance = new MainMenu();
        }

        return instance;
    }

    private MainMenu() {
    }

    /**
     * reset sets state to 0, so state is set back to 1 afterwards. The background then plays its
     * opening action once, and update watches for it to finish.
     */
    public final void enter(Scene prev) {
        this.reset();
        this.state = 1;
        MainMenu.background.playActionByName("zjktcg2", 1);
        super.enter(prev);
    }

    /**
     * The animation is reloaded on every reset. Cursor and highlight are copies of it, each driven
     * by its own action. updateSelection must run after highlightSprite is assigned.
     */
    public final void reset() {
        MainMenu.background = Animation.loadAnimation("ui_jiemian3.an");
        MainMenu.background.playActionByName("zjktcg2", 0);
        MainMenu.cursorSprite = MainMenu.background.copy();
        MainMenu.cursorSprite.playActionByName("ksyx1", 0);
        MainMenu.highlightSprite = MainMenu.background.copy();
        this.state = 0;
        Talent.load();
        this.updateSelection();
    }

    /**
     * Leaves state 1 only after the one-shot opening action finishes. It then loops the background
     * and starts the fade.
     */
    public final void update() {
        if (this.state == 1 && MainMenu.background != null && MainMenu.background.isFinished()) {
            MainMenu.background.playActionByName("zjktcg2", 0);
            this.state = 3;
            MainMenu.fadeSprite = MainMenu.background.copy();
            MainMenu.fadeSprite.playActionByName("ksyx0", 1);
        }
    }

    /**
     * A key of 0 is the first button. Both sound answers end in the same fade into state 3, so the
     * menu reappears afterwards. For exit, only the first answer loads the exit image, which
     * switches painting and key handling to the exit screen.
     */
    public final void onDialogAnswer(int key) {
        current = this;
        if ("sound".equals(this.pendingAction)) {
            if (key == 0) {
                SoundPlayer.setVolume(6);
                SoundPlayer.play("0.mid");
                this.state = 3;
                MainMenu.fadeSprite = MainMenu.background.copy();
                MainMenu.fadeSprite.playActionByName("ksyx0", 1);
            } else {
                SoundPlayer.setVolume(0);
                SoundPlayer.stop();
                this.state = 3;
                MainMenu.fadeSprite = MainMenu.background.copy();
                MainMenu.fadeSprite.playActionByName("ksyx0", 1);
            }
        } else if ("exit".equals(this.pendingAction) && key == 0) {
            SoundPlayer.stop();
            this.exitImage = Animation.loadSingleImage("last.png").images[0];
        }

    }

    public final void paint(Graphics g) {
        g.setFont(font);
        // While the exit image is set, it replaces the whole menu.
        if (this.exitImage != null) {
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            g.drawImage(this.exitImage, 0, 0, 0);
        } else {
            // 16777215 is 0xFFFFFF, white.
            g.setColor(16777215);
            if (MainMenu.background == null) {
                return;
            }

            MainMenu.background.draw(g, 0, 0);
            MainMenu.background.advance();
            if (this.state == 3) {
                MainMenu.fadeSprite.posX = 40;
                MainMenu.fadeSprite.posY = -70;
                MainMenu.fadeSprite.draw(g, 0, 0);
                MainMenu.fadeSprite.advance();
                // When the fade ends inside this paint, state becomes 0 and the cursor is drawn in
                // the same frame.
                if (MainMenu.fadeSprite.isFinished()) {
                    MainMenu.fadeSprite = null;
                    this.state = 0;
                }
            }

            if (this.state == 0) {
                MainMenu.cursorSprite.posX = 40;
                MainMenu.cursorSprite.posY = -70;
                MainMenu.cursorSprite.draw(g, 0, 0);
                MainMenu.cursorSprite.advance();
                MainMenu.highlightSprite.posX = 40;
                MainMenu.highlightSprite.posY = -70;
                MainMenu.highlightSprite.draw(g, 0, 0);
                MainMenu.highlightSprite.advance();
            }
        }
    }

    public final void onKeyPressed(int key) {
        int action;
        // On the exit screen the left soft key issues a platform request and then stops the game.
        // The right soft key only stops it, and other keys are ignored.
        if (this.exitImage != null) {
            if (key == GameScreen.softKeyLeft) {
                try {
                    midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                GameScreen.stopGame();
            } else if (key == GameScreen.softKeyRight) {
                GameScreen.stopGame();
            }
        } else if (this.state <= 0) {
            action = canvas.getGameAction(key);
            if (action == Canvas.UP) {
                // The selection clamps to 0..6 and does not wrap.
                this.selected--;
                if (this.selected < 0) {
                    this.selected = 0;
                }

                this.updateSelection();
            } else if (action == Canvas.DOWN) {
                this.selected++;
                if (this.selected > 6) {
                    this.selected = 6;
                }

                this.updateSelection();
            } else if (action == Canvas.FIRE) {
                if (this.selected == 0) {
                    MapScene.hero = null;
                    LoadingScreen.getInstance().startIntro(this, 0);
                } else if (this.selected == 1) {
                    String curMapPath = GameScreen.store.getString("map");
                    if (curMapPath == null) {
                        // With no saved map, play starts from "0.m" at position (100, 250).
                        LoadingScreen.getInstance().startFromPath(this, "0.m", 100, 250);
                    } else {
                        // Restore the saved game state from the record store
                        MapScene.storyFlag = GameScreen.store.getInts("isOpenJuQing")[0];
                        MapScene.hero = new Battle(null);
                        MapScene.hero.expMultiplier = GameScreen.store.getInts("exp_gainTimes")[0];
                        // The "heromsg" record is read as level, exp, hp, mp, bonusPoints, gold,
                        // then the hero's x and y.
                        int[] heroMsg = GameScreen.store.getInts("heromsg");
                        MapScene.hero.level = heroMsg[0];
                        MapScene.hero.exp = heroMsg[1];
                        MapScene.hero.hp = heroMsg[2];
                        MapScene.hero.mp = heroMsg[3];
                        MapScene.hero.bonusPoints = heroMsg[4];
                        MapScene.hero.gold = heroMsg[5];
                        int heroX = heroMsg[6];
                        int heroY = heroMsg[7];

                        int i;
                        int[] saved;
                        for (i = 0; i < MapScene.hero.gauntlets.length; ++i) {
                            // Each slot has its own "zhuangbei" record of four ints: the two
                            // values passed to Gauntlet.of, then enhanceLevel and attack. A
                            // missing record empties the slot.
                            int[] gauntlet = GameScreen.store.getInts("zhuangbei" + i);
                            if (gauntlet != null) {
                                MapScene.hero.gauntlets[i] = Gauntlet.of(gauntlet[0], gauntlet[1]);
                                MapScene.hero.gauntlets[i].enhanceLevel = gauntlet[2];
                                MapScene.hero.gauntlets[i].attack = gauntlet[3];
                            } else {
                                MapScene.hero.gauntlets[i] = null;
                            }
                        }

                        // "curzb" holds a slot index as decimal text, so the equipped item is the
                        // same object as that gauntlet slot.
                        String equipped = GameScreen.store.getString("curzb");
                        if (equipped != null) {
                            i = Integer.parseInt(equipped);
                            MapScene.hero.equippedItem = MapScene.hero.gauntlets[i];
                        } else {
                            MapScene.hero.equippedItem = null;
                        }

                        // The list is cleared first so that loading twice in one run does not
                        // duplicate items.
                        MapScene.hero.equipList.removeAllElements();
                        saved = GameScreen.store.getInts("daoju");
                        if (saved != null) {
                            // "daoju" is a flat list of pairs: the value passed to Item.getItem,
                            // then the count.
                            for (i = 0; i < saved.length; i += 2) {
                                Item item = Item.getItem(saved[i]);
                                item.count = saved[i + 1];
                                MapScene.hero.equipList.addElement(item);
                            }
                        }

                        saved = GameScreen.store.getInts("tianfu");
                        if (saved != null) {
                            for (i = 0; i < saved.length; ++i) {
                                Talent.talents[i].level = saved[i];
                            }
                        }

                        String[] openMaps = GameScreen.store.getStrings("okmaps");
                        WorldMapScreen.loadData();

                        for (i = 0; i < openMaps.length; ++i) {
                            MapNode node = MapNode.getNode(openMaps[i]);
                            if (node != null) {
                                node.unlocked = true;
                            }
                        }

                        // Map nodes named in "okmaps" are unlocked after the map data is loaded;
                        // names with no node are skipped.
                        WorldMapScreen.loadData();
                        saved = GameScreen.store.getInts("skill");
                        if (saved != null) {
                            for (i = 0; i < saved.length; ++i) {
                                // A stored 1 means unlocked, and any other value locks the skill.
                                SkillBindMenu.skillUnlocked[i] = saved[i] == 1;
                            }
                        }

                        saved = GameScreen.store.getInts("myskill");
                        if (saved != null) {
                            // "myskill" holds 16 ints, four per binding set, in the order first,
                            // second, third, fourth.
                            SkillBindMenu.boundSkillsFirst[0] = saved[0];
                            SkillBindMenu.boundSkillsFirst[1] = saved[1];
                            SkillBindMenu.boundSkillsFirst[2] = saved[2];
                            SkillBindMenu.boundSkillsFirst[3] = saved[3];
                            SkillBindMenu.boundSkillsSecond[0] = saved[4];
                            SkillBindMenu.boundSkillsSecond[1] = saved[5];
                            SkillBindMenu.boundSkillsSecond[2] = saved[6];
                            SkillBindMenu.boundSkillsSecond[3] = saved[7];
                            SkillBindMenu.boundSkillsThird[0] = saved[8];
                            SkillBindMenu.boundSkillsThird[1] = saved[9];
                            SkillBindMenu.boundSkillsThird[2] = saved[10];
                            SkillBindMenu.boundSkillsThird[3] = saved[11];
                            SkillBindMenu.boundSkillsFourth[0] = saved[12];
                            SkillBindMenu.boundSkillsFourth[1] = saved[13];
                            SkillBindMenu.boundSkillsFourth[2] = saved[14];
                            SkillBindMenu.boundSkillsFourth[3] = saved[15];
                        }

                        openMaps = GameScreen.store.getStrings("task");
                        if (openMaps != null) {
                            // "task" is stored in groups of four strings: task name, finished
                            // flag, reward flag, and comma-separated enemy info. Only "1" counts
                            // as true.
                            for (i = 0; i < openMaps.length; i += 4) {
                                Task t = Task.findTask(openMaps[i]);
                                t.finished = "1".equals(openMaps[i + 1]);
                                t.rewardReady = "1".equals(openMaps[i + 2]);
                                t.enemyInfo = Animation.split(openMaps[i + 3], ',');
                                MapScene.tasks.addElement(t);
                            }
                        }

                        openMaps = GameScreen.store.getStrings("scriptv");
                        if (openMaps != null) {
                            // "scriptv" holds flat key/value pairs for the script variables.
                            for (i = 0; i < openMaps.length; i += 2) {
                                ScriptRunner.variables.put(openMaps[i], openMaps[i + 1]);
                            }
                        }

                        LoadingScreen.getInstance().startFromPath(this, curMapPath, heroX, heroY);
                    }
                } else if (this.selected == 2) {
                    try {
                        midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    GameScreen.stopGame();
                } else if (this.selected == 3) {
                    this.pendingAction = "sound";
                    Animation sprite = Animation.loadAnimation("ui_zi4.an");
                    sprite.playActionByName("yxyy", 0);
                    MessageDialog.getInstance().showOverlay(this, sprite);
                } else if (this.selected == 4) {
                    HelpScreen.getInstance().enter(this, 1);
                } else if (this.selected == 5) {
                    HelpScreen.getInstance().enter(this, 0);
                } else if (this.selected == 6) {
                    this.pendingAction = "exit";
                    MessageDialog.getInstance().showText(this, "确定要退出游戏吗？", new String[]{"是", "否"});
                }
            }
        }

    }

    /**
     * Selections 0..6 play "ksyx2" through "ksyx8". Any other value leaves the highlight as it
     * was.
     */
    private void updateSelection() {
        if (this.selected == 0) {
            MainMenu.highlightSprite.playActionByName("ksyx2", 0);
        } else if (this.selected == 1) {
            MainMenu.highlightSprite.playActionByName("ksyx3", 0);
        } else if (this.selected == 2) {
            MainMenu.highlightSprite.playActionByName("ksyx4", 0);
        } else if (this.selected == 3) {
            MainMenu.highlightSprite.playActionByName("ksyx5", 0);
        } else if (this.selected == 4) {
            MainMenu.highlightSprite.playActionByName("ksyx6", 0);
        } else if (this.selected == 5) {
            MainMenu.highlightSprite.playActionByName("ksyx7", 0);
        } else if (this.selected == 6) {
            MainMenu.highlightSprite.playActionByName("ksyx8", 0);
        }

    }
}

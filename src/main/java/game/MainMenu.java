package game;

import app.j2me.game.Animation;
import app.j2me.game.GameScreen;
import app.j2me.game.Scene;
import app.j2me.game.ScriptRunner;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu extends Scene {
    private static MainMenu instance;
    private static Font font = Font.getFont(0, 0, 8);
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

    public final void enter(Scene prev) {
        this.reset();
        this.state = 1;
        MainMenu.background.playActionByName("zjktcg2", 1);
        super.enter(prev);
    }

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

    public final void update() {
        if (this.state == 1 && MainMenu.background != null && MainMenu.background.isFinished()) {
            MainMenu.background.playActionByName("zjktcg2", 0);
            this.state = 3;
            MainMenu.fadeSprite = MainMenu.background.copy();
            MainMenu.fadeSprite.playActionByName("ksyx0", 1);
        }
    }

    public final void onKeyHeld(int key) {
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
        if (this.exitImage != null) {
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            g.drawImage(this.exitImage, 0, 0, 0);
        } else {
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
                        LoadingScreen.getInstance().startFromPath(this, "0.m", 100, 250);
                    } else {
                        // Restore the saved game state from the record store
                        MapScene.storyFlag = GameScreen.store.getInts("isOpenJuQing")[0];
                        MapScene.hero = new Battle(null);
                        MapScene.hero.expMultiplier = GameScreen.store.getInts("exp_gainTimes")[0];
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
                        int[] shema;
                        for (i = 0; i < MapScene.hero.gauntlets.length; ++i) {
                            int[] sch = GameScreen.store.getInts("zhuangbei" + i);
                            if (sch != null) {
                                MapScene.hero.gauntlets[i] = Gauntlet.of(sch[0], sch[1]);
                                MapScene.hero.gauntlets[i].enhanceLevel = sch[2];
                                MapScene.hero.gauntlets[i].attack = sch[3];
                            } else {
                                MapScene.hero.gauntlets[i] = null;
                            }
                        }

                        String curEquip = GameScreen.store.getString("curzb");
                        if (curEquip != null) {
                            i = Integer.parseInt(curEquip);
                            MapScene.hero.equippedGauntlet = MapScene.hero.gauntlets[i];
                        } else {
                            MapScene.hero.equippedGauntlet = null;
                        }

                        MapScene.hero.items.removeAllElements();
                        shema = GameScreen.store.getInts("daoju");
                        if (shema != null) {
                            for (i = 0; i < shema.length; i += 2) {
                                Item db = Item.getItem(shema[i]);
                                db.count = shema[i + 1];
                                MapScene.hero.items.addElement(db);
                            }
                        }

                        shema = GameScreen.store.getInts("tianfu");
                        if (shema != null) {
                            for (i = 0; i < shema.length; ++i) {
                                Talent.talents[i].level = shema[i];
                            }
                        }

                        String[] conStrs = GameScreen.store.getStrings("okmaps");
                        WorldMapScreen.loadData();

                        for (i = 0; i < conStrs.length; ++i) {
                            MapNode node = MapNode.getNode(conStrs[i]);
                            if (node != null) {
                                node.unlocked = true;
                            }
                        }

                        WorldMapScreen.loadData();
                        shema = GameScreen.store.getInts("skill");
                        if (shema != null) {
                            for (i = 0; i < shema.length; ++i) {
                                SkillBindMenu.skillUnlocked[i] = shema[i] == 1;
                            }
                        }

                        shema = GameScreen.store.getInts("myskill");
                        if (shema != null) {
                            SkillBindMenu.boundSkillsFirst[0] = shema[0];
                            SkillBindMenu.boundSkillsFirst[1] = shema[1];
                            SkillBindMenu.boundSkillsFirst[2] = shema[2];
                            SkillBindMenu.boundSkillsFirst[3] = shema[3];
                            SkillBindMenu.boundSkillsSecond[0] = shema[4];
                            SkillBindMenu.boundSkillsSecond[1] = shema[5];
                            SkillBindMenu.boundSkillsSecond[2] = shema[6];
                            SkillBindMenu.boundSkillsSecond[3] = shema[7];
                            SkillBindMenu.boundSkillsThird[0] = shema[8];
                            SkillBindMenu.boundSkillsThird[1] = shema[9];
                            SkillBindMenu.boundSkillsThird[2] = shema[10];
                            SkillBindMenu.boundSkillsThird[3] = shema[11];
                            SkillBindMenu.boundSkillsFourth[0] = shema[12];
                            SkillBindMenu.boundSkillsFourth[1] = shema[13];
                            SkillBindMenu.boundSkillsFourth[2] = shema[14];
                            SkillBindMenu.boundSkillsFourth[3] = shema[15];
                        }

                        conStrs = GameScreen.store.getStrings("task");
                        if (conStrs != null) {
                            for (i = 0; i < conStrs.length; i += 4) {
                                Task t = Task.findTask(conStrs[i]);
                                t.finished = "1".equals(conStrs[i + 1]);
                                t.rewardReady = "1".equals(conStrs[i + 2]);
                                t.enemyInfo = Animation.split(conStrs[i + 3], ',');
                                MapScene.tasks.addElement(t);
                            }
                        }

                        conStrs = GameScreen.store.getStrings("scriptv");
                        if (conStrs != null) {
                            for (i = 0; i < conStrs.length; i += 2) {
                                ScriptRunner.variables.put(conStrs[i], conStrs[i + 1]);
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

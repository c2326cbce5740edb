/*
 * Runnable that carries out a LoadingScreen transition: it first sets the owner's done flag, then,
 * depending on the owner's mode, frees the static resources of the scenes being left, prepares the
 * next scene and assigns it to owner.parent, and finally starts the owner's fade-in. Mode 2 wipes
 * game progress and nearly all UI assets, then returns to MainMenu; mode 1 opens the world map;
 * modes 3–6 choose intro stages 0–3; any other mode loads a map file at a hero position. Any
 * exception is printed and swallowed, which skips the fade-in and leaves parent as it was.
 */
package game;

import app.j2me.game.Animation;
import app.j2me.game.GameMap;
import app.j2me.game.ScriptRunner;

final class StateSwitcher
implements Runnable {
    /**
     * The LoadingScreen whose mode and target fields are read and whose parent and fade are set
     * here.
     */
    private final LoadingScreen owner;

    StateSwitcher(LoadingScreen loadingScreen) {
        this.owner = loadingScreen;
    }

    public final void run() {
        try {
            // Set before any work starts, so it stays set even when an exception later aborts the
            // transition.
            LoadingScreen.setDone(this.owner, true);
            // Mode 2 resets a whole game: progress first, then every screen's shared sprites, then
            // the data caches.
            if (LoadingScreen.getMode(this.owner) == 2) {
                int n;
                // Clears the script variables so no script state from the finished game carries
                // over.
                ScriptRunner.variables.clear();
                // Skill unlocks become false, and each of the four bound-skill arrays is filled
                // with −1.
                for (n = 0; n < SkillBindMenu.skillUnlocked.length; ++n) {
                    SkillBindMenu.skillUnlocked[n] = false;
                }
                for (n = 0; n < SkillBindMenu.boundSkillsFirst.length; ++n) {
                    SkillBindMenu.boundSkillsFirst[n] = -1;
                }
                for (n = 0; n < SkillBindMenu.boundSkillsSecond.length; ++n) {
                    SkillBindMenu.boundSkillsSecond[n] = -1;
                }
                for (n = 0; n < SkillBindMenu.boundSkillsThird.length; ++n) {
                    SkillBindMenu.boundSkillsThird[n] = -1;
                }
                for (n = 0; n < SkillBindMenu.boundSkillsFourth.length; ++n) {
                    SkillBindMenu.boundSkillsFourth[n] = -1;
                }
                for (n = 0; n < Talent.talents.length; ++n) {
                    Talent.talents[n].level = 0;
                }
                // MapScene.hero is dereferenced without a null check, so this mode needs a live
                // hero; otherwise the exception ends the transition at this point.
                for (n = 0; n < MapScene.hero.gauntlets.length; ++n) {
                    MapScene.hero.gauntlets[n] = null;
                }
                // Ensures the MapScene singleton exists before its static state is reset.
                MapScene.getInstance();
                MapScene.resetState();
                // The hero's animation is freed through the hero reference before that reference
                // is dropped; reversing these two steps would lose access to it.
                Animation.freeAnimation(MapScene.hero.game);
                MapScene.hero.game = null;
                MapScene.hero = null;
                // A map may not be loaded; when one is, its sprites are cleared before the
                // reference is dropped.
                if (MapScene.map != null) {
                    MapScene.map.clearSprites();
                    MapScene.map = null;
                }
                // Each HUD animation is freed and its field nulled, so no static reference keeps
                // it reachable when System.gc runs below.
                Animation.freeAnimation(MapScene.hudFrame);
                MapScene.hudFrame = null;
                Animation.freeAnimation(MapScene.hpBar);
                MapScene.hpBar = null;
                Animation.freeAnimation(MapScene.levelSprite);
                MapScene.levelSprite = null;
                Animation.freeAnimation(MapScene.mpBar);
                MapScene.mpBar = null;
                Animation.freeAnimation(MapScene.rageBar);
                MapScene.rageBar = null;
                Animation.freeAnimation(MapScene.rageBarMiddle);
                MapScene.rageBarMiddle = null;
                Animation.freeAnimation(MapScene.rageBarEnd);
                MapScene.rageBarEnd = null;
                Animation.freeAnimation(MapScene.digitFont);
                MapScene.digitFont = null;
                Animation.freeAnimation(MapScene.shakeEffect);
                MapScene.shakeEffect = null;
                Animation.freeAnimation(MapScene.comboDigits);
                MapScene.comboDigits = null;
                MapScene.tasks.removeAllElements();
                // Arrays of animations are null-checked, each element is freed and nulled, and
                // then the array itself is dropped.
                if (Battle.gauntletEffects != null) {
                    for (n = 0; n < Battle.gauntletEffects.length; ++n) {
                        Animation.freeAnimation(Battle.gauntletEffects[n]);
                        Battle.gauntletEffects[n] = null;
                    }
                    Battle.gauntletEffects = null;
                }
                if (ShopScreen.panels != null) {
                    for (n = 0; n < ShopScreen.panels.length; ++n) {
                        Animation.freeAnimation(ShopScreen.panels[n]);
                        ShopScreen.panels[n] = null;
                    }
                    ShopScreen.panels = null;
                }
                Animation.freeAnimation(ShopScreen.highlight);
                ShopScreen.highlight = null;
                Animation.freeAnimation(ShopScreen.scrollArrows);
                ShopScreen.scrollArrows = null;
                if (ItemListScreen.sprites != null) {
                    for (n = 0; n < ItemListScreen.sprites.length; ++n) {
                        Animation.freeAnimation(ItemListScreen.sprites[n]);
                        ItemListScreen.sprites[n] = null;
                    }
                    ItemListScreen.sprites = null;
                }
                Animation.freeAnimation(ItemListScreen.scrollArrows);
                ItemListScreen.scrollArrows = null;
                if (CraftScreen.sprites != null) {
                    for (n = 0; n < CraftScreen.sprites.length; ++n) {
                        Animation.freeAnimation(CraftScreen.sprites[n]);
                        CraftScreen.sprites[n] = null;
                    }
                    CraftScreen.sprites = null;
                }
                Animation.freeAnimation(CraftScreen.cursor);
                CraftScreen.cursor = null;
                Animation.freeAnimation(DialogScene.frame);
                DialogScene.frame = null;
                // Fields that are only nulled, without freeAnimation, are just released for
                // collection.
                DialogScene.background = null;
                Animation.freeAnimation(WorldMapScreen.mapLayer);
                WorldMapScreen.mapLayer = null;
                Animation.freeAnimation(WorldMapScreen.nodeMarker);
                WorldMapScreen.nodeMarker = null;
                Animation.freeAnimation(WorldMapScreen.cursor);
                WorldMapScreen.cursor = null;
                WorldMapScreen.tileImage = null;
                Animation.freeAnimation(ResultScreen.panelSprite);
                ResultScreen.panelSprite = null;
                Animation.freeAnimation(ResultScreen.resultSprite);
                ResultScreen.resultSprite = null;
                if (EnhanceScreen.panels != null) {
                    for (n = 0; n < EnhanceScreen.panels.length; ++n) {
                        Animation.freeAnimation(EnhanceScreen.panels[n]);
                        EnhanceScreen.panels[n] = null;
                    }
                    EnhanceScreen.panels = null;
                }
                Animation.freeAnimation(EnhanceScreen.cursor);
                EnhanceScreen.cursor = null;
                if (SellScreen.sprites != null) {
                    for (n = 0; n < SellScreen.sprites.length; ++n) {
                        Animation.freeAnimation(SellScreen.sprites[n]);
                        SellScreen.sprites[n] = null;
                    }
                    SellScreen.sprites = null;
                }
                Animation.freeAnimation(SellScreen.highlight);
                SellScreen.highlight = null;
                Animation.freeAnimation(SellScreen.scrollArrows);
                SellScreen.scrollArrows = null;
                if (ShopScene.shopLayers != null) {
                    for (n = 0; n < ShopScene.shopLayers.length; ++n) {
                        Animation.freeAnimation(ShopScene.shopLayers[n]);
                        ShopScene.shopLayers[n] = null;
                    }
                    ShopScene.shopLayers = null;
                }
                if (StatusScene.statusLayers != null) {
                    for (n = 0; n < StatusScene.statusLayers.length; ++n) {
                        Animation.freeAnimation(StatusScene.statusLayers[n]);
                        StatusScene.statusLayers[n] = null;
                    }
                    StatusScene.statusLayers = null;
                }
                if (SkillBindMenu.uiSprites != null) {
                    for (n = 0; n < SkillBindMenu.uiSprites.length; ++n) {
                        Animation.freeAnimation(SkillBindMenu.uiSprites[n]);
                        SkillBindMenu.uiSprites[n] = null;
                    }
                    SkillBindMenu.uiSprites = null;
                }
                Animation.freeAnimation(SkillBindMenu.cellSprite);
                SkillBindMenu.cellSprite = null;
                Animation.freeAnimation(SkillBindMenu.cursorSprite);
                SkillBindMenu.cursorSprite = null;
                SkillBindMenu.highlightImage = null;
                SkillBindMenu.disabledOverlayImage = null;
                Animation.freeAnimation(TaskScreen.mainSprite);
                TaskScreen.mainSprite = null;
                Animation.freeAnimation(TaskScreen.panelSprite);
                TaskScreen.panelSprite = null;
                Animation.freeAnimation(TaskScreen.scrollArrows);
                TaskScreen.scrollArrows = null;
                Animation.freeAnimation(SkillTreeScreen.nodeSprite);
                SkillTreeScreen.nodeSprite = null;
                if (SkillTreeScreen.decorSprites != null) {
                    for (n = 0; n < SkillTreeScreen.decorSprites.length; ++n) {
                        Animation.freeAnimation(SkillTreeScreen.decorSprites[n]);
                        SkillTreeScreen.decorSprites[n] = null;
                    }
                    SkillTreeScreen.decorSprites = null;
                }
                Animation.freeAnimation(SkillTreeScreen.selectBox);
                SkillTreeScreen.selectBox = null;
                Animation.freeAnimation(SkillTreeScreen.titleSprite);
                SkillTreeScreen.titleSprite = null;
                SkillTreeScreen.lockImage = null;
                if (MenuScene.menuLayers != null) {
                    for (n = 0; n < MenuScene.menuLayers.length; ++n) {
                        Animation.freeAnimation(MenuScene.menuLayers[n]);
                        MenuScene.menuLayers[n] = null;
                    }
                    MenuScene.menuLayers = null;
                }
                if (EquipScreen.panels != null) {
                    for (n = 0; n < EquipScreen.panels.length; ++n) {
                        Animation.freeAnimation(EquipScreen.panels[n]);
                        EquipScreen.panels[n] = null;
                    }
                    EquipScreen.panels = null;
                }
                Animation.freeAnimation(EquipScreen.cursor);
                EquipScreen.cursor = null;
                Animation.freeAnimation(ExitScene.layer);
                ExitScene.layer = null;
                // Shared data caches are dropped last, after every screen that uses them has been
                // cleared.
                Item.itemCache = null;
                MapNode.nodes = null;
                Task.tasks = null;
                Gauntlet.cache = null;
                GameMap.releaseCache();
                // Requests a collection and waits 100 ms before the next scene is prepared.
                System.gc();
                Thread.sleep(100L);
                // MainMenu is reset before it becomes the owner's parent, the scene shown after
                // loading.
                MainMenu.getInstance().reset();
                this.owner.parent = MainMenu.getInstance();
            } else if (LoadingScreen.getMode(this.owner) == 1) {
                // Mode 1 resets the map state and releases the map cache but keeps the hero, then
                // enters the world map at the owner's group and index.
                MapScene.getInstance();
                MapScene.resetState();
                GameMap.releaseCache();
                System.gc();
                Thread.sleep(100L);
                WorldMapScreen.getInstance();
                WorldMapScreen.enterMap(LoadingScreen.getGroup(this.owner), LoadingScreen.getIndex(this.owner));
                this.owner.parent = WorldMapScreen.getInstance();
            } else if (LoadingScreen.getMode(this.owner) == 3) {
                // Mode 3 frees the main menu's art and goes to intro stage 0.
                Animation.freeAnimation(MainMenu.background);
                MainMenu.background = null;
                Animation.freeAnimation(MainMenu.cursorSprite);
                MainMenu.cursorSprite = null;
                Animation.freeAnimation(MainMenu.highlightSprite);
                MainMenu.highlightSprite = null;
                Animation.freeAnimation(MainMenu.fadeSprite);
                MainMenu.fadeSprite = null;
                System.gc();
                IntroScene.setStage(0);
                this.owner.parent = IntroScene.getInstance();
            } else if (LoadingScreen.getMode(this.owner) == 4) {
                // Modes 4 and 5 free the intro layer and its text panel, then go to intro stages 1
                // and 2.
                Animation.freeAnimation(IntroScene.introLayer);
                IntroScene.introLayer = null;
                IntroScene.textPanel = null;
                System.gc();
                IntroScene.setStage(1);
                this.owner.parent = IntroScene.getInstance();
            } else if (LoadingScreen.getMode(this.owner) == 5) {
                Animation.freeAnimation(IntroScene.introLayer);
                IntroScene.introLayer = null;
                IntroScene.textPanel = null;
                System.gc();
                IntroScene.setStage(2);
                this.owner.parent = IntroScene.getInstance();
            } else if (LoadingScreen.getMode(this.owner) == 6) {
                // Mode 6 performs the same map cleanup as mode 1, then goes to intro stage 3.
                MapScene.getInstance();
                MapScene.resetState();
                GameMap.releaseCache();
                System.gc();
                Thread.sleep(100L);
                IntroScene.setStage(3);
                this.owner.parent = IntroScene.getInstance();
            } else {
                // Any other mode loads a map. When coming from the intro, the main menu and intro
                // assets are freed first, and the map cache is released only when an intro map
                // existed.
                if (this.owner.parent == IntroScene.getInstance()) {
                    Animation.freeAnimation(MainMenu.background);
                    MainMenu.background = null;
                    Animation.freeAnimation(MainMenu.cursorSprite);
                    MainMenu.cursorSprite = null;
                    Animation.freeAnimation(MainMenu.highlightSprite);
                    MainMenu.highlightSprite = null;
                    Animation.freeAnimation(MainMenu.fadeSprite);
                    MainMenu.fadeSprite = null;
                    Animation.freeAnimation(IntroScene.introLayer);
                    IntroScene.introLayer = null;
                    if (IntroScene.map != null) {
                        IntroScene.map.clearSprites();
                        IntroScene.map = null;
                        GameMap.releaseCache();
                    }
                    IntroScene.textPanel = null;
                    Animation.freeAnimation(IntroScene.levelLayer);
                    IntroScene.levelLayer = null;
                    System.gc();
                    Thread.sleep(100L);
                }
                // The map is loaded synchronously at the owner's hero coordinates before MapScene
                // becomes the parent, so the scene is ready when it is shown.
                MapScene.getInstance().loadMap(LoadingScreen.getMapFile(this.owner), LoadingScreen.getHeroX(this.owner), LoadingScreen.getHeroY(this.owner));
                this.owner.parent = MapScene.getInstance();
            }
            // Reached only after a branch completes; an exception anywhere above skips the
            // fade-in.
            LoadingScreen.getFade(this.owner).beginFadeIn();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}

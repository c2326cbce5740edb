/*
 * Singleton scene that fades out the current scene, runs a loading thread while it shows a
 * percentage, and then hands control to the next scene chosen by mode. Each start method stores
 * its target data, resets progress and the done flag, starts the fade and enters. update then
 * drives the switch in two stages keyed on the fade phase: it starts the thread at phase 2 and
 * picks the next scene once the fade is back at phase 0.
 */
package game;

import javax.microedition.lcdui.Graphics;

import app.j2me.game.Scene;
import app.j2me.game.ScriptRunner;

//场景切换时的过渡与加载画面
public final class LoadingScreen extends Scene {
   private static LoadingScreen instance = null;
   private FadeEffect fade;
   private int progress = 0;
   private String mapFile;
   private int heroX;
   private int heroY;
   private boolean done = false;
   private int group;
   private int index;
   /**
    * Picks the target: 0 loads a map by path, 1 opens the world map, 2 returns to the parent, and
    * 3 and up come from startIntro as stage + 3.
    */
   private int mode = 0;

   
   public static LoadingScreen getInstance() {
      if(instance == null) {
         instance = new LoadingScreen();
      }

      return instance;
   }

   private LoadingScreen() {
      this.fade = new FadeEffect();
   }

   public final void startFromPath(Scene parent, String mapFile, int heroX, int heroY) {
      this.mode = 0;
      this.mapFile = mapFile;
      this.heroX = heroX;
      this.heroY = heroY;
      this.progress = 0;
      this.done = false;
      this.fade.beginFadeOut();
      super.enter(parent);
   }

   public final void showWorldMap(Scene parent, int group, int index) {
      this.group = group;
      this.index = index;
      this.mode = 1;
      this.progress = 0;
      this.done = false;
      this.fade.beginFadeOut();
      super.enter(parent);
   }

   public final void endGame(Scene parent) {
      this.mode = 2;
      this.progress = 0;
      this.done = false;
      this.fade.beginFadeOut();
      super.enter(parent);
   }

   public final void startIntro(Scene parent, int stage) {
      // Stage 0 gives mode 3. Only modes 3 to 6 reach the intro; any higher value falls through to
      // the map-script branch in update.
      this.mode = stage + 3;
      this.progress = 0;
      this.done = false;
      this.fade.beginFadeOut();
      super.enter(parent);
   }

   public final void update() {
      if(this.fade.phase == 2) {
         // done makes the thread start only once per fade. It stays true until the fade is back at
         // phase 0, and only then is the next scene picked.
         if(!this.done) {
            this.done = true;
            (new Thread(new StateSwitcher(this))).start();
         }
      } else if(this.done && this.fade.phase == 0) {
         this.done = false;
         if(this.mode == 2) {
            super.current = super.parent;
         } else if(this.mode == 1) {
            WorldMapScreen.getInstance().show(null, this.group, this.index);
         } else if(this.mode == 3 || this.mode == 4 || this.mode == 5 || this.mode == 6) {
            IntroScene.getInstance().enter(null);
         } else {
            TutorialScreen.getInstance().parent = null;
            ScriptRunner.getInstance().startScript(MapScene.getInstance(), 1000);
         }
      }

   }

   public final void paint(Graphics g) {
      if(this.fade.phase == 2) {
         // progress counts painted frames, not real work. The first five frames draw nothing, and
         // the shown value stops at 99.
         ++this.progress;
         if(this.progress <= 5) {
            return;
         }

         if(this.progress > 99) {
            this.progress = 99;
         }
         
         g.setColor(16776960);
         String text = "读取进度：" + this.progress + "%";
         g.drawString(text, (screenWidth - g.getFont().stringWidth(text))/2, (screenHeight - g.getFont().getHeight())/2, 0);
      } else {
         super.parent.paint(g);
         this.fade.render(g);
      }

   }

   /**
    * Static accessors give package code, such as the StateSwitcher built with this screen, access
    * to the private loading state.
    */
   static boolean setDone(LoadingScreen screen, boolean value) {
      return screen.done = true;
   }

   static int getMode(LoadingScreen screen) {
      return screen.mode;
   }

   static int getGroup(LoadingScreen screen) {
      return screen.group;
   }

   static int getIndex(LoadingScreen screen) {
      return screen.index;
   }

   static String getMapFile(LoadingScreen screen) {
      return screen.mapFile;
   }

   static int getHeroX(LoadingScreen screen) {
      return screen.heroX;
   }

   static int getHeroY(LoadingScreen screen) {
      return screen.heroY;
   }

   static FadeEffect getFade(LoadingScreen screen) {
      return screen.fade;
   }
}

package game;

import javax.microedition.lcdui.Graphics;

import app.j2me.game.Scene;
import app.j2me.game.ScriptRunner;

//场景切换时的过渡与加载画面
public final class LoadingScreen extends Scene {
   private static LoadingScreen instance = null;
   private FadeEffect worker;
   private int progress = 0;
   private String path;
   private int arg1;
   private int arg2;
   private boolean done = false;
   private int arg3;
   private int arg4;
   private int mode = 0;

   
   public static LoadingScreen getInstance() {
      if(instance == null) {
         instance = new LoadingScreen();
      }

      return instance;
   }

   private LoadingScreen() {
      this.worker = new FadeEffect();
   }

   public final void startFromPath(Scene parent, String path, int arg1, int arg2) {
      this.mode = 0;
      this.path = path;
      this.arg1 = arg1;
      this.arg2 = arg2;
      this.progress = 0;
      this.done = false;
      this.worker.beginFadeOut();
      super.enter(parent);
   }

   public final void startAt(Scene parent, int arg3, int arg4) {
      this.arg3 = arg3;
      this.arg4 = arg4;
      this.mode = 1;
      this.progress = 0;
      this.done = false;
      this.worker.beginFadeOut();
      super.enter(parent);
   }

   public final void startMode2(Scene parent) {
      this.mode = 2;
      this.progress = 0;
      this.done = false;
      this.worker.beginFadeOut();
      super.enter(parent);
   }

   public final void startMode(Scene parent, int offset) {
      this.mode = offset + 3;
      this.progress = 0;
      this.done = false;
      this.worker.beginFadeOut();
      super.enter(parent);
   }

   public final void update() {
      if(this.worker.phase == 2) {
         if(!this.done) {
            this.done = true;
            (new Thread(new StateSwitcher(this))).start();
         }
      } else if(this.done && this.worker.phase == 0) {
         this.done = false;
         if(this.mode == 2) {
            super.current = super.parent;
         } else if(this.mode == 1) {
            WorldMapScreen.getInstance().show((Scene)null, this.arg3, this.arg4);
         } else if(this.mode == 3 || this.mode == 4 || this.mode == 5 || this.mode == 6) {
            IntroScene.getInstance().enter((Scene)null);
         } else {
            TutorialScreen.getInstance().parent = null;
            ScriptRunner.getInstance().startScript(MapScene.getInstance(), 1000);
         }
      }

   }

   public final void paint(Graphics g) {
      if(this.worker.phase == 2) {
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
         this.worker.render(g);
      }

   }

   static boolean setDone(LoadingScreen screen, boolean value) {
      return screen.done = true;
   }

   static int getMode(LoadingScreen screen) {
      return screen.mode;
   }

   static int getArg3(LoadingScreen screen) {
      return screen.arg3;
   }

   static int getArg4(LoadingScreen screen) {
      return screen.arg4;
   }

   static String getPath(LoadingScreen screen) {
      return screen.path;
   }

   static int getArg1(LoadingScreen screen) {
      return screen.arg1;
   }

   static int getArg2(LoadingScreen screen) {
      return screen.arg2;
   }

   static FadeEffect getWorker(LoadingScreen screen) {
      return screen.worker;
   }
}

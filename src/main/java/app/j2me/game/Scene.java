/*
 * Base for the game's screens: one static current scene receives paint, update and key calls from
 * the canvas. enter makes a scene current and records where it came from, and leave returns to
 * that parent.
 */
package app.j2me.game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public abstract class Scene {
   public static Scene current = null;
   public static int screenWidth = 240;
   public static int screenHeight = 320;
   public static GameScreen canvas;
   public static Display display;
   public static GameMIDlet midlet;
   public Scene parent;

   public abstract void paint(Graphics g);

   public void update() {
   }

   public void onDialogAnswer(int choice) {
   }

   public boolean onCommand(String cmd, String[] args) {
      return false;
   }

   public void onKeyPressed(int key) {
   }

   public void onKeyReleased(int key) {
   }

   /**
    * A null parent keeps any parent set by an earlier enter.
    */
   public void enter(Scene parent) {
      current = this;
      if (parent != null) {
         this.parent = parent;
      }

   }

   /**
    * With no parent, current is left unchanged, so leaving a root scene does nothing.
    */
   public void leave() {
      if (this.parent != null) {
         current = this.parent;
      }

   }
}

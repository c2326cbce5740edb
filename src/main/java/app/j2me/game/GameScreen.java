/*
 * Full-screen MIDP canvas that runs the game. Its constructor enters the scene waiting in
 * currentScene, opens the shared settings store and starts a thread whose loop updates and
 * repaints Scene.current about every frameDelay milliseconds until stopGame clears running.
 * Painting centers the fixed screenWidth by screenHeight game area on the canvas and blacks out
 * the margins, either directly or through an off-screen buffer. Key events go to Scene.current,
 * and presses of eleven tracked keys are timestamped so scenes can query hold times and recent
 * sequences. Touch events are hit-tested against per-slot button animations whose press and
 * release actions bindSlot looks up.
 */
package app.j2me.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements Runnable {
   /**
    * Key codes treated as the left and right soft keys; they are public and mutable so they can be
    * set before keys arrive.
    */
   public static int softKeyLeft = -6;
   public static int softKeyRight = -7;
   /**
    * When true, the scene is drawn into an off-screen image first and then copied to the canvas;
    * the buffer is only created in the constructor, so this must be set before construction.
    */
   private static boolean useBuffer = false;
   private static boolean paused = false;
   /**
    * -1 means the margins are not yet computed; paint fills them in once from the first canvas
    * size it sees, so a later size change keeps the old offsets.
    */
   private static int offsetX = -1;
   private static int offsetY = -1;
   private static int frameCount = 0;
   private static Image buffer;
   private static Graphics bufferGraphics;
   private static boolean running = true;
   /**
    * Target frame length in milliseconds for the loop in run.
    */
   private static int frameDelay = 100;
   /**
    * Scene to enter when the canvas is built; the constructor consumes it and sets it back to
    * null.
    */
   public static Scene currentScene;
   /**
    * Shared across instances; created on first construction under the record name GameDB and saved
    * by stopGame.
    */
   public static SettingsStore store;
   /**
    * Press timestamps indexed by keyIndex slot (0 to 10); 0 means the key is up.
    */
   private static long[] keyDownTimes = new long[11];
   /**
    * Last ten tracked key presses, newest at index 0, with recentTimes holding the matching press
    * times; isKeySequence reads both.
    */
   private static int[] recentKeys = new int[10];
   private static long[] recentTimes = new long[10];
   /**
    * Per-slot animation action ids for the pressed and released looks of a touch button, filled by
    * bindSlot from the actions named down and up.
    */
   private static int[] pressTokens = new int[11];
   private static int[] releaseTokens = new int[11];
   /**
    * Set at the end of the constructor; paint draws nothing until then.
    */
   private static boolean ready = false;

   public GameScreen() {
      this.setFullScreenMode(true);
      // Registered before the scene is entered so scene code can reach the canvas.
      Scene.canvas = this;
      // Without a pending scene no loop is started, so the canvas never updates.
      if (currentScene == null) {
         System.out.println("error: Cvs.initScreen is null!");
      } else {
         this.bindSlot((Animation)null, 0);
         this.bindSlot((Animation)null, 1);
         this.bindSlot((Animation)null, 2);
         this.bindSlot((Animation)null, 3);
         this.bindSlot((Animation)null, 4);
         this.bindSlot((Animation)null, 5);
         this.bindSlot((Animation)null, 6);
         this.bindSlot((Animation)null, 7);
         this.bindSlot((Animation)null, 8);
         this.bindSlot((Animation)null, 9);
         this.bindSlot((Animation)null, 10);
         // The buffer must exist before the thread starts, because the first buffered paint draws
         // into it.
         if (useBuffer) {
            buffer = Image.createImage(Scene.screenWidth, Scene.screenHeight);
            bufferGraphics = buffer.getGraphics();
         }

         if (store == null) {
            store = new SettingsStore("GameDB");
         }

         // Entering makes it Scene.current, which run and the key handlers use; the field is then
         // cleared, so a later GameScreen needs a new scene assigned.
         currentScene.enter((Scene)null);
         currentScene = null;
         // Started last, after the buffer, store and current scene are in place.
         Thread t = new Thread(this);
         t.start();
      }

      ready = true;
   }

   /**
    * Forwards the canvas being hidden to the MIDlet's own hideNotify.
    */
   public final void hideNotify() {
      Scene.midlet.hideNotify();
   }

   public final void showNotify() {
   }

   /**
    * Skips painting while another displayable is shown or construction is unfinished; the scene
    * paints in game-area coordinates with (0,0) at the top-left of the centered area.
    */
   public final void paint(Graphics g) {
      if (Scene.display.getCurrent() == this && ready) {
         int h;
         int w;
         if (useBuffer) {
            if (offsetX == -1) {
               // Example: a 240 by 400 canvas with the default 240 by 320 area gives offsetX 0 and
               // offsetY 40, centering the area vertically.
               offsetX = (this.getWidth() - Scene.screenWidth) / 2;
               offsetY = (this.getHeight() - Scene.screenHeight) / 2;
            }

            // Buffered path: clear the whole canvas and the buffer to black, let the scene draw
            // into the buffer, then hand the buffer to Animation.drawPart with the offsets and
            // canvas size.
            g.setClip(0, 0, this.getWidth(), this.getHeight());
            g.setColor(0);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            bufferGraphics.setClip(0, 0, Scene.screenWidth, Scene.screenHeight);
            bufferGraphics.setColor(0);
            bufferGraphics.fillRect(0, 0, Scene.screenWidth, Scene.screenHeight);
            Scene.current.paint(bufferGraphics);
            Animation.drawPart(g, buffer, 0, 0, Scene.screenWidth, Scene.screenHeight, 0, offsetX, offsetY, this.getWidth(), this.getHeight());
         } else {
            if (offsetX == -1) {
               offsetX = (this.getWidth() - Scene.screenWidth) / 2;
               offsetY = (this.getHeight() - Scene.screenHeight) / 2;
            }

            // Direct path: shift the origin to the area's corner and clip to it so the scene
            // cannot draw into the margins.
            g.translate(offsetX, offsetY);
            g.setClip(0, 0, Scene.screenWidth, Scene.screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, Scene.screenWidth, Scene.screenHeight);
            Scene.current.paint(g);
            // black out the borders around the centered game area
            if (offsetX > 0 || offsetY > 0) {
               g.setColor(0);
               // The clip is widened back to the whole canvas, in translated coordinates, so the
               // margins can be filled.
               g.setClip(-offsetX, -offsetY, this.getWidth(), this.getHeight());
               if (offsetX > 0) {
                  w = offsetX;
                  h = this.getHeight();
                  g.fillRect(-offsetX, -offsetY, w, h);
                  // The right strip gets what remains after the left margin and the area: a
                  // 251-wide canvas gives offsetX 5 and a right strip of 251 - 240 - 5 = 6, so an
                  // odd spare pixel goes to the right.
                  w = this.getWidth() - Scene.screenWidth - offsetX;
                  h = this.getHeight();
                  g.fillRect(Scene.screenWidth, -offsetY, w, h);
               }

               if (offsetY > 0) {
                  w = this.getWidth();
                  h = offsetY;
                  g.fillRect(-offsetX, -offsetY, w, h);
                  w = this.getWidth();
                  // The bottom strip takes the remainder in the same way, so an odd spare row
                  // lands at the bottom.
                  h = this.getHeight() - Scene.screenHeight - offsetY;
                  g.fillRect(-offsetX, Scene.screenHeight, w, h);
               }
            }

            g.translate(0, 0);
         }

         // Button overlays are drawn after the scene and margins so they stay on top; paintWidget
         // ignores a null slot.
         Animation slot = (Animation)null;
         paintWidget(g, slot);
         slot = (Animation)null;
         paintWidget(g, slot);
         slot = (Animation)null;
         paintWidget(g, slot);
         slot = (Animation)null;
         paintWidget(g, slot);
         slot = (Animation)null;
         paintWidget(g, slot);
         slot = (Animation)null;
         paintWidget(g, slot);
         slot = (Animation)null;
         paintWidget(g, slot);
         slot = (Animation)null;
         paintWidget(g, slot);
         slot = (Animation)null;
         paintWidget(g, slot);
         slot = (Animation)null;
         paintWidget(g, slot);
         slot = (Animation)null;
         paintWidget(g, slot);
         return;
      }
   }

   /**
    * Game loop on its own thread: each pass that finds this canvas shown updates Scene.current,
    * requests a repaint and waits for it with serviceRepaints, so the frame is painted before the
    * next update starts.
    */
   public final void run() {
      try {
         while(running) {
            if (Scene.display.getCurrent() == this) {
               long start = System.currentTimeMillis();
               if (Scene.current != null) {
                  Scene.current.update();
                  this.repaint();
               }

               this.serviceRepaints();
               long now = System.currentTimeMillis();
               // Sleeps out the rest of the frame: with frameDelay 100 and 30 ms spent, it sleeps
               // 70 ms; a pass of 100 ms or more goes straight to the next one.
               if (now - start < (long)frameDelay) {
                  Thread.sleep((long)frameDelay - (now - start));
               }
            } else {
               // While hidden, the loop only polls every frameDelay milliseconds without updating.
               Thread.sleep((long)frameDelay);
            }
         }

         // Reached only after stopGame clears running; an exception from the loop skips this and
         // ends the thread after printing the trace.
         Scene.midlet.notifyDestroyed();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Saves settings first, then ends the loop at its next check of running; requires the store
    * created by the constructor.
    */
   public static void stopGame() {
      store.save();
      running = false;
   }

   /**
    * Falls back to a fixed mapping when the platform call throws: codes 50, 56, 52 and 54 (keys 2,
    * 8, 4, 6) become UP, DOWN, LEFT and RIGHT, and any other code is returned unchanged.
    */
   public final int getGameAction(int key) {
      try {
         return super.getGameAction(key);
      } catch (Exception e) {
         return key == 50 ? 1 : (key == 56 ? 6 : (key == 52 ? 2 : (key == 54 ? 5 : key)));
      }
   }

   /**
    * The scene sees the release before the key's down time is reset to 0.
    */
   public final void keyReleased(int key) {
      if (Scene.display.getCurrent() != this) {
         return;
      } else {
         Scene.current.onKeyReleased(key);
         int idx = keyIndex(key);
         if (idx >= 0) {
            keyDownTimes[idx] = 0L;
         }

      }
   }

   /**
    * Only keys with a keyIndex slot are timestamped and added to the history; the scene is told
    * afterwards, so a handler calling isKeySequence or getKeyDownTime already sees this press.
    */
   public final void keyPressed(int key) {
      if (Scene.display.getCurrent() != this) {
         return;
      } else {
         int idx = keyIndex(key);
         if (idx >= 0) {
            keyDownTimes[idx] = System.currentTimeMillis();

            // Shifts the history one place toward the end, dropping the oldest entry at index 9.
            for(int i = recentKeys.length - 1; i > 0; --i) {
               recentKeys[i] = recentKeys[i - 1];
               recentTimes[i] = recentTimes[i - 1];
            }

            recentKeys[0] = key;
            recentTimes[0] = keyDownTimes[idx];
         }

         Scene.current.onKeyPressed(key);
      }
   }

   /**
    * pointerHit does the hit test and dispatches the key press itself.
    */
   public final void pointerPressed(int x, int y) {
      if (Scene.display.getCurrent() != this) {
         return;
      } else {
         if (this.pointerHit(x, y) != null) {
            return;
         }

      }
   }

   /**
    * Checks the slots in order 0 to 10 and handles only the first hit: plays its release action
    * and sends the key release that keyIndex maps to that slot.
    */
   public final void pointerReleased(int x, int y) {
      if (Scene.display.getCurrent() != this) {
         return;
      } else {
         Animation keyButton = null;
         if (hitTest((Animation)null, x, y)) {
            keyButton.playAction(releaseTokens[0], 0);
            this.keyReleased(this.getKeyCode(1));
         } else if (hitTest((Animation)null, x, y)) {
            keyButton.playAction(releaseTokens[1], 0);
            this.keyReleased(this.getKeyCode(6));
         } else if (hitTest((Animation)null, x, y)) {
            keyButton.playAction(releaseTokens[2], 0);
            this.keyReleased(this.getKeyCode(2));
         } else if (hitTest((Animation)null, x, y)) {
            keyButton.playAction(releaseTokens[3], 0);
            this.keyReleased(this.getKeyCode(5));
         } else if (hitTest((Animation)null, x, y)) {
            keyButton.playAction(releaseTokens[4], 0);
            this.keyReleased(this.getKeyCode(8));
         } else if (hitTest((Animation)null, x, y)) {
            keyButton.playAction(releaseTokens[5], 0);
            this.keyReleased(49);
         } else if (hitTest((Animation)null, x, y)) {
            keyButton.playAction(releaseTokens[6], 0);
            this.keyReleased(51);
         } else if (hitTest((Animation)null, x, y)) {
            keyButton.playAction(releaseTokens[7], 0);
            this.keyReleased(55);
         } else if (hitTest((Animation)null, x, y)) {
            keyButton.playAction(releaseTokens[8], 0);
            this.keyReleased(57);
         } else if (hitTest((Animation)null, x, y)) {
            keyButton.playAction(releaseTokens[9], 0);
            this.keyReleased(softKeyLeft);
         } else if (hitTest((Animation)null, x, y)) {
            keyButton.playAction(releaseTokens[10], 0);
            this.keyReleased(softKeyRight);
         }

      }
   }

   /**
    * pointerHit runs first, so a drag over a button dispatches that button's press.
    */
   public final void pointerDragged(int x, int y) {
      if (Scene.display.getCurrent() != this) {
         return;
      } else {
         Animation keyButton = this.pointerHit(x, y);
         Animation keyPress = null;
         if (keyButton != null) {
            keyPress.playAction(releaseTokens[0], 0);
            this.keyReleased(this.getKeyCode(1));
         }

         if (keyButton != null) {
            keyPress.playAction(releaseTokens[1], 0);
            this.keyReleased(this.getKeyCode(6));
         }

         if (keyButton != null) {
            keyPress.playAction(releaseTokens[2], 0);
            this.keyReleased(this.getKeyCode(2));
         }

         if (keyButton != null) {
            keyPress.playAction(releaseTokens[3], 0);
            this.keyReleased(this.getKeyCode(5));
         }

         if (keyButton != null) {
            keyPress.playAction(releaseTokens[4], 0);
            this.keyReleased(this.getKeyCode(8));
         }

         if (keyButton != null) {
            keyPress.playAction(releaseTokens[5], 0);
            this.keyReleased(49);
         }

         if (keyButton != null) {
            keyPress.playAction(releaseTokens[6], 0);
            this.keyReleased(51);
         }

         if (keyButton != null) {
            keyPress.playAction(releaseTokens[7], 0);
            this.keyReleased(55);
         }

         if (keyButton != null) {
            keyPress.playAction(releaseTokens[8], 0);
            this.keyReleased(57);
         }

         if (keyButton != null) {
            keyPress.playAction(releaseTokens[9], 0);
            this.keyReleased(softKeyLeft);
         }

         if (keyButton != null) {
            keyPress.playAction(releaseTokens[10], 0);
            this.keyReleased(softKeyRight);
         }

         if (keyButton != null) {
            return;
         }

      }
   }

   /**
    * Returns the press time in milliseconds while held, 0 once released or never pressed, and -1
    * for keys without a slot; a caller subtracts it from the current time to get the hold length.
    */
   public final long getKeyDownTime(int key) {
      int idx = keyIndex(key);
      return idx >= 0 ? keyDownTimes[idx] : -1L;
   }

   /**
    * Tests whether the newest presses, read backwards, equal seq given oldest first, and whether
    * they all fell within maxInterval milliseconds. Example: seq {49, 51} needs recentKeys[0] ==
    * 51 and recentKeys[1] == 49, and recentTimes[0] - recentTimes[1] <= maxInterval. seq must hold
    * at least one key because the timing check reads recentTimes[seq.length - 1].
    */
   public static boolean isKeySequence(int[] seq, long maxInterval) {
      if (seq.length > recentKeys.length) {
         return false;
      } else {
         int j = seq.length - 1;

         for(int i = 0; j >= 0; ++i) {
            if (recentKeys[i] != seq[j]) {
               return false;
            }

            --j;
         }

         long t1 = recentTimes[0];
         long t2 = recentTimes[seq.length - 1];
         return t1 - t2 > maxInterval ? false : true;
      }
   }

   /**
    * Resets held-key times and the press history, so presses made before the call cannot complete
    * a later sequence.
    */
   public static void clearKeys() {
      int i;
      for(i = 0; i < keyDownTimes.length; ++i) {
         keyDownTimes[i] = 0L;
      }

      for(i = 0; i < recentTimes.length; ++i) {
         recentTimes[i] = 0L;
      }

      for(i = 0; i < recentKeys.length; ++i) {
          recentKeys[i] = 0;
      }

   }

   /**
    * Reads the slot's press and release action ids and sizes its clip to the whole canvas; a null
    * sprite leaves the slot's tokens at 0.
    */
   private void bindSlot(Animation obj, int i) {
      if (obj != null) {
         releaseTokens[i] = obj.findAction("up");
         pressTokens[i] = obj.findAction("down");
         obj.clipWidth = this.getWidth();
         obj.clipHeight = this.getHeight();
      }
   }

   /**
    * Maps a key code to its slot: digits 1, 3, 7, 9 (codes 49, 51, 55, 57) to 5 to 8, the soft
    * keys to 9 and 10, and otherwise game actions UP, DOWN, LEFT, RIGHT, FIRE to 0 to 4; anything
    * else gives -1. Raw codes are checked first, so those digits are never taken as game actions.
    */
   private int keyIndex(int key) {
      if (key == 49) {
         return 5;
      } else if (key == 51) {
         return 6;
      } else if (key == 55) {
         return 7;
      } else if (key == 57) {
         return 8;
      } else if (key == softKeyLeft) {
         return 9;
      } else if (key == softKeyRight) {
         return 10;
      } else {
         int ga = this.getGameAction(key);
         if (ga == 1) {
            return 0;
         } else if (ga == 6) {
            return 1;
         } else if (ga == 2) {
            return 2;
         } else if (ga == 5) {
            return 3;
         } else {
            return ga == 8 ? 4 : -1;
         }
      }
   }

   /**
    * Uses only the first box of the sprite, laid out as x, y, width, height relative to posX and
    * posY; bounds are strict, so the edges miss. Example: box {10, 20, 30, 40} at position (100,
    * 100) hits for x 111 to 139 and y 121 to 159.
    */
   private static boolean hitTest(Animation obj, int x, int y) {
      if (obj != null) {
         int[][] hotSpots = obj.getBoxes();
         if (hotSpots != null && x > hotSpots[0][0] + obj.posX && x < hotSpots[0][0] + obj.posX + hotSpots[0][2] && y > hotSpots[0][1] + obj.posY && y < hotSpots[0][1] + obj.posY + hotSpots[0][3]) {
            return true;
         }
      }

      return false;
   }

   /**
    * Checks the slots in order 0 to 10; the first hit plays that slot's press action and sends the
    * matching key press through keyPressed, so touch input gets the same timestamps and history as
    * real keys.
    */
   private Animation pointerHit(int x, int y) {
      Animation keyObj = (Animation)null;
      if (hitTest(keyObj, x, y)) {
         keyObj.playAction(pressTokens[0], 0);
         this.keyPressed(this.getKeyCode(1));
         return null;
      } else if (hitTest(keyObj, x, y)) {
         keyObj.playAction(pressTokens[1], 0);
         this.keyPressed(this.getKeyCode(6));
         return null;
      } else if (hitTest(keyObj, x, y)) {
         keyObj.playAction(pressTokens[2], 0);
         this.keyPressed(this.getKeyCode(2));
         return null;
      } else if (hitTest(keyObj, x, y)) {
         keyObj.playAction(pressTokens[3], 0);
         this.keyPressed(this.getKeyCode(5));
         return null;
      } else if (hitTest(keyObj, x, y)) {
         keyObj.playAction(pressTokens[4], 0);
         this.keyPressed(this.getKeyCode(8));
         return null;
      } else if (hitTest(keyObj, x, y)) {
         keyObj.playAction(pressTokens[5], 0);
         this.keyPressed(49);
         return null;
      } else if (hitTest(keyObj, x, y)) {
         keyObj.playAction(pressTokens[6], 0);
         this.keyPressed(51);
         return null;
      } else if (hitTest(keyObj, x, y)) {
         keyObj.playAction(pressTokens[7], 0);
         this.keyPressed(55);
         return null;
      } else if (hitTest(keyObj, x, y)) {
         keyObj.playAction(pressTokens[8], 0);
         this.keyPressed(57);
         return null;
      } else if (hitTest(keyObj, x, y)) {
         keyObj.playAction(pressTokens[9], 0);
         this.keyPressed(softKeyLeft);
         return null;
      } else if (hitTest(keyObj, x, y)) {
         keyObj.playAction(pressTokens[10], 0);
         this.keyPressed(softKeyRight);
         return null;
      } else {
         return null;
      }
   }

   /**
    * Draws the sprite with a zero offset and then advances it one frame; a null slot is skipped.
    */
   private static void paintWidget(Graphics canvas, Animation obj) {
      if (obj != null) {
         obj.draw(canvas, 0, 0);
         obj.advance();
      }

   }
}

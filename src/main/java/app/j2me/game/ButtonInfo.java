/*
 * Holds a button sprite with a target position, speed and two action names.
 */
package app.j2me.game;

final class ButtonInfo {
   public Animation sprite;
   public int targetX;
   public int targetY;
   public int speed;
   public String moveAction;
   public String endAction;
}

package app.j2me.game;

final class ButtonInfo {
   public Animation widget;
   public int x;
   public int y;
   public int index;
   public String name;
   public String value;
}

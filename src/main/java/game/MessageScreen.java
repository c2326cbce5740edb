/*
 * Singleton overlay that paints its parent scene first, then a dimmed band across the screen
 * holding a word-wrapped white text box with a layered border. show builds the panel and must run
 * before painting. Each FIRE press scrolls the text, and once nothing is left to scroll it resumes
 * paused play and leaves.
 */
package game;

import app.j2me.game.Scene;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 消息框界面（顶层场景）
 * 功能：在屏幕中部显示一段文字消息，按确定键翻页或关闭
 */
public final class MessageScreen extends Scene {

    private static MessageScreen instance;
    private static Font messageFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Static and rebuilt by every show call, so only the most recent message is kept.
     */
    private static TextBox panel;

    public static MessageScreen getInstance() {
        if (instance == null)
            instance = new MessageScreen();
        return instance;
    }

    private MessageScreen() {
    }

    /**
     * 显示消息
     */
    public final void show(Scene previous, String text) {
        panel = new TextBox(text, 200, (messageFont.getHeight() << 1) + 8, 4, messageFont, false);
        panel.setTextColor(0xffffff);
        super.enter(previous);
    }

    public final void paint(Graphics g) {
        parent.paint(g);
        // Centres the panel, then lifts it 16 pixels; the band and border extend 8 pixels above
        // and below the text.
        int y = (screenHeight - panel.getHeight()) / 2 - 16;
        GameUtil.tileImage(g, GameUtil.dimImage, 0, y - 8, screenWidth, panel.getHeight() + 16);
        panel.paint(g, 20, y);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x00a0e9);
        g.drawRect(0, y - 8, screenWidth - 1, panel.getHeight() + 16);
        g.setColor(0x0160a8);
        g.drawRect(1, y - 7, screenWidth - 3, panel.getHeight() + 14);
        g.drawRect(2, y - 6, screenWidth - 5, panel.getHeight() + 12);
        g.drawRect(3, y - 5, screenWidth - 7, panel.getHeight() + 10);
        g.setColor(0x00a0e9);
        g.drawRect(4, y - 4, screenWidth - 9, panel.getHeight() + 8);
    }

    public final void onKeyPressed(int keyCode) {
        int action = canvas.getGameAction(keyCode);
        if (action == Canvas.FIRE) {
            // Each FIRE press scrolls two steps; the screen only closes when a press finds nothing
            // further to scroll.
            if (panel.canScrollDown()) {
                panel.scrollDown();
                panel.scrollDown();
                return;
            }
            // If the game was paused, the pause is cleared and sound replayed before leave returns
            // to the parent.
            if (main.paused) {
                main.paused = false;
                SoundPlayer.replay();
            }
            leave();
        }
    }
}

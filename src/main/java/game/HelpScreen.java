/*
 * Singleton scene that shows scrollable white text on a black screen, with a label in the
 * bottom-right corner and arrows for the directions the text can still scroll. enter loads the
 * arrow images and the help file once into static fields, then builds a new TextBox whose content
 * depends on its int argument. paint draws the frame and the panel, and onKeyPressed either leaves
 * the scene or scrolls the panel.
 */
package game;

import app.j2me.game.Animation;
import app.j2me.game.GameScreen;
import app.j2me.game.Scene;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen
extends Scene {
    private static HelpScreen instance;
    private static Font font;
    /**
     * Replaced on every enter, so each visit starts with a new panel and its own scroll position.
     */
    private static TextBox textPanel;
    private static String helpText;
    private static Animation upArrow;
    private static Animation downArrow;

    public static HelpScreen getInstance() {
        if (instance == null) {
            instance = new HelpScreen();
        }
        return instance;
    }

    private HelpScreen() {
    }

    public final void enter(Scene scene, int n) {
        // Both arrows are assigned together, so testing upArrow alone decides whether both still
        // need loading; they persist across visits.
        if (upArrow == null) {
            HelpScreen.upArrow = Animation.loadSingleImage("uiup.png");
            HelpScreen.downArrow = Animation.loadSingleImage("uidown.png");
        }
        if (helpText == null) {
            helpText = GameUtil.loadText("/help.txt", "utf-8", "help");
        }
        // n == 0 shows the fixed text built in here; any other value shows the contents loaded
        // from /help.txt.
        if (n == 0) {
            textPanel = new TextBox("\u6e38\u620f\u540d\u79f0\uff1a\u70ed\u8840\u8857\u5934\n\u53d1\u884c\u5546\uff1a\u793a\u4f8b\u4f20\u5a92\n\u63d0\u4f9b\u5546\uff1a\u6837\u672c\u5de5\u4f5c\u5ba4\n\u5ba2\u670d\u7535\u8bdd\uff1a000-00000000\n\u5ba2\u670d\u4fe1\u7bb1\uff1asupport@publisher.example\n\u516c\u53f8\u7f51\u7ad9\uff1awww.publisher.example", 200, 200, 4, null, false);
        } else {
            textPanel = new TextBox(helpText, 200, 200, 4, null, false);
        }
        textPanel.setTextColor(0xFFFFFF);
        super.enter(scene);
    }

    public final void paint(Graphics g) {
        g.setFont(font);
        g.setClip(0, 0, Scene.screenWidth, Scene.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, Scene.screenWidth, Scene.screenHeight);
        g.setColor(16776960);
        // Right-aligned with a 2-pixel margin from the bottom-right corner, using the font's
        // string width and height; anchor 0 is TOP|LEFT.
        g.drawString("\u8fd4\u56de", Scene.screenWidth - font.stringWidth("\u8fd4\u56de") - 2, Scene.screenHeight - font.getHeight() - 2, 0);
        if (upArrow != null) {
            // The arrows bob by 2 pixels: for the first 500 ms of each second the up arrow sits at
            // y 1 and the down arrow touches the bottom edge, for the next 500 ms both move 2
            // pixels inward.
            if (System.currentTimeMillis() % 1000L < 500L) {
                if (textPanel.canScrollUp()) {
                    g.drawImage(upArrow.images[0], Scene.screenWidth / 2, 1, Graphics.HCENTER|Graphics.TOP);
                }
                if (textPanel.canScrollDown()) {
                    g.drawImage(downArrow.images[0], Scene.screenWidth / 2, Scene.screenHeight, Graphics.HCENTER|Graphics.BOTTOM);
                }
            } else {
                if (textPanel.canScrollUp()) {
                    g.drawImage(upArrow.images[0], Scene.screenWidth / 2, 3, Graphics.HCENTER|Graphics.TOP);
                }
                if (textPanel.canScrollDown()) {
                    g.drawImage(downArrow.images[0], Scene.screenWidth / 2, Scene.screenHeight - 2, Graphics.HCENTER|Graphics.BOTTOM);
                }
            }
        }
        textPanel.paint(g, 20, 20);
    }

    public final void onKeyPressed(int n) {
        // The soft key is compared against the raw key code; all other keys are mapped through
        // getGameAction, so any device key reported as UP or DOWN scrolls the panel.
        if (n == GameScreen.softKeyRight) {
            this.leave();
            return;
        }
        int n2 = canvas.getGameAction(n);
        if (n2 == Canvas.UP) {
            textPanel.scrollUp();
        } else if (n2 == Canvas.DOWN) {
            textPanel.scrollDown();
        }
    }

    static {
        // Created once for the class, because paint needs its metrics on every frame.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }
}

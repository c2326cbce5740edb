/*
 * Blocking tutorial overlay that waits for one chosen key before play resumes. setHint turns a key
 * name into a key code, builds a yellow hint box and makes itself the current scene over its
 * parent, which defaults to MapScene. While it waits, update keeps the hero animating with the
 * camera centred on it, or delegates to a non-map parent, and paint blinks the hint over the
 * parent. The matching key is forwarded to the parent, then control passes to ScriptRunner.
 */
package game;

import app.j2me.game.GameScreen;
import app.j2me.game.Scene;
import app.j2me.game.ScriptRunner;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 教学提示层（顶层场景）
 * 功能：在关键操作前叠加显示教学提示文字，玩家按指定键后放行
 */
public final class TutorialScreen extends Scene {

    private static TutorialScreen instance;
    private static Font hintFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Despite the name, this holds any target key code, including navigation keys and character
     * codes.
     */
    private int softKey;           // 等待放行的目标键
    private TextBox hintPanel;     // 提示面板
    private int hintY;             // 面板Y坐标
    private int blinkTimer;        // 闪烁计时器

    public static TutorialScreen getInstance() {
        if (instance == null)
            instance = new TutorialScreen();
        return instance;
    }

    private TutorialScreen() {
    }

    /**
     * 显示教学提示
     *
     * @param keyName 按键名称（"leftsoft","rightsoft","up","down","left","right","fire"或字符）
     * @param hintText 提示文字
     */
    public final void setHint(String keyName, String hintText) {
        String displayName;
        if ("leftsoft".equals(keyName)) {
            softKey = GameScreen.softKeyLeft;
            displayName = "左软键";
        } else if ("rightsoft".equals(keyName)) {
            softKey = GameScreen.softKeyRight;
            displayName = "右软键";
        } else if ("up".equals(keyName)) {
            softKey = canvas.getKeyCode(Canvas.UP);
            displayName = "导航键上";
        } else if ("down".equals(keyName)) {
            softKey = canvas.getKeyCode(Canvas.DOWN);
            displayName = "导航键下";
        } else if ("left".equals(keyName)) {
            softKey = canvas.getKeyCode(Canvas.LEFT);
            displayName = "导航键左";
        } else if ("right".equals(keyName)) {
            softKey = canvas.getKeyCode(Canvas.RIGHT);
            displayName = "导航键右";
        } else if ("fire".equals(keyName)) {
            softKey = canvas.getKeyCode(Canvas.FIRE);
            displayName = "确定键";
        } else {
            // Any other name uses its first character's code; for example "5" gives 53, which
            // equals Canvas.KEY_NUM5.
            softKey = keyName.charAt(0);
            displayName = keyName + "键";
        }
        if (hintText == null)
            hintText = "[教学]请按【" + displayName + "】";
        hintPanel = new TextBox(hintText, 200, 0, 4, hintFont, false);
        hintPanel.setTextColor(0xffff00);
        hintY = (screenHeight - hintPanel.getHeight()) / 2;
        // A parent set earlier is kept; only a missing one falls back to the map scene.
        if (parent == null)
            parent = MapScene.getInstance();
        current = this;
    }

    public final void update() {
        // 地图场景时驱动英雄动画
        if (parent == MapScene.getInstance()) {
            MapScene.hero.update();
            MapScene.map.setView(MapScene.hero.game.posX - screenWidth / 2, MapScene.hero.game.posY - screenHeight / 2);
        } else {
            parent.update();
        }
    }

    public final void paint(Graphics g) {
        parent.paint(g);
        // The hint is drawn for timer values 0 to 6 and hidden for 7 to 10, so it shows for 7 of
        // every 11 frames.
        if (blinkTimer < 7) {
            GameUtil.tileImage(g, GameUtil.tintImage, 0, hintY - 8, screenWidth, hintPanel.getHeight() + 16);
            g.setFont(hintFont);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0x19caff);
            g.drawLine(0, hintY - 6, screenWidth, hintY - 6);
            g.drawLine(0, hintY + hintPanel.getHeight() + 6, screenWidth, hintY + hintPanel.getHeight() + 6);
            hintPanel.paint(g, 20, hintY);
        }
        if (++blinkTimer > 10)
            blinkTimer = 0;
    }

    public final void onKeyPressed(int keyCode) {
        // Buffered keys are cleared on every press, so non-matching keys have no effect on the
        // scene below.
        GameScreen.clearKeys();
        if (softKey == keyCode) {
            parent.onKeyPressed(softKey);
            // If the parent's handler switched to another scene, that scene becomes the one
            // ScriptRunner resumes over.
            if (current != this)
                parent = current;
            ScriptRunner.getInstance().parent = parent;
            current = ScriptRunner.getInstance();
        }
    }

    public final void onKeyReleased(int keyCode) {
        int action = canvas.getGameAction(keyCode);
        // Any directional release stops the hero's attack, even while the overlay is waiting for a
        // different key.
        if (action == Canvas.UP || action == Canvas.DOWN || action == Canvas.LEFT || action == Canvas.RIGHT)
            MapScene.hero.stopAttack();
    }
}

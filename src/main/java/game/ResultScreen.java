/*
 * Shows the end-of-stage results over the previous scene. show grades clear time, best combo and
 * hits taken into a score, picks the result animation and computes a gold reward; paint draws the
 * panel and then the figures; confirming adds the reward and loads the next map. It is a singleton
 * whose two sprites are static and loaded once, and show must run first, since it records the
 * destination and enters from the calling scene.
 */
package game;

import app.j2me.game.Animation;
import app.j2me.game.Scene;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ResultScreen extends Scene {
    private static ResultScreen instance;
    public static Animation panelSprite;
    public static Animation resultSprite;

    private String nextMap;
    private int heroX;
    private int heroY;
    private int score = 0;
    private int reward = 0;

    public static ResultScreen getInstance() {
        if (instance == null) instance = new ResultScreen();
        return instance;
    }

    private ResultScreen() {
        loadSprites();
    }

    public static void loadSprites() {
        if (panelSprite == null) {
            panelSprite = Animation.loadAnimation("ui_jiemian.an");
            resultSprite = Animation.loadAnimation("ui_jiemian.an");
        }
    }

    public final void show(Scene from, String nextMap, int heroX, int heroY) {
        this.nextMap = nextMap;
        this.heroX = heroX;
        this.heroY = heroY;
        // Elapsed whole seconds since MapScene.startTime.
        int elapsed = (int) ((System.currentTimeMillis() - MapScene.startTime) / 1000L);
        MapScene.elapsedTimeText = new StringBuffer().append(elapsed).append("秒").toString();
        panelSprite.playActionByName("zdl_xl", 1);
        panelSprite.queueActionByName("zdl_bj", 1);
        // Time, combo and hits each add 1 to 4 points, so score ranges from 3 to 12: 40 seconds,
        // best combo 20 and 5 hits give 3 + 2 + 3 = 8, which queues zdl_jb.
        score = 0;
        if (elapsed < 30) score += 4;
        else if (elapsed < 45) score += 3;
        else if (elapsed < 120) score += 2;
        else score++;
        if (MapScene.maxCombo > 31) score += 4;
        else if (MapScene.maxCombo > 25) score += 3;
        else if (MapScene.maxCombo > 16) score += 2;
        else score++;
        if (MapScene.hitsTaken < 3) score += 4;
        else if (MapScene.hitsTaken < 7) score += 3;
        else if (MapScene.hitsTaken < 18) score += 2;
        else score++;
        resultSprite.playActionByName("zdl_df", 1);
        if (score >= 10) resultSprite.queueActionByName("zdl_ds", 0);
        else if (score >= 7) resultSprite.queueActionByName("zdl_jb", 0);
        else if (score >= 4) resultSprite.queueActionByName("zdl_qb", 0);
        else resultSprite.queueActionByName("zdl_gdj", 0);
        // Reward is 12 x (2 x level + 20) x score / 30 with integer division: level 10 with score
        // 8 gives 12 x 40 x 8 / 30 = 128.
        reward = 12 * ((MapScene.hero.level << 1) + 20) * score / 30;
        super.enter(from);
    }

    // Render result screen with dim background, result UI animation,
    // and score breakdown.
    public final void paint(Graphics graphics) {
        // The previous scene is painted first, then the dim image is tiled over the whole screen;
        // one extra column and row cover any remainder.
        parent.paint(graphics);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        int cols = screenWidth / GameUtil.dimImage.getWidth() + 1;
        int rows = screenHeight / GameUtil.dimImage.getHeight() + 1;
        int y = 0;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                graphics.drawImage(GameUtil.dimImage, col * GameUtil.dimImage.getWidth(), y, 0);
            }
            y += GameUtil.dimImage.getHeight();
        }
        panelSprite.draw(graphics, 0, 0);
        panelSprite.advance();
        // The result animation and the numbers appear only after the panel animation finishes.
        if (panelSprite.isFinished()) {
            resultSprite.draw(graphics, 0, 0);
            resultSprite.advance();
        }
        if (panelSprite.isFinished()) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            // White text at fixed pixel positions.
            graphics.setColor(16777215);
            graphics.drawString(MapScene.elapsedTimeText, 191, 70, 0);
            graphics.drawString(new StringBuffer().append(MapScene.maxCombo).append("次").toString(), 191, 98, 0);
            graphics.drawString(new StringBuffer().append(MapScene.hitsTaken).append("次").toString(), 191, 126, 0);
            graphics.drawString(String.valueOf(reward), 163, 185, 0);
        }
    }

    public final void onKeyPressed(int keyCode) {
        // Confirm is accepted only after the panel animation ends; the reward goes to
        // MapScene.hero's gold before nextMap loads at the saved hero position.
        if (canvas.getGameAction(keyCode) == Canvas.FIRE && panelSprite.isFinished()) {
            MapScene.hero.gold += reward;
            LoadingScreen.getInstance().startFromPath(MapScene.getInstance(), nextMap, heroX, heroY);
        }
    }
}

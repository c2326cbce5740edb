/*
 * Singleton talent-tree overlay. It paints a tiled dim background, animated decorations, and each
 * Talent.talents node at its grid position with a lock overlay, selection box and level icon. A
 * detail panel near the selection grows 16 pixels per frame and flips left or up when it would
 * pass the screen edge. Direction keys follow each talent's neighbours array, with up, down, left
 * and right at indices 0 to 3; at a left or right edge they open the item list or the
 * skill-binding menu instead. FIRE or the left soft key spends one of the hero's bonusPoints on
 * the selected talent.
 */
package game;

import app.j2me.game.Animation;
import app.j2me.game.GameScreen;
import app.j2me.game.Scene;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 天赋树界面（顶层场景）
 * 功能：显示天赋节点、选择、升级、显示详情
 */
public final class SkillTreeScreen extends Scene {

    private static SkillTreeScreen instance;
    private static Font nodeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // 资源动画
    public static Animation nodeSprite;
    public static Animation[] decorSprites;
    public static Animation selectBox;
    public static Animation titleSprite;
    public static Image lockImage;

    // 节点字母标签及等级图标名
    private String[] nodeLabels = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P"};
    private String[] iconNames = {"x0", "x1", "x2", "x3", "x4", "x5", "x6", "x7", "x8", "x9", "x10"};

    // 当前选中节点索引
    private int selected;
    // 详情面板动画尺寸
    private int panelWidth = 100;
    private int panelHeight = 100;
    /**
     * Current visible size of the detail panel; refreshDetail resets it to 0 so the panel grows
     * again after every selection change.
     */
    private int shownWidth;
    private int shownHeight;

    private TextBox detailPanel;

    public static SkillTreeScreen getInstance() {
        if (instance == null)
            instance = new SkillTreeScreen();
        return instance;
    }

    private SkillTreeScreen() {
        loadAssets();
    }

    /**
     * Each asset is loaded only while its field is null, so repeated calls do nothing; each sprite
     * keeps its own action in its own field.
     */
    public static void loadAssets() {
        if (nodeSprite == null)
            nodeSprite = Animation.loadAnimation("ui_jiemian.an");
        if (selectBox == null) {
            selectBox = Animation.loadAnimation("ui_jiemian.an");
            selectBox.playActionByName("tianfukuang", 0);
        }
        if (decorSprites == null) {
            decorSprites = new Animation[4];
            decorSprites[0] = Animation.loadAnimation("ui_jiemian.an");
            decorSprites[0].playActionByName("cdwk", 0);
            decorSprites[1] = Animation.loadAnimation("ui_jiemian.an");
            decorSprites[1].playActionByName("menu_title", 0);
            decorSprites[2] = Animation.loadAnimation("ui_jiemian.an");
            decorSprites[2].playActionByName("zyjt_tf", 0);
            decorSprites[3] = Animation.loadAnimation("ui_jiemian.an");
            decorSprites[3].playActionByName("tianfu", 0);
        }
        if (titleSprite == null)
            titleSprite = Animation.loadAnimation("ui_jiemian.an");
        if (lockImage == null)
            lockImage = GameUtil.createTintedImage(20, 20, 0, 200);
    }

    /**
     * Resets the selection to the first talent and recomputes unlocks before building the detail
     * panel, so lock state and text match the hero's current points.
     */
    public final void enter(Scene previous) {
        selected = 0;
        Talent.updateUnlocks();
        refreshDetail();
        super.enter(previous);
    }

    public final void paint(Graphics g) {
        parent.paint(g);
        // 背景平铺
        g.setClip(0, 0, screenWidth, screenHeight);
        // The +1 covers any remainder; for example a 240-pixel screen with 50-pixel tiles draws 5
        // tiles, or 250 pixels.
        int tilesX = screenWidth / GameUtil.dimImage.getWidth() + 1;
        int tilesY = screenHeight / GameUtil.dimImage.getHeight() + 1;
        int py = 0;
        for (int ty = 0; ty < tilesY; ++ty) {
            int px = 0;
            for (int tx = 0; tx < tilesX; ++tx) {
                g.drawImage(GameUtil.dimImage, px, py, Graphics.LEFT | Graphics.TOP);
                px += GameUtil.dimImage.getWidth();
            }
            py += GameUtil.dimImage.getHeight();
        }
        // 装饰图案
        for (int i = 0; i < decorSprites.length; ++i) {
            decorSprites[i].draw(g, 0, 0);
            decorSprites[i].advance();
        }
        // 绘制每个天赋节点
        for (int i = 0; i < Talent.talents.length; ++i) {
            // One shared sprite is reused for every node by switching its action and position
            // before each draw.
            nodeSprite.playActionByName(nodeLabels[i], 0);
            nodeSprite.posX = Talent.talents[i].gridX;
            nodeSprite.posY = Talent.talents[i].gridY;
            nodeSprite.draw(g, 0, 0);
            // 锁定状态覆盖锁图标
            if (!Talent.talents[i].unlocked)
                g.drawImage(lockImage, nodeSprite.posX + 1, nodeSprite.posY + 1, Graphics.LEFT | Graphics.TOP);
            // 选中节点边框
            if (selected == i) {
                selectBox.posX = Talent.talents[i].gridX;
                selectBox.posY = Talent.talents[i].gridY;
                selectBox.draw(g, 0, 0);
                selectBox.advance();
            }
            // 绘制节点等级
            titleSprite.posX = nodeSprite.posX + 22;
            titleSprite.posY = nodeSprite.posY + 14;
            titleSprite.playActionByName(iconNames[Talent.talents[i].level], 0);
            titleSprite.draw(g, 0, 0);
        }
        // 详情面板（动画展开）
        int panelX = selectBox.posX + 10;
        int panelY = selectBox.posY + 10;
        if (detailPanel != null && detailPanel.getLineCount() > 0) {
            // Grows 16 pixels per frame and clamps at 100: 16, 32 … 96, then 100, so the panel is
            // fully shown on the seventh frame.
            if ((shownWidth += 16) >= panelWidth) shownWidth = panelWidth;
            if ((shownHeight += 16) >= panelHeight) shownHeight = panelHeight;
            g.setClip(panelX, panelY, shownWidth, shownHeight);
            boolean reverseX = false, reverseY = false;
            // Flips the panel to the other side of the selection when it would come within 10
            // pixels of the right edge, clamping to 1. Example: screen width 240 and panelX 160
            // fail 260 > 230, so panelX becomes 60.
            if (panelX + panelWidth > screenWidth - 10) {
                panelX -= panelWidth;
                if (panelX <= 0) panelX = 1;
                reverseX = true;
            }
            if (panelY + panelHeight > screenHeight - 10) {
                panelY -= panelHeight;
                if (panelY <= 0) panelY = 1;
                reverseY = true;
            }
            // When reversed, the clip is anchored at the far edge so the panel appears to grow
            // back toward the selected node; the non-reversed case keeps the clip set above.
            if (reverseX && reverseY)
                g.setClip(panelX + panelWidth - shownWidth, panelY + panelHeight - shownHeight, shownWidth, shownHeight);
            else if (reverseX)
                g.setClip(panelX + panelWidth - shownWidth, panelY, shownWidth, shownHeight);
            else if (reverseY)
                g.setClip(panelX, panelY + panelHeight - shownHeight, shownWidth, shownHeight);
            g.setFont(nodeFont);
            int bgTilesX = panelWidth / lockImage.getWidth() + 1;
            int bgTilesY = panelHeight / lockImage.getHeight() + 1;
            int yp = panelY;
            for (int ty = 0; ty < bgTilesY; ++ty) {
                int xp = panelX;
                for (int tx = 0; tx < bgTilesX; ++tx) {
                    g.drawImage(lockImage, xp, yp, Graphics.LEFT | Graphics.TOP);
                    xp += lockImage.getWidth();
                }
                yp += lockImage.getHeight();
            }
            g.setColor(0xd0a72f);
            if (reverseX && reverseY)
                g.drawRect(panelX + panelWidth - shownWidth, panelY + panelHeight - shownHeight, shownWidth - 1, shownHeight - 1);
            else if (reverseX)
                g.drawRect(panelX + panelWidth - shownWidth, panelY, shownWidth - 1, shownHeight - 1);
            else if (reverseY)
                g.drawRect(panelX, panelY + panelHeight - shownHeight, shownWidth - 1, shownHeight - 1);
            else
                g.drawRect(panelX, panelY, shownWidth - 1, shownHeight - 1);
            detailPanel.paint(g, panelX + 4, panelY + 2);
        }
        // 显示剩余天赋点数
        MapScene.drawText(g, String.valueOf(MapScene.hero.bonusPoints), 255, 162);
    }

    public final void onKeyPressed(int keyCode) {
        // The right soft key leaves from any selection; every other key is translated to a game
        // action.
        if (keyCode == GameScreen.softKeyRight) {
            leave();
            return;
        }
        int action = canvas.getGameAction(keyCode);
        if (action == Canvas.UP) {
            // A negative neighbour means no node in that direction; for UP and DOWN the key is
            // then ignored.
            if (Talent.talents[selected].neighbours[0] >= 0) {
                selected = Talent.talents[selected].neighbours[0];
                refreshDetail();
                return;
            }
        } else if (action == Canvas.DOWN) {
            if (Talent.talents[selected].neighbours[1] >= 0) {
                selected = Talent.talents[selected].neighbours[1];
                refreshDetail();
                return;
            }
        } else if (action == Canvas.LEFT) {
            if (Talent.talents[selected].neighbours[2] >= 0) {
                selected = Talent.talents[selected].neighbours[2];
                refreshDetail();
                return;
            }
            // At the left or right edge of the tree, the key opens the neighbouring screen with
            // MapScene as its parent instead of this screen.
            ItemListScreen.getInstance().enter(MapScene.getInstance());
            return;
        } else if (action == Canvas.RIGHT) {
            if (Talent.talents[selected].neighbours[3] >= 0) {
                selected = Talent.talents[selected].neighbours[3];
                refreshDetail();
                return;
            }
            SkillBindMenu.getInstance().enter(MapScene.getInstance());
            return;
        } else if ((action == Canvas.FIRE || keyCode == GameScreen.softKeyLeft)
                && Talent.talents[selected].unlocked
                && MapScene.hero.bonusPoints > 0
                && Talent.talents[selected].level < Talent.talents[selected].maxPoint) {
            // Spends a point only when the talent is unlocked, a point is left and the level is
            // below maxPoint; updateUnlocks then opens any talents that depend on the new level.
            MapScene.hero.bonusPoints--;
            Talent.talents[selected].level++;
            Talent.updateUnlocks();
            String desc = Talent.talents[selected].name + "\n"
                    + Talent.talents[selected].level + "/" + Talent.talents[selected].maxPoint + "\n"
                    + Talent.talents[selected].description;
            // The text is rebuilt but shownWidth and shownHeight are not reset, so the panel
            // updates in place without growing again.
            detailPanel = new TextBox(desc, panelWidth - 10, panelHeight - 4, 4, null, true);
            detailPanel.setTextColor(0xffffff);
            detailPanel.setLineColor(0, 0xf2f047);
        }
    }

    private void refreshDetail() {
        if (Talent.talents[selected].unlocked) {
            String desc = Talent.talents[selected].name + "\n"
                    + Talent.talents[selected].level + "/" + Talent.talents[selected].maxPoint + "\n"
                    + Talent.talents[selected].description;
            detailPanel = new TextBox(desc, panelWidth - 10, panelHeight - 4, 4, null, true);
        } else {
            // Locked talents show a "not opened" line where the level would be.
            String desc = Talent.talents[selected].name + "\n(未开启)\n"
                    + Talent.talents[selected].description;
            detailPanel = new TextBox(desc, panelWidth - 10, panelHeight - 4, 4, null, true);
        }
        detailPanel.setTextColor(0xffffff);
        detailPanel.setLineColor(0, 0xf2f047);
        shownWidth = 0;
        shownHeight = 0;
    }
}

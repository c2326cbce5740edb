/*
 * Singleton overlay scene drawn on top of its parent, with four states: a three-item menu (0),
 * single-item prompts entered through showActivatePrompt (1) and showPurchasePrompt (3), and an
 * exit confirmation (2). enter parses /message.info into a table of fields and builds a tinted
 * background tile, and leave drops both. Confirming an item starts an ActionThread; package-level
 * static accessors expose the table, the selection, the state and a shared busy flag to other
 * classes. Key handling switches state, while paint draws whatever the current state requires.
 */
package game;

import java.io.InputStreamReader;
import java.util.Vector;

import app.j2me.game.GameScreen;
import app.j2me.game.Scene;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
extends Scene {
    private static MenuScreen instance;
    /**
     * While this is non-null, FIRE and the left soft key do not start another ActionThread.
     */
    public ActionThread worker = null;
    private int itemWidth;
    private int itemHeight;
    /**
     * Static, so the flag is shared by every user of the class; written through setBusy and read
     * through isBusy.
     */
    private static boolean busy;
    /**
     * Rows of fields parsed by loadTable; null between leave and the next enter.
     */
    private String[][] table;
    private int selected;
    /**
     * Five labels: indexes 0–2 are the menu items, 3 is shown by the purchase prompt and 4 by the
     * activate prompt.
     */
    private static String[] labels = new String[]{"\u8d2d\u4e70\u91d1\u94b1", "\u53cc\u500d\u7ecf\u9a8c", "\u8fde\u5347\u4e09\u7ea7", "\u539f\u5730\u590d\u6d3b", "\u6fc0\u6d3b\u6e38\u620f"};
    private Image background;
    /**
     * 0 menu, 1 activate prompt, 2 exit confirmation, 3 purchase prompt; paint and onKeyPressed
     * both switch on it.
     */
    private int state;

    public static synchronized MenuScreen getInstance() {
        if (instance == null) {
            instance = new MenuScreen();
        }
        return instance;
    }

    private MenuScreen() {
    }

    public final void enter(Scene scene) {
        this.table = MenuScreen.loadTable("/message.info");
        this.itemWidth = 140;
        this.itemHeight = 24;
        this.state = 0;
        this.selected = 0;
        if (this.background == null) {
            // Built once and kept until leave releases it; the same tile tints the whole screen
            // and fills each item box.
            this.background = GameUtil.createTintedImage(40, 40, 56704, 125);
        }
        super.enter(scene);
    }

    public final void leave() {
        super.leave();
        // Releasing the table and the tile here makes the next enter parse the file again and
        // rebuild the tile.
        this.background = null;
        this.table = null;
        this.state = 0;
        this.selected = 0;
    }

    public final void showPurchasePrompt() {
        this.state = 3;
        // The prompts pick their label by index, so selected 3 makes paint show labels[3].
        this.selected = 3;
    }

    public final void showActivatePrompt() {
        this.state = 1;
        this.selected = 4;
    }

    public final void onKeyPressed(int n) {
        switch (this.state) {
            case 0: {
                // leave() does not return here, so the same key code still goes through the
                // game-action checks below.
                if (n == GameScreen.softKeyRight) {
                    this.leave();
                }
                n = canvas.getGameAction(n);
                if (n == Canvas.UP) {
                    // Selection wraps over the three items: UP from 0 gives 2, and DOWN from 2
                    // gives 0.
                    if (--this.selected < 0) {
                        this.selected = 2;
                    }
                } else if (n == Canvas.DOWN) {
                    if (++this.selected > 2) {
                        this.selected = 0;
                    }
                } else if (n == Canvas.FIRE && this.worker == null) {
                    this.worker = new ActionThread(this);
                    this.worker.start();
                }
                return;
            }
            case 1: {
                if (n == GameScreen.softKeyRight) {
                    // Right soft key in the activate prompt opens the exit confirmation, while the
                    // left one starts the worker.
                    this.state = 2;
                    return;
                }
                if (n != GameScreen.softKeyLeft || this.worker != null) return;
                this.worker = new ActionThread(this);
                this.worker.start();
                return;
            }
            case 2: {
                // Left confirms and ends the game through LoadingScreen; right goes back to the
                // activate prompt, state 1.
                if (n == GameScreen.softKeyLeft) {
                    LoadingScreen.getInstance().endGame(this);
                    return;
                }
                if (n != GameScreen.softKeyRight) return;
                this.state = 1;
                return;
            }
            case 3: {
                if (n == GameScreen.softKeyRight) {
                    // Unlike the activate prompt, cancelling the purchase prompt enters ExitScene
                    // with MapScene as its parent rather than switching to state 2.
                    ExitScene.getInstance().enter(MapScene.getInstance());
                    return;
                }
                if (n != GameScreen.softKeyLeft || this.worker != null) return;
                this.worker = new ActionThread(this);
                this.worker.start();
                return;
            }
        }
    }

    public static boolean isBusy() {
        return busy;
    }

    public final void paint(Graphics g) {
        // The parent is painted first so the menu overlays the current scene; then the tile tints
        // the whole 320×240 area.
        parent.paint(g);
        GameUtil.tileImage(g, this.background, 0, 0, 320, 240);
        g.setColor(16777024);
        g.setClip(0, 0, 320, 240);
        switch (this.state) {
            case 0: {
                GameUtil.tileImage(g, GameUtil.dimImage, 80, 60, 160, 130);
                GameUtil.tileImage(g, GameUtil.tintImage, 82, 62, 156, 126);
                g.setColor(15658496);
                for (int i = 0; i < 3; ++i) {
                    // Row i sits at y = 75 + (24 + 17)·i, which gives 75, 116 and 157; text starts
                    // 2 pixels lower, centred on x 160 with anchor 17 (TOP|HCENTER).
                    GameUtil.tileImage(g, this.background, 90, 75 + (this.itemHeight + 17) * i, this.itemWidth, this.itemHeight);
                    g.setClip(0, 0, 320, 240);
                    g.drawString(labels[i], 160, 77 + (this.itemHeight + 17) * i, 17);
                }
                g.setColor(0xFF0000);
                // Uses the same row formula, so the red frame lands exactly on the selected item's
                // box.
                g.drawRect(90, 75 + (this.itemHeight + 17) * this.selected, this.itemWidth, this.itemHeight);
                return;
            }
            case 1: 
            case 3: {
                GameUtil.tileImage(g, GameUtil.dimImage, 80, 60, 160, 120);
                GameUtil.tileImage(g, GameUtil.tintImage, 82, 62, 156, 116);
                g.setColor(15658496);
                // The prompt's single item is drawn in the middle row position (y = 116).
                GameUtil.tileImage(g, this.background, 90, 75 + (this.itemHeight + 17), this.itemWidth, this.itemHeight);
                g.setClip(0, 0, 320, 240);
                g.drawString(labels[this.selected], 160, 77 + (this.itemHeight + 17), 17);
                g.setColor(15658496);
                // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, which places the soft-key
                // labels in the bottom corners.
                g.drawString("\u786e\u5b9a", 10, 230, 36);
                g.drawString("\u53d6\u6d88", 310, 230, 40);
                return;
            }
            case 2: {
                g.setFont(MapScene.smallFont);
                g.setClip(0, 0, 320, 240);
                g.setColor(0);
                g.fillRect(0, 0, 320, 240);
                g.setColor(16777215);
                // Anchor 33 is BOTTOM|HCENTER, so the text sits just above the screen centre.
                g.drawString("\u786e\u8ba4\u9000\u51fa", 160, 120, 33);
                g.drawString("\u662f", 10, 230, 36);
                g.drawString("\u5426", 310, 230, 40);
                return;
            }
        }
    }

    /**
     * Reads the resource as UTF-8, drops every newline, carriage return, space and tab, then
     * splits on '|' into records and each record on '/' into fields. Both splits keep only every
     * second field, so "|/a/|" gives one row holding "a". If the resource can't be opened or read,
     * the exception is printed and whatever text was collected is parsed, which may give an empty
     * table.
     */
    private static String[][] loadTable(String string) {
        StringBuffer stringBuffer = new StringBuffer(100);
        try {
            // string.getClass() is String.class; the leading slash makes the path absolute. A
            // missing resource yields null, the reader constructor throws, and the catch below
            // handles it.
            InputStreamReader inputStreamReader = new InputStreamReader(string.getClass().getResourceAsStream(string), "UTF-8");
            int n;
            while ((n = inputStreamReader.read()) != -1) {
                if (n == 10 || n == 13 || n == 32 || n == 9) continue;
                stringBuffer.append((char)n);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        String[] stringArray = MenuScreen.split(new String(stringBuffer), '|');
        String[][] stringArray2 = new String[stringArray.length][];
        for (int i = 0; i < stringArray.length; ++i) {
            stringArray2[i] = MenuScreen.split(stringArray[i], '/');
        }
        return stringArray2;
    }

    // Keeps every second delimited field: the text between the 1st and 2nd delimiter, the 3rd and 4th, and so on.
    private static String[] split(String string, char c) {
        // Example: for "|a|b|c|" the delimiters count 1–4; the 2nd closes "a" and the 4th closes
        // "c", so "b" and any text after an unpaired delimiter are dropped.
        Vector<String> vector = new Vector<String>();
        int n = 0;
        int n2 = 0;
        for (int i = 0; i < string.length(); ++i) {
            if (string.charAt(i) != c) continue;
            if ((n += 1) % 2 == 0) {
                vector.addElement(string.substring(n2, i));
            }
            n2 = i + 1;
        }
        String[] stringArray = new String[vector.size()];
        for (n = 0; n < vector.size(); ++n) {
            stringArray[n] = new String((String)vector.elementAt(n));
        }
        return stringArray;
    }

    /**
     * Returns its argument so the call can be used inside an expression.
     */
    static boolean setBusy(boolean bl) {
        busy = bl;
        return bl;
    }

    static String[][] getTable(MenuScreen menuScreen) {
        return menuScreen.table;
    }

    static int getSelected(MenuScreen menuScreen) {
        return menuScreen.selected;
    }

    /**
     * Returns the new state, for the same reason as setBusy.
     */
    static int setState(MenuScreen menuScreen, int n) {
        menuScreen.state = n;
        return n;
    }
}

/*
 * Holds text wrapped to a fixed width and paints it in one of two modes. Line mode shows a window
 * of visibleLines lines starting at topLine, moved by scrollUp and scrollDown. Pixel mode draws
 * every line shifted by scrollOffset, which falls by scrollSpeed each step and wraps back to the
 * bottom once all the text has passed the top. Per-line colours override the single text colour.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 文本框组件：支持按行滚动和像素级平滑滚动，常用于对话框与提示文本显示。
 */
public final class TextBox {
    private Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Vector lines;
    private int width;
    private int height;
    /**
     * The number of whole lines that fit the height; used only in line mode.
     */
    private int visibleLines;
    private int lineHeight;
    private int topLine = 0;
    private int textColor = 0;
    private boolean pixelScroll = false;
    private boolean scrollRequested = false;
    private boolean scrollDone = false;
    /**
     * Vertical pixel shift of the first line in pixel-scroll mode. It starts at half the height,
     * so the text begins mid-box.
     */
    private int scrollOffset;
    /**
     * Total pixel height of all lines including the gaps, used to decide when the text has
     * scrolled past the top.
     */
    private int contentHeight;
    private int scrollSpeed = 2;
    /**
     * Created lazily at the line count. An entry of 0 means the line uses textColor.
     */
    private int[] lineColors;

    public TextBox(String text, int w, int h, int padding, Font font, boolean enableScroll) {
        this.width = w;
        this.height = h;
        if (font != null) {
            defaultFont = font;
        }
        // Two pixels are kept back from the width when wrapping.
        this.lines = GameUtil.wrapText(text, defaultFont, this.width - 2);
        if (this.lines == null) {
            this.lines = new Vector();
        }

        this.lineHeight = defaultFont.getHeight() + 4;
        // A height of 0 or less means fit to the text. For example, with a 12-pixel font the line
        // height is 16, so three lines give 48 - 4 = 44, dropping the gap after the last line.
        if (this.height <= 0 && this.lines.size() > 0) {
            this.height = this.lines.size() * this.lineHeight;
            if (this.lines.size() > 1) {
                this.height -= 4;
            }
            this.visibleLines = this.lines.size();
        } else {
            this.visibleLines = this.height / this.lineHeight;
        }

        this.pixelScroll = enableScroll;
        this.contentHeight = this.lines.size() * this.lineHeight;
        this.scrollOffset = this.height / 2;
    }

    public final void enableScroll() {
        // Forces pixel scrolling even when the text fits inside the box.
        this.scrollRequested = true;
        this.pixelScroll = true;
    }

    public final void setTextColor(int color) {
        this.textColor = color;
    }

    /**
     * 设置滚动偏移
     */
    public final void setScrollOffset(int offset) {
        this.scrollOffset = offset;
    }

    /**
     * 设置文本行颜色
     */
    public final void setLineColor(int lineIndex, int color) {
        if (lineIndex < 0 || lineIndex >= this.lines.size()) {
            return;
        }
        // 0 is the marker for "no override", so a line cannot be given colour 0 through this call.
        if (color == 0) {
            return;
        }
        if (this.lineColors == null) {
            this.lineColors = new int[this.lines.size()];
        }
        this.lineColors[lineIndex] = color;
    }

    /**
     * 设置滚动速度
     */
    public final void setScrollSpeed(int speed) {
        this.scrollSpeed = speed;
    }

    /**
     * 获取分割文本的宽
     */
    public final int getWidth() {
        return this.width;
    }

    /**
     * 获取分割文本的高
     */
    public final int getHeight() {
        return this.height;
    }

    /**
     * 获取被分割文本行数
     */
    public final int getLineCount() {
        return this.lines.size();
    }

    /**
     * 将滚动坐标减一
     */
    public final void scrollUp() {
        if (this.topLine > 0) {
            --this.topLine;
        }
    }

    /**
     * 将滚动坐标加一
     */
    public final void scrollDown() {
        // Stops once the last line is in the window, so topLine never goes past lines.size() -
        // visibleLines.
        if (this.topLine + this.visibleLines < this.lines.size()) {
            ++this.topLine;
        }
    }

    /**
     * 判断是否可以将滚动坐标减一
     */
    public final boolean canScrollUp() {
        return this.topLine > 0;
    }

    /**
     * 判断是否可以将滚动坐标加一
     */
    public final boolean canScrollDown() {
        return this.topLine + this.visibleLines < this.lines.size();
    }

    public final boolean isScrollDone() {
        return this.scrollDone;
    }

    public final void updateScroll() {
        // Advances by the same rule paint uses. With height 40, contentHeight 64 and speed 2, the
        // offset goes from 20 to -66 in 43 steps and then wraps to 40, setting scrollDone.
        if (this.contentHeight > this.height || this.scrollRequested) {
            this.scrollOffset -= this.scrollSpeed;
            if (this.scrollOffset + this.contentHeight < 0) {
                this.scrollOffset = this.height;
                this.scrollDone = true;
            }
        }
    }

    public final void paint(Graphics g, int x, int y) {
        // Paints and also advances the pixel scroll by one step.
        this.paint(g, x, y, true);
    }

    /**
     * Pass false for allowScroll when updateScroll drives the motion, so the offset does not
     * advance twice per frame.
     */
    public final void paint(Graphics g, int x, int y, boolean allowScroll) {
        g.setFont(defaultFont);
        int clipLeft = x;
        int clipTop = y;
        int clipRight = x + this.width;
        int clipBottom = y + this.height;
        if (x < g.getClipX()) {
            clipLeft = g.getClipX();
        }
        if (y < g.getClipY()) {
            clipTop = g.getClipY();
        }
        if (clipRight > g.getClipX() + g.getClipWidth()) {
            clipRight = g.getClipX() + g.getClipWidth();
        }
        if (clipBottom > g.getClipY() + g.getClipHeight()) {
            clipBottom = g.getClipY() + g.getClipHeight();
        }

        // Narrows the caller's clip to the box plus a 1-pixel margin and leaves it set, so the
        // caller must restore its own clip afterward.
        g.setClip(clipLeft - 1, clipTop - 1, clipRight - clipLeft + 2, clipBottom - clipTop + 2);
        if (this.pixelScroll) {
            int curY = y;
            // Text that fits the box and has no scroll request stays still at y, even in pixel
            // mode.
            if (this.contentHeight > this.height || this.scrollRequested) {
                curY = y + this.scrollOffset;
                if (allowScroll) {
                    this.scrollOffset -= this.scrollSpeed;
                    if (this.scrollOffset + this.contentHeight < 0) {
                        this.scrollOffset = this.height;
                        this.scrollDone = true;
                    }
                }
            }

            // Every line is drawn; the clip hides the lines that are scrolled outside the box.
            for (int i = 0; i < this.lines.size(); ++i) {
                char[] line = (char[])this.lines.elementAt(i);
                if (this.lineColors != null && this.lineColors[i] != 0) {
                    g.setColor(this.lineColors[i]);
                } else {
                    g.setColor(this.textColor);
                }

                g.drawChars(line, 0, line.length, x, curY, 0);
                curY += this.lineHeight;
            }
        } else {
            int endLine;
            // The window is clamped so that a short text does not read past the last line.
            if ((endLine = this.topLine + this.visibleLines) > this.lines.size()) {
                endLine = this.lines.size();
            }

            int curY = y;
            for (int i = this.topLine; i < endLine; ++i) {
                char[] line = (char[])this.lines.elementAt(i);
                if (this.lineColors != null && this.lineColors[i] != 0) {
                    g.setColor(this.lineColors[i]);
                } else {
                    g.setColor(this.textColor);
                }

                g.drawChars(line, 0, line.length, x, curY, 0);
                curY += this.lineHeight;
            }
        }

    }
}

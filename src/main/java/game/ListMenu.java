/*
 * Keeps a list of entries, each a value string and a description string, and draws a window of the
 * descriptions with the selected one in its own colour. Moving the selection keeps it inside the
 * visible window and can wrap at either end, and a selected description wider than the list slides
 * sideways while it stays selected.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ListMenu {

    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Vector descriptions = new Vector();
    private Vector items = new Vector();
    private int selected = 0;
    private int width;
    private int height;
    private int visibleCount;
    private int lineHeight;
    private int topIndex = 0;
    private boolean wrap = false;
    private int normalColor = 0;
    private int selectedColor = 0xFF0000;
    private int scrollOffset = 0;

    /**
     * Row height is the shared small font plus 4 pixels, and visibleCount counts whole rows, e.g.
     * height 100 with a 16 pixel font gives rows of 20 and 5 visible.
     */
    public ListMenu(int w, int h, int padding, Font menuFont) {
        this.width = w;
        this.height = h;
        this.lineHeight = font.getHeight() + 4;
        this.visibleCount = height / lineHeight;
    }

    public final void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public final void setColors(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
    }

    /**
     * Returns the value string, not the description shown; the list must not be empty.
     */
    public final String getSelectedItem() {
        return (String) items.elementAt(selected);
    }

    public final void add(String item, String description) {
        items.addElement(item);
        descriptions.addElement(description);
    }

    /**
     * Out-of-range indexes are ignored; otherwise the window shifts just enough to show the row,
     * e.g. with 5 visible rows selecting 7 sets topIndex to 3.
     */
    private void setSelected(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        selected = index;
        if (selected < topIndex) {
            topIndex = selected;
        } else if (selected > (topIndex + visibleCount) - 1) {
            topIndex = (selected - visibleCount) + 1;
        }
    }

    public final int size() {
        return items.size();
    }

    public final void moveUp() {
        if (selected > 0) {
            setSelected(selected - 1);
        } else if (wrap) {
            setSelected(items.size() - 1);
        }
        // Resetting the offset makes the new selection's sideways scroll start at the left edge.
        scrollOffset = 0;
    }

    public final void moveDown() {
        if (selected < items.size() - 1) {
            setSelected(selected + 1);
        } else if (wrap) {
            setSelected(0);
        }
        scrollOffset = 0;
    }

    public final boolean canScrollUp() {
        return topIndex > 0;
    }

    public final boolean canScrollDown() {
        return topIndex + visibleCount < descriptions.size();
    }

    public final void paint(Graphics g, int x, int y) {
        g.setFont(font);
        g.setClip(x, y, width, height);
        int visibleEnd = topIndex + visibleCount;
        if (visibleEnd > descriptions.size()) {
            visibleEnd = descriptions.size();
        }
        int yPos = y;
        String text;
        for (int i = topIndex; i < visibleEnd; i++, yPos += lineHeight) {
            text = (String) descriptions.elementAt(i);
            if (selected == i) {
                g.setColor(selectedColor);
                int textWidth = font.stringWidth(text);
                // the selected entry scrolls sideways when it is wider than the list
                if (textWidth > width) {
                    g.drawString(text, x + scrollOffset, yPos, 0);
                    // The text moves 2 pixels left per paint and returns to the middle once its
                    // right end passes it, e.g. width 100 and text 150 wide reset to 50 when the
                    // offset reaches -102.
                    scrollOffset -= 2;
                    if (scrollOffset + textWidth < width / 2) {
                        scrollOffset = width / 2;
                    }
                } else {
                    g.drawString(text, x, yPos, 0);
                }
            } else {
                g.setColor(normalColor);
                g.drawString(text, x, yPos, 0);
            }
        }
    }
}

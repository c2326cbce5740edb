/*
 * Shows the world map as a singleton scene. loadData parses bigmap.xml once into MapNode's shared
 * table and list, and enterMap loads the map animations and picks the starting node. paint draws
 * the map, a marker for each node available in the current group, the animated cursor, and a
 * description box that grows beside the cursor and scrolls when its text is long. Direction keys
 * follow the current node's up, down, left and right links, and fire passes the node's loadmap
 * entry to the loading screen.
 */
package game;

import java.util.Hashtable;
import java.util.Vector;

import app.j2me.game.Animation;
import app.j2me.game.Scene;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WorldMapScreen extends Scene {

    /**
     * Created lazily on first getInstance, which also runs loadData.
     */
    private static WorldMapScreen instance;
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Animation mapLayer;
    public static Animation nodeMarker;
    public static Animation cursor;
    /**
     * Group passed to enterMap; isAvailable checks nodes against it when painting and navigating.
     */
    private static int currentGroup;
    private static MapNode currentNode;
    private Vector descLines;
    private int scrollOffset;
    /**
     * The description box is a fixed 100x100, while clipW and clipH grow from 0 to reveal it.
     */
    private int boxWidth = 100;
    private int boxHeight = 100;
    private int clipW;
    private int clipH;
    public static Image tileImage;

    public static WorldMapScreen getInstance() {
        if (instance == null) {
            instance = new WorldMapScreen();
        }
        return instance;
    }

    private WorldMapScreen() {
        loadData();
    }

    public static void loadData() {
        // Nodes are parsed only once and keyed as group_index, so group 2 index 5 becomes "2_5".
        // nodeList keeps file order for painting. A parse error keeps the nodes read so far.
        if (MapNode.nodes == null) {
            MapNode.nodes = new Hashtable();
            MapNode.nodeList = new Vector();
            try {
                XmlReader xml = new XmlReader("/bigmap.xml");
                while (xml.findNextTag("map")) {
                    MapNode node = new MapNode();
                    node.group = Integer.parseInt(xml.getAttribute("group"));
                    node.index = Integer.parseInt(xml.getAttribute("idx"));
                    node.gridX = Integer.parseInt(xml.getAttribute("x"));
                    node.gridY = Integer.parseInt(xml.getAttribute("y"));
                    node.loadMap = xml.getAttribute("loadmap");
                    node.name = xml.getAttribute("name");
                    node.description = xml.getAttribute("shuoming");
                    node.up = xml.getAttribute("up");
                    node.down = xml.getAttribute("down");
                    node.left = xml.getAttribute("left");
                    node.right = xml.getAttribute("right");
                    MapNode.nodes.put(new StringBuffer().append(node.group).append("_").append(node.index).toString(), node);
                    MapNode.nodeList.addElement(node);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (tileImage == null) {
            // The 19x19 background tile for the description box is built once.
            tileImage = GameUtil.createTintedImage(19, 19, 0, 80);
        }
    }

    public static void enterMap(int group, int index) {
        // The animations load on first entry; the marker and cursor are copies of the map
        // animation playing other actions.
        if (WorldMapScreen.mapLayer == null) {
            mapLayer = Animation.loadAnimation("wmap.an");
            mapLayer.playActionByName("wmap_map", 0);
            nodeMarker = WorldMapScreen.mapLayer.copy();
            nodeMarker.playActionByName("wmap_ld", 0);
            cursor = WorldMapScreen.mapLayer.copy();
            cursor.playActionByName("wmap_gb", 0);
        }
        currentGroup = group;
        currentNode = MapNode.getNodeAt(group, index);
        // If the requested node does not exist, the node at group 1, index 0 is used.
        if (currentNode == null) {
            currentNode = MapNode.getNodeAt(1, 0);
        }
    }

    public final void show(Scene previousScene, int group, int index) {
        // enterMap must run first because rebuildDescription reads currentNode.
        enterMap(group, index);
        rebuildDescription();
        super.enter(null);
    }

    public final void paint(Graphics g) {
        WorldMapScreen.mapLayer.draw(g, 0, 0);
        for (int i = 0; i < MapNode.nodeList.size(); i++) {
            MapNode node = (MapNode) MapNode.nodeList.elementAt(i);
            if (node.isAvailable(currentGroup)) {
                WorldMapScreen.nodeMarker.posX = node.gridX;
                WorldMapScreen.nodeMarker.posY = node.gridY;
                WorldMapScreen.nodeMarker.draw(g, 0, 0);
            }
        }
        cursor.posX = currentNode.gridX;
        cursor.posY = currentNode.gridY;
        cursor.draw(g, 0, 0);
        // The cursor is advanced on each paint, so it animates while the screen is shown.
        cursor.advance();
        // The box is anchored 10 pixels right of and below the cursor.
        int boxX = currentNode.gridX + 10;
        int boxY = currentNode.gridY + 10;
        if (this.descLines != null && this.descLines.size() > 0) {
            // the description box grows by 16 pixels per frame until it reaches its full size
            if ((this.clipW += 16) >= this.boxWidth) {
                this.clipW = this.boxWidth;
            }
            if ((this.clipH += 16) >= this.boxHeight) {
                this.clipH = this.boxHeight;
            }
            g.setClip(boxX, boxY, this.clipW, this.clipH);
            boolean flipX = false;
            boolean flipY = false;
            // A box that would come within 10 pixels of the right or bottom edge moves to the
            // other side of the anchor, clamped to 1. The clip then grows from the far corner. For
            // example, with a screen width of 240 and boxX 150, 250 > 230, so boxX becomes 50.
            if (boxX + this.boxWidth > screenWidth - 10) {
                if ((boxX -= this.boxWidth) <= 0) {
                    boxX = 1;
                }
                flipX = true;
            }
            if (boxY + this.boxHeight > screenHeight - 10) {
                if ((boxY -= this.boxHeight) <= 0) {
                    boxY = 1;
                }
                flipY = true;
            }
            if (flipX && flipY) {
                g.setClip(boxX + this.boxWidth - this.clipW, boxY + this.boxHeight - this.clipH, this.clipW, this.clipH);
            } else if (flipX) {
                g.setClip(boxX + this.boxWidth - this.clipW, boxY, this.clipW, this.clipH);
            } else if (flipY) {
                g.setClip(boxX, boxY + this.boxHeight - this.clipH, this.clipW, this.clipH);
            }
            g.setFont(WorldMapScreen.font);
            // One extra tile covers the remainder: 100/19 = 5, plus 1 gives 6 tiles, or 114
            // pixels, cut by the clip.
            int cols = this.boxWidth / WorldMapScreen.tileImage.getWidth() + 1;
            int rows = this.boxHeight / WorldMapScreen.tileImage.getHeight() + 1;
            int tileY = boxY;
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    g.drawImage(WorldMapScreen.tileImage, boxX + col * WorldMapScreen.tileImage.getWidth(), tileY, 0);
                }
                tileY += WorldMapScreen.tileImage.getHeight();
            }
            g.setColor(13674287);
            if (flipX && flipY) {
                g.drawRect(boxX + this.boxWidth - this.clipW, boxY + this.boxHeight - this.clipH, this.clipW - 1, this.clipH - 1);
            } else if (flipX) {
                g.drawRect(boxX + this.boxWidth - this.clipW, boxY, this.clipW - 1, this.clipH - 1);
            } else if (flipY) {
                g.drawRect(boxX, boxY + this.boxHeight - this.clipH, this.clipW - 1, this.clipH - 1);
            } else {
                g.drawRect(boxX, boxY, this.clipW - 1, this.clipH - 1);
            }
            // Each line takes the font height plus 2 pixels.
            int textHeight = this.descLines.size() * (WorldMapScreen.font.getHeight() + 2);
            // Text scrolls only once the box is fully grown and the text is at least boxHeight -
            // 10 tall. The offset drops 1 pixel per frame and wraps to boxHeight after passing
            // -textHeight.
            if (textHeight >= this.boxHeight - 10 && this.clipW >= this.boxWidth && this.clipH >= this.boxHeight) {
                // text does not fit: scroll it upwards
                if (--this.scrollOffset < -textHeight) {
                    this.scrollOffset = this.boxHeight;
                }
                g.setClip(boxX + 2, boxY + 2, this.clipW - 4, this.clipH - 4);
            } else {
                // Short text stays fixed 4 pixels below the box top.
                this.scrollOffset = 4;
            }
            int lineY = this.scrollOffset + boxY;
            for (int i = 0; i < this.descLines.size(); i++) {
                char[] chars = (char[]) this.descLines.elementAt(i);
                // The first wrapped line is the node name, since rebuildDescription puts the name
                // first, so it gets its own colour.
                if (i == 0) {
                    g.setColor(15921223);
                } else {
                    g.setColor(16777215);
                }
                g.drawChars(chars, 0, chars.length, boxX + 4, lineY, 0);
                lineY += WorldMapScreen.font.getHeight() + 2;
            }
        }
    }

    @Override
    public final void onKeyPressed(int n) {
        int n2 = canvas.getGameAction(n);
        // Each direction looks up the linked node by name and moves only if that node exists and
        // is available in the current group.
        if (n2 == Canvas.UP) {
            MapNode node = MapNode.getNode(currentNode.up);
            if (node != null && node.isAvailable(currentGroup)) {
                currentNode = node;
                this.rebuildDescription();
            }
        } else if (n2 == Canvas.DOWN) {
            MapNode node = MapNode.getNode(currentNode.down);
            if (node != null && node.isAvailable(currentGroup)) {
                currentNode = node;
                this.rebuildDescription();
            }
        } else if (n2 == Canvas.LEFT) {
            MapNode node = MapNode.getNode(currentNode.left);
            if (node != null && node.isAvailable(currentGroup)) {
                currentNode = node;
                this.rebuildDescription();
            }
        } else if (n2 == Canvas.RIGHT) {
            MapNode node = MapNode.getNode(currentNode.right);
            if (node != null && node.isAvailable(currentGroup)) {
                currentNode = node;
                this.rebuildDescription();
            }
        } else if (n2 == Canvas.FIRE) {
            // loadMap holds three comma-separated parts: a path and two integers; for example
            // "x,3,4" gives the path "x" with 3 and 4.
            String[] s = Animation.split(currentNode.loadMap, ',');
            LoadingScreen.getInstance().startFromPath(this, s[0], Integer.parseInt(s[1]), Integer.parseInt(s[2]));
        }
    }

    private void rebuildDescription() {
        // Wraps to 88 pixels (boxWidth - 12). Resetting the scroll and clip makes the box grow
        // again from nothing for the new node.
        this.descLines = GameUtil.wrapText(new StringBuffer().append(currentNode.name).append("\n").append(currentNode.description).toString(), font, this.boxWidth - 12);
        this.scrollOffset = 4;
        this.clipW = 0;
        this.clipH = 0;
    }
}

/*
 * Loads frame-based sprite animations from binary resources, caches them by path, and plays and
 * draws them on a MIDP Graphics. loadAnimation parses images, parts, frames with collision boxes
 * and named action sequences into arrays; later loads of the same path return a copy that shares
 * those arrays but keeps its own playback state. A caller picks an action with playAction or
 * queueAction, calls advance once per tick to step the sequence, and calls draw to render the
 * current frame, mirrored when flipped. Static helpers cover clipping, box collision, string
 * splitting and random numbers, and the static clip set by setClip narrows every drawPart call
 * until resetClip.
 */
package app.j2me.game;

import java.io.DataInputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Animation {
    /**
     * drawPart only checks clipRect[2] (the width); a negative value means no extra clip
     * rectangle.
     */
    private static int[] clipRect = {-1, -1, -1, -1};
    // 资源数据 start
    private int[][] parts = null; // [index][x, y, width, height, imageIndex]
    /**
     * transform is a Sprite TRANS_* constant; x and y are relative to the draw origin computed in
     * draw.
     */
    private int[][][] frameParts = null; // [frameIndex][partIndex][partMapIndex, x, y, transform]
    /**
     * Box x and y are relative to posX and posY + offsetY, as collides adds them; boxType is
     * matched there.
     */
    public int[][][] boxes = null; // [frameIndex][boxIndex][x, y, width, height, boxType]
    /**
     * Built at load time with each box's x replaced by -x - width, so flipped boxes mirror around
     * the origin.
     */
    public int[][][] mirroredBoxes = null;
    /**
     * Entries are indices into frameParts; a position may also carry an x/y offset stored in
     * offsets.
     */
    private int[][] sequences; // [actionIndex][] = {frame0, frame1, frame2, ...}
    private String[] actionNames = null;
    public Image[] images = null;
    private String[] imagePaths;
    // 资源数据 end
    private int frame; // 当前帧
    /**
     * frame is what draw renders; seqIndex is the position inside sequences[action] that advance
     * steps.
     */
    private int seqIndex = 0; // 当前序列帧
    /**
     * A loopCount of zero or less makes advance wrap forever; loopDone counts completed passes up
     * to loopCount.
     */
    private int loopCount = 0; // 动作循环次数
    private int loopDone = 0; // 已循环次数
    private int action; // 当前动作
    private boolean playing = false; // 是否正在播放
    private int reserved = 0; // 保留
    /**
     * tickCount is reset to 0 each time advance actually steps; delay is consumed one tick per
     * advance call and stays at 0 afterwards, so setDelay(n) holds the current frame for n extra
     * ticks once.
     */
    private int tickCount = 0; // tick 计数
    private int delay = 0; // 延迟 tick 次数
    // -----------------------------------
    private Vector actionQueue; //[action, loopCount] 动作队列,结构为[action, loopCount]
    private String name; // 加载时key
    private String resourcePath; // 文件路径名

    /**
     * Keys look like "2_5" (action 2, sequence position 5); filled in loadAnimation only for
     * entries flagged with an offset.
     */
    private Hashtable offsets; // <"action_seqIndex", int[]{x, y}> 播放时xy偏移
    // -----------------------------------
    public boolean flipped = false; // 是否水平翻转显示
    public int posX; // 位置
    public int posY;
    public int offsetY; // 高度偏移
    /**
     * Set from the screen size in the constructor; drawPart skips parts whose origin lies past
     * these bounds.
     */
    public int clipWidth, clipHeight; // 显示宽高

    private static boolean unusedFlag = false;
    /**
     * cache maps a path to the first Animation loaded for it; loadOrder keeps the same keys in
     * insertion order so loadImage can search cached images.
     */
    private static Hashtable cache = new Hashtable();
    private static Vector loadOrder = new Vector(); // 按加载顺序保存的 key

    /**
     * Reused by every getOffset call, so callers must copy the values before the next call.
     */
    private int[] offsetOut = new int[2];


    /**
     * Static, so it affects drawing of every Animation until resetClip.
     */
    public static void setClip(int x, int y, int width, int height) {
        clipRect[0] = x;
        clipRect[1] = y;
        clipRect[2] = width;
        clipRect[3] = height;

    }

    public static void resetClip() {
        clipRect[0] = -1;
        clipRect[1] = -1;
        clipRect[2] = -1;
        clipRect[3] = -1;
    }


    /**
     * Reads image paths, parts per image, frames with their parts and boxes, then named actions,
     * all in that fixed order; any exception prints the trace and returns null without caching
     * anything.
     */
    public static Animation loadAnimation(String path) {
        Animation anim;
        // A cache hit returns a copy with fresh playback state; only the first successful load
        // hands out the cached object itself.
        if ((anim = (Animation) cache.get(path)) != null) {
            return anim.copy();
        }
        anim = new Animation();
        DataInputStream dis = null;

        try {

            System.out.println("load anim:" + path);

            anim.name = path;
            anim.resourcePath = path;

            // The leading "/" resolves the path from the classpath root.
            dis = new DataInputStream(path.getClass().getResourceAsStream("/" + path));

            // 图片列表
            anim.images = new Image[dis.readByte()];
            anim.imagePaths = new String[anim.images.length];
            for (int i = 0; i < anim.images.length; i++) {
                anim.imagePaths[i] = dis.readUTF();
                // loadImage shares an Image already held by a cached animation with the same path
                // instead of decoding it again.
                anim.images[i] = loadImage(anim.imagePaths[i]);
            }


            // 部件列表
            int i, j, k;// loops
            Vector partsV = new Vector();
            // Parts are read in per-image groups but flattened into one list, so a frame part's
            // index counts across all images.
            for (i = 0; i < anim.images.length; i++) {
                k = dis.readShort();
                for (j = 0; j < k; j++) {
                    partsV.addElement(new int[]{dis.readShort(), dis.readShort(),
                        dis.readShort(), dis.readShort(), dis.readByte()
                    });
                }
            }

            anim.parts = new int[partsV.size()][];
            for (i = 0; i < anim.parts.length; i++) {
                anim.parts[i] = (int[]) partsV.elementAt(i);
            }


            // 帧, 包含[部件], [碰撞盒]
            k = dis.readShort();
            anim.frameParts = new int[k][][];
            anim.boxes = new int[k][][];
            for (i = 0; i < anim.frameParts.length; i++) {
                j = dis.readShort();
                anim.frameParts[i] = new int[j][];
                for (int h = 0; h < j; h++) {
                    anim.frameParts[i][h] = new int[]{dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort()};
                }

                j = dis.readShort();
                anim.boxes[i] = new int[j][];
                for (int h = 0; h < j; h++) {
                    anim.boxes[i][h] = new int[]{dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort()};

                }
            }


            // 动作
            j = dis.readShort();
            anim.sequences = new int[j][];
            anim.actionNames = new String[j];
            for (i = 0; i < anim.sequences.length; i++) {
                anim.actionNames[i] = dis.readUTF();
                k = dis.readShort();
                anim.sequences[i] = new int[k];
                for (int h = 0; h < k; h++) {
                    anim.sequences[i][h] = dis.readShort();
                    // A value of 10000 or more marks an entry followed by two extra shorts; for
                    // example 10003 means frame 3 plus an x, y offset stored under
                    // "actionIndex_position".
                    if (anim.sequences[i][h] >= 10000) { // 有偏移
                        anim.sequences[i][h] -= 10000;
                        if (anim.offsets == null) {
                            anim.offsets = new Hashtable();
                        }
                        anim.offsets.put(new StringBuffer().append(i).append("_").append(h).toString(), new int[]{dis.readShort(), dis.readShort()});
                    }
                }
            }

            anim.mirroredBoxes = new int[anim.boxes.length][][];
            for (i = 0; i < anim.boxes.length; i++) {


                anim.mirroredBoxes[i] = new int[anim.boxes[i].length][];
                for (j = 0; j < anim.mirroredBoxes[i].length; j++) {

                    k = anim.boxes[i][j][0];
                    int width = anim.boxes[i][j][2];
                    // Example: a box at x 5 with width 10 covers 5..15, so its mirror is x -15
                    // covering -15..-5.
                    anim.mirroredBoxes[i][j] = new int[]{-k - width, anim.boxes[i][j][1],
                        width, anim.boxes[i][j][3], anim.boxes[i][j][4]};

                }
            }
            dis.close();


        } catch (Exception e) {
            e.printStackTrace();
            try {
                dis.close();
            } catch (Exception ex) {
            }
            return null;
        }

        // The first loaded object is both cached and returned, so frees through freeAnimation
        // affect it directly.
        cache.put(path, anim);
        loadOrder.addElement(path);
        return anim;
    }

    /**
     * Builds an animation with no parts or frames, so draw takes its whole-image branch; returns
     * null if the image cannot be loaded and otherwise caches it under the path.
     */
    public static Animation loadSingleImage(String path) {
        Animation anim;
        anim = new Animation();
        anim.name = path;


        anim.images = new Image[1];
        anim.imagePaths = new String[1];
        anim.imagePaths[0] = path;

        anim.images[0] = loadImage(anim.imagePaths[0]);
        if (anim.images[0] == null) {
            return null;
        }

        cache.put(anim.name, anim);
        loadOrder.addElement(anim.name);

        return anim;
    }

    /**
     * Looks up the cached master for the name; unknown names reach freeAnimation as null and are
     * ignored.
     */
    public static void freeAnimationByName(String name) {
        if (name == null) {
            return;
        }
        freeAnimation((Animation) cache.get(name));

    }

    /**
     * Removes the entry from cache and the first matching key in loadOrder, then nulls the
     * resource fields of the given object only; copies made earlier keep their own references to
     * the shared arrays and images.
     */
    public static void freeAnimation(Animation a) {
        int i;

        if (a == null) {
            return;
        }
        cache.remove(a.name);
        String key;
        for (i = 0; i < loadOrder.size(); i++) {
            key = (String) loadOrder.elementAt(i);
            if (a.name.equals(key)) {
                loadOrder.removeElementAt(i);
                break;
            }
        }
        System.out.println("free anim:" + a.name);

        a.name = null;
        a.resourcePath = null;
        a.parts = null;
        a.frameParts = null;
        a.boxes = null;
        a.mirroredBoxes = null;
        a.sequences = null;
        a.actionNames = null;
        a.images = null;
        a.offsets = null;

    }


    /**
     * Instances come only from the static loaders and copy; the clip size starts at the scene's
     * screen size.
     */
    private Animation() {
        clipWidth = Scene.screenWidth;
        clipHeight = Scene.screenHeight;

    }

    public final String getName() {
        return name;
    }

    public final String getResourcePath() {
        return resourcePath;
    }

    public final void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    /**
     * Stops playback so advance no longer overwrites the chosen frame; out-of-range indices are
     * ignored.
     */
    public final void setFrame(int frame) {
        if (frame < 0 || frame >= frameParts.length) {
            return;
        }
        playing = false;
        this.frame = frame;
    }

    public final void setDelay(int delay) {
        this.delay = delay;
    }

    public final int getDelay() {
        return delay;
    }

    /**
     * Unknown names are ignored after findAction prints a message.
     */
    public final void playActionByName(String action, int loopCount) {
        int index;
        if ((index = findAction(action)) >= 0) {
            playAction(index, loopCount);
        }
    }

    /**
     * Always empties the queue; if the same action with the same loopCount is already playing it
     * returns without restarting, so it can be called every tick. For an out-of-range index the
     * counters are still reset and loopCount stored, but action and frame stay as they were.
     */
    public final void playAction(int action, int loopCount) {
        clearQueue();
        if (playing && action == this.action && this.loopCount == loopCount) {
            return;
        }
        this.loopCount = loopCount;
        seqIndex = 0;
        loopDone = 0;
        if (action < 0 || action >= sequences.length) {
            return;
        }
        this.action = action;
        playing = true;
        frame = sequences[this.action][seqIndex];

    }

    public final void queueActionByName(String action, int loopCount) {
        int index;
        if ((index = findAction(action)) >= 0) {
            queueAction(index, loopCount);
        }
    }

    /**
     * When nothing is queued and the current action loops forever, loopCount becomes 1 so the
     * current action can finish and hand over to the queued one; playing is set even if the index
     * is then rejected.
     */
    public final void queueAction(int action, int loopCount) {
        if (actionQueue == null) {
            actionQueue = new Vector();
        }
        if (actionQueue.size() <= 0 && this.loopCount <= 0) { // 避免loopCount为0,自动播放
            this.loopCount = 1;
        }
        playing = true;

        if (action < 0 || action >= sequences.length) {
            return;
        }

        actionQueue.addElement(new int[]{action, loopCount});

    }

    public final void clearQueue() {
        if (actionQueue != null) {
            actionQueue.removeAllElements();
        }

    }

    /**
     * Returns the shared per-frame array, not a copy, so changing it affects every copy of the
     * animation.
     */
    public final int[][] getBoxes() {
        if (boxes == null) {
            return null;
        }
        if (frame < 0 || frame >= boxes.length) {
            return null;
        }

        if (flipped) {

            return mirroredBoxes[frame];
        } else {
            return boxes[frame];
        }
    }

    public final int getAction() {
        return action;

    }

    /**
     * Linear search; returns -1 for null, empty or unknown names.
     */
    public final int findAction(String name) {
        if (actionNames == null || name == null || name.length() <= 0) {
            return -1;
        }
        int i;
        for (i = 0; i < actionNames.length; i++) {
            if (name.equals(actionNames[i])) {
                return i;
            }
        }
        System.out.println(this.name + " no the action:" + name);

        return -1;
    }

    public final int getSeqIndex() {
        return seqIndex;

    }

    /**
     * Each call past any delay moves one sequence entry. Example with length 3 and loopCount 2:
     * seqIndex goes 1, 2, 0, 1, 2, then stays at 2 with loopDone 2; with loopCount 0 it wraps to 0
     * forever.
     */
    public final void advance() {
        if (playing) {
            // The early return only fires if the counter has wrapped past Integer.MAX_VALUE.
            if (++tickCount < 0) {
                return;
            }

            if (delay > 0) {
                delay--;
                return;
            }
            tickCount = 0;
            if (++seqIndex >= sequences[action].length) { // 已到结尾

                if (loopCount > 0) { // 有循环次数, 非无限次
                    loopDone++; // 增加已循环次数

                    if (loopDone >= loopCount) {
                        // The last loop holds on the final entry rather than wrapping, which is
                        // what isLoopDone checks for.
                        seqIndex = sequences[action].length - 1;
                        loopDone = loopCount;
                    } else {
                        seqIndex = 0;
                    }
                } else {
                    seqIndex = 0;
                }
            }

            frame = sequences[action][seqIndex];

            // 动作播完,播放新动作
            if (actionQueue != null && actionQueue.size() > 0 && isLoopDone()) {
                int[] ss = (int[]) actionQueue.firstElement();
                actionQueue.removeElementAt(0);
                loopCount = ss[1];
                seqIndex = 0;
                loopDone = 0;

                // An invalid queued index is dropped after the counters were reset, so the
                // previous action keeps playing from its first entry.
                if (ss[0] < 0 || ss[0] >= sequences.length) {
                    return;
                }
                action = ss[0];
                playing = true;
                frame = sequences[action][seqIndex];
            }

        }

    }

    /**
     * True only for a finite loopCount once the last pass has reached the final sequence entry;
     * endless loops never count as done.
     */
    private boolean isLoopDone() {
        if (loopCount > 0) {
            if (loopDone == loopCount && seqIndex >= sequences[action].length - 1) { // 最后一次循环已播完
                return true;
            }
            return false;
        }
        return false; // 无限循环,不算结束
    }

    /**
     * Also requires an empty queue, so a queued action keeps the animation unfinished.
     */
    public final boolean isFinished() {
        if ((actionQueue != null && actionQueue.size() > 0) || !isLoopDone()) {
            return false;
        }
        return true;
    }

    /**
     * Returns the offset at the current position minus the one at the previous position, so adding
     * the result each step moves the owner cumulatively. Example: offsets (10, 0) at position 1
     * and (25, 3) at position 2 give (15, 3) at position 2; with no entry at position 0, position
     * 1 gives (10, 0). x is negated when flipped.
     */
    public final int[] getOffset() {

        offsetOut[0] = 0;
        offsetOut[1] = 0;
        int[] itemOffset;
        if (offsets != null && (itemOffset = (int[]) offsets.get(new StringBuffer().append(action).append("_").append(seqIndex).toString())) != null) {

            offsetOut[0] = itemOffset[0];
            offsetOut[1] = itemOffset[1];
            int[] itemOffset2;
            if (seqIndex > 0 && (itemOffset2 = (int[]) offsets.get(new StringBuffer().append(action).append("_").append(seqIndex - 1).toString())) != null) {
                offsetOut[0] = itemOffset[0] - itemOffset2[0];
                offsetOut[1] = itemOffset[1] - itemOffset2[1];
            }

            if (flipped) {
                offsetOut[0] = -offsetOut[0];
            }

        }

        return offsetOut;

    }

    /**
     * x and y are subtracted from the position, acting as a camera origin; returns how many parts
     * drawPart actually drew, not counting culled ones.
     */
    public final int draw(Graphics g, int x, int y) {
        int frame = this.frame;
        x = posX - x;
        y = posY + offsetY - y;
        if (images == null) {
            return 0;
        }
        int counter = 0;
        // Whole-image mode draws images[0] untransformed and ignores flipped.
        if (frameParts == null) { // 不分块,整张图片
            if (drawPart(g, images[0], 0, 0,
                    images[0].getWidth(), images[0].getHeight(), 0, x, y, clipWidth, clipHeight)) counter++;
            return counter;
        }

        int partX, i, trans;
        int[] part;
        int[] framePart;
        if (flipped) {

            for (i = 0; i < frameParts[frame].length; i++) {

                framePart = frameParts[frame][i]; // 显示部件索引,时对标 x, y, 变换
                part = parts[framePart[0]]; // [x, y, width, height, imageIndex]


                // 转为水平翻转方式
                if ((trans = framePart[3]) != Sprite.TRANS_NONE) {

                    if (trans == Sprite.TRANS_MIRROR) {
                        trans = Sprite.TRANS_NONE;
                    } else if (trans == Sprite.TRANS_ROT90) {
                        trans = Sprite.TRANS_MIRROR_ROT270;
                    } else if (trans == Sprite.TRANS_ROT180) {
                        trans = Sprite.TRANS_MIRROR_ROT180;
                    } else if (trans == Sprite.TRANS_ROT270) {
                        trans = Sprite.TRANS_MIRROR_ROT90;
                    } else if (trans == Sprite.TRANS_MIRROR_ROT90) {
                        trans = Sprite.TRANS_ROT270;
                    } else if (trans == Sprite.TRANS_MIRROR_ROT180) {
                        trans = Sprite.TRANS_ROT180;
                    } else if (trans == Sprite.TRANS_MIRROR_ROT270) {
                        trans = Sprite.TRANS_ROT90;
                    } else {
                        trans = Sprite.TRANS_MIRROR;
                    }
                } else {
                    trans = Sprite.TRANS_MIRROR;
                }
                // For 90 and 270 rotations the drawn width is the part's height. Example: origin x
                // 100, part x 4, width 10 draws at 104..114 unflipped, and partX = 100 - 4 - 10 =
                // 86 covers 86..96 when flipped.
                if (trans == Sprite.TRANS_ROT90 || trans == Sprite.TRANS_ROT270 || trans == Sprite.TRANS_MIRROR_ROT90 || trans == Sprite.TRANS_MIRROR_ROT270) {
                    partX = x - framePart[1] - part[3];
                } else {
                    partX = x - framePart[1] - part[2]; // 水平反向,计算x反向值
                }
                if (drawPart(g, images[part[4]], part[0], part[1],
                        part[2], part[3], trans, partX, y + framePart[2], clipWidth, clipHeight)) {
                    counter++;

                }
            }
        } else {
            for (i = 0; i < frameParts[frame].length; i++) {

                framePart = frameParts[frame][i]; // 显示部件索引,以及对标 x, y, 变换
                part = parts[framePart[0]]; // [x, y, width, height, imageIndex]

                if (drawPart(g, images[part[4]], part[0], part[1],
                        part[2], part[3], framePart[3], x + framePart[1], y + framePart[2], clipWidth, clipHeight)) {
                    counter++;
                }
            }
        }

        return counter;

    }

    public final Animation copy() {
        Animation result = new Animation();
        result.name = name;
        result.resourcePath = resourcePath;
        // 直接引用资源, 不复制
        result.parts = parts;
        result.frameParts = frameParts;
        result.boxes = boxes;
        result.mirroredBoxes = mirroredBoxes;
        result.sequences = sequences;
        result.actionNames = actionNames;
        result.images = images;
        result.offsets = offsets;
        return result;
    }

    /**
     * Culls against screen bounds, sets the clip to the part's screen rectangle (intersected with
     * clipRect when one is set), then draws; returns false when culled or when the intersection is
     * empty.
     */
    public static boolean drawPart(Graphics g, Image image, int imX, int imY, int W, int H, int trans, int x, int y, int screenWidth, int screenHeight) {

        if (trans == Sprite.TRANS_NONE) { // 无变换
            if (x > screenWidth || y > screenHeight || x + W < 0 || y + H < 0) {
                return false;
            }
            if (clipRect[2] < 0) {
                g.setClip(x, y, W, H);
            } else {
                if (!intersectRect(x, y, W, H, clipRect[0], clipRect[1], clipRect[2], clipRect[3], clipOut)) {
                    return false;
                }
                g.setClip(clipOut[0], clipOut[1], clipOut[2], clipOut[3]);
            }
            // Without a transform the whole image is drawn shifted so the wanted region lands at
            // x, y, and the clip just set hides everything else.
            g.drawImage(image, x - imX, y - imY, 0);
        } else {
            if (trans == Sprite.TRANS_ROT90 || trans == Sprite.TRANS_ROT270
                    || trans == Sprite.TRANS_MIRROR_ROT90 || trans == Sprite.TRANS_MIRROR_ROT270) { // 含有旋转 90,270
                // A 90 or 270 rotation swaps width and height on screen, so bounds and clip use H
                // as the width.
                if (x > screenWidth || y > screenHeight || x + H < 0 || y + W < 0) {
                    return false;
                }
                if (clipRect[2] < 0) {
                    g.setClip(x, y, H, W);
                } else {
                    if (!intersectRect(x, y, H, W, clipRect[0], clipRect[1], clipRect[2], clipRect[3], clipOut)) {
                        return false;
                    }
                    g.setClip(clipOut[0], clipOut[1], clipOut[2], clipOut[3]);
                }
            } else {
                if (x > screenWidth || y > screenHeight || x + W < 0 || y + H < 0) {
                    return false;
                }
                if (clipRect[2] < 0) {
                    g.setClip(x, y, W, H);
                } else {
                    if (!intersectRect(x, y, W, H, clipRect[0], clipRect[1], clipRect[2], clipRect[3], clipOut)) {
                        return false;
                    }
                    g.setClip(clipOut[0], clipOut[1], clipOut[2], clipOut[3]);
                }

            }

            g.drawRegion(image, imX, imY, W, H, trans, x, y, 0);
        }
        return true;
    }
    /**
     * Scratch output for intersectRect shared by every drawPart call.
     */
    private static int[] clipOut = new int[4];

    /**
     * Searches cached animations in load order for an image with the same path before decoding a
     * new one; returns null if creation fails.
     */
    private static Image loadImage(String path) {


        Animation anim;
        for (int i = 0; i < loadOrder.size(); i++) {
            String key = (String) loadOrder.elementAt(i);
            if ((anim = (Animation) cache.get(key)) != null) {
                for (int j = 0; j < anim.imagePaths.length; j++) {
                    if (path.equals(anim.imagePaths[j])) {
                        return anim.images[j];
                    }
                }
            }
        }
        try {
            System.out.println("load image:" + path);
            return Image.createImage("/" + path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Returns null for null or empty input and the whole string when the separator is absent.
     * Adjacent or trailing separators yield empty strings: "a,,b" gives ["a", "", "b"] and "a,"
     * gives ["a", ""].
     */
    public static String[] split(String src, char flag) {
        if (src == null || src.length() <= 0) {
            return null;
        }

        int v_count = 1;
        int index = -1;
        if (src.indexOf(flag) == -1) { // 不能被分割
            return new String[]{src};
        }


        // 检测被分和成的数量
        index = 0;
        // Counts separators to size the array: one more piece than separators.
        while ((index = src.indexOf(flag, index)) != -1) {
            v_count++;
            index++;
        }


        // 分割
        String[] ss = new String[v_count];
        index = -1;
        for (int i = 0; i < ss.length - 1; i++) {
            int index2 = src.indexOf(flag, index + 1);
            ss[i] = src.substring(index + 1, index2);

            index = index2;
        }

        // The last piece is everything after the final separator, which the loop above never
        // reaches.
        ss[ss.length - 1] = src.substring(src.lastIndexOf(flag) + 1);
        return ss;


    }
    // 返回 >=0 的值

    public static int abs(int i) {
        if (i < 0) {
            i = -i;
        }
        return i;

    }

    private static Random random = new Random(new Date().getTime());

    /**
     * Result lies in [min, max] inclusive: nextInt() % n falls in (-n, n) and abs folds it to [0,
     * n - 1]. Example: min 3, max 5 gives n 3 and results 3..5. Needs max >= min.
     */
    public static int randomInt(int min, int max) {
        return min + abs(random.nextInt() % (max - min + 1));
    }

    public static int[] colors = new int[]{

        16744576, 16777088, 8454016, 65408,
        8454143, 33023, 16744703, 16776960,
        8453888, 65344, 32960,
        16711935, 8405056, 16744512, 65280,
        32896, 16512, 8421631,
        8388672, 16711808, 8388608,
        16744448, 32768, 32832,
        255, 160, 8388736, 8388863,
        4194304, 8404992, 16384, 16448,
        128, 64, 4194368,
        4194432, 8421376, 8421440, 4227200
    };

    static {
        // 0~90 度正弦表, 放大 10000 倍 (未使用)
        int[] sinTable = new int[]{

            0, 174, 348, 523, 697, 871, 1045, 1218,
            1391, 1564, 1736, 1908, 2079, 2249, 2419, 2588,
            2756, 2923, 3090, 3255, 3420, 3583, 3746, 3907,
            4067, 4226, 4383, 4539, 4694, 4848, 4999, 5150,
            5299, 5446, 5591, 5735, 5877, 6018, 6156, 6293,
            6427, 6560, 6691, 6819, 6946, 7071, 7193, 7313,
            7431, 7547, 7660, 7771, 7880, 7986, 8090, 8191,
            8290, 8386, 8480, 8571, 8660, 8746, 8829, 8910,
            8987, 9063, 9135, 9205, 9271, 9335, 9396, 9455,
            9510, 9563, 9612, 9659, 9702, 9743, 9781, 9816,
            9848, 9876, 9902, 9925, 9945, 9961, 9975, 9986,
            9993, 9998, 10000

        };
    }

    /**
     * Uses each animation's current frame via getBoxes, so flipped is respected; tests every box
     * of boxType1 against every box of boxType2 in world coordinates and stops at the first
     * overlap, whose intersection is written to out.
     */
    public static boolean collides(Animation a1, int boxType1, Animation a2, int boxType2, int[] out) {

        int[][] rects1 = a1.getBoxes();
        int[][] rects2 = a2.getBoxes();

        if (rects1 == null || rects2 == null) {
            return false;
        }

        int i, j;

        for (i = 0; i < rects1.length; i++) {
            if (rects1[i] == null || rects1[i][4] != boxType1) continue; // 这里的4取出来的boxType

            for (j = 0; j < rects2.length; j++) {
                if (rects2[j] == null || rects2[j][4] != boxType2) continue; // 这里的4取出来的boxType

                if (!Animation.intersectRect(rects1[i][0] + a1.posX, rects1[i][1] + a1.posY + a1.offsetY,
                        rects1[i][2], rects1[i][3],
                        rects2[j][0] + a2.posX, rects2[j][1] + a2.posY + a2.offsetY,
                        rects2[j][2], rects2[j][3], out)) {
                    continue;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean intersectRect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2, int[] out) {
        // Strict comparisons, so rectangles that only share an edge do not intersect.
        if (x1 + w1 > x2 && x1 < x2 + w2 && y1 + h1 > y2 && y1 < y2 + h2) { // 两矩形相交
            if (out != null) {
                out[0] = 0;
                out[1] = 0;
                out[2] = 0;
                out[3] = 0;

                // The overlap starts at the larger x; its width runs to the first rectangle's
                // right edge, clamped to the other's width. Example: (0, 0, 10, 10) and (5, 3, 10,
                // 10) give (5, 3, 5, 7); (0, 0, 20, 20) and (5, 5, 4, 4) clamp 15 to 4, giving (5,
                // 5, 4, 4).
                if (x1 < x2) {
                    out[0] = x2;
                    out[2] = w1 - x2 + x1;
                    if (out[2] > w2) {
                        out[2] = w2;
                    }
                } else {
                    out[0] = x1;
                    out[2] = w2 - x1 + x2;
                    if (out[2] > w1) {
                        out[2] = w1;
                    }
                }
                if (y1 < y2) {
                    out[1] = y2;
                    out[3] = h1 - y2 + y1;
                    if (out[3] > h2) {
                        out[3] = h2;
                    }
                } else {
                    out[1] = y1;
                    out[3] = h2 - y1 + y2;
                    if (out[3] > h1) {
                        out[3] = h1;
                    }
                }
            }
        } else { // 不相交矩形
            return false;
        }

        return true;
    }

}

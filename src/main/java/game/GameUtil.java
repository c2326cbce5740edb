/*
 * Loads text resources, wraps text into lines, tiles an image over an area and builds
 * single-colour translucent images. The static block fills two shared overlay images when the
 * class loads. wrapText returns lines as char arrays, and TextBox paints those arrays directly
 * with drawChars. All members are static, and none of them keeps state between calls except the
 * two overlay images.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏工具类：提供文件读取、文本换行、平铺绘制以及纯色图片生成等常用功能。
 */
public final class GameUtil {
    /**
     * Shared 40x40 overlay at alpha 125. It is filled by the static initializer below and can be
     * replaced by any caller because the field is public.
     */
    public static Image dimImage;
    public static Image tintImage;

    static {
        // 默认提供一张半透明黑色图
        if (dimImage == null) {
            // Both fields are still null when the class initializes, so these checks always pass
            // and both images are always built on first use of the class.
            dimImage = createTintedImage(40, 40, 0x0, 125);
        }
        // 默认提供一张半透明蓝色图
        if (tintImage == null) {
            tintImage = createTintedImage(40, 40, 0x75a9, 125);
        }
    }

    /**
     * 从 JAR 包中读取文本文件内容。
     */
    public static String loadText(String p, String enc, String loc) {
        // Kept outside the try block so that finally can close it whether the read succeeds, fails
        // or throws.
        DataInputStream in = null;
        try {
            String lc = null;
            System.out.println((new StringBuffer()).append("loadtxt:").append(p)
                    .toString());
            in = new DataInputStream(p.getClass().getResourceAsStream(p));
            //读取全部字节
            byte[] buf = new byte[1024];
            // Reads in 1024-byte chunks until read returns -1, so resources of any length are
            // collected whole.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(buf.length);
            for (int n = in.read(buf); n != -1; n = in.read(buf)) {
                baos.write(buf, 0, n);
            }
            buf = baos.toByteArray();
            //按指定编码解码
            if (enc == null) {
                lc = new String(buf);
            } else {
                // An unsupported encoding name throws here, and the catch turns that into a null
                // result.
                lc = new String(buf, enc);
            }
            //子字符串,截取 <loc></loc>之间的字符串
            if (loc != null) {
                String start = (new StringBuffer()).append("<").append(loc).append(">")
                        .toString();
                int s1 = lc.indexOf(start);
                if (s1 != -1) {
                    String end = (new StringBuffer()).append("</").append(loc).append(">")
                            .toString();
                    int e = lc.indexOf(end);
                    if (e != -1) {
                        // Skips the opening tag, which is loc.length()+2 characters long; for loc
                        // "a" and "<a>" found at 5, the text starts at 8. Only the first opening
                        // tag and the first closing tag are used. If either tag is missing, the
                        // whole decoded text is returned.
                        lc = lc.substring((s1 + loc.length()) + 2, e);
                    }
                }
            }
            String s = lc;
            return s;
        } catch (Exception ex) {
            // Any failure, such as a missing resource, is only logged, and the method then returns
            // null.
            System.out.println((new StringBuffer()).append(p).append(" load error")
                    .toString());
        } finally {
            try {
                if (in != null){
                    in.close();
                }
            } catch (Exception _e) {}
        }
        return null;
    }

    /**
     * 按宽度对文本进行自动换行，并在中文标点处微调断行位置。
     */
    public static Vector wrapText(String s, Font font, int maxWidth) {
        // 可用文字宽度（为标点预留额外空间）
        Vector vector = new Vector();
        StringBuffer strBuilder = new StringBuffer();
        // Reserves the width of one wide character, so a line can take a trailing punctuation mark
        // without spilling past maxWidth.
        int newWidth = maxWidth - font.charWidth('国');
        for (int i = 0; i < s.length(); i++) {
            char curChar = s.charAt(i);
            // '&' forces a line break just like '\n', and '\r' and '\t' are dropped.
            if (curChar == '\n' || curChar == '&') {
                vector.addElement(strBuilder.toString().toCharArray());
                strBuilder.setLength(0);
            } else if (curChar != '\r' && curChar != '\t') {
                strBuilder.append(curChar);
                int strWidth = font.stringWidth(strBuilder.toString());
                if (strWidth > newWidth) {
                    char curStr;
                    if (i + 1 < s.length() && ((curStr = s.charAt(i + 1)) == '，'
                            || curStr == '；' || curStr == '。' || curStr == '！' || curStr == '？'
                            || curStr == '、' || curStr == '：' || curStr == ',' || curStr == ';'
                            || curStr == '.' || curStr == '!' || curStr == '?' || curStr == ':')) {
                        // When the next character is punctuation, the character that overflowed is
                        // taken back and i is stepped back, so that character is read again as the
                        // start of the next line. This keeps the punctuation mark from opening a
                        // line by itself.
                        strBuilder.deleteCharAt(strBuilder.length() - 1);
                        i--;
                    }
                    vector.addElement(strBuilder.toString().toCharArray());
                    strBuilder.setLength(0);
                }
            }
            // Flushes the remaining buffer on the final character. If that character was a break
            // or an overflow, this adds an empty line, which the cleanup below removes.
            if (i == s.length() - 1) {
                vector.addElement(strBuilder.toString().toCharArray());
            }
        }
        int lastIndex = vector.size() - 1;
        // Drops one trailing empty line. An empty input returns an empty Vector.
        if (vector.size() > 0) {
            char[] lastChar = (char[]) vector.lastElement();
            if (lastChar.length <= 0) {
                vector.removeElementAt(lastIndex);
            }
        }
        return vector;
    }

    /**
     * 将指定图片在矩形区域内平铺绘制。
     */
    public static void tileImage(Graphics g, Image img, int startX, int startY, int width, int height) {
        // Replaces the caller's clip and does not restore it, so tiles that stick out past the
        // edges are cut off.
        g.setClip(startX, startY, width, height);
        int curX = startX;
        int curY = startY;
        while (true) {
            // Anchor 0 is TOP|LEFT. Each row starts again at startX, and the method stops once the
            // next row would start at or below startY+height.
            g.drawImage(img, curX, curY, 0);
            curX += img.getWidth();
            if (curX >= startX + width) {
                curX = startX;
                curY += img.getHeight();
                if (curY >= startY + height) {
                    return;
                }
            }
        }
    }

    /**
     * 创建一张纯色带透明度的图片。
     *
     * @param width  图片宽度
     * @param height 图片高度
     * @param color  RGB 颜色值（不含透明度）
     * @param alpha  透明度（0-255）
     */
    public static Image createTintedImage(int width, int height, int color, int alpha) {
        Image img = Image.createImage(width, height);
        Graphics g = img.getGraphics();
        g.setColor(color);
        // A freshly created mutable image is opaque, so every pixel read back by getRGB carries
        // alpha 0xFF.
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        Image sourceImage = img;
        int drawWidth = sourceImage.getWidth();
        int drawHeight = sourceImage.getHeight();
        int[] rgba = new int[drawWidth * drawHeight];
        sourceImage.getRGB(rgba, 0, drawWidth, 0, 0, drawWidth, drawHeight);
        for (int i = 0; i < rgba.length; i++) {
            int tmp;
            // The arithmetic shift turns 0xFF into -1, which is non-zero, so every opaque pixel
            // gets the requested alpha. For example, colour 0x0 with alpha 125 becomes 0x7D000000.
            if ((tmp = rgba[i] >> 24) != 0) {
                rgba[i] = (alpha << 24) | (rgba[i] & 0xffffff);
            }
        }
        // processAlpha is true, so the alpha written above is kept in the result.
        img = Image.createRGBImage(rgba, drawWidth, drawHeight, true);
        return img;
    }
}

import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import javax.imageio.ImageIO;

/**
 * Builds the game's binary resources from the text sources in one folder.
 * Usage: java ResTool.java <src-dir> <out-dir>
 *   images.txt : "png NAME W H C" lines, solid placeholder PNGs.
 *   X.an.txt   : animation X.an, every part a region of pal.png (16 colours, 64x64 tile each).
 *   X.m.txt    : map X.m.       X.pkg.txt : map package X.pkg of the maps it lists.
 *   *.inc      : text included by "inc NAME".
 * .an lines (after "#" comment lines are dropped and $NAME replaced by "def NAME text"):
 *   f NAME TOKEN...     a frame. Tokens: C@x,y,w,h solid box of colour C (hex 0-f);
 *                       Co@x,y,w,h its 2px outline; C#123@x,y digits (7x11, 8px apart);
 *                       bT@x,y,w,h collision box of type T. All relative to the sprite position.
 *   a NAME FRAME...     an action; FRAME is a frame name, NAME*n repeats it, NAME:dx,dy adds an offset.
 *   af NAME TOKEN...    a frame and a one-frame action of the same name.
 *   rep N FROM LINE     LINE N times, "%" replaced by FROM, FROM+1, ...
 *   inc FILE / def NAME TEXT
 */
public class ResTool {
    /**
     * A colour index C (0-f) picks an entry here. pal.png lays the entries out as a 4x4 grid of
     * T-pixel tiles, row by row.
     */
    static final int[] PAL = {0x000000, 0xffffff, 0xc83232, 0x32a032, 0x3250c8, 0xe6c832, 0x32b4c8, 0xb43cb4,
        0x808080, 0x404040, 0xe68232, 0x8c5a32, 0x1e2d5a, 0x1e5032, 0x641e1e, 0xf0a0c8};
    static final int T = 64;
    static final String[] SEG = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"};
    static final int[][] SEGR = {{0, 0, 7, 2}, {5, 0, 2, 6}, {5, 5, 2, 6}, {0, 9, 7, 2}, {0, 5, 2, 6}, {0, 0, 2, 6}, {0, 4, 7, 2}};
    static final Pattern TOK = Pattern.compile("(?:b(\\d)|([0-9a-f])(o|#\\d+)?)@(-?\\d+),(-?\\d+)(?:,(\\d+),(\\d+))?");
    static Path src;

    public static void main(String[] args) throws Exception {
        src = Paths.get(args[0]);
        Path out = Paths.get(args[1]);
        Files.createDirectories(out);
        BufferedImage pal = new BufferedImage(4 * T, 4 * T, BufferedImage.TYPE_INT_RGB);
        // Pixel (x, y) is (i % 256, i / 256) and gets colour x/T + (y/T)*4. For example, (130, 70)
        // falls in tile column 2, row 1, so it gets colour 6.
        for (int i = 0; i < 16 * T * T; i++) pal.setRGB(i % (4 * T), i / (4 * T), PAL[i % (4 * T) / T + i / (4 * T) / T * 4]);
        ImageIO.write(pal, "png", out.resolve("pal.png").toFile());
        String[] names = src.toFile().list();
        // File.list gives no set order, so sorting keeps the write order the same from run to run.
        Arrays.sort(names);
        for (String n : names) {
            String o = n.replaceFirst("\\.txt$", "");
            if (n.equals("images.txt")) images(out);
            else if (n.endsWith(".an.txt")) Files.write(out.resolve(o), an(n));
            else if (n.endsWith(".m.txt")) Files.write(out.resolve(o), map(n));
            else if (n.endsWith(".pkg.txt")) Files.write(out.resolve(o), pkg(n));
        }
    }

    static void images(Path out) throws IOException {
        for (String l : Files.readAllLines(src.resolve("images.txt"))) {
            String[] w = l.trim().split("\\s+");
            if (!w[0].equals("png")) continue;
            // C is one hex digit used as an index into PAL, so only 0-f fit.
            BufferedImage im = new BufferedImage(Integer.parseInt(w[2]), Integer.parseInt(w[3]), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < im.getHeight(); y++)
                for (int x = 0; x < im.getWidth(); x++) im.setRGB(x, y, PAL[Integer.parseInt(w[4], 16)]);
            ImageIO.write(im, "png", out.resolve(w[1]).toFile());
        }
    }

    static void read(String file, Map<String, String> defs, List<String> out) throws IOException {
        for (String l : Files.readAllLines(src.resolve(file))) {
            l = l.trim();
            if (l.isEmpty() || l.startsWith("#")) continue;
            // $NAME is expanded before the line is read as a command. A def's text therefore takes
            // the values earlier defs have at that point, and an unknown name stops the build.
            Matcher m = Pattern.compile("\\$(\\w+)").matcher(l);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                if (!defs.containsKey(m.group(1))) throw new IOException(file + ": undefined $" + m.group(1));
                // quoteReplacement keeps any "$" or "\" in a def's text literal.
                m.appendReplacement(sb, Matcher.quoteReplacement(defs.get(m.group(1))));
            }
            l = m.appendTail(sb).toString().trim();
            // The split stops at 4 fields, so the LINE of "rep N FROM LINE" keeps its spaces. Each
            // copy goes straight to the output and is not read again: "rep 3 5 f a%" yields "f
            // a5", "f a6", "f a7".
            String[] w = l.split("\\s+", 4);
            // The text starts after "def", one space and the name, so "def W 3 4" stores "3 4"
            // under W.
            if (w[0].equals("def")) defs.put(w[1], l.substring(4 + w[1].length()).trim());
            else if (w[0].equals("inc")) read(w[1], defs, out);
            else if (w[0].equals("rep"))
                for (int i = 0; i < Integer.parseInt(w[1]); i++) out.add(w[3].replace("%", "" + (Integer.parseInt(w[2]) + i)));
            else out.add(l);
        }
    }

    static byte[] an(String file) throws IOException {
        List<String> lines = new ArrayList<>();
        // Defs start empty for each .an file but are shared with the files it includes.
        read(file, new HashMap<>(), lines);
        List<int[]> parts = new ArrayList<>();
        Map<String, Integer> partIdx = new HashMap<>(), frameIdx = new HashMap<>();
        List<List<int[]>> refs = new ArrayList<>(), boxes = new ArrayList<>();
        List<String> actNames = new ArrayList<>();
        List<List<int[]>> acts = new ArrayList<>();
        for (String l : lines) {
            String[] w = l.split("\\s+");
            if (w[0].equals("f") || w[0].equals("af")) {
                // Frames are numbered in definition order, and defining a name twice fails.
                if (frameIdx.put(w[1], refs.size()) != null) throw new IOException(file + ": frame defined twice: " + w[1]);
                List<int[]> r = new ArrayList<>(), b = new ArrayList<>();
                for (int i = 2; i < w.length; i++) {
                    Matcher m = TOK.matcher(w[i]);
                    if (!m.matches()) throw new IOException(file + ": bad token " + w[i]);
                    int x = Integer.parseInt(m.group(4)), y = Integer.parseInt(m.group(5));
                    int ww = m.group(6) == null ? 0 : Integer.parseInt(m.group(6)), h = m.group(7) == null ? 0 : Integer.parseInt(m.group(7));
                    // Collision boxes are stored, not drawn, and their type is a single digit.
                    if (m.group(1) != null) { b.add(new int[]{x, y, ww, h, Integer.parseInt(m.group(1))}); continue; }
                    int c = Integer.parseInt(m.group(2), 16);
                    String k = m.group(3) == null ? "" : m.group(3);
                    if (k.equals("o")) {
                        // The top and bottom strips span the full width. The sides fill only the
                        // h-4 rows between them, so each corner gets one ref.
                        box(c, x, y, ww, 2, parts, partIdx, r); box(c, x, y + h - 2, ww, 2, parts, partIdx, r);
                        box(c, x, y + 2, 2, h - 4, parts, partIdx, r); box(c, x + ww - 2, y + 2, 2, h - 4, parts, partIdx, r);
                    } else if (k.startsWith("#")) {
                        // Each digit is drawn 8px right of the previous one: "5#42@10,0" puts the
                        // 4 at x=10 and the 2 at x=18.
                        for (int d = 1; d < k.length(); d++)
                            for (char s : SEG[k.charAt(d) - '0'].toCharArray()) {
                                // Segment letters a-g index the SEGR rows, and each row is x, y,
                                // w, h inside the 7x11 cell.
                                int[] g = SEGR[s - 'a'];
                                box(c, x + 8 * (d - 1) + g[0], y + g[1], g[2], g[3], parts, partIdx, r);
                            }
                    } else box(c, x, y, ww, h, parts, partIdx, r);
                }
                refs.add(r);
                boxes.add(b);
            }
            if (w[0].equals("a") || w[0].equals("af")) {
                List<int[]> seq = new ArrayList<>();
                if (w[0].equals("af")) seq.add(new int[]{frameIdx.get(w[1])});
                else for (int i = 2; i < w.length; i++) {
                    Matcher m = Pattern.compile("([^*:]+)(?:\\*(\\d+))?(?::(-?\\d+),(-?\\d+))?").matcher(w[i]);
                    if (!m.matches() || !frameIdx.containsKey(m.group(1))) throw new IOException(file + ": bad frame " + w[i]);
                    int f = frameIdx.get(m.group(1));
                    // A repeat count of 0 adds nothing, and an action left empty that way fails
                    // below.
                    for (int n = m.group(2) == null ? 1 : Integer.parseInt(m.group(2)); n > 0; n--)
                        seq.add(m.group(3) == null ? new int[]{f} : new int[]{f, Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4))});
                }
                if (seq.isEmpty()) throw new IOException(file + ": empty action " + w[1]);
                actNames.add(w[1]);
                acts.add(seq);
            }
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bo);
        d.writeByte(1);
        d.writeUTF("pal.png");
        d.writeShort(parts.size());
        // Each part is x, y, w, h within pal.png, followed by a 0 byte.
        for (int[] p : parts) { for (int i = 0; i < 4; i++) d.writeShort(p[i]); d.writeByte(0); }
        d.writeShort(refs.size());
        for (int i = 0; i < refs.size(); i++) {
            d.writeShort(refs.get(i).size());
            // Each ref is a part index, x, y and 0. Each box below is x, y, w, h and its type.
            for (int[] p : refs.get(i)) { for (int v : p) d.writeShort(v); }
            d.writeShort(boxes.get(i).size());
            for (int[] p : boxes.get(i)) { for (int v : p) d.writeShort(v); }
        }
        d.writeShort(acts.size());
        for (int i = 0; i < acts.size(); i++) {
            d.writeUTF(actNames.get(i));
            d.writeShort(acts.get(i).size());
            for (int[] s : acts.get(i)) {
                // A step with an offset is flagged by adding 10000 to its frame index. The frame
                // count must therefore stay under 10000, and the sum must still fit a signed
                // short.
                d.writeShort(s.length > 1 ? 10000 + s[0] : s[0]);
                if (s.length > 1) { d.writeShort(s[1]); d.writeShort(s[2]); }
            }
        }
        return bo.toByteArray();
    }

    /** Adds refs drawing a solid w x h box of colour c at (x,y), in pieces of at most T x T of its palette tile. */
    static void box(int c, int x, int y, int w, int h, List<int[]> parts, Map<String, Integer> idx, List<int[]> refs) {
        // Boxes larger than T are cut into pieces: w=150 gives widths 64, 64 and 22 at i=0, 64 and
        // 128. A zero or negative size adds nothing.
        for (int j = 0; j < h; j += T)
            for (int i = 0; i < w; i += T) {
                int[] p = {c % 4 * T, c / 4 * T, Math.min(T, w - i), Math.min(T, h - j)};
                Integer n = idx.get(Arrays.toString(p));
                // Pieces of the same colour and size share one part, keyed on the array's text.
                if (n == null) { idx.put(Arrays.toString(p), n = parts.size()); parts.add(p); }
                refs.add(new int[]{n, x + i, y + j, 0});
            }
    }

    /** Map text: "size W H", "bg ANIM", "e ANIM X Y LAYER ACTION INFO", "r X Y W H ID", then "script" and the script text. "-" = empty. */
    static byte[] map(String file) throws IOException {
        List<String> lines = Files.readAllLines(src.resolve(file));
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bo);
        List<String[]> els = new ArrayList<>(), rects = new ArrayList<>();
        String bg = "";
        int i = 0;
        // Every line before "script" is a command. Without a "script" line, the whole file is read
        // as commands.
        for (; i < lines.size() && !lines.get(i).trim().equals("script"); i++) {
            String[] w = lines.get(i).trim().split("\\s+", 7);
            // Width and height are written the moment "size" is read, ahead of everything else, so
            // the layout relies on exactly one size line.
            if (w[0].equals("size")) { d.writeShort(Integer.parseInt(w[1])); d.writeShort(Integer.parseInt(w[2])); }
            else if (w[0].equals("bg")) bg = w[1].equals("-") ? "" : w[1];
            else if (w[0].equals("e")) els.add(w);
            else if (w[0].equals("r")) rects.add(w);
        }
        d.writeUTF(bg);
        d.writeShort(els.size());
        for (String[] e : els) {
            d.writeUTF(e[1]);
            for (int k = 2; k < 5; k++) d.writeShort(Integer.parseInt(e[k]));
            d.writeUTF(e[5].equals("-") ? "" : e[5]);
            d.writeUTF(e.length < 7 || e[6].equals("-") ? "" : e[6]);
        }
        d.writeShort(rects.size());
        for (String[] r : rects) for (int k = 1; k < 6; k++) d.writeShort(Integer.parseInt(r[k]));
        // The script is every line after "script", untrimmed. With no such line, the script is
        // empty.
        d.writeUTF(String.join("\n", lines.subList(Math.min(i + 1, lines.size()), lines.size())));
        return bo.toByteArray();
    }

    /** Package text: the names of the maps it holds (each compiled from NAME.txt). */
    static byte[] pkg(String file) throws IOException {
        String[] maps = new String(Files.readAllBytes(src.resolve(file)), "UTF-8").trim().split("\\s+");
        ByteArrayOutputStream head = new ByteArrayOutputStream(), body = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(head);
        // The header holds the map count in one byte, then each map's name, its offset from the
        // start of the body and its length. The body follows the header.
        d.writeByte(maps.length);
        for (String m : maps) {
            // Each listed map is compiled again from its own text, so "a.m" is built from
            // "a.m.txt".
            byte[] b = map(m + ".txt");
            d.writeUTF(m);
            d.writeInt(body.size());
            d.writeInt(b.length);
            body.write(b);
        }
        head.write(body.toByteArray());
        return head.toByteArray();
    }
}

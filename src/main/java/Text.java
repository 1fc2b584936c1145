/*
 * Loads the game's texts and font specs from resources into static state, then measures, wraps and
 * draws multi-line text with the current font. Every method that takes a string goes through
 * split, which breaks it on '\n' only, so wrap's output feeds straight into widthOf, heightOf and
 * drawString. load must run before getText or drawInt, and loadFont before useFont names that
 * font. A rectangle given to setClip limits every later drawString until resetClip clears it.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The game's texts and their drawing. The texts come from a UTF-8 resource with one text per line,
// the line number being the text's id. A font resource holds three numbers, the MIDP system font's
// face, style and size.
public final class Text {
    private static final int COLOR = 0x000000;

    /**
     * Null until load runs; entry i is line i of the resource.
     */
    private static String[] texts;
    /**
     * Keyed by the font resource's name; releaseFont removes only the entry, so a font already
     * chosen by useFont stays current.
     */
    private static Hashtable fonts = new Hashtable();
    private static Font font = Font.getDefaultFont();
    /**
     * When set, drawString also clips to clipX, clipY, clipWidth, clipHeight.
     */
    private static boolean clipped;
    private static int clipX, clipY, clipWidth, clipHeight;

    public static void load(String file) throws Exception {
        // Splitting on '\n' and then dropping a trailing '\r' reads files with either line ending;
        // a final newline leaves an empty last text.
        texts = split(new String(read(file), "UTF-8"));
        for (int i = 0; i < texts.length; i++) {
            if (texts[i].endsWith("\r")) {
                texts[i] = texts[i].substring(0, texts[i].length() - 1);
            }
        }
    }

    private static byte[] read(String file) throws Exception {
        InputStream in = Text.class.getResourceAsStream("/" + file);
        if (in == null) {
            throw new Exception("No resource " + file);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // Copies in 1024-byte chunks until read reports the end of the stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    public static String getText(int id) {
        return texts[id];
    }

    public static void loadFont(String name) throws Exception {
        // Spaces become line breaks so split yields the three numbers: "0 1 8" gives "0", "1",
        // "8". Two spaces in a row give an empty entry, and parseInt then throws.
        String[] spec = split(new String(read(name), "UTF-8").trim().replace(' ', '\n'));
        fonts.put(name, Font.getFont(Integer.parseInt(spec[0]), Integer.parseInt(spec[1]),
                Integer.parseInt(spec[2])));
    }

    public static void useFont(String name) {
        font = (Font) fonts.get(name);
    }

    public static void releaseFont(String name) {
        fonts.remove(name);
    }

    public static int lineHeight() {
        return font.getHeight();
    }

    // Width of the widest line.
    public static int widthOf(String text) {
        // An empty text splits to one empty line, so its width is 0.
        int widest = 0;
        String[] lines = split(text);
        for (int i = 0; i < lines.length; i++) {
            widest = Math.max(widest, font.stringWidth(lines[i]));
        }
        return widest;
    }

    public static int heightOf(String text) {
        // An empty string still counts as one line of height.
        return split(text).length * lineHeight();
    }

    // The text with line breaks, so that no line is wider than width; a single word wider than
    // that keeps a line of its own.
    public static String wrap(String text, int width) {
        StringBuffer result = new StringBuffer();
        String[] lines = split(text);
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                result.append('\n');
            }
            String line = "";
            String rest = lines[i];
            // Greedy: each word joins the line while the joined width fits, otherwise the line is
            // emitted. If "ab cd" fits but "ab cd ef" does not, the result is "ab cd\nef".
            while (rest.length() > 0) {
                int space = rest.indexOf(' ');
                String word = space < 0 ? rest : rest.substring(0, space);
                rest = space < 0 ? "" : rest.substring(space + 1);
                if (line.length() == 0) {
                    line = word;
                } else if (font.stringWidth(line + " " + word) <= width) {
                    line = line + " " + word;
                } else {
                    result.append(line).append('\n');
                    line = word;
                }
            }
            result.append(line);
        }
        return result.toString();
    }

    /**
     * Always returns at least one element; "a\n" gives "a" and "".
     */
    private static String[] split(String text) {
        Vector lines = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf('\n', start)) >= 0) {
            lines.addElement(text.substring(start, end));
            start = end + 1;
        }
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // Draws a text of one or more lines; anchor is MIDP's, and Text places the lines itself.
    public static void drawString(Graphics g, int x, int y, int anchor, String text) {
        String[] lines = split(text);
        int top = y;
        // The lines are stacked from top: for 3 lines of 12 pixels at y 100, BOTTOM puts top at 64
        // and VCENTER at 82.
        if ((anchor & Graphics.BOTTOM) != 0) {
            top = y - lines.length * lineHeight();
        } else if ((anchor & Graphics.VCENTER) != 0) {
            top = y - (lines.length * lineHeight()) / 2;
        }
        // The caller's clip is saved so the clipRect below, which only narrows it, can be undone
        // afterwards.
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldWidth = g.getClipWidth();
        int oldHeight = g.getClipHeight();
        if (clipped) {
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
        }
        g.setFont(font);
        g.setColor(COLOR);
        for (int i = 0; i < lines.length; i++) {
            int left = x;
            // Each line is aligned on its own width, then drawn TOP|LEFT at the computed spot.
            if ((anchor & Graphics.HCENTER) != 0) {
                left = x - font.stringWidth(lines[i]) / 2;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                left = x - font.stringWidth(lines[i]);
            }
            g.drawString(lines[i], left, top + i * lineHeight(), Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(oldX, oldY, oldWidth, oldHeight);
    }

    public static void drawInt(Graphics g, int x, int y, int anchor, int id) {
        // Draws the text whose id is given, not the number.
        drawString(g, x, y, anchor, getText(id));
    }

    public static void setClip(int x, int y, int width, int height) {
        clipped = true;
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }

    public static void resetClip() {
        clipped = false;
    }
}

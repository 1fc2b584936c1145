import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A picture of one or more frames. A name ending in ".ibs" is a sheet of frames, a binary file of
// big-endian numbers: the frame count (one byte), then each frame's rectangle in the sheet as four
// shorts (x, y, width, height), then the PNG of the whole sheet. Any other name is the PNG
// /name.png, with one frame.
public final class Sprite {
    // MIDP's transform that turns a region upside down (Sprite.TRANS_MIRROR_ROT180).
    private static final int UPSIDE_DOWN = 1;

    private Image image;
    private short[] frames;

    public Sprite(String name) throws IOException {
        boolean sheet = name.endsWith(".ibs");
        InputStream in = Sprite.class.getResourceAsStream(sheet ? "/" + name : "/" + name + ".png");
        if (in == null) {
            throw new IOException("No resource " + name);
        }
        DataInputStream data = new DataInputStream(in);
        if (sheet) {
            frames = new short[data.readUnsignedByte() * 4];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = data.readShort();
            }
        }
        image = Image.createImage(data);
        data.close();
        if (!sheet) {
            frames = new short[] { 0, 0, (short) image.getWidth(), (short) image.getHeight() };
        }
    }

    public int frameWidth(int frame) {
        return frames[frame * 4 + 2];
    }

    public int frameHeight(int frame) {
        return frames[frame * 4 + 3];
    }

    // Draws a frame at x, y with MIDP's anchor; flip 16384 draws it upside down.
    public void draw(Graphics g, int frame, int x, int y, int anchor, int flip) {
        g.drawRegion(image, frames[frame * 4], frames[frame * 4 + 1], frameWidth(frame), frameHeight(frame),
                flip == 16384 ? UPSIDE_DOWN : 0, x, y, anchor);
    }
}

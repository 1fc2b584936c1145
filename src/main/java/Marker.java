import javax.microedition.lcdui.Graphics;

// An animated mark on the play field: a found difference or a miss's explosion. frame steps along
// a table of sprite frames.
public final class Marker {
    public Sprite sprite;
    public int state;
    public int x;
    public int y;
    public int frame;
    // Set by the step that wraps frame back to the start of the table, cleared by the next one.
    public boolean finished;
    private byte[] frames;

    public void setFrames(byte[] table) {
        frames = table;
        frame = 0;
    }

    public void advance() {
        finished = false;
        frame++;
        if (frame >= frames.length) {
            frame = 0;
            finished = true;
        }
    }

    public void paint(Graphics g, int spriteFrame, int anchor) {
        sprite.draw(g, spriteFrame, x, y, anchor, 0);
    }

    public void release() {
        sprite = null;
    }
}

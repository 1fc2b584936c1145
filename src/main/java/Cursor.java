import javax.microedition.lcdui.Graphics;

// The player's pointer on the first copy of the picture. It moves while SceneryScreen's direction
// flags are set, gaining speed while a key is held, and stays inside its bounds; its tip is 5
// pixels above (x, y).
public final class Cursor {
    private static final int START_SPEED = 2;
    private static final int TOP_SPEED = 5;

    public int x;
    public int y;
    private int minX, maxX, minY, maxY;
    private int speed = START_SPEED;

    public Cursor(int x, int y, int minX, int maxX, int minY, int maxY) {
        this.x = x;
        this.y = y;
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    // Called once a frame.
    public void move() {
        int dx = (SceneryScreen.rightHeld ? 1 : 0) - (SceneryScreen.leftHeld ? 1 : 0);
        int dy = (SceneryScreen.downHeld ? 1 : 0) - (SceneryScreen.upHeld ? 1 : 0);
        if (dx == 0 && dy == 0) {
            stopMove();
            return;
        }
        x = Math.max(minX, Math.min(maxX, x + dx * speed));
        y = Math.max(minY, Math.min(maxY, y + dy * speed));
        speed = Math.min(TOP_SPEED, speed + 1);
    }

    public void stopMove() {
        speed = START_SPEED;
    }

    public void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillTriangle(x, y - 6, x - 5, y + 7, x + 5, y + 7);
        g.setColor(0xFFFFFF);
        g.fillTriangle(x, y - 5, x - 3, y + 5, x + 3, y + 5);
    }

    // The pointer is drawn, not loaded: there is nothing to drop.
    public void release() {
    }
}

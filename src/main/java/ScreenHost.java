import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The Canvas that hosts the game's screens. Screens nest: the one entered last is the current one,
// it is painted and gets the keys while it runs, and leave() hands back to the one below.
public final class ScreenHost extends Canvas {
    public static int width;
    public static int height;
    public static int centerX;
    public static int centerY;

    static ScreenHost host;
    static Screen[] screens = new Screen[8];
    static int depth;

    public ScreenHost() {
        setFullScreenMode(true);
        sizeChanged(getWidth(), getHeight());
        host = this;
    }

    protected void sizeChanged(int w, int h) {
        width = w;
        height = h;
        centerX = w / 2;
        centerY = h / 2;
    }

    public static void enter(Screen screen) {
        screens[depth++] = screen;
    }

    public static void leave() {
        screens[--depth] = null;
    }

    static Screen current() {
        Screen screen = depth > 0 ? screens[depth - 1] : null;
        return screen != null && screen.isRunning() ? screen : null;
    }

    // Repaints and waits until the current screen's paint has run.
    public static void suspend() {
        host.repaint();
        host.serviceRepaints();
    }

    protected void paint(Graphics g) {
        Screen screen = current();
        if (screen != null) {
            screen.paint(g, true);
        }
    }

    protected void keyPressed(int keyCode) {
        Screen screen = current();
        if (screen != null) {
            screen.keyPressed(keyCode, action(keyCode));
        }
    }

    protected void keyReleased(int keyCode) {
        Screen screen = current();
        if (screen != null) {
            screen.keyReleased(keyCode, action(keyCode));
        }
    }

    // The game's action codes: 1 up, 2 down, 3 left, 4 right, 5 up-left (key 1), 6 up-right (key 3),
    // 7 down-left (key 7), 8 down-right (key 9), 9 fire; any other key passes its key code.
    private int action(int keyCode) {
        switch (keyCode) {
            case KEY_NUM1:
                return 5;
            case KEY_NUM3:
                return 6;
            case KEY_NUM7:
                return 7;
            case KEY_NUM9:
                return 8;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 3;
            case RIGHT:
                return 4;
            case FIRE:
                return 9;
        }
        return keyCode;
    }
}

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

// Starts the game the way MicroEmulator starts the MIDlet, headless with the store in memory, and
// plays it through ScreenHost's keys, reading what the screens hold.
final class Phone {
    static final int SELECT = -5;
    static final int LEFT_SOFT = -6;

    static AuxScreen aux;

    static void start() throws Exception {
        Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320", "GameMIDlet" });
        await("the sound question", () -> ScreenHost.current() instanceof AuxScreen && auxMode() == 6);
        aux = SplashScreen.auxScreen;
    }

    // Answers the sound question, then opens the menu from the title screen.
    static void startToMenu(boolean sound) throws Exception {
        start();
        if (!sound) {
            press(key(Canvas.DOWN));
        }
        press(SELECT);
        press(key(Canvas.DOWN));
    }

    static int key(int gameAction) {
        return ScreenHost.host.getKeyCode(gameAction);
    }

    static void press(int keyCode) throws Exception {
        ScreenHost.host.keyPressed(keyCode);
        Thread.sleep(30);
        ScreenHost.host.keyReleased(keyCode);
        Thread.sleep(250);
    }

    static void hold(int keyCode, long ms) throws Exception {
        ScreenHost.host.keyPressed(keyCode);
        Thread.sleep(ms);
        ScreenHost.host.keyReleased(keyCode);
    }

    // Holds the key until the condition holds, then releases it.
    static void holdUntil(int keyCode, String what, Callable<Boolean> condition) throws Exception {
        ScreenHost.host.keyPressed(keyCode);
        try {
            await(what, condition);
        } finally {
            ScreenHost.host.keyReleased(keyCode);
        }
    }

    static void await(String what, Callable<Boolean> condition) throws Exception {
        await(what, condition, 30000);
    }

    static void await(String what, Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static int selected() throws Exception {
        return get(aux, "selectedIndex");
    }

    // Moves the menu wheel one option and waits until it stops sliding.
    static void step(int gameAction) throws Exception {
        press(key(gameAction));
        await("the wheel to stop", () -> get(aux, "scrollDir") == 0);
    }

    // At most one turn of the six-option wheel, so a test that is not at the menu fails.
    static void choose(int option) throws Exception {
        for (int i = 0; i < 6 && selected() != option; i++) {
            step(Canvas.DOWN);
        }
        press(SELECT);
    }

    static int auxMode() throws Exception {
        return get(SplashScreen.auxScreen, "screenMode");
    }

    // Waits until the aux screen shows text id as a level text (mode 7), then closes it.
    static void readText(int id) throws Exception {
        await("text " + id, () -> ScreenHost.current() == aux && auxMode() == 7 && get(AuxScreen.class, "textId") == id);
        press(SELECT);
    }

    static SceneryScreen game() {
        return (SceneryScreen) ScreenHost.screens[1];
    }

    static void awaitPlay() throws Exception {
        await("play", () -> ScreenHost.current() instanceof SceneryScreen && get(game(), "state") == 1);
    }

    static Cursor cursor() throws Exception {
        return (Cursor) field(game(), "cursor");
    }

    // Where spot i of the level is drawn on the first copy.
    static int spotX(int i) throws Exception {
        return ((int[][]) field(game(), "spotX"))[SplashScreen.level][i] + get(game(), "boardLeft");
    }

    static int spotY(int i) throws Exception {
        return ((int[][]) field(game(), "spotY"))[SplashScreen.level][i] + get(game(), "boardTop");
    }

    static int[] chosen() throws Exception {
        return (int[]) field(game(), "chosenSpots");
    }

    // Moves the cursor with the arrow and diagonal keys until its tip is on x, y.
    static void aim(int x, int y) throws Exception {
        // The key for each direction, by the sign of the move: [dy + 1][dx + 1].
        int[][] keys = { { Canvas.KEY_NUM1, key(Canvas.UP), Canvas.KEY_NUM3 }, { key(Canvas.LEFT), 0, key(Canvas.RIGHT) },
                { Canvas.KEY_NUM7, key(Canvas.DOWN), Canvas.KEY_NUM9 } };
        Callable<Integer> move = () -> {
            int dx = x - cursor().x;
            int dy = y - (cursor().y - 5);
            return keys[(Math.abs(dy) <= 2 ? 0 : Integer.signum(dy)) + 1][(Math.abs(dx) <= 2 ? 0 : Integer.signum(dx)) + 1];
        };
        for (int keyCode = move.call(); keyCode != 0; keyCode = move.call()) {
            int held = keyCode;
            holdUntil(held, "the cursor to reach " + x + "," + y, () -> move.call() != held);
            Thread.sleep(150);
        }
    }

    // Puts the cursor on one of the level's spots that is not a difference this round.
    static void aimAtMiss() throws Exception {
        int spot = 0;
        while (spot == chosen()[0] || spot == chosen()[1] || spot == chosen()[2]) {
            spot++;
        }
        aim(spotX(spot), spotY(spot));
    }

    // Finds the level's three differences with the cursor; returns the time left at the last.
    static int findAll() throws Exception {
        int timeLeft = 0;
        for (int j = 0; j < 3; j++) {
            aim(spotX(chosen()[j]), spotY(chosen()[j]));
            ScreenHost.host.keyPressed(SELECT);
            timeLeft = get(game(), "timeLeft");
            ScreenHost.host.keyReleased(SELECT);
        }
        return timeLeft;
    }

    // Paints what the host shows into an image and counts the pixels of text in the rectangle.
    static int ink(int x, int y, int width, int height) {
        Image screen = Image.createImage(ScreenHost.width, ScreenHost.height);
        ScreenHost.host.paint(screen.getGraphics());
        int[] pixels = new int[width * height];
        screen.getRGB(pixels, 0, width, x, y, width, height);
        int count = 0;
        for (int i = 0; i < pixels.length; i++) {
            count += (pixels[i] & 0xFFFFFF) == 0 ? 1 : 0;
        }
        return count;
    }

    static int get(Object owner, String name) throws Exception {
        return ((Number) field(owner, name)).intValue();
    }

    static Object field(Object owner, String name) throws Exception {
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }
}

import java.util.Random;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// Frame timing, waits, random choices and the music of the game.
public final class Clock {
    private static long frameStart;
    private static long frameTime;
    private static final Random generator = new Random();
    private static boolean soundOn;
    private static boolean musicOn;
    private static Player player;

    public static void beginFrame() {
        frameStart = System.currentTimeMillis();
    }

    // Keeps how long the frame begun last took.
    public static void endFrame() {
        frameTime = System.currentTimeMillis() - frameStart;
    }

    public static void reset() {
        frameStart = 0;
        frameTime = 0;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    // A number from min to max, both included.
    public static int random(int min, int max) {
        return min + generator.nextInt(max - min + 1);
    }

    public static void setSoundOn(boolean on) {
        soundOn = on;
    }

    public static void setMusicOn(boolean on) {
        musicOn = on;
    }

    // Plays /name.mid in place of the track already playing, when music is on.
    public static void playTrack(String name, boolean loop) {
        if (!musicOn) {
            return;
        }
        stopAll();
        try {
            player = Manager.createPlayer(Clock.class.getResourceAsStream("/" + name + ".mid"), "audio/midi");
            if (loop) {
                player.setLoopCount(-1);
            }
            player.start();
        } catch (Exception e) {
            System.out.println("Error musica " + name + " " + e);
        }
    }

    public static void stopAll() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                System.out.println("Error musica " + e);
            }
            player.close();
            player = null;
        }
    }
}

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The start: shows the ScreenHost canvas full screen and runs the game's screens on a thread of
// their own. When the player leaves from the menu, the MIDlet ends.
public final class GameMIDlet extends MIDlet implements Runnable {

    protected void startApp() {
        Display.getDisplay(this).setCurrent(new ScreenHost());
        new Thread(this).start();
    }

    public void run() {
        try {
            new SplashScreen().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}

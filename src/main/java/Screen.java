import javax.microedition.lcdui.Graphics;

// Base class for the game's screens.
public abstract class Screen {
    protected boolean running;

    public Screen() {
    }

    // Registers this screen with ScreenHost, runs its main loop in update(),
    // then deregisters it again.
    public final void execute() throws Exception {
        ScreenHost.enter(this);
        try {
            // Cleared before update(), so the screen counts as not running until its own loop sets
            // the flag.
            running = false;
            update();
        } finally {
            // In finally so the screen is deregistered even when update() throws.
            ScreenHost.leave();
        }
    }

    public final boolean isRunning() {
        return running;
    }

    // Hands control back to the host for a moment.
    protected final void pause() {
        ScreenHost.suspend();
    }

    protected abstract void update() throws Exception;
    protected abstract void paint(Graphics g, boolean windowDirty);
    protected abstract void keyPressed(int code, int action);
    protected void keyReleased(int code, int action) {
    }
}

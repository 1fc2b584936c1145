/*
 * Runs a single game, started once, through the sound question, title, menu, credits,
 * instructions, sound option and exit. Each test starts from the screen the one before it left, so
 * only the name order fixed by the annotation makes them pass. State is read through Phone's
 * reflection helpers and the shared AuxScreen.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Jobs 1-4 and 7-10 of one run of the game, in the order a player meets them.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * The AuxScreen shown for the question, the menu, the credits and the instructions.
     */
    static AuxScreen aux;

    @BeforeClass
    public static void startGame() throws Exception {
        Phone.start();
        aux = Phone.aux;
    }

    @Test
    public void job01StartFillsTheBarAndCreatesTheStore() throws Exception {
        assertEquals(3, SplashScreen.loadedSteps);
        // A new store is created with two records, both "0".
        assertEquals(2, RecordStorage.count());
        assertEquals("0", new String(RecordStorage.read(0)));
        assertEquals("0", new String(RecordStorage.read(1)));
        assertSame(aux, ScreenHost.current());
        // The question and its two answers are drawn on the panel.
        assertTrue(Phone.ink(20, 40, 200, 240) > 0);
        // The size comes from the --resizableDevice 240 320 arguments Phone passes to the
        // emulator.
        assertEquals(240, ScreenHost.width);
        assertEquals(320, ScreenHost.height);
        // A repaint that reaches the splash screen after loading draws its logo on white.
        Image splash = Image.createImage(ScreenHost.width, ScreenHost.height);
        // screens[0] is the bottom of the stack; painting it directly avoids ScreenHost.current,
        // which gives only the top running screen.
        ScreenHost.screens[0].paint(splash.getGraphics(), true);
        int[] centre = new int[1];
        splash.getRGB(centre, 0, 1, ScreenHost.centerX, ScreenHost.centerY, 1, 1);
        // The alpha byte is masked off before comparing with white.
        assertNotEquals(0xFFFFFF, centre[0] & 0xFFFFFF);
    }

    @Test
    public void job02SoundYesStartsTheMenuTrackThenTheTitle() throws Exception {
        // Right moves the two-choice cursor from 14 to 15 and up brings it back to 14, the answer
        // the question opens on.
        Phone.press(Phone.key(Canvas.RIGHT));
        assertEquals(15, Phone.get(aux, "cursor"));
        Phone.press(Phone.key(Canvas.UP));
        assertEquals(14, Phone.get(aux, "cursor"));
        Phone.press(Phone.SELECT);
        assertEquals(Boolean.TRUE, Phone.field(Clock.class, "musicOn"));
        // A Player exists, so the menu track was started.
        assertNotNull(Phone.field(Clock.class, "player"));
        assertEquals(0, Phone.auxMode());
        assertFalse(SplashScreen.menuActive);
    }

    @Test
    public void job03TitleFirstKeyOnlyOpensTheMenu() throws Exception {
        // The first key only opens the menu: the wheel keeps option 0 and is not sliding.
        Phone.press(Phone.key(Canvas.DOWN));
        assertTrue(SplashScreen.menuActive);
        assertEquals(0, Phone.selected());
        assertEquals(0, Phone.get(aux, "scrollDir"));
    }

    @Test
    public void job04MenuWheelMovesOnePerPressAndWraps() throws Exception {
        // With six options, two ups from 1 wrap to 5 and a down from 5 wraps to 0.
        Phone.step(Canvas.DOWN);
        assertEquals(1, Phone.selected());
        Phone.step(Canvas.UP);
        Phone.step(Canvas.UP);
        assertEquals(5, Phone.selected());
        Phone.step(Canvas.DOWN);
        assertEquals(0, Phone.selected());
    }

    @Test
    public void job07CreditsScrollWhileHeldWithinBounds() throws Exception {
        // Option 2 opens the credits in mode 2; only up scrolls at the start, with scrollPos 0.
        Phone.choose(2);
        assertEquals(2, Phone.auxMode());
        int content = Phone.get(aux, "contentHeight");
        int window = Phone.get(aux, "textHeight");
        assertTrue(content > window);
        assertEquals(0, Phone.get(aux, "scrollPos"));
        assertTrue((Boolean) Phone.field(aux, "canScrollUp"));
        assertFalse((Boolean) Phone.field(aux, "canScrollDown"));

        // Held until past the end: the text stops with half a window still shown.
        int end = content - window / 2;
        Phone.holdUntil(Phone.key(Canvas.UP), "the end of the text", () -> !(Boolean) Phone.field(aux, "canScrollUp"));
        // The pauses let the last frame's scroll finish before the position is read.
        Thread.sleep(300);
        assertEquals(end, Phone.get(aux, "scrollPos"));
        assertFalse((Boolean) Phone.field(aux, "canScrollUp"));
        assertTrue((Boolean) Phone.field(aux, "canScrollDown"));

        // A short press moves it only while held.
        Phone.hold(Phone.key(Canvas.DOWN), 350);
        Thread.sleep(300);
        int moved = Phone.get(aux, "scrollPos");
        // A 350 ms hold moves it under 40 pixels, and the unchanged value 300 ms later shows
        // scrolling stops on release.
        assertTrue(moved < end && moved > end - 40);
        Thread.sleep(300);
        assertEquals(moved, Phone.get(aux, "scrollPos"));

        Phone.holdUntil(Phone.key(Canvas.DOWN), "the start of the text", () -> !(Boolean) Phone.field(aux, "canScrollDown"));
        Thread.sleep(300);
        assertEquals(0, Phone.get(aux, "scrollPos"));
        Phone.press(Phone.SELECT);
        assertEquals(0, Phone.auxMode());
        assertEquals(0, Phone.selected());
    }

    @Test
    public void job08InstructionsShowTextTwelveAndBackReturns() throws Exception {
        Phone.choose(3);
        assertEquals(1, Phone.auxMode());
        // The content height is that of text 12 wrapped to the text window's width.
        assertEquals(Text.heightOf(Text.wrap(Text.getText(12), Phone.get(aux, "textWidth"))),
                Phone.get(aux, "contentHeight"));
        // The left soft key goes back to the menu without ending the screen.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(0, Phone.auxMode());
        assertTrue(aux.isRunning());
    }

    @Test
    public void job09SoundOptionAsksAgainAndNoStopsTheMusic() throws Exception {
        // Left in the menu moves the two-choice cursor; the question still opens on Sí.
        Phone.press(Phone.key(Canvas.LEFT));
        Phone.choose(4);
        assertEquals(6, Phone.auxMode());
        assertEquals(14, Phone.get(aux, "cursor"));
        // Down picks the second answer; musicOn false and no Player show the music was stopped.
        Phone.press(Phone.key(Canvas.DOWN));
        Phone.press(Phone.SELECT);
        assertEquals(Boolean.FALSE, Phone.field(Clock.class, "musicOn"));
        assertNull(Phone.field(Clock.class, "player"));
        assertEquals(0, Phone.auxMode());
        assertTrue(SplashScreen.menuActive);
    }

    @Test
    public void job10ExitEndsTheGame() throws Exception {
        Phone.choose(5);
        // Waits until the emulator's current MIDlet is no longer the game, after run returns and
        // calls notifyDestroyed.
        Phone.await("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet));
        assertEquals(0, ScreenHost.depth);
    }
}

/*
 * Plays the twelfth level twice in one game run, relying on name order: the first test ends back
 * at the menu, where the second starts. The store is written before either test, so each Continue
 * begins at the same saved level and score.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Jobs 13 and 15 on the twelfth level: running out of time, then continuing and finishing the game.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LastLevelTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Phone.startToMenu(false);
        // Record 0 holds the level and record 1 the score, as ClearTest writes them.
        RecordStorage.write(0, "11".getBytes());
        RecordStorage.write(1, "1000".getBytes());
    }

    // The time left plus what the frames drained; a penalty lowers it.
    static int budget() throws Exception {
        // With a drain rate of 12 per frame, this sum stays fixed from frame to frame, so only a
        // penalty changes it.
        return Phone.get(Phone.game(), "timeLeft") + 12 * Phone.game().frameCount;
    }

    @Test
    public void job13OutOfTimeAfterAPenalisedMissThenAKeyReturnsToTheMenu() throws Exception {
        Phone.choose(1);
        Phone.awaitPlay();
        assertEquals(12, Phone.get(Phone.game(), "drainRate"));
        Phone.aimAtMiss();
        int before = budget();
        Phone.press(Phone.SELECT);
        int lost = before - budget();
        // The drop is checked within a range rather than as one exact value.
        assertTrue("lost " + lost, lost >= 48 && lost <= 72);

        Phone.await("the end of the time", () -> Phone.get(Phone.game(), "timeLeft") < 200);
        assertTrue(Phone.get(Phone.game(), "targetRed") > 209);
        SceneryScreen game = Phone.game();
        Phone.await("the time over screen", () -> Phone.get(game, "state") == 2);
        Phone.await("the screen to take keys", () -> Phone.get(game, "endTimer") < 15);
        Phone.press(Phone.SELECT);
        Phone.await("the menu", () -> ScreenHost.current() == Phone.aux && Phone.auxMode() == 0);
        // The menu came while endTimer was still above 5, so the key ended the screen, not the
        // timer.
        assertTrue(Phone.get(game, "endTimer") > 5);
    }

    @Test
    public void job15FinishingTheLastLevelShowsTheEndScreenAndSavesNothing() throws Exception {
        Phone.choose(1);
        Phone.awaitPlay();
        SceneryScreen game = Phone.game();
        Phone.findAll();
        Phone.readText(36);
        Phone.await("the end screen", () -> Phone.get(game, "state") == 6);
        assertEquals(12, SplashScreen.level);
        // Text 24 is centred on its line: half of it lies above the anchor.
        int anchor = ScreenHost.centerY - 20;
        // Counts black pixels in the half line height above the anchor.
        assertTrue(Phone.ink(0, anchor - Text.lineHeight() / 2, ScreenHost.width, Text.lineHeight() / 2) > 0);
        assertTrue(SplashScreen.score > 1000);
        // Record 0 still holds "11": finishing the game wrote no new level.
        assertEquals("11", new String(RecordStorage.read(0)));
        Phone.await("the screen to take keys", () -> Phone.get(game, "exitTimer") < 35);
        Phone.press(Phone.SELECT);
        Phone.await("the menu", () -> ScreenHost.current() == Phone.aux && Phone.auxMode() == 0);
        assertTrue(Phone.get(game, "exitTimer") > 5);
    }
}

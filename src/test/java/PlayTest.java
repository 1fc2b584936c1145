/*
 * Plays a new game, the first level's cursor and shots, and the pause question through the phone
 * helper. The tests share one running game, and name order runs them in sequence: job05 starts the
 * game that the job11 and job14 tests then play in.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Jobs 5, 11 and 14: a new game, the first level's play, and the pause question.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    @BeforeClass
    public static void startGame() throws Exception {
        // Brings the app to its menu once for the whole class, so no test starts from a fresh app.
        Phone.startToMenu(true);
    }

    /**
     * Adds up the state of every explosion slot, read by reflection; the tests compare this sum
     * with 0 and 1 as the number of explosions in play.
     */
    static int explosions() throws Exception {
        int count = 0;
        Marker[] explosions = (Marker[]) Phone.field(Phone.game(), "explosions");
        for (int i = 0; i < explosions.length; i++) {
            count += explosions[i].state;
        }
        return count;
    }

    @Test
    public void job05NewGameResetsAndShowsObjectiveTierIntroAndLoading() throws Exception {
        // What a game played before left behind.
        SplashScreen.level = 4;
        SplashScreen.score = 900;
        // Keeps the menu's track so the test can later check that the game started a different
        // one.
        Object menuTrack = Phone.field(Clock.class, "player");
        Phone.choose(0);
        assertEquals(0, SplashScreen.level);
        assertEquals(0, SplashScreen.score);
        Phone.readText(26);
        Phone.readText(29);
        Phone.awaitPlay();
        assertEquals(6, SplashScreen.loadedSteps);
        assertEquals(6, SplashScreen.totalSteps);
        Phone.await("the game track", () -> Phone.field(Clock.class, "player") != null);
        // Compares identity rather than null, so the old menu track left in place would fail.
        assertNotSame(menuTrack, Phone.field(Clock.class, "player"));
    }

    @Test
    public void job11CursorMovesInEightDirectionsInsideTheFirstCopy() throws Exception {
        Cursor cursor = Phone.cursor();
        int x = cursor.x;
        int y = cursor.y;
        Phone.hold(Canvas.KEY_NUM3, 300);
        assertTrue(cursor.x > x && cursor.y < y);
        x = cursor.x;
        y = cursor.y;
        Phone.hold(Canvas.KEY_NUM7, 300);
        assertTrue(cursor.x < x && cursor.y > y);

        // Holding LEFT again at the edge must leave x unchanged, so the cursor stays inside the
        // first copy.
        int left = Phone.get(Phone.game(), "boardLeft");
        Phone.holdUntil(Phone.key(Canvas.LEFT), "the left edge", () -> cursor.x == left);
        Phone.hold(Phone.key(Canvas.LEFT), 300);
        assertEquals(left, cursor.x);
        // The lowest cursor y is one sprite height below boardTop.
        int bottom = Phone.get(Phone.game(), "boardTop") + SceneryScreen.spriteHeight;
        Phone.holdUntil(Canvas.KEY_NUM9, "the bottom edge", () -> cursor.y == bottom);
        Phone.hold(Phone.key(Canvas.DOWN), 300);
        assertEquals(bottom, cursor.y);
    }

    @Test
    public void job11MissExplodesAndFlashesButCostsNoTimeOnTheFirstLevel() throws Exception {
        Phone.aimAtMiss();
        int before = Phone.get(Phone.game(), "timeLeft");
        ScreenHost.host.keyPressed(Phone.SELECT);
        // Checked between press and release, so the flash must start on the key press itself.
        assertEquals(Boolean.TRUE, Phone.field(Phone.game(), "flashing"));
        ScreenHost.host.keyReleased(Phone.SELECT);
        assertEquals(1, explosions());
        // timeLeft keeps ticking while the key is handled, so a drop of 1 to 4 is allowed rather
        // than no change at all.
        assertTrue(Phone.get(Phone.game(), "timeLeft") < before);
        assertTrue(before - Phone.get(Phone.game(), "timeLeft") <= 4);
        // Once played, the explosion frees its slot.
        Phone.await("the explosion to end", () -> explosions() == 0);
    }

    @Test
    public void job11HitMarksTheDifferenceOnce() throws Exception {
        // Aims at the first chosen difference spot, so the hit fills slot 0 of the markers.
        int spot = Phone.chosen()[0];
        Phone.aim(Phone.spotX(spot), Phone.spotY(spot));
        Phone.press(Phone.SELECT);
        Marker[] markers = (Marker[]) Phone.field(Phone.game(), "markers");
        assertEquals(1, markers[0].state);
        assertEquals(Phone.spotX(spot), markers[0].x);
        assertEquals(1, ((int[]) Phone.field(Phone.game(), "spotFilled"))[0]);
        int explosionsBefore = explosions();
        // A second press on the same spot must add no hit, fill no second marker and start no new
        // explosion.
        Phone.press(Phone.SELECT);
        assertEquals(1, Phone.get(Phone.game(), "hitCount"));
        assertEquals(0, markers[1].state);
        assertTrue(explosions() <= explosionsBefore);
    }

    @Test
    public void job14PauseYesResumesNoQuitsToTheMenu() throws Exception {
        Phone.press(Canvas.KEY_NUM0);
        Phone.await("the pause question", () -> ScreenHost.current() == Phone.aux && Phone.auxMode() == 5);
        assertEquals(17, Phone.get(Phone.aux, "questionId"));
        int time = Phone.get(Phone.game(), "timeLeft");
        // An unchanged timeLeft after 300 ms shows that the clock stops while the question is
        // open.
        Thread.sleep(300);
        assertEquals(time, Phone.get(Phone.game(), "timeLeft"));
        Phone.press(Phone.SELECT);
        Phone.awaitPlay();

        Phone.press(Phone.LEFT_SOFT);
        Phone.await("the pause question", () -> ScreenHost.current() == Phone.aux && Phone.auxMode() == 5);
        // DOWN moves the choice from the first answer to the second, which quits to the menu.
        Phone.press(Phone.key(Canvas.DOWN));
        Phone.press(Phone.SELECT);
        Phone.await("the menu", () -> ScreenHost.current() == Phone.aux && Phone.auxMode() == 0);
        // With the menu showing, the screen stack is two deep.
        assertEquals(2, ScreenHost.depth);
        assertTrue(SplashScreen.menuActive);
    }
}

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Jobs 6 and 12: continuing a saved game at the last level of the first tier, clearing it and
// saving.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClearTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Phone.startToMenu(false);
    }

    @Test
    public void job06ContinueStartsAtTheSavedLevelAndScore() throws Exception {
        RecordStorage.write(0, "1".getBytes());
        RecordStorage.write(1, "500".getBytes());
        Phone.choose(1);
        Phone.awaitPlay();
        assertEquals(1, SplashScreen.level);
        assertEquals(500, SplashScreen.score);
        assertEquals(2, Phone.get(Phone.game(), "drainRate"));
        // The sound question was answered No: the game track stays silent.
        Thread.sleep(300);
        assertNull(Phone.field(Clock.class, "player"));
    }

    @Test
    public void job12ClearTalliesTimeShowsTierEndAndSaves() throws Exception {
        int timeLeft = Phone.findAll();
        assertEquals(3, Phone.get(Phone.game(), "hitCount"));
        Phone.readText(33);
        int gain = SplashScreen.score - 500;
        assertEquals(0, gain % 50);
        assertTrue(gain + " for " + timeLeft, gain > timeLeft - 10 && gain < timeLeft + 50);
        Phone.readText(37);
        Phone.await("the save question", () -> ScreenHost.current() == Phone.aux && Phone.auxMode() == 8);
        assertEquals(27, Phone.get(Phone.aux, "questionId"));
        Phone.press(Phone.SELECT);
        assertEquals("2", new String(RecordStorage.read(0)));
        assertEquals(Integer.toString(SplashScreen.score), new String(RecordStorage.read(1)));
        // The next level is the first of the second tier.
        Phone.readText(30);
        Phone.awaitPlay();
        assertEquals(2, SplashScreen.level);
        assertEquals(3, Phone.get(Phone.game(), "drainRate"));
    }

    @Test
    public void job12SaveThatFailsStillLoadsTheNextLevel() throws Exception {
        // Back to the menu, then a store that holds the level but lost the score record.
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.key(Canvas.DOWN));
        Phone.press(Phone.SELECT);
        Phone.await("the menu", () -> ScreenHost.current() == Phone.aux && Phone.auxMode() == 0);
        RecordStorage.write(0, "1".getBytes());
        RecordStore.openRecordStore("data12", false).deleteRecord(2);
        Phone.choose(1);
        Phone.awaitPlay();
        Phone.findAll();
        Phone.readText(33);
        Phone.readText(37);
        Phone.await("the save question", () -> ScreenHost.current() == Phone.aux && Phone.auxMode() == 8);
        Phone.press(Phone.SELECT);
        Phone.readText(30);
        Phone.awaitPlay();
        assertEquals(2, SplashScreen.level);
    }
}

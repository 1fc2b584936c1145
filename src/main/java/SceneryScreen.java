/*
 * Runs a spot-the-difference round for each level, from loading to the end screens. update()
 * drives a frame loop in which updateState() advances an integer state, while paint() draws
 * according to the same state and the key handlers change it. Three of the level's five spots are
 * drawn only on the board copy; keyPressed fires checkHit(), which either places a marker or
 * spends time with an explosion. When all three are found, the remaining time is turned into score
 * and nextLevel() sets up the following picture or the final screen. SplashScreen.level and
 * SplashScreen.score hold progress shared with the other screens.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Spot-the-difference game screen: the level picture is drawn twice, the
// differences only on the first copy; the player finds them with the cursor
// before the time bar runs out.
public final class SceneryScreen extends Screen {
    /**
     * Set when the whole screen should exit, which ends both loops in update().
     */
    private boolean finished;
    /**
     * Ends only the inner frame loop, so the outer loop loads the next level.
     */
    private boolean roundOver;
    /**
     * Direction flags set on key press and cleared on key release or by clearDirections(); a
     * diagonal action sets two of them.
     */
    public static boolean upHeld;
    public static boolean downHeld;
    public static boolean leftHeld;
    public static boolean rightHeld;
    /**
     * Screen phase: 0 loading, 1 playing, 2 out of time, 3 pause menu, 5 level done, 6 game
     * completed, 8 turning leftover time into score.
     */
    private int state;
    private boolean blink;
    /**
     * Frame counter that wraps to 0 past 50000; paint() uses it to toggle the blinking prompt
     * every 5 frames.
     */
    public int frameCount;
    public static boolean lost;
    /**
     * Frames the out-of-time panel stays up before the screen exits; key releases are honoured
     * once it drops below 15.
     */
    private int endTimer;
    /**
     * Frames the end-of-game screen stays up; key releases are honoured once it drops below 35.
     */
    private int exitTimer;
    /**
     * Top-left of the copy the player searches; spot coordinates are relative to it.
     */
    private int boardLeft;
    private int boardTop;
    /**
     * Top-left of the second copy, drawn without differences.
     */
    private int sideLeft;
    private int sideTop;
    public static int spriteWidth;
    public static int spriteHeight;
    public static int halfWidth;
    public static int halfHeight;
    private Cursor cursor;
    /**
     * Tier 0 to 3 from difficultyTier(), which picks the tier texts shown by update() and
     * nextLevel().
     */
    public static int difficulty;
    public static boolean firstOfTier;
    public static boolean lastOfTier;
    public static String[] backgroundNames = { "pic01", "pic02", "pic03", "pic04", "pic05", "pic06", "pic07", "pic08", "pic09", "pic10", "pic11", "pic12" };
    private static String[] mistNames = { "mist_pic01.ibs", "mist_pic02.ibs", "mist_pic03.ibs", "mist_pic04.ibs", "mist_pic05.ibs", "mist_pic06.ibs", "mist_pic07.ibs", "mist_pic08.ibs", "mist_pic09.ibs", "mist_pic10.ibs", "mist_pic11.ibs", "mist_pic12.ibs" };
    /**
     * One row per level, indexed by SplashScreen.level, five spots each. Values start as the
     * top-left of each mist frame within the picture; initLevel() turns them into centers.
     */
    private int[][] spotX = { { 66, 28, 11, 12, 23 }, { 74, 65, 40, 88, 8 }, { 23, 10, 12, 78, 66 }, { 39, 43, 82, 86, 12 }, { 11, 82, 81, 39, 10 }, { 80, 69, 46, 31, 22 }, { 74, 98, 12, 92, 59 }, { 82, 12, 24, 68, 62 }, { 79, 32, 51, 10, 61 }, { 31, 67, 16, 76, 70 }, { 91, 60, 10, 23, 11 }, { 28, 62, 48, 63, 69 } };
    private int[][] spotY = { { 29, 75, 114, 63, 129 }, { 73, 15, 67, 92, 9 }, { 16, 75, 151, 61, 146 }, { 159, 108, 26, 81, 27 }, { 9, 89, 9, 11, 136 }, { 9, 105, 105, 63, 126 }, { 24, 13, 108, 129, 74 }, { 140, 8, 86, 44, 8 }, { 161, 161, 8, 64, 108 }, { 166, 39, 10, 69, 160 }, { 50, 167, 37, 157, 79 }, { 156, 166, 49, 9, 155 } };
    /**
     * Indices into the level's five spots for the three used this round, or -1 when unset.
     */
    private int[] chosenSpots;
    /**
     * Parallel to chosenSpots: 1 once that spot has been found, so a second press on it scores
     * nothing.
     */
    private int[] spotFilled;
    private static Sprite marbleSprite;
    private static Sprite backgroundSprite;
    private static Sprite mistSprite;
    /**
     * Time budget in ticks; timeLeft drains by drainRate every playing frame.
     */
    private int maxTime;
    private int timeLeft;
    /**
     * Level index plus one, so level 0 costs 1 tick per frame and level 11 costs 12.
     */
    private int drainRate;
    /**
     * Counts markers placed; reaching chosenSpots.length (3) ends the level as won.
     */
    private int hitCount;
    private static Sprite symbolSprite;
    private Marker[] markers;
    private Marker[] explosions;
    private static byte[] markerFrames = { 0 };
    /**
     * Explosion animation: frames rise to 6, hold there, then fall back; finished explosions free
     * their slot.
     */
    private static byte[] explosionFrames = { 1, 2, 3, 4, 5, 6, 6, 6, 6, 5, 4, 3, 2, 1 };
    /**
     * True after a miss until the bar colour has reached full red.
     */
    private boolean flashing;
    /**
     * Current bar fill colour, stepped toward the target colour each repaint.
     */
    private int fadeRed;
    private int fadeGreen;
    private int fadeBlue;
    /**
     * Colour the fill settles on; it drifts once time runs low.
     */
    private int targetRed;
    private int targetGreen;
    private int targetBlue;
    private int colorStep;
    /**
     * Set when the time bonus is used up, so nextLevel() is called.
     */
    private boolean finishing;
    /**
     * Level counts per tier, 2+3+3+4 = 12, matching the ranges in difficultyTier().
     */
    public static byte[] levelsPerTier = { 2, 3, 3, 4 };

    public SceneryScreen() throws Exception {
    }

    // Main loop: advance the game state, yield via pause(), then wait for the
    // next frame.
    public final void update() throws Exception {
        // Each pass of the outer loop plays one level; nextLevel() ends a pass by setting
        // roundOver.
        finished = false;
        do {
            state = 0;
            // Tier flags are computed before the texts so the right intro is shown.
            difficulty = difficultyTier();
            firstOfTier = isFirstOfTier();
            lastOfTier = isLastOfTier();
            roundOver = false;
            // running is false while the auxiliary text screen has control and true again before
            // play.
            running = false;
            if (SplashScreen.level == 0) {
                // Level 0 shows an extra intro text before the tier text.
                SplashScreen.auxScreen.runWithText(7, 26);
            }
            if (firstOfTier) {
                SplashScreen.auxScreen.runWithText(7, 29 + difficulty);
            }
            running = true;
            if (state == 0) {
                // loadLevel() and initLevel() call progress() three times each, which fills
                // totalSteps = 6 on the loading bar.
                loadLevel();
                initLevel();
                state = 1;
            }
            // Starts the game music track, passing true.
            Clock.playTrack("game", true);
            do {
                Clock.beginFrame();
                updateState();
                // Yields to ScreenHost so the frame can be painted and keys handled before the
                // frame is closed.
                pause();
                Clock.endFrame();
                // About 100 ms per frame, so the 1500-tick budget at level 0 lasts at least 150
                // seconds.
                Clock.sleep(100);
                frameCount++;
                if (frameCount > 50000) {
                    frameCount = 0;
                }
            } while (!roundOver && !finished);
            // Clears the chosen spots so the next level starts with fresh picks.
            resetSpots();
        } while (!finished);
        running = false;
    }

    private void loadLevel() {
        try {
            // Resets the loading bar for this level's six steps.
            SplashScreen.loadedSteps = 0;
            SplashScreen.totalSteps = 6;
            marbleSprite = new Sprite("marmol"); // "marble" floor tile sprite behind the scene
            // Dropping the previous level's pictures before loading lets the System.gc() in
            // progress() reclaim them.
            backgroundSprite = null;
            mistSprite = null;
            progress();
            backgroundSprite = new Sprite(backgroundNames[SplashScreen.level]);
            progress();
            mistSprite = new Sprite(mistNames[SplashScreen.level]);
            // The symbol sheet is static and loaded only once; release() is the only place that
            // drops it.
            if (symbolSprite == null) {
                symbolSprite = new Sprite("simbolos.ibs");
            }
            progress();
        } catch (Exception e) {
            System.out.println("Error al cargar scenery " + e);
            e.printStackTrace();
            // On a load failure the host is given one more frame, then the thread sleeps 100
            // seconds.
            pause();
            Clock.sleep(100000);
        }
    }

    /**
     * Counts one loading step, collects garbage and gives the host a frame to redraw the loading
     * bar.
     */
    public final void progress() {
        System.gc();
        SplashScreen.loadedSteps++;
        pause();
        Clock.sleep(100L);
    }

    /**
     * Besides clearing the picks, calls Clock.reset() between levels.
     */
    public final void resetSpots() {
        Clock.reset();
        for (int i = 0; i < chosenSpots.length; i++) {
            chosenSpots[i] = -1;
            spotFilled[i] = 0;
        }
    }

    /**
     * Releases sprites, markers, explosions and the cursor; call it only after initLevel() has
     * built them, since it dereferences them unchecked.
     */
    public final void release() {
        marbleSprite = null;
        backgroundSprite = null;
        mistSprite = null;
        for (int i = 0; i < markers.length; i++) {
            markers[i].release();
            markers[i] = null;
        }
        for (int i = 0; i < explosions.length; i++) {
            explosions[i].release();
            explosions[i] = null;
        }
        symbolSprite = null;
        cursor.release();
    }

    private void initLevel() {
        // Clears directions held over from the previous level so the cursor does not drift at
        // start.
        clearDirections();
        spriteWidth = backgroundSprite.frameWidth(0);
        spriteHeight = backgroundSprite.frameHeight(0);
        halfWidth = spriteWidth / 2;
        halfHeight = spriteHeight / 2;
        int marginX = 2;
        int marginY = 0;
        // Wide pictures are stacked vertically; tall ones are placed side by side.
        if (spriteWidth > spriteHeight) {
            // With a 176x208 screen (centre 88,104) and a 120x90 picture: boardLeft 28, boardTop
            // 14, sideTop 104, so the search copy sits directly above the other.
            boardLeft = ScreenHost.centerX - halfWidth;
            sideLeft = boardLeft;
            boardTop = ScreenHost.centerY - spriteHeight - marginY;
            sideTop = ScreenHost.centerY + marginY;
        } else {
            // With an 80x120 picture on the same screen: boardLeft 6, sideLeft 90, both tops 44,
            // with a 4-pixel gap between the copies.
            boardLeft = ScreenHost.centerX - spriteWidth - marginX;
            sideLeft = ScreenHost.centerX + marginX;
            boardTop = ScreenHost.centerY - halfHeight;
            sideTop = boardTop;
        }
        // The cursor starts at the board's centre and is given the board's left, right, top and
        // bottom edges.
        cursor = new Cursor(halfWidth + boardLeft, halfHeight + boardTop, boardLeft, boardLeft + spriteWidth, boardTop, boardTop + spriteHeight);
        progress();
        // One marker per spot (five), though only three spots can be hit in a round.
        markers = new Marker[spotX[SplashScreen.level].length];
        // Ten explosion slots; misses made while all are busy still cost time but show nothing.
        explosions = new Marker[10];
        progress();
        for (int i = 0; i < markers.length; i++) {
            markers[i] = new Marker();
            markers[i].sprite = symbolSprite;
            markers[i].setFrames(markerFrames);
            markers[i].state = 0;
        }
        for (int i = 0; i < explosions.length; i++) {
            explosions[i] = new Marker();
            explosions[i].sprite = symbolSprite;
            explosions[i].setFrames(explosionFrames);
            explosions[i].state = 0;
        }
        progress();
        maxTime = 1500;
        timeLeft = maxTime;
        drainRate = SplashScreen.level + 1;
        endTimer = 20;
        exitTimer = 40;
        hitCount = 0;
        lost = false;
        // Three spots per round; checkEnd() compares hitCount with this length.
        chosenSpots = new int[3];
        spotFilled = new int[3];
        chooseSpots();
        flashing = false;
        fadeRed = 127;
        fadeGreen = 8;
        fadeBlue = 2;
        targetRed = 209;
        targetGreen = 133;
        targetBlue = 0;
        colorStep = 0;
        // Convert stored bitmap-top-left coordinates to sprite center coordinates.
        for (int i = 0; i < spotX[SplashScreen.level].length; i++) {
            spotX[SplashScreen.level][i] += mistSprite.frameWidth(i) / 2;
            spotY[SplashScreen.level][i] += mistSprite.frameHeight(i) / 2;
        }
        finishing = false;
    }

    /**
     * Levels 0-1 give tier 0, levels 2-4 tier 1, levels 5-7 tier 2, and later levels tier 3.
     */
    private int difficultyTier() {
        if (SplashScreen.level <= 1) {
            return 0;
        } else if (SplashScreen.level <= 4) {
            return 1;
        } else if (SplashScreen.level <= 7) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * True for the first level of each tier range in difficultyTier().
     */
    private boolean isFirstOfTier() {
        if (SplashScreen.level == 0 || SplashScreen.level == 2 || SplashScreen.level == 5 || SplashScreen.level == 8) {
            return true;
        }
        return false;
    }

    /**
     * True for the last level of each tier; nextLevel() then shows a tier-end text and may save
     * progress.
     */
    private boolean isLastOfTier() {
        if (SplashScreen.level == 1 || SplashScreen.level == 4 || SplashScreen.level == 7 || SplashScreen.level == 11) {
            return true;
        }
        return false;
    }

    /**
     * Picks three distinct spots out of the level's five by retrying random draws until the pick
     * is unused.
     */
    private void chooseSpots() {
        try {
            boolean exit = false;
            for (int i = 0; i < chosenSpots.length; i++) {
                chosenSpots[i] = -1;
                spotFilled[i] = 0;
                do {
                    exit = false;
                    // Pick a spot that was not chosen yet.
                    int spot = Clock.random(0, spotX[SplashScreen.level].length - 1);
                    // Comparing up to j == i also checks the slot just reset to -1, which no spot
                    // index matches.
                    for (int j = 0; j <= i; j++) {
                        if (spot == chosenSpots[j]) {
                            exit = true;
                        }
                    }
                    if (!exit) {
                        chosenSpots[i] = spot;
                    }
                } while (exit);
            }
        } catch (Exception e) {
            System.out.println("Error gen " + e);
            e.printStackTrace();
        }
    }

    /**
     * Strict comparisons: a point on any edge counts as outside.
     */
    public static final boolean inRect(int left, int top, int right, int bottom, int px, int py) {
        if (px > left && px < right && py > top && py < bottom) {
            return true;
        }
        return false;
    }

    private void checkHit() {
        boolean spotFound = false;
        boolean hit = false;
        for (int i = 0; i < spotX[SplashScreen.level].length; i++) {
            for (int j = 0; j < chosenSpots.length; j++) {
                // Only spots picked for this round can be hit.
                if (chosenSpots[j] != i) {
                    continue;
                }
                // Hit area is half the spot's size each way, but at least 6 pixels.
                int right = mistSprite.frameWidth(i) / 2;
                int bottom = mistSprite.frameHeight(i) / 2;
                // Example: a 20x8 mist frame gives half-sizes 10 and 4, and the 4 is raised to 6,
                // so the hit box is 20x12 around the centre.
                if (right < 5) {
                    right = 6;
                }
                if (bottom < 5) {
                    bottom = 6;
                }
                // The test point is 5 pixels above the cursor position.
                if (inRect(spotX[SplashScreen.level][i] + boardLeft - right, spotY[SplashScreen.level][i] + boardTop - bottom, spotX[SplashScreen.level][i] + boardLeft + right, spotY[SplashScreen.level][i] + boardTop + bottom, cursor.x, cursor.y - 5)) {
                    if (spotFilled[j] == 0) {
                        spotFilled[j] = 1;
                        // Mark the found spot.
                        addMarker(spotX[SplashScreen.level][i] + boardLeft, spotY[SplashScreen.level][i] + boardTop);
                        hit = true;
                    }
                    // A press on a spot that was already found counts as found, so it gives no
                    // penalty.
                    spotFound = true;
                }
                // Stops after the first new hit so one press marks at most one spot.
                if (hit) {
                    break;
                }
            }
            if (hit) {
                break;
            }
        }
        // A miss waits 200 ms, then shows an explosion and deducts time.
        if (!spotFound) {
            Clock.sleep(200);
            addExplosion(cursor.x, cursor.y);
        }
    }

    /**
     * Takes the first free marker slot; hitCount rises only when a slot is free.
     */
    private void addMarker(int x, int y) {
        for (int i = 0; i < markers.length; i++) {
            if (markers[i].state == 0) {
                hitCount++;
                markers[i].state = 1;
                markers[i].x = x;
                markers[i].y = y;
                return;
            }
        }
    }

    private void addExplosion(int x, int y) {
        flashing = true;
        // The penalty is drainRate times level/2, so levels 0 and 1 lose nothing; at level 5 it is
        // 6 * 2 = 12 ticks.
        timeLeft -= drainRate * (SplashScreen.level / 2);
        for (int i = 0; i < explosions.length; i++) {
            if (explosions[i].state == 0) {
                explosions[i].state = 1;
                explosions[i].x = x;
                explosions[i].y = y;
                return;
            }
        }
    }

    /**
     * Winning sets state 8; running out only sets lost, which updateState() turns into state 2 on
     * the next frame.
     */
    private void checkEnd() {
        if (hitCount == chosenSpots.length) {
            state = 8;
        }
        if (timeLeft <= 0) {
            lost = true;
        }
    }

    public final void nextLevel() {
        // Guard set at the end of this method so later frames in the same round do not advance the
        // level again.
        if (state == 5) {
            return;
        }
        running = false;
        if (lastOfTier) {
            SplashScreen.auxScreen.runWithText(7, 33 + difficulty);
        }
        running = true;
        // Advance before the bounds check; past the last of the 12 levels the game shows the end
        // screen.
        SplashScreen.level++;
        if (SplashScreen.level >= spotX.length) {
            // roundOver stays false, so the frame loop keeps running and countdownExit() closes
            // the screen after 40 frames.
            state = 6;
            return;
        }
        try {
            running = false;
            SplashScreen.auxScreen.runWithText(7, 37);
            // After a tier's last level, store the reached level and score when mode 8 returns 14.
            if (lastOfTier && SplashScreen.auxScreen.runMode(8) == 14) {
                // Writes records 0 (level) and 1 (score) as decimal strings through RecordStorage.
                if (SplashScreen.level != 0) {
                    RecordStorage.write(0, Integer.toString(SplashScreen.level).getBytes());
                    RecordStorage.write(1, Integer.toString(SplashScreen.score).getBytes());
                }
            }
            // Ends the frame loop; the outer loop then loads the level now in SplashScreen.level.
            roundOver = true;
            state = 0;
            running = true;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed text or save still ends the round, so the next level loads.
            roundOver = true;
        }
        // Whatever happened above, state ends at 5, which stops further play this round; the outer
        // loop in update() resets it to 0.
        state = 5;
    }

    /**
     * Counts down the out-of-time panel; at 0 both loops end and the screen exits.
     */
    private void countdownEnd() {
        endTimer--;
        if (endTimer == 0) {
            finished = true;
            roundOver = true;
        }
    }

    /**
     * Counts down the end-of-game screen, then both loops end.
     */
    private void countdownExit() {
        exitTimer--;
        if (exitTimer == 0) {
            finished = true;
            roundOver = true;
        }
    }

    private void updateState() {
        // Checked first so a loss overrides whatever state was set before.
        if (lost) {
            state = 2;
        }
        if (state == 1) {
            checkEnd();
            // checkEnd() runs before the drain, so a loss is seen one frame after timeLeft reaches
            // 0.
            timeLeft -= drainRate;
            cursor.move();
        } else if (state == 8) {
            // Each frame moves 50 ticks into 50 points; timeLeft 120 takes three frames (70, 20,
            // -30) and adds 150 points.
            timeLeft -= 50;
            SplashScreen.score += 50;
            if (timeLeft <= 0) {
                finishing = true;
            }
            if (finishing) {
                nextLevel();
            }
        } else if (state == 2) {
            countdownEnd();
        } else if (state == 6) {
            countdownExit();
        } else if (state == 3) {
            running = false;
            if (SplashScreen.auxScreen.runMode(5) == 15) {
                finished = true;
                roundOver = true;
            }
            running = true;
            state = 1;
        }
    }

    /**
     * True only when value lies strictly within radius of center.
     */
    private boolean isWithin(int value, int center, int radius) {
        if (value <= center - radius || value >= center + radius) {
            return false;
        }
        return true;
    }

    private void paintHud(Graphics g) throws Exception {
        int barHeight = 4;
        int barWidth = ScreenHost.width - 10;
        // The bar spans the screen width minus 10 and is centred horizontally.
        int barX = ScreenHost.centerX - barWidth / 2;
        int barY = 5;
        if (ScreenHost.height <= 130) {
            barY = 2;
        }
        // Fill is proportional to time left: with a 166-pixel bar and 750 of 1500 ticks, 83
        // pixels.
        int fill = (barWidth * timeLeft) / maxTime;
        // Below 255 ticks the target colour drifts a little on every repaint (red up, green and
        // blue down) as a warning.
        if (timeLeft < 255) {
            colorStep = 1;
            targetRed = AuxScreen.clampTo255(targetRed, colorStep);
            targetGreen = AuxScreen.clampTo255(targetGreen, -colorStep);
            targetBlue = AuxScreen.clampTo255(targetBlue, -(colorStep * 3));
        }
        if (state == 1) {
            if (!flashing) {
                // Each channel steps 15 toward its target and snaps once strictly within 7; green
                // from 8 to 133 goes 23, 38, ..., 128, then snaps to 133.
                if (isWithin(fadeRed, targetRed, 7)) {
                    fadeRed = targetRed;
                } else if (fadeRed < targetRed) {
                    fadeRed = AuxScreen.clampTo255(fadeRed, 15);
                } else {
                    fadeRed = AuxScreen.clampTo255(fadeRed, -15);
                }
                if (isWithin(fadeGreen, targetGreen, 7)) {
                    fadeGreen = targetGreen;
                } else if (fadeGreen < targetGreen) {
                    fadeGreen = AuxScreen.clampTo255(fadeGreen, 15);
                } else {
                    fadeGreen = AuxScreen.clampTo255(fadeGreen, -15);
                }
                if (isWithin(fadeBlue, targetBlue, 7)) {
                    fadeBlue = targetBlue;
                } else if (fadeBlue < targetBlue) {
                    fadeBlue = AuxScreen.clampTo255(fadeBlue, 15);
                } else {
                    fadeBlue = AuxScreen.clampTo255(fadeBlue, -15);
                }
            } else {
                // Flash toward red on a wrong answer to flag the lost time.
                if (isWithin(fadeRed, 255, 75)) {
                    fadeRed = 255;
                } else if (fadeRed < 255) {
                    fadeRed = AuxScreen.clampTo255(fadeRed, 150);
                } else {
                    fadeRed = AuxScreen.clampTo255(fadeRed, -150);
                }
                if (isWithin(fadeGreen, 0, 75)) {
                    fadeGreen = 0;
                } else if (fadeGreen < 0) {
                    fadeGreen = AuxScreen.clampTo255(fadeGreen, 150);
                } else {
                    fadeGreen = AuxScreen.clampTo255(fadeGreen, -150);
                }
                if (isWithin(fadeBlue, 255, 75)) {
                    fadeBlue = 0;
                } else if (fadeBlue < 0) {
                    fadeBlue = AuxScreen.clampTo255(fadeBlue, 150);
                } else {
                    fadeBlue = AuxScreen.clampTo255(fadeBlue, -150);
                }
                // The flash ends once the colour is pure red, after which it fades back toward the
                // target.
                if (fadeRed == 255 && fadeGreen == 0 && fadeBlue == 0) {
                    flashing = false;
                }
            }
        } else if (state == 8) {
            // During the bonus count the bar is drawn in a fixed colour.
            fadeRed = 255;
            fadeGreen = 204;
            fadeBlue = 0;
        }
        // Bar outline, fill and highlight lines.
        g.setColor(AuxScreen.clampTo255(targetRed, -60), AuxScreen.clampTo255(targetGreen, -60), AuxScreen.clampTo255(targetBlue, -60));
        g.fillRect(barX - 1, barY - 1, barWidth + 2, barHeight + 2);
        g.setColor(fadeRed, fadeGreen, fadeBlue);
        g.fillRect(barX, barY, fill, barHeight);
        g.setColor(AuxScreen.clampTo255(fadeRed, 30), AuxScreen.clampTo255(fadeGreen, 30), AuxScreen.clampTo255(fadeBlue, 30));
        g.fillRect(barX, barY + 1, fill, 1);
        g.setColor(AuxScreen.clampTo255(fadeRed, -30), AuxScreen.clampTo255(fadeGreen, -30), AuxScreen.clampTo255(fadeBlue, -30));
        g.fillRect(barX, barY + barHeight - 1, fill, 1);
        // Taller screens show the score under the bar (top-centre anchor); shorter ones show it at
        // the bottom edge (bottom-centre anchor).
        if (ScreenHost.height > 131) {
            Text.drawString(g, ScreenHost.centerX, barY + barHeight + 1, 17, SplashScreen.score + " " + Text.getText(28));
        } else {
            Text.drawString(g, ScreenHost.centerX, ScreenHost.height, 33, SplashScreen.score + " " + Text.getText(28));
        }
    }

    private void paintOverlay(Graphics g) throws Exception {
        paintHud(g);
    }

    private void paintBackground(Graphics g) {
        int tileWidth = marbleSprite.frameWidth(0);
        int tileHeight = marbleSprite.frameHeight(0);
        // One extra column and two extra rows make partial tiles cover the right and bottom edges.
        int cols = (ScreenHost.width / tileWidth) + 1;
        int rows = (ScreenHost.height / tileHeight) + 2;
        int x = 0;
        int y = 0;
        for (int i = 0; i < cols; i++) {
            y = 0;
            for (int j = 0; j < rows; j++) {
                // Anchor 20 is the top-left corner.
                marbleSprite.draw(g, 0, x, y, 20, 0);
                y += tileHeight;
            }
            x += tileWidth;
        }
    }

    public final void paint(Graphics g, boolean windowDirty) {
        try {
            if (this.state == 1 || this.state == 8) {
                paintBackground(g);
                // Both copies use frame 0; only the board copy gets the mist differences below.
                backgroundSprite.draw(g, 0, boardLeft, boardTop, 20, 0);
                backgroundSprite.draw(g, 0, sideLeft, sideTop, 20, 0);
                for (int i = 0; i < spotX[SplashScreen.level].length; i++) {
                    for (int j = 0; j < chosenSpots.length; j++) {
                        if (chosenSpots[j] != i) {
                            continue;
                        }
                        // Mist frame i is spot i's difference, drawn only for the three chosen
                        // spots.
                        mistSprite.draw(g, i, boardLeft + spotX[SplashScreen.level][i], boardTop + spotY[SplashScreen.level][i], 3, 0);
                    }
                }
                for (int i = 0; i < markers.length; i++) {
                    if (markers[i].state == 1) {
                        markers[i].paint(g, markerFrames[markers[i].frame], 3);
                    }
                    // Markers advance every frame, even idle ones; explosions below advance only
                    // while active.
                    markers[i].advance();
                }
                for (int i = 0; i < explosions.length; i++) {
                    if (explosions[i].state == 1) {
                        explosions[i].paint(g, explosionFrames[explosions[i].frame], 3);
                        explosions[i].advance();
                        // A finished explosion frees its slot for the next miss.
                        if (explosions[i].finished) {
                            explosions[i].state = 0;
                        }
                    }
                }
                cursor.paint(g);
                paintOverlay(g);
                // Anchor 36 puts frame 1 of the symbol sheet at the bottom-left corner.
                AuxScreen.symbolsSprite.draw(g, 1, 0, ScreenHost.height, 36, 0);
            } else if (this.state == 2) {
                // Out of time: full-screen panel with a message and an icon.
                g.setColor(14536377);
                g.fillRect(0, 0, ScreenHost.width, ScreenHost.height);
                Text.drawInt(g, ScreenHost.centerX, ScreenHost.centerY - 10, 17, 25);
                AuxScreen.symbolsSprite.draw(g, 2, ScreenHost.width, ScreenHost.height, 40, 0);
            } else if (this.state == 0) {
                // Draws loadedSteps of totalSteps while loading.
                AuxScreen.drawProgress(g, SplashScreen.loadedSteps, SplashScreen.totalSteps, true);
                Clock.sleep(200L);
            } else if (this.state == 6) {
                // End-of-game screen: title, final score and a blinking prompt.
                g.setColor(14536377);
                g.fillRect(0, 0, ScreenHost.width, ScreenHost.height);
                int marginX = ScreenHost.width / 6;
                Text.drawInt(g, ScreenHost.centerX, ScreenHost.centerY - 20, 3, 24);
                Text.drawString(g, ScreenHost.centerX, ScreenHost.centerY + 20, 17, SplashScreen.score + " " + Text.getText(28));
                // Toggles every 5 frames, about half a second at the 100 ms frame delay.
                if (frameCount % 5 == 0) {
                    blink = !blink;
                }
                if (blink) {
                    // Anchor 33 bottom-centres the prompt, a sixth of the screen width above the
                    // bottom.
                    Text.drawInt(g, ScreenHost.centerX, ScreenHost.height - marginX, 33, 10);
                }
            }
        } catch (Exception e) {
            // Drawing errors are printed and the frame is skipped rather than ending the loop.
            System.out.println("error en el paint scenery " + e);
            e.printStackTrace();
        }
    }

    private void clearDirections() {
        upHeld = false;
        downHeld = false;
        leftHeld = false;
        rightHeld = false;
    }

    protected final void keyPressed(int keyCode, int action) {
        // Keys act only during play; keyCode -5 or action 9 tests the cursor for a hit.
        if (state != 1) {
            return;
        } else if (keyCode == -5) {
            checkHit();
            return;
        }
        // Actions 1 to 8 set direction flags, 5 to 8 being the diagonals.
        switch (action) {
            case 1:
                upHeld = true;
                return;
            case 2:
                downHeld = true;
                return;
            case 3:
                leftHeld = true;
                return;
            case 4:
                rightHeld = true;
                return;
            case 5:
                upHeld = true;
                leftHeld = true;
                return;
            case 6:
                upHeld = true;
                rightHeld = true;
                return;
            case 7:
                downHeld = true;
                leftHeld = true;
                return;
            case 8:
                downHeld = true;
                rightHeld = true;
                return;
            case 9:
                checkHit();
                return;
            default:
                return;
        }
    }

    public final void keyReleased(int keyCode, int action) {
        // After the first 5 frames of the out-of-time or end screen, any key release closes the
        // screen.
        if ((state == 2 && endTimer < 15) || (state == 6 && exitTimer < 35)) {
            finished = true;
            roundOver = true;
        }
        if (state != 1) {
            return;
        }
        // Any key release during play stops the cursor before the flags are cleared.
        cursor.stopMove();
        // keyCode -6 opens the pause menu through state 3 on the next frame.
        if (keyCode == -6) {
            state = 3;
        }
        switch (action) {
            case 1:
                upHeld = false;
                return;
            case 2:
                downHeld = false;
                return;
            case 3:
                leftHeld = false;
                return;
            case 4:
                rightHeld = false;
                return;
            case 5:
                upHeld = false;
                leftHeld = false;
                return;
            case 6:
                upHeld = false;
                rightHeld = false;
                return;
            case 7:
                downHeld = false;
                leftHeld = false;
                return;
            case 8:
                downHeld = false;
                rightHeld = false;
                return;
            // An action equal to Canvas.KEY_NUM0 also opens the pause menu.
            case Canvas.KEY_NUM0:
                state = 3;
                return;
            default:
                return;
        }
    }
}

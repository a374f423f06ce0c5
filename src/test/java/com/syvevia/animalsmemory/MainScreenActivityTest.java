/*
 * Exercises MainScreenActivity end to end through a Play driver. Each test starts a fresh activity
 * and acts on it by taps at 800x1280 design coordinates, key presses and dialog buttons. It then
 * lets real time pass frame by frame until a condition on the activity's private fields holds.
 * Those fields are read and written by reflection, so the tests can watch page, score, attempts,
 * timer text and card layout without the activity exposing them. Helpers build on one another:
 * enter reaches the mode page, choose picks a difficulty, turn flips two cards and waits for the
 * result, and completeLevel matches every pair of the easy grid. Sounds, vibration and ads are
 * checked through Robolectric shadows and the interstitial's loaded flag.
 */
package com.syvevia.animalsmemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

/** One test a job of shared/JOBS.md, then the rules they rest on; driven as Play drives a player's steps. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenActivityTest {

    /**
     * Y positions, in design coordinates, of the three difficulty buttons on the mode page; choose
     * taps each one at x 400.
     */
    static final int EASY = 505, MEDIUM = 672, HARD = 833;

    /**
     * JUnit builds a new test object for each test, so each test gets its own Play and activity.
     */
    Play game = new Play();

    @Before
    public void start() {
        // Builds and resumes the activity and draws a first frame, so every test begins on the
        // landing page.
        game.start();
    }

    @After
    public void close() {
        // Pauses, stops and destroys the activity after each test.
        game.close();
    }

    /**
     * getDeclaredField looks only at the owner's runtime class, not its superclasses. A reflection
     * failure is rethrown as an AssertionError, so it counts as a test failure.
     */
    static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    Object field(String name) {
        return field(game.activity, name);
    }

    int number(String name) {
        // Unboxes any Number-typed field to int, so callers need not know whether it is declared
        // int, long or another numeric type.
        return ((Number) field(name)).intValue();
    }

    /**
     * The value must match the field's declared type after unboxing. Reflection will not widen an
     * Integer into a char field, which is why the tests pass (char) 2 for seconds.
     */
    void set(String name, Object value) {
        try {
            Field field = MainScreenActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(game.activity, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    ShadowSoundPool sounds() {
        // Reaches the SoundPool held inside the activity's customPlayer, so playbacks can be
        // checked by raw resource id.
        return shadowOf((SoundPool) field(field("customPlayer"), "soundPool"));
    }

    InterstitialAd interstitial() {
        return (InterstitialAd) field("interstitial");
    }

    /** Asserts that the page drawn is the given background, read where no button or card lies. */
    void showing(int page) {
        int expected = BitmapFactory.decodeResource(game.activity.getResources(), page).getPixel(50, 1250);
        // The same design point is scaled to the screen bitmap's size; on a 400x640 screen,
        // (50,1250) becomes (25,625).
        assertEquals(expected, game.screen.getPixel(50 * game.screen.getWidth() / 800, 1250 * game.screen.getHeight() / 1280));
    }

    void enter() {
        game.tap(400, 700);
        // displayState 1 is the mode page.
        game.until("mode page", () -> number("displayState") == 1);
    }

    void choose(int y) {
        game.tap(400, y);
        // displayState 2 is the game page.
        game.until("game page", () -> number("displayState") == 2);
    }

    /** The n-th cell (0 or 1) that holds the given image. */
    int cell(int image, int n) {
        @SuppressWarnings("unchecked")
        List<Integer> images = (List<Integer>) field("imageDisplayIndices");
        // Relies on each image filling exactly two cells: indexOf finds the first and lastIndexOf
        // the second. An image not on the grid gives -1.
        return n == 0 ? images.indexOf(image) : images.lastIndexOf(image);
    }

    void tapCell(int cell) {
        @SuppressWarnings("unchecked")
        RectF rect = ((List<RectF>) field("listOfRectangles")).get(cell);
        game.tap(rect.centerX(), rect.centerY());
    }

    /** Turns two cards as a player does and waits until the game has resolved them. */
    void turn(int first, int second) {
        tapCell(first);
        // The tests treat animationCounter reaching 8 as the first card having turned up, and only
        // then tap the second.
        game.until("first card up", () -> number("animationCounter") >= 8);
        tapCell(second);
        // clickAttemptsCounter returning to 0 means both cards were resolved, either matched or
        // turned back. The extra 100 ms lets the screen settle before the next tap.
        game.until("cards resolved", () -> number("clickAttemptsCounter") == 0);
        game.run(100);
    }

    void findPair(int image) {
        turn(cell(image, 0), cell(image, 1));
    }

    void completeLevel() {
        // Images 0 to 2 fill the six cells of the easy grid, so this completes a level only there.
        for (int image = 0; image < 3; image++)
            findPair(image);
        game.until("dialog", () -> game.dialog() != null);
    }

    void nextRun(String button) {
        game.press(button);
        // levelScoreRemaining back at 3 marks a fresh run with three pairs to find.
        game.until("new run", () -> number("levelScoreRemaining") == 3);
        game.run(200);
    }

    @Test
    public void startShowsLandingPageAndAsksForAds() {
        assertEquals(0, number("displayState"));
        showing(R.drawable.landing_page_memory);
        // The banner gets a ColorDrawable background once loadAd has been called on it.
        assertTrue(game.activity.findViewById(R.id.adView_FlagsPuzzle).getBackground() instanceof ColorDrawable);
        assertTrue(interstitial().isLoaded());
    }

    @Test
    public void enterOpensModePageOnlyFromItsButton() {
        // A tap away from the enter button must neither change the page nor play the button beep.
        game.tap(100, 100);
        game.run(600);
        assertEquals(0, number("displayState"));
        assertFalse(sounds().wasResourcePlayed(R.raw.beep9));

        game.tap(400, 700);
        assertTrue(sounds().wasResourcePlayed(R.raw.beep9));
        assertTrue(game.activity.bEnterButtonClicked);
        // The beep and bEnterButtonClicked come at once, but the page switch happens only on a
        // later frame.
        assertEquals(0, number("displayState"));
        game.until("mode page", () -> number("displayState") == 1);
        game.run(50);
        showing(R.drawable.mode_page);
    }

    @Test
    public void eachDifficultyOpensItsGrid() {
        enter();
        // y 590 falls between the easy and medium buttons, so nothing is chosen, and the enter
        // flag is found cleared.
        game.tap(400, 590);
        game.run(600);
        assertEquals(1, number("displayState"));
        assertFalse(game.activity.bEnterButtonClicked);

        // Each row holds the button y, the cell count and the level count; easy gives 6 cells and
        // 10 levels, hard 20 cells and 3 levels.
        int[][] grids = {{EASY, 6, 10}, {MEDIUM, 12, 5}, {HARD, 20, 3}};
        String[] times = {"00:30", "01:00", "01:20"};
        for (int d = 0; d < 3; d++) {
            sounds().clearPlayed();
            choose(grids[d][0]);
            assertTrue(sounds().wasResourcePlayed(R.raw.beep9));
            assertEquals(grids[d][1], ((List<?>) field("listOfRectangles")).size());
            assertEquals(times[d], game.activity.sTime);
            assertEquals(grids[d][2], number("totalNumberOfLevels"));
            assertEquals(0, number("score"));
            assertEquals(0, number("attempts"));
            for (int i = 0; i < grids[d][1]; i++)
                assertEquals(0, game.activity.imageRectExcludeIndices[i]);
            game.run(50);
            showing(R.drawable.game_page);
            // (750,1200) is the home icon, which returns to the mode page for the next difficulty.
            game.tap(750, 1200);
            game.until("mode page", () -> number("displayState") == 1);
        }
    }

    @Test
    public void turningCardsScoresPairsAndTurnsMissesBack() {
        enter();
        choose(EASY);
        int a = cell(0, 0), b = cell(0, 1);
        tapCell(a);
        assertTrue(sounds().wasResourcePlayed(R.raw.beep0));
        // The first card beeps at once but adds no attempt; attempts count pairs of turned cards.
        assertEquals(0, number("attempts"));
        game.until("first card up", () -> number("animationCounter") >= 8);
        tapCell(b);
        game.until("pair found", () -> number("score") == 10);
        assertEquals(10, number("score"));
        assertEquals(1, number("attempts"));
        // 1000 marks a matched cell. A match also plays beep1 and vibrates for 300 ms.
        assertEquals(1000, game.activity.imageRectExcludeIndices[a]);
        assertEquals(1000, game.activity.imageRectExcludeIndices[b]);
        assertTrue(sounds().wasResourcePlayed(R.raw.beep1));
        assertEquals(300, shadowOf((Vibrator) game.activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // Cells of two different images make a miss. Afterwards both hold a value strictly between
        // 0 and 1000: seen but not matched.
        int c = cell(1, 0), d = cell(2, 0);
        turn(c, d);
        assertEquals(2, number("attempts"));
        for (int i : new int[] {c, d})
            assertTrue(game.activity.imageRectExcludeIndices[i] > 0 && game.activity.imageRectExcludeIndices[i] < 1000);
    }

    @Test
    public void countdownStopsWhilePaused() {
        enter();
        choose(EASY);
        game.until("a second gone", () -> "00:29".equals(game.activity.sTime));
        // The clock is paused right after the first tick from 00:30; 2.5 s paused must leave the
        // text at 00:29.
        game.controller.pause();
        game.run(2500);
        assertEquals("00:29", game.activity.sTime);
        game.controller.resume();
        game.until("time running again", () -> "00:28".equals(game.activity.sTime));
    }

    @Test
    public void timeUpOffersReplayAndMainMenu() {
        enter();
        choose(EASY);
        findPair(0);
        set("seconds", (char) 2);
        game.until("time up", () -> game.dialog() != null);
        assertEquals("00:00", game.activity.sTime);
        assertEquals("Your time is finished!.", shadowOf(game.dialog()).getTitle());
        game.press("Replay");
        // Replay restarts the same level with the clock back at 00:30, score and attempts at zero
        // and three pairs to find.
        game.until("level again", () -> "00:30".equals(game.activity.sTime));
        game.run(200);
        assertEquals(0, number("score"));
        assertEquals(0, number("attempts"));
        assertEquals(3, number("levelScoreRemaining"));

        set("seconds", (char) 2);
        game.until("time up", () -> game.dialog() != null);
        game.press("Main Menu");
        game.until("mode page", () -> number("displayState") == 1);
    }

    @Test
    public void levelCompleteOffersReplayAndNextLevelWhichWrapsAfterTheLast() {
        enter();
        choose(EASY);
        completeLevel();
        assertEquals("Level Complete!", shadowOf(game.dialog()).getTitle());
        // Replay keeps level 0 and turns all six cards face down again.
        nextRun("Replay");
        assertEquals(0, number("currentGameLevel"));
        assertEquals(0, number("score"));
        for (int i = 0; i < 6; i++)
            assertEquals(0, game.activity.imageRectExcludeIndices[i]);

        completeLevel();
        nextRun("Next Level");
        assertEquals(1, number("currentGameLevel"));
        assertEquals(0, number("score"));

        set("currentGameLevel", 9);
        completeLevel();
        nextRun("Next Level");
        assertEquals(0, number("currentGameLevel"));
    }

    @Test
    public void homeIconReturnsToModePage() {
        enter();
        choose(EASY);
        sounds().clearPlayed();
        game.tap(750, 1200);
        assertTrue(sounds().wasResourcePlayed(R.raw.beep9));
        game.until("mode page", () -> number("displayState") == 1);
        game.run(50);
        showing(R.drawable.mode_page);
    }

    @Test
    public void backKeyLeavesGameOnSecondPressAndClosesOtherPages() throws InterruptedException {
        // Uses a separate Play on the landing page: back there finishes the activity, and after
        // close the game loop thread must end within a second.
        Play landing = new Play();
        landing.start();
        landing.key(KeyEvent.KEYCODE_BACK);
        assertTrue(landing.activity.isFinishing());
        landing.close();
        Thread loop = (Thread) field(landing.activity, "backgroundThread");
        loop.join(1000);
        assertFalse("the game loop outlives its activity", loop.isAlive());

        enter();
        choose(EASY);
        // On the game page the first back keeps displayState at 2, the second goes to the mode
        // page, and back on the mode page finishes the activity.
        game.key(KeyEvent.KEYCODE_BACK);
        game.run(300);
        assertEquals(2, number("displayState"));
        game.key(KeyEvent.KEYCODE_BACK);
        game.until("mode page", () -> number("displayState") == 1);
        assertFalse(game.activity.isFinishing());
        game.key(KeyEvent.KEYCODE_BACK);
        assertTrue(game.activity.isFinishing());
    }

    @Test
    public void volumeKeysSetTheVolumeSoundsPlayAt() {
        AudioManager audio = (AudioManager) game.activity.getSystemService(Context.AUDIO_SERVICE);
        // The stream volume is set just before each volume key, and the following beep must play
        // at exactly that level: 5 for the enter beep, 2 for the difficulty beep.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        game.key(KeyEvent.KEYCODE_VOLUME_UP);
        enter();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        game.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        choose(EASY);
        List<ShadowSoundPool.Playback> beeps = sounds().getResourcePlaybacks(R.raw.beep9);
        assertEquals(5f, beeps.get(0).leftVolume, 0);
        assertEquals(2f, beeps.get(1).leftVolume, 0);
    }

    @Test
    public void interstitialIsShownWhenLoadedElseAskedFor() {
        enter();
        choose(EASY);
        assertTrue(interstitial().isLoaded());
        // Back on the game page shows the loaded interstitial, which uses it up. A later back with
        // none loaded asks for a new one, so isLoaded is true again at the end.
        game.key(KeyEvent.KEYCODE_BACK);
        assertFalse(interstitial().isLoaded());
        game.key(KeyEvent.KEYCODE_BACK);
        game.until("mode page", () -> number("displayState") == 1);
        choose(EASY);
        game.key(KeyEvent.KEYCODE_BACK);
        assertTrue(interstitial().isLoaded());
    }

    @Test
    public void missCostsTheSecondCardsCountCappedAtTenAndNeverTheWholeScore() {
        enter();
        choose(MEDIUM);
        findPair(0);
        findPair(1);
        assertEquals(20, number("score"));
        int[] seen = game.activity.imageRectExcludeIndices;

        // seen is the activity's own array, so writing 12 into it changes the game state directly.
        seen[cell(2, 0)] = 12;
        turn(cell(2, 0), cell(3, 0));
        // This miss costs nothing because the second card, cell(3,0), still had count 0.
        assertEquals("a card never turned before cost points", 20, number("score"));

        seen[cell(4, 0)] = 12;
        turn(cell(5, 0), cell(4, 0));
        // Here the second card has 12; the cost is capped at 10, taking 20 to 10.
        assertEquals(10, number("score"));

        turn(cell(5, 0), cell(4, 0));
        // Taking 10 more would empty the score, so it stays at 10.
        assertEquals(10, number("score"));
    }

    @Test
    public void tapsOnMatchedCardsOnNothingAndWhileTwoCardsAreUpAreIgnored() {
        enter();
        choose(EASY);
        // (400,1200) lies outside every card, so no card is counted.
        game.tap(400, 1200);
        assertEquals(0, number("clickAttemptsCounter"));
        findPair(0);
        // A matched card ignores taps.
        tapCell(cell(0, 0));
        assertEquals(0, number("clickAttemptsCounter"));

        tapCell(cell(1, 0));
        tapCell(cell(2, 0));
        // A third tap while two unmatched cards are up is ignored: the counter stays 2,
        // secondClickIndex stays on the second card, and only one attempt is added.
        tapCell(cell(1, 1));
        assertEquals(2, number("clickAttemptsCounter"));
        assertEquals(cell(2, 0), number("secondClickIndex"));
        assertEquals(2, number("attempts"));
    }
}

/*
 * Drives MainScreenActivity under Robolectric the way a device would. Every input helper
 * dispatches its event and then runs one frame, so the effect is rendered before the caller
 * inspects screen. A frame pairs a 10 ms idle of the main looper with a 10 ms real sleep, so
 * main-thread callbacks and the game loop thread advance together. run and until repeat frames for
 * a span of time or until a condition holds, and until fails after 20 s. start must be called
 * before any other method, since it fills controller, activity and view. MainScreenActivityTest
 * reuses these helpers, while play turns a list of steps into PNG snapshots.
 */
package com.syvevia.animalsmemory;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Plays MainScreenActivity on Robolectric, doing a device's part: it lets the game loop run in
 * real time, runs the main looper and draws the game's view whenever it has been invalidated.
 * Steps come from -Dsteps, separated by ';': tap X Y (800x1280 design coordinates), back, volup,
 * voldown, press TEXT (a showing dialog's button), pause, resume, wait MS. After each step the
 * screen goes to target/play-N.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

    ActivityController<MainScreenActivity> controller;
    MainScreenActivity activity;
    /**
     * The game's own view, the first child of frameLayout2; taps go to it and it is what gets
     * drawn.
     */
    View view;
    /**
     * Last drawn frame; null until start's first frame.
     */
    Bitmap screen;

    void start() {
        controller = Robolectric.buildActivity(MainScreenActivity.class).setup();
        activity = controller.get();
        view = ((FrameLayout) activity.findViewById(R.id.frameLayout2)).getChildAt(0);
        frame();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /** One frame of about 10 ms: the main looper runs, and an invalidated view is drawn. */
    void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // Draws on the first frame and afterwards only when the view has been invalidated. The
        // bitmap takes the view's current size each time.
        if (screen == null || view.isDirty()) {
            screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(screen));
        }
        try {
            // The real sleep gives the game loop's own thread time to run; idling the looper
            // advances only main-thread work.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        // do-while always runs at least one frame, even for 0 ms.
        do {
            frame();
        } while (System.currentTimeMillis() < end);
    }

    void until(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before each frame, so one that already holds returns without a
        // frame.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            frame();
        }
    }

    void tap(float x, float y) {
        // Scales design coordinates to the view; on a 400x640 view, tap(400,700) lands at
        // (200,350). Down then up at the same point forms one tap.
        float px = x * view.getWidth() / 800f, py = y * view.getHeight() / 1280f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px, py, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, px, py, 0));
        frame();
    }

    void key(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frame();
    }

    AlertDialog dialog() {
        // Only the most recently created dialog counts, and only while it is showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    void press(String text) {
        // Tries the positive button, then the negative; neutral buttons are not searched. A dialog
        // must be showing.
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog().getButton(which);
            if (button.getText().toString().equals(text)) {
                button.performClick();
                frame();
                return;
            }
        }
        fail("no button " + text);
    }

    void step(String step) {
        // Splits once into command and rest, so press keeps spaces in the button text: "press Main
        // Menu" gives "Main Menu".
        String[] word = step.split(" ", 2);
        switch (word[0]) {
            case "tap": String[] xy = word[1].split(" "); tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])); break;
            case "back": key(KeyEvent.KEYCODE_BACK); break;
            case "volup": key(KeyEvent.KEYCODE_VOLUME_UP); break;
            case "voldown": key(KeyEvent.KEYCODE_VOLUME_DOWN); break;
            case "press": press(word[1]); break;
            case "pause": controller.pause(); break;
            case "resume": controller.resume(); break;
            case "wait": run(Long.parseLong(word[1])); break;
            default: fail("unknown step " + step);
        }
    }

    @Test
    public void play() throws IOException {
        start();
        // The leading "start" entry makes snapshot 0 the landing page, and the n > 0 guard keeps
        // it from being run as a step. Empty entries, such as one after a trailing ';', still
        // write a snapshot.
        String[] steps = ("start;" + System.getProperty("steps", "")).split(";");
        for (int n = 0; n < steps.length; n++) {
            String step = steps[n].trim();
            if (n > 0 && !step.isEmpty())
                step(step);
            String file = "target/play-" + n + ".png";
            try (FileOutputStream out = new FileOutputStream(file)) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            AlertDialog dialog = dialog();
            // Prints each step with its file, whether the activity is finishing, and a showing
            // dialog's title and both button labels.
            System.out.println(step + " -> " + file + (activity.isFinishing() ? " (activity closed)" : "")
                    + (dialog == null ? "" : " dialog \"" + shadowOf(dialog).getTitle() + "\": "
                    + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + " | "
                    + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText()));
        }
    }
}

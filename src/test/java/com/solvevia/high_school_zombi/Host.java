/*
 * Lets tests launch the game through splash_screen the way the launcher does, then play it as a
 * player would. It steps the main looper, scrolls to chat rows, taps left or right, types the safe
 * code, and reads the app's files. toStop is the central loop: it idles in 500 ms steps until the
 * last line is an open choice, the safe prompt, a death, or the wait flag. play repeats it for a
 * string of L and R taps.
 */
package com.solvevia.high_school_zombi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the app on Robolectric as the system does, and plays it as a player would. */
public class Host {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher starts splash_screen; after its 3 s it starts MainActivity, which the system then creates. */
    static ActivityController<MainActivity> launch() throws InterruptedException {
        // Every media source reports 360,000,000 ms (100 hours), so the looping music never ends
        // during a test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(360_000_000, 0));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        splash_screen splash = Robolectric.buildActivity(splash_screen.class, launcher).setup().get();
        Intent next = null;
        // Sleeps in real time, up to 100 times 100 ms, until splash has started its next activity
        // and is finishing. The intent is taken only once, because getNextStartedActivity removes
        // it from the queue.
        for (int i = 0; i < 100 && !(next != null && splash.isFinishing()); i++) {
            Thread.sleep(100);
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        if (next == null || !splash.isFinishing()) {
            fail("splash_screen did not open MainActivity");
        }
        // MainActivity is built from the exact intent splash started, and setup runs it through
        // create, start and resume.
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The chat row at this position, scrolled into view. */
    static View row(MainActivity activity, int position) {
        ListView lv = activity.getLv();
        lv.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // setSelection plus an idle lays the row out. getChildAt needs the position relative to
        // the first visible row, so position 40 with row 35 first visible is child 5.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    static String last(MainActivity activity) {
        List<String> chat = activity.playGroundMain.result;
        return chat.isEmpty() ? "" : chat.get(chat.size() - 1);
    }

    static View lastRow(MainActivity activity) {
        return row(activity, activity.playGroundMain.result.size() - 1);
    }

    /**
     * A choice line holds "&" and stays open until "l" or "r" is appended. "Что
     * делать?&Бежать&Ждать" waits; "…Ждатьr" does not.
     */
    static boolean waiting(String line) {
        return line.contains("&") && !line.endsWith("l") && !line.endsWith("r");
    }

    /** Plays on to the next stop: a choice or an ending, the safe code, a death or the partner's leave. */
    static String toStop(MainActivity activity) {
        // Gives up after 1000 rounds of 500 ms, 500 s of looper time, and reports the last line.
        // timeBoolean.txt "1" counts as a stop because no more lines come while the game waits.
        for (int i = 0; i < 1000; i++) {
            String last = last(activity);
            if (waiting(last) || last.equals("6<ответ>") || last.contains("<погиб>") || read("timeBoolean.txt").equals("1")) {
                return last;
            }
            idle(500);
        }
        throw new AssertionError("the chat stopped at " + last(activity));
    }

    static void answer(MainActivity activity, String text) {
        ((EditText) lastRow(activity).findViewById(R.id.editText)).setText(text);
        // The row is looked up again after setText. The 1 s idle lets the reply or the toast
        // appear.
        lastRow(activity).findViewById(R.id.ok).performClick();
        idle(1000);
    }

    /** Taps L or R at each choice in turn, answering the safe code, then plays on to the next stop. */
    static String play(MainActivity activity, String choices) {
        for (char c : choices.toCharArray()) {
            // Safe prompts are answered with "нос" before each tap, so a choices string counts
            // only real choices.
            while (toStop(activity).equals("6<ответ>")) {
                answer(activity, "нос");
            }
            if (!waiting(last(activity))) {
                fail("no choice to make: " + last(activity));
            }
            lastRow(activity).findViewById(c == 'L' ? R.id.left : R.id.right).performClick();
        }
        return toStop(activity);
    }

    /** The menu's row of this name, the menu shown first. */
    static View menuRow(MainActivity activity, String name) {
        ListView menu = (ListView) activity.findViewById(R.id.menu_list);
        // The menu is opened first when hidden, so its rows are laid out before the search.
        if (menu.getVisibility() != View.VISIBLE) {
            activity.findViewById(R.id.menu_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Only laid-out children are searched, matched on the exact music_txt label.
            if (((TextView) menu.getChildAt(i).findViewById(R.id.music_txt)).getText().toString().equals(name)) {
                return menu.getChildAt(i);
            }
        }
        throw new AssertionError("no menu row " + name);
    }

    static String read(String name) {
        try {
            // Returns the whole file as UTF-8, or "" for a missing file, so tests can compare
            // without checking that it exists.
            return new String(Files.readAllBytes(new File(app().getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }
}

/*
 * Checks how a new game starts and how a restart resumes. On a new game, playGroundMain.result
 * fills line by line from containerMain[0].textArray, with a load indicator on the newest row.
 * Host.toStop then plays to the end of the container, after which the chat and the files
 * myText.txt, lastCont.txt and lastLine.txt must all match the story. The restart test launches
 * three activities on the same app files to show that the saved chat comes back and play moves on
 * to the next container.
 */
package com.solvevia.high_school_zombi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensANewGameThatPlaysLineByLineAndSaves() throws Exception {
        MainActivity activity = Host.launch().get();
        List<String> chat = activity.playGroundMain.result;
        List<String> story = activity.containerMain[0].textArray;
        assertEquals("0\r\n0\r\n0\r\n0\r\n0\r\n0\r\n0\r\n", Host.read("bonus.txt"));
        assertTrue(chat.isEmpty());

        // At 700 ms only the first story line is in the chat and the last row shows its load
        // indicator; 50 ms later there is still just one line.
        Host.idle(700);
        assertEquals(story.subList(0, 1), chat);
        assertEquals(View.VISIBLE, Host.lastRow(activity).findViewById(R.id.load).getVisibility());
        Host.idle(50);
        assertEquals(1, chat.size());

        Host.toStop(activity);
        // Once play has stopped, the indicator on row 0 is gone.
        assertEquals(View.GONE, Host.row(activity, 0).findViewById(R.id.load).getVisibility());
        assertEquals(story, chat);
        assertEquals(String.join("\r\n", story), Host.read("myText.txt"));
        assertEquals("0", Host.read("lastCont.txt"));
        // Holds the index of the last line shown: for a six-line story it would be "5".
        assertEquals(String.valueOf(story.size() - 1), Host.read("lastLine.txt"));

        // After row 0 has been brought up, the down button appears; clicking it must scroll back
        // to the last chat item and hide the button again.
        Host.lastRow(activity).findViewById(R.id.left).performClick();
        Host.idle(3000);
        Host.row(activity, 0);
        Host.idle(3000);
        assertEquals(View.VISIBLE, activity.getDown().getVisibility());
        activity.getDown().performClick();
        Host.idle(3000);
        assertEquals(chat.size() - 1, activity.getLv().getLastVisiblePosition());
        assertEquals(View.GONE, activity.getDown().getVisibility());
    }

    @Test
    public void aRestartShowsTheSavedChatAndGoesOnFromWhereItStopped() throws Exception {
        ActivityController<MainActivity> first = Host.launch();
        Host.idle(1000);
        // Copied, because the first activity is destroyed before the comparison.
        List<String> before = new ArrayList<>(first.get().playGroundMain.result);
        first.pause().stop().destroy();

        MainActivity again = Host.launch().get();
        assertEquals(before, again.playGroundMain.result);
        Host.toStop(again);
        // The second launch plays the rest of container 0, so its chat then equals the full story.
        assertEquals(again.containerMain[0].textArray, again.playGroundMain.result);
        again.finish();

        MainActivity atChoice = Host.launch().get();
        Host.idle(1000);
        assertEquals(again.playGroundMain.result, atChoice.playGroundMain.result);
        // Choosing "R" at the saved choice moves play to container 2, which is written to
        // lastCont.txt.
        Host.play(atChoice, "R");
        assertEquals("2", Host.read("lastCont.txt"));
    }
}

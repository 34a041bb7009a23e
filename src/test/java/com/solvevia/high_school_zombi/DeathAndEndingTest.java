/*
 * Plays the story with fast mode on through its deaths and endings and checks the two rewind
 * paths. One is the death popup's button; the other is back_reverse after a relaunch. Both must
 * bring chat and save back to the checkpoint choice. The fourth achievement stays at 0 once the
 * player has died, and the endings show the end dialog, switch to the second story, and then clear
 * the save for a new game. chatAt takes a snapshot at a choice, rewound compares against it, and
 * playsWhole proves the next left tap plays a full child.
 */
package com.solvevia.high_school_zombi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeathAndEndingTest {

    @Before // fast mode on, as writeFastMode stores it: no wait at 29
    public void fastMode() throws Exception {
        // Written before launch, because MainActivity reads fastMode.txt only in onCreate.
        Files.write(new File(Host.app().getFilesDir(), "fastMode.txt").toPath(), "true".getBytes());
    }

    @Test
    public void deathPopUpRewindsToTheCheckpointChoice() throws Exception {
        MainActivity a = Host.launch().get();
        List<String> at23 = chatAt(a, "LLLLLLLLLL");
        assertEquals("<погиб>", Host.play(a, "R"));
        assertEquals("Собеседник погиб!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, a.interstitialAd.getShownCount());
        assertEquals("3", Host.read("death_times.txt"));
        Dialog death = ShadowDialog.getLatestDialog();
        assertTrue(death.isShowing());
        // Drawing the death row a second time must not show a second death dialog.
        assertEquals(1, shownOnceRedrawn(a, R.id.death_pop_btn));
        death.findViewById(R.id.death_pop_btn).performClick();
        assertEquals("23/5", Host.read("preLast.txt"));
        rewound(a, at23);
        playsWhole(a, 25);
    }

    @Test
    public void afterARestartAtADeathBackReverseRewinds() throws Exception {
        ActivityController<MainActivity> c = Host.launch();
        List<String> at24 = chatAt(c.get(), "RRLLLLLRR"); // 0-2-6-7-9-11-13-17-20-24
        Host.play(c.get(), "R");
        List<String> dead = new ArrayList<>(c.get().playGroundMain.result);
        // Destroying and relaunching tests the saved state alone. The new activity reloads the
        // chat ending on the death line, and its row offers back_reverse.
        c.pause().stop().destroy();
        MainActivity a = Host.launch().get();
        // Ten seconds of idling give any resumed play time to run, and the chat must still match
        // the dead one.
        Host.idle(10000);
        assertEquals(dead, a.playGroundMain.result);
        View back = Host.lastRow(a).findViewById(R.id.back_reverse);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        rewound(a, at24);
        playsWhole(a, 25);
    }

    @Test
    public void eachDeathRewindsToItsCheckpointAndCostsTheNoDeathBonus() throws Exception {
        MainActivity a = Host.launch().get();
        // Each leg holds the choices that reach a checkpoint, the choices from there to a death,
        // the expected death line, and the container the rewind saves. Legs carry on from the
        // previous rewind, so the third leg's empty prefix starts at the second leg's checkpoint.
        String[][] legs = {{"LLLLLLLLLLLL", "R", "<погиб>1", "27"}, {"LLLLLLLLL", "LL", "<погиб>2", "51"}, {"", "LR", "<погиб>3", "51"}};
        for (String[] leg : legs) {
            List<String> atChoice = chatAt(a, leg[0]);
            assertEquals(leg[2], Host.play(a, leg[1]));
            ShadowDialog.getLatestDialog().findViewById(R.id.death_pop_btn).performClick();
            rewound(a, atChoice);
            assertEquals(leg[3], Host.read("lastCont.txt"));
        }
        assertEquals("6<Удачи>&Конец&Конец", Host.play(a, "RL"));
        // After any death the fourth bonus line stays "0"; the death-free run below sets it to
        // "1".
        assertEquals("0", Host.read("bonus.txt").split("\r\n")[3]);
    }

    @Test
    public void endingsOpenTheSecondStoryAndThenANewGame() throws Exception {
        ActivityController<MainActivity> c = Host.launch();
        List<String> at13 = chatAt(c.get(), "LLLLLL");
        // Fifteen lefts, then a right and a left, reach the first story's end without dying.
        Host.play(c.get(), "L".repeat(15) + "RL");
        assertEquals("1", Host.read("bonus.txt").split("\r\n")[3]);
        Dialog end = end(R.string.e_start_a, R.string.end_first, R.string.serii);
        // Redrawing the ending row must not open a second end dialog.
        assertEquals(1, shownOnceRedrawn(c.get(), R.id.restart));
        end.findViewById(R.id.rate_end_btn).performClick();
        // The rate button opens a market: URI with the app's package id.
        assertEquals("market://details?id=com.solvevia.high_school_zombi",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Read before restart, because restart moves the container=line it holds into lastCont.txt
        // and lastLine.txt and cuts myText.txt back to the container 13 choice.
        String second = Host.read("secondDeath.txt");
        exit(end);
        assertEquals("1", Host.read("endOfGame.txt"));
        assertEquals(String.join("\r\n", at13), Host.read("myText.txt"));
        assertEquals(second, Host.read("lastCont.txt") + "=" + Host.read("lastLine.txt"));
        c.pause().stop().destroy();

        c = Host.launch();
        MainActivity a = c.get();
        assertTrue(a.second_story);
        assertEquals(story(R.raw.mainsecond, 4), a.containerMain[17].textArray);
        Host.idle(5000);
        // The chat reloads as the container 13 choice and is waiting there, so the left tap plays
        // child 17 from the second story.
        assertEquals(at13, a.playGroundMain.result);
        playsWhole(a, 17);
        assertEquals(second, Host.read("secondDeath.txt"));
        assertEquals("6<Конец первой серии>&Да&Да", Host.play(a, "L".repeat(14) + "RL"));
        exit(end(R.string.e_start_a_2, R.string.end_first_2, R.string.serii_2));
        // The second ending deletes the save and endOfGame.txt, so the next launch is a new game
        // in the first story.
        for (String f : new String[] {"myText.txt", "lastCont.txt", "endOfGame.txt"}) {
            assertFalse(f, new File(Host.app().getFilesDir(), f).exists());
        }
        c.pause().stop().destroy();

        a = Host.launch().get();
        assertFalse(a.second_story);
        Host.idle(700);
        assertEquals(story(R.raw.main, 0).subList(0, 1), a.playGroundMain.result);
    }

    private static List<String> chatAt(MainActivity a, String choices) {
        // The stop must be an open choice, or the snapshot would not be a checkpoint.
        assertTrue(Host.waiting(Host.play(a, choices)));
        return new ArrayList<>(a.playGroundMain.result);
    }

    /** Chat and save are back at the checkpoint's choice line, without its letter, waiting again. */
    private static void rewound(MainActivity a, List<String> atChoice) {
        assertEquals(atChoice, a.playGroundMain.result);
        assertEquals(String.join("\r\n", atChoice), Host.read("myText.txt"));
        // preLast.txt joins with "/" what the live save keeps in two files; for example, "23/5"
        // needs lastCont.txt "23" and lastLine.txt "5".
        assertEquals(Host.read("preLast.txt"), Host.read("lastCont.txt") + "/" + Host.read("lastLine.txt"));
    }

    /** Tapping left plays the whole left child, from its first line. */
    private static void playsWhole(MainActivity a, int child) {
        int before = a.playGroundMain.result.size();
        Host.play(a, "L");
        List<String> chat = a.playGroundMain.result;
        // Only the lines added after the tap are compared, so the child must play from its first
        // line to its last.
        assertEquals(a.containerMain[child].textArray, chat.subList(before, chat.size()));
        assertEquals(String.valueOf(child), Host.read("lastCont.txt"));
    }

    private static Dialog end(int... texts) {
        Host.idle(100);
        Dialog end = ShadowDialog.getLatestDialog();
        assertTrue(end.isShowing());
        int[] ids = {R.id.restart, R.id.end_txt, R.id.end_txt_2};
        for (int i = 0; i < 3; i++) {
            // Expected strings go in the order restart button, end_txt, end_txt_2.
            assertEquals(Host.app().getString(texts[i]), ((TextView) end.findViewById(ids[i])).getText().toString());
        }
        return end;
    }

    /** How many dialogs holding this view have been shown, once the chat's last row has been drawn twice. */
    private static long shownOnceRedrawn(MainActivity a, int id) {
        Host.lastRow(a);
        a.playGroundMain.notifyDataSetChanged();
        Host.idle(100);
        // lastRow draws the row once, and notifyDataSetChanged with an idle draws it again.
        // Counting every shown dialog that holds the view catches a duplicate popup from the
        // redraw.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(id) != null).count();
    }

    /** Taps restart, stopping the System.exit that ends it. */
    private static void exit(Dialog end) {
        // Any exit call throws instead of ending the test JVM. checkPermission is emptied so every
        // other check passes, and the manager is removed in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission p) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            end.findViewById(R.id.restart).performClick();
            fail("restart did not exit");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
    }

    private static List<String> story(int raw, int line) {
        // Skips line lines of the raw resource, counting from 0, and splits the next one on "#",
        // the form textArray takes.
        Scanner s = new Scanner(Host.app().getResources().openRawResource(raw), "UTF-8");
        for (int i = 0; i < line; i++) {
            s.nextLine();
        }
        return Arrays.asList(s.nextLine().split("#"));
    }
}

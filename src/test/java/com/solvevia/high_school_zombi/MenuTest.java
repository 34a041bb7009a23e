/*
 * Checks the side menu on a launched game. It covers the music toggle and its saved setting across
 * a relaunch, the authors dialog with its ad, and the rate, social and other-games links,
 * including the web fallback. It also checks that the achievements dialog lists seven items built
 * from bonus.txt.
 */
package com.solvevia.high_school_zombi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void musicIsSwitchedFromTheMenuAndTheSettingKeptForTheNextStart() throws Exception {
        ActivityController<MainActivity> first = Host.launch();
        MainActivity activity = first.get();
        // No music.txt exists on a fresh start, so music starts looping.
        assertTrue(activity.music.isPlaying() && activity.music.isLooping());
        Host.menuRow(activity, "Музыка").performClick();
        // The music row stops playback and swaps icon 0 to music_off.
        assertFalse(activity.music.isPlaying());
        assertEquals(R.drawable.music_off, (int) activity.menuAdapter.image.get(0));
        first.pause().stop().destroy();

        MainActivity again = Host.launch().get();
        // With music off at launch no player is created. Tapping the row then creates it, starts
        // it looping, and stores "true".
        assertNull(again.music);
        assertEquals(R.drawable.music_off, (int) again.menuAdapter.image.get(0));
        Host.menuRow(again, "Музыка").performClick();
        assertTrue(again.music.isPlaying() && again.music.isLooping());
        assertEquals("true", Host.read("music.txt"));
    }

    @Test
    public void authorsOpenWithAnAdAndCloseWithTheirButton() throws Exception {
        MainActivity activity = Host.launch().get();
        Host.menuRow(activity, "Создатели").performClick();
        Host.idle(10);
        Dialog authors = ShadowDialog.getLatestDialog();
        assertTrue(authors.isShowing());
        // Opening the authors dialog shows one interstitial ad.
        assertEquals(1, activity.interstitialAd.getShownCount());
        authors.findViewById(R.id.author_close).performClick();
        assertFalse(authors.isShowing());
    }

    @Test
    public void rateVkAndOtherGamesOpenTheMarketOrElseTheWeb() throws Exception {
        MainActivity activity = Host.launch().get();
        ShadowApplication app = shadowOf(activity.getApplication());
        Host.menuRow(activity, "Оценить").performClick();
        // Each tap's started intent is taken off the queue, so the next assertion sees only the
        // next row's intent.
        assertEquals("market://details?id=com.solvevia.high_school_zombi", app.getNextStartedActivity().getDataString());
        Host.menuRow(activity, "ВКонтакте").performClick();
        assertEquals("http://vk.com/YOUR_PAGE_ID", app.getNextStartedActivity().getDataString());

        String web = "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // Only a browser is registered, and checkActivities(true) makes unresolved intents fail.
        // This shows the row falls back to the web address when nothing handles the market link.
        app.checkActivities(true);
        Host.menuRow(activity, "Другие игры").performClick();
        assertEquals(web, app.getNextStartedActivity().getDataString());
    }

    @Test
    public void achievementsListTheSevenAsBonusTxtSays() throws Exception {
        MainActivity activity = Host.launch().get();
        activity.playGroundMain.reWriteBonus("1", 6);
        Host.menuRow(activity, "Достижения").performClick();
        Host.idle(10);
        Dialog bonus = ShadowDialog.getLatestDialog();
        ListView list = bonus.findViewById(R.id.bonus_list);
        BonusAdapter achievements = (BonusAdapter) list.getAdapter();
        assertEquals(Arrays.asList(R.drawable.bita_off, R.drawable.kulak_off, R.drawable.medik_off, R.drawable.death_off,
                R.drawable.cherep_off, R.drawable.seyf_on, R.drawable.rich_off), achievements.image);
        assertEquals(Arrays.asList(R.drawable.check_off, R.drawable.check_off, R.drawable.check_off, R.drawable.check_off,
                R.drawable.check_off, R.drawable.check_on, R.drawable.check_off), achievements.check);
        // Position 5, the sixth item, carries the title of the safe achievement.
        assertEquals("Секрет века", ((TextView) achievements.getView(5, null, list).findViewById(R.id.bonus_title)).getText().toString());
        bonus.findViewById(R.id.exit_bonus).performClick();
        assertFalse(bonus.isShowing());
    }
}

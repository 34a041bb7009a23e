/*
 * Checks the VIP purchase and push notifications in Robolectric. Each shop test launches
 * MainActivity through Host, runs the VIP offer dialog with buy, and then compares three things
 * against whether InAppBilling was told to answer paid: the activity's inApp flag, the last line
 * of bonus.txt and the interstitial count. The push test starts MyFirebaseMessagingService
 * directly with MESSAGING_EVENT intents and reads what the NotificationManager shadow recorded.
 */
package com.solvevia.high_school_zombi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * The paid flag in InAppBilling is static and outlives a test, so it is reset after each one
     * to keep a paid answer from leaking into the next test.
     */
    @After
    public void unpaid() {
        InAppBilling.setPaidForTest(false);
    }

    /**
     * Works the same for paid and unpaid answers: the offer must be showing after the VIP click
     * and closed after the buy click.
     */
    private static Dialog buy(MainActivity activity) {
        activity.findViewById(R.id.vip_btn).performClick();
        Host.idle(10);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.findViewById(R.id.buy_btn).performClick();
        assertFalse(offer.isShowing());
        return offer;
    }

    @Test
    public void theVipOfferIsAnsweredUnpaidSoAdsGoOn() throws Exception {
        MainActivity activity = Host.launch().get();
        buy(activity);
        assertFalse(activity.inApp);
        // An unpaid purchase leaves all seven bonus lines at 0; the paid test expects the seventh
        // to become 1.
        assertEquals("0\r\n0\r\n0\r\n0\r\n0\r\n0\r\n0\r\n", Host.read("bonus.txt"));
        // Without VIP, opening the "Создатели" row shows the interstitial once.
        Host.menuRow(activity, "Создатели").performClick();
        assertEquals(1, activity.interstitialAd.getShownCount());

        // The offer is opened a second time so that its buy_exit button is checked as well: it
        // must close the dialog.
        activity.findViewById(R.id.vip_btn).performClick();
        Host.idle(10);
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.buy_exit).performClick();
        assertFalse(offer.isShowing());
    }

    @Test
    public void aPaidPurchaseMakesVipEarnsItsAchievementAndStopsAds() throws Exception {
        MainActivity activity = Host.launch().get();
        // Set after launch, so the launch itself still sees an unpaid player and only the purchase
        // answers paid.
        InAppBilling.setPaidForTest(true);
        buy(activity);
        assertTrue(activity.inApp);
        assertEquals("0\r\n0\r\n0\r\n0\r\n0\r\n0\r\n1\r\n", Host.read("bonus.txt"));
        // After idling, the newest dialog is the achievement dialog, whose ura_txt holds the
        // quoted achievement title.
        Host.idle(10);
        assertEquals("\"VIP Монстр\"", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ura_txt)).getText().toString());
        Host.menuRow(activity, "Создатели").performClick();
        assertEquals(0, activity.interstitialAd.getShownCount());
        // A second launch also starts as VIP; the billing flag still answers paid at this point.
        assertTrue(Host.launch().get().inApp);
    }

    @Test
    public void aPushMessagePostsANotificationThatOpensTheGame() {
        // This intent has no "body" extra, so RemoteMessage.getNotification returns null and
        // nothing may be posted.
        Intent data = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "server");
        // startCommand drives onStartCommand, which wraps the intent's extras in a RemoteMessage
        // and passes it to onMessageReceived.
        Robolectric.buildService(MyFirebaseMessagingService.class, data).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("body", "Питер снова в сети");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Школа Зомби", shadowOf(posted).getContentTitle().toString());
        assertEquals("Питер снова в сети", shadowOf(posted).getContentText().toString());
        // The notification must clear itself once tapped, and its content intent must open
        // MainActivity.
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(MainActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}

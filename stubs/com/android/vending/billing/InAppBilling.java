package com.android.vending.billing;

import android.app.Activity;

/**
 * Stand-in for Google Play's in-app billing service, which cannot be reached here. It answers as Play does for a
 * player who has not paid: nothing is purchased and a purchase does not go through. Only a test's own call to
 * setPaidForTest makes it answer paid.
 */
public class InAppBilling {
    private static boolean paid;

    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public boolean isPurchased(String productId) {
        return paid;
    }

    public boolean purchase(Activity activity, String productId) {
        return paid;
    }
}

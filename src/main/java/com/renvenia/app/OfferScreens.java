package com.renvenia.app;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;

/** Interest and cash offers, offers received on my ads, the match dialog, the accepted inbox and notices. */
final class OfferScreens {
    private final MainActivity a;

    OfferScreens(MainActivity activity) { a = activity; }

    /** Adds the interest button for product {ad id, owner id, ad name} to the ad shown in discover. */
    void interestButton(LinearLayout parent, String[] product) { }
    /** Adds the offers received on my ads to the my-ads screen. */
    void receivedOffers(LinearLayout parent) { }
    /** Shows the signed-in user's unseen notices on the home. */
    void checkNotices() { }
    void showCashOfferDialog(String[] product) { }
    void submitCashOffer(String[] product, EditText input, AlertDialog dialog) { }
    void recordPendingOffer(String[] product, int action, String amount) { }
    void acceptDemoOffer(int index) { }
    void rejectDemoOffer(int index) { }
    void showDemoCounterDialog(int index) { }
    void recordDemoCounter(int index, EditText input) { }
    void showAcceptedInbox() { }
    void openAcceptedOfferAt(int index) { }
}

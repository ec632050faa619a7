package com.renvenia.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.app.AlertDialog;

import com.renvenia.app.remote.SupabaseGateway;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.json.JSONObject;

/** The app's screens, built in code; each group of screens lives in its own class. */
public class MainActivity extends Activity {
    SupabaseGateway gateway;
    /** The signed-in user's id. */
    String me;
    /** Index of the ad that discover shows. */
    int current;
    /** The ad that the create screen edits, or -1 for a new one. */
    int editingAdIndex = -1;
    /** The user whose chat is open. */
    String activeConversation;
    final Set<String> blockedUsers = new HashSet<>();
    AutoCompleteTextView citySearch;
    EditText editProfileName, editProfileEmail, editProfilePhone, editProfileCep;
    /** Set while the home shows, so the mascot keeps coming back. */
    Handler mascotHandler;
    boolean termsAccepted;
    /** Backend calls run here one at a time, off the main thread. */
    final ExecutorService worker = Executors.newSingleThreadExecutor();
    final AdScreens ads = new AdScreens(this);
    final OfferScreens offers = new OfferScreens(this);
    final ChatScreens chats = new ChatScreens(this);
    final ProfileScreens profile = new ProfileScreens(this);

    /** Runs a backend step off the main thread, then hands its result to done on the main thread. */
    <T> void background(final String step, final Callable<T> work, final Consumer<T> done) {
        worker.execute(() -> {
            try {
                T result = work.call();
                runOnUiThread(() -> done.accept(result));
            } catch (Throwable error) {
                runOnUiThread(() -> failed(step, error));
            }
        });
    }

    void failed(String step, Throwable error) {
        FullMessage.showError(this, FailureReport.format(step, error, AppVersion.current(this)));
    }

    /** Replaces the content with an empty scrolling page; the home page also gets the mascot and notices. */
    LinearLayout screen(String title, boolean home) {
        FrameLayout stage = new FrameLayout(this);
        ScrollView scroll = new ScrollView(this);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(24, 24, 24, 24);
        scroll.addView(page);
        stage.addView(scroll);
        setContentView(stage);
        text(page, title).setTextSize(22);
        if (home) {
            nav(page);
            if (mascotHandler == null) {
                mascotHandler = new Handler(Looper.getMainLooper());
                mascotHandler.postDelayed(new MainActivity$MascotTick(this), 16000L);
            }
            stage.post(new MainActivity$MascotEnter(this, stage));
            offers.checkNotices();
        } else {
            stopMascot();
            if (me != null) button(page, "← Início", new MainActivity$HomeClick(this));
        }
        return page;
    }

    /** The home's links to every other screen. */
    void nav(LinearLayout page) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        button(row, "Anunciar", new MainActivity$NewAdClick(this));
        button(row, "Meus anúncios", new MainActivity$MyAdsClick(this));
        button(row, "Buscar", new MainActivity$SearchClick(this));
        page.addView(row);
        row = new LinearLayout(this);
        button(row, "Perfil", new MainActivity$ViewProfileClick(this));
        button(row, "Conversas", new MainActivity$ConversationListClick(this));
        button(row, "Matches", new MainActivity$MatchInboxOpenClick(this));
        page.addView(row);
    }

    TextView text(LinearLayout parent, CharSequence value) {
        TextView view = new TextView(this);
        view.setText(value);
        parent.addView(view);
        return view;
    }

    Button button(LinearLayout parent, String label, View.OnClickListener click) {
        Button view = new Button(this);
        view.setAllCaps(false);
        view.setText(label);
        view.setOnClickListener(click);
        parent.addView(view);
        return view;
    }

    EditText field(LinearLayout parent, String hint, String value) {
        EditText view = new EditText(this);
        view.setHint(hint);
        view.setText(value);
        view.setInputType(InputType.TYPE_CLASS_TEXT);
        parent.addView(view);
        return view;
    }

    /** The other side of an offer or trade row that I am part of. */
    String other(JSONObject row) {
        return me.equals(row.optString("owner_id")) ? row.optString("offerer_id") : row.optString("owner_id");
    }

    /** Timestamps for the rows the app writes, in one sortable format. */
    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** Brazilian real from the digits typed, read as cents: "12345" gives "R$ 123,45"; "" when there are none. */
    static String formatCash(CharSequence typed) {
        String digits = typed.toString().replaceAll("[^0-9]", "").replaceFirst("^0+", "");
        if (digits.isEmpty()) return "";
        if (digits.length() > 12) digits = digits.substring(0, 12);
        long cents = Long.parseLong(digits);
        return String.format(new Locale("pt", "BR"), "R$ %,d,%02d", cents / 100, cents % 100);
    }

    void setTermsAccepted(boolean accepted) { termsAccepted = accepted; }

    void showTermsDialog() {
        new BrandedDialogBuilder(this)
            .setTitle("Termos de uso e privacidade")
            .setMessage(LegalDocs.TERMS + "\n\n" + LegalDocs.PRIVACY)
            .setPositiveButton("Fechar", null)
            .show();
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        if (result != RESULT_OK || data == null) return;
        ads.onResult(request, data);
        profile.onResult(request, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopMascot();
    }

    /** Drops the mascot's pending turns, so that a later home starts a single cycle. */
    private void stopMascot() {
        if (mascotHandler != null) mascotHandler.removeCallbacksAndMessages(null);
        mascotHandler = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        worker.shutdown();
    }

    // Ads: discover, categories, search, publish and edit, my ads, share.
    void showDiscover() { ads.showDiscover(); }
    void applyCategoryFilter(int category) { ads.applyCategoryFilter(category); }
    void showSearchDialog() { ads.showSearchDialog(); }
    void performSearch(String query) { ads.performSearch(query); }
    void showCreate() { ads.showCreate(); }
    void showMyAds() { ads.showMyAds(); }

    // Offers and matches.
    void showCashOfferDialog(String[] product) { offers.showCashOfferDialog(product); }
    void submitCashOffer(String[] product, EditText input, AlertDialog dialog) { offers.submitCashOffer(product, input, dialog); }
    void recordPendingOffer(String[] product, int action, String amount) { offers.recordPendingOffer(product, action, amount); }
    void acceptDemoOffer(int index) { offers.acceptDemoOffer(index); }
    void rejectDemoOffer(int index) { offers.rejectDemoOffer(index); }
    void showDemoCounterDialog(int index) { offers.showDemoCounterDialog(index); }
    void recordDemoCounter(int index, EditText input) { offers.recordDemoCounter(index, input); }
    void showAcceptedInbox() { offers.showAcceptedInbox(); }
    void openAcceptedOfferAt(int index) { offers.openAcceptedOfferAt(index); }

    // Chat and negotiations.
    void showChat() { chats.showChat(); }
    void showConversationList() { chats.showConversationList(); }
    void switchConversation(String user) { chats.switchConversation(user); }
    void deleteConversation(String user) { chats.deleteConversation(user); }
    void shareContact() { chats.shareContact(); }
    void performShareContact() { chats.performShareContact(); }
    void showTradeResultDialog() { chats.showTradeResultDialog(); }
    void setTradeResult(int result) { chats.setTradeResult(result); }
    void saveRating(int stars) { chats.saveRating(stars); }
    void endActiveConversation() { chats.endActiveConversation(); }
    void blockActiveUser() { chats.blockActiveUser(); }
    void showUserProfile() { chats.showUserProfile(); }
    void rateTradeFromList(String user) { chats.rateTradeFromList(user); }

    // Profile and mascot.
    void showEditProfile() { profile.showEditProfile(); }
    void saveProfileData(EditText name, EditText email, EditText phone, EditText cep) { profile.saveProfileData(name, email, phone, cep); }
    void onCepLocated(double[] location) { profile.onCepLocated(location); }
    void chooseProfilePhotoSource() { profile.chooseProfilePhotoSource(); }
    void openProfilePhotoSource(int source) { profile.openProfilePhotoSource(source); }
    void showMascotOnEnter(FrameLayout stage) { profile.showMascotOnEnter(stage); }
    void tickMascot() { profile.tickMascot(); }
}

/*
 * Moves offers between users through backend tables, always via MainActivity.background, so every
 * gateway call runs on the worker and each screen update runs in a done callback on the main
 * thread. An offer row starts pending and awaits the ad owner. It then becomes accepted or
 * rejected, or countered and awaiting the offerer. Acceptance also writes a trades row, and each
 * step inserts a notifications row for the other user, which checkNotices shows on the home. The
 * received and accepted lists are replaced on each load, and listeners built with an index read
 * back into them.
 */
package com.renvenia.app;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.renvenia.app.remote.SupabaseGateway.eq;

/** Interest and cash offers, offers received on my ads, the match dialog, the accepted inbox and notices. */
final class OfferScreens {
    /**
     * The row's action code is the index into this array. recordPendingOffer treats index 2, the
     * cash choice, as the one that needs an amount.
     */
    static final String[] CHOICES = {"Quero trocar", "Troca com volta", "Oferecer dinheiro"};
    private final MainActivity activity;
    /** The offers listed on my ads and in the accepted inbox; the listeners' indices point into them. */
    private List<JSONObject> received = new ArrayList<>(), accepted = new ArrayList<>();

    OfferScreens(MainActivity activity) { this.activity = activity; }

    /** Adds the interest button for product {ad id, owner id, ad name} to the ad shown in discover. */
    void interestButton(LinearLayout parent, String[] product) {
        // product[1] is the owner id, so the user's own ads get no interest button.
        if (product[1].equals(activity.me)) return;
        // The button starts as a placeholder with no listener, so interest can only run once a
        // loaded state exists.
        Button button = activity.button(parent, "…", null);
        TextView detail = activity.text(parent, "");
        // Loads the signed-in user's own offers on this ad, then derives the label, the click
        // target and the note below from them.
        activity.background("Carregar propostas", () -> myOffers(product[0]), rows -> {
            OfferState state = OfferState.of(rows, activity.me, product[0]);
            button.setText(state.label());
            button.setOnClickListener(new MainActivity$InterestClick(activity, product, state));
            detail.setText(note(state));
        });
    }

    void interest(String[] product, OfferState state) {
        // Branches on what the loaded state allows: a dialog of the three choices, a list to offer
        // again, the match dialog, or a note only.
        switch (state.action) {
            case NEW: {
                LinearLayout box = new LinearLayout(activity);
                box.setOrientation(LinearLayout.VERTICAL);
                // The dialog is created before the buttons so that each choice listener can be
                // given it along with the product and its action index.
                AlertDialog dialog = new BrandedDialogBuilder(activity).setTitle(product[2]).setView(box).create();
                for (int action = 0; action < CHOICES.length; action++) {
                    activity.button(box, CHOICES[action], new MainActivity$OfferActionClick(activity, product, dialog, action));
                }
                dialog.show();
                break;
            }
            case AGAIN:
                // Offering again uses the earlier outcome as the title and shows the same three
                // choices as a list.
                new BrandedDialogBuilder(activity).setTitle(state.detail())
                        .setItems(CHOICES, new MainActivity$OfferChoiceClick(activity, product)).show();
                break;
            case MATCH:
                // product[1] is the ad owner, the other side of a matched offer.
                showMatch(product[1]);
                break;
            default:
                // Every other action, COUNTER included, only shows the note as a toast.
                FullMessage.makeText(activity, note(state), Toast.LENGTH_LONG).show();
        }
    }

    private static String note(OfferState state) {
        // optString yields an empty string for a missing amount, and then no counter line is
        // added. For example, a COUNTER offer with amount R$ 90,00 appends "Contraproposta: R$
        // 90,00" under the detail.
        String amount = state.offer == null ? "" : state.offer.optString("amount");
        return state.detail() + (state.action == OfferState.Action.COUNTER && !amount.isEmpty()
                ? "\nContraproposta: " + amount : "");
    }

    void showCashOfferDialog(String[] product) {
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        EditText input = activity.field(box, "Valor da oferta", "");
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        Button send = activity.button(box, "Digite sua oferta", null);
        // Send starts disabled. The watchers added below receive the input, and one of them also
        // receives this button.
        send.setEnabled(false);
        input.addTextChangedListener(new MainActivity$CashTextWatcher(input));
        input.addTextChangedListener(new MainActivity$OfferAmountWatcher(input, send));
        AlertDialog dialog = new BrandedDialogBuilder(activity).setTitle("Oferecer dinheiro por " + product[2]).setView(box).create();
        send.setOnClickListener(new MainActivity$OfferSubmitClick(activity, product, input, dialog));
        dialog.show();
    }

    void submitCashOffer(String[] product, EditText input, AlertDialog dialog) {
        // formatCash reads the digits as cents, so typing 2500 gives R$ 25,00. Input that is only
        // zeros gives nothing.
        String amount = MainActivity.formatCash(input.getText());
        if (amount.isEmpty()) {
            FullMessage.makeText(activity, "Digite o valor da sua oferta.", Toast.LENGTH_SHORT).show();
            // The dialog stays open on an empty amount so the user can type again.
            return;
        }
        dialog.dismiss();
        // 2 is the cash index in CHOICES. The amount stored is the formatted text, not a number.
        recordPendingOffer(product, 2, amount);
    }

    void recordPendingOffer(String[] product, int action, String amount) {
        // A cash choice without an amount goes to the amount dialog first. submitCashOffer later
        // calls back here with the formatted amount.
        if (action == 2 && amount == null) {
            showCashOfferDialog(product);
            return;
        }
        activity.background("Enviar proposta", () -> {
            // The state is reloaded on the worker instead of being taken from the click, so the
            // send is checked against the current rows.
            OfferState state = OfferState.of(myOffers(product[0]), activity.me, product[0]);
            // When sending is not allowed, the detail text becomes the toast and nothing is
            // written.
            if (!state.canSend()) return state.detail();
            // Both timestamps share one now() value, so created_at and updated_at match on a new
            // row.
            String id = state.requestId(activity.me, product[0]), at = MainActivity.now();
            activity.gateway.upsert("offers", new JSONObject().put("id", id).put("ad_id", product[0])
                    .put("owner_id", product[1]).put("offerer_id", activity.me).put("action", action).put("amount", amount)
                    .put("status", "pending").put("awaiting_user_id", product[1]).put("created_at", at).put("updated_at", at));
            // The owner is notified after the row is written. If either call throws, background
            // reports the failure and skips the toast and the redraw.
            notify(product[1], "offer_received", id);
            return "Proposta enviada!";
        }, message -> {
            FullMessage.makeText(activity, message, Toast.LENGTH_SHORT).show();
            // Discover is redrawn both after a sent offer and after a refusal.
            activity.showDiscover();
        });
    }

    /** Adds the offers received on my ads to the my-ads screen. */
    void receivedOffers(LinearLayout parent) {
        activity.background("Carregar propostas recebidas", () -> {
            Map<String, String> names = new HashMap<>();
            // Maps my ads' ids to their names, so offers get labelled without one query per offer.
            for (JSONObject ad : rows(activity.gateway.select("ads", eq("owner_id", activity.me)))) names.put(ad.optString("id"), ad.optString("name"));
            List<JSONObject> waiting = new ArrayList<>();
            // Only pending offers on my ads are fetched, newest first, so answered offers drop
            // out.
            for (JSONObject o : rows(activity.gateway.select("offers", eq("owner_id", activity.me) + "&" + eq("status", "pending") + "&order=created_at.desc"))) {
                waiting.add(o.put("ad_name", names.get(o.optString("ad_id"))));
            }
            return waiting;
        }, waiting -> {
            // Kept for answer, which looks up the offer by the row index each button carries.
            received = waiting;
            activity.text(parent, waiting.isEmpty() ? "Nenhuma proposta recebida." : "Propostas recebidas").setTextSize(18);
            for (int i = 0; i < waiting.size(); i++) {
                JSONObject o = waiting.get(i);
                // % 3 keeps the stored action within the three labels of CHOICES.
                activity.text(parent, o.optString("ad_name") + ": " + CHOICES[o.optInt("action") % 3] + " " + o.optString("amount"));
                LinearLayout row = new LinearLayout(activity);
                activity.button(row, "Aceitar", new MainActivity$DemoAcceptClick(activity, i));
                activity.button(row, "Recusar", new MainActivity$DemoOfferActionClick(activity, i, 0));
                activity.button(row, "Contrapropor", new MainActivity$DemoOfferActionClick(activity, i, 1));
                parent.addView(row);
            }
        });
    }

    void acceptDemoOffer(int index) {
        answer(index, "accepted", null, "offer_accepted", "Proposta aceita. Deu match!");
    }

    void rejectDemoOffer(int index) {
        answer(index, "rejected", null, "offer_rejected", "Proposta recusada.");
    }

    void showDemoCounterDialog(int index) {
        LinearLayout box = new LinearLayout(activity);
        EditText input = activity.field(box, "Valor da contraproposta", "");
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.addTextChangedListener(new MainActivity$CashTextWatcher(input));
        new BrandedDialogBuilder(activity).setTitle("Contraproposta").setView(box)
                .setPositiveButton("Enviar", new MainActivity$DemoCounterSaveClick(activity, index, input))
                .setNegativeButton("Cancelar", null).show();
    }

    /**
     * Reached from the counter dialog's positive button, which closes the dialog even when the
     * amount is empty and this only toasts.
     */
    void recordDemoCounter(int index, EditText input) {
        String amount = MainActivity.formatCash(input.getText());
        if (amount.isEmpty()) {
            FullMessage.makeText(activity, "Digite o valor da contraproposta.", Toast.LENGTH_SHORT).show();
            return;
        }
        answer(index, "countered", amount, "counteroffer", "Contraproposta enviada.");
    }

    /** Writes the owner's answer to an offer (a counter awaits the offerer) and its notice, then redraws my ads. */
    private void answer(int index, String status, String amount, String kind, String done) {
        // The row is read on the main thread before the background step, so the worker never reads
        // the received list.
        JSONObject o = received.get(index);
        String id = o.optString("id"), offerer = o.optString("offerer_id");
        activity.background("Responder proposta", () -> {
            // Only a counter carries an amount, and then the offer awaits the offerer. Accept and
            // reject pass null for both.
            activity.gateway.upsert("offers", new JSONObject().put("id", id).put("status", status).put("amount", amount)
                    .put("awaiting_user_id", amount == null ? null : offerer).put("updated_at", MainActivity.now()));
            if ("accepted".equals(status)) {
                // The trade id is derived from the offer id, so offer o7 gives trade-o7. The
                // signed-in user is recorded as owner.
                activity.gateway.upsert("trades", new JSONObject().put("id", "trade-" + id).put("offer_id", id)
                        .put("ad_id", o.optString("ad_id")).put("owner_id", activity.me).put("offerer_id", offerer)
                        .put("trade_state", "open").put("created_at", MainActivity.now()));
            }
            // The offerer gets the kind the caller chose: offer_accepted, offer_rejected or
            // counteroffer.
            notify(offerer, kind, id);
            return done;
        }, message -> {
            FullMessage.makeText(activity, message, Toast.LENGTH_SHORT).show();
            activity.showMyAds();
        });
    }

    /** Shows the signed-in user's unseen notices on the home. */
    void checkNotices() {
        // Nothing is fetched before sign-in, because the query filters on me.
        if (activity.me == null) return;
        activity.background("Carregar avisos", () -> {
            List<JSONObject> notices = rows(activity.gateway.select("notifications",
                    eq("user_id", activity.me) + "&" + eq("seen", "false") + "&order=created_at.desc"));
            // Each fetched notice is marked seen on the worker before the dialog appears, so a
            // later home shows only newer ones.
            for (JSONObject n : notices) activity.gateway.upsert("notifications", new JSONObject().put("id", n.optString("id")).put("seen", true));
            return notices;
        }, notices -> {
            if (notices.isEmpty()) return;
            StringBuilder list = new StringBuilder();
            String match = null;
            for (JSONObject n : notices) {
                String kind = n.optString("kind");
                list.append(NoticeText.title(kind)).append('\n').append(NoticeText.action(kind)).append("\n\n");
                // The first celebrating notice, which is the newest by the query's order, decides
                // which user the match button opens.
                if (NoticeText.celebrates(kind) && match == null) match = n.optString("from_id");
            }
            // trim drops the blank line after the last notice. Without a match, the button only
            // closes the dialog.
            new BrandedDialogBuilder(activity).setTitle("Avisos").setMessage(list.toString().trim()).setPositiveButton(
                    match == null ? "OK" : "Comemorar", match == null ? null : new MainActivity$NoticeMatchClick(activity, match)).show();
        });
    }

    /** The match dialog with that user, with its sound. */
    void showMatch(String user) {
        // Set first, so the chat opened from this dialog is with this user.
        activity.activeConversation = user;
        MediaPlayer player = MediaPlayer.create(activity, R.raw.match);
        // MediaPlayer.create returns null when the sound cannot be prepared, and the dialog still
        // shows.
        if (player != null) {
            player.setOnCompletionListener(new MainActivity$MatchSoundDone());
            player.start();
        }
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        AlertDialog dialog = new BrandedDialogBuilder(activity).setTitle(NoticeText.title("offer_accepted"))
                .setMessage("Vocês deram match! Combinem a troca pela conversa.").setView(box).create();
        activity.button(box, "Abrir conversa", new MainActivity$MatchOpenClick(activity, dialog));
        activity.button(box, "Próximo anúncio", new MainActivity$MatchNextClick(activity, dialog));
        dialog.show();
    }

    void showAcceptedInbox() {
        activity.background("Carregar matches", () -> {
            List<JSONObject> found = rows(activity.gateway.select("offers", eq("owner_id", activity.me) + "&" + eq("status", "accepted")));
            found.addAll(rows(activity.gateway.select("offers", eq("offerer_id", activity.me) + "&" + eq("status", "accepted"))));
            for (JSONObject o : found) {
                // Each match costs two more queries for its label. A missing ad falls back to
                // Anúncio, and a missing profile leaves out the name part.
                JSONArray ad = activity.gateway.select("ads", eq("id", o.optString("ad_id")));
                JSONArray user = activity.gateway.select("profiles", eq("id", activity.other(o)));
                o.put("label", (ad.length() > 0 ? ad.getJSONObject(0).optString("name") : "Anúncio")
                        + (user.length() > 0 ? " — " + user.getJSONObject(0).optString("name") : ""));
            }
            return found;
        }, found -> {
            // Stored before the empty check, so openAcceptedOfferAt indexes the same list the
            // dialog was built from.
            accepted = found;
            if (found.isEmpty()) {
                FullMessage.makeText(activity, "Você ainda não tem matches.", Toast.LENGTH_SHORT).show();
                return;
            }
            String[] labels = new String[found.size()];
            ArrayList<Integer> indices = new ArrayList<>();
            for (int i = 0; i < labels.length; i++) {
                labels[i] = found.get(i).optString("label");
                indices.add(i);
            }
            new BrandedDialogBuilder(activity).setTitle("Seus matches").setItems(labels, new MainActivity$MatchInboxClick(activity, indices)).show();
        });
    }

    void openAcceptedOfferAt(int index) {
        // other picks whichever of owner and offerer is not me, so the chat opens with the other
        // party.
        activity.activeConversation = activity.other(accepted.get(index));
        activity.showChat();
    }

    /**
     * Returns every offer the signed-in user made on one ad, whatever its status. OfferState reads
     * its state from these rows.
     */
    private List<JSONObject> myOffers(String adId) throws Exception {
        return rows(activity.gateway.select("offers", eq("offerer_id", activity.me) + "&" + eq("ad_id", adId)));
    }

    /**
     * Notices are inserted, so each step adds its own unseen row sent from the signed-in user.
     */
    private void notify(String user, String kind, String offerId) throws Exception {
        activity.gateway.insert("notifications", new JSONObject().put("user_id", user).put("from_id", activity.me).put("kind", kind)
                .put("offer_id", offerId).put("seen", false).put("created_at", MainActivity.now()));
    }

    /**
     * getJSONObject throws if an element is not an object, and background turns that into an error
     * message.
     */
    private static List<JSONObject> rows(JSONArray array) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }
}

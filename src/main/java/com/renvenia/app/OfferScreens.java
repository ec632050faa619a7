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
    static final String[] CHOICES = {"Quero trocar", "Troca com volta", "Oferecer dinheiro"};
    private final MainActivity a;
    /** The offers listed on my ads and in the accepted inbox; the listeners' indices point into them. */
    private List<JSONObject> received = new ArrayList<>(), accepted = new ArrayList<>();

    OfferScreens(MainActivity activity) { a = activity; }

    /** Adds the interest button for product {ad id, owner id, ad name} to the ad shown in discover. */
    void interestButton(LinearLayout parent, String[] product) {
        if (product[1].equals(a.me)) return;
        Button button = a.button(parent, "…", null);
        TextView detail = a.text(parent, "");
        a.background("Carregar propostas", () -> myOffers(product[0]), rows -> {
            OfferState state = OfferState.of(rows, a.me, product[0]);
            button.setText(state.label());
            button.setOnClickListener(new MainActivity$InterestClick(a, product, state));
            detail.setText(note(state));
        });
    }

    void interest(String[] product, OfferState state) {
        switch (state.action) {
            case NEW: {
                LinearLayout box = new LinearLayout(a);
                box.setOrientation(LinearLayout.VERTICAL);
                AlertDialog dialog = new BrandedDialogBuilder(a).setTitle(product[2]).setView(box).create();
                for (int action = 0; action < CHOICES.length; action++) {
                    a.button(box, CHOICES[action], new MainActivity$OfferActionClick(a, product, dialog, action));
                }
                dialog.show();
                break;
            }
            case AGAIN:
                new BrandedDialogBuilder(a).setTitle(state.detail())
                        .setItems(CHOICES, new MainActivity$OfferChoiceClick(a, product)).show();
                break;
            case MATCH:
                showMatch(product[1]);
                break;
            default:
                FullMessage.makeText(a, note(state), Toast.LENGTH_LONG).show();
        }
    }

    private static String note(OfferState state) {
        String amount = state.offer == null ? "" : state.offer.optString("amount");
        return state.detail() + (state.action == OfferState.Action.COUNTER && !amount.isEmpty()
                ? "\nContraproposta: " + amount : "");
    }

    void showCashOfferDialog(String[] product) {
        LinearLayout box = new LinearLayout(a);
        box.setOrientation(LinearLayout.VERTICAL);
        EditText input = a.field(box, "Valor da oferta", "");
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        Button send = a.button(box, "Digite sua oferta", null);
        send.setEnabled(false);
        input.addTextChangedListener(new MainActivity$CashTextWatcher(input));
        input.addTextChangedListener(new MainActivity$OfferAmountWatcher(input, send));
        AlertDialog dialog = new BrandedDialogBuilder(a).setTitle("Oferecer dinheiro por " + product[2]).setView(box).create();
        send.setOnClickListener(new MainActivity$OfferSubmitClick(a, product, input, dialog));
        dialog.show();
    }

    void submitCashOffer(String[] product, EditText input, AlertDialog dialog) {
        String amount = MainActivity.formatCash(input.getText());
        if (amount.isEmpty()) {
            FullMessage.makeText(a, "Digite o valor da sua oferta.", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog.dismiss();
        recordPendingOffer(product, 2, amount);
    }

    void recordPendingOffer(String[] product, int action, String amount) {
        if (action == 2 && amount == null) {
            showCashOfferDialog(product);
            return;
        }
        a.background("Enviar proposta", () -> {
            OfferState state = OfferState.of(myOffers(product[0]), a.me, product[0]);
            if (!state.canSend()) return state.detail();
            String id = state.requestId(a.me, product[0]), at = MainActivity.now();
            a.gateway.upsert("offers", new JSONObject().put("id", id).put("ad_id", product[0])
                    .put("owner_id", product[1]).put("offerer_id", a.me).put("action", action).put("amount", amount)
                    .put("status", "pending").put("awaiting_user_id", product[1]).put("created_at", at).put("updated_at", at));
            notify(product[1], "offer_received", id);
            return "Proposta enviada!";
        }, message -> {
            FullMessage.makeText(a, message, Toast.LENGTH_SHORT).show();
            a.showDiscover();
        });
    }

    /** Adds the offers received on my ads to the my-ads screen. */
    void receivedOffers(LinearLayout parent) {
        a.background("Carregar propostas recebidas", () -> {
            Map<String, String> names = new HashMap<>();
            for (JSONObject ad : rows(a.gateway.select("ads", eq("owner_id", a.me)))) names.put(ad.optString("id"), ad.optString("name"));
            List<JSONObject> waiting = new ArrayList<>();
            for (JSONObject o : rows(a.gateway.select("offers", eq("owner_id", a.me) + "&" + eq("status", "pending") + "&order=created_at.desc"))) {
                waiting.add(o.put("ad_name", names.get(o.optString("ad_id"))));
            }
            return waiting;
        }, waiting -> {
            received = waiting;
            a.text(parent, waiting.isEmpty() ? "Nenhuma proposta recebida." : "Propostas recebidas").setTextSize(18);
            for (int i = 0; i < waiting.size(); i++) {
                JSONObject o = waiting.get(i);
                a.text(parent, o.optString("ad_name") + ": " + CHOICES[o.optInt("action") % 3] + " " + o.optString("amount"));
                LinearLayout row = new LinearLayout(a);
                a.button(row, "Aceitar", new MainActivity$DemoAcceptClick(a, i));
                a.button(row, "Recusar", new MainActivity$DemoOfferActionClick(a, i, 0));
                a.button(row, "Contrapropor", new MainActivity$DemoOfferActionClick(a, i, 1));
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
        LinearLayout box = new LinearLayout(a);
        EditText input = a.field(box, "Valor da contraproposta", "");
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.addTextChangedListener(new MainActivity$CashTextWatcher(input));
        new BrandedDialogBuilder(a).setTitle("Contraproposta").setView(box)
                .setPositiveButton("Enviar", new MainActivity$DemoCounterSaveClick(a, index, input))
                .setNegativeButton("Cancelar", null).show();
    }

    void recordDemoCounter(int index, EditText input) {
        String amount = MainActivity.formatCash(input.getText());
        if (amount.isEmpty()) {
            FullMessage.makeText(a, "Digite o valor da contraproposta.", Toast.LENGTH_SHORT).show();
            return;
        }
        answer(index, "countered", amount, "counteroffer", "Contraproposta enviada.");
    }

    /** Writes the owner's answer to an offer (a counter awaits the offerer) and its notice, then redraws my ads. */
    private void answer(int index, String status, String amount, String kind, String done) {
        JSONObject o = received.get(index);
        String id = o.optString("id"), offerer = o.optString("offerer_id");
        a.background("Responder proposta", () -> {
            a.gateway.upsert("offers", new JSONObject().put("id", id).put("status", status).put("amount", amount)
                    .put("awaiting_user_id", amount == null ? null : offerer).put("updated_at", MainActivity.now()));
            if ("accepted".equals(status)) {
                a.gateway.upsert("trades", new JSONObject().put("id", "trade-" + id).put("offer_id", id)
                        .put("ad_id", o.optString("ad_id")).put("owner_id", a.me).put("offerer_id", offerer)
                        .put("trade_state", "open").put("created_at", MainActivity.now()));
            }
            notify(offerer, kind, id);
            return done;
        }, message -> {
            FullMessage.makeText(a, message, Toast.LENGTH_SHORT).show();
            a.showMyAds();
        });
    }

    /** Shows the signed-in user's unseen notices on the home. */
    void checkNotices() {
        if (a.me == null) return;
        a.background("Carregar avisos", () -> {
            List<JSONObject> notices = rows(a.gateway.select("notifications",
                    eq("user_id", a.me) + "&" + eq("seen", "false") + "&order=created_at.desc"));
            for (JSONObject n : notices) a.gateway.upsert("notifications", new JSONObject().put("id", n.optString("id")).put("seen", true));
            return notices;
        }, notices -> {
            if (notices.isEmpty()) return;
            StringBuilder list = new StringBuilder();
            String match = null;
            for (JSONObject n : notices) {
                String kind = n.optString("kind");
                list.append(NoticeText.title(kind)).append('\n').append(NoticeText.action(kind)).append("\n\n");
                if (NoticeText.celebrates(kind) && match == null) match = n.optString("from_id");
            }
            new BrandedDialogBuilder(a).setTitle("Avisos").setMessage(list.toString().trim()).setPositiveButton(
                    match == null ? "OK" : "Comemorar", match == null ? null : new MainActivity$NoticeMatchClick(a, match)).show();
        });
    }

    /** The match dialog with that user, with its sound. */
    void showMatch(String user) {
        a.activeConversation = user;
        MediaPlayer player = MediaPlayer.create(a, R.raw.match);
        if (player != null) {
            player.setOnCompletionListener(new MainActivity$MatchSoundDone());
            player.start();
        }
        LinearLayout box = new LinearLayout(a);
        box.setOrientation(LinearLayout.VERTICAL);
        AlertDialog dialog = new BrandedDialogBuilder(a).setTitle(NoticeText.title("offer_accepted"))
                .setMessage("Vocês deram match! Combinem a troca pela conversa.").setView(box).create();
        a.button(box, "Abrir conversa", new MainActivity$MatchOpenClick(a, dialog));
        a.button(box, "Próximo anúncio", new MainActivity$MatchNextClick(a, dialog));
        dialog.show();
    }

    void showAcceptedInbox() {
        a.background("Carregar matches", () -> {
            List<JSONObject> found = rows(a.gateway.select("offers", eq("owner_id", a.me) + "&" + eq("status", "accepted")));
            found.addAll(rows(a.gateway.select("offers", eq("offerer_id", a.me) + "&" + eq("status", "accepted"))));
            for (JSONObject o : found) {
                JSONArray ad = a.gateway.select("ads", eq("id", o.optString("ad_id")));
                JSONArray user = a.gateway.select("profiles", eq("id", a.other(o)));
                o.put("label", (ad.length() > 0 ? ad.getJSONObject(0).optString("name") : "Anúncio")
                        + (user.length() > 0 ? " — " + user.getJSONObject(0).optString("name") : ""));
            }
            return found;
        }, found -> {
            accepted = found;
            if (found.isEmpty()) {
                FullMessage.makeText(a, "Você ainda não tem matches.", Toast.LENGTH_SHORT).show();
                return;
            }
            String[] labels = new String[found.size()];
            ArrayList<Integer> indices = new ArrayList<>();
            for (int i = 0; i < labels.length; i++) {
                labels[i] = found.get(i).optString("label");
                indices.add(i);
            }
            new BrandedDialogBuilder(a).setTitle("Seus matches").setItems(labels, new MainActivity$MatchInboxClick(a, indices)).show();
        });
    }

    void openAcceptedOfferAt(int index) {
        a.activeConversation = a.other(accepted.get(index));
        a.showChat();
    }

    private List<JSONObject> myOffers(String adId) throws Exception {
        return rows(a.gateway.select("offers", eq("offerer_id", a.me) + "&" + eq("ad_id", adId)));
    }

    private void notify(String user, String kind, String offerId) throws Exception {
        a.gateway.insert("notifications", new JSONObject().put("user_id", user).put("from_id", a.me).put("kind", kind)
                .put("offer_id", offerId).put("seen", false).put("created_at", MainActivity.now()));
    }

    private static List<JSONObject> rows(JSONArray array) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }
}

/*
 * Runs messaging between the signed-in user, activity.me, and the user in
 * activity.activeConversation: the chat page, sending, contact sharing, blocking, trade results
 * and ratings, the conversation list and the profile's negotiations. Each action queries the
 * gateway inside activity.background and rebuilds its screen in the callback, often by calling
 * showChat or showConversationList again. Both sides address the same message rows through key().
 * showChat sets trade, which showTradeResultDialog and setTradeResult use, and askRating sets
 * rated before saveRating reads it.
 */
package com.renvenia.app;

import static com.renvenia.app.remote.SupabaseGateway.eq;

import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** The chat with a matched user, its options, the conversation list and the negotiations. */
final class ChatScreens {
    private static final String[] STARS = {"1 estrela", "2 estrelas", "3 estrelas", "4 estrelas", "5 estrelas"};
    private final MainActivity activity;
    /** My completed trades on the negotiations screen, by the other user. */
    private final Map<String, JSONObject> completed = new HashMap<>();
    /** The newest trade with the open chat's user; the trade being rated. */
    private JSONObject trade, rated;

    ChatScreens(MainActivity activity) { this.activity = activity; }

    /** The conversation's key: both user ids sorted and joined with "|". */
    private String key(String user) {
        // Sorting makes both users get the same key: for users "a" and "b" each device builds
        // "a|b".
        return activity.me.compareTo(user) < 0 ? activity.me + "|" + user : user + "|" + activity.me;
    }

    /**
     * A missing profile or an empty name gives "Usuário".
     */
    private String name(String user) throws IOException {
        JSONArray rows = activity.gateway.select("profiles", eq("id", user));
        String name = rows.length() > 0 ? rows.optJSONObject(0).optString("name") : "";
        return name.isEmpty() ? "Usuário" : name;
    }

    /**
     * Appends the items of second onto first and returns first itself, which is changed.
     */
    private static JSONArray join(JSONArray first, JSONArray second) {
        for (int i = 0; i < second.length(); i++) first.put(second.opt(i));
        return first;
    }

    /**
     * Two queries because the user can sit on either side of a row; my side's rows come first.
     */
    private JSONArray rows(String table, String mine, String theirs) throws IOException {
        return join(activity.gateway.select(table, mine), activity.gateway.select(table, theirs));
    }

    /**
     * Without an open conversation the list is shown instead. One background call loads the name,
     * my blocks, trades in both directions and the messages oldest first.
     */
    void showChat() {
        String user = activity.activeConversation;
        if (user == null) {
            showConversationList();
            return;
        }
        activity.background("Abrir conversa", () -> new JSONObject()
                .put("name", name(user))
                .put("blocks", activity.gateway.select("blocks", eq("blocker_id", activity.me)))
                .put("trades", rows("trades", eq("owner_id", activity.me) + "&" + eq("offerer_id", user),
                        eq("owner_id", user) + "&" + eq("offerer_id", activity.me)))
                .put("messages", activity.gateway.select("messages", eq("conversation", key(user)) + "&order=created_at.asc")),
            chat -> {
                activity.blockedUsers.clear();
                JSONArray blocks = chat.optJSONArray("blocks");
                for (int i = 0; i < blocks.length(); i++) activity.blockedUsers.add(blocks.optJSONObject(i).optString("blocked_id"));
                JSONArray trades = chat.optJSONArray("trades");
                // The last row of the joined trades; with none, index -1 gives null, which makes
                // the result dialog report no trade.
                trade = trades.optJSONObject(trades.length() - 1);
                String name = chat.optString("name");
                boolean blocked = activity.blockedUsers.contains(user);
                LinearLayout page = activity.screen("Conversa com " + name, false);
                LinearLayout row = new LinearLayout(activity);
                activity.button(row, "Conversas", new MainActivity$ConversationListClick(activity));
                activity.button(row, "⋮ Opções", new MainActivity$ChatOptionsClick(activity));
                page.addView(row);
                row = new LinearLayout(activity);
                activity.button(row, "Compartilhar contato", new MainActivity$ShareContactClick(activity));
                activity.button(row, "Resultado da troca", new MainActivity$TradeResultClick(activity));
                page.addView(row);
                row = new LinearLayout(activity);
                activity.button(row, "Encerrar conversa", new MainActivity$EndConversationClick(activity));
                activity.button(row, blocked ? "Desbloquear" : "Bloquear", new MainActivity$BlockUserClick(activity));
                page.addView(row);
                if (blocked) activity.text(page, "Você bloqueou este usuário.");
                ScrollView scroll = new ScrollView(activity);
                scroll.setOnTouchListener(new MainActivity$ChatTouch());
                LinearLayout list = new LinearLayout(activity);
                list.setOrientation(LinearLayout.VERTICAL);
                scroll.addView(list);
                page.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 700));
                JSONArray messages = chat.optJSONArray("messages");
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject message = messages.optJSONObject(i);
                    activity.text(list, (activity.me.equals(message.optString("from_id")) ? "Você" : name) + ": " + message.optString("text"));
                    // One scroll-down is posted per message; posted runs happen after layout, so
                    // the list ends at the newest message.
                    scroll.post(new MainActivity$ChatScrollDown(scroll));
                }
                EditText input = activity.field(page, "Mensagem", "");
                input.setImeOptions(EditorInfo.IME_ACTION_SEND);
                Button send = activity.button(page, "Enviar", new MainActivity$ChatSendClick(activity, input));
                input.setOnEditorActionListener(new MainActivity$ChatEditorSend(send));
            });
    }

    void send(EditText input) {
        String text = input.getText().toString().trim();
        // Blank text or a closed conversation sends nothing.
        if (!text.isEmpty() && activity.activeConversation != null) post(activity.activeConversation, text);
    }

    /** Writes the message and its notice, unless either of us blocked the other; then reloads the chat. */
    private void post(String user, String text) {
        if (activity.blockedUsers.contains(user)) {
            FullMessage.makeText(activity, "Desbloqueie o usuário para enviar.", Toast.LENGTH_LONG).show();
            return;
        }
        activity.background("Enviar mensagem", () -> {
            // A block of me by this user has the id user|me, the same scheme blockActiveUser uses
            // for mine; when it exists nothing is written and false is returned.
            if (activity.gateway.select("blocks", eq("id", user + "|" + activity.me)).length() > 0) return false;
            String time = MainActivity.now();
            // The message and its notification share one timestamp.
            activity.gateway.insert("messages", new JSONObject().put("conversation", key(user)).put("from_id", activity.me)
                    .put("to_id", user).put("text", text).put("created_at", time));
            activity.gateway.insert("notifications", new JSONObject().put("user_id", user).put("from_id", activity.me)
                    .put("kind", "match_message").put("seen", false).put("created_at", time));
            return true;
        }, sent -> {
            if (!sent) FullMessage.showError(activity, "Esta pessoa não recebe mais suas mensagens.");
            // The chat is reloaded whether or not the message was sent.
            showChat();
        });
    }

    void showConversationList() {
        activity.background("Carregar conversas", () -> {
            JSONArray trades = rows("trades", eq("owner_id", activity.me), eq("offerer_id", activity.me));
            Set<String> users = new LinkedHashSet<>();
            for (int i = 0; i < trades.length(); i++) users.add(activity.other(trades.optJSONObject(i)));
            List<String[]> list = new ArrayList<>();
            for (String user : users) {
                JSONArray last = activity.gateway.select("messages", eq("conversation", key(user)) + "&order=created_at.desc&limit=1");
                // Each row is {user id, name, last message text or "Sem mensagens"}.
                list.add(new String[] {user, name(user), last.length() > 0 ? last.optJSONObject(0).optString("text") : "Sem mensagens"});
            }
            return list;
        }, list -> {
            LinearLayout page = activity.screen("Conversas", false);
            if (activity.activeConversation != null) activity.button(page, "Voltar ao chat", new MainActivity$BackChatClick(activity));
            if (list.isEmpty()) activity.text(page, "Você ainda não tem matches.");
            for (String[] row : list) {
                activity.button(page, row[1], new MainActivity$ConversationSwitchClick(activity, row[0]));
                activity.text(page, row[2]);
                activity.button(page, "Apagar conversa com " + row[1], new MainActivity$DeleteConversationClick(activity, row[0]));
            }
        });
    }

    void switchConversation(String user) {
        activity.activeConversation = user;
        showChat();
    }

    void deleteConversation(String user) {
        // Deletes every message under the shared key, those of both users.
        activity.background("Apagar conversa", () -> activity.gateway.delete("messages", eq("conversation", key(user))), rows -> {
            FullMessage.makeText(activity, "Conversa apagada.", Toast.LENGTH_SHORT).show();
            showConversationList();
        });
    }

    void shareContact() {
        new BrandedDialogBuilder(activity)
            .setTitle("Compartilhar contato?")
            .setMessage("O telefone do seu perfil será enviado nesta conversa.")
            .setPositiveButton("Compartilhar", new MainActivity$ConfirmShareContactClick(activity))
            .setNegativeButton("Cancelar", null)
            .show();
    }

    void performShareContact() {
        // Reads the phone from my own profile; an empty one shows an error, otherwise it is sent
        // through post, so the block checks apply.
        String user = activity.activeConversation;
        if (user == null) return;
        activity.background("Compartilhar contato", () -> {
            JSONArray rows = activity.gateway.select("profiles", eq("id", activity.me));
            return rows.length() > 0 ? rows.optJSONObject(0).optString("phone") : "";
        }, phone -> {
            if (phone.isEmpty()) FullMessage.showError(activity, "Cadastre seu telefone no perfil para compartilhar o contato.");
            else post(user, "Meu contato: " + phone);
        });
    }

    void showTradeResultDialog() {
        if (trade == null) {
            FullMessage.showError(activity, "Não há troca com este usuário.");
            return;
        }
        new BrandedDialogBuilder(activity)
            .setTitle("Resultado da troca")
            .setItems(new String[] {"Troca concluída", "Troca não aconteceu"}, new MainActivity$TradeResultChoice(activity))
            .show();
    }

    void setTradeResult(int result) {
        // 0 records completed and 1 cancelled; other values and a missing trade are ignored.
        if (trade == null || result < 0 || result > 1) return;
        String id = trade.optString("id");
        activity.background("Registrar resultado da troca", () -> activity.gateway.upsert("trades",
                new JSONObject().put("id", id).put("trade_state", result == 0 ? "completed" : "cancelled")), rows -> {
            // The row the server returns replaces trade, so askRating gets the whole trade and not
            // only the two fields sent.
            trade = rows.optJSONObject(0);
            if (result == 0) askRating(trade);
            else FullMessage.makeText(activity, "Resultado registrado.", Toast.LENGTH_SHORT).show();
        });
    }

    private void askRating(JSONObject done) {
        rated = done;
        new BrandedDialogBuilder(activity)
            .setTitle("Como foi a troca? Avalie a outra pessoa")
            .setItems(STARS, new MainActivity$RatingChoice(activity))
            .show();
    }

    void saveRating(int stars) {
        // Stars outside 1..5 are ignored. The id trade id|me allows one rating per trade by each
        // user, and a later upsert overwrites it.
        if (rated == null || stars < 1 || stars > 5) return;
        String id = rated.optString("id"), user = activity.other(rated);
        activity.background("Salvar avaliação", () -> activity.gateway.upsert("ratings", new JSONObject().put("id", id + "|" + activity.me)
                .put("trade_id", id).put("from_id", activity.me).put("to_id", user).put("stars", stars)),
            rows -> FullMessage.makeText(activity, "Avaliação salva. Obrigado!", Toast.LENGTH_SHORT).show());
    }

    void endActiveConversation() {
        activity.activeConversation = null;
        // Cleared so the result dialog cannot act on the trade of a closed chat.
        trade = null;
        FullMessage.makeText(activity, "Conversa encerrada.", Toast.LENGTH_SHORT).show();
        showConversationList();
    }

    void blockActiveUser() {
        String user = activity.activeConversation;
        if (user == null) return;
        // Toggles from the local set; the row id me|user is the one post looks up as user|me on
        // the other side.
        boolean block = !activity.blockedUsers.contains(user);
        String id = activity.me + "|" + user;
        activity.background(block ? "Bloquear usuário" : "Desbloquear usuário", () -> block
                ? activity.gateway.upsert("blocks", new JSONObject().put("id", id).put("blocker_id", activity.me).put("blocked_id", user))
                : activity.gateway.delete("blocks", eq("id", id)), rows -> {
            FullMessage.makeText(activity, block ? "Usuário bloqueado." : "Usuário desbloqueado.", Toast.LENGTH_SHORT).show();
            showChat();
        });
    }

    /** My profile: my name, the edit button and my negotiations grouped by TradeGroups. */
    void showUserProfile() {
        // Every trade and offer row gets other_name from one profile lookup each before
        // TradeGroups sorts them.
        activity.background("Carregar perfil", () -> {
            JSONArray trades = rows("trades", eq("owner_id", activity.me), eq("offerer_id", activity.me));
            JSONArray offers = rows("offers", eq("owner_id", activity.me), eq("offerer_id", activity.me));
            for (JSONArray list : new JSONArray[] {trades, offers}) {
                for (int i = 0; i < list.length(); i++) list.optJSONObject(i).put("other_name", name(activity.other(list.optJSONObject(i))));
            }
            return new JSONObject().put("name", name(activity.me)).put("trades", trades).put("offers", offers);
        }, data -> {
            LinearLayout page = activity.screen("Perfil", false);
            activity.text(page, data.optString("name")).setTextSize(18);
            activity.button(page, "Editar perfil", new MainActivity$EditProfileClick(activity));
            activity.text(page, "Minhas negociações").setTextSize(18);
            TradeGroups groups = new TradeGroups(activity.me, data.optJSONArray("trades"), data.optJSONArray("offers"));
            // Rebuilt on each load; only completed trades get a rating button, and a later
            // completed trade with the same user replaces the earlier one here.
            completed.clear();
            for (int g = 0; g < TradeGroups.TITLES.length; g++) {
                activity.text(page, TradeGroups.TITLES[g] + " (" + groups.count(g) + ")");
                for (TradeGroups.Entry entry : groups.groups.get(g)) {
                    String user = activity.other(entry.row), name = entry.row.optString("other_name");
                    activity.text(page, (entry.match ? "  Match com " : "  Proposta com ") + name);
                    if (!"completed".equals(entry.row.optString("trade_state"))) continue;
                    completed.put(user, entry.row);
                    activity.button(page, "Avaliar " + name, new MainActivity$TradeRatingClick(activity, user));
                }
            }
        });
    }

    void rateTradeFromList(String user) {
        // A user with no completed trade in the last profile load is ignored.
        JSONObject done = completed.get(user);
        if (done != null) askRating(done);
    }
}

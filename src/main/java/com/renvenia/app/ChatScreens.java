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
    private final MainActivity a;
    /** My completed trades on the negotiations screen, by the other user. */
    private final Map<String, JSONObject> completed = new HashMap<>();
    /** The newest trade with the open chat's user; the trade being rated. */
    private JSONObject trade, rated;

    ChatScreens(MainActivity activity) { a = activity; }

    /** The conversation's key: both user ids sorted and joined with "|". */
    private String key(String user) {
        return a.me.compareTo(user) < 0 ? a.me + "|" + user : user + "|" + a.me;
    }

    private String name(String user) throws IOException {
        JSONArray rows = a.gateway.select("profiles", eq("id", user));
        String name = rows.length() > 0 ? rows.optJSONObject(0).optString("name") : "";
        return name.isEmpty() ? "Usuário" : name;
    }

    private static JSONArray join(JSONArray first, JSONArray second) {
        for (int i = 0; i < second.length(); i++) first.put(second.opt(i));
        return first;
    }

    private JSONArray rows(String table, String mine, String theirs) throws IOException {
        return join(a.gateway.select(table, mine), a.gateway.select(table, theirs));
    }

    void showChat() {
        String user = a.activeConversation;
        if (user == null) {
            showConversationList();
            return;
        }
        a.background("Abrir conversa", () -> new JSONObject()
                .put("name", name(user))
                .put("blocks", a.gateway.select("blocks", eq("blocker_id", a.me)))
                .put("trades", rows("trades", eq("owner_id", a.me) + "&" + eq("offerer_id", user),
                        eq("owner_id", user) + "&" + eq("offerer_id", a.me)))
                .put("messages", a.gateway.select("messages", eq("conversation", key(user)) + "&order=created_at.asc")),
            chat -> {
                a.blockedUsers.clear();
                JSONArray blocks = chat.optJSONArray("blocks");
                for (int i = 0; i < blocks.length(); i++) a.blockedUsers.add(blocks.optJSONObject(i).optString("blocked_id"));
                JSONArray trades = chat.optJSONArray("trades");
                trade = trades.optJSONObject(trades.length() - 1);
                String name = chat.optString("name");
                boolean blocked = a.blockedUsers.contains(user);
                LinearLayout page = a.screen("Conversa com " + name, false);
                LinearLayout row = new LinearLayout(a);
                a.button(row, "Conversas", new MainActivity$ConversationListClick(a));
                a.button(row, "⋮ Opções", new MainActivity$ChatOptionsClick(a));
                page.addView(row);
                row = new LinearLayout(a);
                a.button(row, "Compartilhar contato", new MainActivity$ShareContactClick(a));
                a.button(row, "Resultado da troca", new MainActivity$TradeResultClick(a));
                page.addView(row);
                row = new LinearLayout(a);
                a.button(row, "Encerrar conversa", new MainActivity$EndConversationClick(a));
                a.button(row, blocked ? "Desbloquear" : "Bloquear", new MainActivity$BlockUserClick(a));
                page.addView(row);
                if (blocked) a.text(page, "Você bloqueou este usuário.");
                ScrollView scroll = new ScrollView(a);
                scroll.setOnTouchListener(new MainActivity$ChatTouch());
                LinearLayout list = new LinearLayout(a);
                list.setOrientation(LinearLayout.VERTICAL);
                scroll.addView(list);
                page.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 700));
                JSONArray messages = chat.optJSONArray("messages");
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject message = messages.optJSONObject(i);
                    a.text(list, (a.me.equals(message.optString("from_id")) ? "Você" : name) + ": " + message.optString("text"));
                    scroll.post(new MainActivity$ChatScrollDown(scroll));
                }
                EditText input = a.field(page, "Mensagem", "");
                input.setImeOptions(EditorInfo.IME_ACTION_SEND);
                Button send = a.button(page, "Enviar", new MainActivity$ChatSendClick(a, input));
                input.setOnEditorActionListener(new MainActivity$ChatEditorSend(send));
            });
    }

    void send(EditText input) {
        String text = input.getText().toString().trim();
        if (!text.isEmpty() && a.activeConversation != null) post(a.activeConversation, text);
    }

    /** Writes the message and its notice, unless either of us blocked the other; then reloads the chat. */
    private void post(String user, String text) {
        if (a.blockedUsers.contains(user)) {
            FullMessage.makeText(a, "Desbloqueie o usuário para enviar.", Toast.LENGTH_LONG).show();
            return;
        }
        a.background("Enviar mensagem", () -> {
            if (a.gateway.select("blocks", eq("id", user + "|" + a.me)).length() > 0) return false;
            String time = MainActivity.now();
            a.gateway.insert("messages", new JSONObject().put("conversation", key(user)).put("from_id", a.me)
                    .put("to_id", user).put("text", text).put("created_at", time));
            a.gateway.insert("notifications", new JSONObject().put("user_id", user).put("from_id", a.me)
                    .put("kind", "match_message").put("seen", false).put("created_at", time));
            return true;
        }, sent -> {
            if (!sent) FullMessage.showError(a, "Esta pessoa não recebe mais suas mensagens.");
            showChat();
        });
    }

    void showConversationList() {
        a.background("Carregar conversas", () -> {
            JSONArray trades = rows("trades", eq("owner_id", a.me), eq("offerer_id", a.me));
            Set<String> users = new LinkedHashSet<>();
            for (int i = 0; i < trades.length(); i++) users.add(a.other(trades.optJSONObject(i)));
            List<String[]> list = new ArrayList<>();
            for (String user : users) {
                JSONArray last = a.gateway.select("messages", eq("conversation", key(user)) + "&order=created_at.desc&limit=1");
                list.add(new String[] {user, name(user), last.length() > 0 ? last.optJSONObject(0).optString("text") : "Sem mensagens"});
            }
            return list;
        }, list -> {
            LinearLayout page = a.screen("Conversas", false);
            if (a.activeConversation != null) a.button(page, "Voltar ao chat", new MainActivity$BackChatClick(a));
            if (list.isEmpty()) a.text(page, "Você ainda não tem matches.");
            for (String[] row : list) {
                a.button(page, row[1], new MainActivity$ConversationSwitchClick(a, row[0]));
                a.text(page, row[2]);
                a.button(page, "Apagar conversa com " + row[1], new MainActivity$DeleteConversationClick(a, row[0]));
            }
        });
    }

    void switchConversation(String user) {
        a.activeConversation = user;
        showChat();
    }

    void deleteConversation(String user) {
        a.background("Apagar conversa", () -> a.gateway.delete("messages", eq("conversation", key(user))), rows -> {
            FullMessage.makeText(a, "Conversa apagada.", Toast.LENGTH_SHORT).show();
            showConversationList();
        });
    }

    void shareContact() {
        new BrandedDialogBuilder(a)
            .setTitle("Compartilhar contato?")
            .setMessage("O telefone do seu perfil será enviado nesta conversa.")
            .setPositiveButton("Compartilhar", new MainActivity$ConfirmShareContactClick(a))
            .setNegativeButton("Cancelar", null)
            .show();
    }

    void performShareContact() {
        String user = a.activeConversation;
        if (user == null) return;
        a.background("Compartilhar contato", () -> {
            JSONArray rows = a.gateway.select("profiles", eq("id", a.me));
            return rows.length() > 0 ? rows.optJSONObject(0).optString("phone") : "";
        }, phone -> {
            if (phone.isEmpty()) FullMessage.showError(a, "Cadastre seu telefone no perfil para compartilhar o contato.");
            else post(user, "Meu contato: " + phone);
        });
    }

    void showTradeResultDialog() {
        if (trade == null) {
            FullMessage.showError(a, "Não há troca com este usuário.");
            return;
        }
        new BrandedDialogBuilder(a)
            .setTitle("Resultado da troca")
            .setItems(new String[] {"Troca concluída", "Troca não aconteceu"}, new MainActivity$TradeResultChoice(a))
            .show();
    }

    void setTradeResult(int result) {
        if (trade == null || result < 0 || result > 1) return;
        String id = trade.optString("id");
        a.background("Registrar resultado da troca", () -> a.gateway.upsert("trades",
                new JSONObject().put("id", id).put("trade_state", result == 0 ? "completed" : "cancelled")), rows -> {
            trade = rows.optJSONObject(0);
            if (result == 0) askRating(trade);
            else FullMessage.makeText(a, "Resultado registrado.", Toast.LENGTH_SHORT).show();
        });
    }

    private void askRating(JSONObject done) {
        rated = done;
        new BrandedDialogBuilder(a)
            .setTitle("Como foi a troca? Avalie a outra pessoa")
            .setItems(STARS, new MainActivity$RatingChoice(a))
            .show();
    }

    void saveRating(int stars) {
        if (rated == null || stars < 1 || stars > 5) return;
        String id = rated.optString("id"), user = a.other(rated);
        a.background("Salvar avaliação", () -> a.gateway.upsert("ratings", new JSONObject().put("id", id + "|" + a.me)
                .put("trade_id", id).put("from_id", a.me).put("to_id", user).put("stars", stars)),
            rows -> FullMessage.makeText(a, "Avaliação salva. Obrigado!", Toast.LENGTH_SHORT).show());
    }

    void endActiveConversation() {
        a.activeConversation = null;
        trade = null;
        FullMessage.makeText(a, "Conversa encerrada.", Toast.LENGTH_SHORT).show();
        showConversationList();
    }

    void blockActiveUser() {
        String user = a.activeConversation;
        if (user == null) return;
        boolean block = !a.blockedUsers.contains(user);
        String id = a.me + "|" + user;
        a.background(block ? "Bloquear usuário" : "Desbloquear usuário", () -> block
                ? a.gateway.upsert("blocks", new JSONObject().put("id", id).put("blocker_id", a.me).put("blocked_id", user))
                : a.gateway.delete("blocks", eq("id", id)), rows -> {
            FullMessage.makeText(a, block ? "Usuário bloqueado." : "Usuário desbloqueado.", Toast.LENGTH_SHORT).show();
            showChat();
        });
    }

    /** My profile: my name, the edit button and my negotiations grouped by TradeGroups. */
    void showUserProfile() {
        a.background("Carregar perfil", () -> {
            JSONArray trades = rows("trades", eq("owner_id", a.me), eq("offerer_id", a.me));
            JSONArray offers = rows("offers", eq("owner_id", a.me), eq("offerer_id", a.me));
            for (JSONArray list : new JSONArray[] {trades, offers}) {
                for (int i = 0; i < list.length(); i++) list.optJSONObject(i).put("other_name", name(a.other(list.optJSONObject(i))));
            }
            return new JSONObject().put("name", name(a.me)).put("trades", trades).put("offers", offers);
        }, data -> {
            LinearLayout page = a.screen("Perfil", false);
            a.text(page, data.optString("name")).setTextSize(18);
            a.button(page, "Editar perfil", new MainActivity$EditProfileClick(a));
            a.text(page, "Minhas negociações").setTextSize(18);
            TradeGroups groups = new TradeGroups(a.me, data.optJSONArray("trades"), data.optJSONArray("offers"));
            completed.clear();
            for (int g = 0; g < TradeGroups.TITLES.length; g++) {
                a.text(page, TradeGroups.TITLES[g] + " (" + groups.count(g) + ")");
                for (TradeGroups.Entry entry : groups.groups.get(g)) {
                    String user = a.other(entry.row), name = entry.row.optString("other_name");
                    a.text(page, (entry.match ? "  Match com " : "  Proposta com ") + name);
                    if (!"completed".equals(entry.row.optString("trade_state"))) continue;
                    completed.put(user, entry.row);
                    a.button(page, "Avaliar " + name, new MainActivity$TradeRatingClick(a, user));
                }
            }
        });
    }

    void rateTradeFromList(String user) {
        JSONObject done = completed.get(user);
        if (done != null) askRating(done);
    }
}

/*
 * Drives the chat between the app user and a second account that works the backend directly
 * through its own SupabaseGateway, so each test can seed rows as the other side and read back what
 * the app wrote. matched() must run first: it fills app, bia and chat, which messages(), send()
 * and both tests rely on. The first test walks through sending, sharing a phone number, the
 * options menu, unblocking and deleting, and counts the stored messages at each step. The second
 * test marks the seeded trade done, rates it, then changes the rating from the profile.
 */
package com.renvenia.app;

import static com.renvenia.app.remote.SupabaseGateway.eq;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.renvenia.app.remote.SupabaseGateway;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Jobs 11 and 12: the chat with a match, its options, the conversation list and the negotiations. */
public class ChatTest extends AppHarness {
    IntegratedActivity app;
    SupabaseGateway bia;
    String chat;

    /** Ana signs up in the app; Bia, on another device, has a trade with her and writes first; Ana opens the chat. */
    void matched() throws Exception {
        app = signUp("Ana", "ana@example.com");
        JSONObject session = account("bia@example.com");
        bia = new SupabaseGateway(new SupabaseGateway.HttpTransport(setting(R.string.backend_url)), setting(R.string.backend_key));
        String id = bia.useTokens(session.getString("access_token"), session.getString("refresh_token")).getString("id");
        // Conversation key that the test expects the app to store messages under: the two user ids
        // in string order, joined by '|', so both sides derive the same key. For ids "a1" and
        // "b2", either side gets "a1|b2".
        chat = app.me.compareTo(id) < 0 ? app.me + "|" + id : id + "|" + app.me;
        bia.upsert("profiles", new JSONObject().put("id", id).put("name", "Bia"));
        bia.insert("trades", new JSONObject().put("id", "t1").put("owner_id", app.me).put("offerer_id", id));
        bia.insert("messages", new JSONObject().put("conversation", chat).put("from_id", id).put("to_id", app.me).put("text", "Oi, ainda tem?"));
        click(app, "Conversas");
        click(app, "Bia");
    }

    /**
     * Counted through the other account's gateway, so only rows the app actually saved to the
     * backend show up.
     */
    int messages() throws Exception {
        return bia.select("messages", eq("conversation", chat)).length();
    }

    void send(String text) {
        type(app, "Mensagem", text);
        click(app, "Enviar");
    }

    /**
     * Clicks the item at this index in whichever AlertDialog opened last; callers settle the app
     * afterwards.
     */
    static void choose(int item) {
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }

    @Test
    public void chatBothWaysSharesContactBlocksAndDeletes() throws Exception {
        matched();
        assertTrue(shown(app).contains("Bia: Oi, ainda tem?"));
        // Sending with the field still empty must store nothing. After the typed reply goes out
        // through the keyboard's send action, the count is 2: the seeded message plus this one.
        click(app, "Enviar");
        type(app, "Mensagem", "Tenho sim");
        ((EditText) find(app, "Mensagem", true)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        settle(app);
        assertTrue(shown(app).contains("Você: Tenho sim"));
        assertEquals(2, messages());
        assertEquals(1, bia.select("notifications", eq("kind", "match_message") + "&" + eq("user_id", bia.userId())).length());

        // The phone is written straight to the profile row first, so sharing the contact has a
        // number to put into the chat.
        app.gateway.upsert("profiles", new JSONObject().put("id", app.me).put("phone", "11 98888-7777"));
        click(app, "Compartilhar contato");
        click(app, "Compartilhar");
        assertTrue(shown(app).contains("Você: Meu contato: 11 98888-7777"));

        click(app, "Opções");
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item id 4 of the options menu is clicked through the shadow's listener. The counts below
        // show what follows: a send is not stored and the count stays 3 (seed, typed reply, shared
        // contact). Only after Desbloquear does the same text make 4.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(4));
        settle(app);
        send("Ainda aí?");
        assertEquals(3, messages());
        click(app, "Desbloquear");
        send("Ainda aí?");
        assertEquals(4, messages());

        click(app, "Conversas");
        assertTrue(shown(app).contains("Ainda aí?"));
        click(app, "Apagar conversa com Bia");
        click(app, "Apagar");
        assertTrue(shown(app).contains("Sem mensagens"));
        // Deleting from the conversation list removes the rows for both sides, since the count
        // read by the other account drops to zero.
        assertEquals(0, messages());
    }

    @Test
    public void completedTradeIsRatedAndListedInNegotiations() throws Exception {
        matched();
        click(app, "Resultado da troca");
        // Choosing item 0 of the result dialog is what leaves the trade's trade_state as
        // completed.
        choose(0);
        settle(app);
        // Rating items map to stars as index plus one: choose(4) stores 5 here, and choose(3)
        // below stores 4.
        choose(4);
        settle(app);
        assertEquals("completed", bia.select("trades", eq("id", "t1")).getJSONObject(0).getString("trade_state"));
        assertEquals(5, bia.select("ratings", eq("trade_id", "t1")).getJSONObject(0).getInt("stars"));

        click(app, "Início");
        click(app, "Perfil");
        assertTrue(shown(app).contains("Ana\nEditar perfil"));
        assertTrue(shown(app).contains("Trocas concluídas (1)\n  Match com Bia"));
        click(app, "Avaliar Bia");
        choose(3);
        settle(app);
        // Row 0 now reads 4, so rating again must not leave the old 5-star row in first place.
        assertEquals(4, bia.select("ratings", eq("trade_id", "t1")).getJSONObject(0).getInt("stars"));
    }
}

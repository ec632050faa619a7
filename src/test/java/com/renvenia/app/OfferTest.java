/*
 * Plays both sides of an offer. The other account is a SupabaseGateway built by device(), which
 * seeds a profile and, for the ad owner, three ads. The app is driven through the harness, or
 * reopened as a given account by open(). The first test sends an interest trade and a cash offer
 * on the owner's ads, then checks the rows and the notice the owner can read. The second seeds
 * three pending offers, has the owner answer them in the app, then reopens the app as the offerer
 * to follow the match, the counter and the rejection.
 */
package com.renvenia.app;

import static com.renvenia.app.remote.SupabaseGateway.eq;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;

import com.renvenia.app.remote.SupabaseGateway;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 to 7: offers on an ad, offers received, the match and the notices. */
public class OfferTest extends AppHarness {
    /**
     * Each string is both the id and the name of an ad; in the second test the index also gives
     * the offer's action value.
     */
    static final String[] ADS = {"Bicicleta", "Violão", "Mesa"};

    /** Another device signed in as this account, with its profile and, for the owner, three ads. */
    static SupabaseGateway device(JSONObject session, String name, boolean ads) throws Exception {
        SupabaseGateway g = new SupabaseGateway(new SupabaseGateway.HttpTransport(setting(R.string.backend_url)), setting(R.string.backend_key));
        g.useTokens(session.getString("access_token"), session.getString("refresh_token"));
        g.upsert("profiles", new JSONObject().put("id", g.userId()).put("name", name));
        // With ads false the loop condition fails at once and nothing is inserted. created_at
        // grows with the index, so ADS[2] is the newest ad, the one the feed shows first below.
        for (int i = 0; ads && i < 3; i++) {
            g.insert("ads", new JSONObject().put("id", ADS[i]).put("owner_id", g.userId()).put("name", ADS[i]).put("created_at", "2024-01-0" + (i + 1)));
        }
        return g;
    }

    static IntegratedActivity open(JSONObject session) throws Exception {
        // The tokens travel in the link's fragment, so the launched activity starts signed in as
        // that account.
        return launch(Uri.parse("renvenia://auth#access_token=" + session.getString("access_token") + "&refresh_token=" + session.getString("refresh_token")));
    }

    @Test
    public void interestAndCashOfferAreSentOnce() throws Exception {
        SupabaseGateway owner = device(account("dono@example.com"), "Dono", true);
        IntegratedActivity app = signUp("Bia", "bia@example.com");
        click(app, "Tenho interesse");
        click(app, "Quero trocar");
        assertTrue(shown(app).contains("aguardando resposta"));
        // The only offer row has the id that an empty OfferState computes for this user and the
        // newest ad, ADS[2]. The id follows from the state rather than from a fresh random value,
        // so a repeated send would carry the same id.
        assertEquals(OfferState.of(new ArrayList<>(), app.me, ADS[2]).requestId(app.me, ADS[2]), owner.select("offers", "").getJSONObject(0).getString("id"));
        assertEquals("offer_received", owner.select("notifications", eq("user_id", owner.userId())).getJSONObject(0).getString("kind"));
        click(app, "Próximo");
        click(app, "Tenho interesse");
        click(app, "Oferecer dinheiro");
        click(app, "Digite sua oferta");
        assertEquals("Digite o valor da sua oferta.", ShadowToast.getTextOfLatestToast());
        // The amount is typed in cents: 5000 becomes R$ 50,00, both on the button and in the
        // stored amount, just as 2500 becomes R$ 25,00 below.
        type(app, "Valor da oferta", "5000");
        click(app, "Enviar proposta de R$ 50,00");
        assertEquals("R$ 50,00", owner.select("offers", eq("ad_id", ADS[1])).getJSONObject(0).getString("amount"));
    }

    @Test
    public void ownerAnswersAndTheOffererSeesMatchCounterAndRejection() throws Exception {
        JSONObject dono = account("dono@example.com"), bia = account("bia@example.com");
        SupabaseGateway owner = device(dono, "Dono", true), offerer = device(bia, "Bia", false);
        for (int i = 0; i < 3; i++) {
            offerer.insert("offers", new JSONObject().put("id", "o" + i).put("ad_id", ADS[i]).put("owner_id", owner.userId())
                    .put("offerer_id", offerer.userId()).put("action", i).put("status", "pending").put("created_at", "2024-02-0" + (i + 1)));
        }
        IntegratedActivity app = open(dono);
        click(app, "Meus anúncios");
        assertTrue(shown(app).contains("Mesa: Oferecer dinheiro"));
        // Each click hits the first matching button in the list. The checks below show that
        // Aceitar took o2 (the newest) and Recusar took o1, which leaves Contrapropor for o0.
        click(app, "Aceitar");
        click(app, "Recusar");
        click(app, "Contrapropor");
        type(app, "Valor da contraproposta", "2500");
        click(app, "Enviar");
        // The trade row for an accepted offer is named trade- plus the offer id.
        assertEquals("o2", owner.select("trades", eq("id", "trade-o2")).getJSONObject(0).getString("offer_id"));
        assertEquals("rejected", owner.select("offers", eq("id", "o1")).getJSONObject(0).getString("status"));

        app = open(bia);
        assertTrue(shown(app).contains("Deu Match!\nToque para comemorar →"));
        assertTrue(shown(app).contains("Nova contraproposta"));
        click(app, "Comemorar");
        click(app, "Abrir conversa");
        assertTrue(shown(app).contains("Conversa com Dono"));
        // Cleared so that the check after the Matches dialog proves the dialog itself opened the
        // conversation, whose key here is the owner's user id.
        app.activeConversation = "";
        click(app, "← Início");
        click(app, "Matches");
        assertTrue(shown(app).contains("Mesa — Dono"));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        settle(app);
        assertEquals(owner.userId(), app.activeConversation);
        click(app, "← Início");
        assertTrue(shown(app).contains("Ver match"));
        click(app, "Próximo");
        click(app, "Enviar nova");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        settle(app);
        // Sending again on the rejected ad must create a pending offer with a new id rather than
        // reuse o1.
        assertNotEquals("o1", offerer.select("offers", eq("ad_id", ADS[1]) + "&" + eq("status", "pending")).getJSONObject(0).getString("id"));
        click(app, "Próximo");
        click(app, "Ver\ncontraproposta");
        assertTrue(shown(app).contains("Contraproposta: R$ 25,00"));
    }
}

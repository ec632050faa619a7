/*
 * Drives the account flows through the UI against the test backend and checks what the screens
 * show. Each test begins from a reset backend set up by AppHarness. launch runs LaunchActivity and
 * then the activity it opens, and sessions carry over between launches through the app's stored
 * preferences.
 */
package com.renvenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.StubBackend;

/** Jobs 1 and 2: the startup report, sign-up, sign-in, the kept session and sign-in links. */
public class AccountTest extends AppHarness {
    @Test
    public void storedStartupReportIsShownOnceAndCopied() {
        Context context = RuntimeEnvironment.getApplication();
        // Stores a report under the key LaunchActivity reads at start; commit writes it
        // synchronously, so it is there before the activity is built.
        context.getSharedPreferences("startup_report", Context.MODE_PRIVATE).edit().putString("last", "relatorio-42").commit();
        LaunchActivity first = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(shown(first).contains("relatorio-42"));
        // While the report is showing, LaunchActivity starts no other activity.
        assertNull(shadowOf(first).getNextStartedActivity());
        find(first, "Copiar relatório", false).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("relatorio-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A second launch that reaches the sign-in screen shows the report was dropped after being
        // shown once.
        assertTrue(shown(launch(null)).contains("Entrar"));
    }

    @Test
    public void signUpNeedsTheTermsThenOpensTheHome() {
        IntegratedActivity app = launch(null);
        click(app, "Criar conta");
        click(app, "Ler os termos");
        assertTrue(shown(app).contains("TERMOS DE USO"));
        dismissDialog();
        type(app, "Nome", "Ana");
        type(app, "E-mail", "ana@example.com");
        type(app, "Senha", "segredo123");
        click(app, "Criar conta");
        // Creating an account before accepting the terms is refused with a dialog.
        assertTrue(shown(app).contains("aceite os termos"));
        dismissDialog();
        click(app, "Li e aceito");
        click(app, "Criar conta");
        assertTrue(shown(app).contains("Descobrir"));
        // The activity's current user is the id the gateway took from the sign-up session.
        assertEquals(app.me, app.gateway.userId());
    }

    @Test
    public void wrongPasswordAndTakenEmailShowTheirMessages() throws Exception {
        // Creates the account directly on the backend first, so the in-app sign-up collides with
        // an email already in use.
        account("ana@example.com");
        IntegratedActivity other = signUp("Outra", "ana@example.com");
        assertTrue(shown(other).contains("Já existe uma conta com esse e-mail"));
        dismissDialog();
        click(other, "Já tenho conta");
        type(other, "E-mail", "ana@example.com");
        type(other, "Senha", "errada99");
        click(other, "Entrar");
        assertTrue(shown(other).contains("E-mail ou senha incorretos."));
    }

    @Test
    public void relaunchKeepsTheSessionUntilTheBackendRefusesIt() {
        signUp("Ana", "ana@example.com");
        IntegratedActivity again = launch(null);
        assertTrue(shown(again).contains("Descobrir"));
        // Wiping the backend makes the stored refresh token unknown, so the next launch is
        // refused.
        StubBackend.reset();
        IntegratedActivity refused = launch(null);
        assertTrue(shown(refused).contains("Sua sessão expirou. Entre novamente."));
        // A refused session also removes the stored refresh token.
        assertFalse(refused.getSharedPreferences("remote_session", Context.MODE_PRIVATE).contains("refresh"));
    }

    @Test
    public void signInLinksSignInOrShowTheirError() throws Exception {
        // Link errors arrive in the URI fragment, and the error_code picks the message shown.
        IntegratedActivity expired = launch(Uri.parse("renvenia://auth#error=access_denied&error_code=otp_expired&error_description=Email+link+is+invalid"));
        assertTrue(shown(expired).contains("O link expirou ou já foi utilizado."));
        JSONObject session = account("ana@example.com");
        // A link carrying a valid token pair signs that account in on this device.
        IntegratedActivity linked = launch(Uri.parse("renvenia://auth#access_token=" + session.getString("access_token")
                + "&refresh_token=" + session.getString("refresh_token")));
        assertTrue(shown(linked).contains("Descobrir"));
        assertEquals(session.getJSONObject("user").getString("id"), linked.me);
    }
}

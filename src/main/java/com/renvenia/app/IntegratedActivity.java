/*
 * Extends MainActivity with sign-in: onCreate builds the session vault and the gateway, then
 * open() handles the launch link, which shows a link error, signs in with the link's tokens,
 * restores a stored refresh token or shows the sign-in page. Every sign-in path goes through
 * auth(), which runs the call on worker, saves the new refresh token, then sets me and opens the
 * discover page on the UI thread. Refusals from the gateway are turned into messages by refused(),
 * and a failed restore also drops back to the sign-in page.
 */
package com.renvenia.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.app.remote.CachedTransport;
import com.renvenia.app.remote.SupabaseGateway;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/** MainActivity joined to the backend: signs the user in, keeps the session and opens the home. */
public final class IntegratedActivity extends MainActivity {
    private SessionVault vault;
    private EditText authName, authEmail, authPassword;

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        // Any Throwable during setup is stored as a report, LaunchActivity is started and this
        // activity finishes.
        try {
            vault = new SessionVault(this);
            gateway = new SupabaseGateway(new CachedTransport(
                    new SupabaseGateway.HttpTransport(getString(R.string.backend_url))), getString(R.string.backend_key));
            open(getIntent().getData());
        } catch (Throwable error) {
            // LaunchActivity shows the stored report once, on the next start.
            getSharedPreferences("startup_report", MODE_PRIVATE).edit()
                    .putString("last", CrashReport.trace(error, AppVersion.current(this))).commit();
            startActivity(new Intent(this, LaunchActivity.class));
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Links arriving while running are handled as at launch; an intent without data only
        // replaces getIntent.
        setIntent(intent);
        if (intent.getData() != null) open(intent.getData());
    }

    /** A sign-in link's tokens or error, else the kept session, else the sign-in page. */
    private void open(Uri link) {
        Map<String, String> params = linkParams(link);
        // Error keys are checked first, so a link with both an error and tokens shows the error.
        if (params.containsKey("error_code") || params.containsKey("error")) {
            showAuth(false);
            String text = AuthMessages.translate(params.get("error_code"), params.get("error_description"));
            FullMessage.showError(this, text != null ? text : "Não foi possível usar o link de acesso. Entre novamente.");
        } else if (params.containsKey("access_token") && params.containsKey("refresh_token")) {
            auth("Entrar pelo link", () -> gateway.useTokens(params.get("access_token"), params.get("refresh_token")), false);
        } else {
            String token;
            try {
                // An unreadable vault is cleared and treated as having no session.
                token = vault.read();
            } catch (Exception unreadable) {
                vault.clear();
                token = null;
            }
            if (token == null) {
                showAuth(false);
                return;
            }
            // A placeholder page stays up while the refresh runs.
            screen("Entrando…", false);
            final String refresh = token;
            auth("Restaurar sessão", () -> gateway.refresh(refresh), true);
        }
    }

    private static Map<String, String> linkParams(Uri link) {
        Map<String, String> params = new HashMap<>();
        if (link == null) return params;
        // Query and fragment are joined; an absent one becomes the text "null", which has no '='
        // and is skipped. For "#access_token=a&refresh_token=b" the map gets two entries.
        for (String part : (link.getEncodedQuery() + "&" + link.getEncodedFragment()).split("&")) {
            int equals = part.indexOf('=');
            // Parts with no key (equals at 0) are skipped; '+' becomes a space before decoding.
            if (equals > 0) params.put(part.substring(0, equals), Uri.decode(part.substring(equals + 1).replace('+', ' ')));
        }
        return params;
    }

    void showAuth(boolean signUp) {
        LinearLayout page = screen(signUp ? "Criar conta" : "Entrar", false);
        // Null on the sign-in page; only the sign-up page offers the button that calls signUp.
        authName = signUp ? field(page, "Nome", "") : null;
        authEmail = field(page, "E-mail", "");
        authEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        authPassword = field(page, "Senha", "");
        authPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        if (signUp) {
            // Reset each time the form is built, so acceptance must be given again.
            termsAccepted = false;
            CheckBox terms = new CheckBox(this);
            terms.setText("Li e aceito os termos de uso e a política de privacidade");
            terms.setOnCheckedChangeListener(new MainActivity$TermsCheckListener(this));
            page.addView(terms);
            TextView link = text(page, "Ler os termos de uso");
            link.setOnClickListener(new MainActivity$TermsOpenClick(this));
            button(page, "Criar conta", new IntegratedActivity$AuthClick(this, 1));
            button(page, "Já tenho conta", new IntegratedActivity$AuthClick(this, 3));
        } else {
            button(page, "Entrar", new IntegratedActivity$AuthClick(this, 0));
            button(page, "Criar conta", new IntegratedActivity$AuthClick(this, 2));
        }
    }

    void signIn() {
        String email = authEmail.getText().toString().trim(), password = authPassword.getText().toString();
        auth("Entrar", () -> gateway.signIn(email, password), false);
    }

    void signUp() {
        if (!termsAccepted) {
            FullMessage.showError(this, "Para criar a conta, aceite os termos de uso e a política de privacidade.");
            return;
        }
        String name = authName.getText().toString().trim(), email = authEmail.getText().toString().trim();
        String password = authPassword.getText().toString();
        // The profile row uses the user id the gateway holds after sign-up, plus the typed name
        // and email.
        auth("Criar conta", () -> {
            gateway.signUp(email, password, new JSONObject().put("name", name));
            return gateway.upsert("profiles", new JSONObject().put("id", gateway.userId())
                    .put("name", name).put("email", email).put("created_at", now()));
        }, false);
    }

    /** Runs an auth call; on success keeps the new refresh token and opens the home. */
    private void auth(final String step, final Callable<?> call, final boolean restoring) {
        worker.execute(() -> {
            try {
                call.call();
                // The refresh token is saved before the UI switches to the signed-in user.
                vault.save(gateway.refreshToken());
                runOnUiThread(() -> {
                    me = gateway.userId();
                    showDiscover();
                });
            } catch (SupabaseGateway.Failure refused) {
                runOnUiThread(() -> refused(refused, restoring));
            } catch (Throwable error) {
                runOnUiThread(() -> {
                    // A failed restore shows the sign-in page but keeps the stored token; only a
                    // refusal clears it.
                    if (restoring) showAuth(false);
                    failed(step, error);
                });
            }
        });
    }

    private void refused(SupabaseGateway.Failure refused, boolean restoring) {
        // A refused restore clears the stored session so the next start does not retry it.
        if (restoring) {
            vault.clear();
            showAuth(false);
        }
        String text = AuthMessages.translate(refused.code, refused.getMessage());
        // When AuthMessages has no translation, the server's own message is shown after a fixed
        // prefix.
        FullMessage.showError(this, text != null ? text : "Não foi possível entrar: " + refused.getMessage());
    }
}

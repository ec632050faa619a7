/*
 * Shared base for the UI tests. Before each test it starts the test backend and CEP server on the
 * ports of the app's configured URLs, installs the key store, and resets the backend's data. Tests
 * then drive the real activities with launch, click and type and read the outcome with shown.
 * click and launch call settle, so queued background work and its main-thread callbacks finish
 * before the next assertion. find and shown look at the top showing dialog before the activity.
 */
package com.renvenia.app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renvenia.app.remote.SupabaseGateway;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubBackend;
import stubs.StubCep;
import stubs.StubKeyStore;

/** Starts the stand-ins and drives the app from the launcher, as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    @Before
    public void startStubs() {
        // Ports come from the app's own backend_url and cep_url strings, so the app reaches these
        // servers unchanged.
        StubBackend.start(Uri.parse(setting(R.string.backend_url)).getPort(), setting(R.string.backend_key));
        StubCep.start(Uri.parse(setting(R.string.cep_url)).getPort());
        StubKeyStore.install();
        // The reset runs last so every test begins with an empty backend.
        StubBackend.reset();
    }

    static String setting(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Starts LaunchActivity with the given link and the activity that it opens. */
    static IntegratedActivity launch(Uri link) {
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("LaunchActivity started nothing", next);
        // Whatever activity the launcher's intent names, it is built as IntegratedActivity with
        // that intent.
        IntegratedActivity app = Robolectric.buildActivity(IntegratedActivity.class, next).setup().get();
        settle(app);
        return app;
    }

    static IntegratedActivity signUp(String name, String email) {
        IntegratedActivity app = launch(null);
        click(app, "Criar conta");
        type(app, "Nome", name);
        type(app, "E-mail", email);
        type(app, "Senha", "segredo123");
        click(app, "Li e aceito");
        click(app, "Criar conta");
        return app;
    }

    /** Signs an account up straight on the backend, as another device would; returns its session. */
    static JSONObject account(String email) throws Exception {
        return new SupabaseGateway(new SupabaseGateway.HttpTransport(setting(R.string.backend_url)), setting(R.string.backend_key))
                .signUp(email, "segredo123", new JSONObject());
    }

    /** Waits for the backend calls queued so far and runs what they hand back to the main thread. */
    static void settle(MainActivity app) {
        // Eight rounds let chains finish in which a main-thread callback queues more work, such as
        // a save followed by a reload.
        for (int round = 0; round < 8; round++) {
            try {
                // Blocks until an empty job submitted to worker completes; after 10 s the test
                // fails.
                app.worker.submit(() -> null).get(10, TimeUnit.SECONDS);
            } catch (Exception error) {
                throw new AssertionError(error);
            }
            // Runs pending main-looper work, including results posted back by the jobs.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The text of the dialog showing on top, or of the activity's content. */
    static String shown(Activity app) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder out = new StringBuilder();
        // The dialog's text comes first, then the activity's, each TextView followed by a newline.
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), out);
        collect(app.getWindow().getDecorView(), out);
        return out.toString();
    }

    static void dismissDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) dialog.dismiss();
        // Idling afterwards lets dismiss handling run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the first clickable view showing this text, in the top dialog first. */
    static void click(MainActivity app, String text) {
        View view = find(app, text, false);
        assertNotNull("nothing shows " + text, view);
        view.performClick();
        settle(app);
    }

    static void type(Activity app, String hint, String value) {
        EditText field = (EditText) find(app, hint, true);
        assertNotNull("no field " + hint, field);
        // Sets the text directly, without key events.
        field.setText(value);
    }

    static View find(Activity app, String text, boolean hint) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = null;
        // A match in a showing dialog wins over one in the activity behind it.
        if (dialog != null && dialog.isShowing()) found = find(dialog.getWindow().getDecorView(), text, hint);
        return found != null ? found : find(app.getWindow().getDecorView(), text, hint);
    }

    private static View find(View view, String text, boolean hint) {
        // A GONE or INVISIBLE view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return null;
        // With hint true, any TextView is matched by its hint; with hint false, only clickable
        // ones are matched, by their text. Both compare by substring, and the first match in
        // depth-first order wins.
        if (view instanceof TextView && (hint || view.isClickable())) {
            CharSequence value = hint ? ((TextView) view).getHint() : ((TextView) view).getText();
            if (value != null && value.toString().contains(text)) return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}

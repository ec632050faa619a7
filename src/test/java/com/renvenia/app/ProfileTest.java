/*
 * Checks the profile editor end to end: name, phone, a CEP whose lookup fills in a location,
 * refusal of an unknown CEP and of a blank name, picking a gallery photo, and the mascot video on
 * the home screen. Saved data is verified either by launching a fresh activity and reopening the
 * editor through edit(), or by reading the profile row. await() covers work that finishes off the
 * main thread, and first() finds views by type in the view tree.
 */
package com.renvenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.renvenia.app.remote.SupabaseGateway;

/** Jobs 10 and 13: editing the profile, the CEP lookup, the profile photo and the mascot. */
public class ProfileTest extends AppHarness {
    /**
     * Takes MainActivity, so it also accepts the IntegratedActivity the tests hold.
     */
    static void edit(MainActivity app) {
        click(app, "Perfil");
        click(app, "Editar perfil");
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 50 times, each time sleeping 100 ms of real time and then running whatever
        // the main looper has queued, so it waits at most about five seconds. The final assert
        // fails the test if the condition never came true.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search in child order: returns the view itself when it matches, otherwise the
     * first match among its descendants, or null when there is none.
     */
    static <T extends View> T first(View view, Class<T> kind) {
        if (kind.isInstance(view)) return kind.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), kind);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void editedProfileWithItsCepIsThereAfterRelaunch() throws Exception {
        IntegratedActivity app = signUp("Ana", "ana@example.com");
        edit(app);
        type(app, "Nome", "Ana Lima");
        type(app, "Telefone", "11 98888-7777");
        type(app, "CEP", "01310-100");
        click(app, "Buscar CEP");
        await(() -> shown(app).contains("Localização: -23.5613, -46.6565"));
        click(app, "Salvar");
        assertEquals("Perfil salvo", ShadowToast.getTextOfLatestToast());
        // A new activity has to load the profile back, so the fields and location it shows prove
        // they were stored, not only kept in memory.
        IntegratedActivity again = launch(null);
        edit(again);
        assertEquals("Ana Lima", again.editProfileName.getText().toString());
        assertEquals("11 98888-7777", again.editProfilePhone.getText().toString());
        assertTrue(shown(again).contains("Localização: -23.5613, -46.6565"));
    }

    @Test
    public void unknownCepAndEmptyNameAreRefused() throws Exception {
        IntegratedActivity app = signUp("Ana", "ana@example.com");
        edit(app);
        type(app, "CEP", "99999-999");
        click(app, "Buscar CEP");
        await(() -> "CEP não encontrado".equals(ShadowToast.getTextOfLatestToast()));
        type(app, "Nome", " ");
        click(app, "Salvar");
        assertTrue(shown(app).contains("Informe seu nome"));
        // The row still holds the sign-up name, so the refused save wrote nothing.
        assertEquals("Ana", app.gateway.select("profiles", SupabaseGateway.eq("id", app.me)).getJSONObject(0).getString("name"));
    }

    @Test
    public void galleryPhotoIsShownAndStored() throws Exception {
        IntegratedActivity app = signUp("Ana", "ana@example.com");
        edit(app);
        click(app, "Foto do perfil");
        // Item 1 of the photo dialog must ask to pick any image type. The pick is answered with a
        // 30×20 PNG served from a registered content URI.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent asked = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals("image/*", asked.getType());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/7");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(app).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picked));
        settle(app);
        // The stored path is built from the user id with a .jpg ending, although a PNG was picked.
        assertEquals("profiles/" + app.me + ".jpg", app.gateway.select("profiles", SupabaseGateway.eq("id", app.me)).getJSONObject(0).getString("photo"));
        IntegratedActivity again = launch(null);
        edit(again);
        BitmapDrawable shown = (BitmapDrawable) first(again.getWindow().getDecorView(), ImageView.class).getDrawable();
        // The first ImageView in the reopened editor shows the uploaded picture at its 30-pixel
        // width.
        assertEquals(30, shown.getBitmap().getWidth());
    }

    @Test
    public void mascotComesOnTheHomeLeavesAndReturnsOnlyThere() {
        IntegratedActivity app = signUp("Ana", "ana@example.com");
        View stage = app.getWindow().getDecorView();
        assertNotNull(first(stage, VideoView.class));
        // idleFor moves the looper's clock forward. At 7 s the mascot has gone, after 10 s more
        // (17 s in all) it is back, and 40 s on the edit screen never brings it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(first(stage, VideoView.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNotNull(first(stage, VideoView.class));
        edit(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertNull(first(app.getWindow().getDecorView(), VideoView.class));
    }
}

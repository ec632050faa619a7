package com.renvenia.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs 3, 8 and 9: discover with categories and search, publishing and editing an ad, sharing it. */
public class AdsTest extends AppHarness {
    /** Ana publishes a bike with two photos from the gallery; an empty name is refused. */
    private static IntegratedActivity publish() throws Exception {
        IntegratedActivity ana = signUp("Ana", "ana@example.com");
        click(ana, "Anunciar");
        click(ana, "Escolher fotos");
        File file = new File(ana.getCacheDir(), "bike.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(file)));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(file)));
        shadowOf(ana).receiveResult(shadowOf(ana).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        settle(ana);
        click(ana, "Publicar anúncio");
        assertTrue(shown(ana).contains("Dê um nome"));
        dismissDialog();
        type(ana, "Nome do produto", "Bicicleta aro 29");
        type(ana, "Cidade", "Campinas");
        type(ana, "O que você quer", "Skate");
        type(ana, "Valor aceito", "15000");
        click(ana, "Publicar anúncio");
        assertTrue(shown(ana).contains("Bicicleta aro 29 · R$ 150,00"));
        return ana;
    }

    private static IntegratedActivity asBia() throws Exception {
        publish();
        RuntimeEnvironment.getApplication().getSharedPreferences("remote_session", 0).edit().clear().commit();
        return signUp("Bia", "bia@example.com");
    }

    private static void touch(Activity app, float from, float to) {
        ArrayList<View> found = new ArrayList<>();
        app.getWindow().getDecorView().findViewsWithText(found, "Foto do produto", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100, 0));
        found.get(0).dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, to, 100, 0));
    }

    private static boolean searchFinds(MainActivity app, String query) {
        click(app, "Buscar");
        type(app, "O que você procura?", query);
        click(app, "Buscar");
        return shown(app).contains("Bicicleta aro 29");
    }

    @Test
    public void publishedAdIsEditedFromMyAds() throws Exception {
        IntegratedActivity ana = publish();
        click(ana, "Editar");
        type(ana, "Nome do produto", "Bicicleta aro 26");
        click(ana, "Salvar alterações");
        assertTrue(shown(ana).contains("Bicicleta aro 26 · R$ 150,00"));
        JSONObject ad = ana.gateway.select("ads", "").getJSONObject(0);
        assertEquals("Campinas ads/" + ad.getString("id") + "/1.jpg", ad.getString("city") + " " + ad.getJSONArray("photos").get(1));
    }

    @Test
    public void anotherUserPagesFiltersAndSearchesTheAd() throws Exception {
        IntegratedActivity bia = asBia();
        assertTrue(shown(bia).contains("Foto 1 de 2"));
        touch(bia, 300, 100);
        assertTrue(shown(bia).contains("Foto 2 de 2"));
        touch(bia, 100, 100);
        assertTrue(shown(bia).contains("Quer em troca: Skate"));
        dismissDialog();
        click(bia, "Ferramentas");
        assertTrue(shown(bia).contains("Nenhum anúncio encontrado."));
        click(bia, "Eletrônicos");
        assertFalse(searchFinds(bia, "geladeira"));
        assertTrue(searchFinds(bia, "SKATE"));
        assertTrue(searchFinds(bia, ""));
        click(bia, "Próximo anúncio");
        assertTrue(shown(bia).contains("Você já viu todos os anúncios."));
    }

    @Test
    public void sharedPhotoIsReadBackThroughTheProvider() throws Exception {
        IntegratedActivity bia = asBia();
        click(bia, "Compartilhar");
        Intent send = shadowOf(bia).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString().matches("content://com\\.trocamatch\\.app\\.sharedads/[0-9a-f-]{36}\\.jpg"));
        // Left open: closing it needs java.io opened to Robolectric on Java 17.
        InputStream in = bia.getContentResolver().openInputStream(uri);
        assertEquals(0xFF, in.read());
        assertEquals(0xD8, in.read());
    }

    @Test
    public void formatCashAndProviderRefusals() throws Exception {
        assertEquals("", MainActivity.formatCash("R$ 0,0"));
        assertEquals("R$ 0,05", MainActivity.formatCash("5"));
        assertEquals("R$ 1.234.567,89", MainActivity.formatCash("R$ 1.234.567,89"));
        SharedPhotoProvider provider = Robolectric.setupContentProvider(SharedPhotoProvider.class, "com.trocamatch.app.sharedads");
        String name = "0123456789abcdef0123456789abcdef-1-2.jpg";
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared_ads");
        assertTrue(dir.mkdirs() && new File(dir, name).createNewFile());
        Uri good = Uri.parse("content://com.trocamatch.app.sharedads/" + name);
        assertNotNull(provider.query(good, null, null, null, null));
        Class<FileNotFoundException> refused = FileNotFoundException.class;
        assertThrows(refused, () -> provider.openFile(Uri.parse("content://com.trocamatch.app.sharedads/..%2F" + name), "r"));
        assertThrows(refused, () -> provider.openFile(Uri.parse("content://other.app/" + name), "r"));
        assertThrows(refused, () -> provider.openFile(good, "w"));
    }
}

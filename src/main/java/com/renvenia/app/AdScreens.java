/*
 * Builds the ad screens of the host activity: a discover feed that shows one ad at a time with
 * category and text filters, a photo pager, a details dialog and image sharing, plus the create
 * and edit form and the list of the user's own ads. Each server call goes through
 * activity.background, whose first lambda does the gateway work off the UI thread and whose second
 * builds views from the result. Shared fields link the steps: showAd fills shown and photos, which
 * turnPhoto, showDetails and shareAd read. showMyAds fills mine, which showCreate indexes by
 * activity.editingAdIndex, and showCreate sets editing and the form views that onResult,
 * countPhotos and saveAd use, so it must run before those.
 */
package com.renvenia.app;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvenia.app.remote.SupabaseGateway;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/** Discover, categories, search, the create and edit form, my ads and sharing an ad. */
final class AdScreens {
    /**
     * Request code given to startActivityForResult in pickPhotos and checked in onResult, so that
     * results of other requests are ignored there.
     */
    private static final int PICK_PHOTOS = 31;
    private final MainActivity activity;
    /**
     * -1 means no category filter; any other value is an index into R.array.categories, compared
     * with each ad's "category" field.
     */
    private int category = -1;
    /**
     * Trimmed search text; while it is empty every ad passes the text filter, since contains("")
     * is true.
     */
    private String query = "";
    /**
     * The user's ads in the order showMyAds listed them, so the index carried by each Editar
     * button and activity.editingAdIndex point into this list; replaced on each successful load.
     */
    private List<JSONObject> mine = new ArrayList<>();
    /**
     * The ad on the discover page; the photo loader compares its ad against this to drop results
     * for an ad that has since been replaced.
     */
    private JSONObject shown;
    /**
     * Decoded bitmaps of shown, in the order of its "photos" paths; photo is the displayed index,
     * kept within 0..size-1 by turnPhoto.
     */
    private final List<Bitmap> photos = new ArrayList<>();
    private int photo;
    private ProductPhotoView photoView;
    private TextView photoCount;
    /** The ad the form edits, {} for a new one. */
    private JSONObject editing;
    /**
     * Raw bytes of gallery images chosen since the form opened; saveAd uploads them after the ad's
     * existing photos.
     */
    private final List<byte[]> picked = new ArrayList<>();
    private TextView pickedCount;
    private EditText name, description, wanted, value;
    private Spinner condition, categories;

    AdScreens(MainActivity activity) { this.activity = activity; }

    /**
     * Rebuilds the page each call: a scrollable strip with Todas (category -1) and one button per
     * category, an optional line naming the search, then all ads newest first, filtered on the
     * device.
     */
    void showDiscover() {
        LinearLayout page = activity.screen("Descobrir", true);
        String[] names = activity.getResources().getStringArray(R.array.categories);
        LinearLayout row = new LinearLayout(activity);
        activity.button(row, "Todas", new MainActivity$CategoryClick(activity, -1));
        for (int i = 0; i < names.length; i++) activity.button(row, names[i], new MainActivity$CategoryClick(activity, i));
        HorizontalScrollView strip = new HorizontalScrollView(activity);
        strip.addView(row);
        page.addView(strip);
        if (!query.isEmpty()) activity.text(page, "Busca: " + query);
        activity.background("Carregar anúncios", () -> activity.gateway.select("ads", "order=created_at.desc"), rows -> {
            List<JSONObject> found = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject ad = rows.optJSONObject(i);
                String text = (ad.optString("name") + " " + ad.optString("description") + " " + ad.optString("wanted")
                        + " " + ad.optString("city")).toLowerCase(Locale.ROOT);
                // An ad passes when it is not owned by activity.me, matches the category unless
                // none is set, and its lowercase name, description, wanted and city text contains
                // the lowercase query.
                if (!activity.me.equals(ad.optString("owner_id")) && (category < 0 || ad.optInt("category") == category)
                        && text.contains(query.toLowerCase(Locale.ROOT))) found.add(ad);
            }
            // activity.current picks which passing ad is shown; with 3 matches, current 0 to 2
            // show an ad and current 3 shows the end message.
            if (activity.current < found.size()) showAd(page, found.get(activity.current));
            else activity.text(page, found.isEmpty() ? "Nenhum anúncio encontrado." : "Você já viu todos os anúncios. Toque em Todas para recomeçar.");
        });
    }

    /**
     * Resets the photo state before building views so turnPhoto and shareAd never act on the
     * previous ad's bitmaps. The pager steps by -1 and +1, and the next button carries
     * activity.current + 1.
     */
    private void showAd(LinearLayout page, JSONObject ad) {
        shown = ad;
        photos.clear();
        photo = 0;
        photoView = new ProductPhotoView(activity, false);
        photoView.setLayoutParams(new LinearLayout.LayoutParams(-1, 600));
        photoView.paging(new MainActivity$PhotoPage(activity, -1), new MainActivity$PhotoPage(activity, 1));
        photoView.setOnClickListener(new MainActivity$AdDetailsClick(activity));
        page.addView(photoView);
        photoCount = activity.text(page, "Carregando fotos…");
        activity.text(page, ad.optString("name")).setTextSize(20);
        activity.text(page, info(ad));
        activity.offers.interestButton(page, new String[] {ad.optString("id"), ad.optString("owner_id"), ad.optString("name")});
        Button share = activity.button(page, "Compartilhar", new MainActivity$ShareAdClick(activity));
        ShareGlyph glyph = new ShareGlyph();
        glyph.setBounds(0, 0, 48, 48);
        glyph.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        share.setCompoundDrawables(glyph, null, null, null);
        activity.button(page, "Próximo anúncio", new MainActivity$ShowAdClick(activity, activity.current + 1));
        // Paths are downloaded one by one in the background; bytes BitmapFactory cannot decode are
        // skipped, so photos may hold fewer bitmaps than there are paths.
        JSONArray paths = ad.optJSONArray("photos");
        activity.background("Carregar fotos", () -> {
            List<Bitmap> loaded = new ArrayList<>();
            for (int i = 0; paths != null && i < paths.length(); i++) {
                byte[] bytes = activity.gateway.download("photos", paths.getString(i));
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null) loaded.add(bitmap);
            }
            return loaded;
        }, loaded -> {
            // Dropped when another ad was shown meanwhile, since photoView and photoCount now
            // belong to that ad.
            if (ad != shown) return;
            photos.addAll(loaded);
            // With no photos turnPhoto(0) returns at once and this text stays; otherwise turnPhoto
            // shows photo 0 and replaces it with "Foto 1 de n".
            if (loaded.isEmpty()) photoCount.setText("Anúncio sem fotos");
            turnPhoto(0);
        });
    }

    /**
     * A missing category (default -1) or an index outside the array shows "—", and an empty value
     * shows "não".
     */
    private String info(JSONObject ad) {
        String[] names = activity.getResources().getStringArray(R.array.categories);
        int c = ad.optInt("category", -1);
        return ad.optString("description") + "\nEstado: " + ad.optString("condition")
                + "\nCategoria: " + (c >= 0 && c < names.length ? names[c] : "—") + "\nCidade: " + ad.optString("city")
                + "\nQuer em troca: " + ad.optString("wanted")
                + "\nAceita em dinheiro: " + (ad.optString("value").isEmpty() ? "não" : ad.optString("value"));
    }

    /**
     * Clamps without wrapping: with 3 photos at index 2, step +1 gives min(2, 3) = 2; at index 0,
     * step -1 gives max(0, -1) = 0. Does nothing before photos are loaded.
     */
    void turnPhoto(int step) {
        if (photos.isEmpty()) return;
        photo = Math.max(0, Math.min(photos.size() - 1, photo + step));
        photoView.setImageBitmap(photos.get(photo));
        photoCount.setText("Foto " + (photo + 1) + " de " + photos.size());
    }

    /**
     * Shows the currently displayed photo, zoomable, above the same text as the feed, in a dialog
     * titled with the ad's name; reads shown, so an ad must have been shown.
     */
    void showDetails() {
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        if (!photos.isEmpty()) {
            ProductPhotoView zoom = new ProductPhotoView(activity, true);
            zoom.setLayoutParams(new LinearLayout.LayoutParams(-1, 900));
            // The zoomable view recycles its bitmap when it closes, so it gets a copy.
            zoom.setImageBitmap(photos.get(photo).copy(Bitmap.Config.ARGB_8888, false));
            box.addView(zoom);
        }
        activity.text(box, info(shown));
        new BrandedDialogBuilder(activity).setTitle(shown.optString("name")).setView(box).setPositiveButton("Fechar", null).show();
    }

    void applyCategoryFilter(int category) {
        // Resetting activity.current makes the feed start again from the first match of the new
        // filter.
        this.category = category;
        activity.current = 0;
        showDiscover();
    }

    void showSearchDialog() {
        EditText input = new EditText(activity);
        input.setHint("O que você procura?");
        input.setSingleLine();
        input.setText(query);
        new BrandedDialogBuilder(activity).setTitle("Buscar anúncios").setView(input)
                .setPositiveButton("Buscar", new MainActivity$SearchSubmitClick(activity, input))
                .setNegativeButton("Cancelar", null).show();
    }

    void performSearch(String query) {
        // Trimmed here so that surrounding spaces do not stop matches; current goes back to 0 as
        // in applyCategoryFilter.
        this.query = query.trim();
        activity.current = 0;
        showDiscover();
    }

    void showCreate() {
        // An index outside mine, such as -1, gives an empty object, and the presence of "id" then
        // decides between new and edit mode.
        editing = activity.editingAdIndex >= 0 && activity.editingAdIndex < mine.size() ? mine.get(activity.editingAdIndex) : new JSONObject();
        boolean old = editing.has("id");
        LinearLayout page = activity.screen(old ? "Editar anúncio" : "Novo anúncio", false);
        // Cleared so photos picked for an earlier form are not uploaded with this one.
        picked.clear();
        pickedCount = activity.text(page, "");
        countPhotos();
        activity.button(page, "Escolher fotos da galeria", new MainActivity$PickPhotosClick(activity));
        name = activity.field(page, "Nome do produto", editing.optString("name"));
        description = activity.field(page, "Descrição", editing.optString("description"));
        condition = spinner(page, R.array.conditions, editing.optString("condition"));
        categories = spinner(page, R.array.categories, null);
        // optInt gives 0 when the ad has no category, so a new ad starts on the first category.
        categories.setSelection(editing.optInt("category"));
        Spinner cities = spinner(page, R.array.cities, editing.optString("city"));
        cities.setOnItemSelectedListener(new MainActivity$CitySelected(activity));
        String[] names = activity.getResources().getStringArray(R.array.cities);
        // Kept on the activity because saveAd takes the city from this box, not from the spinner;
        // suggestions leave out the first entry of R.array.cities.
        activity.citySearch = new AutoCompleteTextView(activity);
        activity.citySearch.setHint("Cidade");
        activity.citySearch.setThreshold(1);
        activity.citySearch.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line,
                Arrays.copyOfRange(names, 1, names.length)));
        activity.citySearch.setOnItemClickListener(new MainActivity$SuggestionClick(cities, activity.citySearch));
        page.addView(activity.citySearch);
        wanted = activity.field(page, "O que você quer em troca", editing.optString("wanted"));
        value = activity.field(page, "Valor aceito em dinheiro (opcional)", "");
        value.setInputType(InputType.TYPE_CLASS_NUMBER);
        value.addTextChangedListener(new MainActivity$CashTextWatcher(value));
        // Set after the watcher is attached, so the stored value also passes through the watcher.
        value.setText(editing.optString("value"));
        activity.button(page, old ? "Salvar alterações" : "Publicar anúncio", new MainActivity$SaveAdClick(activity));
        if (old) activity.button(page, "Descartar alterações", new MainActivity$EditAdClick(activity));
    }

    /** A spinner over an array resource, on the item equal to selected when there is one. */
    private Spinner spinner(LinearLayout page, int items, String selected) {
        Spinner view = new Spinner(activity);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item,
                activity.getResources().getStringArray(items));
        view.setAdapter(adapter);
        // getPosition gives -1 for null or an unknown item, and max turns that into the first
        // item.
        view.setSelection(Math.max(0, adapter.getPosition(selected)));
        page.addView(view);
        return view;
    }

    /**
     * Counts existing paths plus newly picked images: 2 kept and 3 picked show "Fotos: 5".
     */
    private void countPhotos() {
        JSONArray kept = editing.optJSONArray("photos");
        pickedCount.setText("Fotos: " + ((kept == null ? 0 : kept.length()) + picked.size()));
    }

    void pickPhotos() {
        // EXTRA_ALLOW_MULTIPLE lets the gallery return several images, which then arrive in
        // ClipData.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(pick, PICK_PHOTOS);
    }

    void onResult(int request, Intent data) {
        // A multiple selection comes as ClipData; getData is used only when the clip gave nothing.
        if (request != PICK_PHOTOS) return;
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        if (uris.isEmpty() && data.getData() != null) uris.add(data.getData());
        activity.background("Ler fotos", () -> {
            List<byte[]> read = new ArrayList<>();
            for (Uri uri : uris) {
                try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KiB chunks until read reports end of stream; the whole image is
                    // held in memory.
                    for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                    read.add(bytes.toByteArray());
                }
            }
            return read;
        }, read -> {
            // Appended, so picking again adds to the earlier picks rather than replacing them.
            picked.addAll(read);
            countPhotos();
        });
    }

    void saveAd() {
        // An empty name stops the save before any network call.
        String title = name.getText().toString().trim();
        if (title.isEmpty()) {
            FullMessage.showError(activity, "Dê um nome ao produto antes de publicar.");
            return;
        }
        JSONObject old = editing;
        // Every field is read and picked copied on the UI thread, since the background lambda must
        // not touch views and the form may change before it runs.
        List<byte[]> add = new ArrayList<>(picked);
        String text = description.getText().toString().trim(), want = wanted.getText().toString().trim();
        String state = (String) condition.getSelectedItem(), city = activity.citySearch.getText().toString().trim();
        String cash = value.getText().toString();
        int group = categories.getSelectedItemPosition();
        activity.background("Publicar anúncio", () -> {
            // A new ad gets a random UUID; an edited one keeps its id, so upsert replaces its row.
            String id = old.optString("id", UUID.randomUUID().toString());
            // The stored photos are parsed into a new array, so appending does not change editing;
            // with 2 existing paths the next uploads are ads/<id>/2.jpg and ads/<id>/3.jpg.
            JSONArray paths = new JSONArray(old.optString("photos", "[]"));
            for (byte[] bytes : add) {
                String path = "ads/" + id + "/" + paths.length() + ".jpg";
                activity.gateway.upload("photos", path, bytes, "image/jpeg");
                paths.put(path);
            }
            JSONObject row = new JSONObject().put("id", id).put("owner_id", activity.me).put("name", title)
                    .put("description", text).put("condition", state).put("category", group).put("city", city)
                    .put("wanted", want).put("value", cash).put("photos", paths);
            // created_at is sent only for new ads; an edit sends none.
            if (!old.has("id")) row.put("created_at", MainActivity.now());
            return activity.gateway.upsert("ads", row);
        }, saved -> showMyAds());
    }

    /**
     * Lists only rows whose owner_id is activity.me, newest first, each with an Editar button
     * carrying its index in mine; received offers are added below.
     */
    void showMyAds() {
        LinearLayout page = activity.screen("Meus anúncios", false);
        activity.button(page, "Novo anúncio", new MainActivity$NewAdClick(activity));
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        page.addView(list);
        activity.background("Carregar meus anúncios",
                () -> activity.gateway.select("ads", SupabaseGateway.eq("owner_id", activity.me) + "&order=created_at.desc"), rows -> {
            mine = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject ad = rows.optJSONObject(i);
                mine.add(ad);
                activity.text(list, ad.optString("name") + (ad.optString("value").isEmpty() ? "" : " · " + ad.optString("value")));
                activity.button(list, "Editar", new MainActivity$EditAdItemClick(activity, i));
            }
            // Shown only after a successful load, when the query returned no rows.
            if (mine.isEmpty()) activity.text(list, "Você ainda não publicou anúncios.");
        });
        activity.offers.receivedOffers(page);
    }

    void shareAd() {
        // Only a loaded photo can be shared; the one on screen is used.
        if (photos.isEmpty()) {
            FullMessage.showError(activity, "Este anúncio ainda não tem foto para compartilhar.");
            return;
        }
        Bitmap image = photos.get(photo);
        // Captured so the text matches the photo even if another ad is shown before the file is
        // written.
        JSONObject ad = shown;
        activity.background("Compartilhar anúncio", () -> {
            // Writes the photo as JPEG at quality 90 under a random name in cache/shared_ads and
            // returns a content URI with that name.
            File dir = new File(activity.getCacheDir(), "shared_ads");
            dir.mkdirs();
            String file = UUID.randomUUID() + ".jpg";
            try (OutputStream out = new FileOutputStream(new File(dir, file))) {
                image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return Uri.parse("content://com.trocamatch.app.sharedads/" + file);
        }, uri -> {
            Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri)
                    .putExtra(Intent.EXTRA_TEXT, ad.optString("name") + " no TrocaMatch. Troco por: " + ad.optString("wanted"))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(send, "Compartilhar anúncio"));
        });
    }
}

/*
 * Builds the profile editing page, turns a typed CEP into coordinates held in memory, saves the
 * profile row, and takes a new profile photo from the camera or the gallery; it also places a
 * short mascot video on a home stage. Loading, saving and photo uploads go through
 * activity.background with the activity's gateway, each as a job plus a callback that receives the
 * job's result. The place label, located and locatedCep are shared by edit, onCepLocated and
 * saveProfileData, so saved coordinates follow the CEP they were found for. Photo results come
 * back to onResult under the request codes that openProfilePhotoSource used.
 */
package com.renvenia.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.renvenia.app.remote.SupabaseGateway;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/** Editing the profile, the CEP lookup, the profile photo and the mascot on the home. */
final class ProfileScreens {
    /**
     * Request codes passed to startActivityForResult; onResult ignores every other code.
     */
    static final int CAMERA = 201, GALLERY = 202;
    private final MainActivity activity;
    private ImageView photo;
    private TextView place;
    /** The coordinates kept with the profile and the CEP they belong to. */
    private double[] located;
    /**
     * lookingUp holds the CEP text sent in the latest lookup, so a result is paired with the code
     * that was asked for, not with whatever the field holds when the answer arrives.
     */
    private String locatedCep, lookingUp;
    private FrameLayout stage, mascot;

    ProfileScreens(MainActivity activity) { this.activity = activity; }

    void showEditProfile() {
        // Loads the signed-in user's row by id; with no row the page opens from an empty object,
        // so every field starts blank and no location is shown.
        activity.background("Carregar perfil", () -> activity.gateway.select("profiles", SupabaseGateway.eq("id", activity.me)),
                rows -> edit(rows.length() > 0 ? rows.optJSONObject(0) : new JSONObject()));
    }

    private void edit(JSONObject row) {
        LinearLayout page = activity.screen("Editar perfil", false);
        MainActivity$ProfilePhotoClick pick = new MainActivity$ProfilePhotoClick(activity);
        photo = new ImageView(activity);
        photo.setBackgroundColor(Color.rgb(235, 235, 237));
        photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photo.setOnClickListener(pick);
        page.addView(photo, new LinearLayout.LayoutParams(240, 240));
        activity.button(page, "Foto do perfil", pick);
        activity.editProfileName = activity.field(page, "Nome", row.optString("name"));
        activity.editProfileEmail = activity.field(page, "E-mail", row.optString("email"));
        activity.editProfileEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        activity.editProfilePhone = activity.field(page, "Telefone", row.optString("phone"));
        activity.editProfilePhone.setInputType(InputType.TYPE_CLASS_PHONE);
        activity.editProfileCep = activity.field(page, "CEP", row.optString("cep"));
        activity.editProfileCep.setInputType(InputType.TYPE_CLASS_NUMBER);
        activity.button(page, "Buscar CEP", new MainActivity$CepSearchClick(activity));
        place = activity.text(page, "");
        // A row counts as located only when latitude is present and not JSON null; its stored CEP
        // is then taken as the code those coordinates belong to.
        boolean has = row.has("latitude") && !row.isNull("latitude");
        locatedCep = has ? row.optString("cep") : null;
        // Passing false keeps the not-found message from appearing when a profile simply has no
        // location yet.
        showPlace(has ? new double[]{row.optDouble("latitude"), row.optDouble("longitude")} : null, false);
        activity.button(page, "Salvar", new MainActivity$SaveProfileClick(activity));
        // optString gives an empty string for a missing photo column, so no download starts then;
        // downloaded bytes are decoded straight into the image view.
        String path = row.optString("photo");
        if (!path.isEmpty()) {
            activity.background("Baixar foto do perfil", () -> activity.gateway.download("photos", path),
                    bytes -> photo.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));
        }
    }

    void lookUpCep() {
        // The trimmed text is kept before the lookup starts so onCepLocated can tie the answer to
        // it.
        lookingUp = activity.editProfileCep.getText().toString().trim();
        new MainActivity$CepLookupTask(activity).execute(lookingUp);
    }

    void onCepLocated(double[] location) {
        // A null location also clears locatedCep, so a failed lookup drops any coordinates found
        // earlier.
        locatedCep = location == null ? null : lookingUp;
        showPlace(location, true);
    }

    private void showPlace(double[] location, boolean asked) {
        located = location;
        // place is null until edit has built the page, so a result that arrives before that only
        // updates located.
        if (place != null) place.setText(location == null ? "Localização: não definida"
                : "Localização: " + location[0] + ", " + location[1]);
        if (asked && location == null) FullMessage.makeText(activity, "CEP não encontrado", Toast.LENGTH_LONG).show();
    }

    void saveProfileData(EditText name, EditText email, EditText phone, EditText cep) {
        String chosen = name.getText().toString().trim(), code = cep.getText().toString().trim();
        if (chosen.isEmpty()) {
            FullMessage.showError(activity, "Informe seu nome para salvar o perfil.");
            return;
        }
        // Coordinates are saved only when the CEP field still equals the code they were found for;
        // for example, located for one CEP and then the field changed to another without a new
        // search, latitude and longitude are written as JSON null, which clears them.
        double[] at = located != null && code.equals(locatedCep) ? located : null;
        String mail = email.getText().toString().trim(), tel = phone.getText().toString().trim();
        // The upsert carries every profile field, so an emptied field is written as an empty
        // string rather than left as it was.
        activity.background("Salvar perfil", () -> activity.gateway.upsert("profiles", new JSONObject().put("id", activity.me)
                        .put("name", chosen).put("email", mail).put("phone", tel).put("cep", code)
                        .put("latitude", at != null ? at[0] : JSONObject.NULL)
                        .put("longitude", at != null ? at[1] : JSONObject.NULL)),
                saved -> FullMessage.makeText(activity, "Perfil salvo", Toast.LENGTH_SHORT).show());
    }

    void chooseProfilePhotoSource() {
        new BrandedDialogBuilder(activity)
            .setTitle("Foto do perfil")
            .setItems(new String[]{"Câmera", "Galeria"}, new MainActivity$ProfilePhotoChoice(activity))
            .show();
    }

    void openProfilePhotoSource(int source) {
        // Source 0, the first dialog item, opens the camera; any other value opens a content
        // picker limited to images.
        Intent intent = source == 0 ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try {
            activity.startActivityForResult(intent, source == 0 ? CAMERA : GALLERY);
        } catch (ActivityNotFoundException missing) {
            FullMessage.showError(activity, "Nenhum app do aparelho abre a " + (source == 0 ? "câmera." : "galeria."));
        }
    }

    void onResult(int request, Intent data) {
        if (request != CAMERA && request != GALLERY) return;
        // One fixed object path per user, uploaded with x-upsert, so each new photo replaces the
        // previous one.
        String path = "profiles/" + activity.me + ".jpg";
        activity.background("Salvar foto do perfil", () -> {
            // A camera intent without an output URI returns only a small bitmap in the data extra;
            // a gallery result carries a URI that decode reads.
            Bitmap picked = request == CAMERA ? (Bitmap) data.getParcelableExtra("data") : decode(data.getData());
            if (picked == null) throw new IOException("A imagem escolhida não pôde ser lida.");
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // The profile row is written only after the upload succeeds, and that write carries
            // just id and photo, so the other profile fields are not part of it.
            picked.compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
            activity.gateway.upload("photos", path, jpeg.toByteArray(), "image/jpeg");
            activity.gateway.upsert("profiles", new JSONObject().put("id", activity.me).put("photo", path));
            return picked;
        }, picked -> {
            // photo is null when the edit page was never built; the picked bitmap is shown
            // directly rather than downloaded again.
            if (photo != null) photo.setImageBitmap(picked);
        });
    }

    /** Reads a gallery image, sampled down to about 640 px on its long side. */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the image size; the stream is then reopened because the first
        // decode has consumed it.
        bounds.inJustDecodeBounds = true;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The long side is divided by 640 with integer division, with a minimum of 1. For example,
        // 2560 x 1920 gives 2560 / 640 = 4, so the image decodes at 640 x 480. An image that
        // cannot be read reports a size of -1, which also yields 1.
        options.inSampleSize = Math.max(1, Math.max(bounds.outWidth, bounds.outHeight) / 640);
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /** Plays the mascot in a corner of the home's stage for 6 s. */
    void showMascotOnEnter(FrameLayout stage) {
        // The stage is kept so tickMascot can show the mascot again later.
        this.stage = stage;
        // A mascot already attached to this same stage keeps playing, so repeated calls never
        // stack copies.
        if (mascot != null && mascot.getParent() == stage) return;
        mascot = new FrameLayout(activity);
        VideoView video = new VideoView(activity);
        // Plays the mascot video stored as a raw resource in the app's own package.
        video.setVideoURI(Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.mascot));
        video.setOnPreparedListener(new MainActivity$MascotPrepared(video));
        mascot.addView(video, new FrameLayout.LayoutParams(220, 220));
        stage.addView(mascot, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        // Posted on the mascot view itself, 6000 ms after the view is added.
        mascot.postDelayed(new MainActivity$MascotRemove(mascot), 6000L);
    }

    void tickMascot() {
        // Acts only while mascotHandler is set and the remembered stage is still attached to a
        // window; before showMascotOnEnter has run, stage is null and nothing happens.
        if (activity.mascotHandler != null && stage != null && stage.isAttachedToWindow()) showMascotOnEnter(stage);
    }
}

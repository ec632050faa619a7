package com.renvenia.app;

import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;

/** Editing the profile, the CEP lookup, the profile photo and the mascot on the home. */
final class ProfileScreens {
    private final MainActivity a;

    ProfileScreens(MainActivity activity) { a = activity; }

    void showEditProfile() { }
    void saveProfileData(EditText name, EditText email, EditText phone, EditText cep) { }
    void onCepLocated(double[] location) { }
    void chooseProfilePhotoSource() { }
    void openProfilePhotoSource(int source) { }
    void onResult(int request, Intent data) { }
    void showMascotOnEnter(FrameLayout stage) { }
    void tickMascot() { }
}

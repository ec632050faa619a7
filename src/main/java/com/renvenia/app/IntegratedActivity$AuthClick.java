package com.renvenia.app;

import android.view.View;

/**
 * Click listener of the sign-in page: 0 signs in, 1 signs up, 2 shows the sign-up form, 3 the
 * sign-in form.
 */
final class IntegratedActivity$AuthClick implements View.OnClickListener {
    private final IntegratedActivity activity;
    private final int action;
    IntegratedActivity$AuthClick(IntegratedActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }
    @Override
    public void onClick(View v) {
        if (action == 0) activity.signIn();
        else if (action == 1) activity.signUp();
        else activity.showAuth(action == 2);
    }
}

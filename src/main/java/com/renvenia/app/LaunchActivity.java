/*
 * Entry activity. If a startup report was saved in the "startup_report" preferences, it deletes
 * the report and shows it as the crash screen. Otherwise it checks that IntegratedActivity can be
 * loaded, forwards the intent's data to it and finishes. Any failure on that path is shown as a
 * crash report instead.
 */
package com.renvenia.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class LaunchActivity extends Activity {
    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        String report = getSharedPreferences("startup_report", MODE_PRIVATE).getString("last", null);
        if (report != null) {
            // commit() writes at once, so the saved report is removed before it is shown and
            // appears only once.
            getSharedPreferences("startup_report", MODE_PRIVATE).edit().remove("last").commit();
            CrashReport.showText(this, report);
            return;
        }
        try {
            // Loading the class by name first means a failure to load it is thrown inside this
            // try, where it becomes the crash screen.
            Class.forName("com.renvenia.app.IntegratedActivity");
            Intent next = new Intent(this, IntegratedActivity.class);
            next.setData(getIntent().getData());
            startActivity(next);
            finish();
        } catch (Throwable error) {
            CrashReport.show(this, error);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Intent forwarded = new Intent(this, IntegratedActivity.class);
        forwarded.setData(intent.getData());
        // CLEAR_TOP with SINGLE_TOP reuses an existing IntegratedActivity for the new data and
        // clears activities above it, rather than stacking a new copy.
        forwarded.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(forwarded);
        finish();
    }
}

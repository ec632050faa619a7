/*
 * A Toast subclass whose show() picks how to display the text. Short single-line non-error text
 * that fits the screen width becomes a plain system toast. Errors and longer text become a branded
 * dialog titled "Aviso". show() reposts itself to the main thread, and it needs an Activity found
 * by unwrapping the context; without one nothing is shown. A static weak reference tracks the last
 * dialog so that only one stays open.
 */
package com.renvenia.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public final class FullMessage extends Toast {
    /**
     * Being weak, this reference does not keep a dismissed dialog or its activity alive.
     */
    private static WeakReference<AlertDialog> active = new WeakReference<AlertDialog>(null);

    private final Context context;
    private final CharSequence message;
    private final int duration;
    private final boolean error;

    private FullMessage(Context context, CharSequence message, int duration, boolean error) {
        super(context);
        this.context = context;
        this.message = message;
        this.duration = duration;
        this.error = error;
    }

    public static Toast makeText(Context context, CharSequence message, int duration) {
        return new FullMessage(context, message, duration, false);
    }

    public static void showError(Context context, CharSequence message) {
        new FullMessage(context, message, Toast.LENGTH_LONG, true).show();
    }

    @Override
    public void show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The same instance is shown again on the main thread, so the branching below always
            // runs there.
            new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() { show(); } });
            return;
        }
        Context candidate = context;
        while (candidate instanceof ContextWrapper && !(candidate instanceof Activity)) {
            Context base = ((ContextWrapper) candidate).getBaseContext();
            // A wrapper whose base is itself would loop forever. A null base ends the loop,
            // because null is not a ContextWrapper.
            if (base == candidate) break;
            candidate = base;
        }
        // With no Activity behind the context, not even the plain toast is shown.
        if (!(candidate instanceof Activity)) return;
        Activity activity = (Activity) candidate;
        if (activity.isFinishing() || activity.isDestroyed()) return;
        if (!error && fitsQuickNotice()) {
            Toast.makeText(context, message, duration).show();
            return;
        }
        AlertDialog previous = active.get();
        // An open dialog from an earlier message is closed before the new one opens.
        if (previous != null && previous.isShowing()) previous.dismiss();
        AlertDialog dialog = new BrandedDialogBuilder(activity)
            .setTitle("Aviso")
            .setMessage(message)
            .setPositiveButton("Entendi", null)
            .create();
        dialog.show();
        active = new WeakReference<AlertDialog>(dialog);
    }

    private boolean fitsQuickNotice() {
        // Text longer than 48 characters, text with a newline, and null text always go to the
        // dialog.
        if (message == null || message.length() > 48 || message.toString().contains("\n")) return false;
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Paint paint = new Paint();
        paint.setTextSize(16f * metrics.scaledDensity);
        float horizontalPadding = 128f * metrics.density;
        // The text, measured at 16 sp, must fit the screen width minus 128 dp. At 1080 px wide and
        // density 2.75, the limit is 1080 - 352 = 728 px. The max keeps that limit at least 1 on
        // very narrow screens.
        return paint.measureText(message.toString()) <= Math.max(1f, metrics.widthPixels - horizontalPadding);
    }
}

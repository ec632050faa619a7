/*
 * An AlertDialog.Builder whose dialogs are restyled when shown. Every TextView gets the asset font
 * and black text. Buttons instead get white text on a black rounded shape with a white border.
 * Styling walks the whole view tree from the window's decor view.
 */
package com.renvenia.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public final class BrandedDialogBuilder extends AlertDialog.Builder {
    private final Context context;

    public BrandedDialogBuilder(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        // Styling waits for onShow because the dialog's buttons and text views are only built once
        // it is shown. Styling at create time would find an almost empty tree.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override public void onShow(DialogInterface shown) { style(dialog); }
        });
        return dialog;
    }

    @Override
    public AlertDialog show() {
        // super.show() goes through the overridden create(), so the listener also styles this
        // dialog. The extra call here just reapplies the same values.
        AlertDialog dialog = super.show();
        style(dialog);
        return dialog;
    }

    private void style(AlertDialog dialog) {
        // The typeface is loaded from assets on each styling pass.
        Typeface fredoka = Typeface.createFromAsset(context.getAssets(), "fonts/fredoka_semibold.ttf");
        walk(dialog.getWindow().getDecorView(), fredoka);
    }

    /**
     * Walks the tree depth-first. Button is a TextView subclass, so buttons get the font and then
     * the button branch.
     */
    private void walk(View view, Typeface fredoka) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setTypeface(fredoka);
            if (view instanceof Button) {
                Button button = (Button) view;
                button.setAllCaps(false);
                button.setTextColor(Color.WHITE);
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(Color.BLACK);
                shape.setCornerRadius(dp(16));
                shape.setStroke(dp(1), Color.WHITE);
                button.setBackground(shape);
                button.setPadding(dp(10), dp(6), dp(10), dp(6));
                button.setMinHeight(dp(48));
                // button1, button2 and button3 are the positive, negative and neutral dialog
                // buttons. Only these get the 15 sp size.
                if (button.getId() == android.R.id.button1 || button.getId() == android.R.id.button2 || button.getId() == android.R.id.button3) {
                    button.setTextSize(15);
                }
            } else {
                text.setTextColor(Color.BLACK);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int child = 0; child < group.getChildCount(); child++) walk(group.getChildAt(child), fredoka);
        }
    }

    /**
     * Converts dp to pixels, rounding to nearest. At density 1.5, dp(1) is (int)(1.5 + 0.5) = 2,
     * and dp(16) is 24.
     */
    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

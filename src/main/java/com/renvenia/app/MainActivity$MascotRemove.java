/*
 * Runnable that stops an animated drawable in the stored view's first child and then detaches the
 * view from its parent.
 */
package com.renvenia.app;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public final class MainActivity$MascotRemove implements Runnable {
    private final View view;

    public MainActivity$MascotRemove(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Para a animacao do drawable antes de tirar a view do layout.
        View child = ((ViewGroup) view).getChildAt(0);
        // The view is always cast to ViewGroup, so it must be one; a missing first child or one
        // that is not an ImageView skips the stop step.
        if (child instanceof ImageView) {
            Drawable inner = ((ImageView) child).getDrawable();
            if (inner instanceof Animatable) {
                ((Animatable) inner).stop();
            }
        }
        // A view that is already detached has no ViewGroup parent, so a second run only repeats
        // the stop step and removes nothing.
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}

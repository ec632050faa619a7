/*
 * Draws a share icon in white, scaled to its bounds: two strokes from a left node to upper-right
 * and lower-right nodes, with a filled circle at each node.
 */
package com.renvenia.app;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class ShareGlyph extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ShareGlyph() { paint.setColor(Color.WHITE); }
    @Override public void draw(Canvas canvas) {
        Rect b = getBounds();
        float width = b.width(), height = b.height(), x = b.left, y = b.top;
        // Stroke width and radii are fractions of the width, so a 100-pixel-wide bound gives a 10
        // px stroke and circles of radius 15 px.
        paint.setStrokeWidth(width * .10f); 
        canvas.drawLine(x + width*.23f, y + height*.5f, x + width*.76f, y + height*.18f, paint);
        canvas.drawLine(x + width*.23f, y + height*.5f, x + width*.76f, y + height*.82f, paint);
        canvas.drawCircle(x + width*.23f, y + height*.5f, width*.15f, paint);
        canvas.drawCircle(x + width*.76f, y + height*.18f, width*.15f, paint);
        canvas.drawCircle(x + width*.76f, y + height*.82f, width*.15f, paint);
    }
    @Override public void setAlpha(int alpha) { paint.setAlpha(alpha); invalidateSelf(); }
    @Override public void setColorFilter(ColorFilter filter) { paint.setColorFilter(filter); invalidateSelf(); }
    /**
     * Reported as translucent because only the glyph pixels are painted and its alpha can be
     * changed.
     */
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}

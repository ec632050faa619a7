/*
 * Shows one product photo and interprets gestures on it. Horizontal swipes at 1x call the previous
 * or next callbacks. A zoomable view adds pinch, drag and double-tap zoom, and recycles the
 * bitmaps it holds. A non-zoomable view draws a blurred cover backdrop behind the photo and turns
 * taps into clicks. setImageBitmap resets zoom and builds the tiny backdrop. onDraw fits the image
 * and clamps the pan that onTouchEvent accumulates.
 */
package com.renvenia.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public final class ProductPhotoView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final boolean zoomable;
    private final ScaleGestureDetector pinch;
    private Bitmap image;
    private Bitmap backdrop;
    /**
     * Zoom stays between 1 and 5; pan is a pixel offset from the centred position, clamped in
     * onDraw.
     */
    private float zoom = 1f, panX, panY;
    private float lastX, lastY;
    private float startX, startY;
    private long lastTap;
    /**
     * Set once a second pointer lands, so releasing after a pinch is not taken as a tap.
     */
    private boolean pinched;
    private Runnable previous;
    private Runnable next;

    public ProductPhotoView(Context context, boolean zoomable) {
        super(context);
        this.zoomable = zoomable;
        setContentDescription("Foto do produto. Deslize para outras fotos; toque para abrir os detalhes.");
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override public boolean onScale(ScaleGestureDetector detector) {
                zoom = Math.max(1f, Math.min(5f, zoom * detector.getScaleFactor()));
                // At 1x the whole image fits, so any leftover pan is cleared.
                if (zoom == 1f) panX = panY = 0f;
                invalidate();
                return true;
            }
        });
    }
    public void paging(Runnable previous, Runnable next) {
        this.previous = previous;
        this.next = next;
    }
    @Override public void setImageBitmap(Bitmap bitmap) {
        // Only the zoomable view recycles the outgoing bitmap, and never when the same bitmap is
        // set again.
        if (zoomable && image != null && image != bitmap) image.recycle();
        image = bitmap; zoom = 1f; panY = 0f; panX = 0f;
        if (backdrop != null) backdrop.recycle();
        if (bitmap == null) {
            backdrop = null;
        } else {
            int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
            // Shrinks the long side to about 16 pixels: a 1600x1200 photo gives sample 100 and a
            // 16x12 backdrop, with a 2-pixel minimum for very thin images.
            int sample = Math.max(1, longSide / 16);
            backdrop = Bitmap.createScaledBitmap(bitmap, Math.max(2, bitmap.getWidth() / sample),
                    Math.max(2, bitmap.getHeight() / sample), true);
            // For small images createScaledBitmap can return the source itself (a 20x10 bitmap
            // gives sample 1 and the same size), so a copy keeps recycling the backdrop from
            // recycling the photo.
            if (backdrop == bitmap) backdrop = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        invalidate();
    }
    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!zoomable) return;
        if (image != null) { image.recycle(); image = null; }
        if (backdrop != null) { backdrop.recycle(); backdrop = null; }
    }
    @Override protected void onDraw(Canvas canvas) {
        if (image == null) { canvas.drawColor(Color.rgb(235, 235, 237)); return; }
        int viewW = getWidth(), viewH = getHeight();
        if (viewW <= 0 || viewH <= 0) return;
        int washColor = Color.WHITE;
        if (!zoomable) {
            // Cover scale uses the larger ratio, so the centred backdrop fills the view and its
            // overflow is cropped.
            float coverScale = Math.max(viewW / (float) backdrop.getWidth(), viewH / (float) backdrop.getHeight());
            float coverWidth = backdrop.getWidth() * coverScale;
            float coverHeight = backdrop.getHeight() * coverScale;
            // The backdrop is drawn partly transparent, then a translucent white wash is drawn
            // over it to soften it.
            paint.setAlpha(160);
            canvas.drawBitmap(backdrop, null, new RectF(
                    (viewW - coverWidth) / 2f, (viewH - coverHeight) / 2f,
                    (viewW + coverWidth) / 2f, (viewH + coverHeight) / 2f), paint);
            washColor = Color.argb(90, 255, 255, 255);
        }
        canvas.drawColor(washColor);
        // Fit scale uses the smaller ratio, so at zoom 1 the whole image shows: a 1000x500 image
        // in a 500x500 view gets base 0.5 and is drawn 500x250.
        float base = Math.min(viewW / (float) image.getWidth(),
                viewH / (float) image.getHeight());
        float scale = base * zoom;
        float width = image.getWidth() * scale;
        float height = image.getHeight() * scale;

        // Pan may move the image only by half its overflow on each side: width 1000 in a 500 view
        // allows plus or minus 250, while an image that fits gets 0 and stays centred.
        float maxX = Math.max(0f, (width - viewW) / 2f);
        panX = Math.max(-maxX, Math.min(maxX, panX));
        float maxY = Math.max(0f, (height - viewH) / 2f);
        panY = Math.max(-maxY, Math.min(maxY, panY));

        float left = (viewW - width) / 2f + panX;
        float top = (viewH - height) / 2f + panY;
        paint.setAlpha(255);
        canvas.drawBitmap(image, null, new RectF(left, top, left + width, top + height), paint);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        if (zoomable) pinch.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pinched = false;
                lastX = startX = event.getX(); lastY = startY = event.getY();
                // When zoomed, the parent must not take the drag for its own scrolling.
                if (zoom > 1f) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                pinched = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A zoomed single-finger drag pans; otherwise a horizontal move past 20 px claims
                // the gesture so the swipe reaches ACTION_UP here.
                if (zoom > 1f && !pinch.isInProgress()) {
                    panX += event.getX() - lastX;
                    panY += event.getY() - lastY;
                    invalidate();
                } else if (Math.abs(event.getX() - startX) > 20f) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                lastX = event.getX(); lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                float totalX = event.getX() - startX, totalY = event.getY() - startY;
                // At 1x, a mostly horizontal travel over 50 px pages: leftward runs next,
                // rightward runs previous.
                if (zoom == 1f && Math.abs(totalX) > 50 && Math.abs(totalX) > Math.abs(totalY)) {
                    Runnable action = totalX < 0 ? next : previous;
                    if (action != null) action.run();
                    return true;
                }
                // A near-still release counts as a tap; in zoomable mode two taps within 300 ms
                // toggle between 1x and 2.5x and recentre.
                if (!pinched && Math.abs(totalX) < 16 && Math.abs(totalY) < 16) {
                    long now = System.currentTimeMillis();
                    if (zoomable) {
                        if (now - lastTap < 300) { zoom = zoom > 1f ? 1f : 2.5f; panX = panY = 0f; invalidate(); }
                        lastTap = now;
                    } else performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }
}

/*
 * Stand-in for CameraKit's CameraView (com.wonderkiln:camerakit, not served here): a plain view with
 * only the members the app calls. A capture is a bitmap of the view's size, drawn from what it shows.
 */
package com.wonderkiln.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CameraView extends FrameLayout {

    private int flash;
    private boolean started;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts the preview. */
    public void a() {
        started = true;
    }

    /** Stops the preview. */
    public void b() {
        started = false;
    }

    public int getFlash() {
        return flash;
    }

    public void setFlash(int flash) {
        this.flash = flash;
    }

    /** Captures a frame and hands it to the callback on the main thread. */
    public void a(final g<i> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!started) return;
                Bitmap frame = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                draw(new Canvas(frame));
                callback.a(new i(frame));
            }
        });
    }
}

/* Stand-in for CameraKit's captured image (com.wonderkiln:camerakit, not served here). */
package com.wonderkiln.camerakit;

import android.graphics.Bitmap;

public class i {

    private final Bitmap bitmap;

    public i(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The captured frame. */
    public Bitmap d() {
        return bitmap;
    }
}

package org.talrerix.plantidentifier;

import android.util.Log;

/**
 * Implements the method updating the progress bar when image is being analyzed
 *
 * @param analyzeView
 *      View on which the progress bar is displayed
 */
public final class AnalyzeProgressListener extends a.a.a.a.f {
    private final AnalyzeView analyzeView;

    public AnalyzeProgressListener(AnalyzeView analyzeView) {
        super();
        this.analyzeView = analyzeView;
    }

    /**
     * Method to update progress bar
     */
    @Override
    public void b(long bytesWritten, long totalSize, float progress, float networkSpeed) {
        Log.i("xxxxxxx progress", String.valueOf(bytesWritten) + " " + totalSize + " " + progress + " " + networkSpeed);
        // Scales the reported progress by 0.9 before animating, e.g. 0.5 becomes 0.45 and 1.0
        // becomes 0.9, so this listener alone never fills the bar.
        analyzeView.animateProgress(0.90F * progress);
    }
}

/*
 * Dims the whole view except a central circle and strokes a yellow arc just outside that circle,
 * with a sweep that follows progress (1.0 is a full turn). animateProgress eases progress from its
 * current value to a target over 300 ms. Each frame stores the new value and calls invalidate, so
 * onDraw repaints with it.
 */
package org.talrerix.plantidentifier

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

class AnalyzeView(context: Context, attrs: AttributeSet): View(context, attrs) {

    var progress = 0.0f
    var animator = ValueAnimator()

    /**
     * Cancelling first stops any earlier run, and starting from the current progress, even
     * mid-animation, keeps the arc from jumping back. Listeners are cleared before one is added,
     * so a single listener writes progress.
     */
    fun animateProgress(value: Float){
        animator.cancel()
        animator.setFloatValues(progress, value)
        animator.duration = 300
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.start()
        animator.removeAllUpdateListeners()
        animator.addUpdateListener {
            progress = it.getAnimatedValue() as Float
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        if (canvas == null) return
        // Radius is half the width minus 70 px; for example, width 1080 gives centerX 540 and
        // radius 470.
        val size = width / 2f - 70
        val centerX = width / 2f
        val centerY = height / 2f
        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = Color.argb(180, 0, 0, 0)
        // Darken everything except the circle in the middle
        val dimPath = Path()
        dimPath.addRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), Path.Direction.CW)
        dimPath.addCircle(centerX, centerY, size, Path.Direction.CW)
        // With EVEN_ODD the circle, which lies inside the rectangle, stays unfilled, so only the
        // area outside it is darkened.
        dimPath.fillType = Path.FillType.EVEN_ODD
        canvas.drawPath(dimPath, paint)
        // Progress arc around the circle, starting at the top
        val newPath = Path()
        val lineWidth = 30
        // The arc bounds sit 30 px outside the circle; 270 degrees is the top, and progress 0.25
        // sweeps 90 degrees clockwise to the right side.
        newPath.addArc(RectF(centerX - size - lineWidth, centerY - size - lineWidth,
            centerX + size + lineWidth, centerY + size + lineWidth),
            270f, progress * 360f)
        paint.style = Paint.Style.STROKE
        paint.color = Color.YELLOW
        paint.strokeWidth = 5.0f
        canvas.drawPath(newPath, paint)
    }
}

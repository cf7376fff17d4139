/*
 * Draws a translucent dark overlay with a clear circular window in the middle. Four short yellow
 * arcs just outside the circle mark its edge.
 */
package org.talrerix.plantidentifier;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public final class CameraMaskView extends View {

   @Override
   protected void onDraw(Canvas canvas) {
      if(canvas != null) {
         // The circle sits 70 px inside the view's side edges. For example, a width of 1080 gives
         // cx 540 and radius 470.
         float radius = this.getWidth() / 2.0F - 70;
         float cx = (float)this.getWidth() / 2.0F;
         float cy = (float)this.getHeight() / 2.0F;
         Paint paint = new Paint();
         paint.setAntiAlias(true);
         paint.setColor(Color.argb(180, 0, 0, 0));
         // dim the whole view except a circle in the centre
         Path path = new Path();
         RectF highlightRect = new RectF(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight());
         path.addRect(highlightRect, Path.Direction.CW);
         path.addCircle(cx, cy, radius, Path.Direction.CW);
         // With even-odd fill, the area inside both the rectangle and the circle is left
         // unpainted, which cuts the window.
         path.setFillType(Path.FillType.EVEN_ODD);
         canvas.drawPath(path, paint);
         Path outerPath = new Path();
         RectF oval = new RectF(cx - radius - 30, cy - radius - 30, cx + radius + 30, cy + radius + 30);
         // The oval is 30 px beyond the circle. Each 30° arc is centred on 90°, 180°, 270° or 0°,
         // clockwise from the right.
         outerPath.addArc(oval, 75.0F, 30.0F);
         outerPath.addArc(oval, 165.0F, 30.0F);
         outerPath.addArc(oval, 255.0F, 30.0F);
         outerPath.addArc(oval, 345.0F, 30.0F);
         paint.setStyle(Paint.Style.STROKE);
         paint.setColor(Color.YELLOW);
         paint.setStrokeWidth(5.0F);
         canvas.drawPath(outerPath, paint);
      }

   }

   public CameraMaskView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }
}

/*
 * The default ripple shape: each ring is a circle drawn with the ripple's stroked paint.
 */
package dialer.emojiphonedialer.contacts.shaperipplelibrary.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws a ripple ring as a circle.
 */
public class CircleRippleShape extends BaseShape {

    @Override
    public void draw(Canvas canvas, float x, float y, float radius, Paint paint) {
        canvas.drawCircle(x, y, radius, paint);
    }
}

package dialer.emojiphonedialer.contacts.shaperipplelibrary.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A shape ShapeRipple draws its rings with.
 */
public abstract class BaseShape {

    /**
     * Draws one ring centred on (x, y) with the given radius, using the paint as set up by the
     * ripple (colour, alpha, stroke).
     */
    public abstract void draw(Canvas canvas, float x, float y, float radius, Paint paint);
}

/*
 * Animates three rings that grow out from the centre and fade. One repeating animator drives all
 * the rings, each one offset by a third of the cycle. Its update listener stores each ring's
 * progress and colour in two arrays, which onDraw reads. The animator field also serves as the
 * running flag, since onDraw draws nothing while it is null.
 */
package dialer.emojiphonedialer.contacts.shaperipplelibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import dialer.emojiphonedialer.contacts.shaperipplelibrary.shapes.BaseShape;
import dialer.emojiphonedialer.contacts.shaperipplelibrary.shapes.CircleRippleShape;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The project's own small copy of a shape ripple view, with only the members the app calls.
 * Rings of the shape grow out from the centre and fade, from startRipple until stopRipple. With
 * random colour enabled, each ring takes a colour at random from the list as it starts.
 */
public class ShapeRipple extends View {
    private static final int RING_COUNT = 3;
    private static final long DURATION = 1500;
    private static final int RIPPLE_COLOR = Color.WHITE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final float[] progress = new float[RING_COUNT];
    private final int[] ringColors = new int[RING_COUNT];

    /**
     * Any BaseShape can replace the circle through setRippleShape, and the new shape is used from
     * the next frame.
     */
    private BaseShape rippleShape = new CircleRippleShape();
    private boolean enableRandomColor;
    private List<Integer> rippleRandomColors = new ArrayList<>();
    private ValueAnimator animator;

    public ShapeRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Rings are outlines four density-independent pixels wide, e.g. 8 px at density 2.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setRippleShape(BaseShape shape) {
        this.rippleShape = shape;
    }

    public void setEnableRandomColor(boolean enable) {
        this.enableRandomColor = enable;
    }

    public void setRippleRandomColors(List<Integer> colors) {
        // The list itself is stored, not copied, so later changes to it affect later colour picks.
        this.rippleRandomColors = colors;
    }

    public void startRipple() {
        // Stopping first ensures only one animator ever drives the rings.
        stopRipple();
        for (int i = 0; i < RING_COUNT; i++) {
            // -1 marks a ring that has not started yet. Its first update gives it a colour, and
            // onDraw skips it until then.
            progress[i] = -1;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                for (int i = 0; i < RING_COUNT; i++) {
                    // Ring i runs i/3 of a cycle ahead of ring 0, so at fraction 0.5 the rings are
                    // at 0.5, 0.833 and 0.167.
                    float p = (fraction + (float) i / RING_COUNT) % 1f;
                    // A ring starting over (or for the first time) takes a new colour.
                    if (p < progress[i] || progress[i] < 0) {
                        ringColors[i] = nextColor();
                    }
                    progress[i] = p;
                }
                invalidate();
            }
        });
        animator.start();
    }

    public void stopRipple() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // The redraw after cancelling lets onDraw see the null animator and clear the rings from
        // the screen.
        invalidate();
    }

    private int nextColor() {
        if (enableRandomColor && rippleRandomColors != null && !rippleRandomColors.isEmpty()) {
            return rippleRandomColors.get(random.nextInt(rippleRandomColors.size()));
        }
        return RIPPLE_COLOR;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RING_COUNT; i++) {
            if (progress[i] < 0) {
                continue;
            }
            paint.setColor(ringColors[i]);
            // Opacity falls linearly as the ring grows: alpha is 191 at progress 0.25 and reaches
            // 0 at 1.
            paint.setAlpha((int) (255 * (1f - progress[i])));
            rippleShape.draw(canvas, cx, cy, maxRadius * progress[i], paint);
        }
    }
}

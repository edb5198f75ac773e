/*
 * Shows an inflated layout as a floating system window and lets the user drag it around with one
 * finger. A sideways fling, or a release more than 400 pixels sideways from the center, removes
 * the window; any other release snaps it back to center horizontally. One shared LayoutParams
 * object holds the window position, and the drag code, the fling handler and show all read or
 * write it. show must run before getView returns a view or dismiss has anything to remove.
 */
package dialer.emojiphonedialer.contacts.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

public class SwipeOverlay {
    private final Context context;
    /**
     * Built once in the constructor and reused by every show. Its x and y hold the current drag
     * offset, and both the drag code and the fling handler write them.
     */
    private final WindowManager.LayoutParams layoutParams;

    private final WindowManager windowManager;
    private final GestureDetector gestureDetector;
    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            ViewConfiguration vc = ViewConfiguration.get(context);
            int maximumFlingVelocity = vc.getScaledMaximumFlingVelocity();
            // Divides by the device's maximum fling speed so the threshold is relative; e.g. with
            // a maximum of 8000 px/s, a 1200 px/s sideways fling gives 0.15, which dismisses.
            float normalisedVelocityX = Math.abs(velocityX) / maximumFlingVelocity;
            float normalisedVelocityY = Math.abs(velocityY) / maximumFlingVelocity;

            // Horizontal is checked first, so a diagonal fling fast on both axes dismisses.
            if (normalisedVelocityX > 0.1f) {
                // The release is consumed here, so the drag's offset is reset here for the next
                // show().
                layoutParams.x = 0;
                dismiss();
                return true;
            } else if (normalisedVelocityY > 0.1f) {
                // A vertical fling is consumed without dismissing, so the ACTION_UP handling in
                // the touch listener does not run for that release.
                return true;
            }
            return false;
        }
    };
    private ViewGroup overlayView;

    public SwipeOverlay(Context context) {
        this.context = context;
        // gestureListener is a field with an initializer, so it already exists when the
        // constructor body passes it here.
        gestureDetector = new GestureDetector(context, gestureListener);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // TYPE_PHONE puts the window above apps. FLAG_NOT_FOCUSABLE leaves key input to the window
        // below, FLAG_LAYOUT_NO_LIMITS lets a drag move it partly off screen, and
        // FLAG_WATCH_OUTSIDE_TOUCH sends outside taps, which the listener's default case ignores.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // With CENTER gravity, x and y are offsets from the screen center, so x = 0 means
        // horizontally centered.
        layoutParams.gravity = Gravity.CENTER;
    }

    /**
     * Each call inflates and adds a new window. Calling it again without dismiss adds a second
     * window, and overlayView then refers only to the newest one.
     */
    public void show(int layoutRes) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the layout's root params; the window uses
        // layoutParams instead.
        overlayView = (ViewGroup) inflater.inflate(layoutRes, null);
        windowManager.addView(overlayView, layoutParams);
        attachTouchListener(overlayView);
    }

    public ViewGroup getView() {
        return overlayView;
    }

    /**
     * Does nothing before show has run; any error from the window manager is swallowed.
     */
    public void dismiss() {

        try {
            if (windowManager != null && overlayView != null) {
                windowManager.removeView(overlayView);
                windowManager.removeViewImmediate(overlayView);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The anonymous listener keeps its start positions across the events of one touch sequence.
     */
    private void attachTouchListener(final ViewGroup overlay) {
        overlayView.setOnTouchListener(new View.OnTouchListener() {
            // Horizontal offset in pixels that a release must exceed, on either side, to dismiss.
            int swipeThreshold = 400;
            public float startX;
            private int startWindowX;
            private int startWindowY;
            private float startRawX;
            private float startRawY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The gesture detector sees every event first. When it consumes one (a fling on
                // release), the drag code below does not run for it; a sideways fling resets x
                // itself.
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Raw screen coordinates are stored because the window moves under the
                        // finger, which would make view-relative coordinates drift.
                        startWindowX = layoutParams.x;
                        startWindowY = layoutParams.y;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        startX = event.getX();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // For example, a release at x = 450 dismisses and a release at x = 300
                        // does not; either way the code below resets x to 0.
                        if (layoutParams.x > swipeThreshold || layoutParams.x < -swipeThreshold) {
                            dismiss();
                        }
                        // Snaps back to center and restores full opacity, so the next show starts
                        // from an unfaded, centered window.
                        if (layoutParams.x != 0) {
                            layoutParams.x = 0;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                overlay.setAlpha(1.0f);
                            }
                        }
                        // After a dismiss the view is no longer attached, so this update can
                        // throw; the exception is ignored.
                        try {
                            if (windowManager != null)
                                windowManager.updateViewLayout(overlay, layoutParams);
                        } catch (Exception ignored) {
                        }

                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Offset is the start position plus the finger's travel; e.g. down at raw
                        // x 100 with x = 0, then move to raw x 350, gives x = 250.
                        layoutParams.x = startWindowX + (int) (event.getRawX() - startRawX);
                        layoutParams.y = startWindowY + (int) (event.getRawY() - startRawY);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && (layoutParams.x < swipeThreshold || layoutParams.x > -swipeThreshold)) {
                            // Fade the overlay the further it is dragged sideways
                            if (layoutParams.x > 40 || layoutParams.x < -40) {
                                overlay.setAlpha(0.9f);
                            }
                            if (layoutParams.x > 80 || layoutParams.x < -80) {
                                overlay.setAlpha(0.8f);
                            }
                            if (layoutParams.x > 120 || layoutParams.x < -120) {
                                overlay.setAlpha(0.7f);
                            }
                            if (layoutParams.x > 160 || layoutParams.x < -160) {
                                overlay.setAlpha(0.6f);
                            }
                            if (layoutParams.x > 200 || layoutParams.x < -200) {
                                overlay.setAlpha(0.5f);
                            }
                            if (layoutParams.x > 240 || layoutParams.x < -240) {
                                overlay.setAlpha(0.4f);
                            }
                            if (layoutParams.x > 280 || layoutParams.x < -280) {
                                overlay.setAlpha(0.3f);
                            }
                            if (layoutParams.x > 320 || layoutParams.x < -320) {
                                overlay.setAlpha(0.2f);
                            }
                        }
                        try {
                            if (windowManager != null)
                                windowManager.updateViewLayout(overlay, layoutParams);
                        } catch (Exception ignored) {
                        }

                        break;
                    }
                    default: {
                        // Other actions are not handled, so the listener returns false and the
                        // view sees them as unconsumed.
                        return false;
                    }
                }
                return true;
            }
        });
    }
}

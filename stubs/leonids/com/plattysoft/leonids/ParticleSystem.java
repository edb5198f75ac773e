// Stand-in for Leonids' com.plattysoft.leonids.ParticleSystem (com.plattysoft.leonids:LeonidsLib, served
// by no registry): a one-shot burst of drawable particles over the activity's content.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleSystem {
    private final Activity activity;
    private final int maxParticles;
    private final int drawableRes;
    private final long timeToLive;
    private final float density;
    private final Random random = new Random();
    private float minScale = 1f, maxScale = 1f;
    private float minSpeed, maxSpeed;           // dp per ms
    private float acceleration;                 // dp per ms^2
    private int accelerationAngle;
    private float minRotationSpeed, maxRotationSpeed; // degrees per second
    private long fadeOutDuration;
    private Interpolator fadeOutInterpolator = new LinearInterpolator();

    public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableRes = drawableRes;
        this.timeToLive = timeToLive;
        this.density = activity.getResources().getDisplayMetrics().density;
    }

    public ParticleSystem setScaleRange(float min, float max) {
        minScale = min;
        maxScale = max;
        return this;
    }

    public ParticleSystem setSpeedRange(float min, float max) {
        minSpeed = min;
        maxSpeed = max;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        this.acceleration = acceleration;
        this.accelerationAngle = angle;
        return this;
    }

    public ParticleSystem setRotationSpeedRange(float min, float max) {
        minRotationSpeed = min;
        maxRotationSpeed = max;
        return this;
    }

    public ParticleSystem setFadeOut(long duration, Interpolator interpolator) {
        fadeOutDuration = duration;
        fadeOutInterpolator = interpolator;
        return this;
    }

    /** Emits up to maxParticles particles from the emitter's centre; each lives timeToLive ms. */
    public void oneShot(View emitter, int numParticles) {
        final ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        int[] parentLoc = new int[2];
        int[] emitterLoc = new int[2];
        parent.getLocationInWindow(parentLoc);
        emitter.getLocationInWindow(emitterLoc);
        final float cx = emitterLoc[0] - parentLoc[0] + emitter.getWidth() / 2f;
        final float cy = emitterLoc[1] - parentLoc[1] + emitter.getHeight() / 2f;
        final double accAngle = Math.toRadians(accelerationAngle);
        final float ax = (float) (acceleration * density * Math.cos(accAngle));
        final float ay = (float) (acceleration * density * Math.sin(accAngle));

        final List<ImageView> views = new ArrayList<>();
        final List<float[]> motion = new ArrayList<>(); // vx, vy, rotation speed
        int count = Math.min(numParticles, maxParticles);
        for (int i = 0; i < count; i++) {
            Drawable drawable = ContextCompat.getDrawable(activity, drawableRes);
            ImageView view = new ImageView(activity);
            view.setImageDrawable(drawable);
            float scale = range(minScale, maxScale);
            view.setScaleX(scale);
            view.setScaleY(scale);
            parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            double angle = Math.toRadians(random.nextInt(360));
            float speed = range(minSpeed, maxSpeed) * density;
            views.add(view);
            motion.add(new float[]{(float) (speed * Math.cos(angle)), (float) (speed * Math.sin(angle)),
                    range(minRotationSpeed, maxRotationSpeed)});
        }

        ValueAnimator animator = ValueAnimator.ofFloat(0, timeToLive);
        animator.setDuration(timeToLive);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                float alpha = 1f;
                long fadeStart = timeToLive - fadeOutDuration;
                if (fadeOutDuration > 0 && t > fadeStart) {
                    alpha = 1f - fadeOutInterpolator.getInterpolation((t - fadeStart) / fadeOutDuration);
                }
                for (int i = 0; i < views.size(); i++) {
                    ImageView view = views.get(i);
                    float[] m = motion.get(i);
                    view.setTranslationX(cx + m[0] * t + ax * t * t / 2 - view.getWidth() / 2f);
                    view.setTranslationY(cy + m[1] * t + ay * t * t / 2 - view.getHeight() / 2f);
                    view.setRotation(m[2] * t / 1000f);
                    view.setAlpha(alpha);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (ImageView view : views) {
                    parent.removeView(view);
                }
            }
        });
        animator.start();
    }

    private float range(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }
}

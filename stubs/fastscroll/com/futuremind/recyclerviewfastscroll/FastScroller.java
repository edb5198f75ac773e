// Stand-in for FastScroll's com.futuremind.recyclerviewfastscroll.FastScroller
// (com.futuremind.recyclerfastscroll:fastscroll, served by no registry): a handle beside a RecyclerView
// that follows the list's scroll position and scrolls the list when dragged, with a bubble showing
// the item number while dragging.
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FastScroller extends LinearLayout {
    private final TextView bubble;
    private final View handle;
    private RecyclerView recyclerView;
    private boolean dragging;

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        float density = context.getResources().getDisplayMetrics().density;
        bubble = new TextView(context);
        bubble.setGravity(Gravity.CENTER);
        bubble.setVisibility(INVISIBLE);
        addView(bubble, new LayoutParams((int) (48 * density), (int) (48 * density)));
        handle = new View(context);
        addView(handle, new LayoutParams((int) (8 * density), (int) (48 * density)));
        setBubbleColor(Color.GRAY);
        setHandleColor(Color.GRAY);
    }

    public void setBubbleColor(int color) {
        bubble.setBackground(rounded(color));
    }

    public void setHandleColor(int color) {
        handle.setBackground(rounded(color));
    }

    public void setBubbleTextAppearance(int textAppearanceRes) {
        TextViewCompat.setTextAppearance(bubble, textAppearanceRes);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (!dragging) {
                    int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                    placeHandle(range <= 0 ? 0f : rv.computeVerticalScrollOffset() / (float) range);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getX() < handle.getX()) {
                    return false;
                }
                dragging = true;
                bubble.setVisibility(VISIBLE);
                // fall through: the list jumps to where the handle was touched
            case MotionEvent.ACTION_MOVE:
                int track = getHeight() - handle.getHeight();
                float fraction = track <= 0 ? 0f
                        : Math.max(0f, Math.min(1f, (event.getY() - handle.getHeight() / 2f) / track));
                placeHandle(fraction);
                int count = recyclerView.getAdapter().getItemCount();
                int position = Math.round(fraction * Math.max(0, count - 1));
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (lm instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
                } else {
                    recyclerView.scrollToPosition(position);
                }
                // The bubble shows the 1-based item position in this stub, whereas the library's
                // FastScroller takes its text from the adapter's SectionTitleProvider title when
                // the adapter implements that interface.
                bubble.setText(String.valueOf(position + 1));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                bubble.setVisibility(INVISIBLE);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void placeHandle(float fraction) {
        float y = fraction * (getHeight() - handle.getHeight());
        handle.setY(y);
        bubble.setY(Math.max(0f, y + (handle.getHeight() - bubble.getHeight()) / 2f));
    }

    private static GradientDrawable rounded(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(24f);
        return drawable;
    }
}

/*
 * Draws a themed divider between RecyclerView items laid out in a single column or row. The
 * constructor reads the theme's listDivider drawable and validates the orientation; getItemOffsets
 * reserves room after each item equal to the drawable's intrinsic size, and onDraw paints the
 * drawable into that room below each child for vertical lists or to its right for horizontal ones.
 */
package dialer.emojiphonedialer.contacts.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;

    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {

        // listDivider is resolved from the context's theme; the TypedArray is recycled as soon as
        // the drawable is taken.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Only LinearLayoutManager's two constants are accepted; any other value throws, also when
        // passed to the constructor.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {

            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {

            drawVertical(c, parent);
        } else {

            drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {

        // Dividers span the parent's width minus its padding, so they line up with the content
        // area.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {

            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the child's bottom margin; e.g. bottom 100, bottomMargin 8
            // and a 2 px drawable give bounds from 108 to 110.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {

            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors the vertical case along x: it begins after the right margin and is as wide
            // as the drawable.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {


            // The gap is added only below each item, including the last, and is the space onDraw
            // paints into.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {

            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}

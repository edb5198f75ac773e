// Stand-in for SuperSLIM's com.tonicartos.superslim.LayoutManager (com.tonicartos:superslim, served by
// no registry): lays every item, headers included, out in one vertical scrolling column.
package com.tonicartos.superslim;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class LayoutManager extends LinearLayoutManager {

    public LayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return GridSLM.LayoutParams.from(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    /** Per-item section params: how a header shows and which section layout its items use. */
    public static class LayoutParams extends RecyclerView.LayoutParams {
        public static final int HEADER_INLINE = 0x01;
        public static final int HEADER_OVERLAY = 0x08;
        public static final int HEADER_STICKY = 0x10;

        /**
         * In this stub the header display flags, section layout id and first position are only
         * stored and copied, never used for layout, so sticky or overlay headers do not pin and
         * every section stacks linearly, unlike SuperSLIM.
         */
        public int headerDisplay = HEADER_INLINE | HEADER_STICKY;
        public boolean headerStartMarginIsAuto = true;
        public boolean headerEndMarginIsAuto = true;
        String slm = LinearSLM.ID;
        int firstPosition;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) source;
                setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            }
            if (source instanceof LayoutParams) {
                LayoutParams other = (LayoutParams) source;
                headerDisplay = other.headerDisplay;
                headerStartMarginIsAuto = other.headerStartMarginIsAuto;
                headerEndMarginIsAuto = other.headerEndMarginIsAuto;
                slm = other.slm;
                firstPosition = other.firstPosition;
            }
        }

        public boolean isHeaderInline() {
            return (headerDisplay & HEADER_INLINE) != 0;
        }

        public boolean isHeaderOverlay() {
            return (headerDisplay & HEADER_OVERLAY) != 0;
        }

        public void setSlm(String id) {
            slm = id;
        }

        public void setFirstPosition(int firstPosition) {
            this.firstPosition = firstPosition;
        }
    }
}

// Stand-in for SuperSLIM's com.tonicartos.superslim.GridSLM: the id of the grid section layout and its
// item params (a column width on top of LayoutManager.LayoutParams).
package com.tonicartos.superslim;

import android.view.ViewGroup;

/**
 * The column width is only stored and copied here; items are never laid out in columns, unlike
 * SuperSLIM's grid section layout.
 */
public class GridSLM {
    public static final String ID = "grid";

    public static class LayoutParams extends LayoutManager.LayoutParams {
        int columnWidth = -1;

        LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                columnWidth = ((LayoutParams) source).columnWidth;
            }
        }

        /** Copies the given params (or fresh full-width ones when there are none) into grid params. */
        public static LayoutParams from(ViewGroup.LayoutParams other) {
            if (other == null) {
                return new LayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            }
            return new LayoutParams(other);
        }

        public void setColumnWidth(int columnWidth) {
            this.columnWidth = columnWidth;
        }
    }
}

package org.app.mbooster.util;

import android.content.Context;

/**
 * A divider between list rows in the theme's listDivider, for a vertical (1) or horizontal (0)
 * list.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}

package org.app.mbooster.merchants.utils;

import android.content.Context;

/**
 * The same divider as org.app.mbooster.util.DividerItemDecoration, under the name the merchant
 * screens import.
 */
public class DividerItemDecoration extends org.app.mbooster.util.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}

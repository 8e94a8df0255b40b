/*
 * Adds no behaviour to AppCompatEditText; each constructor passes its arguments straight to the
 * matching super constructor.
 */
package org.app.mbooster.util;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The EditText used by the address pickers in the layouts.
 */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
    }

    /**
     * The two-argument form is the one layout inflation calls.
     */
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

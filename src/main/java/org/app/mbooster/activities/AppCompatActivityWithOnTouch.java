/*
 * An AppCompatActivity whose touch dispatch override only passes each event on to the default
 * handling.
 */
package org.app.mbooster.activities;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

public class AppCompatActivityWithOnTouch extends AppCompatActivity {

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

}

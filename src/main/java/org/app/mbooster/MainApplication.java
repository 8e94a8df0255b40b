package org.app.mbooster;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;

import com.google.android.gms.analytics.Tracker;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The process-wide application object. LocalData and RequestData read it as their Context, and
 * every screen shares its one progress dialog.
 */
public class MainApplication extends Application {

    private static MainApplication mInstance;
    private Tracker mTracker;
    /**
     * The dialog on screen, or null. MainActivity listens for its dismissal.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().build());
    }

    public static synchronized MainApplication getInstance() {
        return mInstance;
    }

    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }

    /**
     * Shows a modal "Loading..." dialog on the given screen, closing any dialog still showing.
     */
    public void showProgressDialog(Context context) {
        dismissProgressDialog();
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Safe to call when no dialog is showing.
     */
    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        progressDialog = null;
    }
}

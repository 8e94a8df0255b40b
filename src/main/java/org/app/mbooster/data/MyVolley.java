/*
 * Keeps one process-wide Volley RequestQueue in static fields, created lazily by getRequestQueue
 * from the first Context it receives.
 */
package org.app.mbooster.data;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MyVolley {

    private static RequestQueue mRequestQueue;
    private static Context mContext;
    private MyVolley() {

    }
    static void init(Context context) {
        mContext = context;
        mRequestQueue = Volley.newRequestQueue( mContext );
    }
    /**
     * Once the queue exists, every call returns it and ignores the context argument. If the first
     * call passes null, that null goes to Volley.newRequestQueue.
     */
    public static RequestQueue getRequestQueue(Context context) {

        if(mContext==null){
            mContext=context;
        }
        if( mRequestQueue == null ) {
            init(mContext);

            if(mRequestQueue != null)
                return mRequestQueue;
        } else if( mRequestQueue != null ) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException( "RequestQueue not initialized" );
        }
        return mRequestQueue;
    }
}

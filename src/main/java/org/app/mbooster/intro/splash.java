/*
 * Shows the splash layout without a title bar and runs a chain of handler messages: LOADING, then
 * CHECK_UPDATE, then LD_COMPLETE, then STOPSPLASH. Each message is posted SPLASHTIME after the
 * previous one, so starting from onCreate they arrive at 2,500, 5,000, 7,500 and 10,000 ms.
 * STOPSPLASH ends the chain without posting anything further.
 */
package org.app.mbooster.intro;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.tlslaj.nativeweb.R;

public class splash extends Activity
{

    private static final int STOPSPLASH = 0;
    private static final int LOADING = 1;
    private static final int CHECK_UPDATE = 2;
    private static final int LD_COMPLETE = 3;
    /**
     * The delay in milliseconds between steps of the message chain.
     */
    private static final long SPLASHTIME = 2500L;
    public boolean GRID = false;
    private ImageView splashScreen;

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
        splashScreen = ((ImageView)findViewById(R.id.splashscreen));
        // Posting LOADING here starts the chain.
        Message message = new Message();
        message.what = LOADING;
        splashHandler.sendMessageDelayed(message, SPLASHTIME);
    }

    /**
     * Returns false without calling super, which bypasses Activity's default key handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }

    /**
     * Created during field initialisation with the no-argument Handler constructor, so it uses the
     * looper of the thread that builds the activity, and each step runs on that thread.
     */
    private Handler splashHandler = new Handler()
    {

        public void handleMessage(Message message)
        {
            switch(message.what)
            {

                case LOADING:
                    Message nextMsg = new Message();
                    nextMsg.what = CHECK_UPDATE;
                    splashHandler.sendMessageDelayed(nextMsg, SPLASHTIME);
                    break;

                case CHECK_UPDATE:
                    Message nextMsg1 = new Message();
                    nextMsg1.what = LD_COMPLETE;
                    splashHandler.sendMessageDelayed(nextMsg1, SPLASHTIME);
                    break;

                case LD_COMPLETE:
                    Message nextMsg2 = new Message();
                    nextMsg2.what = STOPSPLASH;
                    splashHandler.sendMessageDelayed(nextMsg2, SPLASHTIME);
                    break;

                case STOPSPLASH:
                    break;
            }
            super.handleMessage(message);
        }
    };
    public TextView txtView = null;

}

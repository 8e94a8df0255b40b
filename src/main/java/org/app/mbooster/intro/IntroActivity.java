package org.app.mbooster.intro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tlslaj.nativeweb.R;

/**
 * Hosts LoginFragment on the page set in pageno before the start (4 = login). Logout and the
 * session time-out open it in a cleared task.
 */
public class IntroActivity extends AppCompatActivity {

    public static int pageno = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.intro_content, LoginFragment.newInstance(pageno)).commit();
        }
    }
}

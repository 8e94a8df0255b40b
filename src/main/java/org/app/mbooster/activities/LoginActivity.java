package org.app.mbooster.activities;

import org.app.mbooster.intro.IntroActivity;

/**
 * The login screen opened over the dashboard: the same host as IntroActivity, whose pageno the
 * callers set before starting it.
 */
public class LoginActivity extends IntroActivity {
}

/*
 * Shows the message from the reminder_msg extra in a dialog that back presses and outside taps
 * cannot dismiss. Its OK button clears the stored session values, resets IntroActivity.pageno to 0
 * and starts IntroActivity in a fresh task that replaces every existing screen. With no extras at
 * all, the activity shows no dialog.
 */
package org.app.mbooster.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tlslaj.nativeweb.R;

import org.app.mbooster.data.LocalData;
import org.app.mbooster.intro.IntroActivity;

public class AlertDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String message = extras.getString("reminder_msg", "");

            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_reminder, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();

            TextView textReminder = (TextView) dialogView.findViewById(R.id.rd_text_reminder);
            TextView textOk = (TextView) dialogView.findViewById(R.id.rd_text_ok);
            textReminder.setText(message);

            textOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each key is overwritten with an empty string rather than removed.
                    LocalData.getInstance().saveStringData("key_user_branch_list", "");
                    LocalData.getInstance().saveStringData("key_user_profile", "");
                    LocalData.getInstance().saveStringData("key_id", "");
                    LocalData.getInstance().saveStringData("key_email", "");
                    LocalData.getInstance().saveStringData("key_user_role", "");
                    LocalData.getInstance().saveStringData("key_user_access_token", "");

                    dialog.dismiss();
                    IntroActivity.pageno = 0;
                    Intent i = new Intent(getApplicationContext(), IntroActivity.class);
                    // CLEAR_TASK with NEW_TASK wipes the back stack, so back cannot return to
                    // screens from the cleared session.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                }
            });

            dialog.setCancelable(false);
            dialog.show();

        }

    }
}

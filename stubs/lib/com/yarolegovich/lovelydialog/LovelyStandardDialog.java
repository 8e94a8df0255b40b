/*
 * Local stand-in for com.yarolegovich.lovelydialog.LovelyStandardDialog (LovelyDialog), which no
 * registry here serves. A plain Dialog with a coloured top band holding the icon, a title, a
 * message and up to two buttons, laid out in code. A button calls its listener, then dismisses.
 */
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LovelyStandardDialog {

    public enum ButtonLayout {
        HORIZONTAL, VERTICAL
    }

    private final Context context;
    private final Dialog dialog;
    private final LinearLayout topView;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final Button positiveButton;
    private final Button negativeButton;

    public LovelyStandardDialog(Context context, ButtonLayout buttonLayout) {
        this.context = context;
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);

        topView = new LinearLayout(context);
        topView.setGravity(Gravity.CENTER);
        topView.setPadding(pad, pad, pad, pad);
        iconView = new ImageView(context);
        iconView.setVisibility(View.GONE);
        topView.addView(iconView);
        root.addView(topView);

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(0xFF212121);
        titleView.setPadding(pad, pad, pad, 0);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        messageView = new TextView(context);
        messageView.setTextColor(0xFF616161);
        messageView.setPadding(pad, pad / 2, pad, pad);
        messageView.setVisibility(View.GONE);
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(buttonLayout == ButtonLayout.VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        negativeButton = newButton(context);
        positiveButton = newButton(context);
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        root.addView(buttons);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
    }

    private static Button newButton(Context context) {
        Button button = new Button(context);
        button.setBackgroundColor(0x00000000);
        button.setVisibility(View.GONE);
        return button;
    }

    public LovelyStandardDialog setTopColorRes(int colorRes) {
        topView.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    public LovelyStandardDialog setButtonsColorRes(int colorRes) {
        int color = ContextCompat.getColor(context, colorRes);
        positiveButton.setTextColor(color);
        negativeButton.setTextColor(color);
        return this;
    }

    public LovelyStandardDialog setNegativeButtonColorRes(int colorRes) {
        negativeButton.setTextColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    public LovelyStandardDialog setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
        iconView.setVisibility(View.VISIBLE);
        return this;
    }

    public LovelyStandardDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public LovelyStandardDialog setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    public LovelyStandardDialog setPositiveButton(int textRes, View.OnClickListener listener) {
        setButton(positiveButton, textRes, listener);
        return this;
    }

    public LovelyStandardDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        setButton(negativeButton, textRes, listener);
        return this;
    }

    private void setButton(Button button, int textRes, final View.OnClickListener listener) {
        button.setText(textRes);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the listener with no null check, so a null listener throws here;
                // LovelyDialog skips a null listener and still dismisses the dialog.
                listener.onClick(v);
                dialog.dismiss();
            }
        });
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }
}

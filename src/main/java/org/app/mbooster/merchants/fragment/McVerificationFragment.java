/*
 * Offers two ways to verify a merchant order: scanning a QR code through ZXing's IntentIntegrator,
 * or typing an order number into a dialog. The scan is started with the host activity, so its
 * result goes back to that activity, not to this fragment. A typed number is upper-cased and sent
 * to McOrderVerificationActivity with the integer extra "from_activity" set to 2 and the number
 * under "values". The dialog stays open until a non-empty number is confirmed or Cancel is
 * pressed.
 */
package org.app.mbooster.merchants.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.tlslaj.nativeweb.R;

import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.merchants.McOrderVerificationActivity;
import org.app.mbooster.util.ConstantFunction;

public class McVerificationFragment extends Fragment implements View.OnClickListener
{
    private View view = null;

    private TextView scanQrText;
    private TextView enterOrderNumberText;

    public static McVerificationFragment newInstance(){
        return new McVerificationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_mc_verification, container, false);

        scanQrText = (TextView)view.findViewById(R.id.mcvf_text_scan_qr);
        enterOrderNumberText = (TextView)view.findViewById(R.id.mcvf_text_enter_order_number);

        // The font must be loaded before the three setTypefaceTxtView calls apply it.
        DeviceInfo.loadFont(getActivity());
        DeviceInfo.setTypefaceTxtView(scanQrText);
        DeviceInfo.setTypefaceTxtView(enterOrderNumberText);
        DeviceInfo.setTypefaceTxtView((View)view.findViewById(R.id.mcvf_text_verifyby));

        scanQrText.setOnClickListener(this);
        enterOrderNumberText.setOnClickListener(this);

        // set layout size
        ViewGroup.LayoutParams paramQr = scanQrText.getLayoutParams();
        // Each option is one fifth of the display height. For example, 1920 / 5 = 384 px.
        paramQr.height = ConstantFunction.getDisplayHeight(getActivity()) / 5;
        scanQrText.setLayoutParams(paramQr);

        // set layout size
        ViewGroup.LayoutParams paramNumber = enterOrderNumberText.getLayoutParams();
        paramNumber.height = ConstantFunction.getDisplayHeight(getActivity()) / 5;
        enterOrderNumberText.setLayoutParams(paramNumber);

        return view;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.mcvf_text_scan_qr:
                // Built with the activity, so the scanner is launched from the activity and
                // reports back to it.
                IntentIntegrator integrator = new IntentIntegrator(getActivity());
                integrator.initiateScan();
                break;

            case R.id.mcvf_text_enter_order_number:
                showMcOrderNumberDialog();
                break;
        }
    }

    private void showMcOrderNumberDialog()
    {
        // The null parent is allowed because the dialog supplies the container through setView.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_mc_order_number, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogView);
        // Created before the listeners so they can capture this final dialog and dismiss it.
        final AlertDialog mcOrderNumberDialog = dialogBuilder.create();

        final EditText orderNumberEditText = (EditText)dialogView.findViewById(R.id.mcond_edit_text_order_number);
        final ImageView orderNumberClearTextImg = (ImageView)dialogView.findViewById(R.id.mcond_edit_clear_text_order_number);
        final TextView cancelButton = (TextView) dialogView.findViewById(R.id.mcond_button_cancel);
        final TextView confirmButton = (TextView) dialogView.findViewById(R.id.mcond_button_confirm);

        orderNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Any text shows the clear icon and gives confirm the primary color. Empty text
                // hides the icon and greys the button. INVISIBLE keeps the icon's space in the
                // layout. Only the color changes; confirm stays clickable, and its own empty check
                // blocks submission.
                if (s.length() > 0)
                {
                    orderNumberClearTextImg.setVisibility(View.VISIBLE);
                    confirmButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary_color));
                }
                else {
                    orderNumberClearTextImg.setVisibility(View.INVISIBLE);
                    confirmButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.dialog_button_color));
                }
            }
        });

        orderNumberClearTextImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides the icon and resets the
                // button color.
                orderNumberEditText.setText("");
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The keyboard is hidden using the dialog window's token (the field's) before the
                // dialog closes.
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                // Hides the keyboard using the field's window token before the dialog goes away.
                inputManager.hideSoftInputFromWindow(orderNumberEditText.getWindowToken(), 0);

                orderNumberEditText.clearFocus();

                mcOrderNumberDialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                // The keyboard is hidden before the next activity starts.
                inputManager.hideSoftInputFromWindow(orderNumberEditText.getWindowToken(), 0);

                orderNumberEditText.clearFocus();

                // Upper-cases in the default locale, so "ab12" becomes "AB12". Whitespace is not
                // trimmed, so "  " counts as non-empty.
                String orderNumber = orderNumberEditText.getText().toString().toUpperCase();

                // For empty input nothing is sent, and the dialog stays open with the keyboard
                // hidden.
                if (!orderNumber.equals("")) {
                    Intent orderIntent = new Intent(getActivity(), McOrderVerificationActivity.class);
                    orderIntent.putExtra("from_activity", 2);
                    orderIntent.putExtra("values", orderNumber);
                    startActivity(orderIntent);

                    mcOrderNumberDialog.dismiss();
                }
            }
        });

        // Focus and SOFT_INPUT_STATE_VISIBLE are set before show(), so the keyboard opens together
        // with the dialog.
        orderNumberEditText.requestFocus();
        mcOrderNumberDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mcOrderNumberDialog.show();
    }

}

/*
 * Collects identity details and one camera photo in a XendityModel, then copies them into static
 * UserModel fields for the caller. The document button opens the camera for a result, and
 * onActivityResult stores and shows the returned bitmap. submit reads the form, checks it,
 * converts the photo to JPEG bytes and closes the screen.
 */
package org.app.mbooster.activities.xendity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.tlslaj.nativeweb.R;

import java.io.ByteArrayOutputStream;

import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.model.UserModel;
import org.app.mbooster.model.XendityModel;

/**
 * Identity check: the user gives the name, IC or passport number and address on the document and
 * photographs it. Submitting leaves them in UserModel's OCR fields and closes the screen; the
 * caller's onResume (MyProfilesActivityV2.updateUserData, DeviceInfo.onResumeKYC) then updates the
 * profile and uploads the document image for approval.
 */
public class XendityActivity extends Activity implements View.OnClickListener {

    /**
     * Holds the form and the photo across the camera round trip until submit; a new photo replaces
     * the old one.
     */
    private XendityModel xendityModel = new XendityModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xendity);

        findViewById(R.id.arrow_exit).setOnClickListener(this);
        findViewById(R.id.xa_btn_document).setOnClickListener(this);
        findViewById(R.id.xa_btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        DeviceInfo.exitSoftKeyboard(this, view);
        switch (view.getId()) {
            case R.id.arrow_exit:
                finish();
                break;
            case R.id.xa_btn_document:
                // Without an output URI, the camera returns a small bitmap in the "data" extra,
                // which onActivityResult reads.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), DeviceInfo.RESULT_UPLOAD_ID);
                break;
            case R.id.xa_btn_submit:
                submit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or a different request code leaves the current photo unchanged.
        if (resultCode == RESULT_OK && requestCode == DeviceInfo.RESULT_UPLOAD_ID) {
            xendityModel.documentImage = (Bitmap) data.getExtras().get("data");
            ((ImageView) findViewById(R.id.xa_img_document)).setImageBitmap(xendityModel.documentImage);
        }
    }

    private void submit() {
        xendityModel.name = ((EditText) findViewById(R.id.xa_edit_name)).getText().toString();
        xendityModel.ic = ((EditText) findViewById(R.id.xa_edit_number)).getText().toString();
        xendityModel.address = ((EditText) findViewById(R.id.xa_edit_address)).getText().toString();
        // 1 when the passport option is checked, else 0, which becomes "IC" below.
        xendityModel.documentType = ((RadioButton) findViewById(R.id.xa_radio_passport)).isChecked() ? 1 : 0;

        // The text fields are checked before the photo, so a form missing both shows only this
        // message.
        if (xendityModel.name.equals("") || xendityModel.ic.equals("") || xendityModel.address.equals("")) {
            Toast.makeText(this, "Name, IC or Passport No and address cannot be empty!", Toast.LENGTH_LONG).show();
            return;
        }
        if (xendityModel.documentImage == null) {
            Toast.makeText(this, "Please upload the missing images.", Toast.LENGTH_LONG).show();
            return;
        }

        UserModel.ocrFullName = xendityModel.name;
        UserModel.ocrIC = xendityModel.ic;
        UserModel.ocrAddress = xendityModel.address;
        UserModel.ocrType = xendityModel.documentType == 1 ? "PASSPORT" : "IC";
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Compressed as JPEG at quality 100; UserModel keeps the bytes, not the bitmap.
        xendityModel.documentImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        UserModel.ocrFrontIc = bos.toByteArray();
        // Flags the three OCR fields as filled for the caller's onResume.
        UserModel.sts_ocrFullName = true;
        UserModel.sts_ocrIC = true;
        UserModel.sts_ocrAddress = true;
        // No result is set; the hand-off happens only through the static UserModel fields.
        finish();
    }
}

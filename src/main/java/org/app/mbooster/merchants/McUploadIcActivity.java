/*
 * Lets a merchant attach photos of the front and back of an IC, taken with the camera or picked
 * from the gallery, and posts them to the server. Tapping a side's label opens selectImage, which
 * starts the camera or picker with a request code naming both side and source. onActivityResult
 * turns the result into a bitmap and shows it. encodeAndCompressImage then stores it as a base64
 * JPEG data URI in frontImgString or backImgString and ticks that side's checkbox. Confirm needs
 * the front checkbox ticked before uploadIcImg sends both strings. The caller gets
 * "success_upload" set to "1" or "0".
 */
package org.app.mbooster.merchants;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tlslaj.nativeweb.R;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.app.mbooster.MainApplication;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.util.DefaultExceptionHandler;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class McUploadIcActivity extends AppCompatActivity implements View.OnClickListener{

    public boolean isDoneKyc = false;
    private String userId;
    private LinearLayout backBtnLL;
    private LinearLayout confirmUploadLL;
    private ImageView frontIcImg,  backIcImg;
    private TextView frontIcText, backIcText;
    private CheckBox frontIcCheckbox, backIcCheckbox;
    /**
     * Empty until an image for that side has been encoded; uploadIcImg leaves out "file2" while
     * the back string is still empty.
     */
    private String frontImgString = "";
    private String backImgString = "";
    /**
     * The four request codes pair a side with a source: odd codes are camera, even are gallery, 1
     * and 2 are front, 3 and 4 are back; onActivityResult splits on these same pairs.
     */
    private static int RESULT_LOAD_CAMERA_IMG_FRONT = 1;
    private static int RESULT_LOAD_GALLERY_IMG_FRONT = 2;
    private static int RESULT_LOAD_CAMERA_IMG_BACK = 3;
    private static int RESULT_LOAD_GALLERY_IMG_BACK = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mc_upload_ic);

        // This replaces the default handler for every thread in the process, not just this screen,
        // and it is set again each time the activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));

        backBtnLL = (LinearLayout)findViewById(R.id.mcuia_layout_btn_back);
        frontIcImg = (ImageView)findViewById(R.id.mcuia_img_front_ic);
        frontIcText = (TextView)findViewById(R.id.mcuia_text_front_ic);
        frontIcCheckbox = (CheckBox)findViewById(R.id.mcuia_checkbox_front_ic);
        backIcImg = (ImageView)findViewById(R.id.mcuia_img_back_ic);
        backIcText = (TextView)findViewById(R.id.mcuia_text_back_ic);
        backIcCheckbox = (CheckBox)findViewById(R.id.mcuia_checkbox_back_ic);
        confirmUploadLL = (LinearLayout)findViewById(R.id.mcuia_layout_confirm_upload);

        backBtnLL.setOnClickListener(this);
        frontIcText.setOnClickListener(this);
        backIcText.setOnClickListener(this);
        confirmUploadLL.setOnClickListener(this);

        // Layout width is known only after measuring, so the height is set just before the first
        // draw to give a 16:9 preview, e.g. a 320 px wide image gets 320 * 9 / 16 = 180 px of
        // height.
        frontIcImg.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed first so the listener runs once; without this, changing the
                        // layout params would trigger it again on every redraw.
                        frontIcImg.getViewTreeObserver().removeOnPreDrawListener(this);
                        ViewGroup.LayoutParams params = frontIcImg.getLayoutParams();
                        float width = frontIcImg.getMeasuredWidth();
                        float height = width * 9 / 16;
                        params.height = (int)height;
                        frontIcImg.setLayoutParams(params);
                        // Returning true lets the current frame draw rather than cancelling it.
                        return true;
                    }
                }
        );

        backIcImg.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        backIcImg.getViewTreeObserver().removeOnPreDrawListener(this);
                        ViewGroup.LayoutParams params = backIcImg.getLayoutParams();
                        float width = backIcImg.getMeasuredWidth();
                        float height = width * 9 / 16;
                        params.height = (int)height;
                        backIcImg.setLayoutParams(params);
                        return true;
                    }
                }
        );

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // userId stays null when the activity starts with no extras at all, and is "" when
            // extras exist without "user_id"; either value is sent as is in uploadIcImg.
            userId = extras.getString("user_id", "");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Leaving reports RESULT_OK with "success_upload" set to "0", so the caller tells a
        // skipped upload apart by the extra, not by the result code.
        Intent return_intent = new Intent();
        return_intent.putExtra("success_upload", "0");
        setResult(RESULT_OK, return_intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mcuia_layout_btn_back:
                onBackPressed();
                break;
            case R.id.mcuia_layout_confirm_upload:
                if(frontIcCheckbox.isChecked() == true) // only the front IC is required
                {
                    uploadIcImg();
                }
                else
                {
                    Toast.makeText(McUploadIcActivity.this, "Please upload the missing images.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.mcuia_text_front_ic:
                // selectImage treats 1 as the front side and any other value as the back.
                selectImage(1);
                break;
            case R.id.mcuia_text_back_ic:
                selectImage(2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks are ignored, so a side keeps whatever image and string it
        // already had.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_LOAD_CAMERA_IMG_FRONT || requestCode == RESULT_LOAD_CAMERA_IMG_BACK) {
                try {
                    // The camera was told to write mctemp.jpg in the external storage root (see
                    // selectImage), so that file is looked up by name there; if it is not found, f
                    // stays the directory itself.
                    File f = new File(Environment.getExternalStorageDirectory().toString());
                    for (File temp : f.listFiles()) {
                        if (temp.getName().equals("mctemp.jpg")) {
                            f = temp;
                            break;
                        }
                    }

                    // Compressor writes a re-encoded copy of the capture, and the preview bitmap
                    // is decoded from that copy; any failure here is caught below, leaving that
                    // side unchanged.
                    File photo_ori = new Compressor.Builder(this)
                            .setQuality(100)
                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .build()
                            .compressToFile(f);
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    Bitmap photo = BitmapFactory.decodeFile(photo_ori.getAbsolutePath(), o);

                    if (requestCode == RESULT_LOAD_CAMERA_IMG_FRONT)
                    {
                        frontIcImg.setImageBitmap(photo);
                        // The bitmap is encoded again at quality 50 inside encodeAndCompressImage,
                        // so the upload is smaller than the file written here.
                        encodeAndCompressImage(photo,1);
                    }
                    else
                    {
                        backIcImg.setImageBitmap(photo);
                        encodeAndCompressImage(photo,2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == RESULT_LOAD_GALLERY_IMG_FRONT || requestCode == RESULT_LOAD_GALLERY_IMG_BACK) {
                Uri pickedImage = data.getData();
                // Compressor works on a File, so the picked image is copied into the cache through
                // the content resolver: not every provider gives a file path (MediaStore's DATA
                // column). As with the camera, a failure leaves that side unchanged.
                File f = new File(getCacheDir(), "mcpicked.jpg");
                try (InputStream in = getContentResolver().openInputStream(pickedImage);
                     OutputStream out = new FileOutputStream(f)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read signals end of stream; FileOutputStream
                    // truncates, so each pick overwrites the previous mcpicked.jpg.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // Unlike the camera path, this runs outside any try block, and it uses quality 50
                // rather than 100.
                File photo_ori = new Compressor.Builder(this)
                        .setQuality(50)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .build()
                        .compressToFile(f);
                Bitmap photo = BitmapFactory.decodeFile(photo_ori.getPath());

                if (requestCode == RESULT_LOAD_GALLERY_IMG_FRONT)
                {
                    frontIcImg.setImageBitmap(photo);
                    encodeAndCompressImage(photo,1);
                }
                else
                {
                    backIcImg.setImageBitmap(photo);
                    encodeAndCompressImage(photo,2);
                }
            }
        }
    }

    private void selectImage(final int type) {
        // Options are matched below by their label text, so renaming an entry here also needs the
        // matching equals check changed.
        final CharSequence[] options = { "Take Photo", "Gallery" };
        AlertDialog.Builder builder = new AlertDialog.Builder(McUploadIcActivity.this);
        builder.setTitle("Upload the profile picture using...");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // EXTRA_OUTPUT makes the camera save the full image to this fixed file instead
                    // of returning a thumbnail; every capture reuses the same name, so a new photo
                    // replaces the last one.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "mctemp.jpg")));
                    if(type == 1)
                    {
                        startActivityForResult(intent, RESULT_LOAD_CAMERA_IMG_FRONT);
                    }
                    else
                    {
                        startActivityForResult(intent, RESULT_LOAD_CAMERA_IMG_BACK);
                    }
                } else if (options[item].equals("Gallery")) {
                    // ACTION_PICK on the external images collection returns a content Uri in the
                    // result intent, which onActivityResult reads through the content resolver.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    if(type == 1)
                    {
                        startActivityForResult(intent, RESULT_LOAD_GALLERY_IMG_FRONT);
                    }
                    else
                    {
                        startActivityForResult(intent, RESULT_LOAD_GALLERY_IMG_BACK);
                    }
                }
            }
        });
        builder.show();
    }

    private void encodeAndCompressImage(Bitmap bmp,int type)
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 50 JPEG keeps the base64 payload small; Base64.DEFAULT also inserts line breaks
        // into the encoded text.
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        byte[] imageBytes = stream.toByteArray();
        String encoded = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        if(type == 1)
        {
            // The data URI prefix is part of the stored value, so the server receives a string of
            // the form data:image/jpeg;base64,… rather than bare base64.
            frontImgString = "data:image/jpeg;base64,"+encoded;
            // Ticking the checkbox here is how onClick learns that a front image is ready; setting
            // the string alone would not unlock the upload.
            frontIcCheckbox.setChecked(true);
        }
        else
        {
            backImgString = "data:image/jpeg;base64,"+encoded;
            backIcCheckbox.setChecked(true);
        }
    }

    private void getUserKycStatus(boolean loader)
    {
        if(loader==true) {
            MainApplication.getInstance().showProgressDialog(McUploadIcActivity.this);
        }
        RequestData.getInstance().getMcViewUserKyc(userId,new RequestDataCallback() {
            @Override
            public void completedGetMcViewUserKycSuccess(Map<String, String> result)
            {
                MainApplication.getInstance().dismissProgressDialog();
                isDoneKyc = true;
                if (result.get("status").equalsIgnoreCase("1"))
                {
                    TextView txt_kyc = (TextView) findViewById(R.id.txt_myprofile_uploadid);
                    txt_kyc.setText("KYC Completed\nID Uploaded");
                    txt_kyc.setTextColor(getResources().getColor(R.color.colorPrimary));

                    TextView txt_limit = (TextView) findViewById(R.id.txt_myprofile_tranxlimit);
                    txt_limit.setTextColor(getResources().getColor(R.color.colorPrimary));

                    ImageView img_profile_kyc = (ImageView) findViewById(R.id.img_profile_kyc);
                    img_profile_kyc.setImageResource(R.drawable.badge);

                    ImageView img_profile_limit = (ImageView)findViewById(R.id.img_profile_limit);
                    img_profile_limit.setImageResource(R.drawable.notes_green);
                }
                else
                {
                    Toast.makeText(McUploadIcActivity.this, "Pending for approval", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void completedGetMcViewUserKycFail(Map<String, String> result)
            {
                MainApplication.getInstance().dismissProgressDialog();
                isDoneKyc = false;
            }
        });
    }

    private void uploadIcImg()
    {
        // "branch_id" is always "0" and "file" is always the front image; the map is built once
        // per confirm tap from the current strings.
        Map<String, String> user_data = new HashMap<>();
        user_data.put("branch_id", "0");
        user_data.put("user_id", userId);
        user_data.put("file", frontImgString);
        if(backImgString.equals("") == false) // back IC is optional
        {
            user_data.put("file2", backImgString);
        }

        // The progress dialog is shown before the request and dismissed in both callbacks, so each
        // request outcome must reach one of them to clear it.
        MainApplication.getInstance().showProgressDialog(McUploadIcActivity.this);
        RequestData.getInstance().postMcIcImg(user_data,new RequestDataCallback() {
            @Override
            public void completedPostMcImgSuccess(Map<String, String> result)
            {
                MainApplication.getInstance().dismissProgressDialog();
                Toast.makeText(McUploadIcActivity.this, "Successfully upload the images.",  Toast.LENGTH_LONG).show();
                // Success returns "success_upload" set to "1" with RESULT_OK and closes the
                // screen, matching the "0" sent by onBackPressed.
                Intent return_intent = new Intent();
                return_intent.putExtra("success_upload", "1");
                setResult(RESULT_OK, return_intent);
                finish();
            }

            @Override
            public void completedPostMcImgFail(Map<String, String> result)
            {
                MainApplication.getInstance().dismissProgressDialog();
                // On failure the server's "message" value is shown and the screen stays open with
                // both images kept, so the user can tap confirm again.
                Toast.makeText(McUploadIcActivity.this, result.get("message"),  Toast.LENGTH_LONG).show();
            }
        });
    }
}

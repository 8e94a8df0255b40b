/*
 * Static helpers for UI styling, dialogs, barcodes, permissions, analytics and profile updates,
 * all on the class with no instance needed. loadFont stores two typefaces in static fields, and
 * the setTypeface helpers and SnacksBar read them, so those helpers change nothing until loading
 * succeeds. The profile flow runs showUploadIDDialog, then an order-count request, then
 * showFirstBookingDialog, then updateUserProfile, and ends in getUserProfileData, which rewrites
 * the cached profile JSON under "key_user_profile". onResumeKYC reads static OCR results on
 * UserModel, passes them to updateAllUserProfile and uploadIcImg, and then resets them. Most
 * methods catch every Throwable, so failures are usually silent.
 */
package org.app.mbooster.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.tlslaj.nativeweb.R;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.app.mbooster.MainApplication;
import org.app.mbooster.model.CountryModel;
import org.app.mbooster.model.TransactionModel;
import org.app.mbooster.model.UserModel;
import org.app.mbooster.util.Constant;
import org.app.mbooster.util.ConstantFunction;

/**
 * Every member is static, so callers use the class directly; the dialog builders need a Context
 * that can host a window.
 */
public class DeviceInfo extends AppCompatActivity {


    /**
     * Both stay null until loadFont or loadTitleFont succeeds; every setTypeface helper checks for
     * null and leaves the view's font alone in that case.
     */
    public static Typeface custom_font, custom_font_title;
    /**
     * Passed to ActivityCompat.requestPermissions by askForPermission, so the activity's
     * permission-result callback can match on it.
     */
    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    public static final int REQUEST_CODE_UPDATE_PLAY_SERVICE = 125;
    /**
     * LOAD_FONT gates both font loaders; fromBookingPage decides whether an empty order list in
     * showUploadIDDialog opens showFirstBookingDialog; showFirstBookingDialog sets emptyTranx to
     * false.
     */
    public static boolean LOAD_FONT = true, fromBookingPage, emptyTranx;
    public static String CONST_USERNAME = "username", CONST_AVATAR = "avatar", CONST_EMAIL = "return_email", CONST_ROLE = "role", CONST_IC = "ic", CONST_LOGIN_EMAIL = "login_email", CONST_PASSWORD = "password", CONST_USER_ID = "user_id", TABS_ENABLED = "tabs_enabled";
    public static int INSELECTED_TAB = -1, SELECTED_TAB = -1, RESULT_UPLOAD_ID = 3;
    public static final int[]
            SELECT_IMG = {R.drawable.featured, R.drawable.featured, R.drawable.featured};
    public static final int[]
            UNSELECT_IMG = {R.drawable.unfeatured, R.drawable.unfeatured, R.drawable.unfeatured};
    /**
     * updateAllUserProfile reloads this on every call from ConstantFunction.getCountryList and
     * searches it by name to find the country id.
     */
    private static ArrayList<CountryModel> countryArray;


    /**
     * Loads the body font and then the title font. A failure such as a missing asset is swallowed
     * and leaves custom_font unchanged (null on first load). The title font is still attempted
     * because its call sits outside this try.
     */
    public static void loadFont(Context context) {
        try {
            if (LOAD_FONT) {
                // The path is relative to the app's assets folder.
                custom_font = Typeface.createFromAsset(context.getAssets(), "helvetica-neue-ce-55-roman.ttf");
            }
        } catch (Throwable t) {

        }
        loadTitleFont(context);

    }

    /**
     * Can be called on its own to load only the title font; failures leave custom_font_title
     * unchanged.
     */
    public static void loadTitleFont(Context context) {
        try {
            if (LOAD_FONT) {
                custom_font_title = Typeface.createFromAsset(context.getAssets(),
                        "ARLRDBD.ttf");
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Builds a short snackbar with white text but shows it only when custom_font is loaded;
     * otherwise it is returned unshown. Any failure, such as the text view not being found,
     * returns null, so callers must check the result.
     */
    public static Snackbar SnacksBar(CoordinatorLayout coordinatorLayout, String body_txt) {
        try {

            Snackbar snackbar = Snackbar.make(coordinatorLayout, body_txt, Snackbar.LENGTH_SHORT);
            // snackbar_text is the design support library's id for the message view inside the
            // snackbar layout.
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);

            if (custom_font != null) {
                snackbar.show();
            }
            return snackbar;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * A View that is not a TextView throws ClassCastException here, which is swallowed, so passing
     * the wrong view does nothing; a null view passes the cast and is stopped by the null check.
     */
    public static void setTypefaceTitleTxtView(View view) {
        try {
            TextView tv = (TextView) view;
            if (tv != null && custom_font_title != null) {
                tv.setTypeface(custom_font_title);
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Chosen at compile time over the View overload when the argument's static type is TextView;
     * no cast is needed.
     */
    public static void setTypefaceTitleTxtView(TextView view) {
        try {
            if (view != null && custom_font_title != null) {
                view.setTypeface(custom_font_title);
            }
        } catch (Throwable t) {

        }
    }

    /**
     * A view of another type makes the cast throw, which is swallowed, so the call does nothing.
     */
    public static void setTypefaceTxtView(View view) {
        try {
            TextView tv = (TextView) view;
            if (tv != null && custom_font != null) {
                tv.setTypeface(custom_font);
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Same cast-then-check pattern; any non-Button view is ignored silently.
     */
    public static void setTypefaceBtn(View btn) {
        try {
            Button button = (Button) btn;
            if (button != null && custom_font != null) {
                button.setTypeface(custom_font);
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Same pattern for EditText; other view types are ignored silently.
     */
    public static void setTypefaceEditView(View edit) {
        try {
            EditText editText = (EditText) edit;
            if (editText != null && custom_font != null) {
                editText.setTypeface(custom_font);
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Only QR_CODE and CODE_128 are handled. Any other format throws a RuntimeException that the
     * WriterException catch does not stop, so it reaches the caller, while an encoding failure
     * returns null. Note that the height comes before the width in the parameter list.
     */
    public static Bitmap createBarCode(String contents, BarcodeFormat format, int imgHeight, int imgWidth) {
        Bitmap bitmap = null;

        try {
            Hashtable<EncodeHintType, ErrorCorrectionLevel> hintMap = new Hashtable<>();
            // L is the lowest QR error-correction level, which keeps the symbol as small as
            // possible for the given contents.
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);

            //Setting Bar Codes Format
            Writer codeWriter;
            if (format == BarcodeFormat.QR_CODE) {
                codeWriter = new QRCodeWriter();
            } else if (format == BarcodeFormat.CODE_128) {
                codeWriter = new Code128Writer();
            } else {
                throw new RuntimeException("Format Not supported.");
            }

            // The bitmap size is read back from the matrix rather than taken from the arguments,
            // because the writer can return a matrix of a different size than requested.
            BitMatrix byteMatrix = codeWriter.encode(contents, format, imgWidth, imgHeight, hintMap);
            int width = byteMatrix.getWidth();
            int height = byteMatrix.getHeight();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            // Copies pixels one at a time, width × height calls (a 400×400 code is 160000 calls);
            // set modules become opaque black and all others opaque white.
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    bitmap.setPixel(i, j, byteMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException e) {
            e.printStackTrace();

        }
        return bitmap;
    }

    /**
     * Hides the keyboard tied to the view's window; a null view or a missing service throws, and
     * the catch drops it.
     */
    public static void exitSoftKeyboard(Context context, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        } catch (Throwable t) {

        }
    }

    /**
     * Two independent steps, each in its own try, so a failure in the first does not skip the
     * second. The soft input mode keeps the keyboard hidden when the window regains focus; the
     * second step closes a keyboard that is already showing. With no focused view, getCurrentFocus
     * returns null and only the first step takes effect.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Throwable e) {
        }
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Throwable e) {

        }
    }

    public static Bitmap loadBitmapFromView(View view) {

        // Needs layout params with explicit positive pixel sizes; MATCH_PARENT and WRAP_CONTENT
        // are negative constants, and createBitmap throws for them without any catch here.
        Bitmap b = Bitmap.createBitmap(view.getLayoutParams().width, view.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Lays the view out again at its current bounds before drawing it onto the bitmap's
        // canvas.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(c);
        return b;
    }


    /**
     * Shows the layout in a themed, centered, wrap-content dialog. No listeners are attached here,
     * so its buttons do only what the layout itself defines; failures are printed and no dialog
     * appears.
     */
    public static void showAddcardDialog(final Context content) {
        try {
            final Dialog dialog = new Dialog(content, R.style.Theme_Dialog);
            dialog.setContentView(R.layout.addccard_dialog);

            final Window window = dialog.getWindow();
            // setLayout must come after setContentView so the window sizes to the inflated layout;
            // gravity then centers it.
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            dialog.show();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Same centered wrap-content pattern as showAddcardDialog, with the card-details layout and no
     * listeners.
     */
    public static void showAddcardDetailsDialog(final Context content) {
        try {
            final Dialog dialog = new Dialog(content, R.style.Theme_Dialog);
            dialog.setContentView(R.layout.addccard_details);

            final Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            dialog.show();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Same pattern with the delivery layout; nothing here reports back to the caller.
     */
    public static void showDeliverDialog(final Context content) {
        try {
            final Dialog dialog = new Dialog(content, R.style.Theme_Dialog);
            dialog.setContentView(R.layout.delivery_dialog);

            final Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            dialog.show();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Adds one tappable row per string to empty_dialog's dialog_body. A null or empty list returns
     * before any dialog is built, so response is never called. A tap dismisses the dialog and
     * reports the row's index and text; with ["A","B"], tapping the second row gives
     * getPosition(1, "B"). Other failures are swallowed.
     */
    public static void showListDialog(final Context content, ArrayList<String> Category, final DialogListItemsResponse response) {
        try {
            if (Category == null || Category.isEmpty() ||
                     Category.size() <= 0) {
                return;
            }
            final Dialog dialog = new Dialog(content, R.style.Theme_Dialog);
            dialog.setContentView(R.layout.empty_dialog);
            dialog.setCanceledOnTouchOutside(true);

            for (int i = 0; i < Category.size(); i++) {
                // A final copy of the loop index is captured by the click listener, so each row
                // reports its own position.
                final int tempId = i;
                View layout;
                // Inflating with a null parent drops the row root's layout params; addView then
                // gives the row default LinearLayout params.
                layout = LayoutInflater.from(content).inflate(R.layout.dialog_list_item, null);
                TextView textView = (TextView) layout.findViewById(R.id.dialog_items_title);
                textView.setText(Category.get(tempId));

                layout.findViewById(R.id.dialog_items).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ((TextView) v.findViewById(R.id.dialog_items_title)).setTextColor(Color.BLACK);
                        ((TextView) v.findViewById(R.id.dialog_items_title)).setTextSize(18);

                        // The name is read back from the tapped row's TextView, which holds the
                        // same text as Category.get(tempId).
                        response.getPosition(tempId, "" + ((TextView) v.findViewById(R.id.dialog_items_title)).getText());
                    }
                });
                ((LinearLayout) dialog.findViewById(R.id.dialog_body)).addView(layout);
            }

            final Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            dialog.show();

        } catch (Throwable t) {
        }
    }


    /**
     * Same as showListDialog but for integers. Labels come from Integer.toString, so the callback
     * name is the decimal text (50 gives "50") and callers must parse it back. A null element
     * throws from toString before the dialog is shown, and the catch drops it.
     */
    public static void showDenominationList(final Context content, ArrayList<Integer> Category, final DialogListItemsResponse response) {
        try {
            if (Category == null || Category.isEmpty() ||
                    Category.size() <= 0) {
                return;
            }
            final Dialog dialog = new Dialog(content, R.style.Theme_Dialog);
            dialog.setContentView(R.layout.empty_dialog);
            dialog.setCanceledOnTouchOutside(true);

            for (int i = 0; i < Category.size(); i++) {
                final int tempId = i;
                View layout;
                layout = LayoutInflater.from(content).inflate(R.layout.dialog_list_item, null);
                TextView textView = (TextView) layout.findViewById(R.id.dialog_items_title);
                textView.setText(Category.get(tempId).toString());

                layout.findViewById(R.id.dialog_items).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ((TextView) v.findViewById(R.id.dialog_items_title)).setTextColor(Color.BLACK);
                        ((TextView) v.findViewById(R.id.dialog_items_title)).setTextSize(18);

                        response.getPosition(tempId, "" + ((TextView) v.findViewById(R.id.dialog_items_title)).getText());
                    }
                });
                ((LinearLayout) dialog.findViewById(R.id.dialog_body)).addView(layout);
            }

            final Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            dialog.show();

        } catch (Throwable t) {
        }
    }


    /**
     * The close button only dismisses; the caller gets no callback, and the close label keeps
     * whatever text the layout gives it.
     */
    public static void showAlertDialog(final Context content, String Title, String Body) {

        try {
            final Dialog dialog = new Dialog(content, R.style.Theme_Dialog);
            dialog.setContentView(R.layout.alert_dialog);
            TextView title_txt = (TextView) dialog.findViewById(R.id.txt_title);
            TextView dialog_close = (TextView) dialog.findViewById(R.id.txt_dialog_close);
            TextView body = (TextView) dialog.findViewById(R.id.txt_dialog_body);

            title_txt.setText(Title);
            body.setText(Body);
            dialog.findViewById(R.id.btn_dialog_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            final Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            dialog.show();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Returns the permissions declared in the app's own manifest. Returns null if the package
     * lookup fails, and requestedPermissions is also null when the manifest declares none, so
     * callers must check. The inner lookup only yields this app's own package name.
     */
    public static String[] getPermissions(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(pm.getPackageInfo(context.getPackageName(), 0).packageName,
                    PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return pi.requestedPermissions;
    }

    /**
     * Below API 23 permissions are granted at install, so nothing happens there. On 23 and later,
     * every declared permission not yet granted is requested in a single system prompt under code
     * 124; normal permissions are already granted, so they drop out of the list.
     */
    public static void askForPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = new ArrayList<>();

            String permissions[] = getPermissions(activity);
            if (permissions != null) {

                for (String permission : permissions) {
                    if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                        permissionsList.add(permission);
                }
                // An empty list skips the request, so no prompt appears when everything is
                // granted.
                if (permissionsList.size() > 0) {
                    ActivityCompat.requestPermissions(activity,
                            permissionsList.toArray(new String[permissionsList.size()]),
                            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                }
            }
        }
    }

    /**
     * Sends one analytics event through the application's default tracker; there is no try, so a
     * failure here reaches the caller.
     */
    public static void sendAnalytic(String Category, String action) {
        MainApplication.getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory(Category)
                .setAction(action)
                .build());
    }


    /**
     * id is a row index or a fixed code, and name is the row label or a token such as "CLOSE",
     * "UPLOAD" or "DONE", depending on which dialog calls it.
     */
    public interface DialogListItemsResponse {
        void getPosition(int id, String name);
    }


    /**
     * Chosen over the View overload when the argument's static type is TextView, so no cast can
     * fail.
     */
    public static void setTypefaceTxtView(TextView tv) {
        try {
            if (tv != null && custom_font != null) {
                tv.setTypeface(custom_font);
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Chosen over the View overload for a Button argument; only the null checks remain.
     */
    public static void setTypefaceBtn(Button btn) {
        try {
            if (btn != null && custom_font != null) {
                btn.setTypeface(custom_font);
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Passes message to ConstantFunction.shlg only when Constant.plg is set; any error is dropped.
     */
    public static void prtlg(String message) {
        try {
            if (Constant.plg) {
                ConstantFunction.shlg(message);
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Builds a query string: it starts with "?" and appends key=value& for each entry whose value
     * is non-empty. For example {a="1 2", b=""} gives "?a=1+2&". Keys are not encoded, the
     * trailing "&" is kept, and entry order follows the map's iteration. An empty map gives "?"; a
     * null map throws inside the try and also returns "?".
     */
    public static String getAllParams(Map allParamsReservation) {
        String rParams = "?";
        try {


            Set set = allParamsReservation.entrySet();
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry mentry = (Map.Entry) iterator.next();
                String keys = "" + mentry.getKey();
                // String concatenation turns a null value into the text "null", so null values are
                // not skipped by the empty check below.
                String values = "" + mentry.getValue();
                if (!(values).equalsIgnoreCase("")) {
                    // URLEncoder uses form encoding, so a space becomes "+", and UTF-8 names the
                    // byte encoding used for other characters.
                    rParams = rParams + keys + "=" + URLEncoder.encode(values, "UTF-8") + "&";
                }
            }
        } catch (Throwable t) {

        }

        return rParams;
    }


    /**
     * Sets a custom close label. After dismissing, it reports getPosition(0, "CLOSE"). The click
     * runs later, outside this try, so a null itemsResponse would throw at tap time rather than be
     * caught here.
     */
    public static void showAlertDialog(final Context content, String Title, String Body, String close_txt, final DialogListItemsResponse itemsResponse) {

        try {
            final Dialog dialog = new Dialog(content, R.style.Theme_Dialog);
            dialog.setContentView(R.layout.alert_dialog);
            TextView title_txt = (TextView) dialog.findViewById(R.id.txt_title);
            TextView dialog_close = (TextView) dialog.findViewById(R.id.txt_dialog_close);
            TextView body = (TextView) dialog.findViewById(R.id.txt_dialog_body);

            title_txt.setText(Title);
            body.setText(Body);
            dialog_close.setText(close_txt);
            dialog.findViewById(R.id.btn_dialog_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    itemsResponse.getPosition(0, "CLOSE");
                }
            });

            final Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            dialog.show();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Asks for storage permission first, then shows the prompt dialog. OK dismisses it, shows
     * progress and fetches the order count for the stored "key_id". A non-empty result reports
     * getPosition(1, "UPLOAD"). An empty result opens showFirstBookingDialog only when
     * fromBookingPage is set, and otherwise just clears progress. Cancel only dismisses, with no
     * callback.
     */
    public static void showUploadIDDialog(final Activity content, final DialogListItemsResponse itemsResponse) {
        final UserModel userModel = new Gson().
                fromJson(LocalData.getInstance().loadStringData("key_user_profile"), UserModel.class);

        try {
            PermissionRequest.askForUserPermission(content, PermissionRequest.PermissionGroup.STORAGE);
            final Dialog dialog = new Dialog(content, R.style.Theme_Dialog);
            dialog.setContentView(R.layout.p2p_alert_booking_limit);
            dialog.findViewById(R.id.btn_dialog_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    MainApplication.getInstance().showProgressDialog(content);
                    // Only the success callback is overridden here, so this code handles only a
                    // successful response.
                    RequestData.getInstance().getOrderCount(LocalData.getInstance().loadStringData("key_id"), 1,new RequestDataCallback(){
                        @Override
                        public void completedGetOrderCountSuccess(ArrayList<TransactionModel> list) {
                            // Progress is dismissed on both branches before the next step, so it
                            // never stays over the next dialog.
                            if (!list.isEmpty()) {
                                MainApplication.getInstance().dismissProgressDialog();
                                itemsResponse.getPosition(1, "UPLOAD");
                            }else {
                                MainApplication.getInstance().dismissProgressDialog();
                                if(fromBookingPage){

                                    // The title string is shown as-is in the first-booking
                                    // dialog's title view.
                                    showFirstBookingDialog(content,"One Time Verification",itemsResponse);
                                }
                            }

                        }
                    });

                }
            });
            dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            final Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            dialog.show();

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Acts only when all three OCR flags are set. It first sends the OCR profile, then uploads the
     * front IC image if one was captured. resetCheckingOCR runs whether or not those steps threw,
     * because the inner catch absorbs any failure, so a partial result is not retried.
     */
    public static void onResumeKYC(Context content) {
        try {
            if (UserModel.sts_ocrFullName &&
                    UserModel.sts_ocrIC &&
                    UserModel.sts_ocrAddress) {
                try {


                    // The full name is passed as both first and last name. Dashes are stripped
                    // from the IC ("12-34-56" gives "123456") and newlines from the postcode. Both
                    // network calls are asynchronous, so the reset below runs before they finish.
                    updateAllUserProfile(content, UserModel.ocrCountry,
                            UserModel.ocrGender, UserModel.ocrDOB,
                            UserModel.ocrFullName, UserModel.ocrFullName,
                            UserModel.ocrAddress,
                            UserModel.ocrIC.replaceAll("-", ""),
                            UserModel.ocrType,
                            UserModel.ocrPostcode.replaceAll("\n", ""),
                            UserModel.ocrState,
                            UserModel.ocrCity
                    );

                    if (UserModel.ocrFrontIc != null) {
                        String encodedImageFront = encodeCompressImage(UserModel.ocrFrontIc);
                        // false means no second progress dialog, since updateAllUserProfile has
                        // already shown one.
                        uploadIcImg(content, encodedImageFront, false);
                    }

                } catch (Throwable t) {

                }
                UserModel.resetCheckingOCR();
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Compresses to JPEG at quality 50 and returns a data URI. Base64.DEFAULT wraps the encoded
     * text with line breaks, so the URI contains newlines.
     */
    public static String encodeCompressImage(Bitmap imageBitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte byteArrayImage[] = baos.toByteArray();
        return "data:image/jpeg;base64," + Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
    }

    /**
     * Assumes the bytes are already JPEG; the prefix says jpeg whatever the bytes actually are.
     */
    public static String encodeCompressImage(byte[] imageByte) {
        return "data:image/jpeg;base64," + Base64.encodeToString(imageByte, Base64.DEFAULT);
    }


    /**
     * Uploads the image with the user id from the cached profile; if that cache is empty, nothing
     * is sent. Either outcome dismisses the progress dialog and shows a toast, the failure toast
     * using the server's "message" field. Any thrown error is dropped.
     */
    public static void uploadIcImg(final Context content, String Base64Img, boolean isProgress) {
        try {
            Gson gson = new Gson();
            String local_string = LocalData.getInstance().loadStringData("key_user_profile");
            if (!local_string.equals("")) {


                final UserModel userModel = gson.fromJson(local_string, UserModel.class);

                Map<String, String> imgParam = new HashMap<>();
                imgParam.put("branch_id", "0");
                imgParam.put("user_id", userModel.id);
                imgParam.put("file", Base64Img);
                if (isProgress) {
                    MainApplication.getInstance().showProgressDialog(content);
                }
                RequestData.getInstance().postMcIcImg(imgParam, new RequestDataCallback() {
                    @Override
                    public void completedPostMcImgSuccess(Map<String, String> response) {
                        MainApplication.getInstance().dismissProgressDialog();

                        Toast.makeText(content, "Successfully upload the images.", Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void completedPostMcImgFail(Map<String, String> response) {
                        MainApplication.getInstance().dismissProgressDialog();

                        Toast.makeText(content, response.get("message"), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (Throwable t) {

        }
    }


    /**
     * Builds the update from OCR values and falls back to the cached profile where a value is
     * missing. A null in gender, dob, city, type or ic throws before the request, and the catch
     * drops it, so nothing is sent.
     */
    public static void updateAllUserProfile(final Context content, String country, String gender, String dob, String firstname,
                                            String lastname, String address, String ic, String type, String postcode, String state, String city) {
        try {
            Gson gson = new Gson();
            String local_string = LocalData.getInstance().loadStringData("key_user_profile");

            if (!local_string.equals("")) {

                final UserModel userModel = gson.fromJson(local_string, UserModel.class);
                Map<String, String> profileParams = new HashMap<>();
                countryArray = ConstantFunction.getCountryList();
                String countryID = null;
                // Country names are compared case-insensitively; with no match countryID stays
                // null and country_id is left out.
                for (CountryModel countryModel : countryArray) {
                    if (countryModel.name.equalsIgnoreCase(country)) {
                        countryID = countryModel.id;
                        break;
                    }
                }
                gender = gender.toLowerCase();

                profileParams.put("id", userModel.id);
                profileParams.put("fname", firstname);
                profileParams.put("lname", lastname);
                // Country, gender and date of birth are sent only when the OCR read them.
                if (countryID != null) {
                    profileParams.put("country_id", countryID);
                }
                if (!gender.equalsIgnoreCase("")) {
                    profileParams.put("gender", gender);
                }
                if (!dob.equalsIgnoreCase("")) {
                    profileParams.put("dob", dob);
                }
                profileParams.put("address_1", address);

                // With a city, address_2 is composed in postcode, city, state, country order:
                // "10000", "Town", "State", "Land" gives "10000 Town State Land". Without a city,
                // the cached address2 and city are sent again.
                if (!city.equalsIgnoreCase("")) {
                    profileParams.put("address_2", postcode + " " + city + " " + state + " " + country);
                    profileParams.put("city", city);
                } else {
                    profileParams.put("address_2", userModel.address2);
                    profileParams.put("city", userModel.city);
                }

                // A type of PASSPORT in any case puts the number under passport, and any other
                // non-empty type puts it under ic, both without dashes. With no type, a non-empty
                // ic is sent unchanged; otherwise the cached passport and ic are each resent when
                // non-empty.
                if (!type.equalsIgnoreCase("")) {
                    if (type.toUpperCase().equalsIgnoreCase("PASSPORT")) {
                        profileParams.put("passport", ic.replaceAll("-", ""));
                    } else {
                        profileParams.put("ic", ic.replaceAll("-", ""));
                    }
                } else {
                    if (!ic.equalsIgnoreCase("")) {
                        profileParams.put("ic", ic);
                    } else {
                        if (!userModel.passport.equalsIgnoreCase("")) {
                            profileParams.put("passport", userModel.passport);
                        }
                        if (!userModel.ic.equalsIgnoreCase("")) {
                            profileParams.put("ic", userModel.ic);
                        }
                    }
                }
                // Both callbacks dismiss this progress dialog; on success, the cached profile is
                // refreshed from the server.
                MainApplication.getInstance().showProgressDialog(content);
                ConstantFunction.shlg("paramstring === " + profileParams.toString());
                RequestData.getInstance().postUserProfileUpdate(profileParams, new RequestDataCallback() {

                    @Override
                    public void completedPostUserProfileUpdateSuccess(Map<String, String> response) {
                        MainApplication.getInstance().dismissProgressDialog();

                        Toast.makeText(content, "Update successfully.", Toast.LENGTH_LONG).show();
                        // getUserProfileData overwrites "key_user_profile", so later reads see the
                        // updated fields.
                        getUserProfileData(userModel.id, true);
                    }

                    @Override
                    public void completedPostUserProfileUpdateFail(Map<String, String> response) {
                        MainApplication.getInstance().dismissProgressDialog();
                        Toast.makeText(content, response.get("message"), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (Throwable t) {

        }
    }


    /**
     * Fits the image inside the box, keeping the image's aspect ratio. A box wider in shape than
     * the image (ratioMax > ratioBitmap) pins the height to maxHeight and derives the width;
     * otherwise the width is pinned and the height derived. Example: a 1000x100 image into 400x300
     * gives width 400 and height 400 / 10 = 40. A 100x1000 image into 300x300 gives height 300 and
     * width 300 * 0.1 = 30. A zero or negative bound returns the input bitmap unchanged.
     */
    public static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) ((float) maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) ((float) maxWidth / ratioBitmap);
            }
            image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
            return image;
        } else {
            return image;
        }
    }

    /**
     * A non-cancelable dialog collecting full name and IC. Cancel dismisses with no callback.
     * Confirm checks the name first, then the IC, and shows a toast and stops on the first empty
     * one. With both filled, it starts updateUserProfile, reports getPosition(0, "DONE") at once
     * without waiting for the server, and dismisses.
     */
    public static void showFirstBookingDialog(final Context content,String Title, final DialogListItemsResponse itemsResponse) {
        emptyTranx = false;
        try {
            final Dialog dialog = new Dialog(content, R.style.Theme_Dialog);
            dialog.setContentView(R.layout.alert_booking_dialog);
            TextView title_txt = (TextView) dialog.findViewById(R.id.txt_title);
            EditText fullName = (EditText) dialog.findViewById(R.id.edit_dialog_fname);
            EditText edit_dialog_ic = (EditText) dialog.findViewById(R.id.edit_dialog_ic);

            fullName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The fields are looked up again on each change because the enclosing locals
                    // are not final and cannot be captured.
                    EditText fullName = (EditText) dialog.findViewById(R.id.edit_dialog_fname);
                    EditText edit_dialog_ic = (EditText) dialog.findViewById(R.id.edit_dialog_ic);

                    // The confirm button turns grey while either field is empty and colored once
                    // both have text; until the first edit it keeps the layout's own background.
                    if(fullName.getText().toString().equals("")||edit_dialog_ic.getText().toString().equals("")){
                        ((LinearLayout) dialog.findViewById(R.id.btn_dialog_close)).setBackgroundResource(R.color.lightSilver);

                    }else {
                        ((LinearLayout) dialog.findViewById(R.id.btn_dialog_close)).setBackgroundResource(R.color.moneybay_green);

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            edit_dialog_ic.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    EditText fullName = (EditText) dialog.findViewById(R.id.edit_dialog_fname);
                    EditText edit_dialog_ic = (EditText) dialog.findViewById(R.id.edit_dialog_ic);

                    if (fullName.getText().toString().equals("") || edit_dialog_ic.getText().toString().equals("")) {
                        ((LinearLayout) dialog.findViewById(R.id.btn_dialog_close)).setBackgroundResource(R.color.lightSilver);

                    } else {
                        ((LinearLayout) dialog.findViewById(R.id.btn_dialog_close)).setBackgroundResource(R.color.moneybay_green);

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            title_txt.setText(Title);

            dialog.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.btn_dialog_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EditText fullName = (EditText) dialog.findViewById(R.id.edit_dialog_fname);
                    EditText edit_dialog_ic = (EditText) dialog.findViewById(R.id.edit_dialog_ic);
                     // Concatenating with "" turns a null getText into the text "null" instead of
                     // throwing.
                     if (("" + fullName.getText()).equalsIgnoreCase("")) {
                        Toast.makeText(content, "Fullname cannot be empty...", Toast.LENGTH_SHORT).show();
                        return;
                    }else if (("" + edit_dialog_ic.getText()).equalsIgnoreCase("")) {
                        Toast.makeText(content, "IC cannot be empty...", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // updateUserProfile sends the cached last name, not its lastname argument, so
                    // the empty string here does not clear it.
                    updateUserProfile(content, "" + fullName.getText(), "", "" + edit_dialog_ic.getText());
                    itemsResponse.getPosition(0,"DONE");
                    dialog.dismiss();
                }
            });
            final Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            // Back press cannot close the dialog; only the two buttons can.
            dialog.setCancelable(false);
            dialog.show();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Sends the given first name and IC, with dashes stripped, alongside the cached last name and
     * address lines. A null cached address1 is sent as the text "null", because it is concatenated
     * with "". Nothing is sent when the cached profile string is empty.
     */
    public static void updateUserProfile(final Context content, String firstname,
                                         String lastname, String ic) {
        try {
            Gson gson = new Gson();
            String local_string = LocalData.getInstance().loadStringData("key_user_profile");

            if (!local_string.equals("")) {

                final UserModel userModel = gson.fromJson(local_string, UserModel.class);
                Map<String, String> profileParams = new HashMap<>();

                profileParams.put("id", userModel.id);
                profileParams.put("fname", firstname);
                profileParams.put("lname", userModel.lastName);
                profileParams.put("address_1", "" + userModel.address1);
                profileParams.put("address_2", userModel.address2);
                profileParams.put("ic", ic.replaceAll("-", ""));

                MainApplication.getInstance().showProgressDialog(content);
                ConstantFunction.shlg("paramstring === " + profileParams.toString());
                RequestData.getInstance().postUserProfileUpdate(profileParams, new RequestDataCallback() {

                    @Override
                    public void completedPostUserProfileUpdateSuccess(Map<String, String> response) {
                        MainApplication.getInstance().dismissProgressDialog();

                        Toast.makeText(content, "Update successfully.", Toast.LENGTH_LONG).show();
                        getUserProfileData(userModel.id, true);
                    }

                    @Override
                    public void completedPostUserProfileUpdateFail(Map<String, String> response) {
                        MainApplication.getInstance().dismissProgressDialog();
                        Toast.makeText(content, response.get("message"), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (Throwable t) {

        }
    }


    /**
     * Fetches the profile from the server and saves it as JSON under "key_user_profile", which the
     * update and upload methods read back. Both outcomes dismiss the progress dialog; on failure
     * the cache keeps its old value.
     */
    public static void getUserProfileData(final String user_id, final boolean isInit) {
        RequestData.getInstance().getUserProfile(user_id, new RequestDataCallback() {
            @Override
            public void completedGetUserProfileSuccess(UserModel userModel) {
                MainApplication.getInstance().dismissProgressDialog();
                Gson gson = new Gson();
                LocalData.getInstance().saveStringData("key_user_profile", gson.toJson(userModel));

                if (isInit) {

                }

            }

            @Override
            public void completedGetUserProfileFail(Map<String, String> response) {
                MainApplication.getInstance().dismissProgressDialog();

            }
        });
    }
}

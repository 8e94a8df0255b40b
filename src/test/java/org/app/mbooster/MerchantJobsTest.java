/*
 * Logs in as the merchant through the intro screen's login form, opens the merchant home and
 * drives its tabs. The tests cover orders per branch, verifying an order by scanned QR code or
 * typed number, uploading a customer's IC from camera, document picker and gallery, a tapped order
 * notification, the rates tab, and restoring after the system stops the app. The helpers share one
 * pattern: an action starts an activity, started takes that intent off the application's started
 * queue and builds it, and idleUntil runs until the screen shows its outcome.
 */
package org.app.mbooster;

import static org.app.mbooster.TestHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.tlslaj.nativeweb.R;

import org.app.mbooster.data.ConstantData;
import org.app.mbooster.intro.IntroActivity;
import org.app.mbooster.merchants.McMainActivity;
import org.app.mbooster.merchants.McOrderDetailsActivity;
import org.app.mbooster.merchants.McOrderVerificationActivity;
import org.app.mbooster.merchants.McUploadIcActivity;
import org.app.mbooster.services.MyAndroidFirebaseMsgService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The merchant side (J55-J60): merchant@example.com logged in through the app's login page, in McMainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MerchantJobsTest {

    /**
     * The merchant home opened by the login in setUp; tab switches in most tests act on it.
     */
    private McMainActivity home;
    /**
     * The home's decor view, so the tree helpers search the whole window, including every tab's
     * pages.
     */
    private View root;

    @Before
    public void setUp() {
        TestHost.startServer();
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher must be done before logging in, so the app token is stored before the login
        // request is sent.
        idleUntil(launcher::isFinishing);
        // A static field, so it has to be set before the intro activity is built for the screen to
        // be created with it; the next lines then fill its login email and password fields.
        IntroActivity.pageno = 4;
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ((EditText) intro.findViewById(R.id.edit_login_email)).setText("merchant@example.com");
        ((EditText) intro.findViewById(R.id.edit_login_pwd)).setText("merchant123");
        intro.findViewById(R.id.btn_login).performClick();
        // The login itself starts McMainActivity; the test builds it from that started intent.
        home = started(McMainActivity.class);
        root = home.getWindow().getDecorView();
        // Toasts shown during login are cleared, because verification() stops waiting as soon as
        // any toast exists and later asserts read the latest toast.
        ShadowToast.reset();
    }

    /** Runs the network until the app starts an activity of class cls, then opens it with that intent. */
    private static <T extends Activity> T started(Class<T> cls) {
        // A one-element array, so the lambda below can store the intent it finds.
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            // Takes started intents off the queue until one matches; non-matching intents are
            // taken and dropped. A later call therefore only sees intents started after the match,
            // so callers must ask for activities in the order the app starts them.
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        // The class name in the message shows which screen never started when idleUntil gives up.
        assertNotNull(cls.getSimpleName() + " is started", found[0]);
        // The activity is built from the exact intent the app sent, so its extras reach onCreate
        // as the app set them.
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    /** The texts of the shown TextViews with the given id under view. */
    private static List<String> texts(View view, int id) {
        List<String> out = new ArrayList<>();
        // A hidden or gone view is skipped along with its whole subtree. A pending list inside a
        // page that is not visible therefore adds nothing, even if its rows are visible
        // themselves.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Any view carrying the id is assumed to be a TextView; another view type with that id
        // would throw ClassCastException.
        if (view.getId() == id) out.add(((TextView) view).getText().toString());
        // The loop condition also guards the cast, so a plain View ends the recursion without
        // entering the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i), id));
        }
        return out;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String reminder() {
        // Reads the reminder text from whichever dialog was shown last; the caller must make sure
        // that is the reminder dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.rd_text_reminder)).getText().toString();
    }

    private void tab(int position) {
        ((TabLayout) home.findViewById(R.id.mcma_tab_layout)).getTabAt(position).select();
        // Selecting a tab posts its work to the main looper, so the looper is idled before the
        // caller looks at the new tab.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Verify tab: the scanner app (installed) is started and hands back the QR code's text. */
    private McOrderVerificationActivity scan(String contents) {
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(scanner, filter);
        tab(2);
        home.findViewById(R.id.mcvf_text_scan_qr).performClick();
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // Checks that the request came from IntentIntegrator, whose request code its result
        // parsing expects.
        assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode);
        // SCAN_RESULT is the extra the integrator reads the scanned text from; RESULT_OK marks the
        // scan as successful.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        return verification();
    }

    /** Verify tab: the merchant types an order number into the dialog and confirms. */
    private AlertDialog typeOrderNumber(String number) {
        tab(2);
        home.findViewById(R.id.mcvf_text_enter_order_number).performClick();
        // The order-number dialog is the latest one, because the click above just opened it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.mcond_edit_text_order_number)).setText(number);
        // Confirming with an empty number leaves this dialog showing, which the empty-number test
        // checks on the returned dialog.
        dialog.findViewById(R.id.mcond_button_confirm).performClick();
        return dialog;
    }

    /** The verification screen the app opened, once it shows the order, a reminder or a toast. */
    private static McOrderVerificationActivity verification() {
        // The verification screen is built from the intent the scan or typed number produced.
        McOrderVerificationActivity screen = started(McOrderVerificationActivity.class);
        // Waits for any of three outcomes: the customer name filled, a toast, or a showing dialog
        // that has the reminder text. Because && binds tighter than ||, the dialog is only counted
        // if it is both showing and a reminder dialog.
        idleUntil(() -> !text(screen, R.id.mcova_text_name).isEmpty() || ShadowToast.getLatestToast() != null
                || ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.rd_text_reminder) != null);
        return screen;
    }

    @Test
    public void j55_pickABranchAndSeeItsPendingAndCompletedOrders() {
        // Tab 1 shows the pending and completed order lists.
        tab(1);
        // Waits until both seeded orders' amount rows are shown across the two lists.
        idleUntil(() -> texts(root, R.id.mcoli_text_amount).size() == 2);
        // The expected amounts are listed in view-tree order.
        assertEquals(List.of("USD 100", "SGD 100"), texts(root, R.id.mcoli_text_amount));

        tab(0);
        ((Spinner) home.findViewById(R.id.mcovf_spinner_branch_selection)).setSelection(1);
        tab(1);
        // Waits for the rows of the first branch to disappear after the branch change.
        idleUntil(() -> texts(root, R.id.mcoli_text_amount).isEmpty());
        assertEquals("2", ConstantData.CurrentBranch.id);
        // Both lists, pending and completed, show the empty-list reminder.
        assertEquals(List.of("No orders yet.", "No orders yet."), texts(root, R.id.mcorf_text_reminder));
    }

    @Test
    public void j56_tapAnOrderToSeeItsDetailsAndTheCustomersKyc() {
        tab(1);
        idleUntil(() -> texts(root, R.id.mcoli_text_amount).size() == 2);
        // The first child of the recycler is the first visible row.
        ViewGroup pending = (ViewGroup) home.findViewById(R.id.mcorlf_recycler_view);
        View row = pending.getChildAt(0);
        // The tap is sent as raw down and up events to the list, 5 px inside the row's top-left
        // corner. getX and getY are relative to the list, which is the coordinate space the list's
        // touch events use.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            pending.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, row.getX() + 5, row.getY() + 5, 0));
        }
        McOrderDetailsActivity details = started(McOrderDetailsActivity.class);
        // Order fields and KYC status arrive separately, so the test waits until the KYC line
        // carries its status suffix.
        idleUntil(() -> text(details, R.id.mcoda_text_upload_ic).endsWith("[Verified]"));
        assertEquals("Image of IC (Front) / Passport [Verified]", text(details, R.id.mcoda_text_upload_ic));
        assertEquals("MB2401200002", text(details, R.id.mcoda_text_order_number));
        assertEquals("Pending Collection", text(details, R.id.mcoda_text_status));
    }

    @Test
    public void j57_scanAnOrdersQrCodeAndConfirmIt() {
        // The scanned text is a number, a comma and an order number.
        McOrderVerificationActivity screen = scan("2,MB2401200002");
        // Waits for the KYC status, which is filled after the name.
        idleUntil(() -> text(screen, R.id.mcova_text_done_kyc).endsWith("[Verified]"));
        assertEquals("Aina Rahman", text(screen, R.id.mcova_text_name));

        // Saving opens a confirm dialog; its confirm button sends the order confirmation.
        screen.findViewById(R.id.mcova_text_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fcd_button_confirm).performClick();
        // The screen finishes only after the server answers, and the success toast comes with it.
        idleUntil(screen::isFinishing);
        assertEquals("Successfully confirm the order.", ShadowToast.getTextOfLatestToast());

        tab(1);
        // After the confirmation, exactly one of the two lists shows the empty reminder, and both
        // amounts are still listed in the same order.
        idleUntil(() -> texts(root, R.id.mcorf_text_reminder).size() == 1);
        assertEquals(List.of("USD 100", "SGD 100"), texts(root, R.id.mcoli_text_amount));
    }

    @Test
    public void j57_aTypedNumberOpensTheOrder_emptyUnknownAndClosedOrdersAreRefused() {
        // An empty number is refused in the dialog itself, so no verification screen is started.
        assertTrue("an empty number keeps the dialog open", typeOrderNumber("").isShowing());
        // The dialog left open by the empty number is dismissed, so the next typed number opens a
        // fresh dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // Typed in lower case; the assert on the values extra shows the app sends "MB2401200002",
        // upper-cased.
        typeOrderNumber("mb2401200002");
        McOrderVerificationActivity screen = verification();
        assertEquals("MB2401200002", screen.getIntent().getStringExtra("values"));
        assertEquals("Aina Rahman", text(screen, R.id.mcova_text_name));

        typeOrderNumber("MB0000000000");
        McOrderVerificationActivity unknown = verification();
        // An order number the server does not know brings a reminder instead of order details.
        assertTrue(reminder().startsWith("This reference ID is not exist"));
        // Pressing OK on that reminder closes the verification screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.rd_text_ok).performClick();
        assertTrue(unknown.isFinishing());

        // The first number in the scanned text differs from the earlier scan, and this order is
        // already completed.
        scan("1,MB2401150001");
        assertEquals("This order is already completed. Please try other order.", reminder());

        // No such order at this branch: getOrderTranx's failure reaches the screen's handler.
        ShadowToast.reset();
        // The toast text is compared exactly as the screen's failure handler shows it.
        McOrderVerificationActivity missing = scan("99,MB0000000099");
        assertEquals("Data error occurred in getting access token.", ShadowToast.getTextOfLatestToast());
        // The failure leaves the screen open with no order loaded.
        assertFalse(missing.isFinishing());
        // With no order shown, the IC upload and saving do nothing.
        while (shadowOf(missing).getNextStartedActivityForResult() != null) {
            // the screens started before
        }
        missing.findViewById(R.id.mcova_img_upload_ic).performClick();
        assertNull(shadowOf(missing).getNextStartedActivityForResult());
        missing.findViewById(R.id.mcova_text_save).performClick();
        // The latest dialog is still an earlier one, so no confirm button shows that saving opened
        // no dialog.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.fcd_button_confirm));
    }

    @Test
    public void j58_uploadACustomersIcImagesFromTheCameraAndTheGallery() throws Exception {
        // Opens the verification screen for the pending seeded order by typing its number.
        typeOrderNumber("MB2401200002");
        McOrderVerificationActivity screen = verification();
        screen.findViewById(R.id.mcova_img_upload_ic).performClick();
        IntentForResult uploadStart = shadowOf(screen).getNextStartedActivityForResult();
        // The upload screen is started with the order's customer id, which is "1" in the seed
        // data; the KYC record is looked up by that id below.
        assertEquals("1", uploadStart.intent.getStringExtra("user_id"));
        // Built from the intent the verification screen started, so it gets the same user_id
        // extra.
        McUploadIcActivity upload = Robolectric.buildActivity(McUploadIcActivity.class, uploadStart.intent).setup().get();

        upload.findViewById(R.id.mcuia_layout_confirm_upload).performClick();
        // Confirming before both sides are picked only shows a toast and sends nothing.
        assertEquals("Please upload the missing images.", ShadowToast.getTextOfLatestToast());

        // A front first from a file app's picker, whose provider gives no MediaStore file path.
        Documents.picture = new File(upload.getCacheDir(), "front-picked.jpg");
        try (FileOutputStream photo = new FileOutputStream(Documents.picture)) {
            // A 120 x 120 JPEG; the final size check shows the camera picture later replaced it.
            Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        // Registers the provider under the authority the document URI below uses.
        Robolectric.setupContentProvider(Documents.class, "org.app.mbooster.test.documents");
        Uri document = Uri.parse("content://org.app.mbooster.test.documents/front-picked.jpg");
        // The bytes the app reads through the resolver for this URI come from the picked file.
        shadowOf(upload.getContentResolver()).registerInputStream(document, new FileInputStream(Documents.picture));
        upload.findViewById(R.id.mcuia_text_front_ic).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Option 1 of the source dialog is the picker and gallery and option 0 the camera, as the
        // action asserts below show.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 0);
        IntentForResult picker = shadowOf(upload).getNextStartedActivityForResult();
        // The picker's result carries only the content URI, without a file path.
        shadowOf(upload).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document));
        assertTrue(((CheckBox) upload.findViewById(R.id.mcuia_checkbox_front_ic)).isChecked());

        upload.findViewById(R.id.mcuia_text_front_ic).performClick();
        options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera returns no data, so the photo is written to mctemp.jpg in external storage,
        // where the upload screen is expected to read it from.
        try (FileOutputStream photo = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "mctemp.jpg"))) {
            Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        // A null result intent, as a camera app that saves to a file returns.
        shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(((CheckBox) upload.findViewById(R.id.mcuia_checkbox_front_ic)).isChecked());

        // The back from the gallery: a taller red picture, saved in MediaStore.
        ContentValues inGallery = new ContentValues();
        // Inserting into Robolectric's MediaStore gives a URI whose DATA column holds a file path;
        // the picture is written to that path.
        inGallery.put(MediaStore.Images.Media.DISPLAY_NAME, "back.jpg");
        Uri picked = upload.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inGallery);
        Cursor row = upload.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File back = new File(row.getString(0));
        // The MediaStore path's directory may not exist yet.
        back.getParentFile().mkdirs();
        try (FileOutputStream photo = new FileOutputStream(back)) {
            Bitmap red = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
            // Filled red so the colour can be checked after the server has stored it.
            red.eraseColor(Color.RED);
            red.compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        // The app reads it through the resolver; Robolectric's MediaStore stream cannot be closed on this JDK.
        shadowOf(upload.getContentResolver()).registerInputStream(picked, new FileInputStream(back));
        upload.findViewById(R.id.mcuia_text_back_ic).performClick();
        options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 0);
        IntentForResult gallery = shadowOf(upload).getNextStartedActivityForResult();
        // The back option 1 starts a gallery pick.
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(upload).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(((CheckBox) upload.findViewById(R.id.mcuia_checkbox_back_ic)).isChecked());

        upload.findViewById(R.id.mcuia_layout_confirm_upload).performClick();
        // Finishing follows the server's answer to the upload.
        idleUntil(upload::isFinishing);
        assertEquals("Successfully upload the images.", ShadowToast.getTextOfLatestToast());
        // The upload screen reports success to its caller with success_upload "1".
        assertEquals("1", shadowOf(upload).getResultIntent().getStringExtra("success_upload"));
        JsonObject kyc = null;
        // The server's stored data; if several kyc records have user_id "1", the last one wins.
        for (JsonElement k : ((JsonObject) ProfileJobsTest.serverData("db")).getAsJsonArray("kycs")) {
            if (k.getAsJsonObject().get("user_id").getAsString().equals("1")) kyc = k.getAsJsonObject();
        }
        // image holds the front and image2 the back, each as a URL the test server serves.
        Bitmap front = picture(kyc.get("image").getAsString()), backSent = picture(kyc.get("image2").getAsString());
        // Front is 160 x 90, the camera picture, not the 120 x 120 picked one; back is 90 x 160.
        // So each side is stored at its original size and orientation.
        assertEquals(List.of(160, 90, 90, 160), List.of(front.getWidth(), front.getHeight(), backSent.getWidth(), backSent.getHeight()));
        // Pixel (45, 80) is near the middle of the 90 x 160 back. Red above 240 and green below 15
        // allow for JPEG loss while still proving the red picture was sent.
        assertTrue(Color.red(backSent.getPixel(45, 80)) > 240 && Color.green(backSent.getPixel(45, 80)) < 15);

        // The two activities were built separately, so the upload's result code and intent are
        // handed to the verification screen by hand.
        shadowOf(screen).receiveResult(uploadStart.intent, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        // The screen reloads the customer's KYC after the result, which is now pending review.
        idleUntil(() -> text(screen, R.id.mcova_text_done_kyc).endsWith("[Pending]"));
        assertEquals("The IC / Passport images of this customer had been uploaded. [Pending]", text(screen, R.id.mcova_text_done_kyc));
    }

    /** A picture the replacement server serves, decoded. */
    private static Bitmap picture(String url) throws Exception {
        // Opens the URL and decodes it; the stream is closed even if decoding fails.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void j59_aTappedOrderNotificationOpensTheOrder() {
        // The notification service receives a data message as if from the server; it builds the
        // notification read below.
        Robolectric.setupService(MyAndroidFirebaseMsgService.class).onMessageReceived(new RemoteMessage("server",
                Map.of("type", "order", "target", "1", "parameter", "2"), "Moneybay", "New order MB2401200002"));
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification's PendingIntent still holds the intent it will send when tapped.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

        // The launcher is started with the tap's intent, as a tap would start it.
        Activity launcher = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        idleUntil(launcher::isFinishing);
        // The home is taken off the queue first, so the details screen started after it is still
        // queued for the next call.
        started(McMainActivity.class);
        assertEquals("MB2401200002", text(started(McOrderDetailsActivity.class), R.id.mcoda_text_order_number));
    }

    @Test
    public void j60_theRatesTabListsTheBranchRatesAndInventory() {
        tab(3);
        // Row 0 of each list is checked: the branch spinner's first entry, then the first
        // currency's code, unit and inventory.
        assertEquals("Select branch", texts(root, R.id.sbsi_text).get(0));
        assertEquals("USD", texts(root, R.id.mcrui_text_currency_code).get(0));
        assertEquals("10000", texts(root, R.id.mcrui_text_currency_unit).get(0));
        assertEquals("1000", texts(root, R.id.mcrui_text_inventory).get(0));
    }

    /**
     * A file app's document provider: it names the picked image but has no MediaStore DATA column. Its content is
     * registered with the resolver.
     */
    public static class Documents extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; each test sets it before the
         * provider is used.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Answers every query with one row of display name and size, whatever URI or
            // projection is asked for. There is no DATA column, so the app cannot get a file path
            // this way.
            MatrixCursor row = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            row.addRow(new Object[]{picture.getName(), picture.length()});
            return row;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports as a JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing can be inserted; null means no row was created.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // No rows exist to delete, so the count is always 0.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // No rows exist to update, so the count is always 0.
            return 0;
        }
    }

    /** The page counts of the order pagers under view. */
    private static List<Integer> orderPagers(View view) {
        List<Integer> out = new ArrayList<>();
        // Counts the page views the pager has attached, not its adapter's count, so it shows
        // whether the pages were actually rebuilt.
        if (view.getId() == R.id.mcorf_main_pager) out.add(((ViewPager) view).getChildCount());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(orderPagers(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void j55_theOrdersComeBackAfterTheSystemStoppedTheApp() {
        // A separate McMainActivity, not the home from setUp, so its saved state can be taken.
        ActivityController<McMainActivity> shown = Robolectric.buildActivity(McMainActivity.class).setup();
        ((TabLayout) shown.get().findViewById(R.id.mcma_tab_layout)).getTabAt(1).select();
        View decor = shown.get().getWindow().getDecorView();
        // The lists must have loaded before the state is saved.
        assertTrue(idleUntil(() -> texts(decor, R.id.mcoli_text_amount).size() == 2));

        // The system stops the app on the Orders tab, then brings it back from the saved state.
        McMainActivity restored = TestHost.restored(shown);
        ((TabLayout) restored.findViewById(R.id.mcma_tab_layout)).getTabAt(1).select();
        View back = restored.getWindow().getDecorView();
        // Waits until no orders pager has zero attached pages.
        idleUntil(() -> !orderPagers(back).contains(0));
        // The restored lists show the same first two amounts.
        assertEquals(List.of("USD 100", "SGD 100"), texts(back, R.id.mcoli_text_amount).subList(0, 2));
        // Any pager with a page count other than two fails here.
        for (int pages : orderPagers(back)) {
            assertEquals("each orders pager holds its own two pages", 2, pages);
        }
    }
}

/*
 * Tests the buyer's order history, order details and the cash-collection screen, with one cash
 * voucher order placed in setUp through BookingJobsTest's helpers.
 * OrderHistoryActivity.company_type is static and chooses which orders the history lists. Each
 * test sets it, or relies on setUp, and some assert what the app sets it to when opening the
 * history. tab() waits for the history's two-page pager and returns the list inside one page;
 * other tests check paging, a money-changer's pending and completed orders, and restore after the
 * system stops the app.
 */
package org.app.mbooster;

import static org.app.mbooster.BookingJobsTest.click;
import static org.app.mbooster.BookingJobsTest.open;
import static org.app.mbooster.BookingJobsTest.started;
import static org.app.mbooster.BookingJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tlslaj.nativeweb.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.app.mbooster.activities.CollectActivity;
import org.app.mbooster.activities.MerchantActivity;
import org.app.mbooster.activities.MyWalletActivity;
import org.app.mbooster.activities.OrderHistoryActivity;
import org.app.mbooster.activities.TranxDetailsActivity;
import org.app.mbooster.model.TransactionModel;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 11: orders and wallet, for the seed buyer with one agent (cash voucher) order placed. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * The order placed in setUp; its reference id and confirm code are compared with what the
     * screens show.
     */
    private TransactionModel voucher;

    @Before
    public void setUp() {
        TestHost.startServer();
        BookingJobsTest.startAppAndLogIn("buyer@example.com", "buyer123");
        voucher = BookingJobsTest.placeVoucherOrder();
        // As a new process has it; the wallet and the dashboard open the history without setting it.
        OrderHistoryActivity.company_type = 2;
    }

    /** The rows of one tab (0 pending, 1 completed) once the history has loaded. */
    private RecyclerView tab(OrderHistoryActivity h, int position) {
        ViewPager pager = h.findViewById(R.id.tf_main_pager);
        // The adapter is created once the history has loaded, with one page for pending and one
        // for completed orders.
        assertTrue(TestHost.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2));
        // Each page has its own list with the same id, so the list is looked up inside that page's
        // fragment view.
        return ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(position).getView()
                .findViewById(R.id.tlf_recycler_view);
    }

    @Test
    public void j20_j22_myOrdersFromTheWalletAndAnOrdersDetails() {
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        click(wallet, R.id.btn_wallet_myorders);
        OrderHistoryActivity h = open(OrderHistoryActivity.class);
        RecyclerView pending = tab(h, 0);
        // Only the voucher order placed in setUp is pending.
        assertEquals(1, pending.getAdapter().getItemCount());
        View row = pending.getChildAt(0);
        assertEquals("1026.0 MYR > 300.0 SGD", ((TextView) row.findViewById(R.id.tli_text_amount)).getText().toString());

        row.findViewById(R.id.btn_history_item).performClick();
        // Opening the details closes the history.
        assertTrue(h.isFinishing());
        TranxDetailsActivity d = open(TranxDetailsActivity.class);
        assertEquals(voucher.refId, text(d, R.id.txt_tranx_orderno_value));
        assertEquals("Pending Collection", text(d, R.id.txt_tranx_status));
        assertEquals("300.00 SGD", text(d, R.id.txt_tranx_treceived));
        // The exit arrow starts the history again; the assert after it shows company_type is still
        // 2.
        click(d, R.id.arrow_exit);
        started(OrderHistoryActivity.class.getName());
        assertEquals(2, OrderHistoryActivity.company_type);
    }

    @Test
    public void j20_moneyChangerOrdersArePendingOrCompleted() {
        // Set before the activity is built, so the history loads with this value.
        OrderHistoryActivity.company_type = 1;
        OrderHistoryActivity h = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        assertEquals(1, tab(h, 0).getAdapter().getItemCount());
        RecyclerView completed = tab(h, 1);
        // The money-changer history also has one completed order, taken from the seed data.
        assertEquals(1, completed.getAdapter().getItemCount());
        assertEquals("Jalan Emas - Bukit Bintang",
                ((TextView) completed.getChildAt(0).findViewById(R.id.tli_text_branch_name)).getText().toString());
    }

    @Test
    public void j21_cashWaitingToBeCollected() {
        click(Robolectric.buildActivity(MerchantActivity.class).setup().get(), R.id.btn_collect);
        CollectActivity c = open(CollectActivity.class);
        // The money list is filled after the server answers; the counts and rows are read only
        // after that.
        assertTrue(TestHost.idleUntil(() -> ((ViewGroup) c.findViewById(R.id.content_money)).getChildCount() > 0));
        assertEquals("1", text(c, R.id.txt_p2p_num));
        assertEquals("1", text(c, R.id.txt_money_num));
        View p2p = ((ViewGroup) c.findViewById(R.id.content_p2p)).getChildAt(0);
        assertEquals("Verification code: " + voucher.confirmCode,
                ((TextView) p2p.findViewById(R.id.txt_ada_verifycode)).getText().toString());
        View money = ((ViewGroup) c.findViewById(R.id.content_money)).getChildAt(0);
        // The money-changer order comes from seed data, so its code is fixed, unlike the
        // voucher's.
        assertEquals("Verification code: 662914", ((TextView) money.findViewById(R.id.txt_ada_verifycode)).getText().toString());

        p2p.findViewById(R.id.img_qrcode).performClick();
        started(TranxDetailsActivity.class.getName());
        // Tapping the QR code shares the order with the details screen through a static field.
        assertEquals(voucher.refId, TranxDetailsActivity.transactionModel.refId);
        click(c, R.id.btn_money);
        started(OrderHistoryActivity.class.getName());
        // The money list opens the history with company_type set to 1.
        assertEquals(1, OrderHistoryActivity.company_type);
    }

    @Test
    public void j20_scrollingToTheEndLoadsTheNextPage() {
        // Together with the order from setUp that makes 11 pending orders; the first page holds 10
        // of them.
        for (int i = 0; i < 10; i++) BookingJobsTest.placeVoucherOrder();
        RecyclerView pending = tab(Robolectric.buildActivity(OrderHistoryActivity.class).setup().get(), 0);
        assertEquals(10, pending.getAdapter().getItemCount());
        // Scrolls far past the end of 10 rows, so the list reaches its last row and asks for more.
        pending.scrollBy(0, 10000);
        // Runs delayed main-looper work, such as a posted load request, before waiting for the
        // 11th row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(TestHost.idleUntil(() -> pending.getAdapter().getItemCount() == 11));
    }

    /** The row counts of the shown order lists under view. */
    private static List<Integer> shownLists(View view) {
        List<Integer> counts = new ArrayList<>();
        // Hidden views and their subtrees are skipped, so only the list on the shown page counts.
        if (view.getVisibility() != View.VISIBLE) return counts;
        if (view.getId() == R.id.tlf_recycler_view) counts.add(((RecyclerView) view).getAdapter().getItemCount());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            counts.addAll(shownLists(((ViewGroup) view).getChildAt(i)));
        }
        return counts;
    }

    @Test
    public void j20_myOrdersComeBackAfterTheSystemStoppedTheApp() {
        // The system stops the app while My orders shows, then brings it back from the saved state.
        ActivityController<OrderHistoryActivity> shown = Robolectric.buildActivity(OrderHistoryActivity.class).setup();
        tab(shown.get(), 0);
        OrderHistoryActivity restored = TestHost.restored(shown);
        // The reload after restoring shows a progress dialog, so the rows are checked once it is
        // gone.
        assertTrue(TestHost.idleUntil(() -> MainApplication.getInstance().progressDialog == null));
        // Exactly one list is shown after restoring, and it holds the single pending voucher
        // order.
        assertEquals(List.of(1), shownLists(restored.findViewById(R.id.tf_main_pager)));
    }
}

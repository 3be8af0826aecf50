/*
 * Drives the inspection screen under Robolectric at a tablet-sized configuration. The first test
 * sells through the product screen, counts cash by denomination, confirms, and checks the
 * register-money row, the day's sales list and the upload. The second seeds an opened register and
 * bills straight into the database, types the count as a single amount and checks the recorded
 * difference. Only the first test starts the PosFixture, so tearDown stops it only when it is set.
 */
package jp.co.nordalio.pos.activity;

import static jp.co.nordalio.pos.PosFixture.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.nordalio.pos.PosFixture;
import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.model.SellingListModel;

/** 点検 (side menu): cash counted against change fund + cash sales, recorded as register money and uploaded; the day's sales. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class InspectActivityTest {

    /**
     * Set only by countRecordUploadAndSales; singleAmountDifference works on the application and
     * database without it, which is why tearDown checks for null.
     */
    PosFixture f;

    @After
    public void tearDown() {
        if (f != null) {
            f.stop();
        }
    }

    @Test
    public void countRecordUploadAndSales() throws Exception {
        f = PosFixture.start();
        f.pref(PrefKey.PRINTER_TYPE, 1);
        // Sells two scanned products and returns the subtotal screen; together they make the 260
        // of cash sales checked below.
        Activity subtotal = SalesDay.sell(f, f.toProductScreen(), "4901000000013", "4901000000075");
        Activity inspect = SalesDay.menu(subtotal, R.id.inspectView, InspectActivity.class);
        // The expected cash is change fund plus cash sales, 10,000 + 260 = 10,260, and the one
        // sale made is still counted as unsent.
        assertEquals("10,000", textOf(inspect, R.id.changeFund));
        assertEquals("260", textOf(inspect, R.id.cashSales));
        assertEquals("10,260", textOf(inspect, R.id.total));
        assertEquals("1件", textOf(inspect, R.id.unsentServerCount));

        // 10,000 x1, 100 x2, 50 x1, 10 x2, stepping down the denominations with the confirm key
        PosFixture.keys(inspect, "1\n\n\n\n\n2\n1\n2");
        // The count is 10,000 + 2×100 + 50 + 2×10 = 10,270, so the difference against the 10,260
        // expected is +10.
        assertEquals("10,270", textOf(inspect, R.id.changeSumEditText));
        assertEquals("10", textOf(inspect, R.id.difference));
        PosFixture.click(inspect, R.id.confirmBtn);
        // Confirming stores the count as a register-money row of stateType 2 holding the counted
        // amount and the signed difference.
        assertEquals("10270,10", f.value("SELECT amount || ',' || diffAmount FROM t_register_money WHERE stateType = 2"));
        ListView list = inspect.findViewById(R.id.inspectList);
        // The first row of the inspection list is the day's gross sales: one sale for ¥260.
        SellingListModel sales = (SellingListModel) list.getAdapter().getItem(0);
        assertEquals("総売上 1回 ￥260", sales.getItemTitle() + " " + sales.getItemSum() + " " + sales.getItemValue());

        SalesDay.upload();
        // After the upload, the server must have received that stateType 2 row with 10,270, and
        // the local row must be flagged as sent.
        assertTrue(f.server.getUploads("registerMoney").stream()
                .anyMatch(o -> o.get("stateType").getAsInt() == 2 && o.get("amount").getAsInt() == 10270));
        assertEquals("1", f.value("SELECT sendServer FROM t_register_money WHERE stateType = 2"));
    }

    /** The amount typed whole (RESERVE_MONEY_DETAIL_INPUT off) with the 10,000 key; settled payments are no cash sales. */
    @Test
    public void singleAmountDifference() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Opens the register with 10,000 of cash and turns off per-denomination input, so the
        // screen takes one amount.
        SalesDay.openedWithCash(app, 10000);
        BillFixture.pref(app, PrefKey.RESERVE_MONEY_DETAIL_INPUT, "false");
        // Two bills today of 1,100 and 500; the second's payment is marked settled, so only 1,100
        // counts as cash sales and the expected total is 10,000 + 1,100 = 11,100.
        BillFixture.bill(app, BillFixture.day(0), 1, 1, 0, 1100, "りんご");
        String settled = BillFixture.bill(app, BillFixture.day(0), 2, 1, 0, 500, "みかん");
        BillFixture.db(app).execSQL("UPDATE t_payment SET adjustment = 1 WHERE receiptNo = ?", new Object[]{settled});

        Activity inspect = Robolectric.buildActivity(InspectActivity.class).setup().get();
        assertEquals("11,100", textOf(inspect, R.id.total));
        PosFixture.click(inspect, R.id.changeSumSingleEditText);
        PosFixture.keys(inspect, "T1000");
        assertEquals("11,000", textOf(inspect, R.id.changeSumSingleEditText));
        // back space, then the digit again: the 10,000 key's input is not left behind
        PosFixture.keys(inspect, "B");
        // Backspace drops the last digit of 11,000 to leave 1,100, and the typed 0 brings back
        // 11,000.
        assertEquals("1,100", textOf(inspect, R.id.changeSumSingleEditText));
        PosFixture.keys(inspect, "0");
        assertEquals("11,000", textOf(inspect, R.id.changeSumSingleEditText));
        // 11,000 counted against 11,100 expected gives -100, which confirm stores as amount and
        // diffAmount.
        assertEquals("-100", textOf(inspect, R.id.difference));
        PosFixture.click(inspect, R.id.confirmBtn);
        assertEquals("11000,-100", SalesDay.value(app, "SELECT amount || ',' || diffAmount FROM t_register_money WHERE stateType = 2"));
    }
}

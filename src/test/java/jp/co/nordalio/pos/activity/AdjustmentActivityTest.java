/*
 * Checks the screen that settles the day. The first test sells two products, uploads them and
 * enters the drawer count, then confirms. It then checks the settled rows, the removal of old sent
 * bills, the printed settlement and journal, the later upload and the return to the opening
 * screen. The second test sets up the register directly in the database and shows that confirming
 * is refused, with nothing written, while a bill or an operation log row is unsent. f is set only
 * by the test that needs it.
 */
package jp.co.nordalio.pos.activity;

import static jp.co.nordalio.pos.PosFixture.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import jp.co.nordalio.pos.PosFixture;
import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.model.AdjustmentHistoryModel;

/** 精算 (side menu): the day closed with its count, uploaded, old sent bills removed, a settlement's sales and the journal printed, and the launcher back at opening. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class AdjustmentActivityTest {

    PosFixture f;

    @After
    public void tearDown() {
        // refusedWhileUnsent never creates a fixture, so f is still null when it ends.
        if (f != null) {
            f.stop();
        }
    }

    @Test
    public void settleUploadJournalAndBackToOpening() throws Exception {
        f = PosFixture.start();
        f.pref(PrefKey.PRINTER_TYPE, 1);
        Activity subtotal = SalesDay.sell(f, f.toProductScreen(), "4901000000013", "4901000000075");
        SalesDay.upload();
        Activity adjustment = SalesDay.menu(subtotal, R.id.adjustmentView, AdjustmentActivity.class);
        // The count below must reach this total to give a zero difference; the settlement's sales
        // print later shows ￥260 of it as sales.
        assertEquals("10,260", textOf(adjustment, R.id.total));
        // Each newline moves to the next count field; together the entries add up to the total, so
        // the difference reads 0.
        PosFixture.keys(adjustment, "1\n\n\n\n\n2\n1\n1");
        assertEquals("0", textOf(adjustment, R.id.difference));
        // bills past the 180 days the register keeps: the sent one goes with its rows, the unsent (conflict) one stays
        String old = BillFixture.bill(f.context, BillFixture.day(-181), 1, 1, 0, 1100, "りんご");
        BillFixture.bill(f.context, BillFixture.day(-181), 2, 9, 0, 550, "みかん");
        PosFixture.click(adjustment, R.id.confirmBtn);
        // 2,0,0 means two bills remain (today's sale and the old conflict), and the old sent bill
        // left no detail or payment rows.
        assertEquals("2,0,0", f.value("SELECT (SELECT COUNT(*) FROM t_bill) || ',' || (SELECT COUNT(*) FROM t_bill_detail WHERE receiptNo = ?)"
                + " || ',' || (SELECT COUNT(*) FROM t_payment WHERE receiptNo = ?)", old, old));

        // The stateType 3 row records settlement 1 with 10,260 counted and no difference.
        assertEquals("1,10260,0", f.value("SELECT adjustmentId || ',' || amount || ',' || diffAmount FROM t_register_money WHERE stateType = 3"));
        assertEquals("0001", f.value("SELECT adjustmentEmployeeCode FROM t_start_service ORDER BY id DESC"));
        // After settling, no payment is left with adjustment 0.
        assertEquals("0", f.value("SELECT COUNT(*) FROM t_payment WHERE adjustment = 0"));
        ListView history = adjustment.findViewById(R.id.adjustmentList);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals(1, ((AdjustmentHistoryModel) history.getAdapter().getItem(0)).getAdjustmentId());

        // a settlement of the history prints the sales of its opening-to-settlement period
        int before = f.printed().length();
        // Clicking a history row prints that settlement's sales; the text after before is only
        // this print, and [CUT] marks its end.
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        PosFixture.waitFor(() -> f.printed().indexOf("[CUT]", before) >= 0, "the settlement's sales");
        String sales = f.printed().substring(before);
        assertTrue(sales, sales.contains("精算 No.1") && sales.contains("総売上") && sales.contains("￥260"));

        int journal = f.printed().length();
        PosFixture.click(adjustment, R.id.outputJournalBtn);
        PosFixture.waitFor(() -> f.printed().length() > journal, "the journal");
        assertTrue(f.printed().substring(journal).contains("ジャーナル"));

        SalesDay.upload();
        // reduce keeps the last startService upload, which is the newest one.
        JsonObject start = f.server.getUploads("startService").stream().reduce((a, b) -> b).get();
        assertEquals("0001", start.get("adjustmentEmployeeCode").getAsString());
        assertTrue(f.server.getUploads("registerMoney").stream().anyMatch(o -> o.get("stateType").getAsInt() == 3));

        PosFixture.click(adjustment, R.id.closeBtn);
        // Closing goes through MainActivity, which goes on to the opening screen
        // StartServiceActivity.
        PosFixture.next(PosFixture.next(adjustment, MainActivity.class), StartServiceActivity.class);
    }

    /** Refused while anything of the day is unsent: the bills, then the operation log; nothing is written. */
    @Test
    public void refusedWhileUnsent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The register is opened with 10000 cash directly in the database, with no fixture or
        // server.
        SalesDay.openedWithCash(app, 10000);
        String bill = BillFixture.bill(app, BillFixture.day(0), 1, 0, 0, 1100, "りんご");
        Activity adjustment = Robolectric.buildActivity(AdjustmentActivity.class).setup().get();
        PosFixture.click(adjustment, R.id.confirmBtn);
        assertEquals(app.getString(R.string.toast_openRegister_unsent_error), toast());

        // Once the bill is marked sent, the refusal moves on to the next check, the unsent
        // operation log row.
        BillFixture.db(app).execSQL("UPDATE t_bill SET sendServer = 1 WHERE receiptNo = ?", new Object[]{bill});
        BillFixture.db(app).execSQL("INSERT INTO t_operation_log (actionType, sendServer) VALUES (1, 0)");
        PosFixture.click(adjustment, R.id.confirmBtn);
        assertEquals(app.getString(R.string.toast_log_unsent_error), toast());

        // Neither refusal wrote a settlement row or a settling employee.
        assertEquals("0", SalesDay.value(app, "SELECT COUNT(*) FROM t_register_money WHERE stateType = 3"));
        assertNull(SalesDay.value(app, "SELECT adjustmentEmployeeCode FROM t_start_service"));
        assertTrue(((AdjustmentActivity) adjustment).startServiceCheck());
    }

    private static String toast() {
        // Reads the message from the toast's custom layout view; getLatestToast returns null
        // before any toast, so this would fail if no toast was shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
    }
}

/*
 * Checks the screen for a single bill. The first test sends printer output to a temp file through
 * the pos.printer.out property. It reprints a receipt and then a voucher twice, checks operation
 * log types 8 and 9, starts a void and sets a conflict bill back to sent. The second test adds a
 * reduced rate after the screen has been opened once, then checks the rate's mark on a detail row
 * and its name on a tax-exempt bill's tax row. awaitPrinted and awaitLogs poll and idle the main
 * looper, because results arrive after the click returns.
 */
package jp.co.nordalio.pos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.DaoManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.BillDetailDto;
import jp.co.nordalio.pos.activity.dto.BillDto;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.entity.TBill;

/** 会計明細 → one bill: receipt and voucher reprints through the printer stand-in, void, a conflict set back to sent, and reduced-tax marks and names. */
@RunWith(RobolectricTestRunner.class)
public class BillDetailActivityTest {

    /**
     * Temp file created by each test; tearDown clears the property and deletes the file so no
     * later test prints into it.
     */
    private File out;

    @After
    public void clearPrinter() {
        System.clearProperty("pos.printer.out");
        out.delete();
    }

    @Test
    public void reprintReceiptAndVoucherThenResolveConflict() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        out = File.createTempFile("bill-detail", ".txt");
        // While this property is set, printed output is written to the file.
        System.setProperty("pos.printer.out", out.getPath());
        BillFixture.openRegister(app);
        BillFixture.pref(app, PrefKey.PRINTER_TYPE, "5");
        BillFixture.pref(app, PrefKey.PRINTER_ACCESS_POINT, "00:01:90:00:00:01");
        BillFixture.pref(app, PrefKey.RECEIPT_PRINT_FLG, "true");
        BillFixture.pref(app, PrefKey.VOUCHER_PRINT_TYPE, "2");
        String sale = BillFixture.bill(app, BillFixture.day(0), 1, 1, 0, 1100, "りんご");
        String conflict = BillFixture.bill(app, BillFixture.day(0), 2, 9, 0, 550, "みかん");

        BillCheckActivity check = Robolectric.buildActivity(BillCheckActivity.class).setup().get();
        // The conflict bill makes the screen open with a warning, which is dismissed before rows
        // are tapped.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Row 1 is the sale, because the newer sequence-2 conflict bill is listed first.
        BillDetailActivity detail = open(check, 1);

        // receipt reprint: printed, logged as a detail-receipt reissue (8)
        detail.findViewById(R.id.outputReceiptBtn).performClick();
        // Waits for the first cut mark, which ends the reprinted receipt.
        String printed = awaitPrinted(out, "[CUT]", 1);
        assertTrue(printed, printed.contains("りんご"));
        assertEquals(1, awaitLogs(app, 8, 1));

        // voucher (side sheet): the second one is logged as a voucher reissue (9)
        detail.findViewById(R.id.outputBtn).performClick();
        // The cut counts are cumulative over the file, so the two vouchers bring it to 2 and then
        // 3.
        awaitPrinted(out, "[CUT]", 2);
        detail.findViewById(R.id.outputBtn).performClick();
        awaitPrinted(out, "[CUT]", 3);
        // Only the second voucher is logged as a reissue, so there is exactly one type 9 row.
        assertEquals(1, awaitLogs(app, 9, 1));

        // void: the bill goes to the product screen
        assertTrue(detail.findViewById(R.id.cancelBtn).isEnabled());
        detail.findViewById(R.id.cancelBtn).performClick();
        // The void starts the product screen with this bill's DTO; this screen doesn't change the
        // bill.
        Intent cancel = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), cancel.getComponent().getClassName());
        assertEquals(sale, ((BillDto) cancel.getSerializableExtra("transitionDto")).getReceiptNo());

        // the conflict bill: resolve button, confirm, sent again, back to the conflict list
        detail = open(check, 0);
        // A conflict bill shows the status button, and opening it raises the conflict warning
        // again.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.sendStatusUpdateButton).getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        detail.findViewById(R.id.sendStatusUpdateButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, BillFixture.sendServer(app, conflict));
        Intent back = shadowOf(detail).getNextStartedActivity();
        assertEquals(BillCheckActivity.class.getName(), back.getComponent().getClassName());
        // The detail was opened from today's list, so the way back doesn't return to the conflict
        // list.
        assertFalse(((BillDetailDto) back.getSerializableExtra("transitionDto")).isConflictListBack());
        assertEquals(1, BillFixture.sendServer(app, sale));
    }

    /** A reduced rate added after the screen first opened: shown after a discounted line, and named on a tax-exempt bill. */
    @Test
    public void reducedTaxMarkAndName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        out = File.createTempFile("bill-detail", ".txt");
        BillFixture.openRegister(app);
        BillFixture.pref(app, PrefKey.USE_REDUCED_TAX, "true");
        BillFixture.pref(app, PrefKey.SYMBOL_OF_REDUCED_TAX, "※");
        open(app, BillFixture.bill(app, BillFixture.day(0), 1, 1, 0, 1100, "りんご"));
        SQLiteDatabase db = BillFixture.db(app);
        db.execSQL("INSERT INTO m_reduced_tax (reducedTaxId, startDate, taxName, taxRate, delFlg) VALUES (7, 0, '軽減', 8, 0)");

        // first line discounted, second line at the reduced rate: its mark shows
        String mixed = BillFixture.bill(app, BillFixture.day(0), 2, 1, 0, 1100, "りんご");
        // The first line gets a 100 discount; the line added next is at reduced rate 7.
        db.execSQL("UPDATE t_bill_detail SET discountAmount = 100 WHERE receiptNo = ?", new Object[]{mixed});
        db.execSQL("INSERT INTO t_bill_detail (receiptNo, seqNo, productName, price, unitPrice, sellAmount, itemCount,"
                + " discountAmount, taxType, reducedTaxId) VALUES (?, 2, 'パン', 216, 216, 216, 1, 0, 1, 7)", new Object[]{mixed});
        // Position 1 is the reduced-rate line, and its mark is the symbol followed by 1.
        TextView symbol = row(open(app, mixed), R.id.billDetailList, 1).findViewById(R.id.symbol);
        assertEquals(View.VISIBLE, symbol.getVisibility());
        assertEquals("※1", symbol.getText().toString());

        // a tax-exempt bill with a reduced-rate calculate row: the row takes the master's name
        String exempt = BillFixture.bill(app, BillFixture.day(0), 3, 1, 0, 1080, "パン");
        // A nonzero taxExemption and rate 7 on the detail make this the tax-exempt case; the
        // calculate row at 8 percent carries the 1,080.
        db.execSQL("UPDATE t_bill SET taxExemption = 80 WHERE receiptNo = ?", new Object[]{exempt});
        db.execSQL("UPDATE t_bill_detail SET reducedTaxId = 7 WHERE receiptNo = ?", new Object[]{exempt});
        db.execSQL("INSERT INTO t_bill_calculate (receiptNo, seqNo, taxRate, excludeSalesAmount, taxInSalesAmount,"
                + " taxOutSalesAmount, taxInAmount, taxOutAmount, excludeTaxAmount) VALUES (?, 1, 8, 0, 1080, 0, 0, 0, 0)", new Object[]{exempt});
        TextView name = row(open(app, exempt), R.id.detailTaxList, 0).findViewById(R.id.detailTaxName);
        // The tax row takes the master's taxName with a leading dot.
        assertEquals("・軽減", name.getText().toString());
    }

    private static BillDetailActivity open(Application app, String receiptNo) throws Exception {
        // Reads the bill through the app's own helper and closes the source before building the
        // intent; queryForFirst gives null if no bill matches.
        AndroidConnectionSource cs = new AndroidConnectionSource(new DatabaseHelper(app));
        TBill bill = DaoManager.createDao(cs, TBill.class).queryBuilder().where().eq("receiptNo", receiptNo).queryForFirst();
        cs.close();
        Intent intent = new Intent(app, BillDetailActivity.class).putExtra("transitionDto", BillCheckActivity.toBillDto(bill, false));
        return Robolectric.buildActivity(BillDetailActivity.class, intent).setup().get();
    }

    private static View row(BillDetailActivity detail, int listId, int position) {
        ListView list = detail.findViewById(listId);
        // getView with no convert view builds a new row, so this works even though the ListView
        // was never laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static BillDetailActivity open(BillCheckActivity check, int row) {
        ListView list = check.findViewById(R.id.billCheckList);
        // Clicking the row makes the list start the detail screen; the recorded intent is then
        // built into a real activity.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent intent = shadowOf(check).getNextStartedActivity();
        return Robolectric.buildActivity(BillDetailActivity.class, intent).setup().get();
    }

    private static String awaitPrinted(File out, String mark, int count) throws Exception {
        String text = "";
        // Tries up to 100 times at 50 ms apart, about five seconds in all, then fails with the
        // text printed so far.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
            // split with limit -1 keeps trailing empty parts, so the number of parts minus one is
            // the mark count; for example "a[CUT]b[CUT]" gives 3 parts, which is 2 marks. quote
            // makes the brackets literal.
            if (text.split(java.util.regex.Pattern.quote(mark), -1).length - 1 >= count) {
                // One more pause and idle let the work queued after the print, such as its log
                // row, finish before the text is returned.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                return text;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not printed " + count + "x " + mark + ":\n" + text);
    }

    private static int awaitLogs(Application app, int actionType, int count) throws Exception {
        int n = 0;
        // Stops as soon as count rows exist and returns the last count read, which can be higher
        // than count; callers compare it exactly.
        for (int i = 0; i < 100 && n < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Cursor c = BillFixture.db(app).rawQuery("SELECT count(*) FROM t_operation_log WHERE actionType = ?",
                    new String[]{String.valueOf(actionType)});
            c.moveToFirst();
            n = c.getInt(0);
            c.close();
            if (n < count) {
                Thread.sleep(50);
            }
        }
        return n;
    }
}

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
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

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

/** 会計明細 → one bill: receipt and voucher reprints through the printer stand-in, void, and a conflict set back to sent. */
@RunWith(RobolectricTestRunner.class)
public class BillDetailActivityTest {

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
        System.setProperty("pos.printer.out", out.getPath());
        BillFixture.openRegister(app);
        BillFixture.pref(app, PrefKey.PRINTER_TYPE, "5");
        BillFixture.pref(app, PrefKey.PRINTER_ACCESS_POINT, "00:01:90:00:00:01");
        BillFixture.pref(app, PrefKey.RECEIPT_PRINT_FLG, "true");
        BillFixture.pref(app, PrefKey.VOUCHER_PRINT_TYPE, "2");
        String sale = BillFixture.bill(app, BillFixture.day(0), 1, 1, 0, 1100, "りんご");
        String conflict = BillFixture.bill(app, BillFixture.day(0), 2, 9, 0, 550, "みかん");

        BillCheckActivity check = Robolectric.buildActivity(BillCheckActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        BillDetailActivity detail = open(check, 1);

        // receipt reprint: printed, logged as a detail-receipt reissue (8)
        detail.findViewById(R.id.outputReceiptBtn).performClick();
        String printed = awaitPrinted(out, "[CUT]", 1);
        assertTrue(printed, printed.contains("りんご"));
        assertEquals(1, awaitLogs(app, 8, 1));

        // voucher (side sheet): the second one is logged as a voucher reissue (9)
        detail.findViewById(R.id.outputBtn).performClick();
        awaitPrinted(out, "[CUT]", 2);
        detail.findViewById(R.id.outputBtn).performClick();
        awaitPrinted(out, "[CUT]", 3);
        assertEquals(1, awaitLogs(app, 9, 1));

        // void: the bill goes to the product screen
        assertTrue(detail.findViewById(R.id.cancelBtn).isEnabled());
        detail.findViewById(R.id.cancelBtn).performClick();
        Intent cancel = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), cancel.getComponent().getClassName());
        assertEquals(sale, ((BillDto) cancel.getSerializableExtra("transitionDto")).getReceiptNo());

        // the conflict bill: resolve button, confirm, sent again, back to the conflict list
        detail = open(check, 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.sendStatusUpdateButton).getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        detail.findViewById(R.id.sendStatusUpdateButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, BillFixture.sendServer(app, conflict));
        Intent back = shadowOf(detail).getNextStartedActivity();
        assertEquals(BillCheckActivity.class.getName(), back.getComponent().getClassName());
        assertFalse(((BillDetailDto) back.getSerializableExtra("transitionDto")).isConflictListBack());
        assertEquals(1, BillFixture.sendServer(app, sale));
    }

    private static BillDetailActivity open(BillCheckActivity check, int row) {
        ListView list = check.findViewById(R.id.billCheckList);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent intent = shadowOf(check).getNextStartedActivity();
        return Robolectric.buildActivity(BillDetailActivity.class, intent).setup().get();
    }

    private static String awaitPrinted(File out, String mark, int count) throws Exception {
        String text = "";
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
            if (text.split(java.util.regex.Pattern.quote(mark), -1).length - 1 >= count) {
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

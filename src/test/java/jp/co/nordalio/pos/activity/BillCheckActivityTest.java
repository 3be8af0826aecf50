/*
 * Checks the bill list opened from the side menu, using three bills written straight to the
 * database: a sent bill and an unsent bill from today, and a conflict bill from yesterday. On
 * opening, the screen shows the conflict warning and lists only today's bills. The conflict list
 * then shows yesterday's bill, and the all-status update marks it sent and returns to today's
 * list. Tapping a row starts the detail screen with a BillDto built from that bill.
 */
package jp.co.nordalio.pos.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.BillDto;
import jp.co.nordalio.pos.model.BillModel;

/** 会計明細 (side menu): today's bills, the conflict list and its status change, a row to its detail. */
@RunWith(RobolectricTestRunner.class)
public class BillCheckActivityTest {

    @Test
    public void todaysBillsConflictListAndDetail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BillFixture.openRegister(app);
        BillFixture.bill(app, BillFixture.day(0), 1, 1, 0, 1100, "りんご");
        String unsent = BillFixture.bill(app, BillFixture.day(0), 2, 0, 0, 550, "みかん");
        String conflict = BillFixture.bill(app, BillFixture.day(-1), 1, 9, 0, 330, "ぶどう");

        // side menu of a logged-in screen
        InformationActivity host = Robolectric.buildActivity(InformationActivity.class).setup().get();
        host.findViewById(R.id.maintenance).performClick();
        host.findViewById(R.id.billDetailView).performClick();
        // Under Robolectric the menu only records the start request, so the test builds the next
        // screen from that intent itself.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(BillCheckActivity.class.getName(), next.getComponent().getClassName());
        BillCheckActivity activity = Robolectric.buildActivity(BillCheckActivity.class, next).setup().get();

        // a conflict exists: warning, and today's list only (newest first), one unsent
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.alert_conflict_warning_title), shadowOf(warning).getTitle().toString());
        warning.dismiss();
        ListView list = activity.findViewById(R.id.billCheckList);
        assertEquals(2, list.getAdapter().getCount());
        // Newest first: today's second bill, the unsent one, heads the list.
        assertEquals(unsent, ((BillModel) list.getAdapter().getItem(0)).getReceiptNo());
        assertEquals("1件", ((TextView) activity.findViewById(R.id.unsentServerCount)).getText().toString());

        // the conflict list holds the other day's conflict; changing the status marks it sent
        activity.findViewById(R.id.conflictListShowButton).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(conflict, ((BillModel) list.getAdapter().getItem(0)).getReceiptNo());
        activity.findViewById(R.id.sendStatusAllUpdateButton).performClick();
        // The change asks for confirmation first; the positive button runs it, and idling the main
        // looper lets the result reach the database and the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, BillFixture.sendServer(app, conflict));
        // The list is back to today's two bills, and the conflict button is hidden because no
        // conflict is left.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.conflictListShowButton).getVisibility());

        // a row opens its detail with the bill's BillDto
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillDetailActivity.class.getName(), detail.getComponent().getClassName());
        BillDto dto = (BillDto) detail.getSerializableExtra("transitionDto");
        assertEquals(unsent, dto.getReceiptNo());
        assertEquals(BillFixture.day(0), dto.getReceiptDate());
        assertEquals(550, dto.getTotalSaleAmount());
        assertEquals(0, dto.getSendServer());
    }
}

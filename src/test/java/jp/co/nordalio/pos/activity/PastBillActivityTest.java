/*
 * Seeds bills for yesterday and today, opens the past-bill screen from the InformationActivity
 * side menu, and drives its date picker through the pick helper. A future date and a date without
 * bills are each refused with a toast and leave the selected date unset. Yesterday lists its two
 * bills and stores the date in PosData, and clicking a row starts BillDetailActivity with a
 * BillDto for that bill.
 */
package jp.co.nordalio.pos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.nordalio.pos.PosApplication;
import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.BillDto;

/** 過去レシート (side menu): pick a past date, list its bills, open one; future and empty dates refused. */
@RunWith(RobolectricTestRunner.class)
public class PastBillActivityTest {

    @Test
    public void pickPastDateListAndOpenBill() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BillFixture.openRegister(app);
        // Yesterday gets a 1,100 sale and a -550 bill of type 1, shown as a return; today's 330
        // sale must stay out of yesterday's list.
        String first = BillFixture.bill(app, BillFixture.day(-1), 1, 1, 0, 1100, "りんご");
        String second = BillFixture.bill(app, BillFixture.day(-1), 2, 1, 1, -550, "みかん");
        BillFixture.bill(app, BillFixture.day(0), 1, 1, 0, 330, "ぶどう");

        InformationActivity host = Robolectric.buildActivity(InformationActivity.class).setup().get();
        host.findViewById(R.id.maintenance).performClick();
        host.findViewById(R.id.pastBillView).performClick();
        // The side menu only records the started intent, so the activity is built from that intent
        // to run with its extras.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(PastBillActivity.class.getName(), next.getComponent().getClassName());
        PastBillActivity activity = Robolectric.buildActivity(PastBillActivity.class, next).setup().get();
        ListView list = activity.findViewById(R.id.billCheckList);

        // Tomorrow is refused as a future date and two days ago has no bills; neither sets the
        // selected date.
        pick(activity, BillFixture.day(1));
        assertEquals(app.getString(R.string.toast_dateSelect_error), toast());
        pick(activity, BillFixture.day(-2));
        assertEquals(app.getString(R.string.toast_no_pastBill_error), toast());
        assertNull(((PosApplication) app).getPosData().getSelectedDate());

        // Yesterday lists both bills with the second one, the return, at the top, and records the
        // date as selected.
        pick(activity, BillFixture.day(-1));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(BillFixture.day(-1), ((PosApplication) app).getPosData().getSelectedDate());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(second, ((TextView) row.findViewById(R.id.billCheckNo)).getText().toString());
        assertEquals("返品", ((TextView) row.findViewById(R.id.billCheckType)).getText().toString());

        // Position 1 decides which bill opens, not the view passed in: the detail gets the first
        // bill even though row is the view of position 0.
        list.performItemClick(row, 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillDetailActivity.class.getName(), detail.getComponent().getClassName());
        BillDto dto = (BillDto) detail.getSerializableExtra("transitionDto");
        assertEquals(first, dto.getReceiptNo());
        assertEquals(BillFixture.day(-1), dto.getReceiptDate());
    }

    /**
     * Splits a yyyyMMdd string into year, month and day, lowering the month by one because
     * DatePickerDialog counts months from zero, then presses the positive button and runs the main
     * looper so the resulting work finishes.
     */
    private static void pick(PastBillActivity activity, String yyyyMMdd) {
        activity.findViewById(R.id.datePicker).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(Integer.parseInt(yyyyMMdd.substring(0, 4)), Integer.parseInt(yyyyMMdd.substring(4, 6)) - 1,
                Integer.parseInt(yyyyMMdd.substring(6)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The app's toast uses its own layout, so the message is read from its toast_message view.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
    }
}

/*
 * Seeds three bills, uploads them to a ShopServer, then deletes the local bill tables. It then
 * walks the admin support menu to the restore screen, picks the shop's one register and a start
 * date three days back, and follows the progress screen to the confirm screen. PosData must
 * receive register id 10 and a span from that date to today. Only the two bills inside the span
 * must come back, both with sendServer 1.
 */
package jp.co.nordalio.pos.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.co.nordalio.pos.PosApplication;
import jp.co.nordalio.pos.PosData;
import jp.co.nordalio.pos.R;
import stub.server.ShopServer;

/** 会計情報復元 (support menu): register and start date chosen, the bills of that span come back from the server. */
@RunWith(RobolectricTestRunner.class)
public class BillRestoreActivityTest {

    private ShopServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void restoreBillsOfRegisterSinceDate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new ShopServer(0).start();
        BillFixture.openRegister(app);
        BillFixture.server(app, server.getHost());
        // Arguments are date, seq 1, sendServer 1, billType 0, amount, and name; day(-5) lies
        // before the chosen start day(-3), so this bill must not be restored.
        String old = BillFixture.bill(app, BillFixture.day(-5), 1, 1, 0, 330, "ぶどう");
        String first = BillFixture.bill(app, BillFixture.day(-2), 1, 1, 0, 1100, "りんご");
        String second = BillFixture.bill(app, BillFixture.day(-1), 1, 1, 0, 550, "みかん");
        BillFixture.upload(app, server.getBaseUrl(), old, first, second);
        // the terminal was set up again: its bills are gone
        for (String table : new String[]{"t_bill", "t_bill_detail", "t_payment"}) {
            BillFixture.db(app).execSQL("DELETE FROM " + table);
        }
        PosData posData = ((PosApplication) app).getPosData();
        // Admin login is set before the support menu is built.
        posData.setIsAdminLogin(true);

        SupportMenuActivity menu = Robolectric.buildActivity(SupportMenuActivity.class).setup().get();
        ListView menuList = menu.findViewById(R.id.menuListView);
        // Menu row 0 leads to the restore screen.
        menuList.getAdapter().getView(0, null, menuList).findViewById(R.id.menuButton).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(BillRestoreActivity.class.getName(), next.getComponent().getClassName());
        BillRestoreActivity activity = Robolectric.buildActivity(BillRestoreActivity.class, next).setup().get();
        assertEquals(BillFixture.SHOP_CODE, ((TextView) activity.findViewById(R.id.storeCodeTextView)).getText().toString());

        // register from the shop's list, start date three days back
        activity.findViewById(R.id.registerNoTextView).performClick();
        AlertDialog registers = ShadowAlertDialog.getLatestAlertDialog();
        // openRegister inserted a single register, so the list offers exactly one.
        assertEquals(1, registers.getListView().getAdapter().getCount());
        shadowOf(registers).clickOnItem(0);
        assertEquals(BillFixture.REGISTER_NO, ((TextView) activity.findViewById(R.id.registerNoTextView)).getText().toString());
        activity.findViewById(R.id.datePicker).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String from = BillFixture.day(-3);
        // DatePickerDialog months are zero-based, hence the -1 on the month taken from the
        // yyyyMMdd string.
        picker.updateDate(Integer.parseInt(from.substring(0, 4)), Integer.parseInt(from.substring(4, 6)) - 1,
                Integer.parseInt(from.substring(6)));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        activity.findViewById(R.id.okBtn).performClick();
        // The okay button raises a confirmation alert; its positive button starts the restore.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10L, posData.getRegisterId());
        assertEquals(from, posData.getRestoreFromDate());
        assertEquals(BillFixture.day(0), posData.getRestoreToDate());
        Intent progressIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MasterUpdateProgressActivity.class.getName(), progressIntent.getComponent().getClassName());

        // the admin download of the bill tables, then the confirm screen
        MasterUpdateProgressActivity progress = Robolectric.buildActivity(MasterUpdateProgressActivity.class, progressIntent).setup().get();
        Intent confirmIntent = null;
        // The download finishes off the main thread, so the looper is idled and the started
        // activity polled up to 400 times with 50 ms sleeps, about 20 seconds.
        for (int i = 0; i < 400 && confirmIntent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            confirmIntent = shadowOf(progress).getNextStartedActivity();
            if (confirmIntent == null) {
                Thread.sleep(50);
            }
        }
        assertEquals(MasterUpdateConfirmActivity.class.getName(), confirmIntent.getComponent().getClassName());
        MasterUpdateConfirmActivity confirm = Robolectric.buildActivity(MasterUpdateConfirmActivity.class, confirmIntent).setup().get();
        assertEquals("会計データの復元が完了しました", ((TextView) confirm.findViewById(R.id.message)).getText().toString());

        // Two bills come back, from day(-2) and day(-1); the day(-5) bill is outside the span.
        assertEquals(2, BillFixture.count(app, "t_bill"));
        assertEquals(2, BillFixture.count(app, "t_bill_detail"));
        // Restored bills carry sendServer 1.
        assertEquals(1, BillFixture.sendServer(app, first));
        assertEquals(1, BillFixture.sendServer(app, second));
    }
}

/*
 * Stores three local bills, one of which the server already holds with 551 while the device holds
 * 550. It opens the resend screen from support menu row 2, checks the two bills of the day before,
 * resends them and polls for the result dialog. The message must report 2 attempted, 1 sent and
 * name the conflicting receipt. On the server, lost must now be present, other must keep 551, and
 * kept must be absent. Locally, only lost moves to sendServer 3.
 */
package jp.co.nordalio.pos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.nordalio.pos.PosApplication;
import jp.co.nordalio.pos.R;
import stub.server.ShopServer;

/** 会計情報再送信 (support menu): the checked bills go up again; one the server holds otherwise is reported. */
@RunWith(RobolectricTestRunner.class)
public class BillUpdateActivityTest {

    private ShopServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void reSendCheckedBills() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new ShopServer(0).start();
        BillFixture.openRegister(app);
        BillFixture.server(app, server.getHost());
        String lost = BillFixture.bill(app, BillFixture.day(-1), 1, 1, 0, 1100, "りんご");
        String other = BillFixture.bill(app, BillFixture.day(-1), 2, 1, 0, 550, "みかん");
        String kept = BillFixture.bill(app, BillFixture.day(0), 1, 1, 0, 330, "ぶどう");
        // the server already holds one of them with another amount
        BillFixture.db(app).execSQL("UPDATE t_bill SET totalSaleAmount = 551 WHERE receiptNo = ?", new Object[]{other});
        BillFixture.upload(app, server.getBaseUrl(), other);
        BillFixture.db(app).execSQL("UPDATE t_bill SET totalSaleAmount = 550 WHERE receiptNo = ?", new Object[]{other});
        ((PosApplication) app).getPosData().setIsAdminLogin(true);

        SupportMenuActivity menu = Robolectric.buildActivity(SupportMenuActivity.class).setup().get();
        ListView menuList = menu.findViewById(R.id.menuListView);
        menuList.getAdapter().getView(2, null, menuList).findViewById(R.id.menuButton).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(BillUpdateActivity.class.getName(), next.getComponent().getClassName());
        BillUpdateActivity activity = Robolectric.buildActivity(BillUpdateActivity.class, next).setup().get();

        // newest first: kept, other, lost; check the two of the day before and re-send
        ListView list = activity.findViewById(R.id.billUpdateListView);
        assertEquals(3, list.getAdapter().getCount());
        // With newest first, positions 1 and 2 are other and lost; no row view is passed.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 2, 2);
        activity.findViewById(R.id.reServerSendButton).performClick();

        AlertDialog result = null;
        // Resending finishes off the main thread: the loop idles and polls up to 200 times with 50
        // ms sleeps.
        for (int i = 0; i < 200 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The result dialog is told apart from other alerts by its title.
            if (d != null && "再送信結果".equals(String.valueOf(shadowOf(d).getTitle()))) {
                result = d;
            } else {
                Thread.sleep(50);
            }
        }
        assertNotNull("no result dialog", result);
        String message = shadowOf(result).getMessage().toString();
        assertTrue(message, message.contains("【再送信件数：2件】"));
        assertTrue(message, message.contains("1件の会計を送信しました"));
        assertTrue(message, message.contains(other));

        assertNotNull(server.getBill(lost));
        // The server keeps 551, so the resend did not overwrite the differing bill.
        assertEquals(551, server.getBill(other).get("totalSaleAmount").getAsInt());
        assertNull(server.getBill(kept));
        // Only the bill actually sent changes to 3; the conflicting and unchecked bills stay at 1.
        assertEquals(3, BillFixture.sendServer(app, lost));
        assertEquals(1, BillFixture.sendServer(app, other));
        assertEquals(1, BillFixture.sendServer(app, kept));
    }
}

package jp.co.nordalio.pos.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.app.IntentService;
import android.content.Intent;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

import com.androidquery.callback.AbstractAjaxCallback;

import jp.co.nordalio.pos.PosFixture;
import jp.co.nordalio.pos.R;

/** A business day driven through the app's screens: cash sales, their upload, the side menu. */
final class SalesDay {

    private SalesDay() {
    }

    /** Scans the products on the product screen and pays them with 1,000 yen cash; returns the subtotal screen once the receipt is printed. */
    static Activity sell(PosFixture f, Activity product, String... jans) {
        int printed = f.printed().length();
        for (String jan : jans) {
            PosFixture.scan(product, jan);
        }
        PosFixture.click(product, R.id.billButton);
        Activity subtotal = PosFixture.next(product, null);
        ListView payments = subtotal.findViewById(R.id.paymentType);
        payments.getChildAt(0).findViewById(R.id.money).performClick();
        PosFixture.keys(subtotal, "1000\n");
        PosFixture.waitFor(() -> f.printed().length() > printed, "the receipt");
        return subtotal;
    }

    /**
     * Runs the upload services the app started, each on a worker thread as the system runs an
     * IntentService, while the main looper delivers the server's answers.
     */
    @SuppressWarnings("unchecked")
    static void upload() throws Exception {
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Class<?> c = Class.forName(i.getComponent().getClassName());
            if (!IntentService.class.isAssignableFrom(c)) {
                continue;
            }
            IntentService service = Robolectric.buildService((Class<? extends IntentService>) c, i).create().get();
            Intent intent = i;
            Thread worker = new Thread(() -> {
                try {
                    handle.invoke(service, intent);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            });
            worker.start();
            // the service only starts its request: wait for the answer, then let the main looper deliver it
            PosFixture.waitFor(() -> !worker.isAlive() && answered(), "the upload of " + c.getSimpleName());
            PosFixture.idle();
            service.onDestroy();
        }
    }

    /** Whether every request the app's AQuery has started is answered: its network pool runs none and holds none. */
    private static boolean answered() {
        try {
            Field pool = AbstractAjaxCallback.class.getDeclaredField("fetchExe");
            pool.setAccessible(true);
            ThreadPoolExecutor net = (ThreadPoolExecutor) pool.get(null);
            return net == null || (net.getActiveCount() == 0 && net.getQueue().isEmpty());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * BillFixture's opened register with its opening's register money (the change fund, sent) and
     * the cash payment master (cashType 2), as the opening and the master download leave them.
     */
    static void openedWithCash(Context ctx, int changeFund) throws Exception {
        BillFixture.openRegister(ctx);
        BillFixture.db(ctx).execSQL("INSERT INTO m_payment (paymentId, paymentName, paymentTypeId, paymentChangeType, cashType, sortNo, delFlg)"
                + " VALUES (1, '現金', 1, 2, 2, 1, 0)");
        BillFixture.db(ctx).execSQL("INSERT INTO t_register_money (stateType, amount, diffAmount, registerDatetime, registerUser, registerId,"
                + " registerNo, shopId, shopCode, shopName, shopOpenDate, adjustmentId, sendServer) VALUES (1, ?, 0, ?, '100', 10, ?, 1, ?, 'テスト店', ?, 0, 1)",
                new Object[]{changeFund, System.currentTimeMillis(), BillFixture.REGISTER_NO, BillFixture.SHOP_CODE, BillFixture.day(0)});
    }

    /** The first column of the first row of a query, or null. */
    static String value(Context ctx, String sql, String... args) {
        try (Cursor c = BillFixture.db(ctx).rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Opens an item of the side menu of a screen and returns the screen it starts. */
    static Activity menu(Activity from, int item, Class<? extends Activity> screen) {
        PosFixture.click(from, R.id.maintenance);
        PosFixture.click(from, item);
        return PosFixture.next(from, screen);
    }
}

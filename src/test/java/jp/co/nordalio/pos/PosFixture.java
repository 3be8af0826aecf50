package jp.co.nordalio.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import jp.co.nordalio.pos.activity.ConnectionInfoActivity;
import jp.co.nordalio.pos.activity.MainActivity;
import jp.co.nordalio.pos.activity.MasterUpdateConfirmActivity;
import jp.co.nordalio.pos.activity.MasterUpdateProgressActivity;
import jp.co.nordalio.pos.activity.ProductActivity;
import jp.co.nordalio.pos.activity.StartServiceActivity;
import jp.co.nordalio.pos.activity.StartupActivity;
import jp.co.nordalio.pos.common.AppConfig;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.util.PrefUtil;
import jp.co.nordalio.pos.service.VersionCheckService;
import stub.server.ShopServer;

/**
 * The day's start, run through the app's own screens against the shop-server stand-in
 * (stub.server.ShopServer on 127.0.0.1) and the printer stand-ins (file of pos.printer.out):
 * connection setting, first setup and master download, opening the register, staff login.
 * Each step starts from the screen the one before it opened. Tests reuse it:
 * <pre>
 *   PosFixture f = PosFixture.start();   // in @Before;  f.stop() in @After
 *   Activity product = f.toProductScreen();
 * </pre>
 */
public final class PosFixture {

    public static final String SHOP_CODE = "000001";
    public static final String REGISTER_NO = "001";
    public static final String EMPLOYEE_CODE = "0001";
    public static final String PASSWORD = "1111";
    public static final String MAC = "0123456789AB";

    public final Context context = RuntimeEnvironment.getApplication();
    public final ShopServer server;
    public final File printerOut;

    private PosFixture() throws IOException {
        server = new ShopServer(0).start();
        // The system's part in StartServiceActivity.bindService: the app's version check service.
        VersionCheckService versionCheck = Robolectric.buildService(VersionCheckService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, VersionCheckService.class), versionCheck.onBind(null));
        printerOut = File.createTempFile("receipt", ".txt");
        System.setProperty("pos.printer.out", printerOut.getPath());
        // The app keeps the server host of the previous test in a static field.
        AppConfig.initServerHost(context);
    }

    public static PosFixture start() throws IOException {
        return new PosFixture();
    }

    public void stop() {
        server.stop();
        System.clearProperty("pos.printer.out");
        printerOut.delete();
    }

    // ---- the jobs, each from the screen the one before opened ----

    /** The launcher on a new install: MainActivity routes to the connection screen. */
    public Activity launcher() {
        return next(launch(new Intent(context, MainActivity.class)), ConnectionInfoActivity.class);
    }

    /** Connection screen: types the host and presses 接続確認; waits for the server's answer (the 登録 button or a toast). */
    public void checkConnection(Activity conn, String host) {
        text(conn, R.id.connectionServerPointEditText, host);
        ShadowToast.reset();
        click(conn, R.id.connectionConfirmBtn);
        waitFor(() -> conn.findViewById(R.id.registerBtn).isEnabled() || lastToast() != null, "the server check");
    }

    /** Connection screen: checks the stand-in's host, registers it; returns the screen MainActivity then routes to. */
    public Activity connect(Activity conn) {
        checkConnection(conn, server.getHost());
        click(conn, R.id.registerBtn);
        return next(next(conn, MainActivity.class), null);
    }

    /** First setup (MasterUpdateActivity): shop code, register no and MAC on the ten-key, ENTER; waits for the server's check (OK enabled or a toast). */
    public void setup(Activity masterUpdate, String shopCode) {
        click(masterUpdate, R.id.storeCodeTextView);
        keys(masterUpdate, "C" + shopCode);
        click(masterUpdate, R.id.registerNoTextView);
        keys(masterUpdate, "C" + REGISTER_NO);
        text(masterUpdate, R.id.macAddressTextView, MAC);
        ShadowToast.reset();
        keys(masterUpdate, "\n");
        waitFor(() -> masterUpdate.findViewById(R.id.okBtn).isEnabled() || lastToast() != null, "the register check");
    }

    /** Waits for the master download of a progress screen and returns the confirm screen it opens. */
    public Activity download(Activity progress) {
        assertEquals(MasterUpdateProgressActivity.class, progress.getClass());
        Activity[] confirm = new Activity[1];
        waitFor(() -> (confirm[0] = peekNext(progress)) != null, "the master download");
        assertEquals(MasterUpdateConfirmActivity.class, confirm[0].getClass());
        return confirm[0];
    }

    /** From the launcher on a new install to the first master download's confirm screen. */
    public Activity install() {
        Activity setup = connect(launcher());
        setup(setup, SHOP_CODE);
        click(setup, R.id.okBtn);
        return download(next(setup, MasterUpdateProgressActivity.class));
    }

    /** After install(): the confirm screen's back button leads through StartupActivity to the opening screen. */
    public Activity toStartService() {
        Activity startup = next(pressBack(install()), StartupActivity.class);
        return next(startup, StartServiceActivity.class);
    }

    /**
     * Opening (StartServiceActivity): staff code, password and change fund on the ten-key (the date
     * as the screen shows it: today), ENTER. When it opens, the version check answers and the
     * screen goes to the master update; returns that screen, or null when it stays (a toast says why).
     */
    public Activity open(Activity startService, String employee, String password, String change) {
        click(startService, R.id.employee);
        keys(startService, "C" + employee);
        click(startService, R.id.passText);
        keys(startService, "C" + password);
        click(startService, R.id.changeSum);
        keys(startService, "C" + change);
        ShadowToast.reset();
        keys(startService, "\n");
        Activity[] next = new Activity[1];
        waitFor(() -> (next[0] = peekNext(startService)) != null || lastToast() != null, "the opening");
        return next[0];
    }

    /** From a new install to the login screen of an opened register (the opening's uploads run). */
    public Activity toStartup() {
        Activity confirm = download(open(toStartService(), EMPLOYEE_CODE, PASSWORD, "T"));
        click(confirm, R.id.nextBtn);
        runServices();
        return next(confirm, StartupActivity.class);
    }

    /** Staff login (StartupActivity): code and password on the ten-key, ENTER. Returns the screen it opens, or null. */
    public Activity login(Activity startup, String employee, String password) {
        click(startup, R.id.employee);
        keys(startup, "C" + employee);
        click(startup, R.id.passText);
        keys(startup, "C" + password);
        ShadowToast.reset();
        keys(startup, "\n");
        return peekNext(startup);
    }

    /** The whole morning from a new install: connection, setup, download, opening, login; returns the product screen. */
    public Activity toProductScreen() {
        Activity product = login(toStartup(), EMPLOYEE_CODE, PASSWORD);
        assertEquals(ProductActivity.class, product.getClass());
        return product;
    }

    /** Product screen → 小計 → SubtotalActivity. */
    public static Activity subtotal(Activity product) {
        click(product, R.id.billButton);
        return next(product, null);
    }

    /** Subtotal screen: taps the amount of the payment row of this name and keys the amount (not ENTER). */
    public static void tender(Activity subtotal, String paymentTypeName, String amount) {
        ListView rows = subtotal.findViewById(R.id.paymentType);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (paymentTypeName.equals(textOf(row, R.id.paymentTypeName))) {
                row.findViewById(R.id.money).performClick();
                idle();
                keys(subtotal, amount);
                return;
            }
        }
        throw new AssertionError("no payment row " + paymentTypeName);
    }

    /**
     * Runs the upload services the app started (Robolectric records startService but runs
     * nothing): each IntentService's onHandleIntent on a worker thread with a looper, as the
     * system does, while the main looper goes on (their HTTP answers come back through it).
     */
    @SuppressWarnings("unchecked")
    public void runServices() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Class<?> c;
            try {
                c = Class.forName(i.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            if (!IntentService.class.isAssignableFrom(c)) {
                continue; // a bound service (the version check)
            }
            IntentService service = Robolectric.buildService((Class<? extends IntentService>) c, i).create().get();
            Intent intent = i;
            Throwable[] failed = new Throwable[1];
            Thread worker = new Thread(() -> {
                Looper.prepare();
                try {
                    Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(service, intent);
                } catch (Throwable e) {
                    failed[0] = e;
                }
            }, "IntentService[" + c.getSimpleName() + "]");
            worker.start();
            waitFor(() -> !worker.isAlive(), c.getSimpleName());
            service.onDestroy();
            if (failed[0] != null) {
                throw new AssertionError(c.getSimpleName(), failed[0]);
            }
        }
    }

    // ---- driving screens ----

    /** Builds, shows and idles an activity of the intent's class. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches the screen the activity started last; asserts its class when given. */
    public static Activity next(Activity from, Class<? extends Activity> expected) {
        idle();
        Intent intent = startedScreen(from);
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        if (expected != null) {
            assertEquals(expected.getName(), intent.getComponent().getClassName());
        }
        return launch(intent);
    }

    private static Activity peekNext(Activity from) {
        Intent intent = startedScreen(from);
        return intent == null ? null : launch(intent);
    }

    /** The next screen of the app the activity started (intents to the system, e.g. the permission request, are passed over). */
    private static Intent startedScreen(Activity from) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Presses the back image that PosActivity.addPublicBackBtn puts on a screen. */
    public static Activity pressBack(Activity a) {
        View back = find(a.getWindow().getDecorView(), R.drawable.back);
        assertNotNull("no back button", back);
        back.performClick();
        idle();
        return a;
    }

    private static View find(View v, int backgroundRes) {
        if (v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() == backgroundRes) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), backgroundRes);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (background threads and HTTP answer meanwhile), at most 20 s. */
    public static void waitFor(BooleanSupplier done, String what) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        assertTrue(a.getResources().getResourceEntryName(id) + " is disabled", v.isEnabled());
        v.performClick();
        idle();
    }

    public static void text(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    public static String textOf(Activity a, int id) {
        return textOf(a.getWindow().getDecorView(), id);
    }

    public static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the last toast shown (the app's DsToast puts it in R.id.toast_message), or null. */
    public static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        View v = t.getView();
        return v != null && v.findViewById(R.id.toast_message) != null ? textOf(v, R.id.toast_message) : ShadowToast.getTextOfLatestToast();
    }

    /** Presses the positive button of the alert dialog on screen. */
    public static void dialogOk() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", d);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static final int[] DIGITS = {R.id.no0Btn, R.id.no1Btn, R.id.no2Btn, R.id.no3Btn, R.id.no4Btn,
            R.id.no5Btn, R.id.no6Btn, R.id.no7Btn, R.id.no8Btn, R.id.no9Btn};

    /** Presses the ten-key of the screen: digits, '\n' confirm, 'C' clear, 'B' back space, 'T' the thousand key, '%' the percent key. */
    public static void keys(Activity a, String s) {
        keys(a.getWindow().getDecorView(), s);
    }

    public static void keys(View root, String s) {
        for (char c : s.toCharArray()) {
            int id = c == '\n' ? R.id.noConfirmBtn : c == 'C' ? R.id.noClearBtn : c == 'B' ? R.id.noBackSpaceBtn
                    : c == 'T' ? R.id.noThousandBtn : c == '%' ? R.id.noPersentBtn : DIGITS[c - '0'];
            View key = root.findViewById(id);
            assertNotNull("no ten-key on the screen", key);
            key.performClick();
            idle();
        }
    }

    /** A barcode read by the scanner: the keyboard wedge types it into the header's input and presses ENTER. */
    public static void scan(Activity a, String code) {
        EditText input = a.findViewById(R.id.input);
        input.setText(code);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    /** Sets a preference as the settings screen (PrefSettingActivity) stores it. */
    public void pref(PrefKey key, Object value) {
        PrefUtil.setPrefValue(PreferenceManager.getDefaultSharedPreferences(context), key, String.valueOf(value));
    }

    // ---- reading the app's state ----

    public String pref(PrefKey key) {
        return PrefUtil.getPrefValue(PreferenceManager.getDefaultSharedPreferences(context), key);
    }

    public SQLiteDatabase db() {
        return new DatabaseHelper(context).getWritableDatabase();
    }

    /** The first column of the first row of a query, or null. */
    public String value(String sql, String... args) {
        try (Cursor c = db().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public int count(String table) {
        return Integer.parseInt(value("SELECT COUNT(*) FROM " + table));
    }

    public String printed() {
        try {
            return new String(Files.readAllBytes(printerOut.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}

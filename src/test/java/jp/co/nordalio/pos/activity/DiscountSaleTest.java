/*
 * Runs whole sales through the product screen, the subtotal screen and the discount, point,
 * seller, tax-rate and coupon screens. Each transition is followed by taking the screen's next
 * started Intent and building that activity from it. The rows written to t_bill, t_payment,
 * t_discount, t_detail_discount and t_coupon are then checked with raw SQL. setUp seeds string
 * preferences and one each of shop, employee, register, division, product and cash payment, plus
 * two discount names. It also makes that employee the register employee in PosApplication's data.
 * The static helpers here (keys, text, scan, popup, start, next) are also used by
 * DiscountRulesTest. couponSale adds a local ShopServer and runs BillingService's upload on its
 * own thread.
 */
package jp.co.nordalio.pos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.nordalio.pos.PosApplication;
import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.EmployeeDto;
import jp.co.nordalio.pos.activity.dto.ProductDto;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.AppConfig;
import jp.co.nordalio.pos.entity.MEmployee;
import jp.co.nordalio.pos.entity.MServer;
import jp.co.nordalio.pos.service.BillingService;
import jp.co.nordalio.pos.model.CustomerModel;
import stub.server.ShopServer;

/**
 * 商品値引・小計値引・ポイント利用・税率変更・クーポンを使った会計。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class DiscountSaleTest {

    /**
     * The code of the only product in m_product (1000 yen, taxType 2), scanned in every sale.
     */
    static final String JAN = "4901234567894";

    Context context;
    SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The current day in yyyyMMdd, the same format START_SERVICE_DATE is stored in below.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("FIRST_STARTUP", "false").putString("SHOP_ID", "1").putString("SHOP_CODE", "00002").putString("REGISTER_NO", "1").putString("START_SERVICE_DATE", today)
                .putString("TAX_RATE", "10").putString("ROUND_OPT", "4").putString("SELLER_SELECT", "false")
                .commit();
        DatabaseHelper helper = new DatabaseHelper(context);
        db = helper.getWritableDatabase();
        long now = System.currentTimeMillis();
        db.execSQL("insert into m_shop (shopId, shopCode, shopName, delFlg, sellerFlg) values (1, '00002', 'テスト店', 0, 0)");
        db.execSQL("insert into m_employee (employeeId, employeeCode, employeeName, receiptDispName, password, admin, registerType, delFlg) values (1, '0001', '山田', '山田', '0001', 0, 1, 0)");
        // Marks service as started now for register 1 by employee 0001.
        db.execSQL("insert into t_start_service (shopCode, registerNo, employeeCode, employeeName, startDatetime) values ('00002', '1', '0001', '山田', ?)", new Object[] {now});
        db.execSQL("insert into m_register (registerId, shopId, registerNo, delFlg) values (1, 1, '1', 0)");
        db.execSQL("insert into m_division (divisionId, divisionName, salesFlg, delFlg) values (1, '衣料', 1, 0)");
        db.execSQL("insert into m_product (productId, janCode, productName, sellingPrice, taxType, divisionId, discountType, exPointTargetType, delFlg) values (1, ?, 'シャツ', 1000, 2, 1, 1, 1, 0)", new Object[] {JAN});
        db.execSQL("insert into m_payment_type (paymentTypeId, paymentTypeName, sortNo, delFlg) values (1, '現金', 1, 0)");
        db.execSQL("insert into m_payment (paymentId, paymentName, paymentTypeId, paymentChangeType, cashType, sortNo, delFlg) values (1, '現金', 1, 1, 1, 1, 0)");
        db.execSQL("insert into m_discount (discountId, discountName, delFlg) values (1, 'お客様値引', 0)");
        db.execSQL("insert into m_discount (discountId, discountName, delFlg) values (2, '社員値引', 0)");
        // Reads the employee row back through the DAO. get(0) relies on it being the only row at
        // this point.
        MEmployee employee = helper.getDao(MEmployee.class).queryForAll().get(0);
        ((PosApplication) context).getPosData().setRegisterEmployee(new EmployeeDto(employee));
    }

    /** 商品値引：単価をタップして10%引き、会計の合計と値引明細に反映される。 */
    @Test
    public void lineDiscountSale() throws Exception {
        Activity product = start(new Intent(context, ProductActivity.class));
        scan(product, JAN);
        ListView list = product.findViewById(R.id.purchaseListView);
        // Tapping the line's unit price opens DiscountActivity.
        list.getChildAt(0).findViewById(R.id.unit_price).performClick();
        Activity discount = next(product);
        assertEquals(DiscountActivity.class, discount.getClass());
        discount.findViewById(R.id.no1Btn).performClick();
        discount.findViewById(R.id.no0Btn).performClick();
        // 1 and 0, then percent: 10% of 1000 is 100, so the unit price shows ¥900.
        discount.findViewById(R.id.noPersentBtn).performClick();
        product = next(discount);
        assertEquals(ProductActivity.class, product.getClass());
        list = product.findViewById(R.id.purchaseListView);
        assertEquals("¥900", text(list.getChildAt(0), R.id.unit_price));

        Activity subtotal = pay(product);
        // 900 without tax plus 10% tax (90) gives 990. t_detail_discount keeps 100 as the yen
        // result and 10 as the typed percentage.
        assertEquals(900, bill("totalSaleAmount") - bill("taxAmount"));
        assertEquals(990, bill("totalSaleAmount"));
        assertEquals("100", query("select calcResultAmount from t_detail_discount"));
        assertEquals("10", query("select amount from t_detail_discount"));
    }

    /** 小計値引：小計画面の値引額から200円引き、外税の税額は値引後の額から計算される。販売員も選び直す。 */
    @Test
    public void subtotalDiscountSale() throws Exception {
        // An empty ProductDto means a sale without a member.
        Activity subtotal = toSubtotal(new ProductDto());
        subtotal.findViewById(R.id.subTotalDiscountText).performClick();
        Activity discount = next(subtotal);
        assertEquals(SubtotalDiscountActivity.class, discount.getClass());
        // 2 and 00, then confirm, gives 200 yen off the subtotal.
        keys(discount, R.id.no2Btn, R.id.no00Btn, R.id.noConfirmBtn);
        subtotal = next(discount);
        assertEquals("-200", text(subtotal, R.id.subTotalDiscountText));
        // 販売員を社員コードで選ぶ
        db.execSQL("insert into m_employee (employeeId, employeeCode, employeeName, receiptDispName, password, admin, registerType, delFlg) values (2, '0002', '佐藤', '佐藤', '0002', 0, 1, 0)");
        // The seller is chosen by typing employee code 0002 on the popup's ten-key. The new row is
        // inserted just before, while the subtotal screen is already open.
        subtotal.findViewById(R.id.sellerLinearLayout).performClick();
        keys(popup(), R.id.no0Btn, R.id.no0Btn, R.id.no0Btn, R.id.no2Btn, R.id.noConfirmBtn);
        assertEquals("佐藤", text(subtotal, R.id.sellerTextView));
        payCash(subtotal, 0);
        assertEquals(880, bill("totalSaleAmount"));
        // 1000 - 200 = 800, and 10% tax on that is 80, giving a total of 880.
        assertEquals(80, bill("taxAmount"));
        assertEquals("200", query("select calcResultAmount from t_discount"));
        assertEquals("お客様値引", query("select discountName from t_discount"));
        assertEquals("佐藤", query("select seller from t_bill"));
    }

    /** ポイント利用：会員の300ポイントを使い、残りを現金で払う。 */
    @Test
    public void pointSale() throws Exception {
        // These are stored as strings, so "true" and the numbers are text, as prefs writes every
        // value.
        prefs("CUSTOMER_MANAGEMENT", "true", "POINT_USE_FLG", "true", "APPLY_UNIT_PRICE", "1", "USEABLE_POINT_EACH", "100");
        Activity subtotal = toSubtotal(member());
        subtotal.findViewById(R.id.usePointTextView).performClick();
        Activity point = next(subtotal);
        assertEquals(PointDiscountActivity.class, point.getClass());
        // 500 is all of member()'s points: below the 1100 total and already a multiple of 100.
        assertEquals("500", text(point, R.id.usablePointTextView));
        keys(point, R.id.no3Btn, R.id.no00Btn, R.id.noConfirmBtn);
        subtotal = next(point);
        assertEquals("300", text(subtotal, R.id.usePointTextView));
        payCash(subtotal, 0);
        // 1100 - 300 points leaves 800. The 300 points count as 300 yen, and the remaining 800 is
        // paid in cash.
        assertEquals(800, bill("totalSaleAmount"));
        assertEquals(300, bill("usePoint"));
        assertEquals(300, bill("pointUseAmount"));
        assertEquals("800", query("select sum(amount) from t_payment"));
    }

    /** 税率変更：返品モードで商品登録前に8%を選ぶと、この会計は8%で計算され、会計後は標準税率に戻る。 */
    @Test
    public void taxRateChangeReturn() throws Exception {
        // Two tax rates, 8 and 10, that the tax-rate popup lists.
        db.execSQL("insert into m_sales_tax (id, startDate, taxRate, roundOpt, delFlg) values (1, 1396278000000, 8, 4, 0)");
        db.execSQL("insert into m_sales_tax (id, startDate, taxRate, roundOpt, delFlg) values (2, 1569855600000, 10, 4, 0)");
        Activity product = start(new Intent(context, ProductActivity.class));
        product.findViewById(R.id.modeButton).performClick();
        product.findViewById(R.id.taxRateChangeBtn).performClick();
        View popup = popup();
        ListView rates = popup.findViewById(R.id.taxRateList);
        // The second row of the list, which the assert below shows is 8. popup() has already laid
        // the list out, so getChildAt returns the row.
        rates.getChildAt(1).performClick();
        popup.findViewById(R.id.okButton).performClick();
        assertEquals("8", text(product, R.id.taxRateChangeTxt));
        scan(product, JAN);
        pay(product);
        assertEquals(8, bill("taxRate"));
        // 1000 + 8% = 1080, with 80 tax.
        assertEquals(1080, bill("totalSaleAmount"));
        assertEquals(80, bill("taxAmount"));
        // The change applies to this sale only; the TAX_RATE preference stays "10".
        assertEquals("10", PreferenceManager.getDefaultSharedPreferences(context).getString("TAX_RATE", null));
    }

    /**
     * クーポン：会員の会計でクーポン行からコードを読み、店舗サーバーで利用履歴を確かめて値引額を差し引いて払う。
     * 使ったクーポンは会計と一緒にサーバーへ送られ、同じ会員の次の会計では使えない。
     */
    @Test
    public void couponSale() throws Exception {
        // Stopped in finally, so a failing assert does not leave the server running.
        ShopServer server = new ShopServer(0).start();
        try {
            MServer row = new MServer();
            row.setServerHost(server.getHost());
            row.setRegisterDatetime(new Date());
            new DatabaseHelper(context).getDao(MServer.class).create(row);
            // Called after the MServer row is saved, so that initServerHost can read the new host.
            AppConfig.initServerHost(context);
            prefs("COUPON_USE_FLG", "true");
            // One day in milliseconds. The coupon is valid from ten days before now to ten days
            // after: 100 yen off a minimum of 500, with limitFlg 1.
            long day = 24L * 60 * 60 * 1000;
            db.execSQL("insert into m_coupon (couponId, couponCode, couponName, couponType, price, couponMinimumAmount, startDate, endDate, limitFlg, delFlg) values (5, '1234', '100円引き', 1, 100, 500, ?, ?, 1, 0)",
                    new Object[] {System.currentTimeMillis() - 10 * day, System.currentTimeMillis() + 10 * day});

            Activity subtotal = scanCoupon(toSubtotal(member()), "1234");
            View popup = popup();
            // The coupon name appears only after the shop server has answered, so the test polls
            // for it.
            waitFor(() -> "100円引き".equals(text(popup, R.id.couponNameTextView)));
            popup.findViewById(R.id.okButton).performClick();
            // Row 0 is the one tapped for the coupon, so the exact cash payment goes through row
            // 1. 1100 - 100 leaves 1000 paid.
            payCash(subtotal, 1);
            assertEquals("1000", query("select sum(amount) from t_payment"));
            assertEquals("1234", query("select couponNo from t_coupon"));
            assertEquals("100", query("select discountAmount from t_coupon"));

            // 会計の送信（BillingService）でクーポンもサーバーへ
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            while (!service.getComponent().getClassName().equals(BillingService.class.getName())) {
                service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            }
            BillingService billing = Robolectric.buildService(BillingService.class, service).create().get();
            // onHandleIntent is called through reflection, on a separate thread. This lets waitFor
            // keep idling the main looper and polling the server while the upload runs.
            Method handle = BillingService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            // Needed because service is reassigned in the loop, so the lambda cannot capture it
            // directly.
            Intent upload = service;
            Thread thread = new Thread(() -> {
                try {
                    handle.invoke(billing, upload);
                } catch (ReflectiveOperationException e) {
                    // An exception thrown on this thread does not reach the test. A failed call
                    // shows up as waitFor timing out.
                    throw new IllegalStateException(e);
                }
            });
            thread.start();
            waitFor(() -> !server.getBills().isEmpty());
            assertEquals("1234", server.getBills().get(0).getAsJsonArray("couponList").get(0).getAsJsonObject().get("couponNo").getAsString());

            // The same member and code are used again. The server now refuses the coupon, and the
            // alert's title is checked.
            scanCoupon(toSubtotal(member()), "1234");
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(context.getString(R.string.coupon_use_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            server.stop();
        }
    }

    /**
     * Opens the product screen with the given DTO (member or not), scans JAN, presses the bill
     * button and returns the subtotal screen that was started.
     */
    Activity toSubtotal(ProductDto dto) throws Exception {
        Activity product = start(new Intent(context, ProductActivity.class).putExtra("transitionDto", dto));
        scan(product, JAN);
        product.findViewById(R.id.billButton).performClick();
        return next(product);
    }

    /** 小計画面のクーポン行をタップし、ポップアップのテンキーでコードを入力する。 */
    static Activity scanCoupon(Activity subtotal, String code) {
        ListView payments = subtotal.findViewById(R.id.paymentType);
        payments.getChildAt(0).findViewById(R.id.money).performClick();
        View popup = popup();
        // c - '0' uses the character as an index into TENKEY, so the code must contain digits
        // only.
        for (char c : code.toCharArray()) {
            popup.findViewById(TENKEY[c - '0']).performClick();
        }
        popup.findViewById(R.id.noConfirmBtn).performClick();
        return subtotal;
    }

    /**
     * The index of each entry is the digit it types.
     */
    static final int[] TENKEY = {R.id.no0Btn, R.id.no1Btn, R.id.no2Btn, R.id.no3Btn, R.id.no4Btn, R.id.no5Btn,
            R.id.no6Btn, R.id.no7Btn, R.id.no8Btn, R.id.no9Btn};

    /** サーバーの応答を待つ（最大10秒）。 */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Idles the main looper before each check, so that callbacks posted by a server reply run.
        // After the last try, it idles once more and asserts.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** 商品画面から小計画面へ進み、現金で合計ちょうどを預かって会計する。 */
    Activity pay(Activity product) throws Exception {
        // The tests that call this never change the payment, so the exact amount is paid in cash
        // on row 0.
        product.findViewById(R.id.billButton).performClick();
        Activity subtotal = next(product);
        assertEquals(SubtotalActivity.class, subtotal.getClass());
        return payCash(subtotal, 0);
    }

    static Activity payCash(Activity subtotal, int row) {
        ListView payments = subtotal.findViewById(R.id.paymentType);
        // justButton fills in exactly the amount due on that row. Confirm then settles the sale.
        payments.getChildAt(row).findViewById(R.id.justButton).performClick();
        subtotal.findViewById(R.id.noConfirmBtn).performClick();
        ShadowLooper.idleMainLooper();
        return subtotal;
    }

    static void keys(Activity activity, int... ids) {
        // Clicks on the window's whole view tree, so keys in the activity's own layout are found.
        keys(activity.getWindow().getDecorView(), ids);
    }

    static void keys(View view, int... ids) {
        for (int id : ids) {
            // Every id is clicked in order before the single idle below, so work posted by a key
            // runs only after the last key.
            view.findViewById(id).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    /** 表示中のポップアップの中身（一覧の行を作るためにレイアウトする）。 */
    static View popup() {
        // Measured with an exact width of 1280 and at most 800 high, the screen size in the
        // @Config qualifiers (mdpi, so dp equals px). Without layout, the popup's ListView has no
        // child rows.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        return content;
    }

    static ProductDto member() {
        // A member card with 500 points and point use allowed, as used by pointSale and
        // couponSale.
        CustomerModel customer = new CustomerModel();
        customer.setCardNo("1000000001");
        customer.setPoint(500);
        customer.setUsePointFlg(true);
        ProductDto dto = new ProductDto();
        dto.setCustomerModel(customer);
        return dto;
    }

    void prefs(String... kv) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (int i = 0; i < kv.length; i += 2) {
            editor.putString(kv[i], kv[i + 1]);
        }
        editor.commit();
    }

    int bill(String column) {
        // Reads the column from the first t_bill row. If there is no row, query returns null and
        // parseInt throws NumberFormatException.
        return Integer.parseInt(query("select " + column + " from t_bill"));
    }

    String query(String sql) {
        Cursor c = db.rawQuery(sql, null);
        try {
            // Returns the first column of the first row, or null when nothing matches. The cursor
            // is closed either way.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static Activity next(Activity activity) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The message names the screen that failed to start a next one.
        assertNotNull("no next screen from " + activity.getClass().getSimpleName(), intent);
        return start(intent);
    }

    static void scan(Activity activity, String code) {
        EditText input = activity.findViewById(R.id.input);
        // Types the code, then sends ENTER down and up as the scanner would. The final idle lets
        // the lookup this triggers run.
        input.setText(code);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
    }
}

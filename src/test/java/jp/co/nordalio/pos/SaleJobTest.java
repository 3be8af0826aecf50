/*
 * Drives one cash sale through the app under Robolectric and checks every place it lands: the
 * on-screen totals, the local tables t_bill, t_bill_detail, t_payment and t_detail_tax, the
 * receipt text read back through f.printed(), and the fixture server's copy once the upload
 * services run. setUp gives each test a fresh PosFixture with the SII printer type, and tearDown
 * stops it. The second test seeds the server first so that the upload hits a receipt number clash.
 */
package jp.co.nordalio.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import jp.co.nordalio.pos.activity.ProductActivity;
import jp.co.nordalio.pos.activity.SubtotalActivity;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.printer.PrinterType;

/** 商品登録（JANスキャン）→ 小計 → 現金で会計 → レシート印刷 → 会計の店舗サーバーへの送信。 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class SaleJobTest {

    static final String ONIGIRI = "4901000000013"; // おにぎり 鮭 ¥150 税込・軽減税率8%
    static final String PEN = "4901000000075"; // ボールペン 黒 ¥110 税込・標準税率10%

    PosFixture f;

    @Before
    public void setUp() throws Exception {
        f = PosFixture.start();
        // 設定画面のレシートプリンタ：SII（スタンドインが印字内容を pos.printer.out に書く）
        f.pref(PrefKey.PRINTER_TYPE, PrinterType.SII.getValue());
    }

    @After
    public void tearDown() {
        f.stop();
    }

    @Test
    public void saleByJanPaidInCashPrintedAndUploaded() {
        Activity product = f.toProductScreen();
        PosFixture.scan(product, ONIGIRI);
        PosFixture.scan(product, PEN);
        // 内税商品の税抜単価はマスタ（m_product_unit_price）にあり、マスタの再更新を求めるアラートは出ない
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains("マスタを再更新"));
        }
        ListView lines = product.findViewById(R.id.purchaseListView);
        // Pressing plus on the first line, the rice ball, raises it to 2, so the cart is 2 × 150 +
        // 110 = 410 yen in 3 items.
        lines.getChildAt(0).findViewById(R.id.plus).performClick();
        PosFixture.idle();
        assertEquals("3点", PosFixture.textOf(product, R.id.totalNumTextView));
        assertEquals("¥410", PosFixture.textOf(product, R.id.totalWithTaxTextView));
        // 内税：300円の8% 22円（切り捨て）＋ 110円の10% 10円
        assertEquals("¥32", PosFixture.textOf(product, R.id.totalWithOutTaxTextView));

        Activity subtotal = PosFixture.subtotal(product);
        assertEquals(SubtotalActivity.class, subtotal.getClass());
        // 小計の[戻る]：買物はそのままで商品画面に戻る
        PosFixture.click(subtotal, R.id.backBtn);
        // The back button opens a new ProductActivity, so the variable is rebound before checking
        // that the 3 items survived.
        product = PosFixture.next(subtotal, ProductActivity.class);
        assertEquals("3点", PosFixture.textOf(product, R.id.totalNumTextView));
        subtotal = PosFixture.subtotal(product);
        // 400 is 10 yen short of 410, so confirming shows the shortage alert and writes no bill,
        // which the row count of t_bill checks after the alert is dismissed.
        PosFixture.tender(subtotal, "現金", "400");
        PosFixture.keys(subtotal, "\n");
        assertEquals(f.context.getString(R.string.toast_totalKeep_shortage_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        PosFixture.dialogOk();
        assertEquals(0, f.count("t_bill"));

        // Tendering 1000 against 410 completes the sale with 590 change; t_bill_detail then has
        // one row per product, 2, although 3 items were sold.
        PosFixture.tender(subtotal, "現金", "C1000");
        PosFixture.keys(subtotal, "\n");
        assertEquals("590", PosFixture.textOf(subtotal, R.id.change));
        String receiptNo = f.value("SELECT receiptNo FROM t_bill");
        assertEquals(22, receiptNo.length());
        // The first bill's number is the service start date followed by the fixed groups 000001,
        // 001 and 00001, 22 characters in all; uploadConflictMarksTheBill builds the same number.
        assertEquals(f.pref(PrefKey.START_SERVICE_DATE) + "000001" + "001" + "00001", receiptNo);
        assertEquals("410", f.value("SELECT totalSaleAmount FROM t_bill"));
        assertEquals("32", f.value("SELECT taxAmount FROM t_bill"));
        assertEquals("590", f.value("SELECT theChange FROM t_bill"));
        assertEquals(2, f.count("t_bill_detail"));
        // t_payment keeps the amount applied to the bill, 410, apart from the cash handed over,
        // 1000.
        assertEquals("410", f.value("SELECT amount FROM t_payment"));
        assertEquals("1000", f.value("SELECT keep FROM t_payment"));
        // 明細ごとの単価の税額：おにぎり 150円の8%（11円、切り捨て）、ボールペン 110円の10%
        assertEquals("11,10", f.value("SELECT group_concat(tax_unit_price) FROM (SELECT tax_unit_price FROM t_detail_tax ORDER BY seq_no)"));

        // The receipt is polled until the cut marker shows it is complete; reading it earlier
        // could miss lines.
        PosFixture.waitFor(() -> f.printed().contains("[CUT]"), "the receipt");
        String receipt = f.printed();
        // The receipt uses the full-width ￥ where the screen uses ¥, and its barcode must carry
        // the same number stored in t_bill.
        for (String s : new String[]{"おにぎり 鮭", "ボールペン 黒", "2点", "￥410", "￥1,000", "￥590", "※", "消費税", "￥32", "10%対象", "8%対象", "[BARCODE " + receiptNo + "]"}) {
            assertTrue(s + " in\n" + receipt, receipt.contains(s));
        }

        f.runServices();
        JsonObject held = f.server.getBill(receiptNo);
        assertNotNull(held);
        assertEquals(410, held.get("totalSaleAmount").getAsInt());
        assertEquals(2, held.getAsJsonArray("detailList").size());
        // A successful upload leaves sendServer at 1, where the clash in the next test leaves 9.
        assertEquals("1", f.value("SELECT sendServer FROM t_bill"));
    }

    /** 同じレシート番号で別の内容の会計をサーバーが既に持っていれば、送信した会計は不整合(9)になる。 */
    @Test
    public void uploadConflictMarksTheBill() throws Exception {
        Activity product = f.toProductScreen();
        String receiptNo = f.pref(PrefKey.START_SERVICE_DATE) + "000001" + "001" + "00001";
        // Seeding a bill with total 999 under that number makes the coming 110 yen sale clash with
        // it.
        post(f.server.getBaseUrl() + "/api/bill/upload", "{\"list\":[{\"receiptNo\":\"" + receiptNo + "\",\"totalSaleAmount\":999}]}");

        PosFixture.scan(product, PEN);
        Activity subtotal = PosFixture.subtotal(product);
        PosFixture.tender(subtotal, "現金", "110");
        PosFixture.keys(subtotal, "\n");
        assertEquals(receiptNo, f.value("SELECT receiptNo FROM t_bill"));
        f.runServices();
        // The local bill is marked 9 and the server keeps 999, so the clashing upload does not
        // overwrite the server's copy.
        assertEquals("9", f.value("SELECT sendServer FROM t_bill"));
        assertEquals(999, f.server.getBill(receiptNo).get("totalSaleAmount").getAsInt());
    }

    /** A bill of another register under the same number, already on the server. */
    static void post(String url, String data) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            // The JSON goes as a form field named data, URL-encoded, and the test fails unless the
            // server answers 200.
            os.write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}

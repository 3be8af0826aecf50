/*
 * Runs the other ways a sale can go through the same fixture: picking from the touch grid and
 * selling an unknown barcode at a typed price, card plus cash on the small-screen subtotal, a
 * return and the void of that bill by its receipt number, hold and recall, cycling a line's tax
 * class, and discounts on tax-included lines. Each test starts a fresh PosFixture with the SII
 * printer type, then checks on-screen totals, the bill tables, the printed receipt and the server
 * copy after runServices as the case needs. The private helpers find grid cells and list rows by
 * their shown text and drive the discount screen and the payment popup.
 */
package jp.co.nordalio.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import jp.co.nordalio.pos.activity.DiscountActivity;
import jp.co.nordalio.pos.activity.ProductActivity;
import jp.co.nordalio.pos.activity.ProductTouchSelectActivity;
import jp.co.nordalio.pos.activity.SubtotalActivity;
import jp.co.nordalio.pos.activity.SubtotalForSmallActivity;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.printer.PrinterType;

/** 売上の別の形：タッチ画面・未登録商品、小画面の会計・カード併用、返品・取消、保留と呼出。 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class SaleModesJobTest {

    /**
     * Prices include tax; the rate noted on each barcode sets the inner tax the tests expect.
     */
    static final String ONIGIRI = "4901000000013"; // ¥150 軽減8%
    static final String PEN = "4901000000075"; // ¥110 標準10%
    static final String BREAD = "4901000000051"; // ¥180 軽減8%
    static final String UMBRELLA = "4901000000129"; // ¥550 標準10%

    PosFixture f;

    @Before
    public void setUp() throws Exception {
        f = PosFixture.start();
        f.pref(PrefKey.PRINTER_TYPE, PrinterType.SII.getValue());
    }

    @After
    public void tearDown() {
        f.stop();
    }

    /** 商品登録タイプ 1：タッチ画面のグリッドから商品をタップし、未登録のJANは打った価格で売る。 */
    @Test
    public void touchGridSaleWithUnknownJanAtKeyedPrice() {
        // Registration type 1 makes login open ProductTouchSelectActivity, so the test logs in
        // directly and asserts that screen.
        f.pref(PrefKey.PRODUCT_REGIST_TYPE, 1);
        Activity touch = f.login(f.toStartup(), PosFixture.EMPLOYEE_CODE, PosFixture.PASSWORD);
        assertEquals(ProductTouchSelectActivity.class, touch.getClass());
        GridView grid = touch.findViewById(R.id.pruductGridView);
        // The cell is built through the adapter, not taken from the grid's children, so it is
        // found whether or not it is on screen.
        View cell = grid.getAdapter().getView(position(grid, "おにぎり 鮭"), null, grid);
        // 初回表示から軽減税率の価格
        assertEquals("¥150", PosFixture.textOf(cell, R.id.productPriceTextView));
        cell.findViewById(R.id.productRelativeLayout).performClick();
        PosFixture.idle();
        // 軽減税率の商品：150円（内税8% 11円）
        assertEquals("¥150", PosFixture.textOf(touch, R.id.totalPriceTextView));
        assertEquals("¥11", PosFixture.textOf(touch, R.id.totalTaxTextView));
        PosFixture.scan(touch, "4900000000999"); // 未登録：価格入力のテンキー
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(pop);
        // The popup's keypad takes the price and Enter confirms it.
        PosFixture.keys(pop.getContentView(), "200\n");
        // 未登録商品は税抜の入力：200円＋標準税率10% 20円
        assertEquals("2点", PosFixture.textOf(touch, R.id.totalNumTextView));
        // With the unknown line at 220: 150 + 220 = 370 yen, inner tax 11 + 20 = 31.
        assertEquals("¥370", PosFixture.textOf(touch, R.id.totalPriceTextView));
        assertEquals("¥31", PosFixture.textOf(touch, R.id.totalTaxTextView));

        Activity subtotal = PosFixture.subtotal(touch);
        assertEquals(SubtotalActivity.class, subtotal.getClass());
        PosFixture.tender(subtotal, "現金", "370");
        PosFixture.keys(subtotal, "\n");
        String receiptNo = f.value("SELECT receiptNo FROM t_bill");
        assertEquals("370 31", f.value("SELECT totalSaleAmount||' '||taxAmount FROM t_bill"));
        assertEquals(2, f.count("t_bill_detail"));
        PosFixture.waitFor(() -> f.printed().contains("[CUT]"), "the receipt");
        // The unknown barcode is printed under the generic name 未登録商品.
        assertTrue(f.printed(), f.printed().contains("未登録商品") && f.printed().contains("￥370"));
        f.runServices();
        assertEquals(2, f.server.getBill(receiptNo).getAsJsonArray("detailList").size());
    }

    /** 600px以下の画面では小計が SubtotalForSmallActivity：カードと現金の併用、おつりは現金から。 */
    @Test
    @Config(qualifiers = "w1024dp-h552dp-mdpi")
    public void smallScreenPaidByCardPlusCash() {
        Activity product = f.toProductScreen();
        PosFixture.scan(product, ONIGIRI);
        PosFixture.scan(product, PEN);
        Activity subtotal = PosFixture.subtotal(product);
        assertEquals(SubtotalForSmallActivity.class, subtotal.getClass());
        // On the small screen the payment types sit in a popup opened by paymentSelectBtn.
        PosFixture.click(subtotal, R.id.paymentSelectBtn);
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popTender(pop, "クレジット", "200");
        popTender(pop, "現金", "100");
        // Enter in the popup confirms both tenders, then Enter on the subtotal completes the sale.
        PosFixture.keys(pop, "\n");
        PosFixture.keys(subtotal, "\n");
        // The total is 150 + 110 = 260; card 200 plus cash 100 makes 300, so 40 comes back.
        assertEquals("40", PosFixture.textOf(subtotal, R.id.change));
        String receiptNo = f.value("SELECT receiptNo FROM t_bill");
        assertEquals("260", f.value("SELECT totalSaleAmount FROM t_bill"));
        // Cash is stored net of change, 100 − 40 = 60, beside the card's 200; ordering by amount
        // fixes the group_concat order.
        assertEquals("200,60", f.value("SELECT group_concat(amount) FROM (SELECT amount FROM t_payment ORDER BY amount DESC)"));
        PosFixture.waitFor(() -> f.printed().contains("[CUT]"), "the receipt");
        assertTrue(f.printed(), f.printed().contains("クレジット") && f.printed().contains("￥40"));
        f.runServices();
        assertNotNull(f.server.getBill(receiptNo));
    }

    /** 返品モードで売り、その会計をレシート番号で取消す。 */
    @Test
    public void returnModeThenVoidByReceiptNo() {
        Activity product = f.toProductScreen();
        // 税率変更は返品モードだけ
        assertEquals(View.INVISIBLE, product.findViewById(R.id.taxRateChangeDiv).getVisibility());
        PosFixture.click(product, R.id.modeButton); // SALE → RETURNED
        assertEquals(View.VISIBLE, product.findViewById(R.id.taxRateChangeDiv).getVisibility());
        PosFixture.scan(product, PEN);
        Activity subtotal = PosFixture.subtotal(product);
        PosFixture.tender(subtotal, "現金", "110");
        PosFixture.keys(subtotal, "\n");
        String receiptNo = f.value("SELECT receiptNo FROM t_bill");
        // The returned bill carries the RETURNED code with a positive 110 total.
        assertEquals(PosBillType.RETURNED.getValue() + " 110", f.value("SELECT billType||' '||totalSaleAmount FROM t_bill"));

        // endBtn leaves the subtotal for a new product screen, which needs the mode pressed again.
        PosFixture.click(subtotal, R.id.endBtn);
        product = PosFixture.next(subtotal, ProductActivity.class);
        PosFixture.click(product, R.id.modeButton);
        PosFixture.click(product, R.id.modeButton); // → CANCEL
        // In CANCEL mode the receipt number is scanned in place of a JAN and loads that bill's one
        // line.
        PosFixture.scan(product, receiptNo);
        assertEquals(1, ((ListView) product.findViewById(R.id.purchaseListView)).getCount());
        subtotal = PosFixture.subtotal(product);
        // The void needs no tender: Enter writes a new CANCEL bill with its own 22-character
        // number and the same 110 total.
        PosFixture.keys(subtotal, "\n");
        String voidNo = f.value("SELECT receiptNo FROM t_bill WHERE billType = ?", String.valueOf(PosBillType.CANCEL.getValue()));
        assertEquals(22, voidNo.length());
        assertEquals("110", f.value("SELECT totalSaleAmount FROM t_bill WHERE receiptNo = ?", voidNo));
        // Both the returned bill and its void reach the server, the void still typed CANCEL.
        f.runServices();
        assertNotNull(f.server.getBill(receiptNo));
        assertEquals(PosBillType.CANCEL.getValue(), f.server.getBill(voidNo).get("billType").getAsInt());
    }

    /** 保留した買物を空の画面から呼出す。 */
    @Test
    public void holdAndRecallCart() {
        Activity product = f.toProductScreen();
        PosFixture.scan(product, PEN);
        // Holding takes the cart off the screen and opens a fresh, empty ProductActivity.
        PosFixture.click(product, R.id.hold);
        Activity empty = PosFixture.next(product, ProductActivity.class);
        assertEquals(0, ((ListView) empty.findViewById(R.id.purchaseListView)).getCount());
        // holdImgView opens the held carts; clicking the first entry opens a product screen with
        // the held line and its ¥110 restored.
        PosFixture.click(empty, R.id.holdImgView);
        ListView held = empty.findViewById(R.id.hold_list);
        held.performItemClick(held.getAdapter().getView(0, null, held), 0, 0);
        PosFixture.idle();
        Activity recalled = PosFixture.next(empty, ProductActivity.class);
        assertEquals(1, ((ListView) recalled.findViewById(R.id.purchaseListView)).getCount());
        assertEquals("¥110", PosFixture.textOf(recalled, R.id.totalWithTaxTextView));
    }

    /** 明細の税区分ボタン：軽減8%→標準10%→軽減8%と回り、合計の内税額が変わる。 */
    @Test
    public void taxClassToggleCycles() {
        Activity product = f.toProductScreen();
        PosFixture.scan(product, ONIGIRI);
        // 150 yen with 8% inside holds 150 × 8 / 108 = 11.1, floored to 11.
        assertEquals("¥11", PosFixture.textOf(product, R.id.totalWithOutTaxTextView));
        Button toggle = toggle(product);
        // At the standard rate the 139 yen body (150 − 11) is taxed at 10%, 13.9, floored to 13.
        toggle.performClick();
        PosFixture.idle();
        // 本体139円の10% 13円
        assertEquals("標準 ¥13", toggle(product).getText() + " " + PosFixture.textOf(product, R.id.totalWithOutTaxTextView));
        // A second press goes back to the reduced rate and the 11 yen.
        toggle(product).performClick();
        PosFixture.idle();
        assertEquals("軽減税率 ¥11", toggle(product).getText() + " " + PosFixture.textOf(product, R.id.totalWithOutTaxTextView));
    }

    private static Button toggle(Activity product) {
        // The row is looked up afresh on each call, so after a click the redrawn row is read, not
        // the old Button.
        return ((ListView) product.findViewById(R.id.purchaseListView)).getChildAt(0).findViewById(R.id.taxToggleButton);
    }

    /** 内税の明細の値引き：打った税込の値引額がそのまま合計・レシート・送信に出る。 */
    @Test
    public void lineDiscountOnTaxIncludedLines() {
        Activity product = f.toProductScreen();
        PosFixture.scan(product, UMBRELLA);
        PosFixture.scan(product, BREAD);
        product = lineDiscount(product, 0, 1, "15%"); // 見切り値引 15%：550円の15% 82.5円 → 83円
        // The bread line takes discount row 0 with 30 typed: 180 − 30 = 150.
        product = lineDiscount(product, 1, 0, "30\n");
        // 550 − 83 + 150 = 617.
        assertEquals("¥617", PosFixture.textOf(product, R.id.totalWithTaxTextView));
        Activity subtotal = PosFixture.subtotal(product);
        PosFixture.tender(subtotal, "現金", "617");
        PosFixture.keys(subtotal, "\n");
        String receiptNo = f.value("SELECT receiptNo FROM t_bill");
        // 10%：467円の内税 42円、8%：150円の内税 11円
        assertEquals("617 53", f.value("SELECT totalSaleAmount||' '||taxAmount FROM t_bill"));
        // discountAmount holds the tax-included yen taken off each line, 83 and 30 in line order.
        assertEquals("83,30", f.value("SELECT group_concat(discountAmount) FROM (SELECT discountAmount FROM t_bill_detail ORDER BY seqNo)"));
        PosFixture.waitFor(() -> f.printed().contains("[CUT]"), "the receipt");
        String receipt = f.printed();
        // The receipt shows each unit price after @, the percent, and each discount as a negative
        // amount.
        for (String s : new String[]{"@550", "15%", "￥-83", "@180", "￥-30", "￥617"}) {
            assertTrue(s + " in\n" + receipt, receipt.contains(s));
        }
        f.runServices();
        assertEquals(617, f.server.getBill(receiptNo).get("totalSaleAmount").getAsInt());
    }

    /** 明細の単価をタップし、値引き画面で値引き（行）を選んで額を打ち、商品画面に戻る。 */
    private static Activity lineDiscount(Activity product, int line, int discountRow, String keys) {
        ((ListView) product.findViewById(R.id.purchaseListView)).getChildAt(line).findViewById(R.id.unit_price).performClick();
        // Tapping a line's unit price opens DiscountActivity; the row is then chosen by position,
        // with no view passed.
        Activity discount = PosFixture.next(product, DiscountActivity.class);
        ((ListView) discount.findViewById(R.id.discountListView)).performItemClick(null, discountRow, discountRow);
        PosFixture.keys(discount, keys);
        // Leaving the discount screen opens a new ProductActivity, so callers must use the
        // returned one in place of the old.
        return PosFixture.next(discount, ProductActivity.class);
    }

    /** 支払選択ポップアップ：この名前の行の金額をタップし、金額を打つ。 */
    private static void popTender(View pop, String name, String amount) {
        ListView rows = pop.findViewById(R.id.paymentListView);
        // Rows are built through the adapter, so rows off screen are found too; the first row with
        // a matching name wins.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (name.equals(PosFixture.textOf(row, R.id.paymentTypeName))) {
                // Tapping the row's money field selects that payment, and the amount is then typed
                // into the whole popup view.
                row.findViewById(R.id.money).performClick();
                PosFixture.idle();
                PosFixture.keys(pop, amount);
                return;
            }
        }
        // A missing payment name fails the test at once, not at a later total check.
        throw new AssertionError("no payment row " + name);
    }

    /**
     * Returns the adapter position of the first cell whose product name equals name, and fails the
     * test if none matches.
     */
    private static int position(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View v = grid.getAdapter().getView(i, null, grid);
            if (name.equals(PosFixture.textOf(v, R.id.productNameTextView))) {
                return i;
            }
        }
        throw new AssertionError("no product " + name);
    }
}

/*
 * Drives two cash sales through the product, subtotal and customer-view screens, then reopens each
 * one from the bill-detail screen to reprint its point document. Each reprint is checked against
 * the printed text and a row in t_operation_log. The first sale has no member and has the point
 * receipt switched on; the second attaches an OM member and spends 100 points. The helpers share
 * fixture f, and pay and detail empty f.printerOut before each step, so each later printed() check
 * sees only that step's output. The bill list must hold exactly the two sales, newest at row 0.
 */
package jp.co.nordalio.pos.activity;

import static jp.co.nordalio.pos.PosFixture.click;
import static jp.co.nordalio.pos.PosFixture.next;
import static jp.co.nordalio.pos.PosFixture.scan;
import static jp.co.nordalio.pos.activity.MemberFixture.YAMADA;
import static jp.co.nordalio.pos.activity.MemberFixture.answer;
import static jp.co.nordalio.pos.activity.MemberFixture.pickFirst;
import static jp.co.nordalio.pos.activity.MemberFixture.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.util.regex.Pattern;

import jp.co.nordalio.pos.PosFixture;
import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PrefKey;

/** 会計明細 of OM sales: the point receipt (12) and the point vote slip (14) reprinted and logged. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class BillDetailPointReprintTest {

    /** ハンドソープ 398 (made discountable, so points may pay it) and ボールペン 110. */
    static final String SOAP = "4901000000099";

    /**
     * Assigned at the start of the test, used by every instance helper and stopped in tearDown.
     */
    PosFixture f;

    @After
    public void tearDown() {
        f.stop();
    }

    @Test
    public void reprintPointReceiptAndVoteSlip() throws Exception {
        f = PosFixture.start();
        // OM handling and the shop's customer-view flag are both switched on, because pay()
        // expects CustomerViewActivity after the confirm button.
        MemberFixture.config(f, "OM_FLG", "1");
        f.server.updateMasterRows("shop", "shopId", "1", MemberFixture.row("customerViewFlg", 1));
        // The printer preferences are written before toProductScreen, so the screens opened
        // afterwards find them already stored.
        f.pref(PrefKey.PRINTER_TYPE, 5);
        f.pref(PrefKey.PRINTER_ACCESS_POINT, "00:01:90:00:00:01");
        Activity product = f.toProductScreen();

        // sale 1, no member: the point receipt switched on
        Activity subtotal = subtotal(product);
        // Switches on the point receipt for this sale only; once paid, the sale's number is stored
        // in t_point_receipt and printed as a barcode.
        click(subtotal, R.id.pr_btn);
        product = pay(subtotal);
        // Read right after sale 1, when that sale's point receipt is the only row the query can
        // match; later checks compare the reprint with this number.
        String pointReceiptNo = f.value("SELECT pointReceiptNo FROM t_point_receipt");
        assertTrue(f.printed().contains("[BARCODE " + pointReceiptNo));

        // sale 2, an OM member using 100 points
        click(product, R.id.customerButton);
        // Card scan, then the OM entry is picked and the popup confirmed; idle lets the member
        // attach finish before the subtotal is built.
        scan(product, YAMADA);
        pickFirst("OM");
        popup().findViewById(R.id.okButton).performClick();
        PosFixture.idle();
        // Same two items as sale 1, but 100 points are spent before paying, which is what enables
        // the vote slip later.
        product = pay(usePoints(subtotal(product), "100"));

        // 会計明細, newest first: sale 1 has the point receipt but no points used
        Activity detail = detail(product, 1);
        // Sale 1 has a point receipt but used no points, so only the receipt button may be
        // enabled.
        assertTrue(detail.findViewById(R.id.prBtn).isEnabled());
        assertFalse(detail.findViewById(R.id.voteBtn).isEnabled());
        click(detail, R.id.prBtn);
        // Printing finishes asynchronously; since detail() emptied the output, the first [CUT]
        // marks the end of this reprint.
        PosFixture.waitFor(() -> f.printed().contains("[CUT]"), "the point receipt");
        // The barcode must carry the number stored at sale time, so the reprint uses the saved
        // receipt rather than issuing a new one.
        assertTrue(f.printed(), f.printed().contains("ポイント明細") && f.printed().contains("[BARCODE " + pointReceiptNo));
        // The log row is waited for separately from the print; exactly one row with action type 12
        // is expected.
        PosFixture.waitFor(() -> logs(12) == 1, "the point receipt's log");

        // sale 2: the vote slip, chosen in the print dialog
        detail = detail(product, 0);
        // Sale 2 never had the point receipt switched on, so its receipt button stays disabled.
        assertFalse(detail.findViewById(R.id.prBtn).isEnabled());
        click(detail, R.id.voteBtn);
        // The vote slip button opens a choice dialog instead of printing at once.
        answerChoice();
        PosFixture.waitFor(() -> f.printed().contains("[CUT]"), "the vote slip");
        // Expects a header line for the partner copy, the slip title on the next line, a blank
        // line, then ￥100, the points spent in sale 2.
        assertTrue(f.printed(), Pattern.compile("お取引先様提出用 .*\\n *ポイント利用票\\n\\n *￥100").matcher(f.printed()).find());
        PosFixture.waitFor(() -> logs(14) == 1, "the vote slip's log");
    }

    /**
     * Both sales scan the same two items, 398 + 110 = 508, and then open the subtotal screen.
     */
    private static Activity subtotal(Activity product) {
        scan(product, SOAP);
        scan(product, "4901000000075");
        click(product, R.id.billButton);
        return next(product, SubtotalActivity.class);
    }

    /** The used-points field opens the point screen; the points keyed there come back to the subtotal. */
    private static Activity usePoints(Activity subtotal, String points) {
        click(subtotal, R.id.omUsePointTextView);
        Activity point = next(subtotal, PointDiscountActivity.class);
        // The trailing newline submits the entry, which returns to a fresh SubtotalActivity
        // carrying the points.
        PosFixture.keys(point, points + "\n");
        Activity after = next(point, SubtotalActivity.class);
        PosFixture.idle();
        return after;
    }

    /** お会計 → the customer view → お支払いへ (cash), the sale's print, 会計確定 → the next product screen. */
    private Activity pay(Activity subtotal) throws Exception {
        // Printer output is emptied so the [DRAWER] wait below can only match this sale's receipt.
        Files.write(f.printerOut.toPath(), new byte[0]);
        click(subtotal, R.id.confirm);
        Activity view = next(subtotal, CustomerViewActivity.class);
        click(view, R.id.enter_cash);
        answer("the cash payment");
        Activity settled = next(view, SubtotalActivity.class);
        // The drawer command comes with the receipt print, so background services run only after
        // the sale has printed.
        PosFixture.waitFor(() -> f.printed().contains("[DRAWER]"), "the receipt");
        f.runServices();
        // Closing the settled subtotal returns a new product screen for the next sale.
        click(settled, R.id.endBtn);
        return next(settled, ProductActivity.class);
    }

    /** Side menu → 会計明細 → the row; the printer output is cleared first. */
    private Activity detail(Activity product, int row) throws Exception {
        // Emptied here so that the reprint waits in the test match only the reprint.
        Files.write(f.printerOut.toPath(), new byte[0]);
        click(product, R.id.maintenance);
        click(product, R.id.billDetailView);
        Activity check = next(product, BillCheckActivity.class);
        // Any alert the bill list raises on opening is dismissed, so the list can be clicked.
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        ListView bills = check.findViewById(R.id.billCheckList);
        assertEquals(2, bills.getAdapter().getCount());
        // performItemClick needs a row view, so one is built from the adapter at the same
        // position.
        bills.performItemClick(bills.getAdapter().getView(row, null, bills), row, row);
        return next(check, BillDetailActivity.class);
    }

    private static void answerChoice() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The first choice must be the point vote slip; the positive button then accepts the
        // dialog as shown.
        assertEquals("ポイント利用票", String.valueOf(d.getListView().getAdapter().getItem(0)));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PosFixture.idle();
    }

    private int logs(int actionType) {
        // Counts operation-log rows of one action type, binding the type as a string parameter.
        return Integer.parseInt(f.value("SELECT count(*) FROM t_operation_log WHERE actionType = ?", String.valueOf(actionType)));
    }
}

/*
 * Drives a whole sale with a member through the app's screens and checks the points at each stage:
 * on the subtotal screen, on the customer view, on the receipt and slips, and on the server after
 * the upload. Each test enables one point service, picks the member, then calls subtotal,
 * usePoints and either payAtCustomerView or a direct cash payment. The printer output is read with
 * printed, and the server's bill with upload. The helpers take each screen from PosFixture.next
 * after the click that starts it, so they must follow the app's screen order. A fresh fixture f is
 * shared by the helpers and the test, and is stopped after each test.
 */
package jp.co.nordalio.pos.activity;

import static jp.co.nordalio.pos.PosFixture.click;
import static jp.co.nordalio.pos.PosFixture.keys;
import static jp.co.nordalio.pos.PosFixture.next;
import static jp.co.nordalio.pos.PosFixture.scan;
import static jp.co.nordalio.pos.PosFixture.textOf;
import static jp.co.nordalio.pos.activity.MemberFixture.UNKNOWN;
import static jp.co.nordalio.pos.activity.MemberFixture.YAMADA;
import static jp.co.nordalio.pos.activity.MemberFixture.answer;
import static jp.co.nordalio.pos.activity.MemberFixture.pickFirst;
import static jp.co.nordalio.pos.activity.MemberFixture.popup;
import static jp.co.nordalio.pos.activity.MemberFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.regex.Pattern;

import jp.co.nordalio.pos.PosFixture;
import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PrefKey;

/**
 * Points in payment: OM's point calculation for the customer view (OM_CALC_POINT_URL), AMC's
 * (AMC_ADD_POINT_URL), points granted and used on the screens, the receipt, the OM point-detail
 * slip and the point vote slips (OM, STORES), and on the shop server after the upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class PointPaymentTest {

    /** ハンドソープ 398 (discountable, so points may pay it) and ボールペン 110 (not discountable), tax included. */
    static final String SOAP = "4901000000099";
    /**
     * Together the two goods make the 508 total that the point calculations below start from.
     */
    static final String PEN = "4901000000075";

    /**
     * Created for each test in setUp; the helpers read its preferences, fixture server and printer
     * output.
     */
    PosFixture f;

    @Before
    public void setUp() throws Exception {
        f = PosFixture.start();
        // A printer is configured so that receipts and slips reach f.printed(), which the payment
        // and slip checks wait on.
        f.pref(PrefKey.PRINTER_TYPE, 5);
        f.pref(PrefKey.PRINTER_ACCESS_POINT, "00:01:90:00:00:01");
    }

    @After
    public void tearDown() {
        f.stop();
    }

    /** The shop shows the bill to the customer (customer view) before payment. */
    void customerView() {
        // Sets customerViewFlg on the server's shop row with shopId 1; the tests call it before
        // f.toProductScreen(), so the register starts with it.
        f.server.updateMasterRows("shop", "shopId", "1", MemberFixture.row("customerViewFlg", 1));
    }

    /** Scans the goods and opens the subtotal screen. */
    static Activity subtotal(Activity product) {
        scan(product, SOAP);
        scan(product, PEN);
        click(product, R.id.billButton);
        // next returns the screen the bill button started and checks that it is a
        // SubtotalActivity.
        return next(product, SubtotalActivity.class);
    }

    /** Uses points on the point screen the used-points field opens; returns the new subtotal screen. */
    static Activity usePoints(Activity subtotal, int usePointView, String points) {
        click(subtotal, usePointView);
        Activity point = next(subtotal, PointDiscountActivity.class);
        // The trailing newline confirms the amount, after which the point screen hands back to a
        // new SubtotalActivity.
        keys(point, points + "\n");
        Activity after = next(point, SubtotalActivity.class);
        // Runs the main looper's pending work so that callers read the refreshed subtotal fields.
        PosFixture.idle();
        return after;
    }

    /** お会計 → the customer view → お支払いへ (cash) → back on the subtotal screen, which settles and prints. */
    Activity payAtCustomerView(Activity subtotal, String... customerView) {
        click(subtotal, R.id.confirm);
        Activity view = next(subtotal, CustomerViewActivity.class);
        // Expected values map by position to these four fields. A null entry or a shorter array
        // skips a field, as storesMemberAndVoteSlip does for the earned points and the balance.
        int[] ids = {R.id.have_point, R.id.get_point, R.id.use_point, R.id.balance_point};
        for (int i = 0; i < customerView.length; i++) {
            if (customerView[i] != null) {
                assertEquals(customerView[i], textOf(view, ids[i]));
            }
        }
        click(view, R.id.enter_cash);
        // Accepts the dialog that the cash choice raises; the payment settles only after it.
        answer("the cash payment");
        Activity settled = next(view, SubtotalActivity.class);
        // In these receipts the drawer marker follows the cut, so waiting for it keeps the checks
        // from reading a partial receipt.
        PosFixture.waitFor(() -> f.printed().contains("[DRAWER]"), "the receipt");
        return settled;
    }

    /** The bill on the shop server after the upload. */
    JsonObject upload() throws Exception {
        SalesDay.upload();
        // Exactly one bill must reach the server, so get(0) is this test's sale.
        assertEquals(1, f.server.getBills().size());
        return f.server.getBills().get(0);
    }

    /**
     * Each line is a regular expression searched anywhere in the receipt. Callers therefore write
     * ' +' for runs of padding spaces, '\\n' for a line break and ' *' for optional indentation. A
     * failure prints the whole receipt.
     */
    static void printed(String receipt, String... lines) {
        for (String line : lines) {
            assertTrue(line + " in\n" + receipt, Pattern.compile(line).matcher(receipt).find());
        }
    }

    @Test
    public void omPointsAtCustomerView() throws Exception {
        // OM becomes the point service before the register starts.
        MemberFixture.config(f, "OM_FLG", "1");
        customerView();
        // Both OM slips are enabled, so the point-detail slip and the point vote slip can be
        // checked below.
        f.pref(PrefKey.OM_POINT_VOTE_RECEIPT, true);
        f.pref(PrefKey.OM_POINT_DETAIL_RECEIPT, true);
        Activity product = f.toProductScreen();
        click(product, R.id.customerButton);
        scan(product, YAMADA);
        // Chooses OM among the services offered for the scanned card, then confirms the member.
        pickFirst("OM");
        popup().findViewById(R.id.okButton).performClick();
        PosFixture.idle();

        // OM's calculation: 1% of 508 in the default campaign C0001
        Activity subtotal = subtotal(product);
        // 1% of 508 is 5.08, shown as 5. The value arrives after an asynchronous calculation,
        // hence the wait.
        PosFixture.waitFor(() -> textOf(subtotal, R.id.addPointTextView).equals("5"), "OM's point calculation");
        // 1,500 is the normal 1,200 plus the limited 300 shown in the member info below.
        assertEquals("1,500", textOf(subtotal, R.id.omTotalPointTextView));

        // the member's OM points and the point-detail slip
        click(subtotal, R.id.customerInfoBtn);
        View info = popup();
        assertEquals("ゴールド 1,200 300 2027/12/31", text(info, R.id.rankTextView) + " " + text(info, R.id.normalPointTextView)
                + " " + text(info, R.id.limitedPointAmountTextView) + " " + text(info, R.id.expirationDateTextView));
        info.findViewById(R.id.printPointDetail).performClick();
        PosFixture.waitFor(() -> f.printed().contains("[CUT]"), "the point-detail slip");
        // Waiting for the cut means the slip is complete before its lines are matched.
        printed(f.printed(), "カード番号 +" + YAMADA, "前回累計ポイント +1,500", "当店利用可能ポイント +1,500");

        // the campaign's points
        click(subtotal, R.id.infoButton);
        ListView campaigns = popup().findViewById(R.id.campaignListView);
        // The first campaign row carries the same 508 yen and 5 points as the calculation above.
        assertEquals("通常 プロパー 508円 5pt", text(campaigns.getChildAt(0), R.id.campaignTextView) + " " + text(campaigns.getChildAt(0), R.id.psTextView)
                + " " + text(campaigns.getChildAt(0), R.id.priceTextView) + " " + text(campaigns.getChildAt(0), R.id.pointTextView));

        // 100 points are used through the OM field and convert to ￥100 off.
        Activity paying = usePoints(subtotal, R.id.omUsePointTextView, "100");
        assertEquals("100", textOf(paying, R.id.omPointConvertedTextView));
        // The customer view shows 1,500 held, 5 earned, 100 used and 1,500 + 5 − 100 = 1,405 left.
        payAtCustomerView(paying, "1,500", "5", "100", "1,405");
        printed(f.printed(), "利用ポイント +￥100", "今回獲得ポイント +5P", "今回利用ポイント +100P", "現在ポイント +1,405P",
                "ポイント利用票\\n\\n *￥100", "今回獲得ポイント +5\\n今回利用ポイント +100\\n当店利用可能ポイント +1,405");

        JsonObject bill = upload();
        assertEquals(5, bill.get("addPoint").getAsInt());
        assertEquals(100, bill.get("usePoint").getAsInt());
        // The server's member holds only the normal points: 1,200 + 5 − 100 = 1,105, while the
        // screens also count the limited 300.
        assertEquals(1200 + 5 - 100, f.server.getMember(YAMADA).get("point").getAsInt());
    }

    @Test
    public void amcPointCalculation() throws Exception {
        // AMC becomes the point service; there is no customer view here, so the payment is made on
        // the subtotal screen.
        MemberFixture.config(f, "AMC_FLG", "1");
        Activity product = f.toProductScreen();
        click(product, R.id.customerButton);
        scan(product, YAMADA);
        pickFirst("AMC");
        popup().findViewById(R.id.okButton).performClick();
        PosFixture.idle();

        // AMC's calculation: 1% of the goods, in proportion to what is paid after the points used
        Activity subtotal = subtotal(product);
        PosFixture.waitFor(() -> textOf(subtotal, R.id.addPointTextView).equals("5"), "AMC's point calculation");
        Activity paying = usePoints(subtotal, R.id.usePointTextView, "100");
        // After 100 points the paid part is 508 − 100 = 408, and 1% of it gives 4.
        PosFixture.waitFor(() -> textOf(paying, R.id.addPointTextView).equals("4"), "AMC's point calculation");
        assertEquals("408", textOf(paying, R.id.remainderTextView));

        // Finds the cash row by its name rather than its position, then opens its amount entry.
        ListView payments = paying.findViewById(R.id.paymentType);
        for (int i = 0; i < payments.getChildCount(); i++) {
            if (text(payments.getChildAt(i), R.id.paymentTypeName).equals("現金")) {
                payments.getChildAt(i).findViewById(R.id.money).performClick();
            }
        }
        // 500 in cash against 408 settles the bill and prints the receipt.
        keys(paying, "500\n");
        PosFixture.waitFor(() -> f.printed().contains("[DRAWER]"), "the receipt");
        // 1,104 is 1,200 + 4 − 100, and 2点 counts the two goods.
        printed(f.printed(), "利用ポイント +￥-100\n合計 +2点 +￥408", "付与ポイント +4P", "合計ポイント +1,104P");

        JsonObject bill = upload();
        assertEquals(4, bill.get("addPoint").getAsInt());
        assertEquals(1200 + 4 - 100, f.server.getMember(YAMADA).get("point").getAsInt());
    }

    @Test
    public void storesMemberAndVoteSlip() throws Exception {
        // Sets outerLimitsUseFlg on shop row 1, which this test relies on for the STORES member
        // search.
        f.server.updateMasterRows("shop", "shopId", "1", MemberFixture.row("outerLimitsUseFlg", 1));
        customerView();
        f.pref(PrefKey.POINT_VOTE_RECEIPT, true);
        Activity product = f.toProductScreen();
        click(product, R.id.customerButton);
        View search = popup();
        // An unknown card is looked up first and must bring the not-found answer.
        keys(search, UNKNOWN + "\n");
        assertEquals("会員が見つかりません", answer("STORES"));
        keys(search, "C" + YAMADA + "\n");
        // The OK button is enabled only after the member's data has arrived.
        PosFixture.waitFor(() -> search.findViewById(R.id.okButton).isEnabled(), "STORES");
        assertEquals("1,200", text(search, R.id.pointTextView));
        search.findViewById(R.id.okButton).performClick();
        PosFixture.idle();
        assertEquals(YAMADA, textOf(product, R.id.cardNoTextView));

        // The points are used through the same field as in the OM test.
        Activity paying = usePoints(subtotal(product), R.id.omUsePointTextView, "100");
        // Only the held and used points are compared; null skips the earned points and the balance
        // is not passed.
        payAtCustomerView(paying, "1,200", null, "100");
        printed(f.printed(), "今回利用ポイント +100P", "お取引先様提出用 .*ポイント\\n *ポイント利用票\\n\\n *￥100");
        assertEquals(100, upload().get("usePoint").getAsInt());
    }
}

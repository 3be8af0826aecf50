/*
 * Checks that points from a point receipt can be granted later. A sale without a member prints a
 * point receipt; the side-menu screen then takes that receipt and a member card and has the server
 * add the points. The same test then scans receipts that the server or the register must refuse,
 * each one through assertRefused, and checks that the member's balance doesn't move after the
 * first grant. upload posts bills straight to the server's bill upload endpoint, to create the
 * cancelled and expired cases that this register never sold itself.
 */
package jp.co.nordalio.pos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.co.nordalio.pos.PosFixture;
import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.model.BillingModel;
import jp.co.nordalio.pos.common.model.BillingUploadJsonModel;
import jp.co.nordalio.pos.common.model.PointReceiptModel;
import jp.co.nordalio.pos.common.util.JsonUtil;

/** ポイント後付 (side menu): a sale's point receipt and a member card later; the server grants the points once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class AddPointActivityTest {

    /**
     * Member card used for the grant; the screen shows this member starting at 1,200 points.
     */
    static final String CARD = "1000000000000011";

    PosFixture f;

    @Before
    public void setUp() throws Exception {
        f = PosFixture.start();
    }

    @After
    public void tearDown() {
        f.stop();
    }

    @Test
    public void pointReceiptGrantedLaterOnceAndRefusals() throws Exception {
        f.pref(PrefKey.PRINTER_TYPE, 1);
        Activity product = f.toProductScreen();

        // a sale without a member, the point receipt switched on; the bill goes to the server
        PosFixture.scan(product, "4901000000013");
        PosFixture.click(product, R.id.billButton);
        Activity subtotal = PosFixture.next(product, SubtotalActivity.class);
        PosFixture.click(subtotal, R.id.pr_btn);
        ((ListView) subtotal.findViewById(R.id.paymentType)).getChildAt(0).findViewById(R.id.money).performClick();
        PosFixture.keys(subtotal, "1000\n");
        PosFixture.waitFor(() -> f.printed().contains("ポイント明細"), "the point receipt");
        f.runServices();
        String pointReceiptNo = f.value("SELECT pointReceiptNo FROM t_point_receipt");
        int add = Integer.parseInt(f.value("SELECT addPoint FROM t_point_receipt"));
        // The printed receipt carries the point receipt number as a barcode, which is the number
        // scanned below.
        assertTrue(f.printed().contains("[BARCODE " + pointReceiptNo));
        assertTrue(add > 0);

        // side menu → ポイント後付; the receipt shows the purchase, the card the member
        PosFixture.click(product, R.id.maintenance);
        PosFixture.click(product, R.id.addPointView);
        Activity screen = PosFixture.next(product, AddPointActivity.class);
        PosFixture.scan(screen, pointReceiptNo);
        // The lookup finishes after the scan returns, so the test waits until the screen shows the
        // scanned number.
        PosFixture.waitFor(() -> PosFixture.textOf(screen, R.id.pointReceiptNo).equals(pointReceiptNo), "the point receipt");
        ListView lines = screen.findViewById(R.id.productListView);
        assertEquals(1, lines.getAdapter().getCount());
        assertEquals(String.valueOf(add), PosFixture.textOf(screen, R.id.addPoint));
        PosFixture.scan(screen, CARD);
        PosFixture.waitFor(() -> screen.findViewById(R.id.enterBtn).isEnabled(), "the member");
        assertEquals("1,200", PosFixture.textOf(screen, R.id.normalPointTextView));
        // The total is the member's 1,200 plus the receipt's points, written with a thousands
        // separator; for example, 5 points would give "1,205".
        assertEquals(String.format("%,d", 1200 + add), PosFixture.textOf(screen, R.id.totalPointTextView));
        PosFixture.click(screen, R.id.enterBtn);
        // The screen clears the receipt number once the grant is done, and from then on the
        // server's balance holds the sum.
        PosFixture.waitFor(() -> PosFixture.textOf(screen, R.id.pointReceiptNo).isEmpty(), "the grant");
        assertEquals(1200 + add, f.server.getMember(CARD).get("point").getAsInt());

        // the same receipt again: used
        assertRefused(screen, pointReceiptNo, R.string.alert_error_used);
        // a number no bill carries: not found
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // A point receipt number for today that no uploaded bill carries.
        assertRefused(screen, "99" + today + "000001001" + "99999", R.string.alert_error_not_found);
        // a bill returned or cancelled since: cancel
        String sold = upload(today, "00011", 0, null);
        // Uploads a sale of type 0 with its point receipt, then a type 2 bill that names the sale
        // as related; the server then refuses the sale's receipt as cancelled.
        upload(today, "00012", 2, sold);
        assertRefused(screen, "99" + today + "000001002" + "00011", R.string.alert_error_cancel);
        // past the server's term (3 months) while this register still allows it: over
        f.pref(PrefKey.POINT_RECEIPT_TERM, 12);
        Calendar c = Calendar.getInstance();
        // Four months back is outside the server's three months but inside the register's twelve.
        c.add(Calendar.MONTH, -4);
        String old = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
        upload(old, "00013", 0, null);
        assertRefused(screen, "99" + old + "000001002" + "00013", R.string.alert_error_over);
        // past this register's own term the receipt is refused before asking the server
        f.pref(PrefKey.POINT_RECEIPT_TERM, 3);
        PosFixture.scan(screen, "99" + old + "000001002" + "00013");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.alert_error_point_receipt_limit_title), shadowOf(d).getTitle().toString());
        d.dismiss();
        // None of the refusals changed the member's balance.
        assertEquals(1200 + add, f.server.getMember(CARD).get("point").getAsInt());
    }

    private static void assertRefused(Activity screen, String code, int message) {
        // Keeps the current dialog so the wait can tell a new refusal from an old one; the
        // comparison is by identity.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        PosFixture.scan(screen, code);
        PosFixture.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before, "the refusal");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.alert_error_receipt_scan_title), shadowOf(d).getTitle().toString());
        assertEquals(screen.getString(message), shadowOf(d).getMessage().toString());
        d.dismiss();
        // After each refusal the receipt field is empty again, ready for the next scan.
        assertTrue(PosFixture.textOf(screen, R.id.pointReceiptNo).isEmpty());
    }

    /** Another register's bill of that day with its point receipt, sent as its bill upload sends it. */
    private String upload(String day, String seq, int billType, String related) throws Exception {
        BillingModel bill = new BillingModel();
        // The point receipt number below is "99" followed by this same receipt number, which is
        // how the refusals above build the numbers they scan.
        bill.receiptNo = day + "000001" + "002" + seq;
        bill.receiptDate = new SimpleDateFormat("yyyyMMdd").parse(day);
        bill.billType = billType;
        bill.relatedReceiptNo = related;
        bill.totalSaleAmount = 500;
        bill.totalItemCount = 1;
        bill.detailList = new ArrayList<>();
        // Only a sale of type 0 carries a point receipt; the related bill that cancels it carries
        // none.
        if (billType == 0) {
            bill.pointReceipt = new PointReceiptModel();
            bill.pointReceipt.pointReceiptNo = "99" + day + "000001002" + seq;
            bill.pointReceipt.addPoint = 5;
        }
        BillingUploadJsonModel data = new BillingUploadJsonModel();
        data.list = new ArrayList<>();
        data.list.add(bill);
        HttpURLConnection c = (HttpURLConnection) new URL(f.server.getBaseUrl() + "/api/bill/upload").openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            // The server reads the JSON from a single form field named data, URL-encoded as UTF-8.
            os.write(("data=" + URLEncoder.encode(JsonUtil.toJson(data), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the reply, so the bill is on the server
        // before the next scan.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
        return bill.receiptNo;
    }
}

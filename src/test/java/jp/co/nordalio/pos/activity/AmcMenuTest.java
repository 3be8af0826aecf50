package jp.co.nordalio.pos.activity;

import static jp.co.nordalio.pos.PosFixture.click;
import static jp.co.nordalio.pos.PosFixture.keys;
import static jp.co.nordalio.pos.PosFixture.next;
import static jp.co.nordalio.pos.PosFixture.scan;
import static jp.co.nordalio.pos.PosFixture.textOf;
import static jp.co.nordalio.pos.activity.MemberFixture.TANAKA;
import static jp.co.nordalio.pos.activity.MemberFixture.answer;
import static jp.co.nordalio.pos.activity.MemberFixture.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.nordalio.pos.PosFixture;
import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PrefKey;

/** The AMC side-menu screens (AMC_FLG on): the product QR sheet (EPSON) and the coupon issued to a member. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class AmcMenuTest {

    static final String SOAP = "4901000000099";
    static final String BATTERY = "4901000000112";
    static final String PEN = "4901000000075";

    PosFixture f;

    @Before
    public void setUp() throws Exception {
        f = PosFixture.start();
        MemberFixture.config(f, "AMC_FLG", "1");
        f.pref(PrefKey.PRINTER_TYPE, 5);
        f.pref(PrefKey.PRINTER_ACCESS_POINT, "00:01:90:00:00:01");
    }

    @After
    public void tearDown() {
        f.stop();
    }

    private Activity fromMenu(int item, Class<? extends Activity> screen) {
        Activity product = f.toProductScreen();
        click(product, R.id.maintenance);
        click(product, item);
        return next(product, screen);
    }

    @Test
    public void productQrSheetPrinted() {
        Activity screen = fromMenu(R.id.amcQRCodeView, AmcQRCodeActivity.class);
        assertFalse(screen.findViewById(R.id.printBtn).isEnabled());
        ListView list = screen.findViewById(R.id.productList);

        // by the JAN ten-key, by the scanner; the same product twice is refused
        click(screen, R.id.janCode);
        keys(popup(), SOAP.substring(0, 12) + "\n");
        scan(screen, BATTERY);
        scan(screen, PEN);
        scan(screen, PEN);
        assertEquals("既に登録されている商品です", MemberFixture.toast());
        assertEquals(3, list.getAdapter().getCount());

        // the server gives pages for the soap and the battery: their QR codes are printed, the list is emptied
        click(screen, R.id.printBtn);
        PosFixture.waitFor(() -> list.getAdapter().getCount() == 0, "the QR sheet");
        String sheet = f.printed();
        // the app draws the two QR codes side by side into one image (BitmapUtil.createQRCode), captions above
        assertTrue(sheet, sheet.matches("(?s).*ハンドソープ +単3電池 4本\\n +￥398 +￥448\\n\\[IMAGE 576x153\\].*"));
        assertTrue(sheet, sheet.contains("QRコードから商品の使い方をご覧いただけます") && sheet.contains("販売担当者　"));
        assertFalse(sheet, sheet.contains("ボールペン"));
        assertFalse(screen.findViewById(R.id.printBtn).isEnabled());

        // a product without a page: nothing to print
        int printed = f.printed().length();
        scan(screen, PEN);
        click(screen, R.id.printBtn);
        String none = screen.getString(R.string.alert_none_qr_data_error_message);
        PosFixture.waitFor(() -> none.equals(MemberFixture.dialogMessage()), "no QR data");
        assertEquals(printed, f.printed().length());
    }

    /** Waits for the result dialog with this message and closes it. */
    private static void result(String message) {
        PosFixture.waitFor(() -> message.equals(MemberFixture.dialogMessage()), message);
        answer(message);
    }

    @Test
    public void couponIssuedToMember() {
        Activity screen = fromMenu(R.id.couponIssuanceView, CouponIssuanceActivity.class);

        // no staff yet: refused
        scan(screen, TANAKA);
        click(screen, R.id.couponBtn);
        assertEquals(screen.getString(R.string.toast_employee_code_empty), MemberFixture.toast());

        click(screen, R.id.staffSelectBtn);
        keys(popup(), PosFixture.EMPLOYEE_CODE + "\n");
        assertEquals(PosFixture.EMPLOYEE_CODE, textOf(screen, R.id.empCodeTextView));
        assertEquals(TANAKA, textOf(screen, R.id.qrCodeTextView));
        click(screen, R.id.couponBtn);
        result("結果コード：0\n10%引きクーポンを発行しました");
        assertTrue(f.server.getMember(TANAKA).get("coupons").toString().contains("100002"));
        assertEquals("", textOf(screen, R.id.qrCodeTextView));
        assertEquals("", textOf(screen, R.id.empCodeTextView));

        // the same coupon again: the server's warning, the inputs kept
        click(screen, R.id.staffSelectBtn);
        keys(popup(), PosFixture.EMPLOYEE_CODE + "\n");
        scan(screen, TANAKA);
        click(screen, R.id.couponBtn);
        result("結果コード：1\n発行済みのクーポンです");
        assertEquals(TANAKA, textOf(screen, R.id.qrCodeTextView));
    }
}

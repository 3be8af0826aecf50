/*
 * Drives the member lookup popup of the product screen on a fresh PosFixture for each test. It
 * enters card or phone numbers through the popup's ten-key or the scanner input, then checks
 * either the alert text read by MemberFixture.answer or the card number, name and points copied
 * onto the product screen. The m_config flags set through MemberFixture.config, and the
 * preferences switched in the middle of a test, decide which member source answers each entry.
 * enter and member are shared by all three tests: one handles the ten-key's confirm delay, the
 * other joins the three result fields into one string.
 */
package jp.co.nordalio.pos.activity;

import static jp.co.nordalio.pos.PosFixture.keys;
import static jp.co.nordalio.pos.PosFixture.scan;
import static jp.co.nordalio.pos.PosFixture.textOf;
import static jp.co.nordalio.pos.activity.MemberFixture.DELETED;
import static jp.co.nordalio.pos.activity.MemberFixture.TANAKA;
import static jp.co.nordalio.pos.activity.MemberFixture.UNKNOWN;
import static jp.co.nordalio.pos.activity.MemberFixture.YAMADA;
import static jp.co.nordalio.pos.activity.MemberFixture.answer;
import static jp.co.nordalio.pos.activity.MemberFixture.pickFirst;
import static jp.co.nordalio.pos.activity.MemberFixture.popup;
import static jp.co.nordalio.pos.activity.MemberFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import jp.co.nordalio.pos.PosFixture;
import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PrefKey;

/**
 * 会員検索 on the product screen (会員 → card number or phone): the shop's own members, OM,
 * Busicom and AMC, chosen by the m_config flags of the master download; unknown, deleted and
 * withdrawn members and card numbers failing CUST_CARD_NO_DIGITS / CUST_CARD_NO_VALIDATE_TYPE refused.
 * (STORES: PointPaymentTest.storesMemberAndVoteSlip.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class CustomerLookupTest {

    /**
     * Created in setUp and stopped in tearDown, so no test sees another test's server or database.
     */
    PosFixture f;

    @Before
    public void setUp() throws Exception {
        f = PosFixture.start();
    }

    @After
    public void tearDown() {
        f.stop();
    }

    /** The ten-key's confirm key takes one press per half second. */
    static void enter(View popup, String digits) {
        // Idling 600 ms first lets the previous confirm's half-second lockout run out. Without it,
        // two entries in a row into the same popup would lose the second confirm.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        keys(popup, digits + "\n");
    }

    /**
     * Joins card number, name and points with single spaces so that one assertEquals checks all
     * three, for example YAMADA + " 山田 太郎 1,200".
     */
    static String member(Activity product) {
        return textOf(product, R.id.cardNoTextView) + " " + textOf(product, R.id.customerNameTextView) + " " + textOf(product, R.id.pointTextView);
    }

    @Test
    public void shopMemberByCardAndByPhone() {
        Activity product = f.toProductScreen();
        PosFixture.click(product, R.id.customerButton);
        View popup = popup();
        // Five digits fail the sixteen-digit rule before any server is asked.
        enter(popup, "12345");
        assertEquals("会員カード番号は16桁で入力してください。", answer("the digits check"));
        // The scan goes to the product screen's input while the popup stays open. Letters in the
        // number fail the card type check.
        scan(product, "10000000000000AB");
        assertEquals(product.getString(R.string.alert_scan_alpha), answer("the card type check"));
        // The same popup view takes the next entry once the previous alert has been answered.
        enter(popup, DELETED);
        assertEquals("この会員は削除されています。", answer("the shop server"));

        enter(popup, YAMADA);
        // The OK button stays disabled until the shop server's reply fills the popup, so the test
        // polls it instead of idling once.
        PosFixture.waitFor(() -> popup.findViewById(R.id.okButton).isEnabled(), "the shop server");
        assertEquals("山田 太郎 1,200", text(popup, R.id.customerNameTextView) + " " + text(popup, R.id.pointTextView));
        popup.findViewById(R.id.okButton).performClick();
        PosFixture.idle();
        assertEquals(YAMADA + " 山田 太郎 1,200", member(product));

        // POINT_ELLEGAL_PROTECT_FLG: members are searched by phone on the shop server
        f.pref(PrefKey.POINT_ELLEGAL_PROTECT_FLG, true);
        PosFixture.click(product, R.id.customerButton);
        // popup() is read again because each press of the customer button opens a new popup
        // window.
        enter(popup(), "0312345678");
        pickFirst("the phone search");
        popup().findViewById(R.id.okButton).performClick();
        PosFixture.idle();
        assertEquals(TANAKA + " 田中 美咲 350", member(product));
        PosFixture.click(product, R.id.customerButton);
        enter(popup(), "0000000000");
        assertEquals("該当する会員が見つかりません。", answer("the phone search"));
    }

    @Test
    public void omMemberByCardAndByPhone() {
        // Both flags and the config are set before the product screen is reached.
        MemberFixture.config(f, "OM_FLG", "1");
        Activity product = f.toProductScreen();
        PosFixture.click(product, R.id.customerButton);
        scan(product, UNKNOWN);
        // Only the error code prefix of OM's message is checked.
        assertTrue(answer("OM").startsWith("エラーコード：E101"));
        scan(product, DELETED);
        assertEquals("退会済み会員のため使用できません", answer("OM"));

        // by card: total points including the campaign points
        scan(product, YAMADA);
        pickFirst("OM");
        popup().findViewById(R.id.okButton).performClick();
        PosFixture.idle();
        // OM gives the name without a space, unlike the shop server's "山田 太郎".
        assertEquals(YAMADA + " 山田太郎 1,500", member(product));

        // by phone: OM lists the member without points, OK fetches the member and points
        PosFixture.click(product, R.id.customerButton);
        enter(popup(), "0312345678");
        pickFirst("OM's phone search");
        // The dash stands in the point field because OM's phone listing carries no points.
        assertEquals("―", text(popup(), R.id.customerPointTextView));
        popup().findViewById(R.id.okButton).performClick();
        // OK starts a further fetch of the member, so the test waits for the card number to appear
        // instead of idling once.
        PosFixture.waitFor(() -> textOf(product, R.id.cardNoTextView).equals(TANAKA), "OM");
        assertEquals(TANAKA + " 田中美咲 350", member(product));
    }

    @Test
    public void busicomAndAmcMembers() {
        MemberFixture.config(f, "BCP_FLG", "1");
        MemberFixture.config(f, "AMC_FLG", "1");
        Activity product = f.toProductScreen();

        // Busicom answers for a scanned card first
        PosFixture.click(product, R.id.customerButton);
        scan(product, UNKNOWN);
        // Busicom's not-found alert is closed with its negative button.
        assertEquals("ポイントカードの会員情報が見つかりません。", answer("Busicom", AlertDialog.BUTTON_NEGATIVE));
        scan(product, YAMADA);
        PosFixture.waitFor(() -> popup().findViewById(R.id.okButton).isEnabled(), "Busicom");
        popup().findViewById(R.id.okButton).performClick();
        PosFixture.idle();
        assertEquals(YAMADA + " 山田 太郎 1,200", member(product));

        // without Busicom, AMC searches by phone and gives the kana name
        f.pref(PrefKey.BCP_FLG, false);
        PosFixture.click(product, R.id.customerButton);
        enter(popup(), "0000000000");
        assertEquals("該当する会員が見つかりません。", answer("AMC"));
        // "0000000000" gets no match, while this entry lists TANAKA for pickFirst.
        enter(popup(), "C0312345678");
        pickFirst("AMC");
        popup().findViewById(R.id.okButton).performClick();
        PosFixture.idle();
        assertEquals(TANAKA + " 田中 美咲 350", member(product));
        // The kana label is filled from AMC's answer.
        assertEquals("タナカ ミサキ", textOf(product, R.id.customerKanaNameLabelTextView));
    }
}

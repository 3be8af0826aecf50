/*
 * Runs one OM green-campaign grant end to end against the fixture server. setUp turns OM on, caps
 * a grant at three items and adds two campaign rows to the master before any screen loads them.
 * The test scans a member card, presses per-item buttons up to the cap, confirms, and checks the
 * saved rows, the printed barcode, the upload and the server's point balance. It then opens the
 * history list, checks each refusal of the cancel path, cancels the grant and reprints it, using
 * the private helpers to pick rows and read dialogs and toasts.
 */
package jp.co.nordalio.pos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.nordalio.pos.PosFixture;
import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.model.OmGreenCampaignCheckModel;

/**
 * OM green campaign (side menu): points per item brought in up to OM_GREEN_CAMPAIGN_MAX, saved, printed
 * and uploaded; then the history, its reprint and cancel under OmManager.checkGreenReceipt's rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class OmGreenCampaignTest {

    /**
     * Same card as the member with 1,200 points and 300 campaign points in the server data, hence
     * the 1,500 shown on the grant screen.
     */
    static final String CARD = "1000000000000011";

    PosFixture f;

    @Before
    public void setUp() throws Exception {
        f = PosFixture.start();
        // Config and campaign rows go onto the server before the product screen opens, so the
        // master download picks them up.
        f.server.updateMasterRows("config", "id", "OM_FLG", value("1"));
        f.server.updateMasterRows("config", "id", "OM_GREEN_CAMPAIGN_MAX", value("3"));
        // Campaign 2 grants 100 points and has useFlg 1; campaign 3 grants 30 points and has
        // useFlg 0.
        f.server.addMasterRow("omGreenCampaign", campaign(2, "G0002", 100, 1));
        f.server.addMasterRow("omGreenCampaign", campaign(3, "G0003", 30, 0));
    }

    @After
    public void tearDown() {
        // setUp always assigns the fixture, so it is stopped without a null check.
        f.stop();
    }

    @Test
    public void grantPrintUploadThenCancelUnderTheRules() {
        f.pref(PrefKey.PRINTER_TYPE, 1);
        Activity product = f.toProductScreen();

        // side menu → grant: the member card, then one button per item brought in (at most 3)
        PosFixture.click(product, R.id.maintenance);
        PosFixture.click(product, R.id.omGreenCampaignAddView);
        Activity add = PosFixture.next(product, OmGreenCampaignAddActivity.class);
        PosFixture.scan(add, CARD);
        PosFixture.waitFor(() -> PosFixture.textOf(add, R.id.cardNoTextView).equals(CARD), "the member");
        assertEquals("1,500", PosFixture.textOf(add, R.id.pointTextView));
        AbsListView buttons = add.findViewById(R.id.addPointListView);
        View fifty = buttons.getAdapter().getView(0, null, buttons).findViewById(R.id.addBtn);
        View hundred = buttons.getAdapter().getView(1, null, buttons).findViewById(R.id.addBtn);
        // The third button is expected to be disabled; the first adds 50 points and the second
        // 100, as the totals below show.
        assertFalse(buttons.getAdapter().getView(2, null, buttons).findViewById(R.id.addBtn).isEnabled());
        fifty.performClick();
        fifty.performClick();
        hundred.performClick();
        hundred.performClick();
        // A fourth item would exceed the cap of 3, so that press is refused with a toast and the
        // total stays at 50 + 50 + 100 = 200 points for 3 items.
        assertEquals(add.getString(R.string.toast_om_green_campaign_max), toast());
        assertEquals("3点　200pt", PosFixture.textOf(add, R.id.addTotalTextView));
        String receiptNo = PosFixture.textOf(add, R.id.receiptNoTextView);
        PosFixture.click(add, R.id.enterBtn);
        // The receipt carries its receipt number as a barcode, which the reprint check later
        // searches for again.
        PosFixture.waitFor(() -> f.printed().contains("[BARCODE " + receiptNo), "the receipt");
        // One grant row of addType 0 with 3 items, 200 added points and a new total of 1,500 + 200
        // = 1,700, plus two detail rows for the two kinds of item pressed.
        assertEquals("0|3|200|1700|1", f.value("SELECT addType || '|' || totalCount || '|' || totalAddPoint || '|' || totalPoint"
                + " || '|' || count(*) FROM t_om_green_campaign"));
        assertEquals("2", f.value("SELECT count(*) FROM t_om_green_campaign_detail WHERE receiptNo = ?", receiptNo));
        // Running the services uploads the grant and flags it sent, and the server adds the 200
        // points to its 1,200.
        f.runServices();
        PosFixture.waitFor(() -> "1".equals(f.value("SELECT sendServer FROM t_om_green_campaign")), "the upload");
        assertEquals(1, f.server.getUploads("greenCampaign").size());
        assertEquals(1400, f.server.getMember(CARD).get("point").getAsInt());

        // side menu → history: an adjusted grant can't be cancelled
        PosFixture.click(product, R.id.maintenance);
        PosFixture.click(product, R.id.omGreenCampaignDetailView);
        Activity check = PosFixture.next(product, OmGreenCampaignCheckActivity.class);
        ListView list = check.findViewById(R.id.greenCampaignList);
        assertEquals(1, list.getAdapter().getCount());
        // Marking the grant adjusted straight in the database makes the cancel refuse it; the flag
        // is reset before the real cancel.
        f.db().execSQL("UPDATE t_om_green_campaign SET adjustment = 1");
        pick(list, 0);
        PosFixture.click(check, R.id.cancelBtn);
        assertEquals("精算済のレシートは取消できません", dialogMessage());
        f.db().execSQL("UPDATE t_om_green_campaign SET adjustment = 0");

        // cancel: confirmed, the member's points now from OM, a cancel row printed and uploaded
        PosFixture.click(check, R.id.cancelBtn);
        // Accepts the confirm dialog; the cancel prints a receipt with -200 points and adds a row
        // to the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PosFixture.waitFor(() -> f.printed().contains("今回獲得ポイント                 -200"), "the cancel receipt");
        assertEquals(2, list.getAdapter().getCount());
        // The newest row comes first: the cancel, addType 2, pointing at the grant's receipt
        // number, while the grant at row 1 is now marked cancelled.
        OmGreenCampaignCheckModel cancel = (OmGreenCampaignCheckModel) list.getAdapter().getItem(0);
        assertEquals(2, cancel.getAddType());
        assertEquals(receiptNo, cancel.getRelatedReceiptNo());
        assertTrue(f.printed().contains("[BARCODE " + cancel.getReceiptNo()));
        assertTrue(((OmGreenCampaignCheckModel) list.getAdapter().getItem(1)).isCanceled());
        // The cancel row holds 1,700 - 200 = 1,500 as both totals; once it is uploaded, the
        // server's balance goes back from 1,400 to 1,200.
        assertEquals("1500|1500", f.value("SELECT totalPoint || '|' || totalOwnPoint FROM t_om_green_campaign WHERE addType = 2"));
        f.runServices();
        PosFixture.waitFor(() -> f.server.getUploads("greenCampaign").size() == 2, "the cancel's upload");
        assertEquals(1200, f.server.getMember(CARD).get("point").getAsInt());

        // refused: the grant again, the cancel itself, an unknown receipt scanned
        pick(list, 1);
        PosFixture.click(check, R.id.cancelBtn);
        assertEquals("このレシートは既に取り消しされています", toast());
        pick(list, 0);
        PosFixture.click(check, R.id.cancelBtn);
        assertEquals("取消レシートを取り消すことはできません", dialogMessage());
        PosFixture.scan(check, "2000010100000100100000001");
        assertEquals("対象のレシートが見つかりません\nレシート番号を確認してください", dialogMessage());
        assertEquals(2, list.getAdapter().getCount());

        // reprint of the grant
        pick(list, 1);
        // Only output printed after this point is searched, since the first print already contains
        // the same barcode.
        int printedBefore = f.printed().length();
        PosFixture.click(check, R.id.outputReceiptBtn);
        PosFixture.waitFor(() -> f.printed().substring(printedBefore).contains("[BARCODE " + receiptNo), "the reprint");
    }

    /**
     * Clicks a row with a freshly inflated view, passing the position as both position and id,
     * then lets posted work finish so the click's effects can be checked.
     */
    private static void pick(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        PosFixture.idle();
    }

    /**
     * Reads the latest alert dialog's message and dismisses it before the test goes on.
     */
    private static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(d).getMessage().toString();
        d.dismiss();
        return message;
    }

    /**
     * The app's toast uses its own layout, so the message is read from its toast_message view.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
    }

    /**
     * The body of a config row change, holding only its value field.
     */
    private static JsonObject value(String v) {
        JsonObject o = new JsonObject();
        o.addProperty("value", v);
        return o;
    }

    /**
     * A campaign master row that is shown and not deleted, with sortNo set equal to its id.
     */
    private static JsonObject campaign(long id, String no, int point, int useFlg) {
        JsonObject o = new JsonObject();
        o.addProperty("omGreenCampaignId", id);
        o.addProperty("campaignNo", no);
        o.addProperty("addPoint", point);
        o.addProperty("useFlg", useFlg);
        o.addProperty("sortNo", id);
        o.addProperty("dispFlg", 1);
        o.addProperty("delFlg", 0);
        return o;
    }
}

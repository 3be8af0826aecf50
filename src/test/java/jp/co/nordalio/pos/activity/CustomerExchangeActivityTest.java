package jp.co.nordalio.pos.activity;

import static jp.co.nordalio.pos.activity.MemberFixture.answer;
import static jp.co.nordalio.pos.activity.MemberFixture.dialogMessage;
import static jp.co.nordalio.pos.activity.MemberFixture.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import jp.co.nordalio.pos.PosFixture;
import jp.co.nordalio.pos.R;

/**
 * OM会員切替 (side menu): the old member of the shop server found by phone, the new OM card
 * scanned, the card switched on OM, the switch recorded in t_om_exchange_history and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class CustomerExchangeActivityTest {

    static final String OLD_CARD = MemberFixture.YAMADA;
    static final String NEW_CARD = "1000000000000044";

    PosFixture f;

    @After
    public void tearDown() {
        if (f != null) {
            f.stop();
        }
    }

    /** The new card handed to the customer, registered on OM as a quick member (what CustomerTmpRegisterActivity sends). */
    void registerOnOm(String cardNo) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(f.server.getBaseUrl() + "/om/regTmp").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(("data=" + URLEncoder.encode("{\"kaiin_no\":\"" + cardNo + "\"}", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void switchCardAndUploadHistory() throws Exception {
        f = PosFixture.start();
        MemberFixture.config(f, "OM_FLG", "1");
        registerOnOm(NEW_CARD);
        Activity exchange = SalesDay.menu(f.toProductScreen(), R.id.customerExchangeView, CustomerExchangeActivity.class);
        assertFalse(exchange.findViewById(R.id.exchangeBtn).isEnabled());

        // the old member by phone on the shop server
        PosFixture.click(exchange, R.id.oldCustomerSearchBtn);
        PosFixture.keys(popup(), "09011112222\n");
        MemberFixture.pickFirst("the phone search");
        popup().findViewById(R.id.okButton).performClick();
        PosFixture.idle();
        assertEquals(OLD_CARD, PosFixture.textOf(exchange, R.id.oldCardNo));
        assertEquals("山田 太郎", PosFixture.textOf(exchange, R.id.oldCustomerName));

        // a withdrawn member's card is refused as the new card
        PosFixture.scan(exchange, "1000000000000033");
        assertEquals("退会済み会員のため使用できません", answer("OM's answer"));
        assertEquals("", PosFixture.textOf(exchange, R.id.newCardNo));

        // the new card scanned; the switch moves name and points to it
        PosFixture.scan(exchange, NEW_CARD);
        PosFixture.waitFor(() -> exchange.findViewById(R.id.exchangeBtn).isEnabled(), "the new card");
        assertEquals(NEW_CARD, PosFixture.textOf(exchange, R.id.newCardNo));
        PosFixture.click(exchange, R.id.exchangeBtn);
        assertEquals("会員カード " + OLD_CARD + " を " + NEW_CARD + " に切り替えました。", answer("the switch"));
        JsonObject moved = f.server.getMember(NEW_CARD);
        assertEquals(1200, moved.get("point").getAsInt());
        assertEquals("山田", moved.get("lastName").getAsString());
        assertEquals(3, f.server.getMember(OLD_CARD).get("status").getAsInt());
        assertEquals(OLD_CARD + "," + NEW_CARD + ",0",
                f.value("SELECT cust_card_no_before || ',' || cust_card_no_after || ',' || sendServer FROM t_om_exchange_history"));

        SalesDay.upload();
        List<JsonObject> sent = f.server.getUploads("customerExchange");
        assertEquals(1, sent.size());
        assertEquals(OLD_CARD, sent.get(0).get("cust_card_no_before").getAsString());
        assertEquals(NEW_CARD, sent.get(0).get("cust_card_no_after").getAsString());
        assertEquals("1", f.value("SELECT sendServer FROM t_om_exchange_history"));

        // the old card, now switched, cannot be switched again
        PosFixture.scan(exchange, OLD_CARD);
        assertEquals("カード切替済み会員のため使用できません", answer("OM's answer"));
        assertTrue(PosFixture.textOf(exchange, R.id.newCardNo).isEmpty());
    }
}

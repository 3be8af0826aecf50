package jp.co.nordalio.pos.activity;

import static jp.co.nordalio.pos.activity.MemberFixture.answer;
import static jp.co.nordalio.pos.activity.MemberFixture.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import jp.co.nordalio.pos.PosFixture;
import jp.co.nordalio.pos.R;

/** OM仮会員登録 (side menu): a new card registered on OM as a quick member; a wrong card number refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class CustomerTmpRegisterActivityTest {

    static final String NEW_CARD = "1000000000000044";

    PosFixture f;

    @After
    public void tearDown() {
        if (f != null) {
            f.stop();
        }
    }

    @Test
    public void registerNewCardAndRefuseWrongOnes() throws Exception {
        f = PosFixture.start();
        MemberFixture.config(f, "OM_FLG", "1");
        Activity register = SalesDay.menu(f.toProductScreen(), R.id.customerTmpRegisterView, CustomerTmpRegisterActivity.class);

        // too short on the ten-key, letters from the scanner (CUST_CARD_NO_VALIDATE_TYPE 3: digits only)
        PosFixture.keys(register, "12345\n");
        assertEquals("会員カード番号が正しくありません", toast());
        ShadowToast.reset();
        PosFixture.scan(register, "10000000000000AB");
        assertEquals("10000000000000AB", PosFixture.textOf(register, R.id.cardNoTextView));
        PosFixture.click(register, R.id.registerBtn);
        assertEquals("会員カード番号が正しくありません", toast());
        assertNull(f.server.getMember("10000000000000AB"));

        // a new card: OM holds it as a quick member without personal data
        PosFixture.scan(register, NEW_CARD);
        PosFixture.click(register, R.id.registerBtn);
        assertEquals(NEW_CARD + "\n仮会員として登録しました。", answer("the registration"));
        assertEquals("", PosFixture.textOf(register, R.id.cardNoTextView));
        JsonObject member = f.server.getMember(NEW_CARD);
        assertEquals(2, member.get("memberType").getAsInt());
        assertEquals(0, member.get("status").getAsInt());

        // a card OM already holds is refused with OM's error
        PosFixture.keys(register, "1000000000000011\n");
        String refused = answer("OM's answer");
        assertTrue(refused, refused.contains("E102"));
    }
}

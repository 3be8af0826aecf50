/*
 * Drives the opening on StartServiceActivity through PosFixture against the stub shop server. The
 * cases are a wrong password, a normal opening followed by the master update and the uploads, a
 * shop code missing from the master, and a tax master with no row in force yet. Each assertion
 * reads the app's own preferences, tables, screens or the server's received uploads.
 */
package jp.co.nordalio.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.nordalio.pos.activity.PrefSettingActivity;
import jp.co.nordalio.pos.activity.StartServiceActivity;
import jp.co.nordalio.pos.activity.StartupActivity;
import jp.co.nordalio.pos.common.PrefKey;

/** 開局：担当者・パスワード・釣銭準備金、バージョン確認、開局記録と店舗サーバーへの送信。 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class OpeningJobTest {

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
    public void openTheRegister() {
        Activity startService = f.toStartService();
        // A wrong password must keep the screen, show the credentials toast and write no opening
        // row.
        assertNull(f.open(startService, PosFixture.EMPLOYEE_CODE, "9999", "T"));
        assertEquals(f.context.getString(R.string.toast_employeeCodeORpass_error), PosFixture.lastToast());
        assertEquals(0, f.count("t_start_service"));

        // サーバーの最新版はこの端末と同じ版：更新なしで開局する
        f.server.setApk("1.0.0", new byte[]{1});
        // The change fund is keyed as C, T, 5, 0, 0, 0, and the register-money assertion below
        // expects 15000 from that sequence.
        Activity confirm = f.download(f.open(startService, PosFixture.EMPLOYEE_CODE, PosFixture.PASSWORD, "T5000"));
        // The opening date is stored as yyyyMMdd, and the check assumes it is the day the test
        // runs.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertEquals(today, f.pref(PrefKey.START_SERVICE_DATE));
        assertEquals("0001", f.value("SELECT employeeCode FROM t_start_service"));
        assertEquals("15000", f.value("SELECT amount FROM t_register_money WHERE stateType = 1"));
        assertEquals("10", f.pref(PrefKey.TAX_RATE));
        assertEquals("管理データの更新が完了しました", PosFixture.textOf(confirm, R.id.message));

        PosFixture.click(confirm, R.id.nextBtn);
        // Robolectric only records started services, so runServices has to run them before any row
        // is sent. In the wait that follows, a min(sendServer) of "1" means no register-money row
        // is left below 1.
        f.runServices();
        // the services post and return; the server's answer marks the rows sent
        PosFixture.waitFor(() -> "1".equals(f.value("SELECT min(sendServer) FROM t_register_money"))
                && "1".equals(f.value("SELECT sendServer FROM t_start_service")), "the uploads");
        // The stub server keeps every upload, and the first startService upload carries the staff
        // code of the person who opened.
        JsonObject opened = f.server.getUploads("startService").get(0);
        assertEquals("0001", opened.get("employeeCode").getAsString());
        assertEquals(15000, f.server.getUploads("registerMoney").get(0).get("amount").getAsInt());
        // Once the uploads are done, the confirm screen's next step leads to StartupActivity.
        assertEquals(StartupActivity.class, PosFixture.next(confirm, StartupActivity.class).getClass());
    }

    @Test
    public void openingAgainstMissingMasterRows() {
        Activity startService = f.toStartService();
        // 店舗マスタにない店コード：開局せず設定画面へ
        f.pref(PrefKey.SHOP_CODE, "999999");
        // An unknown shop code sends the opening to the settings screen and writes no
        // t_start_service row.
        Activity pref = f.open(startService, PosFixture.EMPLOYEE_CODE, PosFixture.PASSWORD, "T5000");
        assertEquals(PrefSettingActivity.class, pref.getClass());
        assertEquals(0, f.count("t_start_service"));

        // 開局日に有効な消費税率がない：税率は前のまま、後の設定は続けて更新される
        f.pref(PrefKey.SHOP_CODE, PosFixture.SHOP_CODE);
        JsonObject later = new JsonObject();
        later.addProperty("startDate", "2099-01-01 00:00:00");
        // Every salesTax row with delFlg 0 is given the 2099 startDate.
        f.server.updateMasterRows("salesTax", "delFlg", "0", later);
        // Set to true so that the "false" asserted below proves this setting came from the
        // download.
        f.pref(PrefKey.PRICE_SETTING_OPTION, true);
        // A fresh opening screen is needed, since the earlier one has already moved on to the
        // settings screen.
        startService = PosFixture.launch(new Intent(f.context, StartServiceActivity.class));
        Activity confirm = f.download(f.open(startService, PosFixture.EMPLOYEE_CODE, PosFixture.PASSWORD, "T5000"));
        assertEquals("管理データの更新が完了しました", PosFixture.textOf(confirm, R.id.message));
        // Still "10", the rate held before this opening.
        assertEquals("10", f.pref(PrefKey.TAX_RATE));
        assertEquals("false", f.pref(PrefKey.PRICE_SETTING_OPTION));
    }
}

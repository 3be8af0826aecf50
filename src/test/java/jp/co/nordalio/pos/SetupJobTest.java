/*
 * Runs the register's first setup and a later master refresh end to end under Robolectric against
 * the PosFixture server. The flow goes through the connection screen, the shop setup screen, the
 * download progress screen and its confirm screen. Each test gets a new fixture in setUp, which is
 * stopped in tearDown. The first test tries the inputs that must fail before the good ones, then
 * checks the local master tables and the saved preferences. The second test installs first,
 * changes one product on the server and checks that only that change is asked for and applied.
 */
package jp.co.nordalio.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.nordalio.pos.activity.MasterUpdateActivity;
import jp.co.nordalio.pos.activity.MasterUpdateProgressActivity;
import jp.co.nordalio.pos.common.PrefKey;

/** 接続先設定 → 初回セットアップ → 管理データ更新（ダウンロードと確認画面）、二回目は差分だけ。 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class SetupJobTest {

    /**
     * Gives access to the app context, the server the test controls and the database and
     * preference readers; a new one is made before each test.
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

    @Test
    public void connectionSetupAndFirstDownload() {
        Activity conn = f.launcher();
        // An empty connection value must end with the connection-error toast and leave the
        // register button disabled.
        f.checkConnection(conn, "");
        assertEquals(f.context.getString(R.string.toast_server_connection_error), PosFixture.lastToast());
        assertFalse(conn.findViewById(R.id.registerBtn).isEnabled());

        // The connection step must open MasterUpdateActivity and save the server's host in
        // m_server.
        Activity setup = f.connect(conn);
        assertEquals(MasterUpdateActivity.class, setup.getClass());
        assertEquals(f.server.getHost(), f.value("SELECT serverHost FROM m_server"));

        // This shop code is refused with the no-shop-or-register toast, and OK stays disabled
        // until a code is accepted.
        f.setup(setup, "000009");
        assertEquals(f.context.getString(R.string.toast_no_shopORregister_error), PosFixture.lastToast());
        assertFalse(setup.findViewById(R.id.okBtn).isEnabled());

        f.setup(setup, PosFixture.SHOP_CODE);
        PosFixture.click(setup, R.id.okBtn);
        // download runs the progress screen to its end and returns the confirm screen; on a first
        // download every row is counted as an addition.
        Activity confirm = f.download(PosFixture.next(setup, MasterUpdateProgressActivity.class));
        assertEquals("追加12件  更新0件", changes(confirm).get("商品データ"));
        assertEquals("追加2件  更新0件", changes(confirm).get("社員データ"));
        // The table name is the assertion message, so a failure names the empty table.
        for (String table : new String[]{"m_shop", "m_register", "m_employee", "m_division", "m_product", "m_payment_type",
                "m_payment", "m_sales_tax", "m_reduced_tax", "m_config", "m_product_category", "m_prod_cat_ref", "m_customer_display"}) {
            assertTrue(table, f.count(table) > 0);
        }
        // The local product table holds exactly the rows the server offers.
        assertEquals(f.server.getMasterRows("product").size(), f.count("m_product"));
        // Setup saves the shop id and the MAC address and turns the first-startup flag off; pref
        // reads each one back as a string.
        assertEquals("1", f.pref(PrefKey.SHOP_ID));
        assertEquals("01:23:45:67:89:AB", f.pref(PrefKey.MAC_ADDRESS));
        assertEquals("false", f.pref(PrefKey.FIRST_STARTUP));
    }

    /** 二回目の管理データ更新は前回のサーバー日時（lastUpdateDate）以降の変更だけを求め、変わった行が反映される。 */
    @Test
    public void secondUpdateAsksOnlyForChanges() throws InterruptedException {
        f.install();
        // The newest time in t_master_update_time is the value the next update must send as
        // lastUpdateDate, as asserted below.
        String lastUpdate = f.value("SELECT max(updateDatetime) FROM t_master_update_time");
        // The wire dates have whole seconds: the change must fall in a later second than lastUpdateDate.
        Thread.sleep(1000);
        JsonObject price = new JsonObject();
        price.addProperty("sellingPrice", 160);
        // Changes the selling price of one product on the server, after lastUpdate.
        f.server.updateMasterRows("product", "janCode", "4901000000013", price);

        // メンテナンスメニューの「管理データ更新」
        Activity update = PosFixture.launch(new Intent(f.context, MasterUpdateActivity.class));
        PosFixture.click(update, R.id.okBtn);
        Activity confirm = f.download(PosFixture.next(update, MasterUpdateProgressActivity.class));

        // Lists the product sync requests in the order they were made: the first one, from
        // install, asked with "0", and the last one asked with the stored time.
        List<Map<String, String>> asked = f.server.getRequests("/api/master/sync/product");
        assertEquals("0", asked.get(0).get("lastUpdateDate"));
        assertEquals(lastUpdate, asked.get(asked.size() - 1).get("lastUpdateDate"));
        assertEquals("160", f.value("SELECT sellingPrice FROM m_product WHERE janCode = '4901000000013'"));
        // The change is an update, not an insert: there are still 12 products, and the confirm
        // line counts 0 added and 1 updated.
        assertEquals(12, f.count("m_product"));
        assertEquals("追加0件  更新1件", changes(confirm).get("商品データ"));
    }

    /** The confirm screen's list: table title → "追加n件  更新m件". */
    static Map<String, String> changes(Activity confirm) {
        // LinkedHashMap keeps the on-screen row order; if a title appeared twice, the later row
        // would overwrite the earlier one.
        Map<String, String> out = new LinkedHashMap<>();
        ViewGroup list = confirm.findViewById(R.id.updateList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The code view holds the table's title and the name view holds its count text.
            out.put(PosFixture.textOf(row, R.id.code), PosFixture.textOf(row, R.id.name));
        }
        return out;
    }
}

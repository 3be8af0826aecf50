/*
 * Opens the line discount, subtotal discount and point screens directly with Robolectric, giving
 * each a hand-built DTO under "transitionDto". It then presses their ten-key buttons and reads
 * back the DTO that the screen puts in its next started Intent. Settings are written as string
 * preferences by prefs before each case. setUp seeds TAX_RATE 10, ROUND_OPT 4 and two m_discount
 * names for every test. line builds the one-item cart the discount screen expects, and open,
 * discount, returned and item chain together screen start, key presses and result extraction.
 */
package jp.co.nordalio.pos.activity;

import static jp.co.nordalio.pos.activity.DiscountSaleTest.keys;
import static jp.co.nordalio.pos.activity.DiscountSaleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.ProductDto;
import jp.co.nordalio.pos.activity.dto.SubtotalDto;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.PurchaseListModel;
import jp.co.nordalio.pos.model.PurchaseModel;

/**
 * 値引きの端数処理・併用・上限、単価変更、ポイント利用の刻みと上限。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class DiscountRulesTest {

    /**
     * The Robolectric application, used both for preferences and for the intents that start each
     * screen.
     */
    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // These apply to every test. Individual tests add DISCOUNT_ROUND_OPT, MULTI_DISCOUNT and
        // the point settings on top.
        prefs("TAX_RATE", "10", "ROUND_OPT", "4");
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        // The two names the discount screen offers. Both rows have delFlg 0.
        db.execSQL("insert into m_discount (discountId, discountName, delFlg) values (1, 'お客様値引', 0)");
        db.execSQL("insert into m_discount (discountId, discountName, delFlg) values (2, '社員値引', 0)");
    }

    /** 率の値引額はDISCOUNT_ROUND_OPTで丸め、内税商品は打った税込の値引額を持つ（税額は値引前のまま、伝票で求める）。 */
    @Test
    public void lineDiscountRoundingAndTax() throws Exception {
        // 1990円(外税)の15%=298.5円：1は四捨五入、4は切り捨て
        prefs("DISCOUNT_ROUND_OPT", "1");
        // Worked example: 15% of 1990 is 298.5. Option 1 takes off 299, so the discounted unit
        // price is 1691, the price for 2 items is 3382, and the tax is 10% of 1691 (169.1), held
        // as 169.
        PurchaseModel p = discount(line(1990, 2, 2), R.id.no1Btn, R.id.no5Btn, R.id.noPersentBtn);
        assertEquals(1691, p.getDiscountPrice());
        assertEquals(3382, p.getPrice());
        assertEquals(169, p.getTaxPrice());
        assertEquals("15", p.getDiscountList().get(0).getDiscountPercent());
        assertEquals("299", p.getDiscountList().get(0).getDiscountPrice());
        prefs("DISCOUNT_ROUND_OPT", "4");
        // Option 4 takes off only 298, leaving 1692.
        assertEquals(1692, discount(line(1990, 2, 2), R.id.no1Btn, R.id.no5Btn, R.id.noPersentBtn).getDiscountPrice());

        // 内税1,100円(本体1,000円 + 税100円)から110円引き：税込990円 = 890円 + 税100円
        p = discount(line(1000, 1, 1), R.id.no1Btn, R.id.no1Btn, R.id.no0Btn, R.id.noConfirmBtn);
        assertEquals(890, p.getDiscountPrice());
        assertEquals(100, p.getTaxPrice());
        assertEquals(110, p.getDiscount());
    }

    /** MULTI_DISCOUNTが0なら2つ目の値引きは断り、1なら合算する。単価を超える値引きは断る。 */
    @Test
    public void lineDiscountRefusals() throws Exception {
        prefs("MULTI_DISCOUNT", "0");
        ProductDto dto = line(1000, 2, 1);
        // The DTO coming back from the first screen (100 yen off) already carries one discount, so
        // reopening it tests what happens with a second one.
        dto = returned(open(dto, R.id.no1Btn, R.id.no0Btn, R.id.no0Btn, R.id.noConfirmBtn));
        Activity screen = open(dto);
        ((ListView) screen.findViewById(R.id.discountListView)).performItemClick(null, 1, 1);
        // A 50 yen second discount is refused under MULTI_DISCOUNT 0, and no screen is started.
        keys(screen, R.id.no5Btn, R.id.no0Btn, R.id.noConfirmBtn);
        assertEquals(context.getString(R.string.toast_too_many_discount_error), toast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        ((ListView) screen.findViewById(R.id.discountListView)).performItemClick(null, 0, 0);
        // The keys 2, 00, 0 make 2000 yen against a 1000 yen unit price.
        keys(screen, R.id.no2Btn, R.id.no00Btn, R.id.no0Btn, R.id.noConfirmBtn);
        assertEquals("値引額が単価を超えています。", toast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        prefs("MULTI_DISCOUNT", "1");
        screen = open(dto);
        ((ListView) screen.findViewById(R.id.discountListView)).performItemClick(null, 1, 1);
        keys(screen, R.id.no5Btn, R.id.no0Btn, R.id.noConfirmBtn);
        // Under MULTI_DISCOUNT 1 both discounts are kept: 1000 - 100 - 50 = 850.
        PurchaseModel p = item(returned(screen));
        assertEquals(2, p.getDiscountList().size());
        assertEquals(850, p.getDiscountPrice());
    }

    /** 単価変更：税込で入力した単価は税抜に戻して持ち、値引きは外れる。 */
    @Test
    public void priceChange() throws Exception {
        // This line has three units, so the price check below multiplies the new unit price by 3.
        Activity screen = open(line(1000, 2, 3));
        screen.findViewById(R.id.priceChangeRadioButton).performClick();
        screen.findViewById(R.id.taxInRadioButton).performClick();
        // The price is typed tax-included as 880. It comes back as 800 without tax, 80 tax, and a
        // price of 800 × 3 = 2400.
        keys(screen, R.id.no8Btn, R.id.no8Btn, R.id.no0Btn);
        assertEquals("¥880", text(screen, R.id.afterPriceChangeTextView));
        keys(screen, R.id.noConfirmBtn);
        PurchaseModel p = item(returned(screen));
        assertEquals(800, p.getModificationPrice());
        assertEquals(80, p.getTaxPrice());
        assertEquals(2400, p.getPrice());
        // -1 here is what the discount price holds after the price change.
        assertEquals(-1, p.getDiscountPrice());
    }

    /** 小計値引：率は値引き対象額から丸めて求め、対象額を超える値引きは断る。戻る時は値引き後の対象額を返す。 */
    @Test
    public void subtotalDiscountRules() throws Exception {
        // Option 3 also gives 299 for 15% of 1990 (298.5), so the target 1990 drops to 1691.
        prefs("DISCOUNT_ROUND_OPT", "3");
        SubtotalDto dto = new SubtotalDto();
        dto.setDiscountPrice("1990");
        Activity screen = start(SubtotalDiscountActivity.class, dto);
        keys(screen, R.id.no1Btn, R.id.no5Btn, R.id.noPersentBtn);
        SubtotalDto result = (SubtotalDto) next(screen);
        assertEquals(299, result.getDiscount().intValue());
        assertEquals("1691", result.getDiscountPrice());
        assertEquals("15", result.getDiscountList().get(0).getDiscountPercent());

        // The target is set to 1990 again before the second start. A 2000 yen discount exceeds it,
        // so no next screen is started.
        dto.setDiscountPrice("1990");
        screen = start(SubtotalDiscountActivity.class, dto);
        keys(screen, R.id.no2Btn, R.id.no0Btn, R.id.no00Btn, R.id.noConfirmBtn);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** ポイント利用：利用可能額と保有ポイントの少ない方まで、刻み幅の倍数のみ。 */
    @Test
    public void pointRules() throws Exception {
        // With these settings the usable amount is the smaller of 1100 and 750, cut to a multiple
        // of 100, which gives 700. Then 800 is over that limit, 150 is not a multiple of 100, and
        // 700 is accepted.
        prefs("APPLY_UNIT_PRICE", "1", "USEABLE_POINT_EACH", "100");
        prefs("ERR_MSG_POINT_USE", "100ポイント単位で利用してください");
        SubtotalDto dto = new SubtotalDto();
        dto.setDiscountPrice("1100");
        CustomerModel customer = new CustomerModel();
        customer.setPoint(750);
        dto.setCustomerModel(customer);
        Activity screen = start(PointDiscountActivity.class, dto);
        assertEquals("750", text(screen, R.id.possessionPointTextView));
        assertEquals("700", text(screen, R.id.usablePointTextView));
        keys(screen, R.id.no8Btn, R.id.no00Btn, R.id.noConfirmBtn);
        assertEquals(context.getString(R.string.toast_useable_point_max_error), toast());
        keys(screen, R.id.no1Btn, R.id.no5Btn, R.id.no0Btn, R.id.noConfirmBtn);
        assertEquals("100ポイント単位で利用してください", toast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        keys(screen, R.id.no7Btn, R.id.no00Btn, R.id.noConfirmBtn);
        assertEquals(700, ((SubtotalDto) next(screen)).getUsePoint());

        // With a target of 350, the smaller value is 350, which is cut to 300.
        dto.setDiscountPrice("350");
        screen = start(PointDiscountActivity.class, dto);
        assertEquals("300", text(screen, R.id.usablePointTextView));
    }

    /** 商品画面が値引き画面に渡すDTO（1明細）。 */
    static ProductDto line(int unitPrice, int taxType, int num) {
        PurchaseModel p = new PurchaseModel();
        p.setProductName("シャツ");
        p.setUnitPrice(unitPrice);
        p.setTaxType(taxType);
        p.setDiscountType(1);
        int tax = taxType == 3 ? 0 : unitPrice / 10;
        p.setTaxPrice(tax);
        p.setTaxUnitPrice(tax);
        p.setTaxMasterPrice(tax);
        p.setProductNum(num);
        p.setPrice(unitPrice * num);
        PurchaseListModel list = new PurchaseListModel();
        list.purchaseList = new ArrayList<PurchaseModel>();
        list.purchaseList.add(p);
        list.purchaseLog = new HashMap<String, Integer>();
        ProductDto dto = new ProductDto();
        dto.setPurchaseListModel(list);
        // Position 0 makes item() and the screen pick the single line.
        dto.setPosition(0);
        dto.setViewModeFlg(1);
        return dto;
    }

    /**
     * Returns the screen so that a test can press more keys or read the intent the screen started.
     */
    Activity open(ProductDto dto, int... keyIds) throws Exception {
        Activity screen = start(DiscountActivity.class, dto);
        keys(screen, keyIds);
        return screen;
    }

    PurchaseModel discount(ProductDto dto, int... keyIds) throws Exception {
        // Returns the line at the DTO's position as it came back to the product screen.
        return item(returned(open(dto, keyIds)));
    }

    static PurchaseModel item(ProductDto dto) {
        return dto.getPurchaseListModel().purchaseList.get(dto.getPosition());
    }

    /**
     * Fails unless the screen went back to ProductActivity. getNextStartedActivity removes the
     * intent from the queue, so a second call on the same screen sees the next intent or null.
     */
    static ProductDto returned(Activity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), intent.getComponent().getClassName());
        return (ProductDto) intent.getSerializableExtra("transitionDto");
    }

    /**
     * Used for screens whose target is not checked here, such as the subtotal and point screens.
     */
    static Serializable next(Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getSerializableExtra("transitionDto");
    }

    /**
     * setup() takes the activity through create, start and resume. The idle then runs work posted
     * during startup before keys are pressed.
     */
    Activity start(Class<? extends Activity> cls, Serializable dto) {
        Intent intent = new Intent(context, cls).putExtra("transitionDto", dto);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static String toast() {
        // The toast uses the app's own layout, so the text is read from toast_message. If no toast
        // was shown, getLatestToast is null and this throws.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
    }

    /**
     * Takes key/value pairs and stores every value as a String, numbers included. commit writes
     * synchronously, so a screen started next reads the new values.
     */
    void prefs(String... kv) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (int i = 0; i < kv.length; i += 2) {
            editor.putString(kv[i], kv[i + 1]);
        }
        editor.commit();
    }
}

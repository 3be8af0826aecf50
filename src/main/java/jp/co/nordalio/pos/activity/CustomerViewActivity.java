/*
 * Shows the customer-facing view of the current sale: total item count, point figures, the amount
 * to pay and a line per item. It draws on the SubtotalDto passed in on transition, the app-wide
 * purchase list and preference settings. onCreate runs init first, because setText, the pay button
 * and setProductList all read the subtotalDto field that init fills. The pay button tells
 * cash-only sales apart from sales that already carry another payment amount. Cash-only sales get
 * a confirmation dialog naming the preferred payment first. Both paths store the displayed total
 * and return to the subtotal screen with the same dto, as back does.
 */
package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.SubtotalDto;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.util.CalculationTaxUtil;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.model.PaymentModel;
import jp.co.nordalio.pos.model.PaymentTypeListModel;
import jp.co.nordalio.pos.model.PaymentTypeModel;
import jp.co.nordalio.pos.model.PurchaseModel;
import jp.co.nordalio.pos.model.PurchaseResultModel;

/**
 * 客面を表示するActivityです
 */
public class CustomerViewActivity extends PosActivity {

    /**
     * 小計画面からの情報を格納するモデルです
     */
    private SubtotalDto subtotalDto;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初期化
        init();

        // 必要な情報をセット
        setText(subtotalDto);

        // 会計ボタンが押されたら小計画面へ遷移(他の支払いが無い場合のみ確認ダイアログを挟む)
        q.id(R.id.enter_cash).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A type whose money is not the string "0" means another payment amount is already
                // entered. The loop does not break, so any one such entry clears paymentCash. An
                // empty list leaves it true.
                PaymentTypeListModel paymentListModel = subtotalDto.getPaymentTypeListModel();
                boolean paymentCash = true;
                for(PaymentTypeModel model : paymentListModel.paymentTypeList){
                    if(!model.getMoney().equals("0")){
                        paymentCash = false; // 現金以外の支払いが存在
                    }
                }

                if(paymentCash) { // 現金支払いのみ
                    // The payment offered here is the one whose ID is saved in preferences, looked
                    // up first as a type and then as a payment within it.
                    long customerViewPaymentId = PrefKey.CUSTOMER_VIEW_PAYMENT_ID.getLong(CustomerViewActivity.this);
                    PaymentTypeModel paymentType = paymentListModel.getPaymentById(customerViewPaymentId);
                    PaymentModel model = paymentType.getPayment(customerViewPaymentId);
                    String paymentName = model.getPaymentTypeName();
                    // The payment name is appended in brackets only when it differs from its type
                    // name. For example, a type "A" with payment "A" shows "A", while type "A"
                    // with payment "B" shows "A[B]".
                    if (!model.getPaymentName().equals(model.getPaymentTypeName())) {
                        paymentName += "[" + model.getPaymentName() + "]";
                    }
                    // 確認ダイアログでOKであれば小計画面へ遷移
                    new AlertDialog.Builder(CustomerViewActivity.this)
                            .setTitle("確認")
                            .setMessage(paymentName + "支払いで会計します\nよろしいですか？")
                            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // These flags and the total are set only when OK is pressed;
                                    // Cancel leaves the dto untouched and stays on this screen.
                                    subtotalDto.setCustomerViewpayFlg(true); // 客面での決済
                                    subtotalDto.setCashPayFlg(true);    // 現金決済
                                    // The total is taken from the sum_money text exactly as
                                    // setTotalMoney displayed it, so it carries comma separators,
                                    // such as "1,234".
                                    subtotalDto.setTotalMoney(String.valueOf(q.id(R.id.sum_money).getText())); // お釣り計算に使う合計金額をセットする

                                    // 小計画面へ遷移
                                    next(getSubtotalActivityClass(), subtotalDto); // 遷移
                                }
                            })
                            .setNegativeButton(R.string.button_cancel, null)
                            .show();
                } else { // クレジットまたは複数支払い
                    // On this path the cash flag is not set, only the customer-view flag and the
                    // total.
                    subtotalDto.setCustomerViewpayFlg(true); // 客面での決済
                    subtotalDto.setTotalMoney(String.valueOf(q.id(R.id.sum_money).getText())); // お釣り計算に必要なのでセット
                    // 小計画面へ遷移
                    next(getSubtotalActivityClass(), subtotalDto); // 遷移
                }
            }
        });

        setProductList(subtotalDto);
    }

    /**
     * 初期化をします
     */
    private void init() {
        // 画面表示
        setContentView(R.layout.activity_customer_view);

        // タイトルセット
        setPosTitle(R.string.subtotal_title);

        // 遷移パラメータを取得
        subtotalDto = getTransitionDto(SubtotalDto.class);
    }

    /**
     * 必要な文字をセットします
     * @param sDto 小計画面からの情報
     */
    private void setText(SubtotalDto sDto) {

        // 購入リストの取得
        if (sDto.getPurchase() != null) {
            // Skipped when the dto has no purchase list, which leaves prod_num as the layout
            // defines it.
            setProdNumText(sDto.getPurchase());
        }

        // With customer management off, all four point rows and their divider lines are hidden,
        // and no point values are filled in.
        if (!PrefKey.CUSTOMER_MANAGEMENT.getBoolean(this)) {
            // 顧客機能停止中は、ポイント関連の領域を非表示にする
            LinearLayout possessionArea     = (LinearLayout) findViewById(R.id.possession_point_area);
            LinearLayout possessionLine     = (LinearLayout) findViewById(R.id.possession_point_line);
            LinearLayout add_pointArea      = (LinearLayout) findViewById(R.id.add_point_area);
            LinearLayout add_pointLine      = (LinearLayout) findViewById(R.id.add_point_line);
            LinearLayout use_pointArea      = (LinearLayout) findViewById(R.id.use_point_area);
            LinearLayout use_pointLine      = (LinearLayout) findViewById(R.id.use_point_line);
            LinearLayout balance_pointArea  = (LinearLayout) findViewById(R.id.balance_point_area);
            LinearLayout balance_pointLine  = (LinearLayout) findViewById(R.id.balance_point_line);
            possessionArea.setVisibility(View.GONE);
            possessionLine.setVisibility(View.GONE);
            add_pointArea.setVisibility(View.GONE);
            add_pointLine.setVisibility(View.GONE);
            use_pointArea.setVisibility(View.GONE);
            use_pointLine.setVisibility(View.GONE);
            balance_pointArea.setVisibility(View.GONE);
            balance_pointLine.setVisibility(View.GONE);

        } else {
            // ポイント情報のセット
            setUsepointText(sDto);
        }

        // This check runs after the one above, so the stores-use flag hides the earned-point row
        // even when customer management is on.
        if (PrefKey.STORES_USE_FLG.getBoolean(this)) {
            LinearLayout add_pointArea      = (LinearLayout) findViewById(R.id.add_point_area);
            LinearLayout add_pointLine      = (LinearLayout) findViewById(R.id.add_point_line);
            add_pointArea.setVisibility(View.GONE);
            add_pointLine.setVisibility(View.GONE);
        }

        // 合計金額のセット
        setTotalMoney(sDto);
    }

    /**
     * 購入リストから個数を取得しセットします
     */
    private void setProdNumText(List<PurchaseModel> purchaseList) {

        // Sums the quantity of every line. For example, lines of 2 and 3 items show "5".
        int num = 0;
        for (PurchaseModel model : purchaseList) {
            num = num + model.getProductNum();
        }

        q.id(R.id.prod_num).text(CommaUtil.withComma(num));
    }

    /**
     * 必要なポイント情報を取得しセットします
     */
    private void setUsepointText(SubtotalDto sDto) {
        // With a null dto only use_point is set, to 0, and the other point fields keep their
        // layout text.
        if (sDto != null) {
            q.id(R.id.use_point).text(CommaUtil.withComma(sDto.getUsePoint()));
            q.id(R.id.get_point).text(CommaUtil.withComma(sDto.getAddPoint()));
            if (sDto.getCustomerModel() != null) {
                q.id(R.id.have_point).text(CommaUtil.withComma(sDto.getCustomerModel().point));
                // The balance is held minus used plus earned. For example, 500 held, 100 used and
                // 20 earned gives 420.
                q.id(R.id.balance_point).text(CommaUtil.withComma(sDto.getCustomerModel().point - sDto.getUsePoint() + sDto.getAddPoint()));
            } else {
                // 顧客情報が無い場合、０をセットする
                q.id(R.id.have_point).text(String.valueOf(0));
                q.id(R.id.balance_point).text(String.valueOf(0));
            }
        } else {
            q.id(R.id.use_point).text(String.valueOf(0));
        }
    }

    /**
     * 合計金額をセットします
     */
    private void setTotalMoney(SubtotalDto subtotalDto) {

        int           taxRate   = PrefKey.TAX_RATE.getInt(this);
        int           roundOpt  = PrefKey.ROUND_OPT.getInt(this);
        // Tax rate, rounding option and per-product tax calculation are all read from preferences
        // and handed unchanged to CalculationTaxUtil.
        boolean       isTaxCalcPerProduct = PrefKey.TAX_CLAC_UNIT.getBoolean(this);
        // ポイントの単価を取得
        int     point            = PrefKey.APPLY_UNIT_PRICE.getInt(this);

        // The purchase list is read from the app data, not from the dto, and the dto supplies only
        // the discounts, points and tax-free state.
        if (subtotalDto != null) {

            // 購入リストの取得
            List<PurchaseModel> purchaseList = getAppData().getPurchaseListModel().purchaseList;

            //小計割引の取得
            int subtotalDiscountResult = Integer.valueOf(subtotalDto.getDiscount());
            //クーポン割引の取得
            int couponDiscountResult = 0;
            // Without a selected coupon the coupon discount stays 0.
            if (subtotalDto.getCouponModel() != null) {
                //クーポンが選択されている場合のみ
                couponDiscountResult =  subtotalDto.getCouponModel().getCoupon_discount();
            }

            // 合計金額割引タイミング(乗算後)
            if (PrefKey.TIMING_MULTIPLY_TAX.getBoolean(this)) {
                // OM連携・他店舗ポイント利用時はポイント分を割引に含めない
                if(PrefKey.OM_FLG.getBoolean(this) || PrefKey.STORES_USE_FLG.getBoolean(this)){
                    // When TIMING_MULTIPLY_TAX is on, every discount is folded into the amount
                    // passed to the tax calculation. With OM linkage or the stores flag, points
                    // are left out.
                    subtotalDiscountResult = subtotalDiscountResult + couponDiscountResult;
                }else{
                    // Points are converted to money at APPLY_UNIT_PRICE each. For example, a
                    // discount of 100, a coupon of 50, 30 points used and a unit price of 2 gives
                    // 100 + 50 + 60 = 210.
                    subtotalDiscountResult = (subtotalDiscountResult + couponDiscountResult) + subtotalDto.getUsePoint() * point;
                }
            }

            // The last argument is the subtotal discount type from preferences. The same discount
            // amount is passed either way, but in the TIMING_MULTIPLY_TAX-off case it holds only
            // the plain subtotal discount.
            PurchaseResultModel resultModel = CalculationTaxUtil.calcTotalPurchase(
                    purchaseList, taxRate, roundOpt, isTaxCalcPerProduct, subtotalDiscountResult,
                    PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this));

            // 合計金額割引タイミング(乗算前)
            if (!PrefKey.TIMING_MULTIPLY_TAX.getBoolean(this)) {
                // 合計金額（小計）からクーポン割引、ポイントを差し引く
                // OM連携・他店舗ポイント利用時はポイント分を差し引かない
                if(PrefKey.OM_FLG.getBoolean(this) || PrefKey.STORES_USE_FLG.getBoolean(this)){
                    // When TIMING_MULTIPLY_TAX is off, coupon and points are instead subtracted
                    // from the already calculated subtotal. This is why the same flag is checked
                    // twice, before and after the calculation.
                    resultModel.setSubTotal(resultModel.getSubTotal() - couponDiscountResult);
                }else{
                    resultModel.setSubTotal(resultModel.getSubTotal() - subtotalDto.getUsePoint() * point - couponDiscountResult);
                }
            }

            int withTaxTotal = resultModel.getSubTotal();

            // 免税ボタンの状態が1の場合は税額を差し引く
            if (subtotalDto.getTaxfreeBtnStatus() == 1) {
                // For tax-free status 1 the calculated subtotal tax is removed. For example, a
                // subtotal of 1100 with 100 tax shows 1000.
                withTaxTotal = resultModel.getSubTotal() - resultModel.getSubtotalTax();
            }
            // This comma-formatted text is what the pay button later reads back as the total.
            q.id(R.id.sum_money).text(CommaUtil.withComma(withTaxTotal));

        }
    }

    /**
     * 各商品のセットをします
     */
    private void setProductList(SubtotalDto subtotalDto) {

        // The null check is on the dto's purchase list, but the rows below are built from the app
        // data's purchase list.
        if (subtotalDto.getPurchase() != null) {
            LinearLayout prod_list = (LinearLayout) findViewById(R.id.prod_list);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // 購入リストの取得
            List<PurchaseModel> purchaseList = getAppData().getPurchaseListModel().purchaseList;

            for (PurchaseModel purchase : purchaseList) {
                // Each row is inflated without a parent and then appended to prod_list, one per
                // purchase in list order.
                View item = inflater.inflate(R.layout.view_product_list_item, null);

                TextView product_name = (TextView) item.findViewById(R.id.product_name);
                TextView product_num = (TextView) item.findViewById(R.id.product_num);
                TextView product_price = (TextView) item.findViewById(R.id.product_price);
                product_name.setText(purchase.getProductName());
                product_num.setText(String.valueOf(purchase.getProductNum()) + "点");

                // The shown price is per unit, not multiplied by the quantity.
                int price = getUnitPrice(purchase);
                // Tax type 1 adds the item's tax price to the unit price. For example, 1000 plus
                // 100 shows "1,100円".
                if (purchase.getTaxType() == 1) price = price + purchase.getTaxPrice();

                product_price.setText(CommaUtil.withComma(price) + "円");
                prod_list.addView(item);
            }
        }
    }

    /**
     * 商品の単価を取得します
     *
     * @param purchase 商品情報
     * @return 商品の単価
     */
    private int getUnitPrice(PurchaseModel purchase) {
        // Passes false, so a set discount price takes priority.
        return getUnitPrice(purchase, false);
    }

    private int getUnitPrice(PurchaseModel purchase, boolean flg) {
        int unitPrice;
        // The value -1 marks a price as unset. A discount price wins unless flg is true, then a
        // modified price, and otherwise the base unit price.
        if (purchase.getDiscountPrice() != -1 && flg == false) {
            unitPrice = purchase.getDiscountPrice();

        } else {
            if (purchase.getModificationPrice() == -1) {
                unitPrice = purchase.getUnitPrice();

            } else {
                unitPrice = purchase.getModificationPrice();
            }
        }
        return unitPrice;
    }


    @Override
    protected boolean isRegisterPrinter() {
        // Returns false, so this screen does not register a printer.
        return false;
    }

    @Override
    public void back() {
        // Back goes to the subtotal screen with the same dto, so the flags set here stay on it.
        next(getSubtotalActivityClass(), subtotalDto);
    }
}

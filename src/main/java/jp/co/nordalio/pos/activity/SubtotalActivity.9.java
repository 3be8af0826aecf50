package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;
import com.androidquery.callback.AjaxStatus;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.EmployeeDto;
import jp.co.nordalio.pos.activity.dto.ProductBarcodeDto;
import jp.co.nordalio.pos.activity.dto.SubtotalDto;
import jp.co.nordalio.pos.common.JsonCallback;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.model.DataTransferJsonModel;
import jp.co.nordalio.pos.common.util.CalculationTaxUtil;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.entity.MEmployee;
import jp.co.nordalio.pos.manager.EmployeeManager;
import jp.co.nordalio.pos.model.AdditionalPointReferenceResultJsonModel;
import jp.co.nordalio.pos.model.CouponModel;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.MerchandiseModel;
import jp.co.nordalio.pos.model.PaymentModel;
import jp.co.nordalio.pos.model.PaymentTypeListModel;
import jp.co.nordalio.pos.model.PaymentTypeModel;
import jp.co.nordalio.pos.model.PicModel;
import jp.co.nordalio.pos.model.PointTargetModel;
import jp.co.nordalio.pos.model.PurchaseListModel;
import jp.co.nordalio.pos.model.PurchaseModel;
import jp.co.nordalio.pos.model.PurchaseResultModel;
import jp.co.nordalio.pos.view.CustomProgressDialog;
import jp.co.nordalio.pos.view.DsToast;
import jp.co.nordalio.pos.view.popup.CouponScanPopup;
import jp.co.nordalio.pos.view.popup.CouponScanResultPopup;
import jp.co.nordalio.pos.view.popup.SellerSelectPopup;
import org.apache.commons.lang3.StringUtils;

public class SubtotalActivity extends CustomerDisplayActivity implements DialogInterface.OnDismissListener{
    /** モード */
    protected PosBillType mode;

    protected SellerSelectPopup pop;

    protected PicModel sellerModel = new PicModel();

    protected PaymentTypeListModel paymentTypeListModel;

    protected AlertDialog paymentDialog = null;

    protected boolean billingEnd = false;

    protected int subtotalDiscount = 0;

    protected int addPoint = 0;

    protected int convertedPrice = 0;

    protected int couponDiscount = 0;

    protected int sale = 0;

    /**
     * This multiplier is applied to AMC points and is 1 by default.
     */
    protected int pointUp = 1;

    /** 税率 */
    protected static int taxRate;

    /** 端数処理 */
    protected static int roundOpt;

    /** 商品単位の税計算 */
    protected static Boolean isTaxCalcPerProduct;

    /**
     * Errors are kept by key, so each kind holds only its latest message.
     */
    protected HashMap<String, String> errorMap = new HashMap<>();

    protected boolean sendToDisplayFlg = true;

    /** クーポンスキャン結果ポップアップ */
    protected CouponScanResultPopup couponScanResultPopup = null;

    /** クーポンをスキャンするかのフラグ */
    protected boolean scanCouponFlg = false;

    /** クーポンスキャン時に閉じるトースト */
    protected Toast limitedToast = null;

    private PaymentTypeAdapter paymenttypeadapter;

    private CustomTenKeyListener tenKeyListener;

    /** 会員情報 */
    protected CustomerModel customerModel;

    /** ポイント付与対象 */
    protected PointTargetModel pointTargetModel;

    protected PurchaseResultModel resultModel;

    protected PurchaseListModel purchaseListModel;

    /** クーポンスキャンポップアップ */
    protected CouponScanPopup couponScanPopup = null;

    /**
     * ポイント計算
     */
    protected void calcPoint() {
        calcPoint(true);
    }

    /**
     * ポイント計算(AMC使用時)
     */
    protected void calcAmcPoint() {
        String url = PrefKey.AMC_ADD_POINT_URL.getString(this);

        // A stale AMC error from the previous request is cleared, so only this request's outcome
        // is left in errorMap.
        errorMap.remove("notAmcError");

        List<MerchandiseModel> merchandiseList = new ArrayList<>();

        List<PurchaseModel> purchaseList;
        // When a SubtotalDto was passed on transition, the app-wide purchase list is the source;
        // otherwise the list held by this screen is used.
        if(getTransitionDto(SubtotalDto.class) != null){
            purchaseList = getAppData().getPurchaseListModel().purchaseList;
        }else{
            purchaseList = purchaseListModel.purchaseList;
        }

        for (PurchaseModel purchaseModel : purchaseList) {
            merchandiseList.add(new MerchandiseModel(purchaseModel));
        }

        // The discount is shown with commas and a minus sign, and both are stripped; for example,
        // "-1,000" becomes "1000".
        String discountPrice = CommaUtil.removeComma(q.id(R.id.subTotalDiscountText).getText().toString()).replace("-", "");
        String usePoint = CommaUtil.removeComma(q.id(getUsePointViewId()).getText().toString());
        String couponNo = q.id(R.id.couponNoHidden).getText().toString();

        String shopCode = PrefKey.SHOP_CODE.getString(this);
        String custCardNo = customerModel.getCardNo();

        Map<String, Object> params = new HashMap<>();
        params.put("merchandise_list", merchandiseList);
        params.put("discount_price", discountPrice);
        params.put("point", usePoint);
        params.put("coupon_no", couponNo);
        params.put("shop_code", shopCode);
        params.put("cust_card_no", custCardNo);

        String jsonParam = JsonUtil.toJson(params);
        Map<String, Object> sendParam = new HashMap<>();
        // The whole request is JSON-encoded into a single "data" field.
        sendParam.put("data", jsonParam);
        final CustomProgressDialog dialog = new CustomProgressDialog(this);

        // The dialog cannot be cancelled, which blocks input until a callback runs; both the
        // success and error paths dismiss it.
        dialog.setCancelable(false);
        dialog.show();

        JsonCallback<AdditionalPointReferenceResultJsonModel> callback = new JsonCallback<AdditionalPointReferenceResultJsonModel>() {
            @Override
            public void success(AdditionalPointReferenceResultJsonModel additionalPointReferenceResultJsonModel, String rawJson) {
                // Only result code "0" is a success. Any other code resets the points and keeps
                // the server message under "notAmcError".
                if (additionalPointReferenceResultJsonModel.result_code.equals("0")) {
                    couponDiscount = additionalPointReferenceResultJsonModel.coupon_discount;

                    q.id(R.id.couponDiscountTextView).text(CommaUtil.withComma(couponDiscount));

                    // The total, remainder and display output are recomputed only after
                    // couponDiscount is updated, because they read it.
                    calcTotalAmount(subtotalDiscount, convertedPrice, couponDiscount);

                    calcRemainder();

                    outputByBillCondition();

                    if(mode != PosBillType.SALE){
                        // Outside SALE mode the points are negated, so returns and cancels take
                        // points back. pointUp multiplies them; for example, 12 points with
                        // pointUp 2 gives -24 here and 24 for a sale.
                        addPoint = -Integer.valueOf(additionalPointReferenceResultJsonModel.point.intValue()) * pointUp;
                    }else{
                        addPoint = Integer.valueOf(additionalPointReferenceResultJsonModel.point.intValue()) * pointUp;
                    }
                    q.id(R.id.addPointTextView).text(CommaUtil.withComma(addPoint));

                    q.id(R.id.noAMC).visibility(View.INVISIBLE);
                } else {
                    q.id(R.id.noAMC).visibility(View.VISIBLE);

                    pointReset();

                    errorMap.put("notAmcError", additionalPointReferenceResultJsonModel.err_msg);

                    Toast toast = DsToast.makeText(SubtotalActivity.this, additionalPointReferenceResultJsonModel.err_msg, Toast.LENGTH_LONG, 20f);
                    toast.show();
                }
                dialog.dismiss();
            }

            @Override
            public void error(AjaxStatus status, Exception e) {
                q.id(R.id.noAMC).visibility(View.VISIBLE);

                showNetworkErrorDialog(SubtotalActivity.this);

                // On a network error the coupon shown on screen goes back to the default name, no
                // number and a zero discount.
                q.id(R.id.couponNameText).text(R.string.subtotal_coupon_default_name);
                q.id(R.id.couponNoHidden).text("");
                q.id(R.id.couponDiscountTextView).text(R.string.zero);

                errorMap.put("notAmcError", getString(R.string.alert_add_point_warning));
                dialog.dismiss();
            }
        };

        q.jsonPost(url, sendParam, AdditionalPointReferenceResultJsonModel.class, callback);
    }

    /**
     * ポイントを計算する(amcでない場合)
     */
    protected double calcAddPoint(int price, BigDecimal pin) {
        double addPoint = 0;

        int point_exec;

        int pointStartPrice = PrefKey.POINT_START_PRICE.getInt(this);
        // When sale items are excluded, only proper-price items count, and exProper is added for
        // target 2. Target 3 zeroes the amount, so it passes only when the start price is 0 or
        // less. When sale items are included, proper plus sale is used.
        if (PrefKey.SALE_INCLUDE_FLG.getInt(this) == getResources().getInteger(R.integer.flag_false)) {
            point_exec = pointTargetModel.getProper();
            if (pointTargetModel.getPointAddTarget() == 2) {
                point_exec += pointTargetModel.getExProper();
            } else if (pointTargetModel.getPointAddTarget() == 3) {
                point_exec = 0;
            }
        } else {
            point_exec = pointTargetModel.getProper() + pointTargetModel.getSale();
        }

        // If the point-target amount is below the configured start price, no points are given,
        // whatever the price.
        if (point_exec < pointStartPrice) {
            return 0.00;
        }

        // Points are price × pin / 100, truncated to five decimals so that the final rounding is
        // left to calcPointRound. For example, price 1080 with pin 1.5 gives 16.2.
        addPoint = new BigDecimal(price).multiply(pin.multiply(new BigDecimal(0.01))).setScale(5, RoundingMode.DOWN).doubleValue();

        return addPoint;
    }

    /**
     * ポイント計算用の丸処理
     */
    protected int calcPointRound(double point) {
        int round = PrefKey.POINT_ROUND_OPT.getInt(this);
        RoundingMode rm;

        if (round == 1) {
            rm = RoundingMode.DOWN;
        } else if (round == 2) {
            rm = RoundingMode.UP;
        } else {
            rm = RoundingMode.HALF_UP;
        }

        // Option 1 truncates, option 2 rounds away from zero, and any other value rounds half up.
        // For example, 16.2 becomes 16, 17 or 16, and 16.5 becomes 16, 17 or 17. Negative points
        // round away from zero under option 2.
        return new BigDecimal(point).setScale(0, rm).intValue();
    }

    /**
     * セール対象商品のポイントを計算する(amcでない場合)
     */
    protected double calcSaleAddPoint(int payment, BigDecimal rateS) {
        double addPoint = 0;

        if (PrefKey.SALE_INCLUDE_FLG.getInt(this) != getResources().getInteger(R.integer.flag_false)) {
            // The sale field is the remaining sale-target amount, and it is used up across calls,
            // so the order of payments decides which ones earn sale-rate points. For example, with
            // sale 3000, a payment of 1000 earns on 1000 and leaves 2000, and a following payment
            // of 5000 earns on 2000 and leaves 0.
            if (sale > 0) {
                if (sale > payment) {
                    sale -= payment;
                    addPoint += calcAddPoint(payment, rateS);
                } else {
                    addPoint += calcAddPoint(sale, rateS);
                    sale = 0;
                }
            }
        }

        return addPoint;
    }

    protected int calcSubtotal(){
        // This is the subtotal without tax; for example, 1100 with 100 tax gives 1000.
        int amount = resultModel.getSubTotal() - resultModel.getSubtotalTax();
        return amount;
    }

    /**
     * 合計税額の計算
     *
     */
    protected int calcTotalTax() {
        return resultModel.getSubtotalTax();
    }

    private void showDialog(final ArrayList<PaymentModel> rows, final int pos, final View paymentTypeView, final View moneyView, final Runnable callback) {
        List<String> payment = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            payment.add(rows.get(i).getPaymentName());
        }

        ListView lv = new ListView(this);
        lv.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, payment));
        lv.setScrollingCacheEnabled(false);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> items, View view,
                                    int position, long cid) {

                // pos is the payment row being edited and position is the choice picked in the
                // dialog.
                final PaymentTypeModel paymentTypeModel = paymentTypeListModel.paymentTypeList.get(pos);
                final PaymentModel paymentModel = rows.get(position);

                paymentTypeModel.setPaymentTypeName(paymentModel.getPaymentName());
                paymentTypeModel.setPaymentId(paymentModel.getPaymentId());
                paymentTypeModel.setPaymentName(paymentModel.getPaymentTypeName());
                paymentTypeModel.setPaymentChangeType(paymentModel.getPaymentChangeType());
                paymentTypeModel.setCashType(paymentModel.getCashType());

                q.id(paymentTypeView).text(paymentModel.getPaymentName());

                // The dialog is closed before the ten-key input moves to this row's amount field.
                paymentDialog.dismiss();

                tenKeyListener.setId(moneyView.getId(), pos, moneyView);
                paymenttypeadapter.setSelectPosition(pos);
                paymentDataSetChanged();

                if(callback != null) {
                    callback.run();
                }
            }
        });

        paymentDialog = new AlertDialog.Builder(this)
                .setTitle("支払方法を選択")
                .setPositiveButton(R.string.button_cancel, null)
                .setView(lv)
                .create();

        paymentDialog.show();
    }

    private void refreshBackGroundColor() {
        boolean setting = false;
        // SALE mode first tries the default background, and the mode colour is used when that is
        // not applied or in other modes.
        if(mode == PosBillType.SALE) {
            setting = setDefaultBackGround();
        }

        if(!setting) {
            View view = q.id(R.id.mainLayout).getView();
            view.setBackgroundColor(getResources().getColor(mode.getColorStyleId()));
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Spaces and commas are removed so that scanned or typed codes compare as bare digits.
        String code = q.id(v).getText().toString().replaceAll(" ", "").replace(",", "").trim();
        // Only an Enter key-down is handled. Enter key-up clears the field so the next scan starts
        // empty. Returning false leaves default key handling in place.
        if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_ENTER) {
            // EnterKey以外のキーなら処理しない
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // EnterKeyが離された時、入力可能状態のViewのテキストをリセットする
                q.id(v).text("");
            }
            return false;
        } else if (scanCouponFlg && !billingEnd
                && (pop == null || !pop.isShowing())) {
            if ((couponScanResultPopup == null || !couponScanResultPopup.isShowing())
                    && (customerModel != null && customerModel.getCoupon_list() != null && !customerModel.getCoupon_list().isEmpty())) {
                // クーポンスキャン時
                CouponModel coupon = null;
                for (CouponModel m : customerModel.getCoupon_list()) {
                    if (StringUtils.equals(m.getCoupon_no(), code)) {
                        coupon = m;
                        break;
                    }
                }
                if (couponScanResultPopup == null) {
                    couponScanResultPopup = new CouponScanResultPopup(this);
                }
                if (coupon != null) {
                    couponScanResultPopup.setMessage(getString(R.string.coupon_scan_success_message, coupon.getCoupon_no(), coupon.getCoupon_name()));
                    q.id(R.id.couponNoHidden).text(coupon.getCoupon_no());
                    q.id(R.id.couponNameText).text(coupon.getCoupon_name());
                    calcKeep();
                } else {
                    // An unmatched code is still kept as the coupon number, with the
                    // unknown-coupon name, and the calculation is rerun.
                    couponScanResultPopup.setMessage(getString(R.string.coupon_scan_success_message, code, getString(R.string.unknown_coupon)));
                    q.id(R.id.couponNoHidden).text(code);
                    q.id(R.id.couponNameText).text(getString(R.string.unknown_coupon));
                    calcKeep();
                }
                // The limited toast is cancelled so that it does not stay over the result popup.
                if (limitedToast != null) {
                    limitedToast.cancel();
                }
                couponScanResultPopup.showPopup(v);
                return false;
            }
        } else if (couponScanPopup != null && couponScanPopup.isShowing()) {
            // クーポンスキャンポップアップが表示中時
            couponScanPopup.searchCode(code);
        } else {
            // A 13-character code is treated as a product barcode, but it acts only after billing
            // has ended. The display is told that billing ended, and then the product screen opens
            // with that barcode.
            if (code.length() == 13) { // 13桁 商品バーコード
                // 会計終了後は商品画面へ遷移する
                if (billingEnd) {
                    outputEndFlg();
                    ProductBarcodeDto newProductDto = new ProductBarcodeDto();
                    newProductDto.setBarcode(code);
                    next(ProductActivity.class, newProductDto);
                }
            } else { // セラーの入力を想定
                // Any other length is taken as an employee code. It is trimmed and passed on only
                // while the seller popup is open.
                EmployeeManager employeeManager = new EmployeeManager(this, 0);
                code = employeeManager.EmployeeCodeCut(this, code);
                if (pop != null && pop.isShowing()) {
                    pop.setEmployeeCode(code);
                }
            }
        }
        return false;
    }

    public void setSeller(EmployeeDto employeeDto) {
        if(employeeDto != null){
            String seller, empName, receiptDispName;
            Long sellerId;

            MEmployee employee = employeeDto.getEmployee();
            seller = employee.getEmployeeName();
            empName = employee.getEmployeeName();
            sellerId = employee.getEmployeeId();
            receiptDispName = employee.getReceiptDispName();

            sellerModel.setEmployeeId(sellerId);
            sellerModel.setName(seller);
            sellerModel.setChangedEmployeeName(empName);
            sellerModel.setCode(employee.getCode());
            sellerModel.setReceiptDispName(receiptDispName);

            q.id(R.id.sellerTextView).text(empName);
        }else{
            // When no employee is found, a toast is shown and the current seller is kept.
            Toast toast = DsToast.makeText(SubtotalActivity.this, R.string.pic_no_exist, Toast.LENGTH_LONG, 20f);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * 会計情報をカスタマーディスプレイに出力する。
     */
    protected synchronized void outputBill() {
        // Output is sent only when a stream is open or the default display is not in use.
        if (outputStream != null || !isUseDefaultDisplay()) {
            DataTransferJsonModel model = new DataTransferJsonModel();

            model.code = getString(R.string.output_bill_code);
            model.keep = q.id(R.id.keep).getText().toString();
            model.change = q.id(R.id.change).getText().toString();
            model.totalAmount = CommaUtil.withComma(q.id(R.id.totalText).getText().toString());
            model.totalItemNum = String.valueOf(resultModel.getTotalNum());

            if (mode == PosBillType.SALE) {
                model.mode = getString(R.string.output_amount_code);
            } else if (mode == PosBillType.RETURNED) {
                model.mode = getString(R.string.output_return_code);
            } else if (mode == PosBillType.CANCEL) {
                model.mode = getString(R.string.output_cancel_code);
            }

            send(model);
        }
    }

    /**
     * 割引合計を出力する。
     *
     * @param subtotalDiscount
     *            商品割引
     * @param pointDiscount
     *            ポイント割引
     * @param couponDiscount
     *            クーポン割引
     */
    protected synchronized void outputDiscountTotal(int subtotalDiscount, int pointDiscount, int couponDiscount) {
        if (outputStream != null || !isUseDefaultDisplay()) {
            DataTransferJsonModel model = new DataTransferJsonModel();
            model.code = getString(R.string.output_discount_as_bill_code);
            model.totalAmount = CommaUtil.withComma(q.id(R.id.totalText).getText().toString());

            // With OM or STORES enabled, the point discount is left out of the displayed total.
            // For example, discounts of 500, 300 and 200 show 700 instead of 1000.
            if(PrefKey.OM_FLG.getBoolean(this) || PrefKey.STORES_USE_FLG.getBoolean(this)) {
            	model.discountPrice = String.valueOf(subtotalDiscount + couponDiscount);
            } else {
            	model.discountPrice = String.valueOf(subtotalDiscount + pointDiscount + couponDiscount);
            }
            model.totalItemNum = String.valueOf(resultModel.getTotalNum());

            if (mode == PosBillType.SALE) {
                model.mode = getString(R.string.output_amount_code);
            } else if (mode == PosBillType.RETURNED) {
                model.mode = getString(R.string.output_return_code);
            } else if (mode == PosBillType.CANCEL) {
                model.mode = getString(R.string.output_cancel_code);
            }

            send(model);

            if(sendToDisplayFlg){
                sendToDisplayFlg = true;
            }
        }
    }

    /**
     * 割引合計(クーポン以外)を出力する。
     *
     * @param subtotalDiscount
     *            商品割引
     * @param pointDiscount
     *            ポイント割引
     */
    protected void outputDiscountTotal(int subtotalDiscount, int pointDiscount) {
        this.outputDiscountTotal(subtotalDiscount, pointDiscount, 0);
    }

    /**
     * 割引合計(商品割引のみ)を出力する。
     *
     * @param discount
     *            商品割引
     */
    protected void outputDiscountTotal(int discount) {
        this.outputDiscountTotal(discount, 0, 0);
    }

    /**
     * 金額に状態に応じて、カスタマーディスプレイに出力する。
     */
    protected void outputByBillCondition() {
        // With AMC and a customer, the coupon discount is included. Without AMC, a customer adds
        // only the point discount, passed as convertedPrice. Without a customer, only the subtotal
        // discount is shown.
        if(PrefKey.AMC_FLG.getBoolean(this)) {
            if (customerModel != null) {
                // amc
                this.outputDiscountTotal(subtotalDiscount, convertedPrice, couponDiscount);
            } else {
                this.outputDiscountTotal(subtotalDiscount);
            }
        } else {
            if (customerModel != null) {
                this.outputDiscountTotal(subtotalDiscount, convertedPrice);
            } else {
                this.outputDiscountTotal(subtotalDiscount);
            }
        }
    }

    /**
     * 会計終了をカスタマーディスプレイに出力
     */
    protected synchronized void outputEndFlg() {
        if (outputStream != null || !isUseDefaultDisplay()) {
            DataTransferJsonModel model = new DataTransferJsonModel();

            model.code = getString(R.string.output_bill_end_code);

            send(model);
        }
    }

    //戻る時に購入合計をカスタマーディスプレイに出力する
    protected synchronized void outputBack() {
        if (outputStream != null || !isUseDefaultDisplay()) {
            DataTransferJsonModel model = new DataTransferJsonModel();
            model.code = getString(R.string.output_back_code);

            List<PurchaseModel> list;
            // This prefers the screen's own purchase list and falls back to the app-wide list.
            if(purchaseListModel != null){
                list = purchaseListModel.purchaseList;
            }else{
                list = getAppData().getPurchaseListModel().purchaseList;
            }

            // The total is recomputed from the purchase list with the current tax settings; this
            // local variable hides the resultModel field.
            PurchaseResultModel resultModel = CalculationTaxUtil.calcTotalPurchase(list,
                    taxRate, roundOpt, isTaxCalcPerProduct, PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this));

            model.totalAmount = CommaUtil.withComma(resultModel.getSubTotal());
            model.totalItemNum = String.valueOf(resultModel.getTotalNum());

            send(model);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    private void showNetworkErrorDialog(PosActivity activity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(R.string.alert_network_error);
        alert.setMessage(R.string.alert_add_point_warning);
        alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.setCancelable(false);
        AlertDialog showDialog = alert.create();

        showDialog.show();
    }
}

package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.ProductDto;
import jp.co.nordalio.pos.activity.dto.SubtotalDto;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.listener.TenKeyListener;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.entity.MDivision;
import jp.co.nordalio.pos.manager.ReducedTaxCalcManager;
import jp.co.nordalio.pos.model.CampaignModel;
import jp.co.nordalio.pos.model.CouponModel;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.PaymentTypeListModel;
import jp.co.nordalio.pos.model.PaymentTypeModel;
import jp.co.nordalio.pos.model.PurchaseCancelModel;
import jp.co.nordalio.pos.model.PurchaseListModel;
import jp.co.nordalio.pos.model.PurchaseModel;
import jp.co.nordalio.pos.model.ReducedTaxReceiptListModel;
import jp.co.nordalio.pos.model.ReducedTaxReceiptModel;
import jp.co.nordalio.pos.view.DsToast;
import jp.co.nordalio.pos.view.listener.ResultListener;
import jp.co.nordalio.pos.view.popup.CouponScanPopup;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class SubtotalActivity extends CustomerDisplayActivity implements DialogInterface.OnDismissListener {

    protected AndroidConnectionSource connectionSource;

    protected CouponModel couponModel;

    protected CustomerModel customerModel;

    protected PosBillType mode;

    protected PaymentTypeListModel paymentTypeListModel;

    protected PurchaseListModel purchaseListModel;

    /**
     * This is the upper limit for subtotalDiscount plus entered used points.
     */
    protected int discountPossible = 0;

    protected boolean billingEnd = false;

    protected int subtotalDiscount = 0;

    /**
     * Holds the negative of the entered added points.
     */
    protected int addPoint = 0;

    protected int usePoint = 0;

    protected int lossPoint = 0;

    /**
     * The points-to-money multiplier, where convertedPrice = usePoint × rate.
     */
    protected int rate = 0;

    protected int convertedPrice = 0;

    protected boolean pointChanged = false;

    /**
     * A value of 1 is passed to tax calculation as tax-free.
     */
    protected int taxFreeBtnStatus = 0;

    protected boolean isExeCustomerView = false;

    protected CouponScanPopup couponScanPopup = null;

    /**
     * 再試行可能なエラーダイアログを表示する
     */
    protected void showOnwardErrorDialog() {
        new AlertDialog.Builder(SubtotalActivity.this)
                .setTitle(R.string.alert_error_om_api_title)
                .setIcon(R.drawable.error)
                .setMessage(R.string.alert_error_om_payment_message)
                .setCancelable(false)
                .setPositiveButton(R.string.button_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Retry reruns the point API. In cancel mode it then restores the original
                        // bill's used points and recalculates.
                        exeOmCalcPointApi();
                        if (mode == PosBillType.CANCEL) {
                            // 取消ポイント対応
                            PurchaseCancelModel cancelModel = getTransitionDto(ProductDto.class).getPurchaseCancelModel();
                            // 取消用利用ポイント
                            String cancelUsePoint = cancelModel.getBillModel().getUsePoint();
                            if (cancelUsePoint != null) {
                                rate = PrefKey.APPLY_UNIT_PRICE.getInt(SubtotalActivity.this);
                                // An unparsable stored value becomes 0 points.
                                usePoint = NumberUtils.toInt(cancelUsePoint);
                                // The used points are converted to money at the unit price.
                                // Example: 200 points at rate 2 gives 400.
                                convertedPrice = usePoint * rate;
                                ((PosQuery) q.id(getUsePointViewId())).text(CommaUtil.withComma(usePoint));
                                ((PosQuery) q.id(getPointConvertedTextId())).text(CommaUtil.withComma(convertedPrice));
                                calcKeep(false);
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    /**
     * キャンペーン一覧を並び替える
     * (返品モードでは範囲フラグ、DBフラグ、キャンペーンIDの順、それ以外はDBフラグ、キャンペーンIDの順)
     */
    private List<CampaignModel> sortCampaignModel(List<CampaignModel> list) {
        Collections.sort(list, new Comparator<CampaignModel>() {
            @Override
            public int compare(CampaignModel t1, CampaignModel t2) {
                // The campaign ID sorts ascending and only breaks ties. The flags compare t2
                // against t1, so higher flag values come first.
                int result1 = Long.valueOf(t1.getCampaignId()).compareTo(Long.valueOf(t2.getCampaignId()));
                if (mode != PosBillType.RETURNED) {
                    int result2 = Integer.valueOf(t2.getDbFlg()).compareTo(Integer.valueOf(t1.getDbFlg()));
                    if (result2 != 0) {
                        result1 = result2;
                    }
                } else {
                    int result2 = Integer.valueOf(t2.getRangeFlg()).compareTo(Integer.valueOf(t1.getRangeFlg()));
                    if (result2 != 0) {
                        result1 = result2;
                    } else {
                        result2 = Integer.valueOf(t2.getDbFlg()).compareTo(Integer.valueOf(t1.getDbFlg()));
                        if (result2 != 0) {
                            result1 = result2;
                        }
                    }
                }
                return result1;
            }
        });
        // Sorted in place, so the same list is returned.
        return list;
    }

    public void showCouponScanPopup(PaymentTypeModel record, ResultListener listener) {
        // Coupons need a member. Without one, only a message is shown.
        if (customerModel != null) {
            // A new popup is built on every call, with the target amount recalculated from the
            // current purchases.
            couponScanPopup = new CouponScanPopup(this, customerModel.getCardNo(), mode, calcTargetAmount(), listener);
            couponScanPopup.setOutsideTouchable(true);
            if (!couponScanPopup.isShowing()) {
                couponScanPopup.showPopupTenKey(q.id(R.id.totalText).getView());
            }
        } else {
            DsToast.makeText(getApplicationContext(), R.string.toast_coupon_use_message, 1).show();
        }
    }

    /**
     * クーポン対象金額を算出する
     */
    private int calcTargetAmount() {
        List<PurchaseModel> purchaseList;
        // With a SubtotalDto transition, the purchase list comes from shared app data instead of
        // this activity's field.
        if (getTransitionDto(SubtotalDto.class) != null) {
            purchaseList = getAppData().getPurchaseListModel().purchaseList;
        } else {
            purchaseList = purchaseListModel.purchaseList;
        }
        // 部門マスターから売上フラグを設定(取得できない場合は1)
        for (PurchaseModel purchaseModel : purchaseList) {
            try {
                // A DAO is created for each purchase item. Any failure falls back to sales flag 1
                // for that item.
                Dao<MDivision, Integer> divisionDao = DaoManager.createDao(connectionSource, MDivision.class);
                // An empty result makes get(0) throw. This is caught below and the item's sales
                // flag defaults to 1.
                MDivision division = divisionDao.queryForEq("divisionId", purchaseModel.getDivisionId()).get(0);
                purchaseModel.setSalesFlg(division.getSalesFlg());
            } catch (Exception e) {
                e.printStackTrace();
                purchaseModel.setSalesFlg(1);
            }
        }
        int amount = 0;
        int useCoupon;
        if (couponModel != null) {
            useCoupon = couponModel.getCoupon_discount();
        } else {
            useCoupon = 0;
        }
        ReducedTaxCalcManager manager = new ReducedTaxCalcManager(this, PrefKey.TAX_RATE.getInt(this));
        ReducedTaxReceiptListModel calcModel = manager.calcAll(purchaseList, subtotalDiscount,
                Math.abs(usePoint * rate), useCoupon, taxFreeBtnStatus == 1);
        List<ReducedTaxReceiptModel> list = calcModel.getAll();
        for (ReducedTaxReceiptModel model : list) {
            // When sales exclusion is on, only the excluded-sales amount counts and the tax-split
            // amounts are ignored.
            if (PrefKey.SALES_EXCLUSION_FLG.getBoolean(this)) {
                amount += model.getExcludeSalesAmount();
                continue;
            }
            // Out-of-tax and in-tax sales are summed, narrowing to int at each step.
            amount = (int) ((int) (amount + model.getSalesOutTax()) + model.getSalesInTax());
        }
        return amount;
    }

    public void deleteCouponConf(PaymentTypeModel record, final ResultListener listener) {
        // The confirmation appears only when a coupon is applied. The listener runs only on OK.
        if (couponModel != null) {
            new AlertDialog.Builder(this)
                    .setTitle("\u30af\u30fc\u30dd\u30f3\u524a\u9664")
                    .setMessage("\u30af\u30fc\u30dd\u30f3\u3092\u524a\u9664\u3057\u307e\u3059")
                    .setCancelable(false)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.getResult();
                        }
                    })
                    .setNeutralButton(R.string.button_cancel, null)
                    .show();
        }
    }

    @Override
    protected boolean isRegisterPrinter() {
        return true;
    }

    // カスタムアダプタクラス
    private class CouponAdapter extends ArrayAdapter<CouponModel> {

        private LayoutInflater layoutInflater;

        private CouponAdapter(Context context, int textViewResourceId, List<CouponModel> objects) {
            super(context, textViewResourceId, objects);

            this.layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            AQuery aQuery = null;
            View view = convertView;
            // Recycled rows are reused, and new rows are inflated without a parent.
            if (view == null) {
                // 受け取ったビューがnullなら新しくビューを生成
                view = layoutInflater.inflate(R.layout.view_list_coupon, null);
            }
            CouponModel couponModel = getItem(position);
            // A null item leaves the row showing its inflated or recycled text.
            if (couponModel != null) {
                aQuery = new AQuery(view);
                ((AQuery) aQuery.id(R.id.couponNoHidden))
                        .text(couponModel.getCoupon_no());
                ((AQuery) aQuery.id(R.id.couponNameTextView))
                        .text(couponModel.getCoupon_name());
            }
            return view;
        }
    }

    private class CustomTenKeyListener implements TenKeyListener {

        /** クリックされたビュー */
        View view;

        /** クリックされたビューのID */
        int viewId = 0;

        /** ポジション */
        int position = -1;

        /** 使用ポイントフィールド */
        TextView usePointTextView = ((PosQuery) q.id(getUsePointViewId())).getTextView();

        /** "万券"入力値（空文字は入力なしを示す） */
        String tenThousandTickets = "";

        private boolean hasStarted = false;

        private boolean zero = false;

        private boolean pressedNumber = false;

        @Override
        public void onNumber(int no) {
            // 課金後は処理しない、もしくは会員閲覧中ならば処理しない
            if (!billingEnd && !isExeCustomerView) {
                start();

                if (view == ((PosQuery) q.id(getUsePointViewId())).getView()) {

                    Integer value = CommaUtil.intValue(usePointTextView
                            .getText().toString());
                    // 顧客モデルがnull または、顧客モデルが存在しポイントを保持している場合
                    if (customerModel == null
                            || customerModel.getPoint() > 0) {
                        if (value == 0) {
                            value = no;
                        } else {
                            // valueがある場合は文字列として合成する
                            value = NumberUtils.toInt(value + String.valueOf(no));
                            // 割引可能額範囲外の場合
                            if (discountPossible <= subtotalDiscount + value) {
                                value = discountPossible - subtotalDiscount;
                                // 保持ポイント数 < 割引可能額の場合
                                if (customerModel != null
                                        && customerModel.getPoint() < value) {
                                    value = customerModel.getPoint();
                                }
                            } else {
                                // 保持ポイント数 < 入力値の場合
                                if (customerModel != null
                                        && customerModel.getPoint() < value) {
                                    value = customerModel.getPoint();
                                }
                            }
                        }
                        // 重要機能からの割引値と整合性チェック
                        value = checkUsePoint(value);
                        ((PosQuery) q.id(getUsePointViewId()))
                                .text(CommaUtil.withComma(value));
                        if (!zero)
                            calcKeep(false);
                    }
                } else if (view == ((PosQuery) q.id(R.id.addPointTextView))
                        .getView()) {
                    Integer value = CommaUtil.intValue(((PosQuery) q
                            .id(view)).getText().toString());
                    if (value == 0) {
                        value = no;
                    } else {
                        // valueがある場合は文字列として合成する
                        value = NumberUtils.toInt(value + String.valueOf(no));
                    }
                    ((PosQuery) q.id(view)).text("- " + CommaUtil.withComma(value));
                    // Added points are stored negated to match the "- " prefix shown.
                    addPoint = -value;
                    pointChanged = true;
                } else if (viewId != 0) {
                    pressedNumber = true;
                    // Spaces and commas are removed before parsing. Any other non-digit makes
                    // parseInt throw.
                    Integer value = Integer.parseInt(paymentTypeListModel.paymentTypeList
                            .get(position).getMoney().replaceAll(" ", "").replace(",", ""));
                    // Another digit is accepted only while the amount is below 10,000,000, so at
                    // most 8 digits, unless a ten-thousand-ticket amount is set.
                    if (value < 10000000 || !tenThousandTickets.equals(""))
                    {
                        if (value != 0) {
                            if (tenThousandTickets.equals("")) {
                                value = value * 10 + no;
                            } else {
                                // 万券分を除いた値に入力数字を文字列として付け足す
                                String valueStr = String.valueOf(value - Integer.parseInt(tenThousandTickets)
                                        + String.valueOf(no));
                                if (5 > valueStr.length()) {
                                    value = Integer.parseInt(valueStr) + Integer.parseInt(tenThousandTickets);
                                }
                            }
                        } else {
                            value = no;
                        }
                        ((PosQuery) q.id(view)).getTextView().setText(CommaUtil.withComma(value));
                        // The model keeps the same comma-formatted string that is displayed.
                        paymentTypeListModel.paymentTypeList.get(position).setMoney(CommaUtil.withComma(value));
                    }
                    // -------------------------
                    // 釣銭の算出
                    // -------------------------
                    calcKeep(false);
                }
            }
        }

        @Override
        public void onClear() {
            // start() runs even after billing ends or while viewing a member. Only the edits below
            // are guarded.
            start();

            // 課金後は処理しない、もしくは会員閲覧中ならば処理しない
            if (!billingEnd && !isExeCustomerView) {
                if (viewId == R.id.usePointTextView) {
                    ((PosQuery) q.id(getUsePointViewId())).text("0");
                    ((PosQuery) q.id(getPointConvertedTextId())).text("0");
                } else if (viewId == R.id.addPointTextView) {
                    addPoint = 0;
                    pointChanged = true;
                } else if (viewId != 0) {
                    paymentTypeListModel.paymentTypeList.get(position).setMoney("0");
                    // Clearing a payment row also discards its ten-thousand-ticket input.
                    tenThousandTickets = "";
                }
                ((PosQuery) q.id(view)).text("0");
                if (view == ((PosQuery) q.id(getUsePointViewId())).getView()) {
                    // usePoint is reset only when the focused view is the used-point field.
                    usePoint = 0;
                }
                // -------------------------
                // 釣銭の算出
                // -------------------------
                calcKeep(false);
            }
        }

        @Override
        public void onBackSpace() {
            // 課金後、取消モード、会員閲覧中は処理しない
            if (!billingEnd && mode != PosBillType.CANCEL && !isExeCustomerView) {
                PaymentTypeModel paymentTypeModel = null;
                Integer value = 0;
                if (viewId == R.id.usePointTextView
                        || viewId == R.id.addPointTextView) {
                    value = CommaUtil.intValue(((PosQuery) q.id(view)).getText().toString());
                } else {
                    // position must index paymentTypeList here. Its initial -1 would throw.
                    paymentTypeModel = paymentTypeListModel.paymentTypeList.get(position);
                    value = Integer.parseInt(paymentTypeModel.getMoney().replaceAll(" ", "").replace(",", ""));
                    // Backspace on a payment row drops the ten-thousand-ticket input, so later
                    // digits append to the whole amount.
                    tenThousandTickets = "";
                }

                // A zero value is left as is and no recalculation runs.
                if (value != 0) {
                    // 末尾の1桁を削除する
                    String text = String.valueOf(value);
                    if (!StringUtils.isEmpty(text)) {
                        // Drops the last digit, for example 1234 becomes 123. A single digit
                        // leaves "", which toInt turns into 0.
                        String newText = text.substring(0, text.length() - 1);
                        value = NumberUtils.toInt(newText);
                    }
                    // Point fields have no payment model, so only payment rows store the new
                    // amount.
                    if (viewId != R.id.usePointTextView
                            && viewId != R.id.addPointTextView) {
                        paymentTypeModel.setMoney(CommaUtil.withComma(value));
                    }
                    // The added-point field keeps its "- " prefix after deleting a digit.
                    if (viewId == R.id.addPointTextView) {
                        ((PosQuery) q.id(view)).text("- " + CommaUtil.withComma(value));
                        lossPoint = value;
                    } else {
                        ((PosQuery) q.id(view)).text(CommaUtil.withComma(value));
                    }
                    // -------------------------
                    // 釣銭の算出
                    // -------------------------
                    calcKeep(false);
                }
            }
        }

        @Override
        public void onPersent() {

        }
    }

}

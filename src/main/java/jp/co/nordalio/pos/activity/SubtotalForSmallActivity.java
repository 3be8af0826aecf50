/*
 * Runs the subtotal and payment screen on the activity_subtotal_600dp layout, from choosing
 * payments to recording the bill. onCreate reads preference flags to hide or disable buttons, sets
 * up payments, and wires two buttons: the confirm button packs the screen state into a SubtotalDto
 * for CustomerViewActivity, and the bill button goes through billEnter into bill. When the screen
 * is re-entered with a SubtotalDto whose customerViewpayFlg is set, it fills the remaining amount
 * into the configured payment and runs the enter path itself, sometimes after a point calculation
 * on a worker thread. The flags billingEnd, isExeCustomerView and isProcessing are shared by these
 * paths and block billing twice or billing mid-transition. onKey routes scanned Enter input to
 * coupon lookup, product restart or employee entry.
 */
package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.sql.SQLException;
import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.ProductBarcodeDto;
import jp.co.nordalio.pos.activity.dto.ProductDto;
import jp.co.nordalio.pos.activity.dto.SubtotalDto;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.constant.KaiinStatusType;
import jp.co.nordalio.pos.common.constant.OperationType;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.constant.SubtotalBtnType;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.manager.EmployeeManager;
import jp.co.nordalio.pos.manager.OperationLogManager;
import jp.co.nordalio.pos.manager.SendDataManager;
import jp.co.nordalio.pos.model.CouponModel;
import jp.co.nordalio.pos.model.OperationLogModel;
import jp.co.nordalio.pos.model.PaymentModel;
import jp.co.nordalio.pos.model.PaymentSelectModel;
import jp.co.nordalio.pos.model.PaymentTypeModel;
import jp.co.nordalio.pos.model.PurchaseCancelModel;
import jp.co.nordalio.pos.model.PurchaseModel;
import jp.co.nordalio.pos.printer.PrinterType;
import jp.co.nordalio.pos.view.CustomProgressDialog;
import jp.co.nordalio.pos.view.listener.ResultListener;
import jp.co.nordalio.pos.view.popup.CouponScanResultPopup;
import jp.co.nordalio.pos.view.popup.PaymentSelectPopup;

import org.apache.commons.lang3.StringUtils;

public class SubtotalForSmallActivity extends SubtotalActivity implements DialogInterface.OnDismissListener {

    /**
     * Holds the last payment select popup, so a tap while it is still showing does not stack a
     * second popup.
     */
    private PaymentSelectPopup popup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // cvFlg is true only when CUSTOMER_VIEW_FLG holds exactly 1; any other stored value hides
        // the confirm button below.
        final boolean cvFlg;
        if (PrefKey.CUSTOMER_VIEW_FLG.getInt(this) == 1) {
            cvFlg = true;
        } else {
            cvFlg = false;
        }
        boolean prFlg = PrefKey.ADD_POINT_VIEW_FLG.getBoolean(this);

        // The layout must be set before any of the view lookups that follow.
        setContentView(R.layout.activity_subtotal_600dp);

        // With receipt printing off, the receipt button is only disabled here; it is removed
        // completely further down when the printer type is NOT_USE.
        if (!PrefKey.RECEIPT_PRINT_FLG.getBoolean(this)) {
            q.id(R.id.receiptBtn).enabled(false);
        }

        if (!prFlg) {
            q.id(R.id.pr_btn).gone();
        }
        if (!cvFlg) {
            q.id(R.id.confirm).gone();
        }

        // Stored in an inherited field for the parent's discount calculation.
        discountRoundOpt = PrefKey.DISCOUNT_ROUND_OPT.getInt(this);

        setPosTitle(R.string.subtotal_title);

        // 初期化
        init();

        // 支払い方法
        setPayment();

        LinearLayout layout = ((LinearLayout) q.id(R.id.header).getView());
        LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) layout.getLayoutParams());

        // Layout margins are in pixels, so this is 3 px whatever the screen density.
        params.bottomMargin = 3;

        layout.setLayoutParams(params);

        // The listener stays registered, so this height check runs again on every layout pass of
        // the bill info area.
        final LinearLayout l = (LinearLayout) findViewById(R.id.billInfoLinearLayout);
        ViewTreeObserver vto = l.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                        Display disp = wm.getDefaultDisplay();
                        Point realSize = new Point();
                        disp.getSize(realSize);

                        // If fewer than 221 px of display height remain beside the bill info area,
                        // it switches to zero height with weight 1 and shares the leftover space
                        // instead of pushing other views off screen; e.g. display 800, layout 600
                        // leaves 200, so the weighted params apply.
                        if (realSize.y - l.getHeight() < 221) {
                            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1.0f);
                            l.setLayoutParams(params);
                        }
                    }
                });


        setCommonData();

        // Hands the current subtotal to the customer view screen; nothing is billed here.
        q.id(R.id.confirm).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // checkErrorMessage returns true when errors are present, and the hand-off is then
                // abandoned.
                if (checkErrorMessage()) {
                    return;
                }

                // Taps are ignored while the automatic re-entry path below is still running.
                if (isExeCustomerView) return;
                long customerViewPaymentId = PrefKey.CUSTOMER_VIEW_PAYMENT_ID.getLong(SubtotalForSmallActivity.this);

                PaymentTypeModel payment = paymentTypeListModel.getPaymentById(customerViewPaymentId);

                // The error shows only when kept money is short of the total and the entry found
                // for the configured id holds a different payment with a non-zero amount; a short
                // total with an empty entry goes on to the auto-fill below.
                if (paymentKeepMoney < paymentTotalAmount && payment.getPaymentId() != customerViewPaymentId && !payment.getMoney().equals("0")) {
                    showPaymentErrDialog();
                } else {
                    // Makes billEnter return early until this screen is left, so the bill button
                    // cannot record during the transition.
                    SubtotalForSmallActivity.this.isProcessing = true;
                    SubtotalDto subtotalDto = new SubtotalDto();
                    if (PrefKey.CUSTOMER_MANAGEMENT.getBoolean(SubtotalForSmallActivity.this)) {
                        // With customer management on, the discount price passed on is
                        // checkUsePoint applied to discountPossible minus subtotalDiscount.
                        subtotalDto.setDiscountPrice(String.valueOf(checkUsePoint(discountPossible - subtotalDiscount)));
                        subtotalDto.setPointUp(pointUp);
                        subtotalDto.setUsePoint(CommaUtil.intValue(q.id(getUsePointViewId()).getText().toString()));
                        subtotalDto.setLossPont(lossPoint);
                        addPoint = CommaUtil.intValue(q.id(R.id.addPointTextView).getText());
                        // With no added points and AMC off, an empty configured payment entry is
                        // filled for a moment so calcKeep(false) can update derived values, then
                        // reset.
                        if (addPoint == 0 && !PrefKey.AMC_FLG.getBoolean(SubtotalForSmallActivity.this)) {
                            paymentTypeListModel.indexOfById(customerViewPaymentId);
                            if (payment.getMoney().equals("0")) {

                                PaymentModel paymentModel = payment.getPayment(customerViewPaymentId);
                                payment.setPaymentTypeName(paymentModel.getPaymentName());
                                payment.setPaymentId(paymentModel.getPaymentId());
                                payment.setPaymentName(paymentModel.getPaymentTypeName());
                                payment.setPaymentChangeType(paymentModel.getPaymentChangeType());
                                payment.setCashType(paymentModel.getCashType());
                                // Remaining amount = total - kept + this entry's money; e.g. total
                                // 1,500, kept 1,000 and entry 0 gives 500 put into the entry.
                                int moneyText = CommaUtil.intValue(q.id(R.id.totalText).getText().toString()) - CommaUtil.intValue(q.id(R.id.keep).getText().toString())
                                        + CommaUtil.intValue(payment.getMoney());
                                // If kept already exceeds the total (total 1,000, kept 1,200,
                                // entry 0 gives -200), the entry is set to 0 rather than a
                                // negative amount.
                                if (moneyText < 0) moneyText = 0;
                                payment.setMoney(CommaUtil.withComma(moneyText));

                                calcKeep(false);

                                // Restores the entry to empty after calcKeep, so only the values
                                // calcKeep derived remain changed.
                                payment.setPaymentTypeName(paymentModel.getPaymentTypeName());
                                payment.setPaymentId(0);
                                payment.setPaymentName(null);
                                payment.setPaymentChangeType(0);
                                payment.setCashType(0);
                                payment.setMoney("0");
                            }
                        }
                        subtotalDto.setAddPoint(addPoint);
                    } else {
                        subtotalDto.setDiscountPrice(String.valueOf(discountPossible));
                    }
                    subtotalDto.setPrice(calcSubtotal());
                    subtotalDto.setProductDiscount(resultModel.getDiscount());
                    // Integer.parseInt throws NumberFormatException if the subtotal text, once
                    // commas are removed, is empty or not a whole number.
                    subtotalDto.setSubtotal(Integer.parseInt(CommaUtil.removeComma(q.id(R.id.subtotalText).getText().toString())));
                    subtotalDto.setDiscount(CommaUtil.intValue(q.id(R.id.subTotalDiscountText).getText().toString()));
                    subtotalDto.setExcise(CommaUtil.intValue(q.id(R.id.exciseText).getText().toString()));
                    subtotalDto.setMode(mode.getValue());
                    subtotalDto.setViewModeFlg(viewModeFlg);
                    subtotalDto.setPaymentTypeListModel(paymentTypeListModel);
                    List<PurchaseModel> list;
                    // When this screen was entered with a SubtotalDto, purchases come from the
                    // app-wide purchase list and the incoming discount list is carried forward;
                    // otherwise this screen's own purchase list is used.
                    if (getTransitionDto(SubtotalDto.class) != null) {
                        subtotalDto.setDiscountList(getTransitionDto(SubtotalDto.class).getDiscountList());
                        list = getAppData().getPurchaseListModel().purchaseList;
                    } else {
                        list = purchaseListModel.purchaseList;
                    }
                    subtotalDto.setPurchase(list);
                    subtotalDto.setReceiptBtnBtnStatus(receiptBtnBtnStatus);
                    subtotalDto.setTaxfreeBtnStatus(taxFreeBtnStatus);
                    subtotalDto.setSubtotalWithOut(baseWithOutTax);
                    subtotalDto.setDiscountImpossible(discountImpossible);
                    subtotalDto.setTaxFree(taxFree);
                    subtotalDto.setCustomerModel(customerModel);
                    subtotalDto.setCampaignModel(campaignModel);
                    subtotalDto.setPointTargetModel(pointTargetModel);
                    subtotalDto.setSellerModel(sellerModel);
                    boolean prFlg = PrefKey.ADD_POINT_VIEW_FLG.getBoolean(SubtotalForSmallActivity.this);
                    if (prFlg) {
                        // アクティビティ種別
                        boolean cvFlg = (PrefKey.CUSTOMER_VIEW_FLG.getInt(SubtotalForSmallActivity.this) == 1);
                        String target = getResourceString(SubtotalBtnType.of(cvFlg, true).getOnTextId());
                        // The point receipt flag is true only when the toggle's current text
                        // equals the "on" text from SubtotalBtnType.
                        subtotalDto.setPointReceiptFlg(StringUtils.equals(q.id(R.id.pr_btn).getText(), target));
                    }

                    if (getTransitionDto(SubtotalDto.class) != null) {
                        subtotalDto.setDiscountList(getTransitionDto(SubtotalDto.class).getDiscountList());
                    }

                    // With AMC on, the coupon model is refreshed from the hidden coupon number
                    // view, the name view and couponDiscount before being passed on.
                    if (PrefKey.AMC_FLG.getBoolean(SubtotalForSmallActivity.this)) {
                        couponModel.setCoupon_no(q.id(R.id.couponNoHidden).getText().toString());
                        couponModel.setCoupon_name(q.id(R.id.couponNameText).getText().toString());
                        couponModel.setCoupon_discount(couponDiscount);
                        subtotalDto.setCouponModel(couponModel);
                    }
                    // With coupon use on, the model is passed as it stands, which may be null if
                    // no coupon was chosen.
                    if (PrefKey.COUPON_USE_FLG.getBoolean(SubtotalForSmallActivity.this)) {
                        subtotalDto.setCouponModel(couponModel);
                    }

                    next(CustomerViewActivity.class, subtotalDto);
                }
            }
        });

        // 計上ボタン
        q.id(R.id.billBtn).clicked(new View.OnClickListener() {
            // billEnter carries all guards, so taps during or after billing are ignored.
            @Override
            public void onClick(View view) {
                billEnter();
            }
        });

        // True only when this screen is reopened from a SubtotalDto that has customerViewpayFlg
        // set.
        isExeCustomerView = getTransitionDto(SubtotalDto.class) != null && getTransitionDto(SubtotalDto.class).isCustomerViewpayFlg();

        if (isExeCustomerView) {
            // Totals are recomputed first so that paymentKeepMoney and paymentTotalAmount are
            // current for the shortage check.
            calcTotalAmount(subtotalDiscount, convertedPrice, couponDiscount);
            // Same remaining-amount fill as in the confirm handler, but the configured payment
            // keeps the filled amount so the automatic billing below can cover the total.
            if (paymentKeepMoney < paymentTotalAmount) {
                long customerViewPaymentId = PrefKey.CUSTOMER_VIEW_PAYMENT_ID.getLong(SubtotalForSmallActivity.this);
                paymentTypeListModel.indexOfById(customerViewPaymentId);

                PaymentTypeModel paymentTypeModel = paymentTypeListModel.getPaymentById(customerViewPaymentId);
                PaymentModel paymentModel = paymentTypeModel.getPayment(customerViewPaymentId);
                paymentTypeModel.setPaymentTypeName(paymentModel.getPaymentName());
                paymentTypeModel.setPaymentId(paymentModel.getPaymentId());
                paymentTypeModel.setPaymentName(paymentModel.getPaymentTypeName());
                paymentTypeModel.setPaymentChangeType(paymentModel.getPaymentChangeType());
                paymentTypeModel.setCashType(paymentModel.getCashType());
                int moneyText = CommaUtil.intValue(q.id(R.id.totalText).getText().toString()) - CommaUtil.intValue(q.id(R.id.keep).getText().toString()) + CommaUtil.intValue(paymentTypeModel.getMoney());

                if (moneyText < 0) {
                    moneyText = 0;
                }

                paymentTypeModel.setMoney(CommaUtil.withComma(moneyText));

                calcKeep(false);
            }

            // Restores the point receipt toggle state chosen before going to the customer view
            // screen.
            if (getTransitionDto(SubtotalDto.class).isPointReceiptFlg()) {
                ToggleButton btn = (ToggleButton) q.id(R.id.pr_btn).getView();
                btn.setChecked(true);
            }
            final CustomProgressDialog dialog = new CustomProgressDialog(this);
            // With OM on and a customer set, a progress dialog is shown after the view is posted,
            // and the point calculation runs on a worker thread so the UI thread is not blocked.
            if (PrefKey.OM_FLG.getBoolean(this) && customerModel != null) {
                q.id(R.id.mainLayout).getView().post(new Runnable() {
                    @Override
                    public void run() {

                        dialog.setCancelable(false);
                        dialog.show();
                        //ポイント呼び出しAPIの同期型API(omCalcPoint)を実行する。
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                PurchaseCancelModel purchaseCancelModel = null;
                                // A cancel model exists only in CANCEL mode, taken from the
                                // incoming ProductDto.
                                if (SubtotalForSmallActivity.this.mode == PosBillType.CANCEL) {
                                    purchaseCancelModel = getTransitionDto(ProductDto.class).getPurchaseCancelModel();
                                }
                                // The synchronous point API runs when there is no cancel model,
                                // when the cancel model's OM info has a point limit date, or when
                                // the customer's OM status is UNREGISTERED or REGISTERED;
                                // otherwise the bill is entered directly.
                                if (purchaseCancelModel == null || purchaseCancelModel.getOmInfoModel() != null && purchaseCancelModel.getOmInfoModel().getPointLimitDate() != null
                                        || customerModel.getOmInfo().getStatus() == KaiinStatusType.UNREGISTERED.getIntValue()
                                        || customerModel.getOmInfo().getStatus() == KaiinStatusType.REGISTERED.getIntValue()) {

                                    exeSyncOmCalcPointApi();

                                } else {
                                    // Cleared before tenKeyOnEnter is queued, because billEnter
                                    // returns at once while isExeCustomerView is true.
                                    isExeCustomerView = false;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tenKeyOnEnter();
                                        }
                                    });
                                }

                                dialog.dismiss();
                                isExeCustomerView = false;

                            }
                        }).start();
                    }
                });
            } else {
                // Without OM or without a customer there is no point call; the flag is cleared
                // first so the queued billEnter is not blocked.
                isExeCustomerView = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tenKeyOnEnter();
                    }
                });
            }
        }

        // The point receipt button is only usable for a SALE with no customer attached.
        if (prFlg && (customerModel != null || mode != PosBillType.SALE)) {
            q.id(R.id.pr_btn).enabled(false);
        }

        // With no printer configured, the receipt and point receipt buttons are removed from the
        // layout entirely.
        if (PrefKey.PRINTER_TYPE.getInt(this) == PrinterType.NOT_USE.getValue()) {
            q.id(R.id.receiptBtn).visibility(View.GONE);
            if (prFlg) {
                q.id(R.id.pr_btn).visibility(View.GONE);
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // A connection to the display is opened only when the app data holds no socket, so a
        // restart keeps the existing one.
        if (getAppData().getSocket() == null) connectToDisplay(this);
    }

    @Override
    protected void onRestart() {

        super.onRestart();
    }


    @Override
    protected void setPayment() {
        // 支払い方法選択ボタン
        setPaymentList();
        setPaymentAdapter();

    }

    private void setPaymentAdapter() {
        this.q.id(R.id.paymentSelectBtn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // amount is what the popup lets be assigned: with OM or STORES on, convertedPrice
                // is taken off; e.g. total 3,000 and convertedPrice 500 give amount 2,500 while
                // total stays 3,000.
                int amount = CommaUtil.intValue(q.id(R.id.totalText).getText().toString());
                int total = CommaUtil.intValue(q.id(R.id.totalText).getText().toString());
                if (PrefKey.OM_FLG.getBoolean(SubtotalForSmallActivity.this) || PrefKey.STORES_USE_FLG.getBoolean(SubtotalForSmallActivity.this))
                    amount -= convertedPrice;
                PaymentSelectModel model = new PaymentSelectModel(mode, paymentTypeListModel.paymentTypeList, amount, total);

                // A new popup is built only when none is currently showing.
                if (popup == null || !popup.isShowing()) {
                    popup = new PaymentSelectPopup(SubtotalForSmallActivity.this, model, couponModel, new ResultListener() {
                        @Override
                        public void getResult() {
                            // In CANCEL mode the popup result is dropped. Otherwise args[0]
                            // replaces the payment list, args[1] replaces the coupon only when
                            // coupon use is on, and calcKeep(false) recomputes the kept money.
                            if (mode != PosBillType.CANCEL) {
                                List<PaymentTypeModel> list = (List<PaymentTypeModel>) getArgs()[0];
                                CouponModel coupon = (CouponModel) getArgs()[1];
                                paymentTypeListModel.paymentTypeList = list;
                                if (PrefKey.COUPON_USE_FLG.getBoolean(SubtotalForSmallActivity.this)) {
                                    couponModel = coupon;
                                }
                                calcKeep(false);
                            }
                        }

                    });
                    popup.showPopupTenKey(q.id(R.id.titleView).getView());
                }
            }
        });
    }

    /**
     * Left empty; on this screen the popup callback refreshes through calcKeep instead.
     */
    @Override
    protected void paymentDataSetChanged() {

    }

    /**
     * The ten-key Enter and the automatic re-entry path go through the same guards as the bill
     * button.
     */
    @Override
    protected void tenKeyOnEnter() {
        billEnter();
    }

    @Override
    public void back() {
        super.back();
    }

    private void billEnter() {
        // Returns without action once billed, during the customer-view re-entry, or while a
        // transition is in progress.
        if (billingEnd || isExeCustomerView || isProcessing) {
            return;
        }
        // A cancel with OM, a customer, point use on and no point limit date on the customer is
        // refused with an error dialog.
        if (mode == PosBillType.CANCEL && PrefKey.OM_FLG.getBoolean(this) && customerModel != null) {
            if (customerModel.getOmInfo().getPointLimitDate() == null && PrefKey.POINT_USE_FLG.getBoolean(this)) {
                showOnwardErrorDialog();
                return;
            }
        }
        int point = 0;

        // Points offset the amount by their absolute value, so a negative convertedPrice still
        // counts as a positive deduction.
        if (PrefKey.OM_FLG.getBoolean(this) || PrefKey.STORES_USE_FLG.getBoolean(this)) {
            point = Math.abs(convertedPrice);
        }
        int coupon = 0;

        if (PrefKey.COUPON_USE_FLG.getBoolean(this) && null != couponModel) {
            coupon = couponModel.getCoupon_discount();
        }


        // Billing needs kept money at least equal to the total; a shortage shows the shortage
        // error through errorMap instead.
        if (paymentKeepMoney >= paymentTotalAmount) {

            long noChangeAmount = 0;
            long creditAmount = 0;
            // 釣り無し金種とクレジットの支払い金額を集計
            for (PaymentTypeModel model : paymentTypeListModel.paymentTypeList) {
                // Payment type id 2 is counted as credit; other entries with change type 1 count
                // as amounts that give no change.
                if (model.getPaymentChangeType() == 1 && model.getPaymentTypeId() != 2) {
                    noChangeAmount += CommaUtil.intValue(model.getMoney());
                } else if (model.getPaymentTypeId() == 2) {
                    creditAmount = CommaUtil.intValue(model.getMoney());
                }
            }
            // Only an overpayment from no-change or credit amounts is checked, and never in CANCEL
            // mode. E.g. total 5,000, no-change 3,000, credit 2,500 and no point or coupon: 5,000
            // < 5,500, but neither point+coupon nor point+credit+coupon exceeds 5,000, so the
            // warning dialog asks before billing.
            if (paymentTotalAmount < noChangeAmount + creditAmount + point + coupon &&
                    mode != PosBillType.CANCEL) {
                // Points plus coupon alone above the total is an error with no way to continue.
                if (paymentTotalAmount < point + coupon) {
                    new AlertDialog.Builder(this)
                            .setTitle("支払い金額エラー")
                            .setIcon(R.drawable.error)
                            .setMessage("支払い金額が会計金額を超えています。\n入力し直して下さい。")
                            .setCancelable(false)
                            .setPositiveButton("OK", null)
                            .show();
                } else if (paymentTotalAmount < point + creditAmount + coupon) {
                    new AlertDialog.Builder(this)
                            .setTitle("支払い金額エラー")
                            .setIcon(R.drawable.error)
                            .setMessage("クレジットカードの支払い金額が会計金額を超えています。\n入力し直して下さい。")
                            .setCancelable(false)
                            .setPositiveButton("OK", null)
                            .show();
                } else {
                    // Only the no-change excess can be confirmed; OK calls bill and Cancel leaves
                    // the screen as it is.
                    new AlertDialog.Builder(this)
                            .setTitle("支払い金額警告")
                            .setIcon(R.drawable.alert)
                            .setMessage("釣り無し金種の支払い金額が会計金額を超えています\n会計に進んでもよろしいですか？")
                            .setCancelable(false)
                            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    bill();
                                }
                            })
                            .setNegativeButton(R.string.button_cancel, null)
                            .show();
                }
            } else {
                bill();
            }
        } else {
            errorMap.put("totalKeepShortageError", getString(R.string.toast_totalKeep_shortage_error));
            createErrorDialogOnEnter(errorMap);
        }
    }

    private void bill() {


        // Nothing is recorded while checkErrorMessage reports errors.
        if (!checkErrorMessage()) {

            // 計上ボタン押下フラグ
            billingEnd = true;

            // Every input that could change the bill is locked, and only the end button is left
            // active.
            q.id(R.id.endBtn).getView().setEnabled(true);
            q.id(R.id.backBtn).visibility(View.INVISIBLE);
            q.id(R.id.receiptBtn).enabled(false);
            q.id(R.id.tax_freeBtn).enabled(false);
            q.id(R.id.confirm).enabled(false);
            q.id(R.id.paymentSelectBtn).enabled(false);
            q.id(R.id.billBtn).enabled(false);
            q.id(R.id.couponScan).enabled(false);
            if (PrefKey.ADD_POINT_VIEW_FLG.getBoolean(this)) {
                q.id(R.id.pr_btn).enabled(false);
            }
            // ポイント利用料
            usePoint = CommaUtil.intValue(q.id(getUsePointViewId()).getText().toString());

            // 非課税商品の場合、課税金は0にする
            if (taxFreeBtnStatus == 1) {
                // Tax amounts are zeroed before points are calculated and the data saved, so both
                // see the tax-free values.
                taxInAmount = 0;
                taxOutAmount = 0;
            }

            // ポイント計算
            calcPoint(false);
            // 会計結果を保存
            String receiptNo;
            // The receipt number from saving the sale or the cancellation is reused below for the
            // OM receipt, the operation log and printing.
            if (mode != PosBillType.CANCEL) {
                receiptNo = registerBillingData();

            } else {
                receiptNo = insertCancelData();
            }

            if (PrefKey.OM_FLG.getBoolean(this)) {
                omPointDetailReceiptModel.setBillingEnd(billingEnd);
                omPointDetailReceiptModel.setReceiptNo(receiptNo);
            }

            // おつりの計算を行う
            if (mode != PosBillType.CANCEL) {
                // Change is computed only for sales, not for cancellations.
                changeCalc();
            }
            // A log is written for CANCEL or RETURNED, or when pointUp is 0 or above 1; a sale
            // with pointUp 1 writes none. CANCEL and RETURNED are checked before pointUp, so
            // pointUp 2 in RETURNED mode logs as RETURNED.
            if (mode == PosBillType.CANCEL || mode == PosBillType.RETURNED || pointUp > 1 || pointUp == 0) {
                OperationLogManager opeLogManager = new OperationLogManager(this);
                OperationLogModel operationLog = new OperationLogModel();
                operationLog.setReceiptNo(receiptNo);
                operationLog.setSellerName(sellerModel.getName());
                operationLog.setProductDto(getAppData().getProductDto());
                String message = JsonUtil.toJson(operationLog);
                int opeType = 0;
                if (mode == PosBillType.CANCEL) {
                    opeType = OperationType.CANCEL.getValue();
                } else if (mode == PosBillType.RETURNED) {
                    opeType = OperationType.RETURNED.getValue();
                } else if (pointUp > 1 || pointUp == 0) {
                    opeType = OperationType.ADDITIONAL_POINT_CHANGE.getValue();
                }
                try {
                    opeLogManager.registerLog(opeType, message, false);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                getAppData().getProductDto().getPurchaseListModel().setAddedPoint(addPoint);
            }

            // プリンター使用時はレシートを印刷する
            if (getAppData().getPosPrinter() != null && PrefKey.PRINTER_TYPE.getInt(this) != PrinterType.NOT_USE.getValue()) {


                // アクティビティ種別
                boolean cvFlg = (PrefKey.CUSTOMER_VIEW_FLG.getInt(this) == 1);
                boolean prFlg = PrefKey.ADD_POINT_VIEW_FLG.getBoolean(this);
                String target = getResourceString(SubtotalBtnType.of(cvFlg, prFlg).getOnTextId());

                if (PrefKey.RECEIPT_PRINT_FLG.getBoolean(this)
                        || (prFlg && StringUtils.equals(q.id(R.id.pr_btn).getText(), target))
                        || PrefKey.OM_POINT_VOTE_RECEIPT.getBoolean(this)
                        || PrefKey.OM_POINT_DETAIL_RECEIPT.getBoolean(this)) {
                    this.checkPrintAmcBill(receiptNo);
                }

            }
            outputBill();

            SendDataManager sendDataManager = new SendDataManager(this);
            // Queued data is sent straight after the bill is written out.
            sendDataManager.sendAll(true);

            // A pending tax rate, held when the temporary value is not the text "null", takes
            // effect after this bill, and both temporary keys are cleared so it is applied once.
            if (!StringUtils.equals(PrefKey.TAX_RATE_TMP.getString(this), "null")) {
                PrefKey.TAX_RATE.setInt(this, PrefKey.TAX_RATE_TMP.getInt(this));
                PrefKey.ROUND_OPT.setInt(this, PrefKey.ROUND_OPT_TMP.getInt(this));
                PrefKey.TAX_RATE_TMP.setString(this, null);
                PrefKey.ROUND_OPT_TMP.setString(this, null);
            }

            billingEnd = true;

            errorMap.clear();

            // In the customer-view payment flow with no printer, the bill is ended at once because
            // no receipt step follows.
            if (getTransitionDto(SubtotalDto.class) != null && getTransitionDto(SubtotalDto.class).isCustomerViewpayFlg()) {
                if (PrefKey.PRINTER_TYPE.getInt(this) == PrinterType.NOT_USE.getValue()) {
                    endBill();
                }
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Spaces and commas are stripped, so formatted input such as "1,234 5" is compared as
        // "12345".
        String code = q.id(v).getText().toString().replaceAll(" ", "").replace(",", "").trim();
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            // クーポンバーコード読み取り
            if (scanCouponFlg && !billingEnd && (pop == null || !pop.isShowing())) {
                if ((couponScanResultPopup == null || !couponScanResultPopup.isShowing()) && customerModel != null && customerModel.getCoupon_list() != null && !customerModel.getCoupon_list().isEmpty()) {
                    CouponModel coupon = null;
                    // Takes the first customer coupon whose number matches the scanned code
                    // exactly.
                    for (CouponModel m : customerModel.getCoupon_list()) {
                        // クーポン番号が存在するか確認する
                        if (StringUtils.equals(m.getCoupon_no(), code)) {
                            coupon = m;
                            break;
                        }
                    }
                    if (couponScanResultPopup == null) {
                        couponScanResultPopup = new CouponScanResultPopup(this);
                    }
                    // Both outcomes show the result popup and recalculate; an unknown code is kept
                    // with the unknown-coupon name.
                    if (coupon != null) {
                        // クーポン番号が存在すれば、ポップアップを表示し、クーポンを割り引く
                        couponScanResultPopup.setMessage(getString(R.string.coupon_scan_success_message, coupon.getCoupon_no(), coupon.getCoupon_name()));
                        q.id(R.id.couponNoHidden).text(coupon.getCoupon_no());
                        q.id(R.id.couponNameText).text(coupon.getCoupon_name());
                        calcKeep();
                    } else {
                        // クーポン番号が存在しなければ、ポップアップを表示し、クーポンを割り引かない
                        couponScanResultPopup.setMessage(getString(R.string.coupon_scan_success_message, code, getString(R.string.unknown_coupon)));
                        q.id(R.id.couponNoHidden).text(code);
                        q.id(R.id.couponNameText).text(getString(R.string.unknown_coupon));
                        calcKeep();
                    }
                    // A pending toast is cancelled so it does not cover the result popup.
                    if (limitedToast != null) {

                        limitedToast.cancel();
                    }
                    couponScanResultPopup.showPopup(v);
                    return false;
                }
            } else if (couponScanPopup != null && couponScanPopup.isShowing()) {
                // While the coupon scan popup is open, the code is handed to its search.
                couponScanPopup.searchCode(code);
            } else if (code.length() == 13) {
                if (billingEnd) {
                    outputEndFlg();

                    ProductBarcodeDto newProductDto = new ProductBarcodeDto();
                    newProductDto.setBarcode(code);
                    next(ProductActivity.class, newProductDto);
                }
            } else {
                // Any other code is trimmed as an employee code and passed to the employee popup
                // if it is showing.
                EmployeeManager employeeManager = new EmployeeManager(this, 0);
                code = employeeManager.EmployeeCodeCut(this, code);

                if (pop != null && pop.isShowing()) {
                    pop.setEmployeeCode(code);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // Other Enter actions clear the field so the next scan starts from an empty view.
            q.id(v).text("");
        }
        // Returning false leaves the key event unconsumed.
        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}

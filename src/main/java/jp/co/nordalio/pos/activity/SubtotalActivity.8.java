package jp.co.nordalio.pos.activity;
import android.content.DialogInterface;
import android.view.View;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.SubtotalDto;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.constant.OperationType;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.constant.SubtotalBtnType;
import jp.co.nordalio.pos.common.util.CalculationDiscountUtil;
import jp.co.nordalio.pos.common.util.CalculationTaxUtil;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.entity.MPointDetailPayment;
import jp.co.nordalio.pos.manager.OperationLogManager;
import jp.co.nordalio.pos.manager.SendDataManager;
import jp.co.nordalio.pos.manager.TenKeyManager;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.OmPointDetailReceiptModel;
import jp.co.nordalio.pos.model.OperationLogModel;
import jp.co.nordalio.pos.model.PaymentTypeListModel;
import jp.co.nordalio.pos.model.PaymentTypeModel;
import jp.co.nordalio.pos.model.PicModel;
import jp.co.nordalio.pos.model.PointTargetModel;
import jp.co.nordalio.pos.model.PurchaseResultModel;
import jp.co.nordalio.pos.printer.PrinterType;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class SubtotalActivity extends CustomerDisplayActivity implements DialogInterface.OnDismissListener{

    /** 会計モード */
    protected PosBillType         mode;

    /** 集計結果Model(計算用) */
    protected PurchaseResultModel resultModel;

    /** 客情報Model(計算用) */
    protected CustomerModel       customerModel;

    /** 支払情報ListModel(計算用) */
    protected PaymentTypeListModel paymentTypeListModel;

    /** 購入したポイント情報モデル */
    protected OmPointDetailReceiptModel omPointDetailReceiptModel;

    /** ポイント対象モデル */
    protected PointTargetModel pointTargetModel;
	/**
	 * Amount subtracted from the displayed change in changeCalc. Leaving it at 0 shows change as
	 * keep minus total.
	 */
	protected int overNoChange = 0;

    /**
     * Source used to look up MPointDetailPayment rules in calcAddPoint.
     */
    protected AndroidConnectionSource connectionSource;

    /** 会計確定フラグ */
    protected boolean billingEnd = false;

    /** 会計小計金額 */
    protected int totalText = 0;

    /** 定数設定画面 内税/外税計算方式設定値 */
    protected static Boolean isTaxCalcPerProduct;

    /** 会計小計 割引額 */
    protected int subtotalDiscount = 0;

    /** 割引の端数処理設定値 */
    protected int discountRoundOpt;

    /** 定数設定画面 税率設定値 */
    protected static int taxRate;

    /** 定数設定画面 端数処理設定値 */
    protected static int roundOpt;

    /** 内税額 */
    protected int taxInAmount = 0;

    /** 外税額 */
    protected int taxOutAmount = 0;

    /** 今回加算ポイント */
    protected int addPoint = 0;

    /** 利用ポイント */
    protected int usePoint = 0;

    /** ポイント比率設定値 */
    protected int rate = 0;

    /** ポイント交換金額(ポイント → 金額) */
    protected int convertedPrice = 0;

    protected int keepAmount = 0;

    /** ポイント変更判断 */
    protected boolean pointChanged = false;

    /** ポイント加算対象プロパー金額 */
    protected int proper = 0;

    /** ポイント加算対象セール金額 */
    protected int sale = 0;

    /** ポイント加算対象参考価格金額 */
    protected int exProper = 0;

    /** ポイント付与倍率 */
    protected int pointUp = 1;

    /** 選択画面からの総合計時、小計画面の「未税」ボタンステータス受け渡し用 */
    protected int taxFreeBtnStatus = 0;

    private CustomTenKeyListener tenKeyListener;
    private TenKeyManager tenKeyManager;
    private PaymentTypeAdapter paymenttypeadapter;

    /** 画面表示モード(1:商品一覧, 2:タッチ選択) */
    protected int viewModeFlg;

    /** 会計時の「預り金額」  */
    protected int paymentKeepMoney = 0;

    /** 会計時の「合計金額」 */
    protected int paymentTotalAmount = 0;

    /** 担当者モデル */
    protected PicModel sellerModel = new PicModel();

    /** エラーマップ */
    protected HashMap<String, String> errorMap = new HashMap<String, String>();

    /** 処理中フラグ */
    protected boolean isProcessing = false;

    @Override
    public void back() {
        // Once billing has ended, the product screen opens without the product DTO. Otherwise the
        // back action is logged and the DTO is handed back.
        if (billingEnd) {
            // 会計確定後
            outputEndFlg();

            // A viewModeFlg other than 1 or 2 navigates nowhere.
            if(viewModeFlg == 1){
            	next(ProductActivity.class);
    		}else if(viewModeFlg == 2){
    			next(ProductTouchSelectActivity.class);
    		}

        } else {

        	isProcessing = true;

        	// The OM campaign is cleared only outside cancel mode and only when a customer is set.
        	if (mode != PosBillType.CANCEL && PrefKey.OM_FLG.getBoolean(this)) { // OM ONのとき会計情報クリア
        		if(customerModel != null) {
        			customerModel.getOmInfo().setCampaign(null);
        		}
			}

            OperationLogManager opeLogManager = new OperationLogManager(this);
            String message = JsonUtil.toJson(getAppData().getProductDto());
            // A logging failure is only printed, and navigation still proceeds.
            try {
				opeLogManager.registerLog(OperationType.BACK.getValue(), message);
			} catch (SQLException e) {
				e.printStackTrace();
			}

            if(viewModeFlg == 1){
            	next(ProductActivity.class, getAppData().getProductDto());
    		}else if(viewModeFlg == 2){
    			next(ProductTouchSelectActivity.class, getAppData().getProductDto());
    		}

            //戻るボタンが押されたときに小計画面同様接続する
    		if(getAppData().getSocket() == null){
    			connectToDisplay(this);
    		}

            outputBack();
       }
    }

    /**
     * Commits the bill only when checkErrorMessage reports no error. After that, only the end
     * button stays usable.
     */
    private void bill() {
        if (!checkErrorMessage()) {
            billingEnd = true;

            tenKeyManager.disable();

            // [会計確定]ボタンのみ押下可
            q.id(R.id.endBtn).getView().setEnabled(true);

            // [戻る][会計確定以外]ボタンは押下不可に
            ((PosQuery)q.id(R.id.backBtn)).visibility(View.INVISIBLE);
            ((PosQuery)q.id(R.id.receiptBtn)).enabled(false);
            ((PosQuery)q.id(R.id.tax_freeBtn)).enabled(false);
            ((PosQuery)q.id(R.id.confirm)).enabled(false);
            ((PosQuery)q.id(R.id.couponScan)).enabled(false);
            if (PrefKey.ADD_POINT_VIEW_FLG.getBoolean(this)) {
                ((PosQuery)q.id(R.id.pr_btn)).enabled(false);
            }

            // The committed point usage is whatever is on screen at this moment.
            usePoint = CommaUtil.intValue(q.id(getUsePointViewId()).getText().toString());

            // 未税ボタンがONになっているか否か
            if (taxFreeBtnStatus == 1) {
                taxInAmount = 0;
                taxOutAmount = 0;
            }

            // Passing false means the AMC path only refreshes the display instead of running
            // calcAmcPoint.
            calcPoint(false);

            String receiptNo;
            // Cancel mode inserts cancel data instead of billing data. Either way, the returned
            // receipt number feeds the OM model, the log and printing.
            if (mode != PosBillType.CANCEL) {
                receiptNo = registerBillingData();
            } else {
                receiptNo = insertCancelData();
            }

            if (PrefKey.OM_FLG.getBoolean(this)) {
                omPointDetailReceiptModel.setBillingEnd(billingEnd);
                omPointDetailReceiptModel.setReceiptNo(receiptNo);

            }

            // No change is calculated for a cancel.
            if (mode != PosBillType.CANCEL) {
                changeCalc();
            }

            // 取消か返品 もしくは、追加ポイント変更の場合はログ登録する
            if (mode == PosBillType.CANCEL || mode == PosBillType.RETURNED || pointUp > 1 || pointUp == 0) {
                OperationLogManager opeLogManager = new OperationLogManager(this);
                OperationLogModel operationLog = new OperationLogModel();
                operationLog.setReceiptNo(receiptNo);
                operationLog.setSellerName(sellerModel.getName());
                operationLog.setProductDto(getAppData().getProductDto());
                String message = JsonUtil.toJson(operationLog);
                int actionType = 0;
                if (mode == PosBillType.CANCEL) {
                    actionType = OperationType.CANCEL.getValue();
                } else if (mode == PosBillType.RETURNED) {
                    actionType = OperationType.RETURNED.getValue();
                } else if (pointUp > 1 || pointUp == 0) {
                    actionType = OperationType.ADDITIONAL_POINT_CHANGE.getValue();
                }
                try {
                    opeLogManager.registerLog(actionType, message, false);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                getAppData().getProductDto().getPurchaseListModel().setAddedPoint(addPoint);
            }

            if(getAppData().getPosPrinter() != null && PrefKey.PRINTER_TYPE.getInt(this)
                    != PrinterType.NOT_USE.getValue()){
                boolean cvFlg = false;
                if (PrefKey.CUSTOMER_VIEW_FLG.getInt(this) == 1) {
                    cvFlg = true;
                }
                boolean prFlg = PrefKey.ADD_POINT_VIEW_FLG.getBoolean(this);
                // The point button counts as on when its text matches the on-label for the current
                // customer-view and point-view setting pair.
                String target = this.getResourceString(SubtotalBtnType.of(cvFlg, prFlg).getOnTextId());
                if(PrefKey.RECEIPT_PRINT_FLG.getBoolean(this) || (prFlg && StringUtils.equals(q.id(R.id.pr_btn).getText(), target)) || PrefKey.OM_POINT_VOTE_RECEIPT.getBoolean(this) || PrefKey.OM_POINT_DETAIL_RECEIPT.getBoolean(this)){
                    checkPrintAmcBill(receiptNo);
                }
            }

            outputBill();

            SendDataManager sendDataManager = new SendDataManager(this);
            sendDataManager.sendAll(true);
            // The pending tax rate and rounding in the _TMP keys are copied to the active keys
            // only here, after the bill is registered and sent. The string "null" means nothing is
            // pending.
            if (!StringUtils.equals(PrefKey.TAX_RATE_TMP.getString(this), "null")) {
                PrefKey.TAX_RATE.setInt(this, PrefKey.TAX_RATE_TMP.getInt(this));
                PrefKey.ROUND_OPT.setInt(this, PrefKey.ROUND_OPT_TMP.getInt(this));
                PrefKey.TAX_RATE_TMP.setString(this, null);
                PrefKey.ROUND_OPT_TMP.setString(this, null);
            }

            billingEnd = true;
            // エラー情報も全部削除
            errorMap.clear();

            if (getTransitionDto(SubtotalDto.class) != null 
            		&& getTransitionDto(SubtotalDto.class).isCustomerViewpayFlg() 
            		&& PrefKey.PRINTER_TYPE.getInt(this) == PrinterType.NOT_USE.getValue()) {
            	//プリンター設定が「使用しない」の場合のみエンドボタンが押されたタイミングでポップアップを表示するようにする
                endBill();
            }

        }
    }

    /** 預り金額を計算 */
    protected void calcKeep(boolean amcExecFlg) {

        // 項目クリア
        keepAmount = 0;
        // 入力金額合計算出
        for (PaymentTypeModel paymentType : paymentTypeListModel.paymentTypeList) {
            // nullチェック
            if (CommaUtil.removeComma(paymentType.getMoney()) == null) {
                // Entries with no amount are skipped rather than counted as zero.
                continue;
            }
            keepAmount += CommaUtil.intValue(paymentType.getMoney());
        }

        //AMCポイント処理追加
        if (PrefKey.CUSTOMER_MANAGEMENT.getBoolean(this)) {
            usePoint = CommaUtil.intValue(q.id(getUsePointViewId()).getText().toString());
            ((PosQuery)q.id(getPointConvertedTextId())).text(CommaUtil.withComma((usePoint * rate)));
            if (amcExecFlg) {
                calcPoint();
            } else {
                calcPoint(false);
            }
        } else {
            outputByBillCondition();
        }

        int point = 0;
        if (PrefKey.OM_FLG.getBoolean(this) || PrefKey.STORES_USE_FLG.getBoolean(this)) {
            point = Math.abs(convertedPrice);
        }

        ((PosQuery)q.id(R.id.keep)).text(CommaUtil.withComma(keepAmount + point));
        calcRemainder();
        // 会計画面に預り金額・合計金額を渡すための処理
        paymentKeepMoney = CommaUtil.intValue(q.id(R.id.keep).getText().toString());
        paymentTotalAmount = CommaUtil.intValue(q.id(R.id.totalText).getText().toString());


        ((PosQuery)q.id(R.id.confirm)).enabled(false);

        // Confirm is enabled only in sale mode, and only when keep covers the total, AMC is on, or
        // every payment entry is exactly "0".
        if(mode == PosBillType.SALE){
	        // ポイント使用時払方法に0円が選択されていることを考慮
	        if (paymentKeepMoney >= paymentTotalAmount || PrefKey.AMC_FLG.getBoolean(this)
	                || isPaymentMoney(paymentTypeListModel)) {
	        	((PosQuery)q.id(R.id.confirm)).enabled(true);
	        }
        }
        paymentDataSetChanged();
    }

    protected void paymentDataSetChanged() {
        // The adapter may not be set yet, so a null adapter is skipped.
        if (paymenttypeadapter != null) paymenttypeadapter.notifyDataSetChanged();
    }

    protected void tenKeyOnEnter() {
        tenKeyListener.onEnter();
    }

    /**
     * True when every entry's money string equals "0", including for an empty list. Strings such
     * as "00" or "" count as non-zero.
     */
    protected boolean isPaymentMoney(PaymentTypeListModel paymentModel) {
    	for (PaymentTypeModel paymenttypemodel : paymentModel.paymentTypeList) {
            if (!paymenttypemodel.getMoney().equals("0")) {
                return false;
            }
        }
    	return true;
    }

    protected void calcKeep() {
        calcKeep(true);
    }

    /** 差額を計算 */
    protected void calcRemainder() {
        //AMCポイント処理追加
        int point = 0;
        if (PrefKey.OM_FLG.getBoolean(this) || PrefKey.STORES_USE_FLG.getBoolean(this)) {
            point = Math.abs(convertedPrice);
        }
        // The remainder is never shown negative and is always 0 when cancelling. For example,
        // total 5,000, keep 3,000 and point 500 show 1,500.
        if(totalText >= (keepAmount + point) && mode != PosBillType.CANCEL){
            ((PosQuery)q.id(R.id.remainderTextView)).text(CommaUtil.withComma(totalText - keepAmount - point));
        } else {
            ((PosQuery)q.id(R.id.remainderTextView)).text("0");
        }
    }

    /** お釣り表示 */
    protected void changeCalc() {
          // Uses the displayed keep, which includes converted points, minus the displayed total
          // and overNoChange. For example, 10,000 − 8,640 − 0 gives 1,360. The result may be
          // negative.
          int result = CommaUtil.intValue(q.id(R.id.keep).getText().toString()) - CommaUtil.intValue(q.id(R.id.totalText).getText().toString());
          try {
              int change = result - overNoChange;
              ((PosQuery)q.id(R.id.change)).text(CommaUtil.withComma(change));
          } catch (NumberFormatException e) {
              e.printStackTrace();
          } catch (Exception e) {
              e.printStackTrace();
          }
  }

    /** 集計結果から税額を取得する */
    protected void calcTaxAmount() {
        taxInAmount = resultModel.getTaxInAmount();
        taxOutAmount = resultModel.getTaxOutAmount();
    }

    /**
     * 単品の合計 + ぷらっとポイントを使用する分のポイント調整処理
     * @param subtotalDiscount 小計の割引額
     * @param pointDiscount ポイント利用による割引額
     */
    protected void calcTotalAmount(final int subtotalDiscount, final int pointDiscount) {
        // Same calculation with no coupon discount.
        calcTotalAmount(subtotalDiscount, pointDiscount, 0);
    }
    protected void calcTotalAmount(final int subtotalDiscount, int pointDiscount, final int couponDiscount) {

        // OM・STORES利用時はポイント利用による割引額を反映させない
        if (PrefKey.OM_FLG.getBoolean(this) || PrefKey.STORES_USE_FLG.getBoolean(this)) {
            pointDiscount = 0;
        }

        // When on, all discounts are passed in before tax is calculated. Otherwise point and
        // coupon discounts are taken off subTotal after tax, so tax stays based on the amount
        // before those discounts.
        if (PrefKey.TIMING_MULTIPLY_TAX.getBoolean(this)) {

            // 割引後の金額に税を掛ける
            resultModel = CalculationTaxUtil.calcTotalPurchase(
                    getAppData().getPurchaseListModel().getPurchaseList(),
                    taxRate,
                    roundOpt,
                    isTaxCalcPerProduct,
                    subtotalDiscount + pointDiscount + couponDiscount,
                    PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this));

        } else {

            resultModel = CalculationTaxUtil.calcTotalPurchase(
                    getAppData().getPurchaseListModel().getPurchaseList(),
                    taxRate,
                    roundOpt,
                    isTaxCalcPerProduct,
                    subtotalDiscount,
                    PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this));

            // 集計後割引を行う
            resultModel.subTotal -= pointDiscount + couponDiscount;

        }

        calcTaxAmount();
        totalText = calcSubtotal();

        // 未税会計時は税額を加算しない
        if (taxFreeBtnStatus == 0) {
        	totalText += calcTotalTax();
        }

        ((PosQuery)q.id(R.id.totalText)).text(CommaUtil.withComma(this.totalText));

        paymentTotalAmount = CommaUtil.intValue(q.id(R.id.totalText).getText().toString());

        if (taxFreeBtnStatus == 1) {
            ((PosQuery)q.id(R.id.exciseText)).text("0");
        } else {
            ((PosQuery)q.id(R.id.exciseText)).text(CommaUtil.withComma(calcTotalTax()));
        }
    }

    /**
     * Does nothing when customer management is off, in cancel mode, or once pointChanged is set.
     */
    protected void calcPoint(boolean amcExecFlg) {
        if (PrefKey.CUSTOMER_MANAGEMENT.getBoolean(this) && mode != PosBillType.CANCEL && !pointChanged) {
            if(PrefKey.AMC_FLG.getBoolean(this) || PrefKey.POINT_USE_FLG.getBoolean(this)){
                // 顧客未選択時は表示の切り替えのみ行う
                if (customerModel == null) {
                    outputByBillCondition();
                } else if(PrefKey.OM_FLG.getBoolean(this)){
                    calcAddPoint(amcExecFlg);
                    // The OM path ignores the return value and scales the addPoint field in place
                    // by pointUp.
                    addPoint = addPoint * pointUp;
                    ((PosQuery)q.id(R.id.addPointTextView)).text(CommaUtil.withComma(addPoint));
                    outputByBillCondition();
                }else{
                    addPoint = calcAddPoint(amcExecFlg);
                    // With AMC on, the point label and total display are left to the AMC branch
                    // inside calcAddPoint.
                    if (!PrefKey.AMC_FLG.getBoolean(this)) {
                        ((PosQuery)q.id(R.id.addPointTextView)).text(CommaUtil.withComma(addPoint));
                        // 合計の表記切り替えを行う処理
                        outputByBillCondition();
                    }
                }
            }
        }
    }

    /**
     * In STORES mode only convertedPrice is set and 0 is returned. Otherwise proper and sale are
     * reloaded from pointTargetModel, so repeated calls start from the undiscounted targets.
     */
    private int calcAddPoint(boolean amcExecFlg) {
        // 単品分と、使用ポイントからの加算ポイントの合計を今回加算ポイントに反映
        if(PrefKey.STORES_USE_FLG.getBoolean(this)){
            convertedPrice = usePoint * rate;
        } else {
            double addPoint = 0.00;
            double addSalePoint = 0.00;
            proper = pointTargetModel.getProper();
            sale = pointTargetModel.getSale();
            exProper = pointTargetModel.getExProper();
            // Outside OM, the subtotal discount is spread proportionally as a rate over proper,
            // sale and exProper. The base is the undiscounted subtotal from the transition DTO
            // when there is one.
            if(subtotalDiscount > 0 && !PrefKey.OM_FLG.getBoolean(this)){
                //プロパー、セールを割引後で変更
                //計算対象は割引を含まない数字
                int subtotal = 0;
                if (getTransitionDto(SubtotalDto.class) != null) {
                    subtotal = getTransitionDto(SubtotalDto.class).getSubtotalWithOut();
                } else {
                    subtotal = calcSubtotal();
                }
                int discountRate = CalculationDiscountUtil.calcDiscountRate(subtotal,
                    subtotalDiscount,
                    discountRoundOpt);
                proper = CalculationDiscountUtil.calcDiscountedPrice(proper,
                        discountRate,
                        discountRoundOpt);
                sale = CalculationDiscountUtil.calcDiscountedPrice(sale,
                        discountRate,
                        discountRoundOpt);
                exProper = CalculationDiscountUtil.calcDiscountedPrice(exProper, discountRate, discountRoundOpt);

            }
            // Target 2 moves the reference-price part from sale into proper so it earns
            // proper-rate points. Target 3 treats everything as sale.
            if(pointTargetModel.getPointAddTarget() == 2){
                //参考価格はポイント加算される
                proper = proper + exProper;
                sale = sale - exProper;
            }else if(pointTargetModel.getPointAddTarget() == 3){
                sale = sale + proper;
                proper = 0;
            }
            // In OM mode the subtotal discount comes off sale first, then proper. For example,
            // sale 1,000, proper 2,000 and discount 1,500 leave sale 0 and proper 1,500.
            if(subtotalDiscount > 0 && PrefKey.OM_FLG.getBoolean(this)){
                // 割引をセール、プロパーの順に割引する
                int disount = subtotalDiscount;
                if(sale != 0){
                    int tmp = sale > disount ? sale - disount : 0;
                    disount = sale > disount ? 0 : disount - sale;
                    sale = tmp;
                }
                if(proper != 0){
                    proper = proper > disount ? proper - disount : 0;
                }
            }
            convertedPrice = usePoint * rate;
            if(PrefKey.OM_FLG.getBoolean(this)) {
                calcTotalAmount(subtotalDiscount, convertedPrice);
                // In OM mode this path refreshes totals and returns the addPoint field as it
                // stands, without computing new points.
                return this.addPoint;
            } else {
                if (PrefKey.AMC_FLG.getBoolean(this)) {
                    // 顧客未選択時は表示の切り替えのみ行う
                    if (customerModel != null) {
                        if (amcExecFlg) {
                            calcAmcPoint();
                        } else {
                            outputByBillCondition();
                        }
                    } else {
                        outputByBillCondition();
                    }
                } else {
                    calcTotalAmount(subtotalDiscount, convertedPrice);
                    int tmpCPrice = convertedPrice;

                    // Used points are taken from sale first, and only the rest from proper. For
                    // example, sale 800 and 1,000 converted leave sale 0 and proper reduced by
                    // 200.
                    if (PrefKey.SALE_POINT_USE.getBoolean(this)) {
                        if (sale > 0) {
                            if (sale <= tmpCPrice) {
                                tmpCPrice -= sale;
                                sale = 0;
                            } else {
                                sale -= tmpCPrice;
                                tmpCPrice = 0;
                            }
                        }
                    }
                    proper -= tmpCPrice;

                    // 加算率計算
                    int payment, price;
                    Dao<MPointDetailPayment, Integer> dao;
                    try {
                        dao = DaoManager.createDao(connectionSource, MPointDetailPayment.class);
                        // Payment rules are applied in ascending priority. Rows with priority 0,
                        // applyFlg other than 1, or a payment type whose entered money is "0" are
                        // excluded.
                        QueryBuilder<MPointDetailPayment, Integer> qb = dao.queryBuilder().orderBy("priority", true);
                        Where<MPointDetailPayment, Integer> where = null;
                        Map<Long, Integer> paymentData = new HashMap<Long, Integer>();
                        List<Long> paymentIdList = new ArrayList<Long>();
                        for (PaymentTypeModel type : paymentTypeListModel.paymentTypeList) {
                            if(!type.getMoney().equals("0")) {
                                // If two entries share a payment type id, the map keeps only the
                                // later amount.
                                paymentData.put(type.getPaymentTypeId(), NumberUtils.toInt(type.getMoney().replace(",", "")));
                                paymentIdList.add(type.getPaymentTypeId());
                            }
                        }
                        where = qb.where();
                        where.in("paymentTypeId", paymentIdList).and().eq("applyFlg", 1).and().ne("priority", 0);
                        List<MPointDetailPayment> pointReductionList = dao.query(where.prepare());
                        // payment_typeに指定されたnoの料率を適用する
                        for (MPointDetailPayment element : pointReductionList) {
                            if (proper == 0 && sale == 0) {
                                break;
                            }
                            // Each payment first covers the remaining proper amount at rate P.
                            // Only what is left of that payment earns rate S, and sale itself is
                            // never reduced here.
                            payment = paymentData.get(element.getPaymentTypeId());
                            if (proper > 0) {
                                if (proper > payment) {
                                    proper -= payment;
                                    price = payment;
                                    addPoint += calcAddPoint(price, element.getReductionRateP());
                                } else {
                                    payment -= proper;
                                    price = proper;
                                    addPoint += calcAddPoint(price, element.getReductionRateP());
                                    proper = 0;
                                    addSalePoint += calcSaleAddPoint(payment, element.getReductionRateS());
                                }
                            } else if(sale > 0) {
                                addSalePoint += calcSaleAddPoint(payment, element.getReductionRateS());
                            }
                        }
                        // The DAO caches are cleared and this DAO is unregistered after every
                        // query.
                        DaoManager.clearDaoCache();
                        DaoManager.clearCache();
                        DaoManager.unregisterDao(connectionSource, dao);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // pointUp and the sign flip for non-sale modes apply only to proper-rate
                    // points. addSalePoint is added afterwards unchanged.
                    addPoint = addPoint * pointUp;
                    if (mode != PosBillType.SALE) {
                        addPoint = -addPoint;
                    }
                }
            }
            addPoint += addSalePoint;
            return calcPointRound(addPoint);
        }
        return 0;
    }

}

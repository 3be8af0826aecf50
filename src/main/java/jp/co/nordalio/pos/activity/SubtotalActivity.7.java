package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.SubtotalDto;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.constant.SubtotalBtnType;
import jp.co.nordalio.pos.common.listener.ApiResultListener;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.entity.TBillCalculate;
import jp.co.nordalio.pos.entity.TBillOmCampaign;
import jp.co.nordalio.pos.entity.TBillOmInfo;
import jp.co.nordalio.pos.entity.TCoupon;
import jp.co.nordalio.pos.entity.TDetailDiscount;
import jp.co.nordalio.pos.entity.TDiscount;
import jp.co.nordalio.pos.entity.TPayment;
import jp.co.nordalio.pos.entity.TPointHistory;
import jp.co.nordalio.pos.manager.ApiManager;
import jp.co.nordalio.pos.manager.OnwardReceiptPrintManager;
import jp.co.nordalio.pos.manager.PointReceiptPrintManager;
import jp.co.nordalio.pos.manager.ReceiptIssueCountManager;
import jp.co.nordalio.pos.manager.ReceiptPrintManager;
import jp.co.nordalio.pos.model.ApiResultModel;
import jp.co.nordalio.pos.model.BillCalculateModel;
import jp.co.nordalio.pos.model.BillOmCampaignModel;
import jp.co.nordalio.pos.model.CouponDataModel;
import jp.co.nordalio.pos.model.CouponModel;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.DiscountModel;
import jp.co.nordalio.pos.model.OmInfoModel;
import jp.co.nordalio.pos.model.PaymentDataModel;
import jp.co.nordalio.pos.model.PointHistoryModel;
import jp.co.nordalio.pos.model.PointTargetModel;
import jp.co.nordalio.pos.model.QRCodeItemResultJsonModel;
import jp.co.nordalio.pos.printer.PosPrinter;
import jp.co.nordalio.pos.printer.PosPrinterException;
import jp.co.nordalio.pos.printer.PrinterType;
import jp.co.nordalio.pos.printer.process.ProcessWaitingDialog;
import jp.co.nordalio.pos.view.DsToast;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Keeps one bill's point, customer, coupon and printer state, turns stored bill data into refund
 * cancel rows, writes point history and prints receipts.
 */
public class SubtotalActivity
        extends CustomerDisplayActivity
        implements DialogInterface.OnDismissListener {

    /** 付与ポイント. */
    protected int addPoint = 0;

    /** 利用ポイント. */
    protected int usePoint = 0;

    /** レシートボタンの状態. */
    protected int receiptBtnBtnStatus = 0;

    /** 顧客情報モデル. */
    protected CustomerModel customerModel;

    /** 対象ポイント管理モデル. */
    protected PointTargetModel pointTargetModel;

    /** プリンター. */
    protected PosPrinter printer;

    /** OM クーポンモデル. */
    protected CouponModel couponModel;

    /** 会計区分. */
    protected PosBillType mode;

    /** DB管理. */
    protected AndroidConnectionSource connectionSource;

    /**
     * 伝票の割引登録情報を返金用取消データに変換.
     *
     * @param discountData 伝票の割引登録情報
     * @param receiptNo    レシート番号
     * @return TDiscountテーブルのEntity
     */
    private TDiscount convertCancelDiscountData(
            final DiscountModel discountData,
            final String receiptNo
    ) {
        final TDiscount data = new TDiscount();
        data.setReceiptNo(receiptNo);
        data.setDiscountId(NumberUtils.toLong(discountData.getDiscountId()));
        data.setDiscountName(discountData.getDiscountName());
        data.setCalcResultAmount(NumberUtils.toInt(discountData.getDiscountPrice()));
        // The discount percent string is stored as amount; NumberUtils.toInt and toLong give 0 for
        // null or non-numeric text.
        data.setAmount(NumberUtils.toInt(discountData.getDiscountPercent()));
        data.setCalcType(discountData.getCalcType());
        data.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
        data.setRegisterDatetime(new Date().getTime());
        return data;
    }

    /**
     * 個別商品の割引登録情報を返金用取消データに変換.
     *
     * @param detailDiscountData 個別商品の割引登録情報
     * @param receiptNo          レシート番号
     * @return TDetailDiscountテーブルのEntity
     */
    private TDetailDiscount convertCancelDetailDiscountData(
            final DiscountModel detailDiscountData,
            final String receiptNo
    ) {
        final TDetailDiscount data = new TDetailDiscount();
        data.setReceiptNo(receiptNo);
        data.setSeqNo(detailDiscountData.getSeqNo());
        data.setDiscountId(NumberUtils.toLong(detailDiscountData.getDiscountId()));
        data.setDiscountName(detailDiscountData.getDiscountName());
        data.setCalcResultAmount(NumberUtils.toInt(detailDiscountData.getDiscountPrice()));
        data.setAmount(NumberUtils.toInt(detailDiscountData.getDiscountPercent()));
        data.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
        data.setRegisterDatetime(new Date().getTime());
        return data;
    }

    /**
     * 支払い情報を返金用取消データに変換.
     *
     * @param paymentData 支払い方法の登録情報
     * @param receiptNo   レシート番号
     * @return TPaymentテーブルのEntity
     */
    private TPayment convertCancelPaymentData(
            final PaymentDataModel paymentData,
            final String receiptNo
    ) {
        final TPayment data = new TPayment();
        data.setReceiptNo(receiptNo);
        data.setSeqNo(paymentData.getSeqNo());
        data.setPaymentTypeId(paymentData.getPaymentTypeId());
        data.setPaymentId(paymentData.getPaymentId());
        data.setAmount(paymentData.getAmount());
        data.setKeep(paymentData.getKeep());
        data.setPaymentChangeType(paymentData.getChangeType());
        data.setPaymentName(paymentData.getPaymentName());
        // Adjustment is always reset to 0 in the cancel row.
        data.setAdjustment(0);
        data.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
        data.setRegisterDatetime(new Date().getTime());
        return data;
    }

    /**
     * ポイント履歴情報を返金用取消データに変換.
     *
     * @param pointHistoryData ポイント履歴情報
     * @param receiptNo        レシート番号
     * @return TPointHistoryテーブルのEntity
     */
    private TPointHistory convertCancelPointHistoryData(
            final PointHistoryModel pointHistoryData,
            final String receiptNo
    ) {
        final TPointHistory data = new TPointHistory();
        data.setReceiptNo(receiptNo);
        data.setCustId(pointHistoryData.getCustId());
        data.setSeqNo(data.getSeqNo());
        data.setCustCardNo(pointHistoryData.getCustCardNo());
        // The point is negated so the cancel row offsets the original history row, e.g. 300
        // becomes -300; getPoint must not be null, as intValue is called on it.
        data.setPoint(-pointHistoryData.getPoint().intValue());
        data.setUpdateType(pointHistoryData.getUpdateType());
        data.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
        data.setRegisterDatetime(new Timestamp(new Date().getTime()));
        return data;
    }

    /**
     * クーポン情報を返金用取消データに変換.
     *
     * @param couponData クーポン情報
     * @param receiptNo  レシート番号
     * @return TCouponテーブルのEntity
     */
    private TCoupon convertCancelCouponData(
            final CouponDataModel couponData,
            final String receiptNo
    ) {
        final TCoupon data = new TCoupon();
        data.setReceiptNo(receiptNo);
        data.setDiscountAmount(couponData.getDiscountAmount());
        data.setDiscountRate(couponData.getDiscountRate());
        data.setCouponId(couponData.getCouponId());
        data.setCouponNo(couponData.getCouponNo());
        data.setCouponName(couponData.getCouponName());
        data.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
        data.setRegisterDatetime(new Timestamp(new Date().getTime()));
        return data;
    }

    /**
     * 消費税計算情報を返金用取消データに変換.
     *
     * @param model     消費税計算情報
     * @param receiptNo レシート番号
     * @return TBillCalculateテーブルのEntity
     */
    private TBillCalculate convertCancelCalcData(
            final BillCalculateModel model,
            final String receiptNo
    ) {
        final TBillCalculate entity = new TBillCalculate();
        entity.setReceiptNo(receiptNo);
        entity.setSeqNo(model.getSeqNo());
        entity.setTaxRate(model.getTaxRate());
        entity.setTaxOutSalesAmount(model.getTaxOutSalesAmount());
        entity.setTaxOutAmount(model.getTaxOutAmount());
        entity.setTaxInSalesAmount(model.getTaxInSalesAmount());
        entity.setTaxInAmount(model.getTaxInAmount());
        entity.setExcludeSalesAmount(model.getExcludeSalesAmount());
        entity.setExcludeTaxAmount(model.getExcludeTaxAmount());
        entity.setRegisterUser(String.valueOf(getAppData().getRegisterEmployee().getEmployeeId()));
        entity.setRegisterDatetime(new Date().getTime());
        return entity;
    }

    /**
     * OM伝票情報を返金取消データに変換
     *
     * @param model     OM伝票情報
     * @param receiptNo レシート番号
     * @return TBillOmInfoテーブルのEntity
     */
    private TBillOmInfo convertCancelOmData(
            final OmInfoModel model,
            final String receiptNo
    ) {
        final TBillOmInfo entity = new TBillOmInfo();
        entity.setReceiptNo(receiptNo);
        entity.setTransactionKey(model.getTransactionKey());
        entity.setOmShopCode(model.getOmShopCode());
        entity.setBillType(model.getBillType());
        entity.setRankId(model.getRankId());
        entity.setTransactionNo(model.getTransactionNo());
        entity.setOmCustomerType(model.getOmCustomerType());
        entity.setLastTotalPoint(model.getLastTotalPoint());
        entity.setAddPointBase(model.getAddPointBase());
        entity.setAddPointBonus(model.getAddPointBonus());
        entity.setPointTargetAmount(model.getPointTargetAmount());
        entity.setPointTargetAmountWithTax(model.getPointTargetAmountWithTax());
        entity.setCampaignNo(model.getCampaignNo());
        entity.setPointLimitDate(model.getPointLimitDate());
        entity.setPointCalcDate(model.getPointCalcDate());
        entity.setPointUseFlg(model.getPointUseFlg());
        // Unlike the other converters, OM rows keep the original register time and user instead of
        // the current employee and time.
        entity.setRegisterDatetime(model.getRegisterDatetime());
        entity.setRegisterUser(model.getRegisterUser());
        return entity;
    }

    /**
     * OMキャンペーンのポイントを返金取消データに変換
     *
     * @param model     OMキャンペーンのポイント
     * @param receiptNo レシート番号
     * @return TBillOmCampaignテーブルのEntity
     */
    private TBillOmCampaign convertCancelOmCampaignData(
            final BillOmCampaignModel model,
            final String receiptNo
    ) {
        final TBillOmCampaign entity = new TBillOmCampaign();
        entity.setReceiptNo(receiptNo);
        entity.setAddPointBase(model.getAddPointBase());
        entity.setAddPointBonus(model.getAddPointBonus());
        entity.setPointTargetAmount(model.getPointTargetAmount());
        entity.setCampaignNo(model.getCampaignNo());
        entity.setPointLimitDate(model.getPointLimitDate());
        entity.setRegisterDatetime(model.getRegisterDatetime());
        entity.setRegisterUser(model.getRegisterUser());
        return entity;
    }

    /**
     * 会計処理でエラーが発生した場合のアラーム.
     *
     */
    private void billRegisterError() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("会計処理エラー");
        alert.setMessage("会計処理にエラーが発生しました\nアプリを再起動してください");
        //OKボタンを設置
        alert.setPositiveButton(
                R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        System.out.println("アプリ終了");
                        // ホーム画面へ戻してからアプリ終了
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        // The home screen is started first, then the process is killed; nothing
                        // after killProcess runs.
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        );
                        startActivity(intent);

                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
        // Not cancelable, so the only way out is OK, which ends the app.
        alert.setCancelable(false);
        alert.create().show();
    }

    /**
     * 利用ポイント・付与ポイントをポイント履歴に登録.
     *
     * @param receiptNo レシート番号
     */
    private void registerPoint(final String receiptNo) {
        // 通常会計のときは、ポイント登録を判定
        int seqNo = 0;

        // In normal sales only positive amounts are written, use first and add after. seqNo grows
        // only when a row is written, so numbers run from 0 with no gap.
        if (mode == PosBillType.SALE) {
            if (usePoint > 0) {
                this.registerPointHistory(receiptNo, seqNo, usePoint, 1);
                seqNo++;
            }

            if (addPoint > 0) {
                this.registerPointHistory(receiptNo, seqNo, addPoint, 0);
            }
            // 通常会計以外
        } else {

            // Outside normal sales the values may be negative, so any nonzero amount is written,
            // and the add row comes first (seq 0) and the use row after it.
            if (addPoint != 0) {
                this.registerPointHistory(receiptNo, seqNo, addPoint, 0);
                seqNo++;
            }

            if (usePoint != 0) {
                this.registerPointHistory(receiptNo, seqNo, usePoint, 1);
            }
        }
    }

    /**
     * ポイント利用額制限チェック.
     *
     * @param usePointAmount 利用要望ポイント
     * @return 利用ポイント制限後ポイント
     */
    protected int checkUsePoint(int usePointAmount) {
        int useAblePointEach = PrefKey.USEABLE_POINT_EACH.getInt(this);

        // The STORES unit replaces the normal unit whenever STORES is in use.
        if (PrefKey.STORES_USE_FLG.getBoolean(this)) {
            useAblePointEach = PrefKey.USEABLE_POINT_EACH_STORES.getInt(this);
        }

        int proper = calcPrice();
        int usePoint = CommaUtil.intValue(q.id(getUsePointViewId()).getText().toString());

        // A request above the usable amount is cut down to it, e.g. usable 800 and request 1000
        // gives 800. When the usable amount is at most the value already in the use-point field,
        // that field value replaces the request.
        if (proper < usePointAmount) {
            usePointAmount = proper;
        }
        if (proper <= usePoint) {
            usePointAmount = usePoint;
        }
        // 利用単位に満たない端数は切り捨て
        return usePointAmount - (usePointAmount % useAblePointEach);
    }

    /**
     * ポイント情報利用可能金額を計算する.
     *
     * @return ポイント利用可能金額
     */
    public int calcPrice() {
        int proper;

        // セール分のポイント利用なしの場合
        if (!PrefKey.SALE_POINT_USE.getBoolean(this)) {

            // Target 3 means no usable amount, but only when sale items are left out; with sale
            // items counted it is not checked.
            if (pointTargetModel.getPointAddTarget() == 3) {
                return 0;
            }

            proper = pointTargetModel.getProper();

            // OM伝送ありの場合は税込金額もポイント計算対象になる
            if (PrefKey.OM_FLG.getBoolean(this) || PrefKey.STORES_USE_FLG.getBoolean(this)) {
                // Example with OM or STORES on: proper 1000 plus proper tax 100 gives 1100; with
                // sale items also counted, sale 500 and sale tax 50 make it 1650.
                proper = proper + pointTargetModel.getProperTaxAmount();
            }
        } else {
            // セール分のポイントも処理
            proper = pointTargetModel.getProper() + pointTargetModel.getSale();

            // OM伝送ありの場合は税込金額もポイント計算対象になる
            if (PrefKey.OM_FLG.getBoolean(this) || PrefKey.STORES_USE_FLG.getBoolean(this)) {
                proper = proper + pointTargetModel.getProperTaxAmount();
                proper = proper + pointTargetModel.getSaleTaxAmount();
            }
        }

        // Target 2 also counts the ex-proper amount, whichever branch ran above.
        if (pointTargetModel.getPointAddTarget() == 2) {
            proper = proper + pointTargetModel.getExProper();
        }

        if (PrefKey.STORES_USE_FLG.getBoolean(this)) {
            proper = proper + pointTargetModel.getExPointNaProductPriceAmount();
        }

        return proper;
    }

    /**
     * POINT_HISTORY テーブルへ登録.
     *
     * @param receiptNo  レシートNo
     * @param seqNo      シーケンスNo
     * @param point      ポイント
     * @param updateType 更新タイプ 1:利用、0:付与
     */
    private void registerPointHistory(
            final String receiptNo,
            final int seqNo,
            final int point,
            final int updateType
    ) {
        // A SQLException is only printed; the caller goes on and the history row is simply
        // missing.
        try {
            Dao<TPointHistory, Integer> pointDao =
                    DaoManager.createDao(this.connectionSource, TPointHistory.class);
            TPointHistory pointEnt = new TPointHistory();
            pointEnt.setCustId(customerModel.getId());
            pointEnt.setCustCardNo(customerModel.getCardNo());
            pointEnt.setReceiptNo(receiptNo);
            pointEnt.setSeqNo(seqNo);
            pointEnt.setUpdateType(updateType);
            pointEnt.setPoint(point);
            pointEnt.setRegisterDatetime(new Timestamp(new Date().getTime()));
            pointEnt.setRegisterUser(String.valueOf(
                    getAppData().getRegisterEmployee().getEmployeeId()
            ));
            pointDao.create(pointEnt);

            // Clears the ORMLite DAO caches and unregisters this DAO, so a later createDao call
            // for this connection source builds a new one.
            DaoManager.clearDaoCache();
            DaoManager.clearCache();
            DaoManager.unregisterDao(this.connectionSource, pointDao);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * テーブルのインサート処理完了.
     *
     * @param table テーブル名
     */
    private void completeInsert(final String table) {
        System.out.println(table + "の登録成功");
    }

    /***
     * 伝票の印刷（AMC利用時は商品紹介情報を取得してから印刷）.
     * @param receiptNo レシート番号
     */
    protected void checkPrintAmcBill(final String receiptNo) {
        if (PrefKey.AMC_FLG.getBoolean(this) && mode == PosBillType.SALE
                && !PrefKey.STORES_USE_FLG.getBoolean(this)) {
            String cardNo = null;
            if (customerModel != null) {
                cardNo = customerModel.getCardNo();
            }
            // AMC data is fetched only for normal sales when STORES is off; cardNo stays null
            // without a customer.
            ApiManager.findAmcBillQRData(
                    cardNo,
                    receiptNo,
                    getAppData().getPurchaseListModel().getPurchaseList(),
                    this,
                    new ApiResultListener<QRCodeItemResultJsonModel>() {
                        @Override
                        public void onSuccess(final QRCodeItemResultJsonModel model) {
                            printStart(receiptNo, model);
                        }

                        @Override
                        public void onFailed(final ApiResultModel<QRCodeItemResultJsonModel> model) {
                            DsToast.makeText(
                                    SubtotalActivity.this,
                                    "商品紹介情報の取得に失敗しました",
                                    Toast.LENGTH_LONG
                            ).show();
                            // A failed lookup still prints the receipt, just without QR data.
                            printStart(receiptNo,null);
                        }

                        @Override
                        public void onCancel() {
                        }
                    }
            );
        } else {
            printStart(receiptNo,null);
        }
    }

    /***
     * 待機ダイアログを表示し、別スレッドでレシート印刷を開始.
     * @param receiptNo レシート番号
     * @param model AMC伝票商品紹介（QR）情報
     */
    protected void printStart(final String receiptNo,final QRCodeItemResultJsonModel model){
        final ProcessWaitingDialog dialog = new ProcessWaitingDialog(this);
        dialog.show();
        // Printing runs on a worker thread so the blocking printer calls stay off the UI thread;
        // the toast is posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any exception from printing is caught here, so the dialog is still closed and
                // endBill still runs when the customer-view pay flag is set.
                try {
                    printReceipt(receiptNo, model);
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DsToast.makeText(
                                    getApplicationContext(),
                                    R.string.toast_printer_output_error,
                                    Toast.LENGTH_LONG, 20.0F).show();
                        }
                    });
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (getTransitionDto(SubtotalDto.class) != null && (getTransitionDto(SubtotalDto.class)).isCustomerViewpayFlg()){
                    endBill();
                }
            }
        }).start();
    }

    /**
     * レシートデータを印刷.
     *
     * @param receiptNo レシート番号
     * @param qrData AMC伝票商品紹介（QR）情報
     * @throws PosPrinterException プリンター例外
     */
    protected void printReceipt(final String receiptNo, final QRCodeItemResultJsonModel qrData) throws PosPrinterException {

        // レシート印刷フラグ
        if (PrefKey.RECEIPT_PRINT_FLG.getBoolean(this)) {

            // Number of copies for the main receipt: 1, or 2 when two-receipt printing is set.
            int size = 1;

            // 伝票2枚印刷設定確認
            if (PrefKey.TWO_RECEIPT_PRINT.getBoolean(this)) {
                size = 2;
            }

            // プリンター監視開始
            printer.beginTransaction();

            // 印刷
            ReceiptPrintManager manager = new ReceiptPrintManager(this, printer);
            manager.connect();
            manager.receiptPrint(receiptNo, qrData,size,false);
            // Sunmi printers need a 1500 ms pause before the next print job; an interrupt only
            // prints its stack trace and the pause ends early.
            if (PrefKey.PRINTER_TYPE.getInt(this) == PrinterType.SUNMI.getValue()){
                // Sunmiプリンターのみ、続けて印刷するための待ちが必要
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Status 1 means the receipt button is pressed: voucher type 2 exports the receipt,
            // any other type prints one more copy with the flag set to true.
            if (receiptBtnBtnStatus == 1){
                ReceiptPrintManager printManager = new ReceiptPrintManager(this, printer);
                printManager.connect();
                if (PrefKey.VOUCHER_PRINT_TYPE.getInt(this) == 2) {
                    printManager.receiptExport(receiptNo);
                } else {
                    manager.receiptPrint(receiptNo, qrData,true);
                    if (PrefKey.PRINTER_TYPE.getInt(this) == PrinterType.SUNMI.getValue()){
                        // Sunmiプリンターのみ、続けて印刷するための待ちが必要
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // 顧客表示/ポイント付与表示
        boolean customerViewFlg = PrefKey.CUSTOMER_VIEW_FLG.getInt(this) == 1;
        final boolean prFlg = PrefKey.ADD_POINT_VIEW_FLG.getBoolean(this);

        String target = getResourceString(
                SubtotalBtnType.of(customerViewFlg, prFlg).getOnTextId());

        // The button text doubles as its toggle state: the point receipt prints only while the
        // button shows the "on" text for the current display settings.
        if (prFlg
                && StringUtils.equals(q.id(R.id.pr_btn).getText(), target)) {
            // ポイントレシートを印刷
            PointReceiptPrintManager pointReceiptManager =
                    new PointReceiptPrintManager(this, printer);
            pointReceiptManager.printPointReceipt(receiptNo);
        }

        // OM 利用時に、ポイント関連の伝票を印刷
        if (PrefKey.OM_FLG.getBoolean(this)) {
            if (customerModel != null) {
                OnwardReceiptPrintManager onwardReceiptPrintManager =
                        new OnwardReceiptPrintManager(this, printer);

                // ポイントの利用が０の場合 は印刷しない
                if (PrefKey.OM_POINT_VOTE_RECEIPT.getBoolean(this)
                        && customerViewFlg
                        && Math.abs(usePoint) > 0) {
                    onwardReceiptPrintManager.printUsePointVoteReceipt(receiptNo);
                }
                if (PrefKey.OM_POINT_DETAIL_RECEIPT.getBoolean(this)) {
                    onwardReceiptPrintManager.printPointDetailReceipt(receiptNo, customerModel);
                }

            }
        }
        // STORES 利用時に、ポイント利用伝票を印刷
        if (PrefKey.STORES_USE_FLG.getBoolean(this)) {
            if (customerModel != null) {
                // ポイントの利用が０の場合 は印刷しない
                if (PrefKey.POINT_VOTE_RECEIPT.getBoolean(this)
                        && customerViewFlg
                        && Math.abs(usePoint) > 0) {

                    ReceiptPrintManager manager = new ReceiptPrintManager(this, printer);
                    manager.connect();
                    manager.printUsePointVoteReceipt(receiptNo);
                }
            }
        }

        // クーポンを利用した場合のみクーポン利用伝票を印刷
        if (PrefKey.COUPON_USE_FLG.getBoolean(this)
                && PrefKey.OM_FLG.getBoolean(this)
                && customerViewFlg
                && couponModel != null) {

            // 伝票印刷（お客様）
            if (PrefKey.COUPON_VOTE_RECEIPT.getBoolean(this)) {
                ReceiptPrintManager manager = new ReceiptPrintManager(this, printer);
                manager.connect();
                manager.printUseCouponVoteReceipt(receiptNo);
            }
        }

        // プリンター監視終了
        printer.endTransaction();

        // ドロワーを開ける
        printer.openDrawer();

        // プリンターを閉じる
        printer.close();

        // 明細レシートの発行枚数を加算
        ReceiptIssueCountManager countManager = new ReceiptIssueCountManager(this);
        // The detail receipt count is added on every completed call, whatever the print flags; the
        // receipt count only when the button is pressed.
        countManager.addDetailReceiptCount(receiptNo);

        // レシートボタンが押されている場合
        if (receiptBtnBtnStatus == 1){
            // レシートの発行枚数を加算
            countManager.addReceiptCount(receiptNo);
        }
    }

}

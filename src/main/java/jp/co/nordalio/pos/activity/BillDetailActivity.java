/*
 * Shows one past bill and lets the operator reprint it or start a cancel or return. onCreate reads
 * the BillDto passed in by the previous screen and queries the local ORMLite database for the
 * bill's details, discounts, coupon, points and per-rate tax totals. It fills the header and three
 * list views from these, then enables, disables or hides the action buttons based on shared
 * preferences and the bill's state. Print actions run on new threads behind a ProcessWaitingDialog
 * and report printer failures on the UI thread with a toast. Click handlers and the check methods
 * read fields that onCreate sets, such as receiptNumber, mode, usePoint and couponDiscountAmount,
 * so they rely on onCreate having finished first.
 */
package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.BillDetailDto;
import jp.co.nordalio.pos.activity.dto.BillDto;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.OperationType;
import jp.co.nordalio.pos.common.constant.OutputPrintSelectType;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.constant.SendType;
import jp.co.nordalio.pos.common.constant.SubtotalDiscountType;
import jp.co.nordalio.pos.common.constant.TaxType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.listener.ApiResultListener;
import jp.co.nordalio.pos.common.util.CheckBasisDateUtil;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.dao.ReducedTaxDao;
import jp.co.nordalio.pos.entity.MConfig;
import jp.co.nordalio.pos.entity.MEmployee;
import jp.co.nordalio.pos.entity.MPaymentType;
import jp.co.nordalio.pos.entity.MPointApplication;
import jp.co.nordalio.pos.entity.MReducedTax;
import jp.co.nordalio.pos.entity.MSalesTax;
import jp.co.nordalio.pos.entity.MShop;
import jp.co.nordalio.pos.entity.TBill;
import jp.co.nordalio.pos.entity.TBillCalculate;
import jp.co.nordalio.pos.entity.TBillDetail;
import jp.co.nordalio.pos.entity.TCoupon;
import jp.co.nordalio.pos.entity.TDetailDiscount;
import jp.co.nordalio.pos.entity.TDetailTax;
import jp.co.nordalio.pos.entity.TDiscount;
import jp.co.nordalio.pos.entity.TPayment;
import jp.co.nordalio.pos.entity.TPointReceipt;
import jp.co.nordalio.pos.manager.ApiManager;
import jp.co.nordalio.pos.manager.ConflictBillCheckManager;
import jp.co.nordalio.pos.manager.OnwardReceiptPrintManager;
import jp.co.nordalio.pos.manager.OperationLogManager;
import jp.co.nordalio.pos.manager.PointReceiptPrintManager;
import jp.co.nordalio.pos.manager.ReceiptIssueCountManager;
import jp.co.nordalio.pos.manager.ReceiptPrintManager;
import jp.co.nordalio.pos.manager.RevenueManager;
import jp.co.nordalio.pos.manager.SellingListManager;
import jp.co.nordalio.pos.model.ApiResultModel;
import jp.co.nordalio.pos.model.BillDetailListModel;
import jp.co.nordalio.pos.model.BillDetailModel;
import jp.co.nordalio.pos.model.PaymentTypeModel;
import jp.co.nordalio.pos.model.PrintSideModel;
import jp.co.nordalio.pos.model.QRCodeItemResultJsonModel;
import jp.co.nordalio.pos.model.ReducedTaxReceiptListModel;
import jp.co.nordalio.pos.model.ReducedTaxReceiptModel;
import jp.co.nordalio.pos.model.SalesDetailTaxModel;
import jp.co.nordalio.pos.printer.PosPrinter;
import jp.co.nordalio.pos.printer.PosPrinterException;
import jp.co.nordalio.pos.printer.PrinterConnectionHelper;
import jp.co.nordalio.pos.printer.PrinterType;
import jp.co.nordalio.pos.printer.process.ProcessWaitingDialog;
import jp.co.nordalio.pos.view.DsToast;

import org.apache.commons.lang3.StringUtils;

/**
 * Fields hold the displayed bill's values, which onCreate fills once and the click handlers, print
 * paths and check methods read later. The three inner adapters render the item list, the
 * reduced-rate legend and the per-rate tax breakdown.
 */
public class BillDetailActivity extends PosActivity {

    /**
     * Stays null when PRINTER_TYPE is NOT_USE. In that case onCreate hides the output and receipt
     * buttons rather than using this field.
     */
    private PosPrinter printer;

    /**
     * Copied from the BillDto and used as the key for every per-receipt query and print call. The
     * two amount strings below hold comma-grouped display text, which receiptExport strips back to
     * digits before parsing.
     */
    private String receiptNumber;
    private String totalSaleAmount;
    private String taxAmount;

    /**
     * Display strings for the point section. Their signs depend on mode and, for a cancel, on the
     * type of the bill it refers to.
     */
    private String totalPoint;
    private String addPoint;

    /**
     * Built in onCreate from the bill's details. Its list feeds BillDetailAdapter and is also sent
     * to the AMC QR data request in checkPrintAmcBill.
     */
    private BillDetailListModel billDetailListModel;
    private ReducedTaxReceiptListModel reducedTaxReceiptListModel;

    /**
     * True when the bill's tax exemption amount is non-zero. It then stops reduced-rate symbols
     * from being collected, and in receiptExport it reduces the tax list to one rate-0 row.
     */
    private boolean isTaxFree = false;
    /**
     * The bill's own tax rate, passed to RevenueManager when a receipt is exported.
     */
    private int taxRate;
    /**
     * Always holds the magnitude of the point use amount. The sign is added when the text is
     * shown.
     */
    private String pointUseAmount;
    /**
     * Sum of calcResultAmount over the bill's TDiscount rows. It is also the starting value for
     * the subtotal discount worked out later in onCreate.
     */
    private int totalDiscountAmount = 0;
    /**
     * Stays 0 when the bill has no TCoupon row. checkCouponVote offers the coupon slip only when
     * this is non-zero.
     */
    private int couponDiscountAmount = 0;

    /**
     * Read from the sales tax master when a date is selected, otherwise from the ROUND_OPT
     * preference. Passed to RevenueManager.
     */
    private int roundOpt; // 四捨五入指定

    /**
     * The register employee code, sent along with the AMC QR data request.
     */
    private String employeeCode;

    /**
     * Static, and set again from USE_REDUCED_TAX by each instance of this activity.
     */
    private static boolean useReducedTax = true;

    /**
     * Only its absolute value matters, in checkPointVote, so a negative use amount still counts as
     * points used.
     */
    private int usePoint;

    /**
     * Stays SALE unless the DTO's billType is 1 (RETURNED) or 2 (CANCEL). It drives sign handling,
     * button enabling and checkReceipt.
     */
    private PosBillType mode = PosBillType.SALE;

    //キャンセル済
    private boolean alreadyCanceled = false;

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.nordalio.pos.common.activity.PosActivity#onCreate(android.os.Bundle
     * )
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setBtnLayout must run after setContentView and before any button id is looked up. The
        // footer buttons exist only once that layout has been inflated into the footer.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bill_detail);

        addPublicBackBtn();

        setPosTitle(R.string.bill_title);

        setBtnLayout();

        // The selected date takes priority over the stored start service date. newCalcFlg is true
        // when that date passes checkBasisDate against NEW_CALC_START_DATE, and only then are
        // reduced-rate symbols collected for the detail rows.
        String startServiceDateStr = getAppData().getSelectedDate() != null ?
                getAppData().getSelectedDate() : PrefKey.START_SERVICE_DATE.getString(BillDetailActivity.this);
        boolean newCalcFlg = CheckBasisDateUtil.checkBasisDate(startServiceDateStr,
                PrefKey.NEW_CALC_START_DATE.getString(this));

        // Maps tax rate to symbol. It is later rebuilt as an ordered map with numbered symbols and
        // shared by BillDetailAdapter and TaxDescriptionAdapter.
        Map<Integer, String> taxMap = new HashMap<>();

        // One connection source serves every DAO created in onCreate.
        final AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(this));

        //四捨五入設定取得
        if (getAppData().getSelectedDate() != null) {
            // Two queries pick the rounding option that was in force on the selected day. The
            // first finds the latest startDate on or before that day among rows with delFlg 0. The
            // second loads that row to read roundOpt. Example: with rows starting on days A and C
            // and a selected day B between them, max(startDate) returns A.
            try {
                Date toDay = DateUtil.toDate(getAppData().getSelectedDate(), DateUtil.Format.FORMAT_YYYYMMDD);
                final Dao<MSalesTax, Integer> salesTaxDao = DaoManager.createDao(connectionSource, MSalesTax.class);
                String[] toDate = salesTaxDao.queryBuilder().selectRaw("max(startDate)").where()
                        .le("startDate", toDay.getTime()).and().eq("delFlg", 0)
                        .queryRaw().getFirstResult(); // 消費税率マスタの基準日以前の直近のデータの開始日

                //指定日の消費税率情報取得
                Where<MSalesTax, Integer> salesTaxWhere = salesTaxDao.queryBuilder().where();
                // toDate[0] is the raw max value returned by the first query and is matched
                // exactly against startDate.
                salesTaxWhere.eq("startDate", toDate[0]).and().eq("delFlg", 0);
                roundOpt = salesTaxDao.queryForFirst(salesTaxWhere.prepare()).getRoundOpt();
            } catch (SQLException e) {
                // On SQLException roundOpt keeps its default of 0.
                e.printStackTrace();
            }

        } else {
            roundOpt = PrefKey.ROUND_OPT.getInt(BillDetailActivity.this);
        }

        // プリンタが設定されているか確認
        if (PrefKey.PRINTER_TYPE.getInt(this) != PrinterType.NOT_USE.getValue()) {
            // Reuses the printer already held by the app data when there is one. Otherwise it
            // builds one through PrinterConnectionHelper for the configured printer type.
            if (getAppData().getPosPrinter() == null) {
                PrinterConnectionHelper printerConnectionHelper = new PrinterConnectionHelper(this, PrinterType.of(PrefKey.PRINTER_TYPE.getInt(this)));
                printer = printerConnectionHelper.getPosPrinter();
            } else {
                printer = getAppData().getPosPrinter();
            }
        } else {
            // プリンタが設定されていないのでアクションボタン全て非表示
            q.id(R.id.outputBtn).visibility(View.GONE);

            q.id(R.id.outputReceiptBtn).visibility(View.GONE);

            q.id(R.id.prBtn).gone();

            q.id(R.id.voteBtn).gone();
        }

        // Any SQLException in this block skips all the remaining database work. That includes
        // building the detail list and configuring the point receipt button.
        try {
            final Dao<MEmployee, Integer> employeeDao = DaoManager.createDao(connectionSource, MEmployee.class);
            final Dao<TBill, Integer> billDao = DaoManager.createDao(connectionSource, TBill.class);
            final Dao<TBillDetail, Integer> detailDao = DaoManager.createDao(connectionSource, TBillDetail.class);
            final Dao<TDiscount, Integer> discountDao = DaoManager.createDao(connectionSource, TDiscount.class);
            final Dao<TCoupon, Integer> couponDao = DaoManager.createDao(connectionSource, TCoupon.class);
            final Dao<MPointApplication, Integer> pApplicationDao = DaoManager.createDao(connectionSource, MPointApplication.class);
            final Dao<TPointReceipt, Integer> pointReceiptDao = DaoManager.createDao(connectionSource, TPointReceipt.class);
            final ReducedTaxDao reducedTaxDao = new ReducedTaxDao(connectionSource);

            // The rate treated as standard. A calculate row with exactly this rate is labelled 標準
            // (standard), and any other rate is named from its reduced tax master row.
            int defaultTaxRate = 0;

            // When no DTO was passed in, the whole header section below is skipped and the fields
            // it would set keep their defaults.
            BillDto billDto = getTransitionDto(BillDto.class);
            if (billDto != null) {
                defaultTaxRate = billDto.getTaxRate();

                receiptNumber = billDto.getReceiptNo();
                String billDate = billDto.getBillDatetime();
                String totalItemCount = Integer.toString(billDto.getTotalItemCount());
                totalSaleAmount = CommaUtil.withComma(billDto.getTotalSaleAmount());
                // The exemption is an amount: any non-zero value marks the bill as tax-exempt.
                isTaxFree = Integer.valueOf(billDto.getTaxExemption()) != 0;
                String taxFree = CommaUtil.withComma(billDto.getTaxExemption());
                taxAmount = CommaUtil.withComma(billDto.getTaxAmount());
                // signum is -1 only for negative values, which are negated here. Example: -300
                // gives "300" and 300 also gives "300".
                if (Integer.signum(billDto.getPointUseAmount()) != -1) {
                    pointUseAmount = CommaUtil.withComma(billDto.getPointUseAmount());
                } else {
                    pointUseAmount = CommaUtil.withComma(-billDto.getPointUseAmount());
                }
                taxRate = billDto.getTaxRate();
                employeeCode = billDto.getRegisterEmployeeCode();
                // Derived rather than stored. Example: total 1,100 with tax 100 gives "1,000".
                String taxExcludedAmount = CommaUtil.withComma(
                        billDto.getTotalSaleAmount() - billDto.getTaxAmount());
                int sendServer = billDto.getSendServer();

                Long registerEmployeeId = billDto.getRegisterEmployeeId();

                // Any billType other than 1 or 2 leaves mode as SALE.
                int billType = billDto.getBillType();
                if (billType == 1) {
                    mode = PosBillType.RETURNED;
                } else if (billType == 2) {
                    mode = PosBillType.CANCEL;
                }

                String receiptCount = String.valueOf(billDto.getReceiptCount());

                usePoint = billDto.getUsePoint();

                // A cancel shows points relative to the bill it cancelled, so it first loads this
                // bill and then the bill named by its relatedReceiptNo.
                if (mode == PosBillType.CANCEL) {

                    TBill bill = billDao.queryBuilder().where()
                            .eq("receiptNo", receiptNumber).queryForFirst();
                    bill = billDao.queryBuilder().where()
                            .eq("receiptNo", bill.getRelatedReceiptNo()).queryForFirst();

                    // When the referenced bill is a sale, the use amount counts positively and the
                    // add amount is forced negative; otherwise the use amount is negated and the
                    // add amount forced positive. Example: original sale, usePoint 50, addPoint
                    // 10, totalPoint 500 gives use 50, add -10 and a shown total of 500 - 50 - 10
                    // = 440.
                    int use = billDto.getUsePoint() * (bill.getBillType() == PosBillType.SALE.getValue() ? 1 : -1);
                    int add;
                    if (bill.getBillType() == PosBillType.SALE.getValue()) {
                        add = -Math.abs(billDto.getAddPoint());
                        addPoint = CommaUtil.withComma(add);
                    } else {
                        add = Math.abs(billDto.getAddPoint());
                        addPoint = CommaUtil.withComma(add);
                    }
                    totalPoint = CommaUtil.withComma(billDto.getTotalPoint() - use + add);

                } else if (mode == PosBillType.RETURNED) {

                    // A return always shows the added points as negative and the stored total
                    // unchanged.
                    addPoint = CommaUtil.withComma(-Math.abs(billDto.getAddPoint()));
                    totalPoint = CommaUtil.withComma(billDto.getTotalPoint());

                } else {

                    // A sale always shows the added points as positive.
                    addPoint = CommaUtil.withComma(Math.abs(billDto.getAddPoint()));
                    totalPoint = CommaUtil.withComma(billDto.getTotalPoint());
                }

                // Takes the first employee whose employeeId matches the DTO's register employee
                // id.
                Where<MEmployee, Integer> employeeWhere = employeeDao.queryBuilder().where();
                employeeWhere.eq("employeeId", registerEmployeeId);
                String registerEmployeeName = employeeDao.queryForFirst(employeeWhere.prepare()).getName();

                // Every discount row adds to the total, but a name is kept only when there is
                // exactly one row. The first row sets the name. A second row finds it non-empty
                // and clears it. Later rows find it empty while exists is already true, so it
                // stays empty.
                Where<TDiscount, Integer> discountWhere = discountDao.queryBuilder().where();
                discountWhere.eq("receiptNo", receiptNumber);
                List<TDiscount> discountList = discountDao.query(discountWhere.prepare());
                String discountName = "";
                boolean exists = false;
                for (TDiscount discount : discountList) {
                    totalDiscountAmount += discount.getCalcResultAmount();
                    if (StringUtils.isEmpty(discountName) && !exists) {
                        discountName = discount.getDiscountName();
                        exists = true;
                    } else if (StringUtils.isNotEmpty(discountName)) {
                        discountName = "";
                    }
                }
                TextView totalDiscountView = q.id(R.id.totalDiscountAmount).getTextView();
                // Shown as the single discount name, or nothing, followed by the summed amount
                // with a minus sign.
                totalDiscountView.setText(discountName + " ￥ -" + CommaUtil.withComma(totalDiscountAmount));

                // クーポン取得
                TCoupon coupon = couponDao.queryForFirst(
                        couponDao.queryBuilder().where().eq("receiptNo", receiptNumber).prepare());
                // Only the first coupon for the receipt is read.
                if (coupon != null) {
                    couponDiscountAmount = coupon.getDiscountAmount();
                }

                // Any other bill pointing back at this receipt through relatedReceiptNo means it
                // was already cancelled or returned. The flag drives the header label and
                // checkReceipt.
                Where<TBill, Integer> billWhere = billDao.queryBuilder().where();
                billWhere.eq("relatedReceiptNo", receiptNumber);
                if (billDao.query(billWhere.prepare()).size() != 0) {
                    alreadyCanceled = true;
                }

                TextView billDateView = q.id(R.id.detailDate).getTextView();
                billDateView.setText(billDate);
                TextView detailNumberView = q.id(R.id.detailNumber).getTextView();
                detailNumberView.setText("NO." + receiptNumber);
                // The bill's own type is checked before alreadyCanceled, so a return or cancel
                // bill keeps its own label even if something points back at it.
                if (billType == 1) {
                    q.id(R.id.detailBillType).text("【返品明細】");
                } else if (billType == 2) {
                    q.id(R.id.detailBillType).text("【取消明細】");
                } else if (alreadyCanceled) {
                    q.id(R.id.detailBillType).text("【取消/返品済み】");
                } else {
                    q.id(R.id.detailBillType).text("");
                }

                // 送信ステータスに応じたアイコンを表示
                if (sendServer == 0) {
                    // A sendServer value of 0 shows the alert icon. Any other value, including the
                    // conflict value, clears the background.
                    View sendServerFlg = q.id(R.id.detailSendFlg).getView();
                    sendServerFlg.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.alert_small));
                } else {
                    View sendServerFlg = q.id(R.id.detailSendFlg).getView();
                    sendServerFlg.setBackgroundDrawable(null);
                }

                TextView custCardNo = q.id(R.id.detailCustCardNo).getTextView();
                custCardNo.setText(billDto.getCustCardNo());

                TextView registerEmployee = q.id(R.id.detailRegisterName).getTextView();
                registerEmployee.setText(registerEmployeeName);

                TextView totalSaleAmountView = q.id(R.id.totalSaleAmount).getTextView();
                totalSaleAmountView.setText("￥" + totalSaleAmount);

                // With AMC_FLG the coupon amount is shown with a minus sign. Otherwise
                // COUPON_USE_FLG shows it without one, and when neither flag is set the coupon row
                // and its divider are removed.
                if (PrefKey.AMC_FLG.getBoolean(this)) {
                    TextView totalCouponDiscountView = q.id(R.id.billcouponDiscountAmount).getTextView();
                    totalCouponDiscountView.setText("￥ -" + CommaUtil.withComma(couponDiscountAmount));
                } else {
                    if (PrefKey.COUPON_USE_FLG.getBoolean(this)) {
                        TextView totalCouponDiscountView = q.id(R.id.billcouponDiscountAmount).getTextView();
                        totalCouponDiscountView.setText("￥ " + CommaUtil.withComma(couponDiscountAmount));
                    } else {
                        q.id(R.id.couponDiscountAmount).visibility(View.GONE);
                        q.id(R.id.couponDiscountAmountDivider).visibility(View.GONE);
                    }
                }

                TextView taxExcludedAmountView = q.id(R.id.taxExcludedAmount).getTextView();
                taxExcludedAmountView.setText("￥" + taxExcludedAmount);
                TextView taxAmountView = q.id(R.id.billTaxAmount).getTextView();
                taxAmountView.setText("￥" + taxAmount);
                TextView taxFreeView = q.id(R.id.billTaxFreeAmount).getTextView();
                // The exemption amount is shown as a deduction.
                taxFreeView.setText("￥ -" + taxFree);

                //pointの設定がない場合は隠す
                final MPointApplication pApplicationEntity = pApplicationDao
                        .queryBuilder().queryForFirst();

                // Reads only the first point application row. The point rows appear only when that
                // row exists and its useFlg is 1.
                if (pApplicationEntity != null && pApplicationEntity.getUseFlg() == 1) {
                    TextView usePointView = q.id(R.id.billPointUseAmount).getTextView();

                    // Without OM_FLG, point use is shown as a deduction; with it, it is shown
                    // without a minus sign.
                    if (!PrefKey.OM_FLG.getBoolean(this)) {
                        usePointView.setText("￥ -"
                                + pointUseAmount);
                    } else {
                        usePointView.setText("￥ "
                                + pointUseAmount);
                    }

                    TextView addPointView = q.id(R.id.billAddPoint)
                            .getTextView();
                    addPointView.setText(addPoint
                            + " p.");
                    TextView totalPointView = q.id(R.id.billTotalPoint)
                            .getTextView();
                    totalPointView.setText(totalPoint
                            + " p.");
                } else {
                    // The point rows are made invisible and given height 0, which collapses them
                    // visually without using GONE.
                    q.id(R.id.pointUseAmount).invisible();
                    q.id(R.id.pointUseAmount).height(0);
                    q.id(R.id.pointService).invisible();
                    q.id(R.id.pointService).height(0);
                }

                // Suffixes are 点 for the item count and 回 for the receipt count.
                TextView totalItemCountView = q.id(R.id.totalItemCount).getTextView();
                totalItemCountView.setText(totalItemCount + "点");
                TextView receiptContView = q.id(R.id.billReceiptCount).getTextView();
                receiptContView.setText(receiptCount + "回");
            }

            // All detail rows for the receipt, used twice below: once to collect reduced-rate
            // symbols and once to build the display models.
            Where<TBillDetail, Integer> where1 = detailDao.queryBuilder().where();
            where1.eq("receiptNo", receiptNumber);
            List<TBillDetail> tBillDetail = detailDao.query(where1.prepare());

            billDetailListModel = new BillDetailListModel();
            billDetailListModel.billDetailList = new ArrayList<>();

            // Set here before TaxDetailAdapter is created, because that adapter's getView reads
            // the static flag.
            useReducedTax = PrefKey.USE_REDUCED_TAX.getBoolean(this);
            // Maps a rate to its reduced tax master row. It is later used to name each per-rate
            // calculate row that does not match the default rate.
            Map<Integer, MReducedTax> reducedTaxMap = new HashMap<>();
            // Base symbol from preferences. It is later numbered per rate.
            String symbol = PrefKey.SYMBOL_OF_REDUCED_TAX.getString(this);
            for (TBillDetail detail : tBillDetail) {
                // Every reduced rate a detail used is named for the calculate rows below, on
                // tax-exempt bills and under the old calculation too.
                MReducedTax reducedTax = null;
                if (detail.getReducedTaxId() != null) {
                    // A detail with a reducedTaxId must resolve through findById, because its rate
                    // is read immediately afterwards.
                    reducedTax = reducedTaxDao.findById(detail.getReducedTaxId());
                    reducedTaxMap.put(reducedTax.getTaxRate(), reducedTax);
                }
                // Only taxable details on a bill that is not tax-exempt, under the new
                // calculation, get a symbol here. The loop collects each reduced rate that a
                // detail actually used.
                if (!detail.getTaxType().equals(TaxType.TAX_FREE.getValue()) && !isTaxFree && newCalcFlg) {
                    // Looks up the per-detail tax row by receipt number and seq_no, and falls back
                    // to an all-zero row when none exists.
                    final Dao<TDetailTax, Integer> detailTaxDao = DaoManager.createDao(connectionSource, TDetailTax.class);
                    Where<TDetailTax, Integer> taxWhere = detailTaxDao.queryBuilder().where();
                    taxWhere.eq("receiptNo", detail.getReceiptNo()).and().eq("seq_no", detail.getSeqNo());
                    TDetailTax tax = detailTaxDao.queryForFirst(taxWhere.prepare());

                    // 旧消費税 新しいデータだが旧消費税時の明細
                    if (tax == null) {
                        tax = oldTax();
                    }

                    if (reducedTax != null) {
                        // The first detail with a given rate records the symbol. Later details
                        // with the same rate add nothing.
                        Integer taxRate = reducedTax.getTaxRate();
                        if (!taxMap.containsKey(taxRate)) {
                            taxMap.put(taxRate, symbol);
                        }
                    }

                }
            }

            // 軽減税率 降順にソート
            List<Integer> keys = new ArrayList<>(taxMap.keySet());
            // Sorts rates in descending order. Example: keys 8 and 10 become [10, 8].
            Collections.sort(keys, new Comparator<Integer>() {
                @Override
                public int compare(Integer key1, Integer key2) {
                    return key2.compareTo(key1);
                }
            });

            // キーが消費税率のものだけを取り出して 降順にソートしたものを taxMap に
            taxMap = new LinkedHashMap<>();
            // Each rate gets the base symbol followed by a counter starting at 1, in descending
            // rate order. Example: base symbol S with rates 10 and 8 gives 10 → S1 and 8 → S2. The
            // LinkedHashMap keeps this order for both adapters.
            int counter = 1;
            for (Integer taxRate : keys) {
                taxMap.put(taxRate, symbol + counter++);
            }

            // Starts from the summed bill discounts and is adjusted below when points or a coupon
            // were used.
            int subtotalDiscount = totalDiscountAmount;

            // ポイントやクーポンを利用していた時は小計割引を設定する
            if (billDto.getPointUseAmount() != 0 || couponDiscountAmount != 0) {

                // With OM_FLG the point amount contributes nothing when TIMING_MULTIPLY_TAX is
                // set.
                int point = billDto.getPointUseAmount();

                if (PrefKey.OM_FLG.getBoolean(this)) {
                    point = 0;
                }

                // Cancels and returns flip the sign of the point amount.
                int ope = 1;
                if (mode == PosBillType.CANCEL || mode == PosBillType.RETURNED) {
                    ope = -1;
                }

                // With TIMING_MULTIPLY_TAX the signed points are added to the discounts; otherwise
                // the value becomes only the signed raw point amount. Example: discounts 100,
                // points 50, cancel gives 100 + (50 × -1) = 50 with the flag, and -50 without it.
                if (PrefKey.TIMING_MULTIPLY_TAX.getBoolean(this)) {
                    subtotalDiscount = subtotalDiscount + (point * ope);
                } else {
                    subtotalDiscount = (billDto.getPointUseAmount() * ope);
                }
            }

            // Per-rate totals stored for the receipt, one TBillCalculate row per rate.
            final Dao<TBillCalculate, Integer> calculateDao = DaoManager.createDao(connectionSource, TBillCalculate.class);
            List<TBillCalculate> calculateList = calculateDao.queryBuilder().where().eq("receiptNo", receiptNumber).query();

            List<ReducedTaxReceiptModel> taxList = new ArrayList<>();
            List<SalesDetailTaxModel> taxDetailList = new ArrayList<>();

            // A null or empty result leaves both tax lists empty, so the tax list view shows no
            // rows.
            if (calculateList != null && !calculateList.isEmpty()) {

                for (TBillCalculate entity : calculateList) {

                    // Rows whose four amounts are all zero, and rows with rate 0, are left out of
                    // the on-screen breakdown.
                    if (checkSales(entity) && entity.getTaxRate() != 0) {
                        ReducedTaxReceiptModel model = new ReducedTaxReceiptModel();
                        // The taxable base is the sum of the in-tax and out-tax sales amounts, and
                        // the tax is the sum of both tax amounts.
                        model.setPriceWithoutTax(entity.getTaxOutSalesAmount() + entity.getTaxInSalesAmount());
                        model.setTax(entity.getTaxOutAmount() + entity.getTaxInAmount());
                        model.setTaxRate(entity.getTaxRate());
                        // Any rate other than defaultTaxRate must have an entry in reducedTaxMap,
                        // which is filled only from the rates the details actually used.
                        model.setTaxName(defaultTaxRate == entity.getTaxRate() ? "標準" : reducedTaxMap.get(entity.getTaxRate()).getTaxName());

                        model.setSalesInTax(entity.getTaxInSalesAmount());
                        model.setInTax(entity.getTaxInAmount());

                        model.setSalesOutTax(entity.getTaxOutSalesAmount());
                        model.setOutTax(entity.getTaxOutAmount());

                        taxList.add(model);
                    }

                }

                // Two passes put all in-tax entries first and then all out-tax entries. A rate
                // with both kinds appears twice. Example: 10% with in-tax sales 1,000 and out-tax
                // sales 500 yields an IN_TAX row and later an OUT_TAX row.
                for (ReducedTaxReceiptModel m : taxList) {
                    if (m.getSalesInTax() != 0) {
                        taxDetailList.add(new SalesDetailTaxModel(m, TaxType.IN_TAX));
                    }
                }

                for (ReducedTaxReceiptModel m : taxList) {
                    if (m.getSalesOutTax() != 0) {
                        taxDetailList.add(new SalesDetailTaxModel(m, TaxType.OUT_TAX));
                    }
                }
            }

            // makeFixedListView sets the list height to fit every row, so the list shows all
            // entries at once instead of scrolling internally.
            ListView listView = q.id(R.id.detailTaxList).getListView();
            TaxDetailAdapter taxDetailAdapter = new TaxDetailAdapter(this,
                    0, taxDetailList);
            listView.setAdapter(taxDetailAdapter);
            makeFixedListView(listView, 0);

            final Dao<TDetailDiscount, Integer> detailDiscountDao = DaoManager.createDao(connectionSource, TDetailDiscount.class);
            // 明細取得
            for (TBillDetail detail : tBillDetail) {
                BillDetailModel model = new BillDetailModel();

                // A linked product master supplies the name; otherwise the name stored on the
                // detail is used.
                if (detail.getMProduct() != null) {
                    model.setProductName(detail.getMProduct().getProductName());
                } else {
                    model.setProductName(detail.getProductName());
                }

                // Only reduced-rate details get a tax rate. BillDetailAdapter uses that rate to
                // look up the row's symbol.
                if (detail.getReducedTaxId() != null) {
                    model.setTaxRate(reducedTaxDao.findById(detail.getReducedTaxId()).getTaxRate());
                }

                int price;

                // For in-tax lines the shown price adds the discount back to the sell amount; for
                // other lines it is unit price times count. Example: in-tax sell 900 with discount
                // 100 shows 1,000, and out-tax price 300 × 3 shows 900.
                if (detail.getTaxType() == TaxType.IN_TAX.getValue()) {
                    // 内税の場合
                    price = detail.getSellAmount() + detail.getDiscountAmount();
                } else {
                    // 外税の場合
                    price = detail.getPrice().intValue() * detail.getItemCount().intValue();
                }

                model.setPrice(price);
                model.setTaxType(detail.getTaxType());
                model.setJanCode(detail.getJanCode());
                // Stores the sell amount divided by the item count, that is, per item.
                model.setSellAmount(detail.getSellAmount() / detail.getItemCount());
                model.setItemCount(detail.getItemCount());
                model.setDiscountAmount(detail.getDiscountAmount());
                model.setReducedTaxId(detail.getReducedTaxId());

                List<TDetailDiscount> discountList = detailDiscountDao.queryBuilder().where()
                        .eq("receiptNo", detail.getReceiptNo()).and()
                        .eq("seqNo", detail.getSeqNo()).query();

                // One line discount shows its own name. Several show the generic 商品値引 (product
                // discount) label. None leaves the name empty.
                String discountName = "";
                if (discountList != null && !discountList.isEmpty()) {
                    if (discountList.size() == 1) {
                        discountName = discountList.get(0).getDiscountName();
                    } else {
                        discountName = "商品値引";
                    }
                }

                model.setDiscountName(discountName);

                billDetailListModel.billDetailList.add(model);
            }
            // Only the line discount DAO is unregistered here.
            DaoManager.unregisterDao(connectionSource, detailDiscountDao);

            // With ADD_POINT_VIEW_FLG, the point receipt button is enabled only if a TPointReceipt
            // row exists for this receipt; without the flag it is removed.
            if (PrefKey.ADD_POINT_VIEW_FLG.getBoolean(this)) {
                // ポイント受領書のボタンの表示を制御する

                TPointReceipt receipt = pointReceiptDao.queryBuilder().where().eq("receiptNo", receiptNumber).queryForFirst();

                // ポイント受領書の有無で判定する
                q.id(R.id.prBtn).enabled(receipt != null);
            } else {
                // 設定が無ければボタン非表示
                q.id(R.id.prBtn).gone();
            }

        } catch (SQLException e1) {
            e1.printStackTrace();
        }

        // The adapters receive taxMap as last assigned. If the database block failed early, that
        // is still the empty initial map.
        ListView listView = q.id(R.id.billDetailList).getListView();
        BillDetailAdapter billDetailAdapter = new BillDetailAdapter(this, 0,
                billDetailListModel.billDetailList, taxMap);
        listView.setAdapter(billDetailAdapter);
        makeFixedListView(listView, 0);

        // Shows one legend row per reduced rate, in the same order and with the same symbols used
        // by the item list.
        ListView listViewDescription = q.id(R.id.detailTaxDescription).getListView();
        TaxDescriptionAdapter taxDescriptionAdapter = new TaxDescriptionAdapter(this, 0, taxMap);
        listViewDescription.setAdapter(taxDescriptionAdapter);
        makeFixedListView(listViewDescription, 0);

        final Button outputBtn = (Button) q.id(R.id.outputBtn).getView();

        // Only a sale can be reprinted from here. Cancels and returns also lose the point receipt
        // button, even if it was enabled above.
        if (mode == PosBillType.SALE) {
            outputBtn.setEnabled(true);
        } else {
            // 取消、または、返品の場合は、レシート印刷ボタンを押下出来ない
            outputBtn.setEnabled(false);
            q.id(R.id.prBtn).enabled(false);
        }

        // pointVote and couponVote decide whether the slip button is shown at all. checkPointVote
        // and checkCouponVote below then decide whether it is enabled for this bill.
        boolean pointVote = false;
        boolean couponVote = false;
        if (PrefKey.OM_FLG.getBoolean(this) || PrefKey.STORES_USE_FLG.getBoolean(this)) {
            if (PrefKey.CUSTOMER_VIEW_FLG.getInt(this) == 1) {
                pointVote = true;
            }
        }

        // Must run after mode and alreadyCanceled are set above, because checkReceipt reads both.
        boolean isCancelReceipt = checkReceipt(receiptNumber);
        if (PrefKey.COUPON_USE_FLG.getBoolean(this) && PrefKey.OM_FLG.getBoolean(this)) {
            if (PrefKey.CUSTOMER_VIEW_FLG.getInt(this) == 1) {
                couponVote = true;
            }
        }

        // With neither slip type configured, the slip button is disabled and removed.
        if ((!pointVote && !couponVote)) {
            q.id(R.id.voteBtn).enabled(false);
            q.id(R.id.voteBtn).gone();
        }

        // The button stays visible but disabled when neither points nor a coupon were used on this
        // bill.
        if (!checkPointVote() && !checkCouponVote()) {
            q.id(R.id.voteBtn).enabled(false);
        }

        final Button cancelBtn = (Button) q.id(R.id.cancelBtn).getView();

        cancelBtn.setEnabled(isCancelReceipt);

        // Printing runs on a new thread. A PosPrinterException is reported by posting a toast to
        // the UI thread, and the waiting dialog is dismissed from the worker thread whether or not
        // printing failed.
        q.id(R.id.prBtn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                final ProcessWaitingDialog dialog = new ProcessWaitingDialog(BillDetailActivity.this);
                dialog.toPointReceiptDialog();
                dialog.show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            PointReceiptPrintManager manager = new PointReceiptPrintManager(BillDetailActivity.this);
                            manager.printPointReceipt(receiptNumber);

                        } catch (PosPrinterException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DsToast.makeText(getApplicationContext(),
                                            R.string.toast_printer_output_error,
                                            Toast.LENGTH_LONG, 20).show();
                                }
                            });
                        }

                        dialog.dismiss();
                    }
                }).start();

            }
        });

        // The choice list is rebuilt on every click. Point and coupon slips are skipped when their
        // checks fail, while every other OutputPrintSelectType value is always listed.
        q.id(R.id.voteBtn).clicked(new View.OnClickListener() {

            // 選択肢リスト
            private List<String> nameList;

            private int checkedItem = 0;

            @Override
            public void onClick(View v) {

                nameList = new ArrayList<>();
                for (OutputPrintSelectType type : OutputPrintSelectType.values()) {
                    if (type == OutputPrintSelectType.POINT_VOTE && !checkPointVote()) {
                        continue;
                    }

                    if (type == OutputPrintSelectType.COUPON_VOTE && !checkCouponVote()) {
                        continue;
                    }
                    nameList.add(type.getText());
                }

                // 選択肢
                checkedItem = 0;

                // With an empty list no dialog opens and the click does nothing.
                if (nameList.size() != 0) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(BillDetailActivity.this);
                    dialog.setTitle(R.string.print_select);

                    dialog.setSingleChoiceItems(nameList
                                    .toArray(new String[nameList.size()]), checkedItem,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Only records the choice. Printing starts from the OK button,
                                    // which maps the chosen text back to a type with
                                    // OutputPrintSelectType.of.
                                    checkedItem = which; // 選択された項目
                                }
                            });
                    dialog.setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    printSelect(OutputPrintSelectType
                                            .of(nameList.get(checkedItem)));
                                }
                            });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // 処理なし
                        }
                    });
                    dialog.setNegativeButton(R.string.button_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // ダイアログを閉じる
                                }
                            });
                    dialog.show();
                }
            }
        });

        q.id(R.id.outputBtn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When VOUCHER_PRINT_TYPE is 2 this button exports the receipt through
                // ReceiptPrintManager; otherwise it goes through checkPrintAmcBill with the
                // voucher flag set.
                if (PrefKey.VOUCHER_PRINT_TYPE.getInt(BillDetailActivity.this) == 2) {
                    final ProcessWaitingDialog dialog = new ProcessWaitingDialog(BillDetailActivity.this);
                    dialog.toReceiptDialog();
                    dialog.show();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The manager is created outside the try block so the receipt count
                            // can still be added after it. close runs in finally once connect has
                            // succeeded.
                            ReceiptPrintManager manager = new ReceiptPrintManager(BillDetailActivity.this, printer);

                            try {
                                manager.connect();
                                try {
                                    manager.receiptExport(receiptNumber);
                                } finally {
                                    manager.close();
                                }
                            } catch (PosPrinterException e) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DsToast.makeText(getApplicationContext(),
                                                R.string.toast_printer_connection_error,
                                                Toast.LENGTH_LONG, 20).show();
                                    }
                                });
                            }

                            dialog.dismiss();

                            // Runs after the dialog is dismissed, whether or not the export threw.
                            manager.addReceiptCount(receiptNumber);
                        }
                    }).start();
                } else {
                    // AMC利用時はAPIから商品紹介情報を取得してレシートに出力
                    checkPrintAmcBill(true);
                }

            }
        });

        q.id(R.id.cancelBtn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the cancel or return flow by passing only the receipt number on to
                // ProductActivity.
                BillDto billDto = new BillDto();
                billDto.setReceiptNo(receiptNumber);
                next(ProductActivity.class, billDto);
            }
        });

        q.id(R.id.outputReceiptBtn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same path as the voucher case but with voucherFlg false.
                checkPrintAmcBill();

            }
        });

        // Conflict mode adds its button and warning only after the normal buttons are set up.
        if (isConflictBill()) {
            execConflictBillMode();
        }

        // Runs after the mode-based enabling above, so a disabled RECEIPT_PRINT_FLG overrides it
        // and disables both print buttons.
        if (!PrefKey.RECEIPT_PRINT_FLG.getBoolean(BillDetailActivity.this)) {
            q.id(R.id.outputBtn).enabled(false);
            q.id(R.id.outputReceiptBtn).enabled(false);
        }

        // changeLayout reads whether prBtn and voteBtn are GONE, so it must run after all the
        // visibility decisions above.
        if (!checkDisplaySize()) {
            changeLayout();
        }

        // Under STORES_USE_FLG the point section and coupon rows are always removed, whatever the
        // earlier checks decided.
        if (PrefKey.STORES_USE_FLG.getBoolean(this)) {
            q.id(R.id.pointService).gone();
            q.id(R.id.couponDiscountAmount).gone();
            q.id(R.id.couponDiscountAmountDivider).gone();
        }
    }

    @Override
    public void back() {
        // Delegates to the base back handling with true.
        super.back(true);
    }

    /**
     * When checkDisplaySize is true, the standard button bar is inflated into the footer;
     * otherwise the 600dp variant is used.
     */
    private void setBtnLayout() {

        if (checkDisplaySize()) {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.footer);
            RelativeLayout l2;
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            l2 = (RelativeLayout) inflater.inflate(R.layout.view_bill_detail_btn, null);
            layout.addView(l2);
        } else {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.footer);
            RelativeLayout l2;
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            l2 = (RelativeLayout) inflater.inflate(R.layout.view_bill_detail_btn_600dp, null);
            layout.addView(l2);
        }
    }

    /**
     * Applies spacing for the display size that checkDisplaySize rejects. The detail scroll view
     * gets 100 px side margins. When both prBtn and voteBtn are visible, all five buttons get 15
     * px side padding. When both are GONE, the output and cancel buttons get 30 px outer margins.
     * With only one of them visible, only the scroll view margins change.
     */
    private void changeLayout() {

        ScrollView sv = (ScrollView) findViewById(R.id.detail);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sv.getLayoutParams();
        params.leftMargin = 100;
        params.rightMargin = 100;
        sv.setLayoutParams(params);

        Button prBtn = q.id(R.id.prBtn).getButton();
        Button voteBtn = q.id(R.id.voteBtn).getButton();

        if (prBtn.getVisibility() != View.GONE && voteBtn.getVisibility() != View.GONE) {

            List<Integer> list = Arrays.asList(R.id.prBtn, R.id.voteBtn, R.id.outputBtn, R.id.outputReceiptBtn, R.id.cancelBtn);
            for (int id : list) {
                Button btn = q.id(id).getButton();
                btn.setPadding(15, btn.getPaddingTop(), 15, btn.getPaddingBottom());
            }
        }

        if (prBtn.getVisibility() == View.GONE && voteBtn.getVisibility() == View.GONE) {
            Button btn = q.id(R.id.outputBtn).getButton();
            LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
            btnParams.rightMargin = 30;
            btn.setLayoutParams(btnParams);

            btn = q.id(R.id.cancelBtn).getButton();
            btnParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
            btnParams.leftMargin = 30;
            btn.setLayoutParams(btnParams);
        }
    }

    /**
     * Connects to the printer, gathers shop data, payment breakdowns and per-rate tax rows from
     * the database, and prints one receipt model followed by a cut. A failed connection returns
     * false after a toast.
     */
    private boolean receiptExport(String receiptNo) {

        try {
            printer.setIpAdress(BillDetailActivity.this);
            printer.connect(this);
        } catch (PosPrinterException e) {
            DsToast.makeText(getApplicationContext(),
                    R.string.toast_printer_connection_error,
                    Toast.LENGTH_LONG, 20).show();
            return false;
        }

        try {
            // Converts the comma-grouped display strings back to plain digits for Integer.parseInt
            // below. Example: "1,234" becomes "1234".
            String total = totalSaleAmount.replaceAll(" ", "").replace(",", "");
            String tax = taxAmount.replaceAll(" ", "").replace(",", "");
            String no = receiptNo;
            // Each shop field defaults to a full-width space and is replaced only by a non-null
            // value from the shop master.
            String shopZipCode = "　";
            String shopAddress1 = "　";
            String shopAddress2 = "　";
            String shopTel = "　";
            String shopName = "　";
            String shopReceiptDispName2 = "　";
            int no_revenueAmount = 0;
            long securitiesAmount = 0;
            List<PaymentTypeModel> printDiscreteList = new ArrayList<>();
            List<ReducedTaxReceiptModel> taxList = new ArrayList<>();

            try {

                AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(this));
                final Dao<MShop, Integer> shopDao = DaoManager.createDao(connectionSource, MShop.class);
                Where<MShop, Integer> shopWhere = shopDao.queryBuilder().where();
                // Shop fields come from the first shop row whose shopCode matches the SHOP_CODE
                // preference.
                shopWhere.eq("shopCode", PrefKey.SHOP_CODE.getString(this));
                MShop entity = shopDao.queryForFirst(shopWhere.prepare());
                if (entity != null) {
                    shopName = entity.getSearchName();
                    if (entity.getShopReceiptDispName2() != null) {
                        shopReceiptDispName2 = entity.getShopReceiptDispName2();
                    }
                    if (entity.getShopZipCode1() != null) {
                        // The zip code is joined with a hyphen whenever its first part is
                        // non-null.
                        shopZipCode = entity.getShopZipCode1() + "-" + entity.getShopZipCode2();
                    }
                    if (entity.getShopAddress1() != null) {
                        shopAddress1 = entity.getShopAddress1();
                    }
                    if (entity.getShopAddress2() != null) {
                        shopAddress2 = entity.getShopAddress2();
                    }
                    if (entity.getTel() != null) {
                        shopTel = entity.getTel();
                    }
                }

                final Dao<MConfig, Integer> configDao = DaoManager.createDao(connectionSource, MConfig.class);
                Where<MConfig, Integer> configWhere = configDao.queryBuilder().where();
                configWhere.eq("id", "REVENEU");
                MConfig conEntity = configDao.queryForFirst(configWhere.prepare());
                if (conEntity != null) {
                    // The config value is parsed as an int and passed to setRevenueStamp below.
                    no_revenueAmount = Integer.valueOf(conEntity.getValue());
                }

                final Dao<TPayment, Integer> tPaymentDao = DaoManager.createDao(connectionSource, TPayment.class);
                final Dao<MPaymentType, Integer> paymentDao = DaoManager.createDao(connectionSource, MPaymentType.class);

                List<TPayment> payList = tPaymentDao.queryBuilder().where().eq("receiptNo", receiptNo).query();
                MPaymentType type;
                // Each payment's type is looked up by id. Payments of a securities type add to
                // securitiesAmount. Payments are listed separately on the receipt only when the
                // preference is on, the type is flagged for separate listing and not deleted, and
                // the amount is non-zero.
                for (TPayment pay : payList) {
                    type = paymentDao.queryBuilder().where().eq("paymentTypeId", pay.getPaymentTypeId()).queryForFirst();
                    if (type.getSecuritiesFlg() == 1) {
                        securitiesAmount = securitiesAmount + pay.getAmount();
                    }
                    if (PrefKey.RECEIPT_PRINT_DISCRETE_FLG.getBoolean(this)
                            && type.getReceiptPrintDiscreteType() == 1
                            && type.getDelFlg() == 0 && pay.getAmount() != 0) {
                        PaymentTypeModel model = new PaymentTypeModel();
                        model.setPaymentTypeName(type.getPaymentTypeName());
                        model.setAmount(pay.getAmount());
                        printDiscreteList.add(model);
                    }
                }

                // With TAX_RATE subtotal discounts, a tax-exempt bill prints a single rate-0 row
                // carrying the whole total. Otherwise it prints one row per non-zero rate whose
                // four amounts do not sum to zero, and then a rate-0 row for tax-free details.
                if (PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this) == SubtotalDiscountType.TAX_RATE.getType()) {

                    if (isTaxFree) {
                        ReducedTaxReceiptModel m = new ReducedTaxReceiptModel();
                        m.setTaxRate(0);
                        m.setTotalPrice(Long.valueOf(CommaUtil.removeComma(totalSaleAmount)));
                        taxList.add(m);
                    } else {

                        final Dao<TBillCalculate, Integer> calculateDao = DaoManager.createDao(connectionSource, TBillCalculate.class);
                        List<TBillCalculate> calculateList = calculateDao.queryBuilder().where().eq("receiptNo", receiptNo).query();

                        for (TBillCalculate entity1 : calculateList) {

                            if (entity1.getTaxRate() != 0) {
                                long amount = entity1.getTaxInSalesAmount() + entity1.getTaxInAmount()
                                        + entity1.getTaxOutSalesAmount() + entity1.getTaxOutAmount();
                                if (amount != 0) {
                                    ReducedTaxReceiptModel m = new ReducedTaxReceiptModel();
                                    m.setTaxRate(entity1.getTaxRate());
                                    m.setTotalPrice(amount);

                                    m.setSalesOutTax(entity1.getTaxOutSalesAmount());
                                    m.setOutTax(entity1.getTaxOutAmount());
                                    m.setSalesInTax(entity1.getTaxInSalesAmount());
                                    m.setInTax(entity1.getTaxInAmount());

                                    taxList.add(m);
                                }
                            }
                        }

                        //非課税
                        final Dao<TBillDetail, Integer> detailDao = DaoManager.createDao(connectionSource, TBillDetail.class);
                        // Only details whose taxType is TAX_FREE are loaded here.
                        List<TBillDetail> detailList = detailDao.queryBuilder().where().eq("receiptNo", receiptNo).and().eq("taxType", TaxType.TAX_FREE.getValue()).query();

                        long totalSaleAmount1 = Long.valueOf(CommaUtil.removeComma(this.totalSaleAmount));
                        long taxAmount1 = Long.valueOf(CommaUtil.removeComma(this.taxAmount));

                        // With no tax-free details, no rate-0 row is added.
                        if (!detailList.isEmpty()) {
                            long amount = 0;
                            // Sums the sell amounts of all tax-free details.
                            for (TBillDetail detail : detailList) {
                                amount += detail.getSellAmount();
                            }

                            if (amount > -totalSaleAmount1) {
                                amount = totalSaleAmount1 - taxAmount1;
                            }

                            ReducedTaxReceiptModel m = new ReducedTaxReceiptModel();
                            m.setTaxRate(0);
                            m.setTotalPrice(amount);
                            taxList.add(m);
                        }
                    }
                } else {
                    // In this branch every calculate row with a non-zero sum is printed, rate-0
                    // rows included.
                    final Dao<TBillCalculate, Integer> calculateDao = DaoManager.createDao(connectionSource, TBillCalculate.class);
                    List<TBillCalculate> calculateList = calculateDao.queryBuilder().where().eq("receiptNo", receiptNo).query();

                    for (TBillCalculate entity1 : calculateList) {
                        long amount = entity1.getTaxInSalesAmount() + entity1.getTaxInAmount()
                                + entity1.getTaxOutSalesAmount() + entity1.getTaxOutAmount();

                        if (amount != 0) {
                            ReducedTaxReceiptModel m = new ReducedTaxReceiptModel();
                            m.setTaxRate(entity1.getTaxRate());
                            m.setTotalPrice(amount);

                            m.setSalesOutTax(entity1.getTaxOutSalesAmount());
                            m.setOutTax(entity1.getTaxOutAmount());
                            m.setSalesInTax(entity1.getTaxInSalesAmount());
                            m.setInTax(entity1.getTaxInAmount());

                            taxList.add(m);
                        }
                    }
                    DaoManager.unregisterDao(connectionSource, calculateDao);
                }

                DaoManager.unregisterDao(connectionSource, tPaymentDao);
                DaoManager.unregisterDao(connectionSource, paymentDao);

            } catch (SQLException e1) {
                e1.printStackTrace();
            }

            //店舗レシート追加フィールド対応
            Map<String, String> shopData = new HashMap<>();

            shopData.put("zipcode", shopZipCode);
            shopData.put("address1", shopAddress1);
            shopData.put("address2", shopAddress2);
            shopData.put("tel", shopTel);
            shopData.put("name", shopName);
            shopData.put("shopReceiptDispName2", shopReceiptDispName2);

            // RevenueManager works from the bill's tax rate and the rounding option chosen in
            // onCreate.
            RevenueManager revenueManager = new RevenueManager(this, taxRate, roundOpt);
            SellingListManager mng = new SellingListManager(this);
            TBill bill = mng.findBillByReceiptNo(receiptNo);
            PrintSideModel model = new PrintSideModel();
            // Only a bill of type 0 gets revenue stamp images. Both images are read from the map
            // that setRevenueStamp returns.
            if (bill.getBillType() == 0) {
                // 売上の場合のみ収入印紙を印刷
                Map<String, Bitmap> revenueImg = revenueManager.setRevenueStamp(no_revenueAmount, securitiesAmount, Integer.parseInt(total), Integer.parseInt(tax));
                model.setRevenueStampImg(revenueImg.get("revenueStampImg"));
                model.setStampImg(revenueImg.get("stampImg"));
            }
            model.setTotal(total);
            model.setTax(tax);
            model.setSecuritiesAmount(String.valueOf(securitiesAmount));
            model.setReceiptNo(no);

            model.setShopReceiptDispName1(shopName);
            model.setShopReceiptDispName2(shopReceiptDispName2);
            model.setZipcode(shopZipCode);
            model.setAddress1(shopAddress1);
            model.setAddress2(shopAddress2);
            model.setTel(shopTel);

            model.setPaymentList(printDiscreteList);
            model.setReducedTaxList(taxList);
            // Prints, cuts and closes in that order. An exception from any of them skips the
            // receipt count below.
            printer.printSide(model);
            printer.cut();
            printer.close();

            // Counted only after printing succeeds. A second or later export is logged as a
            // reissue.
            addReceiptCount(receiptNo);

        } catch (PosPrinterException e) {
            DsToast.makeText(getApplicationContext(),
                    R.string.toast_printer_connection_error,
                    Toast.LENGTH_LONG, 20).show();

            DsToast.makeText(getApplicationContext(),
                    R.string.toast_printer_output_error,
                    Toast.LENGTH_LONG, 20).show();
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Prints the detail receipt without the voucher flag.
     */
    private void checkPrintAmcBill() {
        checkPrintAmcBill(false);
    }

    /**
     * When AMC_FLG is on, the bill is a sale and STORES_USE_FLG is off, QR product data is fetched
     * first. On success printing uses that data. On failure a toast is shown and printing goes
     * ahead without it. A cancel prints nothing. In every other case printing starts at once
     * without QR data.
     */
    private void checkPrintAmcBill(final boolean voucherFlg) {
        if (PrefKey.AMC_FLG.getBoolean(this)
                && mode == PosBillType.SALE
                && !PrefKey.STORES_USE_FLG.getBoolean(this)) {
            BillDto dto = getTransitionDto(BillDto.class);
            String cardNo = null;
            if (dto != null) {
                cardNo = dto.getCustCardNo();
            }
            ApiManager.findAmcBillQRData(cardNo, receiptNumber, employeeCode, billDetailListModel.billDetailList, BillDetailActivity.this,
                    new ApiResultListener<QRCodeItemResultJsonModel>() {
                        @Override
                        public void onSuccess(QRCodeItemResultJsonModel model) {
                            printStart(model, voucherFlg);
                        }

                        @Override
                        public void onFailed(ApiResultModel<QRCodeItemResultJsonModel> model) {
                            DsToast.makeText(BillDetailActivity.this, "商品紹介情報の取得に失敗しました", Toast.LENGTH_LONG, 20).show();
                            printStart(null, voucherFlg);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else {
            printStart(null, voucherFlg);
        }
    }

    /**
     * The print runs on a new thread. close is in finally, and the detail receipt count is added
     * only when receiptPrint returns normally. Any Exception leads to a toast on the UI thread,
     * and the dialog is dismissed only if it is still showing.
     */
    private void printStart(final QRCodeItemResultJsonModel model, final boolean voucherFlg) {
        // 領収書印刷
        final ProcessWaitingDialog dialog = new ProcessWaitingDialog(BillDetailActivity.this);
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReceiptPrintManager manager = new ReceiptPrintManager(BillDetailActivity.this, printer);
                try {
                    manager.connect();
                    try {
                        manager.receiptPrint(receiptNumber, model, voucherFlg);
                    } finally {
                        manager.close();
                    }
                    manager.addDetailReceiptCount(receiptNumber);
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DsToast.makeText(getApplicationContext(),
                                    R.string.toast_printer_output_error,
                                    Toast.LENGTH_LONG, 20).show();
                        }
                    });
                }

                if (dialog.isShowing())
                    dialog.dismiss();
            }
        }).start();
    }

    /**
     * 渡されたオブジェクトが矛盾会計フラグを持っているか チェックする.
     *
     * @return 矛盾会計フラグを持っていればtrue, そうでなければfalseを返す.
     */
    private boolean isConflictBill() {
        // Reads the DTO again rather than a field and compares its sendServer value with the
        // conflict value.
        BillDto bill = getTransitionDto(BillDto.class);
        return bill.getSendServer() == SendType.CONFLICT.getValue();
    }

    /**
     * 矛盾会計モードを実行する. 矛盾会計時のみ表示されるボタンを表示させ、ボタンにクリックリスナーを付加する.
     */
    private void execConflictBillMode() {
        // 矛盾会計時にのみ表示される「矛盾解消」ボタンを表示.
        q.id(R.id.sendStatusUpdateButton).visible();

        // ボタンが押されたときの動作を設定する.
        createStatusUpdateButtonClickListener();
        // 矛盾会計発生時の警告アラートを表示する
        showConflictBillWarningAlert();
    }

    /**
     * 矛盾会計の警告アラートを表示する.
     */
    private void showConflictBillWarningAlert() {
        // The alert itself comes from ConflictBillCheckManager.
        ConflictBillCheckManager cbcm = new ConflictBillCheckManager(this);
        cbcm.showConflictBillDetailAlert();
    }

    /**
     * ボタンが押されたときの動作を作成、設定する.
     */
    private void createStatusUpdateButtonClickListener() {
        // ボタン＋リスナー設定.
        q.id(R.id.sendStatusUpdateButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSendStatusUpdateConfirmAlert();
            }
        });
    }

    /**
     * 「送信ステータスを更新」ボタンの作動確認アラートを表示する.
     */
    private void showSendStatusUpdateConfirmAlert() {
        // The dialog is built fresh on each click.
        AlertDialog d = newSendStatusUpdateConfirmAlert();
        d.show();
    }

    /**
     * ボタン作動確認のダイアログを作成して返す.
     */
    private AlertDialog newSendStatusUpdateConfirmAlert() {
        // ビルダー準備.
        AlertDialog.Builder builder = new AlertDialog.Builder(BillDetailActivity.this);
        // The title and message come from the conflict update string resources.
        builder.setTitle(R.string.alert_conflict_warning_update_title);
        builder.setMessage(R.string.alert_conflict_warning_update_message);

        // はい選択時のリスナーを作成.
        builder.setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 送信ステータス更新
                        updateSendServerStatus();
                        // The status update runs before navigation, so the next screen already
                        // sees the changed bill.
                        dialog.dismiss();

                        // BillCheckActivityへ遷移する
                        BillDetailDto dto = new BillDetailDto();

                        // The flag copied from the DTO controls whether BillCheckActivity returns
                        // to the conflict list.
                        BillDto billDto = getTransitionDto(BillDto.class);
                        if (billDto.isConflictListMode()) {
                            dto.setConflictListBack(true);
                        } else {
                            dto.setConflictListBack(false);
                        }

                        next(BillCheckActivity.class, dto);
                    }
                });

        // いいえ選択時のリスナーを作成.
        builder.setNegativeButton(R.string.button_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 何もしない.
                        dialog.dismiss();
                    }
                });

        // ビルド.
        return builder.create();
    }

    /**
     * 送信ステータスを更新する.
     */
    private void updateSendServerStatus() {
        // The receipt number comes from the transition DTO rather than the receiptNumber field.
        BillDto bill = getTransitionDto(BillDto.class);
        final String receiptNo = bill.getReceiptNo();

        final AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(this));
        try {
            // The update runs in a transaction. It only touches rows that still have the conflict
            // value and this receipt number, setting them to the sent value, so a row already
            // changed elsewhere is left as it is.
            TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    Dao<TBill, Integer> billDao = DaoManager.createDao(connectionSource, TBill.class);

                    UpdateBuilder<TBill, Integer> updateBuilder = billDao.updateBuilder();
                    updateBuilder.updateColumnValue("sendServer", SendType.SENT.getValue());

                    Where<TBill, Integer> where = updateBuilder.where();
                    where.eq("sendServer", SendType.CONFLICT.getValue()).and().eq("receiptNo", receiptNo);
                    updateBuilder.setWhere(where);

                    billDao.update(updateBuilder.prepare());

                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The connection source is closed after the transaction whether or not it threw.
        connectionSource.close();

        // The success toast is shown even when the update threw an SQLException.
        DsToast.makeText(getApplicationContext(),
                R.string.toast_conflict_fixed,
                Toast.LENGTH_LONG, 20).show();
    }

    /**
     * 明細レシート再発行カウンター更新用.
     *
     * @param receiptNo　再発行した会計に紐づくレシート番号
     */
    private void addDetailReceiptCount(String receiptNo) {
        // The counter's return value is the issue count after incrementing. Example: the first
        // print returns 1 and logs nothing, and the second returns 2 and records a reissue
        // operation whose message is the receipt number as JSON.
        ReceiptIssueCountManager countManager = new ReceiptIssueCountManager(this);
        if (countManager.addDetailReceiptCount(receiptNo) > 1) {
            // 2以上は再発行 操作ログ用記録
            OperationLogManager opeLogManager = new OperationLogManager(this);
            String message = JsonUtil.toJson(receiptNo);
            try {
                opeLogManager.registerLog(OperationType.REISSUE_DETAIL_RECEIPT.getValue(), message);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 領収書再発行カウンター更新用.
     *
     * @param receiptNo　再発行した会計に紐づくレシート番号
     */
    private void addReceiptCount(String receiptNo) {
        // Same rule as the detail receipt counter, but using the receipt counter and the
        // REISSUE_RECEIPT operation type.
        ReceiptIssueCountManager countManager = new ReceiptIssueCountManager(this);
        if (countManager.addReceiptCount(receiptNo) > 1) {
            // 2以上は再発行 操作ログ用記録
            OperationLogManager opeLogManager = new OperationLogManager(this);
            String message = JsonUtil.toJson(receiptNo);
            try {
                opeLogManager.registerLog(OperationType.REISSUE_RECEIPT.getValue(), message);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 表示中の会計が取消又は返品できるかチェックする.
     *
     * @param code レシート番号
     * @return 取消又は返品できる場合true
     */
    public boolean checkReceipt(String code) {

        // Starts from true and switches off as the rules below apply.
        boolean canCancel = true;

        BillDto billDto = getTransitionDto(BillDto.class);
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(this));

        // If the payment query throws, receiptPayment stays this empty TPayment; if it returns no
        // row, receiptPayment is null and the adjustment test below is skipped.
        TPayment receiptPayment = new TPayment();
        try {
            final Dao<TPayment, Integer> tPaymentDao = DaoManager.createDao(connectionSource, TPayment.class);

            QueryBuilder<TPayment, Integer> paymentQB = tPaymentDao.queryBuilder();
            Where<TPayment, Integer> paymentWhere = paymentQB.where();
            paymentWhere.eq("receiptNo", code);
            receiptPayment = tPaymentDao.queryForFirst(paymentWhere.prepare());
            DaoManager.unregisterDao(connectionSource, tPaymentDao);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Without a DTO nothing can be cancelled.
        if (billDto == null) {
            canCancel = false;
        } else if (mode == PosBillType.SALE || mode == PosBillType.RETURNED) {

            // A sale or return that another bill already points back to cannot be cancelled again.
            if (alreadyCanceled) {
                canCancel = false;
            } else {
                // With STORES_USE_FLG, cancelling needs a login, a started service day, and a
                // receipt date no later than the start service date. Example: a receipt dated the
                // day after the start service date is refused.
                if (PrefKey.STORES_USE_FLG.getBoolean(this)) {
                    Date nowDate = DateUtil.toDate(PrefKey.START_SERVICE_DATE.getString(this), DateUtil.Format.FORMAT_YYYYMMDD);
                    Date receiptDate = DateUtil.toDate(billDto.getReceiptDate(), DateUtil.Format.FORMAT_YYYYMMDD);
                    if (!isLogined() || !startServiceCheck() || nowDate.getTime() < receiptDate.getTime()) {
                        canCancel = false;
                    }
                } else {
                    // Otherwise the receipt date string must equal the start service date exactly,
                    // and the first payment row must not have adjustment 1.
                    String nowDate = PrefKey.START_SERVICE_DATE.getString(this);
                    String receiptDate = billDto.getReceiptDate();
                    if (!nowDate.equals(receiptDate) || (receiptPayment != null && receiptPayment.getAdjustment() == 1)) {
                        canCancel = false; // 取消、返品はできない
                    }
                }
            }
        } else if (mode == PosBillType.CANCEL) {
            // A cancel bill itself can never be cancelled or returned.
            canCancel = false; // 取消、返品はできない
        }

        // Clears the ORMLite DAO and table caches once the check is done.
        DaoManager.clearDaoCache();
        DaoManager.clearCache();

        return canCancel;
    }

    /**
     * 全アイテムをレンダリングして、アイテム数に合わせてListViewの高さを変更する.
     *
     * @param listView 対象のListView
     * @param offset   高さの初期値
     */
    public static void makeFixedListView(ListView listView, int offset) {
        // Forces the list to full height by rendering every row, measuring each with an
        // unspecified spec, summing the heights and adding one divider between each pair of rows.
        // Example: offset 0, three rows of 40 px and a 1 px divider give 120 + 2 = 122.
        int totalHeight = offset;
        ListAdapter adapter = listView.getAdapter();
        int adapterHeaderCount = listView.getHeaderViewsCount();
        int adapterFooterCount = listView.getFooterViewsCount();
        int adapterCount = adapter.getCount();

        for (int i = 0; i < adapterCount; i++) {
            View listItem = adapter.getView(i, null, listView);
            // LayoutParamsの設定方法が列別
            if ((i < adapterHeaderCount) || (i >= adapterCount - adapterFooterCount)) {
                // Header・Footerはとりあえず-1
                listItem.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
            } else {
                if (listItem instanceof ViewGroup) {
                    listItem.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Renders one bought item per row, with an optional reduced-rate symbol, an optional line
     * discount, tax type and price. Whether the symbol and discount columns exist is decided once
     * for the whole list, so every row lines up.
     */
    public class BillDetailAdapter extends ArrayAdapter<BillDetailModel> {
        private LayoutInflater layoutInflater_;
        private boolean displayReducedTax;
        private boolean displayDiscount;
        private Map<Integer, String> map;

        /**
         * Scans every item once and stops early as soon as both a reduced-rate item and a
         * discounted item have been found.
         */
        private BillDetailAdapter(Context context, int textViewResourceId,
                                  List<BillDetailModel> objects, Map<Integer, String> map) {
            super(context, textViewResourceId, objects);
            layoutInflater_ = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (BillDetailModel bill : objects) {
                if (bill.getReducedTaxId() != null) {
                    displayReducedTax = true;
                    if (displayDiscount) {
                        break;
                    }
                }
                if (bill.getDiscountAmount() != 0) {
                    displayDiscount = true;
                    if (displayReducedTax) {
                        break;
                    }
                }
            }
            this.map = map;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new row only when no view can be reused. Reused rows have every
            // visibility reset below, so earlier state does not leak into them.
            if (convertView == null) {
                convertView = layoutInflater_.inflate(R.layout.view_bill_detail, null);
            }

            BillDetailModel record = getItem(position);

            if (record != null) {
                // Widths are in dp. The name gets 335 when a symbol column is shown and 365 when
                // the column is GONE. Rows without a symbol on a bill that has symbols use
                // INVISIBLE, which keeps the 30 dp gap so names stay aligned.
                int productNameWidth = 365 - 30;

                TextView symbolView = (TextView) convertView.findViewById(R.id.symbol);
                if (displayReducedTax) {
                    if (record.getReducedTaxId() != null) {
                        // The symbol is looked up by the row's tax rate in the numbered map built
                        // in onCreate.
                        String symbol = map.get(record.getTaxRate());
                        symbolView.setText(symbol);
                        symbolView.setVisibility(View.VISIBLE);
                    } else {
                        symbolView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    symbolView.setVisibility(View.GONE);
                    productNameWidth += 30;
                }

                TextView itemCountView = (TextView) convertView.findViewById(R.id.detailItemCount);
                itemCountView.setText(getString(R.string.bill_count, record.getItemCount()));

                TextView productDiscountNameView = (TextView) convertView.findViewById(R.id.detailProductDiscountName);
                TextView productDiscountView = (TextView) convertView.findViewById(R.id.detailProductDiscount);
                LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.discountLayout);
                // The discount line appears only on rows with a non-zero discount, and only when
                // some item on the bill is discounted.
                if (displayDiscount) {
                    if (record.getDiscountAmount() != 0) {
                        productDiscountNameView.setText(
                                getString(R.string.bill_name_minus_discount, record.getDiscountName()));
                        productDiscountNameView.setTextColor(getResources().getColor(R.color.discountTextColor));
                        productDiscountNameView.setVisibility(View.VISIBLE);
                        productDiscountView.setText(
                                getString(R.string.bill_yen_minus_discount,
                                        CommaUtil.withComma(record.getDiscountAmount())));
                        productDiscountView.setTextColor(getResources().getColor(R.color.discountTextColor));
                        productDiscountView.setVisibility(View.VISIBLE);
                        layout.setVisibility(View.VISIBLE);
                    } else {
                        productDiscountNameView.setVisibility(View.GONE);
                        productDiscountView.setVisibility(View.GONE);
                        layout.setVisibility(View.GONE);
                    }
                } else {
                    productDiscountNameView.setVisibility(View.GONE);
                    productDiscountView.setVisibility(View.GONE);
                    layout.setVisibility(View.GONE);
                }

                TextView productNameView = (TextView) convertView.findViewById(R.id.detailProductName);
                productNameView.setText(
                        getString(R.string.bill_bullet, record.getProductName()));
                // Converts the dp width to pixels for the current screen density.
                productNameView.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, productNameWidth, getResources().getDisplayMetrics()));

                TextView taxTypeView = (TextView) convertView.findViewById(R.id.detailTaxType);
                String taxType = getTaxTypeString(record.getTaxType());
                taxTypeView.setText(taxType);

                TextView detailPriceView = (TextView) convertView.findViewById(R.id.detailPrice);
                detailPriceView.setText(getString(R.string.bill_yen, CommaUtil.withComma(record.getPrice())));
            }

            return convertView;
        }

        /**
         * 税区分をViewに反映させる、intから変換する
         *
         * @param taxType
         * @return
         */
        private String getTaxTypeString(int taxType) {
            // Any value other than the in-tax or out-tax codes is shown as tax-free.
            return taxType == TaxType.IN_TAX.getValue() ? TaxType.IN_TAX.getShortDescription() : taxType == TaxType.OUT_TAX.getValue() ? TaxType.OUT_TAX.getShortDescription() : TaxType.TAX_FREE.getShortDescription();
        }
    }

    /**
     * One legend line per reduced rate. Items are the map's keys in its iteration order, which is
     * descending after onCreate rebuilds the map.
     */
    public class TaxDescriptionAdapter extends ArrayAdapter<Integer> {
        private LayoutInflater layoutInflater_;
        private Map<Integer, String> map;

        private TaxDescriptionAdapter(Context context, int textViewResourceId, Map<Integer, String> map) {
            super(context, textViewResourceId, new ArrayList<>(map.keySet()));
            layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.map = map;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater_.inflate(R.layout.view_tax_description, null);
            }

            Integer taxRate = getItem(position);
            String symbol = map.get(taxRate);

            TextView descriptionView = (TextView) convertView.findViewById(R.id.detailTaxDescription);
            // Builds text saying that items marked with the symbol use the reduced rate at the
            // given percent.
            descriptionView.setText(symbol + "印は軽減税率(" + taxRate + "%)適用商品");

            return convertView;
        }
    }

    /**
     * Renders the per-rate tax breakdown. Each row's getView also shows or hides the whole tax
     * list and its divider according to useReducedTax.
     */
    public class TaxDetailAdapter extends ArrayAdapter<SalesDetailTaxModel> {
        private LayoutInflater layoutInflater_;

        private TaxDetailAdapter(Context context, int textViewResourceId, List<SalesDetailTaxModel> objects) {
            super(context, textViewResourceId, objects);
            layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater_.inflate(R.layout.view_tax_detail, null);
            }

            SalesDetailTaxModel record = getItem(position);

            // When useReducedTax is false the row is left unfilled and the entire list and its
            // divider are removed.
            if (record != null && useReducedTax) {
                TextView taxNameView = (TextView) convertView.findViewById(R.id.detailTaxName);
                taxNameView.setText(getString(R.string.bill_bullet, record.getTaxName()));

                // 税表示パターン
                String pref = "";
                if (record.getType() != null) {
                    pref = record.getType().getDescription();
                }
                TextView percentView = (TextView) convertView.findViewById(R.id.percent);
                // The rate is left-padded with spaces to two characters so one- and two-digit
                // rates line up. Example: 8 becomes " 8%" after the tax-type prefix.
                String percent = "(" + pref + StringUtils.leftPad(String.valueOf(record.getTaxRate()), 2) + "%";
                percentView.setText(percent);

                TextView targetAmountView = (TextView) convertView.findViewById(R.id.targetAmount);
                // The taxable total is cast to int before formatting.
                String targetAmount = CommaUtil.withComma((int) record.getTotalPrice());
                targetAmountView.setText(getString(R.string.bill_yen, targetAmount) + ")");

                TextView detailTaxView = (TextView) convertView.findViewById(R.id.tax);
                detailTaxView.setText(getString(R.string.bill_yen, CommaUtil.withComma(record.getTaxAmount())));
                q.id(R.id.detailTaxList).visibility(View.VISIBLE);
                q.id(R.id.dividerForReducedTax).visibility(View.VISIBLE);
            } else {
                q.id(R.id.detailTaxList).visibility(View.GONE);
                q.id(R.id.dividerForReducedTax).visibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Returns false only when all four in-tax and out-tax amounts are zero.
     */
    private boolean checkSales(TBillCalculate entity) {
        return !(entity.getTaxInSalesAmount() == 0 && entity.getTaxOutSalesAmount() == 0
                && entity.getTaxInAmount() == 0 && entity.getTaxOutAmount() == 0);
    }

    /**
     * Builds a zero-valued detail tax row whose discount type and three price fields are all 0.
     */
    private TDetailTax oldTax() {
        TDetailTax tax = new TDetailTax();
        tax.setDiscountType(0);
        tax.setTaxPrice(0);
        tax.setTaxSellPrice(0);
        tax.setTaxUnitPrice(0);
        return tax;
    }

    /**
     * ポイント票の印刷を行うかチェックする.
     *
     * @return ポイント票の印刷を行う場合true
     */
    private boolean checkPointVote() {

        // Requires STORES_USE_FLG or OM_FLG, plus CUSTOMER_VIEW_FLG equal to 1, plus some points
        // used on the bill.
        if (PrefKey.STORES_USE_FLG.getBoolean(this) || PrefKey.OM_FLG.getBoolean(this)) {
            if (PrefKey.CUSTOMER_VIEW_FLG.getInt(this) == 1) {
                // ポイント利用時のみ
                return Math.abs(usePoint) > 0;
            }
        }
        return false;
    }

    /**
     * クーポン票の印刷を行うかチェックする.
     *
     * @return クーポン票の印刷を行う場合true
     */
    private boolean checkCouponVote() {

        // Requires both COUPON_USE_FLG and OM_FLG, plus CUSTOMER_VIEW_FLG equal to 1, plus a
        // non-zero coupon discount.
        if (PrefKey.COUPON_USE_FLG.getBoolean(this) && PrefKey.OM_FLG.getBoolean(this)) {
            if (PrefKey.CUSTOMER_VIEW_FLG.getInt(this) == 1) {
                // クーポン利用時のみ
                return couponDiscountAmount != 0;
            }
        }
        return false;
    }

    /**
     * Only the point and coupon slip types print anything; every other type is ignored.
     */
    private void printSelect(OutputPrintSelectType type) {
        switch (type) {
            case POINT_VOTE: // ポイント振込票
                printPointVote();
                break;
            case COUPON_VOTE: // クーポン振込票
                printCouponVote();
                break;
            default:
                break;
        }
    }

    /**
     * With OM_FLG the point slip goes through OnwardReceiptPrintManager, which is not given the
     * printer. Otherwise it goes through ReceiptPrintManager, with close in finally after connect.
     */
    private void printPointVote() {
        final ProcessWaitingDialog dialog = new ProcessWaitingDialog(BillDetailActivity.this);
        dialog.toPointVoteReceiptDialog();
        dialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (PrefKey.OM_FLG.getBoolean(BillDetailActivity.this)) {
                        OnwardReceiptPrintManager manager = new OnwardReceiptPrintManager(BillDetailActivity.this);
                        manager.printUsePointVoteReceipt(receiptNumber);
                    } else {
                        ReceiptPrintManager manager = new ReceiptPrintManager(BillDetailActivity.this, printer);
                        manager.connect();
                        try {
                            manager.printUsePointVoteReceipt(receiptNumber);
                        } finally {
                            manager.close();
                        }
                    }
                } catch (PosPrinterException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DsToast.makeText(getApplicationContext(),
                                    R.string.toast_printer_output_error,
                                    Toast.LENGTH_LONG, 20).show();
                        }
                    });
                }

                dialog.dismiss();
            }
        }).start();
    }

    /**
     * Always uses ReceiptPrintManager with this screen's printer. A PosPrinterException becomes a
     * toast on the UI thread, and the dialog is dismissed either way.
     */
    private void printCouponVote() {
        final ProcessWaitingDialog dialog = new ProcessWaitingDialog(BillDetailActivity.this);
        dialog.toCouponVoteReceiptDialog();
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ReceiptPrintManager manager = new ReceiptPrintManager(BillDetailActivity.this, printer);
                    manager.connect();
                    try {
                        manager.printUseCouponVoteReceipt(receiptNumber);
                    } finally {
                        manager.close();
                    }
                } catch (PosPrinterException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DsToast.makeText(getApplicationContext(),
                                    R.string.toast_printer_output_error,
                                    Toast.LENGTH_LONG, 20).show();
                        }
                    });
                }
                dialog.dismiss();
            }
        }).start();
    }

    @Override
    protected boolean isRegisterPrinter() {
        // Returns true to the base activity's printer registration query.
        return true;
    }
}

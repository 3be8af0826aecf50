/*
 * Prints point receipts for a members program on a POS printer: a point-use voucher, two forms of
 * a point detail slip, and a green-campaign point slip. Each print method first reads its rows
 * through ORMLite DAOs on a new connection source. A SQLException becomes a PosPrinterException
 * before the printer is touched. The method then connects the printer if the connect flag set by
 * the constructor is false, begins a transaction, prints an optional shop logo and a page-mode
 * body, and cuts. When the flag is false, the finally block ends the transaction and closes the
 * printer, so each call opens and closes its own connection.
 */
package jp.co.nordalio.pos.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.BillDetailActivity;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.BlankType;
import jp.co.nordalio.pos.common.constant.OperationType;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.util.BitmapUtil;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.entity.MShop;
import jp.co.nordalio.pos.entity.TBill;
import jp.co.nordalio.pos.entity.TBillOmInfo;
import jp.co.nordalio.pos.entity.TDiscount;
import jp.co.nordalio.pos.entity.TOmGreenCampaign;
import jp.co.nordalio.pos.entity.TOmGreenCampaignDetail;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.OmPointDetailReceiptModel;
import jp.co.nordalio.pos.printer.PosPrinter;
import jp.co.nordalio.pos.printer.PosPrinterException;
import jp.co.nordalio.pos.printer.PrinterConnectionHelper;
import jp.co.nordalio.pos.printer.PrinterLineType;
import jp.co.nordalio.pos.printer.PrinterType;

import org.apache.commons.lang3.StringUtils;

/**
 * オンワードメンバーズ用レシート出力管理クラス.<br>
 *
 */
public class OnwardReceiptPrintManager {

    /** POS用プリンタ */
    private PosPrinter printer;

    /** POS用プリンタアクティビティ */
    private PosActivity activity;

    /** プリンタ接続状態 */
    private boolean connect;

    /**
     * コンストラクタ.
     *
     */
    public OnwardReceiptPrintManager(PosActivity activity, PosPrinter printer) {
        // Used when the caller already holds the printer. The flag set below makes every print
        // method skip setIpAdress and connect before printing, and skip endTransaction and close
        // afterwards.
        this.activity = activity;
        this.printer = printer;
        // True marks the printer as owned by the caller, so the print methods never close it.
        this.connect = true;
    }

    /**
     * コンストラクタ.
     *
     */
    public OnwardReceiptPrintManager(PosActivity activity) {
        // Used when the manager has to obtain a printer itself.
        this.activity = activity;
        // Reuses the printer held in the activity's app data when there is one. Otherwise it
        // builds a PrinterConnectionHelper for the printer type stored in preferences, connects
        // it, and takes its printer.
        if (activity.getAppData().getPosPrinter() == null) {
            PrinterConnectionHelper printerConnectionHelper = new PrinterConnectionHelper(activity, PrinterType.of(PrefKey.PRINTER_TYPE.getInt(activity)));
            printerConnectionHelper.connect();
            this.printer = printerConnectionHelper.getPosPrinter();
        }else{
            this.printer = activity.getAppData().getPosPrinter();
        }
        // False in both branches. So even the app-data printer is connected before each print and
        // ended and closed in each method's finally block.
        this.connect = false;
    }

    /**
     * 出力処理（ポイント利用票レシート）.
     */
    public void printUsePointVoteReceipt(String receiptNo) throws PosPrinterException {

        // A new connection source over a new DatabaseHelper is made on every call. It serves the
        // lookups below and, in this method, the operation log.
        final AndroidConnectionSource connection = new AndroidConnectionSource(new DatabaseHelper(this.activity));
        Dao<MShop, Integer> daoM;
        Dao<TBill, Integer> daoT;
        MShop mshop = new MShop();
        TBill tbill = new TBill();
        try {
            daoM = DaoManager.createDao(connection, MShop.class);
            daoT = DaoManager.createDao(connection, TBill.class);

            // queryForFirst yields null when no bill has this receipt number. The shop lookup on
            // the next line reads the bill, so the receipt number must exist.
            tbill = daoT.queryBuilder().where().eq("receiptNo", receiptNo).queryForFirst();

            // The shop is found through the bill's shopId, so the logo and shop name belong to the
            // shop that issued the bill.
            mshop = daoM.queryBuilder().where().eq("shopId", tbill.getShopId()).queryForFirst();

            // The DAOs are dropped from DaoManager's cache once the rows are read.
            DaoManager.unregisterDao(connection, daoM);
            DaoManager.unregisterDao(connection, daoT);
        } catch (SQLException e) {
            // Database errors reach the caller as PosPrinterException with the SQLException as
            // cause, before any printer call.
            throw new PosPrinterException(e);
        }
        if (!this.connect) {
            // プリンタ接続
            printer.setIpAdress(this.activity);
            printer.connect(this.activity);
        }

        // The logo is optional. With no stored receipt image, the output starts directly with the
        // page-mode body.
        Bitmap shopImg = null;
        if (mshop.getReceiptImg() != null) {
            shopImg = BitmapUtil.toBitmap(mshop.getReceiptImg());
        }

        // The transaction begins before the try, so the finally block only ends a transaction that
        // was actually begun.
        printer.beginTransaction();
        try {
        if (shopImg != null) {
            printer.printImage(shopImg);
            printer.feed(60);
        }
        printer.beginPageMode();
        // The company name line appears only when the OM_FLG preference is on.
        if (PrefKey.OM_FLG.getBoolean(activity)) {
            printer.sendText(PrefKey.COMPANY_NAME.getString(activity));
            printer.newLine();
        }
        printer.sendText("発行No. " + receiptNo, 2);
        printer.newLine();
        printer.sendText("発行日" + BlankType.QUADRUPLE_BLANK.getBlank() + BlankType.QUADRUPLE_BLANK.getBlank() + DateUtil.format(tbill.getBillDatetime(), DateUtil.Format.FORMAT_YYYYMMDDEHHMM_WITH_HYPHEN_JP));
        printer.newLine();
        printer.sendText("発行ショップ" + BlankType.DOWBLE_BLANK.getBlank() + mshop.getShopName());
        printer.newLine();
        printer.sendText("担当者" + BlankType.QUADRUPLE_BLANK.getBlank() + BlankType.QUADRUPLE_BLANK.getBlank() + tbill.getSeller());
        printer.newLine();
        printer.newLine();
        printer.printBold("お取引先様提出用 オンワードメンバーズ", 1);
        printer.newLine();
        printer.printBold("ポイント利用票", 1);
        printer.newLine();
        printer.newLine();
        // The amount is always printed unsigned for a sale bill, and with a leading minus for
        // every other bill type. Example: a use point of -500 prints "￥500" on a sale and "￥-500"
        // otherwise.
        if (tbill.getBillType() == PosBillType.SALE.getValue()) {
            printer.printBold("￥" + CommaUtil.withComma(Math.abs(tbill.getUsePoint())), 1, 2);
        } else {
            printer.printBold("￥" + "-" + CommaUtil.withComma(Math.abs(tbill.getUsePoint())), 1, 2);
        }
        printer.newLine();
        printer.printLine(PrinterLineType.SINGLE_LINE);
        // inScaled is false, so decodeResource returns the stamp at its stored pixel size instead
        // of scaling it to the screen density.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = false;
        Bitmap stampImg = BitmapFactory.decodeResource(activity.getResources(), R.drawable.onward_stamp, opt);
        printer.printImage(stampImg, 2);
        printer.newLine();
        printer.endPageMode();
        // The cut comes before the log entry, so a log is written only after the whole receipt was
        // sent without an exception.
        printer.cut();

        try {
            // The log manager shares this method's connection source.
            OperationLogManager opeLogManager = new OperationLogManager(this.activity, connection);
            // Only a print made from the bill detail screen is logged, as a reissue whose data is
            // the receipt number converted to JSON. A SQLException from logging is printed and
            // dropped, so an already printed receipt is not reported as failed.
            if (this.activity instanceof BillDetailActivity) {
                opeLogManager.registerLog(
                    OperationType.REISSUE_POINT_VOTE_RECEIPT.getValue(),
                    JsonUtil.toJson(receiptNo),
                    true
                );
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

        } finally {
        // Only a connection opened by this manager is ended and closed here, also after a printer
        // error. A printer passed in through the constructor stays open.
        if (!this.connect) {
            // Runs after a printer error as well.
            printer.endTransaction();
            printer.close();
        }
        }
    }

    /**
     *
     * @param receiptNo 伝票番号
     * @param customerModel 利用する顧客の情報
     * @throws PosPrinterException
     */
    public void printPointDetailReceipt(String receiptNo, CustomerModel customerModel) throws PosPrinterException {

        // Same per-call connection source as the other print methods.
        final AndroidConnectionSource connection = new AndroidConnectionSource(new DatabaseHelper(this.activity));
        Dao<MShop, Integer> daoM;
        Dao<TBillOmInfo, Integer> daoT;
        Dao<TBill, Integer> daoB;
        Dao<TDiscount, Integer> daoD;

        MShop mshop = new MShop();
        TBill tbill = new TBill();
        TBillOmInfo tbillomInfo = new TBillOmInfo();
        // Accumulates the discount results for this receipt. It is subtracted from the point
        // target amount below.
        int discoutnAmount = 0;
        try {
            daoM = DaoManager.createDao(connection, MShop.class);
            daoB = DaoManager.createDao(connection, TBill.class);
            daoT = DaoManager.createDao(connection, TBillOmInfo.class);

            // The bill, its shop and its point info are all found by receipt number, except the
            // shop, which is found by the bill's shopId. Both the bill row and the point-info row
            // must exist, because later lines read them without null checks.
            tbill = daoB.queryBuilder().where().eq("receiptNo", receiptNo).queryForFirst();
            mshop = daoM.queryBuilder().where().eq("shopId", tbill.getShopId()).queryForFirst();
            tbillomInfo = daoT.queryBuilder().where().eq("receiptNo", receiptNo).queryForFirst();

            DaoManager.unregisterDao(connection, daoM);
            DaoManager.unregisterDao(connection, daoB);
            DaoManager.unregisterDao(connection, daoT);

            // A receipt can have zero or more discount rows. With none, the sum stays 0.
            daoD = DaoManager.createDao(connection, TDiscount.class);
            QueryBuilder<TDiscount, Integer> queryBuilder = daoD.queryBuilder();
            Where<TDiscount, Integer> where = queryBuilder.where();
            where.eq("receiptNo", receiptNo);
            PreparedQuery<TDiscount> preparedQuery = where.prepare();
            List<TDiscount> discountList = daoD.query(preparedQuery);

            // Rows with a null result amount are skipped. The rest are added through intValue.
            // Example: 300 and 200 give 500.
            for (TDiscount data : discountList) {
                if (data.getCalcResultAmount() != null) {
                    discoutnAmount += data.getCalcResultAmount().intValue();
                }
            }

        } catch (SQLException e) {
            throw new PosPrinterException(e);
        }

        if (!this.connect) {
            // プリンタ接続
            printer.setIpAdress(this.activity);
            printer.connect(this.activity);
        }

        Bitmap shopImg = null;
        if (mshop.getReceiptImg() != null) {
            shopImg = BitmapUtil.toBitmap(mshop.getReceiptImg());
        }

        printer.beginTransaction();
        try {

        if (shopImg != null) {
            printer.printImage(shopImg);
            printer.feed(60);
        }
        printer.beginPageMode();

        String paddingText = "";
        // The earned total already includes the bonus, which is printed again in parentheses
        // below.
        int addPoint = tbillomInfo.getAddPointBase() + tbillomInfo.getAddPointBonus();
        int bonusPoint = tbillomInfo.getAddPointBonus();
        // A null use point counts as zero here and in the used-points line.
        int usePoint = (tbill.getUsePoint() != null) ? tbill.getUsePoint() : 0;
        int nowPoint = 0;
        int shopLimitedPoint = 0;
        // ope is the sign multiplied into the target amount, the earned points and the bonus on
        // the printout.
        int ope = 1;

        // 伝票種別ごとに獲得・利用ポイントの加減算方向を決める
        if (tbillomInfo.getBillType() == 0) {
            // The usable balance starts from the customer model's point. The current balance
            // starts from the own point total of its member info.
            shopLimitedPoint = customerModel.getPoint() + Math.abs(addPoint) - Math.abs(usePoint);
            nowPoint = customerModel.getOmInfo().getOwnPointTotal() + Math.abs(addPoint) - Math.abs(usePoint);
            ope = 1;
        } else if (tbillomInfo.getBillType() == 2) {
            shopLimitedPoint = customerModel.getPoint() - Math.abs(addPoint) + Math.abs(usePoint);
            nowPoint = customerModel.getOmInfo().getOwnPointTotal() - Math.abs(addPoint) + Math.abs(usePoint);
            ope = -1;
        } else if (tbillomInfo.getBillType() == 3) {
            shopLimitedPoint = customerModel.getPoint() + Math.abs(addPoint) - Math.abs(usePoint);
            nowPoint = customerModel.getOmInfo().getOwnPointTotal() + Math.abs(addPoint) - Math.abs(usePoint);
            ope = 1;
        } else {
            shopLimitedPoint = customerModel.getPoint() - Math.abs(addPoint) + Math.abs(usePoint);
            nowPoint = customerModel.getOmInfo().getOwnPointTotal() - Math.abs(addPoint) + Math.abs(usePoint);
            ope = -1;
        }

        printer.printBold("ポイント明細", 1);
        printer.newLine();
        printer.newLine();
        printer.sendText(mshop.getSearchName(), 1);
        printer.newLine();
        final String telStr = "TEL : " + mshop.getTel();
        printer.sendText(telStr, 1);
        printer.newLine();
        printer.sendText("*********************************", 1);
        printer.newLine();
        printer.sendText("毎度ありがとうございます。", 1);
        printer.newLine();
        printer.sendText("またのご来店お待ち申し上げます。", 1);
        printer.newLine();
        printer.sendText("*********************************", 1);
        printer.newLine();
        printer.newLine();
        printer.sendText("カード番号");
        // The card number comes from the bill, not from the customer model.
        paddingText = tbill.getCustCardNo();
        printer.sendText(paddingText, 2);
        printer.newLine();

        // Target = total sale − tax − discounts. Example: 11,000 − 1,000 − 500 = 9,500, printed as
        // ￥-9,500 when ope is -1. Both bill amounts must be non-null.
        int targetAmount = tbill.getTotalSaleAmount().intValue() - tbill.getTaxAmount().intValue() - discoutnAmount;
        printer.sendText("ポイント対象金額");
        // leftPad fills with spaces on the left up to 14 characters. Longer text passes unchanged.
        paddingText = StringUtils.leftPad("￥" + CommaUtil.withComma(targetAmount * ope), 14);
        printer.sendText(paddingText, 2);
        printer.newLine();

        printer.sendText("前回累計ポイント");
        // The previous total comes from the stored point info, not from the customer model.
        paddingText = StringUtils.leftPad(CommaUtil.withComma(tbillomInfo.getLastTotalPoint().intValue()), 14);
        printer.sendText(paddingText, 2);
        printer.newLine();

        printer.sendText("今回獲得ポイント");
        paddingText = StringUtils.leftPad(CommaUtil.withComma(addPoint * ope), 14);
        printer.sendText(paddingText, 2);
        printer.newLine();

        // The bonus line is printed only when a bonus was given.
        if (tbillomInfo.getAddPointBonus() != 0) {
            printer.sendText("(ボーナスポイント");
            paddingText = StringUtils.leftPad(CommaUtil.withComma(bonusPoint * ope) + ")", 14);
            printer.sendText(paddingText, 2);
            printer.newLine();
        }

        printer.sendText("今回利用ポイント");
        // Used points are always printed unsigned, whatever the bill type.
        paddingText = StringUtils.leftPad(CommaUtil.withComma(Math.abs((tbill.getUsePoint() != null) ? tbill.getUsePoint() : 0)), 14);
        printer.sendText(paddingText, 2);
        printer.newLine();

        printer.sendText("当店利用可能ポイント");
        // Printed as an absolute value, so a negative result shows without a minus.
        paddingText = StringUtils.leftPad(CommaUtil.withComma(Math.abs(shopLimitedPoint)), 14);
        printer.sendText(paddingText, 2);
        printer.newLine();

        printer.sendText("(現在ポイント");
        // Here the closing parenthesis is added after padding, while the bonus line pads text that
        // already ends with it.
        paddingText = StringUtils.leftPad(CommaUtil.withComma(nowPoint), 14) + ")";
        printer.sendText(paddingText, 2);
        printer.newLine();

        printer.newLine();
        printer.sendText("現在ポイントは限定期間・限定店舗のみ利用可能なポイントを含む場合がございます。各ポイントの種別や有効期限などの詳細はマイページをご確認ください。");
        printer.newLine();
        printer.newLine();
        printer.sendText("扱者番号");
        printer.newLine();
        printer.sendText(tbill.getSellerCode());
        // The time printed is the bill's datetime, next to the bill's seller code.
        paddingText = DateUtil.format(tbill.getBillDatetime(), DateUtil.Format.FORMAT_YYYYMMDDHHMM_WITH_SEPARATE);
        printer.sendText(paddingText, 2);
        printer.newLine();
        printer.printLine(PrinterLineType.SINGLE_LINE);
        printer.sendText("「ポイント対象金額」は、お支払いの金額と異なる場合がございます。こちらの明細は、お買上げレシートではございません。");
        printer.newLine();
        printer.endPageMode();
        printer.cut();
        } finally {
        // Only a connection opened by this manager is ended and closed.
        if (!this.connect) {
            printer.endTransaction();
            printer.close();
        }
        }

    }

    /**
     * 出力処理（ポイント明細レシート）.
     */
    public void printPointDetailReceipt(OmPointDetailReceiptModel model) throws PosPrinterException {

        // No bill is read. The shop comes from the shop code stored in preferences.
        final AndroidConnectionSource connection = new AndroidConnectionSource(new DatabaseHelper(this.activity));
        Dao<MShop, Integer> daoM;
        MShop mshop = new MShop();
        try {
            daoM = DaoManager.createDao(connection, MShop.class);
            mshop = daoM.queryBuilder().where().eq("shopCode", PrefKey.SHOP_CODE.getString(activity)).queryForFirst();
            DaoManager.unregisterDao(connection, daoM);
        } catch (SQLException e) {
            throw new PosPrinterException(e);
        }

        if (!this.connect) {
            // プリンタ接続
            printer.setIpAdress(this.activity);
            printer.connect(this.activity);
        }

        Bitmap shopImg = null;
        if (mshop.getReceiptImg() != null) {
            shopImg = BitmapUtil.toBitmap(mshop.getReceiptImg());
        }
        // Read before the transaction starts. The app data must hold a registered employee.
        final String sellerCode = activity.getAppData().getRegisterEmployee().getEmployeeCode();

        printer.beginTransaction();
        try {

        if (shopImg != null) {
            printer.printImage(shopImg);
            printer.feed(60);
        }
        printer.beginPageMode();

        printer.printBold("ポイント明細", 1);
        printer.newLine();
        printer.newLine();
        printer.sendText(mshop.getSearchName(), 1);
        printer.newLine();
        final String telStr = "TEL : " + mshop.getTel();
        printer.sendText(telStr, 1);
        printer.newLine();
        printer.sendText("*********************************", 1);
        printer.newLine();
        printer.sendText("毎度ありがとうございます。", 1);
        printer.newLine();
        printer.sendText("またのご来店お待ち申し上げます。", 1);
        printer.newLine();
        printer.sendText("*********************************", 1);
        printer.newLine();
        printer.newLine();

        printer.sendText("カード番号");
        printer.sendText(model.getCustomerModel().getCardNo(), 2);
        printer.newLine();

        printer.sendText("ポイント対象金額");
        printer.sendText(
                StringUtils.leftPad("￥" + CommaUtil.withComma(model.getTotalText() - model.getTax()), 14),
                2
        );
        printer.newLine();

        printer.sendText("前回累計ポイント");
        // The previous total and the usable balance both print the customer model's point as
        // given. This transaction's points are not applied.
        printer.sendText(StringUtils.leftPad(CommaUtil.withComma(model.getCustomerModel().getPoint()), 14), 2);
        printer.newLine();

        printer.sendText("今回獲得ポイント");
        printer.sendText(StringUtils.leftPad(CommaUtil.withComma(model.getAddPoint()), 14), 2);
        printer.newLine();

        printer.sendText("今回利用ポイント");
        // Used points are printed without a sign.
        printer.sendText(StringUtils.leftPad(CommaUtil.withComma(Math.abs(model.getUsePoint())), 14), 2);
        printer.newLine();

        printer.sendText("当店利用可能ポイント");
        printer.sendText(StringUtils.leftPad(CommaUtil.withComma(model.getCustomerModel().getPoint()), 14), 2);
        printer.newLine();

        printer.sendText("(現在ポイント");
        printer.sendText(StringUtils.leftPad(CommaUtil.withComma(model.getCustomerModel().getOmInfo().getOwnPointTotal()), 14)+")", 2);
        printer.newLine();

        printer.newLine();
        printer.sendText("現在ポイントは限定期間・限定店舗のみ利用可能なポイントを含む場合がございます。各ポイントの種別や有効期限などの詳細はマイページをご確認ください。");
        printer.newLine();
        printer.newLine();
        printer.sendText("扱者番号");
        printer.newLine();
        printer.sendText(sellerCode);
        // The time printed is the current time at printing, not a stored transaction time.
        printer.sendText(DateUtil.getNowFormat(DateUtil.Format.FORMAT_YYYYMMDDHHMM_WITH_SEPARATE), 2);
        printer.newLine();
        printer.printLine(PrinterLineType.SINGLE_LINE);
        printer.sendText("「ポイント対象金額」は、お支払いの金額と異なる場合がございます。こちらの明細は、お買上げレシートではございません。");
        printer.newLine();
        printer.endPageMode();
        printer.cut();
        } finally {
        // Ends and closes only a connection this manager opened.
        if (!this.connect) {
            printer.endTransaction();
            printer.close();
        }
        }
    }


    /**
     *
     * オンワードグリーンキャンペーンレシート.
     * @param receiptNo 伝票番号
     * @throws PosPrinterException
     */
    public void printGreenCampaignReceipt(String receiptNo) throws PosPrinterException {

        final AndroidConnectionSource connection = new AndroidConnectionSource(new DatabaseHelper(this.activity));
        Dao<MShop, Integer> daoM;
        Dao<TOmGreenCampaign, Integer> daoT;
        Dao<TOmGreenCampaignDetail, Integer> daoD;

        MShop mshop = new MShop();
        TOmGreenCampaign tomGreenCampaign = new TOmGreenCampaign();
        List<TOmGreenCampaignDetail> tomGreenCampaignDetailList = new ArrayList<TOmGreenCampaignDetail>();

        try {
            daoM = DaoManager.createDao(connection, MShop.class);
            // The shop is found by the shop code in preferences. The campaign header and its
            // detail rows are found by receipt number. An empty detail list simply prints no
            // detail lines.
            mshop = daoM.queryBuilder().where().eq("shopCode", PrefKey.SHOP_CODE.getString(activity)).queryForFirst();
            daoT = DaoManager.createDao(connection, TOmGreenCampaign.class);
            tomGreenCampaign = daoT.queryBuilder().where().eq("receiptNo", receiptNo).queryForFirst();
            daoD = DaoManager.createDao(connection, TOmGreenCampaignDetail.class);
            tomGreenCampaignDetailList = daoD.queryBuilder().where().eq("receiptNo", receiptNo).query();

            DaoManager.unregisterDao(connection, daoM);
            DaoManager.unregisterDao(connection, daoT);
            DaoManager.unregisterDao(connection, daoD);

        } catch (SQLException e) {
            // The trace is printed and a PosPrinterException without a cause is thrown, before the
            // printer is touched.
            e.printStackTrace();
            throw new PosPrinterException();
        }


        // ope is 1 only for add type 0. Every other type, including 2, which also gets the cancel
        // heading, negates the points.
        int ope = (tomGreenCampaign.getAddType() == 0) ? 1 : -1;
        // Takes this transaction's points back out of the total to get the previous total.
        // Example: total 1,200 with 200 added gives 1,000 for type 0. For type 2 it gives 1,400,
        // and the earned points print as -200.
        int nowPoint = tomGreenCampaign.getTotalPoint() - (tomGreenCampaign.getTotalAddPoint() * ope);
        // Point values are computed before the printer is connected.
        if (!this.connect) {
            // プリンタ接続
            printer.setIpAdress(this.activity);
            printer.connect(this.activity);
        }

        Bitmap shopImg = null;
        if (mshop.getReceiptImg() != null) {
            shopImg = BitmapUtil.toBitmap(mshop.getReceiptImg());
        }

        printer.beginTransaction();
        try {

        if (shopImg != null) {
            printer.printImage(shopImg);
            printer.feed(60);
        }
        printer.beginPageMode();

        String paddingText = "";

        // The cancel mark is printed only for add type 2. Other non-zero types still print negated
        // points without it.
        if (tomGreenCampaign.getAddType() == 2) {
            printer.printBold("【取消】");
        }
        printer.printBold("ポイント明細", 1);
        printer.newLine();
        printer.newLine();
        printer.sendText(mshop.getSearchName(), 1);
        printer.newLine();
        final String telStr = "TEL : " + mshop.getTel();
        printer.sendText(telStr, 1);
        printer.newLine();
        printer.sendText("*********************************", 1);
        printer.newLine();
        printer.sendText("毎度ありがとうございます。", 1);
        printer.newLine();
        printer.sendText("またのご来店お待ち申し上げます。", 1);
        printer.newLine();
        printer.sendText("*********************************", 1);
        printer.newLine();
        printer.newLine();
        printer.sendText("*********グリーンポイント*********", 1);
        printer.newLine();
        printer.newLine();

        for (TOmGreenCampaignDetail data : tomGreenCampaignDetailList) {
            paddingText = "(＠ " + CommaUtil.withComma(data.getAddPoint()) + "　×　";
            paddingText += StringUtils.leftPad(CommaUtil.withComma(data.getCnt()), CommaUtil.withComma(data.getAddPoint()).length() + 3) + ")";
            printer.sendText(paddingText, 1);
            printer.newLine();
        }
        printer.newLine();

        printer.sendText("点数");
        // The item count and the point total come from the campaign header, not from summing the
        // detail rows.
        paddingText = CommaUtil.withComma(tomGreenCampaign.getTotalCount()) + "点";
        printer.sendText(paddingText, 2);
        printer.newLine();

        printer.sendText("合計");
        paddingText = CommaUtil.withComma(tomGreenCampaign.getTotalAddPoint());
        printer.sendText(paddingText, 2);
        printer.newLine();
        printer.newLine();

        printer.sendText("カード番号");
        paddingText = tomGreenCampaign.getCustCardNo();
        printer.sendText(paddingText, 2);
        printer.newLine();

        printer.sendText("グリーンポイント有効期限");
        // The expiry date, stored in yyyyMMdd form, is converted to string and reformatted with
        // separators.
        paddingText = DateUtil.convert(String.valueOf(tomGreenCampaign.getPointLimitDate()), DateUtil.Format.FORMAT_YYYYMMDD, DateUtil.Format.FORMAT_YYYYMMDD_WITH_SEPARATE);
        printer.sendText(paddingText, 2);
        printer.newLine();

        printer.sendText("前回累計ポイント");
        // The previous total computed above, before this transaction.
        paddingText = CommaUtil.withComma(nowPoint);
        printer.sendText(paddingText, 2);
        printer.newLine();

        printer.sendText("今回獲得ポイント");
        paddingText = CommaUtil.withComma(tomGreenCampaign.getTotalAddPoint() * ope);
        printer.sendText(paddingText, 2);
        printer.newLine();

        printer.sendText("当店利用可能ポイント");
        // The usable balance is the stored total after this transaction. The current balance comes
        // from the stored own point total.
        paddingText = CommaUtil.withComma(tomGreenCampaign.getTotalPoint());
        printer.sendText(paddingText, 2);
        printer.newLine();

        printer.sendText("(現在ポイント");
        paddingText = CommaUtil.withComma(tomGreenCampaign.getTotalOwnPoint()) + ")";
        printer.sendText(paddingText, 2);
        printer.newLine();

        printer.newLine();
        printer.sendText("現在ポイントは限定期間・限定店舗のみ利用可能なポイントを含む場合がございます。各ポイントの種別や有効期限などの詳細はマイページをご確認ください。");
        printer.newLine();
        printer.newLine();
        // The transaction number, employee code and time all come from the campaign row.
        printer.sendText("取引番号　" + tomGreenCampaign.getTransactionNo());
        printer.newLine();
        printer.sendText("扱者番号　" + tomGreenCampaign.getEmployeeCode());
        paddingText = DateUtil.format(tomGreenCampaign.getAddDatetime(), DateUtil.Format.FORMAT_YYYYMMDDHHMM_WITH_SEPARATE);
        printer.sendText(paddingText, 2);
        printer.newLine();
        printer.printLine(PrinterLineType.SINGLE_LINE);
        printer.sendText("こちらの明細はお買上げレシートではございません。");
        printer.newLine();
        printer.newLine();
        // A barcode of the receipt number is printed inside page mode, before the page is ended
        // and cut.
        printer.barcode(receiptNo);
        printer.endPageMode();
        printer.cut();
        } finally {
        // Ends and closes only a connection this manager opened, even after a printer error.
        if (!this.connect) {
            printer.endTransaction();
            printer.close();
        }
        }
    }

}

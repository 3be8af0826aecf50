/*
 * Prints a point receipt for one receipt number and then records an operation log entry for the
 * print. Receipt, shop, bill, order-management info and campaign rows are first read through a
 * fresh connection source. Any SQLException from these reads is rethrown as PosPrinterException.
 * The printer is then filled line by line inside a transaction, and a stamp with side text is
 * drawn. The connect flag decides ownership: when the caller passed a printer in, it is never
 * connected, ended or closed here.
 */
package jp.co.nordalio.pos.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.BillDetailActivity;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.OperationType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.entity.MCampaign;
import jp.co.nordalio.pos.entity.MShop;
import jp.co.nordalio.pos.entity.TBill;
import jp.co.nordalio.pos.entity.TBillOmInfo;
import jp.co.nordalio.pos.entity.TPointReceipt;
import jp.co.nordalio.pos.model.OperationLogModel;
import jp.co.nordalio.pos.printer.PosPrinter;
import jp.co.nordalio.pos.printer.PosPrinterException;
import jp.co.nordalio.pos.printer.PrinterConnectionHelper;
import jp.co.nordalio.pos.printer.PrinterText;
import jp.co.nordalio.pos.printer.PrinterType;

import org.apache.commons.lang3.StringUtils;

public class PointReceiptPrintManager {

    private PosActivity activity;
    private PosPrinter printer;
    /**
     * True when the caller passed the printer in and manages its connection; false when this class
     * connects in printPointReceipt and ends and closes the printer in the finally block.
     */
    private boolean connect;

    public PointReceiptPrintManager(PosActivity activity, PosPrinter printer) {
        this.activity = activity;
        this.printer = printer;
        connect = true;
    }

    public PointReceiptPrintManager(PosActivity activity) {
        this.activity = activity;
        // The printer held in the app data is reused when present. Otherwise a new one is built
        // for the printer type stored in preferences and connected at once.
        if(activity.getAppData().getPosPrinter() == null) {
            PrinterConnectionHelper printerConnectionHelper = new
                    PrinterConnectionHelper(activity, PrinterType.of(PrefKey.PRINTER_TYPE.getInt(activity)));
            printerConnectionHelper.connect();
            this.printer = printerConnectionHelper.getPosPrinter();
        }else {
            this.printer = activity.getAppData().getPosPrinter();
        }
        connect = false;
    }

    public void printPointReceipt(String receiptNo) throws PosPrinterException {

        // DB
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(
                new DatabaseHelper(activity));

        // 初期化
        TPointReceipt pointReceipt = new TPointReceipt();
        // These placeholders are overwritten by queryForFirst, which returns null when no row
        // matches. Only campaign keeps its blank object, and only when there is no
        // order-management row.
        MShop shop = new MShop();
        TBill bill = new TBill();
        TBillOmInfo omInfo = new TBillOmInfo();
        MCampaign campaign = new MCampaign();
        try {
            // DAO生成
            Dao<TPointReceipt, Integer>     pointReceiptDao
                    = DaoManager.createDao(connectionSource, TPointReceipt.class);
            Dao<MShop, Integer>             shopDao
                    = DaoManager.createDao(connectionSource, MShop.class);
            Dao<TBill, Integer>             billDao
                    = DaoManager.createDao(connectionSource, TBill.class);
            Dao<TBillOmInfo, Integer>       omInfoDao
                    = DaoManager.createDao(connectionSource, TBillOmInfo.class);
            Dao<MCampaign, Integer>         campaignDao
                    = DaoManager.createDao(connectionSource, MCampaign.class);

            // TPointReceiptのdaoより、データ取得
            pointReceipt = pointReceiptDao.queryBuilder()
                    .where()
                    .eq("receiptNo", receiptNo)
                    .queryForFirst();
            // MShopのdaoより、データ取得
            shop = shopDao.queryBuilder()
                    .where()
                    .eq("shopId", pointReceipt.getShopId())
                    .queryForFirst();
            // TBillのdaoより、データ取得
            bill = billDao.queryBuilder()
                    .where()
                    .eq("receiptNo", receiptNo)
                    .queryForFirst();
            // TBillOmInfoのdaoより、データ取得
            omInfo = omInfoDao.queryBuilder()
                    .where()
                    .eq("receiptNo", receiptNo)
                    .queryForFirst();
            // MCampaignのdaoより、データ取得
            if(omInfo != null) {
                // The campaign is found by matching its planningNo to the campaign number of the
                // order-management row.
                campaign = campaignDao.queryBuilder()
                        .where()
                        .eq("planningNo", omInfo.getCampaignNo())
                        .queryForFirst();
            }

            // Each DAO is unregistered, but the source itself is not closed here; it is reused
            // later for the operation log.
            DaoManager.unregisterDao(connectionSource, pointReceiptDao);
            DaoManager.unregisterDao(connectionSource, shopDao);
            DaoManager.unregisterDao(connectionSource, billDao);
            DaoManager.unregisterDao(connectionSource, omInfoDao);
            DaoManager.unregisterDao(connectionSource, campaignDao);
        } catch(SQLException e) {
            // Callers see database failures only as PosPrinterException, and nothing has been
            // printed yet at this point.
            throw new PosPrinterException(e);
        }

        // スタンプ準備
        Bitmap bit = BitmapFactory.decodeResource(activity.getResources(), R.drawable.stamp);
        // The stamp drawable is scaled to 70 by 70 pixels without filtering before it is passed to
        // printStamp.
        bit = Bitmap.createScaledBitmap(bit, 70, 70, false);

        // プリンター接続
        if(!connect) {
            // The printer is addressed and connected again here only when this class owns it.
            printer.setIpAdress(activity);
            printer.connect(activity);
        }

        // The validity term is a number of months. With a term of 6, the expiry date is the
        // receipt date plus 6 months, formatted as a year-month-day string.
        int term = PrefKey.POINT_RECEIPT_TERM.getInt(activity);

        // These lines go to printStamp with the stamp bitmap. The last one joins the bill date and
        // time with the register employee code.
        final List<PrinterText> textList = new ArrayList<PrinterText>();
        textList.add(new PrinterText(""));
        textList.add(new PrinterText("紛失した場合、再発行致しません。"));
        textList.add(new PrinterText("ご利用はご本人様に限ります。"));
        textList.add(new PrinterText("他人への貸与・譲渡できません。"));
        textList.add(new PrinterText(
                DateUtil.format(bill.getBillDatetime(), DateUtil.Format.FORMAT_YYYYMMDDHHMMSS_WITH_SEPARATE)
                + "　　担当者CD："
                + bill.getRegisterEmployeeCode()));

        // 有効期限
        String expirationDate = DateUtil.addTimeStr(pointReceipt.getReceiptDate(),
                DateUtil.Format.FORMAT_YYYYMMDD_WITH_SEPARATE, Calendar.MONTH, term);

        String msg = PrefKey.ADD_POINT_COMPANY_NAME.getString(activity);
        // A non-empty company name is followed by 発行の, so the later line reads 本紙と, then the
        // company name, then 発行のポイント.
        if (StringUtils.isNotEmpty(msg)) msg +=  "発行の";

        // 印字処理
        printer.beginTransaction();
        try {

        printer.sendText("ポイント明細", 0, 2);
        printer.newLine();
        printer.newLine();
        // The barcode carries the point receipt number, not the bill's receipt number.
        printer.barcode(pointReceipt.getPointReceiptNo());
        printer.newLine();
        printer.newLine();
        printer.sendText("毎度ありがとうございます。");
        printer.newLine();
        printer.sendText("またのご来店お待ち申し上げます。");
        printer.newLine();
        printer.sendText("※現在はまだポイントが加算されていません。");
        printer.newLine();
        printer.sendText("本紙と"+ msg +"ポイント");
        printer.newLine();
        printer.sendText("カードを有効期限内にお持ち下さい。");
        printer.newLine();
        printer.sendText("お持ちいただいた際にポイントを加算致します。");
        printer.newLine();
        printer.newLine();
        printer.sendText("発行店舗：" + shop.getShopName());
        printer.newLine();
        printer.sendText("TEL：" + shop.getTel());
        printer.newLine();

        // The campaign line is printed only when the campaign row exists and has a display name.
        if(campaign != null && campaign.getCampaignDispName() != null) {
            printer.sendText("キャンペーン名：" + campaign.getCampaignDispName());
            printer.newLine();
        }

        String strTmp = "有効期限：" + expirationDate;
        // The pending-point amount is printed only when the OM_FLG preference is false.
        if(!PrefKey.OM_FLG.getBoolean(activity)){
            strTmp += "　　未加算ポイント：" + pointReceipt.getAddPoint();
        }
        printer.printBold(strTmp);
        printer.newLine();

        // スタンプ印字
        printer.printStamp(bit, 480, 10, textList);
        printer.newLine();

        // Page mode is ended and the paper cut before the log is written, so a logging failure
        // cannot stop the printout.
        printer.endPageMode();
        printer.cut();

        // 操作ログ登録処理
        try {
            // Passing this method's source means registerLog neither opens nor closes a connection
            // of its own.
            OperationLogManager opeLogManager = new OperationLogManager(
                    activity, connectionSource);
            int type;
            String message;
            boolean reissue = false;
            // A print from BillDetailActivity counts as a reissue: it logs only the receipt number
            // as JSON and passes reissue as sendFlg, so only reissues are uploaded at once.
            if(activity instanceof BillDetailActivity) {
                type = OperationType.REISSUE_POINT_RECEIPT.getValue();
                message = JsonUtil.toJson(receiptNo);
                reissue = true;
            }else {
                type = OperationType.POINT_RECEIPT.getValue();
                OperationLogModel operationLog = new OperationLogModel();
                operationLog.setReceiptNo(receiptNo);
                // A normal print needs a register employee in the app data, because the seller
                // name is read from it directly.
                operationLog.setSellerName(activity.getAppData().getRegisterEmployee().getEmployeeName());
                message = JsonUtil.toJson(operationLog);
            }
            opeLogManager.registerLog(type, message, reissue);
        } catch (SQLException e) {
            // An SQLException from logging is only printed to the stack trace, so the method still
            // returns normally after a successful print.
            e.printStackTrace();
        }

        } finally {
        // プリンター切断
        if(!connect) {
            // The transaction is ended and the printer closed only when this class owns the
            // connection, and this runs even when printing throws.
            printer.endTransaction();
            printer.close();
        }
        }
    }
}

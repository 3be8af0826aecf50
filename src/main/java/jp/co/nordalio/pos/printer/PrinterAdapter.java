/*
 * Contract each printer-model adapter fulfils: connection lifecycle, text, rules, images,
 * barcodes, QR codes, page mode, cutting, feeding and the cash drawer. PosPrinter holds one
 * implementation and forwards its calls here. A method added here must therefore be implemented by
 * every adapter, and forwarded in PosPrinter if screens are to reach it. Most methods throw
 * PosPrinterException. init, the transaction pair, setPrintArea, setShiftedCentering, printSum and
 * setIpAdress do not.
 */
package jp.co.nordalio.pos.printer;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.List;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.model.PrintSideModel;
import jp.co.nordalio.pos.model.QRCodePrintModel;
import jp.co.nordalio.pos.model.ReceiptLogoModel;

/**
 * プリンタ機種ごとの印字処理を定義するインターフェース。
 * 実装は PrinterType から生成され、PosPrinter 経由で使用する。
 * align / pos は 0:左寄せ 1:中央 2:右寄せ。
 */
public interface PrinterAdapter {

    /** 各プリンターのアダプタ初期化処理 */
    void init(PosActivity activity);

    /** 各プリンターとの接続処理 */
    boolean connect(Activity activity) throws PosPrinterException;

    /** 印字データをまとめて出力する */
    void sendCommands(List<PrinterText> listText) throws PosPrinterException;

    /** 用紙をカットする */
    void cut(PrinterCutType printerCutType) throws PosPrinterException;

    /** 罫線を印字する */
    void printLine(PrinterLineType printerLineType) throws PosPrinterException;

    /**
     * Four printImage overloads: plain, with a page-mode flag, with an int alignment, and from a
     * ReceiptLogoModel whose raster bytes carry their own width and height.
     */
    void printImage(Bitmap bitmap) throws PosPrinterException;

    void printImage(Bitmap bitmap, boolean pageMode) throws PosPrinterException;

    void printImage(Bitmap bitmap, int align) throws PosPrinterException;

    void printImage(ReceiptLogoModel imageAttr) throws PosPrinterException;

    /**
     * The four-argument sendText adds a width to alignment and size; PosPrinter only ever calls
     * the three-argument form.
     */
    void sendText(String text, int align, int fontSize) throws PosPrinterException;

    void sendText(String text, int align, int fontSize, int width) throws PosPrinterException;

    void pageInitialization() throws PosPrinterException;

    void newLine() throws PosPrinterException;

    /**
     * PosPrinter does not forward this count variant, sendCommands, setPrintArea, or the boolean
     * and ReceiptLogoModel printImage overloads.
     */
    void newLine(int num) throws PosPrinterException;

    /** 横向きの領収書を印字する */
    void printSide(PrintSideModel printSideModel) throws PosPrinterException;

    void openDrawer() throws PosPrinterException;

    /** 接続を閉じる */
    void close() throws PosPrinterException;

    /** プリンタオブジェクトを解放する */
    void objClose() throws PosPrinterException;

    void barcode(String barcode) throws PosPrinterException;

    /**
     * The transaction bracket declares no checked exception, unlike the page-mode pair below.
     */
    void beginTransaction();

    void endTransaction();

    void feed(int i) throws PosPrinterException;

    boolean isConnect() throws PosPrinterException;

    void setPrintArea();

    void beginPageMode() throws PosPrinterException;

    void endPageMode() throws PosPrinterException;

    /** 次に印字するテキストをずらして中央寄せにする */
    void setShiftedCentering();

    /** 合計を強調して右寄せで印字する */
    void printSum(String text);

    void printBold(String text, int align, int size) throws PosPrinterException;

    void pageModeRefresh() throws PosPrinterException;

    void newLineAndFlush() throws PosPrinterException;

    /** 接続先（IPアドレス・Bluetoothアドレス）を設定する */
    void setIpAdress(String ipAdress);

    /** 収入印紙とレシート番号のバーコードを印字する */
    void printRevenueStamp(Bitmap imgStamp, String receiptNo) throws PosPrinterException;

    /** 画像を指定位置に、テキスト行を添えて印字する */
    void printStamp(Bitmap bitmap, int x, int y, List<PrinterText> texts) throws PosPrinterException;

    void printQRCode(List<QRCodePrintModel> qrCodes) throws PosPrinterException;
}

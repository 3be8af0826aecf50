/*
 * Thin facade over one PrinterAdapter chosen by the PrinterType given at construction. Every call
 * is forwarded to that adapter. The only logic added here fills in left alignment and normal size
 * when they are omitted, and fixes cutting to a full cut. PrinterConnectionHelper calls init and
 * then setIpAdress on an instance. Failures reach callers as PosPrinterException thrown by the
 * adapter.
 */
package jp.co.nordalio.pos.printer;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.List;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.model.PrintSideModel;
import jp.co.nordalio.pos.model.QRCodePrintModel;

/**
 * レジのプリンタ。
 * 設定されたプリンタ種別のアダプタを生成し、印字処理を委譲する。
 * 寄せ位置・文字サイズを省略した場合は左寄せ・標準サイズで印字する。
 */
public class PosPrinter {

    /** 寄せ位置：左 */
    private static final int ALIGN_LEFT = 0;

    /** 標準の文字サイズ */
    private static final int FONT_SIZE_NORMAL = 1;

    /**
     * Set once from the printer type and never replaced; using a different printer type means
     * building a new PosPrinter.
     */
    private final PrinterAdapter adapter;

    public PosPrinter(PrinterType printerType) {
        this.adapter = printerType.createAdapter();
    }

    public void init(PosActivity activity) {
        adapter.init(activity);
    }

    /**
     * 接続先を設定から読み込んでアダプタに設定する。
     */
    public void setIpAdress(PosActivity activity) {
        // The PRINTER_ACCESS_POINT setting is passed as a plain string whatever the adapter, so it
        // holds an IP or a Bluetooth address depending on the printer. It is read on every call,
        // so a changed setting applies the next time this runs.
        adapter.setIpAdress(PrefKey.PRINTER_ACCESS_POINT.getString(activity));
    }

    public boolean connect(Activity activity) throws PosPrinterException {
        return adapter.connect(activity);
    }

    public boolean isConnect() throws PosPrinterException {
        return adapter.isConnect();
    }

    public void close() throws PosPrinterException {
        adapter.close();
    }

    public void objClose() throws PosPrinterException {
        adapter.objClose();
    }

    public void beginTransaction() {
        adapter.beginTransaction();
    }

    public void endTransaction() {
        adapter.endTransaction();
    }

    public void beginPageMode() throws PosPrinterException {
        adapter.beginPageMode();
    }

    public void endPageMode() throws PosPrinterException {
        adapter.endPageMode();
    }

    public void pageInitialization() throws PosPrinterException {
        adapter.pageInitialization();
    }

    public void pageModeRefresh() throws PosPrinterException {
        adapter.pageModeRefresh();
    }

    /**
     * Omitted alignment and size become 0 (left) and 1 (normal): sendText("TOTAL") behaves exactly
     * like sendText("TOTAL", 0, 1).
     */
    public void sendText(String text) throws PosPrinterException {
        sendText(text, ALIGN_LEFT, FONT_SIZE_NORMAL);
    }

    public void sendText(String text, int align) throws PosPrinterException {
        sendText(text, align, FONT_SIZE_NORMAL);
    }

    public void sendText(String text, int align, int fontSize) throws PosPrinterException {
        adapter.sendText(text, align, fontSize);
    }

    /**
     * Same defaults as sendText: printBold(s) is printBold(s, 0, 1).
     */
    public void printBold(String text) throws PosPrinterException {
        printBold(text, ALIGN_LEFT, FONT_SIZE_NORMAL);
    }

    public void printBold(String text, int align) throws PosPrinterException {
        printBold(text, align, FONT_SIZE_NORMAL);
    }

    public void printBold(String text, int align, int fontSize) throws PosPrinterException {
        adapter.printBold(text, align, fontSize);
    }

    /**
     * printSum and setShiftedCentering declare no PosPrinterException, so callers need no try
     * block for them.
     */
    public void printSum(String text) {
        adapter.printSum(text);
    }

    public void setShiftedCentering() {
        adapter.setShiftedCentering();
    }

    public void newLine() throws PosPrinterException {
        adapter.newLine();
    }

    public void newLineAndFlush() throws PosPrinterException {
        adapter.newLineAndFlush();
    }

    public void feed(int count) throws PosPrinterException {
        adapter.feed(count);
    }

    public void printLine(PrinterLineType lineType) throws PosPrinterException {
        adapter.printLine(lineType);
    }

    public void printImage(Bitmap bitmap) throws PosPrinterException {
        adapter.printImage(bitmap);
    }

    /**
     * The int is an alignment passed to the adapter's int overload, not a page-mode flag.
     */
    public void printImage(Bitmap bitmap, int align) throws PosPrinterException {
        adapter.printImage(bitmap, align);
    }

    public void barcode(String barcode) throws PosPrinterException {
        adapter.barcode(barcode);
    }

    public void printQRCode(List<QRCodePrintModel> qrCodes) throws PosPrinterException {
        adapter.printQRCode(qrCodes);
    }

    public void printSide(PrintSideModel printSideModel) throws PosPrinterException {
        adapter.printSide(printSideModel);
    }

    public void printRevenueStamp(Bitmap imgStamp, String receiptNo) throws PosPrinterException {
        adapter.printRevenueStamp(imgStamp, receiptNo);
    }

    public void printStamp(Bitmap bitmap, int x, int y, List<PrinterText> texts) throws PosPrinterException {
        adapter.printStamp(bitmap, x, y, texts);
    }

    /**
     * フルカットする。
     */
    public void cut() throws PosPrinterException {
        // PrinterCutType.PARTIAL is never requested from this class.
        adapter.cut(PrinterCutType.FULL);
    }

    public void openDrawer() throws PosPrinterException {
        adapter.openDrawer();
    }
}

/*
 * Wraps the Sunmi printer service as one shared instance that drives the receipt printer, cash
 * drawer and customer LCD. initSunmiPrinterService starts an asynchronous bind, and the service
 * becomes usable only once innerPrinterCallback's onConnected stores it; deInitSunmiPrinterService
 * or onDisconnected clears it again. Every device method first checks the stored service and
 * quietly returns while it is null, so calls made before connection do nothing. The customer
 * display methods build rows of PrinterText through PrinterTextList and SunmiCustomerDisplayUtil,
 * render them into one bitmap, and hand it to sendPicToLcd.
 */
package jp.co.nordalio.pos.printer.star;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import com.sunmi.peripheral.printer.InnerLcdCallback;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.util.ArrayList;
import java.util.List;

import jp.co.nordalio.pos.common.constant.CustomerDisplaySendType;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.common.util.SunmiCustomerDisplayUtil;
import jp.co.nordalio.pos.model.CustomerDisplayModel;
import jp.co.nordalio.pos.printer.PrinterText;
import jp.co.nordalio.pos.printer.PrinterTextList;

import org.apache.commons.lang3.StringUtils;

public class SunmiPrintHelper {

    /**
     * Created eagerly, and the constructor is private, so getInstance is the only way in and all
     * callers share one binding and one service reference.
     */
    private static SunmiPrintHelper sunmiPrintHelper = new SunmiPrintHelper();

    /**
     * True only between onConnected and onDisconnected or deInit; it says the service is
     * connected, not that a printer was found.
     */
    private boolean isConnect = false;

    /**
     * Holds what bindService last returned, so deInitSunmiPrinterService only unbinds a binding
     * that was actually started.
     */
    private boolean isBound = false;

    /**
     * Sunmi printer
     */
    private static int NoSunmiPrinter = 0x00000000;
    /**
     * sunmiPrinter starts at Check, becomes Found or No in checkSunmiPrinterService, and Lost
     * after a disconnect or deInit.
     */
    private static int CheckSunmiPrinter = 0x00000001;
    private static int FoundSunmiPrinter = 0x00000002;
    private static int LostSunmiPrinter = 0x00000003;

    /**
     * sunmiPrinter means checking the printer connection status
     */
    private int sunmiPrinter = CheckSunmiPrinter;

    // Callback for the printer service connection
    private InnerPrinterCallback innerPrinterCallback = new InnerPrinterCallback() {

        @Override
        protected void onConnected(SunmiPrinterService service) {
            // The service is stored even when hasPrinter reports no printer, and the print methods
            // only test for null, so they still send commands to it.
            sunmiPrinterService = service;
            checkSunmiPrinterService(service);

            isConnect = true;
        }

        @Override
        protected void onDisconnected() {
            // Clearing the reference makes every print, drawer and LCD method return early until
            // the service connects again.
            sunmiPrinterService = null;
            sunmiPrinter = LostSunmiPrinter;

            isConnect = false;
        }
    };

    private SunmiPrintHelper() {
    }

    public static SunmiPrintHelper getInstance() {
        return sunmiPrintHelper;
    }
    public boolean isConnect() {
        return isConnect;
    }

    private SunmiPrinterService sunmiPrinterService; // Sunmi printer service

    /**
     * init Sunmi Printer Service
     */
    public void initSunmiPrinterService(Context context){
        try {
            // bindService only starts the connection, so the service stays null until the callback
            // runs. If it throws, neither isBound nor the status changes.
            boolean ret = InnerPrinterManager.getInstance().bindService(context,
                    innerPrinterCallback);

            isBound = ret;
            if (!ret) {
                sunmiPrinter = NoSunmiPrinter;
            }
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * deInit Sunmi Printer Service
     */
    public void deInitSunmiPrinterService(Context context){
        try {
            // Unbinding is skipped while no binding is held, so calling this twice is
            // harmless.
            if (isBound) {
                // State is reset here directly instead of waiting for onDisconnected, so the
                // methods stop using the service as soon as this returns.
                InnerPrinterManager.getInstance().unBindService(context,
                        innerPrinterCallback);
                isBound = false;
                sunmiPrinterService = null;
                sunmiPrinter = LostSunmiPrinter;

                isConnect = false;
            }
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * check whether the connected service has a printer
     */
    private void checkSunmiPrinterService(SunmiPrinterService service){
        boolean ret = false;
        try {
            // If hasPrinter throws, ret stays false, so the status becomes No.
            ret = InnerPrinterManager.getInstance().hasPrinter(service);
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
        sunmiPrinter = ret?FoundSunmiPrinter:NoSunmiPrinter;
    }

    /**
     * feed 3 blank lines
     */
    private void print3Line(){
        if (sunmiPrinterService == null){
            return;
        }
        try {
            // Passing a null callback means the outcome of the feed is never reported.
            sunmiPrinterService.lineWrap(3, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Feed the paper out automatically; on failure feed 3 blank lines instead
     */
    public void feedPaper(){
        if (sunmiPrinterService == null){
            return;
        }
        try {
            sunmiPrinterService.autoOutPaper(null);
            // Blocks the calling thread for 1.5 seconds after the request. An interruption lands
            // in the same catch as a remote failure and also triggers the three-line feed.
            Thread.sleep(1500);
        } catch (RemoteException | InterruptedException e) {
            print3Line();
        }
    }

    /**
     * Open the cash drawer
     */
    public void openDrawer(){
        if (sunmiPrinterService == null){
            return;
        }
        try {
            // A remote failure is swallowed here without even being logged.
            sunmiPrinterService.openDrawer(null);
        } catch (RemoteException e) {
        }
    }

    /**
     * Print the barcode
     */
    public void printBarCode(String data, int symbology, int height, int width, int textposition) {
        if (sunmiPrinterService == null){
            return;
        }
        try {
            sunmiPrinterService.printBarCode(data, symbology, height, width, textposition, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * print the QR code
     */
    public void printQr(String data, int modulesize, int errorlevel) {
        if (sunmiPrinterService == null){
            return;
        }
        try {
            sunmiPrinterService.printQRCode(data, modulesize, errorlevel, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * print the picture
     */
    public void printBitmap(Bitmap bitmap) {
        if (sunmiPrinterService == null){
            return;
        }
        try {
            // Passes 1 as the print mode and no callback, so failures show up only as a logged
            // RemoteException.
            sunmiPrinterService.printBitmapCustom(bitmap, 1, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * send LCD command
     */
    public void controlLcd(int flag) {
        if (sunmiPrinterService == null){
            return;
        }
        try {
            // The flag goes straight to the service without any range check.
            sunmiPrinterService.sendLCDCommand(flag);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scrolls text across the LCD one step per call; the caller feeds the returned value back in
     * as the next position. The text is padded with eight full-width spaces. For "ABCD" (12
     * characters after padding): position 0 shows "A" and returns 1. Position 10 starts at 10 % 8
     * = 2 and shows characters 2 to 10. Position 12 is not over the length, so it shows from 4 to
     * the end and returns 13. The next call resets 13 to 0.
     */
    public int sendCustomerDisplay(String text, int position) {
        String showText = StringUtils.rightPad(text, StringUtils.length(text) + 8, '　');

        PrinterTextList printList = new PrinterTextList();
        PrinterTextList tmp = new PrinterTextList();

        if (position > StringUtils.length(showText)) {
            position = 0;
        }

        int startSeq = 0;
        if (position <= 8) {
            startSeq = 0;
        } else {
            startSeq = position % 8;
        }

        tmp.add(StringUtils.substring(showText, startSeq, position+1), 2, 16);
        printList.addPrintSideData(
                SunmiCustomerDisplayUtil.createData(tmp.getList(),128,0),
                0,
                12);

        // The bitmap is still rendered when no service is connected; sendPicToLcd then drops it.
        sendPicToLcd(SunmiCustomerDisplayUtil.createPrintAreaData(printList.getList() ,0));

        return position + 1;
    }

    public void sendCustomerDisplay(CustomerDisplayModel model) {
        PrinterTextList printList = new PrinterTextList();

        // Header and body are merged into one list so both end up in a single bitmap.
        printList.addAll(createHeader(model));
        printList.addAll(createBody(model));

        sendPicToLcd(SunmiCustomerDisplayUtil.createPrintAreaData(printList.getList(), 0));
    }

    private List<PrinterText> createHeader(CustomerDisplayModel model) {
        PrinterTextList printList = new PrinterTextList();
        PrinterTextList tmp = new PrinterTextList();

        // For BILL the header shows the total amount. Other types show the name, with a tighter
        // 7.5 budget when the return or cancel label takes space beside it.
        if (model.getType() == CustomerDisplaySendType.BILL) {
            tmp.add("合計");
            tmp.add(CommaUtil.withComma(model.getAmount()) + "円", 2);
        } else {
            String headerStr;
            if (model.getBillType() == PosBillType.RETURNED || model.getBillType() == PosBillType.CANCEL) {
                headerStr = convertHeader(model.getName(), 7.5f);
                tmp.add(headerStr);
                tmp.add(" " + model.getBillType().getText() + " ", 2);
            } else {
                headerStr = convertHeader(model.getName(), 10f);
                tmp.add(headerStr);
            }
        }

        printList.addPrintSideData(
                SunmiCustomerDisplayUtil.createData(tmp.getList(),128,0),
                0, 0);

        return printList.getList();
    }

    /**
     * Measures the name in width units: a character that encodes to two or more bytes counts 1,
     * any other counts 0.625. The first pass only decides whether the whole name fits. The second
     * pass counts the characters that fit within max minus 1, leaving room for "...". With max 10,
     * sixteen ASCII characters total exactly 10.0 and are kept whole. Twenty are cut to 14 (8.75
     * units), because a fifteenth would reach 9.375, which is over 9. Null or empty becomes "".
     */
    private String convertHeader(String name, float maxAlphaLength) {
        if (StringUtils.isEmpty(name)) {
            name = "";
        } else {
            char[] nameArray = name.toCharArray();
            int count = 0;
            float alphaLength = 0;
            boolean lengthOver = false;

            for (char data : nameArray) {
                // getBytes uses the platform default charset; under UTF-8, kana and kanji take
                // three bytes, so they count as full width.
                float length = String.valueOf(data).getBytes().length >= 2 ? 1f : 0.625f;

                if (alphaLength + length > maxAlphaLength) {
                    lengthOver = true;
                    break;
                } else {
                    alphaLength += length;
                }
            }

            if (lengthOver) {
                alphaLength = 0;
                for (char data : nameArray) {
                    alphaLength += String.valueOf(data).getBytes().length >= 2 ? 1f : 0.625f;

                    if (alphaLength > maxAlphaLength - 1f) {
                        break;
                    }
                    count++;
                }
                name = StringUtils.substring(name, 0, count) + "...";
            }
        }
        return name;
    }

    private List<PrinterText> createBody(CustomerDisplayModel model) {
        List<PrinterText> list = new ArrayList<>();

        // Any type not listed here leaves the empty list, so only the header reaches the display.
        switch (model.getType()) {
            case PRODUCT:
                list = createProduct(model);
                break;
            case BILL:
                list = createBill(model);
                break;
            case DISCOUNT:
            case SUBTOTAL_DISCOUNT:
            case SUBTOTAL_FRACTION_DISCOUNT:
            case POINT:
                list = createDiscount(model);
                break;
            case SUBTOTAL:
                list = createSubtotal(model);
                break;
        }

        return list;
    }

    /**
     * Builds two rows: the item count padded to four characters with its price, then the running
     * total. tmp is cleared and reused for the second row after the first has been added to
     * printList.
     */
    private List<PrinterText> createProduct(CustomerDisplayModel model) {
        PrinterTextList printList = new PrinterTextList();
        PrinterTextList tmp = new PrinterTextList();

        // 1列目の部分を作る
        tmp.add(StringUtils.leftPad(String.valueOf(model.getItemCount()),4) + "点");
        tmp.add(CommaUtil.withComma(model.getPrice()) + "円",2);

        printList.addPrintSideData(
                SunmiCustomerDisplayUtil.createData(tmp.getList(), 128, 0),
                0,
                14);

        // 2列目の部分を作る
        tmp.clear();
        tmp.add("　合計");
        tmp.add(CommaUtil.withComma(model.getAmount()) + "円",2);

        printList.addPrintSideData(
                SunmiCustomerDisplayUtil.createData(tmp.getList(),128,0),
                0,
                28);

        return printList.getList();
    }

    private List<PrinterText> createDiscount(CustomerDisplayModel model) {
        PrinterTextList printList = new PrinterTextList();
        PrinterTextList tmp = new PrinterTextList();

        // 1列目の部分を作る
        tmp.add("値引額");
        tmp.add(CommaUtil.withComma(model.getPrice()) + "円",2);

        printList.addPrintSideData(
                SunmiCustomerDisplayUtil.createData(tmp.getList(), 128, 0),
                0,
                14);

        // 2列目の部分を作る
        tmp.clear();
        tmp.add("　合計");
        tmp.add(CommaUtil.withComma(model.getAmount()) + "円",2);

        printList.addPrintSideData(
                SunmiCustomerDisplayUtil.createData(tmp.getList(),128,0),
                0,
                28);

        return printList.getList();
    }

    /**
     * The first row holds only two spaces, so the total row is the only content.
     */
    private List<PrinterText> createSubtotal(CustomerDisplayModel model) {
        PrinterTextList printList = new PrinterTextList();
        PrinterTextList tmp = new PrinterTextList();

        // 1列目の部分を作る
        tmp.add("  ");

        printList.addPrintSideData(
                SunmiCustomerDisplayUtil.createData(tmp.getList(), 128, 0),
                0,
                14);

        // 2列目の部分を作る
        tmp.clear();
        tmp.add("　合計");
        tmp.add(CommaUtil.withComma(model.getAmount()) + "円",2);

        printList.addPrintSideData(
                SunmiCustomerDisplayUtil.createData(tmp.getList(),128,0),
                0,
                28);

        return printList.getList();
    }

    private List<PrinterText> createBill(CustomerDisplayModel model) {
        PrinterTextList printList = new PrinterTextList();
        PrinterTextList tmp = new PrinterTextList();

        // 1列目の部分を作る
        tmp.add("お預り");
        tmp.add(CommaUtil.withComma(model.getPrice()) + "円",2);

        printList.addPrintSideData(
                SunmiCustomerDisplayUtil.createData(tmp.getList(), 128, 0),
                0,
                14);

        // 2列目の部分を作る

        // お釣り前の区分
        // 返品、「そのままキャンセル」の場合、表記の先頭に付加
        String keyword = "";
        if (model.getBillType() == PosBillType.RETURNED || model.getBillType() == PosBillType.CANCEL) {
            keyword = " " +  model.getBillType().getText() + " ";
        }

        tmp.clear();
        tmp.add(keyword + "お釣り");
        tmp.add(CommaUtil.withComma(model.getChange()) + "円",2);

        printList.addPrintSideData(
                SunmiCustomerDisplayUtil.createData(tmp.getList(),128,0),
                0,
                28);

        return printList.getList();
    }

    private void sendPicToLcd(Bitmap picData) {
        if (sunmiPrinterService == null) {
            return;
        }
        try {
            // The callback ignores the result, so a display failure is not reported; only a
            // RemoteException is logged.
            sunmiPrinterService.sendLCDBitmap(picData, new InnerLcdCallback() {
                @Override
                public void onRunResult(boolean isSuccess) {
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}

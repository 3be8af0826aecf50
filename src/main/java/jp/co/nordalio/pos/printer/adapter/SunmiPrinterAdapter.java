/*
 * Drives a Sunmi receipt printer by turning all output into bitmaps and sending them through the
 * SunmiPrintHelper singleton. Direct calls such as sendText, printBold and printSum queue
 * PrinterText rows in the shared printList field. Every call that prints something else first
 * renders any queued rows as one image, so paper order matches call order. sendCommands takes a
 * different path: it runs a command list through the private print method, which keeps its own row
 * buffer and can hold items between PAGE_BEGIN and PAGE_END to replay them with a page direction.
 * init binds the printer service, connect only checks that binding, and objClose releases it.
 */
package jp.co.nordalio.pos.printer.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.PrintType;
import jp.co.nordalio.pos.common.constant.TaxType;
import jp.co.nordalio.pos.common.util.BitmapUtil;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.model.InstoreCodeModel;
import jp.co.nordalio.pos.model.PaymentTypeModel;
import jp.co.nordalio.pos.model.PrintSideModel;
import jp.co.nordalio.pos.model.QRCodePrintModel;
import jp.co.nordalio.pos.model.ReceiptLogoModel;
import jp.co.nordalio.pos.model.ReducedTaxReceiptModel;
import jp.co.nordalio.pos.printer.PosPrinterException;
import jp.co.nordalio.pos.printer.PrinterAdapter;
import jp.co.nordalio.pos.printer.PrinterCutType;
import jp.co.nordalio.pos.printer.PrinterLineType;
import jp.co.nordalio.pos.printer.PrinterText;
import jp.co.nordalio.pos.printer.PrinterTextList;
import jp.co.nordalio.pos.printer.star.PrintContentStar;
import jp.co.nordalio.pos.printer.star.SunmiPrintHelper;
import jp.co.nordalio.pos.view.listener.ResultListener;

import org.apache.commons.lang3.StringUtils;

public class SunmiPrinterAdapter implements PrinterAdapter {

    /**
     * Set by init and connect; objClose hands the last stored activity back to the helper to
     * release the service.
     */
    private Activity activity;

    /**
     * Written by connect and close only; the isConnect() method below does not read it.
     */
    private boolean isConnect;

    private ResultListener listener;

    // codeid
    private String[] mStrings = {"CP437", "CP850", "CP860", "CP863", "CP865",
            "CP857", "CP737", "Windows-1252", "CP866", "CP852", "CP858",
            "CP874", "CP855", "CP862", "CP864", "GB18030", "BIG5",
            "KSC5601", "utf-8"};

    private boolean isReceiptMode = false;
    /**
     * One-shot flag set by setShiftedCentering; the next text element added by sendText or by
     * print's fallback branch takes it, and the flag is then cleared.
     */
    private boolean isShifted = false;

    /**
     * Turned on by a PAGE_BEGIN command in print; while it is set, every command except PAGE_END
     * is stored instead of executed.
     */
    private boolean isPageMode = false;
    /**
     * Shift variant handed to the next text element in print's fallback branch: 1, 2 or 3
     * depending on which shift-centering command came last. sendText always applies 1.
     */
    private int shiftNumber = 0;

    /**
     * Pending rows for the direct-call methods; each output method renders and clears it before
     * printing its own content.
     */
    List<PrinterText> printList = new ArrayList<PrinterText>();

    @Override
    public void init(PosActivity activity) {
        this.activity = activity;

        // Must run before connect, which only asks the helper whether the service is already
        // bound.
        SunmiPrintHelper.getInstance().initSunmiPrinterService(activity);
    }


    @Override
    public boolean connect(Activity activity) throws PosPrinterException {
        this.activity = activity;

        // When the helper reports no connection the flag is reset and the caller gets an exception
        // instead of false.
        if (!SunmiPrintHelper.getInstance().isConnect()) {
            isConnect = false;
            throw new PosPrinterException();
        }
        isConnect = true;

        return true;
    }

    /**
     * 印字データを画像にして出力する
     *
     * @param text
     * @throws PosPrinterException
     */
    @Override
    public void sendCommands(List<PrinterText> text) throws PosPrinterException {
        // Local buffer threaded through every print call, so text from consecutive commands joins
        // into one row until a command flushes it.
        List<PrinterText> rowData = new ArrayList<PrinterText>();
        for (PrinterText txt : text) {
            print(rowData, txt, 0);
        }

        // Renders text left over after the last command; without this, trailing text with no
        // NEW_LINE or FLUSH after it would be dropped.
        if (!rowData.isEmpty()) {
            this.printImage(PrintContentStar.createPrintRowData(rowData, 0), false);
        }

    }

    @Override
    public void cut(PrinterCutType cutType) throws PosPrinterException {
        // The cut type does not choose a different path: pending rows are flushed, a one-row feed
        // is rendered, and the helper feeds the paper.
        if (!printList.isEmpty()) {
            this.printImage(PrintContentStar.createPrintRowData(printList), false);
            printList.clear();
        }

        this.printImage(PrintContentStar.createPrintRowData(new PrinterText(1)), false);
        SunmiPrintHelper.getInstance().feedPaper();
    }

    /**
     * Dispatches one command by type. Most branches flush the rows already in testResult before
     * printing their own content, so output keeps command order. pageDirection is only passed
     * through to the row renderer and is non-zero only during a page replay.
     */
    private void print(List<PrinterText> testResult, PrinterText txt, int pageDirection) throws PosPrinterException {

        // The drawer is opened only through openDrawer(), never from a command list.
        if (txt.getType() == PrintType.OPEN_DRAWER) {
            // ドロワー開放は対象外
        } else if (isPageMode && txt.getType() != PrintType.PAGE_END) {
            testResult.add(txt);
        } else if (txt.getType() == PrintType.NEW_LINE) {
            if (!testResult.isEmpty()) {
                this.printImage(PrintContentStar.createPrintRowData(testResult, pageDirection), false);
                testResult.clear();
            } else {
                this.printImage(PrintContentStar.createPrintRowData(txt, pageDirection), false);
            }
        } else if (txt.getType() == PrintType.FEED) {
            if (!testResult.isEmpty()) {
                this.printImage(PrintContentStar.createPrintRowData(testResult, pageDirection), false);
                testResult.clear();
            }
            // Prints one blank row per feed count; a count of zero or less prints nothing.
            for (int i = 1; i <= txt.getFeed(); i++) {
                this.printImage(PrintContentStar.createPrintRowData(txt, pageDirection), false);
            }
        } else if (txt.getType() == PrintType.JUSTIFY) { // 左寄せ、中央、右寄せ
            if (!testResult.isEmpty()) {
                this.printImage(PrintContentStar.createPrintRowData(testResult, pageDirection), false);
                testResult.clear();
            }
            testResult.add(txt);
        } else if (txt.getType() == PrintType.LINE) {
            if (!testResult.isEmpty()) {
                this.printImage(PrintContentStar.createPrintRowData(testResult, pageDirection), false);
                testResult.clear();
            }
            String value = txt.getText();
            char[] chars = value.toCharArray();

            // Both branches break, so only the first character is examined. If it encodes to two
            // or more bytes in the default charset it is repeated 30 times, otherwise 72. "-"
            // gives 72 dashes, and an empty string leaves cnt at 0, giving an empty row.
            int cnt = 0;
            for (char c : chars) {
                if (String.valueOf(c).getBytes().length >= 2) {
                    cnt = 30;
                    break;
                } else {
                    cnt = 72;
                    break;
                }
            }
            // The repeated rule is buffered like plain text rather than printed at once, so it is
            // rendered with the next flush.
            testResult.add(new PrinterText(StringUtils.repeat(value, cnt)));
        } else if (txt.getType() == PrintType.SINGLE_LINE) {
            if (!testResult.isEmpty()) {
                this.printImage(PrintContentStar.createPrintRowData(testResult, pageDirection), false);
                testResult.clear();
            }
            // Uses the same 576 width as sendText's wrapping and the QR canvases.
            this.printImage(PrintContentStar.createLine(576), false);
        } else if (txt.getType() == PrintType.DOUBLE_LINE) {
            if (!testResult.isEmpty()) {
                this.printImage(PrintContentStar.createPrintRowData(testResult, pageDirection), false);
                testResult.clear();
            }
            this.printImage(PrintContentStar.createDoubleLine(576), false);
        } else if (txt.getType() == PrintType.DASHED_LINE) {
            if (!testResult.isEmpty()) {
                this.printImage(PrintContentStar.createPrintRowData(testResult, pageDirection), false);
                testResult.clear();
            }
            this.printImage(PrintContentStar.createPrintRowData(txt, pageDirection), false);
        } else if (txt.getType() == PrintType.IMAGE) {
            if (!testResult.isEmpty()) {
                this.printImage(PrintContentStar.createPrintRowData(testResult, pageDirection), false);
                testResult.clear();
            }

            Bitmap bitmap = txt.getBitmap();

            this.printImage(bitmap, false);
        } else if (txt.getType() == PrintType.BARCODE) {
            if (!testResult.isEmpty()) {
                this.printImage(PrintContentStar.createPrintRowData(testResult, pageDirection), false);
                testResult.clear();
            }

            // The barcode goes straight to the helper, using the same fixed arguments as barcode()
            // and the REVENUE branch.
            SunmiPrintHelper.getInstance().printBarCode(txt.getText(), 5, 80, 2, 2);
        } else if (txt.getType() == PrintType.CUT) {
            if (!testResult.isEmpty()) {
                this.printImage(PrintContentStar.createPrintRowData(testResult, pageDirection), false);
                testResult.clear();
            }

            // Does the same as cut(): a one-row feed followed by a paper feed.
            this.printImage(PrintContentStar.createPrintRowData(new PrinterText(1), pageDirection), false);
            SunmiPrintHelper.getInstance().feedPaper();
        } else if (txt.getType() == PrintType.PAGE_INIT ||
                txt.getType() == PrintType.BEGIN_PAGE_MODE ||
                txt.getType() == PrintType.END_PAGE_MODE ||
                txt.getType() == PrintType.PAGE_REFRESH) {
            // NOP
        } else if (txt.getType() == PrintType.FLUSH) {
            // Behaves like NEW_LINE: it flushes pending rows, or prints the FLUSH element as a row
            // when nothing is pending.
            if (!testResult.isEmpty()) {
                this.printImage(PrintContentStar.createPrintRowData(testResult, pageDirection), false);
                testResult.clear();
            } else {
                this.printImage(PrintContentStar.createPrintRowData(txt, pageDirection), false);
            }
        } else if (txt.getType() == PrintType.SHIFT_CENTERING) {
            // Only records the shift; it is applied when the next text element reaches the
            // fallback branch.
            setShiftedCentering();
            shiftNumber = 1;
        } else if (txt.getType() == PrintType.KITCHEN_PRINT_SHIFT_CENTERING) {
            setShiftedCentering();
            shiftNumber = 2;
        } else if (txt.getType() == PrintType.KITCHEN_PRINT_PRODUCT_NAME_SHIFT_CENTERING) {
            setShiftedCentering();
            shiftNumber = 3;
        } else if (txt.getType() == PrintType.PAGE_BEGIN) {
            // Flushes first so earlier rows print normally, then later items collect in the same
            // testResult list.
            if (!testResult.isEmpty()) {
                this.printImage(PrintContentStar.createPrintRowData(testResult, pageDirection), false);
                testResult.clear();
            }
            isPageMode = true;
        } else if (txt.getType() == PrintType.PAGE_END) {
            // Replays the held items. The last PAGE_DIRECTION element sets the direction.
            // Direction 2 reverses the items, so A, B, C print as C, B, A. Each item then goes
            // through print again with a fresh buffer; because isPageMode is now false, each one
            // is executed.
            if (isPageMode) {
                isPageMode = false;
                int direction = 0;

                Iterator<PrinterText> iterator = testResult.iterator();
                while (iterator.hasNext()) {
                    PrinterText pt = iterator.next();
                    if (pt.getType() == PrintType.PAGE_DIRECTION) {
                        direction = pt.getPos();
                    }

                    if (pt.getType() == PrintType.PAGE_END) {
                        iterator.remove();
                    }
                }

                if (direction == 2) {
                    Collections.reverse(testResult);
                }

                List<PrinterText> list = new ArrayList<PrinterText>();
                for (PrinterText pt : testResult) {
                    print(list, pt, direction);
                }
                if (!list.isEmpty()) {
                    this.printImage(PrintContentStar.createPrintRowData(list, direction), false);
                }
                testResult.clear();
            }
            // Also clears page mode when PAGE_END arrives outside page mode, where it has no other
            // effect.
            isPageMode = false;
        } else if (txt.getType() == PrintType.POSITION
                || txt.getType() == PrintType.PAGE_DIRECTION
                || txt.getType() == PrintType.PAGE_AREA
                || txt.getType() == PrintType.PAGE_POSITION
                || txt.getType() == PrintType.TEXT_SIZE
                ) {
            // NOP
        } else if (txt.getType() == PrintType.REVENUE) {
            if (!testResult.isEmpty()) {
                this.printImage(PrintContentStar.createPrintRowData(testResult, pageDirection), false);
                testResult.clear();
            }

            Bitmap bitmap = txt.getBitmap();
            this.printImage(PrintContentStar.createBitmapData(bitmap, 2), false);

            SunmiPrintHelper.getInstance().printBarCode(txt.getText(), 5, 80, 2, 2);
        } else {
            // Any type not listed above, such as plain or bold text, is queued. A pending shift is
            // stamped on this element only.
            if (this.isShifted) {
                txt.setIsShift(shiftNumber);
                this.isShifted = false;
            }

            // データを溜める
            testResult.add(txt);
        }

    }

    @Override
    public void feed(int ufCount) throws PosPrinterException {
        // Unlike the FEED command, this renders a single row built from ufCount rather than one
        // blank row per count.
        if (!printList.isEmpty()) {
            this.printImage(PrintContentStar.createPrintRowData(printList, 0), false);
            printList.clear();
        }
        this.printImage(PrintContentStar.createPrintRowData(new PrinterText(ufCount), 0), false);
    }

    @Override
    public void sendText(String otherText, int pos, int fontSize)
            throws PosPrinterException {
        // Passes fontSize as the font too; the four-argument overload does not read its font
        // parameter.
        this.sendText(otherText, pos, fontSize, fontSize);
    }

    @Override
    public void sendText(String otherText, int pos, int fontSize, int font)
            throws PosPrinterException {
        // convertFeed splits the text for the 576 width. Sizes 0 and 1 use the plain constructor;
        // larger sizes become TEXT elements scaled by fontSize in both directions. Every piece
        // except the last is flushed through newLine, so the last stays pending and can share a
        // row with later text. With three pieces, the first two print and the third waits.
        List<String> dispList = PrintContentStar.convertFeed(otherText, 576);
        for (int i = 0; i < dispList.size(); i++) {
            PrinterText txt;
            if (fontSize != 0 && fontSize != 1) {
                txt = new PrinterText(PrintType.TEXT, dispList.get(i), pos, 0, fontSize, fontSize);
            } else {
                txt = new PrinterText(dispList.get(i), pos, 0, 0);
            }
            if (this.isShifted) {
                txt.setIsShift(1);
            }
            printList.add(txt);
            // 複数行に分かれた場合は最終行以外で改行する
            if (dispList.size() > 1 && i < dispList.size() - 1) {
                this.newLine();
            }
        }
        // Unlike print's fallback branch, the shift is applied to every wrapped piece and cleared
        // only after the loop.
        if (this.isShifted) {
            this.isShifted = false;
        }
    }

    @Override
    public void pageInitialization() throws PosPrinterException {
        newLine();
    }

    @Override
    public void newLine() throws PosPrinterException {
        // With nothing pending, a NEW_LINE element is rendered so a blank row still appears.
        if (!printList.isEmpty()) {
            this.printImage(PrintContentStar.createPrintRowData(printList, 0), false);
            printList.clear();
        } else {
            this.printImage(PrintContentStar.createPrintRowData(new PrinterText(PrintType.NEW_LINE), 0), false);
        }
    }

    @Override
    public void newLine(int num) throws PosPrinterException {
        // Flushing pending text does not count toward num: pending text with num 2 gives the text
        // row plus two blank rows.
        if (!printList.isEmpty()) {
            this.printImage(PrintContentStar.createPrintRowData(printList, 0), false);
            printList.clear();
        }
        for (int i = 1; i <= num; i++) {
            this.printImage(PrintContentStar.createPrintRowData(new PrinterText(PrintType.NEW_LINE), 0), false);
        }
    }

    @Override
    public void printLine(PrinterLineType lineType) throws PosPrinterException {
        // Only the two listed line types print anything; for any other type the pending rows stay
        // queued.
        if (lineType == PrinterLineType.SINGLE_LINE) {
            if (!printList.isEmpty()) {
                this.printImage(PrintContentStar.createPrintRowData(printList), false);
                printList.clear();
            }
            this.printImage(PrintContentStar.createLine(576), false);
        }
        if (lineType == PrinterLineType.DOUBLE_LINE) {
            if (!printList.isEmpty()) {
                this.printImage(PrintContentStar.createPrintRowData(printList), false);
                printList.clear();
            }
            this.printImage(PrintContentStar.createDoubleLine(576), false);
        }
    }

    @Override
    public void printImage(Bitmap bitmap) throws PosPrinterException {
        if (!printList.isEmpty()) {
            this.printImage(PrintContentStar.createPrintRowData(printList), false);
            printList.clear();
        }

        this.printImage(bitmap, false);
    }

    @Override
    public void printImage(Bitmap bitmap, int pos) throws PosPrinterException {
        if (!printList.isEmpty()) {
            this.printImage(PrintContentStar.createPrintRowData(printList), false);
            printList.clear();
        }

        this.printImage(PrintContentStar.createBitmapData(bitmap, pos), false);
    }

    @Override
    public void printImage(Bitmap bitmap, boolean fit) throws PosPrinterException {
        SunmiPrintHelper.getInstance().printBitmap(bitmap);
    }

    @Override
    public void printImage(ReceiptLogoModel image) throws PosPrinterException {
    }

    /**
     * Lays out a side receipt as absolutely positioned items in a local list that shadows the
     * field. The list is rendered into one image with direction 1 and followed by a one-row feed.
     * Rows already queued in the field are not flushed here.
     */
    @Override
    public void printSide(PrintSideModel model) throws PosPrinterException {
        PrinterTextList printList = new PrinterTextList();
        PrinterTextList tmp = new PrinterTextList();

        printList.addPrintSideData("領収書", 0, 570, 0, 0, 2, 2);
        printList.addPrintSideData("No." + model.getReceiptNo() + StringUtils.repeat(" ", 9), 745, 570);

        // 宛先部分印字
        printList.addPrintSideData(750, 545, 345);
        printList.addPrintSideData("様", 490, 455);
        printList.addPrintSideData(0, 430, 540);

        // 領収書片名枠部分
        printList.addPrintSideData("金額", 0, 355);
        printList.addPrintSideData("￥" + CommaUtil.withComma(model.getTotal()) + "-", 290, 385, 0, 0, 2, 2);

        printList.addPrintSideData(0, 330, 850);

        printList.addPrintSideData("但", 0, 295);
        printList.addPrintSideData(0, 270, 850);
        // The first eight characters of the receipt number are parsed as yyyyMMdd. One is added to
        // the month because Calendar.MONTH starts at zero; month and day are padded to two
        // characters with spaces.
        Calendar c = DateUtil.toCalendar(StringUtils.substring(model.getReceiptNo(), 0, 8), DateUtil.Format.FORMAT_YYYYMMDD);

        printList.addPrintSideData(c.get(Calendar.YEAR) + "年　　" + StringUtils.leftPad(String.valueOf(c.get(Calendar.MONTH) + 1), 2) + "月　　" + StringUtils.leftPad(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), 2) + "日　　上記正に領収いたしました", 120, 260);

        // 支払方法部分印字
        int x = 760;
        // Payment lines stack down from y 260 in steps of 35, so three payments sit at 260, 225
        // and 190. An empty payment name falls back to the type name.
        int outputPosition = 260;

        for (PaymentTypeModel m : model.getPaymentList()) {
            printList.addPrintSideData("内　" + (StringUtils.isEmpty(m.getPaymentName()) ? m.getPaymentTypeName() : m.getPaymentName()) + " ￥" + CommaUtil.withComma(m.getAmount()), x, outputPosition);
            outputPosition -= 35;
        }

        // 内訳
        outputPosition = 210;
        tmp.add("内訳");
        tmp.add("￥" + CommaUtil.withComma(model.getTotal()) + "- ", 2);
        printList.addPrintSideData(PrintContentStar.createData(tmp.getList(), 290, 0), 0, outputPosition);
        printList.addPrintSideData(0, 185, 305);

        // 税抜金額
        outputPosition -= 35;
        // Parsed with Integer.parseInt, so total and tax must be plain digit strings: "1100" and
        // "100" give 1000. The credit row below parses through CommaUtil.intValue instead.
        int withoutTax = Integer.parseInt(model.getTotal()) - Integer.parseInt(model.getTax());
        tmp.clear();
        tmp.add("税抜金額");
        tmp.add("￥" + CommaUtil.withComma(withoutTax) + "- ", 2);
        printList.addPrintSideData(PrintContentStar.createData(tmp.getList(), 290, 0), 0, outputPosition);
        printList.addPrintSideData(0, 150, 305);

        // 消費税額
        outputPosition -= 35;
        tmp.clear();
        tmp.add("消費税額");
        tmp.add("￥" + CommaUtil.withComma(model.getTax()) + "- ", 2);
        printList.addPrintSideData(PrintContentStar.createData(tmp.getList(), 290, 0), 0, outputPosition);
        printList.addPrintSideData(0, 115, 305);

        // 現金
        outputPosition -= 35;
        tmp.clear();
        tmp.add("現金等");
        tmp.add("￥" + CommaUtil.withComma(model.getSecuritiesAmount()) + "- ", 2);
        printList.addPrintSideData(PrintContentStar.createData(tmp.getList(), 290, 0), 0, 70);
        printList.addPrintSideData(0, 45, 305);

        // クレジット
        String out = String.valueOf(CommaUtil.intValue(model.getTotal())
                - CommaUtil.intValue(model.getSecuritiesAmount()));
        tmp.clear();
        tmp.add("クレジット等");
        tmp.add("￥" + CommaUtil.withComma(out) + "- ", 2);
        printList.addPrintSideData(PrintContentStar.createData(tmp.getList(), 290, 0), 0, 35);
        printList.addPrintSideData(0, 0, 305);

        // 軽減税率
        outputPosition = 210;
        if (!model.getReducedTaxList().isEmpty()) {
            tmp.clear();
            tmp.add("対象金額");
            printList.addPrintSideData(PrintContentStar.createData(tmp.getList(), 290, 0), 350, outputPosition);
            printList.addPrintSideData(350, 185, 305);
            outputPosition -= 35;

            // -- 税込 --
            for (ReducedTaxReceiptModel m : model.getReducedTaxList()) {
                // Rows with zero sales or a zero rate are skipped here; zero-rate rows are handled
                // by the tax-free loop.
                if (m.getSalesInTax() != 0 && m.getTaxRate() != 0) {
                    int intValue = m.getTaxRate();
                    long salesInTax = m.getSalesInTax();
                    // The amount printed is the sales figure plus its tax part.
                    printSideReduced(printList, outputPosition, intValue, salesInTax + m.getInTax(), TaxType.IN_TAX);
                    outputPosition -= 35;
                }
            }

            // -- 税抜 --
            for (ReducedTaxReceiptModel m : model.getReducedTaxList()) {
                if (m.getSalesOutTax() != 0 && m.getTaxRate() != 0) {
                    int intValue = m.getTaxRate();
                    long salesOutTax = m.getSalesOutTax();
                    printSideReduced(printList, outputPosition, intValue, salesOutTax + m.getOutTax().intValue(), TaxType.OUT_TAX);
                    outputPosition -= 35;
                }
            }

            // -- 非課税 --
            for (ReducedTaxReceiptModel m : model.getReducedTaxList()) {
                if (m.getTaxRate() == 0) {
                    printSideReduced(printList, outputPosition, m.getTaxRate(), m.getTotalPrice(), TaxType.TAX_FREE);
                    outputPosition -= 35;
                }
            }
        }

        // 店舗情報
        outputPosition = 200;
        x = 700;

        String shopName = model.getShopReceiptDispName1();
        printList.addPrintSideData(shopName, x, outputPosition);
        outputPosition -= 30;

        if (model.getShopReceiptDispName2() != null) {
            printList.addPrintSideData(model.getShopReceiptDispName2(), x, outputPosition);
            outputPosition -= 30;
        }

        if (StringUtils.isNotEmpty(model.getZipcode())) {
            String zipCode = model.getZipcode();
            StringBuilder address = new StringBuilder();
            // A zip code of a single half-width or full-width space is printed alone, without the
            // postal mark or the first address line.
            if (StringUtils.equals(zipCode, " ") || StringUtils.equals(zipCode, "　")) {
                address.append(zipCode);
            } else {
                address.append("〒").append(zipCode);
                if (model.getAddress1() != null) {
                    address.append("　").append(model.getAddress1());
                }
            }
            printList.addPrintSideData(address.toString(), x, outputPosition);
            outputPosition -= 30;
        }

        String address2 = model.getAddress2();
        // address2 must not be null. It is printed in chunks of 20 characters: the first 20, then
        // the whole remainder on one more line.
        if (!address2.equals("")) {
            printList.addPrintSideData(StringUtils.mid(address2, 0, 20), x, outputPosition);
            outputPosition -= 30;
            if (address2.length() > 20) {
                printList.addPrintSideData(StringUtils.mid(address2, 20, address2.length()), x, outputPosition);
                outputPosition -= 30;
            }
        }

        printList.addPrintSideData("TEL " + model.getTel(), x, outputPosition);

        // 収入印紙画像
        if (model.getRevenueStampImg() != null) {
            // Both stamp images go to fixed positions on the right of the layout, independent of
            // the text positions.
            printList.addPrintSideData(model.getRevenueStampImg(), 890, 470);
        }

        // スタンプ画像
        if (model.getStampImg() != null) {
            printList.addPrintSideData(model.getStampImg(), 1000, 260);
        }

        this.printImage(PrintContentStar.createPrintAreaData(printList.getList(), 1), false);

        this.printImage(PrintContentStar.createPrintRowData(new PrinterText(1), 0), false);
    }

    /**
     * Builds the label from the type description and the rate padded to two characters, so a rate
     * of 8 gives " 8%" after the description. Rate 0 gets the tax-free label. The rule is drawn 25
     * below the row.
     */
    private void printSideReduced(PrinterTextList printList, int outputPosition, int taxRate, long price, TaxType type) {
        PrinterTextList tmp = new PrinterTextList();
        String label;
        if (taxRate != 0)
            label = type.getDescription() + StringUtils.leftPad(String.valueOf(taxRate), 2) + "%"; // 税込8%
        else
            label = "免税・非課税";

        tmp.add(label);
        tmp.add("￥" + CommaUtil.withComma(price) + "-", 2);
        printList.addPrintSideData(PrintContentStar.createData(tmp.getList(), 290, 0), 350, outputPosition);
        printList.addPrintSideData(350, outputPosition - 25, 305);
    }

    @Override
    public void openDrawer() throws PosPrinterException {
        // Opens the drawer through the helper at once, without flushing queued rows.
        SunmiPrintHelper.getInstance().openDrawer();
    }

    @Override
    public void close() throws PosPrinterException {
        // Only resets the flag; the service stays bound until objClose.
        isConnect = false;
    }

    @Override
    public boolean isConnect() throws PosPrinterException {
        // Returns true whatever the field holds.
        return true;
    }

    @Override
    public void setShiftedCentering() {
        this.isShifted = true;
    }

    @Override
    public void beginPageMode() throws PosPrinterException {
        // Flushes queued rows and marks receipt mode. Text added afterwards stays in printList
        // until endPageMode replays it, although newLine and similar calls still print right away.
        if (!printList.isEmpty()) {
            this.printImage(PrintContentStar.createPrintRowData(printList), false);
            printList.clear();
        }
        isReceiptMode = true;
    }

    @Override
    public void printSum(String otherText) {
        // Appends a bold row at position 2 and size 1 by 1, without flushing.
        printList.add(new PrinterText(PrintType.BOLD, otherText, 2, 0, 1, 1));
    }

    /**
     * Runs the same replay as the PAGE_END command, but on printList: the last PAGE_DIRECTION sets
     * the direction, and direction 2 reverses the order. Each item then goes through print with a
     * fresh buffer, so only content still queued at this point is affected.
     */
    @Override
    public void endPageMode() throws PosPrinterException {
        int direction = 0;

        Iterator<PrinterText> iterator = printList.iterator();
        while (iterator.hasNext()) {
            PrinterText pt = iterator.next();
            if (pt.getType() == PrintType.PAGE_DIRECTION) {
                direction = pt.getPos();
            }

            if (pt.getType() == PrintType.PAGE_END) {
                iterator.remove();
            }
        }

        if (direction == 2) {
            Collections.reverse(printList);
        }

        List<PrinterText> list = new ArrayList<PrinterText>();
        for (PrinterText pt : printList) {
            print(list, pt, direction);
        }
        if (!list.isEmpty()) {
            this.printImage(PrintContentStar.createPrintRowData(list, direction), false);
        }

        printList.clear();

        isReceiptMode = false;
    }

    @Override
    public void pageModeRefresh() throws PosPrinterException {
    }

    @Override
    public void newLineAndFlush() throws PosPrinterException {
        // Same as newLine, except that the blank row is rendered from a FLUSH element.
        if (!printList.isEmpty()) {
            this.printImage(PrintContentStar.createPrintRowData(printList, 0), false);
            printList.clear();
        } else {
            this.printImage(PrintContentStar.createPrintRowData(new PrinterText(PrintType.FLUSH), 0), false);
        }
    }


    @Override
    public void setIpAdress(String ipAdress) {
    }

    @Override
    public void printStamp(Bitmap bitmap, int x, int y,
                           List<PrinterText> extra) throws PosPrinterException {

        // The extra lines are stacked from y 0, each moving the next one down by fontSize times
        // 30: sizes 1 then 2 put lines at 0 and 30, and a third at 90. The stamp bitmap must not
        // be null because its width sets its x offset.
        PrinterTextList printList = new PrinterTextList();
        PrinterTextList tmp = new PrinterTextList();

        // Flushes any queued rows so the stamp image prints after them; endPageMode then finds
        // nothing else to replay.
        this.beginPageMode();

        if (extra != null) {
            int height = 0;
            for (PrinterText text : extra) {
                tmp.clear();
                tmp.add(text.getText(), text.getPos(), 0);

                printList.addPrintSideData(PrintContentStar.createData(tmp
                                .getList(), 576,
                        0), 0, height);

                int fontSize = text.getFontSize();
                height = height + fontSize * 30;
            }
        }

        printList.add(new PrinterText(bitmap, bitmap.getWidth() + x, y));

        this.printImage(PrintContentStar.createPrintAreaData(printList.getList(), 0), false);

        this.endPageMode();
    }

    @Override
    public void printBold(String text, int pos, int fontSize) throws PosPrinterException {
        // The fontSize argument is not read; bold text is always queued at size 1 by 1.
        printList.add(new PrinterText(PrintType.BOLD, text, pos, 0, 1, 1));
    }

    @Override
    public void printQRCode(List<QRCodePrintModel> list) throws PosPrinterException {

        // Each left/right pair is drawn on a 576 by 187 canvas whose left half is 273 wide. For a
        // 170-pixel code the left x is 103 - 51 - 10 = 42 and the right x is 546 - 170 - 51 = 325.
        int max = 546;

        int i = max / 2;
        for (QRCodePrintModel m : list) {
            Bitmap newBitmap = Bitmap.createBitmap(576, 187, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(newBitmap);
            c.drawColor(Color.WHITE);

            String leftLine1 = "";
            String leftLine2 = "";
            String leftLine3 = "";
            String rightLine1 = "";
            String rightLine2 = "";
            String rightLine3 = "";

            if (m.getLeft() != null) {
                InstoreCodeModel model = m.getLeft();
                int idx = 0;
                // Only the first three entries of lines are used; any further entries are ignored.
                for (String str : model.lines) {
                    switch (idx) {
                        case 0:
                            leftLine1 = str;
                            break;
                        case 1:
                            leftLine2 = str;
                            break;
                        case 2:
                            leftLine3 = str;
                            break;
                        default:
                            break;
                    }
                    idx++;
                }

                Bitmap bitmap = BitmapUtil.createQRCode(model.url, 170);
                int x = 273 - bitmap.getWidth() - (273 - bitmap.getWidth()) / 2 - 10;
                c.drawBitmap(bitmap, x, 0, null);
            }

            if (m.getRight() != null) {
                InstoreCodeModel model = m.getRight();
                int idx = 0;
                for (String str : model.lines) {
                    switch (idx) {
                        case 0:
                            rightLine1 = str;
                            break;
                        case 1:
                            rightLine2 = str;
                            break;
                        case 2:
                            rightLine3 = str;
                            break;
                        default:
                            break;
                    }
                    idx++;
                }

                Bitmap bitmap = BitmapUtil.createQRCode(model.url, 170);
                int x = max - bitmap.getWidth() - (273 - bitmap.getWidth()) / 2;
                c.drawBitmap(bitmap, x, 0, null);

            }

            // The three caption rows print before the QR canvas, so the text appears above the
            // codes. Any failure is rethrown as a PosPrinterException.
            try {
                printQRMessage(leftLine1, rightLine1);
                printQRMessage(leftLine2, rightLine2);
                printQRMessage(leftLine3, rightLine3);

                this.printImage(newBitmap);

                this.newLine();
            } catch (Exception e) {
                e.printStackTrace();
                throw new PosPrinterException("printImage NG.");
            }
        }
    }

    /**
     * Each non-empty side is shortened and rendered into a 288-wide half, and the two halves are
     * combined on one 576-wide canvas. The canvas height comes from the left image when there is
     * one. When both sides are empty nothing is printed.
     */
    private void printQRMessage(String left, String right) throws PosPrinterException {
        Bitmap leftImage = null;
        Bitmap rightImage = null;

        if (StringUtils.isNotEmpty(left)) {
            PrinterTextList textList = new PrinterTextList();
            String text = substring(left, 11);
            System.out.println("aaaaaaa:" + text);
            textList.add(text, 1);

            leftImage = PrintContentStar.createData(textList.getList(), 288, 0);
        }

        if (StringUtils.isNotEmpty(right)) {
            PrinterTextList textList = new PrinterTextList();
            String text = substring(right, 11);
            System.out.println("aaaaaaa:" + text);
            textList.add(text, 1);

            rightImage = PrintContentStar.createData(textList.getList(), 288, 0);
        }

        if (leftImage != null || rightImage != null) {
            Bitmap newBitmap = Bitmap.createBitmap(576, leftImage != null ? leftImage.getHeight() : rightImage.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(newBitmap);
            c.drawColor(Color.WHITE);
            if (leftImage != null) {
                c.drawBitmap(leftImage, 0, 0, null);
            }
            if (rightImage != null) {
                c.drawBitmap(rightImage, 288, 0, null);
            }

            this.printImage(newBitmap);
        }
    }

    /**
     * Limits text to len*2 Shift_JIS bytes. A character that would push the total past LEN-2 ends
     * the text with "...", unless it is the last character, which is always kept. With len 11,
     * eleven full-width characters (22 bytes) print whole, but a twelfth forces a cut after ten
     * characters plus "...".
     */
    private String substring(String text, int len) {
        final int LEN = len * 2;
        int amount = 0;
        StringBuilder sb = new StringBuilder();

        int cnt = 1;
        for (char c : text.toCharArray()) {
            int length = String.valueOf(c).getBytes(Charset.forName("Shift_JIS")).length;
            if (LEN - 2 < (amount + length) && cnt != text.toCharArray().length) {
                return sb.toString() + "...";
            }
            sb.append(c);
            cnt++;
            amount = amount + length;
        }

        return sb.toString();
    }

    @Override
    public void objClose() throws PosPrinterException {
        // Requires init or connect to have stored the activity first.
        SunmiPrintHelper.getInstance().deInitSunmiPrinterService(activity);
    }

    @Override
    public void printRevenueStamp(Bitmap bitmap, String receiptNo) throws PosPrinterException {
        // Flushes queued rows, then prints the bitmap at position 2; the receipt number is not
        // printed by this method.
        if (!printList.isEmpty()) {
            this.printImage(PrintContentStar.createPrintRowData(printList), false);
            printList.clear();
        }

        this.printImage(PrintContentStar.createBitmapData(bitmap, 2), false);
    }

    @Override
    public void beginTransaction() {
    }

    @Override
    public void endTransaction() {
    }

    @Override
    public void setPrintArea() {
    }

    @Override
    public void barcode(String receiptNo) throws PosPrinterException {
        // Flushes queued rows so the barcode comes after them, then prints it through the helper
        // with the same fixed arguments as the command path.
        if (!printList.isEmpty()) {
            this.printImage(PrintContentStar.createPrintRowData(printList), false);
            printList.clear();
        }

        SunmiPrintHelper.getInstance().printBarCode(receiptNo, 5, 80, 2, 2);
    }
}

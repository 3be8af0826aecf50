/*
 * Drives a receipt printer through the ePOS `Builder`/`Print` API. Most methods only append
 * commands to the shared `builder`. Only `cut`, `openDrawer` and a single-line `printLine` call
 * `sendData`, which sends everything queued since the last send and then resets the buffer.
 * `connect` must run first because it creates `builder`, loads the send timeout from the `MConfig`
 * table and opens the printer once. `objClose` closes the printer. The receipt side sheet
 * (`printSide`) and QR-code rows are laid out with fixed dot coordinates on a 576-dot-wide page.
 */
package jp.co.nordalio.pos.printer.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.epson.eposprint.Builder;
import com.epson.eposprint.EposException;
import com.epson.eposprint.Print;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.TaxType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.util.BitmapUtil;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.entity.MConfig;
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

import org.apache.commons.lang3.StringUtils;

public class EpsonPrinterAdapter implements PrinterAdapter {
    /**
     * Created in the constructor and reused across connects; `closePrinter` is called on it
     * whenever a send or open fails.
     */
    protected Print epsPrinter = null;
    /**
     * Replaced by a new instance on every `connect`, so commands queued but not yet sent are
     * dropped by a reconnect. Any method that uses it throws `NullPointerException` if `connect`
     * has not run.
     */
    Builder builder;
    protected boolean isReceiptMode = false;
    /**
     * Read only by `newLine(int)`, where it is compared against a 1000-dot threshold.
     */
    protected int verticalPosition = 0;
    /**
     * Timeout passed to every `sendData` call; `setTimeOut` replaces this default with the
     * configured value when one exists and is not "0".
     */
    protected int printerTimeOut = 10000;
    /**
     * One-shot flag set by `setShiftedCentering` and cleared by the next centered `sendText`, so
     * it affects exactly one line.
     */
    private boolean isShifted = false;
    /**
     * Keeps `connect` from reopening an already open printer. It is cleared whenever
     * `closePrinter` is called, so the next `connect` opens it again.
     */
    private boolean isConnected = false;

    /**
     * May carry a "BT:" prefix, which `connect` strips before opening.
     */
    private String ipAdress;

    public EpsonPrinterAdapter() {
        // The field initializer has just set `epsPrinter` to null, so this branch runs for every
        // new adapter.
        if (epsPrinter == null) {
            epsPrinter = new Print();
        }
    }

    @Override
    public void init(PosActivity activity) {
    }

    @Override
    public boolean connect(Activity activity) throws PosPrinterException {
        // Runs before the builder is made, so the timeout read from the database applies to every
        // send in this session.
        setTimeOut(activity);
        try {
            // Each connect starts a fresh command buffer. The text-language command added right
            // after it must head every buffer, which is why each send re-adds it after clearing.
            builder = new Builder("TM-T20II", 1,
                    activity.getApplicationContext());

            builder.clearCommandBuffer();

            /*
             * 文字のエンコード方式を入力します。
             */
            builder.addTextLang(1);

            if (epsPrinter == null) {
                epsPrinter = new Print(activity.getApplicationContext());
            }

            // Opening only when not yet connected lets `connect` be called before every job
            // without reopening the device.
            if (!isConnected) {
                // The address must not be null here; `replace` is called on it directly.
                epsPrinter.openPrinter(1, ipAdress
                        .replace("BT:", ""), 0, -2, -2);
                isConnected = true;
            }
        } catch (EposException e) {
            // Closing on failure resets the connection flag so a later `connect` attempts a full
            // reopen; a failure of the close itself is ignored and the original problem is
            // reported.
            try {
                epsPrinter.closePrinter();
                isConnected = false;
            } catch (EposException ef) {
                //どうしようもないのでcatchしても放置
            }
            throw new PosPrinterException("connect NG.");
        }

        return true;
    }

    @Override
    public void sendCommands(List<PrinterText> text) throws PosPrinterException {
    }

    @Override
    public void cut(PrinterCutType cutType) throws PosPrinterException {
        // Any cut type other than `FULL` is rejected before anything is queued.
        if (cutType != PrinterCutType.FULL) {
            throw new PosPrinterException("この機種ではサポートされていないカット種別です");
        }
        try {
            builder.addCut(1);
            int[] status = new int[1];

            // The cut is appended to the end of the buffer, so this sends all text, lines and
            // images queued since the last send, followed by the cut.
            epsPrinter.sendData(builder, printerTimeOut, status);
            // Clearing and re-adding the text-language command restores the buffer to the state
            // `connect` left it in, ready for the next receipt.
            builder.clearCommandBuffer();
            builder.addTextLang(1);
        } catch (EposException e) {
            try {
                epsPrinter.closePrinter();
                isConnected = false;
            } catch (EposException ef) {
                //どうしようもないのでcatchしても放置
            }
            throw new PosPrinterException(e);
        }
    }

    @Override
    public void sendText(String text, int pos, int fontSize) throws PosPrinterException {
        sendText(text, pos, fontSize, 0);
    }

    @Override
    public void sendText(String text, int pos, int fontSize, int font) throws PosPrinterException {
        try {
            builder.addTextFont(font);
            builder.addTextSize(fontSize, fontSize);
            // 紙の印字幅は576dot とする
            // TODO フォントサイズを見て位置を微調整したい
            switch (pos) {
                case 0:
                    builder.addText(text);
                    break;
                case 1:
                    // 文字列幅の半分だけ中心(288)から左に寄せて印字する
                    int centerPosition = 576 / 2 - (text.length() + countIncludeZenkaku(text)) * 6 * fontSize;
                    // Worked example: "ABC" at size 1 gives 288 - 3*6 = 270. Each full-width
                    // character counts twice via `countIncludeZenkaku`, so "合計" gives 288 - 4*6 =
                    // 264. A pending shift adds 80 (270 becomes 350) and is consumed here.
                    if (isShifted) {
                        centerPosition = centerPosition + 80;
                        isShifted = false;
                    }
                    builder.addTextPosition(centerPosition);
                    builder.addText(text);
                    break;
                case 2:
                    // Each half-width character is taken as 12 dots per size step. For "ABC" at
                    // size 1 this gives 576 - 36 = 540, so the text ends at the right edge. Values
                    // of `pos` other than 0, 1 or 2 queue nothing but still change the font and
                    // size.
                    int rightPosition = 576 - (text.length() + countIncludeZenkaku(text)) * 12 * fontSize;
                    builder.addTextPosition(rightPosition);
                    builder.addText(text);
                    break;
            }
            // Size is restored to 1x1 so later calls that do not set a size are not enlarged; the
            // font set above is not restored.
            builder.addTextSize(1, 1);
        } catch (EposException e) {
            throw new PosPrinterException("sendText NG.");
        }
    }

    @Override
    public void pageInitialization() throws PosPrinterException {
    }

    @Override
    public void newLine() throws PosPrinterException {
        try {
            // Resets alignment before each line feed so a newline starts from the default
            // alignment.
            builder.addTextAlign(0);
            builder.addText("\n");
        } catch (EposException e) {
            throw new PosPrinterException("newLine NG.");
        }
    }

    @Override
    public void newLine(int num) throws PosPrinterException {
            // Example: with `verticalPosition` 0 and `num` 34, 0 + 34*30 = 1020 > 1000, so
            // `pageModeRefresh` runs before the feeds. With `num` 33 (990) it does not.
            if (verticalPosition + num * 30 > 1000) {
                pageModeRefresh();
            }
            for (int i = 0; i < num; i++) {
                newLine();
            }
    }

    @Override
    public void printLine(PrinterLineType lineType) throws PosPrinterException {
        try {
            // Draws a rule as a page-mode block 576 dots wide and 15 high. The underlined run of
            // 48 spaces spans the width; turning the underline off afterwards keeps it from
            // leaking into later text.
            builder.addPageBegin();
            builder.addPageArea(0, 0, 576, 15);
            builder.addTextStyle(-1, 1, -1, -1);
            builder.addPagePosition(0, 0);
            builder.addText(StringUtils.repeat(' ', 48));

            // The second underlined row sits 3 dots lower, giving two parallel rules inside the
            // same 15-dot area.
            if (lineType == PrinterLineType.DOUBLE_LINE) {
                builder.addPagePosition(0, 3);
                builder.addText(StringUtils.repeat(' ', 48));
            }
            builder.addTextStyle(-1, 0, -1, -1);
            builder.addPageEnd();

            //シングルラインの場合は直接送信する
            if (lineType == PrinterLineType.SINGLE_LINE) {
                // Only a single line triggers a send here; a double line stays queued until the
                // next send from `cut`, `openDrawer` or a single `printLine`.
                int[] status = new int[1];

                epsPrinter.sendData(builder, printerTimeOut, status);
                builder.clearCommandBuffer();
                builder.addTextLang(1);
            }
        } catch (EposException e) {
            try {
                epsPrinter.closePrinter();
                isConnected = false;
            } catch (EposException ef) {
                //どうしようもないのでcatchしても放置
            }
            throw new PosPrinterException("printLine NG.");
        }
    }

    @Override
    public void printImage(Bitmap bitmap) throws PosPrinterException {
        printImage(bitmap, 0);
    }

    @Override
    public void printImage(Bitmap bitmap, boolean fit) throws PosPrinterException {
    }

    @Override
    public void printImage(Bitmap bitmap, int pos) throws PosPrinterException {
        try {
            // Adds 10% of the image height as blank rows below it, e.g. 200 rows gives 20 extra
            // and a 576x220 canvas. The `addImage` call below sends only `getHeight() - height`
            // rows, so the padding itself is not sent.
            int height = (int) (bitmap.getHeight() * 0.1);
            Bitmap newBitmap;
            int x;
            switch (pos) {
                case 0:
                    // Every branch draws onto a full 576-dot-wide transparent canvas, so
                    // horizontal placement comes only from the x offset. An image wider than 576
                    // is clipped on the right.
                    newBitmap = Bitmap.createBitmap(576, bitmap.getHeight() + height, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(newBitmap);
                    c.drawBitmap(bitmap, 0, 0, null);
                    break;
                case 1:
                    // Example: a 300-wide image gives x = 288 - 150 = 138, centering it; an image
                    // wider than 576 gets a negative x and loses both edges.
                    x = 576 / 2 - (bitmap.getWidth() / 2);
                    newBitmap = Bitmap.createBitmap(576, bitmap.getHeight() + height, Bitmap.Config.ARGB_8888);
                    c = new Canvas(newBitmap);
                    c.drawBitmap(bitmap, x, 0, null);
                    break;
                case 2:
                    // Example: 300 wide gives x = 276, flush right.
                    x = 576 - bitmap.getWidth();
                    newBitmap = Bitmap.createBitmap(576, bitmap.getHeight() + height, Bitmap.Config.ARGB_8888);
                    c = new Canvas(newBitmap);
                    c.drawBitmap(bitmap, x, 0, null);
                    break;
                default:
                    newBitmap = Bitmap.createBitmap(576, bitmap.getHeight() + height, Bitmap.Config.ARGB_8888);
                    c = new Canvas(newBitmap);
                    c.drawBitmap(bitmap, 0, 0, null);
                    break;
            }

            // Only queues the image; it is printed on the next send.
            builder.addImage(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight() - height, -2, 0,
                    0, 1.0 ,1);
        } catch (EposException e) {
            e.printStackTrace();
            throw new PosPrinterException("printImage NG.");
        }
    }

    @Override
    public void printImage(ReceiptLogoModel image) throws PosPrinterException {
    }

    @Override
    public void printSide(PrintSideModel model) throws PosPrinterException {
        try {
            // Builds the whole receipt side sheet inside one page-mode block: title, number,
            // amount, proviso, date, payment breakdown, tax rows, shop details and stamps. Each
            // `addPageArea` opens a new box at fixed coordinates before its text, so the order of
            // the boxes does not affect layout. Nothing is sent here.
            builder.addPageBegin();
            builder.addPageDirection(3);
            builder.addPageArea(450, 0, 126, 400);
            builder.addPagePosition(0, 42);
            builder.addTextSize(2, 2);
            builder.addText("領収書");
            builder.addTextSize(1, 1);
            // Text under the 2x title is reset to 1x1 before the receipt number so only the title
            // and total are enlarged.
            builder.addPageArea(500, 750, 76, 400);
            builder.addTextStyle(-1, 1, -1, -1);
            builder.addText("No." + model.getReceiptNo() + "\n");
            builder.addTextStyle(-1, 0, -1, -1);
            builder.addPageArea(395, 500, 76, 50);
            builder.addText("様");
            builder.addPageArea(390, 0, 76, 560);
            builder.addTextStyle(-1, 1, -1, -1);
            builder.addText(StringUtils.repeat(" ", 45));
            builder.addTextStyle(-1, 0, -1, -1);
            builder.addPageArea(290, 0, 76, 100);
            builder.addText("金額");
            builder.addPageArea(270, 300, 120, 750);
            builder.addPagePosition(0, 42);
            builder.addTextSize(2, 2);
            // The total is printed at double size. The same `getTotal` string is parsed and
            // measured again in the breakdown below.
            builder.addText("￥" + CommaUtil.withComma(model.getTotal()) + "-\n");
            builder.addTextSize(1, 1);
            builder.addPageArea(285, 0, 76, 850);
            builder.addTextStyle(-1, 1, -1, -1);
            builder.addText(StringUtils.repeat(" ", 70));   // 下線
            builder.addTextStyle(-1, 0, -1, -1);
            // The revenue-stamp image is optional; when null its box is skipped and nothing else
            // moves.
            if (model.getRevenueStampImg() != null) {
                builder.addPageArea(330, 900, 152, 152);
                builder.addPagePosition(0, 150);
                builder.addImage(model.getRevenueStampImg(), 0, 0, model.getRevenueStampImg().getWidth(), model.getRevenueStampImg().getHeight(), -2, 0,
                        0, 1.0 ,-2);
            }
            builder.addPageArea(225, 0, 76, 100);
            builder.addText("但");
            builder.addPageArea(220, 0, 76, 850);
            builder.addTextStyle(-1, 1, -1, -1);
            builder.addText(StringUtils.repeat(" ", 70));   // 下線
            builder.addTextStyle(-1, 0, -1, -1);
            // The first 8 characters of the receipt number are parsed as yyyyMMdd.
            // `Calendar.MONTH` is zero-based, hence the +1; month and day are left-padded to width
            // 3.
            Calendar c = DateUtil.toCalendar(StringUtils.substring(model.getReceiptNo(), 0, 8), DateUtil.Format.FORMAT_YYYYMMDD);
            builder.addPageArea(190, 120, 76, 850);
            builder.addText(c.get(Calendar.YEAR) + "年" + "　　"
                    + StringUtils.leftPad(String.valueOf(c.get(Calendar.MONTH) + 1), 3) + "月" + "　　"
                    + StringUtils.leftPad(String.valueOf(c.get(Calendar.DATE)), 3) + "日" + "　　上記正に領収いたしました");
            int x = 190;
            // One row per payment, starting at x 190 and moving 30 per row. The row uses the
            // payment name when present, otherwise the payment type name.
            for (PaymentTypeModel m : model.getPaymentList()) {
                builder.addPageArea(x, 770, 76, 480);
                String s = StringUtils.isEmpty(m.getPaymentName()) ? m.getPaymentTypeName() : m.getPaymentName();
                builder.addText("内　" + s + " ￥" + CommaUtil.withComma(m.getAmount()));
                x = x - 30;
            }

            int outputPosition = 180;
            builder.addPageArea(outputPosition, 0, 30, 100);
            builder.addText("内訳");
            builder.addPageArea(outputPosition, 120, 30, 190);
            // Right-aligns the amount in a 150-dot field at 12 dots per digit or comma. Example:
            // "12345" has 5 digits plus (5-1)/3 = 1 comma, so 6*12 = 72 and the position is 78.
            // `Math.floor` receives an already truncated int quotient.
            builder.addPagePosition(150 - (model.getTotal().length() + (int) Math.floor((model.getTotal().length() - 1) / 3)) * 12, 20);
            builder.addText("￥" + CommaUtil.withComma(model.getTotal()) + "-\n");
            builder.addPageArea(175, 0, 30, 320);
            builder.addTextStyle(-1, 1, -1, -1);
            builder.addText(StringUtils.repeat(" ", 40));
            builder.addTextStyle(-1, 0, -1, -1);

            outputPosition = outputPosition - 35;
            builder.addPageArea(outputPosition, 0, 30, 140);
            builder.addText("税抜金額");
            // `getTotal` and `getTax` must be plain digit strings here: `Integer.parseInt` throws
            // `NumberFormatException`, which the `EposException` handler does not catch.
            int withoutTax = Integer.parseInt(model.getTotal()) - Integer.parseInt(model.getTax());
            builder.addPageArea(outputPosition, 120, 30, 190);
            builder.addPagePosition(150 - (String.valueOf(withoutTax).length() + (int) Math.floor((String.valueOf(withoutTax).length() - 1) / 3)) * 12, 20);
            builder.addText("￥" + CommaUtil.withComma(withoutTax) + "-\n");
            builder.addPageArea(140, 0, 30, 320);
            builder.addTextStyle(-1, 1, -1, -1);
            builder.addText(StringUtils.repeat(" ", 40));
            builder.addTextStyle(-1, 0, -1, -1);

            outputPosition = outputPosition - 35;
            builder.addPageArea(outputPosition, 0, 30, 140);
            builder.addText("消費税額");
            builder.addPageArea(outputPosition, 120, 30, 190);
            builder.addPagePosition(150 - (model.getTax().length() + (int) Math.floor((model.getTax().length() - 1) / 3)) * 12, 20);
            builder.addText("￥" + CommaUtil.withComma(model.getTax()) + "-\n");
            builder.addPageArea(105, 0, 30, 320);
            builder.addTextStyle(-1, 1, -1, -1);
            builder.addText(StringUtils.repeat(" ", 40));
            builder.addTextStyle(-1, 0, -1, -1);

            builder.addPageArea(40, 0, 30, 140);
            builder.addText("現金等");
            builder.addPageArea(40, 120, 30, 190);
            builder.addPagePosition(150 - (model.getSecuritiesAmount().length() + (int) Math.floor((model.getSecuritiesAmount().length() - 1) / 3)) * 12, 20);
            builder.addText("￥" + CommaUtil.withComma(model.getSecuritiesAmount()) + "-\n");
            builder.addPageArea(35, 0, 30, 320);
            builder.addTextStyle(-1, 1, -1, -1);
            builder.addText(StringUtils.repeat(" ", 40));
            builder.addTextStyle(-1, 0, -1, -1);

            builder.addPageArea(5, 0, 30, 150);
            builder.addText("クレジット等");
            // The credit row is whatever part of the total the cash-like amount does not cover,
            // e.g. total 5000 and securities 3000 gives "2000".
            String out = String.valueOf(CommaUtil.intValue(model.getTotal()) - CommaUtil.intValue(model.getSecuritiesAmount()));
            builder.addPageArea(5, 120, 30, 190);
            builder.addPagePosition(150 - (out.length() + (int) Math.floor((out.length() - 1) / 3)) * 12, 20);
            builder.addText("￥" + CommaUtil.withComma(out) + "-\n");
            builder.addPageArea(0, 0, 30, 320);
            builder.addTextStyle(-1, 1, -1, -1);
            builder.addText(StringUtils.repeat(" ", 40));
            builder.addTextStyle(-1, 0, -1, -1);

            outputPosition = 180;
            // Rows are grouped by category: tax-inclusive rows first, then tax-exclusive, then
            // zero-rate. Each printed row moves `outputPosition` down 35, so a model with both in-
            // and out-tax amounts at one rate yields two rows.
            if (!model.getReducedTaxList().isEmpty()) {
                builder.addPageArea(outputPosition, 330, 30, 150);
                builder.addText("対象金額");
                builder.addPageArea(175, 330, 30, 290);
                builder.addTextStyle(-1, 1, -1, -1);
                builder.addText(StringUtils.repeat(" ", 40));   // 下線
                builder.addTextStyle(-1, 0, -1, -1);
                outputPosition -= 35;
                //消費税区分に応じて内税の出力処理
                for (ReducedTaxReceiptModel m : model.getReducedTaxList()) {
                    // Rows with no tax-inclusive sales, or with a zero rate, are left for the
                    // later passes.
                    if (m.getSalesInTax() != 0 && m.getTaxRate() != 0) {
                        printSideReduced(outputPosition, m.getTaxRate(), m.getSalesInTax() + m.getInTax(), TaxType.IN_TAX);
                        outputPosition -= 35;
                    }
                }
                //消費税区分に応じて外税の出力処理
                for (ReducedTaxReceiptModel m : model.getReducedTaxList()) {
                    // The out-tax amount is narrowed with `intValue()` before it is added to the
                    // sales figure.
                    if (m.getSalesOutTax() != 0 && m.getTaxRate() != 0) {
                        printSideReduced(outputPosition, m.getTaxRate(), m.getSalesOutTax() + m.getOutTax().intValue(), TaxType.OUT_TAX);
                        outputPosition -= 35;
                    }
                }
                //消費税区分に応じて非課税の出力処理
                for (ReducedTaxReceiptModel m : model.getReducedTaxList()) {
                    // Zero-rate entries print their total price under the fixed exempt label
                    // chosen in `printSideReduced`.
                    if (m.getTaxRate() == 0) {
                        printSideReduced(outputPosition, m.getTaxRate(), m.getTotalPrice(), TaxType.TAX_FREE);
                        outputPosition -= 35;
                    }
                }
            }

            //店舗情報
            outputPosition = 165;
            // Shop lines start at 165 and each printed line moves 30; the optional second name
            // line only consumes a slot when it is not null.
            String shopName = model.getShopReceiptDispName1();
            printSideShopInfo(shopName, outputPosition);
            outputPosition = outputPosition - 30;
            String shopReceiptDispName2 = model.getShopReceiptDispName2();
            if (shopReceiptDispName2 != null) {
                printSideShopInfo(shopReceiptDispName2, outputPosition);
                outputPosition = outputPosition - 30;
            }

            //郵便番号と住所1
            if (model.getZipcode() != null) {
                String zipCode = model.getZipcode();
                StringBuilder address = new StringBuilder();
                if (StringUtils.equals(zipCode, " ") || StringUtils.equals(zipCode, "　")) {
                    address.append(zipCode);
                } else {
                    address.append("〒").append(zipCode);
                    if (model.getAddress1() != null) {
                        address.append("　").append(model.getAddress1());
                    }
                }
                printZipOrAddress(address.toString(), outputPosition);
                outputPosition = outputPosition - 30;
            }

            //住所2は2行に分けて出力
            String address2 = model.getAddress2();
            if (address2 != null) {
                String[] addres2 = formatAddress2(address2);
                printZipOrAddress(addres2[0], outputPosition);
                outputPosition = outputPosition - 30;
                if (!StringUtils.isEmpty(addres2[1])) {
                    printZipOrAddress(addres2[1], outputPosition);
                    outputPosition = outputPosition - 30;
                }
            }

            // The telephone line lands in whichever slot is left after the optional lines above.
            printSideShopInfo("TEL " + model.getTel(), outputPosition);

            // The shop stamp is placed at a fixed box regardless of how many address lines were
            // printed.
            if (model.getStampImg() != null) {
                builder.addPageArea(140, 1000, 85, 85);
                builder.addPagePosition(0, 80);
                builder.addImage(model.getStampImg(), 0, 0, model.getStampImg().getWidth(), model.getStampImg().getHeight(), -2, 0,
                        0, 1.0 ,-2);
            }

            builder.addPageEnd();
        } catch (EposException e) {
            throw new PosPrinterException("printSide NG.");
        }
    }

    /**
     * Prints one line of the tax-rate breakdown at the given page-mode x position. Nonzero rates
     * get the tax type's description plus the rate left-padded to 2, e.g. 8 becomes " 8%". A zero
     * rate gets the fixed exempt label, whatever `type` is.
     */
    private void printSideReduced(int outputPosition, int taxRate, long price, TaxType type) throws EposException {
        String label;
        if (taxRate != 0) {
            label = type.getDescription() + StringUtils.leftPad(String.valueOf(taxRate), 2) + "%";
        } else {
            label = "免税・非課税";
        }
        builder.addPageArea(outputPosition, 330, 30, 150);
        builder.addText(label);
        builder.addPageArea(outputPosition, 430, 30, 210);
        // Same right-alignment rule as the breakdown amounts (6*2 = 12 dots per character). For
        // 10800 this gives 150 - (5+1)*12 = 78.
        builder.addPagePosition(150 - (String.valueOf(price).length() + (int) Math.floor((String.valueOf(price).length() - 1) / 3)) * 6 * 2, 20);
        builder.addText("￥" + CommaUtil.withComma(price) + "-\n");
        builder.addPageArea(outputPosition - 5, 330, 30, 290);
        builder.addTextStyle(-1, 1, -1, -1);
        builder.addText(StringUtils.repeat(" ", 40));   // 下線
        builder.addTextStyle(-1, 0, -1, -1);
    }

    /**
     * Address boxes are 780 long, wider than the 600 used for shop names and the telephone line.
     */
    private void printZipOrAddress(String info,int position) throws EposException {
        builder.addPageArea(position, 640, 30, 780);
        builder.addText(info);
    }

    private void printSideShopInfo(String info, int position) throws EposException {
        builder.addPageArea(position, 640, 30, 600);
        builder.addText(info);
    }

    @Override
    public void openDrawer() throws PosPrinterException {
        try {
            // Queues the drawer pulse and then sends the whole buffer, so anything queued before
            // it is printed in the same send.
            builder.addPulse(0, 0);

            int[] status = new int[1];

            epsPrinter.sendData(builder, printerTimeOut, status);
            builder.clearCommandBuffer();
            builder.addTextLang(1);
        } catch (EposException e) {
            try {
                epsPrinter.closePrinter();
                isConnected = false;
            } catch (EposException ef) {
                //どうしようもないのでcatchしても放置
            }
            throw new PosPrinterException("openDrawer NG.");
        }
    }

    @Override
    public void close() throws PosPrinterException {
    }

    @Override
    public void barcode(String receiptNo) throws PosPrinterException {
        // Queues the barcode for the receipt number; nothing is sent until the next send.
        setPrintArea();
        try {
            builder.addBarcode(receiptNo, 7, 2, 0, 2, 50);
        } catch (EposException e) {
            throw new PosPrinterException("barcode NG.");
        }
    }

    @Override
    public void beginTransaction() {

    }

    @Override
    public void endTransaction() {

    }

    @Override
    public void feed(int ufCount) throws PosPrinterException {
        try {
            // Queues a paper feed of the given number of units without sending.
            builder.addFeedUnit(ufCount);
        } catch (EposException e) {
            throw new PosPrinterException("feed NG.");
        }
    }


    @Override
    public boolean isConnect() throws PosPrinterException {
        return false;
    }

    @Override
    public void setPrintArea() {

    }

    @Override
    public void beginPageMode() throws PosPrinterException {
        isReceiptMode = true;
    }

    @Override
    public void endPageMode()  throws PosPrinterException {
        isReceiptMode = true;
    }

    @Override
    public void setShiftedCentering() {
        // Affects only the next `sendText` with `pos` 1, which adds 80 dots to its x position and
        // clears the flag.
        isShifted = true;
    }

    @Override
    public void printSum(String text) {
        try {
            // Wraps a right-aligned size-1 `sendText` in a style on/off pair. Errors are printed
            // or dropped, so callers never see an exception from this method.
            builder.addTextStyle(-1, -1, 1, -1);
            sendText(text, 2, 1);
            builder.addTextStyle(-1, -1, 0, -1);
        } catch (EposException e) {
            e.printStackTrace();
        } catch (PosPrinterException ex) {
            //どうしようもないのでcatchしても放置
        }
    }

    @Override
    public void printBold(String text, int pos, int fontSize) throws PosPrinterException {
        try {
            // Same wrapping as `printSum` with caller-chosen position and size, but printer errors
            // from `sendText` are rethrown.
            builder.addTextStyle(-1, -1, 1, -1);
            sendText(text, pos, fontSize);
            builder.addTextStyle(-1, -1, 0, -1);
        } catch (EposException e) {
            e.printStackTrace();
        } catch (PosPrinterException ex) {
            throw ex;
        }
    }

    @Override
    public void printQRCode(List<QRCodePrintModel> list) throws PosPrinterException {
        // Each model produces one row with a left and a right QR code on a 576x187 canvas. The row
        // is preceded by up to three caption lines per side, printed left at 0 and right at 288.
        // 546 is the usable width and 273 the half in which each code is centered.
        int max = 546;
        int i = max / 2;
        for (QRCodePrintModel m : list) {
            // A fresh transparent canvas per row keeps codes from one row out of the next; a side
            // with no model simply stays blank.
            Bitmap newBitamap = Bitmap.createBitmap(576, 187, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(newBitamap);
            String l1a = "";
            String l2a = "";
            String l3a = "";
            String l1b = "";
            String l2b = "";
            String l3b = "";
            if (m.getLeft() != null) {
                InstoreCodeModel model = m.getLeft();
                int idx = 0;
                // Only the first three caption lines are used; extra lines are read but ignored,
                // and missing ones stay empty.
                for (String str : model.lines) {
                    switch (idx++) {
                        case 0:
                            l1a = str;
                            break;
                        case 1:
                            l2a = str;
                            break;
                        case 2:
                            l3a = str;
                            break;
                    }
                }

                Bitmap bitmap = BitmapUtil.createQRCode(model.url, 170);
                // If the returned bitmap is 170 wide: x = 273 - 170 - 51 - 10 = 42, i.e. centered
                // in the left half and shifted 10 dots further left.
                int x = i - bitmap.getWidth() - ((i - bitmap.getWidth()) / 2) - 10;
                c.drawBitmap(bitmap, x, 0, null);
            }
            if (m.getRight() != null) {
                InstoreCodeModel model = m.getRight();
                int idx = 0;
                for (String str : model.lines) {
                    switch (idx++) {
                        case 0:
                            l1b = str;
                            break;
                        case 1:
                            l2b = str;
                            break;
                        case 2:
                            l3b = str;
                            break;
                    }
                }
                Bitmap bitmap = BitmapUtil.createQRCode(model.url, 170);

                // With a 170-wide bitmap, x = 546 - 170 - 51 = 325, the mirror of the left
                // placement within the right half.
                int x = max - bitmap.getWidth() - ((i - bitmap.getWidth()) / 2);
                c.drawBitmap(bitmap, x, 0, null);
            }

            try {
                    // Captions are queued before the image, so they print above the codes, and
                    // each pair becomes one line.
                    printQRMessage(l1a, l1b);
                    printQRMessage(l2a, l2b);
                    printQRMessage(l3a, l3b);
                    // Only the top 153 of the 187 canvas rows are queued. Any exception in this
                    // block, including runtime ones, is wrapped as a printer error.
                    builder.addImage(newBitamap, 0, 0, newBitamap.getWidth(), 153, -2, 0,
                            0, 1.0 ,1);
                    newLine();

                } catch (Exception e) {
                    e.printStackTrace();
                    throw new PosPrinterException("printImage NG.");
            }
        }
    }

    /**
     * Prints one caption line with the left text at dot 0 and the right text at dot 288. Each side
     * is cut to 11 full-width columns and centered in that width. A line feed is added only when
     * at least one side has text, so empty caption slots take no vertical space.
     */
    private void printQRMessage (String left, String right) throws PosPrinterException, EposException {
        String text;
        if (StringUtils.isNotEmpty(left)) {
            builder.addTextFont(0);
            builder.addTextSize(1, 1);
            text = substring(left, 1, 11);
            builder.addTextPosition(0);
            builder.addText(text);
        }
        if (StringUtils.isNotEmpty(right)) {
            builder.addTextFont(0);
            builder.addTextSize(1, 1);
            text = substring(right, 1, 11);
            builder.addTextPosition(288);
            builder.addText(text);
        }

        if (StringUtils.isNotEmpty(left) || StringUtils.isNotEmpty(right)) {
            newLine();
        }
    }

    /**
     * Cuts `text` to `len` full-width columns (`len*2` Shift_JIS bytes) and pads it according to
     * `pos`: 0 unpadded, 1 centered, 2 right-aligned. Any other `pos` yields an empty string.
     */
    private String substring(final String text, int pos, int len) {
        final int LEN = len * 2;
        int amount = 0;
        StringBuilder sb = new StringBuilder();
        int cnt = 1;
        String s;
        for (char c : text.toCharArray()) {
            int length = String.valueOf(c).getBytes(Charset.forName("Shift_JIS")).length;
            // Truncation leaves room for the "..." marker by stopping at `LEN-2` bytes, but the
            // last character is allowed through. Example with `len` 11: twelve full-width
            // characters reach 20 bytes after ten, the eleventh would make 22, so the result is
            // ten characters + "...". Exactly eleven fit untruncated.
            if (amount + length > LEN -2 && cnt != text.toCharArray().length) {
                s = sb.toString() + "...";
                    return s;
            }
            sb.append(c);
            cnt++;
            amount += length;
        }

        // Remaining width in bytes; e.g. "ABC" leaves 22 - 3 = 19, so centering prefixes 9 spaces.
        final int space = LEN - amount;
        if (space >= 0) {
            s = "";
            switch(pos) {
                case 0:
                    s = sb.toString();
                    break;
                case 1:
                    s = StringUtils.repeat(" ", (space / 2)) + sb.toString();
                    break;
                case 2:
                    s = StringUtils.repeat(" ", (space)) + sb.toString();
                    break;
            }
        }
        else {
            s = sb.toString();
        }
        return s;
    }


    @Override
    public void pageModeRefresh() {

    }

    @Override
    public void newLineAndFlush() {
        try {
            // Only queues a newline; nothing is sent.
            builder.addText("\n");
        } catch (EposException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setIpAdress(String ipAdress) {
        // Stored as given; `connect` strips a "BT:" prefix when it opens the printer.
        this.ipAdress = ipAdress;
    }

    @Override
    public void objClose() throws PosPrinterException {
        try {
            // Clearing the flag lets the next `connect` reopen the printer; a failed close leaves
            // the flag unchanged.
            epsPrinter.closePrinter();
            isConnected = false;
        } catch (EposException e) {
            throw new PosPrinterException("close NG.");
        }
    }

    /**
     * Counts characters that occupy two print columns, so `sendText` can double their width.
     * Characters up to '~', '¥', '‾' and the half-width katakana range U+FF61..U+FF9F count as
     * single. Example: "Aあ" returns 1.
     */
    private int countIncludeZenkaku(String s) {
        char[] chars = s.toCharArray();
        int result = 0;

        for (int i = 0; i < chars.length; i++) {
            if (!((chars[i] <= '~') || // 半角文字チェック
                    (chars[i] == '¥') ||
                    (chars[i] == '‾') ||
                    (chars[i] >= '｡' && chars[i] <= '\uFF9F'))) {
                result++;
            }
        }
        return result;
    }

    private void setTimeOut(Activity activity) {
        // Reads the configured send timeout from the local database, keeping the 10000 default
        // when the row is missing or holds "0". A SQL failure is logged and also leaves the
        // default.
        DatabaseHelper helper = new DatabaseHelper(activity);
        AndroidConnectionSource connectionSource =
                new AndroidConnectionSource(helper);

        try {
            Dao<MConfig,Integer> configDao = DaoManager.createDao(connectionSource, MConfig.class);
            QueryBuilder<MConfig,Integer> configQb = configDao.queryBuilder();
            Where<MConfig,Integer> configWhere = configQb.where();
            configWhere.eq("id", "PRINTER_TIME_OUT");
            MConfig config = configDao.queryForFirst(configWhere.prepare());
            // The stored value must be a decimal integer string: `Integer.valueOf` throws
            // `NumberFormatException` otherwise, and that is not caught here.
            if (config != null && !config.getValue().equals("0")) {
                printerTimeOut = Integer.valueOf(config.getValue());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // The helper is closed even when the query fails, so each connect opens and releases
            // its own database handle.
            helper.close();
        }
    }

    @Override
    public void printRevenueStamp(Bitmap bitmap, String receiptNo) {
        try {
            // Queues the revenue stamp in a fixed page-mode box; printer errors are dropped.
            builder.addPageBegin();
            builder.addPageArea(440, 5, 152, 123);
            builder.addPagePosition(10, 122);
            builder.addImage(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), -2, 0,
                    0, 1.0 ,-2);
            builder.addPageEnd();
        } catch (EposException e) {
            //どうしようもないので放置
        }
    }

    @Override
    public void printStamp(Bitmap bitmap, int x, int y, List<PrinterText> extra) {
        try {
            builder.addPageBegin();
            // The box is 5 dots larger than the image each way. The image and any extra text are
            // placed in page coordinates starting at (x, y), all in one page block.
            builder.addPageArea(x, y, bitmap.getWidth() + 5, bitmap.getHeight() + 5);
            builder.addPagePosition(0, bitmap.getHeight());
            builder.addImage(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), -2, 0,
                    0, 1.0 ,-2);
            if (extra != null) {
                int height = 0;
                for (PrinterText text : extra) {
                    int fontSize = text.getFontSize();
                    // Each text gets a 576-wide band 30 dots tall per size step, stacked downward:
                    // sizes 1 then 2 give bands at 0 and 30.
                    builder.addPageArea(0, height, 576, fontSize * 30);
                    if (fontSize > 1) {
                        // Larger text is moved down to 70% of its band height, truncated to an
                        // int; size 2 gives 60*0.7 = 42. Size 1 keeps the default position.
                        int pos = new BigDecimal(fontSize * 30 * 0.7).setScale(1, RoundingMode.DOWN).intValue();
                        builder.addPagePosition(0, pos);
                    }
                    builder.addTextFont(0);
                    builder.addTextSize(fontSize, fontSize);
                    builder.addText(text.getText());
                    builder.addTextSize(1, 1);
                    height = height + (fontSize * 30);
                }
            }
            builder.addPageEnd();

        } catch (EposException e) {
            //どうしようもないので放置
        }

    }


    /**
     * Splits a string into two lines by Shift_JIS byte count. Characters go to the first line
     * while the running total is at most 64 bytes. Once the total passes 64, every later character
     * goes to the second line, even a small one. Example: 32 full-width characters (64 bytes) fill
     * line one and the 33rd starts line two; the second line is not length-limited.
     */
    private String[] formatAddress2 (String str) {
        int sumByte = 0;
        String[] address2 = new String[]{"", ""};
        for (String c : str.split("")) {
            int strByte = c.getBytes(Charset.forName("SHIFT-JIS")).length;
            if (sumByte + strByte <= 64) {
                address2[0] = address2[0] + c;
            } else {
                address2[1] = address2[1] + c;
            }
            sumByte = sumByte + strByte;
        }
        return address2;
    }
}

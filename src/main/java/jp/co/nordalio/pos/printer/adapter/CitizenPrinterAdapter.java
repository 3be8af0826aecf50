/*
 * Drives an ESC/POS receipt printer over USB through the ESCPOSPrinter SDK, turning PrinterAdapter
 * calls into text, image, barcode, drawer and cut commands. Receipt output is mostly laid out in
 * page mode: beginPageMode or pageModeRefresh opens a page, then sendText, printLine and barcode
 * place content at the shared verticalPosition through setPrintArea, newLine moves that position
 * down, and endPageMode prints the page. Once the position passes 1000 dots, setPrintArea and
 * newLine(int) print the page and restart at 0. The one-shot flags isShifted, isBarcodePrint and
 * isLineOverflow pick the size of the next print area, and isLine suppresses one page flush.
 * printSide draws a rotated receipt form from fixed coordinates without using verticalPosition.
 */
package jp.co.nordalio.pos.printer.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.norvazo.sdk.ESCPOSPrinter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.model.PaymentTypeModel;
import jp.co.nordalio.pos.model.PrintSideModel;
import jp.co.nordalio.pos.model.QRCodePrintModel;
import jp.co.nordalio.pos.model.ReceiptLogoModel;
import jp.co.nordalio.pos.printer.PosPrinterException;
import jp.co.nordalio.pos.printer.PrinterAdapter;
import jp.co.nordalio.pos.printer.PrinterCutType;
import jp.co.nordalio.pos.printer.PrinterLineType;
import jp.co.nordalio.pos.printer.PrinterText;

import org.apache.commons.lang3.StringUtils;

/**
 * Citizen製USBプリンタ実装クラス
 */
public class CitizenPrinterAdapter implements PrinterAdapter {

	/**
	 * Shared with subclasses, which may replace it or set it to null; every method here uses it
	 * without a null check.
	 */
	protected ESCPOSPrinter escPrinter = null;

	// フォントサイズ定義
	private enum FontSize {

		/**
		 * Width values are multiples of 16 and height values stay in the low bits (0–4), so ORing
		 * the two in getPosSize never mixes them.
		 */
		SIZE1(1, 0, 0), SIZE2(2, 16, 1), SIZE3(3, 32, 2), SIZE4(4, 48,
				3), SIZE5(5, 64, 4);

		private int size;
		private int width;
		private int height;

		private FontSize(int size, int width, int height) {
			this.size = size;
			this.width = width;
			this.height = height;
		}


		/**
		 * Linear lookup by logical size; any size outside 1–5, such as 0 or 6, falls back to
		 * SIZE1, whose combined value is 0.
		 */
		public static FontSize of(int size) {

			for (FontSize fontSize : FontSize.values()) {
				if (fontSize.getSize() == size) {
					return fontSize;
				}
			}
			return SIZE1;
		}

		public int getSize() {
			return size;
		}

		/**
		 * The combined value passed to printText; for example SIZE3 gives 32 | 2 = 34 and SIZE5
		 * gives 64 | 4 = 68.
		 */
		public int getPosSize() {
			return width | height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}


	// Shift JIS エンコーディング
	protected static final String CHARACTER_SET = "Shift_JIS";

	// レシートプリンタモード
	protected boolean isReceiptMode = false;

	// 一行の高さ
	private static final int LINE_HEIGHT = 30;

	// 一行の最大文字数定義(マルチで描画する際に一行の高さを算出するために必要)
	private static final int MAX_LINE_CHARACTERS = 24;

	// 店舗情報の出力位置
	private static final int OUTPUT_POSITION = 160;

	// 領収書の最大高さ
	private static final int MAX_RECEIPT_HEIGHT = 1000;

	// 現在の縦位置
	protected int verticalPosition = 0;


	/**
	 * The field initializer has just set escPrinter to null, so every new adapter creates its own
	 * SDK instance here.
	 */
	public CitizenPrinterAdapter() {
		if (this.escPrinter == null) {
			this.escPrinter = new ESCPOSPrinter();
		}
	}


	/**
	 * Does nothing; setup happens in connect through the private init(Context).
	 */
	@Override
	public void init(PosActivity activity) {
	}


	@Override
	public boolean connect(Activity activity) throws PosPrinterException {


		// Binds the SDK to the application context, sets Shift_JIS encoding and resets
		// verticalPosition and receipt mode before any device is opened.
		init(activity.getApplicationContext());

		// 最後に見つかったUSBデバイスに接続する
		UsbDevice device = null;
		UsbManager usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
		final HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		// The loop overwrites device on each pass, so with several attached devices the map's
		// iteration order decides which one is used; with none attached, device stays null and is
		// passed to connect as is.
		while (deviceIterator.hasNext()) {
			device = deviceIterator.next();

		}
		// Any non-zero SDK result becomes a PosPrinterException, so this method returns only true.
		int nResult = this.escPrinter.connect(3, device);
		if (nResult != 0) {
			throw new PosPrinterException("connect NG.");
		}
		return true;
	}

	@Override
	public void sendCommands(List<PrinterText> listText)
			throws PosPrinterException {

	}


	/**
	 * Private, so the subclass's own init(Context) does not replace it; this class's connect
	 * always calls this version.
	 */
	private void init(Context context) {

		this.escPrinter.setContext(context);
		this.escPrinter.setEncoding(CHARACTER_SET);
		// 変数を初期化する
		this.verticalPosition = 0;
		this.isReceiptMode = false;
	}


	@Override
	public void cut(PrinterCutType printerCutType) throws PosPrinterException {

		// The requested cut type is not consulted; every call sends the same cutPaper command.
		this.escPrinter.cutPaper(-3);
	}


	@Override
	public void printLine(PrinterLineType printerLineType)
			throws PosPrinterException {
		// 印刷エリアをセット
		isLine = true;
		// Because isLine was set just above, the next setPrintArea will not flush the page even
		// past 1000 dots. The line is drawn in the band one LINE_HEIGHT above the current
		// position, offset by 3 dots; for example, at verticalPosition 90 the area starts at y 63,
		// and at 66 for the second line of a double line.
		int startPrintY = verticalPosition - LINE_HEIGHT;
		this.escPrinter.setPageModePrintArea("0," + (startPrintY + 3) + "," + 576 + "," + LINE_HEIGHT);
		this.escPrinter.printText(StringUtils.repeat(' ', 48), 1, 136, 0);
		// Only 3 dots (6 for DOUBLE_LINE) are added, not a full LINE_HEIGHT, so the following text
		// starts just below the line.
		verticalPosition = verticalPosition + 3;
		if (printerLineType == PrinterLineType.DOUBLE_LINE) {
			this.escPrinter.setPageModePrintArea("0," + (startPrintY + 6) + "," + 576 + "," + LINE_HEIGHT);
			this.escPrinter.printText(StringUtils.repeat(' ', 48), 1, 136, 0);
			verticalPosition = verticalPosition + 3;
		}
	}


	@Override
	public void printImage(Bitmap bitmap) throws PosPrinterException {

		// The one-argument form always centers the image (align 1).
		printImage(bitmap, 1);
	}


	@Override
	public void printImage(Bitmap bitmap, boolean pageMode)
			throws PosPrinterException {

	}


	@Override
	public void sendText(String text, int align, int fontSize)
			throws PosPrinterException {

		// Width 0 is the plain variant; printBold goes through the same path with 8.
		sendText(text, align, fontSize, 0);
	}


	@Override
	public void sendText(String text, int align, int fontSize, int width)
			throws PosPrinterException {

		// In receipt mode each text gets its own trailing newline. This happens before the length
		// check, so the newline counts toward the 24-character limit.
		if (isReceiptMode) {
			text = text + "\n";
		}

		// For example, in receipt mode a 24-character text becomes 25 characters, so
		// isLineOverflow is set and setPrintArea opens a 60-dot, double-height area; outside
		// receipt mode the text needs 25 characters to do the same.
		if (text.length() > MAX_LINE_CHARACTERS) {
			isLineOverflow = true;
		}

		// Must run before printText so that the area, and any page flush past 1000 dots, is set up
		// for this text at the current verticalPosition.
		setPrintArea();

		FontSize f = FontSize.of(fontSize);
		// Align values other than 0, 1 and 2 print nothing, although setPrintArea has already run
		// and cleared its flag.
		switch (align) {
			case 0:
				this.escPrinter.printText(text, 0,
						width, f.getPosSize());
				break;
			case 1:
				this.escPrinter.printText(text, 1,
						width, f.getPosSize());
				break;
			case 2:
				this.escPrinter.printText(text, 2,
						width, f.getPosSize());
				break;
		}

		// ページモード
		if (isReceiptMode) {
			// Overflowing text moves one extra line down so that the wrapped second row is not
			// overwritten. sendText does not otherwise change verticalPosition; the normal row
			// advance comes from separate newLine calls.
			if (text.length() > MAX_LINE_CHARACTERS) {
				newLine();
			}
		}
	}


	@Override
	public void pageInitialization() throws PosPrinterException {
		// Opens page mode with origin 0,0 and direction 1 but, unlike beginPageMode, leaves
		// isReceiptMode and verticalPosition untouched.
		this.escPrinter.pageModePrint(1);
		this.escPrinter.setPageModeVerticalPosition(0);
		this.escPrinter.setPageModeHorizontalPosition(0);
		this.escPrinter.setPageModePrintDirection(1);
	}


	@Override
	public void newLine() throws PosPrinterException {

		// ページモード
		if (isReceiptMode) {
			// In page mode a new line only moves verticalPosition; nothing is sent until the page
			// is printed.
			verticalPosition += LINE_HEIGHT;

		} else {
			// 非ページモード
			this.escPrinter.printText("\n", 0, 0, 0);
		}
	}


	@Override
	public void newLine(int num) throws PosPrinterException {
		// The flush check runs once for the whole run, before any advance. For example, at 950
		// with num 2, 950 + 60 > 1000, so the page is printed and the run leaves verticalPosition
		// at 60. The check also applies outside receipt mode, where pageModeRefresh turns receipt
		// mode on.
		if (verticalPosition + (num * LINE_HEIGHT) > MAX_RECEIPT_HEIGHT) {
			pageModeRefresh();
		}
		for (int i = 0; i < num; i++) {
			newLine();
		}
	}


	@Override
	public void printImage(Bitmap bitmap, int align) throws PosPrinterException {

		int x;
		Bitmap print;
		// 用紙幅の画像に配置し直す
		switch (align) {
			case 0:
				// Left
				x = 0;
				print = Bitmap.createBitmap(576, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cLeft = new Canvas(print);
				cLeft.drawBitmap(bitmap, x, 0, null);
				bitmap = print;
				break;
			case 1:
				// Center
				x = 288 - (bitmap.getWidth() / 2);
				print = Bitmap.createBitmap(576, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(print);
				c.drawBitmap(bitmap, x, 0, null);
				bitmap = print;
				break;
			case 2:
				// Right
				x = 576 - bitmap.getWidth();
				print = Bitmap.createBitmap(576, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cRight = new Canvas(print);
				cRight.drawBitmap(bitmap, x, 0, null);
				bitmap = print;
				break;
		}

		this.escPrinter.pageModePrint(1);
		this.escPrinter.setPageModeVerticalPosition(0);
		this.escPrinter.setPageModeHorizontalPosition(0);
		this.escPrinter.setPageModePrintDirection(1);


		// Prints any pending page, resets verticalPosition to 0 and reopens page mode, so the
		// image always starts at the top of a fresh page.
		pageModeRefresh();

		// 印刷エリアをセット
		this.escPrinter.setPageModePrintArea(0 + "," + 0 +
				"," + 576 + "," + (bitmap.getHeight() + 5));

		// The area set just above is full width and 5 dots taller than the image.
		this.escPrinter.printBitmap(bitmap, 576,
				1, 33);

		// Prints the page but leaves isReceiptMode true, because pageModeRefresh set it, so the
		// following newLine only moves verticalPosition to 30 and sends no line feed.
		this.escPrinter.pageModePrint(3);

		newLine();
	}


	@Override
	public void printImage(ReceiptLogoModel imageAttr)
			throws PosPrinterException {

	}


	@Override
	public void printSide(PrintSideModel printSideModel)
			throws PosPrinterException {

		// Uses print direction 4 and draws the whole form from fixed area strings; it neither
		// reads nor changes the verticalPosition field or isReceiptMode.
		this.escPrinter.pageModePrint(1);
		this.escPrinter.setPageModeVerticalPosition(0);
		this.escPrinter.setPageModeHorizontalPosition(0);
		this.escPrinter.setPageModePrintDirection(4);

		// 印刷エリアをセット
		this.escPrinter.setPageModePrintArea("500,0,76,400");
		// 大型領収書
		this.escPrinter.printText("領収書",
				0, 0, 17);

		// 領収書NOをセット
		this.escPrinter.setPageModePrintArea("500,750,76,400");
		this.escPrinter.printText("No." + printSideModel.getReceiptNo() + "\n", 0,
				128, 0);

		// 様をセット
		this.escPrinter.setPageModePrintArea("395,500,76,50");
		this.escPrinter.printText("様",
				1, 0, 0);

		// 宛名の下線をセット
		int rowGrid = 45;
		this.escPrinter.setPageModePrintArea("390,0,76,560");
		this.escPrinter.printText(StringUtils.repeat(" ", rowGrid),
				1, 128, 0);

		// 金額タイトルをセット
		this.escPrinter.setPageModePrintArea("290,0,76,100");
		this.escPrinter.printText("金額",
				0, 0, 0);

		// 金額をセット
		this.escPrinter.setPageModePrintArea("330,100,66,750");
		StringBuilder sbMoney = new StringBuilder();
		// The amount is shown as ￥, then the total passed through CommaUtil.withComma, then a
		// trailing "-".
		sbMoney.append("￥")
				.append(CommaUtil.withComma(printSideModel.getTotal()))
				.append("-\n");

		this.escPrinter.printText(sbMoney.toString(),
				1, 0, 17);

		// 金額の下線をセット
		int gridCnt = 70;
		this.escPrinter.setPageModePrintArea("285,0,76,850");
		this.escPrinter.printText(StringUtils.repeat(" ", gridCnt),
				0, 128, 0);

		// 印紙イメージを出力する
		if (printSideModel.getRevenueStampImg() != null) {
			this.escPrinter.setPageModePrintArea("330,900,107,107");
			// The revenue stamp image is optional; when it is null this area stays empty.
			this.escPrinter.printBitmap(printSideModel.getRevenueStampImg(), 100,
					1, 33);
		}

		// 但書タイトルをセット
		this.escPrinter.setPageModePrintArea("225,0,76,100");
		this.escPrinter.printText("但",
				0, 0, 0);

		// 但書の下線をセット
		gridCnt = 70;
		this.escPrinter.setPageModePrintArea("220,0,76,850");
		this.escPrinter.printText(StringUtils.repeat(" ", gridCnt),
				0, 128, 0);

		// 上記正に領収いたしました
		Calendar calDate = DateUtil.toCalendar(StringUtils.substring(printSideModel.getReceiptNo(),
				0, 8), DateUtil.Format.FORMAT_YYYYMMDD);

		// The date comes from the first 8 characters of the receipt number parsed as yyyyMMdd, so
		// getReceiptNo must start with a date. Calendar months are zero-based, hence the +1, and
		// month and day are left-padded to 3 characters.
		this.escPrinter.setPageModePrintArea("190,120,76,560");
		StringBuilder sbFooterDate = new StringBuilder();
		sbFooterDate.append(calDate.get(Calendar.YEAR)).append("年").append("　　")
				.append(StringUtils.leftPad(String.valueOf(calDate.get(Calendar.MONTH) + 1), 3)).append("月").append("　　")
				.append(StringUtils.leftPad(String.valueOf(calDate.get(Calendar.DAY_OF_MONTH)), 3)).append("日")
				.append("　　上記正に領収いたしました");
		this.escPrinter.printText(sbFooterDate.toString(),
				0, 0, 0);


		// フッター開始位置
		int verticalPos = 190;

		// Payment rows start at 190, and the first coordinate drops by 30 per entry (190, 160,
		// 130, ...), all in the column that starts at 730.
		for (PaymentTypeModel typePaymentModel : printSideModel.getPaymentList()) {
			this.escPrinter.setPageModePrintArea(verticalPos + ",730,76,480");

			// 支払名称が空の場合は支払種別名称を表示する
			String paymentTypeName =
					StringUtils.isEmpty(typePaymentModel.getPaymentName()) ?
							typePaymentModel.getPaymentTypeName() : typePaymentModel.getPaymentName();
			StringBuilder sbPayment = new StringBuilder();
			sbPayment.append("内　").append(paymentTypeName)
					.append(" ￥").append(CommaUtil.withComma(typePaymentModel.getAmount()));

			this.escPrinter.printText(sbPayment.toString(),
					0, 0, 0);
			verticalPos -= LINE_HEIGHT;
		}

		// 内訳文字列をセット
		this.escPrinter.setPageModePrintArea("165,0,30,150");
		this.escPrinter.printText("内訳",
				0, 0, 0);

		// 合計内訳金額をセット
		this.escPrinter.setPageModePrintArea("165,150,30,190");
		StringBuilder sbMoneyTotal = new StringBuilder();
		sbMoneyTotal.append("￥")
				.append(CommaUtil.withComma(printSideModel.getTotal()))
				.append("-\n");
		this.escPrinter.printText(sbMoneyTotal.toString(),
				2, 0, 0);

		// 下線（合計内訳金額）をセット
		this.escPrinter.setPageModePrintArea("160,0,30,340");
		this.escPrinter.printText(StringUtils.repeat(" ", 40),
				0, 128, 0);

		// 税抜き金額文字列をセット
		this.escPrinter.setPageModePrintArea("130,0,30,150");
		this.escPrinter.printText("税抜金額",
				0, 0, 0);

		// 合計税抜き金額をセット(合計金額-消費税)
		int totalNoneTax = Integer.parseInt(printSideModel.getTotal()) - Integer.parseInt(printSideModel.getTax());
		// The tax-exclusive amount just above uses Integer.parseInt, so getTotal and getTax must
		// be plain digit strings; comma-grouped or empty values throw NumberFormatException. For
		// example, total "1100" and tax "100" give 1000.
		this.escPrinter.setPageModePrintArea("130,150,30,190");
		StringBuilder sbMoneyTotalNoneTax = new StringBuilder();
		sbMoneyTotalNoneTax.append("￥")
				.append(CommaUtil.withComma(totalNoneTax))
				.append("-\n");
		this.escPrinter.printText(sbMoneyTotalNoneTax.toString(),
				2, 0, 0);

		// 下線（税抜き金額）をセット
		this.escPrinter.setPageModePrintArea("125,0,30,340");
		this.escPrinter.printText(StringUtils.repeat(" ", 40),
				0, 128, 0);


		// 消費税文字列をセット
		this.escPrinter.setPageModePrintArea("95,0,30,150");
		this.escPrinter.printText("消費税額",
				0, 0, 0);

		// 消費税をセット
		this.escPrinter.setPageModePrintArea("95,150,30,190");
		StringBuilder sbTax = new StringBuilder();
		sbTax.append("￥")
				.append(CommaUtil.withComma(printSideModel.getTax()))
				.append("-\n");
		this.escPrinter.printText(sbTax.toString(),
				2, 0, 0);

		// 下線（消費税）をセット
		this.escPrinter.setPageModePrintArea("90,0,30,340");
		this.escPrinter.printText(StringUtils.repeat(" ", 40),
				0, 128, 0);


		// 現金等文字列をセット
		this.escPrinter.setPageModePrintArea("40,0,30,150");
		this.escPrinter.printText("現金等",
				0, 0, 0);

		// 現金等の金額をセット
		this.escPrinter.setPageModePrintArea("40,150,30,190");
		StringBuilder sbSecuritiesAmount = new StringBuilder();
		sbSecuritiesAmount.append("￥")
				.append(CommaUtil.withComma(printSideModel.getSecuritiesAmount()))
				.append("-\n");
		this.escPrinter.printText(sbSecuritiesAmount.toString(),
				2, 0, 0);

		// 下線（現金等）をセット
		this.escPrinter.setPageModePrintArea("35,0,30,340");
		this.escPrinter.printText(StringUtils.repeat(" ", 40),
				0, 128, 0);


		// クレジット等文字列をセット
		this.escPrinter.setPageModePrintArea("5,0,30,150");
		this.escPrinter.printText("クレジット等",
				0, 0, 0);

		// クレジット等の金額をセット(合計 - 現金等)
		this.escPrinter.setPageModePrintArea("5,150,30,190");
		// For example, a total of 5000 and a cash amount of 2000 give "3000" before CommaUtil
		// formatting.
		String credit = String.valueOf(CommaUtil.intValue(printSideModel.getTotal()) -
				CommaUtil.intValue(printSideModel.getSecuritiesAmount()));
		StringBuilder sbPaymentCredit = new StringBuilder();
		sbPaymentCredit.append("￥").append(CommaUtil.withComma(credit)).append("-\n");

		this.escPrinter.printText(sbPaymentCredit.toString(),
				2, 0, 0);

		// 下線をセット
		this.escPrinter.setPageModePrintArea("0,0,30,340");
		this.escPrinter.printText(StringUtils.repeat(" ", 40),
				0, 128, 0);


		// 店舗情報：店舗名1をセット
		int verticalPosition = 165;
		// This local verticalPosition shadows the field. Shop rows start at 165 and each printed
		// row subtracts 30, so skipped optional rows leave no gaps.
		String output = printSideModel.getShopReceiptDispName1();
		printSideShopInfo(output, verticalPosition);
		// 次の出力位置に設定する
		verticalPosition -= LINE_HEIGHT;

		// 店舗情報：店舗名2を出力
		output = printSideModel.getShopReceiptDispName2();
		if (output != null) {
			printSideShopInfo(output, verticalPosition);
			// 次の出力位置に設定する
			verticalPosition -= LINE_HEIGHT;
		}

		// 店舗情報：〒とアドレスを出力
		if (printSideModel.getZipcode() != null) {

			// 店舗情報：〒と住所1を出力
			String zipcode = printSideModel.getZipcode();
			StringBuilder zipAddress = new StringBuilder();
			// Only a zipcode equal to a single half-width or full-width space is printed bare;
			// otherwise 〒, the zipcode and, when present, address1 share one row.
			if (!StringUtils.equals(zipcode, " ") && !StringUtils.equals(zipcode, "　")) {
				// 〒記号を出力
				zipAddress.append("〒").append(zipcode);
				if (printSideModel.getAddress1() != null) {
					zipAddress.append("　").append(printSideModel.getAddress1());
				}
			} else {
				// 全角スペースか空白の場合はそのまま出力
				zipAddress.append(zipcode);
			}
			// 出力する
			printZipOrAddress(zipAddress.toString(), verticalPosition);
			// 次の出力位置に設定する
			verticalPosition -= LINE_HEIGHT;
		}

		// 店舗情報:住所2を出力
		output = printSideModel.getAddress2();
		if (output != null) {
			// 住所は２行まで
			String[] addressLine = formatAddress2(output);

			// １行目を出力
			printZipOrAddress(addressLine[0], verticalPosition);
			verticalPosition -= LINE_HEIGHT;

			// ２行目
			if (!StringUtils.isEmpty(addressLine[1])) {

				// ２行目を出力
				printZipOrAddress(addressLine[1], verticalPosition);
				verticalPosition -= LINE_HEIGHT;
			}
		}

		// 店舗情報:TELを出力
		output = "TEL " + printSideModel.getTel();
		// The TEL row is printed on every call, at whatever position the optional rows above left.
		printSideShopInfo(output, verticalPosition);

		// 店舗印イメージを出力する
		if (printSideModel.getStampImg() != null) {
			this.escPrinter.setPageModePrintArea("140,1000,60,60");

			// 印刷する
			this.escPrinter.printBitmap(printSideModel.getStampImg(), 53,
					1, 33);
		}

		// Prints the form as one page.
		this.escPrinter.pageModePrint(3);
	}


	/**
	 * 店舗情報:郵便番号又は住所を出力する
	 * 
	 * @param output 出力内容
	 * @param verticalPosition 出力座標(縦)
	 */
	private void printZipOrAddress(String output, int verticalPosition) {

		// 印刷エリアをセット
		this.escPrinter.setPageModePrintArea(verticalPosition + ",380,30,780");
		// Starts at the same horizontal offset as printSideShopInfo (380) but uses a wider area,
		// 780 rather than 600 dots.
		this.escPrinter.printText(output, 0,
				0, 0);
	}


	/**
	 * 店舗情報:店舗情報を出力する
	 * 
	 * @param output 出力内容
	 * @param verticalPosition 出力座標(縦)
	 */
	private void printSideShopInfo(String output, int verticalPosition) {

		// 印刷エリアをセット
		this.escPrinter.setPageModePrintArea(verticalPosition + ",380,30,600");

		this.escPrinter.printText(output, 0,
				0, 0);

	}


	@Override
	public void openDrawer() throws PosPrinterException {

		this.escPrinter.openDrawer(1,
				1);
	}


	@Override
	public void close() throws PosPrinterException {

		// Does not reset verticalPosition or isReceiptMode; the init called by connect does that.
		this.escPrinter.disconnect();
	}


	@Override
	public void objClose() throws PosPrinterException {

	}

	/**
	 * isBarcodePrint, isLine and isLineOverflow each affect only the next setPrintArea call.
	 */
	private boolean isBarcodePrint = false;
	/**
	 * Does not choose an area size; it only stops setPrintArea from flushing the page once.
	 */
	private boolean isLine = false;
	/**
	 * Set by sendText when the text, including any added newline, exceeds 24 characters.
	 */
	private boolean isLineOverflow = false;


	@Override
	public void barcode(String barcode) throws PosPrinterException {

		// 領収書幅で出力
		isBarcodePrint = true;

		// Uses the 80-dot full-width area. barcode does not advance verticalPosition, so without a
		// later newLine the next text lands in the same band.
		setPrintArea();

		this.escPrinter.printBarCode(barcode, 107,
				50, 2, 1, 2);
	}


	@Override
	public void beginTransaction() {
		this.escPrinter.transactionPrint(11);
	}


	@Override
	public void endTransaction() {
		this.escPrinter.transactionPrint(12);
	}

	/**
	 * Set by setShiftedCentering and consumed by the next setPrintArea.
	 */
	private boolean isShifted = false;


	@Override
	public void feed(int i) throws PosPrinterException {

		// This sets the page position and also advances verticalPosition, so later text areas
		// start below the feed.
		this.escPrinter.setPageModeVerticalPosition(i);
		verticalPosition += i;
	}


	@Override
	public boolean isConnect() throws PosPrinterException {

		return false;
	}


	@Override
	public void setPrintArea() {

		// A page is flushed only when the position is already past 1000 and this call does not
		// follow printLine; after this check isLine is false in every case.
		if (verticalPosition > MAX_RECEIPT_HEIGHT && !isLine) {
			pageModeRefresh();
		} else {
			isLine = false;
		}

		// Flags are checked in priority order: shifted, then barcode, then overflow. Only the
		// winning flag is cleared, so a lower flag set at the same time carries over to the next
		// call. For example, isShifted combined with a 30-character sendText uses the 416-wide
		// area and leaves isLineOverflow set.
		if (isShifted) {
			// Shifted text starts at x 160 and spans the remaining 416 dots of the 576-dot width.
			this.escPrinter.setPageModePrintArea("160," + verticalPosition + ",416," + LINE_HEIGHT);
			isShifted = false;
		} else if (isBarcodePrint) {
			// 領収書幅にする
			this.escPrinter.setPageModePrintArea("0," + verticalPosition + ",576," + 80);
			isBarcodePrint = false;
		} else if (isLineOverflow) {
			// 領収書幅にする
			this.escPrinter.setPageModePrintArea("0," + verticalPosition + ",576," + LINE_HEIGHT * 2);
			isLineOverflow = false;
		} else {
			// 領収書幅にする
			this.escPrinter.setPageModePrintArea("0," + verticalPosition + ",576," + LINE_HEIGHT);
		}
	}


	@Override
	public void beginPageMode() {

		this.escPrinter.pageModePrint(1);
		// isReceiptMode makes newLine only update the position and makes sendText append a
		// newline.
		isReceiptMode = true;

		this.escPrinter.setPageModeVerticalPosition(0);
		this.escPrinter.setPageModeHorizontalPosition(0);
		this.escPrinter.setPageModePrintDirection(1);
	}


	@Override
	public void endPageMode() {

		// Prints the buffered page; verticalPosition is left as is, and only pageModeRefresh
		// resets it.
		this.escPrinter.pageModePrint(3);
		isReceiptMode = false;
	}


	@Override
	public void setShiftedCentering() {

		isShifted = true;
	}


	/**
	 * Prints into whatever print area is current; it neither calls setPrintArea nor moves
	 * verticalPosition.
	 */
	@Override
	public void printSum(String text) {

		// 強調して右寄せで出力する
		this.escPrinter.printText(text + "\n", 2,
				8, 0);
	}


	@Override
	public void printBold(String text, int align, int size)
			throws PosPrinterException {

		sendText(text, align, size, 8);
	}


	@Override
	public void pageModeRefresh() {

		// Order matters: the pending page is printed before the position resets, and beginPageMode
		// sets isReceiptMode back to true, so a refresh always leaves receipt mode on.
		endPageMode();
		verticalPosition = 0;
		beginPageMode();

	}


	@Override
	public void newLineAndFlush() {
		// Uses the current position but, unlike newLine, does not advance verticalPosition.
		this.escPrinter.setPageModePrintArea("0," + verticalPosition +
				"," + 576 + "," + LINE_HEIGHT);

		this.escPrinter.printText("\n", 0,
				0, 0);
	}


	@Override
	public void setIpAdress(String ipAdress) {

	}


	@Override
	public void printRevenueStamp(Bitmap imgStamp, String receiptNo) {
		// Any exception thrown inside is caught and discarded, so callers get no error signal.
		try {
			this.escPrinter.pageModePrint(1);
			this.escPrinter.setPageModeVerticalPosition(0);
			this.escPrinter.setPageModeHorizontalPosition(0);
			this.escPrinter.setPageModePrintDirection(1);

			// 印刷位置を直す
			pageModeRefresh();

			// After the refresh, the stamp and barcode are laid out from the top of a fresh page.
			if (imgStamp != null) {
				this.escPrinter.setPageModePrintArea("0,10,540,105");
				this.escPrinter.printBitmap(imgStamp, 100, 2, 33);
			}

			// バーコードを指定する
			this.escPrinter.setPageModePrintArea("0,35,380,105");
			this.escPrinter.printBarCode(receiptNo, 107,
					50, 2, 1, 2);

			this.escPrinter.pageModePrint(3);
			// As in printImage, isReceiptMode is still true here, so this only moves
			// verticalPosition to 30.
			newLine();
		} catch (Exception ex) {
		}
	}


	@Override
	public void printStamp(Bitmap bitmap, int x, int y, List<PrinterText> texts) {
		// Exceptions, including one from a null bitmap, are caught and discarded.
		try {
			this.escPrinter.pageModePrint(1);
			this.escPrinter.setPageModeVerticalPosition(0);
			this.escPrinter.setPageModeHorizontalPosition(0);
			this.escPrinter.setPageModePrintDirection(1);

			// 印刷位置を直す
			pageModeRefresh();

			// 印刷エリアを設定する
			this.escPrinter.setPageModePrintArea(x + "," + y +
					"," + (bitmap.getWidth() + 5) + "," + (bitmap.getHeight() + 5));

			// 印刷する
			this.escPrinter.printBitmap(bitmap, bitmap.getWidth(), 0, 33);

			// テキスト行を印刷する
			if (texts != null) {
				// Y軸
				int yAxits = 0;
				// Text rows start at y 0 whatever x, y and the image height are, and each row is
				// stacked below the previous one by its own height.
				for (PrinterText line : texts) {

					// 縦幅を算出する（一行の高さ*フォントサイズ*0.7）
					int fontSize = line.getFontSize();
					FontSize f = FontSize.of(fontSize);
					int height = LINE_HEIGHT;
					// Sizes above 1 use 30 × size × 0.7, truncated to whole dots (size 2 gives
					// about 42); size 1 or less keeps 30.
					if (fontSize > 1) {
						height = new BigDecimal(LINE_HEIGHT * fontSize * 0.7).setScale(1, RoundingMode.DOWN).intValue();
					}

					// 印刷エリアをセット
					this.escPrinter.setPageModePrintArea("0," + (yAxits) +
							"," + 576 + "," + height);

					// コマンドを積み上げる
					this.escPrinter.printText(line.getText(), 0,
							0, f.getPosSize());

					yAxits = yAxits + height;
				}
			}

			// 印刷する
			endPageMode();

		} catch (Exception ex) {
		}
	}


	/**
	 * 住所２を1~2行に変換する
	 * 
	 * @param address 住所
	 * @return 住所(Array)
	 */
	private String[] formatAddress2(String address) {

		int total = 0;
		String[] addressLine = new String[] { "", "" };
		// split("") yields one string per char, and each is measured in Shift_JIS bytes: 1 for
		// ASCII, 2 for full-width characters.
		for (String str : address.split("")) {
			int lengthByte = str.getBytes(Charset.forName("SHIFT-JIS")).length;
			// total grows even for spilled characters, so once one character overflows, every
			// later one also goes to the second row and order is kept. For example, 32 full-width
			// characters fill the 64 bytes and the 33rd starts the second row, which has no length
			// cap.
			if (total + lengthByte <= 64) {
				addressLine[0] += str;
			} else {
				addressLine[1] += str;
			}
			total += lengthByte;
		}
		// An empty address yields two empty rows, so printSide prints an empty first row and skips
		// the second.
		return addressLine;
	}


	/**
	 * @see jp.co.nordalio.pos.printer.PrinterAdapter#printQRCode(java.util.List)
	 */
	@Override
	public void printQRCode(List<QRCodePrintModel> qrCodes) throws PosPrinterException {

	}
}

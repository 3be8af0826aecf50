/*
 * Drives a thermal printer through a PrinterManager by sending raw ESC/POS-style byte sequences
 * built from hex strings with HexUtil, plus plain text through sendText. connect() must run first,
 * because it creates the PrinterManager that every printing method uses; objClose() disconnects
 * it, and connect() calls objClose() before making a new one. The isShifted flag is shared state:
 * setShiftedCentering() sets it and the next centered sendText consumes it. Printer failures from
 * the SDK are wrapped in PosPrinterException. The image paths abort the job before rethrowing.
 * Many interface methods are empty here, so calling them has no effect on the printer.
 */
package jp.co.nordalio.pos.printer.adapter;

import android.app.Activity;
import android.graphics.Bitmap;

import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.PrinterManager;
import com.brilavik.sdk.thermalprinter.util.FileUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.common.util.HexUtil;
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
 * SIIプリンタへの印字コマンド送信クラス
 */
public class SiiPrinterAdapter implements PrinterAdapter {
	/**
	 * Null until connect() runs; every send method reads it without a null check, so connect() has
	 * to come first.
	 */
	PrinterManager mPrinterManager = null;
	/**
	 * One-shot flag: setShiftedCentering() sets it, and the next sendText with pos 1 uses the
	 * alternate start position and then clears it.
	 */
	private boolean isShifted = false;

	/**
	 * The width and height bytes are appended after these four bytes by
	 * getCommandPrintRasterBitImage.
	 */
	private static final byte[] PRINT_RASTER_BIT_IMAGE = {29, 118, 48, 0}; // GS v 0 m
	
	/** 
	 * 各プリンターのアダプタ初期化処理
	 */
	@Override
	public void init(PosActivity activity) {
	}

	/** 
	 * 各プリンターとの接続処理
	 */
	@Override
	public boolean connect(Activity activity) throws PosPrinterException {
		// 第1引数：接続先プリンタのID,第2引数：呼び出し元Activity
		objClose();
		// A fresh manager is created on every connect, after objClose() has disconnected any
		// earlier one.
		mPrinterManager = new PrinterManager();
		try {
			// An SDK failure is rethrown with its numeric error code in the message, and the cause
			// is kept.
			mPrinterManager.connect(291, activity);
		} catch (PrinterException e) {
			int ret = e.getErrorCode();
			throw new PosPrinterException("connect NG.[" + ret + "]", e);
		}
		// The result comes from the SDK's own connection state, not from this class's isConnect(),
		// which returns a constant.
		return mPrinterManager.isConnect();
	}

	/** 
	 * プリンターへのコマンドの一括送信処理
	 * @param textList 印刷データ
	 */
	@Override
	public void sendCommands(List<PrinterText> textList) throws PosPrinterException {
	}

	/** 
	 * 各プリンターのカット処理
	 * @param opePrinterCutTypeEnum カットタイプ（フルカット）
	 */
	@Override
	public void cut(PrinterCutType opePrinterCutTypeEnum)
			throws PosPrinterException {
		try {
			// Only FULL is accepted; any other cut type ends in PosPrinterException and sends
			// nothing.
			if (opePrinterCutTypeEnum == PrinterCutType.FULL) {
				// Five LFs feed the last printed lines out before GS V 0 performs the full cut, so
				// they all go to the printer in one binary send.
				byte[] sendData = HexUtil.asByteArray(
						"0a" + // LF
							"0a" +
							"0a" +
							"0a" +
							"0a" +
							"1d56" +
							"00");
				mPrinterManager.sendBinary(sendData);
			} else {
				throw new PosPrinterException("この機種ではサポートされていないカット種別です");
			}
		} catch (PrinterException e) {
			throw new PosPrinterException(e);
		}
	}

	/** 
	 * 各プリンターへのテキスト送信処理
	 * @param text テキスト
	 * @param pos 位置（左寄せ、中央寄せ、右寄せ）
	 * @param fontSize フォントサイズ
	 */
	@Override
	public void sendText(String text, int pos, int fontSize) 
			throws PosPrinterException {
		
		try {
			byte[] byteList;
			// ESC $ sets an absolute horizontal position as a low byte and then a high byte, so
			// pos 0 starts at dot 0.
			if (pos == 0) {
				byteList = HexUtil.asByteArray("1b24" + "0000");
			} else if (pos == 1) {
				// A centered line is placed at a fixed start position and is not measured from the
				// text. Unshifted, the position is 255 + 0*256 = 255. After setShiftedCentering()
				// it is 96 + 1*256 = 352, and the flag resets so only one line is shifted.
				if (this.isShifted) {
					byteList = HexUtil.asByteArray("1b24" + HexUtil.toHex(96) + HexUtil.toHex(1));
					this.isShifted = false;
				} else {
					byteList = HexUtil.asByteArray("1b24" + HexUtil.toHex(255) + HexUtil.toHex(0));
				}
			} else {
				// Every pos other than 0 and 1 takes this branch, at 149 + 1*256 = 405 dots;
				// printSum relies on it with pos 2.
				byteList = HexUtil.asByteArray("1b24" + HexUtil.toHex(149) + HexUtil.toHex(1));
			}
			mPrinterManager.sendBinary(byteList);
			
			// ESC ! 00 selects normal print and 10 the enlarged mode; any non-zero fontSize gives
			// the same enlarged mode.
			if (fontSize == 0) {
				byteList = HexUtil.asByteArray("1b21" + "00");
			} else {
				byteList = HexUtil.asByteArray("1b21" + "10");				
			}
			mPrinterManager.sendBinary(byteList);
			// The text is sent with no line feed, so the caller ends the line with newLine().
			mPrinterManager.sendText(text);
		} catch (PrinterException e) {
			throw new PosPrinterException(e);
		}
	}

	@Override
	public void sendText(String text, int pos, int fontSize, int isLine)
			throws PosPrinterException {
	}

	@Override
	public void beginTransaction() {
		// do nothing
	}

	@Override
	public void endTransaction() {
		// do nothing
	}

	/** 
	 * ロール紙送り（このアダプタでは処理なし）
	 * @param ufCount 送り行数
	 */
	@Override
	public void feed(int ufCount) throws PosPrinterException {
		// do nothing
	}

	/** 
	 * 各プリンターの接続状態（このアダプタでは常にfalse）
	 */
	@Override
	public boolean isConnect() throws PosPrinterException {
		return false;
	}

	/** 
	 * 各プリンターの印字設定の初期化
	 */
	@Override
	public void pageInitialization() throws PosPrinterException {
		// Three settings are restored in order: ESC a 0 for left justification, ESC M 1 for the
		// alternate character font, and ESC ! 0 to clear the print mode left by sendText.
		try {
			byte[] command = HexUtil.asByteArray("1b6100");
			mPrinterManager.sendBinary(command);
			
			command = HexUtil.asByteArray("1b4d01");
			mPrinterManager.sendBinary(command);
			
			command = HexUtil.asByteArray("1b2100");
			mPrinterManager.sendBinary(command);
			
		} catch (PrinterException e) {
			throw new PosPrinterException(e);
		}
	}

	@Override
	public void setPrintArea() {
	}

	@Override
	public void beginPageMode() {
	}

	@Override
	public void endPageMode() {
	}

	/** 
	 * 改行処理
	 */
	@Override
	public void newLine() throws PosPrinterException {
		try {			
			// A single LF byte prints the buffered line and moves to the next one.
			byte[] command = HexUtil.asByteArray("0a"); // LF
			mPrinterManager.sendBinary(command);
		} catch (PrinterException e) {
			throw new PosPrinterException(e);
		}
	}

	@Override
	public void newLine(int nCount) throws PosPrinterException {
		// A count of zero or less sends nothing.
		for (int i = 0; i < nCount; i++) {
			newLine();
		}
	}

	@Override
	public void newLineAndFlush() throws PosPrinterException {
		// The single LF also prints what has been buffered, so no separate flush is needed.
		newLine();
	}
	
	/** 
	 * 指定のライン種別（二重線または単線）の印字
	 */
	@Override
	public void printLine(PrinterLineType opePrinterLineTypeEnum)
			throws PosPrinterException {
		
		// DOUBLE_LINE sends the single-line group first and then repeats the start, 1370 and end
		// bytes once more. The 134c range is sent only once, so the second line reuses the same
		// span.
		if (opePrinterLineTypeEnum == PrinterLineType.DOUBLE_LINE) {
			try {
				// 二重線設定
				byte[] command = HexUtil.asByteArray("132b");
				mPrinterManager.sendBinary(command);
				command = HexUtil.asByteArray("134c" + "0000" + "ffff");
				mPrinterManager.sendBinary(command);
				command = HexUtil.asByteArray("1370" + "0200");
				mPrinterManager.sendBinary(command);
				command = HexUtil.asByteArray("132d");
				mPrinterManager.sendBinary(command);
				command = HexUtil.asByteArray("1370" + "0200");
				mPrinterManager.sendBinary(command);
				command = HexUtil.asByteArray("132b");
				mPrinterManager.sendBinary(command);
				command = HexUtil.asByteArray("1370" + "0200");
				mPrinterManager.sendBinary(command);
				command = HexUtil.asByteArray("132d");
				mPrinterManager.sendBinary(command);
			} catch (PrinterException e) {
				throw new PosPrinterException(e);
			}

		} else if (opePrinterLineTypeEnum == PrinterLineType.SINGLE_LINE) {
			// The range sent with 134c spans from 0000 to ffff, so the line is not limited to one
			// column.
			try {
				// 単線設定
				byte[] command = HexUtil.asByteArray("132b");
				mPrinterManager.sendBinary(command);
				command = HexUtil.asByteArray("134c" + "0000" + "ffff");
				mPrinterManager.sendBinary(command);
				command = HexUtil.asByteArray("1370" + "0200");
				mPrinterManager.sendBinary(command);
				command = HexUtil.asByteArray("132d");
				mPrinterManager.sendBinary(command);
			} catch (PrinterException e) {
				throw new PosPrinterException(e);
			}
		} else {
			// サポートしてない
			throw new PosPrinterException("サポートしないライン種別です。");
		}
	}

	/** 
	 * 画像の印字（このアダプタでは処理なし）
	 * @param targetImage ビットマップイメージ
	 * @param pos 位置
	 */
	@Override
	public void printImage(Bitmap targetImage, int pos)
			throws PosPrinterException {
		// do nothing
	}
	
	/** 
	 * 画像の印字
	 * @param imgmap 印刷用の画像オブジェクト
	 */
	@Override
	public void printImage(Bitmap imgmap) throws PosPrinterException {
		
		// Scaling happens in two stages: width first, then height, so the printed image fits
		// within 550 dots across and 230 dots high.
		int lorgwidth = imgmap.getWidth();
		int lorgheight = imgmap.getHeight();

		// 画像印刷処理
		double rate = 1;
		// 固定幅または幅優先で拡大率を決める
		if (lorgwidth > 550) {
			// Images wider than 550 are shrunk to 550. Landscape images narrower than that are
			// enlarged to 550. Portrait or square images up to 550 wide keep their size here. For
			// example, 1100x920 gives rate 0.5 and becomes 550x460.
			rate = 550d / lorgwidth;
		} else if (lorgwidth > lorgheight) {
			rate = 550d / lorgwidth;
		}
		if (rate != 1) {
			// 拡大縮小
			Bitmap bitmap_tmp = Bitmap.createScaledBitmap(imgmap, 550, (int)(lorgheight * rate), false);
			lorgwidth = bitmap_tmp.getWidth();
			lorgheight = bitmap_tmp.getHeight();
			imgmap = bitmap_tmp;
		}
		
		// 画像の高さが指定以上の場合は、高さも固定で拡大率を決める。
		if (imgmap.getHeight() > 230) {
			rate = 230d / imgmap.getHeight();
			Bitmap bitmap = Bitmap.createScaledBitmap(imgmap, (int)(lorgwidth * rate), 230, false);
			lorgwidth = bitmap.getWidth();
			lorgheight = bitmap.getHeight();
			imgmap = bitmap;
		}
		
		try {
			// The image is converted to monochrome and then packed into raster bytes. The header
			// is built from the final scaled size, so it has to match the bitmap that was
			// rasterized.
			Bitmap monoChromeImage = FileUtil.getMonoChromeImage(imgmap);
			byte[] imageRaster = FileUtil.getRasterBitImage(monoChromeImage);
			byte[] command = getCommandPrintRasterBitImage(lorgwidth, lorgheight);

			// プリンタへの画像印刷命令
			mPrinterManager.sendBinary(command);
			// The header and the raster data go out as two sends. The printer reads the byte count
			// the header announces as image data.
			mPrinterManager.sendBinary(imageRaster);

			int[] buf = new int[1];
			// 受信タイムアウト3秒
			mPrinterManager.setReceiveTimeout(3000);
			// 印字ステータス取得
			mPrinterManager.getPrinterResponse(0, buf);
			
			// Two LFs follow the image only on success.
			newLine();
			newLine();
			
		} catch (PrinterException e) {
			// If abort itself fails, that error is only printed, so the caller still receives the
			// original printing error.
			try {
				// プリンタアボート
				mPrinterManager.abort();
			} catch (PrinterException e2) {
				e2.printStackTrace();
			}
			throw new PosPrinterException(e);
		}

	}
	
	@Override
	public void printImage(Bitmap targetImage, boolean fit)
			throws PosPrinterException {
		// do nothing
	}

	/** 
	 * ロゴ画像の印字
	 * @param image ロゴ画像（ラスタデータ）
	 */
	@Override
	public void printImage(ReceiptLogoModel image) throws PosPrinterException {
		try {
			// The model supplies ready raster bytes, so no scaling or monochrome step happens
			// here. Its width and height must describe those bytes, because they are written
			// straight into the header.
			byte[] command = getCommandPrintRasterBitImage(image.getWidth(), image.getHeight());

			// プリンタへの画像印刷命令
			mPrinterManager.sendBinary(command);
			// The same status wait and abort-on-error handling as printImage(Bitmap) follows, but
			// no LFs are sent after the logo.
			mPrinterManager.sendBinary(image.getImage());

			int[] buf = new int[1];
			// 受信タイムアウト3秒
			mPrinterManager.setReceiveTimeout(3000);
			// 印字ステータス取得
			mPrinterManager.getPrinterResponse(0, buf);
		} catch (PrinterException e) {
			try {
				// プリンタアボート
				mPrinterManager.abort();
			} catch (PrinterException e2) {
				e2.printStackTrace();
			}
			throw new PosPrinterException(e);
		}
	}

	/** 
	 * 領収書をページモードで印字
	 * @param model 領収書データ
	 */
	@Override
	public void printSide(PrintSideModel model) throws PosPrinterException {
		// A printer error is passed on to the caller; the closing 0c that prints the page is
		// skipped if any earlier step fails.
		try {
			// Amount columns are left-padded with spaces to 12 characters by StringUtils.leftPad,
			// and longer strings are printed unpadded.
			int length = 12;

			// ページモード開始、印字方向設定
			byte[] command = HexUtil.asByteArray("1b4c");
			// Standard ESC L enters page mode and ESC T 3 sets the print direction. Every byte
			// after this builds one page that is printed only by the final 0c.
			mPrinterManager.sendBinary(command);
			command = HexUtil.asByteArray("1b5403");
			mPrinterManager.sendBinary(command);

			// 印字領域設定
			command = HexUtil.asByteArray("1b57" + "0000" + "0000" + "0003" + "0004");
			mPrinterManager.sendBinary(command);

			// レシート番号
			command = HexUtil.asByteArray("1b24" + "d002");
			mPrinterManager.sendBinary(command);
			mPrinterManager.sendText("No." + model.getReceiptNo());
			command = HexUtil.asByteArray("132b");
			mPrinterManager.sendBinary(command);
			command = HexUtil.asByteArray("134c" + "d002" + "f003");
			mPrinterManager.sendBinary(command);
			command = HexUtil.asByteArray("1370" + "0200");
			mPrinterManager.sendBinary(command);
			command = HexUtil.asByteArray("132d");
			mPrinterManager.sendBinary(command);
			command = HexUtil.asByteArray("1343");
			mPrinterManager.sendBinary(command);

			// タイトル（拡大文字）
			command = HexUtil.asByteArray("1d2111");
			mPrinterManager.sendBinary(command);
			command = HexUtil.asByteArray("1b24" + "0000");
			mPrinterManager.sendBinary(command);
			mPrinterManager.sendText("領収書");
			command = HexUtil.asByteArray("1d2100");
			mPrinterManager.sendBinary(command);
			command = HexUtil.asByteArray("0a0a");
			mPrinterManager.sendBinary(command);

			// 宛名欄
			command = HexUtil.asByteArray("1b24" + "0002");
			mPrinterManager.sendBinary(command);
			mPrinterManager.sendText("様");
			command = HexUtil.asByteArray("132b");
			mPrinterManager.sendBinary(command);
			command = HexUtil.asByteArray("134c" + "0000" + "3002");
			mPrinterManager.sendBinary(command);
			command = HexUtil.asByteArray("1370" + "0200");
			mPrinterManager.sendBinary(command);
			command = HexUtil.asByteArray("132d");
			mPrinterManager.sendBinary(command);
			command = HexUtil.asByteArray("0a0a");
			mPrinterManager.sendBinary(command);

			// 金額（拡大文字）
			mPrinterManager.sendText("金額");
			// Only the total amount is enlarged. The label "金額" was sent before GS ! 11, so it
			// prints at normal size.
			command = HexUtil.asByteArray("1d2111");
			mPrinterManager.sendBinary(command);
			command = HexUtil.asByteArray("1b24" + "5001");
			mPrinterManager.sendBinary(command);
			mPrinterManager.sendText("￥" + CommaUtil.withComma(model.getTotal()) + "-");
			command = HexUtil.asByteArray("1d2100");
			mPrinterManager.sendBinary(command);
			command = HexUtil.asByteArray("1b24" + "1003");
			mPrinterManager.sendBinary(command);
			command = HexUtil.asByteArray("132b");
			mPrinterManager.sendBinary(command);
			command = HexUtil.asByteArray("134c" + "0000" + "3003");
			mPrinterManager.sendBinary(command);
			command = HexUtil.asByteArray("1370" + "0200");
			mPrinterManager.sendBinary(command);
			command = HexUtil.asByteArray("132d");
			mPrinterManager.sendBinary(command);
			command = HexUtil.asByteArray("0a");
			mPrinterManager.sendBinary(command);

			// 但し書き欄
			mPrinterManager.sendText("但");
			command = HexUtil.asByteArray("132b");
			mPrinterManager.sendBinary(command);
			command = HexUtil.asByteArray("1370" + "0200");
			mPrinterManager.sendBinary(command);
			command = HexUtil.asByteArray("132d");
			mPrinterManager.sendBinary(command);
			command = HexUtil.asByteArray("1343");
			mPrinterManager.sendBinary(command);
			mPrinterManager.sendText("　　　　　年　　　月　　　日　　上記正に領収いたしました");
			command = HexUtil.asByteArray("0a0a");
			mPrinterManager.sendBinary(command);

			// 内訳と住所
			mPrinterManager.sendText("内訳");
			// In the rows below, amounts start at 0x0080 = 128 dots and address or shop text at
			// 0x0180 = 384 dots, so the two sit side by side on the same line.
			command = HexUtil.asByteArray("1b24" + "8000");
			mPrinterManager.sendBinary(command);
			mPrinterManager.sendText(StringUtils.leftPad("￥" + CommaUtil.withComma(model.getTotal()) + "-", length));
			// getZipcode() must not be null, because equals is called on it. An empty zipcode
			// skips the address text, but the row's amount and rule line are still printed.
			if (!model.getZipcode().equals("")) {
				command = HexUtil.asByteArray("1b24" + "8001");
				mPrinterManager.sendBinary(command);
				String address = "〒" + model.getZipcode();
				if (model.getAddress1() != null) {
					address = address + "　" + model.getAddress1();
				}
				mPrinterManager.sendText(address);
			}
			command = HexUtil.asByteArray("0a");
			mPrinterManager.sendBinary(command);
			// outputLine draws the rule under each breakdown row over the span 0000 to 0x0120.
			outputLine("134c" + "0000" + "2001");

			// 税抜金額と住所2（25文字まで）
			int withOutTax = Integer.parseInt(model.getTotal()) - Integer.parseInt(model.getTax());
			mPrinterManager.sendText("税抜金額");
			command = HexUtil.asByteArray("1b24" + "8000");
			mPrinterManager.sendBinary(command);
			mPrinterManager.sendText(StringUtils.leftPad("￥" + CommaUtil.withComma(withOutTax) + "-", length));
			// address2 must not be null. It is split across two rows at 25 characters: a
			// 30-character address prints 25 here and the remaining 5 on the consumption-tax row.
			String address2 = model.getAddress2();
			if (!address2.equals("")) {
				if (address2.length() <= 25) {
					command = HexUtil.asByteArray("1b24" + "8001");
					mPrinterManager.sendBinary(command);
					mPrinterManager.sendText(address2);
				} else {
					command = HexUtil.asByteArray("1b24" + "8001");
					mPrinterManager.sendBinary(command);
					mPrinterManager.sendText(address2.substring(0, 25));
				}
			}
			command = HexUtil.asByteArray("0a");
			mPrinterManager.sendBinary(command);
			outputLine("134c" + "0000" + "2001");

			// 消費税額と住所2の残り
			mPrinterManager.sendText("消費税額");
			command = HexUtil.asByteArray("1b24" + "8000");
			mPrinterManager.sendBinary(command);
			mPrinterManager.sendText(StringUtils.leftPad("￥" + CommaUtil.withComma(model.getTax()) + "-", length));
			if (!address2.equals("") && address2.length() > 25) {
				command = HexUtil.asByteArray("1b24" + "8001");
				mPrinterManager.sendBinary(command);
				mPrinterManager.sendText(address2.substring(25, address2.length()));
			}
			command = HexUtil.asByteArray("0a");
			mPrinterManager.sendBinary(command);
			outputLine("134c" + "0000" + "2001");

			// 店舗名（25文字で折り返し）と電話番号
			String shopName = model.getShopReceiptDispName1();
			if (shopName.length() <= 25) {
				command = HexUtil.asByteArray("1b24" + "8001");
				mPrinterManager.sendBinary(command);
				mPrinterManager.sendText(shopName);
			} else {
				command = HexUtil.asByteArray("1b24" + "8001");
				mPrinterManager.sendBinary(command);
				mPrinterManager.sendText(shopName.substring(0, 25));
			}
			command = HexUtil.asByteArray("0a");
			mPrinterManager.sendBinary(command);
			if (shopName.length() <= 25) {
				if (model.getTel() != null) {
					command = HexUtil.asByteArray("1b24" + "8001");
					mPrinterManager.sendBinary(command);
					mPrinterManager.sendText("Tel " + model.getTel());
				}
			} else {
				command = HexUtil.asByteArray("1b24" + "8001");
				mPrinterManager.sendBinary(command);
				mPrinterManager.sendText(shopName.substring(25, shopName.length()));
			}
			command = HexUtil.asByteArray("0a");
			mPrinterManager.sendBinary(command);
			// A null phone number leaves its row empty, but the LF after it is still sent, so the
			// page keeps the same number of rows.
			if (shopName.length() > 25 && model.getTel() != null) {
				command = HexUtil.asByteArray("1b24" + "8001");
				mPrinterManager.sendBinary(command);
				mPrinterManager.sendText("Tel " + model.getTel());
			}
			command = HexUtil.asByteArray("0a");
			mPrinterManager.sendBinary(command);

			// ページモードの印字
			command = HexUtil.asByteArray("0c");
			mPrinterManager.sendBinary(command);
		} catch (PrinterException e) {
			throw new PosPrinterException(e);
		}
	}
	
	@Override
	public void printBold(String text, int pos, int fontSize) throws PosPrinterException {
		// 処理は無い	
	}
	
	@Override
	public void printRevenueStamp(Bitmap stampImg, String receiptNo) {
	}
	
	@Override
	public void printStamp(Bitmap imgStamp, int x, int y,
			List<PrinterText> extra) {
	}

	/** 
	 * QRコード印刷処理
	 * 
	 * このアダプタでは未対応
	 */
	@Override
	public void printQRCode(List<QRCodePrintModel> qrcodePrintModels)
			throws PosPrinterException {
	}

	/**
	 * 画像印刷コマンド取得。縦横必須。画像イメージなし
	 */
	private byte[] getCommandPrintRasterBitImage(int width, int height) {

		// Four bytes follow the fixed header: xL and xH for the width in bytes, then yL and yH for
		// the height in dots.
		byte[] command = new byte[PRINT_RASTER_BIT_IMAGE.length + 4];
		int offset = 0;
		
		System.arraycopy(
				PRINT_RASTER_BIT_IMAGE, 0, command, 0, PRINT_RASTER_BIT_IMAGE.length);
		offset += PRINT_RASTER_BIT_IMAGE.length;

		// xL, xH: 横幅のバイト数
		if (width % 8 != 0) {
			width = width / 8 + 1;
		} else {
			width = width / 8;
		}
		int xL = width % 256;
		int xH = width / 256;
		command[offset++] = (byte)(xL & 0xFF);
		command[offset++] = (byte)(xH & 0xFF);

		// yL, yH: 高さのドット数
		int yL = (height) % 256;
		int yH = (height) / 256;
		command[offset++] = (byte)(yL & 0xFF);
		command[offset] = (byte)(yH & 0xFF);

		return command;
	}

	/**
	 * lineSize is a complete 134c command with its range, sent between the 132b and 132d bytes.
	 * Unlike printLine, this also sends 1343 before 132d. A PrinterException is not wrapped here,
	 * so printSide's catch handles it.
	 */
	private void outputLine(String lineSize) throws PrinterException {

		byte[] command;
		
		// ライン出力
		command = HexUtil.asByteArray("132b");
		mPrinterManager.sendBinary(command);
		command = HexUtil.asByteArray(lineSize);
		mPrinterManager.sendBinary(command);
		command = HexUtil.asByteArray("1370" + "0200");
		mPrinterManager.sendBinary(command);
		command = HexUtil.asByteArray("1343");
		mPrinterManager.sendBinary(command);
		command = HexUtil.asByteArray("132d");
		mPrinterManager.sendBinary(command);
		
	}

	/** 
	 * バーコード印刷
	 * @param data バーコードにする文字列
	 */
	@Override
	public void barcode(String data) throws PosPrinterException {
		byte[] command;
		
		try {
			byte[] barcode;
			
			try {
				// US-ASCII is a charset every Java platform must support, so the catch branch is
				// not expected to run.
				barcode = data.getBytes("US-ASCII");
			} catch (UnsupportedEncodingException e) {
				barcode = null;
				e.printStackTrace();
			}
			
			// HRI文字の印字位置
			command = HexUtil.asByteArray("1d4802");
			mPrinterManager.sendBinary(command);
			
			// バーコードの高さ
			command = HexUtil.asByteArray("1d6850");
			mPrinterManager.sendBinary(command);
			
			// バーコードモジュールの幅
			command = HexUtil.asByteArray("1d7702");
			mPrinterManager.sendBinary(command);
		
			// コードの種類
			command = HexUtil.asByteArray("1d6b05");
			// GS k with symbology 5 takes the data bytes next and the single NUL byte after them
			// as the terminator, so the three sends must stay in this order.
			mPrinterManager.sendBinary(command);
			
			// バーコードのデータ
			mPrinterManager.sendBinary(barcode);
			
			// 印字終了
			command = HexUtil.asByteArray("00");
			mPrinterManager.sendBinary(command);
			
		
		} catch (PrinterException e) {
			throw new PosPrinterException(e);
		}
		
	}

	/** 
	 * ドロワ開放処理
	 */
	@Override
	public void openDrawer() throws PosPrinterException {
		// ドロワキック（ESC p）
		byte[] drawCode = new byte[] {0x1b, 0x70, 0x00, 0x0A, 0x0A};
		try {
			mPrinterManager.sendBinary(drawCode);
		} catch (PrinterException e) {
			throw new PosPrinterException(e);
		}
	}
	
	/** 
	 * プリンター接続クローズ（このアダプタでは処理なし）
	 */
	@Override
	public void close() throws PosPrinterException {
		// The body is empty, so close() leaves the connection open; objClose() is the method that
		// disconnects.
		if (mPrinterManager != null) {
		}
	}

	/** 
	 * プリンタオブジェクトの解放（接続を切断する）
	 */
	@Override
	public void objClose() throws PosPrinterException {
		// Nothing is sent when there is no manager or it is not connected. The reference is kept
		// after disconnecting, and connect() replaces it.
		if (mPrinterManager != null && mPrinterManager.isConnect()) {
			try {
				mPrinterManager.disconnect();
			} catch (PrinterException e) {
				throw new PosPrinterException(e);
			}
		}
	}

	/** 
	 * 金額を印字
	 */
	@Override
	public void printSum(String sum) {
		
		// 右側の位置に拡大文字で印字
		try {
			// Pos 2 and fontSize 1 select the 405-dot start position and the enlarged mode in
			// sendText. A failure is only printed, because this method declares no exception.
			sendText(sum, 2, 1);
		} catch (PosPrinterException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void pageModeRefresh() throws PosPrinterException {
		// The page-mode refresh is only a line feed here.
		newLine();
	}

	@Override
	public void setIpAdress(String ipAdress) {

	}

	@Override
	public void setShiftedCentering() {
		// Only the next centered sendText reads this flag, and it clears it after use.
		this.isShifted = true;
	}
}

/*
 * Screen that collects up to six products by scanned or keyed barcode, posts their codes with the
 * employee and shop codes to a configured endpoint, and prints the returned result as a receipt.
 * Barcodes arrive through onKey or the ten-key popup and pass to findProduct, which looks the
 * product up in the local database, and then to add, which applies the limit and rejects
 * duplicates. The print button stays disabled until an item is added and is disabled again when an
 * observer, registered under a string key, sees an empty list. Printing runs on a worker thread
 * that posts UI updates back.
 */
package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.j256.ormlite.android.AndroidConnectionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.JsonCallback;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.util.CheckDigitUtil;
import jp.co.nordalio.pos.common.util.DsObserver;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.entity.MProduct;
import jp.co.nordalio.pos.manager.ProductLoadManager;
import jp.co.nordalio.pos.manager.ReceiptPrintManager;
import jp.co.nordalio.pos.model.InstoreCodeModel;
import jp.co.nordalio.pos.model.ProductModel;
import jp.co.nordalio.pos.model.QRCodeItemResultJsonModel;
import jp.co.nordalio.pos.printer.PosPrinter;
import jp.co.nordalio.pos.printer.PosPrinterException;
import jp.co.nordalio.pos.printer.PrinterConnectionHelper;
import jp.co.nordalio.pos.printer.PrinterType;
import jp.co.nordalio.pos.printer.process.ProcessWaitingDialog;
import jp.co.nordalio.pos.view.DsToast;
import jp.co.nordalio.pos.view.adapter.QRCodeProductAdapter;
import jp.co.nordalio.pos.view.listener.ResultListener;
import jp.co.nordalio.pos.view.popup.ProductPopupTenKey;

import org.apache.commons.lang3.StringUtils;

public class AmcQRCodeActivity extends PosActivity {
	/** 商品一覧 **/
	private List<ProductModel> list = new ArrayList<ProductModel>();
	/** データベースアクセス用 **/
	private AndroidConnectionSource connectionSource;
	/**
	 * Created in onCreate and closed in onDestroy; the connection source and the product loader
	 * both wrap it.
	 */
	private DatabaseHelper helper;
	private ProductLoadManager productLoader;
	/**
	 * Stays null when the printer type preference is NOT_USE, and the print button is then hidden.
	 */
	private PosPrinter printer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_amc_qr_code);
		setPosTitle(R.string.title_amc_qr_code);
		helper = new DatabaseHelper(this);
		connectionSource = new AndroidConnectionSource(helper);
		productLoader = new ProductLoadManager(helper);

		// 　プリンターの利用時
		if (PrefKey.PRINTER_TYPE.getInt(this) != PrinterType.NOT_USE.getValue()) {
			// Reuses the printer already held in the shared PosData if there is one; otherwise
			// builds one from the configured type without storing it back.
			if (getAppData().getPosPrinter() == null) {
				PrinterConnectionHelper connectionHelper = new PrinterConnectionHelper(
						this, PrinterType.of(PrefKey.PRINTER_TYPE.getInt(this)));
				printer = connectionHelper.getPosPrinter();
			} else {
				printer = getAppData().getPosPrinter();
			}
		}
		// 　プリンターの未使用の場合
		else {
			// レシート印刷ボタンが表示されるので非表示とする
			q.id(R.id.printBtn).visibility(View.GONE);
		}
		// 初期表示の時点では印刷は無効にする。
		q.id(R.id.printBtn).enabled(false);
		setClickEvent();

		// 商品一覧が空になったら印刷を無効にする
		Observer observer = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				// Only disables the button; add is where it is enabled.
				if (list.size() == 0) {
					q.id(R.id.printBtn).enabled(false);
				}
			}
		};
		// The same key string must be passed to removeObserver in onDestroy.
		DsObserver.addObserver(
				"QRCodeProductAdapter.notifyDataSetChanged()", observer);

		// 商品一覧
		ListView lv = q.id(R.id.productList).getListView();
		// The clear handler and add later fetch this adapter back from the ListView to call
		// notifyDataSetChanged.
		QRCodeProductAdapter adapter = new QRCodeProductAdapter(this, list);
		lv.setAdapter(adapter);
	}

	/**
	 * クリックイベントの設定
	 */
	private void setClickEvent() {

		/** クリアボタン **/
		q.id(R.id.cancelBtn).clicked(new OnClickListener() {
			public void onClick(View v) {
				// 商品1つ以上有る場合のみクリアを行う
				if (list.size() != 0) {
					// Cleared in place, so the same list object the adapter was built with stays
					// in use; the print thread also triggers this handler to reset the screen.
					list.clear();
					q.id(R.id.printBtn).enabled(false);
					ListView lv = q.id(R.id.productList).getListView();
					QRCodeProductAdapter adapter = (QRCodeProductAdapter) lv
							.getAdapter();
					adapter.notifyDataSetChanged();

				}
			}
		});

		/** 印刷ボタン **/
		q.id(R.id.printBtn).clicked(new OnClickListener() {
			public void onClick(View v) {
				sendApi();
			}
		});

		/** JANコード入力ボタン **/
		q.id(R.id.janCode).clicked(new OnClickListener() {
			public void onClick(View v) {
				ProductPopupTenKey popup = new ProductPopupTenKey(
						AmcQRCodeActivity.this, connectionSource,
						new ResultListener() {
							public void getResult() {
								// The popup hands over the entered code as its first result
								// argument, and it goes to findProduct without the length check in
								// processBarcode.
								String searchJanCode = (String) getArgs()[0];
								// 商品情報取得
								findProduct(searchJanCode);
							}
						});
				popup.showPopupTenKey(v);
			};
		});

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// The Enter key-down delivers the scanned barcode, and the key-up that follows clears the
		// field so the next scan starts empty.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_ENTER) {
			String barcode = q.id(v).getText().toString().trim();
			processBarcode(barcode);
		}
		// エンターキーのDOWN以外では入力内容をクリアする
		else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			q.id(v).text("");
		}

		// Returning false leaves the key event to the default handling.
		return false;
	}

	@Override
	protected boolean isRegisterPrinter() {
		return true;
	}

	private void processBarcode(String barcode) {
		// Only codes 8 or 13 characters long are looked up; codes of any other length are ignored
		// with no message.
		if (barcode.length() == 8 || barcode.length() == 13) {
			// 商品情報取得
			findProduct(barcode);
		}
	}

	private void findProduct(String janCode) {

		// The lookup uses the code that CheckDigitUtil.addCheckDigit returns, not the raw input.
		String inputCode = CheckDigitUtil.addCheckDigit(janCode);
		MProduct cond = productLoader.loadProduct(inputCode);
		if (cond != null) {
			ProductModel model = new ProductModel();
			model.setJanCode(cond.getJanCode());
			model.setProductName(cond.getProductName());
			add(model);
		} else {
			DsToast.makeText(AmcQRCodeActivity.this, "対象の商品が存在しません", Toast.LENGTH_LONG,
					20).show();
		}
	}

	/**
	 * 商品を追加する。上限(6点)に達している場合や登録済みの商品は追加しない。
	 * @param product
	 */
	private void add(ProductModel product) {
		// The limit is checked before duplicates, so with six items even a duplicate gets the
		// limit message.
		if (list.size() == 6) {
			DsToast.makeText(AmcQRCodeActivity.this, "1度に登録できる上限を超えています",
					Toast.LENGTH_LONG, 20).show();
			return;
		} else {
			// Enabled before the duplicate check; a rejected duplicate means the list already
			// holds an item, so printing is still valid.
			q.id(R.id.printBtn).enabled(true);

			// 重複チェック
			for (ProductModel listItem : list) {
				// StringUtils.equals also counts two null codes as equal.
				if (StringUtils.equals(listItem.getJanCode(),
						product.getJanCode())) {
					DsToast.makeText(AmcQRCodeActivity.this, "既に登録されている商品です",
							Toast.LENGTH_LONG, 20).show();
					return;
				}
			}

			list.add(product);
			/** 商品一覧の表示 **/
			ListView lv = q.id(R.id.productList).getListView();
			QRCodeProductAdapter adapter = (QRCodeProductAdapter) lv
					.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}

	private void sendApi() {

		// Only each product's JAN code is sent, as skuCd.
		List<InstoreCodeModel> items = new ArrayList<>();
		for (ProductModel model : list) {
			InstoreCodeModel instoreCodeModel = new InstoreCodeModel();
			instoreCodeModel.skuCd = model.getJanCode();
			items.add(instoreCodeModel);
		}

		String url = PrefKey.AMC_QR_CODE_URL.getString(this);
		String shopCode = PrefKey.SHOP_CODE.getString(this);

		Map<String, Object> param = new HashMap<>();
		// Needs a register employee in PosData; if none is set, this call throws.
		param.put("sellerCd", getAppData().getRegisterEmployee()
				.getEmployeeCode());
		param.put("items", items);
		param.put("shopCd", shopCode);
		String jsonParam = JsonUtil.toJson(param);
		Map<String, Object> params = new HashMap<>();

		// The whole request body is one JSON string under the form key data.
		params.put("data", jsonParam);

		final ProcessWaitingDialog dialog = new ProcessWaitingDialog(
				AmcQRCodeActivity.this);
		dialog.setTitle("データ取得");
		dialog.setMessage("データ取得中...");
		// Dismissed by the error handler, by the empty-result branch, or by the print thread's
		// finally block.
		dialog.show();

		JsonCallback<QRCodeItemResultJsonModel> callback = new JsonCallback<QRCodeItemResultJsonModel>() {

			@Override
			public void success(final QRCodeItemResultJsonModel model,
					String jsonString) {

				// A missing or empty items list counts as no data, and nothing is printed.
				if (model.items != null && !model.items.isEmpty()) {
					dialog.setTitle(getResources().getString(
							R.string.printer_process));
					dialog.setMessage(getResources().getString(
							R.string.printer_process_message));

					Thread thread = new Thread() {
						public void run() {
							try {
								ReceiptPrintManager manager = new ReceiptPrintManager(
										AmcQRCodeActivity.this, printer);
								// If connect returns false, nothing is printed, the list is kept
								// and no message appears; only the dialog is dismissed.
								if (manager.connect()) {
									// 印刷
									try {
										manager.printQRCodeReceipt(model);
									} finally {
										// close runs even when printing throws, before the
										// exception reaches the outer catch.
										manager.close();
									}

									// 画面クリア
									runOnUiThread(new Runnable() {
										// Clicking the clear button in code reuses its handler to
										// empty the list and disable printing.
										@Override
										public void run() {
											// 　画面のクリア
											q.id(R.id.cancelBtn).click();
										}
									});
								}

							} catch (PosPrinterException e) {
								// A printer error only shows a toast; the list is kept so the user
								// can print again.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {

										DsToast.makeText(
												getApplicationContext(),
												R.string.toast_printer_output_error,
												Toast.LENGTH_LONG, 20).show();
									}
								});
							} finally {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dialog.dismiss();
									}
								});
							}
						};
					};
					thread.start();

				} else {
					// 取得データのエラーダイアログ
					showNoneDataDialog();
					dialog.dismiss();
				}

			}

			@Override
			public void error(AjaxStatus status, Exception e) {
				System.out.println("");
				dialog.dismiss();
				// 通信エラーダイアログ
				showNetworkErrorDialog();

			}
		};

		q.jsonPost(url, params, QRCodeItemResultJsonModel.class, callback);

	}

	private void showNetworkErrorDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.alert_network_error);
		alert.setMessage(R.string.alert_network_error_msg);
		alert.setPositiveButton(R.string.button_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// Cannot be cancelled, so only the OK button closes it.
		alert.setCancelable(false);
		alert.create().show();
	}

	private void showNoneDataDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.alert_none_qr_data_error_title);
		alert.setMessage(R.string.alert_none_qr_data_error_message);
		alert.setPositiveButton(R.string.button_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alert.setCancelable(false);
		alert.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the same key string that onCreate registered the observer under.
		DsObserver.removeObserver("QRCodeProductAdapter.notifyDataSetChanged()");
		helper.close();
	}

}

/*
 * Looks up a shop's sales for the service date within an hour range, shows them and prints them.
 * search checks the range, asks the server for the shop, and requires an exact shop code match.
 * findSales then posts the time window and shows the single returned summary. Printing always uses
 * sellingList and shopTitle, which only showSellingList replaces, so it prints the last shown
 * result. A shop that is not found replaces them with an empty list and empty title.
 */
package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.AppConfig;
import jp.co.nordalio.pos.common.JsonCallback;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.listener.ApiResultListener;
import jp.co.nordalio.pos.common.listener.TenKeyNumberListener;
import jp.co.nordalio.pos.common.listener.TenkeyDefaultListener;
import jp.co.nordalio.pos.common.model.SalesListJsonModel;
import jp.co.nordalio.pos.common.model.ShopJsonModel;
import jp.co.nordalio.pos.common.model.ShopListJsonModel;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.manager.ApiManager;
import jp.co.nordalio.pos.manager.CustomTenKeyManager;
import jp.co.nordalio.pos.manager.SellingListManager;
import jp.co.nordalio.pos.manager.SellingListPrintManager;
import jp.co.nordalio.pos.model.ApiResultModel;
import jp.co.nordalio.pos.model.SellingListModel;
import jp.co.nordalio.pos.view.CustomProgressDialog;
import jp.co.nordalio.pos.view.DsToast;
import jp.co.nordalio.pos.view.adapter.SellingListAdapter;

/**
 * 店舗別売上画面
 * <p>
 * 店舗コード（初期値はこのレジの店舗）と時間帯を指定し、店舗サーバーで店舗を確認してから、
 * 営業日のその時間帯の店舗の売上集計を取得して表示し、印刷する。
 */
public class ProceedCheckShopActivity extends PosActivity {

	/** 表示中の売上一覧 */
	private List<SellingListModel> sellingList = new ArrayList<>();

	/** 表示中の店舗 */
	private String shopTitle = "";

	/**
	 * The shop code field starts at this register's shop code, and the hour spinners start at the
	 * whole day.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_proceed_check_shop);
		setPosTitle(R.string.check_shop_title);
		// 開局・ログイン中のみ
		if (!isLogined()) {
			// The return stops setup when the user is not logged in.
			back();
			return;
		}

		// 店舗コードはテンキーで入力、確定で検索
		CustomTenKeyManager tenKeyManager = new CustomTenKeyManager(this);
		addView(R.id.controlBtnLayout, tenKeyManager.getView());
		q.id(R.id.shopCodeText).text(PrefKey.SHOP_CODE.getString(this));
		// Enter on the ten-key starts the same search as the search button.
		tenKeyManager.bind(R.id.shopCodeText, new TenkeyDefaultListener(this, R.id.shopCodeText) {
			@Override
			public void onEnter() {
				search();
			}
		});
		// 数字は金額でなく店舗コードとして入力どおりに並べる（先頭の0を残す）
		tenKeyManager.bind(new TenKeyNumberListener() {
			@Override
			public void onNumber(int no) {
				// Digits are appended as text, so leading zeros are kept; a digit that would
				// exceed shop_code_length is dropped, for example "0123" stays as is when the
				// length is 4.
				String inputStr = q.id(R.id.shopCodeText).getText().toString() + String.valueOf(no);
				if (inputStr.length() <= getResources().getInteger(R.integer.shop_code_length)) {
					q.id(R.id.shopCodeText).text(inputStr);
				}
			}

			@Override
			public void onZero() {
				// Appends two zeros, each checked against the length limit, so with one place left
				// only one zero is added.
				onNumber(0);
				onNumber(0);
			}

			@Override
			public void dispose() {
			}
		});

		// 時間帯（時）: 初期値は終日
		List<String> hours = new ArrayList<>();
		for (int hour = 0; hour < 24; hour++) {
			// Spinner position equals the hour, "00" to "23", which search relies on.
			hours.add(String.format("%02d", hour));
		}
		q.id(R.id.fromTimeZone).adapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, hours));
		q.id(R.id.toTimeZone).adapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, hours));
		// Position 23 makes the default range 00:00 to 23:59.
		q.id(R.id.toTimeZone).getSpinner().setSelection(23);

		q.id(R.id.searchBtn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		q.id(R.id.outputBtn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SellingListPrintManager(ProceedCheckShopActivity.this).print(sellingList, shopTitle);
			}
		});
	}

	/**
	 * 店舗を確認し、売上を検索します。
	 */
	private void search() {
		final int from = q.id(R.id.fromTimeZone).getSpinner().getSelectedItemPosition();
		final int to = q.id(R.id.toTimeZone).getSpinner().getSelectedItemPosition();
		// A start hour after the end hour is rejected; equal hours select a single hour.
		if (from > to) {
			DsToast.makeText(this, R.string.time_zone_error, Toast.LENGTH_LONG, 20).show();
			return;
		}
		final String shopCode = q.id(R.id.shopCodeText).getText().toString();
		ApiManager.findShopData(shopCode, this, new ApiResultListener<ShopListJsonModel>() {
			@Override
			public void onSuccess(ShopListJsonModel result) {
				ShopJsonModel shop = null;
				if (result.getList() != null) {
					for (ShopJsonModel model : result.getList()) {
						// The match is an exact string comparison, so leading zeros count; if
						// several entries match, the last one wins.
						if (shopCode.equals(model.shopCode)) {
							shop = model;
						}
					}
				}
				if (shop == null) {
					// 該当する店舗なし
					q.id(R.id.shopNameText).text("");
					// The name and list are cleared before the alert, so printing afterwards
					// outputs an empty list.
					showSellingList("", new ArrayList<SellingListModel>());
					new AlertDialog.Builder(ProceedCheckShopActivity.this)
							.setTitle(R.string.alert_error_shop_search_title)
							.setMessage(R.string.alert_error_shop_search_mgs)
							.setPositiveButton(R.string.button_ok, null)
							.show();
					return;
				}
				q.id(R.id.shopNameText).text(shop.shopName);
				findSales(shop, from, to);
			}

			@Override
			public void onFailed(ApiResultModel<ShopListJsonModel> result) {
				// On failure the previously shown shop name and list are left in place.
				DsToast.makeText(ProceedCheckShopActivity.this, R.string.toast_server_connection_error, Toast.LENGTH_LONG, 20).show();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * 店舗サーバーから営業日の時間帯の店舗の売上集計を取得して表示します。
	 */
	private void findSales(final ShopJsonModel shop, int from, int to) {
		String date = PrefKey.START_SERVICE_DATE.getString(this);
		String day = DateUtil.convert(date, DateUtil.Format.FORMAT_YYYYMMDD, DateUtil.Format.FORMAT_YYYYMMDD_WITH_HYPHEN);
		Map<String, Object> params = new HashMap<>();
		params.put("macAddress", PrefKey.MAC_ADDRESS.getString(this));
		params.put("shopCode", shop.shopCode);
		// For hours 9 to 17 the window is "<day> 09:00:00" to "<day> 17:59:59", with the day in
		// hyphenated form.
		params.put("fromDatetime", day + String.format(" %02d:00:00", from));
		params.put("toDatetime", day + String.format(" %02d:59:59", to));
		// Built before the request so the printed title records the shop and range of this search.
		final String title = getString(R.string.check_shop_title) + " "
				+ DateUtil.convert(date, DateUtil.Format.FORMAT_YYYYMMDD, DateUtil.Format.FORMAT_YYYYMMDD_WITH_SEPARATE)
				+ String.format(" %02d:00〜%02d:59 ", from, to) + shop.shopCode + " " + shop.shopName;

		final CustomProgressDialog dialog = new CustomProgressDialog(this);
		dialog.show();
		String url = "http://" + AppConfig.getServerHost(this) + "/api/sales/shop";
		// The progress dialog is dismissed in both callbacks.
		q.jsonPost(url, params, SalesListJsonModel.class, new JsonCallback<SalesListJsonModel>() {
			@Override
			public void success(SalesListJsonModel data, String rawJson) {
				dialog.dismiss();
				// 売上集計は店舗ごとに1件
				showSellingList(title, new SellingListManager(ProceedCheckShopActivity.this).convertSellingListModel(data.getList().get(0)));
			}

			@Override
			public void error(AjaxStatus status, Exception ex) {
				dialog.dismiss();
				DsToast.makeText(ProceedCheckShopActivity.this, R.string.toast_server_connection_error, Toast.LENGTH_LONG, 20).show();
			}
		});
	}

	private void showSellingList(String title, List<SellingListModel> list) {
		// Title and list are replaced together so printing always matches what is on screen.
		shopTitle = title;
		sellingList = list;
		q.id(R.id.proceedCkeckList).adapter(new SellingListAdapter(this, list));
	}

	@Override
	protected boolean isRegisterPrinter() {
		// Returns true for the PosActivity hook.
		return true;
	}
}

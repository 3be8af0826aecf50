/*
 * Shows the outcome of a master-data download and copies the downloaded settings from the local
 * database into preferences. onCreate reads the transition DTO and branches. On error it shows the
 * message and a retry button. On success it branches on the START_SERVICE_UPDATE preference: 0
 * runs setRegister, setPref and setAlwaysSetting; 2 runs setPref and then stores 1; any other
 * value runs only setAlwaysSetting. Unless the result is an error, loadBeforeUpdateData then
 * lists, per master table, the rows added or updated since the previous entry in the
 * TMasterUpdateTime history. Most settings helpers open a DAO on the caller's
 * AndroidConnectionSource, read MConfig or MShop rows, write PrefKey values and unregister the
 * DAO, and some of them read preferences that earlier helpers wrote, so their call order inside
 * setPref matters.
 */
package jp.co.nordalio.pos.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.MasterUpdateDto;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.SubtotalDiscountType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.util.BitmapUtil;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.entity.MCampaign;
import jp.co.nordalio.pos.entity.MClassification;
import jp.co.nordalio.pos.entity.MClassificationType;
import jp.co.nordalio.pos.entity.MConfig;
import jp.co.nordalio.pos.entity.MCoupon;
import jp.co.nordalio.pos.entity.MCustomerDisplay;
import jp.co.nordalio.pos.entity.MDiscount;
import jp.co.nordalio.pos.entity.MDivision;
import jp.co.nordalio.pos.entity.MEmployee;
import jp.co.nordalio.pos.entity.MPayment;
import jp.co.nordalio.pos.entity.MPaymentType;
import jp.co.nordalio.pos.entity.MProduct;
import jp.co.nordalio.pos.entity.MProductCategory;
import jp.co.nordalio.pos.entity.MProductSaleUnitPrice;
import jp.co.nordalio.pos.entity.MReducedTax;
import jp.co.nordalio.pos.entity.MRegister;
import jp.co.nordalio.pos.entity.MRegistrationNo;
import jp.co.nordalio.pos.entity.MSalesTax;
import jp.co.nordalio.pos.entity.MShop;
import jp.co.nordalio.pos.entity.MShopPrice;
import jp.co.nordalio.pos.entity.MShopProductPrice;
import jp.co.nordalio.pos.entity.TMasterUpdateTime;
import jp.co.nordalio.pos.manager.master.MasterUpdateResult;
import jp.co.nordalio.pos.model.MasterUpdateModel;
import jp.co.nordalio.pos.model.MasterUpdateResultModel;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Screen whose back action and next button lead away to other activities; it reads and writes
 * shared preferences through PrefKey and the application data through getAppData().
 */
public class MasterUpdateConfirmActivity extends PosActivity {
	/** 表示する最大レコード数 */
	private static final long MAX_ROWS = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// NO_BACK is passed as the header mode; a back button is added only by addPublicBackBtn in
		// the branches below that call it.
		setContentView(R.layout.activity_master_update_confirm, HeaderMode.NO_BACK);

		setPosTitle(R.string.masterConfirm_title);

		TextView textView = q.id(R.id.message).getTextView();
		// The DTO is used without a null check, so the previous screen must pass a
		// MasterUpdateDto. Its result may be null, and the code below treats a null result as
		// success.
		MasterUpdateDto masterUpdateDto = getTransitionDto(MasterUpdateDto.class);
		MasterUpdateResult masterUpdateResult = masterUpdateDto.result;

		// The retry button starts hidden and becomes visible only in the error branch below.
		q.id(R.id.retryBtn).visibility(View.INVISIBLE);

		if (masterUpdateDto.updated) {
			// Error branch: the update ran but reported a failure, so the result's message
			// replaces the normal text.
			if (masterUpdateResult != null  && masterUpdateResult.isError()) {
				textView.setText(masterUpdateResult.getMessage());

				// During first startup the next button is hidden, leaving retry as the only way
				// forward. On later startups it is relabelled スキップ so the operator can go past the
				// failed update.
				if (PrefKey.FIRST_STARTUP.getBoolean(this)) {
					q.id(R.id.nextBtn).visibility(View.INVISIBLE);
				} else {
					q.id(R.id.nextBtn).text("スキップ");
				}

				q.id(R.id.retryBtn).visibility(View.VISIBLE).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Retry returns to MasterUpdateProgressActivity instead of going forward.
						next(MasterUpdateProgressActivity.class);
					}
				});
			} else {
				// A value of 0 is treated as the reinstall case. setRegister writes the settings
				// covered by setConfig; setPref then writes those same settings again along with
				// all the others; setAlwaysSetting refreshes the customer display message.
				if (PrefKey.START_SERVICE_UPDATE.getInt(this) == 0) {
					// 再インストール時
					setRegister();
					setPref();
					setAlwaysSetting();
					// After a reinstall, an admin login may continue through the next button.
					// Other users get a back button instead.
					if (getAppData().getIsAdminLogin()) {
						q.id(R.id.nextBtn).visibility(View.VISIBLE);
						textView.setText("会計データの復元が完了しました");
					} else {
						q.id(R.id.nextBtn).visibility(View.INVISIBLE);
						addPublicBackBtn();
					}
				} else {
					// 前回起動時
					if(PrefKey.START_SERVICE_UPDATE.getInt(this) == 2) {
						// A value of 2 asks for a full preference reload on this run. It is reset
						// to 1 straight away so that later runs take only the light path, where
						// setPref is skipped.
						setPref();
						PrefKey.START_SERVICE_UPDATE.setInt(this, 1);
					}

					// The customer display message is refreshed on every successful update,
					// whatever START_SERVICE_UPDATE held.
					setAlwaysSetting();
					textView.setText("管理データの更新が完了しました");
				}
			}
		} else {
			// Branch reached when no update ran: the screen only reviews the previous update, so
			// the next button is hidden and the back button is the way out.
			setPosTitle(R.string.masterConfirmLast_title);
			textView.setText("前回の管理データの更新の状態");
			q.id(R.id.nextBtn).visibility(View.INVISIBLE);
			addPublicBackBtn();
		}

		// The change list is skipped only when a result exists and reports an error. A null result
		// still shows the list. This runs after setPref, so the table selection sees the
		// COUPON_USE_FLG value that setPref may have just written.
		if (masterUpdateResult == null  || !masterUpdateResult.isError()) {
			// 更新データ有り表示
			loadBeforeUpdateData();
		}

		q.id(R.id.nextBtn).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    // フラグセット
                PrefKey.START_SERVICE_UPDATE.setInt(MasterUpdateConfirmActivity.this, 1);

				// An admin login goes on to SupportMenuActivity; every other login goes on to
				// StartupActivity.
				if (getAppData().getIsAdminLogin()) {
					next(SupportMenuActivity.class);
				} else {
					next(StartupActivity.class);
				}
			}
		});
	}


	/**
	 * Builds a two-level list. There is one parent per master table, with the text "追加N件 更新M件".
	 * Under each parent come the names of added rows, then the names of updated rows, then a
	 * remainder line when a limit was hit. If an SQLException occurs, it is printed and the tables
	 * finished before it are still shown. The adapter is always set, even when both lists are
	 * empty.
	 */
	private void loadBeforeUpdateData() {
		AndroidConnectionSource connectionSource = null;
		DatabaseHelper databaseHelper = null;

		// 取得結果リスト
		List<Map<String, Object>> parentsList = new ArrayList<>();
		// parentsList and childrenList are filled in step, one entry each per table. No query runs
		// between the two add calls, so a failing query cannot leave them with different lengths.
		List<List<Map<String, Object>>> childrenList = new ArrayList<>();

		try {
			databaseHelper = new DatabaseHelper(this);
			connectionSource = new AndroidConnectionSource(databaseHelper);
			// 更新日時取得
			Long lastUpdateDatetime = findLastUpdateDateTime(connectionSource, 0);
			Long beforeUpdateDatetime = findLastUpdateDateTime(connectionSource, 1);

			// 対象テーブルとタイトルのMap
			Map<Class<? extends MasterUpdateResultModel>, String> targetTableMaps = new LinkedHashMap<>();
			if (!getAppData().getIsAdminLogin()) {
				targetTableMaps.put(MProduct.class, "商品データ");
				targetTableMaps.put(MEmployee.class, "社員データ");
				targetTableMaps.put(MShop.class, "店舗データ");
				targetTableMaps.put(MRegister.class, "レジデータ");
				targetTableMaps.put(MDiscount.class, "割引データ");
				targetTableMaps.put(MPayment.class, "支払方法データ");
				targetTableMaps.put(MPaymentType.class, "支払種別データ");
				targetTableMaps.put(MDivision.class, "部門データ");
				targetTableMaps.put(MShopProductPrice.class, "店舗別セール品価格データ");
				targetTableMaps.put(MClassification.class, "ユニットデータ");
				targetTableMaps.put(MClassificationType.class, "ユニットタイプデータ");
				targetTableMaps.put(MSalesTax.class, "消費税データ");
				targetTableMaps.put(MReducedTax.class, "軽減税率データ");
				targetTableMaps.put(MRegistrationNo.class, "事業者登録番号データ");
				targetTableMaps.put(MProductCategory.class, "商品カテゴリーデータ");
				targetTableMaps.put(MShopPrice.class, "店価格データ");
				targetTableMaps.put(MProductSaleUnitPrice.class, "商品セール価格データ");
				targetTableMaps.put(MCampaign.class, "キャンペーンデータ");
				// The coupon table is listed only when COUPON_USE_FLG is on. On paths that run
				// setPref, that flag was written earlier in onCreate.
				if (PrefKey.COUPON_USE_FLG.getBoolean(this)) {
	        		// クーポン利用時のみ対象に追加
	            	targetTableMaps.put(MCoupon.class, "クーポンデータ");
	            }
			}

			// 個別更新日時設定
			MasterUpdateModel masterUpdatetimeData = new MasterUpdateModel();
			// 0 is what findLastUpdateDateTime returns when the history is empty, so no date is
			// formatted in that case.
			if (lastUpdateDatetime == 0) {
				// 本部無し初回更新に備え、「初回更新」で表示
				masterUpdatetimeData.prefixMessage = "初回更新";
			} else {
				masterUpdatetimeData.prefixMessage = "更新日時： " + DateUtil.format(lastUpdateDatetime, DateUtil.Format.FORMAT_YYYYMMDDHHMMSS_WITH_SEPARATE);
			}

			TextView updateTimeView = q.id(R.id.updatetime).getTextView();
			updateTimeView.setText(masterUpdatetimeData.prefixMessage);

			// テーブルごとにループ
			for (Map.Entry<Class<? extends MasterUpdateResultModel>, String> tableEntry : targetTableMaps.entrySet()) {
				// Daoの作成
				Class<? extends MasterUpdateResultModel> tableClass = tableEntry.getKey();
				String tableName = tableEntry.getValue();
				// One DAO is created for each table class. Every entity in the map must extend
				// MasterUpdateResultModel and have registerDatetime, updateDatetime and delFlg
				// columns, because the queries below refer to those names.
				Dao<? extends MasterUpdateResultModel, ?> dao = DaoManager.createDao(connectionSource, tableClass);
				// Two separate builders are used, ordered newest first by registration time and by
				// update time. Each countFetch method clears the builder it receives and then
				// restores that builder's own ordering.
				QueryBuilder<? extends MasterUpdateResultModel, ?> queryNewBuilder = dao.queryBuilder().orderBy("registerDatetime", false);
				QueryBuilder<? extends MasterUpdateResultModel, ?> queryUpdateBuilder = dao.queryBuilder().orderBy("updateDatetime", false);

				// 追加・更新データごとに件数と一覧を取得
				long addDataNum = countFetchAddData(queryNewBuilder, beforeUpdateDatetime);
				// For example, 1500 added rows give true here, and the list query then returns
				// only the 1000 newest registrations.
				boolean isAddDataOverMaxRows = (addDataNum > MAX_ROWS) ? true : false;
				// This reuses the builder that countFetchAddData just cleared, so it holds no
				// leftover where clause and keeps the registerDatetime ordering.
				List<? extends MasterUpdateResultModel> newList = createAddDataWhere(queryNewBuilder, beforeUpdateDatetime, isAddDataOverMaxRows).query();

				long updateDataNum = countFetchUpdateData(queryUpdateBuilder, beforeUpdateDatetime);
				boolean isUpdateDateOverMaxRows = (updateDataNum > MAX_ROWS) ? true : false;
				List<? extends MasterUpdateResultModel> updateList = createUpdateDataWhere(queryUpdateBuilder, beforeUpdateDatetime, isUpdateDateOverMaxRows).query();

				// 親リストセット
				Map<String, Object> parentData = new HashMap<>();
				// The keys "Master" and "bodyMessage" must match the parent from-array given to
				// the adapter below, or the text will not be bound.
				parentData.put("Master", tableName);
				parentData.put("bodyMessage", "追加" + addDataNum + "件  更新" + updateDataNum + "件");
				parentsList.add(parentData);

				// 子供リストセット
				List<Map<String, Object>> childList = new ArrayList<>();
				Map<String, Object> newChildData;

				// Added rows come first, newest registration first.
				for (MasterUpdateResultModel resultModel : newList) {
					newChildData = new HashMap<>();
					newChildData.put("bodyMessage", resultModel.getName());
					childList.add(newChildData);
				}

				// When the added rows already reached MAX_ROWS entries, no updated names are
				// listed. They are counted in the remainder line instead.
				if (!isAddDataOverMaxRows) {
					for (MasterUpdateResultModel resultModel : updateList) {
						Map<String, Object> updateChildData;
						updateChildData = new HashMap<>();
						updateChildData.put("bodyMessage", resultModel.getName());
						childList.add(updateChildData);
					}
				}

				// Example: with 1500 added and 20 updated, the list shows 1000 added names and
				// then "他 520 件" (1500 + 20 − 1000). With 10 added and 1200 updated, the list
				// shows 10 added names and 1000 updated names, then "他 200 件" (0 + 1200 − 1000).
				if (isAddDataOverMaxRows || isUpdateDateOverMaxRows) {
					Map<String, Object> childData;
					childData = new HashMap<>();
					childData.put("bodyMessage", "他 " + ((isAddDataOverMaxRows ? addDataNum : 0) + updateDataNum - MAX_ROWS) + " 件");
					childList.add(childData);
				}

				childrenList.add(childList);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// The connection source is closed before the helper it wraps. Both are checked for
			// null because either constructor may fail before it is assigned.
			if (connectionSource != null) {
				connectionSource.close();
			}
			if (databaseHelper != null) {
				databaseHelper.close();
			}
		}

		// Child maps carry only bodyMessage, so the "Record" key has no value and the child's
		// R.id.code view receives no text.
		SimpleExpandableListAdapter expandableListAdapter =
				new SimpleExpandableListAdapter(
						this,
						parentsList,
						R.layout.view_master_update,
						new String[] {"Master", "bodyMessage" },
						new int[] { R.id.code , R.id.name },
						childrenList,
						R.layout.view_master_update_detail,
						new String[] {"Record", "bodyMessage"},
						new int[] { R.id.code ,R.id.name}
						);

		ExpandableListView lv = (ExpandableListView) findViewById(R.id.updateList);
		lv.setAdapter(expandableListAdapter);

	}

	/**
	 * 新しい順でbeforeIndex番目の更新日時を取得
	 */
	private Long findLastUpdateDateTime(AndroidConnectionSource connectionSource, int beforeIndex) throws SQLException {
		// For an admin login, both indexes return the current time. Otherwise the whole
		// TMasterUpdateTime history is loaded newest first by updateDatetime, and the entry at
		// beforeIndex is returned. Example: with one history row, index 0 returns its time and
		// index 1 returns 0L.
		Long result;
	    if (this.getAppData().getIsAdminLogin()) {
	    	result = System.currentTimeMillis();
	    } else {
	    	Dao<TMasterUpdateTime, Integer> masterUpdateTime = DaoManager.createDao(connectionSource, TMasterUpdateTime.class);
			List<TMasterUpdateTime> checkMasterUpdateTimeList = masterUpdateTime.queryBuilder().orderBy("updateDatetime", false).query();
			// A list no longer than beforeIndex means there is no such entry. 0 then acts as "no
			// previous update" for both callers.
			if (checkMasterUpdateTimeList.size() <= beforeIndex) {
				// 本部無し又はDB内に履歴がない場合、0を返す
				result = 0L;
			} else {
				TMasterUpdateTime tMasterUpdateTime = checkMasterUpdateTimeList.get(beforeIndex);
				result = tMasterUpdateTime.getUpdateDatetime();
			}
	    }
		return result;
	}

	@Override
	public void back() {
		// Back always goes to StartupActivity, regardless of admin login, unlike the next button,
		// which branches on it.
		next(StartupActivity.class);
	}

	@Override
	protected boolean isRegisterPrinter() {
		return false;
	}

	/**
	 * Prefデータ設定
	 */
	private void setPref() {
	    // Writes every register setting into preferences. setPointUseFlg must run before the
	    // ADD_POINT_VIEW_FLG listener, which reads POINT_USE_FLG. setStores must run after that
	    // listener, because it can force ADD_POINT_VIEW_FLG to false. An SQLException stops the
	    // remaining steps, and the values written before it stay stored.
	    AndroidConnectionSource connectionSource = null;
	    DatabaseHelper databaseHelper = new DatabaseHelper(this);

        try {
            connectionSource = new AndroidConnectionSource(databaseHelper);

            setTax(connectionSource);
            setConfig(connectionSource);
            setShopLogo(connectionSource);
            setReceiptPrintFlg(connectionSource);
            setOmShopCode(connectionSource);
            setPointUseFlg(connectionSource);
            setTelPointUseFlg(connectionSource);
            setAmc(connectionSource);
            setOm(connectionSource);
            // The boolean listeners follow one pattern: the value "1" sets true, and any other
            // value or a missing row sets false. Deleting a row therefore resets its flag.
            setConfigData(connectionSource, "PRICE_SETTING_OPTION", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // 価格設定の利用
                    if ((config != null) && (config.getValue().equals("1"))) {
                        PrefKey.PRICE_SETTING_OPTION.setBoolean(MasterUpdateConfirmActivity.this, true);
                    } else {
                        PrefKey.PRICE_SETTING_OPTION.setBoolean(MasterUpdateConfirmActivity.this, false);
                    }
                }
            });
            setConfigData(connectionSource, "DIVISION_SUM_TAXOUT", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // 部門集計の税の区分（内税・外税）
                    if ((config != null) && (config.getValue().equals("1"))) {
                        PrefKey.DIVISION_SUM_TAXOUT.setBoolean(MasterUpdateConfirmActivity.this, true);
                    } else {
                        PrefKey.DIVISION_SUM_TAXOUT.setBoolean(MasterUpdateConfirmActivity.this, false);
                    }
                }
            });
            // A missing row leaves the stored value unchanged. NumberUtils.toInt turns a
            // non-numeric value into 0 instead of throwing.
            setConfigData(connectionSource, "DISCOUNT_ROUND_OPT", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // 割引率端数処理オプション
                    if (config != null) {
                        PrefKey.DISCOUNT_ROUND_OPT.setInt(MasterUpdateConfirmActivity.this, NumberUtils.toInt(config.getValue()));
                    }
                }
            });
            setConfigData(connectionSource, "TIMING_MULTIPLY_TAX", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // 外税の場合の消費税計算タイミング
                    if ((config != null) && (config.getValue().equals("1"))) {
                        PrefKey.TIMING_MULTIPLY_TAX.setBoolean(MasterUpdateConfirmActivity.this, true);
                    } else {
                        PrefKey.TIMING_MULTIPLY_TAX.setBoolean(MasterUpdateConfirmActivity.this, false);
                    }
                }
            });
            // A value of 0 or a missing row leaves both preferences unchanged. Otherwise value2 is
            // a message template whose {useablePointEach} placeholder is replaced by the number;
            // for example, value 100 turns the placeholder into 100. A non-numeric value makes
            // Integer.parseInt throw NumberFormatException, which is not an SQLException.
            setConfigData(connectionSource, "USEABLE_POINT_EACH", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // 使用可能ポイント区切り
                    if ((config != null) && (!config.getValue().equals("0"))) {
                        int value = Integer.parseInt(config.getValue());
                        String value2 = config.getValue2().replace("{useablePointEach}", String.valueOf(value));
                        PrefKey.USEABLE_POINT_EACH.setInt(MasterUpdateConfirmActivity.this, value);
                        PrefKey.ERR_MSG_POINT_USE.setString(MasterUpdateConfirmActivity.this, value2);
                    }
                }
            });
            // Same handling as USEABLE_POINT_EACH, written to the STORES-specific preferences.
            setConfigData(connectionSource, "USEABLE_POINT_EACH_STORES", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // 使用可能ポイント区切り(STORES用)
                    if ((config != null) && (!config.getValue().equals("0"))) {
                        int value = Integer.parseInt(config.getValue());
                        String value2 = config.getValue2().replace("{useablePointEach}", String.valueOf(value));
                        PrefKey.USEABLE_POINT_EACH_STORES.setInt(MasterUpdateConfirmActivity.this, value);
                        PrefKey.ERR_MSG_POINT_USE_STORES.setString(MasterUpdateConfirmActivity.this, value2);
                    }
                }
            });
            setConfigData(connectionSource, "USE_BOTH_POINT_COUPON", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // ポイントとクーポンの同時利用フラグ
                    if ((config != null) && (config.getValue().equals("1"))) {
                        PrefKey.USE_BOTH_POINT_COUPON.setBoolean(MasterUpdateConfirmActivity.this, true);
                    } else {
                        PrefKey.USE_BOTH_POINT_COUPON.setBoolean(MasterUpdateConfirmActivity.this, false);
                    }
                }
            });
            setConfigData(connectionSource, "TAX_CLAC_UNIT", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // 対象商品・割引毎の税端数計算のフラグ
                    if ((config != null) && (config.getValue().equals("1"))) {
                        PrefKey.TAX_CLAC_UNIT.setBoolean(MasterUpdateConfirmActivity.this, true);
                    } else {
                        PrefKey.TAX_CLAC_UNIT.setBoolean(MasterUpdateConfirmActivity.this, false);
                    }
                }
            });
            setConfigData(connectionSource, "RECEIPT_INCLUDE_DISCOUNT_INFOS", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // 領収書・レシートへの割引欄追加のフラグ
                    if ((config != null) && (config.getValue().equals("1"))) {
                        PrefKey.RECEIPT_INCLUDE_DISCOUNT_INFOS.setBoolean(MasterUpdateConfirmActivity.this, true);
                    } else {
                        PrefKey.RECEIPT_INCLUDE_DISCOUNT_INFOS.setBoolean(MasterUpdateConfirmActivity.this, false);
                    }
                }
            });
            setConfigData(connectionSource, "RECEIPT_INCLUDE_SELLER_INFOS", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // 領収書への店員記載のフラグ
                    if ((config != null) && (config.getValue().equals("1"))) {
                        PrefKey.RECEIPT_INCLUDE_SELLER_INFOS.setBoolean(MasterUpdateConfirmActivity.this, true);
                    } else {
                        PrefKey.RECEIPT_INCLUDE_SELLER_INFOS.setBoolean(MasterUpdateConfirmActivity.this, false);
                    }
                }
            });
            setConfigData(connectionSource, "USE_REDUCED_TAX", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // 軽減税率利用フラグ
                    if ((config != null) && (config.getValue().equals("1"))) {
                        PrefKey.USE_REDUCED_TAX.setBoolean(MasterUpdateConfirmActivity.this, true);
                    } else {
                        PrefKey.USE_REDUCED_TAX.setBoolean(MasterUpdateConfirmActivity.this, false);
                    }
                }
            });
            // For this string setting and the next three, a missing row keeps the previously
            // stored value.
            setConfigData(connectionSource, "SYMBOL_OF_REDUCED_TAX", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // 軽減税率マーク
                    if (config != null) {
                        PrefKey.SYMBOL_OF_REDUCED_TAX.setString(MasterUpdateConfirmActivity.this, config.getValue());
                    }
                }
            });
            setConfigData(connectionSource, "DEFAULT_HEX_COLOR", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // 軽減税率用商品色登録用色選択肢
                    if (config != null) {
                        PrefKey.DEFAULT_HEX_COLOR.setString(MasterUpdateConfirmActivity.this, config.getValue());
                    }
                }
            });
            setConfigData(connectionSource, "NEW_CALC_START_DATE", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // 新計算使用開始日
                    if (config != null) {
                        PrefKey.NEW_CALC_START_DATE.setString(MasterUpdateConfirmActivity.this, config.getValue());
                    }
                }
            });
            setConfigData(connectionSource, "NO_DATA_PRODUCT_DIVISION_ID", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // 部門指定のない商品に設定する部門ID
                    if (config != null) {
                        // Long.valueOf throws NumberFormatException when the value is not a
                        // number.
                        PrefKey.NO_DATA_PRODUCT_DIVISION_ID.setLong(MasterUpdateConfirmActivity.this, Long.valueOf(config.getValue()));
                    }
                }
            });
            setConfigData(connectionSource, "BCP_FLG", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // BCP使用FLG

                    if ((config != null) && (config.getValue().equals("1"))) {
                        PrefKey.BCP_FLG.setBoolean(MasterUpdateConfirmActivity.this, true);
                    } else {
                        PrefKey.BCP_FLG.setBoolean(MasterUpdateConfirmActivity.this, false);
                    }
                }
            });
            setConfigData(connectionSource, "CUST_CARD_NO_DIGITS", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {

                    // 共通会員カード桁数(AMC)
                    if ((config != null) && (!config.getValue().equals("0"))) {
                        // A value of 0 is skipped, so the digit count keeps its previous setting.
                        PrefKey.CUST_CARD_NO_DIGITS.setInt(MasterUpdateConfirmActivity.this, NumberUtils.toInt(config.getValue()));
                    }
                }
            });
            setConfigData(connectionSource, "CUST_CARD_NO_VALIDATE_FLG", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // 共通会員カード番号のチェックの有無

                    if ((config != null)) {
                        // A missing row leaves the flag as it was. Otherwise only the value "1"
                        // turns it on.
                        PrefKey.CUST_CARD_NO_VALIDATE_FLG.setBoolean(MasterUpdateConfirmActivity.this, StringUtils.equals(config.getValue(), "1"));
                    }
                }
            });
            setConfigData(connectionSource, "CUST_CARD_NO_VALIDATE_TYPE", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // 共通会員カード番号チェックの種別

                    if ((config != null) && (equal(config.getValue(), "1", "2", "3"))) {
                        PrefKey.CUST_CARD_NO_VALIDATE_TYPE.setString(MasterUpdateConfirmActivity.this, config.getValue());
                    }
                }
            });
            setConfigData(connectionSource, "SALES_EXCLUSION_FLG", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // 売上集計対象から除外フラグ

                    if (config != null) {
                        PrefKey.SALES_EXCLUSION_FLG.setBoolean(MasterUpdateConfirmActivity.this, StringUtils.equals(config.getValue(),"1"));
                    } else {
                        PrefKey.SALES_EXCLUSION_FLG.setBoolean(MasterUpdateConfirmActivity.this, false);
                    }
                }
            });
            setConfigData(connectionSource, "CUSTOMER_VIEW_PAYMENT_ID", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // 表示先支払方法ID
                    if ((config != null) && NumberUtils.isDigits(config.getValue())) {
                        PrefKey.CUSTOMER_VIEW_PAYMENT_ID.setLong(MasterUpdateConfirmActivity.this, Long.valueOf(config.getValue()));
                    }
                }
            });
            setConfigData(connectionSource, "ADD_POINT_VIEW_FLG", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // 加算ポイント表示フラグ
                    if (config != null) {
                        // The flag is on only when the row says "1" and POINT_USE_FLG, written
                        // earlier by setPointUseFlg, is also on. setStores may later turn it off
                        // again.
                        PrefKey.ADD_POINT_VIEW_FLG.setBoolean(MasterUpdateConfirmActivity.this, StringUtils.equals(config.getValue(),"1") && PrefKey.POINT_USE_FLG.getBoolean(MasterUpdateConfirmActivity.this));
                    } else {
                        PrefKey.ADD_POINT_VIEW_FLG.setBoolean(MasterUpdateConfirmActivity.this, false);
                    }
                }
            });
            setConfigData(connectionSource, "POINT_ELLEGAL_PROTECT_FLG", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // ポイント不正防御対象フラグ
                    if (config != null) {
                        PrefKey.POINT_ELLEGAL_PROTECT_FLG.setBoolean(MasterUpdateConfirmActivity.this, StringUtils.equals(config.getValue(),"1"));
                    }
                }
            });
            setConfigData(connectionSource, "POINT_RECEIPT_TERM", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // ポイント二重加算防止期間
                    if (config != null) {
                        // Integer.valueOf throws NumberFormatException for a non-numeric value.
                        PrefKey.POINT_RECEIPT_TERM.setInt(MasterUpdateConfirmActivity.this, Integer.valueOf(config.getValue()));
                    }
                }
            });
            setConfigData(connectionSource, "ILND_FLG", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // ILNDフラグ
                    if (config != null) {
                        PrefKey.ILND_FLG.setBoolean(MasterUpdateConfirmActivity.this, StringUtils.equals(config.getValue(),"1"));
                    }
                }
            });
            setConfigData(connectionSource, "USE_RECEIPT_PRINT_DISCRETE", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // レシート印刷時の個別フラグ
                    if (config != null) {
                        PrefKey.RECEIPT_PRINT_DISCRETE_FLG.setBoolean(MasterUpdateConfirmActivity.this, StringUtils.equals(config.getValue(),"1"));
                    }
                }
            });
            // A missing row clears both names to "" instead of keeping the old ones.
            setConfigData(connectionSource, "COMPANY_NAME", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // 企業名
                    if (config != null) {
                        PrefKey.COMPANY_NAME.setString(MasterUpdateConfirmActivity.this, config.getValue());
                        PrefKey.ADD_POINT_COMPANY_NAME.setString(MasterUpdateConfirmActivity.this, config.getValue2());
                    } else {
                        PrefKey.COMPANY_NAME.setString(MasterUpdateConfirmActivity.this, "");
                        PrefKey.ADD_POINT_COMPANY_NAME.setString(MasterUpdateConfirmActivity.this, "");
                    }
                }
            });
            setConfigData(connectionSource, "SUBTOTAL_DISCOUNT_TYPE", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                        // 小計割引設定
                    System.out.println("aaaaaa:" + JsonUtil.toJson(config));
                    if (config != null) {
                        PrefKey.SUBTOTAL_DISCOUNT_TYPE.setInt(MasterUpdateConfirmActivity.this, NumberUtils.toInt(config.getValue()));
                    } else {
                        // A missing row falls back to the TAX_RATE subtotal discount type.
                        PrefKey.SUBTOTAL_DISCOUNT_TYPE.setInt(MasterUpdateConfirmActivity.this, SubtotalDiscountType.TAX_RATE.getType());
                    }
                }
            });
            setConfigData(connectionSource, "TAX_IN_RATE_CHANGE_TYPE", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // 内税税率変更設定
                    if (config != null) {
                        int type = Integer.parseInt(config.getValue());
                        PrefKey.TAX_IN_RATE_CHANGE_TYPE.setInt(MasterUpdateConfirmActivity.this, type);
                    } else {
                        // A missing row stores type 1. A non-numeric value makes parseInt throw.
                        PrefKey.TAX_IN_RATE_CHANGE_TYPE.setInt(MasterUpdateConfirmActivity.this, 1);
                    }
                }
            });
            setConfigData(connectionSource, "VOUCHER_PRINT_TYPE", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // 引換券印刷設定
                    if (config != null) {
                        int type = Integer.parseInt(config.getValue());
                        PrefKey.VOUCHER_PRINT_TYPE.setInt(MasterUpdateConfirmActivity.this, type);
                    } else {
                        // A missing row stores type 1, the same default as above.
                        PrefKey.VOUCHER_PRINT_TYPE.setInt(MasterUpdateConfirmActivity.this, 1);
                    }
                }
            });
            // Runs after the ADD_POINT_VIEW_FLG listener so that its override of that flag is the
            // one that sticks.
            setStores(connectionSource);
            setConfigData(connectionSource, "VIEW_COUPON_USE_FLG", new PrefListener() {
                @Override
                public void setPrefConfig(MConfig config) {
                    // クーポンの利用可否
                    if ((config != null) && (config.getValue().equals("1"))) {
                        PrefKey.COUPON_USE_FLG.setBoolean(MasterUpdateConfirmActivity.this, true);
                    } else {
                        PrefKey.COUPON_USE_FLG.setBoolean(MasterUpdateConfirmActivity.this, false);
                    }
                }
            });

            // The connection source is closed here, on the success path. The finally block closes
            // only the helper.
            connectionSource.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            databaseHelper.close();
        }
	}

	/**
	 * Register設定
	 */
	private void setRegister() {
	    // Writes only the settings handled by setConfig. On the reinstall path, setPref runs right
	    // after it and writes the same settings again.
	    AndroidConnectionSource connectionSource = null;
	    DatabaseHelper databaseHelper = new DatabaseHelper(this);

        try {
            connectionSource = new AndroidConnectionSource(databaseHelper);

            setConfig(connectionSource);

            connectionSource.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            databaseHelper.close();
        }
	}

	private void setPrefStartServiceSetting() {
	    AndroidConnectionSource connectionSource = null;

        try {
            connectionSource = new AndroidConnectionSource(new DatabaseHelper(this));

            setCustomerDisplayMsg(connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Refreshes the customer display message on a connection of its own, and closes both the
	 * connection and the helper in finally whether or not the query fails.
	 */
	private void setAlwaysSetting() {
	    AndroidConnectionSource connectionSource = null;
	    DatabaseHelper databaseHelper = new DatabaseHelper(this);

        try {
            connectionSource = new AndroidConnectionSource(databaseHelper);

            setCustomerDisplayMsg(connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (connectionSource != null) {
                connectionSource.close();
            }
            databaseHelper.close();
        }
	}

	/**
	 * MConfig設定
	 */
	private void setConfig(AndroidConnectionSource connectionSource) throws SQLException {

	    // Sellerのみ選択するか設定
	    setSellerSelect(connectionSource);

        // セットアップ時の割引率
        setConfigData(connectionSource, "SALE", new PrefListener() {
			@Override
			public void setPrefConfig(MConfig config) {
				// A SALE value of 0 or a missing row leaves SALE_PERCENTAGE unchanged.
				if ((config != null) && (!config.getValue().equals("0"))) {
	                PrefKey.SALE_PERCENTAGE.setInt(MasterUpdateConfirmActivity.this, NumberUtils.toInt(config.getValue()));
	            }
			}
		});
        // 複数割引利用
        setConfigData(connectionSource, "DISCOUNT", new PrefListener() {
            @Override
            public void setPrefConfig(MConfig config) {
                // Only "0" or "1" is accepted for MULTI_DISCOUNT. Any other value keeps the
                // previous setting.
                if ((config != null) && (config.getValue().equals("0") || config.getValue().equals("1"))) {
                    PrefKey.MULTI_DISCOUNT.setInt(MasterUpdateConfirmActivity.this, NumberUtils.toInt(config.getValue()));
                }
            }
        });
        // 社員コード桁数
        setConfigData(connectionSource, "EMPLOYEE_CODE_DIGITS", new PrefListener() {

            @Override
            public void setPrefConfig(MConfig config) {
                // A digit count of 0 or a missing row keeps the previous EMPLOYEE_CODE_DIGITS.
                if ((config != null) && (!config.getValue().equals("0"))) {
                    PrefKey.EMPLOYEE_CODE_DIGITS.setInt(MasterUpdateConfirmActivity.this, NumberUtils.toInt(config.getValue()));
                }

            }
        });
	}

	/**
	 * Looks up the MConfig row with this id and delFlg 0. queryForFirst returns null when no row
	 * matches. The row, possibly null, is handed to the listener, so each caller decides what a
	 * missing setting means. The DAO is unregistered afterwards, so the next call creates a fresh
	 * one.
	 */
	private void setConfigData(AndroidConnectionSource connectionSource, String id, PrefListener listener) throws SQLException {
	    // MConfig取得
        Dao<MConfig, Integer> configDao = DaoManager.createDao(connectionSource, MConfig.class);
        QueryBuilder<MConfig, Integer> configQb = configDao.queryBuilder();
        MConfig config = configDao.queryForFirst(configQb.where().eq("id", id).and().eq("delFlg", 0).prepare());

        listener.setPrefConfig(config);

        DaoManager.unregisterDao(connectionSource, configDao);
	}

	/**
	 * Callback that receives the looked-up MConfig row, or null when none matched.
	 */
	private interface PrefListener {
		public void setPrefConfig(MConfig config);
	}

	/**
	 * 消費税設定
	 */
	private void setTax(AndroidConnectionSource connectionSource) throws SQLException {
        // START_SERVICE_DATE is parsed as yyyyMMdd. When parsing gives null, the tax preferences
        // are not touched and no DAO is created.
        Date toDay = DateUtil.toDate(PrefKey.START_SERVICE_DATE.getString(this), DateUtil.Format.FORMAT_YYYYMMDD);
        if (toDay != null) {
            // 消費税率取得
            Dao<MSalesTax, Integer> salesTaxDao = DaoManager.createDao(connectionSource, MSalesTax.class);
            // max(startDate) over rows whose startDate is on or before that date finds the rate in
            // force on that day. For example, with rates starting on days A < B < C and a service
            // date between B and C, the result is B.
            QueryBuilder<MSalesTax, Integer> salesTaxQb = salesTaxDao.queryBuilder()
                    .selectRaw("max(startDate)");
            GenericRawResults<String[]> rawResult = salesTaxQb.where()
                    .le("startDate", toDay.getTime())
                    .and()
                    .eq("delFlg", 0)
                    .queryRaw();
            // An aggregate over no matching rows still returns one row, holding SQL NULL, which
            // the null check below handles.
            String[] toDate = rawResult.getFirstResult();

            // With no rate in force on that day the tax preferences are left as they were.
            if (toDate[0] != null) {
                // 消費税取得
                Where<MSalesTax, Integer> salesTaxWhere = salesTaxDao.queryBuilder().where();
                // Matches on startDate with the same delFlg filter used above.
                salesTaxWhere.eq("startDate", toDate[0]).and().eq("delFlg", 0);
                // The stored rate and rounding option are taken from the row that has that exact
                // startDate.
                MSalesTax mSalesTax = salesTaxDao.queryForFirst(salesTaxWhere.prepare());

                // 消費税率
                PrefKey.TAX_RATE.setString(this, String.valueOf(mSalesTax.getTaxRate()));
                // 消費税丸め
                PrefKey.ROUND_OPT.setString(this, String.valueOf(mSalesTax.getRoundOpt()));

                // Both temporary values are cleared whenever a rate is found.
                PrefKey.TAX_RATE_TMP.setString(this, null);
                PrefKey.ROUND_OPT_TMP.setString(this, null);
            }
            DaoManager.unregisterDao(connectionSource, salesTaxDao);
        }
	}

	/**
	 * sellerFlgのPref登録
	 */
	private void setSellerSelect(AndroidConnectionSource connectionSource) throws SQLException {
		// Reads the first MShop row without any shop-code filter. A sellerFlg of 0 sets false and
		// any other value sets true. With no shop row, SELLER_SELECT is left as it was.
		Dao<MShop, Integer> shopDao = DaoManager.createDao(connectionSource, MShop.class);
		MShop shop = shopDao.queryBuilder().queryForFirst();
		if (shop != null) {
			if (shop.getSellerFlg() == 0) {
				PrefKey.SELLER_SELECT.setBoolean(this, false);
			} else {
				PrefKey.SELLER_SELECT.setBoolean(this, true);
			}
		}

		DaoManager.unregisterDao(connectionSource, shopDao);
	}

	/**
	 * AMC Pref
	 */
	private void setAmc(AndroidConnectionSource connectionSource) throws SQLException {
		// MConfig取得
		Dao<MConfig, Integer> configDao = DaoManager.createDao(connectionSource, MConfig.class);
		QueryBuilder<MConfig, Integer> configQb = configDao.queryBuilder();

		// configQb.where() starts a new where clause on each call, so one builder serves several
		// id lookups. When AMC_FLG is "1", five URL rows are read and stored. Otherwise only
		// AMC_FLG is set to false, and the URL preferences keep their old values.
		MConfig amcFlg = configDao.queryForFirst(configQb.where().eq("id", "AMC_FLG").and().eq("delFlg", 0).prepare());
		if ((amcFlg != null) && (amcFlg.getValue().equals("1"))) {

			MConfig addPointUrl = configDao.queryForFirst(configQb.where().eq("id", "AMC_ADD_POINT_URL").and().eq("delFlg", 0).prepare());
			MConfig selectCustUrl = configDao.queryForFirst(configQb.where().eq("id", "AMC_SELECT_CUST_URL").and().eq("delFlg", 0).prepare());
			MConfig qrURL = configDao.queryForFirst(configQb.where().eq("id", "AMC_QR_CODE_URL").and().eq("delFlg", 0).prepare());
			MConfig qrBillURL = configDao.queryForFirst(configQb.where().eq("id", "AMC_BILL_QR_CODE_URL").and().eq("delFlg", 0).prepare());
			MConfig couponURL = configDao.queryForFirst(configQb.where().eq("id", "AMC_ISSURE_COUPON_URL").and().eq("delFlg", 0).prepare());
			PrefKey.AMC_FLG.setBoolean(this, true);
			PrefKey.AMC_ADD_POINT_URL.setString(this, addPointUrl.getValue());
			PrefKey.AMC_SELECT_CUST_URL.setString(this, selectCustUrl.getValue());
			PrefKey.AMC_QR_CODE_URL.setString(this, qrURL.getValue());
			PrefKey.AMC_BILL_QR_CODE_URL.setString(this, qrBillURL.getValue());
			PrefKey.AMC_ISSURE_COUPON_URL.setString(this, couponURL.getValue());
		} else {
			PrefKey.AMC_FLG.setBoolean(this, false);
		}
	}

	/**
	 * OM Pref
	 */
	private void setOm(AndroidConnectionSource connectionSource) throws SQLException {
		// MConfig取得
		Dao<MConfig, Integer> configDao = DaoManager.createDao(connectionSource, MConfig.class);
		QueryBuilder<MConfig, Integer> configQb = configDao.queryBuilder();

		// Same single-builder lookup pattern as setAmc. When OM_FLG is "1", the OM URLs, campaign,
		// exchange flag, company code and green-campaign settings are read.
		MConfig omFlg = configDao.queryForFirst(configQb.where().eq("id", "OM_FLG").and().eq("delFlg", 0).prepare());
		if ((omFlg != null) && (omFlg.getValue().equals("1"))) {
			// OMフラグ
			PrefKey.OM_FLG.setBoolean(this, true);

			MConfig tmpUrl = configDao.queryForFirst(configQb.where().eq("id", "OM_REG_TMP_URL").and().eq("delFlg", 0).prepare());
			MConfig custInfoUrl = configDao.queryForFirst(configQb.where().eq("id", "OM_CUST_INFO_URL").and().eq("delFlg", 0).prepare());
			MConfig searchPhoneUrl = configDao.queryForFirst(configQb.where().eq("id", "OM_SEARCH_PHONE_URL").and().eq("delFlg", 0).prepare());
			MConfig exchangeUrl = configDao.queryForFirst(configQb.where().eq("id", "OM_EXCHANGE_CUSTOMER_URL").and().eq("delFlg", 0).prepare());
			MConfig custPointInfoUrl = configDao.queryForFirst(configQb.where().eq("id", "OM_CUST_POINT_URL").and().eq("delFlg", 0).prepare());
			MConfig currentPointUrl = configDao.queryForFirst(configQb.where().eq("id", "OM_CURRENT_POINT_URL").and().eq("delFlg", 0).prepare());
			MConfig calcPointUrl = configDao.queryForFirst(configQb.where().eq("id", "OM_CALC_POINT_URL").and().eq("delFlg", 0).prepare());
			MConfig omDefaultCampaign = configDao.queryForFirst(configQb.where().eq("id", "OM_DEFAULT_CAMPAIGN").and().eq("delFlg", 0).prepare());
			MConfig omExchangeFlg = configDao.queryForFirst(configQb.where().eq("id", "OM_EXCHANGE_FLG").and().eq("delFlg", 0).prepare());
			MConfig omCompanyCode = configDao.queryForFirst(configQb.where().eq("id", "OM_COMPANY_CODE").and().eq("delFlg", 0).prepare());

			// OM GreenCampaign
			MConfig greenCampaign = configDao.queryForFirst(configQb.where().eq("id", "OM_GREEN_CAMPAING_FLG").and().eq("delFlg", 0).prepare());
			MConfig greenCampaignMax = configDao.queryForFirst(configQb.where().eq("id", "OM_GREEN_CAMPAIGN_MAX").and().eq("delFlg", 0).prepare());
			MConfig usePoint = configDao.queryForFirst(configQb.where().eq("id", "OM_GREEN_POINT_USE").and().eq("delFlg", 0).prepare());

			// NumberUtils.toInt returns its fallback for null or non-numeric text. For example, a
			// missing row or the value "x" gives max 10, while usePoint with value "3000" and
			// value2 "600" gives 3000 and 600.
			int max = (greenCampaignMax != null) ? NumberUtils.toInt(greenCampaignMax.getValue(), 10) : 10;
			int money = (usePoint != null) ? NumberUtils.toInt(usePoint.getValue(), 2500) : 2500;
			int point = (usePoint != null) ? NumberUtils.toInt(usePoint.getValue2(), 500) : 500;

			PrefKey.OM_REG_TMP_URL.setString(this, tmpUrl.getValue());
			PrefKey.OM_CUST_INFO_URL.setString(this, custInfoUrl.getValue());
			PrefKey.OM_SEARCH_PHONE_URL.setString(this, searchPhoneUrl.getValue());
			PrefKey.OM_EXCHANGE_CUSTOMER_URL.setString(this, exchangeUrl.getValue());
			PrefKey.OM_CUST_POINT_URL.setString(this, custPointInfoUrl.getValue());
			PrefKey.OM_CURRENT_POINT_URL.setString(this, currentPointUrl.getValue());
			PrefKey.OM_CALC_POINT_URL.setString(this, calcPointUrl.getValue());
			PrefKey.OM_DEFAULT_CAMPAIGN.setString(this, omDefaultCampaign.getValue());
			PrefKey.OM_EXCHANGE_FLG.setBoolean(this, StringUtils.equals(omExchangeFlg.getValue(), "1"));
			PrefKey.OM_COMPANY_CODE.setString(this, omCompanyCode.getValue());
            // When value2 is null, the system code falls back to "ISLAND".
            PrefKey.OM_COMPANY_SYSTEM_CODE.setString(this, StringUtils.defaultString(omCompanyCode.getValue2(), "ISLAND"));
			// A missing green-campaign row counts as off.
			PrefKey.OM_GREEN_CAMPAIGN_FLG.setBoolean(this, greenCampaign != null ? StringUtils.equals(greenCampaign.getValue(), "1") : false);
			PrefKey.OM_GREEN_CAMPAIGN_MAX.setInt(this, max);
			PrefKey.OM_GREEN_CAMPAIGN_POINT_USE_MONEY.setInt(this, money);
			PrefKey.OM_GREEN_CAMPAIGN_POINT_USABLE.setInt(this, point);
		} else {
			// When OM is off, only the two flags are reset. The OM URL and code preferences keep
			// their previous values.
			PrefKey.OM_FLG.setBoolean(this, false);
			PrefKey.OM_GREEN_CAMPAIGN_FLG.setBoolean(this, false);
		}
	}

	/**
	 * STORES Pref
	 */
	private void setStores(AndroidConnectionSource connectionSource) throws SQLException {
		// Uses the first MShop row without a shop-code filter. With no shop row, none of the
		// STORES preferences change.
		Dao<MShop, Integer> shopDao = DaoManager.createDao(connectionSource, MShop.class);
		// storesOuterLimitUseFlgの取り出し
		MShop shop = shopDao.queryBuilder().queryForFirst();

		// MConfig取得
		Dao<MConfig, Integer> configDao = DaoManager.createDao(connectionSource, MConfig.class);
		QueryBuilder<MConfig, Integer> configQb = configDao.queryBuilder();

		if (shop != null) {
			// 会計後の会員IDの取得先の変更フラグ
			MConfig config = configDao.queryForFirst(configQb.where().eq("id", "STORES_SELECT_CUST_URL").and().eq("delFlg", 0).prepare());
			PrefKey.STORES_USE_FLG.setBoolean(this, (shop.getOuterLimitsUseFlg() == 1));
			// An outerLimitsUseFlg of 1 turns STORES on and forces ADD_POINT_VIEW_FLG off,
			// overriding the value the earlier listener wrote.
			if (shop.getOuterLimitsUseFlg() == 1) {
				PrefKey.ADD_POINT_VIEW_FLG.setBoolean(this, false);
			}
			PrefKey.STORES_ID.setLong(this, shop.getOlStoresId());
			// A missing STORES_SELECT_CUST_URL row stores null rather than keeping the old URL.
			PrefKey.STORES_SELECT_CUST_URL.setString(this, (config != null) ? config.getValue() : null);

		}
		DaoManager.unregisterDao(connectionSource, shopDao);
		DaoManager.unregisterDao(connectionSource, configDao);
	}

	/**
	 * receiptPrintFlgのPref登録
	 */
	private void setReceiptPrintFlg(AndroidConnectionSource connectionSource) throws SQLException {
		// Looks up the shop whose shopCode matches the SHOP_CODE preference. Only receiptPrintFlg
		// 1 sets true. With no matching shop, the flag is left unchanged.
		Dao<MShop, Integer> shopDao = DaoManager.createDao(connectionSource, MShop.class);
		QueryBuilder<MShop, Integer> shopQB = shopDao.queryBuilder();
		Where<MShop, Integer> shopWhere = shopQB.where();
		shopWhere.eq("shopCode", PrefKey.SHOP_CODE.getString(this));
		MShop shop = shopDao.queryForFirst(shopWhere.prepare());
		if (shop != null) {
			PrefKey.RECEIPT_PRINT_FLG.setBoolean(this, shop.getReceiptPrintFlg() != 1? false : true);
		}

		DaoManager.unregisterDao(connectionSource, shopDao);
	}

	/**
	 * OMShopCodeのPref登録
	 */
	private void setOmShopCode(AndroidConnectionSource connectionSource) throws SQLException {
		// Copies the OM shop code of the shop matching SHOP_CODE. With no matching shop, the
		// preference is left unchanged.
		Dao<MShop, Integer> shopDao = DaoManager.createDao(connectionSource, MShop.class);
		QueryBuilder<MShop, Integer> shopQB = shopDao.queryBuilder();
		Where<MShop, Integer> shopWhere = shopQB.where();
		shopWhere.eq("shopCode", PrefKey.SHOP_CODE.getString(this));
		MShop shop = shopDao.queryForFirst(shopWhere.prepare());
		if (shop != null) {
			PrefKey.OM_SHOP_CODE.setString(this, shop.getOmShopCode());
		}

		DaoManager.unregisterDao(connectionSource, shopDao);
	}

	/**
	 * ポイント利用フラグ
	 */
	private void setPointUseFlg(AndroidConnectionSource connectionSource) throws SQLException {
		// A pointUseFlg of null or 1 sets true, and any other value, such as 0, sets false. With
		// no matching shop, points default to on.
		Dao<MShop, Integer> shopDao = DaoManager.createDao(connectionSource, MShop.class);
		QueryBuilder<MShop, Integer> shopQB = shopDao.queryBuilder();
		Where<MShop, Integer> shopWhere = shopQB.where();
		shopWhere.eq("shopCode", PrefKey.SHOP_CODE.getString(this));
		MShop shop = shopDao.queryForFirst(shopWhere.prepare());
		if (shop != null) {
			PrefKey.POINT_USE_FLG.setBoolean(this, ((shop.getPointUseFlg() == null) || ObjectUtils.equals(shop.getPointUseFlg(), 1)) ? true : false );
		} else {
			PrefKey.POINT_USE_FLG.setBoolean(this, true);
		}
		DaoManager.unregisterDao(connectionSource, shopDao);
	}

	/**
	 * 電話ポイント利用フラグ
	 */
	private void setTelPointUseFlg(AndroidConnectionSource connectionSource) throws SQLException {
		// Only telPointUseFlg 1 sets false-or-true to true, and any other value sets false. With
		// no matching shop, phone points default to on.
		Dao<MShop, Integer> shopDao = DaoManager.createDao(connectionSource, MShop.class);
		QueryBuilder<MShop, Integer> shopQB = shopDao.queryBuilder();
		Where<MShop, Integer> shopWhere = shopQB.where();
		shopWhere.eq("shopCode", PrefKey.SHOP_CODE.getString(this));
		MShop shop = shopDao.queryForFirst(shopWhere.prepare());
		if (shop != null) {
			PrefKey.TEL_POINT_USE_FLG.setBoolean(this, shop.getTelPointUseFlg() != 1? false : true);
		} else {
			PrefKey.TEL_POINT_USE_FLG.setBoolean(this, true);
		}
		DaoManager.unregisterDao(connectionSource, shopDao);
	}

	/**
	 * ロゴの画像をDBから取得し、AppDataに保存する
	 */
	private void setShopLogo(AndroidConnectionSource connectionSource) throws SQLException {
		// The logo in AppData is replaced only when the shop has a receipt image, so a shop
		// without one keeps whatever logo was there before. CUSTOMER_VIEW_FLG is written whenever
		// the shop row exists.
		Dao<MShop, Integer> shopDao = DaoManager.createDao(connectionSource, MShop.class);
		QueryBuilder<MShop, Integer> shopQB = shopDao.queryBuilder();
		Where<MShop, Integer> shopWhere = shopQB.where();
		shopWhere.eq("shopCode", PrefKey.SHOP_CODE.getString(this));
		MShop shop = shopDao.queryForFirst(shopWhere.prepare());
		if ((shop != null) && (shop.getReceiptImg() != null)) {
			Bitmap shopLogo = BitmapUtil.toBitmap(shop.getReceiptImg());
			getAppData().setLogo(shopLogo);
		}
		if (shop != null) {
			PrefKey.CUSTOMER_VIEW_FLG.setInt(this, shop.getCustomerViewFlg());
		}
		DaoManager.unregisterDao(connectionSource, shopDao);
	}

	/**
	 * 顧客表示用のメッセージを取得する
	 */
	private void setCustomerDisplayMsg(AndroidConnectionSource connectionSource) throws SQLException {
		String message;
		Dao<MCustomerDisplay, Integer> dao = DaoManager.createDao(connectionSource, MCustomerDisplay.class);
		// Ordering by Id descending picks the highest Id. A shop-specific row, one with shopId
		// set, takes priority over a common row with a null shopId.
		MCustomerDisplay data = dao.queryBuilder().orderBy("Id", false).where().isNotNull("shopId").and().eq("delFlg", 0).queryForFirst();

		if (data != null) {
			message = data.getMessage();
		} else {
			MCustomerDisplay data1 = dao.queryBuilder().orderBy("Id", false).where().isNull("shopId").and().eq("delFlg", 0).queryForFirst();
			if (data1 != null) {
				message = data1.getMessage();
			} else {
				// The built-in greeting is used when neither a shop-specific row nor a common row
				// exists.
				message = "いらっしゃいませ！";
			}
		}
		PrefKey.CUSTOMER_DISPLAY_MSG.setString(this, message);
		DaoManager.unregisterDao(connectionSource, dao);
	}

	/**
	 * 追加データ用Where句の設定
	 */
	private Where<? extends MasterUpdateResultModel, ?> createAddDataWhere(QueryBuilder<? extends MasterUpdateResultModel, ?> qb, Long beforeUpdateDatetime, boolean isOverMaxRows) throws SQLException {
		// The limit is applied to the builder itself, not to the where clause, so it stays in
		// effect for the query run on the returned Where. Added rows are those registered after
		// the cut-off and not deleted.
		if (isOverMaxRows) {
			qb.limit(MAX_ROWS);
		}
		Where<? extends MasterUpdateResultModel, ?> where = qb.where();
		where.gt("registerDatetime", beforeUpdateDatetime);
		where.and();
		where.eq("delFlg", 0);
		return where;
	}

	/**
	 * 更新データ用Where句の設定
	 */
	private Where<? extends MasterUpdateResultModel, ?> createUpdateDataWhere(QueryBuilder<? extends MasterUpdateResultModel, ?> qb, Long beforeUpdateDatetime, boolean rows) throws SQLException {
		// Updated rows are those registered before the cut-off and changed after it, so an added
		// row is never counted again as updated. With cut-off T, a row registered at T−5 and
		// updated at T+3 is updated, while one registered at T+1 is added. A row registered
		// exactly at T matches neither list.
		if (rows) {
			qb.limit(MAX_ROWS);
		}
		Where<? extends MasterUpdateResultModel, ?> where = qb.where();
		where.gt("updateDatetime", beforeUpdateDatetime);
		where.and();
		where.lt("registerDatetime", beforeUpdateDatetime);
		where.and();
		where.eq("delFlg", 0);
		return where;
	}

	/**
	 * 追加データの件数を取得
	 */
	private long countFetchAddData(QueryBuilder<? extends MasterUpdateResultModel, ?> qb, Long beforeUpdateDatetime) throws SQLException {
		// The limit flag is false, so the count covers every matching row.
		Where<? extends MasterUpdateResultModel, ?> where = createAddDataWhere(qb, beforeUpdateDatetime, false);
		// 件数を取得
		long rowNum = where.countOf();
		// clear drops the where clause, ordering and limit. The ordering is added back so the list
		// query built next on this same builder still returns the newest registrations first.
		qb.clear();
		qb.orderBy("registerDatetime", false);
		return rowNum;
	}

	/**
	 * 更新データの件数を取得
	 */
	private long countFetchUpdateData(QueryBuilder<? extends MasterUpdateResultModel, ?> qb, Long beforeUpdateDatetime) throws SQLException {
		// Same unlimited count, this time using the update conditions.
		Where<? extends MasterUpdateResultModel, ?> where = createUpdateDataWhere(qb, beforeUpdateDatetime, false);
		// 件数を取得
		long rowNum = where.countOf();
		qb.clear();
		// The updateDatetime ordering is restored to match how this builder was created in
		// loadBeforeUpdateData.
		qb.orderBy("updateDatetime", false);
		return rowNum;
	}

	/**
	 * 第一引数が第二引数以降に含まれているかにより真偽値を返す
	 */
	private boolean equal(String target, String ... args) {
		// Returns true as soon as target equals any of args. With no args it returns false. target
		// must be non-null, because equals is called on it.
		boolean result = false;
		for (String arg : args) {
			if (target.equals(arg)) {
				result = true;
				break;
			}
		}
		return result;
	}
}

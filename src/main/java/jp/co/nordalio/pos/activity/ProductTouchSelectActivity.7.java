package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.util.Log;
import android.widget.ListView;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.constant.TaxType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.model.DataTransferJsonModel;
import jp.co.nordalio.pos.common.util.CalculationTaxUtil;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.dao.ProductUnitPriceDao;
import jp.co.nordalio.pos.dao.ShopProductUnitPriceDao;
import jp.co.nordalio.pos.entity.MProduct;
import jp.co.nordalio.pos.entity.MProductUnitPrice;
import jp.co.nordalio.pos.entity.MReducedTax;
import jp.co.nordalio.pos.entity.MShopProductPrice;
import jp.co.nordalio.pos.entity.MShopProductUnitPrice;
import jp.co.nordalio.pos.manager.ProductLoadManager;
import jp.co.nordalio.pos.model.PicListModel;
import jp.co.nordalio.pos.model.PointTargetModel;
import jp.co.nordalio.pos.model.PurchaseCancelModel;
import jp.co.nordalio.pos.model.PurchaseListModel;
import jp.co.nordalio.pos.model.PurchaseModel;
import jp.co.nordalio.pos.view.popup.PopupTenKey;

public class ProductTouchSelectActivity extends CustomerDisplayActivity {
  /*****
   * FIELD
   *****/

  /** ModelとなるPurchaseList */
  PurchaseListModel purchaseListModel;
  /** ListView */
  ListView listView;
  /** ListView用のAdapter */
  PurchaseAdapter purchaseAdapter;
  /** 取消対象データ */
  PurchaseCancelModel purchaseCancelModel = new PurchaseCancelModel();
  /** モード（販売か返品か取消か） */
  PosBillType mode = PosBillType.SALE;

  /** 画像一覧 */
  PicListModel picListModel;
  /** バーコード読み取りフラグ */
  private boolean barcodeStart = false;
  /** 軽減税率マスタリスト */
  private List<MReducedTax> mReducedTaxList = null;
  /** 商品ボタンに表示する色リスト */
  private List<String> hexColors = new ArrayList<String>();
  /** 軽減税率Mapデータ */
  protected Map<Long, MReducedTax> reducedTaxMap = null;
  /** デフォルト色 */
  private static String defaultHexColor;

  /** データベースヘルパー */
  private DatabaseHelper dbHelper;
  /** 接続情報 */
  private AndroidConnectionSource connectionSource;
  /** 商品読み込み管理クラス */
  private ProductLoadManager productLoader;
  private Set<Long> pointNaProductSet;
  private PointTargetModel pointTargetModel;

  /**
   * Fills pointTargetModel with point totals, only when customer management is on; otherwise the
   * previous model is left as is. pointNaProductSet must be non-null. Every int total includes
   * tax, and per-line amounts are multiplied by quantity.
   */
  private void calcPointTargetPrice() {
    if (PrefKey.CUSTOMER_MANAGEMENT.getBoolean(this)) {
      pointTargetModel = new PointTargetModel();

      int proper = 0; //通常値引きなし本体のみ
      int properTaxAmount = 0;
      int sale = 0; //通常値引きなし全て
      int saleTaxAmount = 0;
      int freeProper = 0; //非課税通常価格
      int freeSale = 0;
      int exProper = 0; //通常値引きなし2回戻し
      int exProperTaxAmount = 0;
      int freeExProper = 0; //通常値引あり2回戻し
      //ポイント対象外商品用
      int pointNaProductPrice = 0;
      int pointNaProductTaxPrice = 0;
      //2回戻し時使用ポイント対象外商品金額
      int exPointNaProductPrice = 0;
      int exPointNaProductTaxPrice = 0;

      //ポイントの合計
      for (PurchaseModel purchaseModel : purchaseListModel.getPurchaseList()) {
        // Discounted price first, then a modified price, then the list price; see getUnitPrice.
        int unitPrice = getUnitPrice(purchaseModel);
        int price = unitPrice * purchaseModel.getProductNum();
        int taxAmount = 0;
        int taxRate;
        if (purchaseModel.getReducedTaxId() == null) {
          taxRate = PrefKey.TAX_RATE.getInt(this);
        } else {
          taxRate = purchaseModel.getReducedTaxRate();
        }
        //ポイント対象外商品の場合
        if(pointNaProductSet.contains(purchaseModel.getProductId()) ||
          (PrefKey.STORES_USE_FLG.getBoolean(this) && purchaseModel.getPointTargetFlg() == 0)) {
          taxAmount = calcTax(purchaseModel.getSellingPriceWithTax(), unitPrice, purchaseModel.getTaxType(), taxRate);
          price += purchaseModel.getProductNum() * taxAmount;
          pointNaProductPrice += price;
          pointNaProductTaxPrice += purchaseModel.getProductNum() * taxAmount;
          if(PrefKey.STORES_USE_FLG.getBoolean(this)) {
            // Only excluded lines with exPointTargetType 1 are added to the ex totals here.
            // Point-target lines with type 0 are subtracted further down, so these totals can go
            // negative.
            if(purchaseModel.getExPointTargetType() == 1) {
              exPointNaProductPrice += price;
              exPointNaProductTaxPrice += purchaseModel.getProductNum() * taxAmount;
            }
          }
          //ポイント対象外に設定
          purchaseModel.setPointTargetFlg(0);
          continue;
        }
        //非課税の場合
        if (purchaseModel.getTaxType() == TaxType.TAX_FREE.getValue()) {
          //割引があった場合 各処理に加算する
          if (purchaseModel.getPs() == 1) {
            freeProper += purchaseModel.getUnitPrice();
          } else {
            if (purchaseModel.getOrgPs() != null && purchaseModel.getOrgPs() == 1) {
              freeExProper += purchaseModel.getUnitPrice();
            }
            freeSale += purchaseModel.getUnitPrice();
          }
          //内税・外税の場合
        } else {
          //消費税を計算
          taxAmount = calcTax(purchaseModel.getSellingPriceWithTax(), unitPrice, purchaseModel.getTaxType(), taxRate);
          //消費税を加算
          price += purchaseModel.getProductNum() * taxAmount;
        }
        // ps 1 goes to proper and anything else to sale. test() sets ps 1 for master-table prices
        // and 2 for shop-specific prices. exProper and exProperTaxAmount are a subset of sale:
        // rows whose orgPs is 1.
        if (purchaseModel.getPs() == 1) {
          proper += price;
          properTaxAmount += purchaseModel.getProductNum() * taxAmount;
        } else {
          if (purchaseModel.getOrgPs() != null && purchaseModel.getOrgPs() == 1) {
            exProper += price;
            exProperTaxAmount += purchaseModel.getProductNum() * taxAmount;
          }
          sale += price;
          saleTaxAmount += purchaseModel.getProductNum() * taxAmount;
        }
        if(PrefKey.STORES_USE_FLG.getBoolean(this)) {
          if(purchaseModel.getExPointTargetType() == 0) {
            exPointNaProductPrice -= price;
            exPointNaProductTaxPrice -= purchaseModel.getProductNum() * taxAmount;
          }
        }
      }

      pointTargetModel.setProper(proper);
      pointTargetModel.setProperTaxAmount(properTaxAmount);
      pointTargetModel.setSale(sale);
      pointTargetModel.setSaleTaxAmount(saleTaxAmount);
      pointTargetModel.setFreeProper(freeProper);
      pointTargetModel.setFreeSale(freeSale);
      pointTargetModel.setExProper(exProper);
      pointTargetModel.setExProperTaxAmount(exProperTaxAmount);
      pointTargetModel.setFreeExProper(freeExProper);

      pointTargetModel.setPointNaProductPriceAmount(pointNaProductPrice);
      pointTargetModel.setPointNaProductPriceTaxAmount(pointNaProductTaxPrice);
      pointTargetModel.setExPointNaProductPriceAmount(exPointNaProductPrice);
      pointTargetModel.setExPointNaProductPriceTaxAmount(exPointNaProductTaxPrice);

      Log.d("pfjapfjsapfjsdpfjapofja", proper + "" + sale + "" + freeProper + "" + freeSale);

    }
  }

  /**
  *
  * 単価取得(割引価格最優先)
  *
  * @param purchaseData
  *          変更対象
  * @return 単価
  */
  private int getUnitPrice(PurchaseModel purchaseData) {
    return getUnitPrice(purchaseData, false);
  }

  /**
  * 単価取得
  *
  * @param purchaseData
  *          変更対象
  * @param unuseDiscount
  *          割引優先使用無効化
  * @return 単価
  */
  private int getUnitPrice(PurchaseModel purchaseData, boolean unuseDiscount) {
    int unitPrice;
    if (purchaseData.getDiscountPrice() != -1 && !unuseDiscount) {
      unitPrice = purchaseData.getDiscountPrice();
    } else if (purchaseData.getModificationPrice() == -1) {
      unitPrice = purchaseData.getUnitPrice();
    } else {
      unitPrice = purchaseData.getModificationPrice();
    }
    return unitPrice;
  }

  /**
  * 出力機器クリア
  */
  synchronized private void outputClear() {
    // Sends only when a stream is open or the default display is not in use.
    if (outputStream != null || !isUseDefaultDisplay()) {
      DataTransferJsonModel d = new DataTransferJsonModel();
      d.code = getString(R.string.output_clear_code);
      send(d);
    }
  }

  /**
  * 出力機器商品出力
  *
  * @param pModel
  */
  synchronized private void outputPurchase(PurchaseModel pModel, String code) {
    if (outputStream != null || !isUseDefaultDisplay()) {
      DataTransferJsonModel d = new DataTransferJsonModel();
      d.code = code;
      // Keeps digits only, e.g. "12 items" becomes "12".
      d.totalItemNum = q.id(R.id.totalNumTextView).getText().toString().replaceAll("[^0-9]", "");
      d.totalAmount = CommaUtil.withComma(q.id(R.id.totalPriceTextView).getText().toString());
      d.productName = pModel.getProductName();
      d.productNum = String.valueOf(pModel.getProductNum());
      d.discountPrice = CommaUtil.withComma(pModel.getDiscount());
      // The display price ignores any discount, which is sent separately in discountPrice. For
      // in-tax rows it adds the row's tax price back to the unit price.
      if (pModel.getTaxType() == TaxType.IN_TAX.getValue()) {
        d.price = CommaUtil.withComma(getUnitPrice(pModel, true) + pModel.getTaxPrice());
      } else {
        d.price = CommaUtil.withComma(getUnitPrice(pModel, true));
      }
      if (mode == PosBillType.SALE) {
        d.mode = getResources().getString(R.string.output_sale_code);
      } else if (mode == PosBillType.RETURNED) {
        d.mode = getResources().getString(R.string.output_return_code);
      } else if (mode == PosBillType.CANCEL) {
        d.mode = getResources().getString(R.string.output_cancel_code);
      }
      send(d);
    }
  }

  /**
  * 出力機器金額出力
  */
  synchronized private void outputBill() {
    if (outputStream != null || !isUseDefaultDisplay()) {
      DataTransferJsonModel d = new DataTransferJsonModel();
      d.totalItemNum = CommaUtil.withComma(q.id(R.id.totalNumTextView).getText().toString());
      d.totalAmount = CommaUtil.withComma(q.id(R.id.totalPriceTextView).getText().toString());
      if (mode == PosBillType.SALE) {
        d.code = getString(R.string.output_amount_code);
      } else if (mode == PosBillType.RETURNED) {
        d.code = getString(R.string.output_return_code);
      } else if (mode == PosBillType.CANCEL) {
        // A cancel shows the cancelled bill's total sale amount instead of the on-screen total.
        d.code = getString(R.string.output_cancel_code);
        d.totalAmount = CommaUtil.withComma(purchaseCancelModel.getBillModel().getTotalSaleAmount());
      }
      send(d);
    }
  }

  synchronized private void outputDiscount() {
    // Unlike the other output methods, this one sends only when outputStream is non-null.
    if (outputStream != null) {
      DataTransferJsonModel d = new DataTransferJsonModel();
      d.code = getString(R.string.output_after_discount_code);
      d.totalItemNum = CommaUtil.withComma(q.id(R.id.totalNumTextView).getText().toString());
      d.totalAmount = CommaUtil.withComma(q.id(R.id.totalPriceTextView).getText().toString());
      send(d);
    }
  }

  /**
  * 出力機器読み込み出力
  */
  synchronized private void outputLoad() {
    if (outputStream != null || !isUseDefaultDisplay()) {
      DataTransferJsonModel d = new DataTransferJsonModel();
      d.code = getString(R.string.output_load_code);
      send(d);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Closed after super.onDestroy(); later DB access from this activity would use a closed
    // helper.
    dbHelper.close();
  }

  /**
   * Adds one unit of the product found by key as a new row. If nothing is found, a scanned barcode
   * just clears barcodeStart, and typed input opens the ten-key popup with the key. An
   * SQLException is only printed, and no row is added.
   */
  private void test(String key) {
    try {
      MProduct productEntity = productLoader.loadProduct(key);
      PurchaseModel purchaseData = new PurchaseModel();
      if (productEntity != null) {
        purchaseData.setKey(productEntity.getJanCode());
        purchaseData.setProductName(productEntity.getProductName());
        purchaseData.setProductId(productEntity.getProductId());
        purchaseData.setJanCode(productEntity.getJanCode());
        purchaseData.setInstoreCode(productEntity.getInstoreCode());
        purchaseData.setProductNum(1);
        // picListModel.picList must hold at least one entry.
        purchaseData.setPic(picListModel.picList.get(0).getName());
        purchaseData.setSalesEmployeeId(getAppData().getRegisterEmployee().getEmployeeId());
        purchaseData.setTaxType(productEntity.getTaxType());
        purchaseData.setDiscountType(productEntity.getDiscountType());
        purchaseData.setDivisionId(productEntity.getDivisionId());
        Date day = DateUtil.toDate(PrefKey.START_SERVICE_DATE.getString(this),
            DateUtil.Format.FORMAT_YYYYMMDD);
        Dao<MShopProductPrice, Integer> shopProductPriceDao = DaoManager.createDao(connectionSource,
            MShopProductPrice.class);
        QueryBuilder<MShopProductPrice, Integer> shopProductPriceQb = shopProductPriceDao
            .queryBuilder();
        Where<MShopProductPrice, Integer> shopProductPriceWhere = shopProductPriceQb.where();
        // Shop price valid on the service start date: startDate <= day <= endDate and not deleted.
        // Only the first match is used.
        shopProductPriceWhere.eq("productId", productEntity.getProductId()).and()
            .le("startDate", day.getTime()).and().ge("endDate", day.getTime()).and()
            .eq("delFlg", 0);
        MShopProductPrice entity = shopProductPriceDao.queryForFirst(shopProductPriceWhere
            .prepare());
        clearDao(shopProductPriceDao);
        int taxRate = PrefKey.TAX_RATE.getInt(this);
        int taxOpt = PrefKey.ROUND_OPT.getInt(this);
        // Price priority: with PRICE_SETTING_OPTION on, the master price (ps 1) is always used,
        // even if a shop price exists. Otherwise the shop price (ps 2) is used, and failing that
        // the master price (ps 1).
        if (PrefKey.PRICE_SETTING_OPTION.getBoolean(this)) {
          int unitPrice = productEntity.getSellingPrice();
          // 安定感謝価格が無い場合は本体マスタの価格を適用する。
          purchaseData.setUnitPrice(unitPrice);
          purchaseData.setProductMasterUnitPrice(productEntity.getSellingPrice());
          // 税込み、税抜きに応じて値段設定
          if (productEntity.getTaxType() == 1) {// 内税
            // 内税　税込み値段　から　税抜き値段取得
            int price = CalculationTaxUtil.calcTaxFromWithTax(unitPrice, taxRate, taxOpt);
            purchaseData.setSellingPrice(productEntity.getSellingPrice() - price);
            purchaseData.setSellingPriceWithTax(productEntity.getSellingPrice());
          } else if (productEntity.getTaxType() == 2) {// 外税
            // 外税 税抜き値段　から　税込み値段取得
            int price = CalculationTaxUtil.calcTaxFromWithOutTax(unitPrice, taxRate, taxOpt);
            purchaseData.setSellingPrice(productEntity.getSellingPrice());
            purchaseData.setSellingPriceWithTax(productEntity.getSellingPrice() + price);
          } else {// 非課税
            purchaseData.setSellingPrice(productEntity.getSellingPrice());
            purchaseData.setSellingPriceWithTax(productEntity.getSellingPrice());
          }
          purchaseData.setPrice(unitPrice);
          purchaseData.setPriceSegment(1);
          purchaseData.setPs(1);
        } else if (entity != null) {
          // 店舗別価格を適用する。
          int unitPrice = entity.getSellingPrice();
          purchaseData.setUnitPrice(unitPrice);
          // 税込み、税抜きに応じて値段設定
          if (productEntity.getTaxType() == 1) {// 内税
            // 内税　税込み値段　から　税抜き値段取得
            int price = CalculationTaxUtil.calcTaxFromWithTax(unitPrice, taxRate, taxOpt);
            purchaseData.setSellingPrice(entity.getSellingPrice() - price);
            purchaseData.setSellingPriceWithTax(entity.getSellingPrice());
          } else if (productEntity.getTaxType() == 2) {// 外税
            // 外税 税抜き値段　から　税込み値段取得
            int price = CalculationTaxUtil.calcTaxFromWithOutTax(unitPrice, taxRate, taxOpt);
            purchaseData.setSellingPrice(entity.getSellingPrice());
            purchaseData.setSellingPriceWithTax(entity.getSellingPrice() + price);
          } else {// 非課税
            purchaseData.setSellingPrice(entity.getSellingPrice());
            purchaseData.setSellingPriceWithTax(entity.getSellingPrice());
          }
          purchaseData.setPrice(unitPrice);
          purchaseData.setPs(2);
        } else {
          // 商品マスタの値段をそのまま適用する。
          int unitPrice = productEntity.getSellingPrice();
          purchaseData.setUnitPrice(unitPrice);
          // 税込み、税抜きに応じて値段設定
          if (productEntity.getTaxType() == 1) {// 内税
            // 内税　税込み値段　から　税抜き値段取得
            int price = CalculationTaxUtil.calcTaxFromWithTax(unitPrice, taxRate, taxOpt);
            purchaseData.setSellingPrice(productEntity.getSellingPrice() - price);
            purchaseData.setSellingPriceWithTax(productEntity.getSellingPrice());
          } else if (productEntity.getTaxType() == 2) {// 外税
            // 外税 税抜き値段　から　税込み値段取得
            int price = CalculationTaxUtil.calcTaxFromWithOutTax(unitPrice, taxRate, taxOpt);
            purchaseData.setSellingPrice(productEntity.getSellingPrice());
            purchaseData.setSellingPriceWithTax(productEntity.getSellingPrice() + price);
          } else {// 非課税
            purchaseData.setSellingPrice(productEntity.getSellingPrice());
            purchaseData.setSellingPriceWithTax(productEntity.getSellingPrice());
          }
          purchaseData.setPrice(unitPrice);
          purchaseData.setPs(1);
        }
        // The row must be appended before its index is taken as size()-1. For a repeated JAN code
        // the log is overwritten to point at the newest row.
        purchaseListModel.purchaseList.add(purchaseData);
        purchaseListModel.purchaseLog.put(productEntity.getJanCode(),
            purchaseListModel.purchaseList.size() - 1);
        calc();
        outputPurchase(purchaseData, getString(R.string.output_purchase_code));
        purchaseAdapter.notifyDataSetChanged();
        // Scrolls to the row just added.
        listView.setSelection(listView.getCount() - 1);
        if (barcodeStart) {
          barcodeStart = false;
        }
      } else {
        if (barcodeStart) {
          barcodeStart = false;
        } else {
          PopupTenKey pop = new PopupTenKey(getBaseContext(),
              ProductTouchSelectActivity.this, R.layout.popup_tenkey);
          pop.showPopupTenKey(q.id(R.id.input).getView(), key);
        }
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * 単価取得
   */
  private int checkProductUnitPrice(MProduct productEntity) throws SQLException {
    try {
      ProductUnitPriceDao productUnitPriceDao = new ProductUnitPriceDao(connectionSource);
      int unitPrice = productEntity.getSellingPrice();
      if (productEntity.getTaxType() == TaxType.IN_TAX.getValue()) {
        // 商品単価マスタに登録されている単価を取得
        MProductUnitPrice mProductUnitPrice = productUnitPriceDao.findById(productEntity.getProductId());
        Long reducedTaxId = productEntity.getReducedTaxId();
        int taxRate = PrefKey.TAX_RATE.getInt(this);
        if (reducedTaxId != null && reducedTaxMap != null && reducedTaxMap.containsKey(reducedTaxId)) {
          taxRate = reducedTaxMap.get(reducedTaxId).getTaxRate();
        }
        if (mProductUnitPrice != null) {
          unitPrice = mProductUnitPrice.getUnitPrice();
        } else {
          // 税込み価格から税抜き単価を算出
          unitPrice -= CalculationTaxUtil.calcTaxFromWithTax(unitPrice, taxRate,
              PrefKey.ROUND_OPT.getInt(this));
          // アラートダイアログを表示する
          createAlertDialog();
        }
      }
      return unitPrice;
    } catch (SQLException e) {
      e.printStackTrace();
      throw new SQLException();
    }
  }

  /**
  * 店舗別価格の単価の取得
  */
  private int checkShopUnitPrice(MShopProductPrice mShopProductPrice, int taxType) throws SQLException {
    try {
      ShopProductUnitPriceDao shopProductUnitPriceDao = new ShopProductUnitPriceDao(connectionSource);
      int unitPrice = mShopProductPrice.getSellingPrice();
      if (taxType == TaxType.IN_TAX.getValue()) {
        // 商品単価マスタに登録されている単価を取得
        MShopProductUnitPrice productUnitPrice = shopProductUnitPriceDao.findById(mShopProductPrice
            .getId());
        if (productUnitPrice != null) {
          unitPrice = productUnitPrice.getUnitPrice();
        } else {
          // 税込み価格から税抜き単価を算出
          unitPrice -= CalculationTaxUtil.calcTaxFromWithTax(unitPrice,
              PrefKey.TAX_RATE.getInt(this), PrefKey.ROUND_OPT.getInt(this));
          // アラートダイアログを表示する
          createAlertDialog();
        }
      }
      return unitPrice;
    } catch (SQLException e) {
      e.printStackTrace();
      throw new SQLException();
    }
  }

  /**
  * アラートダイアログを表示する
  * マスタを再取得してくださいダイアログ表示
  */
  private void createAlertDialog() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProductTouchSelectActivity.this );
    alertDialogBuilder.setTitle("データ取得失敗");
    alertDialogBuilder.setMessage("データの取得に失敗しました\nマスタを再更新してください");
    // A null listener means OK only dismisses the dialog.
    alertDialogBuilder.setNegativeButton(R.string.button_ok, null);
    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();

  }
  /**
  * 税額を返す。
  */
  private int calcTax(int sellPrice, int unitPrice, int taxType, int taxRate) {
    int pattern = 0;
    int taxOpt = PrefKey.ROUND_OPT.getInt(this);
    if ((taxType == TaxType.IN_TAX.getValue() && checkSellPrice(sellPrice, unitPrice, taxRate))) {
      pattern = CalculationTaxUtil.calcTax(sellPrice, taxRate, taxOpt, TaxType.IN_TAX.getValue());
    } else if (!(taxType == TaxType.TAX_FREE.getValue())) {
      pattern = CalculationTaxUtil.calcTax(unitPrice, taxRate, taxOpt, TaxType.OUT_TAX.getValue());
    }
    return pattern;
  }

  /**
  * 計算が合っているか。
  */
  private boolean checkSellPrice(int sellPrice, int unitPrice, int taxRate) {
    int checkTotal = 0;
    int taxOpt = PrefKey.ROUND_OPT.getInt(this);
    checkTotal = unitPrice
        + CalculationTaxUtil.calcTaxFromWithTax(sellPrice, taxRate, taxOpt);
    if (sellPrice == checkTotal) {
      return true;
    } else {
      return false;
    }
  }

  /**
  * setReducedTax<br>
  * 軽減税率マスタを取得し商品毎に割り当てる色のリストを作成する
  */
  private void setReducedTax() {
    mReducedTaxList = new ArrayList<MReducedTax>();
    hexColors = new ArrayList<String>();
    try {
      Dao<MReducedTax, Integer> mReducedTaxDao = DaoManager.createDao(connectionSource,
          MReducedTax.class);
      QueryBuilder<MReducedTax, Integer> mReducedTaxQb = mReducedTaxDao.queryBuilder().orderBy(
          "taxRate", false);
      Where<MReducedTax, Integer> mReducedTaxWhere = mReducedTaxQb.where();

      Date startServiceDate = DateUtil.toDate(PrefKey.START_SERVICE_DATE.getString(this),
          DateUtil.Format.FORMAT_YYYYMMDD);
      // Sales use only rates valid on the service start date (no endDate, or an endDate on or
      // after it). Returns and cancels also accept rates that have since ended.
      if (mode == PosBillType.SALE) {
        // 売上処理の場合、終了日・開始日をチェック
        mReducedTaxWhere.or(mReducedTaxWhere.isNull("endDate"),
            mReducedTaxWhere.ge("endDate", startServiceDate.getTime())).and()
            .le("startDate", startServiceDate.getTime()).and().eq("delFlg", 0);
      } else {
        // 売上以外の場合、開始日のみ。
        mReducedTaxWhere.le("startDate", startServiceDate.getTime()).and().eq("delFlg", 0);
      }
      mReducedTaxList = mReducedTaxDao.query(mReducedTaxWhere.prepare());
      // Mapデータを作成
      reducedTaxMap = new HashMap<Long, MReducedTax>();
      for(MReducedTax data : mReducedTaxList) {
        reducedTaxMap.put(data.getReducedTaxId(), data);
      }

      // OrmLiteをクローズ処理
      DaoManager.unregisterDao(connectionSource, mReducedTaxDao);

    } catch (SQLException e) {
      e.printStackTrace();
    }
    // Always true here, since hexColors was just reset. Index 0 is the default color, followed by
    // one color per reduced tax in query order.
    if (hexColors.size() == 0) {
      defaultHexColor = PrefKey.DEFAULT_HEX_COLOR.getString(this);
      hexColors.add(defaultHexColor); // デフォルト色
      for (MReducedTax reducedTax : mReducedTaxList) {
        hexColors.add(reducedTax.getHexColor());
      }
    }
  }

}

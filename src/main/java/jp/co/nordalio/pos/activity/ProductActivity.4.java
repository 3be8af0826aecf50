package jp.co.nordalio.pos.activity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.constant.TaxType;
import jp.co.nordalio.pos.common.util.CheckDigitUtil;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.entity.MConfig;
import jp.co.nordalio.pos.entity.MProduct;
import jp.co.nordalio.pos.entity.MReducedTax;
import jp.co.nordalio.pos.entity.MShopPrice;
import jp.co.nordalio.pos.entity.MShopProductPrice;
import jp.co.nordalio.pos.manager.ProductLoadManager;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.PicListModel;
import jp.co.nordalio.pos.model.PurchaseCancelModel;
import jp.co.nordalio.pos.model.PurchaseListModel;
import jp.co.nordalio.pos.model.PurchaseModel;
import jp.co.nordalio.pos.view.popup.PopupTenKey;

import org.apache.commons.lang3.StringUtils;

public class ProductActivity extends CustomerDisplayActivity {


  protected Map<Long, MReducedTax> reducedTaxMap = null;





  //ORM接続ソース
  private AndroidConnectionSource connectionSource;

  //リソース
  ListView listView;
  private ProductLoadManager productLoader;
  PurchaseAdapter purchaseAdapter;

  PurchaseListModel purchaseListModel;

  PicListModel picListModel;

  private CustomerModel customerModel;

  PurchaseCancelModel purchaseCancelModel = new PurchaseCancelModel();

  private List<MConfig> priceSegmentList = null;

  private int priceSegment = 0;


  private boolean barcodeStart = false;


  /**
   * @param mode 印刷モード
   * @return モード名
   */
  public String getModeName(PosBillType mode) {
    // Any mode other than the three cases returns null.
    String modeName = null;
    switch (mode) {
      case SALE:
        modeName = "売上";
        break;
      case RETURNED:
        modeName = "返品";
        break;
      case CANCEL:
        modeName = "取消";
        break;
    }
    return modeName;
  }



  /**
   * Returns the MConfig whose numeric value matches value, or value + 1 when getNextFlg is set.
   * Past the end of priceSegmentList it wraps to 1: with 3 entries, value 3 and getNextFlg give 4,
   * then 1. With headerCheckFlg, priceSegment follows the result only when stepping or wrapping.
   * No match gives an empty MConfig, and a non-numeric value throws NumberFormatException.
   */
  private MConfig getPriceSettingData(int value, boolean headerCheckFlg, boolean getNextFlg) {

    int listSize = priceSegmentList.size();

    int getValue = value;
    if (getNextFlg) {
      getValue += 1;
    }

    MConfig mConfig = new MConfig();

    if (listSize < getValue) {

      if (headerCheckFlg) {
        priceSegment = 1;
      }
      getValue = 1;

    } else if (headerCheckFlg && getNextFlg) {
      priceSegment = getValue;
    }


    for (MConfig mc : priceSegmentList) {
      if (Integer.parseInt(mc.getValue()) == getValue) {

        mConfig = mc;

        break;

      }
    }


    Log.d("tag_name", String.valueOf(value));
    return mConfig;
  }

  /**
   * Same as the overload above, but when stepping it first skips segments disabled in the
   * division's shop prices. The wrap check comes after the skip, so skipping past the list end
   * also lands on 1.
   */
  private MConfig getPriceSettingData(int value, boolean headerCheckFlg, boolean getNextFlg, Long divisionID) {

    MShopPrice shopPriceData = getShopPriceData(divisionID);

    int listSize = priceSegmentList.size();

    if (getNextFlg) {
      value += 1;
      value = skipValue(value, shopPriceData);
    }

    MConfig mConfig = new MConfig();

    if (listSize < value) {

      if (headerCheckFlg) {
        priceSegment = 1;
      }
      value = 1;

    } else if (headerCheckFlg && getNextFlg) {
      priceSegment = value;
    }


    for (MConfig mc : priceSegmentList) {
      if (Integer.parseInt(mc.getValue()) == value) {
        mConfig = mc;
        break;
      }
    }
    return mConfig;
  }

  /**
   * Checks run in ascending order, so a run of disabled segments is passed in one call: with
   * getSaleUnitPriceNo() and getCourtesyDiscount1() both negative, 2 becomes 4. Segment 1 and
   * values above 7 are never changed.
   */
  private int skipValue(int value, MShopPrice shopPriceData) {

    if (value == 2 && minusCheck(shopPriceData.getSaleUnitPriceNo())) {
      value += 1;
    }

    if (value == 3 && minusCheck(shopPriceData.getCourtesyDiscount1())) {
      value += 1;
    }

    if (value == 4 && minusCheck(shopPriceData.getCourtesyDiscount2())) {
      value += 1;
    }

    if (value == 5 && minusCheck(shopPriceData.getCourtesyDiscount3())) {
      value += 1;
    }

    if (value == 6 && minusCheck(shopPriceData.getCourtesyDiscount4())) {
      value += 1;
    }

    if (value == 7 && minusCheck(shopPriceData.getCourtesyDiscount5())) {
      value += 1;
    }

    return value;
  }

  /**
   * Unlike skipValue, a segment whose setting is negative falls back to 1 instead of moving on.
   * There is one check only, so 3 with a negative getCourtesyDiscount1() gives 1.
   */
  private int JumpProper(int value, MShopPrice shopPriceData) {

    if (value == 2 && minusCheck(shopPriceData.getSaleUnitPriceNo())) {
      value = 1;
    }

    if (value == 3 && minusCheck(shopPriceData.getCourtesyDiscount1())) {
      value = 1;
    }

    if (value == 4 && minusCheck(shopPriceData.getCourtesyDiscount2())) {
      value = 1;
    }

    if (value == 5 && minusCheck(shopPriceData.getCourtesyDiscount3())) {
      value = 1;
    }

    if (value == 6 && minusCheck(shopPriceData.getCourtesyDiscount4())) {
      value = 1;
    }

    if (value == 7 && minusCheck(shopPriceData.getCourtesyDiscount5())) {
      value = 1;
    }

    return value;
  }

  /**
   * A negative shop price setting is what makes skipValue and JumpProper pass over a segment.
   */
  private boolean minusCheck(int num) {
    return num < 0;
  }


  /**
   * 全クリアします。
   */
  private void clear() {
    //データクリア
    purchaseListModel.purchaseList.clear();
    purchaseListModel.purchaseLog.clear();
    customerModel = null;
    purchaseCancelModel = new PurchaseCancelModel();
    //画面クリア
    purchaseAdapter.notifyDataSetChanged();
    //税率クリア
    if (!StringUtils.equals(PrefKey.TAX_RATE_TMP.getString(this), "null")) {
      // The rate held aside in the TMP keys is put back before setReducedTax() and the label below
      // read TAX_RATE, and the TMP keys are then emptied. Nothing is restored when TAX_RATE_TMP
      // reads as the text "null".
      PrefKey.TAX_RATE.setInt(this, PrefKey.TAX_RATE_TMP.getInt(this));
      PrefKey.ROUND_OPT.setInt(this, PrefKey.ROUND_OPT_TMP.getInt(this));
      PrefKey.TAX_RATE_TMP.setString(this, null);
      PrefKey.ROUND_OPT_TMP.setString(this, null);
    }
    this.setReducedTax();

    //税率変更ボタンを有効化
    q.id(R.id.taxRateChangeBtn).enabled(true);
    q.id(R.id.taxRateChangeTxt).text(PrefKey.TAX_RATE.getString(this));

    //カード番号非表示
    q.id(R.id.cardNoTextView).text("");
    //顧客情報非表示
    q.id(R.id.customerNameTextView).text("");
    q.id(R.id.pointTextView).text("");
    q.id(R.id.pointUnitTextView).visibility(View.INVISIBLE);

    //領収書NO非表示
    q.id(R.id.receiptNoTextView).text("");
    //売上日付非表示
    q.id(R.id.saleDateTxt).text("");

    // ポイント対象種別機能使用フラグ
    if (PrefKey.STORES_USE_FLG.getBoolean(this)) {
      // 商品のポイント対象表示
      q.id(R.id.pointTargetLabel).gone();
    }

    //計算処理
    this.calc();

    // 出力のクリア
    this.outputClear();

  }

  /**
   * 商品データを取得します。
   *
   * @param code JANコード
   * @return 商品データ
   */
  private MProduct loadProduct(String code) {
    return productLoader.loadProduct(code);
  }


  public List<PurchaseModel> loadProducts(String colName, String val) {
    List<PurchaseModel> result = new ArrayList<PurchaseModel>();
    try {
      Dao<MProduct, Integer> dao = DaoManager.createDao(connectionSource, MProduct.class);
      QueryBuilder<MProduct, Integer> queryBuilder = dao.queryBuilder();
      Where<MProduct, Integer> where = queryBuilder.where();
      where.eq(colName, val).and().eq("delFlg", 0);
      List<MProduct> product = dao.query(where.prepare());
      // The DAO is created per call and unregistered here so it does not stay in DaoManager's
      // cache.
      DaoManager.clearDaoCache();
      DaoManager.clearCache();
      DaoManager.unregisterDao(connectionSource, dao);
      for (MProduct e : product) {
        // Each match is loaded again by JAN code through getPurchaseData, which can return null,
        // so the list can hold null entries. On SQLException the rows collected so far are
        // returned.
        result.add(this.getPurchaseData(e.getJanCode()));
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   * 商品を追加します。
   *
   * @param code JANコード
   */
  public void addPurchase(String code) {
    PurchaseModel model = this.getPurchaseData(code);
    if (model != null) {
      purchaseListModel.purchaseList.add(model);
      // purchaseLog keeps the index of the latest row per JAN code, so scanning the same code
      // again overwrites the earlier index.
      purchaseListModel.purchaseLog.put(model.getJanCode(), purchaseListModel.purchaseList.size() - 1);
      calc();
      //印字する
      this.outputPurchase(model, getString(R.string.output_purchase_code));
      purchaseAdapter.notifyDataSetChanged();
      //リスト末尾へスクロール
      listView.setSelection(listView.getCount() - 1);
      if (barcodeStart) {
        barcodeStart = false;
      }

      // 税率変更ボタンを無効化
      q.id(R.id.taxRateChangeBtn).enabled(false);
    } else {
      // When a barcode lookup fails, the flag is reset and the ten-key popup is skipped. This
      // return also skips the cache clearing below.
      if (barcodeStart) {
        barcodeStart = false;
        return;
      }
      PopupTenKey pop = new PopupTenKey(this.getBaseContext(), this, R.layout.popup_tenkey);
      pop.showPopupTenKey(q.id(R.id.input).getView(), code);
    }
    //メモリ解放
    DaoManager.clearDaoCache();
    DaoManager.clearCache();
  }

  /**
   * 購入データを取得します。
   *
   * @param code JANコード
   * @return 購入データ（商品が存在しない場合やエラー時はnull）
   */
  private PurchaseModel getPurchaseData(String code) {
    try {
      // The check digit is added before lookup, so products are matched by the full code.
      String janCode = CheckDigitUtil.addCheckDigit(code);

      MProduct product = loadProduct(janCode);

      PurchaseModel purchaseData = new PurchaseModel();

      if (product != null) {

        // 該当商品の店別価格を取得
        Dao<MShopProductPrice, Integer> shopByPriceDao = DaoManager.createDao(connectionSource, MShopProductPrice.class);
        QueryBuilder<MShopProductPrice, Integer> shopByPriceQueryBuilder = shopByPriceDao.queryBuilder();
        Where<MShopProductPrice, Integer> shopByPriceWhere = shopByPriceQueryBuilder.where();
        Date currentDate = DateUtil.toDate(PrefKey.START_SERVICE_DATE.getString(this), DateUtil.Format.FORMAT_YYYYMMDD);
        // A shop price is used only when the service start date falls within startDate..endDate
        // and the row is not deleted. With several matches, the first one returned wins.
        shopByPriceWhere.eq("productId", product.getProductId()).and()
            .le("startDate", currentDate.getTime()).and()
            .ge("endDate", currentDate.getTime()).and().eq("delFlg", 0);
        MShopProductPrice shopByPriceData = shopByPriceDao.queryForFirst(shopByPriceWhere.prepare());

        //PurchaseModelにまとめる
        purchaseData.setKey(product.getJanCode());
        purchaseData.setProductName(product.getProductName());
        purchaseData.setProductId(product.getProductId());
        purchaseData.setJanCode(product.getJanCode());
        purchaseData.setInstoreCode(product.getInstoreCode());
        purchaseData.setTaxType(product.getTaxType());
        purchaseData.setDiscountType(product.getDiscountType());
        purchaseData.setDivisionId(product.getDivisionId());
        purchaseData.setProductNum(1);
        purchaseData.setCategoryName(product.getCategory());
        purchaseData.setColor(product.getColor());
        purchaseData.setSize(product.getSize());

        // 軽減税率の設定
        Long reducedTaxId = product.getReducedTaxId();
        int taxRate = PrefKey.TAX_RATE.getInt(this);
        // A reduced tax rate on the product replaces the configured rate. The shop price path
        // below still uses the configured rate.
        if (reducedTaxId != null && reducedTaxMap != null && reducedTaxMap.containsKey(reducedTaxId)) {
          taxRate = reducedTaxMap.get(reducedTaxId).getTaxRate();
        }

        // ポイント対象種別機能使用フラグ
        if (PrefKey.STORES_USE_FLG.getBoolean(this)) {
          // ポイント対象種別（摘要設定優先フラグ）
          purchaseData.setExPointTargetType(product.getExPointTargetType());
          // ポイント対象
          purchaseData.setPointTargetFlg(product.getExPointTargetType() == 1 ? 1 : 0);
        } else {
          // ポイント対象種別（摘要設定優先フラグ）
          purchaseData.setExPointTargetType(1);
          // ポイント対象
          purchaseData.setPointTargetFlg(1);
        }

        //価格設定オプションを使うかの判定
        //使う場合は[店舗価格一覧]を利用しない
        if (PrefKey.PRICE_SETTING_OPTION.getBoolean(this)) {
          int unitPrice = this.checkProductUnitPrice(product);



          purchaseData.setUnitPrice(unitPrice);
          purchaseData.setProductMasterUnitPrice(unitPrice);
          MShopPrice shopPriceData = getShopPriceData(purchaseData.getDivisionId());

          // The screen's priceSegment is left as is; only this item gets segment 1 when its
          // division has the current segment disabled.
          int getValue = JumpProper(priceSegment, shopPriceData);
          purchaseData.setPriceSegment(getValue);

          if (reducedTaxId != null && reducedTaxMap != null && reducedTaxMap.containsKey(reducedTaxId)) {
            purchaseData.setReducedTaxRate(taxRate);
          }
          int tax = calcTax(product.getSellingPrice(), unitPrice, product.getTaxType(), taxRate);

          purchaseData.setPriceForNormalTax(unitPrice + tax);

          // Only tax-inclusive items pass through setPurchasePrice before decideProductPrice reads
          // purchaseData.
          if (product.getTaxType() == TaxType.IN_TAX.getValue().intValue()) {
            setPurchasePrice(purchaseData, unitPrice, tax);
          }

          PurchaseModel model = this.decideProductPrice(purchaseData);
          purchaseData.setSellingPrice(model.getSellingPrice());
          purchaseData.setSellingPriceWithTax(model.getSellingPriceWithTax());
          purchaseData.setUnitPrice(model.getUnitPrice());
          purchaseData.setPrice(model.getPrice());

          //税区分が「非課税」以外の場合
          if (purchaseData.getTaxType() != 3) {
            purchaseData.setTaxPrice(model.getTaxPrice());
            purchaseData.setTaxUnitPrice(model.getTaxUnitPrice());
            purchaseData.setTaxMasterPrice(model.getTaxUnitPrice());
          }

          purchaseData.setPs(model.getPs());

          // The decided point flag is taken only when the store feature is on and the item's type
          // is 1.
          if (purchaseData.getExPointTargetType() == 1 && PrefKey.STORES_USE_FLG.getBoolean(this)) {
            purchaseData.setPointTargetFlg(model.getPointTargetFlg());
          }

        } else {
          //店舗商品マスタが存在していた場合
          if (shopByPriceData != null) {
            int unitPrice = this.checkShopUnitPrice(shopByPriceData, product.getTaxType());

            purchaseData.setUnitPrice(unitPrice);

            //税区分が「非課税」以外の場合
            int tax = 0;
            if (purchaseData.getTaxType() != 3) {
              tax = this.calcTax(shopByPriceData.getSellingPrice(), unitPrice,
                  purchaseData.getTaxType(), PrefKey.TAX_RATE.getInt(this));//※設定の税率を使用
              purchaseData.setTaxPrice(tax);
              purchaseData.setTaxUnitPrice(tax);
              purchaseData.setTaxMasterPrice(tax);
            }

            purchaseData.setSellingPrice(unitPrice);
            purchaseData.setSellingPriceWithTax(unitPrice + tax);
            purchaseData.setPrice(unitPrice);
            // ps records the price source: 2 for the shop product price and 1 for the product
            // master below. With the price setting option, it comes from decideProductPrice.
            purchaseData.setPs(2);
            purchaseData.setPriceForNormalTax(purchaseData.getUnitPrice() + purchaseData.getTaxUnitPrice());
          } else {
            int unitPrice = this.checkProductUnitPrice(product);

            //税区分が「非課税」以外の場合

            purchaseData.setUnitPrice(unitPrice);
            int tax = 0;
            if (purchaseData.getTaxType() != 3) {
              tax = this.calcTax(product.getSellingPrice(), unitPrice,
                  purchaseData.getTaxType(), taxRate);
              purchaseData.setTaxPrice(tax);
              purchaseData.setTaxUnitPrice(tax);
              purchaseData.setTaxMasterPrice(tax);
            }

            purchaseData.setSellingPrice(unitPrice);
            purchaseData.setSellingPriceWithTax(unitPrice + tax);
            purchaseData.setPrice(unitPrice);
            purchaseData.setPs(1);
            purchaseData.setPriceForNormalTax(purchaseData.getUnitPrice() + purchaseData.getTaxUnitPrice());
          }
        }
        //担当者
        purchaseData.setPic(picListModel.picList.get(0).getName());

        // 売上従業員ID
        purchaseData.setSalesEmployeeId(getAppData().getRegisterEmployee()
                                                    .getEmployeeId());

        // マスタデフォルトの軽減税率
        if (reducedTaxId != null && reducedTaxMap != null && reducedTaxMap.containsKey(reducedTaxId)) {
          MReducedTax taxEntity = reducedTaxMap.get(reducedTaxId);
          purchaseData.setReducedTaxId(reducedTaxId);
          purchaseData.setReducedTaxRate(taxRate);
          purchaseData.setTaxName(taxEntity.getTaxName());
          purchaseData.setHexColor(taxEntity.getHexColor());
          purchaseData.setDefaultReducedTaxId(reducedTaxId);
        } else {
          // Items without a known reduced tax keep no default id, so the reduced-tax fields stay
          // unset.
          purchaseData.setDefaultReducedTaxId(null);
        }

      } else {
        purchaseData = null;
      }

      return purchaseData;
    } catch (SQLException e) {
      e.printStackTrace();
    }

    return null;

  }

}

package jp.co.nordalio.pos.activity;

import android.view.View;
import android.widget.ListView;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.constant.TaxType;
import jp.co.nordalio.pos.common.util.CalculationTaxUtil;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.entity.MProductSaleUnitPrice;
import jp.co.nordalio.pos.entity.MShopPrice;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.PurchaseListModel;
import jp.co.nordalio.pos.model.PurchaseModel;
import jp.co.nordalio.pos.model.PurchaseResultModel;

/**
 * ProductActivity.java
 * 
 * 商品購入画面
 * 
 */
public class ProductActivity extends CustomerDisplayActivity {

    PosBillType mode = PosBillType.SALE;

    PurchaseListModel purchaseListModel;

    ListView listView;

    PurchaseAdapter purchaseAdapter;
    // DB接続関連
    private AndroidConnectionSource connectionSource;
    private CustomerModel customerModel;

    /**
     * マスタ商品金額設定
     */
    private List<MShopPrice> shopPriceList = null;

    /**
     * 商品金額区分
     */
    private int priceSegment = 0;

    /**
     * データなし商品明細を追加する
     * 
     * @param key
     * @param result
     * @param taxType
     * @param productName
     */
    public void addNoDataProduct(String key, String result, int taxType, String productName) {

        PurchaseModel purchaseData = new PurchaseModel();

        String pName = (productName != null) ? productName : "\u672a\u767b\u9332\u5546\u54c1";
        // Integer.valueOf throws NumberFormatException when the entered amount is empty or not a
        // whole number, so nothing is added to the list in that case.
        int price = Integer.valueOf(result);

        // 商品明細を作成する
        purchaseData.setDiscountType(1);
        purchaseData.setPs(1);
        purchaseData.setKey(key);
        purchaseData.setProductId(0L);
        purchaseData.setJanCode("*************");
        purchaseData.setProductName(pName);
        purchaseData.setProductNum(1);
        purchaseData.setDivisionId(PrefKey.NO_DATA_PRODUCT_DIVISION_ID.getLong(this));
        purchaseData.setTaxType(taxType);
        purchaseData.setExPointTargetType(1);
        purchaseData.setPointTargetFlg(1);

        // 商品金額設定オプションの処理を分ける
        int taxRate = PrefKey.TAX_RATE.getInt(this);
        int roundOpt = PrefKey.ROUND_OPT.getInt(this);
        int unitPrice = calcUnitPrice(taxType, price, taxRate, roundOpt);
        int tax = 0;

        if (PrefKey.PRICE_SETTING_OPTION.getBoolean(this) == true) {

            purchaseData.setUnitPrice(unitPrice);
            purchaseData.setProductMasterUnitPrice(unitPrice);


            // 店舗商品使用金額
            MShopPrice shopPriceData = getShopPriceData(purchaseData.getDivisionId());
            int segmentValue = JumpProper(priceSegment, shopPriceData);
            purchaseData.setPriceSegment(segmentValue);

            // 内税を考慮する
            if (taxType == TaxType.IN_TAX.getValue()) {

                // 税[1点につき]
                int taxPrice = price - unitPrice;

                // 通常商品金額を設定
                purchaseData.setSellingPrice(unitPrice);
                purchaseData.setSellingPriceWithTax(unitPrice + taxPrice);

                // 外税用商品金額
                purchaseData.setPriceForNormalTax(unitPrice + taxPrice);

                // 税を設定
                purchaseData.setTaxPrice(taxPrice);
                purchaseData.setTaxUnitPrice(taxPrice);
                purchaseData.setTaxMasterPrice(taxPrice);
            }

            // 商品金額設定
            PurchaseModel model = decideProductPrice(purchaseData);

            // 税と商品金額を設定
            purchaseData.setSellingPrice(model.getSellingPrice());
            purchaseData.setSellingPriceWithTax(model.getSellingPriceWithTax());
            purchaseData.setUnitPrice(model.getUnitPrice());
            purchaseData.setTaxPrice(model.getTaxPrice());
            purchaseData.setTaxMasterPrice(model.getTaxMasterPrice());
            purchaseData.setTaxUnitPrice(model.getTaxUnitPrice());

            // 単価金額
            purchaseData.setPs(model.getPs());

            // ポイント対象商品時の処理
            if (purchaseData.getExPointTargetType() == 1 && PrefKey.STORES_USE_FLG.getBoolean(this)) {
                purchaseData.setPointTargetFlg(model.getPointTargetFlg());
            }

        } else {

            // 税区分3以外は税額を計算する
            if (taxType != 3) {
                // 税消費計算
                tax = CalculationTaxUtil.calcTax(price, taxRate, roundOpt, taxType);

                // デフォルトカラー
                purchaseData.setHexColor(PrefKey.DEFAULT_HEX_COLOR.getString(this));

                // 税率(標準)
                purchaseData.setTaxName("標準");
            }

            // 商品単価を設定
            purchaseData.setUnitPrice(unitPrice);
            purchaseData.setProductMasterUnitPrice(unitPrice);

            // 税額
            purchaseData.setTaxPrice(tax);
            purchaseData.setTaxMasterPrice(tax);
            purchaseData.setTaxUnitPrice(tax);

            // 外税用商品金額(1点)
            purchaseData.setPriceForNormalTax(purchaseData.getUnitPrice() + purchaseData.getTaxUnitPrice());
        }

        // 担当者・レジ別紐づけ
        purchaseData.setPic(getAppData().getRegisterEmployee().getEmployeeName());
        // This requires a register employee to be set before items are added.
        purchaseData.setSalesEmployeeId(getAppData().getRegisterEmployee().getEmployeeId());

        // 商品明細に追加する
        purchaseListModel.purchaseList.add(purchaseData);
        // purchaseLog maps the row key to its list index; after the add, the new row is always the
        // last one, so the index is size - 1.
        purchaseListModel.purchaseLog.put(key, purchaseListModel.purchaseList.size() - 1);

        // 計算
        calc();

        // ログ出力
        outputPurchase(purchaseData, getString(R.string.output_purchase_code));

        // リストビューを更新する
        purchaseAdapter.notifyDataSetChanged();
        // This scrolls to the last row, which is the item just added.
        listView.setSelection(listView.getCount() - 1);

        // 消費税変更ボタン無効化
        ((PosQuery) q.id(R.id.taxRateChangeBtn)).enabled(false);
    }

    /**
     * 商品単価を変更
     * 
     * @param price
     * @param position
     */
    public void changePrice(String price, int position) {

        // parseInt throws on non-numeric input before any row is changed. The discount and
        // modification prices are left as they are, so a later quantity change may still use them.
        int unitPrice = Integer.parseInt(price);

        // 商品金額を設定する
        purchaseListModel.purchaseList.get(position).setUnitPrice(unitPrice);

        // 個数
        int num = purchaseListModel.purchaseList.get(position).getProductNum();

        // 商品金額を変更する
        purchaseListModel.purchaseList.get(position).setPrice(unitPrice * num);

        purchaseAdapter.notifyDataSetChanged();

        // 計算
        calc();
    }

    /**
     * 商品購入個数--
     * 
     * @param position
     */
    public void decrement(int position) {

        PurchaseModel model = purchaseListModel.purchaseList.get(position);

        // 個数
        int num = model.getProductNum();

        // 金額
        int unitPrice;

        // 割引
        if (model.getDiscountPrice() == -1) {
            // 変更
            if (model.getModificationPrice() == -1) {
                unitPrice = model.getUnitPrice();
            } else {
                unitPrice = model.getModificationPrice();
            }
        } else {
            unitPrice = model.getDiscountPrice();
        }

        // At zero, the row is removed instead of being kept with a quantity of 0.
        num = num - 1;

        if (num > 0) {

            model.setProductNum(num);

            // 商品金額を変更する
            model.setPrice(unitPrice * num);

        } else {
            // 商品個数を変更する
            model.setProductNum(0);

            // リストから削除を行う
            purchaseListModel.purchaseList.remove(position);
            // The int overload removes by index. The key is dropped so purchaseLog no longer
            // refers to this row.
            purchaseListModel.purchaseLog.remove(model.getKey());
        }

        // 計算
        calc();
        // ログ出力
        outputPurchase(model, getString(R.string.output_decrement_code));
        purchaseAdapter.notifyDataSetChanged();
    }

    /**
     * 商品購入個数++
     * 
     * @param position
     */
    public void increment(int position) {

        PurchaseModel purchaseData = purchaseListModel.purchaseList.get(position);

        // 個数
        int num = purchaseData.getProductNum();

        // 金額
        int unitPrice;

        // 割引
        if (purchaseData.getDiscountPrice() == -1) {
            // 変更
            if (purchaseData.getModificationPrice() == -1) {
                unitPrice = purchaseData.getUnitPrice();
            } else {
                unitPrice = purchaseData.getModificationPrice();
            }
        } else {
            unitPrice = purchaseData.getDiscountPrice();
        }

        // 商品個数を変更する
        purchaseData.setProductNum(num + 1);

        // 商品金額を変更する
        purchaseData.setPrice(unitPrice * (num + 1));

        // 計算
        calc();

        // ログ出力
        outputPurchase(purchaseData, getString(R.string.output_increment_code));
        purchaseAdapter.notifyDataSetChanged();

    }

    /**
     * 商品金額データに変更データを同期する
     * 
     * @param position
     * @param model
     */
    public void saveProductPriceData(int position, PurchaseModel model) {

        PurchaseModel purchaseData = purchaseListModel.purchaseList.get(position);

        // 商品金額
        purchaseData.setUnitPrice(model.getUnitPrice());
        purchaseData.setPrice(model.getPrice());

        purchaseData.setTaxPrice(model.getTaxPrice());
        purchaseData.setTaxUnitPrice(model.getTaxUnitPrice());
        purchaseData.setTaxMasterPrice(model.getTaxMasterPrice());

        purchaseData.setSellingPrice(model.getSellingPrice());
        purchaseData.setSellingPriceWithTax(model.getSellingPriceWithTax());

        purchaseData.setPriceSegment(model.getPriceSegment());
        purchaseData.setPs(model.getPs());

        // 割り増しや割引をリセットする
        purchaseData.setOrgPs(null);
        purchaseData.setDiscount(0);
        purchaseData.setDiscountList(null);
        purchaseData.setDiscountPrice(-1);
        purchaseData.setModificationPrice(-1);


        // 税額を再設定
        purchaseData.setTaxMasterPrice(model.getTaxMasterPrice());
        purchaseData.setTaxPrice(model.getTaxPrice());
        purchaseData.setTaxUnitPrice(model.getTaxUnitPrice());

        // ポイント対象商品時の処理
        if (PrefKey.STORES_USE_FLG.getBoolean(this) && customerModel != null) {
            purchaseData.setPointTargetFlg(model.getPointTargetFlg());
        }

        // 計算
        calc();

        // リストビューを更新する
        purchaseAdapter.notifyDataSetChanged();

    }

    /**
     * 商品の金額設定処理
     * 
     * @param productData
     * @return
     */
    public PurchaseModel decideProductPrice(PurchaseModel productData) {

        // 商品マスタの商品金額取得
        int productPrice = productData.getProductMasterUnitPrice();

        // 商品金額区分取得
        int priceSegment = productData.getPriceSegment();
        // ps stays 1 unless the sale-unit-price path is taken; ps 2 later marks the item as not a
        // point target.
        int ps = 1;// 単価

        // 商品金額設定タイプ決定
        MShopPrice shopPriceData = getShopPriceData(productData.getDivisionId());

        if (shopPriceData != null) {
            // Segments outside 1 to 7 leave the master price unchanged and ps at 1.
            switch (priceSegment) {

                case 1:
                    // そのままの商品金額を使う
                    break;

                case 2:
                    // 商品マスターの売上単価1～5の指定番号のデータを使用
                    int saleUnitPriceNo = shopPriceData.getSaleUnitPriceNo();
                    // Under the placeholder shop price, saleUnitPriceNo is -1, so the lookup
                    // returns 0.
                    productPrice = getProductSaleUnitPrice(productData.getJanCode(), saleUnitPriceNo);
                    ps = 2;

                    break;

                case 3:
                    // 商品金額に”割引率1”を適用させる
                    productPrice = calcCourtesyDiscountPrice(productPrice, shopPriceData.getCourtesyDiscount1());
                    break;

                case 4:
                    // 商品金額に”割引率2”を適用させる
                    productPrice = calcCourtesyDiscountPrice(productPrice, shopPriceData.getCourtesyDiscount2());
                    break;

                case 5:
                    // 商品金額に”割引率3”を適用させる
                    productPrice = calcCourtesyDiscountPrice(productPrice, shopPriceData.getCourtesyDiscount3());
                    break;

                case 6:
                    // 商品金額に”割引率4”を適用させる
                    productPrice = calcCourtesyDiscountPrice(productPrice, shopPriceData.getCourtesyDiscount4());
                    break;

                case 7:
                    // 商品金額に”割引率5”を適用させる
                    productPrice = calcCourtesyDiscountPrice(productPrice, shopPriceData.getCourtesyDiscount5());
                    break;
            }
        } else {
            // 店舗商品使用価格が無く、区分1以外は0にする
            if (priceSegment != 1) {
                productPrice = 0;
            }
        }

        PurchaseModel model = calcProductShopPrice(productPrice, productData);

        // 単価
        model.setPriceSegment(priceSegment);
        model.setPs(ps);

        // ポイント対象商品時の処理
        if (productData.getExPointTargetType() == 1 && PrefKey.STORES_USE_FLG.getBoolean(this)) {
            // The point flag is only touched for items whose ExPointTargetType is 1 while the
            // store flag is on.
            model.setPointTargetFlg((ps == 2) ? 0 : 1);
        }

        return model;
    }

    /**
     * 店舗商品用の金額を加味した商品情報を計算する。
     * 
     */
    public PurchaseModel calcProductShopPrice(int unitPrice, PurchaseModel purchase) {

        int taxType = purchase.getTaxType();
        // 消費税率マスタ
        // 軽減税率も考慮する
        Integer reducedTaxRate = purchase.getReducedTaxRate();
        // A reduced rate on the item overrides the store-wide tax rate whenever it is set.
        int taxRate = (reducedTaxRate == null) ? PrefKey.TAX_RATE.getInt(this) : reducedTaxRate;
        int roundOpt = PrefKey.ROUND_OPT.getInt(this);
        // The price is rebuilt from priceForNormalTax so that an unchanged tax-inclusive price can
        // be detected below and reused without recomputing its tax.
        int basePrice = calcUnitPrice(taxType, purchase.getPriceForNormalTax(), taxRate, roundOpt);

        PurchaseModel purchaseData;

        // 内税を考慮する
        if ((taxType == TaxType.IN_TAX.getValue() && unitPrice == basePrice)) {

            // 税引いた単価金額
            int tax = purchase.getPriceForNormalTax() - unitPrice;

            purchaseData = purchase;
            setPurchasePrice(purchaseData, unitPrice, tax);

        } else {
            // Every other case starts from a fresh PurchaseModel, so callers copy back only the
            // price, tax, ps and point fields they need.
            purchaseData = new PurchaseModel();
            // Tax-free items carry no tax; otherwise the tax is added on top of the pre-tax unit
            // price.
            int tax = (taxType == TaxType.TAX_FREE.getValue()) ? 0 : CalculationTaxUtil.calcTaxFromWithOutTax(unitPrice, taxRate, roundOpt);
            setPurchasePrice(purchaseData, unitPrice, tax);
        }

        return purchaseData;
    }

    /**
     * 割引率を使った店頭対応
     * 
     * @param productPrice
     * @param courtesyDiscount
     * @return
     */
    public int calcCourtesyDiscountPrice(double productPrice, int courtesyDiscount) {
        // courtesyDiscount is the percentage of the price that is kept, not the amount taken off.
        // The int cast truncates, so 999 at 80 gives 799.2, which becomes 799. With the
        // placeholder rate of -1, 1000 gives -10.
        double percentage = (double) courtesyDiscount / 100;
        return (int) (productPrice * percentage);
    }

    /**
     * 店舗商品使用価格取得
     * 
     * @return
     */
    public MShopPrice getShopPriceData(Long divisionId) {

        // 店舗商品使用価格情報取得
        MShopPrice mShopPrice = null;

        // shopPriceList starts null, so it must be loaded before any price lookup. The first entry
        // with a matching division wins.
        for(MShopPrice mShop : shopPriceList){
            if(mShop.getDivisionId().equals(divisionId)){
                mShopPrice = mShop;
                break;
            }
        }

        // 空の場合
        if (mShopPrice == null) {

            // 未設定値で作成
            mShopPrice = new MShopPrice();
            // When no division matches, the lookup returns a placeholder whose unit price number
            // and all five rates are -1, never null.
            mShopPrice.setSaleUnitPriceNo(-1);
            mShopPrice.setCourtesyDiscount1(-1);
            mShopPrice.setCourtesyDiscount2(-1);
            mShopPrice.setCourtesyDiscount3(-1);
            mShopPrice.setCourtesyDiscount4(-1);
            mShopPrice.setCourtesyDiscount5(-1);

        }
        return mShopPrice;
    }

    /**
     * 商品マスターの売上単価1～5の指定番号のデータを使用
     * 
     * @param janCode
     * @param saleUnitPriceNo
     * @return
     */
    public int getProductSaleUnitPrice(String janCode, int saleUnitPriceNo) {

        MProductSaleUnitPrice mProductSaleUnitPrice = new MProductSaleUnitPrice();
        // This stays 0 when no undeleted row exists for the JAN code, when the query fails, or
        // when the number is outside 1 to 5.
        int productSaleUnitPrice = 0;

        try {

            Dao<MProductSaleUnitPrice, Integer> dao = DaoManager.createDao(connectionSource, MProductSaleUnitPrice.class);

            QueryBuilder<MProductSaleUnitPrice, Integer> qb = dao.queryBuilder();
            Where<MProductSaleUnitPrice, Integer> where = qb.where();
            where.eq("janCode", janCode).and().eq("delFlg", 0);

            // クエリ実行
            mProductSaleUnitPrice = dao.queryForFirst(where.prepare());

            // The DAO is created per call and released here, so no cached DAO outlives the lookup.
            DaoManager.clearDaoCache();
            DaoManager.clearCache();
            DaoManager.unregisterDao(connectionSource, dao);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // 検索結果あり
        if (mProductSaleUnitPrice != null) {
            switch (saleUnitPriceNo) {
                case 1:
                    productSaleUnitPrice = mProductSaleUnitPrice.getSaleUnitPrice1();
                    break;
                case 2:
                    productSaleUnitPrice = mProductSaleUnitPrice.getSaleUnitPrice2();
                    break;
                case 3:
                    productSaleUnitPrice = mProductSaleUnitPrice.getSaleUnitPrice3();
                    break;
                case 4:
                    productSaleUnitPrice = mProductSaleUnitPrice.getSaleUnitPrice4();
                    break;
                case 5:
                    productSaleUnitPrice = mProductSaleUnitPrice.getSaleUnitPrice5();
                    break;
                default:
                    productSaleUnitPrice = 0;
                    break;
            }
        }

        return productSaleUnitPrice;
    }

    /**
     * 計算
     */
    public void calc() {

        List<PurchaseModel> purchaseList = purchaseListModel.purchaseList;

        // Totals are recomputed from the whole list on every change, never updated incrementally.
        PurchaseResultModel resultModel = CalculationTaxUtil.calcTotalPurchase(purchaseList, PrefKey.TAX_RATE.getInt(this), PrefKey.ROUND_OPT.getInt(this),
        		Boolean.valueOf(PrefKey.TAX_CLAC_UNIT.getBoolean(this)), 0, PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this));

        ((PosQuery) q.id(R.id.totalNumTextView)).text(CommaUtil.withComma(resultModel.getTotalNum()) + "点");
        ((PosQuery) q.id(R.id.totalWithTaxTextView)).text("¥" + CommaUtil.withComma(resultModel.getSubTotal()));
        ((PosQuery) q.id(R.id.totalWithOutTaxTextView)).text("¥" + CommaUtil.withComma(resultModel.getSubtotalTax()));
    }

    /**
     * 担当者をセット
     */
    public void decidePic(View v, String name, Long id, String receiptDispName, int position) {

        purchaseListModel.purchaseList.get(position).setPic(name);
        purchaseListModel.purchaseList.get(position).setSalesEmployeeId(id);
        purchaseListModel.purchaseList.get(position).setReceiptDispName(receiptDispName);

        ((PosQuery) q.id(v)).text(name);
    }

    /**
     * コード入力による商品追加・レシート情報取得
     */
    public void inputCode(String code) {

        // JANコードのセット
        if (code.length() == 8 || code.length() == 13 || code.length() == 12) {

            if (mode != PosBillType.CANCEL) {
                addPurchase(code);
            }

        } else if (code.length() == 1) {
            if (mode != PosBillType.SALE) {
                loadReceipt(code);
            }
        }

    }

    /*
     * 客情報タブ
     */
    public void setCustomerInfo(CustomerModel model) {

        // This is kept so that saveProductPriceData knows a customer is present.
        customerModel = model;

        // 会員カード
        ((PosQuery) q.id(R.id.cardNoTextView)).text(customerModel.getCardNo());

        // 名前
        ((PosQuery) q.id(R.id.customerNameTextView)).text(customerModel.getCustomerName());

        if (PrefKey.AMC_FLG.getBoolean(this)) {
            // 名前(フリカナ)
            ((PosQuery) q.id(R.id.customerKanaNameLabelTextView)).text(customerModel.customerKanaName);
        }

        // ポイント
        ((PosQuery) q.id(R.id.pointTextView)).text(CommaUtil.withComma(customerModel.getPoint()));
        // ポイント単位
        ((PosQuery) q.id(R.id.pointUnitTextView)).visibility(View.VISIBLE);

        // ポイント対象商品選択時の処理
        if (PrefKey.STORES_USE_FLG.getBoolean(this) && purchaseAdapter != null) {

            ((PosQuery) q.id(R.id.pointTargetLabel)).visible();

            // The && binds before the ||. Type 0 is never a point target, and type 1 is a target
            // unless its price segment is 2. Other types keep their flag.
            if (mode != PosBillType.CANCEL) {
                for (PurchaseModel item : purchaseListModel.purchaseList) {
                    // 区分1 かつ 金額区分2の場合、または区分0の場合はポイント対象外
                    if (item.getExPointTargetType() == 1 && item.getPriceSegment() == 2
                            || item.getExPointTargetType() == 0) {
                        item.setPointTargetFlg(0);
                    }
                    // それ以外の区分1はポイント対象
                    else if (item.getExPointTargetType() == 1) {
                        item.setPointTargetFlg(1);
                    }
                }
            }

            purchaseAdapter.notifyDataSetChanged();
        }

    }

}

package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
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
import jp.co.nordalio.pos.entity.MPointNaProduct;
import jp.co.nordalio.pos.entity.MProduct;
import jp.co.nordalio.pos.entity.MProductUnitPrice;
import jp.co.nordalio.pos.entity.MReducedTax;
import jp.co.nordalio.pos.entity.MShopProductPrice;
import jp.co.nordalio.pos.entity.MShopProductUnitPrice;
import jp.co.nordalio.pos.model.PointTargetModel;
import jp.co.nordalio.pos.model.PurchaseCancelModel;
import jp.co.nordalio.pos.model.PurchaseListModel;
import jp.co.nordalio.pos.model.PurchaseModel;

public class ProductActivity extends CustomerDisplayActivity {
    private AndroidConnectionSource connectionSource;
    /**
     * Keyed by reducedTaxId. It stays null until setReducedTax runs, and lookups fall back to
     * TAX_RATE when it is null or has no entry.
     */
    protected Map<Long, MReducedTax> reducedTaxMap = null;
    private DatabaseHelper dbHelper;
    private PointTargetModel pointTargetModel;
    private Set<Long> pointNaProductSet;
    PurchaseListModel purchaseListModel;
    PurchaseCancelModel purchaseCancelModel = new PurchaseCancelModel();
    /**
     * Defaults to SALE. The mode picks the reduced-tax filter, the background color and the
     * display codes.
     */
    PosBillType mode = PosBillType.SALE;
    private List<MReducedTax> mReducedTaxList = null;
    /**
     * Static, so the value is shared by every instance of this activity.
     */
    private static String defaultHexColor;
    private List<String> hexColors = new ArrayList<String>();

    /***
     * 税込価格を保ったまま、指定税率で単価と税額を再計算する
     */
    private void changeTaxIn(PurchaseModel p, int taxRate) {
        int roundOpt = PrefKey.ROUND_OPT.getInt(this);
        int unitPrice = p.getUnitPrice();
        // Read back as a sum, this makes priceWithTax equal getSellingPriceWithTax(), so the
        // tax-inclusive price stays fixed while the tax is recomputed at the new rate. With 110
        // and a returned tax of 10, the unit price becomes 100.
        int tax = p.getSellingPriceWithTax() - p.getUnitPrice();
        int priceWithTax = unitPrice + tax;
        tax = CalculationTaxUtil.calcTaxFromWithTax(priceWithTax, taxRate, roundOpt);
        unitPrice = priceWithTax - tax;
        p.setUnitPrice(unitPrice);
        p.setSellingPrice(unitPrice);
        p.setSellingPriceWithTax(priceWithTax);

        // -1 means no price is set, here and for the discount price below. The stored per-unit tax
        // is taken as this price's old tax.
        if (p.getModificationPrice() != -1) {
            unitPrice = p.getModificationPrice();
            tax = p.getTaxUnitPrice();
            priceWithTax = unitPrice + tax;
            tax = CalculationTaxUtil.calcTaxFromWithTax(priceWithTax, taxRate, roundOpt);
            unitPrice = priceWithTax - tax;
            p.setModificationPrice(unitPrice);
        }
        // Without a modification price, taxUnitPrice takes the tax of the base selling price
        // computed above.
        p.setTaxUnitPrice(tax);

        if (p.getDiscountPrice() != -1) {
            unitPrice = p.getDiscountPrice();
            tax = p.getTaxPrice();
            priceWithTax = unitPrice + tax;
            tax = CalculationTaxUtil.calcTaxFromWithTax(priceWithTax, taxRate, roundOpt);
            unitPrice = priceWithTax - tax;
            p.setDiscountPrice(unitPrice);
        }
        // Each block above overwrites tax, so taxPrice ends up with the tax of the discount price
        // if set, else the modification price, else the base price. Reordering the blocks would
        // change the stored tax.
        p.setTaxPrice(tax);
    }

    @SuppressWarnings("deprecation")
    private void refreshBackGroundColor() {
        boolean result = false;
        // Only SALE mode tries the default background. If that fails, or in any other mode, the
        // mode's color style is used.
        if (mode == PosBillType.SALE) {
            result = setDefaultBackGround();
        }
        if (!result) {
            View linearLayout = q.id(R.id.productMainLinearLayout).getView();
            int color = getResources().getColor(mode.getColorStyleId());
            linearLayout.setBackgroundColor(color);
        }
    }

    @Override
    public void back() {
        logoff();
    }

    private void setPointTargetDivision() {
        try {
            Dao<MPointNaProduct, Integer> mGradeDao = DaoManager.createDao(connectionSource, MPointNaProduct.class);
            QueryBuilder<MPointNaProduct, Integer> mGradeDaoBuilder = mGradeDao.queryBuilder();
            Where<MPointNaProduct, Integer> mGradeDaoWhere = mGradeDaoBuilder.where();
            mGradeDaoWhere.eq("delFlg", 0);
            List<MPointNaProduct> pointNaProductList = mGradeDao.query(mGradeDaoWhere.prepare());
            // Adds to the existing set without clearing it, so pointNaProductSet must already be
            // non-null. On SQLException the set is left partial and those products count as point
            // targets.
            for (MPointNaProduct p : pointNaProductList) {
                pointNaProductSet.add(p.getProductId());
            }

            // The DAO caches are cleared and this DAO is unregistered, so the next createDao call
            // builds a new one.
            DaoManager.clearDaoCache();
            DaoManager.clearCache();
            DaoManager.unregisterDao(connectionSource, mGradeDao);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /***
     * ポイント対象と非対象の商品と金額をまとめるロジック
     */
    private void calcPointTargetPrice() {
        // Without customer management, pointTargetModel is not rebuilt and keeps whatever it held
        // before.
        if (PrefKey.CUSTOMER_MANAGEMENT.getBoolean(this)) {
            pointTargetModel = new PointTargetModel();
            int proper = 0;
            int properTaxAmount = 0;
            int sale = 0;
            int saleTaxAmount = 0;
            int freeProper = 0;
            int freeSale = 0;
            int exProper = 0;
            int exProperTaxAmount = 0;
            int freeExProper = 0;
            int pointNaProductPrice = 0;
            int pointNaProductTaxPrice = 0;
            int exPointNaProductPrice = 0;
            int exPointNaProductTaxPrice = 0;

            for (PurchaseModel p : purchaseListModel.getPurchaseList()) {
                int price = getUnitPrice(p);
                // cost is quantity times the reference price, plus quantity times the per-unit
                // tax. Price 100, quantity 3, tax 10 gives 330.
                int cost = price * p.getProductNum();
                int tax = 0;
                int taxRate;
                if (p.getReducedTaxId() == null) {
                    taxRate = PrefKey.TAX_RATE.getInt(this);
                } else {
                    taxRate = p.getReducedTaxRate();
                }
                // Excluded products are those in the point-NA set, or, under the store flag, lines
                // with pointTargetFlg 0. Their full price with tax goes to the non-target totals,
                // and the flag is forced to 0 for later passes.
                if (pointNaProductSet.contains(p.getProductId()) || (PrefKey.STORES_USE_FLG.getBoolean(this) && p.getPointTargetFlg() == 0)) {
                    tax = calcTax(p.getSellingPriceWithTax(), price, p.getTaxType(), taxRate);
                    cost += p.getProductNum() * tax;
                    pointNaProductPrice += cost;
                    pointNaProductTaxPrice += p.getProductNum() * tax;
                    if (PrefKey.STORES_USE_FLG.getBoolean(this) && p.getExPointTargetType() == 1) {
                        exPointNaProductPrice += cost;
                        exPointNaProductTaxPrice += p.getProductNum() * tax;
                    }
                    p.setPointTargetFlg(0);
                } else {
                    if (p.getTaxType() == TaxType.TAX_FREE.getValue().intValue()) {
                        if (p.getPs() == 1) {
                            // Tax-free totals add getUnitPrice() once per line, with no quantity
                            // and no discount applied.
                            freeProper += p.getUnitPrice();
                        } else {
                            if (p.getOrgPs() != null && p.getOrgPs() == 1) {
                                freeExProper += p.getUnitPrice();
                            }
                            freeSale += p.getUnitPrice();
                        }
                    } else {
                        tax = calcTax(p.getSellingPriceWithTax(), price, p.getTaxType(), taxRate);
                        cost += p.getProductNum() * tax;
                    }

                    if (p.getPs() == 1) {
                        proper += cost;
                        properTaxAmount += p.getProductNum() * tax;
                    } else {
                        // exProper counts only sale lines whose original ps was 1, so it is a
                        // subset of sale.
                        if (p.getOrgPs() != null && p.getOrgPs() == 1) {
                            exProper += cost;
                            exProperTaxAmount += p.getProductNum() * tax;
                        }
                        sale += cost;
                        saleTaxAmount += p.getProductNum() * tax;
                    }

                    // Under the store flag, ex-type-0 target lines are subtracted from the ex
                    // non-target totals, so those totals can go below zero.
                    if (PrefKey.STORES_USE_FLG.getBoolean(this) && p.getExPointTargetType() == 0) {
                        exPointNaProductPrice -= cost;
                        exPointNaProductTaxPrice -= p.getProductNum() * tax;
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

            Log.d("pfjapfjsapfjsdpfjapofja", "" + proper + "" + sale + "" + freeProper + "" + freeSale + "" + exProper);
        }
    }

    /**
     * 参照単価を返す関数
     */
    private int getUnitPrice(PurchaseModel p) {
        return getUnitPrice(p, false);
    }

    /**
     * 参照単価を返す関数
     *
     * @param flg 割引前の単価が欲しいときはtrue
     */
    private int getUnitPrice(PurchaseModel p, boolean flg) {
        int price;
        // Priority is discount price, then modification price, then unit price, with -1 meaning
        // not set. With flg true the discount is skipped.
        if (p.getDiscountPrice() != -1 && !flg) {
            price = p.getDiscountPrice();
        } else if (p.getModificationPrice() != -1) {
            price = p.getModificationPrice();
        } else {
            price = p.getUnitPrice();
        }
        return price;
    }

    /***
     * 商品出力
     */

    private void outputClear() {
        // Sent only when an output stream exists or the default display is not in use.
        if (outputStream != null || !isUseDefaultDisplay()) {
            DataTransferJsonModel transferModel = new DataTransferJsonModel();
            transferModel.code = getString(R.string.output_clear_code);
            send(transferModel);
        }
    }

    private synchronized void outputPurchase(PurchaseModel purchaseData, String code) {
        if (outputStream != null || !isUseDefaultDisplay()) {
            DataTransferJsonModel transferModel = new DataTransferJsonModel();
            transferModel.code = code;
            // Only digits are kept from the item count text.
            transferModel.totalItemNum = q.id(R.id.totalNumTextView).getText().toString().replaceAll("[^0-9]", "");
            transferModel.totalAmount = CommaUtil.withComma(q.id(R.id.totalWithTaxTextView).getText().toString());
            transferModel.productName = purchaseData.getProductName();
            transferModel.productNum = String.valueOf(purchaseData.getProductNum());
            transferModel.discountPrice = CommaUtil.withComma(purchaseData.getDiscount());
            //税区分が1のときは税額を加算する
            if (purchaseData.getTaxType() == 1) {
                // Tax type 1 shows the pre-discount price plus the stored tax price.
                transferModel.price = CommaUtil.withComma(getUnitPrice(purchaseData, true) + purchaseData.getTaxPrice());
            } else {
                transferModel.price = CommaUtil.withComma(getUnitPrice(purchaseData, true));
            }
            if (mode == PosBillType.SALE) {
                transferModel.mode = getResources().getString(R.string.output_sale_code);
            } else if (mode == PosBillType.RETURNED) {
                transferModel.mode = getResources().getString(R.string.output_return_code);
            } else if (mode == PosBillType.CANCEL) {
                transferModel.mode = getResources().getString(R.string.output_cancel_code);
            }
            send(transferModel);

        }
    }

    private synchronized void outputBill() {
        if (outputStream != null || !isUseDefaultDisplay()) {
            DataTransferJsonModel transferModel = new DataTransferJsonModel();
            transferModel.totalItemNum = CommaUtil.withComma(q.id(R.id.totalNumTextView).getText().toString());
            transferModel.totalAmount = CommaUtil.withComma(q.id(R.id.totalWithTaxTextView).getText().toString());
            if (mode == PosBillType.SALE) {
                transferModel.code = getString(R.string.output_amount_code);
            } else if (mode == PosBillType.RETURNED) {
                transferModel.code = getString(R.string.output_return_code);
            } else if (mode == PosBillType.CANCEL) {
                transferModel.code = getString(R.string.output_cancel_code);
                // On cancel, the total comes from the cancelled bill, not from the on-screen
                // total.
                transferModel.totalAmount = CommaUtil.withComma(purchaseCancelModel.getBillModel().getTotalSaleAmount());
            }
            transferModel.mode = getResources().getString(mode.getCdMsgId());
            send(transferModel);
        }
    }

    private synchronized void outputDiscount() {
        // Unlike the other outputs, this checks only outputStream.
        if (outputStream != null) {
            DataTransferJsonModel transferModel = new DataTransferJsonModel();
            transferModel.code = getString(R.string.output_after_discount_code);
            transferModel.totalItemNum = CommaUtil.withComma(q.id(R.id.totalNumTextView).getText().toString());
            transferModel.totalAmount = CommaUtil.withComma(q.id(R.id.totalWithTaxTextView).getText().toString());
            send(transferModel);
        }
    }

    private synchronized void outputLoad() {
        if (outputStream != null || !isUseDefaultDisplay()) {
            DataTransferJsonModel transferModel = new DataTransferJsonModel();
            transferModel.code = getString(R.string.output_load_code);
            send(transferModel);
        }
    }

    private void outputChangePrice(PurchaseModel purchase) {
        if (outputStream != null || !isUseDefaultDisplay()) {
            DataTransferJsonModel transferModel = new DataTransferJsonModel();
            transferModel.code = isUseDefaultDisplay() ? getString(R.string.output_discount_code) : getString(R.string.output_change_price_code);
            if (purchase.getTaxType() == 1) {
                transferModel.price = CommaUtil.withComma(getUnitPrice(purchase, true) + purchase.getTaxPrice());
            } else {
                transferModel.price = CommaUtil.withComma(getUnitPrice(purchase, true));
            }
            transferModel.productName = purchase.getProductName();
            transferModel.productNum = String.valueOf(purchase.getProductNum());
            transferModel.discountPrice = "0";
            transferModel.totalItemNum = q.id(R.id.totalNumTextView).getText().toString().replaceAll("[^0-9]", "");
            transferModel.totalAmount = CommaUtil.withComma(q.id(R.id.totalWithTaxTextView).getText().toString());
            transferModel.mode = getResources().getString(mode.getCdMsgId());
            send(transferModel);
            // After a price change, the updated totals are sent as a separate discount message.
            outputDiscount();
        }
    }

    /**
     * データベース系
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dbHelper.close();
    }

    private int calcUnitPrice(int taxType, int sellingPriceWithTax, int taxRate, int roundOpt) {
        // Tax type 1 treats the given price as tax-inclusive and returns it without its tax. Any
        // other type returns the price unchanged.
        if (taxType == 1) {
            return sellingPriceWithTax - CalculationTaxUtil.calcTaxFromWithTax(sellingPriceWithTax, taxRate, roundOpt);
        } else {
            return sellingPriceWithTax;
        }
    }

    private int checkProductUnitPrice(MProduct product) throws SQLException {
        try {
            ProductUnitPriceDao productUnitPriceDao = new ProductUnitPriceDao(connectionSource);
            MProductUnitPrice mProductUnitPrice;
            int price = product.getSellingPrice();

            if (product.getTaxType() == TaxType.IN_TAX.getValue().intValue()) {
                mProductUnitPrice = productUnitPriceDao.findById(product.getProductId());

                Long reducedTaxId = product.getReducedTaxId();
                int taxRate = PrefKey.TAX_RATE.getInt(this);
                if (reducedTaxId != null && reducedTaxMap != null && reducedTaxMap.containsKey(reducedTaxId)) {
                    taxRate = reducedTaxMap.get(reducedTaxId).getTaxRate();
                }

                // The stored unit price is preferred. Without a row, the tax is stripped from the
                // selling price at the product's reduced rate (or the standard rate), and the user
                // is asked to reload the masters.
                if (mProductUnitPrice != null) {
                    price = mProductUnitPrice.getUnitPrice();
                } else {
                    price -= CalculationTaxUtil.calcTaxFromWithTax(price, taxRate,
                            PrefKey.ROUND_OPT.getInt(this));
                    createAlertDialog();
                }
            }

            return price;
        } catch (SQLException e) {
            e.printStackTrace();
            // The exception rethrown here carries no message or cause from the original one.
            throw new SQLException();
        }
    }

    private int checkShopUnitPrice(MShopProductPrice shopProductPrice, int taxType) throws SQLException {

        try {
            ShopProductUnitPriceDao shopProductUnitPriceDao = new ShopProductUnitPriceDao(connectionSource);
            MShopProductUnitPrice mShopProductUnitPrice;
            int price = shopProductPrice.getSellingPrice();
            if (taxType == TaxType.IN_TAX.getValue()) {
                mShopProductUnitPrice = shopProductUnitPriceDao.findById(shopProductPrice.getProductId());
                if (mShopProductUnitPrice != null) {
                    price = mShopProductUnitPrice.getUnitPrice();
                } else {
                    // The fallback for shop prices always uses the standard TAX_RATE, even for
                    // reduced-tax products.
                    price -= CalculationTaxUtil.calcTaxFromWithTax(price, PrefKey.TAX_RATE.getInt(this),
                            PrefKey.ROUND_OPT.getInt(this));
                    createAlertDialog();
                }
            }
            return price;

        } catch (SQLException e) {
            e.printStackTrace();
            throw new SQLException();
        }
    }

    private void createAlertDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("データの取得に失敗しました\nマスタを再更新してください");
        alert.setTitle("データ取得失敗");
        // The OK button only closes the dialog. Android requires show() to run on the UI thread.
        alert.setNegativeButton(R.string.button_ok, null);
        alert.create().show();
    }

    private int calcTax(int sellingPriceWithTax, int unitPrice, int taxType, int taxRate) {
        int tax = 0;
        int roundOpt = PrefKey.ROUND_OPT.getInt(this);
        // The tax-inclusive path is used only while the selling price with tax still splits
        // exactly into unitPrice plus its tax. For a discounted or modified price (110 with tax,
        // unit price 90), tax is added on top of 90 as OUT_TAX instead.
        if (taxType == TaxType.IN_TAX.getValue() && checkSellPrice(sellingPriceWithTax, unitPrice, taxRate)) {
            tax = CalculationTaxUtil.calcTax(sellingPriceWithTax, taxRate, roundOpt, TaxType.IN_TAX.getValue());
        } else if (taxType != TaxType.TAX_FREE.getValue()) {
            tax = CalculationTaxUtil.calcTax(unitPrice, taxRate, roundOpt, TaxType.OUT_TAX.getValue());
        }
        return tax;
    }

    private boolean checkSellPrice(int sellPriceWithTax, int productPrice, int taxRate) {
        int taxPrice = CalculationTaxUtil.calcTaxFromWithTax(sellPriceWithTax, taxRate, PrefKey.ROUND_OPT.getInt(this));
        // Returns true only while the price has not been changed away from the master's
        // tax-inclusive split.
        return sellPriceWithTax == productPrice + taxPrice;
    }

    /***
     * 価格セット
     */

    private void setPurchasePrice(PurchaseModel p, int unitPrice, int tax) {
        // The unit, selling and tax-inclusive prices all derive from one unitPrice. All three tax
        // fields get the same per-unit tax.
        p.setUnitPrice(unitPrice);
        p.setSellingPrice(unitPrice);
        p.setSellingPriceWithTax(unitPrice + tax);
        p.setTaxPrice(tax);
        p.setTaxUnitPrice(tax);
        p.setTaxMasterPrice(tax);
    }

    /***
     * 軽減税率セット
     */

    private void setReducedTax() {
        mReducedTaxList = new ArrayList<>();
        hexColors = new ArrayList<>();

        try {
            Dao<MReducedTax, Integer> mReducedTaxDao = DaoManager.createDao(connectionSource, MReducedTax.class);
            // Ordered by taxRate, highest first. hexColors follows this same order.
            QueryBuilder<MReducedTax, Integer> mReducedTaxDaoBuilder = mReducedTaxDao.queryBuilder().orderBy("taxRate", false);
            Where<MReducedTax, Integer> mReducedTaxDaoWhere = mReducedTaxDaoBuilder.where();
            // The comparison date comes from the START_SERVICE_DATE preference, not the device
            // clock.
            Date today = DateUtil.toDate(PrefKey.START_SERVICE_DATE.getString(this), DateUtil.Format.FORMAT_YYYYMMDD);
            if (mode == PosBillType.SALE) {
                // In SALE mode only rates valid on the service start date are loaded: startDate on
                // or before it, and endDate empty or on or after it. Dates are compared as epoch
                // milliseconds.
                mReducedTaxDaoWhere
                        .or(mReducedTaxDaoWhere.isNull("endDate"), mReducedTaxDaoWhere.ge("endDate",
                                today.getTime())).and()
                        .le("startDate", today.getTime()).and()
                        .eq("delFlg", 0);
            } else {
                // Other modes ignore endDate, so rates that have since expired are still found for
                // returned or cancelled bills.
                mReducedTaxDaoWhere
                        .le("startDate", today.getTime()).and()
                        .eq("delFlg", 0);
            }

            mReducedTaxList = mReducedTaxDao.query(mReducedTaxDaoWhere.prepare());
            // Rebuilt only after a successful query. On SQLException the list stays empty and the
            // previous map is kept.
            this.reducedTaxMap = new HashMap<Long, MReducedTax>();
            for (MReducedTax reducedTax : mReducedTaxList) {
                this.reducedTaxMap.put(reducedTax.getReducedTaxId(), reducedTax);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // hexColors is recreated above, so this always runs. Index 0 holds the default color, and
        // index i+1 belongs to mReducedTaxList entry i.
        if (hexColors.size() == 0) {
            defaultHexColor = PrefKey.DEFAULT_HEX_COLOR.getString(this);
            hexColors.add(defaultHexColor);
            for (MReducedTax record : mReducedTaxList) {
                hexColors.add(record.getHexColor());
            }
        }
    }

}

/*
 * Keeps per-tax-rate receipt totals in one mutable list of ReducedTaxReceiptModel entries and
 * folds entries together by rate and tax type. Callers fill it through add or addModel, then may
 * fold entries with summary or summaryAll and attach figures with merge. Folding always adds the
 * source entry's amounts into the first matching entry already in the list. sortByTaxRate sets the
 * order the entries are read in, and addAll and merge call it after their own steps.
 */
package jp.co.nordalio.pos.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import jp.co.nordalio.pos.common.constant.TaxType;

public class ReducedTaxReceiptListModel {

    private List<ReducedTaxReceiptModel> list = new ArrayList<>();

    /**
     * Returns the live backing list, not a copy, so changes made by the caller change this model.
     */
    public List<ReducedTaxReceiptModel> getAll() {
        return list;
    }

    /**
     * Appends without merging, so two entries may share one tax rate until summaryAll folds them.
     */
    public void addModel(ReducedTaxReceiptModel model) {
    	list.add(model);
    }

    /**
     * Matches on tax rate alone, ignoring tax type, and adds seven amounts into the first match;
     * excludeSalesAmount and excludeTaxAmount are not summed. With no match, the passed object
     * itself joins the list, so later adds change it too.
     */
    public void add(ReducedTaxReceiptModel model) {
        ReducedTaxReceiptModel sumTarget = findByTaxRate(model.getTaxRate());

        if (sumTarget != null) {
            // 合計する
            sumTarget.setTotalPrice(model.getTotalPrice() + sumTarget.getTotalPrice());
            sumTarget.setTax(model.getTax() + sumTarget.getTax());

            sumTarget.setSalesInTax(model.getSalesInTax() + sumTarget.getSalesInTax());
            sumTarget.setInTax(model.getInTax() + sumTarget.getInTax());

            sumTarget.setSalesOutTax(model.getSalesOutTax() + sumTarget.getSalesOutTax());
            sumTarget.setOutTax(model.getOutTax() + sumTarget.getOutTax());
            sumTarget.setPriceWithoutTax(model.getPriceWithoutTax() + sumTarget.getPriceWithoutTax());


        } else {
            // 合計対象がいなかった場合、リストに追加
            list.add(model);
        }
    }

    /**
     * The parameter shadows the field; each of its entries goes through add, then the whole list
     * is sorted once.
     */
    public void addAll(ReducedTaxReceiptListModel list) {

        for (ReducedTaxReceiptModel model : list.getAll()) {
            add(model);
        }
        sortByTaxRate();
    }

    public ReducedTaxReceiptModel findByReducedTaxId(Long reducedTaxId) {
        for (ReducedTaxReceiptModel model : list) {
            if (Objects.equals(model.getReducedTaxId(), reducedTaxId)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Searches the list passed in, not this model's list, and summaryAll relies on this to search
     * its work list.
     */
    public ReducedTaxReceiptModel findByTax(List<ReducedTaxReceiptModel> list, int taxRate) {
    	for (ReducedTaxReceiptModel model : list) {
    		if (model.getTaxRate() == taxRate) {
    			return model;
        	}
    	}
    	return null;
    }

    public ReducedTaxReceiptModel findByTax(int taxType, int taxRate) {
        for (ReducedTaxReceiptModel model : list) {
            if (model.getTaxRate() == taxRate && model.getTaxType() == taxType) {
                return model;
            }
        }
        return null;
    }

    public ReducedTaxReceiptModel findByTaxRate(int taxRate) {
        for (ReducedTaxReceiptModel model : list) {
            if (model.getTaxRate() == taxRate) {
                return model;
            }
        }
        return null;
    }

    public void remove(ReducedTaxReceiptModel model) {
        list.remove(model);
    }

    /**
     * Builds a new list holding the same entry objects whose tax is not zero.
     */
    public List<ReducedTaxReceiptModel> getItem() {
        List<ReducedTaxReceiptModel> result = new ArrayList<>();
        for (ReducedTaxReceiptModel model : getAll()) {
            if (model.getTax() != 0) {
                result.add(model);
            }
        }
        return result;
    }

    public void sortByTaxRate() {
        // Sorts by tax rate, highest first; at equal rates an OUT_TAX entry goes before one that
        // is not. For example, 8 IN, 10 IN, 10 OUT sorts to 10 OUT, 10 IN, 8 IN. The sort is
        // stable, so other ties keep their order.
        Collections.sort(list, new Comparator<ReducedTaxReceiptModel>() {
            @Override
            public int compare(ReducedTaxReceiptModel o1, ReducedTaxReceiptModel o2) {
                if (o2.getTaxRate() > o1.getTaxRate()) {
                    return 1;
                } else if (o2.getTaxRate() < o1.getTaxRate()) {
                    return -1;
                } else {
                    if ((o1.getTaxType() == TaxType.OUT_TAX.getValue()) == (o2.getTaxType() == TaxType.OUT_TAX.getValue())) {
                        return 0;
                    }
                    if (o2.getTaxType() == TaxType.OUT_TAX.getValue()) {
                        return 1;
                    }
                    return -1;
                }
            }
        });
    }

    public void summary() {
        Iterator<ReducedTaxReceiptModel> ite = list.iterator();
        while (ite.hasNext()) {
            ReducedTaxReceiptModel model = ite.next();
            // Any type other than IN_TAX is paired with an IN_TAX entry, and an IN_TAX entry is
            // paired with OUT_TAX.
            int taxType = model.getTaxType() == TaxType.IN_TAX.getValue() ? TaxType.OUT_TAX.getValue() : TaxType.IN_TAX.getValue();
            ReducedTaxReceiptModel sumTarget = findByTax(taxType, model.getTaxRate());
            if (sumTarget != null) {
                sumTarget.setTotalPrice(model.getTotalPrice() + sumTarget.getTotalPrice());
                sumTarget.setTax(model.getTax() + sumTarget.getTax());

                sumTarget.setSalesInTax(model.getSalesInTax() + sumTarget.getSalesInTax());
                sumTarget.setInTax(model.getInTax() + sumTarget.getInTax());

                sumTarget.setSalesOutTax(model.getSalesOutTax() + sumTarget.getSalesOutTax());
                sumTarget.setOutTax(model.getOutTax() + sumTarget.getOutTax());
                sumTarget.setPriceWithoutTax(model.getPriceWithoutTax() + sumTarget.getPriceWithoutTax());

                // An entry with a partner of the same rate and opposite type is added into that
                // partner and then removed. Removing through the iterator avoids a
                // ConcurrentModificationException.
                ite.remove();
            }
        }
    }

    public void summaryAll() {
        Iterator<ReducedTaxReceiptModel> ite = list.iterator();
        // The first entry seen for each rate is kept in tmpList in its original order, and later
        // entries with that rate are summed into it, including the two exclude amounts.
        List<ReducedTaxReceiptModel> tmpList = new ArrayList<>();
        while (ite.hasNext()) {
        	ReducedTaxReceiptModel model = ite.next();
            ReducedTaxReceiptModel sumTarget = findByTax(tmpList, model.getTaxRate());
            if (sumTarget != null) {
                sumTarget.setTotalPrice(model.getTotalPrice() + sumTarget.getTotalPrice());
                sumTarget.setTax(model.getTax() + sumTarget.getTax());

                sumTarget.setSalesInTax(model.getSalesInTax() + sumTarget.getSalesInTax());
                sumTarget.setInTax(model.getInTax() + sumTarget.getInTax());

                sumTarget.setSalesOutTax(model.getSalesOutTax() + sumTarget.getSalesOutTax());
                sumTarget.setOutTax(model.getOutTax() + sumTarget.getOutTax());
                sumTarget.setPriceWithoutTax(model.getPriceWithoutTax() + sumTarget.getPriceWithoutTax());

                sumTarget.setExcludeSalesAmount(model.getExcludeSalesAmount() + sumTarget.getExcludeSalesAmount());
                sumTarget.setExcludeTaxAmount(model.getExcludeTaxAmount() + sumTarget.getExcludeTaxAmount());
            } else {
            	tmpList.add(model);
            }
        }

        this.list = tmpList;
    }

    public void merge(List<ReducedTaxReceiptModel> mergeList) {

        for (ReducedTaxReceiptModel model : mergeList) {
            ReducedTaxReceiptModel sumTarget = findByTax(model.getTaxType(), model.getTaxRate());

            // The long sum is narrowed to int by the casts below.
            long amount = model.getSalesInTax() + model.getSalesOutTax();
            int tax = model.getInTax() + model.getOutTax();

            if (sumTarget != null) {
                // These values overwrite the matching entry's exclude amounts instead of adding to
                // them.
                sumTarget.setExcludeSalesAmount((int) amount);
                sumTarget.setExcludeTaxAmount(tax);
            } else {
                // The caller's model is changed here: its amounts move into the exclude fields,
                // its sales and tax values are set to zero, and the object itself is added to the
                // list.
                model.setExcludeSalesAmount((int) amount);
                model.setExcludeTaxAmount(tax);

                model.setSalesInTax(0L);
                model.setInTax(0);

                model.setSalesOutTax(0L);
                model.setOutTax(0);

                list.add(model);
            }
        }
        sortByTaxRate();
    }
}

/*
 * Lists discount master rows and shows, for each, the discount already entered for it, looked up
 * by code through find. The host moves the highlighted row with setSelectPos and pushes the digits
 * being typed with setInput. Each setter redraws the list, and the selected row then shows the
 * typed digits instead of the saved amount. getSelectItem reports which master row that is.
 */
package jp.co.nordalio.pos.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.entity.MDiscount;
import jp.co.nordalio.pos.model.DiscountModel;

/**
 * 値引きマスタ(m_discount)の一覧アダプター（商品値引・小計値引）<br>
 * 各行に値引き名称と、入力済みの値引率・値引額を表示する。選択中の行には入力中の数値を表示する。
 */
public class DiscountAdapter extends ArrayAdapter<MDiscount> {

    /**
     * Created once from the activity and reused for every row inflation.
     */
    private LayoutInflater inflater;

    /** 入力済みの値引き */
    private List<DiscountModel> discountList;

    /** 選択中の行 */
    private int selectPos = 0;

    /** 選択中の行に入力中の数値 */
    private String input = "";

    public DiscountAdapter(PosActivity activity, List<MDiscount> objects, List<DiscountModel> discountList) {
        super(activity, 0, objects);
        this.inflater = LayoutInflater.from(activity);
        // The list is held by reference, so changes the caller makes to it show up on the next
        // redraw.
        this.discountList = discountList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.view_list_discount, null);
        }
        MDiscount item = getItem(position);
        DiscountModel model = find(discountList, item.getCode());
        // The percent text appears only when a saved discount exists and has a percent. A saved
        // fixed-amount discount shows only the price column.
        String percent = model != null && model.getDiscountPercent() != null ? model.getDiscountPercent() + "%" : "";
        // A saved discount's price gets a leading minus sign, e.g. a saved 500 is shown as "-"
        // followed by CommaUtil's form of 500.
        String price = model != null ? "-" + CommaUtil.withComma(model.getDiscountPrice()) : "";
        // While the selected row has typed digits, they replace both saved values. The percent is
        // blanked and the input is shown without the minus sign.
        if (position == selectPos && input.length() > 0) {
            percent = "";
            price = CommaUtil.withComma(input);
        }
        ((TextView) view.findViewById(R.id.discountNameTextView)).setText(item.getName());
        ((TextView) view.findViewById(R.id.discountPercentTextView)).setText(percent);
        ((TextView) view.findViewById(R.id.discountPriceTextView)).setText(price);
        // The background is set on every call, so a recycled view loses the highlight when it
        // moves to an unselected row.
        view.setBackgroundResource(position == selectPos ? R.color.listSelected : R.color.tapTextAreaStartColor);
        return view;
    }

    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
        notifyDataSetChanged();
    }

    /**
     * @return 選択中の値引き（マスタが空の場合はnull）
     */
    public MDiscount getSelectItem() {
        // Returns null when selectPos is at or past the row count. For an empty master this
        // happens at the initial selectPos of 0.
        return selectPos < getCount() ? getItem(selectPos) : null;
    }

    public void setInput(String input) {
        this.input = input;
        notifyDataSetChanged();
    }

    /**
     * 値引きIDで入力済みの値引きを探します。
     */
    public static DiscountModel find(List<DiscountModel> list, String discountId) {
        // A null list or no match returns null. Entries with a null discountId are skipped, and
        // the first match wins when ids repeat.
        if (list != null) {
            for (DiscountModel model : list) {
                if (model.getDiscountId() != null && model.getDiscountId().equals(discountId)) {
                    return model;
                }
            }
        }
        return null;
    }
}

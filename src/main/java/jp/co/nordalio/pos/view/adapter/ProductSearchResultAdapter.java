/*
 * Shows product search results as rows of code, name and price, highlights the row tapped last,
 * and hands that row's JAN code to a caller-supplied ResultListener. getView draws each row and
 * installs its click handler; the handler records the tapped position in tapPosition, redraws the
 * list so only that row keeps the highlight, and then fires the listener. Prices include the
 * per-unit tax only for in-tax items.
 */
package jp.co.nordalio.pos.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.TaxType;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.model.PurchaseModel;
import jp.co.nordalio.pos.view.listener.CustomOnClickListener;
import jp.co.nordalio.pos.view.listener.ResultListener;

/**
 * classNm  : ProductSearchResultAdapter<br>
 * describe : 商品検索adapter<br>
 */
public class ProductSearchResultAdapter extends ArrayAdapter<PurchaseModel> {

    private LayoutInflater inflater;
    private ResultListener listener;
    /**
     * -1 means no row has been tapped yet, so no row is highlighted until the first tap.
     */
    private int tapPosition = -1;

    /**
     * method   : ProductSearchResultAdapter<br>
     * describe : CONSTRUCT<br>
     *
     * @param context            {@link PosActivity PosActivity}
     * @param textViewResourceId int
     * @param objects            List
     * @param listener           {@link ResultListener ResultListener}
     */
    public ProductSearchResultAdapter(PosActivity context, int textViewResourceId, List<PurchaseModel> objects, ResultListener listener) {
        // The resource id goes to ArrayAdapter, but getView always inflates view_list_product_info
        // itself.
        super(context, textViewResourceId, objects);
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * method : getView<br>
     * describe : override ArrayAdapter method getview
     *
     * @param position    int
     * @param convertView {@link View View}
     * @param parent      {@link ViewGroup ViewGroup}
     * @return {@link View View}
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.view_list_product_info, null);
            viewHolder = new ViewHolder();
            viewHolder.row = (LinearLayout) convertView.findViewById(R.id.row);
            viewHolder.code = (TextView) convertView.findViewById(R.id.code);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PurchaseModel item = getItem(position);
        if (item != null) {
            viewHolder.code.setText(item.getJanCode());
            viewHolder.name.setText(item.getProductName());
            // For an IN_TAX item with unit price 1000 and tax unit price 100, the row shows
            // CommaUtil.withComma(1100); any other tax type shows only the 1000.
            if (item.getTaxType() == TaxType.IN_TAX.getValue()) {
                viewHolder.price.setText(CommaUtil.withComma(item.getUnitPrice() + item.getTaxUnitPrice()));
            } else {
                viewHolder.price.setText(CommaUtil.withComma(item.getUnitPrice()));
            }
            if (tapPosition == position) {
                viewHolder.row.setBackgroundResource(R.drawable.tap_area_color);
            } else {
                // Recycled rows must have their highlight cleared explicitly, or a reused view
                // would keep the previous row's background.
                viewHolder.row.setBackgroundColor(0x00000000);
            }
            // The row and the JAN code are handed to the listener at bind time, so the tap uses
            // the code of the item shown at that moment.
            viewHolder.row.setOnClickListener(new CustomOnClickListener(viewHolder.row, item.getJanCode()) {
                @Override
                public void onClick(View view) {
                    final LinearLayout row = (LinearLayout) getArgs()[0];
                    final String janCode = (String) getArgs()[1];
                    // The tapped row is coloured at once; notifyDataSetChanged then redraws the
                    // list, clearing any older highlight through the tapPosition check.
                    row.setBackgroundResource(R.drawable.tap_area_color);
                    tapPosition = position;
                    notifyDataSetChanged();
                    // The listener runs after the list has been redrawn, with the JAN code as its
                    // only argument.
                    ProductSearchResultAdapter.this.listener.setArgs(janCode);
                    ProductSearchResultAdapter.this.listener.getResult();
                }
            });
        }
        return convertView;
    }

    /**
     * classNm  : ViewHolder<br>
     * describe : ViewHolder inner class<br>
     */
    private class ViewHolder {
        public LinearLayout row;
        public TextView code;
        public TextView name;
        public TextView price;
    }
}

/*
 * Binds BillModel rows to bill list items, showing the date and receipt number, item count,
 * product name and yen total for each. A parallel list of Boolean flags, passed in by the caller
 * and read by position, picks each row's background colour. Views are recycled through a
 * ViewHolder kept in each view's tag.
 */
package jp.co.nordalio.pos.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.model.BillModel;

public class BillUpdateAdapter extends ArrayAdapter<BillModel>{
    /**
     * The constructor replaces this with the caller's list object itself, so changes the caller
     * makes to it show on the next redraw. It must hold at least one entry per item, since getView
     * reads it by the same position.
     */
    List<Boolean> checkList = new ArrayList<Boolean>();

    private LayoutInflater layoutInflater_;

    public BillUpdateAdapter(Context context, int textViewResourceId, List<BillModel> objects, List<Boolean> checkList) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.checkList = checkList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

    	ViewHolder holder;
        final BillModel billModel;
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.view_bill_list, null);
            holder = new ViewHolder();
            holder.dateView = (TextView) convertView.findViewById(R.id.billCheckDate);
            holder.numberView = (TextView) convertView.findViewById(R.id.billCheckNo);
            holder.itemCountView = (TextView) convertView.findViewById(R.id.billCheckItemCount);
            holder.itemView = (TextView) convertView.findViewById(R.id.billCheckItem);
            holder.itemNameView = (TextView) convertView.findViewById(R.id.billCheckItemName);
            holder.amountView = (TextView) convertView.findViewById(R.id.billCheckSellAmount);
            // Cast to View rather than TextView because only its background is used.
            holder.sendServerView = (View) convertView.findViewById(R.id.billSendFlg);
            holder.color = (View) convertView.findViewById(R.id.billListView);
            convertView.setTag(holder);
        } else{
        	holder = (ViewHolder)convertView.getTag();
        }

        billModel = getItem(position);

        if (billModel != null) {
        	holder.dateView.setText(billModel.getBillDatetime() + "　NO.");
        	holder.numberView.setText(billModel.getReceiptNo());
        	holder.itemCountView.setText("商品点数");
        	holder.itemView.setText(billModel.getTotalItemCount() + "点");
        	holder.itemNameView.setText(billModel.getProductName());
        	holder.amountView.setText("￥" + billModel.getTotalSaleAmount());
        	// The send indicator's background is cleared on every bind, so a recycled view shows
        	// no leftover icon.
        	holder.sendServerView.setBackgroundDrawable(null);
        	// True gives the resend colour and false the normal one; an index past the list's size
        	// throws IndexOutOfBoundsException, and a null entry fails on unboxing.
        	if (checkList.get(position)) {
        		holder.color.setBackgroundResource(R.color.reSendItemColor);
			} else {
        		holder.color.setBackgroundResource(R.color.tapTextAreaStartColor);
			}
        }
        return convertView;
    }

    private class ViewHolder{
        public TextView dateView;
        public TextView numberView;
        public TextView itemCountView;
        public TextView itemView;
        public TextView itemNameView;
        public TextView amountView;
        public View sendServerView;
        public View color;
    }
}

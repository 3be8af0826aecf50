/*
 * Binds a list of AddPointPurchaseModel rows to list-item views, reusing recycled views through a
 * ViewHolder stored in each view's tag. Each row shows a code and a name. Rows of type 0 appear as
 * products with count, unit, tax label and a black price. Any other type appears as a red negative
 * amount, with count and tax blanked. The layout file is picked by the activity's display-size
 * check when a view is first inflated.
 */
package jp.co.nordalio.pos.view.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.TaxType;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.model.AddPointPurchaseModel;

@SuppressWarnings("deprecation")
public class AddPointPurchaseAdapter extends ArrayAdapter<AddPointPurchaseModel> {
	private PosActivity activity;
	private LayoutInflater inflater;
	/**
	 * Type value that marks a product row; every other value takes the negative-amount branch in
	 * getView.
	 */
	private static final int PRODUCT_TYPE = 0;

	public AddPointPurchaseAdapter(PosActivity activity, int textViewResourceId,
			List<AddPointPurchaseModel> addPurchaseList) {
		super(activity, textViewResourceId, addPurchaseList);
		inflater = LayoutInflater.from(activity);
		this.activity = activity;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;
		if (convertView == null) {
			// True picks the standard layout and false the 600dp one; a recycled view keeps
			// whichever layout it was inflated with.
			if (activity.checkDisplaySize()) {
				v = inflater.inflate(R.layout.view_list_purchase_product, null);
			} else {
				v = inflater.inflate(R.layout.view_list_purchase_product_600dp, null);
			}
			
			holder = new ViewHolder();

			holder.janCode = (TextView) v.findViewById(R.id.janCode);
			holder.name = (TextView) v.findViewById(R.id.productName);
			holder.itemCount = (TextView) v.findViewById(R.id.itemCount);
			holder.countUnit = (TextView) v.findViewById(R.id.countUnit);
			holder.taxType = (TextView) v.findViewById(R.id.taxType);
			holder.price = (TextView) v.findViewById(R.id.price);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		AddPointPurchaseModel purchase = this.getItem(pos);
		if (purchase != null) {
			holder.janCode.setText(purchase.getJanCode());
			holder.name.setText(purchase.getName());
			// Both branches set taxType, itemCount, the countUnit visibility, and the price text
			// and colour, so a recycled view never keeps values from the row it showed before.
			if (purchase.getType() == PRODUCT_TYPE) {
				holder.taxType.setText(TaxType.of(purchase.getTaxType())
						.getShortDescription());
				holder.itemCount.setText(CommaUtil.withComma(purchase
						.getItemCount()));
				holder.countUnit.setVisibility(View.VISIBLE);
				holder.price.setText(CommaUtil.withComma(purchase.getPrice()));
				holder.price.setTextColor(Color.BLACK);
			} else {
				holder.taxType.setText("");
				holder.itemCount.setText("");
				// INVISIBLE, unlike GONE, keeps the unit's space in the layout.
				holder.countUnit.setVisibility(View.INVISIBLE);
				holder.price.setText("-"
						+ CommaUtil.withComma(purchase.getPrice()));
				holder.price.setTextColor(Color.RED);
			}
		}
		return v;
	}

	private class ViewHolder {
		public TextView janCode;
		public TextView name;
		public TextView taxType;
		public TextView itemCount;
		public TextView countUnit;
		public TextView price;
	}

}

/*
 * Lists customers with their name and point balance and lets one row be picked at a time. The
 * chosen index lives in selectedPosition. A tap stores it, redraws the list so only that row gets
 * the highlight colour, and hands the tapped customer to the ResultListener. customerNotSelected
 * clears the choice, and rows are bound through AQuery rather than a ViewHolder.
 */
package jp.co.nordalio.pos.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;

import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.view.listener.CustomOnClickListener;
import jp.co.nordalio.pos.view.listener.ResultListener;

public class CustomerAdapter extends ArrayAdapter<CustomerModel> {
	private LayoutInflater layoutInflater;
	private ResultListener listener;
	private PosActivity activity;

	/**
	 * -1 means no row is selected: no position matches it, so every row gets the plain background.
	 */
	private int selectedPosition = -1;

	// コンストラクタ
	public CustomerAdapter(PosActivity activity, List<CustomerModel> customerList, ResultListener listener) {
		super(activity.getApplicationContext(), 0, customerList);
		layoutInflater = (LayoutInflater) activity.getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.listener = listener;
	}
	
	public void customerNotSelected(){
		selectedPosition = -1;
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.view_list_customer_amc, null);
		}
		if (position == this.selectedPosition) {
			convertView.setBackgroundColor(activity.getResources().getColor(R.color.listItemSelectedColor));
		} else {
			convertView.setBackgroundColor(activity.getResources().getColor(R.color.popupBgColor));
		}
		final CustomerModel customer = getItem(position);
		
		if (customer != null) {
			final AQuery aq = new AQuery(convertView);
			
			// The row's position is also written as text into the customerPositionHidden view.
			aq.id(R.id.customerPositionHidden).text(String.valueOf(position));
			aq.id(R.id.customerNameTextView).text(customer.getCustomerName());
			// Customers for which isOmPhone is true show a dash in place of a point figure.
			if (customer.isOmPhone()) {
				aq.id(R.id.customerPointTextView).text("―");
			} else {
				aq.id(R.id.customerPointTextView).text(CommaUtil.withComma(customer.getPoint()));
			}
			aq.id(R.id.customerLinearLayout).clicked(new CustomOnClickListener(position, customer) {

				@Override
				public void onClick(View v) {
					// The args array holds the position and the customer given to the listener's
					// constructor, read back in that order, so the click acts on the row bound
					// last even after the view is recycled.
					selectedPosition = Integer.class.cast(this.getArgs()[0]);
					CustomerModel customerModel = CustomerModel.class.cast(this.getArgs()[1]);
					notifyDataSetChanged();
					listener.setArgs(customerModel);
					listener.getResult();
				}
			});
		}
		
		return (convertView);
	}

}

/*
 * Binds CampaignDetailModel rows to list items showing the campaign name, a description of its ps
 * value, an amount and a point figure. Amount and point are comma-formatted and then placed into
 * the activity's money and point format strings. Recycled views reuse a ViewHolder kept in their
 * tag.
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
import jp.co.nordalio.pos.common.constant.PsType;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.model.CampaignDetailModel;

@SuppressWarnings("deprecation")
public class CampaignDetailAdapter extends ArrayAdapter<CampaignDetailModel> {

	/**
	 * Kept for getString, which fills the format resources in getView.
	 */
	private PosActivity activity;
	private LayoutInflater inflater;

	public CampaignDetailAdapter(PosActivity activity, List<CampaignDetailModel> details) {
		super(activity, 0, details);
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}
	
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;
		
		if(v == null){
			v = inflater.inflate(R.layout.view_list_campaign_detail, null);
			holder = new ViewHolder();
			holder.ps = (TextView)v.findViewById(R.id.psTextView);
			holder.price = (TextView)v.findViewById(R.id.priceTextView);
			holder.point = (TextView)v.findViewById(R.id.pointTextView);
			holder.name = (TextView)v.findViewById(R.id.campaignTextView);
			v.setTag(holder);
		} else {
			holder = (ViewHolder)v.getTag();
		}
		
		CampaignDetailModel campaignDetailModel = this.getItem(pos);
		if(campaignDetailModel != null){
			holder.name.setText(campaignDetailModel.getCampaignName());
			// PsType.of maps the stored value to its constant, and that constant's description is
			// the text shown.
			holder.ps.setText(PsType.of(campaignDetailModel.getPs()).getDescription());
			// The comma-grouped text is passed as the format argument, so the string resource
			// decides the text around the number.
			holder.price.setText(activity.getString(R.string.money_format, CommaUtil.withComma(campaignDetailModel.getAmount())));
			holder.point.setText(activity.getString(R.string.point_format, CommaUtil.withComma(campaignDetailModel.getPoint())));
		}
		
		return v;
	}


	private class ViewHolder {
		private TextView name;
		private TextView ps;
		private TextView price;
		private TextView point;
	}
}

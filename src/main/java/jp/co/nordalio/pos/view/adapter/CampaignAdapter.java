/*
 * Shows campaigns as a single-choice list of radio buttons, tracking the chosen row index itself
 * rather than through a radio group. The constructor preselects the campaign whose id matches
 * lastCampaignId. getSelectedItem returns whichever row is chosen at the time it is called.
 */
package jp.co.nordalio.pos.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.model.CampaignModel;

@SuppressWarnings("deprecation")
public class CampaignAdapter extends ArrayAdapter<CampaignModel> {
	
	private LayoutInflater inflater;
	/**
	 * Stays 0, the first row, when no campaign matches lastCampaignId.
	 */
	private int selected = 0;
	
	public CampaignAdapter(PosActivity activity, List<CampaignModel> campaignModels, long lastCampaignId) {
		super(activity, 0, campaignModels);
		inflater = LayoutInflater.from(activity);
		
		int idx = 0;
		for(CampaignModel model : campaignModels){
			if(model.getCampaignId() == lastCampaignId){
				selected = idx;
				break;
			}
			++idx;
		}
	}
	
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;
		
		if(convertView == null){
			v = inflater.inflate(R.layout.view_list_campaign, null);
			holder = new ViewHolder();
			holder.radio = (RadioButton)v.findViewById(R.id.campaignView);
			v.setTag(holder);
		} else {
			holder = (ViewHolder)v.getTag();
		}
		
		CampaignModel campaign = this.getItem(pos);
		if(campaign != null){
			holder.radio.setText(campaign.getCampaignDispName());
			holder.radio.setChecked(pos == selected);
			// Set on each bind so that a recycled button refers to its current row; the redraw
			// then unchecks every other row through the pos == selected test.
			holder.radio.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					selected = pos;
					notifyDataSetChanged();
				}
			});
		}
		
		return v;
	}
	
	public CampaignModel getSelectedItem(){
		return this.getItem(selected);
	}

	private class ViewHolder{
		private RadioButton radio;
	}
}

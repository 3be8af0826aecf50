/*
 * Binds OmGreenCampaignDetailModel rows to two-column list items, the display value and the count,
 * both comma-formatted through CommaUtil. Recycled views reuse a ViewHolder stored in their tag. A
 * null item leaves the view's previous texts in place.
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
import jp.co.nordalio.pos.model.OmGreenCampaignDetailModel;

@SuppressWarnings("deprecation")
public class OmGreenPointAddDetailAdapter extends ArrayAdapter<OmGreenCampaignDetailModel> {

	private LayoutInflater inflater;

	public OmGreenPointAddDetailAdapter(PosActivity activity, List<OmGreenCampaignDetailModel> addDetails) {
		super(activity, 0, addDetails);
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;

		// A new view is inflated and its two text views are looked up once; later binds of a
		// recycled view skip findViewById by reading the holder back from the tag.
		if (convertView == null) {
			v = inflater.inflate(R.layout.view_list_om_add_point_detail, null);

			holder = new ViewHolder();

			holder.addPoint = (TextView) v.findViewById(R.id.addPointTextView);
			holder.addCnt = (TextView) v.findViewById(R.id.addCntTextView);

			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}

		OmGreenCampaignDetailModel model = this.getItem(pos);

		if (model != null) {
			holder.addPoint.setText(CommaUtil.withComma(model.getDisp()));
			holder.addCnt.setText(CommaUtil.withComma(model.getCnt()));
		}
		return v;

	}

	private class ViewHolder {
		public TextView addPoint;
		public TextView addCnt;
	}

}

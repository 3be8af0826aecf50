/*
 * Shows one button per MOmGreenCampaign, labelled with its point amount, and reports a tapped
 * campaign to the ResultListener given to the constructor. A button is enabled only when the
 * campaign's use flag is 1.
 */
package jp.co.nordalio.pos.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.entity.MOmGreenCampaign;
import jp.co.nordalio.pos.view.listener.CustomOnClickListener;
import jp.co.nordalio.pos.view.listener.ResultListener;

@SuppressWarnings("deprecation")
public class OmGreenPointAddAdapter extends ArrayAdapter<MOmGreenCampaign> {

	private LayoutInflater inflater;
	private Context context;
	private ResultListener listener;

	public OmGreenPointAddAdapter(PosActivity activity, List<MOmGreenCampaign> addPoints, ResultListener listener) {
		super(activity, 0, addPoints);
		context = activity.getApplicationContext();
		inflater = LayoutInflater.from(activity);
		this.listener = listener;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;

		if (convertView == null) {
			v = inflater.inflate(R.layout.view_list_om_add_point, null);

			holder = new ViewHolder();

			holder.addBtn = (Button) v.findViewById(R.id.addBtn);

			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}

		MOmGreenCampaign model = this.getItem(pos);

		if (model != null) {
			holder.addBtn.setText(context.getString(R.string.point_format, CommaUtil.withComma(model.getAddPoint())));
			// Any value other than 1 disables the button, and a disabled button delivers no click.
			holder.addBtn.setEnabled(model.getUseFlg() == 1);
			// The listener carries the bound model, so a click reports this row's campaign even
			// after the view is recycled. setArgs is called before getResult so that the listener
			// holds the campaign when its result is requested.
			holder.addBtn.setOnClickListener(new CustomOnClickListener(model){

				@Override
				public void onClick(View view) {
					MOmGreenCampaign addPoint = (MOmGreenCampaign) this.getArgs()[0];
					listener.setArgs(addPoint);
					listener.getResult();
				}
			});
		}
		return v;

	}

	private class ViewHolder {
		public Button addBtn;
	}

}

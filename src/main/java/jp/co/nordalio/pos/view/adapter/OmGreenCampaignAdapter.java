/*
 * Binds OmGreenCampaignCheckModel records to list rows showing type, date, receipt number, card
 * number, staff, count and point total. Each bind first sets the row background from the record's
 * send status. The row chosen through select then overrides that background, and the texts of
 * canceled records are struck through. Recycled views reuse a ViewHolder in their tag, so every
 * branch sets or resets each property it touches.
 */
package jp.co.nordalio.pos.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.SendType;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.model.OmGreenCampaignCheckModel;

@SuppressWarnings("deprecation")
public class OmGreenCampaignAdapter extends ArrayAdapter<OmGreenCampaignCheckModel> {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Index of the highlighted row; -1 matches no position, so nothing is highlighted.
	 */
	private int select = -1;

	public OmGreenCampaignAdapter(PosActivity activity, List<OmGreenCampaignCheckModel> addPoints) {
		super(activity, 0, addPoints);
		context = activity.getApplicationContext();
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;

		if (convertView == null) {
			v = inflater.inflate(R.layout.view_list_om_green_campaign, null);

			holder = new ViewHolder();

			holder.type = (TextView) v.findViewById(R.id.billCheckType);
			holder.dateView = (TextView) v.findViewById(R.id.billCheckDate);
			holder.receiptView = (TextView) v.findViewById(R.id.receiptNoTextView);
			holder.relatedView = (TextView) v.findViewById(R.id.relatedReceiptNoTextView);
			holder.cardNoTextView = (TextView) v.findViewById(R.id.cardNoTextView);
			holder.staffTextView = (TextView) v.findViewById(R.id.staffTextView);
			holder.totalCountTextView = (TextView) v.findViewById(R.id.totalCountTextView);
			holder.amountView = (TextView) v.findViewById(R.id.billCheckSellAmount);
			holder.sendServerView = (View) v.findViewById(R.id.billSendFlg);
			holder.color = (View) v.findViewById(R.id.main);
			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}

		OmGreenCampaignCheckModel model = this.getItem(pos);

		if (model != null) {
			holder.dateView.setText(model.getAddDatetime() + " NO.");
			holder.receiptView.setText(model.getReceiptNo());

			// addType 0 shows the 付与 label with no related number. Any other value shows 取消 and
			// the related receipt number after the 取消元NO. prefix.
			if (model.getAddType() == 0) {
				holder.type.setText("付与");
				holder.relatedView.setText("");
			} else {
				holder.type.setText("取消");
				holder.relatedView.setText("取消元NO." + model.getRelatedReceiptNo());
			}

			int sendStatus = model.getSendServer();
			// CONFLICT and UNSENT both show the alert icon and differ only in row colour. Any
			// other status uses tap_area_color for both views, which also replaces an icon left by
			// a recycled view.
			if (sendStatus == SendType.CONFLICT.getValue()) {
				holder.sendServerView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.alert_small));
				holder.color.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bill_conflict_color));
			} else if (sendStatus == SendType.UNSENT.getValue()) {
				holder.sendServerView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.alert_small));
				holder.color.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bill_unsent_color));
			} else {
				holder.sendServerView.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.tap_area_color));
				holder.color.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tap_area_color));
			}

			// Checked after the status branch, so the selection colour replaces the status colour
			// on the chosen row.
			if (pos == select) {
				holder.color.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.choice_area_color));
			}

			
			holder.cardNoTextView.setText("カードNo. " + model.getCustCardNo());
			holder.staffTextView.setText("担当者 " + model.getEmployeeName());
			holder.totalCountTextView.setText(context.getString(R.string.bill_count, CommaUtil.withComma(model.getTotalCount())));
			holder.amountView.setText(context.getString(R.string.point_format, CommaUtil.withComma(model.getTotalAddPoint())));
			
			// relatedView is in neither list, so its paint flags are never changed here.
			if (model.isCanceled()) {
				strikeThrough(holder.type);
				strikeThrough(holder.dateView);
				strikeThrough(holder.receiptView);
				strikeThrough(holder.cardNoTextView);
				strikeThrough(holder.staffTextView);
				strikeThrough(holder.totalCountTextView);
				strikeThrough(holder.amountView);
			} else {
				strikeThroughOff(holder.type);
				strikeThroughOff(holder.dateView);
				strikeThroughOff(holder.receiptView);
				strikeThroughOff(holder.cardNoTextView);
				strikeThroughOff(holder.staffTextView);
				strikeThroughOff(holder.totalCountTextView);
				strikeThroughOff(holder.amountView);
			}
		}
		return v;

	}

	/**
	 * 打ち消し線を書く
	 */
	private void strikeThrough(TextView view) {
		// The strike flag is ORed into the flags the view's paint already has, changing that paint
		// in place and keeping its other flags.
		TextPaint paint = view.getPaint();
		paint.setFlags(view.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		paint.setAntiAlias(true);
	}

	private void strikeThroughOff(TextView view) {
		// Setting the flags to 0 clears every paint flag, not only the strike flag, which is why
		// anti-aliasing is set again right after.
		TextPaint paint = view.getPaint();
		paint.setFlags(0);
		paint.setAntiAlias(true);
	}
	
	/**
	 * Only stores the index; the list shows the new highlight once the caller triggers a redraw,
	 * for example with notifyDataSetChanged.
	 */
	public void select(int pos) {
		this.select = pos;
	}

	private class ViewHolder {
		public TextView type;
		public TextView dateView;
		public TextView receiptView;
		public TextView relatedView;
		public TextView cardNoTextView;
		public TextView staffTextView;
		public TextView totalCountTextView;
		public TextView amountView;
		public View sendServerView;
		public View color;
	}

}

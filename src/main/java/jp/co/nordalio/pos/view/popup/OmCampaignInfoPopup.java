/*
 * Turns a campaign list into detail rows for a popup list. Each campaign becomes two rows, Proper
 * first and then Sale, so three campaigns give six rows. When no rows result, a no-record message
 * replaces the empty list. The cancel button closes the popup.
 */
package jp.co.nordalio.pos.view.popup;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.PsType;
import jp.co.nordalio.pos.model.CampaignDetailModel;
import jp.co.nordalio.pos.model.OmCampaignModel;
import jp.co.nordalio.pos.view.adapter.CampaignDetailAdapter;

/**
 * OMキャンペーン情報ポップアップ
 * 顧客に適用されるキャンペーンごとに、プロパー・セール別の対象金額と付与ポイントを一覧表示する。
 */
public class OmCampaignInfoPopup extends PopupWindow {

    public OmCampaignInfoPopup(PosActivity activity, List<OmCampaignModel> campaignList) {
        super(activity);
        View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_om_campaign, null);
        ((TextView) popupView.findViewById(R.id.popupTenkeyTitle)).setText(R.string.title_campaign_info);

        // A null campaign list is treated the same as an empty one, leaving this list empty.
        List<CampaignDetailModel> details = new ArrayList<CampaignDetailModel>();
        if (campaignList != null) {
            for (OmCampaignModel campaign : campaignList) {
                details.add(new CampaignDetailModel(campaign, PsType.Proper));
                details.add(new CampaignDetailModel(campaign, PsType.Sale));
            }
        }
        ((ListView) popupView.findViewById(R.id.campaignListView)).setAdapter(new CampaignDetailAdapter(activity, details));
        // The message is tied to the row count rather than the input list, so an empty list and a
        // null list both show it.
        popupView.findViewById(R.id.noRecordView).setVisibility(details.isEmpty() ? View.VISIBLE : View.GONE);

        ImageButton cancel = (ImageButton) popupView.findViewById(R.id.tenkeyCancelImageButton);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(popupView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup wraps its content, and touches outside the window are delivered to it.
        setOutsideTouchable(true);
    }

    /**
     * Centres the popup on the window of the given view with the shared popup animation.
     */
    public void showPopup(View view) {
        setAnimationStyle(R.style.AnimationPopup);
        showAtLocation(view, Gravity.CENTER, 0, 0);
    }
}

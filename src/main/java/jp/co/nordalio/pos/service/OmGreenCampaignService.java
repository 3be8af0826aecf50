/*
 * Sends unsent green-campaign grant records to the server in batches of up to 100, each header
 * carrying its detail lines, and records per receipt whether the server accepted it. It plugs into
 * the shared upload flow by overriding three steps. queryUnsent loads the batch, ordered by
 * receipt number, together with every detail row for those receipts. createSendData nests the
 * details under their headers, and updateSent splits the batch into sent and conflict. The detail
 * rows are kept in a field between the first two steps, so createSendData only works after
 * queryUnsent has run on the same instance.
 */
package jp.co.nordalio.pos.service;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import jp.co.nordalio.pos.common.constant.SendType;
import jp.co.nordalio.pos.common.model.om.OmGreenCampaignAddModel;
import jp.co.nordalio.pos.common.model.om.OmGreenCampaignDetailAddModel;
import jp.co.nordalio.pos.common.model.om.OmGreenCampaignUploadModel;
import jp.co.nordalio.pos.common.model.om.OmGreenCampaignUploadResultModel;
import jp.co.nordalio.pos.entity.TOmGreenCampaign;
import jp.co.nordalio.pos.entity.TOmGreenCampaignDetail;

/***
 * OMグリーンキャンペーン付与データ送信サービス
 * 未送信の付与データ(t_om_green_campaign + 明細)を最大100件ずつサーバーに送信し、
 * サーバーが重複と判定した伝票は不整合、それ以外は送信済みにする。
 */
public class OmGreenCampaignService extends UnsentUploadService<TOmGreenCampaign, OmGreenCampaignUploadResultModel> {

    // 送信完了イベント
    public static final String GREEN_CAMPAIGN_SERVICE_EVENT_KEY = "GREEN_CAMPAIGN_SERVICE_EVENT_KEY";

    // 送信する付与データの明細
    private List<TOmGreenCampaignDetail> detailList;

    public OmGreenCampaignService() {
        this("OmGreenCampaignService");
    }

    public OmGreenCampaignService(String name) {
        super(name, TOmGreenCampaign.class, OmGreenCampaignUploadResultModel.class, "/api/onward/greenCampaign", GREEN_CAMPAIGN_SERVICE_EVENT_KEY);
    }

    /**
     * Replaces the default id-ordered query. The batch is ordered by receipt number, and the
     * details are fetched in one IN query over the batch's receipt numbers, ordered by sequence
     * number, then stored in detailList.
     */
    @Override
    protected List<TOmGreenCampaign> queryUnsent(ConnectionSource connectionSource, Dao<TOmGreenCampaign, Long> campaignDao) throws SQLException {
        // 未送信の付与データと明細を取得
        List<TOmGreenCampaign> campaignList = campaignDao.query(campaignDao.queryBuilder().orderBy(TOmGreenCampaign.RECEIPT_NO, true).limit(100L)
                .where().eq(TOmGreenCampaign.SEND_SERVER, SendType.UNSENT.getValue()).prepare());
        List<String> receiptNoList = getReceiptNoList(campaignList);
        Dao<TOmGreenCampaignDetail, Integer> detailDao = DaoManager.createDao(connectionSource, TOmGreenCampaignDetail.class);
        // With no unsent headers the detail query is skipped and detailList is reset to an empty
        // list; each call reassigns the field, so it only ever holds the current batch's details.
        detailList = receiptNoList.isEmpty() ? new ArrayList<TOmGreenCampaignDetail>()
                : detailDao.query(detailDao.queryBuilder().orderBy(TOmGreenCampaignDetail.SEQ_NO, true)
                .where().in(TOmGreenCampaignDetail.RECEIPT_NO, receiptNoList).prepare());
        // Only the detail DAO is unregistered here; the header DAO passed in is unregistered by
        // process after this returns.
        DaoManager.unregisterDao(connectionSource, detailDao);
        return campaignList;
    }

    /**
     * Builds one model per header, copying its columns, and attaches the details whose receipt
     * number equals the header's, in the sequence-number order they were loaded in. Each header
     * scans the whole detailList, so a batch of 100 headers with 300 details makes 30,000
     * comparisons.
     */
    @Override
    protected Object createSendData(List<TOmGreenCampaign> list) {
        // 送信モデルにセット
        OmGreenCampaignUploadModel sendData = new OmGreenCampaignUploadModel();
        sendData.list = new ArrayList<>();
        for (TOmGreenCampaign campaign : list) {
            OmGreenCampaignAddModel model = new OmGreenCampaignAddModel();
            model.shopId = campaign.getShopId();
            model.shopCode = campaign.getShopCode();
            model.shopName = campaign.getShopName();
            model.shopOpenDate = campaign.getShopOpenDate();
            model.omShopCode = campaign.getOmShopCode();
            model.registerId = campaign.getRegisterId();
            model.registerNo = campaign.getRegisterNo();
            model.employeeId = campaign.getEmployeeId();
            model.employeeCode = campaign.getEmployeeCode();
            model.employeeName = campaign.getEmployeeName();
            model.addDatetime = campaign.getAddDatetime();
            model.receiptNo = campaign.getReceiptNo();
            model.relatedReceiptNo = campaign.getRelatedReceiptNo();
            model.transactionNo = campaign.getTransactionNo();
            model.transactionKey = campaign.getTransactionKey();
            model.custCardNo = campaign.getCustCardNo();
            model.rankId = campaign.getRankId();
            model.addType = campaign.getAddType();
            model.totalCount = campaign.getTotalCount();
            model.totalPoint = campaign.getTotalPoint();
            model.totalOwnPoint = campaign.getTotalOwnPoint();
            model.totalAddPoint = campaign.getTotalAddPoint();
            model.pointLimitDate = campaign.getPointLimitDate();
            model.registerDatetime = campaign.getRegisterDatetime();
            model.registerUser = campaign.getRegisterUser();
            model.list = new ArrayList<>();
            for (TOmGreenCampaignDetail entity : detailList) {
                // Matching is by exact string equality on the receipt number; a header with no
                // matching details is still sent, with an empty list.
                if (!model.receiptNo.equals(entity.getReceiptNo())) {
                    continue;
                }
                OmGreenCampaignDetailAddModel detail = new OmGreenCampaignDetailAddModel();
                detail.omGreenCampaignId = entity.getOmGreenCampaignId();
                detail.receiptNo = entity.getReceiptNo();
                detail.seqNo = entity.getSeqNo();
                detail.campaignNo = entity.getCampaignNo();
                detail.addPoint = entity.getAddPoint();
                detail.cnt = entity.getCnt();
                detail.registerDatetime = entity.getRegisterDatetime();
                detail.registerUser = entity.getRegisterUser();
                model.list.add(detail);
            }
            sendData.list.add(model);
        }
        return sendData;
    }

    /**
     * Splits the batch by the server's conflictReceiptNoList. For receipts A, B and C with a
     * returned list of [B], A and C are marked sent and B is marked conflict, and a null list
     * marks every receipt sent. Rows are updated by receipt number, so every row with that receipt
     * number is updated, not only those in the batch.
     */
    @Override
    protected void updateSent(Dao<TOmGreenCampaign, Long> dao, List<TOmGreenCampaign> list, OmGreenCampaignUploadResultModel result) throws SQLException {
        // 重複した伝票は不整合、それ以外は送信済みに更新
        List<String> conflictList = new ArrayList<>();
        List<String> sentList = new ArrayList<>();
        for (String receiptNo : getReceiptNoList(list)) {
            if (result.conflictReceiptNoList != null && result.conflictReceiptNoList.contains(receiptNo)) {
                conflictList.add(receiptNo);
            } else {
                sentList.add(receiptNo);
            }
        }
        // Both updates run inside the caller's transaction, so either both are applied or neither;
        // an empty list skips its update.
        updateSendServer(dao, TOmGreenCampaign.RECEIPT_NO, sentList, SendType.SENT.getValue());
        updateSendServer(dao, TOmGreenCampaign.RECEIPT_NO, conflictList, SendType.CONFLICT.getValue());
    }

    /**
     * Collects receipt numbers in batch order, keeping duplicates as they are.
     */
    private List<String> getReceiptNoList(List<TOmGreenCampaign> campaignList) {
        List<String> receiptNoList = new ArrayList<>();
        for (TOmGreenCampaign campaign : campaignList) {
            receiptNoList.add(campaign.getReceiptNo());
        }
        return receiptNoList;
    }
}

package jp.co.nordalio.pos.manager.master;

import java.util.Date;
import java.util.List;

/**
 * 機能：マスター更新リスナーインターフェース
 */
public interface MasterUpdateListener {

    /**
     * マスター更新：完了
     * @param endDate 更新終了日
     * @param updateCountResult カウント更新結果
     * @param progressResult プログレス結果
     */
    void complete(Date endDate,
            MasterUpdateResult updateCountResult,
            List<MasterUpdateResult> progressResult);

    /**
     * マスター更新：進捗状況更新
     * @param text メッセージ
     * @param progress プログレス
     * @param maxProgress メーターの最大値
     */
    void progress(String text, int progress, int maxProgress);
}

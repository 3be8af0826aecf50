package jp.co.nordalio.pos.manager.master;

/**
 * マスタファイルダウンロード後の更新処理の状態を伝えるリスナークラスです。
 * 
 */
public interface MasterUpdateProgressListener {
	
	/**
	 * マスタファイルダウンロード後の更新処理の状態を伝えます。
	 * 
	 * @param totalRecords
	 *            更新対象の全ファイル数
	 * @param fileNo
	 *            更新したファイル番号（1オリジン）
	 */
	void progress(int totalRecords, int fileNo);
	
}

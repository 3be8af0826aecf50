package jp.co.nordalio.pos.common.model;

import java.util.List;

/**
 * 一覧取得APIのレスポンス共通モデル
 * <p>
 * The server answers {"list":[...], "nextKey":"...", "nextIndex":n}. nextIndex is the number of rows
 * already sent and is 0 on the last page; the client sends nextKey and nextIndex back to get the
 * next page (MasterUpdateManager).
 * @param <E> 一覧の要素モデル
 */
public class JsonListModel<E> extends JsonModel {

    /** 一覧 */
    public List<E> list;

    /** 次回取得キー */
    public String nextKey;

    /** 次回取得インデックス(0:残りなし) */
    public long nextIndex;

    public List<E> getList() {
        return list;
    }

    public String getNextKey() {
        return nextKey;
    }

    public long getNextIndex() {
        return nextIndex;
    }
}

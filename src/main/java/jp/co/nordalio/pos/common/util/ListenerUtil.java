package jp.co.nordalio.pos.common.util;

import android.app.Activity;
import android.view.View;

public class ListenerUtil {
    /**
     * 指定ViewのOnClickListenerを設定する
     * @param activity アクティビティ
     * @param id Submit押下を検知するId
     * @param listener Submit押下時に呼び出すリスナ
     * @return 設定したViewが存在した場合、true
     */
    public static boolean setOnClickListener(final Activity activity, final int id,final View.OnClickListener listener) {

        // Returns false without touching anything when the id is not in the activity's current
        // view hierarchy.
        final View view = activity.findViewById(id);
        if (view == null) {
            return false;
        }
        view.setOnClickListener(listener);
        return true;
    }

    /**
     * 指定ViewのOnClickListenerを設定する
     * @param target View
     * @param id Submit押下を検知するId
     * @param listener Submit押下時に呼び出すリスナ
     * @return 設定したViewが存在した場合、true
     */
    public static boolean setOnClickListener(final View target, final int id,final View.OnClickListener listener) {

        // Only target and its descendants are searched.
        final View view = target.findViewById(id);
        if (view == null) {
            return false;
        }
        view.setOnClickListener(listener);
        return true;
    }

}

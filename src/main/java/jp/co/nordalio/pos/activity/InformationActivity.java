/*
 * Shows the application information screen with the installed version name, a back button and a
 * title. When a socket exists or the customer display type preference equals the SUNMI value, it
 * also sends the clear code to the customer display.
 */
package jp.co.nordalio.pos.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.model.DataTransferJsonModel;
import jp.co.nordalio.pos.printer.CustomerDisplayType;

/**
 * アプリケーションに関する情報を表示します
 */
public class InformationActivity extends CustomerDisplayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        // If the package lookup fails, the trace is printed and the version view keeps its layout
        // text.
        try {
            // VersionNameをセット
            q.id(R.id.version).text("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 戻るボタンの表示
        addPublicBackBtn();

        // タイトルセット
        setPosTitle(R.string.app_info_title);


        // ソケットが設定済、またはSUNMI端末の場合にクリアコードを送信する
        if(socket != null
             || (getPrefValue(PrefKey.CUSTOMER_DISPLAY_TYPE) != null && getPrefValue(PrefKey.CUSTOMER_DISPLAY_TYPE).equals(String.valueOf(CustomerDisplayType.SUNMI.getValue()) ) ) )
        {
            // The model carries only the clear code string resource.
            DataTransferJsonModel model = new DataTransferJsonModel();
            model.code = getString(R.string.output_clear_code);
            send(model);
        }
    }
}

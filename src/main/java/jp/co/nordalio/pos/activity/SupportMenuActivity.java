/*
 * Builds the support menu screen. onCreate sets the layout with a logoff-only header and a title,
 * builds a fixed three-entry list of MenuModel items, and binds that list to the ListView through
 * MenuAdapter. Each row is a button whose click hands that item's target activity class to next(),
 * so the order set in createMenuList is the on-screen order.
 */
package jp.co.nordalio.pos.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.model.MenuModel;

public class SupportMenuActivity extends PosActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the findViewById call below, or the list view lookup
        // finds nothing.
        setContentView(R.layout.activity_support_menu, HeaderMode.LOGOFF_ONLY);
        setPosTitle(R.string.title_support_menu);

        List<MenuModel> menuList = createMenuList();
        // Resource 0 is passed because getView inflates view_menu itself, so ArrayAdapter never
        // uses this id.
        MenuAdapter menuAdapter = new MenuAdapter(this, 0, menuList);
        ListView listView = (ListView) findViewById(R.id.menuListView);
        listView.setAdapter(menuAdapter);
    }

    @Override
    protected boolean isRegisterPrinter() {
        return false;
    }

    /** メニューリスト生成. */
    private List<MenuModel> createMenuList() {
        List<MenuModel> list = new ArrayList<MenuModel>();
        // Entries appear in the order they are added here, and each pairs the screen class to open
        // with its button label.
        list.add(new MenuModel(BillRestoreActivity.class, "会計情報復元"));
        list.add(new MenuModel(ConnectionInfoActivity.class, "接続先情報設定"));
        list.add(new MenuModel(BillUpdateActivity.class, "会計情報再送信"));
        return list;
    }

    private class MenuAdapter extends ArrayAdapter<MenuModel> {
        private LayoutInflater layoutInflater;

        public MenuAdapter(Context context, int resource, List<MenuModel> menuList) {
            super(context, resource, menuList);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // convertView is a recycled row when it is non-null, so inflation happens only for new
            // rows.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.view_menu, null);
            }
            final MenuModel item = getItem(position);
            if (item != null) {
                AQuery query = new AQuery(view);
                // The click listener is set anew on every bind, so a recycled row opens the
                // activity of its current item rather than the one it showed before.
                query.id(R.id.menuButton).text(item.getMenuText()).clicked(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                next(item.getNextActivity());
                            }
                        });
            }
            return view;
        }

    }
}

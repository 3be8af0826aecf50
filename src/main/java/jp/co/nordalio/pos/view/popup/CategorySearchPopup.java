/*
 * Shows a popup for moving down a product category tree read through ORMLite, and hands a chosen
 * leaf category to ProductTouchSelectActivity. The constructor loads the first level to show:
 * either the top categories or, when given a history model, the siblings of that model's category,
 * with a breadcrumb rebuilt from the database. Taps on a grid button, a breadcrumb, the back
 * button or the all button each update the shared categoryHistoryListModel path and categoryList,
 * redraw the breadcrumbs with makeBreadcrumbList, and refill the adapter. The popup holds one
 * connection source, and every dismiss it triggers itself closes that source first.
 */
package jp.co.nordalio.pos.view.popup;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.ProductTouchSelectActivity;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.entity.MProductCategory;
import jp.co.nordalio.pos.model.CategoryHistoryModel;
import jp.co.nordalio.pos.view.DsToast;

/**
 * カテゴリ検索ポップアップクラス
 */
public class CategorySearchPopup extends PopupWindow {

    /**
     * コネクションソース
     */
    private AndroidConnectionSource connectionSource;

    /**
     * ポップアップヴュー
     */
    View popupView;

    /**
     * カテゴリ条件エリア
     */
    ViewGroup categoryViewGroup;

    /**
     * カテゴリ選択グリッドヴュー
     */
    GridView categorySelectGridView;

    /**
     * カテゴリ選択アダプタ
     */
    CategorySelectAdapter categorySelectAdapter;


    LayoutInflater layoutInflater;

    private ProductTouchSelectActivity activity;
    /**
     * Categories now in the grid. Every navigation step reassigns this and then copies it into the
     * adapter.
     */
    private List<MProductCategory> categoryList;
    /**
     * Root-first path down to the category whose children fill the grid. An empty list means the
     * top level is shown. The CategorySelectAdapter constructor sets this to a new empty list.
     */
    private List<CategoryHistoryModel> categoryHistoryListModel;
    /**
     * Root-first path rebuilt from the database when the constructor gets a history model. It
     * stays null when the model is null.
     */
    public ArrayList<CategoryHistoryModel> restoredCategoryHistoryListModel;
    private CategoryHistoryModel categoryHistoryModel;
    private int layoutId;

    /**
     * Builds none of the views, queries or listeners. Only the four-argument constructor prepares
     * the popup for use.
     */
    public CategorySearchPopup(Context context) {
        super(context);
    }

    /**
     * コンストラクタ
     *
     * @param context
     * @param activity
     * @param layoutId
     * @param categoryHistoryModel
     */
    @SuppressWarnings("deprecation")
    public CategorySearchPopup(Context context, ProductTouchSelectActivity activity,
                               int layoutId, CategoryHistoryModel categoryHistoryModel) {
        super(context);
        this.activity = activity;
        this.layoutId = layoutId;
        this.categoryHistoryModel = categoryHistoryModel;
        layoutInflater = LayoutInflater.from(activity);

        // DBのコネクション取得
        connectionSource = new AndroidConnectionSource(new DatabaseHelper(context));

        // ポップアップヴューの設定
        popupView = layoutInflater.inflate(layoutId, null);

        //カテゴリ条件エリア取得
        categoryViewGroup = (ViewGroup) popupView.findViewById(R.id.categoryConditionLinearLayout);

        //カテゴリ選択グリッドヴュー取得
        categorySelectGridView = (GridView) popupView.findViewById(R.id.categorySelectGridView);

        AQuery aq = new AQuery(popupView);
        aq.id(R.id.popupTenkeyTitle).text(R.string.search);

        // 画面サイズの取得
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        setContentView(popupView);

        // Leaves a 50 px vertical and 200 px horizontal margin from the display size, e.g. a
        // 1280x800 display gives a 1080x750 popup.
        setHeight(height-50);
        setWidth(width-200);

        // With no history model the grid opens at the top level and no breadcrumb is drawn.
        if(categoryHistoryModel == null) {
            categoryList = findTopLayerCategory();
        }
        else{
            ArrayList<CategoryHistoryModel> listModel = new ArrayList<>();
            restoredCategoryHistoryListModel = new ArrayList<>();
            // The model's parent is looked up, not the model itself, so the grid reopens on the
            // level that contained the category chosen last time.
            MProductCategory category = findCategoryById(categoryHistoryModel.getParentCategoryId());
            if(category == null){
                categoryList = findTopLayerCategory();
            }else{
                // Walks up parent links until findCategoryById finds no undeleted row. E.g. parent
                // 12 whose parent is 5, a top category, gives listModel [12, 5].
                while (category != null){
                    CategoryHistoryModel model = new CategoryHistoryModel();
                    model.setCategoryId(String.valueOf(category.getCategoryId()));
                    model.setCategoryName(category.getCategoryName());
                    model.setParentCategoryId(String.valueOf(category.getParentCategoryId()));
                    listModel.add(model);
                    category = findCategoryById(String.valueOf(category.getParentCategoryId()));
                }
                // Reverses the child-first list into root-first order, e.g. [12, 5] becomes [5,
                // 12], which is the order makeBreadcrumbList and the history list expect.
                for(int i = listModel.size(); i > 0; i--){
                    restoredCategoryHistoryListModel.add(listModel.get(i - 1));
                }
                // The last entry is the model's parent, so the grid shows that parent's children.
                categoryList = findSameLayerCategory(restoredCategoryHistoryListModel.get(restoredCategoryHistoryListModel.size() - 1).getCategoryId());
                makeBreadcrumbList(restoredCategoryHistoryListModel);
            }
        }

        // カテゴリ選択アダプタ設定
        categorySelectAdapter = new CategorySelectAdapter(context, 0, categoryList);
        // The adapter constructor has just reset categoryHistoryListModel to an empty list, so the
        // back, all and breadcrumb handlers act on an empty path unless
        // setCategoryHistoryListModel supplies one afterwards.
        categorySelectGridView.setAdapter(categorySelectAdapter);

        //「キャンセル」ボタン
        aq.id(R.id.tenkeyCancelImageButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed here because this path ends the popup.
                connectionSource.close();
                dismiss();
            }
        });

        //「戻る」ボタン
        aq.id(R.id.backImgButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 一つ前に戻る
                // 履歴が空になった場合→トップカテゴリ一覧表示、履歴が無い場合→閉じる
                if(categoryHistoryListModel.size() != 0){
                    categoryHistoryListModel.remove(categoryHistoryListModel.size() - 1);
                    makeBreadcrumbList(categoryHistoryListModel);

                    if(categoryHistoryListModel.size() != 0){
                        String beforeCategoryId = categoryHistoryListModel.get(categoryHistoryListModel.size() - 1).getCategoryId();
                        categoryList = findSameLayerCategory(beforeCategoryId);
                    }
                    else{
                        categoryList = findTopLayerCategory();
                    }
                    categorySelectAdapter.clear();
                    categorySelectAdapter.addAll(categoryList);
                    categorySelectAdapter.notifyDataSetChanged();
                }
                else{
                    connectionSource.close();
                    dismiss();
                }
            }
        });

        //「カテゴリ全て」ボタン
        aq.id(R.id.topLayerCategoryLinearLayout).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 「全て」→トップカテゴリ一覧表示、パンくずリスト削除
                categoryHistoryListModel.clear();
                // Clearing the path first makes makeBreadcrumbList remove every crumb and drop the
                // top item's tap background.
                makeBreadcrumbList(categoryHistoryListModel);

                categoryList = findTopLayerCategory();
                categorySelectAdapter.clear();
                categorySelectAdapter.addAll(categoryList);
                categorySelectAdapter.notifyDataSetChanged();
            }
        });

        setOutsideTouchable(true);
    }

    /**
     * Renders each category as a button. A tap on a parent category descends into it, and a tap on
     * a leaf category returns it to the activity.
     */
    public class CategorySelectAdapter extends ArrayAdapter<MProductCategory> {

        public CategorySelectAdapter(Context context, int resource2, List<MProductCategory> categorySelectList) {
            super(context, resource2, categorySelectList);
            // Runs once, when the outer constructor creates the adapter, and starts the navigation
            // path empty.
            categoryHistoryListModel = new ArrayList<CategoryHistoryModel>();
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {

            View view = convertView;

            // Reuses a recycled cell when the grid offers one, so every field and the listener are
            // set again below for the current item.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.view_grid_item_category_select, null);
            }
            MProductCategory item = getItem(position);

            if (item != null) {
                final AQuery aq = new AQuery(view);
                // The id is kept in a hidden TextView, which the click listener reads back at tap
                // time, so a recycled cell always reports the item it was last bound to.
                aq.id(R.id.categoryIdHidden).text(String.valueOf(item.getCategoryId()));
                aq.id(R.id.categoryButton).height(80);
                aq.id(R.id.categoryButton).text(item.getCategoryName()).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Re-reads the category from the database by that id instead of using the
                        // bound item, so the flag and name come from the current row.
                        String selectedCategoryId = String.valueOf((aq.id(R.id.categoryIdHidden)).getText());
                        final MProductCategory selectedCategory = findCategoryById(selectedCategoryId);
                        CategoryHistoryModel categoryHistoryModel = new CategoryHistoryModel();
                        categoryHistoryModel.setCategoryId(selectedCategoryId);
                        categoryHistoryModel.setCategoryName(selectedCategory.getCategoryName());
                        categoryHistoryModel.setParentCategoryId(String.valueOf(selectedCategory.getParentCategoryId()));
                        // A flag of 0 marks a category with no subcategories: the activity gets
                        // the condition and runs the product search, then the popup closes.
                        if (selectedCategory.getParentCategoryFlg() == 0) {
                            activity.setSearchCondition(categoryHistoryModel);
                            activity.setSearchProduct(categoryHistoryModel.getCategoryId());
                            connectionSource.close();

                            dismiss();

                        } else {
                            // Loads the children of the tapped category as the next grid level.
                            categoryList = findSameLayerCategory(selectedCategoryId);

                            //対象カテゴリ配下にカテゴリが無いかチェック
                            if (categoryList.size() == 0) {
                                // An empty list, which is also what a database error returns,
                                // keeps the grid and path unchanged and only shows the message.
                                Toast toast = DsToast.makeText(activity, R.string.non_prod_cat, 1, 20);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } else {
                                // The path and breadcrumbs grow only when there is a level to
                                // show, so each path entry always has children in the database at
                                // the time it is added.
                                categoryHistoryListModel.add(categoryHistoryModel);
                                makeBreadcrumbList(categoryHistoryListModel);
                                categorySelectAdapter.clear();
                                categorySelectAdapter.addAll(categoryList);
                                categorySelectAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });

            }
            return view;
        }
    }

    /**
     * トップカテゴリを検索
     */
    private List<MProductCategory> findTopLayerCategory() {
        // Starts as an empty list, so a SQLException returns no categories instead of null.
        List<MProductCategory> queryForAll = new ArrayList<MProductCategory>();
        // DBアクセス
        try {
            // daoの作成
            Dao<MProductCategory, Integer> categoryDao = DaoManager.createDao(connectionSource, MProductCategory.class);

            //複合条件の作成
            QueryBuilder<MProductCategory, Integer> categoryQB = categoryDao.queryBuilder();
            Where<MProductCategory, Integer> categoryWhere = categoryQB.where();
            // Top categories are the undeleted rows with no parent id.
            categoryWhere.isNull("parentCategoryId")
                    .and()
                    .eq("delFlg", 0);

            queryForAll = categoryDao.query(categoryWhere.prepare());

            clearDao(categoryDao);
        } catch (SQLException e) {
            e.printStackTrace();
            System.out.println("DBエラー");
        }
        return queryForAll;
    }

    /**
     * カテゴリIDよりカテゴリを検索
     */
    private MProductCategory findCategoryById(String categoryId) {
        // Returns null both when no undeleted row has this id and when the query fails.
        MProductCategory foundCategory = null;
        // DBアクセス
        try {
            // daoの作成
            Dao<MProductCategory, Integer> categoryDao = DaoManager.createDao(connectionSource, MProductCategory.class);

            //複合条件の作成
            QueryBuilder<MProductCategory, Integer> categoryQB = categoryDao.queryBuilder();
            Where<MProductCategory, Integer> categoryWhere = categoryQB.where();

            categoryWhere.eq("categoryId", categoryId)
                    .and()
                    .eq("delFlg", 0);

            foundCategory = categoryDao.queryForFirst(categoryWhere.prepare());
            clearDao(categoryDao);
        } catch (SQLException e) {
            e.printStackTrace();
            System.out.println("DB接続エラー");
        }
        return foundCategory;
    }

    /**
     * 指定カテゴリ配下のカテゴリを検索
     */
    private List<MProductCategory> findSameLayerCategory(String id) {
        // Despite the name, returns the undeleted children of the given id. The list is empty when
        // there are none or when the query fails.
        List<MProductCategory> lowerLayerCategoryList = new ArrayList<MProductCategory>();
        // DBアクセス
        try {
            // daoの作成
            Dao<MProductCategory, Integer> categoryDao = DaoManager.createDao(connectionSource, MProductCategory.class);

            //複合条件の作成
            QueryBuilder<MProductCategory, Integer> categoryQB = categoryDao.queryBuilder();
            Where<MProductCategory, Integer> categoryWhere = categoryQB.where();

            categoryWhere.eq("parentCategoryId", id)
                    .and()
                    .eq("delFlg", 0);

            lowerLayerCategoryList = categoryDao.query(categoryWhere.prepare());
            clearDao(categoryDao);
        } catch (SQLException e) {
            e.printStackTrace();
            System.out.println("DBエラー");
        }
        return lowerLayerCategoryList;
    }

    /**
     * Clears DaoManager's global DAO cache and its cache, so the next query's createDao builds a
     * fresh DAO.
     */
    private void clearDao(Dao<MProductCategory, Integer> categoryDao) {
        // キャッシュをクリア
        DaoManager.clearDaoCache();
        DaoManager.clearCache();
    }

    /**
     * Redraws the breadcrumb row from the given path. The row's first child must be the top "all"
     * item, which is always kept. Each path entry adds a ">" and a tappable item. Every entry
     * except the last is marked as tappable, since the last is the level already shown.
     */
    private void makeBreadcrumbList(List<CategoryHistoryModel> categoryHistoryList) {

        // categoryViewGroup内の先頭以外の要素を削除
        categoryViewGroup.removeViews(1, categoryViewGroup.getChildCount() - 1);

        if (categoryHistoryList.size() == 0) {
            // With an empty path the top item loses its tap background, showing that the top level
            // is current.
            TextView topCategoryTV = (TextView) categoryViewGroup.findViewById(R.id.topLayerCategoryTextView);
            topCategoryTV.setBackgroundDrawable(null);
        }
        else{
        AQuery aqBreadcrumb = new AQuery(popupView);
        ((TextView) categoryViewGroup.findViewById(R.id.topLayerCategoryTextView)).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.tap_area_color));
        // E.g. path [A, B] adds "> A > B", with A marked tappable and position texts 0 and 1.
        for (int i = 0; i < categoryHistoryList.size(); i++) {

            // 「>」
            TextView arrowSymbol = new TextView(activity);
            arrowSymbol.setGravity(Gravity.CENTER);
            arrowSymbol.setPadding(10, 10, 10, 10);
            arrowSymbol.setText(">");
            arrowSymbol.setTextSize(24);
            categoryViewGroup.addView(arrowSymbol, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            LinearLayout categoryGVTable = (LinearLayout) layoutInflater.inflate(R.layout.view_grid_item_category, categoryViewGroup, false);
            final TextView categoryNameTextView = (TextView) categoryGVTable.findViewById(R.id.categoryNameTextView);
            final TextView categoryIdTextView = (TextView) categoryGVTable.findViewById(R.id.categoryIdHidden);
            final TextView categoryHistoryPositionTextView = (TextView) categoryGVTable.findViewById(R.id.categoryHistoryPositionHidden);
            // Looks up resource ids named category0, category1 and so on. Each crumb gets a
            // distinct id so the lookup in the click setup below finds the right item. The ids
            // must exist as resources for every depth the path can reach.
            final int resourceId = activity.getResources().getIdentifier("category" + String.valueOf(i), "id", activity.getPackageName());
            categoryGVTable.setId(resourceId);
            categoryNameTextView.setText(categoryHistoryList.get(i).getCategoryName());
            categoryIdTextView.setText(categoryHistoryList.get(i).getCategoryId());
            categoryHistoryPositionTextView.setText(String.valueOf(i));
            if (i != categoryHistoryList.size() - 1) {
                categoryNameTextView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.tap_area_color));
            }

            // 追加する要素へ一時的にフォーカスを移す
            categoryGVTable.setFocusable(true);
            categoryGVTable.setFocusableInTouchMode(true);
            categoryGVTable.requestFocus();
            categoryViewGroup.addView(categoryGVTable);

            // フォーカス移動のここまで
            categoryGVTable.setFocusable(false);
            categoryGVTable.setFocusableInTouchMode(false);

            // The id is looked up inside popupView after addView, which is why the item must
            // already be in the row.
            aqBreadcrumb.id(resourceId).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final TextView selectedCategoryIdTextView = (TextView)v.findViewById(R.id.categoryIdHidden);
                    final TextView selectedCategoryHistoryPositionTextView = (TextView)v.findViewById(R.id.categoryHistoryPositionHidden);
                    // The stored position plus one is the number of entries to keep. E.g. path [A,
                    // B, C] with B (position 1) tapped keeps 2, and the loop removes index 2 once,
                    // leaving [A, B].
                    int selectedCategoryHistoryPosition = Integer.valueOf(String.valueOf(selectedCategoryHistoryPositionTextView.getText()));
                    selectedCategoryHistoryPosition++;
                    int categoryModelSize = categoryHistoryListModel.size();

                    // 選択位置より後ろの履歴を削除
                    for(int j = categoryModelSize; j > selectedCategoryHistoryPosition; j--){
                        // Removing at the same index each time works because later entries shift
                        // down into it.
                        categoryHistoryListModel.remove(selectedCategoryHistoryPosition);
                    }

                    makeBreadcrumbList(categoryHistoryListModel);

                    // The id is read before redrawing takes effect on the grid. The grid then
                    // shows the tapped category's children, matching the new last path entry.
                    final String categoryId = String.valueOf(selectedCategoryIdTextView.getText());

                    categoryList = findSameLayerCategory(categoryId);
                    categorySelectAdapter.clear();
                    categorySelectAdapter.addAll(categoryList);
                    categorySelectAdapter.notifyDataSetChanged();
                }
            });
        }
            }
    }

    /**
     * Replaces the path the back, all and breadcrumb handlers edit. The breadcrumb row is not
     * redrawn here.
     */
    public void setCategoryHistoryListModel(List<CategoryHistoryModel> categoryHistoryListModel) {
        this.categoryHistoryListModel = categoryHistoryListModel;
    }

    /**
     * ポップアップWindowの表示.
     */
    public void showPopupWindow(View anchor){
        // Centres the popup in the anchor's window; the anchor only identifies which window to
        // use.
        setAnimationStyle(R.style.AnimationPopup);
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}

/*
 * Runs the master-data update and shows each step's progress in a list, then opens
 * MasterUpdateConfirmActivity with the result. The last recorded update time is read from the
 * TMasterUpdateTime table and passed to MasterUpdateManager.updateMaster. Progress callbacks write
 * entries into a copy-on-write list, and a self-rescheduling handler copies that list into the
 * adapter once a second. On completion the activity queues navigation to the confirm screen. If
 * the update succeeded and the current login is not an admin login, it also stores the new update
 * time and clears FIRST_STARTUP.
 */
package jp.co.nordalio.pos.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.MasterUpdateDto;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.entity.TMasterUpdateTime;
import jp.co.nordalio.pos.manager.MasterUpdateManager;
import jp.co.nordalio.pos.manager.master.MasterUpdateListener;
import jp.co.nordalio.pos.manager.master.MasterUpdateResult;

import org.apache.commons.lang3.StringUtils;

public class MasterUpdateProgressActivity extends PosActivity {
    /**
     * Repaint period in milliseconds.
     */
    private static long REFRESH_INTERVAL = 1000;
    private RepaintHandler repaintHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_master_update_progress, HeaderMode.NO_BACK);
        setPosTitle(R.string.masterUpdate_title);

        q.id(R.id.titleText).text("管理データ読み込み・・・");
        MasterUpdateManager masterUpdateManager = new MasterUpdateManager(this);

        // viewlist backs the adapter; templist is where progress callbacks write, and
        // RepaintHandler copies it into the adapter so the two are never the same list.
        final List<AdapterObj> viewlist = new ArrayList<>();
        final List<AdapterObj> templist = new CopyOnWriteArrayList<>();
        final ListView listView = (ListView) findViewById(R.id.productList);
        listView.setDivider(null);
        listView.setClickable(false);
        final DownloadAdapter adapter = new DownloadAdapter(this, R.layout.view_download_list, viewlist);
        listView.setAdapter(adapter);
        repaintHandler = new RepaintHandler(listView, templist, adapter);
        repaintHandler.start();

        masterUpdateManager.setMasterUpdateListener(new MasterUpdateListener() {

            @Override
            public void complete(final Date result, final MasterUpdateResult updateResult, List<MasterUpdateResult> results) {
                StringBuffer buf = new StringBuffer();
                for (MasterUpdateResult res : results) {
                    if (res.isError()) {
                        if (buf.length() != 0) {
                            buf.append("\n");
                        }
                        buf.append(res.getMessage());
                    }
                }
                q.id(R.id.titleText).text("管理データ更新処理終了");
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        next(MasterUpdateConfirmActivity.class, new MasterUpdateDto(true, updateResult));
                    }
                };
                // Queued on the calling thread's looper with no delay, so navigation runs after
                // this method returns and after the time save and flag change below.
                new Handler().postDelayed(runnable, 0);
                // Skipped after an error or an admin login, so FIRST_STARTUP stays true and
                // MasterUpdateActivity shows first-startup setup again.
                if (!updateResult.isError() && !getAppData().getIsAdminLogin()) {
                    MasterUpdateProgressActivity.this.masterUpdateTime(result);
                    PrefKey.FIRST_STARTUP.setBoolean(MasterUpdateProgressActivity.this, false);
                }
                // Only stops rescheduling; a repaint already queued still runs once more.
                repaintHandler.stop();
            }

            @Override
            public void progress(final String message, int maxCount, int nowCount) {

                // Entries are keyed by message text: a known step has its suffix replaced, a new
                // non-empty step is inserted at the top. A negative maxCount shows "...",
                // otherwise nowCount 3 and maxCount 10 show " [3/10]".
                boolean isNew = true;
                for (AdapterObj obj : templist) {
                    if(obj.name.equals(message)) {
                        if (maxCount >= 0) {
                            obj.extra = " [" + nowCount + "/" + maxCount + "]";
                        } else {
                            obj.extra = "...";
                        }
                        isNew = false;
                        break;
                    }
                }
                if (isNew && !StringUtils.isEmpty(message)) {
                    AdapterObj obj = new AdapterObj();
                    obj.name = message;
                    if (maxCount >= 0) {
                        obj.extra = " [" + nowCount + "/" + maxCount + "]";
                    } else {
                        obj.extra = "...";
                    }
                    templist.add(0, obj);
                }
            }

        });

        // Null when no update has been recorded yet.
        Date date = findLastUpdateDate();
        masterUpdateManager.updateMaster(date);

        q.id(R.id.maintenance).invisible();
    }

    @Override
    protected void onDestroy() {
        // Stopping and removing pending messages keeps the loop from touching the list after the
        // activity is gone.
        if (repaintHandler != null) {
            repaintHandler.stop();
            repaintHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected boolean isRegisterPrinter() {
        return false;
    }

    /**
     * Takes the row with the largest updateDatetime by sorting descending and limiting to one. SQL
     * errors are rethrown unchecked, and the connection source is closed in every case.
     */
    private Date findLastUpdateDate() {
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(this));
        try {
            Dao<TMasterUpdateTime, Integer> dao = DaoManager.createDao(connectionSource,
                                                                       TMasterUpdateTime.class);
            TMasterUpdateTime model = dao.queryBuilder().orderBy("updateDatetime", false).limit(1L)
                                         .queryForFirst();
            if (model == null) {
                return null;
            }
            Long datetime = model.getUpdateDatetime();
            return new Date(datetime);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            connectionSource.close();
        }
    }

    /**
     * 管理データ更新日時を保存する
     *
     * @param updateDatetime 更新日時
     */
    public void masterUpdateTime(Date updateDatetime) {
        // Inserts a new row on each call and never updates an existing one; findLastUpdateDate
        // picks the newest by value, not by insertion order. The date is stored as epoch
        // milliseconds.
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(this));
        try {
            Dao<TMasterUpdateTime, Integer> dao = DaoManager.createDao(connectionSource,
                                                                       TMasterUpdateTime.class);
            TMasterUpdateTime model = new TMasterUpdateTime();
            model.setUpdateDatetime(updateDatetime.getTime());
            dao.create(model);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            connectionSource.close();
        }
    }

    private class DownloadAdapter extends ArrayAdapter<AdapterObj> {
        private LayoutInflater layoutInflater;

        public DownloadAdapter(Context context, int resource, List<AdapterObj> purchaseList) {
            super(context, resource, purchaseList);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Reuses convertView when the list provides one and inflates a row only when it is null.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = layoutInflater.inflate(R.layout.view_download_list, null);
            }
            AdapterObj listData = getItem(position);

            AQuery aq = new AQuery(view);
            aq.id(R.id.name).text(listData.name);
            aq.id(R.id.extra).text(listData.extra);

            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is reported as disabled, so the entries cannot be selected or clicked.
            return false;
        }
    }

    /**
     * Static, so it holds only the list view, adapter and source list it is given rather than the
     * activity itself.
     */
    private static class RepaintHandler extends Handler {
        private ListView listView;
        private List<AdapterObj> templist;
        private DownloadAdapter adapter;
        /**
         * Read when each repaint finishes and written by stop(); volatile so a write from another
         * thread is seen.
         */
        private volatile boolean active = true;

        RepaintHandler(ListView listView, List<AdapterObj> templist, DownloadAdapter adapter) {
            this.listView = listView;
            this.templist = templist;
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            if (adapter != null) {
                // Clearing and then adding everything replaces the adapter's contents with a
                // snapshot of templist, with the newest step first.
                adapter.clear();
                adapter.addAll(templist);
                adapter.notifyDataSetChanged();
            }
            listView.invalidate();
            if (active) {
                postMessage(REFRESH_INTERVAL);
            }
        }

        public void postMessage(long interval) {
            Message message = obtainMessage(0);
            sendMessageDelayed(message, interval);
        }

        /**
         * The first repaint runs when the looper processes the message, after onCreate has
         * finished.
         */
        public void start() {
            postMessage(0);
            active = true;
        }

        public void stop() {
            active = false;
        }
    };

    /**
     * name is the key progress uses to find an entry; extra is the counter or "..." shown after
     * it.
     */
    private class AdapterObj {
        public String name = "";
        public String extra = "";
    }

}

/*
 * Shows each stored preference as a tappable list row and lets the user change values through
 * choice buttons, a numeric keypad or device-search dialogs. All rows are written back to the
 * preferences when the confirm button is pressed. Rows are SettingItem objects built from PrefKey
 * by createSettingItem. SettingListAdapter draws each row and picks a SettingItemValueConvertor
 * from the key's input type to translate between the stored string and the text on screen. Edits
 * change only the in-memory items until confirm, which counts unsent bills, saves every item, and
 * closes the printer or customer-display link when those settings changed. Printer and display
 * searches run on a timer thread or an AsyncTask and share searchTime, checkedItem and the
 * highlighted row position.
 */
package jp.co.nordalio.pos.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.norvazo.sdk.ESCPOSPrinter;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.DiscoveryListener;
import com.epson.epos2.discovery.FilterOption;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.PrefActionDto;
import jp.co.nordalio.pos.common.DispName;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.ValueType;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.listener.TenkeyDefaultListener;
import jp.co.nordalio.pos.common.model.DataTransferJsonModel;
import jp.co.nordalio.pos.common.util.TimerForSunmiUtil;
import jp.co.nordalio.pos.common.web.CustomerDisplayAccessPoint;
import jp.co.nordalio.pos.entity.TBill;
import jp.co.nordalio.pos.manager.TenKeyManager;
import jp.co.nordalio.pos.printer.CustomerDisplayType;
import jp.co.nordalio.pos.printer.PosPrinter;
import jp.co.nordalio.pos.printer.PosPrinterException;
import jp.co.nordalio.pos.printer.PrinterType;
import jp.co.nordalio.pos.printer.star.SunmiPrintHelper;
import jp.co.nordalio.pos.view.DsToast;
import jp.co.nordalio.pos.view.listener.CustomOnClickListener;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Depends on the parent activity for the q query helper, app data (printer and Bluetooth socket),
 * send(), startServiceCheck() and navigation; position and view below hold the row last
 * highlighted by setId.
 */
public class PrefSettingActivity extends CustomerDisplayActivity{
    /**
     * Exists only for the timer-based printer search in searchPrinter; while it is showing, a
     * second search cannot start.
     */
    private ProgressDialog progressDialog;
    /**
     * Created on the UI thread in searchPrinter so the search timer thread can post its result
     * back there.
     */
    private Handler handler;
    private TenKeyManager tenKeyManager;
    /**
     * Index of the customer-display access-point row, recorded by getView so the display search
     * dialog knows which item to overwrite.
     */
    private int cdPosition;

    /**
     * Printer held by app data when the screen opened; closed directly when the user picks a
     * USB-type or SUNMI printer.
     */
    PosPrinter printer;

    /**
     * Row position last highlighted by setId, or -1 before any tap; the printer access-point
     * dialogs write to position + 1.
     */
    int position=-1;
    View view=null;

    private SettingListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pref_setting, HeaderMode.NO_BACK);
        // Seconds to wait for printer discovery; raised by 5 after each empty search and capped at
        // MAX_SEARCH_TIME by the keypad and by the display search.
        searchTime = PrefKey.PRINTER_SEARCH_TIME.getInt(this);
        addPublicBackBtn();

        printer = getAppData().getPosPrinter();

        // ヘッダーの表示制御
        setPosTitle(R.string.pref_setting);
        
        // Only keys marked editable are listed at first; all keys appear after the % key is
        // pressed more than 10 times on the keypad.
        final List<SettingItem> list = createSettingItem(false);
		// Keeps the display access point as it was on entry so confirm can tell whether the
		// Bluetooth socket must be closed.
		for(SettingItem item : list){
			if(item.getItemTitle().equals(PrefKey.CUSTOMER_DISPLAY_ACCESS_POINT.getDispName()))
				this.prevCDAccessPoint  = item.getItemValue();
		}

        // Clears the customer display when a socket exists or the stored display type is SUNMI;
        // the null check comes first so a missing preference never reaches equals.
        if (socket != null || (getPrefValue(PrefKey.CUSTOMER_DISPLAY_TYPE) != null && getPrefValue(PrefKey.CUSTOMER_DISPLAY_TYPE).equals(String.valueOf(CustomerDisplayType.SUNMI.getValue())))) {
			DataTransferJsonModel dto = new DataTransferJsonModel();
			dto.code = getString(R.string.output_clear_code);
			send(dto);
        }
        
        // Order matters: getView uses the first convertor whose target class is assignable from
        // the key's input type. A Boolean input skips Enum and Integer and lands on
        // BooleanConvertor, and DefaultConvertor (Object) must stay last because it matches
        // anything.
        convertors = new ArrayList<SettingItemValueConvertor>();
        convertors.add(new EnumConvertor());
        convertors.add(new IntegerConvertor());
        convertors.add(new BooleanConvertor());
        convertors.add(new DefaultConvertor());
        
        final ListView listView = (ListView) findViewById(R.id.prefList);
        // The adapter keeps this list object, so confirm below iterates the same items the user
        // edits.
        adapter = new SettingListAdapter (this, 0, list, listView);
        listView.setAdapter(adapter);
        PrefActionDto dto = getTransitionDto(PrefActionDto.class);
        // When the transition asks for no cancel, the user can leave only through confirm, which
        // then calls back() itself.
        boolean noCancel = dto != null && dto.noCancel;
        if (noCancel) {
        	((PosQuery) q.id(R.id.cancelBtn)).visibility(View.GONE);
        }
        
		// サポートボタンの制御
		Button supportBtn = (Button)q.id(R.id.supportButton).getView();
		// Support login is offered only while no start-service date is stored.
		if (getStartServiceDate() == null) {
			supportBtn.setEnabled(true);
		} else {
			supportBtn.setEnabled(false);
		}
		
		((PosQuery) q.id(R.id.supportButton)).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				next(SupportLoginActivity.class);
			}
		});
        
        final boolean isNoCancel = noCancel;
        ((PosQuery)q.id(R.id.confirmBtn)).clicked(new View.OnClickListener() {
            // Saving runs in three steps: look for unsent bills, write every list item to
            // preferences with its side effects, then choose the toast and close the edit area.
            public void onClick(View v) {
            	boolean unSendData = false;
            	// A new helper and connection source per click; both are closed in finally whether
            	// the query succeeds or fails.
            	DatabaseHelper dbHelper = new DatabaseHelper(PrefSettingActivity.this);
            	AndroidConnectionSource connectionSource = new AndroidConnectionSource(dbHelper);
            	try{
					final Dao<TBill, Integer> billDao = DaoManager.createDao(connectionSource, TBill.class);
					
					// Fetches at most 100 bills whose sendServer column is 0; only whether any
					// exist is used, so the limit just bounds the read.
					List<TBill> tBillList = TransactionManager.callInTransaction(connectionSource, new Callable<List<TBill>>(){
						public List<TBill> call() throws Exception {
							QueryBuilder<TBill, Integer> queryBuilder = billDao.queryBuilder().limit(100L);
							Where<TBill, Integer> where = queryBuilder.where();
							where.eq("sendServer", 0);
							queryBuilder.setWhere(where);
							return billDao.query(queryBuilder.prepare());
						}
					});
					unSendData = (tBillList.size() > 0) ? true : false;
				}catch(SQLException e){
					debugTrace(e);
				    DsToast.makeText(PrefSettingActivity.this, R.string.toast_setting_error, Toast.LENGTH_LONG,
				    		20.0F).show();
					// On a database error nothing is saved, because the method returns before the
					// item loop.
					return;
				}finally{
					connectionSource.close();
					dbHelper.close();
				}
            	boolean special = false;
            	for (SettingItem item : list) {
            		// Compared against the stored value before setString below overwrites it, so
            		// printerDisconnect still sees the old printer type and runs only when the
            		// type really changed.
            		if (item.getItemTitle().equals(PrefKey.PRINTER_TYPE.getDispName()) && !item.itemValue.equals(PrefKey.PRINTER_TYPE.getString(PrefSettingActivity.this))) {
            			printerDisconnect();
            		}
            		// Every listed item is written, changed or not, as its raw string value.
            		item.prefKey.setString(PrefSettingActivity.this, item.itemValue);
                    
                    // A changed display access point closes the socket held in app data.
                    if(item.getItemTitle().equals(PrefKey.CUSTOMER_DISPLAY_ACCESS_POINT.getDispName())){
                    	if(!item.itemValue.equals(PrefSettingActivity.this.prevCDAccessPoint))
                    		customerDisplayDisconnect();
                    }
                    
                    //標準設定は更新不可だが管理者権限で保存する必要がある
                    if (!item.prefKey.isEditable()) {
                    	// Non-editable keys are in the list only after the % key unlock; when any
                    	// is present the unsent-bill warning is skipped.
                    	special = true;
                    }
                    
                    // Leaving SUNMI as display type turns off the LCD, releases the print service
                    // and stops the timer; keeping SUNMI stops the timer only once the service has
                    // been started.
                    if (item.getPrefKey() ==  PrefKey.CUSTOMER_DISPLAY_TYPE) {
                    	if(!item.itemValue.equals(String.valueOf(CustomerDisplayType.SUNMI.getValue()))){
                    		SunmiPrintHelper.getInstance().controlLcd(4);
                    		SunmiPrintHelper.getInstance().deInitSunmiPrinterService(PrefSettingActivity.this);
                    		TimerForSunmiUtil.stopTimer();
                    	}else{
                        	if(startServiceCheck()){
                				TimerForSunmiUtil.stopTimer();
                			}
                    	}
                    }
                }
            	// The values are already stored here; this choice only picks the message and
            	// whether the edit area is reset. Example: unsent bills exist, no special item and
            	// cancel allowed, so the warning toast shows and the edit area stays as it is.
            	if(unSendData && !special && !isNoCancel){
                    DsToast.makeText(PrefSettingActivity.this, R.string.toast_setting_unsentBill_error, Toast.LENGTH_LONG,
                    		20.0F).show();
            	}else{
                    DsToast.makeText(PrefSettingActivity.this, R.string.toast_setting_saved, Toast.LENGTH_LONG,
                    		20.0F).show();
                    // With cancel hidden the screen is left right after a successful save.
                    if(isNoCancel){
                    	back();
                    }
                    // Removes the keypad or choice buttons of any edit still open.
                    LinearLayout editableLayout = (LinearLayout) findViewById(R.id.editableLayout);
                    editableLayout.removeAllViewsInLayout();
                    editableLayout.setVisibility(View.GONE);
            	}
          }
        });

        ((PosQuery)q.id(R.id.cancelBtn)).clicked(new View.OnClickListener() {
            public void onClick(View v) {
                back();
            }
        });
    }

    /**
     * Routes to the start-service screen until the service has been started, to the startup screen
     * when nobody is logged in, otherwise does the normal back navigation.
     */
    public void back() {
		if (!startServiceCheck()) {
			next(StartServiceActivity.class);
		} else if (!isLogined()) {
			next(StartupActivity.class);
		} else {
            super.back();
		}
    }

    /**
     * Builds one row per PrefKey in enum order with its title, stored string and key. Because &&
     * binds tighter than ||, each receipt key is dropped only by its own condition: OM_FLG off
     * drops OM_POINT_DETAIL_RECEIPT, OM_POINT_VOTE_RECEIPT and COUPON_VOTE_RECEIPT;
     * CUSTOMER_VIEW_FLG 0 drops the three vote-receipt keys; allItem true lifts only the editable
     * filter.
     */
    private List<SettingItem> createSettingItem(boolean allItem) {
        /* ここから下はユーザ設定画面からの場合の処理 */
        List<SettingItem> list = new ArrayList<SettingItem>();
        for (PrefKey pref : PrefKey.values()) {
        	// 共通メニューへの主要な設定遷移(管理者権限での遷移ではない)の場合は編集可能フラグがfalseとなる項目は表示しない
        	// オムニーオン利用可能時のみ、オムニーオン連携設定表示
			// オムニーオンOFF or 店別鑑月OFF(デフォルト表示) or 鑑月機能OFF時は鑑月設定非表示
        	if((allItem == false && pref.isEditable() == false)
        			|| (PrefKey.OM_FLG.getBoolean(this) == false && pref == PrefKey.OM_POINT_DETAIL_RECEIPT)
        			|| (PrefKey.OM_FLG.getBoolean(this) == false || PrefKey.CUSTOMER_VIEW_FLG.getInt(this) == 0)
        			&& pref == PrefKey.OM_POINT_VOTE_RECEIPT
        			|| (PrefKey.STORES_USE_FLG.getBoolean(this) == false || PrefKey.CUSTOMER_VIEW_FLG.getInt(this) == 0)
        				&& pref == PrefKey.POINT_VOTE_RECEIPT
        			|| (PrefKey.OM_FLG.getBoolean(this) == false || PrefKey.CUSTOMER_VIEW_FLG.getInt(this) == 0 || PrefKey.COUPON_USE_FLG.getBoolean(this) == false)
        				&& pref == PrefKey.COUPON_VOTE_RECEIPT)
        		continue;
			SettingItem item = new SettingItem();
            item.setItemTitle(pref.getDispName());
            item.setItemValue(pref.getString(this));
            item.setPrefKey(pref);
            list.add(item);
        }
        return list;
    }

    /** 選択項目の背景色を変更 */
    public void setId(int viewId, int position, View v){
    	// When a different row is tapped, the previously stored view gets its tap background back;
    	// the -1 check skips this on the first tap, when view is still null. The tapped view is
    	// highlighted either way and stored with its position.
    	if(this.position != position){
    		if(this.position!=-1)
    			view.setBackgroundResource(R.drawable.tap_area_color);
    		v.setBackgroundResource(R.drawable.choice_area_color);
    	}else{
    		v.setBackgroundResource(R.drawable.choice_area_color);
    	}
    	this.position=position;
    	this.view=v;
    }

    /** 編集ボタンを使用禁止とする */
    private void disableEditButton(ListView listView) {
        // Only rows currently laid out are children of the ListView, so rows scrolled off screen
        // keep their state.
        int childCount = listView.getChildCount();
        for (int i = 0;i < childCount;i++){
            View v = listView.getChildAt(i);
            ((PosQuery)new PosQuery(v).id(R.id.itemValue)).enabled(false);
        }
        ((PosQuery)q.id(R.id.confirmBtn)).invisible();
        ((PosQuery)q.id(R.id.cancelBtn)).invisible();
    }

    /** 編集モード終了時に編集ボタンを使用可能とする */
    private void enableEditButton(ListView listView) {
        // Mirrors disableEditButton: re-enables the value field of each visible row and shows
        // confirm and cancel again.
        int childCount = listView.getChildCount();
        for (int i = 0;i < childCount;i++){
            View v = listView.getChildAt(i);
            ((PosQuery)new PosQuery(v).id(R.id.itemValue)).enabled(true);
        }
        ((PosQuery)q.id(R.id.confirmBtn)).visible();
        ((PosQuery)q.id(R.id.cancelBtn)).visible();
    }
    
    /**
     * Closes the Bluetooth socket kept in app data; an IOException is printed and the reference
     * stays in app data.
     */
    private void customerDisplayDisconnect(){
        BluetoothSocket socket = getAppData().getSocket();
        if(socket != null){
            try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * Reads the stored printer type, so callers about to change that type must call this before
     * saving it. Close errors are ignored; the app-data printer is cleared only when the stored
     * type is not NOT_USE.
     */
    private void printerDisconnect(){
    	if(PrefKey.PRINTER_TYPE.getInt(this) != PrinterType.NOT_USE.getValue()){
	        if (getAppData().getPosPrinter() != null) {
	            try {
	                getAppData().getPosPrinter().close();
	                getAppData().getPosPrinter().objClose();
	            } catch (PosPrinterException e) {
	            }
	        }
	        getAppData().setPosPrinter(null);
    	}
    }

    /** プリンタアクセスポイント検索メソッド */
    private void searchPrinter(PosQuery pq, PrinterType pt, LinearLayout editableLayout){
    	// A tap while the progress dialog is showing is ignored, so searches do not overlap.
    	if(progressDialog == null || !progressDialog.isShowing()){
    		// Drops results of the previous search; the discovery listener appends to this shared
    		// list.
    		ipAddressList.clear();
	        // プログレスダイアログ表示
	        progressDialog = new ProgressDialog(this);
	        progressDialog.setMessage(pt.getDispName()+"プリンタ検索中...");
	        progressDialog.setCancelable(false);
	        progressDialog.show();
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
	    	//プリンタを検索
	    	FilterOption filteroption = new FilterOption();
	    	filteroption.setPortType(2);
	    	filteroption.setEpsonFilter(0);
	    	try {
	    		// Devices arrive asynchronously through PrinterDiscoveryListener; a start failure
	    		// is only logged, the timer still runs and ends in the not-found dialog.
	    		Discovery.start(this, filteroption, new PrinterDiscoveryListener());
	    	} catch (Epos2Exception ex) {
	    		Log.e("データが見つかりませんでした",String.valueOf(ex.getErrorStatus()));
	    	}
	    	// Created on the UI thread so the posted result can show dialogs.
	    	handler = new Handler();
	     	Thread ct = new Thread(new Runnable() {
				public void run() {
					// Waits searchTime seconds while discovery collects results, e.g. 5 gives 5000
					// ms.
					sleep(searchTime * 1000);
					// Stops discovery, closes the progress dialog and shows a snapshot of the
					// sorted list, all on the UI thread.
					handler.post(new Runnable() {
						public synchronized void run(){
			    			stopDiscovery();
			    			progressDialog.dismiss();
			    			showPrinterList(pq, pt, editableLayout
			    							,ipAddressList.toArray(new String[ipAddressList.size()]));
						}
					});
				}
			});
	    	ct.start();
    	}
    }

    /** プリンタ検索停止メソッド */
    private void stopDiscovery(){
    	// Stop failures are printed and otherwise ignored.
    	try {
    		Discovery.stop();
    	} catch (Epos2Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /** 指定時間スリープするメソッド */
    private void sleep(long waitTime) {
        // An interruption ends the wait early; the exception is swallowed.
        try {
            Thread.sleep(waitTime);
        } catch (Exception e) {
        	e.getStackTrace();
        }
    }

	/**
	 * Index last chosen in any access-point dialog, shared by the printer and display dialogs and
	 * reset to 0 when it lies past the end of a new list.
	 */
	private int checkedItem = 0;
	private List<SettingItemValueConvertor> convertors;
	/**
	 * Upper bound in seconds for searchTime, applied by the keypad and the display search.
	 */
	final int MAX_SEARCH_TIME = 20;
	/**
	 * Each empty search adds 5 for the next attempt, so 5 becomes 10 after one miss.
	 */
	private int searchTime = 0;
	private String prevCDAccessPoint = null;
    /**プリンタアクセスポイント選択リスト表示メソッド*/
    private void showPrinterList(final PosQuery pq, final PrinterType pt, final LinearLayout editableLayout
    							, final String[] ipAddressArray){
    	// Shows the timer-based discovery result. An empty array raises searchTime by 5 and shows
    	// only a not-found message with an OK button.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("プリンタ接続先選択");
		if(ipAddressArray == null || ipAddressArray.length == 0){
			searchTime += 5;
   			builder.setMessage("接続先が見つかりません。");
   			builder.setPositiveButton("OK", null);
		}else{
	        // Keeps the remembered choice in range: a remembered index 3 with two results
	        // preselects index 0.
	        if(checkedItem >= ipAddressArray.length) checkedItem = 0;
	        builder.setSingleChoiceItems(ipAddressArray, checkedItem, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                checkedItem = which;
	            }
	        });
	        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	// Uses the row after the one highlighted through setId, so the access-point
	            	// row must directly follow the printer-type row in PrefKey order.
	            	SettingItem accessPointItem = (SettingItem)adapter.getItem(position + 1);
	            	// Only a different target closes the current printer; choosing the same one
	            	// keeps the connection.
	            	if(!accessPointItem.getItemValue().equals(ipAddressArray[checkedItem]))
	            		printerDisconnect();
	            	accessPointItem.setItemValue(ipAddressArray[checkedItem]);
	                // Clears the highlight key before the refresh so getView draws every row
	                // unselected.
	                adapter.notSelect();
	                adapter.notifyDataSetChanged();// リスト再表示

	                // レイアウトリセット
	                editableLayout.setVisibility(View.GONE);
	                enableEditButton(((PosQuery) q.id(R.id.prefList)).getListView());
	                ((PosQuery)pq.id(R.id.itemValue)).getView().setBackgroundResource(R.drawable.tap_area_color);
	            }
	        });
	        builder.setNegativeButton("キャンセル", null);
		}
        builder.setCancelable(false);
        builder.create().show();
    }
    /**
     * Filled by PrinterDiscoveryListener and read by the timer callback in searchPrinter.
     */
    private List<String> ipAddressList = new ArrayList<String>();

	/** プリンタ検索リスナー */
	private class PrinterDiscoveryListener implements DiscoveryListener {
    	/**
    	 * Each found target is appended and the whole list re-sorted, so the dialog lists targets
    	 * in string order.
    	 */
    	public void onDiscovery(final DeviceInfo deviceInfo) {
    		ipAddressList.add(deviceInfo.getTarget());
    		// ソートする
    		Collections.sort(ipAddressList, new IpAddressComparator());
    	}
    }

    // ターゲットのソート用クラス
    private class IpAddressComparator implements Comparator<String>{
    	/**
    	 * Plain String order, not numeric: with equal prefixes a target ending in 10 sorts before
    	 * one ending in 9.
    	 */
    	public int compare(String ipAddressA,String ipAddressB){
    		return ipAddressA.compareTo(ipAddressB);
    	}
    }

	/**
	 * One list row: the shown title, the value in its stored string form and the key it is saved
	 * under; edits change itemValue until confirm writes it.
	 */
	private class SettingItem {
        private String itemTitle;
        private String itemValue;
        private PrefKey prefKey;

        public String getItemTitle() {
            return itemTitle;
        }
        public void setPrefKey(PrefKey prefKey) {
            this.prefKey = prefKey;
        }
        public void setItemTitle(String itemTitle) {
            this.itemTitle = itemTitle;
        }
        public String getItemValue() {
            return itemValue;
        }
        public void setItemValue(String itemValue) {
            this.itemValue = itemValue;
        }
		public PrefKey getPrefKey() {
			return prefKey;
		}
    }

	/**
	 * Draws each row, wires its tap handler and runs the edit flows: choice buttons, keypad and
	 * the two device-search tasks.
	 */
	private class SettingListAdapter extends ArrayAdapter<SettingItem> {
        private LayoutInflater layoutInflater_;
        private ListView listView;
        /**
         * Key of the row being edited, used only to draw that row highlighted; cleared by
         * notSelect when an edit ends.
         */
        private  PrefKey selected = null;

		public void notSelect() {
			selected = null;
		}

		public SettingListAdapter(Context context, int textViewResourceId, List<SettingItem> objects, ListView listView) {
            super(context, textViewResourceId, objects);
            this.listView = listView;
            layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


		/**
		 * Used by the display search task to list bonded devices.
		 */
		public BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

        /**
         * Reuses convertView when given; the click listener is set again on every call, so it
         * holds this call's item and position.
         */
        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
		    final SettingItem item = getItem(position);
		    if (null == convertView) {
		        convertView = layoutInflater_.inflate(R.layout.view_pref_setting_list_item, null);
		    }
		    PosQuery pq = new PosQuery(convertView);
		    String title = item.getItemTitle();
		    ((PosQuery)pq.id(R.id.itemTitle)).text(title);

		    // The key's input type selects the convertor; with the list built in onCreate,
		    // DefaultConvertor guarantees a match.
		    Class<?> inputType = item.getPrefKey().getInputType();
		    SettingItemValueConvertor selectConvertor = null;
		    for(SettingItemValueConvertor convertor : convertors){
		    	if(convertor.getTargetClass().isAssignableFrom(inputType)){
		    		selectConvertor = convertor;
		    		break;
		    	}
		    }

		    final SettingItemValueConvertor targetConvertor = selectConvertor;
		    ((PosQuery)pq.id(R.id.itemValue)).text(targetConvertor.getDispName(item));
		    final PrefKey key = targetConvertor.getKey(item);
        	// These keys are drawn flat and the click handler below ignores them; the two access
        	// points change only through the search dialogs.
        	if(key.name().equals(PrefKey.TAX_RATE.name()) ||
        		key.name().equals(PrefKey.SHOP_CODE.name()) ||
        		key.name().equals(PrefKey.REGISTER_NO.name()) ||
        		key.name().equals(PrefKey.PRINTER_ACCESS_POINT.name()) ||
        		key.name().equals(PrefKey.MAC_ADDRESS.name()) ||
        		key.name().equals(PrefKey.CUSTOMER_DISPLAY_ACCESS_POINT.name())){
        		pq.id(R.id.itemValue).getView().setBackgroundColor(Color.TRANSPARENT);
        	}else if(startServiceCheck() && !key.name().equals(PrefKey.PRINTER_TYPE.name()) &&
	    			!key.name().equals(PrefKey.CUSTOMER_DISPLAY_TYPE.name()) &&
	    			!key.name().equals(PrefKey.OM_POINT_VOTE_RECEIPT.name()) &&
	    			!key.name().equals(PrefKey.OM_POINT_DETAIL_RECEIPT.name()) &&
	    			!key.name().equals(PrefKey.POINT_VOTE_RECEIPT.name()) &&
	    			!key.name().equals(PrefKey.COUPON_VOTE_RECEIPT.name())){
	    		// After the service has started, only printer type, display type and the receipt
	    		// keys stay tappable; every other row is drawn flat.
	    		pq.id(R.id.itemValue).getView().setBackgroundColor(Color.TRANSPARENT);
        	}else{
        		// The row being edited gets the choice background, the others the tap background.
        		if(ObjectUtils.equals(key, selected))
        			pq.id(R.id.itemValue).getView().setBackgroundResource(R.drawable.choice_area_color);
        		else
        			pq.id(R.id.itemValue).getView().setBackgroundResource(R.drawable.tap_area_color);
        	}

        	// Set whenever the display access-point row is drawn, so cdPosition is known once that
        	// row has been shown.
        	if(key.name().equals(PrefKey.CUSTOMER_DISPLAY_ACCESS_POINT.name()))
        		cdPosition = position;

        	((PosQuery)pq.id(R.id.itemValue)).clicked(new View.OnClickListener() {
		           public void onClick(View v) {
        			final PrefKey key = targetConvertor.getKey(item);
            		selected = key;
        			// The same rule as the background choice in getView, inverted: only rows drawn
        			// with a tap background open an editor.
        			if(!key.name().equals(PrefKey.TAX_RATE.name()) &&
        					!key.name().equals(PrefKey.SHOP_CODE.name()) &&
        					!key.name().equals(PrefKey.REGISTER_NO.name()) &&
        					!key.name().equals(PrefKey.PRINTER_ACCESS_POINT.name()) &&
        					!key.name().equals(PrefKey.MAC_ADDRESS.name()) &&
	        				!key.name().equals(PrefKey.CUSTOMER_DISPLAY_ACCESS_POINT.name()) &&
        					(!startServiceCheck() ||
		        			key.name().equals(PrefKey.PRINTER_TYPE.name()) ||
		        			key.name().equals(PrefKey.CUSTOMER_DISPLAY_TYPE.name()) ||
		        			key.name().equals(PrefKey.OM_POINT_VOTE_RECEIPT.name()) ||
		        			key.name().equals(PrefKey.OM_POINT_DETAIL_RECEIPT.name()) ||
		        			key.name().equals(PrefKey.POINT_VOTE_RECEIPT.name()) ||
		        			key.name().equals(PrefKey.COUPON_VOTE_RECEIPT.name()))){
		                // The edit area is shared by all rows; earlier buttons or keypad are
		                // removed first.
		                LinearLayout editableLayout = (LinearLayout) findViewById(R.id.editableLayout);
		                editableLayout.removeAllViewsInLayout();
		                // 選択された項目を青色にする
		                final PrefSettingActivity activity = PrefSettingActivity.this;
		                // Highlights the tapped value view and stores position for the
		                // access-point dialogs.
		                setId(v.getId(),position,v);
		                // 直値ボタン追加
		                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
		                                                                                 LinearLayout.LayoutParams.WRAP_CONTENT);

		                // 選択項目ボタン追加
		                if(targetConvertor.isUseTenkey()
		                		&& !key.name().equals(PrefKey.CUSTOMER_DISPLAY_TYPE.name())){
		                	// Keys whose convertor uses the keypad get the numeric pad; the rest
		                	// get one button per choice.
		                	showTenkey(item, pq, activity);
		                }else{
		                	final List<String> selectionList = targetConvertor.getSelectionList(item);
		                	// Current on-screen text, used to show the matching button pressed.
		                	final String selectedDispName = ((PosQuery)pq.id(R.id.itemValue)).getText().toString();
		                	for (final String dispName : selectionList){
			                	Button btn = new Button(activity);
				                btn.setText(dispName);
				                btn.setBackgroundResource(R.drawable.radio_btn_selector);
				                btn.setPadding(0, 10, 0, 0);
				                if(dispName.equals(selectedDispName)){
				                	btn.setPressed(true);
				                }
				                btn.setOnClickListener(new CustomOnClickListener() {
				                    public void onClick(View v) {
				                		((PosQuery)pq.id(R.id.itemValue)).text(dispName);
				                		// Converts the label back to the stored form, e.g. ON
				                		// becomes true for a Boolean key.
				                		String value = targetConvertor.getValue(item, dispName);
				                	    item.setItemValue(value);
				                	    // A new search time applies at once to searches started
				                	    // before saving.
				                	    if(item.getPrefKey() == PrefKey.PRINTER_SEARCH_TIME)
				                	    	searchTime = Integer.valueOf(value);
				                	    // Branches below match the label text, with only the SUNMI
				                	    // and default display cases also checking the key. Here
				                	    // position is getView's own parameter, so position + 1 is
				                	    // the row after the edited one; types that need a target
				                	    // start a search, the others write a fixed value there.
				                	    if(PrinterType.EPS_BLUETOOTH.getDispName().equals(dispName)){
				                	    	searchPrinter(pq, PrinterType.EPS_BLUETOOTH, editableLayout);
				                	    }else{
				                	    // Wi-Fi search runs as an AsyncTask whose dialog writes
				                	    // the chosen target.
				                	    if(PrinterType.ESC_WI_FI.getDispName().equals(dispName)){
				                	    	//検索施行
				                	    	selectPrinterAccessPointThread spat = new selectPrinterAccessPointThread(activity ,pq ,editableLayout ,PrinterType.ESC_WI_FI);
				                	    	spat.execute();
				                	    }else if(PrinterType.ESC.getDispName().equals(dispName)
				                	    		|| PrinterType.SII.getDispName().equals(dispName)
				                	    		){
				                	        ((SettingItem)adapter.getItem(position + 1)).setItemValue("USB接続");
				                	        // USB-type printers need no address, so the next row
				                	        // gets a fixed USB label and the current printer is
				                	        // closed.
				                	        adapter.notifyDataSetChanged();// リスト再表示
				                	        if (printer != null) {
				                	            try {
				                	                printer.close();
				                	            } catch (PosPrinterException e) {
				                	            }
				                	        }
				                	        // レイアウトリセット
				                            editableLayout.setVisibility(View.GONE);
				                            enableEditButton(listView);
				                            ((PosQuery)pq.id(R.id.itemValue)).getView().setBackgroundResource(R.drawable.tap_area_color);
				                	    }else if(PrinterType.SUNMI.getDispName().equals(dispName)
				                	    		&& item.getPrefKey() != PrefKey.CUSTOMER_DISPLAY_TYPE){
				                	        ((SettingItem)adapter.getItem(position + 1)).setItemValue("なし");
				                	        // リスト再表示
				                	        printerDisconnect();
				                	        adapter.notifyDataSetChanged();
				                	        if (printer != null) {
				                	            try {
				                	                printer.close();
				                	            } catch (PosPrinterException e) {
				                	            }
				                	        }
				                	        // レイアウトリセット
				                            editableLayout.setVisibility(View.GONE);
				                            enableEditButton(listView);
				                            ((PosQuery)pq.id(R.id.itemValue)).getView().setBackgroundResource(R.drawable.tap_area_color);
				                	    }else if(PrinterType.NOT_USE.getDispName().equals(dispName)){
				                	        ((SettingItem)adapter.getItem(position + 1)).setItemValue("なし");
				                	        adapter.notifyDataSetChanged();
				                	        
				                	        printerDisconnect();
				                	        
				                	        // レイアウトリセット
				                            editableLayout.setVisibility(View.GONE);
				                            enableEditButton(listView);
				                            ((PosQuery)pq.id(R.id.itemValue)).getView().setBackgroundResource(R.drawable.tap_area_color);
				                	    }else if(CustomerDisplayType.DEFAULT.getDispName().equals(dispName) && item.getPrefKey() == PrefKey.CUSTOMER_DISPLAY_TYPE){
				                	        // The default display type lists bonded Bluetooth
				                	        // devices in the background.
				                	        selectCustomerDisplayAccessPointThread cspat = new selectCustomerDisplayAccessPointThread(activity ,pq ,editableLayout);
				                	        cspat.execute();
				                	    }else if(CustomerDisplayType.SUNMI.getDispName().equals(dispName) && item.getPrefKey() == PrefKey.CUSTOMER_DISPLAY_TYPE){
					                		((SettingItem)adapter.getItem(position + 1)).setItemValue("なし");
					                		
					                        // A SUNMI display needs no Bluetooth target, so the
					                        // next row gets the none label and nothing is closed.
					                        adapter.notifyDataSetChanged();// リスト再表示
					                        
					                        editableLayout.setVisibility(View.GONE);
					                        enableEditButton(listView);
					                        ((PosQuery)pq.id(R.id.itemValue)).getView().setBackgroundResource(R.drawable.tap_area_color);
				                	    } else {
				                	        // Any other choice only redraws and closes the edit
				                	        // area.
				                	        adapter.notifyDataSetChanged();// リスト再表示

				                	        // レイアウトリセット
				                            editableLayout.setVisibility(View.GONE);
				                            enableEditButton(listView);
				                            ((PosQuery)pq.id(R.id.itemValue)).getView().setBackgroundResource(R.drawable.tap_area_color);
				                	    }
				                	    // Reached in every branch except the Bluetooth printer
				                	    // search, whose own dialog clears the selection on
				                	    // confirm.
				                	    adapter.notSelect();
				                	    }
				                    }
				                });
				                // One LayoutParams object is shared by all buttons; the margins
				                // are the same each time.
				                params.setMargins(10, 10, 10, 10);
				                editableLayout.addView(btn, params);
				            }
		                }
		                // Shown after it is filled; each edit handler hides it again when the edit
		                // ends.
		                editableLayout.setVisibility(View.VISIBLE);
                	}
            	}
		                // Builds a new keypad in the edit area for this row. Digits append to the
		                // shown text, onEnter commits it to the item, and onZero restores the text
		                // from when the pad opened and commits that.
		                private void showTenkey(final SettingItem record, final PosQuery pq, final PrefSettingActivity activity) {
		                    tenKeyManager = new TenKeyManager(activity);
		                    tenKeyManager.setCancelMode();
		                    View tenkeyView = tenKeyManager.getView();
		                    addView(R.id.editableLayout, tenkeyView);
		                    // Counts % presses for this keypad only; each new keypad starts again
		                    // at 0.
		                    final AtomicInteger i = new AtomicInteger();
		                    tenKeyManager.bind(new TenkeyDefaultListener(activity, pq.id(R.id.itemValue).getView()) {
		                    	// Snapshot of the shown value when the keypad opened, restored by
		                    	// onZero.
		                    	String before = ((PosQuery)pq.id(R.id.itemValue)).getText().toString();
		                        public void onNumber(int no) {
		                        	
		                            // Appends the digit to the shown text, and any value over
		                            // MAX_SEARCH_TIME is cut to it. Example: shown 5, pressing 3
		                            // gives 53, which becomes 20. searchTime follows the typed
		                            // value on every keypad row.
		                            String value = ((PosQuery)pq.id(R.id.itemValue)).getText().toString();
		                            value += no;
		                            
		                            ((PosQuery)pq.id(R.id.itemValue)).text(value);

		                            searchTime = Integer.valueOf(value);
		                            if(Integer.valueOf(value) > MAX_SEARCH_TIME){
			                            value = String.valueOf(MAX_SEARCH_TIME);
			                            ((PosQuery)pq.id(R.id.itemValue)).text(value);
			                            searchTime = Integer.valueOf(value);
		                            }
		                        }

		                        // On the 11th press the list is rebuilt with all keys, including
		                        // non-editable ones, and the current entry is committed. The
		                        // counter is then set to -1000000, so over a million more presses
		                        // would be needed for another rebuild.
		                        @Override
								public void onPersent() {
		                        	// %キーが10回を超えて押された場合は全項目を表示する
		                        	if(i.incrementAndGet() > 10){
		                        		List<SettingItem> newlist = createSettingItem(true);
		                        		
		                        		// The new items carry values read fresh from preferences.
		                        		adapter.clear();
		                        		adapter.addAll(newlist);
		                        		adapter.notifyDataSetChanged();
		                        		i.set(-1000000);
		                                DsToast.makeText(activity, R.string.toast_setting_openRegister_show, Toast.LENGTH_LONG,
		                                		20.0F).show();
		                                onEnter();
		                        	}
		                        }

		                        // Converts the shown text with the row's convertor and stores it
		                        // in the item; it reaches preferences only on confirm.
		                        public void onEnter() {
		                            tenKeyManager.visibility(View.GONE);
		                            String dispName = ((PosQuery)pq.id(R.id.itemValue)).getText().toString();
		                            String value = targetConvertor.getValue(item, dispName);
		                            record.setItemValue(value);
		                            enableEditButton(listView);
		                            ((PosQuery)pq.id(R.id.itemValue)).getView().setBackgroundResource(R.drawable.tap_area_color);
		                            adapter.notSelect();
		                        }
		                        
		                        // Acts as cancel: restores the snapshot, then commits it through
		                        // onEnter.
		                        public void onZero() {
		                        	((PosQuery)pq.id(R.id.itemValue)).text(before);
		                        	onEnter();
		                        }

		        				@Override
		        				public void dispose() {
		        				}
		                    });

		                    tenKeyManager.visibility(View.VISIBLE);
		                }
                    });
        	return convertView;
            }

            /** バックグランドスレッドメソッド */
            public class selectPrinterAccessPointThread extends AsyncTask<Void, Void, String[]>{

            	/**
            	 * Each task has its own progress dialog, separate from the activity's timer-search
            	 * dialog.
            	 */
            	private ProgressDialog progressDialog;
                private PosActivity activity;
                private PosQuery pq;
                private LinearLayout editableLayout;
                private PrinterType pt;

                public selectPrinterAccessPointThread(PosActivity activity ,PosQuery pq ,LinearLayout editableLayout ,PrinterType pt){
					this.activity = activity;
					this.pq = pq;
					this.editableLayout = editableLayout;
					this.pt = pt;
				}

				@Override
                protected void onPreExecute() {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage(pt.getDispName()+"プリンタ検索中...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                /**
                 * Only ESC_WI_FI runs a search, waiting up to searchTime seconds. Any other type
                 * returns null, which onPostExecute treats as nothing found. errorCode is not read
                 * afterwards.
                 */
                @Override
                protected String[] doInBackground(Void... params) {
                	ESCPOSPrinter escPrinter = new ESCPOSPrinter();
                	escPrinter.setContext(PrefSettingActivity.this);
                    String[] accessPointArray = null;
                    //WI-FI検索
                    if(pt == PrinterType.ESC_WI_FI){
	                    int[] errorCode = new int[1];
	                    accessPointArray = escPrinter.searchESCPOSPrinter(0,searchTime ,errorCode);
                    }else if(pt == PrinterType.EPS_BLUETOOTH){
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    return accessPointArray;
                }

                /**
                 * True when the string contains any of the listed model fragments; null or empty
                 * gives false.
                 */
                private boolean deviceFilter(String device){
                	if(StringUtils.isEmpty(device)){
                		return false;
                	}
                	if(device.indexOf("TM-T") != -1){
                		return true;
                	}else if(device.indexOf("TM-P") != -1){
                		return true;
                	}else if(device.indexOf("TM-m") != -1){
                		return true;
                	}else if(device.indexOf("UB-B") != -1){
                		return true;
                	}else if(device.indexOf("BT304") != -1){
                		return true;
                	}else{
                		return false;
                	}
                }

                private void stop(){
                }

				/**
				 * The same dialog as showPrinterList, except that confirm here does not clear the
				 * adapter's selected key.
				 */
				@Override
                protected void onPostExecute(final String[] accessPointArray) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		            builder.setTitle("プリンタ接続先選択");
					if(accessPointArray == null || accessPointArray.length == 0){
						searchTime += 5;
						builder.setMessage("接続先が見つかりません");
						builder.setPositiveButton(R.string.button_ok, null);
					}else{
			            if(checkedItem >= accessPointArray.length) checkedItem = 0;
			            builder.setSingleChoiceItems(accessPointArray, checkedItem, new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                    checkedItem = which;
			                }
			            });
			            builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			            	// position here is the activity field set by setId, because this class
			            	// sits outside getView.
			            	SettingItem accessPointItem = (SettingItem)adapter.getItem(position + 1);
			            	if(!accessPointItem.getItemValue().equals(accessPointArray[checkedItem]))
			            		printerDisconnect();
			            	accessPointItem.setItemValue(accessPointArray[checkedItem]);
			                adapter.notifyDataSetChanged();// リスト再表示

			                // レイアウトリセット
			                editableLayout.setVisibility(View.GONE);
			                enableEditButton(listView);
			                ((PosQuery)pq.id(R.id.itemValue)).getView().setBackgroundResource(R.drawable.tap_area_color);
			                }
			            });
			            builder.setNegativeButton(R.string.button_cancel, null);
					}
		            builder.setCancelable(false);
		            builder.create().show();
                }
            }

            /** カスタマーディスプレイ検索バックグランドスレッドメソッド */
            public class selectCustomerDisplayAccessPointThread extends AsyncTask<Void, Void, String[][]>{
				private ProgressDialog progressDialog;
                private PosActivity activity;
                private PosQuery pq;
                private LinearLayout	editableLayout;
                private final int ACCESS_POINT_INDEX = 0;
                private final int DEVICE_NAME_INDEX = 1;

                public selectCustomerDisplayAccessPointThread(PosActivity activity ,PosQuery pq ,LinearLayout editableLayout){
					this.activity = activity;
					this.pq = pq;
					this.editableLayout = editableLayout;
				}

				@Override
                protected void onPreExecute() {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage("カスタマーディスプレイを検索中...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                /**
                 * Caps searchTime at MAX_SEARCH_TIME; the device list comes from already-bonded
                 * devices, not from a timed scan.
                 */
                @Override
                protected String[][] doInBackground(Void... params) {
                	if(searchTime >= MAX_SEARCH_TIME)
                		searchTime = MAX_SEARCH_TIME;
                    String[][] accessPointArray = null;
                    Set<BluetoothDevice> devices  = bluetooth.getBondedDevices();
                    List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
                    // Slot 0 is a placeholder for the not-use choice, so the list and the result
                    // array always have at least one row.
                    deviceList.add(0, null);
                    // Only bonded devices whose major class is computer, phone or uncategorized
                    // are offered.
                    for (BluetoothDevice device : devices) {
						if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.COMPUTER
								|| device
										.getBluetoothClass()
										.getMajorDeviceClass() == BluetoothClass.Device.Major.PHONE
								|| device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.UNCATEGORIZED) {
							deviceList.add(device);
						}
					}
                    if(deviceList != null && deviceList.size() > 0){
	                    accessPointArray = new String[deviceList.size()][2];
	                    // Row 0 gets the not-use label as its access point and no name; rows from
	                    // 1 hold each device's address and name.
	                    accessPointArray[0][ACCESS_POINT_INDEX] = CustomerDisplayAccessPoint.NOT_USE.getDispName();
	                    for(int i=1;i<deviceList.size();i++){
                            accessPointArray[i][DEVICE_NAME_INDEX] = deviceList.get(i).getName();
                            accessPointArray[i][ACCESS_POINT_INDEX] = deviceList.get(i).getAddress();
	                    }
                    }
            	    if (progressDialog != null && progressDialog.isShowing()) {
            	        progressDialog.dismiss();
            	    }
                    return accessPointArray;
                }

				@Override
                protected void onPostExecute(final String[][] accessPointArray) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		        	builder.setTitle("カスタマーディスプレイ接続先選択");
					// An empty result also closes the edit area, unlike the printer dialogs.
					if(accessPointArray == null || accessPointArray.length == 0){
						searchTime += 5;
						builder.setMessage("接続先が見つかりません");
						builder.setPositiveButton(R.string.button_ok, null);
						editableLayout.setVisibility(View.GONE);
						enableEditButton(listView);
						pq.id(R.id.itemValue).getView().setBackgroundResource(R.drawable.tap_area_color);
					}else{
						// Rows without a name show the access point alone; others show the name
						// followed by the address in brackets.
						final String[] dispInfoArray = new String[accessPointArray.length];
						for(int i=0;i<accessPointArray.length;i++){
							if(accessPointArray[i][DEVICE_NAME_INDEX] == null){
								dispInfoArray[i] = accessPointArray[i][ACCESS_POINT_INDEX];
							}else{
								dispInfoArray[i] = accessPointArray[i][DEVICE_NAME_INDEX] + " [" + accessPointArray[i][ACCESS_POINT_INDEX] + "]";
							}
						}
			            if(checkedItem >= dispInfoArray.length) checkedItem = 0;
			            builder.setSingleChoiceItems(dispInfoArray, checkedItem, new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                    checkedItem = which;
			                }
			            });
			            builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			            	// Writes the address column into the row at cdPosition rather than the
			            	// row after the tapped one.
			            	SettingItem accessPointItem = (SettingItem)adapter.getItem(cdPosition);
			                accessPointItem.setItemValue(accessPointArray[checkedItem][ACCESS_POINT_INDEX]);
			                adapter.notifyDataSetChanged();// リスト再表示

			                // レイアウトリセット
			                editableLayout.setVisibility(View.GONE);
			                enableEditButton(listView);
			                ((PosQuery)pq.id(R.id.itemValue)).getView().setBackgroundResource(R.drawable.tap_area_color);
			                }
			            });
			            // Cancel also resets the edit area, so the row leaves edit mode unchanged.
			            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
				                // レイアウトリセット
				                editableLayout.setVisibility(View.GONE);
				                enableEditButton(listView);
				                ((PosQuery)pq.id(R.id.itemValue)).getView().setBackgroundResource(R.drawable.tap_area_color);
							}
			            });
					}
		            builder.setCancelable(false);
		            builder.create().show();
                }
            }

		}

	/**
	 * Converts between a row's stored string and its on-screen label and decides how the row is
	 * edited. The defaults pass text through unchanged and use the keypad with no choice list;
	 * getTargetClass decides which input types a subclass handles.
	 */
	private static abstract class SettingItemValueConvertor{
		String getValue(SettingItem item, String dispName){
			return dispName;
		}
		
		String getDispName(SettingItem item){
			return item.itemValue;
		}
		
		PrefKey getKey(SettingItem item){
			return item.prefKey;
		}
		
		boolean isUseTenkey(){
			return true;
		}
		
		List<String> getSelectionList(SettingItem item){
			return Collections.emptyList();
		}
		
		abstract Class<?> getTargetClass();
	}
	
	/**
	 * Handles any enum input type with choice buttons, one per constant.
	 */
	private static class EnumConvertor extends SettingItemValueConvertor{

		@Override
		public Class<?> getTargetClass() {
			return Enum.class;
		}

		@Override
		String getValue(SettingItem item, String dispName) {
			Class<DispName> dispNameClass = DispName.class;
			Class<?> inputType = item.prefKey.getInputType();
			// The mapping needs the type to be an enum that also implements DispName and
			// ValueType; otherwise the label is stored as is. Example: a constant labelled X whose
			// value is 2 turns the label X into the stored string 2.
			if(dispNameClass.isAssignableFrom(inputType)
					&& ValueType.class.isAssignableFrom(inputType)
					&& Enum.class.isAssignableFrom(inputType)
					){
		    	Object[] enumConstants = inputType.getEnumConstants();
		    	for(Object o : enumConstants){
		    		if(dispName.equals(((DispName)o).getDispName().toString())){
		    			return ((ValueType)o).getValue().toString();
		    		}
		    	}
			}
			// With no constant matching the label, the label itself is stored.
			return super.getValue(item, dispName);
		}
		
		@Override
		String getDispName(SettingItem item) {
			Class<DispName> dispNameClass = DispName.class;
			Class<?> inputType = item.prefKey.getInputType();
			if(dispNameClass.isAssignableFrom(inputType)
					&& ValueType.class.isAssignableFrom(inputType)
					&& Enum.class.isAssignableFrom(inputType)
					){
		    	Object[] enumConstants = inputType.getEnumConstants();
		    	for(Object o : enumConstants){
		    		// Inverse lookup: the stored string picks the constant whose getValue() prints
		    		// the same; with no match the raw value is shown.
		    		if(item.getItemValue().equals(((ValueType)o).getValue().toString())){
		    			return ((DispName)o).getDispName();
		    		}
		    	}
			}
			return super.getDispName(item);
		}
		
		@Override
		List<String> getSelectionList(SettingItem item) {
			List<String> list = new ArrayList<String>();
			Class<?> inputType = item.prefKey.getInputType();
	    	// Lists labels in enum declaration order and casts every constant to DispName without
	    	// the type checks used above.
	    	Object[] enumConstants = inputType.getEnumConstants();
	    	for(Object o : enumConstants){
	    		list.add(((DispName)o).getDispName());
	    	}
			return list;
		}

		@Override
		boolean isUseTenkey() {
			return false;
		}
	}
	
	/**
	 * Uses the keypad defaults, so the typed digits are stored and shown unchanged.
	 */
	private static class IntegerConvertor extends SettingItemValueConvertor{
		@Override
		public Class<?> getTargetClass() {
			return Integer.class;
		}
	}
	
	/**
	 * Edited with ON and OFF buttons.
	 */
	private static class BooleanConvertor extends SettingItemValueConvertor{
		@Override
		public Class<?> getTargetClass() {
			return Boolean.class;
		}

		@Override
		String getValue(SettingItem item, String dispName) {
			// Only the label ON gives true; any other label gives false.
			return "ON".equals(dispName) ? "true" :"false";
		}

		@Override
		String getDispName(SettingItem item) {
			// BooleanUtils.toBoolean accepts values such as true, on or yes in any case, so a null
			// or empty stored value shows OFF.
			return BooleanUtils.toBoolean(item.getItemValue()) ? "ON" : "OFF";
		}

		@Override
		List<String> getSelectionList(SettingItem item) {
			List<String> list = new ArrayList<String>();
			list.add("ON");
			list.add("OFF");
			return list;
		}

		@Override
		boolean isUseTenkey() {
			return false;
		}
	}
	
	/**
	 * Fallback for input types no other convertor claims, edited with the keypad as plain text.
	 */
	private static class DefaultConvertor extends SettingItemValueConvertor{
		@Override
		public Class<?> getTargetClass() {
			return Object.class;
		}
	}
}

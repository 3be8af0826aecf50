package jp.co.nordalio.pos.manager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * DBのバージョンアップ時に、テーブルの定義を変更するクラス。 定義変更を行うテーブルを定義し、
 * BackUpListenerをインプリメントする。
 * 
 */
public class DatabaseManager {
	
	private ConnectionSource connectionSource;
	private BackUpListener listener;
	
	public DatabaseManager(ConnectionSource connectionSource){
		this.connectionSource = connectionSource;
	}
	
	public <T> void setBackUpListener(BackUpListener<T> listener){
		this.listener = listener;
	}
	
	/**
	 * テーブルの定義変更を行う。
	 * @param entityClass
	 * @param targetTable
	 * @param colums 
	 */
	public <T> void tableUpdate(Class<T> entityClass,String targetTable,Map<String,DataType> colums){
		this.tableUpdate(entityClass, targetTable,colums,"");
	}
	
	/**
	 * テーブルの定義変更を行う。
	 * @param entityClass
	 * @param targetTable
	 * @param cols
	 * @param where
	 */
	public <T> void tableUpdate(Class<T> entityClass,String targetTable,Map<String,DataType> cols,String where){
	    try {
	    	// 旧バージョンのクラスからデータを取得
	    	System.out.println("テーブルの定義変更処理開始");
			Dao<T,Integer> dao = DaoManager.createDao(connectionSource,entityClass);
			System.out.println(targetTable + "のバックアップ用データ取得開始");
			GenericRawResults<Object[]> backUpTarget = dao.queryRaw(getBackUpDataSQL(targetTable,getColumnName(cols), where), getType(cols));

			List<Object[]> backUpRows = backUpTarget.getResults();

			// 新バージョンのクラス定義でテーブルを再作成
			System.out.println("テーブルの再生成開始");
			TableUtils.dropTable(connectionSource, entityClass, true);
			TableUtils.createTableIfNotExists(connectionSource, entityClass);
			System.out.println("テーブルの再生成完了");

			// バックアップしたデータを復元
			System.out.println(targetTable + "のリストア開始");
			for(Object[] obj:backUpRows){
				listener.restore(dao,obj);
			}
			System.out.println(targetTable + "のリストア完了");
			System.out.println("テーブルの定義変更処理完了");
			DaoManager.unregisterDao(connectionSource, dao);
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("バックアップ処理失敗");
		}
	}
	
	/**
	 * カラムを追加する
	 * @param entityClass
	 * @param tableName
	 * @param columName　カラム名
	 * @param type　データタイプ
	 */
	public <T> void addColumn(Class<T> entityClass,String tableName,String columName,String type ){
		this.addColumn(entityClass, tableName, columName, type,"");
	}
	
	/**
	 * カラムを追加する
	 * @param entityClass
	 * @param tableName
	 * @param columName　カラム名
	 * @param type
	 * @param element
	 */
	public <T> void addColumn(Class<T> entityClass,String tableName,String columName,String type,String element ){
		try{
			System.out.println(columName + "カラム追加開始");
			Dao<T,Integer> dao = DaoManager.createDao(connectionSource,entityClass);
			dao.executeRaw(createAddColSql(tableName,columName,type,element));
			System.out.println(columName + "カラム追加完了");
		}catch(SQLException e){
			System.out.println(columName + "は" +  tableName +"に既に存在しています。");
		}
	}
	
	/**
	 * ADD COLUMN文を作成する
	 * @param tableName　テーブル名
	 * @param columName　カラム名
	 * @param type　データ型
	 * @param element カラム定義
	 * @return　add Column文 String型
	 */
	private String createAddColSql(String tableName,String columName,String type,String element){
		StringBuffer sb = new StringBuffer();
		sb.append("ALTER TABLE ");
		sb.append(tableName + " ");
		sb.append("ADD COLUMN ");
		sb.append(columName + " ");
		sb.append(type + " ");
		sb.append(element);
		sb.append(";");
		return sb.toString();
	}
	
	
	/**
	 * update
	 * @param entityClass
	 * @param tableName
	 * @param columName　カラム名
	 * @param val　セットする値
	 */
	public <T> void update(Class<T> entityClass,String tableName,String columName,String val){
		this.update(entityClass, tableName, columName, val, "");
	}

	/**
	 * update
	 * @param entityClass
	 * @param tableName
	 * @param columName　カラム名
	 * @param val　セットする値
	 * @param where　条件式
	 */
	public <T> void update(Class<T> entityClass,String tableName,String columName,String val,String where){
			String sql = "";
		try{
			System.out.println(columName + "UPDATE開始");
			Dao<T,Integer> dao = DaoManager.createDao(connectionSource,entityClass);
			sql = createUpdateSql(tableName,columName,val,where);
			dao.executeRaw(sql);
			System.out.println(columName + "UPDATE完了");
		}catch(SQLException e){
			System.out.println("sql実行失敗：" + sql);
		}
	}
	
	private String createUpdateSql(String tableName,String columName,String val,String where){
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append(tableName + " ");
		sb.append("SET ");
		sb.append(columName);
		sb.append(" = ");
		sb.append(val);
		if(!StringUtils.isEmpty(where)){
			sb.append(" WHERE " + where);
		}
		sb.append(";");
		return sb.toString();
	}
	
	/**
	 * バックアップ用のデータを選択するSQL文を生成する。
	 * @param tablaName　テーブル名
	 * @param columns カラム名
	 * @param where　WHERE句
	 * @return
	 */
	private String getBackUpDataSQL(String tablaName,List<String> columns,String where) {
		String PREFIX = "SELECT ";
		String columnStr = "";
		String FROM = "FROM " + tablaName + " ";
		for (String col : columns) {
			if (columnStr.length() != 0) {
				columnStr += ",";
			}
			columnStr += " " + col;
		}
		System.out.println(PREFIX + columnStr + " " + FROM + where + ";");
		return PREFIX + columnStr + " " + FROM + where + ";";
	}

	/**
	 * カラムタイプを配列にして返す
	 * @param map
	 * @return
	 */
	private DataType[] getType(Map<String, DataType> map) {
		return (DataType[]) map.values().toArray(new DataType[0]);
	}

	/**
	 * カラム名をリストにして返す。
	 * @param map
	 * @return
	 */
	private List<String> getColumnName(Map<String, DataType> map) {
		return new ArrayList<String>(map.keySet());
	}

}

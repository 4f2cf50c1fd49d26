/*
 * Caches JDBC metadata in one shared instance: the JDBC type code of each column and each
 * primary-key column per table, and the column types of a result set per SQL id.
 * putMetaDatabaseTable stores a table's column map first and then builds its key map from it, so
 * key types come from what getColumns returned. Each entry is built once, a key already present is
 * never refreshed, and the getters hand out the live maps.
 */
package com.lordara.indb.dbms;

import com.lordara.indb.util.JLogger;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

class MetaDataCache {

	private static MetaDataCache instance = null;
	
	private HashMap metaDatabase = new HashMap();
	private HashMap metaResultSet = new HashMap();
	private HashMap metaPrimaryKey = new HashMap();
	
	/* Instance 반환 method */
	public static MetaDataCache getInstance() {
		if(instance == null) {
			instance = new MetaDataCache();
		}
		
		return instance;
	}
	
	/* Constructor */
	private MetaDataCache() {
		
	}
	
	/**
	 * Reads each key column's type from the table's column map, so it must run after that map is
	 * stored. A key column missing from that map makes the lookup throw; the error is logged and
	 * no key entry is stored for the table.
	 */
	private void putMetaPrimaryKey(DatabaseMetaData metaData, String table) {
		if(!metaPrimaryKey.containsKey(table)) {
			ResultSet rs = null;
			try {
				rs = metaData.getPrimaryKeys(null, null, table);
				HashMap pkField = new HashMap();
				
				while(rs.next()) {
					String pkName = rs.getString("COLUMN_NAME");
					int type = ((Integer)((HashMap)metaDatabase.get(table)).get(pkName)).intValue();
							
					JLogger.info("["+table+"]Primary Key = "
							+pkName+"/"+
							type);
					pkField.put(pkName, new Integer(type));
				}
				
				metaPrimaryKey.put(table, pkField);
			} catch(Exception e) {
				JLogger.error("Meta Table Error : "+table, e);
			} finally {
				if(rs != null) {
					try {
						rs.close();
					} catch(SQLException se){}
				}
			}
		}
	}
	
	/* DataBase Meta Table 정보 담기 */
	public void putMetaDatabaseTable(Connection conn, List tables) {
		try {
			DatabaseMetaData metaData = conn.getMetaData(); 
			
			int sz = tables.size();
			for(int i=0; i<sz; i++) {
				String table = (String) tables.get(i);
				final boolean exist = metaDatabase.containsKey(table);
				
				JLogger.info("DatabaseMetaData ["+table+"] : "+exist);
				
				if(!exist) {
					ResultSet rs = null; 
					try {
						boolean check = false;
						
						rs = metaData.getColumns(null, null, table, null);
						HashMap field = new HashMap();
						
						while(rs.next()) {
							/* 4: COLUMN_NAME, 5: DATA_TYPE, 6: TYPE_NAME */
							String fieldNm = rs.getString(4);
							int type = rs.getInt(5);
							String typeNm = rs.getString(6);
							JLogger.info("["+table+"]"+" Column : "+
									fieldNm+"["+type+"]"+
									typeNm);
							
							field.put(fieldNm, new Integer(type));
							check = true;
						}
						
						// A table with no columns found still gets an empty map stored, so later
						// calls do not query it again.
						if(!check) {
							JLogger.warn("["+table+"]\uc758 DatabaseMetaData\ub97c \ud655\uc778 \ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
						}
						
						metaDatabase.put(table, field);
						putMetaPrimaryKey(metaData, table);
					} catch(Exception e) {
						JLogger.error("["+tables.get(i)+"]\uc5d0 \ub300\ud55c \ud14c\uc774\ube14 \uc815\ubcf4 \uc870\ud68c \uc911 \uc624\ub958", e);
					} finally {
						if(rs != null) {
							try {
								rs.close();
							} catch(SQLException se){}
						}
					}
				}
			}
		} catch(SQLException se) {
			JLogger.error("DatabaseMetaData \ud14c\uc774\ube14 \uc870\ud68c \uc911 \uc624\ub958", se);
		}
	}
	
	/* ResutlSet Meta 정보 담기 */
	public void putMetaResultSetTable(String sqlId, ResultSet rs) throws SQLException {
		// The first result set seen for an id fixes its column types. Columns are 1-based, and a
		// repeated column name keeps the type of the last one.
		if(!metaResultSet.containsKey(sqlId)) {
			ResultSetMetaData rsmd = rs.getMetaData();
			int sz = rsmd.getColumnCount();
			HashMap field = new HashMap();
			
			for(int i=1; i<=sz; i++) {
				String fieldNm = rsmd.getColumnName(i);
				int type = rsmd.getColumnType(i);
				String typeNm = rsmd.getColumnTypeName(i);
				
				JLogger.info("["+sqlId+"]"+" Column : "+
						fieldNm+"["+type+"]"+
						typeNm);
				
				field.put(fieldNm, new Integer(type));
			}
			
			metaResultSet.put(sqlId, field);
		}
	}
	
	/**
	 * The getters return the cached maps themselves, so a caller's changes alter the cache.
	 */
	public HashMap getMetaDatabase() {
		return metaDatabase;
	}
	
	public HashMap getMetaResultSet() {
		return metaResultSet;
	}

	public HashMap getMetaPrimaryKey() {
		return metaPrimaryKey;
	}
}

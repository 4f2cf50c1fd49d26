/*
 * Runs namespace-scoped SQL over a JDBC connection: each operation looks up a dmlId's SQL text,
 * table list and field lists loaded through QueryGenerator, binds values from a DataModel into a
 * prepared statement, executes it, and turns result rows back into DataModel maps. Parameter types
 * come from the table column metadata held in the shared MetaDataCache, which the constructor
 * fills. Fields with no known column fall back to a type inferred from the Java value. Selects
 * first rewrite dynamic placeholders in the SQL according to which properties carry non-null
 * values, then bind the dynamic field list. Insert, update and delete bind the default field list
 * against the stored SQL unchanged. After a select executes, the result set's column types are
 * cached under the dmlId before rows are converted.
 */
package com.lordara.indb.dbms;

import com.lordara.indb.common.DataModel;
import com.lordara.indb.util.JLogger;
import com.lordara.indb.util.StringUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DbmsDefault implements DbmsPreparedIfs {
    
    /**
     * Supplied by the caller and used for every statement; nothing in this class closes it, so the
     * caller owns its lifetime.
     */
    protected Connection 		conn;                 
    
    protected QueryGenerator 	query;
    
    /**
     * Process-wide singleton holding column types per table, per dmlId result set and per primary
     * key; the binding and conversion methods all read from it.
     */
    protected MetaDataCache 	metaCache = MetaDataCache.getInstance();
    
    /**
     * Maps each dmlId to an Object[] whose slots are read with the QueryCache index constants: SQL
     * text, tables, default fields and dynamic fields.
     */
    private  HashMap 			dmlQueryInfo;
    
    /**
     * Maps a dmlId to a list of groups, each a list of String[] entries indexed by the QueryCache
     * DYNAMIC_ constants; a dmlId with no dynamic parts is absent.
     */
    private  HashMap 			dynamicQuery;
    
    private  List 				tables;
    
	/**
	 * Registering the namespace's tables with the cache here is what lets the bind methods find
	 * column types later.
	 */
	public DbmsDefault(Connection connection, String namespace) {
	    
	    conn 		= connection;
	    query 		= QueryGenerator.getInstance();
	    dmlQueryInfo 	= query.getDmlQuery(namespace);
	    dynamicQuery 	= query.getDynamicQuery(namespace); 
		tables			= query.getTables(namespace);
		metaCache.putMetaDatabaseTable(conn, tables);
	}
	
	protected String getDmlQuery(String dmlId) { 
	    
	    // The dmlId must be a key of the namespace; an unknown one yields null and the array
	    // access throws NullPointerException.
	    return (String)((Object[])dmlQueryInfo.get(dmlId))[QueryCache.QUERY_SQL];
	}
	
	protected List getTable(String dmlId) { 
		
		// An absent slot becomes an empty list, so the bind loops that use it run zero times
		// instead of failing.
		List tables = (List)((Object[])dmlQueryInfo.get(dmlId))[QueryCache.QUERY_TABLE]; 
		if(tables != null) return tables;
	    else return new ArrayList();
	}
	
	protected List getDefaultField(String dmlId) { 
		
		List field = (List)((Object[])dmlQueryInfo.get(dmlId))[QueryCache.QUERY_DML_FIELD];
		if(field != null) return field;
	    else return new ArrayList();
	}

	protected List getDynamicField(String dmlId) { 
		
		List dynamic = (List)((Object[])dmlQueryInfo.get(dmlId))[QueryCache.QUERY_DYNAMIC_FIELD];
		if(dynamic != null) return dynamic;
	    else return new ArrayList();
	}	

	/**
	 * Returns a two-element array: slot 0 is the rewritten SQL, and slot 1 maps each dynamic key
	 * whose clause was kept to its property name, which the dynamic binder uses to rename fields.
	 * Inside this method the local array shadows the query field.
	 */
	protected Object[] getSelectQuery(String dmlId, DataModel data) {
		
		HashMap existDynamic = new HashMap();
		Object[] query = new Object[2];
		
		String dml = (String)((Object[])dmlQueryInfo.get(dmlId))[QueryCache.QUERY_SQL];

		// Each dynamic placeholder is replaced by its clause when the bound value is present, otherwise removed
		if(dynamicQuery.containsKey(dmlId)){

			HashMap value = (data != null) ? data.getData() : null;
			List dynamic = (List)dynamicQuery.get(dmlId);
			int dSz = dynamic.size();
			for(int i = 0 ; i < dSz ; i++){
				
			    List isNotNull = (List)dynamic.get(i);
			    int iSz = isNotNull.size();
			    for(int j = 0 ; j < iSz ; j++){

					String[] atts = (String[])isNotNull.get(j);
					
					// A key present in the data with a null value removes the clause just as a
					// missing key does.
					if((value != null) && (value.get(atts[QueryCache.DYNAMIC_PROPERTY]) != null)){

						StringBuffer buf = new StringBuffer();
						// For prepend AND and value NAME = ?, the first match of the key becomes
						// "AND NAME = ?"; only the first match is replaced per entry, so a key
						// appearing twice needs two entries.
						buf.append(atts[QueryCache.DYNAMIC_PREPEND]).append(" ");
						buf.append(atts[QueryCache.DYNAMIC_VALUE]);
						// The key is used as a regular expression and the prepend and value as a
						// replacement string, so regex metacharacters in the key and '$' or '\' in
						// the clause change the result.
						dml = dml.replaceFirst(atts[QueryCache.DYNAMIC_KEY], buf.toString());					
						// Recording key to property lets the binder swap a dynamic field named by
						// the key for the property that holds its value.
						existDynamic.put(atts[QueryCache.DYNAMIC_KEY], atts[QueryCache.DYNAMIC_PROPERTY]);
					}else{

						dml = dml.replaceFirst(atts[QueryCache.DYNAMIC_KEY], "");
					}
			    }
			}	    
		}
		
		query[0] = dml;
		query[1] = existDynamic;
		
		JLogger.debug(new StringBuffer("Select DML Field : ").append(query[1]).toString());
		
		return query;
	}
	
	/**
	 * Binds one parameter and returns index + 1, so chained calls fill consecutive positions; a
	 * null value is bound with setNull using the given type.
	 */
	public int setPreparedStatement(PreparedStatement pstmt, int index, String mapField, int sqlType, DataModel data) throws SQLException, ParseException {
			
		if(data.getObject(mapField) == null){
			pstmt.setNull(index , sqlType);
		}else{
			// Types not listed here are bound with setObject.
			switch (sqlType) {
			
				case Types.CHAR:
				case Types.VARCHAR:
					pstmt.setString(index, data.getString(mapField));
					break;
				case Types.LONGVARBINARY:
				    pstmt.setBytes(index, data.getBytes(mapField));
				    break;
				case Types.DATE:
					// DATE values are read as strings and parsed with StringUtil.sdfDt; a string
					// that does not match throws ParseException to the caller.
					Date tmpD = StringUtil.sdfDt.parse(data.getString(mapField));
					pstmt.setDate(index, new java.sql.Date(tmpD.getTime()));
					break;
				case Types.TIMESTAMP:
					// Timestamp.valueOf needs the JDBC escape form yyyy-[m]m-[d]d hh:mm:ss[.f...]
					// and throws IllegalArgumentException for anything else.
					Timestamp tmpDt = Timestamp.valueOf(data.getString(mapField));
					pstmt.setTimestamp(index, tmpDt);
				    break;
				case Types.DECIMAL:
				case Types.INTEGER:
				case Types.SMALLINT:
					pstmt.setInt(index, data.getIntger(mapField));
					break;
				case Types.BIGINT:
					pstmt.setLong(index, data.getLong(mapField));
					break;
				case Types.REAL:
					pstmt.setFloat(index, data.getFloat(mapField));
					break;		
				case Types.DOUBLE:
					pstmt.setDouble(index, data.getDouble(mapField));
					break;
				case Types.NUMERIC: 
					pstmt.setBigDecimal(index, data.getBigDecimal(mapField));
					break;
				default:
					pstmt.setObject(index, data.getObject(mapField));
			}			
		}
		index++;
		return index;
	}
	
	/**
	 * Used for fields with no column metadata. Since java.sql.Date and Timestamp extend
	 * java.util.Date they map to DATE, and any unlisted class falls back to VARCHAR.
	 */
	protected int thisDatabaseType(Object data){
		
		if(data instanceof String) 				return Types.VARCHAR;
		else if(data instanceof Integer) 		return Types.INTEGER;
		else if(data instanceof Date) 			return Types.DATE;
		else if(data instanceof Long) 			return Types.BIGINT;
		else if(data instanceof Float) 			return Types.REAL;
		else if(data instanceof BigDecimal) 	return Types.NUMERIC;
		else if(data instanceof Double) 		return Types.DOUBLE;
		else if(data instanceof byte[]) 		return Types.LONGVARBINARY;
		else return Types.VARCHAR;
	}

	/**
	 * Binds the dynamic field list for a select using the key-to-property map from getSelectQuery;
	 * with a null data model no parameter is bound.
	 */
	public void setPreparedStatement(PreparedStatement pstmt, String dmlId, DataModel data, HashMap existDynamic) throws SQLException, ParseException {
		
	    List dynamicField = getDynamicField(dmlId); 

		int mSz = dynamicField.size();
		
		List table = getTable(dmlId); 
		int tSz = table.size();
		
		int index = 1;
		HashMap meta = null;
		
		for(int i = 0 ; i < mSz ; i++){
		    
		    String mapField = (String) dynamicField.get(i);

			for(int j = 0 ; j < tSz ; j++){

				// Every table listed for the dmlId needs an entry in the metadata cache, because
				// meta is dereferenced without a null check.
				meta = (HashMap) metaCache.getMetaDatabase().get(table.get(j));

				// A field named by a kept dynamic key is renamed to its property; a key whose
				// clause was removed keeps its name and binds only if some table or the data carry
				// that name.
				if(existDynamic.containsKey(mapField)) mapField = (String)existDynamic.get(mapField);

				if(data != null){
					
					// A column type known from any table's metadata wins; otherwise, after the last
					// table, the type is inferred from the Java value. A field found in neither
					// source binds nothing and the index does not advance.
					if(meta.containsKey(mapField)){
						
						int sqlType = ((Integer)meta.get(mapField)).intValue();
						index = setPreparedStatement(pstmt, index, mapField, sqlType, data);
						break;				
					}else if(j == tSz - 1 && data.getData().containsKey(mapField)){
						
						int sqlType = thisDatabaseType(data.getObject(mapField));
						index = setPreparedStatement(pstmt, index, mapField, sqlType, data);
						break;	       				
					}
				}				
			}
		}
	}	
	
	/**
	 * For each default field, the first listed table whose metadata has that column supplies the
	 * type; a field found in no table is skipped without using a position. Always returns null.
	 */
	public Object[] setPreparedStatement(PreparedStatement pstmt, String dmlId, DataModel data) 
	throws SQLException, ParseException {
		
		List mapping = getDefaultField(dmlId); 
		int mSz = mapping.size();
		
		List table = getTable(dmlId); 
		int tSz = table.size();
		
		int index = 1;
		HashMap meta = null;

		for(int i = 0 ; i < mSz ; i++){
		    
		    String mapField = (String) mapping.get(i);

			for(int j=0; j<tSz ; j++){
			    
				meta = (HashMap) metaCache.getMetaDatabase().get(table.get(j));
				
				if(meta.containsKey(mapField)){
				    
				    int sqlType = ((Integer)meta.get(mapField)).intValue();
					index = setPreparedStatement(pstmt, index, mapField, sqlType, data);					
					break;
				}
			}
		}
		
		return null;
	}	
	
	/**
	 * Binds primary key columns in the key set's iteration order, which for a HashMap follows
	 * neither insertion nor column order, so the statement's placeholders must match that order.
	 */
	public void setPreparedStatementPk(PreparedStatement pstmt, String table, DataModel data) 
	throws SQLException, ParseException {
	    
		HashMap pkField = (HashMap) metaCache.getMetaPrimaryKey().get(table);
		int index = 1;		
		
		for (Iterator iterator = pkField.keySet().iterator(); iterator.hasNext();) {
			
		    String pk = (String) iterator.next();
			int sqlType = ((Integer)pkField.get(pk)).intValue();
			index = setPreparedStatement(pstmt, index, pk, sqlType, data);		
		} 
	}	

	/**
	 * Column names and types come from the result-set metadata cached under the dmlId, so
	 * putMetaResultSetTable must have run for it first; no rows gives an empty list.
	 */
	public List convertResultSetToList(String dmlId, ResultSet rs) throws SQLException {
		
		List record = new ArrayList();
		HashMap field = (HashMap) metaCache.getMetaResultSet().get(dmlId);
		int idx = 0;
		
		while(rs.next()){
		    
			DataModel rowMap = new DataModel();
			
			for (Iterator iterator = field.keySet().iterator(); iterator.hasNext();) {
				
			    String key = (String) iterator.next();
			    int type = ((Integer)field.get(key)).intValue();
				getResultSet(rs, key, type, rowMap);			    
			}	
			// idx always equals the list size here, so add(idx++) appends in row order.
			record.add(idx++, rowMap);
		}
		
		return record;
	}		

	/**
	 * Reads only the first row; with no rows it returns an empty DataModel rather than null.
	 */
	public DataModel convertResultSetToInfo(String dmlId, ResultSet rs) throws SQLException {
	    
		DataModel rowMap = new DataModel();
		
		HashMap field = (HashMap) metaCache.getMetaResultSet().get(dmlId);
		
		if(rs.next()) {
			
			for (Iterator iterator = field.keySet().iterator(); iterator.hasNext();) {

			    String key = (String) iterator.next();
			    int type = ((Integer)field.get(key)).intValue();

				getResultSet(rs, key, type, rowMap);			    
			}
			
			return rowMap;
		} else {
		    
			return rowMap;
		}
	}
	
	/**
	 * Unlike convertResultSetToInfo, no rows gives null, and the metadata lookup happens only once
	 * a row exists.
	 */
	public DataModel convertResultSetToHashMap(String dmlId, ResultSet rs) throws SQLException {
		
		if(rs.next()){
			
			DataModel row = new DataModel();
			HashMap field = (HashMap) metaCache.getMetaResultSet().get(dmlId);
			
			for (Iterator iterator = field.keySet().iterator(); iterator.hasNext();) {
				
			    String key = (String) iterator.next();
			    int type = ((Integer)field.get(key)).intValue();
				
				getResultSet(rs, key, type, row);			    
			}			
			return row;
		}else{
			
			return null;
		}
	}
	
	public void getResultSet(ResultSet rs, String field, int fieldType, DataModel rowMap) throws SQLException{
		
		// getObject is checked first so that SQL NULL is stored as null instead of the 0 the
		// primitive getters return.
		if(rs.getObject(field) == null){
			
			rowMap.setNull(field);
		}else{
		    
			switch (fieldType) {
			
				case Types.CHAR:
				case Types.VARCHAR:
					rowMap.setString(field, rs.getString(field));
					break;
				case Types.LONGVARBINARY: 
				    rowMap.setBytes(field, rs.getBytes(field)); 
				    break;
				case Types.DATE : 
					rowMap.setSqlDate(field, rs.getDate(field));
					break;
				case Types.TIMESTAMP : 
					rowMap.setTimeStamp(field, rs.getTimestamp(field));
				    break;
				case Types.DECIMAL:
				case Types.INTEGER:
				case Types.SMALLINT: 
					rowMap.setInteger(field, new Integer(rs.getInt(field)));
					break;
				case Types.BIGINT: 
					rowMap.setLong(field, new Long(rs.getLong(field)));
					break;
				case Types.REAL: 
					rowMap.setFloat(field, new Float(rs.getFloat(field)));
					break;				
				case Types.DOUBLE: 
					rowMap.setDouble(field, new Double(rs.getDouble(field)));
					break;
				case Types.NUMERIC:
					rowMap.setBigDecimal(field, rs.getBigDecimal(field));
					break;
			
				default: 
					rowMap.setObject(field, rs.getObject(field));
			}
		}		
	}
	
	
	/**
	 * Expects a query whose first column holds the count; returns 0 when no row comes back.
	 */
	public int selectRecordSize(String dmlId, DataModel data) throws ParseException, SQLException {		

		Object[] selectSql = getSelectQuery(dmlId, data);
		String dml = query.separateDynamicQueryAndField((String)selectSql[0]);
		HashMap dynamic = (HashMap)selectSql[1];
		
		ResultSet rs = null;
		PreparedStatement pstmt = null;

        try {
            pstmt = new LoggableStatement(conn, dml);
    		setPreparedStatement(pstmt, dmlId, data, dynamic);
    		rs = pstmt.executeQuery();
            JLogger.debug(new StringBuffer("Excute SQL : ").append(((LoggableStatement)pstmt).getQueryString()).toString());
    		
    		metaCache.putMetaResultSetTable(dmlId, rs);
    		
    		if(!rs.next()) return 0;
    		else return rs.getInt(1);
    		   
        } catch (SQLException e) {
            
            // Logs the statement text for the failing dmlId and rethrows; if the LoggableStatement
            // constructor itself failed, pstmt is still null and nothing is logged.
            if(pstmt != null) JLogger.error(new StringBuffer("ERROR SQL[").append(dmlId).append("] : ").append(((LoggableStatement)pstmt).getQueryString()).toString());
            
            throw e; 
        }finally{
            // Close failures are ignored so they cannot replace the returned value or an exception
            // already in flight.
            if(rs != null)
                try {rs.close();} catch (SQLException ignore) {}			
            if(pstmt != null) 
                try {pstmt.close();} catch (SQLException ignore) {}		
        }             
	}	

	public List selectList(String dmlId) throws ParseException, SQLException {

		// A null data model drops every dynamic clause and binds no parameters.
		return selectList(dmlId, null);
	}
	
	public List selectList(String dmlId, DataModel data) throws ParseException, SQLException {

		Object[] selectSql = getSelectQuery(dmlId, data);
		String dml = query.separateDynamicQueryAndField((String)selectSql[0]);
		HashMap filterDynamic = (HashMap)selectSql[1];
		
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		
        try {
	        pstmt = new LoggableStatement(conn, dml);
			setPreparedStatement(pstmt, dmlId, data, filterDynamic);
			rs = pstmt.executeQuery();
	        // Must run before convertResultSetToList, which reads the column types cached here
	        // under the dmlId.
	        metaCache.putMetaResultSetTable(dmlId, rs);
	        JLogger.debug(new StringBuffer("Excute SQL : ").append(((LoggableStatement)pstmt).getQueryString()).toString());

	        return convertResultSetToList(dmlId, rs);

        } catch (SQLException e) {
            
            if(pstmt != null) JLogger.error(new StringBuffer("ERROR SQL[").append(dmlId).append("] : ").append(((LoggableStatement)pstmt).getQueryString()).toString());
            
            throw e; 
        }finally{
            if(rs != null)
                try {rs.close();} catch (SQLException ignore) {}			
            if(pstmt != null) 
                try {pstmt.close();} catch (SQLException ignore) {}		
        }              
	}	

	public DataModel selectInfo(String dmlId, DataModel data) throws ParseException, SQLException {

		Object[] selectSql = getSelectQuery(dmlId, data);
		String dml = query.separateDynamicQueryAndField((String)selectSql[0]);
		HashMap filterDynamic = (HashMap)selectSql[1];
		
		ResultSet rs = null;
		PreparedStatement pstmt = null;

        try {
	        pstmt = new LoggableStatement(conn, dml);
			setPreparedStatement(pstmt, dmlId, data, filterDynamic);
			rs = pstmt.executeQuery();
	        metaCache.putMetaResultSetTable(dmlId, rs);
            JLogger.debug(new StringBuffer("Excute SQL : ").append(((LoggableStatement)pstmt).getQueryString()).toString());

	        return convertResultSetToInfo(dmlId, rs);
		        
        } catch (SQLException e) {
            
            if(pstmt != null) JLogger.error(new StringBuffer("ERROR SQL[").append(dmlId).append("] : ").append(((LoggableStatement)pstmt).getQueryString()).toString());
            
            throw e; 
        }finally{
            if(rs != null)
                try {rs.close();} catch (SQLException ignore) {}			
            if(pstmt != null) 
                try {pstmt.close();} catch (SQLException ignore) {}		
        }         
	}
	
	/**
	 * Uses the stored SQL with no dynamic rewriting and binds the default field list; the return
	 * value is always null.
	 */
	public String insertInfo(String dmlId, DataModel data) throws ParseException, SQLException { 
		
		String dml = getDmlQuery(dmlId);
		PreparedStatement pstmt = null;

        try {

	        pstmt = new LoggableStatement(conn, dml);
			setPreparedStatement(pstmt, dmlId, data);
			pstmt.executeUpdate();	
	        JLogger.debug(new StringBuffer("Excute SQL : ").append(((LoggableStatement)pstmt).getQueryString()).toString());

	        return null;
	        
        } catch (SQLException e) {
            
            if(pstmt != null) JLogger.error(new StringBuffer("ERROR SQL[").append(dmlId).append("] : ").append(((LoggableStatement)pstmt).getQueryString()).toString());
            
            throw e; 
        }finally{
            if(pstmt != null) 
                try {pstmt.close();} catch (SQLException ignore) {}		
        }               
	}	

	/**
	 * Follows the same binding path as insertInfo; the affected-row count from executeUpdate is
	 * discarded.
	 */
	public void updateInfo(String dmlId, DataModel data) throws ParseException, SQLException { 

		String dml = getDmlQuery(dmlId);
		PreparedStatement pstmt = null;

        try {	        
	        pstmt = new LoggableStatement(conn, dml);
			setPreparedStatement(pstmt, dmlId, data);
			pstmt.executeUpdate();	        
	        JLogger.debug(new StringBuffer("Excute SQL : ").append(((LoggableStatement)pstmt).getQueryString()).toString());
	        
        } catch (SQLException e) {
            
            if(pstmt != null) JLogger.error(new StringBuffer("ERROR SQL[").append(dmlId).append("] : ").append(((LoggableStatement)pstmt).getQueryString()).toString());
            
            throw e; 
            
        }finally{
            if(pstmt != null) 
                try {pstmt.close();} catch (SQLException ignore) {}		
        }          
	}	
	
	
	/**
	 * Shares insertInfo's binding path, so the delete SQL's placeholders must follow the order of
	 * the default field list.
	 */
	public void deleteInfo(String dmlId, DataModel data) throws ParseException, SQLException { 

		String dml = getDmlQuery(dmlId);
		PreparedStatement pstmt = null;

        try {
	        pstmt = new LoggableStatement(conn, dml);
			setPreparedStatement(pstmt, dmlId, data);
			pstmt.executeUpdate();
	        JLogger.debug(new StringBuffer("Excute SQL : ").append(((LoggableStatement)pstmt).getQueryString()).toString());
	        
        } catch (SQLException e) {

            if(pstmt != null) JLogger.error(new StringBuffer("ERROR SQL[").append(dmlId).append("] : ").append(((LoggableStatement)pstmt).getQueryString()).toString());

            throw e; 
            
        }finally{
            if(pstmt != null) 
                try {pstmt.close();} catch (SQLException ignore) {}		
        }          
	}	

}

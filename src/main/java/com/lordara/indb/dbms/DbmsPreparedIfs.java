package com.lordara.indb.dbms;

import com.lordara.indb.common.DataModel;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.List;

public interface DbmsPreparedIfs extends DbmsExcuteIfs {
	/**
	 * Binds one field at index and returns the next free position. A LOB type may consume no
	 * position.
	 */
	public int setPreparedStatement(PreparedStatement pstmt , int index, String mapField, int sqlType, DataModel data)
		throws SQLException, ParseException;
	
	/**
	 * 입력값들을  PreparedStatement에 설정한다.  
	 * @param pstmt PreparedStatement
	 * @param sqlId 쿼리의 아이디
	 * @param data DB입력 값
	 * @return lob[0]=CLOB 필드명 List, lob[1]=BLOB 필드명 List
	 * @throws SQLException
	 * @throws ParseException
	 */
	public Object[] setPreparedStatement(PreparedStatement pstmt, String sqlId, DataModel data) throws SQLException, ParseException;
	
	/**
	 * Binds the table's primary key values from data, in the same order as the placeholders built
	 * for that table's key columns.
	 */
	public void setPreparedStatementPk(PreparedStatement pstmt, String table, DataModel data) throws SQLException, ParseException;
	
	/**
	 * Converts every row of rs into a list using the field mapping of sqlId.
	 */
	public List convertResultSetToList(String sqlId, ResultSet rs) throws SQLException;
	/**
	 * Converts the current result set into a single DataModel using the field mapping of sqlId.
	 */
	public DataModel convertResultSetToHashMap(String sqlId, ResultSet rs) throws SQLException;

	/**
	 * ResultSet의 필드값을 데이터 형식에 맞게 읽어 rowMap에 담는다.  
	 * 
	 * @param rs ResultSet 
	 * @param field sql map에 정의된 필드값
	 * @param fieldType  데이터 형식(int)
	 * @param rowMap 처리된 데이터를 보관하는 DataModel
	 * @throws SQLException
	 */
	public void getResultSet(ResultSet rs, String field, int fieldType, DataModel rowMap) throws SQLException;
}

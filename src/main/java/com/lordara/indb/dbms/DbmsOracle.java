/*
 * Oracle version of the prepared-statement database layer. It binds a query's mapped fields, reads
 * LONGVARBINARY, BLOB and CLOB columns into a DataModel, and runs inserts and updates whose LOB
 * columns are written in a second step. The setPreparedStatement overload taking a sqlId leaves
 * LOB columns unbound and returns their names as two lists. insertInfo and updateInfo execute the
 * DML, then pass those lists to updateClob and updateBlob. Those methods reopen the row with
 * SELECT ... FOR UPDATE, found by the generated key after an insert or by primary-key values after
 * an update, and stream each DataModel value into the LOB locator.
 */
package com.lordara.indb.dbms;

import com.lordara.indb.common.DataModel;
import com.lordara.indb.util.JLogger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

public class DbmsOracle extends DbmsDefault implements DbmsPreparedIfs{

	public DbmsOracle(Connection conn, String namespace) {
		super(conn, namespace);
	}
	
	/**
	 * Builds a locking single-column SELECT keyed by ROWID; for example, table DOC and field BODY
	 * give SELECT BODY FROM DOC WHERE ROWID=? FOR UPDATE. The row lock lets writes go through the
	 * LOB locator that the query returns.
	 */
	private String createUpdateLobQuery(String table, String lobField) {
		StringBuffer buf = new StringBuffer();
		buf.append("SELECT ").append(lobField);
		buf.append(" FROM ").append(table);
		buf.append(" WHERE ROWID=?");
		buf.append(" FOR UPDATE");
		
		return buf.toString();
	}
	
	/**
	 * Same locking SELECT, but keyed by each primary-key column that metaCache lists for the
	 * table. The first key opens the WHERE clause and later keys join with AND, so keys ID and SEQ
	 * give WHERE ID=? AND SEQ=? FOR UPDATE. Placeholder order is the key map's iteration order, so
	 * the values bound to it must follow that order. An empty key map adds no WHERE clause at all.
	 */
	private String createUpdateLobPkQuery(String table, String lobField) {
		StringBuffer buf = new StringBuffer();
		buf.append("SELECT ").append(lobField);
		buf.append(" FROM ").append(table);
		String pk = null;
		int idx = 0;
		HashMap pkField = (HashMap) metaCache.getMetaPrimaryKey().get(table);
		for ( final Iterator iterator = pkField.keySet().iterator( ); iterator.hasNext( ); ) {
			pk = (String) iterator.next( );
			if (idx == 0) {
				buf.append(" WHERE ").append(pk).append("=?");
			} else {
				buf.append(" AND ").append(pk).append("=?");
			}
			idx++;
		}
		
		buf.append(" FOR UPDATE");
		
		return buf.toString();
	}
	
	/**
	 * Writes each listed BLOB field of data into the row found by its primary-key values, after
	 * updateInfo has run the DML. Only the first table mapped to sqlId is used. A field whose
	 * value in data is null is skipped, so that column keeps whatever the DML left in it.
	 */
	private void updateBlob(String sqlId, List blobField, DataModel data) throws SQLException, ParseException {
		String table = (String) getTable(sqlId).get(0);
		String blobName = null, blobSql;
		byte[] byteBlob = null;
		int sz = blobField.size();
		for (int i=0; i<sz; i++) {
			blobName = (String) blobField.get(i);
			blobSql = createUpdateLobPkQuery(table, blobName );
			if (data.getObject(blobName) != null) {
				PreparedStatement pstmt = null;
				ResultSet rs = null;
				InputStream inStm = null;
				try {
					pstmt = new LoggableStatement(conn, blobSql);
					this.setPreparedStatementPk(pstmt, table, data);
					rs = pstmt.executeQuery();
					byte[] buf;
					// When no row matches, nothing is written and no error is raised.
					if (rs.next()) {
						BLOB blob = rs.unwrap(OracleResultSet.class).getBLOB(1);
						byteBlob = data.getBytes(blobName);
						// The buffer is sized to the locator's chunk size, so each putBytes call
						// carries at most one chunk.
						buf = new byte[blob.getChunkSize()];
						inStm = new ByteArrayInputStream(byteBlob);
						int read;
						// LOB positions are 1-based, so each piece goes at the current length plus
						// one. With an empty BLOB and a first read of 3000 bytes, that piece lands
						// at 1 and the next at 3001. Content already in the column stays ahead of
						// the new bytes.
						while ((read = inStm.read(buf, 0, buf.length)) != -1) {
							int length = (int) blob.length();
							blob.putBytes(length+1, buf, read);
						}
						
						String tmpSql = ((LoggableStatement)pstmt).getQueryString();
						JLogger.debug(new StringBuffer("Excute SQL : ").append(tmpSql).toString());
					}
				} catch (SQLException e) {
					if (pstmt != null) {
						String tmpSql = ((LoggableStatement)pstmt).getQueryString();
						JLogger.error(new StringBuffer("BLOB ERROR SQL[").append(sqlId).append("] : ").append(tmpSql).toString());
					}
					throw e;
				} catch (IOException e) {
					JLogger.warn(e.toString(), e);
				} finally {
					if (inStm != null) {
						try { inStm.close() ; } catch (IOException e) {}
					}
					if (rs != null) {
						try { rs.close(); } catch (SQLException e) {}
					}
					if (pstmt != null) {
						try { pstmt.close(); } catch (SQLException e) {}
					}
				}
			}
		}
	}
	
	/**
	 * ROWID variant used by insertInfo. The row is found by the string read from the generated key
	 * instead of by primary-key values.
	 */
	private void updateBlob(String sqlId, List blobField, DataModel data, String rowid) throws SQLException {
		String table = (String) getTable(sqlId).get(0);
		String blobName = null, blobSql;
		byte[] byteBlob = null;
		int sz = blobField.size();
		for (int i=0; i<sz; i++) {
			blobName = (String) blobField.get(i);
			blobSql = createUpdateLobQuery(table, blobName);
			if (data.getObject(blobName) != null) {
				PreparedStatement pstmt = null;
				ResultSet rs = null;
				InputStream inStm = null;
				try {
					pstmt = new LoggableStatement(conn, blobSql);
					pstmt.setString(1, rowid);
					rs = pstmt.executeQuery();
					byte[] buf;
					if (rs.next()) {
						byteBlob = data.getBytes(blobName);
						// The buffer holds the whole value, so the first read fills it and one
						// putBytes call writes everything before read returns -1.
						buf = new byte[byteBlob.length];
						InputStream input = new ByteArrayInputStream(byteBlob);
						Blob blob = rs.getBlob(1);
						while (input.read(buf, 0, buf.length) != -1) {
							int length = (int) blob.length();
							((BLOB)blob).putBytes(length + 1, buf);
						}
						
						String tmpSql = ((LoggableStatement)pstmt).getQueryString();
						JLogger.debug(new StringBuffer("Excute SQL : ").append(tmpSql).toString());
					}
				} catch (SQLException e) {
					if (pstmt != null) {
						String tmpSql = ((LoggableStatement)pstmt).getQueryString();
						JLogger.error(new StringBuffer("BLOB ERROR SQL[").append(sqlId).append("] : ").append(tmpSql).toString());
					}
					throw e;
				} catch (IOException e) {
					JLogger.warn(e.toString(), e);
				} finally {
					if (inStm != null) {
						try { inStm.close() ; } catch (IOException e) {}
					}
					if (rs != null) {
						try { rs.close(); } catch (SQLException e) {}
					}
					if (pstmt != null) {
						try { pstmt.close(); } catch (SQLException e) {}
					}
				}
			}
		}
	}
	
	/**
	 * CLOB counterpart of the primary-key updateBlob. The string value of each non-null listed
	 * field is copied into the locked row's CLOB, using only the first table mapped to sqlId.
	 */
	private void updateClob(String sqlId, List clobField, DataModel data) throws SQLException, ParseException {
		String table = (String) getTable(sqlId).get(0);
		String clobName = null, clobSql;
		int sz = clobField.size();
		for (int i=0; i<sz; i++) {
			clobName = (String) clobField.get(i);
			clobSql = createUpdateLobPkQuery(table, clobName );
			if (data.getObject(clobName) != null) {
				PreparedStatement pstmt = null;
				ResultSet rs = null;
				Writer writer = null;
				Reader reader = null;
				try {
					pstmt = new LoggableStatement(conn, clobSql);
					this.setPreparedStatementPk(pstmt, table, data);
					rs = pstmt.executeQuery();
					if (rs.next()) {
						Clob clob = rs.getClob(1);
						writer = ((CLOB)clob).getCharacterOutputStream();
						reader = new CharArrayReader(data.getString(clobName).toCharArray());
						// Copies in 4096-char blocks; a 10000-char value goes as 4096, 4096 and
						// 1808 chars, and then read returns -1.
						char[] buffer = new char[4096];
						int read = 0;
						while ( (read = reader.read(buffer, 0, 4096)) != -1) {
							writer.write(buffer, 0, read);
						}
						
						String tmpSql = ((LoggableStatement)pstmt).getQueryString();
						JLogger.debug(new StringBuffer("Excute SQL : ").append(tmpSql).toString());
					}
				} catch (SQLException e) {
					if (pstmt != null) {
						String tmpSql = ((LoggableStatement)pstmt).getQueryString();
						JLogger.error(new StringBuffer("CLOB ERROR SQL[").append(sqlId).append("] : ").append(tmpSql).toString());
					}
					throw e;
				} catch (IOException e) {
					JLogger.warn(e.toString(), e);
				} finally {
					if (reader != null) {
						try { reader.close(); } catch (IOException e) {}
					}
					// Writer.close flushes first, so this close pushes any still-buffered
					// characters into the CLOB. It runs before the result set and statement are
					// closed.
					if (writer != null) {
						try { writer.close(); } catch (IOException e) {}
					}
					if (rs != null) {
						try { rs.close(); } catch (SQLException e) {}
					}
					if (pstmt != null) {
						try { pstmt.close(); } catch (SQLException e) {}
					}
				}
			}
		}
	}
	
	/**
	 * ROWID variant called by insertInfo; otherwise it behaves like the primary-key CLOB writer.
	 */
	private void updateClob(String sqlId, List clobField, DataModel data, String rowid) throws SQLException {
		String table = (String) getTable(sqlId).get(0);
		String clobName = null, clobSql;
		int sz = clobField.size();
		for (int i=0; i<sz; i++) {
			clobName = (String) clobField.get(i);
			clobSql = createUpdateLobQuery(table, clobName );
			if (data.getObject(clobName) != null) {
				PreparedStatement pstmt = null;
				ResultSet rs = null;
				Writer writer = null;
				Reader reader = null;
				try {
					// Logged before the statement is prepared, so the query and rowid are recorded
					// even if preparing or executing fails.
					JLogger.debug(new StringBuffer("CLOB : ").append(clobSql).append(", rowid=").append(rowid).toString());
					pstmt = new LoggableStatement(conn, clobSql);
					pstmt.setString(1, rowid);
					rs = pstmt.executeQuery();
					if (rs.next()) {
						Clob clob = rs.getClob(1);
						writer = ((CLOB)clob).getCharacterOutputStream();
						reader = new CharArrayReader(data.getString(clobName).toCharArray());
						char[] buffer = new char[4096];
						int read = 0;
						while ( (read = reader.read(buffer, 0, 4096)) != -1) {
							writer.write(buffer, 0, read);
						}
						
						String tmpSql = ((LoggableStatement)pstmt).getQueryString();
						JLogger.debug(new StringBuffer("Excute SQL : ").append(tmpSql).toString());
					}
				} catch (SQLException e) {
					if (pstmt != null) {
						String tmpSql = ((LoggableStatement)pstmt).getQueryString();
						JLogger.error(new StringBuffer("CLOB ERROR SQL[").append(sqlId).append("] : ").append(tmpSql).toString());
					}
					throw e;
				} catch (IOException e) {
					JLogger.warn(e.toString(), e);
				} finally {
					if (reader != null) {
						try { reader.close(); } catch (IOException e) {}
					}
					if (writer != null) {
						try { writer.close(); } catch (IOException e) {}
					}
					if (rs != null) {
						try { rs.close(); } catch (SQLException e) {}
					}
					if (pstmt != null) {
						try { pstmt.close(); } catch (SQLException e) {}
					}
				}
			}
		}
	}
	
	/**
	 * Maps an Oracle type code to a bind position. For CLOB and BLOB the position comes back
	 * unchanged, so the next column takes the slot and the LOB value itself is never bound here.
	 * The LOB is written afterwards through a SELECT ... FOR UPDATE.
	 */
	public int setPreparedStatement( PreparedStatement pstmt, int index, String mapField, int sqlType , DataModel data )throws SQLException, ParseException {
		switch( sqlType) {
			case Types.CLOB:
			case Types.BLOB:
				// The superclass would bind the value with setObject, so it is not called here.
				return index;				
			default: 
				return super.setPreparedStatement( pstmt, index, mapField, sqlType, data);
		}
	}

	/**
	 * Reads one column into rowMap by JDBC type. LONGVARBINARY and BLOB become byte arrays, CLOB
	 * becomes a String, and any other type goes to the superclass. In the three handled branches,
	 * a failure is printed or logged and swallowed, so the field stays unset and the call does not
	 * fail.
	 */
	public void getResultSet(ResultSet rs, String field, int fieldType, DataModel rowMap) throws SQLException{
		switch( fieldType) {
		case Types.LONGVARBINARY:
			{
				InputStream inStream = null;
				BufferedReader bufReader = null;
				byte[] byteBuf = null;
				ByteArrayOutputStream outStream = null;
				
				int read = 1, bufSize = 4096;
				
				try {
					inStream = rs.getBinaryStream(field);					
					bufReader = new BufferedReader(new InputStreamReader(inStream));
					outStream = new ByteArrayOutputStream( );
					// The loop stops on the first read that returns 0 or less, which is -1 at end
					// of stream. A short read is copied into an exact-size array so only bytes
					// actually read are appended; a 10000-byte value arrives as 4096, 4096 and
					// 1808.
					while( read > 0) {
						byteBuf = new byte[ bufSize];
						read = inStream.read( byteBuf, 0, bufSize );
						if (read > 0) {
							if (bufSize > read ) {
								byte[] tmp = new byte[ read];
								System.arraycopy( byteBuf, 0, tmp, 0, read);
								outStream.write( tmp );
							}
							else {
								outStream.write( byteBuf );
							}
						}
					}					
					outStream.flush( );					
					rowMap.setBytes( field,  outStream.toByteArray( ));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if( outStream != null) {
						try {
							outStream.close();
						} catch (Exception e) {
							;
						}
					}
					if( bufReader != null) {
						try {
							bufReader.close();
						} catch (Exception e) {
							;
						}
					}
					
					if( inStream != null) {
						try {
							inStream.close();
						} catch (Exception e) {
							;
						}
					}
				}
			} break;
			case Types.BLOB:
			{
				InputStream inStream = null;
				BufferedReader bufReader = null;
				byte[] byteBuf = null, lobVal = null;
				ByteArrayOutputStream outStream = null;
				
				int read = 1, bufSize = 4096;
				
				try {
					// Same chunked copy as the LONGVARBINARY branch, but read through the Blob
					// locator with one reused buffer. For a SQL NULL column getBlob returns null,
					// and the resulting exception is logged, leaving the field unset.
					Blob myblob = rs.getBlob( field);
					inStream = myblob.getBinaryStream();
					bufReader = new BufferedReader(new InputStreamReader(inStream));
					outStream = new ByteArrayOutputStream( );
					byteBuf = new byte[ bufSize];
					while ( read > 0 ) {
						read = inStream.read( byteBuf, 0, bufSize );
						if (read > 0) {
							if (bufSize > read ) {
								byte[] tmp = new byte[ read];
								System.arraycopy( byteBuf, 0, tmp, 0, read);
								outStream.write( tmp) ;
							}
							else {
								outStream.write( byteBuf );
							}
						}
					}
					
					outStream.flush( );
					lobVal = outStream.toByteArray();
					rowMap.setBytes( field, lobVal );
				} catch (Exception e) {
					JLogger.warn(e.toString(), e);
				} finally {
					if( outStream != null) {
						try {
							outStream.close();
						} catch (Exception e) {
							;
						}
					}
					if( bufReader != null) {
						try {
							bufReader.close();
						} catch (Exception e) {
							;
						}
					}
					
					if( inStream != null) {
						try {
							inStream.close();
						} catch (Exception e) {
							;
						}
					}
				}
			} break;
			case Types.CLOB: { 
				Reader reader = null;

				try {
					StringBuffer buf = new StringBuffer();
					reader = rs.getCharacterStream( field);
					// A SQL NULL gives a null reader, which is stored as an explicit null, not an
					// empty string.
					if (reader != null) {
						int byteRead;
						char[] buffer = new char[4096];
						while ( (byteRead = reader.read(buffer, 0, 4096)) != -1) {
							buf.append(buffer, 0, byteRead);
						}
						rowMap.setString( field, buf.toString( ));
					}
					else {
						rowMap.setString(field, null);
					}
				} catch (Exception e) {
					JLogger.warn(e.toString(), e);
				} finally {
					if (reader != null) {
						try { reader.close(); } catch (IOException e) {}
					}
				}
			} break;
			default: { 
				super.getResultSet(rs, field, fieldType, rowMap );
			}
		}
	}
	
	/**
	 * Binds each field mapped to sqlId in mapping order, taking its SQL type from metaCache. The
	 * bind index moves on by whatever the per-field overload returns. Returns lob[0] with the CLOB
	 * field names and lob[1] with the BLOB field names, both in mapping order, for the caller to
	 * write after executing.
	 */
	public Object[] setPreparedStatement(PreparedStatement pstmt, String sqlId, DataModel data)
			throws SQLException, ParseException {
		Object[] lob = new Object[2];
		List clobField = new ArrayList();
		List blobField = new ArrayList();
		int index = 1, sqlType;
		List mapping = this.getDefaultField(sqlId);
		List table = this.getTable(sqlId);
		int mSz = mapping.size(), tSz = table.size(), j;
		String mapField=null;
		for (int i=0; i<mSz; i++) {
			mapField = (String) mapping.get(i);
			// The first table whose metadata knows the field supplies its type, and the loop stops
			// there. A field missing from every table's metadata but present in data is typed from
			// its Java value. A field found in neither source is skipped and takes no bind position.
			for (j=0; j<tSz; j++) {
				HashMap meta = (HashMap) metaCache.getMetaDatabase().get(table.get(j));
				if (meta.containsKey(mapField)) {
					sqlType = ((Integer) meta.get(mapField)).intValue();
					// Take mapping NAME, BODY, AGE where BODY is a CLOB. BODY gets back the index
					// it was given, so AGE is bound at the position BODY would have used, and BODY
					// is added to lob[0].
					index = setPreparedStatement(pstmt, index, mapField, sqlType, data);
					if (sqlType == Types.CLOB) {
						clobField.add(mapField);
					} else if (sqlType == Types.BLOB) {
						blobField.add(mapField);
					}
					break;
				} else {
					// Only after the last table, so a later table that has the field is reached first.
					if (j == tSz - 1 && data.getData().containsKey(mapField)) {
						// A field typed here from its Java value is never added to the LOB lists,
						// whatever type comes back.
						sqlType = this.thisDatabaseType(data.getObject(mapField));
						index = setPreparedStatement(pstmt, index, mapField, sqlType, data);
						break;
					}
				}
			}
		}
		
		lob[0] = clobField;
		lob[1] = blobField;
		
		return lob;
	}
	
	/**
	 * Inserts a row, then streams the LOB columns into it, addressing the row by the first
	 * generated key. Returns that key, or null when no key came back. Other exceptions are logged
	 * and thrown on.
	 */
	public String insertInfo(String sqlId, DataModel data) throws ParseException, SQLException {
		String sql = getDmlQuery(sqlId), tmpSql;		
		PreparedStatement pstmt = null;
		ResultSet keyRs = null;
		String rowid = null;
		try {
			// RETURN_GENERATED_KEYS makes the inserted row's key available below. It is read as
			// the string that finds the row for the LOB writes.
			pstmt = new LoggableStatement(conn, sql, Statement.RETURN_GENERATED_KEYS);
			Object[] lobField = this.setPreparedStatement(pstmt, sqlId, data);
			List clobField = (List) lobField[0];
			List blobField = (List) lobField[1];
			// The row must exist before its LOB columns can be locked and written, so the insert
			// runs before the LOB steps.
			pstmt.executeUpdate();
			tmpSql = ((LoggableStatement)pstmt).getQueryString();
			JLogger.debug(new StringBuffer("Excute SQL : ").append(tmpSql).toString());
			// A failure to read keys is only logged. rowid then stays null, the LOB queries
			// compare ROWID with null, match no row and write nothing, and the method returns
			// null.
			try {
				keyRs = pstmt.getGeneratedKeys();
				if(keyRs.next() ) {
					rowid = keyRs.getString(1);
				}
			} catch (Exception e) {
				JLogger.warn(e.toString(), e);
			} finally {
				if (keyRs != null) {
					try { keyRs.close(); } catch (SQLException e) {}
				}
			}
			
			if (clobField.size() > 0) {
				updateClob(sqlId, clobField, data, rowid);
			}
			
			if (blobField.size() > 0) {
				updateBlob(sqlId, blobField, data, rowid );
			}			
			
			return rowid;			
		} catch (SQLException e) {
			if (pstmt != null) {
				String tmpSql2 = ((LoggableStatement)pstmt).getQueryString();
				JLogger.error(new StringBuffer("ERROR SQL[").append(sqlId).append("] : ").append(tmpSql2).toString());
			}
			throw e;
		} catch (Exception e ) {
			JLogger.warn(e.toString(), e);
			throw e;
		} finally {
			if (pstmt != null) {
				try { pstmt.close(); } catch (SQLException e) {}
			}
		}
	} 
	/**
	 * Runs the update DML with the non-LOB fields bound, then rewrites each non-null LOB field of
	 * data. The row is found by the primary-key values in data, not by a returned key. An
	 * SQLException logs the statement's query string and is rethrown; any other exception is
	 * logged and rethrown.
	 */
	public void updateInfo(String sqlId, DataModel data) throws ParseException, SQLException {
		String sql = getDmlQuery(sqlId), tmpSql;		
		PreparedStatement pstmt = null;
		
		try {
			pstmt = new LoggableStatement(conn, sql);
			Object[] lobField = this.setPreparedStatement(pstmt, sqlId, data);
			List clobField = (List) lobField[0];
			List blobField = (List) lobField[1];
			pstmt.executeUpdate();
			tmpSql = ((LoggableStatement)pstmt).getQueryString();
			JLogger.debug(new StringBuffer("Excute SQL : ").append(tmpSql).toString());
			
			// These calls run only after executeUpdate succeeds, and CLOB fields are written
			// before BLOB fields.
			if (clobField.size() > 0) {
				updateClob(sqlId, clobField, data);
			}
			
			if (blobField.size() > 0) {
				updateBlob(sqlId, blobField, data);
			}			
		} catch (SQLException e) {
			if (pstmt != null) {
				String tmpSql2 = ((LoggableStatement)pstmt).getQueryString();
				JLogger.error(new StringBuffer("ERROR SQL[").append(sqlId).append("] : ").append(tmpSql2).toString());
			}
			throw e;
		} catch (Exception e ) {
			JLogger.warn(e.toString(), e);
			throw e;
		} finally {
			if (pstmt != null) {
				try { pstmt.close(); } catch (SQLException e) {}
			}
		}
		
	}
}

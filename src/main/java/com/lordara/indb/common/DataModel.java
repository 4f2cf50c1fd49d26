/*
 * Carries named values to and from SQL calls in a single HashMap, with typed setters and getters
 * over it. Object getters cast the stored value, so a value of another type throws
 * ClassCastException. Numeric getters instead parse its toString, so both a String and a boxed
 * number work. For a missing key, the object getters return null and getInt returns -1, while
 * getFloat, getLong and getDouble throw NullPointerException.
 */
package com.lordara.indb.common;

import com.lordara.indb.util.StringUtil;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * data의 전달을 위한 모델로
 * DB field 종류에 따른 전용의 Get/Set 지원
 */
public class DataModel {

	/**
	 * Holds the same map object given to the constructor or setData and returned by getData, so
	 * changes made through either side are seen by both.
	 */
	protected HashMap mData = new HashMap();
	
	public DataModel() {
		
	}

	public DataModel(HashMap _data) {
		mData = _data;
	}

	public void setString(String _k, String _v) {
		mData.put(_k, _v);
	}

	public String getString(String _k) {
		return (String) mData.get(_k);
	}

	public void setArrayString(String _k, String[] _v) {
		mData.put(_k, _v);
	}

	public String[] getArrayString(String _k) {
		return (String[]) mData.get(_k);
	}
	
	public void setBytes(String _k, byte[] _v) {
		mData.put(_k, _v);
	}
	
	public byte[] getBytes(String _k) {
		return (byte[]) mData.get(_k);
	}

	public void setInteger(String _k, Integer _v) {
		mData.put(_k, _v);
	}

	/**
	 * Parses toString instead of casting, so a stored String "12" or Long 12 both give Integer 12.
	 * A non-numeric value throws NumberFormatException.
	 */
	public Integer getIntger(String _k) {
		if (mData.get(_k) == null)
			return null;
		return new Integer(mData.get(_k).toString());
	}

	public void setInt(String _k, int _v) {
		mData.put(_k, new Integer(_v));
	}

	public int getInt(String _k) {
		// -1 stands for a missing or null-mapped key, so a stored -1 cannot be told apart from
		// absence.
		if (mData.get(_k) == null)
			return -1;
		return Integer.parseInt(mData.get(_k).toString());
	}
	
	public void  setFloat(String _k, Float _v) {
		mData.put(_k, _v);
	}
	
	/**
	 * Accepts any stored value whose toString parses as a float, e.g. the String "1.5" or the Float
	 * 1.5; getLong and getDouble follow the same rule.
	 */
	public float getFloat(String _k) {
		return Float.parseFloat(mData.get(_k).toString());
	}

	public void  setLong(String _k, Long _v) {
		mData.put(_k, _v);
	}
	
	public long getLong(String _k) {
		return Long.parseLong(mData.get(_k).toString());
	}

	
	public void setDouble(String _k, Double _v) {
		mData.put(_k, _v);
	}

	public double getDouble(String _k) {
		return Double.parseDouble(mData.get(_k).toString());
	}

	public void setBigDecimal(String _k, BigDecimal _v) {
		mData.put(_k, _v);
	}

	public BigDecimal getBigDecimal(String _k) {
		return (BigDecimal) mData.get(_k);
	}

	public void setBoolean(String _k, Boolean _v) {
		mData.put(_k, _v);
	}

	public Boolean getBoolean(String _k) {
		return (Boolean) mData.get(_k);
	}

	public void setObject(String _k, Object _v) {
		mData.put(_k, _v);
	}

	public Object getObject(String _k) {
		return mData.get(_k);
	}

	public void setDate(String _k, java.util.Date _v) {
		mData.put(_k, _v);
	}

	public Date getDate(String _k) {
		return (Date) mData.get(_k);
	}

	// 현재 시간을 삽입
	public void setSystemDateTime(String _k) {
		// Stores the time as a String formatted by StringUtil.sdfDt rather than as a Date, so read
		// it with getString; getDate would throw ClassCastException.
		mData.put(_k, StringUtil.sdfDt.format(new java.util.Date()));
	}

	public void setSqlDate(String _k, java.sql.Date _v) {
		mData.put(_k, _v);
	}

	public java.sql.Date getSqlDate(String _k) {

		return (java.sql.Date) mData.get(_k);
	}

	public Timestamp getTimeStamp(String _k) {
		return (Timestamp) mData.get(_k);
	}

	public void setTimeStamp(String _k, java.util.Date _v) {
		// Stored as a Timestamp, so getTimeStamp can read a plain Date back.
		mData.put(_k, (_v == null || _v instanceof Timestamp) ? _v : new Timestamp(_v.getTime()));
	}

	public void setNull(String _k) {
		// Keeps the key mapped to null: the object getters then return null and getInt returns -1.
		mData.put(_k, null);
	}

	public HashMap getData() {
		return mData;
	}

	public void setData(HashMap _data) {
		mData = _data;
	}
	// 확인용 toString
	public String toString() {

		Iterator it = null;
		StringBuffer bufer = new StringBuffer();

		it = mData.keySet().iterator();
		String key = null;

		// Writes one key=value line per entry in HashMap order, which is unspecified. The cast
		// assumes every key is a String.
		while (it.hasNext()) {
			key = (String) it.next();
			bufer.append(key).append("=").append(mData.get(key)).append("\n");
		}

		return bufer.toString();
	}

}

/*
 * Holds parsed query data in static maps keyed by namespace: the tables the namespace uses, each
 * SQL id's array of SQL, field lists and tables, and each select's dynamic condition lists. Adding
 * replaces the whole entry for a namespace. When nothing is stored, the getters return a fresh
 * empty collection and do not keep it.
 */
package com.lordara.indb.dbms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class QueryCache {

	private static HashMap dynamicQuery = new HashMap();
	private static HashMap dmlQuery = new HashMap();
	private static HashMap tables = new HashMap();
	
	/**
	 * Slots of the per-query Object[] built by QueryGenerator; slot 3 holds the table list.
	 */
	static final int QUERY_SQL = 0;
	static final int QUERY_DML_FIELD = 1;
	static final int QUERY_DYNAMIC_FIELD = 2;
	static final int QUERY_TABLE = 3;
	
	/**
	 * Slots of the String[] that describes one isNotNull condition.
	 */
	static final int DYNAMIC_KEY = 0;
	static final int DYNAMIC_PROPERTY = 1;
	static final int DYNAMIC_PREPEND = 2; 
	static final int DYNAMIC_VALUE = 3;
	static final String DYNAMIC_KEYWORD = "@DYNAMIC_"; 
	
	private QueryCache() {
		
	}
	
	public static void addTables(String namespace, List namespaceTables) {
		tables.put(namespace, namespaceTables);
	}
	
	public static void addDynamicQuery(String namespace, HashMap dynamic) {
		dynamicQuery.put(namespace, dynamic);
	}
	
	public static void addDmlQuery(String namespace, HashMap dml) {
		dmlQuery.put(namespace, dml);
	}
	
	public static HashMap getDmlQuery(String namespace) {
		HashMap dml = (HashMap) dmlQuery.get(namespace);
		
		if(dml != null) {
			return dml;
		} else {
			return new HashMap();
		}
	}
	
	public static List getTables(String namespace) {
		List tabs = (List) tables.get(namespace);
		
		if(tabs != null) {
			return tabs;
		} else {
			return new ArrayList();
		}
	}
	
	public static HashMap getDynamicQuery(String namespace) {
		HashMap dynamic = (HashMap) dynamicQuery.get(namespace);
		
		if(dynamic != null) {
			return dynamic;
		} else {
			return new HashMap();
		}
	}
}

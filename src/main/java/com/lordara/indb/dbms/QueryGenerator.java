/*
 * Reads query XML files into QueryCache, where each child of the root element becomes an entry
 * keyed by its id. An entry holds the SQL with #field# markers turned into bind markers, the field
 * names in order, and the tables found after INTO, UPDATE, FROM or JOIN. Building an instance does
 * all the loading: setConfigure stores a path and rebuilds, while getInstance builds only when no
 * instance exists. Nothing clears the static cache, so a reload replaces the namespaces it finds
 * again and keeps all others.
 */
package com.lordara.indb.dbms;

import com.lordara.indb.util.JLogger;
import com.lordara.inibase.logger.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QueryGenerator {
	
	private static QueryGenerator instance;
	private static String configration;
	public static void setConfigure(String path) {
		configration = path;
		
		load();
	}
	
	public static void load() {
		instance = new QueryGenerator();
	}
	
	/* Constructor */
	private QueryGenerator() {

			// A file path reads just that file. A directory passes each direct entry on, and
			// readQueryXml skips subdirectories and names not ending in xml. An IOException ends
			// the whole load, so files after it in the listing are not read.
			try {
				
				JLogger.info("Load : "+configration);
				
				// A path never set is taken as one that does not exist.
				File dir = new File(configration == null ? "" : configration);
				
				if(dir.isFile()) {
					readQueryXml(dir);
				} else if(dir.isDirectory()) {
					File[] files = dir.listFiles();
			
					if(files != null) {
						int sz = files.length;
						for(int i=0; i<sz; i++) {
							readQueryXml(files[i]);
						}				
					}
				} else {
					JLogger.warn("Not exist file or directory : "+configration);
				}
			} catch (JDOMException e) {
				JLogger.error(e.toString(), e);
			} catch (IOException e) {
				JLogger.error(e.toString(), e);
			}
	}
	
	/* Instance 반환 method */
	public static QueryGenerator getInstance() {
		if(instance == null) {
			instance = new QueryGenerator();
		}
		
		return instance;
	}
	
	
	/* XML 파일 읽기 */
	private void readQueryXml(File file) throws JDOMException, IOException {
		
		if(file.isFile()) {
			String state = "fail";
			String tmp = file.getName();
			// Takes the text after the last dot. A name with no dot is compared whole, so a file
			// named just xml also qualifies.
			tmp = tmp.substring(tmp.lastIndexOf(".")+1, tmp.length());
			
			if("xml".equalsIgnoreCase(tmp)) {
				
				SAXBuilder builder = new SAXBuilder();
				/* 외부 엔티티 참조 차단 */
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// A file that does not parse is logged as failed and the next file is read.
				try {
					Document document = builder.build(file);
					
					parseQuery(document);
					
					state = "success";
				} catch (JDOMException e) {
					JLogger.error(e.toString(), e);
				}
			}
			
			JLogger.info("XML \ud30c\uc77c \uc815\ubcf4 - "+file.getAbsolutePath()+" : "+state);
		}
	}
	
	
	private String parseSelectNode(Element node, List dynamic) {
		List subList = node.getChildren();
		int dSz = subList.size();
		
		if(dSz > 0) {
			int dynamicIdx = 0;
			for(int i=0; i<dSz; i++) {
				Element sub = (Element) subList.get(i);
				if("dynamic".equalsIgnoreCase(sub.getName())) {
					List lsAtt = sub.getChildren();
					
					int nSz = lsAtt.size();
					int isNotIdx = 0;
					List isNotNull = new ArrayList();
					
					for(int j=0; j<nSz; j++) {
						Element addPt = (Element) lsAtt.get(j);
						
						if("isNotNull".equalsIgnoreCase(addPt.getName())) {
							String mapKey = new StringBuffer(QueryCache.DYNAMIC_KEYWORD)
														.append(dynamicIdx)
														.append("@").toString();
								
							String[] atts = {
										mapKey, //QueryCache.DYNAMIC_KEY
										addPt.getAttributeValue("property"), //QueryCache.DYNAMIC_PROPERTY
										addPt.getAttributeValue("prepend"), //QueryCache.DYNAMIC_PREPEND
										addPt.getTextTrim()//QueryCache.DYNAMIC_VALUE
									};
							
							JLogger.debug("[Dynamic Query] KEY WORD="+atts[QueryCache.DYNAMIC_KEY]+
											", PROPERTY="+atts[QueryCache.DYNAMIC_PROPERTY]+
											", PREPEND="+atts[QueryCache.DYNAMIC_PREPEND]+
											",VALUE="+	atts[QueryCache.DYNAMIC_VALUE]
										);
							
							isNotNull.add(isNotIdx++, atts);
							
							addPt.setText("#"+atts[QueryCache.DYNAMIC_KEY]+"#");
							
							dynamicIdx++;
						} else {
							JLogger.warn("["+j+"]\uc9c0\uc6d0\ub418\uc9c0 \uc54a\ub294 Element \uc785\ub2c8\ub2e4. "+addPt.getName());
						}
					}
						
					dynamic.add(isNotNull);
				} else {
					// Other children only get a warning; their text still ends up in the returned
					// value.
					JLogger.warn("["+i+"]\uc9c0\uc6d0\ub418\uc9c0 \uc54a\ub294 Element \uc785\ub2c8\ub2e4. "+sub.getName());
				}
			}
		}
		
		
		// getValue joins the text of all descendants and is not trimmed, unlike the getTextTrim
		// used for other elements.
		return node.getValue();
	}
	
	
	/* Qyery 분석 */
	private void parseQuery(Document document) {
		// Every direct child of the root is handled the same way whatever its name, except that a
		// select with children goes through parseSelectNode first. A repeated id overwrites the
		// earlier entry, and a root with no children caches nothing.
		Element root = document.getRootElement();
		
		/* Nemespace 확인 */
		String namespace = root.getAttributeValue("namespace");
		
		JLogger.info("# namespace : "+namespace);
			
		List sqlList = root.getChildren();
		
		if(sqlList != null) {
			
			int sz = sqlList.size();
			
			if(sz > 0) {
				Element node = null;
				String sql = null;
				Object[] separate = null;
				HashMap defalutDml = new HashMap();
				HashMap dynamicDml = new HashMap();
				List namespaceTables = new ArrayList();
				
				for(int i=0; i<sz; i++) {
					node = (Element) sqlList.get(i);
					String nodeName =  node.getName();
					
					String sqlId = node.getAttributeValue("id");
					
					JLogger.debug("# id : "+sqlId);
					
					sql = node.getTextTrim();
					// Slots 0 to 2 come from separateQuery, and slot 3 gets the table list.
					separate = new Object[4];
					
					if("select".equalsIgnoreCase(nodeName)) {
						
						int size = node.getChildren().size();
						
						if(size > 0) {
							List dynamic = new ArrayList();
							
							sql = parseSelectNode(node, dynamic);
							dynamicDml.put(sqlId, dynamic);
						}
					}
					
					separateQuery(sql, separate);
					
					/* Query 에 사용된 Table 정보 뽑아내기 */
					List tableList = separateTable(sql);
					
					separate[QueryCache.QUERY_TABLE] = tableList;
					
					/* namespace 전체 table정보 */
					int tSz = tableList.size();
					
					for(int j=0; j<tSz; j++) {
						if(!namespaceTables.contains(tableList.get(j))) {
							namespaceTables.add(tableList.get(j));
						}
					}
					
					defalutDml.put(sqlId, separate);
					
					JLogger.debug("["+sqlId+"]"+" Table : "+separate[QueryCache.QUERY_TABLE]);
					JLogger.debug("["+sqlId+"]"+" Dml Field : "+separate[QueryCache.QUERY_DML_FIELD]);
					JLogger.debug("["+sqlId+"]"+" Dynamic Field : "+separate[QueryCache.QUERY_DYNAMIC_FIELD]);
					JLogger.debug("["+sqlId+"]"+" Query : "+separate[QueryCache.QUERY_SQL]);
				}
				
				QueryCache.addTables(namespace, namespaceTables);
				QueryCache.addDmlQuery(namespace, defalutDml);
				QueryCache.addDynamicQuery(namespace, dynamicDml);
			}
		}
	}
	
	/**
	 * Replaces each #...# pair with ? and keeps all other text. For "A=#a# AND B=#b#", union
	 * starts as "A=". The first pair adds "?" and " AND B=", and the second adds "?" with nothing
	 * after it, giving "A=? AND B=?". An opening # with no closing one makes substring throw.
	 */
	public String separateDynamicQueryAndField(String sql) {
		
		final String SHARP = "#";
		
		int exist = 0, st = 0, ed = 0;

		String rest = sql, tmp = null, union = null;
		
		exist = rest.indexOf(SHARP);
		
		if(exist > -1) {
			union = rest.substring(0, exist); //#가 나오기 전 문장을 미리 추출
			
			rest = rest.substring(exist, rest.length());
			
			do {
				
				st = rest.indexOf(SHARP);
				
				if(st > -1) {
					
					rest = rest.substring(st+1, rest.length());
					ed = rest.indexOf(SHARP);
					
					rest.substring(0, ed);
					rest = rest.substring(ed+1, rest.length());
					
					// Text up to the next # is appended now, and the next pass starts searching
					// past it, so it is not copied twice.
					int nt = rest.indexOf(SHARP);
					
					if(nt > -1) {
						tmp = rest.substring(0, nt);
						union = new StringBuffer(union).append("?").append(tmp).toString();
					} else {
						union = new StringBuffer(union).append("?").toString();
					}
				}
				
			} while(st > -1);
			
		// Adds what follows the last closing #, which no pass appended.
		union = new StringBuffer(union).append(rest).toString();
			
		return union;
		}
		
		return sql;
	}
	
	/* Query 에서 # 을 기준으로 SQL 과 PARAMETER 를 분리해 내는 method.
	 * (dyanamic query 조건문 필드 제외) */
	public Object[] separateQueryAndField(String sql) {

		final String SHARP = "#";
		
		// Slot 0 holds the SQL, slot 1 the fields bound by position, and slot 2 every field seen,
		// including dynamic keys. All field names are uppercased.
		Object[] query = new Object[3];
		int exist = 0, st = 0, ed = 0;

		String rest = sql, tmp = null, union = null;
		
		exist = rest.indexOf(SHARP);
		
		if(exist > -1) {
			List dynamicField = new ArrayList();
			List dmlField = new ArrayList();
			
			union = rest.substring(0, exist); //#가 나오기 전 문장을 미리 추출
			
			rest = rest.substring(exist, rest.length());
			
			int dynIdx = 0, dmlIdx = 0;
			
			do {
				
				st = rest.indexOf(SHARP);
				
				if(st > -1) {
					
					boolean isClob = false, isBlob = false;
					
					rest = rest.substring(st+1, rest.length());
					ed = rest.indexOf(SHARP);
					String fieldNm = rest.substring(0, ed);
					
					// A :CLOB or :BLOB suffix is stripped, and the marker becomes EMPTY_CLOB() or
					// EMPTY_BLOB() instead of ?, yet the name still joins the DML fields. For
					// example, #body:CLOB# gives EMPTY_CLOB() and BODY.
					if(fieldNm.lastIndexOf(":CLOB") > 0) {
						isClob = true;
						fieldNm = fieldNm.substring(0, fieldNm.lastIndexOf(":CLOB"));
					} else if(fieldNm.lastIndexOf(":BLOB") > 0) {
						isBlob = true;
						fieldNm = fieldNm.substring(0, fieldNm.lastIndexOf(":BLOB"));
					}
					
					rest = rest.substring(ed+1, rest.length());
					
					int nt = rest.indexOf(SHARP);
					
					if(nt > -1) {
						tmp = rest.substring(0, nt);
						
						// A name containing DYNAMIC_ (the keyword without its @) is a key written
						// by parseSelectNode. It stays in the SQL as the text @DYNAMIC_n@ and is
						// not bound.
						if(fieldNm.indexOf(QueryCache.DYNAMIC_KEYWORD.substring(1)) > -1) {
							union = new StringBuffer(union).append(fieldNm).append(tmp).toString();	
						} else {
							if(isClob) {
								union = new StringBuffer(union).append("EMPTY_CLOB()").append(tmp).toString();
							} else if(isBlob) {
								union = new StringBuffer(union).append("EMPTY_BLOB()").append(tmp).toString();
							} else {
								union = new StringBuffer(union).append("?").append(tmp).toString();
							}
							dmlField.add(dmlIdx++, fieldNm.toUpperCase());	
						}
							
					} else {
						
						if(fieldNm.indexOf(QueryCache.DYNAMIC_KEYWORD.substring(1)) > -1) {	
							union = new StringBuffer(union).append(fieldNm).toString();
						} else {
							if(isClob) {
								union = new StringBuffer(union).append("EMPTY_CLOB()").toString();
							} else if(isBlob) {
								union = new StringBuffer(union).append("EMPTY_BLOB()").toString();
							} else {
								union = new StringBuffer(union).append("?").toString();
							}
							dmlField.add(dmlIdx++, fieldNm.toUpperCase());
						}
					}
					
					// Every marker, dynamic or not, is listed here in the order it appears.
					dynamicField.add(dynIdx++, fieldNm.toUpperCase());

				}
				
			} while(st > -1);
			
		union = new StringBuffer(union).append(rest).toString();
		
		/* Query */
		query[QueryCache.QUERY_SQL] = union;
		/* DMl Field */
		query[QueryCache.QUERY_DML_FIELD] = dmlField;
		/* Dynamic Query에서 사용된 Field 정보 */
		query[QueryCache.QUERY_DYNAMIC_FIELD] = dynamicField;
		
		} else {
			query[QueryCache.QUERY_SQL] = sql;
			query[QueryCache.QUERY_DML_FIELD] = new ArrayList();
			query[QueryCache.QUERY_DYNAMIC_FIELD] = new ArrayList();
		}
		
		
		JLogger.debug("Excute query : " + query[QueryCache.QUERY_SQL]);
		JLogger.debug("Excute dml Field : " + query[QueryCache.QUERY_DML_FIELD]);
		JLogger.debug("Excute dynamic Field : " + query[QueryCache.QUERY_DYNAMIC_FIELD]);
		
		return query;
	}
	
	/* Query 에서 # 을 기준으로 SQL 과 PARAMETER 를 분리해 내는 method.
	 * (dyanamic query 조건문 필드 포함) */
	public void separateQuery(String sql, Object[] separate) {
		
		// Copies slots 0 to 2 into the caller's array and leaves its slot 3 for the table list.
		Object[] tmp = separateQueryAndField(sql);
		separate[QueryCache.QUERY_SQL] = tmp[QueryCache.QUERY_SQL]; //Query
		separate[QueryCache.QUERY_DML_FIELD] = tmp[QueryCache.QUERY_DML_FIELD]; //DML Query 에서 사용된 Field 정보
		separate[QueryCache.QUERY_DYNAMIC_FIELD] = tmp[QueryCache.QUERY_DYNAMIC_FIELD]; //Dynamic Query 에서 사용된 Field 정보
	}
	
	/* Query 에서 table 명 분리하기 */
	private List separateTable(String sql) {
		// The first of INSERT, UPDATE and DELETE found anywhere in the uppercased text picks the
		// branch, tried in that order. Any other text is read as a select, taking tables after
		// JOIN and then after FROM. The uppercased copy is searched while names are cut from the
		// original text.
		String upper = sql.toUpperCase();
		List tableList = null;
		
		if(upper.indexOf("INSERT") > -1) {
			
			String searchKey = "INTO";
			tableList = searchTableInInQuery(sql, upper, searchKey);
		} else if(upper.indexOf("UPDATE") > -1) {
			String searchKey = "UPDATE";
			
			// The leading space lets an UPDATE at position 0 pass the whole-word check, which
			// reads the character before the keyword. Without it, the cut one character before
			// would throw.
			sql = new StringBuffer(String.valueOf(' ')).append(sql).toString();
			upper = new StringBuffer(String.valueOf(' ')).append(upper).toString();
			
			tableList = searchTableInInQuery(sql, upper, searchKey);
		} else if(upper.indexOf("DELETE") > -1) {
			String searchKey = "FROM";
			
			tableList = searchTableInInQuery(sql, upper, searchKey);
		} else {
			String searchKey = "JOIN";
			
			tableList = searchTableInInQuery(sql, upper, searchKey);
			
			searchKey = "FROM";
			
			tableList = searchTableInSelectQuery(sql, upper, searchKey, tableList);
		} 
		
		return tableList;
	}
	
	/**
	 * Adds the names after each whole-word keyword to the list it is given. Text after the keyword
	 * that starts with ( is a subquery and is skipped. When a WHERE follows, the text before it is
	 * split on commas, so FROM A a, B b WHERE x=1 adds A and B; with no WHERE only the first name
	 * is taken.
	 */
	private List searchTableInSelectQuery(String sql, String upper, String searchKey, List tableList) {
		int keyLength = searchKey.length() + 1;
		String table = null;
		
		int st = -1;
		
		do {
			
			st = upper.indexOf(searchKey);
			
			if(st > -1) {
				boolean chk = false;
				sql = sql.substring(st-1, sql.length());
				upper = upper.substring(st-1, upper.length());
				
				if(isWholeWord(sql)) {
					chk = true;
				}
				
				sql = sql.substring(keyLength, sql.length());
				upper = upper.substring(keyLength, upper.length());
				
				if(sql.trim().indexOf("(") == -1 || sql.trim().indexOf("(") > 0) {
					
					if(chk && isWholeWord(sql)) {
						
						table = separateTableName(sql);
						
						if(table != null && !tableList.contains(table)) {
							
							
							int wh = upper.indexOf("WHERE");
							
							if(wh > 0) {
								
								String[] tabs = sql.substring(0, wh).split(",");
								
								for(int i=0; i<tabs.length; i++) {
									
									table = separateTableName(tabs[i]);
									if(table != null && !tableList.contains(table.toUpperCase())) {
										tableList.add(table.toUpperCase());
									}
								}
							} else {
								if(table != null && !tableList.contains(table.toUpperCase())) {
									tableList.add(table.toUpperCase());
								}
							}
						}
					}
				}
			}
			
		} while(st > -1);
		
		return tableList;
	}
	
	/**
	 * For each occurrence of the keyword, both strings are cut to one character before it, so
	 * isWholeWord sees the preceding character, and then cut past it, so it sees the following
	 * one. With " UPDATE EMP SET X=1", the cuts leave " EMP SET X=1" and EMP is added. A keyword
	 * at position 0, or a whole-word keyword at the very end, makes a cut or charAt throw.
	 */
	private List searchTableInInQuery(String sql, String upper, String searchKey) {
		List tableList = new ArrayList();
		int keyLength = searchKey.length() + 1;
		String table = null;
		
		int st = -1;
		
		do {
			
			st = upper.indexOf(searchKey);
			
			if(st > -1) {
				boolean chk = false;
				sql = sql.substring(st-1, sql.length());
				upper = upper.substring(st-1, upper.length());
				
				if(isWholeWord(sql)) {
					chk = true;
				}
				
				sql = sql.substring(keyLength, sql.length());
				upper = upper.substring(keyLength, upper.length());
				
					if(chk && isWholeWord(sql)) {
						
						table = separateTableName(sql);
						if(table != null && !tableList.contains(table.toUpperCase())) {
							tableList.add(table.toUpperCase());
						}
					}
				}
		} while(st > -1);
		
		return tableList;
	}
	
	
	/**
	 * True only when the first character is a space, tab, CR or LF; an empty string throws.
	 */
	private boolean isWholeWord(String rest) {
		
		char tmp = rest.charAt(0);
		
		if(tmp != ' ' && 
			tmp != '\t' && 
			tmp != '\r' &&
			tmp != '\n') {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Takes the first whitespace-separated token and keeps only ASCII letters, hyphen and
	 * underscore, so APP.ORDER2, gives APPORDER. Returns null when nothing is kept, as for a lone
	 * (.
	 */
	private String separateTableName(String rest) {
		
		StringBuffer buf = new StringBuffer();
		char[] tmp = rest.trim().toCharArray();

		int sz = tmp.length;
		for(int i=0; i<sz; i++) {
			
			if(tmp[i] == ' ' || 
				tmp[i] == '\t' ||
				tmp[i] == '\r' ||
				tmp[i] == '\n') { 
				break;
			} else {
				if((tmp[i] > '@' && tmp[i] < '[') ||
					(tmp[i] > '`' && tmp[i] < '{') ||
					tmp[i] == '-' || tmp[i]=='_') {
						buf.append(tmp[i]);
				}
			}
		}
		
		if(buf.toString().trim().length() < 1) {
			return null;
		}
		
		return buf.toString();
	}
	
	/**
	 * These getters read the static QueryCache, so every instance returns the same data.
	 */
	public HashMap getDmlQuery(String namespace) {
		return QueryCache.getDmlQuery(namespace);
	}
	
	public List getTables(String namespace) {
		return QueryCache.getTables(namespace);
	}
	
	public HashMap getDynamicQuery(String namespace) {
		return QueryCache.getDynamicQuery(namespace);
	}
	
	public static void main(String[] args) {
		
		// Takes the path from the first argument, but getInstance loads only if no instance exists
		// yet.
		JLogger.setLogger(new Logger(QueryGenerator.class.getName()));
		configration = args[0];
		getInstance();
	}

}

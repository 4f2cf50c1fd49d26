/*
 * Builds one DBCP pool per alias from a properties file, registers each with the PoolingDriver,
 * and hands out connections through DriverManager with the jdbc:apache:commons:dbcp: prefix.
 * setConfigure must name the file before the first getConnection or initDrivers call.
 * getConnection loads the pools on first use through initDrivers. The first connection handed out
 * also records the database product name from its metadata, which getDbmsName exposes so DAOs can
 * pick a SQL dialect. All state is static and shared across the process.
 */
package com.lordara.indb.dbms;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.DataSourceConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDriver;
import org.apache.commons.pool.impl.GenericObjectPool;
import com.lordara.indb.util.JLogger;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * DBCP를 사용한 Connection Pool을 관리하는 클래스 DBPoolManager 설정 파일의 경로를 설정 별칭에 대한
 * 커넥션을 리턴 설정 파일은 작성이 잘못됐을 경우 Exception Handling
 */

public class DBPoolManager {

	/**
	 * Stays null until setConfigure is called. With a null path, FileInputStream throws, and
	 * initDrivers reports it as a missing file.
	 */
	private static String configration;
	/**
	 * Set once loading succeeds; it is only used as a loaded flag.
	 */
	private static DBPoolManager instance = null;
	/**
	 * Alias that BaseBizNTx asks for. It must match a key prefix in the file, as in DBMS.driver.
	 */
	public static String OPERATION_DB = "DBMS";
	private static boolean loadChk = false; // 처음 1회 메타데이터 적재 확인 플래그
	private static String dbmsName = null; // dbms type 구분을 위해 사용

	public DBPoolManager() {
		super();
	}

	private static void initializeMeta(DatabaseMetaData meta) {
		try {
			dbmsName = meta.getDatabaseProductName();
			JLogger.info(new StringBuffer("# Database Product Name = ")
					.append(dbmsName).toString());
			JLogger.info(new StringBuffer("# Database Product Version = ")
					.append(meta.getDatabaseProductVersion()).toString());
			JLogger.info(new StringBuffer("# Driver Name = ").append(
					meta.getDriverName()).toString());
			JLogger.info(new StringBuffer("# Driver Version = ").append(
					meta.getDriverVersion()).toString());
			// Set only after every metadata read succeeds, so after a SQLException the next
			// getConnection reads the metadata again.
			loadChk = true;
		} catch (SQLException e) {
			JLogger.error("DBPool 생성 중 오류", e);
		}
	}

	public static String getDbmsName() {
		return dbmsName;
	}

	/**
	 * Only matters before loading succeeds; later changes are ignored because instance is already
	 * set.
	 */
	public static void setConfigure(String path) {
		configration = path;
	}

	public static Connection getConnection(String alias) throws Exception {
		// This unlocked check skips the class lock once loaded. initDrivers checks again under the
		// lock, so racing first callers read the file only once.
		if (instance == null) {
			if (!initDrivers()) {
				return null;
			}
		}
		Connection conn = DriverManager.getConnection(new StringBuffer(
				"jdbc:apache:commons:dbcp:").append(alias).toString());
		// dbmsName comes from whichever alias is connected first, and is shared for all aliases.
		if (!loadChk) {
			initializeMeta(conn.getMetaData());
		}
		return conn;
	}

	public static synchronized boolean initDrivers() throws Exception {
		if (instance == null) {
			DBPoolManager manager = new DBPoolManager();
			Properties properties = new Properties();
			FileInputStream fis = null;
			try {
				// Any failure here, such as an unreadable file or an alias missing a required
				// number, leaves instance null. The next call then tries the whole load again.
				fis = new FileInputStream(configration);
				properties.load(new BufferedInputStream(fis));
				manager.loadDrivers(properties);
			} catch (Exception e) {
				JLogger.error("configration file is " + configration);
				JLogger.error("'database.properties' file is needed..", e);
				throw new Exception("'database.properties' file is needed..");
			} finally {
				if (fis != null) try { fis.close(); } catch (Exception ignore) {}
			}
			instance = manager;
		}
		return true;
	}

	/* 설정 파일은 dbcp의 설정 파일 등록 */
	private void loadDrivers(Properties properties) {
		String sAlias = null;
		String sDriverName = null;
		String sUrl = null;
		String sUserId = null;
		String sPwd = null;
		// Each alias overwrites every one of these before use, so the real defaults are the second
		// arguments to getProperty below.
		int iMaxActive = 20;
		int iMaxIdle = 10;
		int iMaxWait = 0;
		boolean bAutoCommit = true;
		boolean bReadOnly = false;
		boolean bLogAbandoned = false;
		boolean bRemoveAbandoned = false;
		int iRemoveAbandonedTimeout = 300;
		String sValidationQuery = null;
		int iValidationQueryTimeout = -1;
		boolean bTestOnBorrow = true;
		boolean bTestOnReturn = true;
		boolean bTestWhileIdle = true;
		long lTimeBetweenEvictionRunsMillis = 1000 * 60;
		int iMinIdle = 5;
		int iNumTestsPerEvictionRun = 3;
		Enumeration enu = properties.propertyNames();
		String tmp = null;
		while (enu.hasMoreElements()) {
			tmp = (String) enu.nextElement();
			// Aliases are found through their .driver key: a.b.driver gives alias a.b, whose
			// settings are then read from a.b.url, a.b.user and so on.
			if (!tmp.endsWith(".driver")) {
				continue;
			}
			sAlias = tmp.substring(0, tmp.lastIndexOf("."));
			sDriverName = properties.getProperty(new StringBuffer(sAlias)
					.append(".driver").toString());
			sUrl = properties.getProperty(new StringBuffer(sAlias).append(
					".url").toString());
			sUserId = properties.getProperty(new StringBuffer(sAlias).append(
					".user").toString());
			sPwd = properties.getProperty(new StringBuffer(sAlias).append(
					".password").toString());
			// maxActive, maxIdle, maxWait, defaultAutoCommit and defaultReadOnly have no default.
			// If one is missing, parseInt or equals throws, and loading stops for every alias not
			// yet handled.
			iMaxActive = Integer.parseInt(properties.getProperty(new StringBuffer(
					sAlias).append(".maxActive").toString()));
			iMaxIdle = Integer.parseInt(properties.getProperty(new StringBuffer(
					sAlias).append(".maxIdle").toString()));
			iMaxWait = Integer.parseInt(properties.getProperty(new StringBuffer(
					sAlias).append(".maxWait").toString()));
			bAutoCommit = (properties.getProperty(new StringBuffer(sAlias)
					.append(".defaultAutoCommit").toString())).equals("true");
			bReadOnly = (properties.getProperty(new StringBuffer(sAlias)
					.append(".defaultReadOnly").toString())).equals("true");
			bLogAbandoned = (properties.getProperty(new StringBuffer(sAlias)
					.append(".logAbandoned").toString(), "false")).equals("true");
			bRemoveAbandoned = (properties.getProperty(new StringBuffer(sAlias)
					.append(".removeAbandoned").toString(), "false")).equals("true");
			// Without the key, the timeout is 3000.
			iRemoveAbandonedTimeout = Integer.parseInt(properties
					.getProperty(new StringBuffer(sAlias).append(
							".removeAbandonedTimeout").toString(), "3000"));
			sValidationQuery = properties.getProperty(new StringBuffer(sAlias)
					.append(".validationQuery").toString(), null);
			iValidationQueryTimeout = Integer.parseInt(properties
					.getProperty(new StringBuffer(sAlias).append(
							".validationQueryTimeout").toString(), "-1"));
			bTestOnBorrow = (properties.getProperty(new StringBuffer(sAlias)
					.append(".testOnBorrow").toString(), "true"))
					.equals("true");
			bTestOnReturn = (properties.getProperty(new StringBuffer(sAlias)
					.append(".testOnReturn").toString(), "true"))
					.equals("true");
			bTestWhileIdle = (properties.getProperty(new StringBuffer(sAlias)
					.append(".testWhileIdle").toString(), "true"))
					.equals("true");
			iMinIdle = Integer.parseInt(properties.getProperty(new StringBuffer(
					sAlias).append(".minIdle").toString(), "2"));
			// Read as an int and widened to long; the default is 2.
			lTimeBetweenEvictionRunsMillis = Integer.parseInt(properties
					.getProperty(new StringBuffer(sAlias).append(
							".timeBetweenEvictionRunsMillis").toString(), "2"));
			iNumTestsPerEvictionRun = Integer.parseInt(properties
					.getProperty(new StringBuffer(sAlias).append(
							".numTestsPerEvictionRun").toString(), "3"));

			// An alias without a url is logged and skipped, and the loop goes on to the next
			// alias.
			if (sUrl == null) {
				JLogger.error(new StringBuffer("No URL specified for ").append(
						sAlias).toString());
			} else {
				try {
					// This data source holds all of the settings and is the connection source that
					// createPools wraps.
					BasicDataSource bds = new BasicDataSource();
					bds.setDriverClassName(sDriverName);
					bds.setUrl(sUrl);
					bds.setUsername(sUserId);
					bds.setPassword(sPwd);
					bds.setMaxActive(iMaxActive);
					bds.setMaxIdle(iMaxIdle);
					bds.setMaxWait(iMaxWait);
					bds.setDefaultAutoCommit(bAutoCommit);
					bds.setDefaultReadOnly(bReadOnly);
					bds.setLogAbandoned(bLogAbandoned);
					bds.setRemoveAbandoned(bRemoveAbandoned);
					bds.setRemoveAbandonedTimeout(iRemoveAbandonedTimeout);
					bds.setValidationQuery(sValidationQuery);
					bds.setValidationQueryTimeout(iValidationQueryTimeout);
					bds.setTestOnBorrow(bTestOnBorrow);
					bds.setTestOnReturn(bTestOnReturn);
					bds.setTestWhileIdle(bTestWhileIdle);
					bds.setMinIdle(iMinIdle);
					bds.setTimeBetweenEvictionRunsMillis(lTimeBetweenEvictionRunsMillis);
					bds.setNumTestsPerEvictionRun(iNumTestsPerEvictionRun);
					createPools(sAlias, bds);
					JLogger.info(new StringBuffer("Initialized pool : ").append(
							sAlias).toString());
				} catch (Exception e) {
					JLogger.error(new StringBuffer(
							"Can't initialize pool : ").append(sAlias)
							.toString(), e);
				}
			}
		}
	}

	private void createPools(String alias, BasicDataSource bds) throws Exception {
		GenericObjectPool pool;
		try {
			// Only maxActive, maxIdle and maxWait are copied onto this outer pool. The validation
			// and eviction settings stay on the BasicDataSource it draws from.
			pool = new GenericObjectPool(null);
			pool.setMaxActive(bds.getMaxActive());
			pool.setMaxIdle(bds.getMaxIdle());
			pool.setMaxWait(bds.getMaxWait());
			DataSourceConnectionFactory factory = new DataSourceConnectionFactory(
					bds);
			try {
				// Built for its side effect of installing itself as the pool's object factory,
				// which is why the instance is only logged. If it throws, the error is logged and
				// the pool is still registered below.
				PoolableConnectionFactory poolable = new PoolableConnectionFactory(
						factory, pool, null, null, bds.getDefaultReadOnly(),
						bds.getDefaultAutoCommit());

				JLogger.info(new StringBuffer("Pool : ").append(
						poolable.getClass().getName()).toString());
			} catch (Exception e) {
				JLogger.error("Can't create pool", e);
			}
		} catch (Exception ex) {
			throw ex;
		}
		// Registers the pool under its alias, which is how the jdbc:apache:commons:dbcp:alias URL
		// in getConnection finds it.
		PoolingDriver driver = new PoolingDriver();
		driver.registerPool(alias, pool);
	}
}

/*
 * Runs a full sequence on TB_MEMBER through MemberDao: create the table, insert three members,
 * count them, read one, update it, list with and without a filter, delete it and count again,
 * printing each result. main sets the logger, pool and SQL map configuration before building the
 * MemberBiz, whose connection run uses, and closes it in finally whether run succeeds or throws.
 */
package com.lordara.indb.example;

import com.lordara.indb.common.BaseBizNTx;
import com.lordara.indb.common.DataModel;
import com.lordara.indb.dbms.DBPoolManager;
import com.lordara.indb.dbms.QueryGenerator;
import com.lordara.indb.util.JLogger;
import com.lordara.inibase.logger.Logger;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * README example: a caller of the library on an H2 database, which stands for the DBMS a user
 * configures in database.properties.
 */
public class MemberBiz extends BaseBizNTx {

	/* MetaDataCache reads the columns once, when the first DAO is made, so the table comes first */
	public static void createTable(Connection conn) throws SQLException {
		Statement stmt = conn.createStatement();
		stmt.execute("CREATE TABLE TB_MEMBER (ID INTEGER PRIMARY KEY, NAME VARCHAR(40),"
				+ " AGE INTEGER, POINT BIGINT, REG_DT TIMESTAMP)");
		stmt.close();
	}

	public void run() throws Exception {
		createTable(conn);
		MemberDao dao = new MemberDao(conn);

		String[] names = { "Kim", "Lee", "Park" };
		for (int i = 0; i < names.length; i++) {
			DataModel member = new DataModel();
			// Members 1 to 3 get ages 20, 30 and 40 and points 100, 200 and 300.
			member.setInt("ID", i + 1);
			member.setString("NAME", names[i]);
			member.setInt("AGE", 20 + i * 10);
			member.setLong("POINT", new Long(100 * (i + 1)));
			// REG_DT is set to the current time as text.
			member.setSystemDateTime("REG_DT");
			dao.insertInfo("insertMember", member);
		}
		System.out.println("count : " + dao.selectRecordSize("countMember", null));

		DataModel key = new DataModel();
		// The same key is used later to delete member 2.
		key.setInt("ID", 2);
		System.out.println("member 2 :\n" + dao.selectInfo("selectMember", key));

		DataModel change = new DataModel();
		change.setInt("ID", 2);
		change.setString("NAME", "Choi");
		change.setInt("AGE", 45);
		dao.updateInfo("updateMember", change);

		DataModel filter = new DataModel();
		// After the update member 2 is 45, so this filter returns members 2 and 3.
		filter.setInt("AGE", 40);
		System.out.println("AGE >= 40 : " + dao.selectList("selectMemberList", filter));
		// An empty model and the overload without one both return every member.
		System.out.println("all : " + dao.selectList("selectMemberList", new DataModel()));
		System.out.println("all : " + dao.selectList("selectMemberList"));

		dao.deleteInfo("deleteMember", key);
		// After the delete the count is 2.
		System.out.println("count : " + dao.selectRecordSize("countMember", null));
	}

	public static void main(String[] args) throws Exception {
		JLogger.setLogger(new Logger("indb"));
		DBPoolManager.setConfigure("src/test/resources/database.properties");
		QueryGenerator.setConfigure("src/test/resources/sqlmap");

		MemberBiz biz = new MemberBiz();
		try {
			biz.run();
		} finally {
			biz.close();
		}
	}
}

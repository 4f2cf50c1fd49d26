package com.lordara.indb.example;

import com.lordara.indb.common.BaseDao;

import java.sql.Connection;

/**
 * DAO of the README example: runs the SQL of the "member" namespace (sqlmap/member.xml).
 */
public class MemberDao extends BaseDao {

	public MemberDao(Connection conn) {
		// "member" is the namespace that statement ids are looked up in.
		super(conn, "member");
	}
}

package com.lordara.indb.dbms;

import com.lordara.indb.common.DataModel;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.List;

/**
 * Operations keyed by a dmlId whose SQL and field mapping were loaded under the namespace given to
 * the implementation.
 */
public interface DbmsExcuteIfs{
	    
    public DataModel selectInfo(String dmlId, DataModel data) throws ParseException, SQLException;
    
    public int selectRecordSize(String dmlId, DataModel data) throws ParseException, SQLException;
    
    public List selectList(String dmlId, DataModel data) throws ParseException, SQLException;
        
    /**
     * The result may be null; DbmsDefault always returns null.
     */
    public String insertInfo(String dmlId, DataModel data) throws ParseException, SQLException;   
    
    public void updateInfo(String dmlId, DataModel data) throws ParseException, SQLException;
    
    public void deleteInfo(String dmlId, DataModel data) throws ParseException, SQLException;
}

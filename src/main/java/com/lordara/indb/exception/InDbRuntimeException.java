/*
 * Unchecked counterpart of InDbException with the same fields and report format: an error code,
 * optional message and optional DataModel, rendered by toStringShort as a header from the static
 * product settings, a dump of the data entries and the message, with toString appending the
 * cause's message. Its static product name, short name and version belong to this class alone and
 * are set through its own init methods before reports are rendered; unset values print as null.
 */
package com.lordara.indb.exception;

import com.lordara.indb.common.DataModel;

import java.util.Iterator;

public class InDbRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 2012047663814848244L;
    /**
     * Shared by every instance and read at render time, so reassigning it through initProductName
     * also changes reports of exceptions already created.
     */
    private static String productName;
    private static String productShortName;
    private static String productVersion;
    private int errorCode;
    private String errorMsg;
    private DataModel mData;

    public InDbRuntimeException(Exception e, int errorCode) {
        super(e);
        this.errorCode = errorCode;
    }

    public InDbRuntimeException(Exception e, int errorCode, DataModel data) {
        super(e);
        this.errorCode = errorCode;
        this.mData = data;
    }

    public InDbRuntimeException(Exception e, int errorCode, String errorMsg) {
        super(e);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public InDbRuntimeException(Exception e, int errorCode, String errorMsg, DataModel data) {
        super(e);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.mData = data;
    }

    
    public int getErrorCode(){
        return this.errorCode;
    }
    
    public String getErrorMessage(){
        return this.errorMsg;
    }
    
    private String getIniSafeData() {
        StringBuffer buf = new StringBuffer();
        
        // Each key must be a String or the cast throws ClassCastException; output lines look like
        // {key}=value.
        Iterator iterator = mData.getData().keySet().iterator();
        while(iterator.hasNext()){
            String key = (String) iterator.next();
            buf.append("{").append(key).append("}=");
            buf.append(mData.getData().get(key)).append("\n");
        }
        
        return buf.toString();
    }

    private String expressErrorCode() {
        
        // Product Name
        String code = "INI";
        // Prefix order: short name, else productName with its first three characters removed (it
        // needs at least three), else INI.
        if (productShortName==null) {
            if (productName != null) {
                code = productName.substring(3);
            }
        }
        else{
            code = productShortName;
        }

        // Add padding zero
        int len = String.valueOf(errorCode).length();
        String tmp = "";
        // Zero count is 5 minus the digit count, so error 7 gives INI_00007 and 123456 gets no
        // padding at all.
        for (int i=0;i<5-len;i++) {
            tmp = new StringBuffer(tmp).append("0").toString();
        }

        code = new StringBuffer(code).append("_").append(tmp).append(errorCode).toString();

        // Output ex) INI_00001 (no product name set, error 1)
        return code;
    }
    
    public String toStringShort() {

        StringBuffer msg = new StringBuffer();
        msg.append("#").append(productName).append(" v").append(productVersion);
        msg.append(" [").append(expressErrorCode()).append("] ").append("\n");

        // The data block and the message line are each optional and appear only when set by the
        // constructor used.
        if(mData != null){
            msg.append("=======================================\n");
            msg.append("@INISAFE DATA\n");
            msg.append(getIniSafeData());
            msg.append("=======================================\n");
        }

        if(this.errorMsg != null){
            msg.append("#Error Message : ").append(errorMsg).append("\n");
        }

        return msg.toString();
    }

    public String toString(){
        StringBuffer msg = new StringBuffer();
        msg.append(toStringShort());
        msg.append(super.getMessage());

        return msg.toString();        
    }
    
    public static void initProductName(String product) {
        InDbRuntimeException.productName = product;
    }

    public static void initProductShortName(String shortName) {
        InDbRuntimeException.productShortName = shortName;
    }

    public static void initProductVersion(String version) {
        InDbRuntimeException.productVersion = version;
    }
}

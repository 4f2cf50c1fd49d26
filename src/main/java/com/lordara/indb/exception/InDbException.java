/*
 * Checked exception carrying an error code, an optional message and an optional DataModel,
 * rendered as a text report. Product name, short name and version are static, shared by every
 * instance and set through the init methods, which should run before any report is built.
 * toStringShort combines them with expressErrorCode, the getIniSafeData dump and the message;
 * toString adds the cause's message.
 */
package com.lordara.indb.exception;

import com.lordara.indb.common.DataModel;

import java.util.Iterator;

public class InDbException extends Exception {

    private static final long serialVersionUID = 2012047663814848244L;
    /**
     * Static and distinct from InDbRuntimeException's fields of the same name, so each class is
     * initialized separately.
     */
    private static String productName;
    private static String productShortName;
    private static String productVersion;
    private int errorCode;
    private String errorMsg;
    private DataModel mData;

    public InDbException(Exception e, int errorCode) {
        super(e);
        this.errorCode = errorCode;
    }

    public InDbException(Exception e, int errorCode, DataModel data) {
        super(e);
        this.errorCode = errorCode;
        this.mData = data;
    }
    

    public InDbException(Exception e, int errorCode, String errorMsg) {
        super(e);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public InDbException(Exception e, int errorCode, String errorMsg, DataModel data) {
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
    
    /**
     * Writes each entry as {key}=value plus a newline, in key-set order; keys are cast to String.
     * Reached only when mData is non-null.
     */
    private String getIniSafeData() {
        StringBuffer buf = new StringBuffer();
        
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
        // Short name wins; otherwise productName minus its first three characters is used, which
        // throws StringIndexOutOfBoundsException for names shorter than three; with neither set,
        // INI stays.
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
        // Pads to five digits: code 42 has length 2, so three zeros give INI_00042; a negative
        // code counts its minus sign, so -5 gives INI_000-5.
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
        // The cause-only super constructor makes this the cause's toString, appended as the text
        // null when the cause was null.
        msg.append(super.getMessage());

        return msg.toString();        
    }
    
    public static void initProductName(String product) {
        InDbException.productName = product;
    }

    public static void initProductShortName(String shortName) {
        InDbException.productShortName = shortName;
    }

    public static void initProductVersion(String version) {
        InDbException.productVersion = version;
    }
}

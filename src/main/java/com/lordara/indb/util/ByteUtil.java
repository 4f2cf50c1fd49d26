/*
 * Static helpers over bytes: an XOR of two arrays of any lengths, and two parsers that pull ASCII
 * digits out of text, one into an int and one into a version number with four digits per
 * dot-separated part.
 */
package com.lordara.indb.util;

public class ByteUtil {

    public static byte[] XOR(byte[] key, byte[] security) {

        int oSz = key.length;
        int tSz = security.length;

        // Result takes the longer length; overlapping bytes are XORed and the longer array's tail
        // is copied as is, so XOR of "1" and "3210" yields 4 bytes.
        int max = oSz > tSz ? oSz : tSz;
        byte[] result = new byte[max];

        for (int i = 0; i < max; i++) {
            if (i < oSz && i < tSz) {
                result[i] = (byte) (key[i] ^ security[i]);
            } else if (i < oSz) {
                result[i] = key[i];
            } else if (i < tSz) {
                result[i] = security[i];
            }
        }

        return result;
    }


    /**
     * Extract number from string.
     */
    public static int extractNumber(String content){
        if(!StringUtil.isNullEmpty(content)){
            String num = "";
            byte[] tmp = content.getBytes();

            int sz = tmp.length;
            for(int i=0;i<sz;i++){
                // Keeps only bytes 0x30 to 0x39, the ASCII digits, so "v1.2.3" becomes 123; a
                // minus sign is never kept, so -1 for no digits cannot collide with a result,
                // though a digit run past int range throws NumberFormatException.
                if(tmp[i] > 0x2F && tmp[i] < 0x3A){
                    num = new StringBuffer(num).append((char)tmp[i]).toString();
                }
            }

            if(!StringUtil.isNullEmpty(num)){
                return Integer.parseInt(num);
            }
            else{
                return -1;
            }
        }
        else{
            return -1;
        }
    }


    /**
     * Extract version number from string; each dot-separated part is
     * reduced to its digits and zero-padded to 4 places.
     */
    public static long extractVersionNumber(String content){
        if(!StringUtil.isNullEmpty(content)){
            try {
                String ver = "";
                String[] div = content.split("[.]");
                int dSz = div.length;
                for(int j=0;j<dSz;j++){
                    String tmp = div[j];
                    String num = "";
                    byte[] ch = tmp.getBytes();

                    int sz = ch.length;
                    for(int i=0;i<sz;i++){
                        if(ch[i] > 0x2F && ch[i] < 0x3A){
                            num = new StringBuffer(num).append((char)ch[i]).toString();
                        }
                    }


                    int len = num.length();
                    // Each part is zero-padded to four digits, so "1.2.10" gives 000100020010,
                    // parsed to 100020010; parts longer than four digits are kept whole.
                    for(int i=0;i<4-len;i++){
                        num = new StringBuffer("0").append(num).toString();
                    }

                    ver = new StringBuffer(ver).append(num).toString();
                }

                return Long.parseLong(ver);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(content);
                return -1;
            }

        }
        else{
            return -1;
        }
    }


    public static void main(String[] args) {

        String a = "1";
        String b = "3210";

        byte[] sum = ByteUtil.XOR(a.getBytes(), b.getBytes());
        System.out.println(sum.length);
    }
}

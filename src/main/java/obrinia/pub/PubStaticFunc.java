/*
 * Static helpers for strings and messages. split mimics .NET splitting by keeping the trailing
 * empty strings that String.split drops, using getTimes to count separators. DESEncrypt encrypts
 * with DES in CBC mode and turns the bytes into uppercase hex through byteToString and findHex.
 * The rest pull one column out of row maps, format the current time, escape quotes for SQL text
 * and test phone numbers with a regex.
 */
package obrinia.pub;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PubStaticFunc {
	public static String psSplitOne = "@";	//用于分隔短信里面的主调帐号、被叫帐号
	public static String psSplitTwo = "@@";	//用于分隔短信里面的主调帐号、被叫帐号
	public static String psSplitThree = "#";	//用于分隔账号与个人直拨之间
	
	public static String psNWVer = "AD01";	//表示目前IP电话所用的网络协议版本号。
	
	/**
	 * Key and IV are fixed, so equal messages always encrypt to equal text; DESKeySpec reads the
	 * first 8 key bytes and DES in CBC mode needs an 8-byte IV.
	 */
	private static byte[] DESkey = new String("CHANGEME").getBytes();//设置密钥
	private static byte[] DESIV = new String("CHANGEME").getBytes();//设置向量
	    
    /**
     * 分割字符串，相当于.net下使用s.split(string,int,StringSplitOptions.None);
     * @param src 源字符串
     * @param regex 分割标致
     * @param limit 子串数目
     * @return
     */
    public static String[] split(String src, String regex, int limit) {
        // regex is a pattern to String.split but literal text to indexOf and getTimes, so the two
        // agree only for separators without regex metacharacters.
        int len = src.length();
        int le = regex.length();
        String[] strs = src.split(regex, limit);
        String[] temp;
        //判断原字符串是否是空串，如果是，则空串的个数被固定
        if(len > 0 && strs.length == 0) {
            // Reached when src holds only separators: for "@@@" with "@", Java returns no parts
            // and getTimes gives 3, so four empty strings are returned.
            int size = getTimes(src,regex) + 1;
            strs = new String[size];
            for(int i = 0; i < size; i++)
                strs[i] = "";
        } else 
            //当分隔符串不在结尾，或者相反的在结尾，但子串数目有限制，数值不等于0时，
            //结果由java自己split，也就是字符串相加，不为空串
            if(src.indexOf(regex, len - (le << 1) + 1) != len - le || limit != 0) {
                // Taken unless src ends with the separator and limit is 0: for "a@b" with "@" the
                // search from index 2 finds nothing, and Java's ["a","b"] is kept.
                return strs;
            } else {
                //在字符串的结尾处存在0个以上个空串，但子串数目没有被限制，个数被判断
                int k = 0;
                int j = 1;
                // Counts the separators stacked at the end: for "a@b@@" Java gives ["a","b"]; j=2
                // and j=3 find "@" at 4 and 3, and j=4 finds it at 3 instead of 2 and stops, so
                // k=2 and ["a","b","",""] is returned.
                for(int i = len; i > 0; i -= le) {
                    j++;
                    if(src.indexOf(regex, len - le * j + 1) != len - (j - 1) * le)
                        break;
                    k++;
                }
                temp = new String[strs.length + k];
                System.arraycopy(strs, 0, temp, 0, strs.length);
                for(int i = 0; i < k; i++)
                    temp[strs.length + i] = "";
                return temp;
            }
        return strs;
    }
    
    public static ArrayList<String> getALStringFromALMap(ArrayList<HashMap<String,String>> aryData,String ColName) {
    	ArrayList<String> alFunRet = new ArrayList<String>();
    	for(HashMap<String,String> map : aryData) {
    		// HashMap.get gives null for rows without ColName, so the list keeps one entry per
    		// row, in row order.
    		alFunRet.add(map.get(ColName));
    	}    	
    	return alFunRet;
    }
    
    public static int getTimes(String str, String regex) {
        int times = 0;
        // Counts index 0 whether or not it matches, then each match at least regex.length()
        // further on, so "@b@" and "a@b" both give 2. regex must be non-empty, since with an empty
        // one indexOf returns i again and the loop never ends.
        for(int i = 0; i >= 0; i = str.indexOf(regex, i + regex.length()))
            times++;

        return times;
    }
    
    public static String getNow() {
    	Date dNow = new Date(System.currentTimeMillis());
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	// Pinned to Asia/Shanghai, so the text does not follow the device's time zone.
    	sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
    	String sNow = sdf.format(dNow);
    	return sNow;
    }
    
    public static String getSQLFormatString(String sSQL) {
    	// Doubles single quotes for use inside a quoted SQL literal, so it's becomes it''s.
    	return sSQL.replace("'", "''");
    }
    
    /**
     * <p>Title: checkPhoneNumber</p>
     * <p>Description: 验证手机号码</p>
     * <p>Parameters: sNumber String：需要验证的电话号码</p>
     * @return Boolean false 不是手机号码  true 是手机号码
     */
    public static Boolean checkPhoneNumber(String sNumber) {
    	// matches needs the whole string to fit one branch: 1, an optional 3x, 5x or 88, then 8
    	// digits; an optional 86 or +86, then 1, an optional 3x or 59, then 8 digits; or an
    	// optional 0, 3 digits, an optional hyphen, then 7 or 8 digits. "13812345678" fits the
    	// first branch, "010-12345678" the third.
    	Pattern pattern = Pattern.compile("(^1(3\\d|5\\d|88)?\\d{8}$)|(^((\\+86)|(86))?1(3\\d|59)?\\d{8})|(^0?\\d{3}-?\\d{7,8})");
    	Matcher matcher = pattern.matcher(sNumber);
    	return matcher.matches();
    }
    
    /**
     * <p>Title: DESEncrypt</p>
     * <p>Description: 利用DES算法加密密码</p>
     * <p>Parameters: sMessage String：需要加密的密码字符串</p>
     * @return String 加密后的密码字符串
     */
    public static String DESEncrypt(String sMessage) {
    	String sDES = ""; 
    	try {
    		//生成密钥
    		DESKeySpec keySpec = new DESKeySpec(DESkey); 
    		//使用DES算法，设置向量初始值
    		AlgorithmParameterSpec iv = new IvParameterSpec(DESIV);
    		//生成密钥工厂
    		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES"); 
    		Key key = keyFactory.generateSecret(keySpec);
    		// PKCS5 padding always adds 1 to 8 bytes, so n message bytes (platform charset) become
    		// 8*(n/8+1) bytes and twice that many hex characters: 5 bytes give 16 characters, 8
    		// bytes give 32.
    		Cipher enCipher = Cipher.getInstance("DES/CBC/PKCS5Padding"); 
    		//初始化加密方法
    		enCipher.init(Cipher.ENCRYPT_MODE, key,iv);
    		//执行加密
    		byte[] pasByte = enCipher.doFinal(sMessage.getBytes());
    		
    		// Any exception is printed and leaves the empty string as the result.
    		for(int i=0;i<pasByte.length;i++){
    			sDES += byteToString(pasByte[i]);
    		}
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	return sDES; 
    }
    
    /**
     * <p>Title: byteToString</p>
     * <p>Description: 将单个byte转化成相应格式的字符串,如b=255则转化成FF</p>
     * <p>Parameters: b byte：需要转换的字节</p>
     * @return String 转换后的字符串
     */
    public static String byteToString(byte b) {
		byte high,low;
		byte maskHigh=(byte)0xf0;
		byte maskLow=0x0f;
	
		// maskHigh is -16, so for a negative b the value stays negative after the arithmetic
		// shift: b=-102 (0x9A) gives high=-7, which findHex turns into 9, and low=10, so the
		// result is "9A".
		high=(byte)((b & maskHigh) >> 4);
		low=(byte)(b & maskLow);
		StringBuffer  buf=new StringBuffer();
		buf.append(findHex(high));
		buf.append(findHex(low));
		return buf.toString();
		
    }
    
    /**
     * <p>Title: findHex</p>
     * <p>Description: 按照4位二进制的16种取值将其转换为相对应的十六进制的字符串</p>
     * <p>Parameters: b byte：需要转换的字节</p>
     * @return char
     */
    private static char findHex(byte b) {
		int t=b;
		// Nibbles arrive as -8 to 15; adding 16 to a negative one restores 0 to 15, then 0 to 9
		// become digits and 10 to 15 become 'A' to 'F'.
		t=t<0?t+16:t;
		return (char)(((t>=0)&&(t<=9))?t+'0':t-10+'A');
    }
}

/*
 * Static helper methods used across the program: emptiness and character checks, number and date
 * conversion, GZIP compression, Base64, big-endian 4-byte integer framing, reflective conversion
 * of objects into XML text or dom4j elements, identity-number conversion, version comparison and
 * SHA-256 hashing. Many methods return null, "" or a default instead of throwing, and isEmpty
 * serves as the common guard for blank input. FormatSocketSendData chains getUTF8Bytes,
 * CompressData and IntToBytes4 to build a length-prefixed frame. The two beanToXml overloads
 * recurse through their processCollection and processKeyValue partners and share only the caller's
 * output buffer or element. The static fields are a date formatter, which is used under a lock,
 * and two identically configured pairs of Base64 coders.
 */
package com.ralvalor.drs.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.ClassUtils;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**      
 * ClassName:  HelpFunction      
 * @Function: 辅助方法      
 * @Reason:   一些使用机率比较高的方法封装  
 */
public class HelpFunction
{
	private static final Logger log = LoggerFactory.getLogger(HelpFunction.class);
	
	/**
	 * Every call to getCurrentDateString() shares this instance. SimpleDateFormat keeps mutable
	 * state, so each use goes through the synchronized block there.
	 */
	private static final SimpleDateFormat fix = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Lines are 76 characters long and end in a lone '\n' rather than the MIME default of CR LF,
	 * so more than 57 input bytes produce several lines. bytesToBase64 and base64ToBytes use this
	 * pair.
	 */
	private static Base64.Encoder encoder = Base64.getMimeEncoder(76, new byte[]{'\n'});
	private static Base64.Decoder decoder = Base64.getMimeDecoder();
	/**
	 * These have the same configuration as encoder and decoder. strToBase64, base64ToStr,
	 * byteTobase64str and base64strTobyte use this pair.
	 */
	private static final Base64.Encoder be = Base64.getMimeEncoder(76, new byte[]{'\n'});
	private static final Base64.Decoder de = Base64.getMimeDecoder();
	//---------------------------- 空字符串判断 ----------------------
	/**
	 * isEmpty:验证一个字符串是否为空.</br>
	 * @private
	 * @param str 字符串参数
	 * @return 空的字符串，包括 null、"NULL" 或 "" 都将返回true，
	 * 其余返回false
	 * @see java.lang.String#equals(java.lang.Object)
	 */
	public static boolean isEmpty(String str)
	{
		// Null or zero length returns at once. Otherwise the text is trimmed and lower-cased, so "
		// ", "NULL" and " null " all count as empty.
		if (str == null || str.length() == 0)
		{
			return true;
		}
		String tmp = str.trim().toLowerCase();
		if (tmp.length() == 0 || "null".equals(tmp))
		{
			tmp = null;
			return true;
		}
		else
		{
			tmp = null;
			return false;
		}
	}
	public static boolean isEmpty(StringBuilder str)
	{
		if (str == null || str.length() == 0)
		{
			return true;
		}
		// The String overload's rule is applied to the builder's current content.
		String tmp = str.toString().trim().toLowerCase();
		if (tmp.length() == 0 || "null".equals(tmp))
		{
			tmp = null;
			return true;
		}
		else
		{
			tmp = null;
			return false;
		}
	}
	
	public static boolean isEmpty(int[] arr)
	{
		// Null and zero-length arrays both count as empty. Element values are not inspected, so
		// {0} is not empty.
		if (arr == null || arr.length == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	public static boolean isEmpty(Object[] arr)
	{
		if (arr == null || arr.length == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	public static boolean isEmpty(List<?> list)
	{
		// Null and size zero are treated alike. A list holding only null elements is not empty.
		if (list == null || list.size() == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean isEmpty(Map<?, ?> map)
	{
		if (map == null || map.size() == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * getCurrentDateString:获取当前系统日期对应的字符串.</br>
	 * 格式化日期形式为：yyyyMMddHHmmss
	 * @private
	 * @return
	 */
	public static String getCurrentDateString()
	{
		// The lock on the shared formatter keeps concurrent callers from interleaving inside
		// format.
		synchronized (fix)
		{
			return fix.format(new Date());
		}
	}
	
	/**
	 * getCurrentDateString:获取当前系统日期对应的字符串.</br>
	 * @private
	 * @param dateFormat 日期格式
	 * @return 空字符串返回 null；格式无效时将采用默认的日期格式：yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentDateString(String dateFormat)
	{
		String date = null;
		// Blank text or the word null gives null rather than a formatted date.
		if (isEmpty(dateFormat))
		{
			return null;
		}
		SimpleDateFormat sdf = null;
		try
		{
			// The constructor throws IllegalArgumentException for an invalid pattern, and the
			// catch switches to the fallback pattern.
			sdf = new SimpleDateFormat(dateFormat);
		}
		catch (IllegalArgumentException e)
		{
			log.error("警告！日期格式无效：" + dateFormat);
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
		date = sdf.format(new Date());
		return date;
	}
	
	/**
	 * isWindows:判断当前服务器是否 Windows 系统.</br>
	 * @private
	 * @return 是 Windows 系统，就返回true，反之返回false.
	 */
	public static boolean isWindows()
	{
		// This is a case-sensitive substring test on the JVM's os.name property.
		return System.getProperty("os.name").indexOf("Windows") >= 0;
	}
	
	/**
	 * isLinux:判断服务器是否 Linux 系统.</br>
	 * @private
	 * @return 是 Linux 系统，就返回true，反之返回false.
	 */
	public static boolean isLinux()
	{
		return System.getProperty("os.name").indexOf("Linux") >= 0;
	}
	
	//---------------------------- 中文处理 ----------------------
	/**
	 * isChinese:验证指定的字符是否为中文字符.</br>
	 * @private
	 * @param ch 验证的字符
	 * @return 中文字符时返回true，反之为非中文字符
	 */
	public static boolean isChinese(char ch)
	{
		// The test covers U+4E00 to U+9FA5 of the CJK ideographs. A char holds one UTF-16 unit, so
		// characters outside the Basic Multilingual Plane never match.
		if (ch >= 0x4e00 && ch <= 0x9fa5)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * isChinesePunctuation:验证指定的字符是否为中文标点符号.</br>
	 * @private
	 * @param ch 验证的字符
	 * @return 是中文标点符号时返回true，反之为非中文符号
	 */
	public static boolean isChinesePunctuation(char ch)
	{
		// U+FF01 to U+FF5E is the full-width form of printable ASCII, so full-width letters and
		// digits count here as well as punctuation.
		if (ch >= 0xFF01 && ch <= 0xFF5E)
		{
			return true;
		}
		return false;
	}
	
	public static boolean isChineseOrPunctuation(char ch)
	{
		if (isChinese(ch) || isChinesePunctuation(ch))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * isChinese:验证指定字符串是否包含中文字符.</br>
	 * @private
	 * @param str 需要验证的字符串
	 * @return 有中文字符返回true，反之则返回false
	 */
	public static boolean isChinese(String str)
	{
		if (str == null)
		{
			return false;
		}
		// The method returns on the first ideograph found. An empty string gives false.
		char[] charArray = str.toCharArray();
		for (int i = 0; i < charArray.length; i++)
		{
			char c = charArray[i];
			if (isChinese(c))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * isChinesePunctuation:验证指定字符串是否包含全角标点符号.</br>
	 * @private
	 * @param str
	 * @return
	 */
	public static boolean isChinesePunctuation(String str)
	{
		if (str == null)
		{
			return false;
		}
		char[] charArray = str.toCharArray();
		for (int i = 0; i < charArray.length; i++)
		{
			char c = charArray[i];
			if (isChinesePunctuation(c))
			{
				return true;
			}
		}
		return false;
	}
	
	public static boolean isChineseOrPunctuation(String str)
	{
		if (str == null)
		{
			return false;
		}
		char[] charArray = str.toCharArray();
		for (int i = 0; i < charArray.length; i++)
		{
			char c = charArray[i];
			if (isChineseOrPunctuation(c))
			{
				return true;
			}
		}
		return false;
	}
	
	//---------------------------- 其他 ----------------------
	/**
	 * getInt:将字符串转换为整数.</br>
	 * @private
	 * @param value 整数字符串
	 * @param defaultValue 参数错误时返回的默认值
	 * @return 转换是正确返回整数，参数错误返回默认值
	 */
	public static int getInt(String value, int defaultValue)
	{
		try
		{
			// Integer.valueOf throws for null, decimal, non-numeric or out-of-range text such as
			// "12a" or "3000000000", and each of those yields defaultValue.
			return Integer.valueOf(value);
		}
		catch (Exception e)
		{}
		return defaultValue;
	}
	
	/**
	 * getLong:将字符串转换为长整型.</br>
	 * @private
	 * @param value
	 * @param defValue
	 * @return
	 */
	public static long getLong(String value, long defValue)
	{
		try
		{
			return Long.valueOf(value);
		}
		catch (Exception e)
		{}
		return defValue;
	}
	
	/**
	 * getBoolean:将字符串转换为布尔值.</br>
	 * @private
	 * @param value
	 * @param defValue
	 * @return
	 */
	public static boolean getBoolean(String value, boolean defValue)
	{
		try
		{
			// Boolean.valueOf maps "true" in any letter case to true, and maps null or any other
			// text to false without throwing.
			return Boolean.valueOf(value);
		}
		catch (Exception e)
		{}
		return defValue;
	}
	
	/**
	 * ping:判断 http 地址连接状态.</br>
	 * @private
	 * @param urlAddress
	 * @return
	 */
	public static boolean ping(String urlAddress)
	{
		URL url = null;
		HttpURLConnection urlConnect = null;
		try
		{
			url = new URL(urlAddress);
			urlConnect = (HttpURLConnection) url.openConnection();
			// Connect and read each wait at most 3000 ms, so an unreachable host costs about three
			// seconds before the method returns false.
			urlConnect.setConnectTimeout(3000);
			urlConnect.setReadTimeout(3000);
			urlConnect.connect();
			int code = urlConnect.getResponseCode();
			// Only status 200 counts. Redirects, 204, error codes and any exception, including a
			// malformed URL, all end in false.
			if (code == HttpURLConnection.HTTP_OK)
			{
				return true;
			}
		}
		catch (Exception e)
		{}
		finally
		{
			try
			{
				if (urlConnect != null)
				{
					// This runs on every path, including the early return of true.
					urlConnect.disconnect();
				}
				url = null;
				urlConnect = null;
			}
			catch (Exception e2)
			{}
		}
		return false;
	}
	
	/**
	 * cutWhiteSpace:去除字符串中的所有空白符（空白、制表符、回车、换行等）.</br>
	 * @private
	 * @param str
	 * @return
	 */
	public static String cutWhiteSpace(String str)
	{
		// Blank text or "null" (as isEmpty judges it) gives null, not an empty string.
		if (isEmpty(str))
		{
			return null;
		}
		StringBuilder newStr = new StringBuilder();
		char[] citem = str.toCharArray();
		for (char c : citem)
		{
			// Character.isWhitespace covers spaces, tabs, CR and LF among others, so " a\tb\n"
			// becomes "ab".
			if (!Character.isWhitespace(c))
			{
				newStr.append(c);
			}
		}
		return newStr.toString();
	}
	
	/**
	 * leftTrim:去除字符串左侧的指定字符.</br>
	 * @private
	 * @param str
	 * @param ch
	 * @return
	 */
	public static String leftTrim(String str, char ch)
	{
		// Blank input gives "" here, whereas cutWhiteSpace gives null for the same input.
		if (isEmpty(str))
		{
			return "";
		}
		char[] arr = str.toCharArray();
		if (arr[0] != ch)
		{
			return str;
		}
		int idx = 0;
		// idx ends on the last leading ch. leftTrim("00120", '0') breaks at index 2 with idx 1 and
		// returns "120". A string made only of ch returns "".
		for (int x = 0; x < arr.length; x++)
		{
			if (arr[x] == ch)
			{
				idx = x;
			}
			else
			{
				break;
			}
		}
		return str.substring(idx + 1);
	}
	
	/**
	 * rightTrim:去除字符串右侧的指定字符.</br>
	 * @private
	 * @param str
	 * @param ch
	 * @return
	 */
	public static String rightTrim(String str, char ch)
	{
		if (isEmpty(str))
		{
			return "";
		}
		char[] arr = str.toCharArray();
		if (arr[arr.length - 1] != ch)
		{
			return str;
		}
		int idx = 0;
		// The scan runs back from the end. rightTrim("1200", '0') sets idx to 3 and then 2, breaks
		// at '2', and returns substring(0, 2) = "12". A string made only of ch ends with idx 0 and
		// returns "".
		for (int x = arr.length - 1; x >= 0; x--)
		{
			if (arr[x] == ch)
			{
				idx = x;
			}
			else
			{
				break;
			}
		}
		return str.substring(0, idx);
	}
	
	//---------------------------- 压缩/解压缩 ----------------------
	/**
	 * compressData 压缩数据（GZIP）.</br>
	 * @private
	 * @param sourceData 需要压缩的源数据
	 * @return 返回压缩后的数据
	 * @see ByteArrayOutputStream
	 * @see GZIPOutputStream
	 */
	public static byte[] compressData(byte[] sourceData)
	{
		// Null or empty input returns null without writing a GZIP header.
		if (sourceData == null || sourceData.length <= 0)
		{
			return null;
		}
		ByteArrayOutputStream bos = null;
		GZIPOutputStream gzos = null;
		try
		{
			bos = new ByteArrayOutputStream();
			gzos = new GZIPOutputStream(bos);
			gzos.write(sourceData);
			// Closing finishes the deflater and writes the GZIP trailer into bos. Calling
			// toByteArray before this would return an incomplete stream.
			gzos.close();
		}
		catch (IOException ex)
		{
			log.error("压缩失败：" + ex.getMessage());
			return null;
		}
		return bos.toByteArray();
	}
	
	/**
	 * unCompressData 对指定的数据进行解压缩.</br>
	 * @private
	 * @param compressData 压缩后的数据
	 * @return 返回解压缩后的数据，出错时将返回null
	 * @see ByteArrayInputStream 字节数组输入流
	 * @see ByteArrayOutputStream 字节数组输出流
	 * @see GZIPInputStream 
	 */
	@SuppressWarnings("resource")
	public static byte[] unCompressData(byte[] compressData)
	{
		if (compressData != null && compressData.length > 0)
		{
			ByteArrayInputStream bis = null;
			ByteArrayOutputStream bos = null;
			GZIPInputStream gzis = null;
			try
			{
				bis = new ByteArrayInputStream(compressData);
				bos = new ByteArrayOutputStream();
				gzis = new GZIPInputStream(bis);
				// The stream is read in 1 KB chunks until it ends. Input that is not GZIP fails in
				// the GZIPInputStream constructor, is logged, and the method returns null.
				byte[] tbyte = new byte[1024];
				int flag = -1;
				while ((flag = gzis.read(tbyte, 0, tbyte.length)) != -1)
				{
					bos.write(tbyte, 0, flag);
				}
				// The array is returned before finally runs, so the close calls there cannot
				// change it.
				return bos.toByteArray();
			}
			catch (Exception ex)
			{
				log.error("解压失败：" + ex.getMessage());
			}
			finally
			{
				try
				{
					if (bos != null)
					{
						bos.flush();
						bos.close();
					}
					if (gzis != null)
					{
						gzis.close();
					}
				}
				catch (Exception ex1)
				{}
				bos = null;
				gzis = null;
			}
		}
		return null;
	}
	
	/**
	 * intToBytes4:将整数参数转换为byte[4].</br>
	 * @private
	 * @param num 整数参数
	 * @return 返回byte[4]
	 */
	public static byte[] intToBytes4(int num)
	{
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++)
		{
			// The layout is big-endian: shifts of 24, 16, 8 and 0 take the bytes from most to
			// least significant. For example, 258 gives {0, 0, 1, 2} and -1 gives four 0xFF bytes.
			b[i] = (byte) (num >> (24 - i * 8));
		}
		return b;
	}
	/**
	 * bytes4ToInt:将字节数组的前4个字节转换为整数.(与 intToBytes4 作用刚好对应)</br>
	 * @private
	 * @param b 长度至少为4的字节数组
	 * @return 返回转换后的数值
	 */
	public static int bytes4ToInt(byte[] b)
	{
		// The array needs at least four elements, and only b[0] to b[3] are read.
		return Bytes4ToInt(b);
	}
	
	public static String bytesToBase64(byte[] bytes)
	{
		if (bytes == null || bytes.length == 0)
		{
			return "";
		}
		// The MIME encoder breaks its output into lines of 76 characters, which the decoder accepts.
		// Empty input gives "" here but null from byteTobase64str.
		return encoder.encodeToString(bytes);
	}
	
	public static byte[] base64ToBytes(String base64)
	{
		// isEmpty also rejects whitespace-only text and the word null, and both then return null.
		if (!isEmpty(base64))
		{
			try
			{
				// The MIME decoder skips characters outside the Base64 alphabet, such as line
				// breaks. Bad padding raises IllegalArgumentException, which is logged here.
				return decoder.decode(base64);
			}
			catch (IllegalArgumentException e)
			{
				log.error(e.getMessage());
			}
		}
		return null;
	}
	
	/**
	 * getSimpleDateFormat:根据指定的日期格式，返回 SimpleDateFormat .</br>
	 * @private
	 * @param dateFormat 日期格式
	 * @return 指定日期格式错误时，将返回默认的 SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
	 */
	public static SimpleDateFormat getSimpleDateFormat(String dateFormat)
	{
		// Each call creates its own formatter, so the result is never shared with other callers.
		SimpleDateFormat sdf = new SimpleDateFormat();
		if (isEmpty(dateFormat))
		{
			sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
		}
		else
		{
			try
			{
				// applyPattern throws IllegalArgumentException for an invalid pattern, and the
				// catch replaces it with the default pattern.
				sdf.applyPattern(dateFormat);
			}
			catch (Exception e)
			{
				log.error("指定的日期格式[" + dateFormat + "]错误，将采用默认值");
				sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
			}
		}
		return sdf;
	}
	
	/**
	 * parse:将默认格式（yyyy-MM-dd HH:mm:ss）的日期或时间字符串转换为 Date .</br>
	 * @private
	 * @param dateTime 需要转换格式的字符串
	 * @return 转换成功，将返回 Date 对象，失败则返回null！
	 */
	public static Date parse(String dateTime)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try
		{
			// DateFormat.parse reads from the start and ignores any text after the match, so a
			// valid timestamp followed by extra characters still parses. A null argument raises an
			// exception and gives null.
			return sdf.parse(dateTime);
		}
		catch (Exception e)
		{
			log.error(e.getMessage() + "");
			return null;
		}
	}
	
	/**
	 * parse:根据指定的日期格式，将日期或时间字符串转换为 Date .</br>
	 * @private
	 * @param pattern 日期或时间格式
	 * @param dateTime 需要转换格式的字符串
	 * @return 转换成功，将返回 Date 对象，失败则返回null！
	 */
	public static Date parse(String pattern, String dateTime)
	{
		SimpleDateFormat sdf = new SimpleDateFormat();
		try
		{
			// A null or invalid pattern throws here and is caught like a parse failure, returning
			// null.
			sdf.applyPattern(pattern);
			return sdf.parse(dateTime);
		}
		catch (Exception e)
		{
			log.error(e.getMessage() + "");
			return null;
		}
	}
	
	/**
	 * searchString:判断数组中是否包含指定的值
	 * @private
	 * @param arr 数组
	 * @param val 需要找的字符串值
	 * @return 	返回找到的索引位置，或者 -1 表示没找到
	 */
	public static int searchString(String[] arr,String val){
		// A null array or value gives -1. Null elements are skipped and matching ignores case, so
		// {"A", null, "b"} searched for "B" returns 2.
		if(arr == null || val == null)
			return -1;
		for(int x = 0;x < arr.length; x++){
			if(arr[x] == null)
				continue;
			if(arr[x].equalsIgnoreCase(val))
				return x;
		}
		return -1;
	}
	
	/**
	 * searchInt:判断数组中是否包含指定的值
	 * @private
	 * @param arr 整数数组
	 * @param val 需要找到的整数
	 * @return 找到的索引位置，或者 -1 表示没找到
	 */
	public static int searchInt(int[] arr,int val)
	{
		if(arr == null)
		{
			return -1;
		}
		// The first matching index is returned.
		for(int x = 0;x<arr.length; x++)
		{
			if(arr[x] == val)
			{
				return x;
			}
		}
		return -1;
	}
	
	/**
	 * isNumber:判断字符串是否为数字型.</br>
	 * @private
	 * @param strNum 需要验证的字符串
	 * @return 数字型返回true，反之返回false
	 */
	public static boolean isNumber(String strNum)
	{
		if(strNum != null)
		{
			// The string must be one or more ASCII digits and nothing else, so signs, decimal
			// points and "" all fail.
			Pattern p = Pattern.compile("[0-9]{1,}");
			Matcher m = p.matcher(strNum);
			if(m.matches()){
				return true;
			}
		}
		return false;
	}
	public static String arrToString(String[] arr)
	{
		if(isEmpty(arr))
		{
			return "";
		}
		StringBuilder str = new StringBuilder();
		for(String s:arr)
		{
			// Each element is followed by a comma, and the last comma is deleted afterwards. A
			// null element is appended as the text null, so {"a", null} becomes "a,null".
			str.append(s).append(",");
		}
		str.deleteCharAt(str.length()-1);
		return str.toString();
	}
	
	public static String arrToString(int[] arr)
	{
		if(isEmpty(arr))
		{
			return "";
		}
		StringBuilder str = new StringBuilder();
		for(int s:arr)
		{
			// {1, 23} becomes "1,23".
			str.append(s).append(",");
		}
		str.deleteCharAt(str.length()-1);
		return str.toString();
	}
	
	/**
	 * beanToXml:将 javaBean 对象转换为 XML.</br>
	 * @public
	 * @param convertBean javaBean 对象
	 * @param classes 需要转换的类
	 * @param appendXml 转换后的 XML 节点
	 */
	public static void beanToXml(Object convertBean, List<Class<?>> classes, StringBuilder appendXml)
	{
		if (convertBean == null)
		{
			log.error("待转换对象为 null ，转换失败");
			return;
		}
		if (appendXml == null)
		{
			log.error("待追加XML为 null ，转换失败");
			return;
		}
		// getDeclaredFields lists this class's own fields, static ones included, but not inherited
		// ones. Each field becomes an element named after the field.
		Field[] fields = convertBean.getClass().getDeclaredFields();
		for (Field field : fields)
		{
			field.setAccessible(true);// 将权限设置为可修改
			String name = field.getName();
			try
			{
				Object obj = field.get(convertBean);
				// A null field is written as a self-closing tag.
				if (obj == null)
				{
					appendXml.append("<" + name + "/>");
					continue;
				}
				appendXml.append("<" + name + ">");
				// The declared field type, not the runtime class of the value, decides how the
				// value is written.
				Class<?> fcls = field.getType();
				// Simple values are appended through toString as they are, without escaping <, &
				// or quotes.
				if (isStrPrimEnumOrMore(fcls))
				{
					// String, PriMative, Enum...
					appendXml.append(obj.toString());
					appendXml.append("</" + name + ">");
					continue;
				}
				if (Collection.class.isAssignableFrom(fcls))
				{
					// List<>, Set<>, etc...
					@SuppressWarnings("unchecked")
					Collection<Class<?>> collection = (Collection<Class<?>>) obj;
					// An empty collection closes its tag at once, giving <name></name>.
					if (collection.isEmpty())
					{
						appendXml.append("</" + name + ">");
						continue;
					}
					// Items come out as sibling elements that share the field name. For tags =
					// ["a", "b"], this call adds a</tags><tags>b, and the closing tag appended
					// after the classes check completes <tags>a</tags><tags>b</tags>.
					processCollection(collection, name, classes, appendXml);
				}
				if (Map.class.isAssignableFrom(fcls))
				{
					// Map<>, SortedMap, etc...
					Map<?, ?> map = (Map<?, ?>) obj;
					if (map.isEmpty())
					{
						appendXml.append("</" + name + ">");
						continue;
					}
					// Entries are written inside the field's own element.
					processKeyValue(map, obj, classes, appendXml);
				}
				// Recursion happens only when the declared type matches a listed class by
				// canonical name. A field not handled above, such as one declared as Object that
				// holds a String, gets an empty element.
				for (Class<?> cls : classes)
				{
					if (fcls.getCanonicalName().equals(cls.getCanonicalName()))
					{
						// SelfDefine class, class is in classes...
						beanToXml(obj, classes, appendXml);
						break;
					}
				}
				appendXml.append("</" + name + ">");
			}
			catch (IllegalArgumentException e)
			{
				// A failing field is logged and skipped, and any tags already appended for it stay
				// in appendXml.
				log.error("参数异常：" + e.getMessage());
			}
			catch (IllegalAccessException e)
			{
				log.error("访问异常：" + e.getMessage());
			}
			catch (Exception e)
			{
				log.error("转换异常：" + e.getMessage());
			}
		}
	}
	
	private static void processCollection(Collection<Class<?>> collection, String name, List<Class<?>> classes, StringBuilder appendXml)
	{
		// The loop works on a snapshot array, and null items still take a slot. For a field n,
		// ["a", null, "b"] yields a</n><n></n><n>b between the caller's opening and closing tags.
		Object[] tlist = collection.toArray();
		for (int x = 0; x < tlist.length; x++)
		{
			Object bt = tlist[x];
			if (bt == null)
			{
				// Separators go only between items, because the caller writes the first opening
				// tag and the last closing tag.
				if (x < tlist.length - 1)
				{
					appendXml.append("</" + name + ">");
					appendXml.append("<" + name + ">");
				}
			}
			else
			{
				if (isStrPrimEnumOrMore(bt.getClass()))
				{
					appendXml.append(bt.toString());
				}
				else
				{
					beanToXml(bt, classes, appendXml);
				}
				if (x < tlist.length - 1)
				{
					appendXml.append("</" + name + ">");
					appendXml.append("<" + name + ">");
				}
			}
		}
	}
	
	private static void processKeyValue(Map<?, ?> map, Object obj, List<Class<?>> classes, StringBuilder appendXml)
	{
		// The do-while calls next() before hasNext(), so it depends on the caller having checked
		// that the map is not empty.
		Iterator<?> it = map.keySet().iterator();
		Object key = null;
		Object value = null;
		do
		{
			appendXml.append("<entry>");
			key = it.next();
			// A null key gets no key element, only a value element.
			if (key != null)
			{
				appendXml.append("<key>");
				appendXml.append(key.toString());
				appendXml.append("</key>");
			}
			appendXml.append("<value>");
			value = map.get(key);
			if (value == null)
			{
				appendXml.append("</value>");
				appendXml.append("</entry>");
				// Inside a do-while, continue jumps to the hasNext() test, so the loop goes on
				// with the next entry.
				continue;
			}
			if (isStrPrimEnumOrMore(value.getClass()))
			{
				appendXml.append(value.toString());
				appendXml.append("</value>");
			}
			else
			{
				// Values that are not simple types are converted field by field whether or not
				// their class appears in classes.
				beanToXml(value, classes, appendXml);
				appendXml.append("</value>");
			}
			appendXml.append("</entry>");
		} while (it.hasNext());
	}
	
	/**
	 * beanToXml:将 javaBean 对象转换为 XML.</br>
	 * @public
	 * @param convertBean javaBean 对象
	 * @param classes 需要转换的类
	 * @param appendElement 转换后的 XML 元素节点
	 */
	public static void beanToXml(Object convertBean, List<Class<?>> classes, Element appendElement)
	{
		if (convertBean == null)
		{
			log.error("待转换对象为 null ，转换失败");
			return;
		}
		if (appendElement == null)
		{
			log.error("待追加元素节点为 null ，转换失败");
			return;
		}
		Field[] fields = convertBean.getClass().getDeclaredFields();
		for (Field field : fields)
		{
			field.setAccessible(true); // 将权限设置为可修改
			String name = field.getName();
			try
			{
				// The child element is created before the value is read, so a null field leaves an
				// empty element rather than no element.
				Element node = appendElement.addElement(name);
				Object obj = field.get(convertBean);
				if (obj == null)
				{
					continue;
				}
				Class<?> fcls = field.getType();
				if (isStrPrimEnumOrMore(fcls))
				{
					// String, PriMative, Enum...
					node.setText(obj.toString());
					continue;
				}
				if (Collection.class.isAssignableFrom(fcls))
				{
					// List<>, Set<>, etc...
					@SuppressWarnings("unchecked")
					Collection<Class<?>> collection = (Collection<Class<?>>) obj;
					if (collection.isEmpty())
					{
						continue;
					}
					// Both the parent and the field's element are passed, so later items become
					// new siblings under the parent.
					processCollection(collection, name, classes, appendElement, node);
				}
				if (Map.class.isAssignableFrom(fcls))
				{
					// Map<>, SortedMap, etc...
					Map<?, ?> map = (Map<?, ?>) obj;
					if (map.isEmpty())
					{
						continue;
					}
					processKeyValue(map, classes, node);
				}
				// The match uses canonical names, as in the StringBuilder variant, and the nested
				// bean's fields go inside node.
				for (Class<?> cls : classes)
				{
					if (fcls.getCanonicalName().equals(cls.getCanonicalName()))
					{
						beanToXml(obj, classes, node);
						break;
					}
				}
			}
			catch (IllegalArgumentException e)
			{
				log.error("参数异常：" + e.getMessage());
			}
			catch (IllegalAccessException e)
			{
				log.error("访问异常：" + e.getMessage());
			}
			catch (Exception e)
			{
				log.error("转换异常：" + e.getMessage());
			}
		}
	}
	
	private static void processKeyValue(Map<?, ?> map, List<Class<?>> classes, Element node)
	{
		Iterator<?> it = map.keySet().iterator();
		Object key = null;
		Object value = null;
		do
		{
			// Each map entry becomes an entry element with key and value children. For example,
			// {x=1} adds <entry><key>x</key><value>1</value></entry> under node.
			Element entry = node.addElement("entry");
			key = it.next();
			if (key != null)
			{
				entry.addElement("key").setText(key.toString());
			}
			Element val = entry.addElement("value");
			value = map.get(key);
			if (value != null)
			{
				if (isStrPrimEnumOrMore(value.getClass()))
				{
					val.setText(value.toString());
				}
				else
				{
					beanToXml(value, classes, val);
				}
			}
		} while (it.hasNext());
	}
	
	private static void processCollection(Collection<Class<?>> collection, String name, List<Class<?>> classes, Element appendElement, Element node)
	{
		// The first item fills the element the caller already created, and each later item gets a
		// fresh sibling. A null item leaves its element empty.
		Object[] tlist = collection.toArray();
		for (int x = 0; x < tlist.length; x++)
		{
			Object bt = tlist[x];
			if (bt == null)
			{
				if (x < tlist.length - 1)
				{
					// Reassigning node affects only this loop. The caller's reference still points
					// to the first element.
					node = appendElement.addElement(name);
				}
			}
			else
			{
				if (isStrPrimEnumOrMore(bt.getClass()))
				{
					node.setText(bt.toString());
				}
				else
				{
					beanToXml(bt, classes, node);
				}
				if (x < tlist.length - 1)
				{
					node = appendElement.addElement(name);
				}
			}
		}
	}
	
	/**
	 * String, primitives, their wrappers (Integer, Long, Boolean …) and enums are written as text.
	 */
	private static boolean isStrPrimEnumOrMore(Class<?> cls)
	{
		// Any other type, such as Date or BigDecimal, is left to the caller's collection, map and
		// classes checks.
		return cls.getCanonicalName().equals(String.class.getCanonicalName())
				|| ClassUtils.isPrimitiveOrWrapper(cls)
				|| Enum.class.isAssignableFrom(cls);
	}
	
	/**
	 * isNumeric:利用正则表达式判断字符串是否是数字.</br>
	 * @private
	 * @param str
	 * @return 是纯数字，返回true；含其他字符，返回false.
	 */
	public static boolean isNumeric(String str) 
	{
		// "" is rejected here because \\d* would match it. \\d matches only the ASCII digits 0 to
		// 9.
		if(!"".equals(str))
		{
		    Pattern pattern = Pattern.compile("\\d*"); 
		    Matcher isNum = pattern.matcher(str);
		    return isNum.matches();
		 }
		return false;
	}
	
	public static boolean validatePower(String userpower, String typepower)
	{
		// userpower must be strictly longer than typepower and contain it anywhere. So ("ABC",
		// "B") is true, but ("B", "B") is false.
		if (userpower != null && typepower != null &&
				userpower.length() > typepower.length() &&
				userpower.indexOf(typepower) != -1)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * SFZ15TO18:15位身份证号升级到18位.</br>
	 * @private
	 * @param idCardNo15 老的身份证号
	 * @return
	 */
	public static String SFZ15TO18(String idCardNo15)
	{
		// century is fixed at 19, so the century check below always passes and every converted
		// number gets 19 inserted after its first six digits.
		int century = 19;// 世纪
		String centuryStr = century + "";
		if (century >= 0 && centuryStr.length() == 2)
		{
			if (isIdCardNo(idCardNo15) && idCardNo15.length() == 15)
			{
				int[] weight =
				{ 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2, 1 };
				// For fifteen 1s the body is 11111119111111111. The weighted sum is 100 from the
				// weights plus 8 more for the 9 at weight 1, giving 108. 108 mod 11 is 9, and the
				// default case gives check digit 3.
				String newNoBody = idCardNo15.substring(0, 6) + centuryStr + idCardNo15.substring(6);
				int ai = 0;
				int checkSum = 0;
				for (int i = 0; i < 17; i++)
				{
					ai = Integer.parseInt(newNoBody.charAt(i) + "");
					checkSum += (ai * weight[i]);
				}
				int checkNum = checkSum % 11;
				String checkChar = null;
				// Remainders 0, 1 and 2 map to 1, 0 and X. Remainders 3 to 10 map to 12 minus the
				// remainder, which is 9 down to 2.
				switch (checkNum)
				{
					case 0:
						checkChar = "1";
						break;
					case 1:
						checkChar = "0";
						break;
					case 2:
						checkChar = "X";
						break;
					default:
						checkChar = "" + (12 - checkNum);
				}
				return newNoBody + checkChar;
			}
			else
			{
				// Input that is not 15 digits throws instead of returning null.
				throw new IllegalArgumentException("旧的身份证号格式不正确！");
			}
		}
		else
		{
			throw new IllegalArgumentException("世纪数无效！应该是两位的正整数。");
		}
	}
	
	/**
	 * SFZ18TO15:18位身份证号降级到15位
	 * @private
	 * @param idCardNo18
	 * @return 身份证号
	 */
	public static String SFZ18TO15(String idCardNo18)
	{
		if(isIdCardNo(idCardNo18)&&idCardNo18.length()==18)
		{
			// The two century digits at positions 6 and 7 and the final check character are
			// dropped. isIdCardNo requires every character to be a digit, so an 18-character
			// number ending in X throws.
			return idCardNo18.substring(0,6)+idCardNo18.substring(8, 17);
		}
		else
		{
			throw new IllegalArgumentException("身份证号参数格式不正确！");
		}
	}
	
	/**
	 * isIdCardNo:验证是否为身份证号（长度为 15 或 18 位，且全为数字）.</br>
	 * @private
	 * @param str
	 * @return
	 */
	public static boolean isIdCardNo(String str)
	{
		if (str == null)
		{
			return false;
		}
		int len = str.length();
		if (len != 15 && len != 18)
		{
			return false;
		}
		// 验证是否数字类型
		for (int i = 0; i < len; i++)
		{
			try
			{
				// Each character is parsed on its own, and any character Integer.parseInt cannot
				// read as a digit rejects the whole string.
				Integer val = Integer.parseInt(str.charAt(i) + "");
				val = null;
			}
			catch (NumberFormatException e)
			{
				return false;
			}
		}
		return true;
	}
	
	public synchronized static int getNodePoint(Node xn, String tagname)
	{
		// The method is declared synchronized static, so concurrent callers serialize on the
		// HelpFunction class lock.
		int point = -1;
		try
		{
			// i counts every child node, including text and comment nodes. The loop does not
			// break, so the last matching element wins.
			for (int i = 0; i < xn.getChildNodes().getLength(); i++)
			{
				Node no = xn.getChildNodes().item(i);
				// The match is on the value of the element's first child, not on its tag name, and
				// ignores case. An element with no children throws, which ends the scan and
				// returns the index found so far.
				if ((no.getNodeType() == Node.ELEMENT_NODE) && no.getFirstChild().getNodeValue().equalsIgnoreCase(tagname))
				{
					point = i;
				}
			}
		}
		catch (Exception ex)
		{}
		return point;
	}
	
	/** 
	 * getUTF8Bytes:获取UTF-8字符串对应的字节数组.</br>
	 * @param s 转换成的字符串
	 * @return	返回相应的字节数组
	 * @see String.getBytes
	 * @see UnsupportedEncodingException
	 */
	public static byte[] getUTF8Bytes(String s)
	{
		try
		{
			// The catch covers only an unsupported charset.
			return s.getBytes("UTF-8");
		}
        catch (UnsupportedEncodingException e)
        {
        	log.error("编码错误：" + e.getMessage());
			return null;
		}
	}
	
	/**
	 * strToBase64:将字符串转换为base64格式的字符串.</br>
	 * @private
	 * @param str 任意字符串
	 * @return 返回 base64 格式字符串
	 */
	public static String strToBase64(String str)
	{
		// Whitespace-only text and the word null return "" instead of being encoded, so
		// strToBase64(" ") is "".
		if (!isEmpty(str))
		{
			try
            {
				return be.encodeToString(str.getBytes("UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
            	log.error(e.getMessage());
            }
		}
		return "";
	}
	
	/**
	 * base64ToStr:将base64格式的字符串转换为普通字符串.</br>
	 * @private
	 * @param base64 base64 格式的字符串
	 * @return 转换后的字符串（默认以 UTF-8 编码）
	 */
	public static String base64ToStr(String base64)
	{
		if (!isEmpty(base64))
		{
			try
            {
				// The decoded bytes are read as UTF-8. Bad Base64 is logged and gives "".
				return new String(de.decode(base64), "UTF-8");
            }
            catch (IOException | IllegalArgumentException e)
            {
            	log.error(e.getMessage());
            }
		}
		return "";
	}

	public static String byteTobase64str(byte[] b)
    {
		// Unlike bytesToBase64, empty input gives null here.
		if(b!=null&&b.length>0)
		{
			return be.encodeToString(b);
		}
		return null;
    }
	
	public static byte[] base64strTobyte(String base64str)
	{
		// Only null and "" are rejected. Whitespace-only text reaches the MIME decoder, which
		// skips the spaces and returns an empty array.
		if(base64str!=null && base64str.length()>0)
		{
			try
			{
				return de.decode(base64str);
			}
			catch (IllegalArgumentException ex)
			{
				log.error("base64字符串转字节失败："+ex.getMessage());
				return null;
			}
		}
		
		return null;
	}
	
	public static byte[] CompressData(byte[] sourcedata)
	{
		// The steps match compressData: the close before toByteArray writes the GZIP trailer.
		if(sourcedata!=null && sourcedata.length>0)
		{
			ByteArrayOutputStream bos=null;
			GZIPOutputStream gzos=null;
			try
			{
				bos=new ByteArrayOutputStream();
				gzos=new GZIPOutputStream(bos);
				gzos.write(sourcedata);
				gzos.close();
			}
			catch (IOException ex)
			{
				log.error("压缩失败："+ex.getMessage());
				return null;
			}
			return bos.toByteArray();
		}
		return null;
	}
	
	public static byte[] DeCompressData(byte[] compressdata)
	{
		if(compressdata!=null&&compressdata.length>0)
		{
			ByteArrayInputStream bis=null;
			ByteArrayOutputStream bos=null;
			GZIPInputStream gzis=null;
			try
			{
				bis=new ByteArrayInputStream(compressdata);
				bos=new ByteArrayOutputStream();
				gzis=new GZIPInputStream(bis);
				// The stream is read in 8 KB chunks. The result is taken from bos after finally
				// has closed the input streams.
				byte[] tbyte=new byte[8192];
				int flag=-1;
				
				while((flag=gzis.read(tbyte,0,tbyte.length))!=-1)
				{
					bos.write(tbyte,0,flag);
				}
				
			}
			catch (Exception ex)
			{
				// The full stack trace is logged and null is returned, whereas unCompressData logs
				// only the message.
				log.error("解压失败："+ex.getMessage(),ex);
				return null;
			}
			finally
			{
				try
				{
					if(bis!=null)
					{
						bis.close();
					}
					
					if(gzis!=null)
					{
						gzis.close();
					}
				}
				catch (IOException e)
				{
				}
			}
			return bos.toByteArray();
		}
		return null;
	}
	
	/**
	 * 数组转换成整形  
	 * 
	 * @param b
	 * @return
	 */
	public static int Bytes4ToInt(byte[] b)
	{
		int mask = 0xff;
		int temp = 0;
		int res = 0;
		for (int i = 0; i < 4; i++)
		{
			res <<= 8;
			// The mask stops sign extension. For {0, 0, 1, (byte) 0xFF}, res goes 0, 0, 1, 511,
			// whereas the raw byte -1 would set every bit.
			temp = b[i] & mask;
			res |= temp;
		}
		return res;
	}

	/**
	 * 
	 * 整形转换成4字节数组
	 * 
	 * @param num
	 * @return
	 */
	public static byte[] IntToBytes4(int num)
	{
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++)
		{
			// The big-endian layout matches intToBytes4, so Bytes4ToInt(IntToBytes4(n)) returns n.
			b[i] = (byte) (num >> (24 - i * 8));
		}
		return b;
	}
	
	/**
	 * 将XML文本转换为org.w3c.dom.Document
	 * 
	 * @param xmlStr
	 * @return
	 */
	public static Document stringToXmlDocument(String xmlStr)
	{
		// Blank input and text starting with -1 are refused with a warning and a null result.
		if (!isEmpty(xmlStr)&&!xmlStr.startsWith("-1"))
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try
			{
				// 禁止解析外部实体
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// The factory keeps its default of not being namespace-aware, and the text is
				// encoded as UTF-8 before parsing.
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputStream is = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
				Document doc = db.parse(is);
				return doc;
			}
			catch (Exception ex)
			{
				// Any configuration or parse error returns null.
				log.error("转换XML文档失败" + ex.getMessage());
				return null;
			}
		}
		log.warn("将XML文本转换为org.w3c.dom.Document失败");
		return null;
	}
	
	/**
	 * Socket通信数据有效数据前补4个字节长度
	 * 
	 * @param str
	 * @return
	 */
	public static byte[] FormatSocketSendData(String str)
	{
		if(str==null)
		{
			return null;
		}
		// The UTF-8 bytes are GZIP-compressed first. An empty string compresses to null, so the
		// method returns null for it.
		byte[] tbyte=CompressData(getUTF8Bytes(str));
		if(tbyte==null)
		{
			return null;
		}
		// The prefix holds the compressed length in big-endian order. 30 compressed bytes give {0,
		// 0, 0, 30} and a 34-byte frame, and Bytes4ToInt on the first four bytes recovers 30.
		byte[] lenbyte = IntToBytes4(tbyte.length);
		byte[] allbyte=new byte[tbyte.length+4];
		System.arraycopy(lenbyte, 0, allbyte, 0, 4);
		System.arraycopy(tbyte, 0, allbyte, 4, tbyte.length);
		tbyte=null;
		lenbyte=null;
		return allbyte;
	}
	
	/**
	 * 将发送的byte数组前添加4个byte长度存放值，以便接收时截取
	 * @param data 原有byte数组有效信息
	 * @return  处理后的byte数组
	 */
	public static byte[] getSendData(byte[] data)
	{
		if(data==null)
		{
			return null;
		}
		// The framing is the same but without compression. An empty array yields only four zero
		// bytes.
		byte[] byteLength = IntToBytes4(data.length);
		byte[] allBytes = new byte[data.length + 4];
		System.arraycopy(byteLength, 0, allBytes, 0, 4);
		System.arraycopy(data, 0, allBytes, 4, data.length);
		byteLength=null;
		return allBytes;
	}
	
	public static String FormatReturnXmlStr(String reqtype, String relation)
	{
		StringBuilder respstr = new StringBuilder();
		// This builds a fixed reply whose three Row entries read result, query result and no
		// record found. reqtype and relation are inserted as given, and relation must already be
		// markup that fits after Values inside Items.
		respstr.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		respstr.append("<RequestAgent>");
		respstr.append("<Type>" + reqtype + "</Type>");
		respstr.append("<Items>");
		respstr.append("<Values>");
		respstr.append("<Row>");
		respstr.append("<Data>result</Data>");
		respstr.append("</Row>");
		respstr.append("<Row>");
		respstr.append("<Data>查询结果</Data>");
		respstr.append("</Row>");
		respstr.append("<Row>");
		respstr.append("<Data>未找到记录!</Data>");
		respstr.append("</Row>");
		respstr.append("</Values>");
		respstr.append(relation);
		respstr.append("</Items>");
		respstr.append("</RequestAgent>");
		return respstr.toString();
	}

	/**
	 * 去除数组中的重复数据<br/>
	 * 数组必须为：有序排序<br/>
	 * 通过简单为重复项赋<code>null</code>值来达到去除重复值 
	 * @param array 有序的数组
	 * @return
	 */
	public static String[] DistinctArray(String[] array)
	{
		// Null and arrays of length 0 or 1 return null, so a one-element array does not come back
		// as itself.
		if(array==null||array.length<=1)
		{
			return null;
		}
		int m=array.length;
		for(int i=0;i<array.length;i++)
		{
			// Only neighbouring elements are compared, so the array must be sorted. The earlier
			// element of each equal pair is nulled in the caller's array, which keeps the last.
			// For example, {"a", "a", "b"} becomes {null, "a", "b"} and {"a", "b"} is returned.
			if(i<array.length-1&&array[i].equals(array[i+1]))
			{
				array[i]=null;
				m--;
			}
		}
		if(m==array.length)
		{
			// With no duplicates, the same array instance is returned.
			return array;
		}
		else
		{
			String[] tmp=new String[m];
			m=0;
			for(int i=0;i<array.length;i++)
			{
				if(array[i]!=null)
				{
					tmp[m++]=array[i];
				}
			}
			array=null;
			return tmp;
		}
	}
	
	public static String substrb(String str,int subBytes)
	{
		int bytes=0;
		for(int i=0;i<str.length();i++)
		{
			// ("abc", 2) reaches the limit at i = 2 and returns "ab".
			if(bytes==subBytes)
			{
				return str.substring(0, i);
			}
			char c=str.charAt(i);
			// Chars below 256 count as one byte, and all other chars count as two.
			if(c<256)
			{
				bytes++;
			}
			else
			{
				bytes+=2;
				// A two-byte char that would overshoot the limit by one is left out. So ("ab中", 3)
				// returns "ab", while ("ab中", 4) keeps all three chars.
				if((bytes-subBytes)==1)
				{
					return str.substring(0,i);
				}
			}
		}
		return str;
	}

	public static boolean isNull(String val)
	{
		// Unlike isEmpty, nothing is trimmed. " " is not null, but "" and NULL in any letter case
		// are.
		if (val==null || "".equals(val) || val.compareToIgnoreCase("null")==0)
			return true;
		else return false;
	}

  public static String nvl(String in_value,String out_value)
  {
    return isNull(in_value)? out_value : in_value;
  }

  public static String replaceAllword(String source, String pattern, String replacement)
  {
	  String ls_ret = source;
	  Matcher mc = null;
	  Pattern p = null;
	  int pos = 0;
	  // When pattern equals replacement ignoring case, the source is returned unchanged.
	  if (pattern.compareToIgnoreCase(replacement) == 0)
		  return ls_ret;

	  // A backslash before pattern makes a leading metacharacter such as $ match literally. \\b
	  // requires a word boundary right after the pattern, and matching ignores case.
	  p = Pattern.compile("\\"+pattern+"\\b",Pattern.CASE_INSENSITIVE);
      mc = p.matcher(ls_ret);
      // The loop also stops once pos reaches the last character.
      while (pos < ls_ret.length()-1 && mc.find(pos))
      {
	    // Each hit is spliced into the string, and the search resumes just after the inserted
	    // replacement, so the replacement itself is not scanned again. A fresh matcher is needed
	    // because ls_ret changed.
	    ls_ret = ls_ret.substring(0,mc.start()) + replacement + ls_ret.substring(mc.end());
	    pos = mc.start()+replacement.length();
	    mc = p.matcher(ls_ret);
      }
      return ls_ret;
  }

  /**
   * find:返回查找字符窜是否存在.</br>
   * @param source
   * @param pattern
   * @return
   */
  public static boolean find(String source,String pattern)
  {
	  Matcher mc = null;
	  Pattern p = null;

	  // The expression is the same as in replaceAllword. The result is true on the first match
	  // anywhere in source.
	  p = Pattern.compile("\\"+pattern+"\\b",Pattern.CASE_INSENSITIVE);
      mc = p.matcher(source);
      if (mc.find(0))
    	  return true;
      else
    	  return false;
  }

  /**
   * trim:去除字符窜两侧相同的字符短语，如：$出厂编号$，需要去除两侧$.</br>
   * @param source	源字符窜.
   * @param pattern 相同的字符.
   * @return
   */
  public static String trim(String source,String pattern)
  {
	  String ls_ret = source;
	  // Repeated occurrences are removed from each end, so trim("$$x$", "$") gives "x".
	  while (ls_ret.startsWith(pattern))
		  ls_ret = ls_ret.substring(pattern.length());
	  while (ls_ret.endsWith(pattern))
		  ls_ret = ls_ret.substring(0,ls_ret.length()-pattern.length());
	  return ls_ret;
  }

  /**
   * 判定新的版本号是否比原始的高，要求是：数字.
   * @param oldVer
   * @param newVer
   * @return
   */
  public static boolean checkVersion(String oldVer,String newVer)
  {
	  if (isEmpty(oldVer) || isEmpty(newVer))
		  return false;
	  // Segments are compared as integers, so "1.9" to "1.10" is an upgrade because 10 > 9.
	  String[] olds = oldVer.split("\\.");
	  String[] news = newVer.split("\\.");
	  // With equal segment counts, the first differing segment decides, and identical versions
	  // fall through to false.
	  if (olds.length == news.length)
	  {
		  for(int i=0; i<olds.length; i++)
		  {
			  try
			  {
				  if (Integer.parseInt(news[i]) > Integer.parseInt(olds[i]))
					  return true;
				  else if (Integer.parseInt(news[i]) != Integer.parseInt(olds[i]))
					  return false;
			  }
			  catch (Exception ex)
			  {
				  // A segment that is not an integer makes the result false.
				  return false;
			  }
		  }
	  }
	  // When the new version has fewer segments, a matching prefix is not an upgrade, so "1.2.3"
	  // to "1.2" is false.
	  if (olds.length > news.length)
	  {
		  for(int i=0; i<news.length; i++)
		  {
			  try
			  {
				  if (Integer.parseInt(news[i]) > Integer.parseInt(olds[i]))
					  return true;
				  else if (Integer.parseInt(news[i]) != Integer.parseInt(olds[i]))
					  return false;
			  }
			  catch (Exception ex)
			  {
				  return false;
			  }
		  }
	  }
	  // When the new version has more segments and the shared prefix matches, the extra segments
	  // count as an upgrade, so "1.2" to "1.2.0" is true.
	  if (olds.length < news.length)
	  {
		  for(int i=0; i<olds.length; i++)
		  {
			  try
			  {
				  if (Integer.parseInt(news[i]) > Integer.parseInt(olds[i]))
					  return true;
				  else if (Integer.parseInt(news[i]) != Integer.parseInt(olds[i]))
					  return false;
			  }
			  catch (Exception ex)
			  {
				  return false;
			  }
		  }
		  return true;
	  }

	  return false;
  }

  public static String getSHA256Str(String str)
  {
      MessageDigest messageDigest;
      String encdeStr="";
      try
      {
          messageDigest = MessageDigest.getInstance("SHA-256");
          // The UTF-8 bytes are hashed, and Hex renders the 32-byte digest as 64 lower-case hex
          // characters.
          byte[] hash = messageDigest.digest(str.getBytes("UTF-8"));
          encdeStr = Hex.encodeHexString(hash);
      } catch (NoSuchAlgorithmException e)
      { 
          e.printStackTrace();
      } catch (UnsupportedEncodingException e)
      {
          e.printStackTrace();
      }

      // The result is "" if SHA-256 or UTF-8 is unavailable.
      return encdeStr;
  }
  
  
  public static void main(String[] args)
  {
	  // This prints the digest of a fixed sample string to standard output.
	  System.out.println(getSHA256Str("FFFF122"));
  }
}

/*
 * Static helpers that work out paging numbers, download bytes over HTTP, close JDBC resources and
 * replace empty-looking strings with a default. They share no state and can be called in any
 * order.
 */
package com.ralvalor.drs.business.xn;

import com.ralvalor.drs.util.ServiceException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XnFunction {
	
	private static final Logger log = LoggerFactory.getLogger(XnFunction.class);
	
	/**
	 * 若无记录：返回0，0
	 * 若开始记录 > 总记录数：返回最后len条记录（不足len条则返回全部记录）
	 * 若开始记录 +len-1 > 总记录数：返回从开始记录到最后一条的记录
	 * 否则：按正常分页返回len条记录
	 * @param sum 总记录数
	 * @param start 开始记录（从1开始）
	 * @param len 分页大小
	 * @return 数组，第一个元素为总记录数，第二个元素为本次返回记录数，第三个元素为起始偏移，第四个元素为结束位置
	 */
	public static String[] getTotalAndReturnNum(int sum, String start, String len){
		// Slots hold the total, the rows returned, the zero-based start offset and the exclusive
		// end; when sum is 0 only the first two are set and slots 2 and 3 stay null.
		String[] countNum = new String[4];
		if( sum==0 ){
			countNum[0] = "0";
			countNum[1] = "0";
		}else{
			countNum[0] = String.valueOf(sum);
			// Example: sum=25, start=30, len=10 gives 25, 10, 15, 25, which is the last ten rows;
			// with len=40 it gives 25, 25, 0, 25.
			if( Integer.parseInt(start) > sum ){
				//开始记录超出总记录数
				if( (sum - Integer.parseInt(len)) >= 0){
					countNum[1] = len;
					countNum[2] = String.valueOf( sum-Integer.parseInt(len) );
					countNum[3] = String.valueOf(sum);
				}else{
					countNum[1] = String.valueOf(sum);
					countNum[2] = "0";
					countNum[3] = String.valueOf(sum);
				}
			}else{
				//开始记录 +len-1 > 总记录数
				if( Integer.parseInt(start)-1+Integer.parseInt(len) > sum ){
					countNum[1] = String.valueOf( sum - Integer.parseInt(start) +1 ); //返回记录数
					countNum[2] = String.valueOf( Integer.parseInt(start) -1 );  //起始偏移
					countNum[3] = String.valueOf(sum);
				}else{
					countNum[1] = len;
					countNum[2] = String.valueOf( Integer.parseInt(start) -1 );  //起始偏移
					countNum[3] = String.valueOf( Integer.parseInt(start) -1 + Integer.parseInt(len) );
				}
			}
			
		}
		return countNum;
	}
	
	/**
	 * 取照片信息，返回照片流字节
	 * @return
	 */
	public static byte[] sendHttpRequestByte(String urlstr) {
		// 声明-输出数据
	    byte[] retData = null;
	 
	    // 声明-工作变量
	    Long startTime = System.currentTimeMillis();
	    URL url = null;
	    HttpURLConnection http = null;
	    ByteArrayOutputStream baos = null;
	    BufferedInputStream input = null;	
		
	    try {
	    	url = new URL(urlstr);
			http = (HttpURLConnection) url.openConnection();
		    if (http == null) {
		    	log.error( "获取连接失败...");
		    	throw new ServiceException("建立连接失败");
		    }
		    
		    http.setConnectTimeout(60000);//六十秒的超时
		    http.setReadTimeout(60000);//六十秒的超时
		    http.setRequestMethod("GET");
		    http.setRequestProperty("Content-Type", "application/octet-stream;charset=utf-8");
		    http.setRequestProperty(
		    		"User-agent",
		    		"Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; Trident/4.0; SV1; QQDownload 732; .NET4.0C; .NET4.0E; 360SE)");
		    http.setDoOutput(true);
		    http.connect();
		    
		    Integer code = http.getResponseCode();
		    // Only 200 and 206 count as success. Any other status, and any exception in this try
		    // block, makes the method return null rather than throw, so callers must check for
		    // null.
		    if (code != 200 && code != 206) {
		    	http.disconnect();
		    	return null;
		    }
		    InputStream httpin = http.getInputStream();
		    input = new BufferedInputStream(httpin);
		    // 读入
		    baos = new ByteArrayOutputStream();
		    byte[] buf = new byte[1024];
		    int num = 0;
		    // Copies the body in 1024-byte chunks until read returns -1, so the whole body is held
		    // in memory.
		    while ((num = input.read(buf)) != -1) {
			    baos.write(buf, 0, num);
		    }
		    retData = baos.toByteArray();
	    } catch (Exception e) {
				log.error("HTTP获取照片错误: " + e.getMessage());
				return null;
			} finally {
				// Close failures are only printed and do not change the returned bytes.
				try {
					if (baos != null) {
						baos.close();
					}
					if (input != null) {
						input.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				input = null;
				baos = null;
			}
	    return retData;
	}

	/**
	 * 关闭链接
	 * 
	 * @param rs ResultSet
	 * @param smt Statement
	 * @param conn Connection
	 */
	public static void closeDb(ResultSet rs, Statement smt, Connection conn) {
		// Each close has its own try, so a failure on the result set or the statement still lets
		// the connection close; all exceptions are ignored.
		try {
			if (rs != null) {
				rs.close();
				rs = null;
			}
		} catch (Exception e) {
		}
		try {
			if (smt != null) {
				smt.close();
				smt = null;
			}
		} catch (Exception e) {
		}
		try {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 判断字符串为null和空串
	 * 
	 * @param val  需要判断的字符串
	 * @return  if true then "null"
	 */
	private static boolean isNull(String val) {
		// The literal text null in any letter case counts as empty, as do null and the empty
		// string.
		if (val == null || "".equals(val)
				|| val.compareToIgnoreCase("null") == 0)
			return true;

		return false;
	}
	/**
	 * 如果字符串为空，返回指定的字符串，否则返回原串本身
	 * 
	 * @param in_value 需要判断的字符串
	 * @param out_value 指定的字符串
	 * @return
	 */
	public static String nvl(String in_value, String out_value) {
		// Example: nvl("NULL", "0") and nvl("", "0") both return 0, and nvl("5", "0") returns 5.
		if (isNull(in_value))
			return out_value;
		else
			return in_value;

	}
}

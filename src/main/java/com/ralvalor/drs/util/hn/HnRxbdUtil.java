/*
 * Wraps a SOAP face-recognition service. The login call yields a session id, which the submit,
 * status, result and dictionary calls take, either directly or through ConditionBean. Every
 * service call builds a fresh RecoService port from the shared static WSDL address, fills JAX-WS
 * Holder out-parameters and branches on the returned boolean flag. The two submit methods turn
 * '#'-delimited bean fields into operator and task XML, with escapeXml guarding every attribute
 * value. GetTaskStatus parses the returned task XML with dom4j, and the Base64 helpers convert
 * photo bytes to and from MIME text.
 */
package com.ralvalor.drs.util.hn;

import com.ralvalor.drs.bean.ConditionBean;
import com.ralvalor.drs.wsclient.hn.ArrayOfDictItem;
import com.ralvalor.drs.wsclient.hn.ArrayOfLibraryInfo;
import com.ralvalor.drs.wsclient.hn.ArrayOfMatchResultWithPerson;
import com.ralvalor.drs.wsclient.hn.DictItem;
import com.ralvalor.drs.wsclient.hn.LibraryInfo;
import com.ralvalor.drs.wsclient.hn.MatchResultWithPerson;
import com.ralvalor.drs.wsclient.hn.RecoService;
import com.ralvalor.drs.wsclient.hn.RecoServiceSoap;

import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.ws.Holder;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 人像比对接口调用
 */
public class HnRxbdUtil {
	
	private static final Logger log = LoggerFactory.getLogger(HnRxbdUtil.class);

	/**
	 * Base address of the service, shared by every method, which appends "?wsdl" to it. It is
	 * public and mutable, so it has to be assigned before the first call.
	 */
	public static String WSDL = "";

	/**
	 * Qualified service name used only by login; the other methods use the RecoService constructor
	 * that takes just the URL.
	 */
	private final static QName SERVICE_NAME = new QName("http://tempuri.org/",
			"RecoService");
	
	/**
	 * 登录
	 * @return
	 */
	public static String login(){
		// Stays empty unless the service reports success, so the caller gets an empty session id
		// on rejection or on a malformed address.
		String returnStr="";
		try{
			// Fixed licence XML sent as the logon credentials.
			String requestxml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "\n<licence>"
					+ "\n<userid value=\"23\"/>"
					+ "\n<password value=\"PASSWORD_PLACEHOLDER\" />"
					+ "\n<ip value=\"10.142.22.125\"/>"
					+ "\n<mac value=\"10.142.22.125\"/>"
					+ "\n<systemid value=\"1\"/>"
					+ "\n</licence>";
			URL wsdlURL = new URL(WSDL+"?wsdl");
			RecoService ss = new RecoService(wsdlURL, SERVICE_NAME);
			RecoServiceSoap port = ss.getRecoServiceSoap();
			// These Holders are out-parameters filled by the port; result decides whether
			// sessionId or msg is the one read afterwards.
			javax.xml.ws.Holder<String> sessionId= new javax.xml.ws.Holder<String>(); 
			javax.xml.ws.Holder<String> msg= new javax.xml.ws.Holder<String>(); 
			javax.xml.ws.Holder<Boolean> result= new javax.xml.ws.Holder<Boolean>();
			port.logon(requestxml, sessionId, msg, result);
			if(result.value){
				log.debug("请求登录接口成功");
				returnStr=sessionId.value;
			}else{
				log.debug("请求登录接口失败:"+msg.value);
			}
		}catch(MalformedURLException ex){
			log.error("调用登录接口失败:"+ex.getMessage());
		}
		return returnStr;
	};
	/**
	 * 提交比对
	 * @param bean
	 * @return
	 */
	public static String AsynSubmitTask1ToN(ConditionBean bean){
		String returnStr="";
		// Sfzh holds the operator and unit joined by '#', e.g. "u01#d9" gives rys[0]="u01" and
		// rys[1]="d9". Fewer than two parts throws here, outside any catch.
		String[] rys = bean.getSfzh().split("#");
		String strOperateInfoXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<operateinfo>\n"
			+ "<operator value=\"" + escapeXml(rys[0]) + "\" />\n"
			+ "<uint value=\"" + escapeXml(rys[1]) + "\" />\n"
			+ "<businessid value=\"\" />\n"
			+ "</operateinfo>";
		StringBuilder requestXmlB = new StringBuilder();
		try {
			// Library holds seven '#' fields: comma-separated library ids, regions, genders, birth
			// range, threshold, result count and sfzh. A limit of length+1 always exceeds the
			// separator count, so it only keeps trailing empties. For example, "a,b#r#g#b#t#10#"
			// yields seven fields with tjs[6] empty, where a plain split would return six.
			String[] tjs = bean.getLibrary().split("#",(bean.getLibrary().length()+1));
			requestXmlB.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
					.append("<task  resultcount = \"").append(escapeXml(tjs[5])).append("\" sfzh=\"")
					.append(escapeXml(tjs[6])).append("\">\n");
			// One kb element is written per library id, and every kb repeats the same region,
			// gender, birth range and threshold filters.
			String[] libs = tjs[0].split(",");
			for(String lib:libs){
				requestXmlB.append("<kb id = \"").append(escapeXml(lib)).append("\" regionlist=\"")
						.append(escapeXml(tjs[1])).append("\" genderlist=\"")
						.append(escapeXml(tjs[2])).append("\" birthrange=\"")
						.append(escapeXml(tjs[3])).append("\" threshold = \"")
						.append(escapeXml(tjs[4])).append("\" />\n");
			}
			requestXmlB.append("</task>");
		} catch (Exception e) {
			// If assembly fails, the error is logged and nothing is submitted; "" is returned.
			log.error("组装比对条件出错:"+bean.getLibrary(),e);
			return returnStr;
		} 
		try{
			URL wsdlURL = new URL(WSDL+"?wsdl");
			RecoService ss = new RecoService(wsdlURL);
			RecoServiceSoap port = ss.getRecoServiceSoap();
			javax.xml.ws.Holder<Long> taskId= new javax.xml.ws.Holder<Long>();
			javax.xml.ws.Holder<String> msg= new javax.xml.ws.Holder<String>();
			javax.xml.ws.Holder<Boolean> result= new javax.xml.ws.Holder<Boolean>();
			log.debug("人像比对接口操作人员信息：{}",strOperateInfoXml);
			log.debug("人像比对接口比对条件信息：{}",requestXmlB.toString());
			// Asynchronous submit: only a task id comes back, and matches are fetched separately
			// by task id, as GetTaskInfo does.
			port.asynSubmitTask1ToNMultLib(bean.getSeeionId(),strOperateInfoXml,bean.getPicData(),
					requestXmlB.toString(), taskId, msg, result);
			if(result.value){
				log.debug("请求比对接口成功");
				returnStr=String.valueOf(taskId.value);
			}else{
				log.error("请求比对接口失败:"+msg.value);
				// Failure returns "-1" followed by the service message, e.g. "busy" gives
				// "-1busy"; a malformed address instead leaves the empty string.
				returnStr="-"+"1"+msg.value;
			}
		}catch(MalformedURLException ex){
			log.error("调用比对接口失败:"+ex.getMessage());
		}
		return returnStr;
	};

	/**
	 * Synchronous counterpart of AsynSubmitTask1ToN: it builds the same operator and task XML, but
	 * submitTask1ToNMultLib returns the matches in the same call. Unlike the asynchronous version,
	 * assembly errors and service rejection are thrown as Exception; only a malformed address
	 * yields the empty list.
	 */
	public static List<MatchResultWithPerson> tbTaskQuery(ConditionBean bean) throws Exception{
		List<MatchResultWithPerson> matches=new ArrayList<MatchResultWithPerson>();
		String[] rys = bean.getSfzh().split("#");
		String strOperateInfoXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+"\n<operateinfo>"
			+"\n<operator value=\""+escapeXml(rys[0])+"\" />"
			+"\n<uint value=\""+escapeXml(rys[1])+"\" />"
			+"\n<businessid value=\"\" />"
			+"\n</operateinfo>";
		StringBuilder requestXmlB = new StringBuilder();
		try {
			// A limit of -1 keeps trailing empty fields, the same effect as the length+1 limit in
			// AsynSubmitTask1ToN.
			String[] tjs = bean.getLibrary().split("#", -1);
			requestXmlB.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
					.append("<task  resultcount = \"").append(escapeXml(tjs[5])).append("\" sfzh=\"")
					.append(escapeXml(tjs[6])).append("\">\n");
			String[] libs = tjs[0].split(",");
			for(String lib:libs){
				requestXmlB.append("<kb id = \"").append(escapeXml(lib)).append("\" regionlist=\"")
						.append(escapeXml(tjs[1])+"\" genderlist=\"").append(escapeXml(tjs[2])+"\" birthrange=\"")
						.append(escapeXml(tjs[3])+"\" threshold = \"").append(escapeXml(tjs[4])+"\" />\n");
			}
			requestXmlB.append("</task>");
		} catch (Exception e) {
			log.error("组装比对条件出错:"+bean.getLibrary(),e);
			throw new Exception("组装比对条件出错:" + bean.getLibrary());
		}
		try{
			URL wsdlURL = new URL(WSDL+"?wsdl");
			RecoService ss = new RecoService(wsdlURL);
			RecoServiceSoap port = ss.getRecoServiceSoap();
			javax.xml.ws.Holder<ArrayOfMatchResultWithPerson> res= new javax.xml.ws.Holder<ArrayOfMatchResultWithPerson>();
			javax.xml.ws.Holder<String> msg= new javax.xml.ws.Holder<String>();
			javax.xml.ws.Holder<Long> taskId= new javax.xml.ws.Holder<Long>(0L);// INOUT, 不能为 null
			javax.xml.ws.Holder<Boolean> result= new javax.xml.ws.Holder<Boolean>();
			port.submitTask1ToNMultLib(bean.getSeeionId(),strOperateInfoXml,bean.getPicData(),requestXmlB.toString(),
					30L, res, taskId, msg, result);
			if(!result.value){
				log.error("请求比对任务结果接口失败:"+msg.value);
				throw new Exception(msg.value);
			}else{
				log.debug("请求比对任务结果接口成功");
				// Replaces the empty list created above with the list taken from the service's
				// array wrapper.
				matches = res.value.getMatchResultWithPerson();
			}
		}catch(MalformedURLException ex){
			log.error("调用比对任务结果接口失败:"+ex.getMessage());
		}
		return matches;
	};

	/**
	 * Returns the state attribute from the service's task XML, with states 3 and 4 rewritten
	 * according to whether results exist. Rejection throws with the service message, and a
	 * malformed address returns the empty string.
	 */
	public static String GetTaskStatus(ConditionBean bean) throws Exception{
		String status = "";
		try{
			URL wsdlURL = new URL(WSDL+"?wsdl");
			RecoService ss = new RecoService(wsdlURL);
			RecoServiceSoap port = ss.getRecoServiceSoap();
			javax.xml.ws.Holder<String> taskInfo= new javax.xml.ws.Holder<String>();
			javax.xml.ws.Holder<String> msg= new javax.xml.ws.Holder<String>();
			javax.xml.ws.Holder<Boolean> result= new javax.xml.ws.Holder<Boolean>();
			port.getTaskInfo(bean.getSeeionId(),bean.getTaskId(),3L,
					taskInfo,msg, result);
			if(!result.value){
				log.error("请求比对状态接口失败:"+msg.value);
				throw new Exception(msg.value);
			}else{
				log.debug("请求比对状态接口成功");
				String xml = taskInfo.value;
				Document doc = null;
				SAXReader reader = null;
				try{
					reader= new SAXReader();
					// 禁止外部实体解析
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					StringReader sr= new StringReader(xml);
					doc = reader.read(sr);
					// If the baseinfo node is missing, the call on null throws inside the try and
					// the empty catch absorbs it. Status is then never assigned and stays empty.
					status = doc.selectSingleNode("taskinfo/task/baseinfo").valueOf("@state");
					// States 3 and 4 are normalised by content: any taskinfo/resultlist/result
					// node gives "4", and none gives "3". For example, a reported "4" with no
					// results is returned as "3"; other states pass through unchanged.
					if("3".equals(status) || "4".equals(status)){
						List lst = doc.selectNodes("taskinfo/resultlist/result");
						if(lst.size()>0){
							status = "4";
						}else{
							status = "3";
						}
					}
				}catch(Exception e){}
			}
		}catch(MalformedURLException ex){
			log.error("调用比对状态接口失败:"+ex.getMessage());
		}
		return status;
	};

	/**
	 * Fetches the matches of a submitted task by session id and the bean's task id. Rejection
	 * throws with the service message, and a malformed address returns the empty list.
	 */
	public static List<MatchResultWithPerson> GetTaskInfo(ConditionBean bean) throws Exception{
		List<MatchResultWithPerson> matches=new ArrayList<MatchResultWithPerson>();
		try{
			URL wsdlURL = new URL(WSDL+"?wsdl");
			RecoService ss = new RecoService(wsdlURL);
			RecoServiceSoap port = ss.getRecoServiceSoap();
			javax.xml.ws.Holder<ArrayOfMatchResultWithPerson> res= new javax.xml.ws.Holder<ArrayOfMatchResultWithPerson>();
			javax.xml.ws.Holder<String> msg= new javax.xml.ws.Holder<String>();
			javax.xml.ws.Holder<Boolean> result= new javax.xml.ws.Holder<Boolean>();
			port.get1ToNResultWithPersonMultLib(bean.getSeeionId(),bean.getTaskId(), 0,
					res, msg, result);
			if(!result.value){
				log.error("请求比对任务结果接口失败:"+msg.value);
				throw new Exception(msg.value);
			}else{
				log.debug("请求比对任务结果接口成功");
				matches = res.value.getMatchResultWithPerson();
			}
		}catch(MalformedURLException ex){
			log.error("调用比对任务结果接口失败:"+ex.getMessage());
		}
		return matches;
	};
	
	/**
	 * XML属性值转义
	 */
	private static String escapeXml(String s){
		// Escapes the five XML special characters so values can sit inside double-quoted
		// attributes. For example, a"b&c becomes a&quot;b&amp;c. A null input throws.
		StringBuilder sb = new StringBuilder(s.length());
		for(char c : s.toCharArray()){
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 获取两个单引号之间内容
	 * @param condition
	 * @return
	 */
	public static String getConditionValue(String condition){
		// Splitting on the quote puts the text after the first quote at index 1, up to the next
		// quote if there is one. For example, "name='abc'" gives "abc", and text with no quote
		// gives "". A null condition throws, and the exception is logged and "" returned.
		String con = "";
		try{
			String[] cons = condition.split("'");
			if(cons.length>1){
				con=cons[1];
			}
		}catch(Exception e){
			log.error("获取请求条件内容出错:"+e.getMessage());
		}
		return  con;
	}

	/**
	 * 解码BASE64照片流
	 * @param zpBase64
	 * @return
	 */
	public static byte[] getZpIS(String zpBase64){
	    byte[] zpB = null;
		// The MIME decoder ignores line separators and other characters outside the Base64
		// alphabet, so the line-broken output of getZpBase64 decodes back.
		Base64.Decoder decoder = Base64.getMimeDecoder();
	    try {
	    	zpB = decoder.decode(zpBase64);
	    } catch (Exception e) {
            // Invalid Base64 or a null string ends here, and null is returned without the
            // exception detail.
            log.error("解码BASE64照片时错误！");
	    } 
		return zpB;
	}

	/**
	 * 编码照片流为BASE64
	 * @param zpB
	 * @return
	 */
	public static String getZpBase64(byte[] zpB){
	    String zpBase64 = "";
		Base64.Encoder encoder = Base64.getMimeEncoder(76, new byte[]{'\n'});// MIME编码，每76个字符换行
	    try {
	    	// The encoder adds no separator after the last line; a null array throws, which is
	    	// caught below, and "" is returned.
	    	zpBase64 = encoder.encodeToString(zpB);
	    } catch (Exception e) {
            log.error("编码BASE64照片时错误！");
	    } 
		return zpBase64;
	}
	
	/**
	 * 获取人像库集合
	 * @param sessionId
	 * @return List<LibraryInfo>
	 */
	public static List<LibraryInfo> downloadLibInfo(String sessionId){
		// Rejection and a malformed address both return the empty list; on success each library's
		// name and id are logged.
		List<LibraryInfo> list = new ArrayList<LibraryInfo>();
		try{
			URL wsdlURL = new URL(WSDL+"?wsdl");
			RecoService ss = new RecoService(wsdlURL);
			RecoServiceSoap port = ss.getRecoServiceSoap();
			javax.xml.ws.Holder<ArrayOfLibraryInfo> res= new javax.xml.ws.Holder<ArrayOfLibraryInfo>();
			javax.xml.ws.Holder<String> msg= new javax.xml.ws.Holder<String>();
			javax.xml.ws.Holder<Boolean> result= new javax.xml.ws.Holder<Boolean>();
			port.downloadLibraryInfo(sessionId, res, msg, result);
			if(result.value){
				log.debug("请求比对任务结果接口成功");
				// The list from the service replaces the empty one, so the loop below logs exactly
				// the libraries returned.
				list = res.value.getLibraryInfo();
				for(LibraryInfo lib :list){
					log.debug("人像库:"+lib.getStrLibraryName()+"-->"+lib.getNLibraryID());
				}
			}else{
				log.error("请求比对任务结果接口失败:"+msg.value);
			}
		}catch(MalformedURLException ex){
			log.error("调用比对任务结果接口失败:"+ex.getMessage());
		}
		return list;
	};
	
	/**
	 * 下载比对区域字典
	 */
	public static List<DictItem> downloadDictInfo(String sessionId){
		// Fetches the region dictionary; returns an empty list on rejection or a malformed
		// address.
		List<DictItem> list = new ArrayList<DictItem>();
		try{
			URL wsdlURL = new URL(WSDL+"?wsdl");
			RecoService ss = new RecoService(wsdlURL);
			RecoServiceSoap port = ss.getRecoServiceSoap();
			javax.xml.ws.Holder<ArrayOfDictItem> res= new javax.xml.ws.Holder<ArrayOfDictItem>();
			javax.xml.ws.Holder<String> msg= new javax.xml.ws.Holder<String>();
			javax.xml.ws.Holder<Boolean> result= new javax.xml.ws.Holder<Boolean>();
			// Region items come back through the res holder; msg is read only on failure.
			port.downloadDictRegion(sessionId, res, msg, result);
			if(result.value){
				log.debug("请求区域字典接口成功");
				list = res.value.getDictItem();
			}else{
				log.error("请求区域字典接口失败:"+msg.value);
			}
		}catch(MalformedURLException ex){
			log.error("调用区域字典接口失败:"+ex.getMessage());
		}
		return list;
	};
	
	/**
	 * 下载比对性别字典
	 */
	public static List<DictItem> downloadDictXbInfo(String sessionId){
		// Fetches the gender dictionary through downloadDictGender; returns an empty list on
		// rejection or a malformed address.
		List<DictItem> list = new ArrayList<DictItem>();
		try{
			URL wsdlURL = new URL(WSDL+"?wsdl");
			RecoService ss = new RecoService(wsdlURL);
			RecoServiceSoap port = ss.getRecoServiceSoap();
			javax.xml.ws.Holder<ArrayOfDictItem> res= new javax.xml.ws.Holder<ArrayOfDictItem>();
			javax.xml.ws.Holder<String> msg= new javax.xml.ws.Holder<String>();
			javax.xml.ws.Holder<Boolean> result= new javax.xml.ws.Holder<Boolean>();
			port.downloadDictGender(sessionId, res, msg, result);
			if(result.value){
				log.debug("请求性别字典接口成功");
				list = res.value.getDictItem();
			}else{
				log.error("请求性别字典接口失败:"+msg.value);
			}
		}catch(MalformedURLException ex){
			log.error("调用性别字典接口失败:"+ex.getMessage());
		}
		return list;
	};
}

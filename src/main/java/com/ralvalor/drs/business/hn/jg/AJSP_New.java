/*
 * Reads pending case-approval items from a remote law-enforcement HTTP interface and submits
 * approvals to it, putting the parsed rows or an approval status on the WorkSheet. process passes
 * the sheet through OrganizeSql and then either queries pending items (doQuery) or submits an
 * approval (doOperate). Both paths first store the external data source URL in mWLZF_AJSP_URL, and
 * every HTTP helper uses it as its base address, so the helpers only work after one of the two has
 * run. Queries turn a police number into a remote user id and role with getUserId, fetch pending
 * items with getDaiBan, and turn the JSON into maps in setJSON2XML, which also records the row
 * total that doQuery reads back. Remote failures travel as strings starting with "-1||" until a
 * caller turns them into a ServiceException.
 */
package com.ralvalor.drs.business.hn.jg;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.service.impl.Column;
import com.ralvalor.drs.service.impl.Row;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

/**
 * The err field, log, getConditionMap and the total-count accessors are not declared here and come
 * from the supertypes; process is the WorkFlow entry point.
 */
public class AJSP_New   extends AbstractQuery implements WorkFlow {

  /**
   * Base address of the remote interface, overwritten on each doQuery or doOperate call and shared
   * by every request builder on the same instance.
   */
  private String mWLZF_AJSP_URL;
	
	/**
	 * 处理网络执法案件审批业务
	 */
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("进入AJSP_New--->process方法，开始处理业务!");
		// Runs before the branch, so doQuery and doOperate both see the sheet after OrganizeSql
		// has processed it.
		new OrganizeSql().process(sheet);
        // Any operation type other than query is handled as an approval submission.
        if (sheet.getDoType() == DataOperateType.query) { //数据查询时执行
        		doQuery(sheet);
        } else {
            //非查询操作时，执行审批录入
        		doOperate(sheet);
        }
        log.debug("退出AJSP_New--->process方法，结束处理业务!");
	}

	public void doQuery(WorkSheet sheet) throws ServiceException {
		log.debug("进入AJSP_New--->doQuery方法!");
        
        // The external data source id of the current output table selects which configured URL is
        // used.
        String url = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId()).getUrl();
        log.debug("url="+url);
	    //非空判断
	    if(HelpFunction.isEmpty(url)) {
	        err = "错误，网络执法案件审批接口配置有误，请进行核查外部数据源url的配置！";
	        log.error(err);
	        throw new ServiceException(err);
	    }
	    // Only the first comma-separated entry becomes the base address, so for a configured value
	    // "A,B" only A is used.
	    String[] urls = url.split(",");
	    mWLZF_AJSP_URL = urls[0];
	    log.debug("mWLZF_AJSP_URL="+mWLZF_AJSP_URL);
	    if (HelpFunction.isEmpty(mWLZF_AJSP_URL)) {
            err = "错误,网络执法接口地址配置为空";
            log.error(err);
            throw new ServiceException(err);
        }
	    
	    //页面输入的条件
        HashMap<String, String> condtionMap = getConditionMap(sheet.getTranslateWhereSql());
        String jh = condtionMap.get("jh");//警号
        String ajlx = condtionMap.get("ajlx");
        String ajbh = condtionMap.get("ajbh");
        log.debug("网络执法请求警号jh="+jh);
        log.debug("ajlx"+ajlx);
        log.debug("ajbh="+ajbh);
        String userID = "";
        String jiaoSe = "";
        //1.调用getUserid先获取userID，通过网络执法提供的getUserID接口且传递给后续接口
        if (!HelpFunction.isEmpty(jh)) {
            // getUserId throws on every remote or parse failure, so temp always holds two entries
            // here.
            String[] temp = getUserId(jh);
            userID = temp[0];
            jiaoSe = temp[1];
            log.debug("userID="+userID);
            log.debug("jiaoSe="+jiaoSe);
            List<HashMap<String, String>> returnList = null;
            // Without a case number, the three case types are fetched and merged; with one, only
            // the given ajlx is fetched and then narrowed to that case number.
            if (HelpFunction.isEmpty(ajbh)) {
                //2.1 调用getDaiBan接口获取全部案件类型的待办
                returnList = getDaiBanQuanBu(userID, jiaoSe);
                log.debug("执行getDaiBanQuanBu 的返回结果大小为="+(HelpFunction.isEmpty(returnList)?0:returnList.size()));
            }
            else{
                //2.2 按案件编号获取单项待办
                returnList = getDaiBanDanXiang(userID, jiaoSe, ajbh,ajlx);
                log.debug("执行 getDaiBanDanXiang 的返回结果大小为="+(HelpFunction.isEmpty(returnList)?0:returnList.size()));
            }
            //3.将查询结果存入sheet
            sheet.setRowTotal(getTotalCount());
            sheet.setQueryResult(returnList);
        }
        else{
            err = "警号为空,无法调用接口";
            log.error(err);
            throw new ServiceException(err);
        }
        
    }
	
    public void doOperate(WorkSheet sheet) throws ServiceException {
        log.debug("进入AJSP_New--->doOperate方法!");
        // Unlike doQuery, the whole configured URL is used as the base without splitting on
        // commas.
        mWLZF_AJSP_URL = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId()).getUrl();
        log.debug("主表对应的外部数据源mWLZF_AJSP_URL(url)="+mWLZF_AJSP_URL);
        if (HelpFunction.isEmpty(mWLZF_AJSP_URL)) {
            err = "错误,网络执法接口地址配置为空";
            log.error(err);
            throw new ServiceException(err);
        }
        //1.整理前台传入的数据
        Map<String, String> values = new HashMap<String, String>(); 
        List<Table> tables = sheet.getIdup().getTables();
        for (int i = 0; i < tables.size(); i++) {//所有表
            for (int j = 0; j < tables.get(i).getRows().size(); j++) {//每张表中的所有的Row
                for (int k = 0; k < tables.get(i).getRows().get(j).getColumns().size(); k++) {
                   Column column=tables.get(i).getRows().get(j).getColumns().get(k); 
                   values.put(column.getOutColumn().getFieldEnName(), column.getValue());//输出源服务中的字段名称--id
                }
            }
        }
        //拼接查询参数  = & 和 ? 符号必须采用英文半角
        StringBuilder arrBuilder = new StringBuilder();
        arrBuilder.append("anjianbianhao=").append(encodeParam(values.get("anjianbianhao")));
        arrBuilder.append("&wenshuid=").append(encodeParam(values.get("wenshuid")));
        arrBuilder.append("&wenshuleibie=").append(encodeParam(values.get("wenshuleibie")));
        arrBuilder.append("&renyuanbianhao=").append(encodeParam(values.get("renyuanbianhao")));
        arrBuilder.append("&pishiriqi=").append(encodeParam(getCurrentDate("yyyyMMdd")));
        arrBuilder.append("&anjianleixing=").append(encodeParam(values.get("anjianleixing")));
        log.debug("userid="+values.get("userid"));
        // The form's userid field holds a police number, which is replaced by the remote user id
        // returned by getUserId before it is sent.
        String[] temp = getUserId(values.get("userid"));
        if (temp == null) {
            err = "网络执法系统不存在警号为"+values.get("userid")+"的警员";
            log.error(err);
            throw new ServiceException(err);
        }
        arrBuilder.append("&userid=").append(encodeParam(temp[0]));
        arrBuilder.append("&pishineirong=").append(encodeParam(values.get("pishineirong")));
        
        log.debug("arrBuilder="+arrBuilder.toString());
        try {
            // With operation "1" the helper returns "0||...||1||" for the remote reply "1111" and
            // "-1||..." for anything else; a "-1" in the first two characters marks failure, and
            // the rest, starting with "||", becomes the message.
            String ret = excutiveInWLZFInterface(arrBuilder.toString(),"getShenPi","1");
            if (!HelpFunction.isEmpty(ret) && "-1".equals(ret.substring(0, 2))) {
                throw new ServiceException(ret.substring(2));
            }
            // On success the sheet result is always "0||ok", whatever the remote text was.
            sheet.setReturnResult("0||ok");
        } catch (Exception ex) {
            err = "出现未知错误"+ ex.getMessage();
            log.error(err);
            throw new ServiceException(err);
        }
    }
    // 对请求参数值进行URL编码
    private static String encodeParam(String pValue) {
        // String.valueOf turns null into the text "null", so a null value is sent rather than left
        // out; Java always supports UTF-8, so the catch only satisfies the checked exception.
        try {
            return URLEncoder.encode(String.valueOf(pValue), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    // 按指定格式返回当前日期字符串
    public String getCurrentDate(String pFormat) {
        // A new SimpleDateFormat is built per call; with "yyyyMMdd" the result is eight digits,
        // year first.
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(pFormat);
        return sdf.format(now);
    }
	/**
	 * Requests the base address with jinghao and anjianbianhao as the query and reads
	 * jianyaoanqing from the reply; every failure is logged and gives an empty string instead of
	 * an exception.
	 */
	private String getJyaq(String jh,String ajbh) {
	    log.debug("进入AJSP_New--->getJyaq方法!");
	    String jyaq = "";
	    try {
    	    String  urladdress = mWLZF_AJSP_URL+"?jinghao=" + encodeParam(jh) + "&anjianbianhao=" +encodeParam(ajbh);
    	    URL url = new URL(urladdress);
    	    URLConnection URLconnection = url.openConnection();
    	    HttpURLConnection httpConnection = (HttpURLConnection) URLconnection;
    	    int responseCode = httpConnection.getResponseCode();
    	    if (responseCode == 200) {
    	        //处理返回结果，返回JSON格式字符串
                InputStream urlStream = httpConnection.getInputStream();
                int len = 0;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] data = new byte[2048];
                while ((len = urlStream.read(data)) != -1) {
                    baos.write(data, 0, len);
                }
                baos.flush();
                // This reply is decoded as GBK, while excutiveInWLZFInterface decodes its replies
                // as UTF-8.
                String retData = new String(baos.toByteArray(), "GBK");
                baos.close();
                baos = null;

                // Wrapping the text in brackets lets a single bare object parse as a one-element
                // array, so element 0 is the reply object.
                retData = "[" + retData.trim().replace("\r\n", "") + "]";
                JSONArray jarry = null;
                try {
                    jarry = JSONArray.fromObject(retData);
                }
                catch (JSONException jse) {
                    err = "解析简要案情JSON数据失败，格式有误";
                    log.error(err);
                    return "";
                }
                JSONObject dd = jarry.getJSONObject(0);
                jyaq = dd.getString("jianyaoanqing");
                return jyaq;
                
    	    }
    	    else{
    	        err = "错误,警员号"+jh+"获取简要案情("+ajbh+")失败,地址返回错误代码"+responseCode;
    	        log.error(err);
        	    return "";
    	    }
    	        
	    }
	    catch (Exception e) {
            err = "错误,警员号"+jh+"获取简要案情("+ajbh+")失败,"+e.getMessage();
            log.error(err);
    	    return "";
        }
	}
	
	/**
	 * 以GET方式调用网络执法接口
	 * @param pJSON 请求参数串
	 * @param pMethodName 接口方法名
	 * @param pOperation 操作类型，"1"为审批录入
	 * @return 接口返回的字符串，失败时以"-1"开头
	 * @throws IOException 
	 * @throws MalformedURLException 
	 */
	private String excutiveInWLZFInterface(String pJSON,String pMethodName,String pOperation) throws MalformedURLException, IOException, ServiceException {
	    // The request URL is base address + method name + "?" + query, for example the base
	    // followed by getUserId?jinghao=...; an empty query returns a "-1||" string without
	    // sending any request. Failures to connect or to read the response code throw
	    // ServiceException, while non-200 codes and rejected content come back as "-1||" strings.
	    log.debug("进入AJSP_New--->excutiveInWLZFInterface方法!");
        log.debug("pJSON="+pJSON);
	    log.debug("pMethodName="+pMethodName);
        log.debug("pOperation="+pOperation);
	    String  urlAddress = mWLZF_AJSP_URL+pMethodName+"?";
        
	    if(pJSON == null || pJSON.length() == 0){
	       return "-1||操作内容不能为空！";
	    }
	    urlAddress += pJSON;
	    log.debug("网络执法请求"+pMethodName+"的url串:" + urlAddress);
        URL url = new URL(urlAddress);
        URLConnection URLconnection;
        try {
            URLconnection = url.openConnection();
        }
        catch (IOException ex) {
            err = "无法和网络执法服务器建立连接"+ex.getMessage();
            log.error(err);
            throw new ServiceException(err);
        }
        //发送Http请求
        HttpURLConnection httpConnection = (HttpURLConnection) URLconnection;
        
        int responseCode;
        try {
            httpConnection.setRequestMethod("GET");
            responseCode = httpConnection.getResponseCode();
        }
        catch (IOException ex) {
            err = "服务器端无响应,"+ex.getMessage();
            log.error(err);
            throw new ServiceException(err);
        }

        if (responseCode == 200) {
            //处理返回结果，返回JSON格式字符串
            InputStream urlStream = httpConnection.getInputStream();
            int len = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] data = new byte[2048];
            try {
                while ((len = urlStream.read(data)) != -1) {
                    baos.write(data, 0, len);
                }
            } finally {
                urlStream.close();
                httpConnection.disconnect();
            }
            // The body is read in full before the finally block closes the stream and disconnects,
            // then decoded as UTF-8.
            String result = new String(baos.toByteArray(), "utf-8");
            log.debug(result);
            // With operation "1" only the exact body "1111" counts as success, because the result
            // is not trimmed first; any other body returns a failure string.
            if("1".equals(pOperation)){
            	//审批操作时，仅返回执行结果
            	if("1111".equals(result)){
            	    String desc = "";
            		desc = "网络执法案件审批录入成功";
            		log.debug(desc);
            		return "0||"+desc+"||1||";
            	}else{
            		err = "错误,网络执法录入失败";
            		log.error(err);
            		return "-1||"+err;
            	}
            }
            // An array reply is scanned for an element whose id is "error"; one such element makes
            // the whole call fail, and a parse failure is reported as a failure string.
            if (result.startsWith("[")) {
                //JSON正常，但错误信息
                try {
                    JSONArray jarray = JSONArray.fromObject(result);
                    for (int i = 0; i < jarray.size(); i++) {
                        JSONObject jo = (JSONObject) jarray.get(i);
                        String temp = jo.getString("id");
                        if ("error".equalsIgnoreCase(temp)) {
                            return "-1||解析数据出错";
                        }
                    }
                } catch (JSONException e) {
                    err = "调用第三方接口成功，解析JSON数据出错,"+e.getMessage();
                    log.error(err);
                    return "-1||"+err;
                }
            }

            // Other replies are returned trimmed with CRLF pairs removed; single line feeds stay.
            return result.trim().replace("\r\n", "");

        } else {
            err = "错误,网络执法接口调用失败,返回状态码:"+ responseCode;
            log.error(err);
            return "-1||"+err;
        }
	}
	/**
     * 调用网络执法的getUserId接口，按警号获取用户id和角色
     * @param pJH 警号
     * @return 数组：用户id、角色
     */
    private String[] getUserId(String pJH) throws ServiceException {
        // Calls getUserId with operation "0" and expects one JSON object with userid and jiaose. A
        // failure string loses its "-1||" prefix through substring(4) and becomes the exception
        // message, and "error" in either field means the police number was not found. The method
        // never returns null, because every failure path throws.
        log.debug("进入AJSP_New-->getUserId方法!");
        log.debug("pJH="+pJH);
        String dataJSON = "";
        String userID = "";
        String jiaoSe = "";
        try{
            String queryStr = "jinghao=" + encodeParam(pJH) ;
            dataJSON = excutiveInWLZFInterface(queryStr, "getUserId","0");
            log.debug("调用getUserId接口成功，返回json串dataJSON="+dataJSON);
        }catch(Exception ex){
            err = "调用执法平台接口出现异常,"+ex.getMessage();
            log.error(err);
            throw new ServiceException(err);
        }
        if(dataJSON.startsWith("-1")){
            err = dataJSON.substring(4);
            log.error(err);
            throw new ServiceException(err);
        }
        try{
            JSONObject jObject = JSONObject.fromObject(dataJSON);
            log.debug("格式化JSON串成功");
            userID = jObject.getString("userid");
            jiaoSe = jObject.getString("jiaose");
            log.debug("userID="+userID);
            log.debug("jiaoSe="+jiaoSe);
        }
        catch(JSONException jse){
            err = "解析JSON数据失败，格式有误"+jse.getMessage();
            log.error(err);
            throw new ServiceException(err);
        }
        if("error".equalsIgnoreCase(userID) || "error".equalsIgnoreCase(jiaoSe)){
            err = "按照条件jinghao="+pJH+"调用远程接口，找不到此警员信息";
            log.error(err);
            throw new ServiceException(err);
        }
        return new String[]{userID,jiaoSe};
    }
    
    /**
     * 获取网络执法全部案件类型的待办数据
     * @param pUserID 网络执法系统的用户id
     * @param pJiaoSe 网络执法系统的角色
     * @return 待办事项集合
     */
    private List<HashMap<String, String>> getDaiBanQuanBu(String pUserID,String pJiaoSe) throws ServiceException {
        // Fetches case types "1", "2" and "3" in turn, strips every bracket from each reply and
        // joins the pieces with commas. Example: replies [{a},{b}], [] and [{c}] give "{a},{b}",
        // an empty piece that is skipped, and "{c}", parsed as [{a},{b},{c}]. A failure string
        // stops the loop but keeps the types already collected.
        log.debug("进入AJSP_New--->getDaiBanQuanBu方法!");
        log.debug("pUserID="+pUserID);
        log.debug("pJiaoSe="+pJiaoSe);
        StringBuilder sbJSON = new StringBuilder();
        String temp = "";
        for (int i = 1; i < 4; i++) {
            log.debug("i="+i);
            temp = getDaiBan(pUserID, pJiaoSe, Integer.toString(i));
            log.debug("temp="+temp);
            temp = temp.trim().replace("[", "").replace("]", "");
            if(temp.startsWith("-1")){
                break;
            }
            // 该类型没有待办(空数组)时跳过; 逗号只加在两段之间
            if (temp.isEmpty()) {
                continue;
            }
            if (sbJSON.length() == 0) {
                sbJSON.append(temp);
            } else {
                sbJSON.append(",").append(temp);
            }
        }
        try {
            // If every type came back empty the text is [], so setJSON2XML returns null.
            List<HashMap<String, String>> returnList = setJSON2XML("[" + sbJSON.toString() + "]","");
            return returnList;
        }
        catch (JSONException ex) {
            err = "格式化XML出错,"+ex.getMessage();
            log.error(err);
            throw new ServiceException(err);
        }
    }

    private List<HashMap<String, String>> getDaiBanDanXiang(String pUserID,
            String pJiaoSe, String pAjbh, String pAjlx) throws ServiceException {
        log.debug("进入AJSP_New--->getDaiBanDanXiang方法!");
        log.debug("pUserID="+pUserID);
        log.debug("pJiaoSe="+pJiaoSe);
        log.debug("pAjbh="+pAjbh);
        log.debug("pAjlx="+pAjlx);
        StringBuilder sbJSON = new StringBuilder();
        String temp = "";
        // Brackets are stripped and added back so the reply parses as one flat array; the
        // case-number filter is applied later in setJSON2XML.
        temp = getDaiBan(pUserID, pJiaoSe, pAjlx).trim().replace("[", "").replace("]", "");
        sbJSON.append("[").append(temp).append("]");
        try {
            List<HashMap<String, String>> returnList = setJSON2XML(sbJSON.toString(), pAjbh);
            return returnList;
        }
        catch (JSONException ex) {
            err = "格式化XMl时出错:"+ex.getMessage();
            log.error(err);
            throw new ServiceException(err);
        }
    }
    
    /**
     * 调用网络执法的getDaiBan接口
     * @param pUserID 网络执法系统的用户id
     * @param pJiaoSe 网络执法系统的角色
     * @param pAjlx 案件类型
     * @return JSON字符串
     */
    private String getDaiBan(String pUserID,String pJiaoSe,String pAjlx) {
        // Sends userid, jiaose and ajlx. A missing argument or a thrown error returns a "-1||"
        // string instead of throwing, so callers must check that prefix.
        log.debug("进入AJSP_New--->getDaiBan方法!");
        log.debug("pUserID="+pUserID);
        log.debug("pJiaoSe="+pJiaoSe);
        log.debug("pAjlx="+pAjlx);
        String dataJSON = "";
        String strConditon = "";
        if(!HelpFunction.isEmpty(pUserID)
                && !HelpFunction.isEmpty(pJiaoSe)
                && !HelpFunction.isEmpty(pAjlx)){
            strConditon = "userid="+encodeParam(pUserID)+"&jiaose="+encodeParam(pJiaoSe)+"&ajlx="+encodeParam(pAjlx);
        }
        else{
            return "-1||调用网络支法平台接口中getDaiBan方法参数有误!";
        }
        log.debug("strConditon="+strConditon);
        try {
            dataJSON = excutiveInWLZFInterface(strConditon,"getDaiBan","0") ;
            log.debug("调用成功，返回的原始json字符串="+dataJSON);
        } catch (Exception ex) {
            err = "调用第三接接口成功，接口返回未知错误"+ex.getMessage();
            log.error(err);
            return "-1||"+err;
        }
        // 应答以 "}{" 连接时, 去掉第一个对象之前的部分
        int cut = dataJSON.indexOf("}{");
        if (cut >= 0) {
            dataJSON = dataJSON.substring(cut + 1);
        }
        return dataJSON;
    }
    /**
     * 解析JSON串，并将其转换成List结构
     * @param pJSON JSON字符串
     * @param pFilter 过滤条件，即：案件编号
     * @return List结构，每个JSON对象对应一个键值集合
     */
  private List<HashMap<String, String>> setJSON2XML(String pJSON, String pFilter) throws JSONException, ServiceException {
      // Parses the text as a JSON array, optionally narrows it by case number, stores the element
      // count through setTotalCount and copies each object's entries into its own map. Each value
      // must be a JSON string because of the (String) cast.
      log.debug("进入AJSP_New--->setJSON2XML方法!");
      log.debug("pJSON="+pJSON);
      log.debug("pFilter="+pFilter);
      JSONArray jarray = null;
      try {
          jarray = JSONArray.fromObject(pJSON);
      }
      catch (JSONException jse) {
          err = "解析JSON数据失败，格式有误";
          log.error(err);
          throw new ServiceException(err);
      }
      // The filter keeps only the first element whose case number matches, ignoring case. If
      // nothing matches, nothing is kept.
      if (!HelpFunction.isEmpty(pFilter)) {
          JSONArray all = jarray;
          jarray = new JSONArray();
          for (int i = 0; i < all.size(); i++) {
              if ((all.getJSONObject(i).getString("anjianbianhao")).
                  equalsIgnoreCase(pFilter)) {
                  // 仅保留案件编号匹配的那一条
                  jarray.add(all.getJSONObject(i));
                  break;
              }
          }
      }
      // An empty array, including a filter that matched nothing, returns null before setTotalCount
      // is reached.
      int size = jarray.size();
      log.debug("size="+size);
      if(size<1){
         return null;
      }
      // The count is the size after filtering, so a matching case number gives a total of 1.
      setTotalCount(size); 
      List<HashMap<String,String>> returnList = new ArrayList<HashMap<String,String>>();
      // j only moves on after a map has been added, and a parse error leaves the loop by throwing.
      for(int j=0;j<size;){
          try {
              JSONObject jsonObject = jarray.getJSONObject(j);
              HashMap<String,String> map = new HashMap<String,String>();
              for(Object key:jsonObject.keySet()){
                  map.put((String)key, (String)jsonObject.get(key));
              }
              returnList.add(map);
              j++;
          } catch(JSONException ex){
              log.error("解析json对象时出错!"+ex.getMessage());
              throw new ServiceException("解析json对象时出错!"+ex.getMessage());
          }
      }
      log.debug("returnList.size()="+returnList.size());
      return returnList;
 }

	
}

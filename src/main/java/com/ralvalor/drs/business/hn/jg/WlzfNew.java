/*
 * Answers the front end's to-do-list queries and enforcement submissions by calling four external
 * HTTP endpoints, with no database read for the data itself. process decides the route: queries go
 * to doQuery, and any other operation goes to doOperate. The four endpoints come from a
 * comma-separated data-source URL in this order: user lookup, to-do list, enforcement, brief case
 * details. doQuery gathers to-do records through invokeJk and appendAj, then pages them with
 * generateReturnXml and getTotalAndReturnNum. doOperate sends one enforcement request per
 * submitted row.
 */
package com.ralvalor.drs.business.hn.jg;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.service.impl.Column;
import com.ralvalor.drs.service.impl.Row;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.util.StringUtil;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class WlzfNew extends AbstractQuery implements WorkFlow {

    /**
     * Case-type codes, used only when no user id is given: the to-do endpoint is then queried once
     * per code for each role.
     */
    private static final String[] ajlxs = {"1","2","3","4"}; //案件类型
    
    public WlzfNew() {

    }

    @Override
    public void process(WorkSheet workSheet) throws ServiceException {
        log.debug("进入WlzfNew--->process方法，开始处理业务!");
        
        //组织sql
        OrganizeSql organizeSql = new OrganizeSql();
        // Runs before the branch so that the translated where clause read by doQuery, and the
        // field maps read by doOperate, are filled in on the sheet.
        organizeSql.process(workSheet);
        if (workSheet.getDoType() == DataOperateType.query) {
            //查询
            doQuery(workSheet);
        } else {
            doOperate(workSheet);
        }        
        log.debug("退出WlzfNew--->process方法，结束处理业务!");
    }

    /**
     * 接口基础查询方法
     * 
     * @param sheet 前台请求数据封装对象
     * @throws ServiceException
     */ 
    public void doQuery(WorkSheet sheet) throws ServiceException {
        log.debug("进入WlzfNew--->doQuery方法!");
        
        setPageSize(sheet.getQueryParameters().getPageSize());
        setCurrentPage(sheet.getQueryParameters().getPageNumber());
        log.debug("currentPage=" + getCurrentPage());
        log.debug("pageSize=" + getPageSize());

        //获取ds配置信息
        String url = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId()).getUrl();
        log.debug("url=" + url);
        
        // Indexes 0 to 3 are used by position later, so fewer than four entries is rejected here
        // and not left to fail with an index error.
        String[] urls = url.split(",");
        if (urls.length < 4) {
            err = "接口地址配置错误,应为:获取用户接口,获取待办接口,网络执法接口,简要案情接口";
            log.error(err);
            throw new ServiceException(err);
        }
        
        List<HashMap<String, String>> daiBanList = new ArrayList<HashMap<String, String>>();  //待办集合
        String daiBanRes = ""; //待办结果
        // True only when a user id is supplied. In that case each record also fetches its brief
        // case details, and no role is stored on it.
        boolean ifDetail = true; //是否查询详情
        String[] userInfo = null; //用户信息
        
        String jh = ""; //警号
        String userid = ""; //用户id
        String jiaose = ""; //角色
        String anjianleixing = "";//案件类型
        String anjianbianhao = "";
        
        //解析请求参数 
        HashMap<String, String> condtionMap = getConditionMap(sheet.getTranslateWhereSql());
        // Keys match case-insensitively. If a key appears more than once, the last one seen
        // overwrites the earlier value, and unknown keys are ignored.
        for (Map.Entry<String, String> entry : condtionMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if ("jinghao".equalsIgnoreCase(key)) {
                jh = value;
            } else if ("userid".equalsIgnoreCase(key)) {
                userid = value;
            } else if ("jiaose".equalsIgnoreCase(key)) {
                jiaose = value;
            } else if ("anjianleixing".equalsIgnoreCase(key)) {
                anjianleixing = value;
            } else if ("anjianbianhao".equalsIgnoreCase(key)) {
                anjianbianhao = value;
            }
        }
    
        log.debug("jh=" + jh);
        log.debug("userid=" + userid);
        log.debug("jiaose=" + jiaose);
        log.debug("anjianleixing=" + anjianleixing);
        log.debug("anjianbianhao=" + anjianbianhao);
        
        //未传用户id
        if ("".equals(StringUtil.nvl(userid, ""))) {
            //查询用户信息
            ifDetail = false;
            // No user id was given, so the user id and a comma-separated role list are resolved
            // from the police number. A null result stops the query with an error rather than
            // returning an empty list.
            userInfo = getUserInfo(urls[0], jh);
            if (userInfo == null) {
                err = "当前警员无法执行网络执法";
                log.debug(err);
                throw new ServiceException(err);
            }

            // Each pass of this outer loop queries the to-do list of one role jss[i].
            String[] jss = userInfo[1].split(",");
            for (int i = 0; i < jss.length; i++) {
                // With R roles, this makes R times 4 calls to the to-do endpoint. For example, 2
                // roles give 8 calls, and every record gets tagged with its role and case type.
                for (int j = 0; j < ajlxs.length; j++) {//分别案件类型遍历查询待办
                    String ajlx = ajlxs[j];
                    String[] params = {"userid", "jiaose", "ajlx"};
                    String[] values = {userInfo[0], jss[i], ajlx};
                    daiBanRes = invokeJk(urls[1], params, values, "UTF-8");
                    log.debug("daiBanRes=" + daiBanRes);
                    if (daiBanRes != null) {
                        // Police number is passed as "" here, and is not used because ifDetail is
                        // false on this path.
                        appendAj(daiBanList, daiBanRes, ajlx, "", urls[3],userInfo[0], ifDetail,jss[i]);
                    }
                }
            }
        } else {
            // User id given: a single call with the caller's role and case type. Each record found
            // then triggers one extra brief-details call through appendAj.
            String[] params = {"userid", "jiaose", "ajlx"};
            String[] values = {userid, jiaose, anjianleixing};
            daiBanRes = invokeJk(urls[1], params, values, "UTF-8");
            log.debug("daiBanRes=" + daiBanRes);
            if (daiBanRes != null) {
                appendAj(daiBanList, daiBanRes, anjianleixing, jh,urls[3], userid, ifDetail,"");
            }
        }

        // Paging happens in memory over everything collected, because the endpoints return whole
        // lists.
        List<HashMap<String, String>> returnList = generateReturnXml(daiBanList, sheet);
        // Total and result are set only when the page is non-empty, so an empty query leaves the
        // sheet's row total untouched.
        if (!HelpFunction.isEmpty(returnList)) {
            sheet.setRowTotal(getTotalCount());
            sheet.setQueryResult(returnList);
        }
    }
    
    /**
     * 网络执法
     * 
     * @param sheet 前台请求数据封装对象
     * @throws ServiceException
     */ 
    public void doOperate(WorkSheet sheet) throws ServiceException {
        log.debug("进入WlzfNew--->doOperate方法!");
        //获取ds配置信息
        String url = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId()).getUrl();
        
        String[] urls = url.split(",");
        if (urls.length < 4) {
            err = "接口地址配置错误,应为:获取用户接口,获取待办接口,网络执法接口,简要案情接口";
            log.error(err);
            throw new ServiceException(err);
        }

        // Maps local column names to the external endpoint's parameter names. Each column name is
        // translated through it before the request is built.
        HashMap<String, String> local2OutColMap = sheet.getLocalOutMapFields();
        Map<String, String> cols = new HashMap<String, String>();
        
        // Only the first submitted table is processed, and each row in it becomes one enforcement
        // request.
        Table table = sheet.getIdup().getTables().get(0);
        boolean flag = false;
        for(int i = 0; i < table.getRows().size(); i++) {
            Row row = table.getRows().get(i);
            for(int j = 0; j < row.getColumns().size(); j++) {
               Column column = row.getColumns().get(j);
               // A repeated external name within a row keeps only the last column's value.
               cols.put(getOutColName(local2OutColMap, column.getName()), column.getValue());
            }
            // Names and values are copied out in the same iteration order, so params[n] and
            // values[n] stay paired for invokeJk.
            String[] params = new String[cols.size()];
            String[] values = new String[cols.size()];
            Set<?> set = cols.entrySet();
            int n = 0;
            Iterator<?> it = set.iterator();
            for (; it.hasNext();) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>)it.next();
                params[n] = (String)entry.getKey();
                values[n] = (String)entry.getValue();
                n++;
            }
            // Cleared so that the next row starts with an empty map and no values carry over from
            // this row.
            cols.clear();
            
            String retStr = invokeJk(urls[2], params, values, "UTF-8");
            // A transport failure or non-200 reply stops the remaining rows. Rows already sent
            // stay sent.
            if (retStr == null) {
                break;
            }
            // A row counts as succeeded only when the reply body is exactly "1111". Any other
            // reply is logged and the loop continues.
            if ("1111".equals(retStr)) {
                log.debug("执法成功!");
                flag = true;
            } else {
                log.error("执法失败!");
            }
        }

        // One successful row is enough to report "0||ok". The exception is thrown only when no row
        // succeeded.
        if (flag) {
            log.debug("执法成功!");
            
            //设置前台请求返回值
            sheet.setReturnResult("0||ok");
        } else {
            log.error("网络执法失败!");
            throw new ServiceException("网络执法失败");
        }
    }

    /**
     * 获取用户id、用户角色
     * 
     * @param url
     *            接口地址
     * @param jh
     *            警号
     * @return [用户id,用户角色]
     */
    private String[] getUserInfo(String url, String jh) throws ServiceException {
        log.debug("进入WlzfNew--->getUserInfo方法!");
        log.debug("url=" + url);
        log.debug("jh=" + jh);
        
        String[] params = {"jinghao"};
        String[] values = {jh};
        String jkRetStr = invokeJk(url, params, values, "UTF-8");
        log.debug("jkRetStr=" + jkRetStr);
        
        if (jkRetStr == null) {
            return null;
        }
        
        //用户信息json
        String res = "[" + jkRetStr + "]";
        log.debug("res=" + res);
        if("error".equals(res.toLowerCase())) {
            return null;
        }

        // Expects a JSON object with string fields userid and jiaose. Missing fields or unparsable
        // text are logged and turned into null.
        try {
            JSONArray usrArr = JSONArray.fromObject(res);
            JSONObject usrObj = usrArr.getJSONObject(0);
            String[] usrInfo = new String[2];
            usrInfo[0] = usrObj.getString("userid");
            usrInfo[1] = usrObj.getString("jiaose");
            return usrInfo;
        } catch (Exception e) {
            log.error("解析用户信息json错误: " + e.getMessage());
        }
        
        return null;
    }

    /**
     * 添加案件
     * 
     * @param daiBanList 待办集合
     * @param jsonResult 待办结果
     * @param ajlx 案件类型
     * @param jh 警号
     * @param userId 用户id
     */
    private void appendAj(List<HashMap<String, String>> daiBanList, String jsonResult, String ajlx, String jh, String url, String userId, boolean ifDetail,String jiaose) {
        log.debug("进入WlzfNew--->appendAj方法!");
        log.debug("jsonResult=" + jsonResult);
        try {
            // The reply is a JSON array whose element 0 is a status object. The records start at
            // index 1, so for an array of 3 elements, 2 records are added.
            JSONArray arr = JSONArray.fromObject(jsonResult);
            //首个元素为状态信息，id为error时表示接口异常
            if("error".equals(arr.getJSONObject(0).getString("id").toLowerCase())) {
                return;
            }
            // json-lib's getString throws when a key is absent. That ends the loop in the catch,
            // and records already added stay in daiBanList.
            for (int i = 1; i < arr.size(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", StringUtil.nvl(obj.getString("id"), ""));
                map.put("gonganbianhao", StringUtil.nvl(obj.getString("gonganbianhao"), ""));
                map.put("anjianbianhao", StringUtil.nvl(obj.getString("anjianbianhao"), ""));
                map.put("wenshuid", StringUtil.nvl(obj.getString("wenshuid"), ""));
                map.put("wenshuleibie", StringUtil.nvl(obj.getString("wenshuleibie"), ""));
                map.put("wenshumingcheng", StringUtil.nvl(obj.getString("wenshumingcheng"), ""));
                map.put("renyuanbianhao", StringUtil.nvl(obj.getString("renyuanbianhao"), ""));
                map.put("xingming", StringUtil.nvl(obj.getString("xingming"), ""));
                map.put("pishibiaozhi", StringUtil.nvl(obj.getString("pishibiaozhi"), ""));
                map.put("jzongbiaozhi", StringUtil.nvl(obj.getString("jzongbiaozhi"), ""));
                map.put("jzongshijian", StringUtil.nvl(obj.getString("jzongshijian"), ""));
                map.put("wenshubiaoshi", StringUtil.nvl(obj.getString("wenshubiaoshi"), ""));
                map.put("danweiid", StringUtil.nvl(obj.getString("danweiid"), ""));
                map.put("bananren1id", StringUtil.nvl(obj.getString("bananren1id"), ""));
                map.put("bananren2id", StringUtil.nvl(obj.getString("bananren2id"), ""));
                map.put("jinghao", StringUtil.nvl(obj.getString("jinghao"), ""));
                map.put("zhishu", StringUtil.nvl(obj.getString("zhishu"), ""));
                map.put("anjianleixing", ajlx);
                // This makes one more HTTP call per record. A failed lookup returns null, which
                // nvl turns into "".
                if (ifDetail) {
                    map.put("jianyaoanqing", StringUtil.nvl(getJyaq(url, jh, StringUtil.nvl(obj.getString("anjianbianhao"),"")), ""));
                }
                if (!ifDetail) {
                    map.put("jiaose", jiaose);
                }
                // Every record is stamped with the user id it was fetched for, which is the
                // resolved id on the no-user-id path.
                map.put("userid", userId);
                daiBanList.add(map);
            }
        } catch (Exception e) {
            log.error("解析待办json错误: " + e.getMessage());
        }
    }

    /**
     * 获取简要案情
     * 
     * @param url
     *            接口地址
     * @param jh
     *            警号
     * @param ajbh
     *            案件编号
     * @return 简要案情
     */
    private String getJyaq(String url, String jh, String ajbh) {
        log.debug("进入WlzfNew--->getJyaq方法!");
        String[] params = {"jinghao", "anjianbianhao"};
        String[] values = {jh, ajbh};
        // This endpoint is read and encoded as GB2312, unlike the UTF-8 used by the other three
        // calls.
        String retStr = invokeJk(url, params, values, "GB2312");
        if (retStr == null) {
            return retStr;
        }
        
        // Strips line breaks and wraps the reply in brackets, so that a single JSON object parses
        // as a one-element array.
        retStr = "[" + retStr.trim().replace("\r\n", "") + "]";
        //简要案情
        String jyaq = "";
        try {
            JSONArray arr = JSONArray.fromObject(retStr);
            jyaq = arr.getJSONObject(0).getString("jianyaoanqing");
            return jyaq;
        } catch (Exception e) {
            log.error("获取简要案情错误: " + e.getMessage());
        }
        return null;
    }
    

    /**
     * 调用接口，返回请求结果
     * 
     * @param urlStr
     *            接口地址
     * @param params
     *            参数名数组
     * @param values
     *            参数值数组
     * @param charSet
     *            编码集合
     * @return String
     */
    private String invokeJk(String urlStr, String[] params, String[] values, String charSet) {
        log.debug("进入WlzfNew--->invokeJk方法!");
        HttpURLConnection httpConnection = null;
        InputStream urlStream = null;
        try {
            // 获取url
            StringBuilder sb = new StringBuilder();
            sb.append(urlStr).append("?");
            // Builds the query string as name=value pairs. For params {a,b} and values {1,2} this
            // gives url?a=1&b=2 once the trailing separator is cut. With no params, only the "?"
            // is removed. A null value is encoded as the text "null".
            for (int i = 0; i < params.length; i++) {
                sb.append(URLEncoder.encode(String.valueOf(params[i]), charSet))
                        .append("=")
                        .append(URLEncoder.encode(String.valueOf(values[i]), charSet))
                        .append("&");
            }
            // 去掉末尾多余的分隔符
            urlStr = sb.substring(0, sb.length() - 1);
            log.debug("调用接口url: {}", urlStr);
            
            URL url = new URL(urlStr);
            URLConnection URLconnection = url.openConnection();
            httpConnection = (HttpURLConnection) URLconnection;
            // Calling getResponseCode performs the request. Any status other than 200 returns null
            // without reading the body.
            int responseCode = httpConnection.getResponseCode();
            
            //接口返回状态码不为200，则返回null
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return null;
            }
            
            urlStream = httpConnection.getInputStream();
            int len = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] data = new byte[2048];
            // Reads the whole body into memory before decoding, so multi-byte characters split
            // across 2048-byte reads decode correctly.
            while ((len = urlStream.read(data)) != -1) {
                baos.write(data, 0, len);
            }
            baos.flush();
            // The same charset is used both to encode the query and to decode the reply.
            String res = new String(baos.toByteArray(), charSet);
            baos.close();
            baos = null;
            
            log.debug("接口返回: " + res);
            
            return res;

        } catch (Exception e) {
            // Any exception, including a malformed URL or an unsupported charset, is logged and
            // returned as null. Callers treat null as "no data".
            log.error("调用接口: " + urlStr + " 错误-->" + e.getMessage());
            return null;
        } finally {
            // Runs on every path, including the early return on a non-200 status, so the stream
            // and connection are always released.
            if (urlStream != null) {
                try {
                    urlStream.close();
                } catch (Exception e) {
                    log.error("关闭接口流错误: " + e.getMessage());
                }
            }
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }       
    }

    /**
     * 生成返回前台数据
     * 
     * @param daiBanList
     * @param workSheet
     * @return
     */
    private List<HashMap<String, String>> generateReturnXml(List<HashMap<String, String>> daiBanList, WorkSheet workSheet) {
        log.debug("进入WlzfNew--->generateReturnXml方法!");
        // 计算总记录条数和返回条数
        String[] str = getTotalAndReturnNum(daiBanList.size(), String.valueOf(getStartIndex() + 1), String.valueOf(getPageSize()));
        
        // Must return before the indexes are parsed: for a total of 0, str[2] and str[3] are left
        // null, and parsing them would throw.
        if (daiBanList.size() == 0) {
            return null;
        }
        // 设置总数
        setTotalCount(Integer.parseInt(str[0]));
        
        //返回集合
        List<HashMap<String, String>> returnList = new ArrayList<HashMap<String, String>>();
        // str[2] and str[3] form a half-open range [start, end) over daiBanList.
        for (int i = Integer.parseInt(str[2]); i < Integer.parseInt(str[3]); i++) {
            HashMap<String, String> rowMap = daiBanList.get(i);
            HashMap<String, String> map = new HashMap<String, String>();
            for (Map.Entry<String, String> entry : rowMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                //外部字段（输出到页面）字段集合
                Set<String> outsideName = workSheet.getOutLocalMapFields().keySet();
                for (String outColName : outsideName) {
                    if (outColName.equalsIgnoreCase(key)) {
                        map.put(outColName, value);
                        break;
                    }
                }
            }
            returnList.add(map);
        }

        log.debug("returnList.size()=" + returnList.size());
        return returnList;
    }
    
    /**
     * @param total，查询的总记录条数，必须为不小于0的整数
     * @param start，查询的开始记录，必须为大于0的整数
     * @param len，查询的记录条数，必须为大于0的整型
     * @return [总记录条数, 本轮实际返回的记录条数, 返回记录的起始下标, 返回记录的结束下标]
     */
    public static String[] getTotalAndReturnNum(int total, String start, String len) {
        log.debug("进入WlzfNew--->getTotalAndReturnNum方法!");
        log.debug("total=" + total);
        log.debug("start=" + start);
        log.debug("len=" + len);
        String[] str = new String[4];
        // For no records, only the first two entries are set, and the two index entries stay null.
        if (total == 0) {
            // total=0 表示没有记录
            str[0] = "0";
            str[1] = "0";
        } else {
            str[0] = String.valueOf(total);
            // A start past the end falls back to the last len records, or to all records when
            // there are fewer than len.
            if (Integer.parseInt(start) > total) {
                // start>total
                if (total - Integer.parseInt(len) >= 0) {
                    // 越界游标
                    str[1] = len;
                    // Example: total=25, start=31, len=10 gives 10 records, indexes 15 to 25.
                    str[2] = String.valueOf(total - Integer.parseInt(len));
                    str[3] = String.valueOf(total);
                } else {
                    // 返回全部
                    str[1] = String.valueOf(total);
                    // Example: total=5, start=11, len=10 gives all 5 records, indexes 0 to 5.
                    str[2] = "0";
                    str[3] = String.valueOf(total);
                }
            } else {
                // start<=total
                if (Integer.parseInt(start) - 1 + Integer.parseInt(len) > total) {
                    // 尾页游标
                    str[1] = String.valueOf(total - Integer.parseInt(start) + 1);
                    // Last page: total=25, start=21, len=10 gives 5 records, indexes 20 to 25.
                    str[2] = String.valueOf(Integer.parseInt(start) - 1);
                    str[3] = String.valueOf(total);
                } else {
                    // 正常游标
                    str[1] = len;
                    // Full page: total=25, start=11, len=10 gives 10 records, indexes 10 to 20.
                    str[2] = String.valueOf(Integer.parseInt(start) - 1);
                    str[3] = String.valueOf(Integer.parseInt(start) - 1 + Integer.parseInt(len));
                }
            }
        }
        return str;
    }
}

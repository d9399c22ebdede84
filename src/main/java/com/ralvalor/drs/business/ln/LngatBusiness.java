/*
 * Runs query work sheets against an external open API and writes the returned rows and total count
 * back onto the sheet. process passes only query operations to doQuery. doQuery fills in the
 * condition, runs OrganizeSql, builds request parameters in initParam, calls invokeMethod and
 * hands the response to fatchQueryResult. The fields list, serviceUrl and version are set during
 * each doQuery and read by its later steps, so those steps must run in this order.
 */
package com.ralvalor.drs.business.ln;

import com.ralvalor.drs.service.QueryRequest;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import iop.Oauth;
import iop.OpenApi;
import iop.http.AccessToken;
import iop.model.IopException;
import iop.model.PostParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 案件数据接口，该类提供数据查询的相关工作流
 */
public class LngatBusiness implements WorkFlow {
    private static final Logger logger = LoggerFactory.getLogger(LngatBusiness.class);
    /**
     * Request parameters for the current query. doQuery creates a new list each time, initParam
     * adds the filter entries and doQuery then appends the paging entries.
     */
    private List<PostParameter> list;
    /**
     * Taken from the first comma-separated part of the out table's owner setting. initParam sets
     * it to null on any configuration error, and doQuery checks for that before calling the API.
     */
    private String serviceUrl;
    private String version;

    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        logger.debug("↓↓↓↓↓↓↓↓↓↓ start LngatBussiness ↓↓↓↓↓↓↓↓↓↓");

        if (sheet.getDoType() == DataOperateType.query) {
            doQuery(sheet);
        }

        logger.debug("↑↑↑↑↑↑↑↑↑↑ end LngatBussiness ↑↑↑↑↑↑↑↑↑↑");
    }

    /**
     * 查询主入口
     */
    public void doQuery(WorkSheet sheet) throws ServiceException {
        logger.debug("@start query Bussiness>>>>>>>>>>>>>>>>>>>>>");

        // 获取查询条件
        String str = sheet.getQueryParameters().getCondition();
        // StringUtils.isEmpty is also true for null, so a missing condition becomes "1=1" as well
        // and the later SQL parsing still gets a where clause.
        if (StringUtils.isEmpty(str)) {
            sheet.getQueryParameters().setCondition("1=1");
        }
        //对sql进行解析，变换
        new OrganizeSql().process(sheet);

        //解析查询条件
        LinkedHashMap<String, String> maps = SqlUtils.fetchQueryCondition(sheet.getTranslateWhereSql());
        QueryRequest queryRequest = sheet.getQueryParameters();

        // 用于存放传输参数
        list = new ArrayList<PostParameter>();

        //接口参数填充
        initParam(sheet, maps);
        // Null here means initParam caught an error, so the request is never sent.
        if (serviceUrl == null) {
            throw new ServiceException("系统：数据库外部表" + sheet.getCurrOutTable().getId() + "的c_owner字段配置错误！");
        }
        // A page number of 0 is sent as 1 and a page size of 0 as 10. For example, pageNumber 0
        // and pageSize 20 send index=1 and pagesize=20.
        int index = queryRequest.getPageNumber() == 0 ? 1 : queryRequest.getPageNumber();
        list.add(new PostParameter("index", index));
        int pagesize = queryRequest.getPageSize() == 0 ? 10 : queryRequest.getPageSize();
        list.add(new PostParameter("pagesize", pagesize));
        logger.debug("@传输参数信息：" + list.toString());
        //数据接口查询
        String result_get = invokeMethod(serviceUrl, list, version);
        //结果转换，转到工作单上
        fatchQueryResult(sheet, result_get);

        logger.debug("@end query Business<<<<<<<<<<<<<<<<<<<<<<<<");
    }

    /**
     * 初始化请求参数，填充list
     */
    private void initParam(WorkSheet sheet, LinkedHashMap<String, String> maps) {
        try {
            //配置参数填充
            String owner = sheet.getCurrOutTable().getOwner();
            logger.debug("@配置参数信息：  " + owner);
            // Expected owner format is "url,version,apiName:conditionName,...". For example,
            // "u,v,AJBH:ajbh" gives serviceUrl u, version v, keys [AJBH] and values [ajbh]. If
            // there are fewer than two parts, or owner is null, the exception is caught below.
            String[] arr = owner.split(",");
            //获取查询接口地址
            serviceUrl = arr[0];
            //获取接口版本号
            version = arr[1];
            logger.debug("@接口地址参数信息：  " + serviceUrl + "  " + version);
            //如果存在特殊对应关系，则获取。即将数据接口参数名到筛选条件也就是参数名的对应关系存入键值对：key：数据接口参数名、value：筛选条件
            List<String> keys = new ArrayList<String>();
            List<String> values = new ArrayList<String>();
            if (arr.length > 2) {
                for (int i = 2; i < arr.length; i++) {
                    // An entry with no colon gives a one-element array, so str[1] throws and the
                    // catch block clears serviceUrl.
                    String[] str = arr[i].split(":");
                    if (str != null && str.length > 0) {
                        //key 数据接口参数名
                        keys.add(str[0].trim());
                        //value 筛选条件
                        values.add(str[1].trim());
                    }
                }
            }
            //遍历获取到的参数值
            for (Map.Entry<String, String> entry : maps.entrySet()) {
                // A condition whose key equals a configured condition name is sent under the
                // mapped API name. Every other key is sent upper-cased. With mapping AJBH:ajbh,
                // ajbh=X is sent as AJBH=X and xm=Y as XM=Y. Matching is case-sensitive, and the
                // first match wins.
                if (values.size() > 0) {
                    boolean flag = false;
                    for (int i = 0; i < values.size(); i++) {
                        //如果与配置的筛选条件相同
                        if (values.get(i).equals(entry.getKey())) {
                            //根据调用接口实际需要的参数名，封装请求参数
                            list.add(new PostParameter(keys.get(i), entry.getValue()));
                            //特殊对应
                            flag = false;
                            break;
                        } else {
                            // flag stays true only if no configured name matched, because a match
                            // resets it and leaves the loop.
                            flag = true;
                        }
                    }
                    //将传入的key大写传入
                    if (flag) {
                        list.add(new PostParameter(entry.getKey().toUpperCase(), entry.getValue()));
                    }
                } else {
                    //将传入的key大写传入
                    list.add(new PostParameter(entry.getKey().toUpperCase(), entry.getValue()));
                }
            }
        } catch (Exception e) {
            // Any configuration error is logged and clears serviceUrl, so the query is not run.
            serviceUrl = null;
            logger.error("系统：数据库外部表" + sheet.getCurrOutTable().getId() + "的c_owner字段配置错误！");
        }
    }

    /**
     * 执行调用
     *
     * @param serviceUrl 调用接口url
     * @param list       调用参数
     * @param version    版本号
     * @return 接口返回结果，调用异常时为null
     */
    private String invokeMethod(String serviceUrl, List<PostParameter> list, String version) {
        // A new OpenApi client and a new access token are obtained on every call. Only
        // IopException is caught here, so other exceptions reach doQuery's caller.
        logger.debug("@start 调用浪潮接口..............................");
        String result_get = null;
        try {
            OpenApi api = new OpenApi();
            // 设置凭证
            Oauth oauth = new Oauth();
            AccessToken token = oauth.getAccessTokenByCredentials();
            String accessTokenString = token.getAccessToken();
            logger.debug("已获取到token");
            api.client.setToken(accessTokenString);
            // 调用
            result_get = api.sendCommand(serviceUrl, version, "GET", list).toString();
            logger.debug("接口返回结果:" + result_get);
        } catch (IopException e) {
            // 记录错误日志
            logger.error("接口调用异常:{}", e.getMessage());
        }
        logger.debug("@End 调用浪潮接口..............................");
        return result_get;
    }

    /**
     * 结果转换，转到工作单上
     */
    private void fatchQueryResult(WorkSheet sheet, String result_get) throws ServiceException {
        logger.debug("@Start 转换查询结果..................................");
        JSONObject result;
        JSONObject jsonObj;
        try {
            // The response is parsed twice. The outer object's "result" field is read as a string
            // and parsed again into an object holding code, msg, count and data. Any code other
            // than "0000" is raised as a ServiceException carrying msg.
            jsonObj = JSONObject.fromObject(result_get);
            String result_value = jsonObj.getString("result");
            result = JSONObject.fromObject(result_value);
            if (!"0000".equals(result.getString("code"))) {
                throw new ServiceException("调用辽宁浪潮服务接口出错："
                        + result.getString("msg"));
            }

            // 查询结果
            String data_value = result.getString("data");
            // 总条数
            long count = Long.parseLong(result.getString("count"));

            logger.debug("查询结果共:" + count + "条，内容为:" + data_value);
            sheet.setRowTotal(count);
            List<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();

            JSONArray arr = JSONArray.fromObject(data_value);

            for (int i = 0; i < arr.size(); i++) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                // Each element of data must be a JSON object, or the cast fails and is wrapped
                // below. Keys are lower-cased, so AJBH is stored as ajbh.
                JSONObject obj = (JSONObject) arr.get(i);
                Iterator<String> iterator = obj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = obj.getString(key);
                    hashMap.put(key.toLowerCase(), value);
                }
                mapList.add(hashMap);
            }
            sheet.setQueryResult(mapList);

        } catch (ServiceException se) {
            // The code-check exception is rethrown as it is. Any other failure is replaced by a
            // ServiceException that carries only the original message.
            throw se;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage());
        }

        logger.debug("@End 转换查询结果................................");
    }

    /**
     * 测试主方法
     */
    public static void main(String[] args) {
        // Holds a sample response in the nested, single-quoted form that fatchQueryResult parses,
        // but the string is never used.
        String str = "{'result':{'pagesize':'1','index':'1','count':212131,'data':[{'SPBS':null,'RN':'1','ODS_GXSJ':'2018-07-17 04:28:57.0','JGXZ':null,'DJRBKSJ':null,'DJSPR':null,'TPFXQH':null,'LADWQH':null,'SCR':null,'LRDW':null,'LADWXT':null,'CXRBKSJ':null,'ODC_SCBZ':'0','ZY':null,'SBSJ':null,'ZBDWQH':null,'DBJB':null,'MZ':'01','LADW_JZDM':null,'LRR':null,'JRYBH':null,'LASJ':null,'AJBH':'A0000000000000000000001','ODC_JCBZ':null,'XZDQH':'530323','ODC_ZJ':'b99e159b35cfe3e270b0e0c5873e68e4','ZBDWXZ':null,'ODC_CQSJ':'2018-07-18 09:46:01.0','XZDXZ':'示例省示例市示例县示例镇示例学校','XBDM':'1','ODC_GXSJ':'2018-07-18 09:46:01.0','XGR':null,'JJ':'500','LADW':'530323000000','CSRQSX':null,'XGSJ':null,'AJLB':'03050600','XM':'张三','ZBLXFS':'0000-0000000','HJDQH':'530323','ZRDW':null,'ZBLXR':'李四','SFZH':'000000000000000000','BLBS':null,'ZBDWXC':null,'JYAQ':null,'ZBDWDM':null,'RYBS':null,'DJRQ':null,'SG':'170','ZKBZ':null,'XGDW':null,'LADWXC':null,'JGQH':null,'KY':null,'ZTLX':'03','RYBH':'T0000000000000000000001','DJTBR':null,'LRSJ':null,'CSRQXX':null,'HJDXZ':'示例省示例市示例县示例镇示例学校','TPRQ':'2016/07/05 00:00:00'}],'code':'0000','msg':'调用服务成功'}} ";


    }

}

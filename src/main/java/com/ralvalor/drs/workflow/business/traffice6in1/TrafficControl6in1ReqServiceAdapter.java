/*
 * Sends a query to the traffic-control six-in-one request service as an HTTP post and stores the
 * JSON reply as at most one result row. process prepares the sheet with OrganizeSql, looks up the
 * service URL and splits the table owner into jkxlh and jkid. invoke turns the where conditions
 * into JSON, computes an SM3 check value, encrypts the JSON with SM2 and posts those values
 * together with the user unit details. A reply with code 1 goes to fetchResult, which fills the
 * sheet's result and row total.
 */
package com.ralvalor.drs.workflow.business.traffice6in1;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.basecode.config.SysConfigInfo;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.service.UserUnitInfo;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.HttpRequestUtil;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.util.sm2crypto.Sm2Cipher;
import com.ralvalor.drs.util.sm2crypto.Sm3Digest;
import com.ralvalor.drs.workflow.Bean.CommonReqParamBean;
import com.ralvalor.drs.workflow.Bean.CommonReqResultBean;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.Logger;

/**
 * 交管六合一请求服务接口处理
 */
public class TrafficControl6in1ReqServiceAdapter implements WorkFlow {
    private static final Logger log = Logger.getLogger(TrafficControl6in1Adapter.class);

    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        if (log.isDebugEnabled()) {
            log.debug("进入交管请求服务业务处理...");
        }
        new OrganizeSql().process(sheet);
        if (log.isDebugEnabled()) {
            log.debug("分析请求SQL完成");
        }
        OutsideTable ot = sheet.getCurrOutTable();
        //获取数据源url
        OutsideDataSource ods = DaoService.getDataSourceDao().getDS(ot.getOutdsId());
        String[] owners= ot.getOwner().split(",");
        // An owner of "X,Y" gives jkxlh "X" and jkid "Y"; an owner of "X" uses "X" for both.
        String jkxlh=owners[0];
        String jkid=null;
        if(owners.length>1){
            jkid=owners[1];
        } else{
            jkid=owners[0];
        }

        if (log.isDebugEnabled()) {
            log.debug("交管jkid=" + jkid);
        }
        invoke(ods.getUrl(), jkid,jkxlh, sheet);
    }

    /**
     *  调用交管请求服务
     * @param url 服务地址
     * @param jkid 接口id
     * @param sheet 工单
     */
    private void invoke(String url, String jkid,String jkxlh, WorkSheet sheet) throws ServiceException {
        // The where conditions become flat JSON key/value pairs. The same JSON is both digested
        // and encrypted, so both must be built from this one object.
        LinkedHashMap<String, String> maps = SqlUtils.fetchQueryCondition(sheet.getTranslateWhereSql());
        JSONObject jsonObject = new JSONObject();
        for(Map.Entry<String, String> entry:maps.entrySet()){
            jsonObject.put(entry.getKey(), entry.getValue());
        }
        UserUnitInfo userUnitInfo = sheet.getQueryParameters().getUuInfo();
        StringBuilder stringBuilder = new StringBuilder();
        // One timestamp feeds both the check value and the fwsj field, so the service can
        // recompute the digest from what it receives.
        String fwsj = DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
        String version ="";

        //组装并计算校验值
        stringBuilder.append(jkxlh).append(jkid).append(fwsj);
        if(!StringUtils.isEmpty(version)){
            stringBuilder.append(version);
        }
        stringBuilder.append(jsonObject.toString());
        String md5jyw="";
        String params="";
        try {
            md5jyw=Sm3Digest.hexDigest(stringBuilder.toString(),"utf-8");
            // The SM2 public key is read as a hex string from the system config path
            // /root/traffic_public_key and converted to bytes.
            params = Sm2Cipher.encrypt(Sm2Cipher.hexToBytes(SysConfigInfo.getInstance().getValue("/root/traffic_public_key")), jsonObject.toJSONString(), "utf-8");

        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        //组装请求参数
        CommonReqParamBean commonReqParamBean = new CommonReqParamBean.Builder()
                .setDwjgdm(userUnitInfo.getUnitCode())
                .setDwmc(userUnitInfo.getUnitName())
                .setYhxm(userUnitInfo.getPoliceName())
                .setYhbz(userUnitInfo.getPoliceSfzh())
                .setJkid(jkid)
                .setJkxlh(jkxlh)
                .setFwsj(fwsj)
                .setZdbs(userUnitInfo.getZdbs())
                .setMd5jyw(md5jyw)
                .setVersion(version)
                .setParams(params)
                .build();

        //组装请求参数Map
        Map<String,String> map = commonReqParamBean.convertToMap();
        for(Map.Entry<String,String> entry:map.entrySet()){
                System.out.println(entry.getKey()+":"+entry.getValue());
        }
        //开始请求接口
        String retResult = HttpRequestUtil.post(url,map);

        //判断请求响应
        if(StringUtils.isEmpty(retResult)){
            log.error("调用交管六合一请求服务接口失败！交管接口返回为空！");
            throw new ServiceException("调用交管六合一请求服务接口失败！交管接口返回为空！");
        }
        CommonReqResultBean commonReqResultBean = JSON.parseObject(retResult, CommonReqResultBean.class);
        // Only a parsed reply with code 1 counts as success. A null parse result or any other code
        // throws, with the reply's message when there is one.
        if(commonReqResultBean!=null&&commonReqResultBean.getCode()==1){
            fetchResult(commonReqResultBean,sheet,jkid);
        }else{
            String errMsg="";
            if(commonReqResultBean!=null){
                errMsg=commonReqResultBean.getMessage();
            }
            log.error("调用交管六合一请求服务接口失败！"+errMsg);
            throw new ServiceException("调用交管六合一请求服务接口失败！"+errMsg);
        }
    }

    /**
     * 解析请求响应值
     * @param commonReqResultBean
     */
    private void fetchResult(CommonReqResultBean commonReqResultBean,WorkSheet sheet,String jkid) {
        // The data part is cast to a JSONObject; null or empty data leaves the sheet with a row
        // total of 0.
        JSONObject jsonObject = (JSONObject) commonReqResultBean.getData();
        if(jsonObject!=null && jsonObject.size()!=0){
            // B0201接口字段xm,dabh,sfzmhm三个字段全有才算成功，否则返回0条记录
            if("B0201".equals(jkid) && (StringUtils.isEmpty(jsonObject.getString("xm")) ||
                    StringUtils.isEmpty(jsonObject.getString("dabh")) ||
                    StringUtils.isEmpty(jsonObject.getString("sfzmhm")))){
                sheet.setRowTotal(0);
                return;
            }

            List<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> hashMap = new HashMap<String, String>();
            Set<String> set = jsonObject.keySet();
            for(String key:set){
                // Keys with null values are left out of the row map. Other values are stored as
                // their String.valueOf text.
                if(jsonObject.get(key) == null){
                    continue;
                }
                hashMap.put(key,String.valueOf(jsonObject.get(key)));
            }
            maps.add(hashMap);
            // The whole data object becomes exactly one row, so the row total is 1.
            sheet.setQueryResult(maps);
            sheet.setRowTotal(1);
        }else{
            sheet.setRowTotal(0);
        }

    }

}

/*
 * Sends a Base64-encoded XML query from a WorkSheet to a SOAP service and stores the
 * Base64-encoded reply back on the sheet. process prepares the sheet with OrganizeSql, looks up
 * the service address from the outside data source, and then runs doQuery and fatchQueryResult.
 * doQuery leaves its outcome in the retStr field, which process then reads. Any failure is carried
 * as text starting with "-1", and process turns that text into a QueryResult with state 1 instead
 * of a normal result.
 */
package com.ralvalor.drs.business.qd.dataws.htlx;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.service.QueryResult;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName: HtlxAgents
 * @功能描述: <p>智能查询全局接口</p>
 */
public class HtlxAgents implements WorkFlow{
    private static final Logger log = LoggerFactory.getLogger(HtlxAgents.class);
    /** 接口结果*/
    private String retStr ;

    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        log.debug("准备调用星河智能查询接口...");
        new OrganizeSql().process(sheet);//组装查询信息
        // The address comes from the data source whose id the current outside table names; an
        // empty address skips the call and goes straight to the error path.
        OutsideDataSource ods = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());
        String url= ods.getUrl();
        if(HelpFunction.isEmpty(url)) {//地址url
            this.retStr = "-1" + "星河智能查询接口地址为空";
        } else {
            doQuery(sheet, url);
            fatchQueryResult(sheet,retStr);
        }
        // The first two characters are the "-1" marker, so "-1timeout" gives the message
        // "timeout"; a bare "-1" is passed as it is, because its length is not above 2.
        if (retStr.startsWith("-1")) {//异常结果
        	processErrorResult(retStr.length() > 2 ? retStr.substring(2) : retStr, sheet);
        } else {//正确结果
        	sheet.setRowTotal(1);
        	sheet.setReturnResult(retStr);
        }
    }

    /**
     * 功能描述:查询接口
     * @param sheet
     * @param url
     * @return:void
     */
    public void doQuery(WorkSheet sheet, String url){
        // The condition holds the request XML in MIME Base64; the MIME decoder skips line breaks
        // and other characters outside the Base64 alphabet, so wrapped input still decodes.
        String queryXml = sheet.getQueryParameters().getCondition().trim();
        log.debug("queryXml："+queryXml);
        Base64.Decoder decoder = Base64.getMimeDecoder();
        try {
            byte[] b = decoder.decode(queryXml);
            queryXml = new String(b, "UTF-8");
            log.debug("BASE64解码后的queryXml为:"+queryXml);
            // 调用接口
            WSClient client = new WSClient(url);
            try {
                retStr = client.invokeMethod("", queryXml);
            } finally {
                // 调用完后接口后要释放相关资源
                client.destroy();
            }
            log.debug("星河接口返回结果:"+retStr);
            // The reply is re-encoded as MIME Base64 in lines of at most 76 characters joined by a
            // single newline; since '-' is not in the Base64 alphabet, an encoded reply can never
            // be taken for the "-1" failure marker.
            Base64.Encoder encoder = Base64.getMimeEncoder(76, new byte[]{'\n'});
            retStr = encoder.encodeToString(retStr.getBytes("UTF-8"));
            log.debug("接口返回结果经BASE64编码后的returnXml为:"+retStr);
        } catch (Exception e) {
            e.printStackTrace();
            retStr ="-1"+e.getMessage();
        }
    }

    /**
     * 功能描述:异常信息处理
     * @param errMsg
     * @param sheet
     * @return:void
     */
    private void processErrorResult(String errMsg, WorkSheet sheet) {
        //构建错误返回结果
        QueryResult qr = new QueryResult();
        qr.setState(1);
        qr.setErrMsg(errMsg);
        sheet.setQueryResult(qr);

    }

    /**
     * 功能描述:结果封装
     * @param sheet
     * @param retStr
     * @return:void
     */
    private void fatchQueryResult(WorkSheet sheet, String retStr) throws ServiceException {
        ArrayList<HashMap<String,String>> maps = new ArrayList<HashMap<String,String>>();
        HashMap<String, String> map = new HashMap<String, String>();
        // process calls this whenever an address is present, before it checks for the failure
        // marker, so it runs after both outcomes of doQuery.
        map.put("c_return",retStr);
        maps.add(map);
        sheet.setRowTotal(1);
        sheet.setQueryResult(maps);
    }

}

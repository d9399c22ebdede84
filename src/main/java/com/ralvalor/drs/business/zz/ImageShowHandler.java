/*
 * Looks up an image in an external service reached over Hprose, using a key taken from the query
 * condition, and returns the image as a single row of Base64 text. The OrganizeSql step runs
 * first, so the translated where SQL that holds the key exists before it is read.
 */
package com.ralvalor.drs.business.zz;

import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import hprose.client.HproseHttpClient;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 图片展示插件
 */
public class ImageShowHandler implements WorkFlow {

    private static final Logger log = LoggerFactory.getLogger(ImageShowHandler.class);
    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        //把key组装成sql格式
        new OrganizeSql().process(sheet);
        //统一服务组件
        OutsideDataSource outsideDataSource = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable()
                .getOutdsId());

        // The data source's username and password fields are reused as the system ID and user ID
        // arguments of the service call.
        String systemId = outsideDataSource.getUsername();
        String userId = outsideDataSource.getPassword();
        HproseHttpClient client =new HproseHttpClient(outsideDataSource.getUrl());
        PicHubInfoCloudServicePlugin cs = client.
                useService(PicHubInfoCloudServicePlugin.class);
        LinkedHashMap<String, String> maps = SqlUtils.fetchQueryCondition(sheet.getTranslateWhereSql());
        // If the condition has no key entry, this is null and is passed to the service as is.
        String key = maps.get("key");
        log.info("key:{}",key);
        byte[] bs = cs.getSSYTHJZXX(systemId, userId, key);
        //base64 编码图片内容
        String imageBase64Str = Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(bs);

        // The result is always one row holding the whole image. The MIME encoder wraps its output in
        // lines of 76 characters.
        List<HashMap<String,String>> resultList = new ArrayList<>();
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("imagestr",imageBase64Str);
        resultList.add(hashMap);
        sheet.setRowTotal(1L);
        // This sets the result list directly, whereas the SOAP handlers add their rows to
        // getQueryResultList.
        sheet.setQueryResult(resultList);
    }

}

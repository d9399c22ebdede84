/*
 * Uploads Base64-encoded images to an external service reached over Hprose and reports the keys
 * that the service returns. process walks every table, row and column of the sheet's
 * IDUParameters. getUploadImageReturnResult decodes each column value and uploads it. The keys of
 * one row are joined with commas into an IDUResult, which is set on the sheet.
 */
package com.ralvalor.drs.business.zz;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.service.IDUResult;
import com.ralvalor.drs.service.impl.Column;
import com.ralvalor.drs.service.impl.IDUParameters;
import com.ralvalor.drs.service.impl.Row;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;

import hprose.client.HproseHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 图片上传插件
 */
public class ImageUploadHandler implements WorkFlow{

    private static final Logger log = LoggerFactory.getLogger(ImageUploadHandler.class);

    @Override
    public void process(WorkSheet sheet) throws ServiceException {

        //统一服务组件
        OutsideDataSource outsideDataSource = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable()
                .getOutdsId());

        String systemId = outsideDataSource.getUsername();
        String userId = outsideDataSource.getPassword();
        HproseHttpClient client =new HproseHttpClient(outsideDataSource.getUrl());
        PicHubInfoCloudServicePlugin cs = client.
                useService(PicHubInfoCloudServicePlugin.class);
        IDUParameters iDUParameters = sheet.getIdup();
        ArrayList<Table> tableList = iDUParameters.getTables();
        for(Table table : tableList){
            List<Row> rowList = table.getRows();
            for(Row row : rowList){
                List<Column> columnList = row.getColumns();
                StringBuffer retKeys = new StringBuffer("");
                for(Column column : columnList){
                    String imageStr = column.getValue();
                    String key = getUploadImageReturnResult(imageStr,cs,systemId,userId);
                    // A blank or missing key aborts the whole call with an exception; uploads
                    // already done for earlier columns are not undone here.
                    if(StringUtils.isBlank(key)){
                        throw new ServiceException("upload img fail!");
                    }
                    retKeys.append(key+",");
                }
                // Drops the trailing comma, so keys a1 and b2 give "a1,b2". A row without columns
                // leaves the buffer empty, so lastIndexOf returns -1 and deleteCharAt throws.
                retKeys.deleteCharAt(retKeys.lastIndexOf(","));
                log.info("retKeys:{}",retKeys);
                IDUResult iDUResult = new IDUResult();
                // State 0 is set, and the joined keys travel in the error message field. This
                // happens once per row, each time with a new IDUResult that holds only that row's
                // keys.
                iDUResult.setState(0);
                iDUResult.setErrMsg(retKeys.toString());
                sheet.setIduResult(iDUResult);
            }
        }

    }

    private String getUploadImageReturnResult(String base64Str,PicHubInfoCloudServicePlugin cs,
                                              String systemId,String userId){
        //convert base64 to byte from jar
        byte[] bs= Base64.decodeBase64(base64Str);
        //新增人员照片，返回新增ID(无key传递方式)
        String returnJson = cs.addSSYTHJZXXWithOutHkey(systemId,userId, bs);
        log.info("上传照片返回的json="+returnJson);

        JSONObject jo = JSON.parseObject(returnJson);
        // When parsing yields null, returning null here makes process raise the upload failure; a
        // reply without responseContent has the same effect, because getString then gives null.
        if(jo == null){
            return null;
        }
        String key = jo.getString("responseContent");
        log.info("returnKey="+key);
        return key;

    }

}

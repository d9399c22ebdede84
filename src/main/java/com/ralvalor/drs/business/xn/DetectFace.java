/*
 * Face-comparison workflow step built on FaceIdentify. process first runs OrganizeSql on the sheet
 * and then initialises the client with the current outside table's data-source URL and
 * credentials. It then picks a path from the condition's field name. For C_FEATUREID it fetches
 * one person's full detail; for anything else it treats the value as a base64 photo and returns
 * one page of matching candidates. Both paths report problems by setting err and throwing
 * ServiceException, and they write their rows and row total into the sheet.
 */
package com.ralvalor.drs.business.xn;

import com.ralvalor.detectFace.bean.ArrCandidate;
import com.ralvalor.detectFace.bean.Person;
import com.ralvalor.detectFace.services.FaceIdentify;
import com.ralvalor.detectFace.utils.Content;
import com.ralvalor.detectFace.utils.Util;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DetectFace implements WorkFlow {
    private final Logger log = LoggerFactory.getLogger(DetectFace.class);
    private FaceIdentify fi = new FaceIdentify();
    private String err = "";

    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        log.debug("进入DetectFace.process方法!");
        // Runs before the condition is read below, so the split works on the condition as
        // OrganizeSql leaves it.
        new OrganizeSql().process(sheet);//组织并筛选查询条件
        OutsideTable ot = sheet.getCurrOutTable();
        OutsideDataSource ods = DaoService.getDataSourceDao().getDS(ot.getOutdsId());
        // fi is a single field reused across calls and is re-initialised with the data source's
        // credentials on every process call.
        fi.init(ods.getUrl(), ods.getUsername(), ods.getPassword());
        String condition = sheet.getQueryParameters().getCondition();
        // Limit 2 keeps every later "=" in the value, so base64 padding such as "==" at the end of
        // a photo survives. The condition must contain at least one "=" for cond[1] to exist.
        String cond[] = condition.split("=", 2);
        if ("C_FEATUREID".equalsIgnoreCase(cond[0].trim())) {
            log.debug("查询详情");
            // Drops the first and last character of the trimmed value, which strips surrounding
            // quotes: "C_FEATUREID='123'" gives 123.
            String featureId = cond[1].trim().substring(1,
                    cond[1].trim().length() - 1);
            queryDetail(featureId, sheet);
        } else {
            log.debug("查询列表");
            String zpBase64 = cond[1].trim().substring(1,
                    cond[1].trim().length() - 1);
            queryList(zpBase64, sheet, ot);
        }
    }

    private void queryList(String zpBase64, WorkSheet sheet, OutsideTable ot) throws ServiceException {

        log.debug("进入DetectFace.queryList方法!");
        String condition = ot.getCondition();
        // The outside table's own condition, such as "n=20", sets the candidate count to "20" in
        // the static Content.nCandidateNum, which stays set for later queries. A leading "=" or a
        // second "=" leaves it unchanged.
        if (condition != null && condition.indexOf("=") > 0) {//设置返回的候选人数
            String qNums[] = condition.split("=");
            if (qNums.length == 2) {
                Content.nCandidateNum = qNums[1];
            }
        }
        // The table's timeout is passed as a string.
        List<ArrCandidate> acList = fi.queryList(zpBase64, ot.getTimeout() + "");
        int startNo = 0;
        int endNo = 0;
        int totalNum = 0;
        int rowNum = 0;
        // Page 0 is written back to the sheet as 1, so later readers of the query parameters also
        // see page 1.
        if (sheet.getQueryParameters().getPageNumber() == 0) {//页码为0时按第1页处理
            sheet.getQueryParameters().setPageNumber(1);
        }
        int rNo = getStartIndex(sheet.getQueryParameters().getPageSize(),
                sheet.getQueryParameters().getPageNumber());
        int rLen = sheet.getQueryParameters().getPageSize();
        log.debug("rNo=" + rNo);
        log.debug("rLen=" + rLen);
        // A null list means the comparison itself failed; an empty list is not an error and yields
        // zero rows.
        if (acList == null) {
            err = "人像比对错误,查询无结果!";
            log.error(err);
            throw new ServiceException(err);
        }
        totalNum = acList.size();
        if (totalNum == 0) {
            totalNum = 0;
            rowNum = 0;
        } else {
            // A negative start, which a negative page number would give, is clamped to the first
            // row.
            startNo = rNo < 0 ? 0 : rNo;//起始行索引位置
            endNo = startNo + rLen - 1;//终止行索引位置
            // With 5 candidates, page 2 at size 10 starts at 10, which is beyond the last index 4,
            // so it throws instead of returning an empty page.
            if (startNo > totalNum - 1) {
                err = "请求的起始行索引位置" + startNo + "大于返回的结果记录数索引位置"
                        + (totalNum - 1);
                log.error(err);
                throw new ServiceException(err);
            }
            // With 25 candidates, page 3 at size 10 gives rows 20 to 29, and the end is trimmed to
            // 24.
            if (endNo > totalNum - 1) {
                endNo = totalNum - 1;
            }
        }
        log.debug("startNo=" + startNo);
        log.debug("endNo=" + endNo);
        log.debug("totalNum=" + totalNum);
        log.debug("rowNum=" + rowNum);

        List<HashMap<String, String>> listMap = new ArrayList<>();
        if (totalNum > 0) {
            for (int i = startNo; i <= endNo; i++) {
                ArrCandidate ac = acList.get(i);
                HashMap<String, String> rowMap = new HashMap<String, String>();
                rowMap.put("dbid", ac.getStrLogicDBID());
                rowMap.put("featureid", ac.getStrFeatureID());
                rowMap.put("score", ac.getNScore());
                listMap.add(rowMap);
            }
        }
        // Replaces the result list outright, unlike queryDetail, which appends to the existing
        // one.
        sheet.setQueryResult(listMap);
        // The total is the full candidate count, not the size of the returned page, so callers can
        // compute the page count.
        sheet.setRowTotal(totalNum);
    }

    private void queryDetail(String featureId, WorkSheet sheet)
            throws ServiceException {
        log.debug("进入DetectFace.queryDetail方法!");
        log.debug("featureId=" + featureId);
        Person p = fi.queryDetail(featureId);
        if (p == null) {
            err = "获取人员信息错误";
            log.error(err);
            throw new ServiceException(err);
        }
        log.debug("sheet.getQueryParameters().getLocalFields()="
                + sheet.getQueryParameters().getLocalFields());
        HashMap<String, String> rowMap = new HashMap<String, String>();
        // Every declared field of Person is read through its getter and stored under the
        // lowercased field name. A getter that fails or does not return a String is logged, and
        // that field is stored as null.
        Field fields[] = Person.class.getDeclaredFields();
        for (Field field : fields) {
            String value = null;
            String fieldName = field.getName();
            Method method = Util.getGetMethod(
                    Person.class, fieldName);
            try {
                value = (String) method.invoke(p);
            } catch (Exception e) {
                err = "获取字段值出错," + e.getMessage();
                log.error(err);
            }
            rowMap.put(fieldName.toLowerCase(), value);
        }
        // Added after the reflected fields, so the photo also appears under the short key zp.
        rowMap.put("zp", p.getStrImageInfo());
        sheet.setRowTotal(1L);
        sheet.getQueryResultList().add(rowMap);
    }

    /**
     * 获取页的起始行数
     *
     * @param pageSize   行
     * @param pageNumber 页
     * @return 起始行索引
     */
    private int getStartIndex(int pageSize, int pageNumber) {
        // Page 1 gives index 0; page 3 at size 10 gives index 20.
        return (pageNumber - 1) * pageSize;
    }

    /**
     * 将Base64编码转换为图片文件
     *
     * @param base64 图片的Base64编码
     */
    public static void decodeBase64ToImage(String base64) {
        // The MIME decoder ignores line breaks, so base64 wrapped into 76-character lines decodes
        // correctly. Each call overwrites the same fixed file path. An IOException is only
        // printed, while invalid base64 throws IllegalArgumentException out of the method.
        Base64.Decoder decoder = Base64.getMimeDecoder();
        try (FileOutputStream write = new FileOutputStream(new File(
                "/root/zjl1.jpg"))) {
            byte[] decoderBytes = decoder.decode(base64);// 解码
            write.write(decoderBytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}

/*
 * Bridges a query WorkSheet to an external HTTP JSON service and fills the sheet with the first
 * row of the reply. process first hands the sheet to OrganizeSql, looks up the outside data source
 * URL, then calls buildHeaders and buildBody, posts the JSON and maps the reply back through
 * covertResult2WorkSheet. buildHeaders and buildBody both split the current outside table's owner
 * as "resource@receiver": the second half becomes the service id, and the first half becomes the
 * resource name. Non-query sheets and a blank URL are only logged, and the sheet's result is left
 * untouched; errors raised inside the request block reach the caller as ServiceException.
 */
package com.ralvalor.drs.workflow.business.dragon;

import com.alibaba.fastjson.JSON;
import com.ralvalor.agreement.config.SystemConfig;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.httpClient.bean.HttpResult;
import com.ralvalor.drs.httpClient.iface.HttpClientOperate;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.model.OutsideTableColumn;
import com.ralvalor.drs.service.UserUnitInfo;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.RegexUtils;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.util.SpringContextUtil;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.business.dragon.bean.httpjson.DragonHttpJsonReqBody;
import com.ralvalor.drs.workflow.business.dragon.bean.httpjson.DragonHttpJsonResponse;
import com.ralvalor.drs.workflow.business.dragon.bean.httpjson.ResourceInfosDTO;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * http json 协议方式集成
 *
 */

public class DragonHttpJsonAdapter implements WorkFlow {
    private static Logger logger = LoggerFactory.getLogger(DragonHttpJsonAdapter.class);
    /**
     * Charset for every URLEncoder.encode call on header and body values.
     */
    private static final String ENC_UTF_8 = "UTF-8";

    /**
     * Returns silently for non-query operations and for a blank data source URL. Otherwise it
     * needs a reply whose messageStatus is "0200" and which has non-empty ResourceInfos, DataItems
     * and DataInfo before the sheet is filled.
     */
    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        logger.info("DragonHttpJsonAdapter>>>");
        //目前仅支持查询业务
        if (sheet.getDoType() != DataOperateType.query) {
            logger.error("调用第三方数据；原因：目前仅支持查询");
            return;
        }
        //sql转换
        new OrganizeSql().process(sheet);
        // The sheet has already been through OrganizeSql here. buildBody later reads the
        // translated where SQL and the field maps from this same sheet.
        OutsideTable ot = sheet.getCurrOutTable();
        OutsideDataSource outsideDataSource = DaoService.getDataSourceDao().getDS(ot.getOutdsId());
        String url = outsideDataSource.getUrl();
        if (StringUtils.isBlank(url)) {
            logger.error("调用第三方数据返回失败,原因: 未配置外部数据源访问地址");
            return;
        }
        try {

            Map<String, String> reqHeader = buildHeaders(sheet, outsideDataSource);
            // The sequence is the current epoch milliseconds as a decimal string, so two requests
            // built in the same millisecond carry the same sequence.
            String messageSequence = "" + System.currentTimeMillis();
            String reqBody = buildBody(sheet, outsideDataSource, messageSequence);
            if (logger.isDebugEnabled()) {
                logger.debug("调用第三方数据；reqHeader：[{}]  reqBody:[{}]", JSON.toJSONString(reqHeader), reqBody);
            }
            HttpClientOperate client = SpringContextUtil.getBean(HttpClientOperate.class);

            // Headers are built before the body, so a malformed owner fails in buildHeaders and
            // buildBody is never reached.
            HttpResult httpResult = client.doPostJson(url, reqBody, reqHeader);
            if (!httpResult.isSucc()) {
                throw new ServiceException("调用第三方数据返回失败,访问外部数据源地址识别，原因: " + httpResult.getErrMsg());// 错误状态
            }
            String content = httpResult.getContent();
            if (logger.isDebugEnabled()) {
                logger.debug("调用第三方数据返回Header：[{}]   报文：[{}]", JSON.toJSONString(httpResult.getResponse().getAllHeaders()), content);
            }
            // The reply is parsed from the raw content. Any runtime error while reading it falls
            // to the generic catch below and is wrapped.
            DragonHttpJsonResponse httpJsonResponse = JSON.parseObject(content, DragonHttpJsonResponse.class);
            //成功状态为0200，其余为错误
            if ("0200".equals(httpJsonResponse.getMessageStatus())) {

                if (httpJsonResponse.getResponseParam() == null) {
                    throw new ServiceException("调用第三方数据返回失败，原因：结果数据ResponseParam为空");
                }

                List<ResourceInfosDTO> resourceInfosDTOList = httpJsonResponse.getResponseParam().getResourceInfos();

                if (CollectionUtils.isEmpty(resourceInfosDTOList)) {
                    throw new ServiceException("调用第三方数据返回成功，但数据为空：ResourceInfos字段数据为空");
                }

                // Only the first resource info is read; any others in the reply are ignored.
                ResourceInfosDTO resourceInfosDTO = resourceInfosDTOList.get(0);

                List<ResourceInfosDTO.DataItemsDTO> dataItemsDTOList = resourceInfosDTO.getDataItems();
                if (CollectionUtils.isEmpty(dataItemsDTOList)
                    || CollectionUtils.isEmpty(resourceInfosDTO.getDataInfo())) {
                    throw new ServiceException("调用第三方数据返回成功，但数据异常：DataItems字段或DataInfo字段数据为空");
                }

                // Only the first DataInfo row is used, so the sheet never receives more than one
                // row. This matches the maxReturnNum of "1" requested in buildBody.
                List<String> dataInfoList = resourceInfosDTO.getDataInfo().get(0);

                //转为标准格式
                covertResult2WorkSheet(dataItemsDTOList, dataInfoList, sheet);

                if (logger.isDebugEnabled()) {
                    logger.debug("调用第三方数据返回报文：[{}]", sheet);
                }
            } else {
                //其余为异常
                throw new ServiceException("调用第三方数据返回失败，原因：" + httpJsonResponse.getRemark());
            }
        } catch (ServiceException e) {
            // Failures are logged and passed on to the caller.
            logger.error("调用第三方数据返回失败,原因: " + e);
            // ServiceExceptions are rethrown as they are, so the messages built above reach the
            // caller unchanged.
            throw e;
        } catch (Exception e) {
            logger.error("调用第三方数据返回失败,原因: " + e);
            // Any other exception, such as a null field in the reply, is wrapped. Its toString
            // becomes part of the message.
            throw new ServiceException("调用第三方数据返回失败,原因: " + e);
        }

    }

    /**
     * 拼接返回值
     *
     * @param dataItemsDTOList
     * @param valueList
     * @param sheet
     */
    private void covertResult2WorkSheet(List<ResourceInfosDTO.DataItemsDTO> dataItemsDTOList, List<String> valueList, WorkSheet sheet) {
        // Pairs names with values by position. For example, DataItems [a, b] with values ["x",
        // "y"] gives the single row {a=x, b=y}. A duplicate name keeps its last value. A value
        // list shorter than the items throws IndexOutOfBoundsException, which process wraps.
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        int count = dataItemsDTOList.size();

        HashMap<String, String> itemMap = new HashMap<String, String>();

        for (int index = 0; index < count; index++) {
            itemMap.put(dataItemsDTOList.get(index).getName(), valueList.get(index));
        }
        rows.add(itemMap);
        // The total is fixed at 1 because exactly one row map is added.
        sheet.setRowTotal(1L);
        sheet.setQueryResult(rows);
    }

    /***
     * 构建请求头信息
     * @param sheet
     * @return
     */
    protected Map<String, String> buildHeaders(WorkSheet sheet, OutsideDataSource outsideDataSource) throws UnsupportedEncodingException, ServiceException {
        // Builds the header map. For an owner of "res@recv", service_id is "recv". For "a@b@c" it
        // is "b". Both "abc" and "res@" throw, because String.split drops trailing empty strings
        // and leaves fewer than two parts.
        Map<String, String> headerMap = new HashMap<>();
        // Content-Type is the only header value that is not URL-encoded.
        headerMap.put("Content-Type", "application/json;charset=UTF-8");
        // 时间,yyyyMMddHHmmssSSS
        headerMap.put("timestamp", URLEncoder.encode(getDate("yyyyMMddHHmmssSSS"), ENC_UTF_8));
        // 发送者ID
        headerMap.put("sender_id", URLEncoder.encode(outsideDataSource.getUsername(), ENC_UTF_8));
        //服务方id,为了兼容数据资源标识@数据接收方标识,取后半段
        String owner = sheet.getCurrOutTable().getOwner();
        // A blank owner is rejected before split, so a null owner never reaches split.
        if (StringUtils.isBlank(owner)) {
            throw new ServiceException("外部表配置所有者为空，请按照数据资源标识@数据接收方标识填写");
        }
        String[] ownerArray = owner.split("@");
        if (ownerArray.length < 2) {
            throw new ServiceException("外部表配置所有者内容格式填写有误，请按照数据资源标识@数据接收方标识填写");
        }
        String serviceOwner = ownerArray[1];
        // URLEncoder uses form encoding, so a space becomes '+' and non-ASCII characters become
        // UTF-8 percent escapes.
        headerMap.put("service_id", URLEncoder.encode(serviceOwner, ENC_UTF_8));

        // 终端用户信息
        UserUnitInfo uuInfo = sheet.getQueryParameters().getUuInfo();

        // 终端用户   身份标识     end_user.name
        String userName = uuInfo.getPoliceName();
        // 终端用户   身份标识     end_user.id_card
        String userId = uuInfo.getPoliceSfzh();
        // 终端用户   身份标识     end_user.department
        String department = uuInfo.getUnitName();
        // 终端用户   身份标识     end_user.certificate
        String certificate = uuInfo.getPoliceSfzh();
        // 终端用户   身份标识     end_user.device_id
        String serverIp = SystemConfig.getInstance().getString("drs.local.ip");
        // A value the caller did not give (e.g. the unit name, which the JSON-RPC userInfo lacks)
        // is sent empty.
        headerMap.put("end_user.name", URLEncoder.encode(StringUtils.defaultString(userName), ENC_UTF_8));
        // The id card header and the certificate header below carry the same value, because both
        // are read from getPoliceSfzh.
        headerMap.put("end_user.id_card", URLEncoder.encode(StringUtils.defaultString(userId), ENC_UTF_8));
        headerMap.put("end_user.department", URLEncoder.encode(StringUtils.defaultString(department), ENC_UTF_8));
        headerMap.put("end_user.certificate", URLEncoder.encode(StringUtils.defaultString(certificate), ENC_UTF_8));
        // The device id comes from the drs.local.ip setting. Like the other end-user values, a
        // null becomes an empty string before encoding.
        headerMap.put("end_user.device_id", URLEncoder.encode(StringUtils.defaultString(serverIp), ENC_UTF_8));
        return headerMap;
    }

    /***
     * 构建请求body
     * @return
     */
    protected String buildBody(WorkSheet sheet, OutsideDataSource outsideDataSource, String messageSequence) throws UnsupportedEncodingException, ServiceException {

        //定义json对象
        DragonHttpJsonReqBody request = new DragonHttpJsonReqBody();
        //发送方应用系统标识
        request.setFrom(URLEncoder.encode(outsideDataSource.getUsername(), ENC_UTF_8));
        //服务方id
        String owner = sheet.getCurrOutTable().getOwner();
        // Same owner check as in buildHeaders. process calls buildHeaders first, so within process
        // a bad owner has already failed by this point.
        if (StringUtils.isBlank(owner)) {
            throw new ServiceException("外部表配置所有者为空，请按照数据资源标识@数据接收方标识填写");
        }
        String[] ownerArray = owner.split("@");
        if (ownerArray.length < 2) {
            throw new ServiceException("外部表配置所有者内容格式填写有误，请按照数据资源标识@数据接收方标识填写");
        }
        String serviceOwner = ownerArray[1];
        request.setTo(URLEncoder.encode(serviceOwner, ENC_UTF_8));
        //报文头报文序列号
        request.setMessageSequence(messageSequence);
        DragonHttpJsonReqBody.RequestParamDTO requestParamDTO = new DragonHttpJsonReqBody.RequestParamDTO();
        // =============组装条件
        // 解析多个key:value连接条件
        LinkedHashMap<String, String> conditions = SqlUtils.fetchQueryCondition(sheet.getQueryParameters().getCondition());
        // The condition sent is the translated where SQL. It is changed only when a plate-number
        // condition is present.
        String condition = sheet.getTranslateWhereSql();
        //1.判断是否有hphm字段
        if (conditions.containsKey("c_hphm") || conditions.containsKey("hphm")) {
            String hphm = "";
            String new_hphm = "";
            OutsideTableColumn outsideTableColumn = null;

            String outFieldHPHM = "";
            LinkedHashMap<String, String> localOutMapField = sheet.getLocalOutMapFields();

            //2.取出hphm字段对应的值
            if (conditions.containsKey("c_hphm")) {
                // When both keys are present, c_hphm wins over hphm.
                hphm = conditions.get("c_hphm");
                // localOutMapField maps the local field name to the outside field name. That
                // outside name selects the column configuration used for the cut rule.
                outFieldHPHM = localOutMapField.get("c_hphm");
            } else {
                hphm = conditions.get("hphm");
                outFieldHPHM = localOutMapField.get("hphm");
            }

            //根据车牌号对应的外部字段名取外部表字段配置
            outsideTableColumn = DaoService.getOutColumnDao().get(sheet.getCurrOutTable().getId(), outFieldHPHM);

            //车牌截取方式： 去掉车牌第一位
            if (outsideTableColumn.getCutType() == 2 &&
                RegexUtils.isChinese(hphm.charAt(0))) {
                // Cut type 2 drops a leading Chinese character, so "京A12345" is sent as "A12345".
                // Any other cut type, or a non-Chinese first character, keeps the value unchanged.
                new_hphm = hphm.substring(1);
            } else {
                // The replace that follows swaps each occurrence of the original value that is not
                // directly preceded or followed by a word character or CJK ideograph.
                // Pattern.quote and quoteReplacement keep regex metacharacters in either value
                // literal.
                new_hphm = hphm;
            }
            // 替换
            condition = condition.replaceAll("(?<![\\w\\u4e00-\\u9fa5])" + Pattern.quote(hphm) + "(?![\\w\\u4e00-\\u9fa5])",
                Matcher.quoteReplacement(new_hphm));

        }

        //条件信息
        requestParamDTO.setCondition(condition);

        // 组装resourceInfos
        List<ResourceInfosDTO> resourceInfosDTOList = new ArrayList<>();
        // One resource info is sent per request, named by the owner's first half, for example
        // "res" from "res@recv".
        ResourceInfosDTO resourceInfosDTO = new ResourceInfosDTO();
        //源端仅当做表名使用即可
        String resourceName = ownerArray[0];
        resourceInfosDTO.setResourceName(resourceName);

        List<ResourceInfosDTO.DataItemsDTO> dataItemsDTOList = new ArrayList<>();


        // The requested data items are the keys of outLocalMapFields, in that map's iteration
        // order. The reply is mapped by its own DataItems, not by this list.
        Set<String> keys = sheet.getOutLocalMapFields().keySet();
        for (Iterator<String> it = keys.iterator(); it.hasNext();) {
            ResourceInfosDTO.DataItemsDTO dataItemsDTO = new ResourceInfosDTO.DataItemsDTO();
            dataItemsDTO.setName(it.next());
            //暂不知如何使用
            dataItemsDTO.setFmt("");
            dataItemsDTOList.add(dataItemsDTO);
        }

        // 请求参数中查询的属性字段列表
        resourceInfosDTO.setDataItems(dataItemsDTOList);
        resourceInfosDTOList.add(resourceInfosDTO);
        // resourceInfos always holds the single entry built above.
        requestParamDTO.setResourceInfos(resourceInfosDTOList);
        // =============组装resourceInfos结束

        // 组装其他条件
        DragonHttpJsonReqBody.RequestParamDTO.OtherConditionDTO otherConditionDTO = new DragonHttpJsonReqBody.RequestParamDTO.OtherConditionDTO();
        //请求或返回的数据是否加密设定值：01-请求原文，返回原文02-请求原文，返回密文03-请求密文，返回原文04-请求密文，返回密文默认01
        otherConditionDTO.setCodeMode("");
        //单次查询返回数据最大数
        otherConditionDTO.setMaxReturnNum("1");
        //一级查二级的校验码或是异步查询的唯一标识
        otherConditionDTO.setAsyncIdentity("0");
        //异步方一次返回的最大数据量。不填为按查询到多少返回多少
        otherConditionDTO.setAsyncOnceReturnNum("");
        //异步查询标志  0不是异步 1 是异步
        otherConditionDTO.setAsyncQuery("");
        //回调返回id
        otherConditionDTO.setCallbackID("");
        //排序字段-ASC升序；DESC降序
        otherConditionDTO.setSortResults("");

        // Every field of otherCondition is fixed. maxReturnNum "1" and asyncIdentity "0" are the
        // only non-empty values; the rest are sent as empty strings.
        requestParamDTO.setOtherCondition(otherConditionDTO);
        request.setRequestParam(requestParamDTO);
        //body 参数
        String body = JSON.toJSONString(request);
        if (logger.isDebugEnabled()) {
            logger.debug("body:【{}】", body);
        }
        // Returns the fastjson serialization of the request. It is logged only when debug is on.
        return body;
    }

    /**
     * Formats the current time with the given pattern in the JVM default time zone.
     * "yyyyMMddHHmmssSSS" yields 17 digits. A new SimpleDateFormat is made per call because
     * instances of that class are not thread-safe.
     */
    private String getDate(String formatStr) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        return sdf.format(date);
    }

}

/*
 * Runs a paged query against an external service and hands back rows in the shape the platform
 * expects. process first runs OrganizeSql on the WorkSheet and then doQuery. doQuery turns the
 * translated condition SQL into a key/value map, and generateXML picks one of five builders to
 * turn that map into request XML. The request is sent as "jwt_tbk_QueryData", and the returned XML
 * is parsed through the inherited analysizeQueryResult, with this class's getResultList handling
 * rows and the total count. The tableName field is set in doQuery and read in getResultList, so a
 * query must run through doQuery before results are parsed.
 */
package com.ralvalor.drs.business.hn.jg;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * <p/>
 * Title: 河南监管—开发中心—通办库一期查询
 * </p>
 * <p/>
 * Description: 河南监管查询的逻辑封装类
 * </p>
 */
public class TbkQuery extends AbstractQuery implements WorkFlow {

    /** 当前查询本地数据库表名或视图名称 */
    private String tableName = "";

    /**
     * 通办库一期三户信息查询实现
     */
    @Override
    public void process(WorkSheet workSheet) throws ServiceException {
        // OrganizeSql has to run first because doQuery reads the translated where-SQL from the
        // WorkSheet to build its condition map.
        log.debug("进入TbkQuery--->process方法，开始处理业务!");

        /* 组装条件表达式 */
        new OrganizeSql().process(workSheet);

        /* 执行查询，将查询结果集放入workSheet中 */
        doQuery(workSheet);

        log.debug("退出TbkQuery--->process方法，结束处理业务!");
    }

    /**
     * 通办库一期三户信息查询方法
     * 
     * @param workSheet
     * @throws ServiceException
     */
    @Override
    public void doQuery(WorkSheet workSheet) throws ServiceException {

        // A page number of 0 is treated as page 1, so 0 becomes 1 and 3 stays 3. The page size is
        // taken as given, and together the two values fix the start and end indexes that
        // getResultList filters on.
        log.debug("进入TbkQuery-->doQuery方法!");

        /* 获取当前查询本地数据库表名，在解析返回结果时根据该表名进行格式转换使用 */
        tableName = workSheet.getQueryParameters().getLocalTable();

        /* 准备分页参数信息 */
        setCurrentPage(workSheet.getQueryParameters().getPageNumber() == 0 ? 1 : workSheet.getQueryParameters().getPageNumber());
        setPageSize(workSheet.getQueryParameters().getPageSize());
        log.debug("currentPage=" + getCurrentPage());
        log.debug("pageSize=" + getPageSize());

        /* 初始化参数，准备查询所需参数 */
        initArgument(workSheet.getCurrOutTable());
        // initArgument runs before this try block, so closeClient is only reached once
        // initArgument has returned. From here on, the client is closed whether building, invoking
        // or parsing succeeds or throws.
        try {

        /* 设置表字段映射关系 */
        initOutsideColumnMap(workSheet.getCurrOutTable().getId());

        /* 获取查询条件表达式，并转换为map */
        HashMap<String, String> condtionMap = getConditionMap(workSheet.getTranslateWhereSql());

        /* 生成查询所需XML */
        String requestXml = generateXML(condtionMap, getJkid());

        /* 调用基础中间件方法，获取返回XML串 */
        String returnXml = invokeMethod("jwt_tbk_QueryData", requestXml);

        /* 调用基础方法，按照接口文档结构解析返回XML串 */
        List<HashMap<String, String>> returnList = analysizeQueryResult(returnXml);

        /* 将最终结果集放入workSheet中 */
        workSheet.setQueryResult(returnList);
        // The total is read after parsing. getResultList sets it from the RCOUNT element, and it
        // still does so when it returns null for a page past the end.
        workSheet.setRowTotal(getTotalCount());
        } finally {
            closeClient();
        }
    }

    /**
     * 通办库一期三户信息构造请求参数
     * 
     * @param conditionMap
     * @param owner
     * @return String
     * @throws ServiceException
     */
    public String generateXML(HashMap<String, String> conditionMap, String owner) throws ServiceException {
        // Picks a builder by substring of owner, and the first matching branch wins. For example,
        // an owner containing "01Q03" goes to the vehicle builder even if it also contained
        // another code. The vehicle and driver builders reset Jkid themselves, so the Jkid logged
        // and sent below can differ from owner.
        log.debug("进入TbkQuery-->generateXML方法!");
        log.debug("owner=" + owner);

        String middleStr = null;

        /* 组装通用查询XML报文：机动车表 */
        if (owner.indexOf("01Q01") > -1 || owner.indexOf("01Q03") > -1) {
            /* 机动车列表查询及机动车列表摘要获取 */
            middleStr = getCarSearchXML(conditionMap);
        }
        /* 组装通用查询XML报文：驾驶人表 */
        else if (owner.indexOf("02Q01") > -1 || owner.indexOf("02Q03") > -1) {
            /* 驾驶人列表查询及驾驶人列表摘要获取 */
            middleStr = getDriverSearchXML(conditionMap);
        } else if (owner.indexOf("00Q07") > -1 || owner.indexOf("00Q02") > -1) {
            /* 违法行为查询接口 */
            middleStr = getIllegalCodeXML(conditionMap);
        } else if (owner.indexOf("03Q01") > -1) {
            // 机动车事故查询接口
            middleStr = getCarIllegalXML(conditionMap);
        } else {
            // 通用查询
            middleStr = getCommonXML(conditionMap);
        }
        log.debug("middleStr=" + middleStr);

        // Failing builders raise their own ServiceException, so this check covers a builder that
        // returns null or empty without throwing.
        if (HelpFunction.isEmpty(middleStr)) {
            String err = "组装条件middleStr为空,对应的owner=" + owner;
            log.error(err);
            throw new ServiceException(err);
        }

        log.debug("接口标示：" + getJkid());
        log.debug("接口序列号：" + getJkxlh());

        // The conditions are wrapped in root/body to form the inner document. That document is
        // then placed in CDATA below, so its tags reach the service as text rather than as part of
        // the outer message.
        StringBuilder strBu = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        strBu.append("<root><body>");
        strBu.append(middleStr);
        strBu.append("</body></root>");
        String xmlDoc = strBu.toString();
        log.debug("查询xmlDoc=" + xmlDoc);

        StringBuilder strParam = new StringBuilder();
        // Jklx carries the Jkid current after the builder ran, not necessarily the owner value
        // passed in.
        strParam.append("<ser:Jklx>").append(getJkid()).append("</ser:Jklx>");
        strParam.append("<ser:Jkxh>").append(getJkxlh()).append("</ser:Jkxh>");
        strParam.append("<ser:XmlDoc><![CDATA[").append(xmlDoc).append("]]></ser:XmlDoc>");
        String xmlParam = strParam.toString();
        log.debug("xmlParam=" + xmlParam);

        return xmlParam;
    }

    /**
     * 组装机动车表查询所需XML串
     * 
     * @param conditionMap
     * @return String
     * @throws ServiceException
     */
    public String getCarSearchXML(HashMap<String, String> conditionMap) throws ServiceException {
        // Uses the detail interface (jkid2) only when the map holds exactly the keys "hphm" and
        // "hpzl". For example, {hphm, hpzl} gives jkid2, while {hphm, hpzl, clsbdh} or {hphm}
        // gives jkid1. containsKey is case-sensitive and runs before keys are lower-cased, so
        // "HPHM" does not count.
        log.debug("进入TbkQuery-->getCarSearchXML方法!");

        StringBuilder strBu = new StringBuilder();
        try {
            /**
             * 设置接口标示，更改此标志后需重新执行getJkxlh()方法获取请求的接口标志对应的接口序列号，即Jkxlh
             */
            if (conditionMap.containsKey("hphm") && conditionMap.containsKey("hpzl") && conditionMap.size() == 2) {
                /* 详细信息查询(仅有号牌号码和号牌种类2个参数时) */
                setJkid(getJkid2());
                log.debug("接口标示=" + getJkid() + "进行机动车详细信息查询>>>>");
            } else {
                /* 机动车列表 */
                setJkid(getJkid1());
                log.debug("接口标示=" + getJkid() + "进行机动车列表查询>>>>");
            }

            /* 遍历生成查询条件，此处无需验证传入表达式中key值的合法性，查询服务实现方会进行验证，直接将表达式拼装入XML即可 */
            for (Map.Entry<String, String> entry : conditionMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                // Keys are lower-cased, and then two names are mapped to the service's names:
                // xszbh becomes zxbh and clsbdh becomes clsbdm.
                key = key.toLowerCase();
                if ("xszbh".equalsIgnoreCase(key)) {
                    key = "zxbh";
                } else if ("clsbdh".equalsIgnoreCase(key)) {
                    key = "clsbdm";
                }

                // When the cut-out setting is "1" and the trimmed plate starts with the configured
                // province, the first character of the value is dropped and the rest is
                // upper-cased. For a one-character prefix P, "Pab123" becomes "AB123".
                strBu.append("<").append(escapeXml(key)).append(">");
                /* 判断车牌的首个字符是否为配置文件中的汉字 */
                if ("hphm".equalsIgnoreCase(key) && "1".equalsIgnoreCase(JKApply.config.getCutOut())
                        && value.trim().startsWith(JKApply.config.getProvince().trim())) {
                    value = value.substring(1).toUpperCase();
                }
                strBu.append(escapeXml(value));
                strBu.append("</").append(escapeXml(key)).append(">");
            }

            /* 加入第三方查询页码 */
            strBu.append("<page>").append(getTPPageNumberByStart()).append("</page>");

            String requestXml = strBu.toString();
            log.debug("requestXml=" + requestXml);
            return requestXml;
        } catch (Exception e) {
            // Any runtime failure is rewrapped with its message only, such as a null condition
            // value hitting trim(). This means callers see a ServiceException rather than the
            // original exception type.
            String err = "错误:TbkQuery.getCarSearchXML,封装机动车查询参数失败，" + e.getMessage();
            log.error(err);
            throw new ServiceException(err);
        }
    }

    /**
     * 组装驾驶人表查询所需XML串
     * 
     * @param conditionMap
     * @return String
     * @throws ServiceException
     */
    public String getDriverSearchXML(HashMap<String, String> conditionMap) throws ServiceException {
        // Detail mode (jkid2) is chosen when either "dabh" or "sfzmhm" is present, whatever other
        // keys exist. Otherwise list mode (jkid1) sends every condition.
        log.debug("进入TbkQuery-->getDriverSearchXML方法!");

        StringBuilder strBu = new StringBuilder();

        try {
            if (conditionMap.containsKey("dabh") || conditionMap.containsKey("sfzmhm")) {
                /* 详细信息查询(条件中含档案编号或身份证明号码时) */
                setJkid(getJkid2());
                log.debug("接口标示=" + getJkid() + "进行驾驶人详细信息查询>>>>>");
            } else {
                /* 驾驶人列表 */
                setJkid(getJkid1());
                log.debug("接口标示=" + getJkid() + "进行驾驶人列表查询>>>>>");
            }

            if (getJkid().equalsIgnoreCase(getJkid1())) {
                /* 驾驶人列表进行的查询 */
                for (Map.Entry<String, String> entry : conditionMap.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();

                    key = key.toLowerCase();
                    strBu.append("<").append(escapeXml(key)).append(">");
                    strBu.append(escapeXml(value));
                    strBu.append("</").append(escapeXml(key)).append(">");
                }
            } else {
                /* 获取驾驶人详细信息xml串，只取第一个档案编号或身份证明号码条件 */
                for (Map.Entry<String, String> entry : conditionMap.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();

                    key = key.toLowerCase();
                    if ("dabh".equalsIgnoreCase(key)) {
                        // The tag here is a fixed lower-case literal, so only the value needs
                        // escaping.
                        strBu.append("<").append(key).append(">");
                        strBu.append(escapeXml(value));
                        strBu.append("</").append(key).append(">");
                        break;
                    } else if ("sfzmhm".equalsIgnoreCase(key)) {
                        key = "jszh";
                        strBu.append("<").append(key).append(">");
                        strBu.append(escapeXml(value));
                        strBu.append("</").append(key).append(">");
                        break;
                    }
                }
            }

            /* 加入第三方查询页码 */
            strBu.append("<page>").append(getTPPageNumberByStart()).append("</page>");

            String requestXml = strBu.toString();
            log.debug("requestXml=" + requestXml);
            return requestXml;
        } catch (Exception e) {
            String err = "错误:TbkQuery.getDriverSearchXML,封装驾驶人查询参数失败，" + e.getMessage();
            log.error(err);
            throw new ServiceException(err);
        }
    }

    /**
     * 违法行为查询接口字段与外部映射转换
     * 
     * @param conditionMap
     * @return String
     * @throws ServiceException
     */
    public String getIllegalCodeXML(HashMap<String, String> conditionMap) throws ServiceException {
        // Renames three code fields to the service's names: dmzl becomes wfdl, dmfl becomes wfxl
        // and wfxw becomes wfdm. The comparisons ignore surrounding spaces, but a key that matches
        // none of them is sent lower-cased with its spaces kept.
        log.debug("进入TbkQuery-->getIllegalCodeXML方法!");

        StringBuilder strBu = new StringBuilder();

        try {
            /* 遍历生成查询条件 */
            for (Map.Entry<String, String> entry : conditionMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                key = key.toLowerCase();

                if ("dmzl".equalsIgnoreCase(key.trim())) {
                    key = "wfdl";
                } else if ("dmfl".equalsIgnoreCase(key.trim())) {
                    key = "wfxl";
                } else if ("wfxw".equalsIgnoreCase(key.trim())) {
                    key = "wfdm";
                }

                strBu.append("<").append(escapeXml(key)).append(">");
                strBu.append(escapeXml(value));
                strBu.append("</").append(escapeXml(key)).append(">");
            }

            /* 加入第三方查询页码 */
            strBu.append("<page>").append(getTPPageNumberByStart()).append("</page>");

            String requestXml = strBu.toString();
            log.debug("requestXml=" + requestXml);
            return requestXml;
        } catch (Exception e) {
            String err = "错误:TbkQuery.getIllegalCodeXML,封装违法行为查询参数失败，" + e.getMessage();
            log.error(err);
            throw new ServiceException(err);
        }
    }

    /**
     * 机动车事故查询接口进行参数封装
     * 
     * @param conditionMap
     * @return String
     * @throws ServiceException
     */
    public String getCarIllegalXML(HashMap<String, String> conditionMap) throws ServiceException {
        // Every condition is passed through under its lower-cased key with no renaming.
        log.debug("进入TbkQuery-->getCarIllegalXML方法!");

        StringBuilder strBu = new StringBuilder();

        try {
            /* 遍历生成查询条件 */
            for (Map.Entry<String, String> entry : conditionMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                key = key.toLowerCase();

                strBu.append("<").append(escapeXml(key)).append(">");
                strBu.append(escapeXml(value));
                strBu.append("</").append(escapeXml(key)).append(">");
            }

            /* 加入第三方查询页码 */
            strBu.append("<page>").append(getTPPageNumberByStart()).append("</page>");

            String requestXml = strBu.toString();
            log.debug("requestXml=" + requestXml);
            return requestXml;
        } catch (Exception e) {
            String err = "错误:TbkQuery.getCarIllegalXML,封装机动车事故查询参数失败，" + e.getMessage();
            log.error(err);
            throw new ServiceException(err);
        }
    }

    /**
     * 通用查询接口进行参数封装
     * 
     * @param conditionMap
     * @return String
     * @throws ServiceException
     */
    public String getCommonXML(HashMap<String, String> conditionMap) throws ServiceException {
        // jybh becomes jh before lower-casing. bmdm becomes glbm only when the current Jkid is
        // "00Q06". Both checks ignore case, so doing them before lower-casing does not change the
        // outcome.
        log.debug("进入TbkQuery-->getCommonXML方法!");

        StringBuilder strBu = new StringBuilder();

        try {
            /* 遍历生成查询条件，此处通用查询并未前置对参数名进行验证判断 */
            for (Map.Entry<String, String> entry : conditionMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                if ("jybh".equalsIgnoreCase(key.trim())) {
                    key = "jh";
                }

                if ("00Q06".equalsIgnoreCase(getJkid()) && "bmdm".equalsIgnoreCase(key)) {
                    key = "glbm";
                }

                key = key.toLowerCase();

                strBu.append("<").append(escapeXml(key)).append(">");
                strBu.append(escapeXml(value));
                strBu.append("</").append(escapeXml(key)).append(">");
            }

            /* 加入第三方查询页码 */
            strBu.append("<page>").append(getTPPageNumberByStart()).append("</page>");

            String requestXml = strBu.toString();
            log.debug("requestXml=" + requestXml);
            return requestXml;
        } catch (Exception e) {
            String err = "错误:TbkQuery.getCommonXML,封装通用查询参数失败，" + e.getMessage();
            log.error(err);
            throw new ServiceException(err);
        }
    }

    /**
     * 重写基础返回结果集处理方法，对特定表的返回数据进行字段合并与转换。
     */
    @Override
    public List<HashMap<String, String>> getResultList(Element rootElement) throws ServiceException {
        // RCOUNT is read from the row1 element. A missing body or row1 element, or a non-numeric
        // count, throws an unchecked exception that is not wrapped here.
        log.debug("进入TbkQuery-->getResultList方法组装结果集!");

        /* 获取返回总记录数 */
        setTotalCount(Integer.parseInt(rootElement.element("body").element("row1").elementTextTrim("RCOUNT")));
        log.debug("查询返回的总记录数为:" + getTotalCount());

        /* 获取平台起始索引和结束索引 */
        int startIndex = getStartIndex();
        int endIndex = getEndIndex();
        log.debug("startIndex=" + startIndex);
        // If the service reports fewer rows than the platform start index, the page lies past the
        // end, so null is returned rather than an empty list.
        log.debug("endIndex=" + endIndex);

        /* 最后通过startIndex与外部查询得到数据的相对关系，确定返回的第一行数据 */
        if (getTotalCount() < startIndex) {
            /* 外部查询结果集小于当前平台查询起始索引，不需查询外部结果集数据，直接返回 */
            return null;
        }

        List<HashMap<String, String>> returnList = new ArrayList<HashMap<String, String>>();

        /* 当前页查询对应的第三方的索引位置，用于对应关系的判断 */
        int thirdPartStartIndex = (getTPPageNumberByStart() - 1) * getThirdPartPageSize() + 1;

        // The third-party start is (page − 1) × third-party page size + 1, so page 3 with size 20
        // gives 41 and row i maps to absolute position 41 + i. A row is kept when that position
        // lies between startIndex + 1 and endIndex + 1. With startIndex 40 and endIndex 49,
        // positions 41 to 50 pass, which are i = 0 to 9.
        log.debug("当前页查询对应的第三方索引位置为:" + getThirdPartStartIndex());
        // The loop runs up to the total count, not up to the number of rows returned, and only the
        // index window limits which rows are read. Rows are looked up by name (row1, row2 and so
        // on), so an in-window index with no matching element leaves rowEle null.
        for (int i = 0; i < getTotalCount(); i++) {
            if ((thirdPartStartIndex + i >= (startIndex + 1)) && (thirdPartStartIndex + i <= (endIndex + 1))) {
                /* 当前循环索引对应行的数据----begin */
                String wfxw = "";
                String wfxwmc = "";
                String wfjfs = "";

                HashMap<String, String> rowMap = new HashMap<String, String>();
                Element rowEle = rootElement.element("body").element("row" + (i + 1));

                for (int w = 0; w < rowEle.elements().size(); w++) {
                    String colName = ((Element) (rowEle.elements().get(w))).getName();
                    String colValue = ((Element) (rowEle.elements().get(w))).getTextTrim();

                    // For t_jtwf_force_cx, columns 1 to 5 of wfxw, wfxwmc and wfjfs are joined in
                    // element order, each followed by a comma. For example, wfxw1=A and wfxw2=B
                    // give "A,B,". Every other column goes through processDate under its
                    // lower-cased name.
                    if ("t_jtwf_force_cx".equalsIgnoreCase(tableName)) {
                        /* 该表的wfxw、wfxwmc、wfjfs各1~5字段需分别合并为以“,”分隔的字段 */
                        if (("wfxw1".equalsIgnoreCase(colName) || "wfxw2".equalsIgnoreCase(colName) || "wfxw3".equalsIgnoreCase(colName)
                                || "wfxw4".equalsIgnoreCase(colName) || "wfxw5".equalsIgnoreCase(colName))) {
                            wfxw = wfxw + colValue + ",";
                        } else if (("wfxwmc1".equalsIgnoreCase(colName) || "wfxwmc2".equalsIgnoreCase(colName)
                                || "wfxwmc3".equalsIgnoreCase(colName) || "wfxwmc4".equalsIgnoreCase(colName) || "wfxwmc5"
                                    .equalsIgnoreCase(colName))) {
                            wfxwmc = wfxwmc + colValue + ",";
                        } else if (("wfjfs1".equalsIgnoreCase(colName) || "wfjfs2".equalsIgnoreCase(colName)
                                || "wfjfs3".equalsIgnoreCase(colName) || "wfjfs4".equalsIgnoreCase(colName) || "wfjfs5"
                                    .equalsIgnoreCase(colName))) {
                            wfjfs = wfjfs + colValue + ",";
                        } else {
                            colValue = processDate(colName, colValue);
                            rowMap.put(colName.toLowerCase(), colValue);
                        }
                    } else {
                        // A non-empty plate shorter than 7 characters gets the configured province
                        // prefixed, so a 6-character plate becomes the province plus those 6
                        // characters.
                        if ("hphm".equalsIgnoreCase(colName) && !HelpFunction.isEmpty(colValue) && colValue.trim().length() < 7) {
                            /* 车牌不足7位时，需要拼前缀车牌 */
                            colValue = JKApply.config.getProvince().trim() + colValue;
                        }

                        if ("wfxw".equalsIgnoreCase(colName.trim()) && !HelpFunction.isEmpty(colValue)) {
                            /* 违章代码字段由多个代码通过#号分割，转换为以“,”分隔 */
                            String[] colValues = colValue.split("#");
                            String tempCode = "";
                            for (int z = 0; z < colValues.length; z++) {
                                if (z == 0) {
                                    if (colValue.startsWith("[")) {
                                        tempCode = colValues[z].substring(1, colValues[z].length() - 1);
                                    } else {
                                        tempCode = colValues[z];
                                    }
                                } else {
                                    if (colValue.startsWith("[")) {
                                        tempCode = tempCode + "," + colValues[z].substring(1, colValues[z].length() - 1);
                                    } else {
                                        tempCode = tempCode + "," + colValues[z];
                                    }
                                }
                            }
                            colValue = tempCode;
                        }

                        colValue = processDate(colName, colValue);
                        rowMap.put(colName.toLowerCase(), colValue);
                    }

                    /* 当前行最后一个列处理完成进行特殊字段处理 */
                    if (w == (rowEle.elements().size() - 1) && "t_jtwf_force_cx".equalsIgnoreCase(tableName)) {
                        /* 违法数据合并 */
                        rowMap.put("wfxw", wfxw);
                        rowMap.put("wfxwmc", wfxwmc);
                        rowMap.put("wfjfs", wfjfs);
                    }
                }

                // For t_jg_jsyxx, an empty lxdh falls back to sjhm. xczg "0" becomes "无", and any
                // other value, including a missing one, becomes "有".
                if ("t_jg_jsyxx".equalsIgnoreCase(tableName)) {
                    if (HelpFunction.isEmpty(rowMap.get("lxdh"))) {
                        rowMap.put("lxdh", rowMap.get("sjhm"));
                    }
                    if ("0".equalsIgnoreCase(rowMap.get("xczg"))) {
                        rowMap.put("xczg", "无");
                    } else {
                        rowMap.put("xczg", "有");
                    }
                }

                returnList.add(rowMap);
            }
        }

        return returnList;
    }

    /**
     * 对写入XML报文的文本进行字符转义
     */
    private static String escapeXml(String text) {
        // Null is returned as null, and the callers' StringBuilder.append then writes the text
        // "null". Otherwise the five XML special characters are replaced with entities, so "a<b&c"
        // becomes "a&lt;b&amp;c".
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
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
}

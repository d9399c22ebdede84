/*
 * Turns a work sheet into the SQL text and bound parameters used against an external data source,
 * writing the results back into the sheet or into its IDUParameters. process picks one of four
 * paths. Extended sheets whose current table has data object type 5 or 0 are handled by a
 * request-condition parser. Queries on interface sources (dsType 1) only get their condition
 * renamed to external fields. Other queries get a full select statement. Everything else emits one
 * statement per table row. Query helpers share the sheet as state: date formats, fields to
 * translate, translated where and query SQL, and placeholder parameters.
 */
package com.ralvalor.drs.workflow.tools;

import com.alibaba.fastjson.JSON;
import com.ralvalor.basecode.db.SqlUtil;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.cache.FieldsMapCache;
import com.ralvalor.drs.model.FieldMapping;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.model.OutsideTableColumn;
import com.ralvalor.drs.parser.ParseAppReqCondition;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.service.impl.Column;
import com.ralvalor.drs.service.impl.IDUParameters;
import com.ralvalor.drs.service.impl.Row;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.DateTimeUtil;
import com.ralvalor.drs.util.FieldTypeTranslate;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.ExtWorkSheet;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.wsclient.jg.SixInOne;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 *     <b>功能：</b>组织用于数据库和接口查询的sql语句
 * </p>
 */
public class OrganizeSql implements WorkFlow {

    private static final Logger log = LoggerFactory.getLogger(OrganizeSql.class);

    /**
     * Resolved once, when the class initialises, so the bean must already be registered by then;
     * it serves every cache lookup below.
     */
    private static final DrsCacheService DRS_CACHE_SERVICE = BeanUtils.getBean(DrsCacheService.class);

    /**
     * 增、改时原样写入语句的列值表达式：to_date/to_char(字符串或 sysdate[, 格式串])、序列.nextval；其它值都作为参数绑定
     */
    static final Pattern SQL_EXPRESSION = Pattern.compile(
            "(?i)to_(date|char)\\(\\s*('[^']*'|sysdate)\\s*(,\\s*'[^']*'\\s*)?\\)|[a-z_][\\w$#]*(\\.[a-z_][\\w$#]*)?\\.nextval");

    /**
     * Dispatches on sheet kind, data source type and operation type, then returns; every result
     * goes into the sheet or its IDUParameters rather than a return value.
     */
    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        if (log.isDebugEnabled()) {
            log.debug("OrganizeSql[组织用于数据库和接口查询的SQL条件语句]process>>>");
        }
        // 如果扩展工作单格式是自定义代码扩展，则使用另外一套解析规则解析查询条件
        if (sheet instanceof ExtWorkSheet && (sheet.getCurrOutTable().getDataObjectType() == 5
                || sheet.getCurrOutTable().getDataObjectType() == 0)) {
            ParseAppReqCondition parseAppReqCondition = new ParseAppReqCondition((ExtWorkSheet) sheet);
            parseAppReqCondition.parseCondition();
            ((ExtWorkSheet) sheet).setParseAppReqCondition(parseAppReqCondition);
            // The parser is attached to the sheet before this check, so a failed parse still
            // leaves it reachable from the sheet; the failure surfaces as a ServiceException
            // carrying the parser's message.
            if (!parseAppReqCondition.isSuccess()) {
                throw new ServiceException(parseAppReqCondition.getErrorMsg());
            }
            //外抽代码扩展在此直接确定参数，参数提取和转换在具体调用抽象方法这里不做处理
            if (sheet.getCurrOutTable().getDataObjectType() != 5) {

                // Only data object type 0 reaches here; for type 5 the parsed condition is left on
                // the sheet and nothing more is built.
                CreateSqlByRequest createSqlByRequest = new CreateSqlByRequest((ExtWorkSheet) sheet, parseAppReqCondition);
                //如果工单是查询类型并且是根据排序条件查询，需要对sql进行拼接排序语句
                if (sheet.getDoType() == DataOperateType.query) {
                    //对外抽代码扩展
                    fetchQuery(sheet);
                    //查询后拼接数据对象和应用排序
                    String orderBy = parseAppReqCondition.getOrderBy();
                    // Merges the request's order-by with the table's configured condition; a blank
                    // result leaves the query from fetchQuery unchanged.
                    orderBy = createSqlByRequest.addOutTableOrderBy(orderBy, sheet.getCurrOutTable().getCondition());

                    if (StringUtils.isNotBlank(orderBy)) {
                        // Relies on fetchQuery having already stored the translated query, because
                        // order by is appended to that stored text.
                        sheet.setTranslateQuerySql(sheet.getTranslateQuerySql() + " order by " + orderBy);
                    }
                } else {
                    // Non-query requests on type 0 are built entirely by CreateSqlByRequest, not
                    // by addInsert, addUpdate or addDelete.
                    createSqlByRequest.createSql();
                }
            }
            // Both extended paths stop here, so the data source lookup below never runs for them.
            return;
        }

        String outDsId = sheet.getCurrOutTable().getOutdsId();
        OutsideDataSource ds = DRS_CACHE_SERVICE.getDSByDsId(outDsId);
        // Only queries take the interface branch; insert, update and delete on an interface source
        // fall through to the row loop at the end.
        if (ds.getDsType() == 1 && sheet.getDoType() == DataOperateType.query) {
            if (log.isDebugEnabled()) {
                log.debug("查询接口");
            }
            // 所外部数据源是接口数据源，并且是查询操作，则设置查询参数
            translateWebServiceSql(sheet);
            if (log.isDebugEnabled()) {
                log.debug("转换接口语句完成");
            }
            // Dictionary queries on an interface source stop after the condition rewrite and
            // collect no fields to translate.
            if (sheet.isQueryDict()) {
                return;
            }
            // 提取需要转译的字段
            translateFields(sheet);

            if (log.isDebugEnabled()) {
                log.debug("提取待翻译字段完成");
            }
            return;
        } else if (sheet.getDoType() == DataOperateType.query) {
            // 查询操作
            fetchQuery(sheet);
        } else {
            // 新增/更新/删除操作
            IDUParameters cudp = sheet.getIdup();
            // Each insert, update or delete row adds exactly one SQL string and one parameter
            // entry; rows of any other type add nothing.
            for (Table table : cudp.getTables()) {
                // 对每个表进行处理
                for (Row row : table.getRows()) {
                    if (row.getType() == DataOperateType.insert) {
                        addInsert(table, row, cudp);
                    } else if (row.getType() == DataOperateType.update) {
                        addUpdate(table, row, cudp);
                    } else if (row.getType() == DataOperateType.delete) {
                        addDelete(table, row, cudp);
                    }
                }
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("OrganizeSql[组织用于数据库和接口查询的SQL条件语句]process<<<");
        }
    }

    /**
     * 生成查询字段的sql
     *
     * @param sheet
     * @throws ServiceException
     */
    private void fetchQuery(WorkSheet sheet) throws ServiceException {
        // Builds "select <fields> from [owner.]object [where ...]" and stores it as the sheet's
        // translated query. Dictionary queries skip that and only extract parameters from SQL
        // already on the sheet.
        if (log.isDebugEnabled()) {
            log.debug("查询数据库");
        }
        // 查询字典库
        if (sheet.isQueryDict()) {
            translateDictSql(sheet);
            return;
        }
        // Example: fields A and B, owner O, object T, no condition gives "select A,B from O.T "
        // with a trailing space.
        StringBuilder querySql = new StringBuilder();
        querySql.append("select ");
        // 转译字段名
        translateFields(sheet, querySql);

        querySql.append(" from ");

        OutsideTable outTable = sheet.getCurrOutTable();
        // The owner prefix is added only when one is configured.
        if (!HelpFunction.isEmpty(outTable.getOwner())) {
            querySql.append( outTable.getOwner() + "." );
        }
        querySql.append( outTable.getOutDataObject() );
        querySql.append(" ");
        // With a condition, translateWhereSql appends it and stores the full query; without one,
        // the text built so far is stored as is.
        if (!HelpFunction.isEmpty(sheet.getQueryParameters().getCondition())) {
            // 有条件
            translateWhereSql(sheet, querySql);
        } else {
            // 无条件
            sheet.setTranslateQuerySql(querySql.toString());
        }

        if (log.isDebugEnabled()) {
            log.debug("待查询翻译SQL={}", sheet.getTranslateQuerySql());
        }
    }

    /**
     * 构建新增操作待调用的sql
     *
     * @param table
     * @param row
     * @param cudp
     */
    private void addInsert(Table table, Row row, IDUParameters cudp) throws ServiceException {
        // Example: columns ID="uuid()", NAME="x" and CREATED="sysdate" give "insert into
        // T(ID,NAME,CREATED) values (?,?,sysdate)" with params [32-char hex id, converted "x"].
        // The table name is used without its owner.
        StringBuilder sql = new StringBuilder();
        sql.append("insert into ");
        sql.append(table.getOutTable().getOutDataObject());
        sql.append("(");
        StringBuilder fields = new StringBuilder();
        StringBuilder qMarks = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        // Names and value slots grow in step, so the i-th name lines up with the i-th value or
        // expression.
        for (int x = 0; x < row.getColumns().size(); x++) {
            Column col = row.getColumns().get(x);
            fields.append(col.getOutColumn().getFieldEnName());
            fields.append(",");
            // 去除默认字段（uuid及系统默认）
            filterDefaultValue(col, qMarks, params, false);
            qMarks.append(",");
        }
        // 去除最末尾的“,”
        fields.deleteCharAt(fields.length() - 1);
        qMarks.deleteCharAt(qMarks.length() - 1);
        sql.append(fields);
        sql.append(") values (");
        sql.append(qMarks);
        sql.append(")");
        if (log.isDebugEnabled()) {
            log.debug("待执行SQL=【{}】，params:【{}】", sql.toString(), JSON.toJSONString(params));
        }
        // The SQL and its parameter array are added together, so index i of pSqls always matches
        // index i of parameters.
        cudp.getpSqls().add(sql.toString());
        cudp.getParameters().add(params.toArray());
    }

    /**
     * 构建更新操作待调用的sql
     *
     * @param table
     * @param row
     * @param cudp
     */
    private void addUpdate(Table table, Row row, IDUParameters cudp) throws ServiceException {
        // Example: NAME="x" and UPDATED="sysdate" give "update T set NAME=?,UPDATED=sysdate"
        // followed by the row's translated condition. The condition is appended right after the
        // last assignment, so any separating space and where keyword must come from that condition
        // text.
        StringBuilder sql = new StringBuilder();
        sql.append("update ");
        sql.append(table.getOutTable().getOutDataObject());
        sql.append(" set ");
        StringBuilder fields = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        for (int x = 0; x < row.getColumns().size(); x++) {
            Column col = row.getColumns().get(x);
            fields.append(col.getOutColumn().getFieldEnName());
            // 去除默认字段（uuid及系统默认）
            filterDefaultValue(col, fields, params, true);
            fields.append(",");
        }
        // 去除最末尾的“,”
        fields.deleteCharAt(fields.length() - 1);
        sql.append(fields);

        // Must run before getTranslateCondition, which reads what this call produces for the row.
        SqlUtils.translateSrcCondition(table, row);
        sql.append(row.getTranslateCondition());
        if (log.isDebugEnabled()) {
            log.debug("待执行SQL=【{}】，params：【{}】", sql.toString(), JSON.toJSONString(params));
        }
        cudp.getpSqls().add(sql.toString());
        cudp.getParameters().add(params.toArray());
    }

    /**
     * 构建删除操作待调用的sql
     *
     * @param table
     * @param row
     * @param cudp
     */
    private void addDelete(Table table, Row row, IDUParameters cudp) throws ServiceException {
        // Produces "delete from T" plus the row's translated condition, again without the table
        // owner.
        StringBuilder sql = new StringBuilder();
        sql.append("delete from ");
        sql.append(table.getOutTable().getOutDataObject());
        SqlUtils.translateSrcCondition(table, row);
        sql.append(row.getTranslateCondition());
        if (log.isDebugEnabled()) {
            log.debug("待执行SQL={}", sql.toString());
        }
        cudp.getpSqls().add(sql.toString());
        // The null entry keeps the parameter list aligned with pSqls; no values are bound here for
        // a delete.
        cudp.getParameters().add(null);
    }

    /**
     * 判断增、改操作时传入的列值是否为默认的表达式
     *
     * @param col
     * @param qmask
     * @param params
     * @param isUpdate
     */
    private void filterDefaultValue(Column col, StringBuilder qmask, List<Object> params, boolean isUpdate) throws ServiceException {
        // Handles three cases. The literal uuid() becomes a bound 32-character hex UUID.
        // Recognised expressions are written inline. Anything else is bound as a parameter.
        // Comparisons are case-insensitive, and SQL_EXPRESSION must match the whole value:
        // "TO_CHAR(sysdate, 'yyyy')" and "seq_a.nextval" are inlined, but "to_char(col)" is bound
        // as text.
        if ("uuid()".equalsIgnoreCase(col.getValue())) {
            // 存在uuid字段
            if (isUpdate) {
                // Updates add the "=" after the column name already written into the same builder;
                // inserts only add the placeholder.
                qmask.append("=?");
            } else {
                qmask.append("?");
            }
            params.add(UUID.randomUUID().toString().replaceAll("-", ""));
        } else if ("sysDate".equalsIgnoreCase(col.getValue()) || "now()".equalsIgnoreCase(col.getValue()) || "getDate()".equalsIgnoreCase(col.getValue()) || SQL_EXPRESSION.matcher(col.getValue()).matches()) {
            // 存在sysdate或者序列或者日期格式化
            if (isUpdate) {
                // The expression itself follows, so the update reads NAME=sysdate and binds no
                // parameter for this column.
                qmask.append("=");
            }
            qmask.append(col.getValue());
        } else {
            if (isUpdate) {
                qmask.append("=?");
            } else {
                qmask.append("?");
            }
            Object valueObj = null;
            // 用户是否填写了值
            OutsideTableColumn outColumn = col.getOutColumn();
            // An empty value binds the column's configured default as stored, with no type
            // conversion; a supplied value is converted using the column's field type and format.
            if (HelpFunction.isEmpty(col.getValue())) {
                // 若没有，则采用默认值
                valueObj = outColumn.getDefaultValue();
            } else {
                // 取这个的值
                String type = outColumn.getFieldType();
                // 转换类型
                valueObj = FieldTypeTranslate.getTargetFieldValue(type, col.getValue(), outColumn.getFormat());
            }
            params.add(valueObj);
        }
    }

    /**
     * 提取需要转译的字段
     *
     * @param sheet
     */
    private void translateFields(WorkSheet sheet) throws ServiceException {
        // 获取映射表中所有字段信息
        LinkedHashMap<String, String> outToLocalMaps = sheet.getOutLocalMapFields();
        // Keys are external field names; each must exist in FieldsMapCache for the current table,
        // otherwise error 91004 is raised.
        Iterator<String> its = outToLocalMaps.keySet().iterator();
        String key = null;
        OutsideTableColumn otc = null;
        while (its.hasNext()) {
            key = its.next();
            otc = FieldsMapCache.getOutColumn(sheet.getCurrOutTable().getId(), key);
            if (otc == null) {
                throw new ServiceException(String.format("[91004]: 外部字段【%s】不存在", key));
            }
            /**
             * 在日期或者时间类型中做一个格式说明
             */
            String fieldType = otc.getFieldType().toLowerCase();
            // 如果是日期或者时间格式，则将字段放入映射中
            if ("date".equals(fieldType) || "time".equals(fieldType) || "timestamp".equals(fieldType)) {
                // Date-like columns are keyed by lower-cased English name, with the format
                // defaulting to yyyy-MM-dd when none is configured.
                sheet.getDateFormat().put(otc.getFieldEnName().toLowerCase(), HelpFunction.isEmpty(otc.getFormat()) ? "yyyy-MM-dd" : otc.getFormat());
            }
            /**
             *若是数据对象字段，则进行字典码表转译
             */
            switch (otc.getCodeConvertType()) {
                // Code convert types 1 and 3 are both registered for translation; other types are
                // ignored by this overload.
                case 1:// 数据字典
                case 3:// 码表参照转换
                    sheet.getTranslateOutFields().put(key, otc);
                    break;
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("共有【{}】个外部字段需要翻译", sheet.getTranslateOutFields().size());
        }
    }

    /**
     * 组织查询字段，并提取需要转译的字段
     *
     * @param sheet
     * @param querySql
     */
    private void translateFields(WorkSheet sheet, StringBuilder querySql) throws ServiceException {
        // 获取映射表中所有字段信息
        LinkedHashMap<String, String> outToLocalMaps = sheet.getOutLocalMapFields();
        // Same checks as the one-argument overload, with error 91005, but it also builds the
        // select list, each entry followed by a comma.
        Iterator<String> its = outToLocalMaps.keySet().iterator();
        String key = null;
        OutsideTableColumn otc = null;
        while (its.hasNext()) {
            key = its.next();
            otc = FieldsMapCache.getOutColumn(sheet.getCurrOutTable().getId(), key);
            if (otc == null) {
                log.error(String.format("[91005]: 未找到映射表中外部字段【%s】的配置信息", key));
                throw new ServiceException(String.format("[91005]: 未找到映射表中外部字段【%s】的配置信息", key));
            }
            /**
             * 在日期或者时间类型中做一个格式说明
             */
            String fieldType = otc.getFieldType().toLowerCase();
            // 如果是日期或者时间格式，则将字段放入映射中
            if ("date".equals(fieldType) || "time".equals(fieldType) || "timestamp".equals(fieldType)) {
                sheet.getDateFormat().put(otc.getFieldEnName().toLowerCase(), HelpFunction.isEmpty(otc.getFormat()) ? "yyyy-MM-dd" : otc.getFormat());
            }
            /**
             * 若是数据对象字段，则进行字典码表转译
             */
            switch (otc.getCodeConvertType()) {
                // Dictionary-converted fields are both selected and registered for translation.
                case 1:// 数据字典
                    // 放入待翻译字段集合中
                    sheet.getTranslateOutFields().put(key, otc);
                    querySql.append(key);
                    querySql.append(",");
                    break;
                // Code-table fields are registered for translation but left out of the select
                // list.
                case 3:// 码表参照转换
                    // 放入待翻译字段集合中
                    sheet.getTranslateOutFields().put(key, otc);
                    break;
                // The column's configured expression is selected under the key as alias, e.g.
                // expression "a||b" with key AB adds "a||b AB,".
                case 2:// 表达式转化
                    querySql.append(otc.getColumnValue());
                    querySql.append(" " + key);
                    querySql.append(",");
                    break;
                default:
                    querySql.append(key);
                    querySql.append(",");
                    break;
            }
        }
        // 去除最末尾的“,”
        querySql.deleteCharAt(querySql.length() - 1);
        if (log.isDebugEnabled()) {
            log.debug("共有【{}】个外部字段需要翻译", sheet.getTranslateOutFields().size());
        }
    }


    /**
     * Renames mapped local fields in the query condition to external fields. Literal values of
     * those fields are then turned into placeholders whose values go to the sheet's
     * qMaskParameters. Finally the rewritten condition is stored and appended to the query.
     */
    private void translateWhereSql(WorkSheet sheet, StringBuilder querySql) throws ServiceException {
        // 获取where条件
        String whereSql = sheet.getQueryParameters().getCondition();
        if (log.isDebugEnabled()) {
            log.debug("转换前条件：{}", whereSql);
        }
        // 如果没有用户写where，则手动添加where字段
        if (!SqlUtils.pWhereOrder.matcher(whereSql).find()) {
            querySql.append(" where ");
        }
        // 替换条件内的字段
        List<FieldMapping> mappingFields = DRS_CACHE_SERVICE.getFieldMappingEx(sheet.getQueryParameters().getLocalTable(), sheet.getCurrOutTable().getId());
        for (FieldMapping fm : mappingFields) {
            // Whole-word, case-insensitive rename followed by a space, e.g. local "name" mapped to
            // XM turns "name = 'a'" into "XM  = 'a'".
            whereSql = Pattern.compile("\\b" + fm.getLocalField() + "\\b", Pattern.CASE_INSENSITIVE).matcher(whereSql).replaceAll(fm.getOutField() + " ");
        }
        if (log.isDebugEnabled()) {
            log.debug("转换后条件：{}", whereSql);
        }
        String fields = getWhereFields(mappingFields, whereSql);
        if (log.isDebugEnabled()) {
            log.debug("从查询条件中提取出来的字段：{}", fields);
        }
        // No mapped field appears in the condition, so it is used literally and no placeholder
        // parameters are set.
        if (HelpFunction.isEmpty(fields)) {
            sheet.setTranslateWhereSql(whereSql);
            querySql.append(whereSql);
            sheet.setTranslateQuerySql(querySql.toString());
            return;
        }
        LinkedHashMap<String, ArrayList<String>> keyValues = null;
        try {
            keyValues = SqlUtil.fetchParameterWithQmarkReplace(whereSql, fields.split(","));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ServiceException("从查询条件中提取参数异常：" + e.getMessage());
        }
        if (log.isDebugEnabled()) {
            log.debug("从查询条件中提取参数值完成");
        }
        // The rewritten condition comes back under the key return_replace_sql; removing it leaves
        // only field-to-values entries for fetchQueryParams.
        whereSql = keyValues.remove("return_replace_sql").get(0);
        if (log.isDebugEnabled()) {
            log.debug("keyValues.size()={}", keyValues.size());
        }
        // 设置待待执行语句
        if (!keyValues.isEmpty()) {
            fetchQueryParams(keyValues, sheet);
        }
        sheet.setTranslateWhereSql(whereSql);
        querySql.append(whereSql);
        sheet.setTranslateQuerySql(querySql.toString());
    }

    /**
     * 从映射表中，查询出被用来做查询的字段
     *
     * @param mappingFields
     * @param whereSql
     * @return
     */
    private String getWhereFields(List<FieldMapping> mappingFields, String whereSql) {
        // Only the first occurrence of each external field is recorded. Fields are then ordered by
        // that position, e.g. condition "B = 1 and A = 2" with mappings A, B yields "B,A".
        StringBuilder fields = new StringBuilder();
        Matcher mch = null;
        LinkedHashMap<Integer, String> fieldByPosition = new LinkedHashMap<Integer, String>();
        // 循环查询字段集合，看是否在where语句中存在
        for (FieldMapping fm : mappingFields) {
            mch = Pattern.compile("\\b" + fm.getOutField() + "\\b", Pattern.CASE_INSENSITIVE).matcher(whereSql);
            if (mch.find()) {
                //将匹配到的index以及被匹配的字段属性放入maparrayList
                fieldByPosition.put(mch.start(), fm.getOutField());
            }
        }
        // 按照字段在条件中出现的先后顺序排序
        Set<Integer> set = fieldByPosition.keySet();
        Integer[] idxes = set.toArray(new Integer[0]);
        // The map keeps mapping order, so the positions are sorted to get condition order instead.
        Arrays.sort(idxes);

        for (int x: idxes) {
            fields.append(fieldByPosition.get(x));
            fields.append(",");
        }
        // 去除最末尾的“,”
        if (fields.length() > 0) {
            fields.deleteCharAt(fields.length() - 1);
        }
        return fields.toString();
    }

    /**
     * 从字典查询语句中提取查询参数
     * @param sheet
     */
    private void translateDictSql(WorkSheet sheet) throws ServiceException {
        // Every column of the current table is a candidate parameter field; the dictionary
        // statement must already be stored as the sheet's translated query.
        List<OutsideTableColumn> list = DRS_CACHE_SERVICE.getAllColumns(sheet.getCurrOutTable().getId());
        StringBuilder fields = new StringBuilder();
        for (OutsideTableColumn column : list) {
            fields.append(column.getFieldEnName());
            fields.append(",");
        }
        // 去除最末尾的“,”
        fields.deleteCharAt(fields.length() - 1);
        String querySql = sheet.getTranslateQuerySql();
        LinkedHashMap<String, ArrayList<String>> keyValues = null;
        try {
            keyValues = SqlUtil.fetchParameterWithQmarkReplace(querySql, fields.toString().split(","));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ServiceException("从字典查询语句中提取参数异常：" + e.getMessage());
        }
        // The rewritten statement replaces the stored query, with literals turned into
        // placeholders.
        querySql = keyValues.remove("return_replace_sql").get(0);
        // 设置待执行语句
        if (!keyValues.isEmpty()) {
            fetchQueryParams(keyValues, sheet);
        }
        sheet.setTranslateQuerySql(querySql);
    }


    /**
     * 设置查询参数到对应的workSheet中
     *
     * @param keyValues
     * @param sheet
     * @throws ServiceException
     */
    private void fetchQueryParams(LinkedHashMap<String, ArrayList<String>> keyValues, WorkSheet sheet) throws ServiceException {
        if (log.isDebugEnabled()) {
            log.debug("准备将参数值二次封装...");
        }
        // Flattens the values field by field in the map's iteration order, so the array follows
        // that order. Each value is converted by its column's type.
        List<Object> pValues = new ArrayList<Object>();
        // 循环提取出来的参数值集合
        Iterator<Map.Entry<String, ArrayList<String>>> iterator = keyValues.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<String>> entry = iterator.next();
            if (log.isDebugEnabled()) {
                log.debug("提取参数【{}】的值", entry.getKey());
            }
            for (String s : entry.getValue()) {
                // The column is looked up again for every value, not once per field.
                OutsideTableColumn otc = DRS_CACHE_SERVICE.getOutsideTableColumnByIdAndKey(sheet.getCurrOutTable().getId(), entry.getKey());
                String fieldType = otc.getFieldType().toLowerCase();
                Object pv = null;
                // Date-like values are parsed with DateTimeUtil.getDate; a parse failure aborts
                // with a ServiceException.
                if ("date".equals(fieldType) || "time".equals(fieldType) || "timestamp".equals(fieldType)) {
                    try {
                        pv = DateTimeUtil.getDate(s);
                    } catch (ParseException e) {
                        log.error("提取查询参数，解析日期异常：", e);
                        throw new ServiceException("解析日期异常："+e.getMessage());
                    }
                } else {
                    // For columns with cutType above 0, a value starting with SixInOne.sfjc loses
                    // its first character only; otherwise the string is bound unchanged.
                    if (otc.getCutType()>0 && s.startsWith(SixInOne.sfjc)) {
                        pv = s.substring(1);
                    }else {
                        pv = s;
                    }
                }
                pValues.add(pv);
            }
        }
        Object[] params = pValues.toArray();
        // Replaces any parameters previously set on the sheet.
        sheet.setqMaskParameters(params);
        if (log.isDebugEnabled()) {
            log.debug("参数值二次封装...结束");
        }
    }

    /**
     * 若为webservice数据源，在此进行翻译WebService语句
     *
     * @param sheet
     */
    private void translateWebServiceSql(WorkSheet sheet) throws ServiceException {
        /**
         * select xx,xx from tableName where
         * 接口中没有list </by-condition-data><condition>...</condition>标签
         * 所以，不需要对from子句以及返回字段子句进行处理
         */
        if (log.isDebugEnabled()) {
            log.debug("进入翻译接口语句...");
        }
        // 取得查询参数中 where之后的语句
        String condition = sheet.getQueryParameters().getCondition();
        // 替换条件内的字段
        List<FieldMapping> mappingFields = DRS_CACHE_SERVICE.getFieldMappingEx(sheet.getQueryParameters().getLocalTable(), sheet.getCurrOutTable().getId());
        // Mappings whose external field contains "+" are skipped, so those local names stay
        // unchanged in the condition.
        for (FieldMapping fm : mappingFields) {
            //如果是表达式类型则不做翻译
            if (fm.getOutField().lastIndexOf("+") >-1) continue;
            // Each remaining mapped field must be configured for the current table, otherwise
            // error 91005 is raised.
            OutsideTableColumn otc = DRS_CACHE_SERVICE.getOutsideTableColumnByIdAndKey(sheet.getCurrOutTable().getId(), fm.getOutField());
            if (otc == null) {
                throw new ServiceException(String.format("[91005]: 未找到映射表中外部字段【%s】的配置信息", fm.getOutField()));
            }
            String fieldType = otc.getFieldType().toLowerCase();
            if ("date".equals(fieldType) || "time".equals(fieldType) || "timestamp".equals(fieldType)) {
                // Date-like fields are renamed and get their literals wrapped in to_date; other
                // fields are only renamed by whole word.
                condition = processBetween(condition, fm.getLocalField(), otc);
            } else {
                condition = Pattern.compile("\\b" + fm.getLocalField() + "\\b", Pattern.CASE_INSENSITIVE).matcher(condition).replaceAll(fm.getOutField() + " ");
            }
        }
        // Only the where text is produced; no select or from clause is built and no parameters are
        // extracted.
        sheet.setTranslateWhereSql(condition);
    }

    /**
     * 将日期类型字段的查询条件转换为外部字段及to_date格式
     *
     * @param condition
     * @param localFieldName
     * @param otc
     */
    private String processBetween(String condition, String localFieldName, OutsideTableColumn otc) {
        // For each operator in SqlUtil.SQL_OPERATER, rewrites "field op literal" (digits or a
        // quoted string) into "ENNAME op to_date('literal','format')". Between and not between
        // rewrite both bounds.
        for (String oper : SqlUtil.SQL_OPERATER) {
            if ("between".equalsIgnoreCase(oper)) {
                // 处理between操作符
                Pattern p = Pattern.compile("\\s*" + localFieldName + "\\s+((between)|(not\\s+between))\\s+((\\d+\\s+and\\s+\\d+)|('[^']*'\\s+and\\s+'[^']*'))\\s*", Pattern.CASE_INSENSITIVE);
                Matcher matcher = p.matcher(condition);
                // Example: field rq, column RQ, format yyyymmdd: "rq between 'v1' and 'v2'"
                // becomes " RQ between to_date('v1','yyyymmdd') and to_date('v2','yyyymmdd') ".
                while (matcher.find()) {
                    String tmp = condition.substring(matcher.start(), matcher.end());
                    boolean notBetween = false;
                    // 是否含有not between
                    String betweenSplit[] = tmp.split("(?i)\\bnot\\s+between\\b");
                    // Splitting on not between first keeps "not between" from being split on plain
                    // between.
                    if (betweenSplit.length > 1) {
                        notBetween = true;
                    } else {
                        // 拆分between
                        betweenSplit = tmp.split("(?i)\\bbetween\\b");
                    }
                    // 拆分两个参数
                    String[] arr = betweenSplit[1].split("(?i)\\band\\b");
                    // 取得日期1的参数值
                    String date1 = arr[0].replaceAll("'", "").trim();
                    // 取得日期2的参数值
                    String date2 = arr[1].replaceAll("'", "").trim();
                    if (notBetween) {
                        // 替换成between 函数
                        condition = matcher.replaceFirst(" " + otc.getFieldEnName() + " not between to_date('" + date1 + "','" + otc.getFormat() + "') and to_date('" + date2 + "','" + otc.getFormat() + "') ");
                    } else {
                        // 替换成between 函数
                        condition = matcher.replaceFirst(" " + otc.getFieldEnName() + " between to_date('" + date1 + "','" + otc.getFormat() + "') and to_date('" + date2 + "','" + otc.getFormat() + "') ");
                    }
                    // The matcher is rebuilt on the new text. Rewritten bounds start with to_date,
                    // which neither literal form accepts, so each rewrite is found once and the
                    // loop ends.
                    matcher = p.matcher(condition);
                }
            } else {

                Pattern p = Pattern.compile("\\s*" + localFieldName + "\\s*" + oper + "\\s*((\\d+)|('[^']*'))\\s*", Pattern.CASE_INSENSITIVE);
                Matcher matcher = p.matcher(condition);
                while (matcher.find()) {
                    String tmp = condition.substring(matcher.start(), matcher.end());
                    // Takes the text after the operator and strips its quotes, e.g. "rq = 123"
                    // becomes " RQ = to_date('123','yyyymmdd')".
                    tmp = tmp.split(oper)[1];
                    tmp = tmp.replaceAll("'", "").trim();
                    // 替换成日期格式化函数
                    condition = matcher.replaceFirst(" " + otc.getFieldEnName() + " " + oper + " to_date('" + tmp + "','" + otc.getFormat() + "')");
                    matcher = p.matcher(condition);
                }
            }
        }
        return condition;
    }
}

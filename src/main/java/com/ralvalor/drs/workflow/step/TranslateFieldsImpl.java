/*
 * Fills in display values for a query's reference columns after the query has run. process checks
 * that there are rows and configured fields, and translate then walks every result row against
 * every configured OutsideTableColumn. For each pair, getFieldSrcValue picks the raw code from the
 * row. getQueryDictCondition builds a lookup condition from the column's configured condition,
 * handing off to getByCharCondition for per-character or delimiter splits. DictCache then returns
 * the target value. Results go into one new map per row, appended to the sheet's translated-values
 * list in row order, and the raw code is also written back into the row under the field's key.
 */
package com.ralvalor.drs.workflow.step;

import com.alibaba.fastjson.JSON;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.cache.DictCache;
import com.ralvalor.drs.model.OutsideTableColumn;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName: TranslateFieldsImpl
 * @Description: 翻译关联字段
 */
public class TranslateFieldsImpl implements WorkFlow {
    private static final Logger log = LoggerFactory
            .getLogger(TranslateFieldsImpl.class);

    /**
     * Matches a ':' placeholder and the name after it up to a word boundary, such as ':deptCode'
     * in "code=:deptCode"; every match is replaced by the quoted source value.
     */
    private static Pattern pattern = Pattern.compile(":\\S*\\b", Pattern.CASE_INSENSITIVE);

    /**
     * Finds a 'column = :' comparison, such as 'code = :' in "type='x' and code = :c";
     * getByCharCondition cuts the condition at the start of the first match.
     */
    private static Pattern pattern1 = Pattern.compile("\\S+\\s*=\\s*:", Pattern.CASE_INSENSITIVE);

    /**
     * 查询后的关联字段翻译实现
     *
     * @see com.ralvalor.drs.workflow.WorkFlow#process(com.ralvalor.drs.workflow.WorkSheet)
     */
    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        if (log.isDebugEnabled()) {
            log.debug("TranslateFields[翻译外部字段]process>>>");
        }
        // With no rows there is nothing to translate, and the translated-values list is left
        // untouched.
        if (null == sheet.getQueryResultList()
                || sheet.getQueryResultList().isEmpty()) {
            if (log.isDebugEnabled()) {
                log.debug("TranslateFields[翻译外部字段]未找到查询记录");
            }
            return;
        }
        HashMap<String, OutsideTableColumn> translateOutFields = sheet.getTranslateOutFields();
        // The map is keyed by result field name; with no entries the step returns before any row
        // is changed.
        if (translateOutFields.isEmpty()) {
            if (log.isDebugEnabled()) {
                log.debug("TranslateFields[翻译外部字段]没有字段需要翻译");
            }
            return;
        }
        translate(sheet, translateOutFields);
        if (log.isDebugEnabled()) {
            log.debug("TranslateFields[翻译外部字段]process<<<");
        }
    }

    /**
     * @param sheet
     * @param translateOutFields
     * @return void
     * @Title: translate
     * @Description: 遍历查询结果进行翻译
     */
    private void translate(WorkSheet sheet,
                           HashMap<String, OutsideTableColumn> translateOutFields) {
        if (log.isDebugEnabled()) {
            log.debug("TranslateFields[翻译外部字段]进入translate()>>>【{}】",
                    JSON.toJSONString(translateOutFields));
        }
        String value = null;
        String condition = null;
        List<HashMap<String, String>> values = sheet
                .getTranslatedFieldsAndValues();
        HashMap<String, String> translateValue = null;
        Iterator<Map.Entry<String, OutsideTableColumn>> its = null;
        // One translateValue map is built per row and added even when every field in it is blank,
        // so the translated list stays aligned index for index with the query result list.
        for (HashMap<String, String> row : sheet.getQueryResultList()) {
            // A fresh iterator is taken for each row because an iterator cannot be rewound.
            its = translateOutFields.entrySet().iterator();
            translateValue = new HashMap<String, String>();
            while (its.hasNext()) {
                Map.Entry<String, OutsideTableColumn> entry = its.next();
                // Each skipped case still stores an empty string, so every configured key is
                // present in every row's map.
                if (HelpFunction.isEmpty(entry.getValue().getFromObjectId())
                        || HelpFunction.isEmpty(entry.getValue()
                        .getColumnValue())) {
                    // 没有配置审核表或本地表 不进行翻译 直接置空
                    translateValue.put(entry.getKey(), "");
                    continue;
                }
                condition = entry.getValue().getCondition();// 候选表翻译条件
                if (HelpFunction.isEmpty(condition)) {
                    log.warn("条件为空，无法翻译");
                    translateValue.put(entry.getKey(), "");
                    continue;
                }
                // 翻译目标的原值
                value = getFieldSrcValue(row, entry.getValue(), entry.getKey(), condition);

                // A null code (no matching row column) and an empty one are treated alike here.
                if (HelpFunction.isEmpty(value)) {
                    log.warn("被引用字段的原值为空，无法翻译");
                    translateValue.put(entry.getKey(), "");
                    continue;
                }
                // The raw code is copied into the row under the translated field's key; because
                // the row is changed in place, a later entry in this pass whose condition names
                // this key reads the copied code.
                row.put(entry.getKey(), value);

                // The lookup condition is rebuilt from the column's own configured condition, with
                // the code quoted in place of its placeholders.
                condition = getQueryDictCondition(entry.getValue(), value, sheet.getTranslateWhereSql(),
                        sheet.getqMaskParameters());

				// DictCache receives the column, the finished condition and the raw code; its
				// result becomes the row's display value.
				String targetValue = DictCache.getDictValue(entry.getValue(), condition, value);

                if (log.isDebugEnabled()) {
                    log.debug("字段【{}】原值：【{}】目标值：【{}】", new Object[]{entry.getKey(), value, targetValue});
                }
                translateValue.put(entry.getKey(), targetValue);
            }
            values.add(translateValue);
        }
    }

    private String getQueryDictCondition(OutsideTableColumn otc, String srcValue, String translateWhereSql, Object[] params) {
        String byChar = otc.getGetCodeByChar();// 按单字符查询 1按单个字符查询; 0按整体查询;2或其他就是按分隔符查询
        if (!HelpFunction.isEmpty(byChar) && !"0".equals(byChar)) {// 需要按单字符或分隔符查询
            return getByCharCondition(otc.getCondition(), srcValue, byChar);
        } else {
            // Example: condition "code=:deptCode" with code A'1 gives "code='A''1'";
            // quoteReplacement keeps a '$' or '\' in the code from being read as a group
            // reference.
            String symbolStr = pattern.matcher(otc.getCondition()).replaceAll(Matcher.quoteReplacement(toSqlLiteral(srcValue)));
            Matcher atStr = Pattern.compile("@\\S*\\b", Pattern.CASE_INSENSITIVE).matcher(symbolStr);

            // The branch is taken only when the configured condition holds '@' after at least one
            // character, so an '@' in the value alone does not reach the substring below.
            if (otc.getCondition().indexOf("@") > 0 && atStr.find()) {
                //取出占位符@前一个字符之前的字符串
                String enColNameStr = otc.getCondition().substring(0, otc.getCondition().indexOf("@") - 1);

                // enColNameStr is the text before the character that precedes '@', normally the
                // '='. For "a=:x and org=@org" it is "a=:x and org"; for "=@org" it is empty, and
                // the '@' token is simply deleted.
                if (HelpFunction.isEmpty(enColNameStr)) {
                    //如果数据库英文列名不存在的话,去掉
                    return atStr.replaceAll("");
                }

                // 取出最后一个and之后的字段
                if (enColNameStr.indexOf("and") > -1) {
                    // Keeps only what follows the last 'and', so " org" in the example, which is
                    // trimmed and then searched for in the translate WHERE SQL.
                    enColNameStr = enColNameStr.substring(enColNameStr.lastIndexOf("and") + 3, enColNameStr.length());
                }

                //如果SQL中的字段不存在的话，去掉
                if (translateWhereSql.indexOf(enColNameStr.trim()) < 0) {
                    // The clause is cut out around '=@': the part before keeps only what precedes
                    // its last 'and', and the part after keeps only what follows its first 'and'.
                    // Example: "a='v' and org=@org" gives start "a='v'" and end "", so the result
                    // is "a='v'".
                    String startStr = symbolStr.substring(0, symbolStr.indexOf("=@"));
                    String endStr = symbolStr.substring(symbolStr.indexOf("=@"), symbolStr.length());
                    if (startStr.indexOf("and") > -1) {
                        // 取最后一个and之前的,去掉多余的空格
                        startStr = startStr.substring(0, startStr.lastIndexOf("and")).trim();
                    } else {
                        //没有and关键字则置空
                        startStr = "";
                    }

                    // 取第一个and之后的,去掉多余的空格
                    if (endStr.indexOf("and") > -1) {
                        endStr = endStr.substring(endStr.indexOf("and") + 3, endStr.length()).trim();
                    } else {
                        endStr = "";
                    }

                    // ' and ' is inserted only when clauses remain on both sides, so no leading or
                    // trailing 'and' is left.
                    String splitAndStr = HelpFunction.isEmpty(startStr) || HelpFunction.isEmpty(endStr) ? "" : " and ";
                    return String.format("%s%s%s", startStr, splitAndStr, endStr);
                }

                // The column is in the WHERE SQL, so every '@name' token takes the last element of
                // params as a quoted literal, or '' when params is empty.
                symbolStr = atStr.replaceAll(Matcher.quoteReplacement(toSqlLiteral(params.length > 0 ? params[params.length - 1] : "")));
            }

            return symbolStr;
        }
    }

    /**
     * Wraps the text in single quotes and doubles any quote inside, so it's becomes 'it''s'; a
     * null value becomes the text 'null' through String.valueOf.
     */
    private static String toSqlLiteral(Object value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * With getCodeConvertType 1, the code is the row's own value for the field. Otherwise it is
     * the value of the first row column whose name appears as a ':name' placeholder in the
     * condition, matched case-insensitively. When several row columns appear, which one wins
     * follows the HashMap's iteration order. Returns null when nothing matches.
     */
    private String getFieldSrcValue(HashMap<String, String> row, OutsideTableColumn otc, String key, String condition) {
        String srcValue = null;

        if (otc.getCodeConvertType() != 1) {// 代码来源列
            if (log.isDebugEnabled()) {
                log.debug("使用其它字段值翻译");
            }
            for (Map.Entry<String, String> entry : row.entrySet()) {
                // The word boundary keeps ':org' from matching the start of ':orgName'.
                if (Pattern.compile(":" + entry.getKey() + "\\b", Pattern.CASE_INSENSITIVE)
                        .matcher(condition).find()) {
                    srcValue = entry.getValue(); //code原值 例如：0x0021
                    break;
                }
            }
        } else {// 本字段
            if (log.isDebugEnabled()) {
                log.debug("使用当前字段值翻译");
            }
            srcValue = row.get(key); //字段原值
        }
        return srcValue;
    }

    /**
     * @param condition
     * @param value
     * @param byChar
     * @return String
     * @Title: getByCharCondition
     * @Description: 按单个字符或分隔符转换
     */
    private String getByCharCondition(String condition, String value, String byChar) {
        if (log.isDebugEnabled()) {
            log.debug("需要按单字符或分隔符翻译");
        }

        // Without a 'column = :' comparison the condition is returned unchanged, placeholder
        // included.
        Matcher mch = pattern1.matcher(condition);
        if (!mch.find()) {
            return condition;
        }

        // Everything from the comparison onward is replaced, so text after the placeholder is
        // dropped. dictFieldName is the text before the first '=' and may keep trailing spaces.
        // Example: "type='x' and code=:c" with code AB and byChar '1' gives "type='x' and
        // (code='A' or code='B')".
        String tmp = condition.substring(mch.start());
        String dictFieldName = tmp.split("=")[0];//字典表字段
        StringBuilder str = new StringBuilder();
        str.append("(");
        if ("1".equals(byChar)) {// 按单个字符转换
            if (log.isDebugEnabled()) {
                log.debug("走单字符翻译");
            }
            appendByOneChar(str, dictFieldName, value);
        } else {
            if (log.isDebugEnabled()) {
                log.debug("根据分隔符【{}】翻译", byChar);
            }
            appendByOtherChar(str, dictFieldName, value, byChar);
        }
        str.append(")");
        condition = condition.substring(0, mch.start()) + str.toString();
        return condition;
    }

    /**
     * @param str
     * @param dictFieldName
     * @param value
     * @return void
     * @Title: appendByOneChar
     * @Description: 单个字符转换
     */
    private void appendByOneChar(StringBuilder str, String dictFieldName, String value) {
        // Each character becomes its own equality, joined by 'or'; value is never empty here
        // because translate skips empty codes.
        char[] charValues = value.toCharArray();
        for (int x = 0; x < charValues.length; x++) {
            str.append(dictFieldName);
            str.append("=" + toSqlLiteral(String.valueOf(charValues[x])));
            if (x < charValues.length - 1) {// 不是最后一个，则加上or连接符
                str.append(" or ");
            }
        }
    }

    /**
     * @param str
     * @param dictFieldName
     * @param value
     * @param byChar
     * @return void
     * @Title: appendByOtherChar
     * @Description: 按单个分隔符转换
     */
    private void appendByOtherChar(StringBuilder str, String dictFieldName, String value, String byChar) {
        // byChar is escaped with a backslash so a delimiter such as '|' or '.' matches literally:
        // "A|B" with '|' gives "code='A' or code='B'". String.split drops trailing empty pieces,
        // so "A|" yields only code='A'.
        String[] strValues = value.split("\\" + byChar);
        for (int x = 0; x < strValues.length; x++) {
            str.append(dictFieldName);
            str.append("=" + toSqlLiteral(strValues[x]));
            if (x < strValues.length - 1) {// 不是最后一个，则加上or连接符
                str.append(" or ");
            }
        }
    }
}

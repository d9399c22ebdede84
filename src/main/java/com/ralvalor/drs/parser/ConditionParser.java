/*
 * Validates a SQL-like filter condition and rewrites its local field names into external ones.
 * parse builds a druid expression tree and walks it with parserSQLObject, which allows only
 * certain node kinds and checks each field name through columnNameCheckAndConvert. It then prints
 * the changed tree back as MySQL text. The outcome is kept in instance state, so parse must run
 * before isSuccess, getResult or getErrorMsg are read.
 */
package com.ralvalor.drs.parser;

import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.SQLObject;
import com.alibaba.druid.sql.ast.expr.SQLBinaryOpExpr;
import com.alibaba.druid.sql.ast.expr.SQLBinaryOperator;
import com.alibaba.druid.sql.ast.expr.SQLCharExpr;
import com.alibaba.druid.sql.ast.expr.SQLIdentifierExpr;
import com.alibaba.druid.sql.ast.expr.SQLInListExpr;
import com.alibaba.druid.sql.ast.expr.SQLIntegerExpr;
import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.ast.expr.SQLNumberExpr;
import com.alibaba.druid.sql.ast.expr.SQLValuableExpr;
import com.ralvalor.drs.model.OutsideTableColumn;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConditionParser {

    private Logger logger = LoggerFactory.getLogger(getClass());

    private String condition;

    private List<OutsideTableColumn> columns;

    /**
     * Keys are local field names as written in the condition; values are external column names,
     * matched against OutsideTableColumn.getFieldEnName.
     */
    private LinkedHashMap<String,String> localOutMapFields;

    private boolean success = false;

    private String errorMsg;

    private String result;

    private static SQLUtils.FormatOption FORMAT_OPTION = new SQLUtils.FormatOption(false, false);

    public ConditionParser(String condition,
                           List<OutsideTableColumn> columns,
                           LinkedHashMap<String,String> localOutMapFields){
        this.condition = condition;
        this.columns = columns;
        this.localOutMapFields = localOutMapFields;
    }

    /**
     * 解析查询条件
     */
    public void parse(){
        // A null, blank or literal 1=1 condition counts as no filter: parsing is skipped, success
        // is set and the result is null.
        if(condition != null && condition.trim().length() != 0 && !"1=1".equals(condition)){
            SQLExpr sqlExpr = null;
            try{
                sqlExpr = SQLUtils.toSQLExpr(condition);
                // Walks the tree in place and renames identifiers, so the text printed below
                // already holds external names. The root is treated as a left operand with no
                // enclosing operator.
                parserSQLObject(sqlExpr, null , false, true);
                success = true;
                result = SQLUtils.toMySqlString(sqlExpr, FORMAT_OPTION);
            }catch(ParserException pe){
                errorMsg = pe.getMsg();
            }catch (Exception e){
                errorMsg = e.getMessage();
            }
        }else{
            success = true;
            result = null;
        }
    }

    /**
     * 获取解析的结果
     */
    public String getResult(){
        return result;
    }

    public boolean isSuccess(){
        return success;
    }

    public String getErrorMsg(){
        return errorMsg;
    }

    /**
     * 递归检查条件表达式，并把本地字段名转换为外部字段名
     * @param sbo 当前所在的二元运算符
     * @param isList 是否处于IN列表中
     * @param left 是否为运算符左侧
     */
    private void parserSQLObject(SQLObject sqlObject,SQLBinaryOperator sbo, boolean isList, boolean left)throws ParserException{
        boolean findType = false;
        if(sqlObject instanceof SQLBinaryOpExpr){
            findType = true;
            SQLBinaryOpExpr binaryOpExpr = (SQLBinaryOpExpr)sqlObject;
            SQLBinaryOperator operator = binaryOpExpr.getOperator();
            boolean supportBinaryOperator = OperatorUtils.isSupportBinaryOperator(operator);
            if(!supportBinaryOperator){
                if(logger.isErrorEnabled()){
                    logger.error("3不支持的操作符"+operator.getName());
                }
                throw new ParserException(3 , "不支持的操作符"+operator.getName());
            }
            // Both sides are visited with this node's operator. In a = 1 AND b LIKE 'x', the name
            // a is checked against = and b against LIKE.
            parserSQLObject(binaryOpExpr.getLeft(),operator, false,true);
            parserSQLObject(binaryOpExpr.getRight() ,operator, false,false);
        }else if(sqlObject instanceof SQLInListExpr){
            findType = true;
            SQLInListExpr inListExpr = (SQLInListExpr) sqlObject;
            SQLExpr expr = inListExpr.getExpr();
            // Inside IN the operator is null and isList is true, which lets
            // columnNameCheckAndConvert match the field against the IN codes instead of a binary
            // operator.
            parserSQLObject(expr,null , true, true);
            List<SQLExpr> targetList = inListExpr.getTargetList();
            for(SQLExpr sqlExpr2 : targetList){
                parserSQLObject(sqlExpr2,null , true, false);
            }
        }else if(sqlObject instanceof SQLIdentifierExpr){
            findType = true;
            SQLIdentifierExpr identifierExpr = (SQLIdentifierExpr)sqlObject;
            String newName = columnNameCheckAndConvert(identifierExpr.getName(),sbo,isList);
            if(newName == null){
                throw new ParserException(5 , "不存在的字段"+identifierExpr.getName());
            }
            identifierExpr.setName(newName);
        }else if(sqlObject instanceof SQLValuableExpr){
            SQLValuableExpr valuableExpr = (SQLValuableExpr)sqlObject;
            // A literal in a left position, such as 5 = a, is rejected before its type is checked.
            if(left){
                throw new ParserException(6 , "左侧必须为字段名，不能为值"+valuableExpr.getValue());
            }
            findType = true;
            // Only string, integer and decimal literals are allowed on the right.
            if(!( sqlObject instanceof SQLCharExpr) && !( sqlObject instanceof SQLIntegerExpr) && !( sqlObject instanceof SQLNumberExpr)){
                throw new ParserException(4 , "不支持的字段值"+valuableExpr.getValue());
            }
        }else if(sqlObject instanceof SQLMethodInvokeExpr){
            // Function call names are not checked; their arguments are visited like any other operand.
            findType = true;
            for(SQLExpr argExpr : ((SQLMethodInvokeExpr)sqlObject).getParameters()){
                // Arguments inherit the surrounding operator and list flag and are always right
                // operands, so a literal argument is accepted.
                parserSQLObject(argExpr, sbo, isList, false);
            }
        }

        if(!findType ){
            if(logger.isErrorEnabled()){
                logger.error("2不支持的类型"+sqlObject.toString());
            }
            throw new ParserException(2 , "不支持的类型"+sqlObject.toString());
        }
    }

    /**
     * 1.检查字段名是否存在
     * 2.检查运算符是否支持
     * 3.本地表字段名的转化
     */
    private String columnNameCheckAndConvert(String name,SQLBinaryOperator sbo , boolean isList) throws ParserException {
        //查找该字段是否在本地表字段对照表中
        if(localOutMapFields.get(name) == null){
            // An unknown local name returns null, which the caller turns into error code 5.
            return null;
        }
        //获取外部字段名
        String outColumn = localOutMapFields.get(name);
        //查找字段对应的外部字段名以确定支持的运算
        for(OutsideTableColumn columnBean :columns){
            // Only the first external column with a matching name decides; if none matches, null
            // is returned and the field counts as missing.
            if(columnBean.getFieldEnName().equals(outColumn)){
                String selectCondition = columnBean.getSelectCondition();
                // A column with no selectCondition accepts every operator.
                if (StringUtils.isBlank(selectCondition)) {
                    return outColumn;
                }
                String[] supportOpers = selectCondition.split(",");
                // A leading code 0 means the column allows no operator at all.
                if("0".equals(supportOpers[0])){//该字段不支持运算符
                    throw new ParserException(7 , "字段["+name+"]不支持的运算符");
                }else{
                    for(String oper : supportOpers){
                        SQLBinaryOperator operator = OperatorUtils.getBinaryOperator(oper);
                        // Example: with selectCondition 1,9 the field passes in a = x, because
                        // code 1 maps to Equality. It also passes in a IN (...), because code 9
                        // maps to no binary operator but is an IN code while isList is true.
                        if((operator != null && sbo == operator) || (operator == null &&isList && OperatorUtils.isInOperator(oper))){
                            return outColumn;
                        }
                    }
                    throw new ParserException(7 , "字段["+name+"]不支持的运算符");
                }
            }
        }
        //外部字段名没在本地表字段对照表中
        return null;
    }


}

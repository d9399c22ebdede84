/*
 * Maps the numeric operator codes used in column selectCondition settings to druid binary
 * operators, and lists which binary operators a condition may contain. Codes 9 and 10 stand for IN
 * and NOT IN. They have no binary operator, so getBinaryOperator returns null for them and
 * isInOperator recognizes them instead.
 */
package com.ralvalor.drs.parser;

import com.alibaba.druid.sql.ast.expr.SQLBinaryOperator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class OperatorUtils {
    /**
     * Any binary operator outside this list makes ConditionParser fail with error code 3.
     */
    private static final SQLBinaryOperator[] SUPPORT_BINARY_OPERATORS = {SQLBinaryOperator.Equality,
            SQLBinaryOperator.NotEqual,
            SQLBinaryOperator.GreaterThan,
            SQLBinaryOperator.GreaterThanOrEqual,
            SQLBinaryOperator.LessThan,
            SQLBinaryOperator.LessThanOrEqual,
            SQLBinaryOperator.Like,
            SQLBinaryOperator.NotLike,
            SQLBinaryOperator.BooleanAnd,
            SQLBinaryOperator.BooleanOr
    };

    /**
     * 封装支持的操作符
     * 1	= (相等)
     * 2	(不等)
     * 3	> (大于)
     * 4	>=(大于等于)
     * 5	< (小于)
     * 6	<= (小于等于)
     * 7	LIKE
     * 8	NOT LIKE
     * 11	AND
     * 12	OR
     */
    private static final Map<String, SQLBinaryOperator> BINARY_OPERATOR_MAP;
    static {
        Map<String, SQLBinaryOperator> map = new HashMap<>();
        map.put("1", SQLBinaryOperator.Equality);
        map.put("2", SQLBinaryOperator.NotEqual);
        map.put("3", SQLBinaryOperator.GreaterThan);
        map.put("4", SQLBinaryOperator.GreaterThanOrEqual);
        map.put("5", SQLBinaryOperator.LessThan);
        map.put("6", SQLBinaryOperator.LessThanOrEqual);
        map.put("7", SQLBinaryOperator.Like);
        map.put("8", SQLBinaryOperator.NotLike);
        map.put("11", SQLBinaryOperator.BooleanAnd);
        map.put("12", SQLBinaryOperator.BooleanOr);
        // Wrapped as unmodifiable so the shared table cannot change after class initialization.
        BINARY_OPERATOR_MAP = Collections.unmodifiableMap(map);
    }
    //根据编号返回对应的操作符
    public static SQLBinaryOperator getBinaryOperator(String operator){
        // Null, empty and unknown codes all yield null, which callers read as not a binary
        // operator.
        if(operator != null && operator.length() != 0){
            return BINARY_OPERATOR_MAP.get(operator);
        }
        return null;
    }
    //9	IN (存在)
    //10	NOT IN（不存在）
    public static boolean isInOperator(String operator){
        if(operator != null && operator.length() != 0){
            return "9".equals(operator) || "10".equals(operator);
        }
        return false;
    }

    public static boolean isSupportBinaryOperator(SQLBinaryOperator operator){
        for(int i=0;i<SUPPORT_BINARY_OPERATORS.length;i++){
            // Identity comparison is enough because enum constants are singletons.
            if(operator == SUPPORT_BINARY_OPERATORS[i]){
                return true;
            }
        }
        return false;
    }


}

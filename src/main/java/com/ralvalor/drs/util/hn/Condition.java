/*
 * Parses a flat SQL-style condition such as "a = 1 and b like 'x%'" into a chain of RExpress
 * nodes, and turns such chains back into text. GetExpress and GetExpressB split the text at the
 * first real and/or/not and read the left part into operator, variable and value using the
 * DefaultROperates table. They then recurse on the rest through next_rexp. GetSyntax and
 * GetSyntaxB walk the chain to rebuild text, while GetExpressA and the array form of GetExpress
 * convert between the chain and an array of nodes. The instance holds the operator table and the
 * indent used by print.
 */
package com.ralvalor.drs.util.hn;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 格式化SSI MIS SQL语句类（资源共享对外提供格式时需要加入条件）
 */
public class Condition {
    private final static Logger log = LoggerFactory.getLogger(Condition.class);
    /**
     * Operators are tried in array order, and the first one found anywhere in the text wins. So
     * each two-character operator comes before the one-character operators it contains: "!=" and
     * ">=" before "=", "<=" and "<>" before "<". Operators made of word characters only match
     * whole words, other operators are searched with no word boundaries, and the
     * operator text goes into a regex unquoted, so a new operator must not contain regex
     * metacharacters.
     */
    public ROperate[] DefaultROperates;
    private int i = 0;
    /**
     * This is the indent prefix for print; every node print visits lengthens it by four spaces and
     * nothing resets it, so it carries over between calls on the same instance.
     */
    public String space = "    ";
    // 解析时产生的错误信息
    private String lastError = "";

    /**
     * <p>
     * 描述：取得上次使用本类方式产生的错误
     * </p>
     * 
     * @return String
     * @see String
     */
    public String getLastError() {
        return lastError;
    }

    private void setLastError(String error) {
        this.lastError = error;
    }

    /**
     * Advances m to the first match that is a real relation and returns true with m left on it, so
     * callers read m.start() and m.end() afterwards. For "a between 1 and 5 and b=2" the first and
     * is skipped because the text before it ends "between 1", and the second is returned because
     * the text before it ends "1 and 5". The optional closing quote covers "between 'x'and", where
     * the prefix ends "between 'x".
     */
    private boolean findRelation(Matcher m, String condition) {
        Pattern between = Pattern.compile("\\bbetween\\s+('[^']*'?|[^\\s']+)\\s*$", Pattern.CASE_INSENSITIVE);
        while (m.find()) {
            // group() starts with the quote or whitespace before the keyword, so the first
            // character is dropped and the rest trimmed before comparing it with "and".
            if (!m.group().substring(1).trim().equalsIgnoreCase("and")
                    || !between.matcher(condition.substring(0, m.start())).find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Surrounding whitespace is part of the match, so var and value come out without the spaces
     * around the operator; \b keeps "in" from matching inside a name such as "inid".
     */
    private Pattern operatePattern(String operater) {
        if (operater.matches("\\w+")) {
            return Pattern.compile("\\s*\\b" + operater + "\\b\\s*");
        }
        return Pattern.compile("\\s*" + operater + "\\s*");
    }

    /**
     * <p>
     * 描述：初始化定义支持的表达式操作符
     * </p>
     */
    public Condition() {
        // Each parsed node takes its lb from whichever table entry matched: "2" for between, "3"
        // for in, "4" for is and "1" for the rest.
        DefaultROperates = new ROperate[11];
        DefaultROperates[0] = new ROperate();
        DefaultROperates[0].operater = "!=";
        DefaultROperates[0].lb = "1";
        DefaultROperates[1] = new ROperate();
        DefaultROperates[1].operater = ">=";
        DefaultROperates[1].lb = "1";
        DefaultROperates[2] = new ROperate();
        DefaultROperates[2].operater = "<=";
        DefaultROperates[2].lb = "1";
        DefaultROperates[3] = new ROperate();
        DefaultROperates[3].operater = "=";
        DefaultROperates[3].lb = "1";
        DefaultROperates[4] = new ROperate();
        DefaultROperates[4].operater = "<>";
        DefaultROperates[4].lb = "1";
        DefaultROperates[5] = new ROperate();
        DefaultROperates[5].operater = ">";
        DefaultROperates[5].lb = "1";
        DefaultROperates[6] = new ROperate();
        DefaultROperates[6].operater = "<";
        DefaultROperates[6].lb = "1";
        DefaultROperates[7] = new ROperate();
        DefaultROperates[7].operater = "like";
        DefaultROperates[7].lb = "1";
        DefaultROperates[8] = new ROperate();
        DefaultROperates[8].operater = "between";
        DefaultROperates[8].lb = "2";
        DefaultROperates[9] = new ROperate();
        DefaultROperates[9].operater = "in";
        DefaultROperates[9].lb = "3";
        DefaultROperates[10] = new ROperate();
        DefaultROperates[10].operater = "is";
        DefaultROperates[10].lb = "4";
    }

    /**
     * <p>
     * 描述：根据语句生成关系表达式
     * </p>
     * 
     * @param rexp_return
     * @param condition
     * @return boolean
     * @see RExpress String
     */
    public boolean GetExpressB(RExpress rexp_return, String condition) {
        // A null argument is replaced by a local node the caller never sees, so the parse result
        // reaches the caller only through a node it passes in.
        if (rexp_return == null) {
            rexp_return = new RExpress();
        }
        Pattern p = null;
        Matcher m = null;
        p = Pattern.compile("\\s*where ", Pattern.CASE_INSENSITIVE);
        String condition1 = "";
        String condition2 = "";
        // Both fields are overwritten with fresh objects, so anything already in the passed node
        // is discarded, and next_rexp exists before the recursive call fills it.
        rexp_return.operate = new ROperate();
        rexp_return.next_rexp = new RExpress();
        try {
            // Splits at the first and/or/not, skipping the and of a between clause and the not of
            // is not. and/or may follow whitespace or a closing quote, so
            // "a='x'and b=1" splits too, while not needs whitespace on both sides. The matched
            // text, including its leading character, becomes the relation.
            p = Pattern.compile("[\\s']and\\s+|[\\s']or\\s+|(?<!\\bis)(?<!\\s)\\s+not\\s+", Pattern.CASE_INSENSITIVE);
            m = p.matcher(condition);
            // For "a='x'and b=1" the relation match is "'and " at index 4, so condition1 is "a='x"
            // and condition2 is "b=1".
            if (findRelation(m, condition)) {
                rexp_return.relation = condition.substring(m.start(), m.end());
                condition1 = condition.substring(0, m.start());
                condition2 = condition.substring(m.end());
                // The first table entry found anywhere in the left part wins, and var is the
                // trimmed text before it; if no entry matches, operate stays as freshly created
                // and parsing still goes on with the right part.
                for (int i = 0; i < DefaultROperates.length; i++) {
                    p = operatePattern(DefaultROperates[i].operater);
                    m = p.matcher(condition1);
                    if (m.find()) {
                        rexp_return.operate.operater = DefaultROperates[i].operater;
                        rexp_return.operate.var = condition1.substring(0, m.start()).trim();
                        rexp_return.operate.lb = DefaultROperates[i].lb;
                        // When the relation match began with the closing quote of the left value,
                        // that quote is moved back: in the example above value becomes "'x'" and
                        // relation becomes "and ".
                        if (rexp_return.relation.substring(0, 1).compareToIgnoreCase("'") == 0) {
                            rexp_return.operate.value = condition1.substring(m.end()) + "'";
                            rexp_return.relation = rexp_return.relation.substring(1);
                        } else {
                            rexp_return.operate.value = condition1.substring(m.end());
                        }
                        break;
                    }
                }
                // The right part is parsed into next_rexp, so a condition with n relations becomes
                // n+1 parsed nodes; GetExpress fails with ExceptionInInitializerError, an Error
                // that the catch below does not intercept.
                GetExpress(rexp_return.next_rexp, condition2);
                return true;
            } else {
                // With no relation the whole text is one comparison; true is returned whether or
                // not an operator was found, so true does not guarantee a parsed operate.
                for (int i = 0; i < DefaultROperates.length; i++) {
                    p = operatePattern(DefaultROperates[i].operater);
                    m = p.matcher(condition);
                    if (m.find()) {
                        rexp_return.operate.operater = DefaultROperates[i].operater;
                        rexp_return.operate.var = condition.substring(0, m.start()).trim();
                        rexp_return.operate.lb = DefaultROperates[i].lb;
                        rexp_return.operate.value = condition.substring(m.end());
                        return true;
                    }
                }
                return true;
            }
        } catch (Exception e) {
            log.error("根据语句生成关系表达式时错误：" + e.getMessage());
            return false;
        }
    }

    /**
     * <p>
     * 描述：根据语句生成关系表达式
     * </p>
     * 
     * @param rexp_return
     * @param condition
     * @return void
     * @see RExpress String
     */
    public void GetExpress(RExpress rexp_return, String condition) {
        // Parses the same way as GetExpressB, but gives no result flag; a null argument again
        // yields a node the caller never receives.
        if (rexp_return == null) {
            rexp_return = new RExpress();
        }
        Pattern p = null;
        Matcher m = null;
        p = Pattern.compile("\\s*where ", Pattern.CASE_INSENSITIVE);
        String condition1 = "";
        String condition2 = "";
        rexp_return.operate = new ROperate();
        rexp_return.next_rexp = new RExpress();
        try {
            p = Pattern.compile("[\\s']and\\s+|[\\s']or\\s+|(?<!\\bis)(?<!\\s)\\s+not\\s+", Pattern.CASE_INSENSITIVE);
            m = p.matcher(condition);
            if (findRelation(m, condition)) {
                rexp_return.relation = condition.substring(m.start(), m.end());
                condition1 = condition.substring(0, m.start());
                condition2 = condition.substring(m.end());
                for (int i = 0; i < DefaultROperates.length; i++) {
                    p = operatePattern(DefaultROperates[i].operater);
                    m = p.matcher(condition1);
                    if (m.find()) {
                        rexp_return.operate.operater = DefaultROperates[i].operater;
                        rexp_return.operate.var = condition1.substring(0, m.start()).trim();
                        rexp_return.operate.lb = DefaultROperates[i].lb;
                        if (rexp_return.relation.substring(0, 1).compareToIgnoreCase("'") == 0) {
                            rexp_return.operate.value = condition1.substring(m.end()) + "'";
                            rexp_return.relation = rexp_return.relation.substring(1);
                        } else {
                            rexp_return.operate.value = condition1.substring(m.end());
                        }
                        break;
                    }
                }
                GetExpress(rexp_return.next_rexp, condition2);
                return;
            } else {
                for (int i = 0; i < DefaultROperates.length; i++) {
                    p = operatePattern(DefaultROperates[i].operater);
                    m = p.matcher(condition);
                    if (m.find()) {
                        rexp_return.operate.operater = DefaultROperates[i].operater;
                        rexp_return.operate.var = condition.substring(0, m.start()).trim();
                        rexp_return.operate.lb = DefaultROperates[i].lb;
                        rexp_return.operate.value = condition.substring(m.end());
                        return;
                    }
                }
                return;
            }
        } catch (Exception e) {
            // Any Exception, such as an index error from substring, becomes an Error carrying only
            // the message, so callers that catch only Exception, GetExpressB included, let it
            // propagate.
            throw new ExceptionInInitializerError("Condition.GetExpress()" + e.getMessage());
        }
    }

    /**
     * <p>
     * 描述：根据关系表达式生成语句
     * </p>
     * 
     * @param rexp_in
     * @param syntax_out
     * @return boolean
     * @see RExpress
     */
    public boolean GetSyntaxB(RExpress rexp_in, StringBuilder syntax_out) {
        try {
            // Stops at the first node without operate or operater; relations keep the whitespace
            // matched while parsing, so " and " is written as "  and  " and the output spacing can
            // be wider than the input.
            while ((rexp_in != null) && (rexp_in.operate != null) && (rexp_in.operate.operater != null)) {
                syntax_out.append(rexp_in.operate.var + " " + rexp_in.operate.operater + " "
                        + rexp_in.operate.getValue());
                if ((rexp_in.relation != null) && (rexp_in.relation.length() > 0))
                    syntax_out.append(" " + rexp_in.relation + " ");
                rexp_in = rexp_in.next_rexp;
            }
            return true;
        } catch (Exception e) {
            log.error("根据关系表达式生成语句时错误：" + e.getMessage());
            return false;
        }
    }

    /**
     * <p>
     * 描述：根据关系表达式生成语句(一种)
     * </p>
     * 
     * @param rexp_in
     * @return String
     * @see RExpress
     */
    public String GetSyntax(RExpress rexp_in) {
        // Performs the same walk as GetSyntaxB but returns the text; an exception partway through
        // is logged and the text built so far is returned.
        String syntax_out = "";
        try {
            while ((rexp_in != null) && (rexp_in.operate != null) && (rexp_in.operate.operater != null)) {
                syntax_out = syntax_out.concat(rexp_in.operate.var + " " + rexp_in.operate.operater + " "
                        + rexp_in.operate.getValue());
                if ((rexp_in.relation != null) && (rexp_in.relation.length() > 0))
                    syntax_out = syntax_out.concat(" " + rexp_in.relation + " ");
                rexp_in = rexp_in.next_rexp;
            }
        } catch (Exception e) {
            log.error("根据关系表达式生成语句时错误：" + e.getMessage());
        }
        return syntax_out;
    }

    /**
     * Visits every array element and skips only null entries, not nodes whose operater is null; an
     * element without operate ends the output early, since the resulting exception is caught and
     * the partial text is returned.
     */
    public String GetSyntax(RExpress[] rexpa_in) {
        String syntax_out = "";
        try {
            for (int i = 0; i < rexpa_in.length; i++) {
                if (rexpa_in[i] != null) {
                    syntax_out = syntax_out.concat(rexpa_in[i].operate.var + " " + rexpa_in[i].operate.operater + " "
                            + rexpa_in[i].operate.getValue());
                    if ((rexpa_in[i].relation != null) && (rexpa_in[i].relation.length() > 0))
                        syntax_out = syntax_out.concat(" " + rexpa_in[i].relation + " ");
                }
            }
        } catch (Exception e) {
            log.error("根据关系表达式生成语句时错误：" + e.getMessage());
        }
        return syntax_out;
    }

    /**
     * <p>
     * 描述：根据关系表达式构造出关系表达式条件堆栈（递归）->值数组
     * </p>
     * 
     * @param rexp_in
     * @return RExpress[]
     * @see RExpress
     */
    public RExpress[] GetExpressA(RExpress rexp_in) {
        // Counts the chain first to size the array, then copies each node's relation and operate
        // into a new node; the operate objects are shared with the chain, so changing one changes
        // both. An empty chain returns null, not an empty array.
        RExpress[] rexpa_out = null;
        RExpress rexp_temp = rexp_in;
        int deeps = 0;
        int i = 0;
        try {
            while ((rexp_temp != null) && (rexp_temp.operate != null) && (rexp_temp.operate.operater != null)) {
                deeps++;
                rexp_temp = rexp_temp.next_rexp;
            }
            if (deeps > 0) {
                rexp_temp = rexp_in;
                rexpa_out = new RExpress[deeps];
                while ((rexp_temp != null) && (rexp_temp.operate != null) && (rexp_temp.operate.operater != null)) {
                    rexpa_out[i] = new RExpress();
                    rexpa_out[i].relation = rexp_temp.relation;
                    rexpa_out[i].operate = rexp_temp.operate;
                    rexp_temp = rexp_temp.next_rexp;
                    i++;
                }
            }
        } catch (Exception e) {
            log.error("根据关系表达式条件堆栈（递归）->值数组时错误：" + e.getMessage());
            e.printStackTrace();
        }
        return rexpa_out;
    }

    /**
     * <p>
     * 描述：根据关系表达式值数组->关系表达式条件堆栈（递归）
     * </p>
     * 
     * @param rexp_out
     * @param rexpa_in
     * @return boolean
     * @see RExpress
     */
    public boolean GetExpress(RExpress rexp_out, RExpress[] rexpa_in) {
        // Element 0 fills rexp_out, and the remaining elements, copied into an array one shorter,
        // go into rexp_out.next_rexp by recursion. That slot is passed to the recursive call
        // rather than assigned, so it must already hold a node for the tail to be kept. Null or
        // empty input returns false.
        try {
            if (rexp_out == null) {
                rexp_out = new RExpress();
            }
            if (rexpa_in == null || rexpa_in.length == 0) {
                return false;
            }
            rexp_out.relation = rexpa_in[0].relation;
            rexp_out.operate = rexpa_in[0].operate;
            if (rexpa_in.length > 1) {
                RExpress[] rexpa_temp = new RExpress[rexpa_in.length - 1];
                for (int i = 0; i < rexpa_temp.length; i++) {
                    rexpa_temp[i] = new RExpress();
                    rexpa_temp[i].relation = rexpa_in[i + 1].relation;
                    rexpa_temp[i].operate = rexpa_in[i + 1].operate;
                }
                GetExpress(rexp_out.next_rexp, rexpa_temp);
            }
            return true;
        } catch (Exception e) {
            log.error("根据关系表达式值数组->关系表达式条件堆栈（递归）时错误：" + e.getMessage());
            return false;
        }
    }

    /**
     * <p>
     * 描述：递归输出关系表达式
     * </p>
     * 
     * @param rexp
     * @return void
     * @see RExpress
     */
    public void print(RExpress rexp) {
        // Logs at error level and recurses only while a relation is set. All nodes of one call
        // share the same indent, because space grows by four spaces per node only after the
        // recursion returns, so later calls indent further.
        if ((rexp.operate != null) && (rexp.operate.operater != null)) {
            log.error("表达式:" + space + rexp.operate.var + rexp.operate.operater + rexp.operate.value);
        }
        if ((rexp.next_rexp != null) && (rexp.relation != null)) {
            log.error("关系符:" + space + rexp.relation);
        }
        if ((rexp.next_rexp != null) && (rexp.relation != null)) {
            print(rexp.next_rexp);
        }
        space += "    ";
    }

    /**
     * <p>
     * 描述：空值（null）判断
     * </p>
     * 
     * @param val
     * @return boolean
     * @see String
     */
    public boolean isNull(String val) {
        // Treats null, "" and the text "null" in any case as empty; "NULL" counts as empty, but "
        // " does not.
        if ((val == null) || ("".equals(val)) || (val.compareToIgnoreCase("null") == 0))
            return true;
        else
            return false;
    }

    /**
     * <p>
     * 描述：空值（null）处理，是空值则返回另外的值
     * </p>
     * 
     * @param in_value
     * @param out_value
     * @return String
     * @see String
     */
    public String nvl(String in_value, String out_value) {
        // Returns out_value whenever isNull reports empty, so the text "null" is replaced as well.
        if (isNull(in_value)) {
            return out_value;
        } else
            return in_value;
    }
};

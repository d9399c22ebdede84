/*
 * Part of the stand-ins for the Dragon (巨龙) RBSP node and HTTP+JSON service: the outside
 * services evaluate the SQL-like where clause ("Condition") DRS sends them against their own
 * rows. This is the small evaluator they share.
 */
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Evaluates a where clause such as {@code XM ='张三' and (XB='1' or CSRQ >= '19900101')} on one row.
 * Supported: and, or, not, parentheses, = <> != > >= < <=, [not] like (% and _), [not] in (…),
 * quoted strings ('' inside is a quote), numbers and column names (case-insensitive). Two numbers
 * compare as numbers, anything else as text. An unknown column or a malformed clause throws
 * IllegalArgumentException. A null or blank clause matches every row.
 */
final class SqlWhere {

    private final List<String> tokens = new ArrayList<String>();
    private int pos;
    private Map<String, String> row;

    private SqlWhere(String clause) {
        tokenize(clause);
    }

    /** Parses the clause once, so a malformed clause fails even when there are no rows. */
    static SqlWhere parse(String clause) {
        SqlWhere w = new SqlWhere(clause == null ? "" : clause);
        if (!w.tokens.isEmpty()) {
            w.expr(false);
            if (w.pos != w.tokens.size()) {
                throw new IllegalArgumentException("unexpected '" + w.tokens.get(w.pos) + "'");
            }
        }
        return w;
    }

    /** @param row column name (upper case) → value */
    boolean matches(Map<String, String> row) {
        if (tokens.isEmpty()) {
            return true;
        }
        this.row = row;
        this.pos = 0;
        return expr(true);
    }

    private boolean expr(boolean eval) {
        boolean v = term(eval);
        while (peekWord("or")) {
            pos++;
            boolean r = term(eval);
            v = v || r;
        }
        return v;
    }

    private boolean term(boolean eval) {
        boolean v = factor(eval);
        while (peekWord("and")) {
            pos++;
            boolean r = factor(eval);
            v = v && r;
        }
        return v;
    }

    private boolean factor(boolean eval) {
        if (peekWord("not")) {
            pos++;
            // A null column value makes a comparison, like or in false here, so not, or a negated
            // like or in, turns it into true and the row matches; in SQL such a test stays unknown
            // under not, and the row is left out.
            return !factor(eval);
        }
        if ("(".equals(peek())) {
            pos++;
            boolean v = expr(eval);
            expect(")");
            return v;
        }
        String left = operand(eval);
        boolean negate = false;
        if (peekWord("not")) {
            pos++;
            negate = true;
        }
        String op = next().toLowerCase();
        boolean v;
        if ("like".equals(op)) {
            String pattern = operand(eval);
            v = left != null && pattern != null && like(left, pattern);
        } else if ("in".equals(op)) {
            expect("(");
            v = false;
            do {
                String item = operand(eval);
                v = v || (left != null && compare(left, item) == 0);
            } while (",".equals(peek()) && next() != null);
            expect(")");
        } else if (!negate) {
            String right = operand(eval);
            if (left == null || right == null) {
                v = false;
            } else {
                int c = compare(left, right);
                if ("=".equals(op)) {
                    v = c == 0;
                } else if ("<>".equals(op) || "!=".equals(op)) {
                    v = c != 0;
                } else if (">".equals(op)) {
                    v = c > 0;
                } else if (">=".equals(op)) {
                    v = c >= 0;
                } else if ("<".equals(op)) {
                    v = c < 0;
                } else if ("<=".equals(op)) {
                    v = c <= 0;
                } else {
                    throw new IllegalArgumentException("unsupported operator '" + op + "'");
                }
            }
        } else {
            throw new IllegalArgumentException("'not' must precede like or in");
        }
        return negate ? !v : v;
    }

    /** A literal's value, or a column's value in the current row (null while only parsing). */
    private String operand(boolean eval) {
        String t = next();
        if (t.startsWith("'")) {
            return t.substring(1, t.length() - 1).replace("''", "'");
        }
        if (Character.isDigit(t.charAt(0)) || t.charAt(0) == '-') {
            return t;
        }
        if (!Character.isLetter(t.charAt(0)) && t.charAt(0) != '_') {
            throw new IllegalArgumentException("unexpected '" + t + "'");
        }
        if (!eval) {
            return null;
        }
        String key = t.toUpperCase();
        if (!row.containsKey(key)) {
            throw new IllegalArgumentException("unknown column " + t);
        }
        return row.get(key);
    }

    private static int compare(String a, String b) {
        try {
            // Two values that both parse as numbers compare as numbers even when quoted, so '10' >
            // '9' holds here; SQL compares two character strings as text, where '10' sorts before
            // '9'.
            return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    private static boolean like(String value, String pattern) {
        StringBuilder re = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '%') {
                re.append(".*");
            } else if (c == '_') {
                re.append('.');
            } else {
                re.append(java.util.regex.Pattern.quote(String.valueOf(c)));
            }
        }
        return value.matches(re.toString());
    }

    private String peek() {
        return pos < tokens.size() ? tokens.get(pos) : null;
    }

    private boolean peekWord(String w) {
        String t = peek();
        return t != null && t.equalsIgnoreCase(w);
    }

    private String next() {
        if (pos >= tokens.size()) {
            throw new IllegalArgumentException("clause ends too early");
        }
        return tokens.get(pos++);
    }

    private void expect(String t) {
        if (!t.equals(next())) {
            throw new IllegalArgumentException("'" + t + "' expected");
        }
    }

    private void tokenize(String s) {
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'') {
                int j = i + 1;
                while (true) {
                    if (j >= s.length()) {
                        throw new IllegalArgumentException("unclosed string");
                    }
                    if (s.charAt(j) == '\'') {
                        if (j + 1 < s.length() && s.charAt(j + 1) == '\'') {
                            j += 2;
                            continue;
                        }
                        break;
                    }
                    j++;
                }
                tokens.add(s.substring(i, j + 1));
                i = j + 1;
            } else if (Character.isLetterOrDigit(c) || c == '_' || c == '.'
                    || (c == '-' && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1)))) {
                int j = i + 1;
                while (j < s.length() && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_' || s.charAt(j) == '.')) {
                    j++;
                }
                tokens.add(s.substring(i, j));
                i = j;
            } else if (i + 1 < s.length() && (s.startsWith("<>", i) || s.startsWith("!=", i) || s.startsWith(">=", i)
                    || s.startsWith("<=", i))) {
                tokens.add(s.substring(i, i + 2));
                i += 2;
            } else if ("=<>(),".indexOf(c) >= 0) {
                tokens.add(String.valueOf(c));
                i++;
            } else {
                throw new IllegalArgumentException("unexpected character '" + c + "'");
            }
        }
    }
}

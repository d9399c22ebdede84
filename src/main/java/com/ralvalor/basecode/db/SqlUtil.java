/*
 * Replaces literal values in a SQL condition with ? placeholders for a chosen set of field names,
 * and collects those values so a caller can bind them in order. fetchParameterWithQmarkReplace
 * builds one case-insensitive regex from the field names, each followed by an operator-and-values
 * pattern. It records the spans of quoted strings, then walks the matches, rewriting only the
 * operator part of each and adding the unquoted literals to that field's list. insideQuoted,
 * canonical and unquote help it skip matches inside strings, map a matched spelling back to the
 * given name and strip quotes.
 */
package com.ralvalor.basecode.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SQL 条件处理
 */
public class SqlUtil {

	private static final Logger log = LoggerFactory.getLogger(SqlUtil.class);

	/** {@link #fetchParameterWithQmarkReplace} 返回结果中存放改写后语句的键 */
	public static final String RETURN_REPLACE_SQL = "return_replace_sql";

	/**
	 * 条件中可带值的比较运算符。"between" 同时表示 "not between";
	 * 两个字符的运算符排在其单字符前缀之前。
	 */
	public static final List<String> SQL_OPERATER = Collections.unmodifiableList(
			Arrays.asList("between", ">=", "<=", "<>", "!=", "=", ">", "<"));

	/** 字面值:单引号字符串('' 为转义的单引号)或数字 */
	private static final String LITERAL = "(?:'(?:[^']|'')*'|-?\\d+(?:\\.\\d+)?(?![\\w.]))";

	/**
	 * Finds each literal, string or number, inside the operator part of one match.
	 */
	private static final Pattern LITERAL_PATTERN = Pattern.compile(LITERAL);

	/**
	 * Marks the spans of string literals so that field names written inside them are ignored.
	 */
	private static final Pattern QUOTED_PATTERN = Pattern.compile("'(?:[^']|'')*'");

	/** 字段之后的运算符及值部分 */
	private static final String OPERATOR_AND_VALUES = "\\s*(?:"
			+ "(?:not\\s+)?between\\s+" + LITERAL + "\\s+and\\s+" + LITERAL
			+ "|(?:not\\s+)?in\\s*\\(\\s*" + LITERAL + "(?:\\s*,\\s*" + LITERAL + ")*\\s*\\)"
			+ "|(?:not\\s+)?like\\s*" + LITERAL
			+ "|(?:>=|<=|<>|!=|=|>|<)\\s*" + LITERAL
			+ ")";

	private SqlUtil() {
	}

	/**
	 * 把条件中给定字段的字面值换成 ? 占位,并取出这些值。
	 * <p>
	 * 识别的形式:字段 运算符(=、&lt;&gt;、!=、&gt;、&gt;=、&lt;、&lt;=)值、字段 [not] like 值、
	 * 字段 [not] between 值 and 值、字段 [not] in (值, ...);值为单引号字符串或数字。
	 * 字段名按整词、不区分大小写匹配;单引号字符串内部的文字不作匹配。
	 * </p>
	 * <p>
	 * 结果为 LinkedHashMap:键 {@link #RETURN_REPLACE_SQL} 对应只含一个元素(改写后的语句)的列表;
	 * 其余每个键是 fields 中的字段名,值为它在条件中依次出现的取值(字符串去掉两侧引号,'' 还原为 ')。
	 * 调用方按键的顺序、再按每个键内的顺序拼出参数数组,因此为保证参数与 ? 的顺序一致:
	 * 某字段的值只有在它是最后一个取过值的字段(或第一次出现)时才替换;
	 * 字段在别的字段之后再次出现时,这一处的值原样留在语句中。
	 * </p>
	 * @param sql 条件或语句
	 * @param fields 要参数化的字段名
	 * @return 见上;sql 为 null 时改写后语句为 null
	 */
	public static LinkedHashMap<String, ArrayList<String>> fetchParameterWithQmarkReplace(String sql, String[] fields) {
		LinkedHashMap<String, ArrayList<String>> result = new LinkedHashMap<String, ArrayList<String>>();
		// With nothing to match, the statement is returned unchanged under RETURN_REPLACE_SQL and
		// no field keys are added, so a null sql gives a list holding null.
		if (sql == null || fields == null || fields.length == 0) {
			ArrayList<String> s = new ArrayList<String>();
			s.add(sql);
			result.put(RETURN_REPLACE_SQL, s);
			return result;
		}

		// 字段名按长度从长到短,避免短名先匹配
		List<String> names = new ArrayList<String>();
		for (String f : fields) {
			// Null and blank names are dropped, and names that are equal after trimming are kept
			// once, so {" a ", "a", null} yields the single name "a".
			if (f != null && f.trim().length() > 0 && !names.contains(f.trim())) {
				names.add(f.trim());
			}
		}
		Collections.sort(names, new Comparator<String>() {
			public int compare(String a, String b) {
				return b.length() - a.length();
			}
		});
		StringBuilder alt = new StringBuilder();
		for (String n : names) {
			if (alt.length() > 0) {
				alt.append('|');
			}
			// Quoting makes a name containing regex metacharacters match literally.
			alt.append(Pattern.quote(n));
		}
		// Group 1 is the field and group 2 the operator part; the lookbehind rejects a name
		// preceded by a word character, '.', '$' or '#', so field "name" does not match in "t.name
		// = 'x'", and the lookahead rejects a longer identifier such as "name2".
		Pattern p = Pattern.compile("(?<![\\w.$#])(" + alt + ")(?![\\w$#])(" + OPERATOR_AND_VALUES + ")",
				Pattern.CASE_INSENSITIVE);

		// 单引号字符串所占的区间,区间内的匹配不处理
		List<int[]> quoted = new ArrayList<int[]>();
		Matcher qm = QUOTED_PATTERN.matcher(sql);
		while (qm.find()) {
			quoted.add(new int[] { qm.start(), qm.end() });
		}

		LinkedHashMap<String, ArrayList<String>> values = new LinkedHashMap<String, ArrayList<String>>();
		String lastField = null;
		StringBuilder out = new StringBuilder();
		int pos = 0;
		Matcher m = p.matcher(sql);
		int from = 0;
		// from always moves to the end of a handled or skipped match, so matches never overlap.
		while (m.find(from)) {
			from = m.end();
			if (insideQuoted(quoted, m.start())) {
				// 从引号内匹配的下一个字符继续查找,避免越过引号后的真实条件
				from = m.start() + 1;
				continue;
			}
			// A match such as "NAME" maps back to the given "name", so different spellings share
			// one key.
			String field = canonical(names, m.group(1));
			// For "a = 1 and b = 2 and a = 3" the result is "a = ? and b = ? and a = 3" with
			// a:[1], b:[2]; for "a = 1 and a = 2 and b = 3" every value is replaced, giving a:[1,
			// 2], b:[3].
			if (values.containsKey(field) && !field.equals(lastField)) {
				// 其他字段之后再次出现:保留原值,保证参数顺序
				log.debug("字段【{}】在其他字段之后再次出现，此处的值不作参数化", field);
				continue;
			}
			ArrayList<String> list = values.get(field);
			if (list == null) {
				list = new ArrayList<String>();
				values.put(field, list);
			}
			lastField = field;

			// 运算符与值部分:把其中的字面值替换为 ?
			String opPart = m.group(2);
			StringBuilder replaced = new StringBuilder();
			int opPos = 0;
			Matcher lm = LITERAL_PATTERN.matcher(opPart);
			// Literals are replaced one by one, so "between 1 and 5" becomes "between ? and ?"
			// with 1 and 5 added, and an in-list gives one ? per element.
			while (lm.find()) {
				String lit = lm.group();
				// 运算符关键字中不会出现引号或数字,找到的都是值
				replaced.append(opPart, opPos, lm.start()).append('?');
				opPos = lm.end();
				list.add(unquote(lit));
			}
			replaced.append(opPart.substring(opPos));

			// Text from pos up to the operator part is copied as written, which keeps the field
			// name and any skipped match; pos then moves past this match.
			out.append(sql, pos, m.start(2)).append(replaced);
			pos = m.end();
		}
		out.append(sql.substring(pos));

		ArrayList<String> s = new ArrayList<String>();
		s.add(out.toString());
		result.put(RETURN_REPLACE_SQL, s);
		// RETURN_REPLACE_SQL is put first, then each field in order of first use, which is the
		// order the caller binds in.
		result.putAll(values);
		return result;
	}

	private static boolean insideQuoted(List<int[]> quoted, int idx) {
		for (int[] q : quoted) {
			// A position counts as inside only if it lies after the opening quote and before the
			// end of the closing quote.
			if (idx > q[0] && idx < q[1]) {
				return true;
			}
		}
		return false;
	}

	private static String canonical(List<String> names, String matched) {
		for (String n : names) {
			if (n.equalsIgnoreCase(matched)) {
				return n;
			}
		}
		// The pattern only matches the given names ignoring case, so a name is normally found
		// above.
		return matched;
	}

	private static String unquote(String lit) {
		if (lit.length() >= 2 && lit.charAt(0) == '\'' && lit.charAt(lit.length() - 1) == '\'') {
			// "'O''Brien'" becomes "O'Brien"; numbers are returned as they are.
			return lit.substring(1, lit.length() - 1).replace("''", "'");
		}
		return lit;
	}
}

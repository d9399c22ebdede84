package com.ralvalor.basecode.db;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** SqlUtil.fetchParameterWithQmarkReplace as OrganizeSql uses it: rewritten where clause, then the values flattened key by key. */
public class SqlUtilTest {

    /** What OrganizeSql does with the result: remove the statement, then one parameter per value in key order. */
    private static List<String> flatten(LinkedHashMap<String, ArrayList<String>> keyValues) {
        List<String> params = new ArrayList<String>();
        for (Map.Entry<String, ArrayList<String>> e : keyValues.entrySet()) {
            params.addAll(e.getValue());
        }
        return params;
    }

    @Test
    public void literalsOfTheFieldsBecomeQuestionMarksInTheOrderOfTheParameters() {
        // As OrganizeSql builds it: mapped field names followed by a space, fields in order of appearance.
        String where = " where XM  = 'O''Brien' and qtxm = 'x' and csrq  between '2000-01-01' and '2001-12-31'"
                + " and xb  not in ('1', '2') and DZ  like '%a>=1 and xb in (3)%' and nl  >= 18"
                + " and bz = 'nl < 1' order by nl";
        LinkedHashMap<String, ArrayList<String>> kv = SqlUtil.fetchParameterWithQmarkReplace(where,
                "xm,csrq,xb,dz,nl".split(","));
        String sql = kv.remove("return_replace_sql").get(0);
        assertEquals(" where XM  = ? and qtxm = 'x' and csrq  between ? and ? and xb  not in (?, ?) and DZ  like ? and nl  >= ?"
                + " and bz = 'nl < 1' order by nl", sql);
        assertEquals(Arrays.asList("xm", "csrq", "xb", "dz", "nl"), new ArrayList<String>(kv.keySet()));
        assertEquals(Arrays.asList("O'Brien", "2000-01-01", "2001-12-31", "1", "2", "%a>=1 and xb in (3)%", "18"),
                flatten(kv));

        // translateDictSql passes a whole statement: names in the select list are not conditions.
        kv = SqlUtil.fetchParameterWithQmarkReplace("select dm, mc from t_dict where dm <> '01'", new String[] { "dm", "mc" });
        assertEquals("select dm, mc from t_dict where dm <> ?", kv.remove("return_replace_sql").get(0));
        assertEquals(Arrays.asList("01"), flatten(kv));
    }

    @Test
    public void aFieldRepeatedAfterAnotherKeepsItsLiteralSoParametersStayInOrder() {
        LinkedHashMap<String, ArrayList<String>> kv = SqlUtil.fetchParameterWithQmarkReplace(
                "xm = 'a' or xm = 'b' and nl > 1 or xm = 'c'", new String[] { "xm", "nl" });
        assertEquals("xm = ? or xm = ? and nl > ? or xm = 'c'", kv.remove("return_replace_sql").get(0));
        assertEquals(Arrays.asList("a", "b", "1"), flatten(kv));
    }
}

/*
 * Stand-in part: a statement interceptor of MySQL Connector/J 5.1 for the outside databases that stand in for
 * Oracle (MariaDB in sql_mode=ORACLE). MariaDB 10.11 cannot parse Oracle's single-table DELETE with a table alias
 * ("delete from t_elxfhz t where t.year = …", as the Qingdao summary jobs send it), so this runs such a statement in
 * MariaDB's multi-table form ("delete t from t_elxfhz t where …") and hands back its update count. Named in the data
 * source URL: statementInterceptors=standin.OracleDeleteAlias.
 */
package standin;

import java.sql.SQLException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.MySQLConnection;
import com.mysql.jdbc.ResultSetImpl;
import com.mysql.jdbc.ResultSetInternalMethods;
import com.mysql.jdbc.Statement;
import com.mysql.jdbc.StatementImpl;
import com.mysql.jdbc.StatementInterceptor;

public class OracleDeleteAlias implements StatementInterceptor {

    private static final Pattern DELETE = Pattern.compile("(?is)\\s*delete\\s+from\\s+(\\w+)\\s+(?!where\\b)(\\w+)\\s+(where\\s.*)");

    public void init(Connection conn, Properties props) {
    }

    public ResultSetInternalMethods preProcess(String sql, Statement statement, Connection connection) throws SQLException {
        Matcher m = sql == null ? null : DELETE.matcher(sql);
        if (m == null || !m.matches()) {
            return null;
        }
        java.sql.Statement st = connection.createStatement();
        try {
            int count = st.executeUpdate("delete " + m.group(2) + " from " + m.group(1) + " " + m.group(2) + " " + m.group(3));
            return new ResultSetImpl(count, 0, (MySQLConnection) connection, (StatementImpl) statement);
        } finally {
            st.close();
        }
    }

    public ResultSetInternalMethods postProcess(String sql, Statement statement, ResultSetInternalMethods result, Connection connection) {
        return null;
    }

    public boolean executeTopLevelOnly() {
        return true;
    }

    public void destroy() {
    }
}

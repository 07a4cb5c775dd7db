package standin.oracle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Oracle JDBC driver: not Oracle. It opens an embedded H2
 * database (run it in MODE=Oracle) and rewrites the two Oracle forms that H2
 * does not run before H2 sees them:
 * <ul>
 * <li>insert into T b (b.c1, b.c2) values ... : the table alias and its prefixes go;</li>
 * <li>... FROM T [a] [WHERE w] START WITH x = e (a literal, a column or ?) CONNECT BY PRIOR p = c : a recursive
 * WITH that carries the start row's x as ROOT_.</li>
 * </ul>
 * URL: jdbc:standin: followed by the H2 URL without its jdbc: prefix, e.g.
 * jdbc:standin:h2:./target/db/starshine;MODE=Oracle
 */
public class OracleStandInDriver implements Driver {

	private static final String PREFIX = "jdbc:standin:";

	private static final Pattern INSERT_ALIAS = Pattern
			.compile("(?is)^(\\s*insert\\s+into\\s+\\w+)\\s+(?!values\\b)(\\w+)\\s*\\(([^)]*)\\)");

	private static final Pattern CONNECT_BY = Pattern.compile("(?is)select\\s+([^()]*?)\\s+from\\s+(\\w+)"
			+ "(\\s+(?!where\\b|start\\b)\\w+)?(?:\\s+where\\s+([^()]*?))?"
			+ "\\s+start\\s+with\\s+(?:\\w+\\.)?(\\w+)\\s*=\\s*('[^']*'|[\\w.]+|\\?)"
			+ "\\s+connect\\s+by\\s+prior\\s+(?:\\w+\\.)?(\\w+)\\s*=\\s*(?:\\w+\\.)?(\\w+)");

	static {
		try {
			DriverManager.registerDriver(new OracleStandInDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private final Driver h2 = new org.h2.Driver();

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		final Connection connection = h2.connect("jdbc:" + url.substring(PREFIX.length()), info);
		return (Connection) wrap(connection, Connection.class, connection);
	}

	/**
	 * Hands every call on to H2, the SQL text of the calls that take it rewritten first;
	 * the statements a connection creates are wrapped the same way.
	 */
	private static Object wrap(final Object target, Class<?> type, final Connection connection) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				String name = method.getName();
				if (args != null && args.length > 0 && args[0] instanceof String
						&& (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch"))) {
					args[0] = rewrite((String) args[0], connection);
				}
				try {
					Object result = method.invoke(target, args);
					return name.equals("createStatement") ? wrap(result, Statement.class, connection) : result;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		});
	}

	static String rewrite(String sql, Connection connection) throws SQLException {
		Matcher insert = INSERT_ALIAS.matcher(sql);
		if (insert.find()) {
			String columns = insert.group(3).replaceAll("(?i)\\b" + insert.group(2) + "\\.", "");
			sql = insert.group(1) + " (" + columns + ")" + sql.substring(insert.end());
		}
		int n = 0;
		Matcher connectBy;
		// Oracle runs any CONNECT BY, but only this pattern's shape is rewritten (no parentheses
		// in the select list or WHERE, PRIOR on the left); other forms reach H2 unchanged.
		while ((connectBy = CONNECT_BY.matcher(sql)).find()) {
			n++;
			String cte = "CB" + n;
			String table = connectBy.group(2);
			StringBuffer with = new StringBuffer();
			with.append("WITH RECURSIVE ").append(cte).append("(ROOT_").append(columns(table, connection));
			with.append(") AS (SELECT t.").append(connectBy.group(5)).append(", t.* FROM ").append(table).append(" t");
			with.append(" UNION ALL SELECT ").append(cte).append(".ROOT_, t.* FROM ").append(table).append(" t JOIN ");
			with.append(cte).append(" ON t.").append(connectBy.group(8)).append(" = ").append(cte).append(".");
			with.append(connectBy.group(7)).append(") SELECT ").append(connectBy.group(1)).append(" FROM ").append(cte);
			with.append(connectBy.group(3) == null ? "" : connectBy.group(3)).append(" WHERE ");
			with.append(connectBy.group(4) == null ? "" : "(" + connectBy.group(4) + ") AND ");
			with.append("ROOT_ = ").append(connectBy.group(6));
			sql = sql.substring(0, connectBy.start()) + with + sql.substring(connectBy.end());
		}
		return sql;
	}

	private static String columns(String table, Connection connection) throws SQLException {
		Statement statement = connection.createStatement();
		try {
			ResultSetMetaData meta = statement.executeQuery("SELECT * FROM " + table + " WHERE 1=0").getMetaData();
			StringBuffer columns = new StringBuffer();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				columns.append(", ").append(meta.getColumnName(i));
			}
			return columns.toString();
		} finally {
			statement.close();
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() {
		return Logger.getLogger("standin.oracle");
	}
}

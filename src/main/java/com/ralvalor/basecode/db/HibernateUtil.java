/*
 * Wraps a Hibernate SessionFactory and opens a new Session for every public call. Writes go
 * through inTransaction, which commits, or rolls back, logs and returns the method's failure
 * value. Reads go through withSession, which lets exceptions reach the caller. Both paths close
 * the Session. Query parameters are bound by setParameters, by order of first appearance for named
 * parameters or by position otherwise, and setPage applies paging only for positive values. setSf
 * must be called before use.
 */
package com.ralvalor.basecode.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.engine.NamedSQLQueryDefinition;
import org.hibernate.engine.SessionFactoryImplementor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 本地配置库(Hibernate 3.6)访问:实体的增删改查,命名 HQL / 命名 SQL 查询,原生 SQL 执行。
 * <p>
 * 由 configuration.HibernateConfig 以 bean "hu" 注册并 {@link #setSf 设置 SessionFactory}。
 * 每次调用打开自己的 Session(用完关闭);写操作在该 Session 的一个事务中完成,
 * 失败时回滚并记录日志,按方法说明返回 false / null / -1。查询方法的异常(HibernateException)向外抛出。
 * </p>
 * <p>
 * 参数绑定:params 按顺序绑定到语句的位置参数(?);语句使用命名参数(:name)时,
 * params 按各命名参数在语句中第一次出现的顺序绑定,值为集合或数组时按列表绑定(in (:ids))。
 * 只传一个参数的方法中,参数为 Object[] 时视为参数数组,否则视为唯一的参数。
 * </p>
 */
public class HibernateUtil {

	private static final Logger log = LoggerFactory.getLogger(HibernateUtil.class);

	/**
	 * Null until setSf is called; until then getSession throws.
	 */
	private SessionFactory sf;

	public SessionFactory getSf() {
		return sf;
	}

	public void setSf(SessionFactory sf) {
		this.sf = sf;
	}

	/**
	 * 打开一个新的 Session,由调用方关闭
	 */
	public Session getSession() {
		if (sf == null) {
			// Inside inTransaction this exception is caught, so write methods return their failure
			// value; read methods let it propagate.
			throw new HibernateException("SessionFactory 未设置");
		}
		return sf.openSession();
	}

	// ------------------------------------------------------------------ 实体

	/**
	 * 保存实体
	 * @return 保存后的实体(已带生成的主键);失败时为 null
	 */
	public Object addBean(Object bean) {
		if (bean == null) {
			return null;
		}
		// The Supplier builds the failure text only when the save actually fails.
		return inTransaction(() -> "保存【" + bean.getClass().getSimpleName() + "】失败：", null, session -> {
			session.save(bean);
			return bean;
		});
	}

	/**
	 * 在一个事务中保存多个实体(跳过 null 元素)
	 * @return 全部保存成功为 true;失败时全部回滚并返回 false
	 */
	public boolean addBeans(Object[] beans) {
		return eachInTransaction(beans, "批量保存失败：", Session::save);
	}

	/**
	 * 新增或更新实体(saveOrUpdate)
	 * @return 实体的主键;失败时为 null
	 */
	public Object addOrUpdate(Object bean) {
		if (bean == null) {
			return null;
		}
		return inTransaction(() -> "保存或更新【" + bean.getClass().getSimpleName() + "】失败：", null, session -> {
			session.saveOrUpdate(bean);
			// After saveOrUpdate the session knows the identifier, including one generated during
			// the save.
			return session.getIdentifier(bean);
		});
	}

	/**
	 * 更新实体
	 * @return 成功为 true
	 */
	public boolean updateBean(Object bean) {
		if (bean == null) {
			return false;
		}
		// A single bean is wrapped so it shares the batch path and its transaction handling.
		return updateBeans(new Object[] { bean });
	}

	/**
	 * 在一个事务中更新多个实体(跳过 null 元素)
	 * @return 全部成功为 true;失败时全部回滚并返回 false
	 */
	public boolean updateBeans(Object[] beans) {
		return eachInTransaction(beans, "更新失败：", Session::update);
	}

	/**
	 * 删除实体
	 * @return 成功为 true
	 */
	public boolean delBean(Object bean) {
		if (bean == null) {
			return false;
		}
		return delBean(new Object[] { bean });
	}

	/**
	 * 在一个事务中删除多个实体(跳过 null 元素)
	 * @return 全部成功为 true;失败时全部回滚并返回 false
	 */
	public boolean delBean(Object[] beans) {
		return eachInTransaction(beans, "删除失败：", Session::delete);
	}

	/**
	 * 按主键取实体
	 * @return 实体;不存在时为 null
	 */
	@SuppressWarnings("unchecked")
	public <T> T getBean(Class<T> cls, Serializable id) {
		if (id == null) {
			return null;
		}
		// session.get returns null when no row has this key.
		return withSession(session -> (T) session.get(cls, id));
	}

	// ------------------------------------------------------------------ 命名 HQL

	@SuppressWarnings("rawtypes")
	public List getBeansByNamedHql(String queryName) {
		// Zero for both paging values means all rows.
		return getBeansByNamedHql(queryName, null, 0, 0);
	}

	/**
	 * @param param 参数数组(Object[])或唯一的参数,可为 null
	 */
	@SuppressWarnings("rawtypes")
	public List getBeansByNamedHql(String queryName, Object param) {
		return getBeansByNamedHql(queryName, param, 0, 0);
	}

	/**
	 * 执行命名查询并分页
	 * @param param 参数数组(Object[])或唯一的参数,可为 null
	 * @param firstResult 起始行(从 0 开始)
	 * @param maxResults 最多行数,不大于 0 时不限
	 */
	@SuppressWarnings("rawtypes")
	public List getBeansByNamedHql(String queryName, Object param, int firstResult, int maxResults) {
		return withSession(session -> {
			Query q = session.getNamedQuery(queryName);
			// An Object[] is used as the argument array, and any other value becomes a one-element
			// array, so 5L becomes {5L}. A String[] is also an Object[], so it becomes the whole
			// argument array rather than one value.
			setParameters(q, toParams(param));
			setPage(q, firstResult, maxResults);
			return q.list();
		});
	}

	/**
	 * 在一个事务中执行一条命名 HQL 更新/删除
	 * @return 影响的行数;失败时为 -1
	 */
	public int executeHql(String queryName, Object[] params) {
		// Wrapped as one statement with one parameter group, so it shares the transactional path
		// with the multi-statement version.
		return executeHql(new String[] { queryName }, new Object[][] { params });
	}

	/**
	 * 在一个事务中依次执行多条命名 HQL 更新/删除,第 i 条使用 params[i]
	 * @return 影响的总行数;任一失败时全部回滚并返回 -1
	 */
	public int executeHql(String[] queryNames, Object[][] params) {
		return executeNamed(queryNames, params, "HQL");
	}

	// ------------------------------------------------------------------ 命名 SQL

	@SuppressWarnings("rawtypes")
	public List getBeansByNamedSql(String queryName) {
		return getBeansByNamedSql(queryName, null, 0, 0);
	}

	/**
	 * 执行命名 SQL 查询并分页,结果为标量(一列时为值,多列时为 Object[])
	 * @param firstResult 起始行(从 0 开始)
	 * @param maxResults 最多行数,不大于 0 时不限
	 */
	@SuppressWarnings("rawtypes")
	public List getBeansByNamedSql(String queryName, Object[] params, int firstResult, int maxResults) {
		return withSession(session -> {
			Query q = session.getNamedQuery(queryName);
			setParameters(q, params);
			setPage(q, firstResult, maxResults);
			return q.list();
		});
	}

	/**
	 * 执行命名 SQL 查询,每行映射为实体
	 * @param alias 语句中实体表的别名(如 select {r.*} from t r 中的 r)
	 * @param cls 实体类;命名查询在映射中已声明返回类型时以映射为准
	 */
	public <T> List<T> getBeansByNamedSql(String queryName, Object[] params, String alias, Class<T> cls) {
		return getBeansByNamedSql(queryName, params, 0, 0, alias, cls);
	}

	/**
	 * 执行命名 SQL 查询并分页,每行映射为实体
	 * @param firstResult 起始行(从 0 开始)
	 * @param maxResults 最多行数,不大于 0 时不限
	 * @param alias 语句中实体表的别名
	 * @param cls 实体类;命名查询在映射中已声明返回类型时以映射为准
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> getBeansByNamedSql(String queryName, Object[] params, int firstResult, int maxResults,
			String alias, Class<T> cls) {
		return withSession(session -> {
			Query q = session.getNamedQuery(queryName);
			// The entity is added only when the mapping declares no result set of its own, so a
			// declared mapping is used as it stands. Named HQL queries are not SQLQuery instances
			// and are left unchanged.
			if (q instanceof SQLQuery && cls != null && !declaresReturns(queryName)) {
				// Without an alias the entity is added unaliased.
				if (alias == null || alias.length() == 0) {
					((SQLQuery) q).addEntity(cls);
				} else {
					((SQLQuery) q).addEntity(alias, cls);
				}
			}
			setParameters(q, params);
			setPage(q, firstResult, maxResults);
			return (List<T>) q.list();
		});
	}

	/**
	 * 在一个事务中执行一条命名 SQL 更新
	 * @return 影响的行数;失败时为 -1
	 */
	public int executeSql(String queryName, Object[] params) {
		return executeNamed(new String[] { queryName }, new Object[][] { params }, "SQL");
	}

	/**
	 * 在一个事务中依次执行多条不带参数的命名 SQL
	 * @return 影响的总行数;任一失败时全部回滚并返回 -1
	 */
	public int executeSql(String[] queryNames) {
		return executeNamed(queryNames, null, "SQL");
	}

	/**
	 * 在一个事务中依次执行多条原生 SQL(语句文本由调用方给出),第 i 条使用 params[i]
	 * @return 影响的总行数;任一失败时全部回滚并返回 -1
	 */
	public int executeOriginalitySql(String[] sqls, Object[][] params) {
		// No session is opened for an empty list; the result is 0.
		if (sqls == null || sqls.length == 0) {
			return 0;
		}
		return inTransaction(() -> "执行SQL失败：", -1, session -> {
			int total = 0;
			for (int i = 0; i < sqls.length; i++) {
				SQLQuery q = session.createSQLQuery(sqls[i]);
				// If params is shorter than sqls, the remaining statements are run without
				// bindings.
				setParameters(q, params == null || i >= params.length ? null : params[i]);
				total += q.executeUpdate();
			}
			return total;
		});
	}

	// ------------------------------------------------------------------ 内部

	private int executeNamed(String[] queryNames, Object[][] params, String kind) {
		if (queryNames == null || queryNames.length == 0) {
			return 0;
		}
		// 失败时日志中的当前语句名
		final String[] current = new String[1];
		// The one-element array lets the lambda record the current name and the Supplier read it
		// later. Because the message is built only in the catch, it names the statement that
		// failed. Counts are summed, so 3 rows plus 2 rows returns 5.
		return inTransaction(() -> "执行命名" + kind + "【" + current[0] + "】失败：", -1, session -> {
			int total = 0;
			for (int i = 0; i < queryNames.length; i++) {
				current[0] = queryNames[i];
				Query q = session.getNamedQuery(current[0]);
				setParameters(q, params == null || i >= params.length ? null : params[i]);
				total += q.executeUpdate();
			}
			return total;
		});
	}

	/**
	 * 在新 Session 的一个事务中执行 work 并提交,返回其结果;
	 * HibernateException 时回滚,以 failureMessage 加异常信息记录日志并返回 onFailure。Session 总会关闭。
	 */
	private <T> T inTransaction(Supplier<String> failureMessage, T onFailure, Function<Session, T> work) {
		Session session = null;
		Transaction tx = null;
		try {
			session = getSession();
			tx = session.beginTransaction();
			// If this throws a HibernateException, the commit is never reached.
			T result = work.apply(session);
			tx.commit();
			return result;
		} catch (HibernateException e) {
			// Only HibernateException is handled here; any other RuntimeException leaves after the
			// finally block has closed the session.
			rollback(tx);
			log.error(failureMessage.get() + e.getMessage(), e);
			return onFailure;
		} finally {
			close(session);
		}
	}

	/**
	 * 在一个事务中对每个非 null 的实体执行 op
	 * @return 全部成功为 true;beans 为空或失败(全部回滚,以 failureMessage 记录日志)时为 false
	 */
	private boolean eachInTransaction(Object[] beans, String failureMessage, BiConsumer<Session, Object> op) {
		if (beans == null || beans.length == 0) {
			return false;
		}
		// A HibernateException on any bean rolls back the ones already applied, so either all
		// changes or none are committed.
		return inTransaction(() -> failureMessage, false, session -> {
			for (Object bean : beans) {
				if (bean != null) {
					op.accept(session, bean);
				}
			}
			return true;
		});
	}

	/**
	 * 在新 Session 中执行只读的 work 并返回其结果,异常向外抛出;Session 总会关闭
	 */
	private <T> T withSession(Function<Session, T> work) {
		// getSession is called outside the try, so if it throws there is no session to close.
		Session session = getSession();
		try {
			return work.apply(session);
		} finally {
			close(session);
		}
	}

	private boolean declaresReturns(String queryName) {
		// Only the implementor exposes named SQL definitions. An unknown name, or an HQL name,
		// gives null and therefore false.
		if (!(sf instanceof SessionFactoryImplementor)) {
			return false;
		}
		NamedSQLQueryDefinition def = ((SessionFactoryImplementor) sf).getNamedSQLQuery(queryName);
		if (def == null) {
			return false;
		}
		return def.getResultSetRef() != null
				|| (def.getQueryReturns() != null && def.getQueryReturns().length > 0);
	}

	private static Object[] toParams(Object param) {
		if (param == null) {
			return null;
		}
		if (param instanceof Object[]) {
			return (Object[]) param;
		}
		return new Object[] { param };
	}

	private static void setPage(Query q, int firstResult, int maxResults) {
		// Zero or negative values leave Hibernate's defaults of starting at the first row with no
		// limit.
		if (firstResult > 0) {
			q.setFirstResult(firstResult);
		}
		if (maxResults > 0) {
			q.setMaxResults(maxResults);
		}
	}

	/**
	 * 有命名参数时按其在语句中第一次出现的顺序绑定,否则按位置绑定
	 */
	private static void setParameters(Query q, Object[] params) {
		if (params == null || params.length == 0) {
			return;
		}
		// Named parameters take precedence; positional binding runs only when the query has none.
		String[] named = q.getNamedParameters();
		if (named != null && named.length > 0) {
			final String text = q.getQueryString();
			List<String> names = new ArrayList<String>();
			Collections.addAll(names, named);
			// Names are ordered by where they first appear in the text, so in "... :to ... :from"
			// params[0] binds :to and params[1] binds :from.
			Collections.sort(names, new Comparator<String>() {
				public int compare(String a, String b) {
					return firstIndex(text, a) - firstIndex(text, b);
				}
			});
			// Too few values throws. Extra values beyond the named parameters are ignored.
			if (params.length < names.size()) {
				throw new HibernateException("语句有" + names.size() + "个命名参数，只给了" + params.length + "个值");
			}
			for (int i = 0; i < names.size(); i++) {
				Object v = params[i];
				// Collections and arrays are bound as lists, which expands in (:ids) to one
				// placeholder per element.
				if (v instanceof Collection) {
					q.setParameterList(names.get(i), (Collection<?>) v);
				} else if (v instanceof Object[]) {
					q.setParameterList(names.get(i), (Object[]) v);
				} else {
					q.setParameter(names.get(i), v);
				}
			}
			return;
		}
		for (int i = 0; i < params.length; i++) {
			// Hibernate 3 counts positional parameters from 0, unlike JDBC, which counts from 1.
			q.setParameter(i, params[i]);
		}
	}

	private static int firstIndex(String text, String name) {
		if (text == null) {
			// Without query text every name ties at 0, and the sort keeps the order
			// getNamedParameters gave.
			return 0;
		}
		java.util.regex.Matcher m = java.util.regex.Pattern
				.compile(":" + java.util.regex.Pattern.quote(name) + "(?![\\w$])").matcher(text);
		return m.find() ? m.start() : Integer.MAX_VALUE;
	}

	private static void rollback(Transaction tx) {
		try {
			// Only an active transaction is rolled back. If beginTransaction failed, tx is null
			// and this does nothing.
			if (tx != null && tx.isActive()) {
				tx.rollback();
			}
		} catch (HibernateException e) {
			log.error("回滚失败：" + e.getMessage());
		}
	}

	private static void close(Session session) {
		try {
			// Closing only an open session lets this run in finally after any failure.
			if (session != null && session.isOpen()) {
				session.close();
			}
		} catch (HibernateException e) {
			log.error("关闭Session失败：" + e.getMessage());
		}
	}
}

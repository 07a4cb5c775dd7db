/*
 * Gives services one data-access bean: plain SQL runs through the injected JdbcTemplate, while HQL
 * queries and entity saves run through sessions opened from the SessionFactory. Every SQL read
 * goes through the private findPage, which walks the whole result set, keeps the rows from start
 * up to limit and counts them all. The public methods only pick its "data" or "count" entry. Rows
 * are read either by given names as strings (readFields) or by every column label, with named CLOB
 * and BLOB columns turned into strings and in-memory streams (readRow).
 */
package elvirio.starshine.common.dao;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.hibernate.Session;
import org.hibernate.query.Query;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Repository;

import elvirio.starshine.common.util.FileUtil;
import elvirio.starshine.common.util.StringUtil;
import elvirio.starshine.common.util.UUIDUtil;

/**
 * 基础Dao，SQL走jdbcTemplate，HQL与实体走Hibernate
 */
@Repository
public class BaseDao {

	@Resource
	private SessionFactory sessionFactory;

	@Resource
	private JdbcTemplate jdbcTemplate;

	/**
	 * 查询列表，每行按给定字段名取字符串值
	 * @param sql
	 * @param fields 字段别名
	 * @param args 依次对应SQL中?的参数
	 * @return 返回Map集合
	 */
	public List findListBySql(String sql, String[] fields, Object... args) {
		// Start 0 with limit Integer.MAX_VALUE keeps every row, and because fields is non-null
		// each row is a LinkedHashMap of string values in the order of fields.
		return (List) findPage(sql, fields, null, null, 0, Integer.MAX_VALUE, args).get("data");
	}

	/**
	 * 查询一行数据
	 * @param sql
	 * @param fields 字段别名
	 * @param args 依次对应SQL中?的参数
	 * @return 返回Map，无数据时返回null
	 */
	public Map findMapBySql(String sql, String[] fields, Object... args) {
		List list = findListBySql(sql, fields, args);
		return list.isEmpty() ? null : (Map) list.get(0);
	}

	/**
	 * 查询整数
	 * @param sql
	 * @return
	 */
	public int findIntBySql(String sql) {
		return jdbcTemplate.queryForObject(sql, Integer.class);
	}

	/**
	 * 查询列表，键为数据库返回的列名，大字段转为字符串和输入流
	 * @param sql
	 * @param clobFields CLOB字段
	 * @param blobFields BLOB字段
	 * @param args 依次对应SQL中?的参数
	 * @return 返回Map集合
	 */
	public List findBySql(String sql, String[] clobFields, String[] blobFields, Object... args) {
		// Rows are keyed by the label the driver reports, so key case follows the database, while
		// CLOB and BLOB names are matched ignoring case.
		return (List) findPageBySql(sql, clobFields, blobFields, 0, Integer.MAX_VALUE, args).get("data");
	}

	/**
	 * 分页查询，大字段转为字符串和输入流
	 * @param sql
	 * @param clobFields CLOB字段
	 * @param blobFields BLOB字段
	 * @param start 开始行（从0开始）
	 * @param limit 每页数据显示条数
	 * @param args 依次对应SQL中?的参数
	 * @return data为当前页数据，count为总条数
	 */
	public Map findPageBySql(String sql, String[] clobFields, String[] blobFields, int start, int limit, Object... args) {
		return findPage(sql, null, clobFields, blobFields, start, limit, args);
	}

	/**
	 * 分页查询，每行按给定字段名取字符串值
	 * @param sql
	 * @param start 开始行（从0开始）
	 * @param limit 每页数据显示条数
	 * @param count 是否查询总条数
	 * @param fields 字段别名
	 * @return 返回分页数据
	 */
	public Page findPageBySql(String sql, int start, int limit, boolean count, String[] fields) {
		// No bind parameters are passed, so the SQL must not contain ?. findPage always counts;
		// the flag only decides whether the count is copied, otherwise totalCount stays 0.
		Map map = findPage(sql, fields, null, null, start, limit, new Object[0]);
		Page page = new Page();
		page.setResult((List) map.get("data"));
		if (count) {
			page.setTotalCount((Integer) map.get("count"));
		}
		return page;
	}

	/**
	 * HQL分页查询
	 * @param hql
	 * @param start 开始行（从0开始）
	 * @param limit 每页数据显示条数
	 * @param count 是否查询总条数
	 * @param args 依次对应HQL中?1、?2…的参数
	 * @return 返回分页数据
	 */
	public Page findPageByHql(String hql, int start, int limit, boolean count, Object... args) {
		Session session = sessionFactory.openSession();
		try {
			Query query = session.createQuery(hql);
			for (int i = 0; i < args.length; i++) {
				query.setParameter(i + 1, args[i]);
			}
			// All matching rows are loaded and paged in memory. Example: with 5 rows, start 3 and
			// limit 10, from is 3 and the length is min(10, 2) = 2, giving rows 3 and 4; start 7
			// gives from 5 and an empty page.
			List list = query.list();
			int from = Math.min(start, list.size());
			Page page = new Page();
			page.setResult(new ArrayList(list.subList(from, from + Math.min(limit, list.size() - from))));
			if (count) {
				page.setTotalCount(list.size());
			}
			return page;
		} finally {
			session.close();
		}
	}

	/**
	 * 执行增删改
	 * @param sql
	 * @param args 依次对应SQL中?的参数
	 */
	public void executeUpdateBySql(String sql, Object... args) {
		jdbcTemplate.update(sql, args);
	}

	/**
	 * 执行带二进制字段的增改，第i个?对应第i个值，文件流存为二进制
	 * @param sql
	 * @param values 文件流或字段值
	 */
	public void saveOrUpdateBlobBySql(String sql, final Object[] values) {
		try {
			jdbcTemplate.update(sql, new PreparedStatementSetter() {
				public void setValues(PreparedStatement ps) throws SQLException {
					for (int i = 0; i < values.length; i++) {
						// Streams are bound as binary and everything else with setObject; index i
						// + 1 matches the i-th ? in the SQL.
						if (values[i] instanceof InputStream) {
							ps.setBinaryStream(i + 1, (InputStream) values[i]);
						} else {
							ps.setObject(i + 1, values[i]);
						}
					}
				}
			});
		} finally {
			// Every stream in values is closed here whether or not the update succeeded, so
			// callers hand their streams over.
			for (int i = 0; i < values.length; i++) {
				if (values[i] instanceof InputStream) {
					IOUtils.closeQuietly((InputStream) values[i]);
				}
			}
		}
	}

	/**
	 * 保存字典附件
	 * @param file 附件信息（fileName,fileSize,fileState,uiId,uiLabel,fileContent为文件路径）
	 * @param fileOrder 附件组ID
	 */
	public void saveDicFile(Map file, String fileOrder) {
		StringBuffer sql = new StringBuffer();
		sql.append("insert into fl_file_dic (fileid,fileorder,filename,filesize,filestate,uiid,uilabel,filecontent) ");
		sql.append("values (?,?,?,?,?,?,?,?)");
		try {
			// fileContent is a path that FileUtil.tempFile rejects when it lies outside the
			// configured temp directory; the whole file is read into memory for the last column.
			byte[] content = FileUtils.readFileToByteArray(FileUtil.tempFile(file.get("fileContent").toString()));
			jdbcTemplate.update(sql.toString(), UUIDUtil.getNextValue(), fileOrder, value(file, "fileName"),
					value(file, "fileSize"), value(file, "fileState"), value(file, "uiId"), value(file, "uiLabel"), content);
		} catch (Exception e) {
			// Any failure, such as a path outside the temp folder or an IO error, is rethrown
			// unchecked with the original as its cause, before anything is inserted.
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * 保存实体
	 * @param entity
	 */
	public void saveEntity(Object entity) {
		Session session = sessionFactory.openSession();
		try {
			Transaction tx = session.beginTransaction();
			session.save(entity);
			tx.commit();
		} finally {
			session.close();
		}
	}

	/**
	 * 逐行读取，只保留从start开始的limit行，并统计总行数
	 */
	private Map findPage(String sql, final String[] fields, final String[] clobFields, final String[] blobFields,
			final int start, final int limit, Object[] args) {
		return jdbcTemplate.query(sql, new ResultSetExtractor<Map>() {
			public Map extractData(ResultSet rs) throws SQLException {
				List data = new ArrayList();
				int count = 0;
				while (rs.next()) {
					// Rows before start and after limit are still iterated, so count is the full
					// total. Example: with 10 rows, start 2 and limit 3, rows 2, 3 and 4 are kept
					// and count is 10.
					if (count >= start && data.size() < limit) {
						data.add(fields != null ? readFields(rs, fields) : readRow(rs, clobFields, blobFields));
					}
					count++;
				}
				Map map = new HashMap();
				map.put("data", data);
				map.put("count", count);
				return map;
			}
		}, args);
	}

	private Map readFields(ResultSet rs, String[] fields) throws SQLException {
		Map row = new LinkedHashMap();
		for (int i = 0; i < fields.length; i++) {
			// Each name in fields must be a column label in the select list, or getString throws.
			row.put(fields[i], rs.getString(fields[i]));
		}
		return row;
	}

	private Map readRow(ResultSet rs, String[] clobFields, String[] blobFields) throws SQLException {
		Map row = new LinkedHashMap();
		ResultSetMetaData meta = rs.getMetaData();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			String label = meta.getColumnLabel(i);
			if (contains(clobFields, label)) {
				row.put(label, rs.getString(i));
			} else if (contains(blobFields, label)) {
				byte[] bytes = rs.getBytes(i);
				// A null BLOB stays null; otherwise the bytes are copied into memory, so the
				// stream outlives the ResultSet.
				row.put(label, bytes == null ? null : new ByteArrayInputStream(bytes));
			} else {
				row.put(label, rs.getObject(i));
			}
		}
		return row;
	}

	private static boolean contains(String[] names, String label) {
		// A null array counts as empty, and matching ignores case, so "photo" matches a column
		// labelled PHOTO.
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].equalsIgnoreCase(label)) {
				return true;
			}
		}
		return false;
	}

	private static String value(Map map, String key) {
		// Missing keys and null values become empty strings; other values are stored through their
		// toString.
		return StringUtil.nullToObject(map.get(key), "").toString();
	}
}

/*
 * Loads config.properties from the classpath once into a lazily created singleton and serves its
 * values by key. It also looks up an application id in the database by the configured
 * applicationName and a given organisation id.
 */
package elvirio.starshine.common.util;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

/**
 * 配置文件相关静态方法
 */
public class ConfigUtil {

	private static volatile ConfigUtil instance = null;
	private PropertiesUtil properties = null;

	/**
	 * 得到实例
	 * 
	 * @return
	 */
	private static ConfigUtil getInstance() {
		// Double-checked locking on a volatile field creates a single instance even when first
		// calls run concurrently. If loading throws, instance stays null and the next call tries
		// again.
		if (instance == null) {
			synchronized (ConfigUtil.class) {
				if (instance == null) {
					ConfigUtil.instance = new ConfigUtil();
				}
			}
		}
		return ConfigUtil.instance;
	}

	/**
	 * 构造函数
	 */
	private ConfigUtil() {
		InputStream is = null;
		try {
			is = this.getClass().getClassLoader().getResourceAsStream("config.properties");
			PropertiesUtil properties = new PropertiesUtil(is);
			this.properties = properties;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			try {
				if (is != null) {
					is.close();
					is = null;
				}
			} catch (Exception e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		}
	}

	/**
	 * 获得配置文件值
	 * 
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static String getPropertyValue(String key) throws Exception {
		ConfigUtil config = ConfigUtil.getInstance();
		return config.properties.getProperty(key);
	}

	/**
	 * 获得applicationId
	 * 
	 * @param session
	 * @param idOrg
	 * @return
	 * @throws Exception
	 */
	public static String getApplicationId(Session session, String idOrg) throws Exception {
		try {
			String applicationName = getPropertyValue("applicationName").trim();
			StringBuffer hql = new StringBuffer();
			hql.append(
					"select new map(app.idApplication as idApplication) from Application as app ");
			hql.append("where app.applicationName=:applicationName and app.org.idOrg=:idOrg");
			List<Map> list = session.createQuery(hql.toString())
					.setParameter("applicationName", applicationName)
					.setParameter("idOrg", idOrg).list();
			// Only the first matching row's idApplication is returned. When no row matches, the
			// method falls through and returns an empty string.
			if (list.size() > 0) {
				Map map = list.get(0);
				return map.get("idApplication").toString();
			}
		} catch (Exception e) {
			// Query and configuration errors are wrapped unchecked, so callers see a
			// RuntimeException.
			throw new RuntimeException(e.getMessage(), e);
		}
		return "";
	}
}

/*
 * Flattens several objects into one LazyDynaBean whose property names are
 * "SimpleClassName.fieldName". Reflection supplies the names and types, and bean getters supply
 * the values.
 */
package elvirio.starshine.common.util;

import java.lang.reflect.Field;

import org.apache.commons.beanutils.LazyDynaBean;
import org.apache.commons.beanutils.MutableDynaClass;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * 自定义Bean静态方法
 */
public final class DynaBeanUtil {

	/**
	 * 构造函数
	 */
	private DynaBeanUtil() {
	}

	/**
	 * 动态创建
	 * 
	 * @param obj
	 * @return
	 */
	public static LazyDynaBean getDynaBean(Object[] obj) {
		LazyDynaBean bean = new LazyDynaBean();
		MutableDynaClass dc = null;
		Class<?> clazz = null;
		Field[] field = null;
		String clazzName = "";
		String columnName = "";
		Object value = "";
		try {
			// A User object with field name and getter getName gives property "User.name".
			// getDeclaredFields reads only fields declared on the object's own class, not
			// inherited ones.
			for (int i = 0; i < obj.length; i++) {
				clazz = obj[i].getClass();
				clazzName = clazz.getSimpleName();
				field = clazz.getDeclaredFields();
				for (int j = 0; j < field.length; j++) {
					columnName = field[j].getName();
					// 只取有getter（boolean为isXxx）的字段，静态常量等跳过
					if (!PropertyUtils.isReadable(obj[i], columnName)) {
						continue;
					}
					dc = (MutableDynaClass) bean.getDynaClass();
					dc.add(clazzName + "." + columnName, field[j].getType());
					value = PropertyUtils.getProperty(obj[i], columnName);
					bean.set(clazzName + "." + columnName, value);
				}
			}
		} catch (Exception e) {
			// A null array, a null element or a failing getter all surface as RuntimeException.
			throw new RuntimeException(e.getMessage(), e);
		}
		return bean;
	}
}

package elvirio.starshine.common.util;

import java.lang.reflect.Field;

import org.apache.commons.beanutils.LazyDynaBean;
import org.apache.commons.beanutils.MutableDynaClass;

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
			for (int i = 0; i < obj.length; i++) {
				clazz = obj[i].getClass();
				clazzName = clazz.getSimpleName();
				field = clazz.getDeclaredFields();
				for (int j = 0; j < field.length; j++) {
					columnName = field[j].getName();
					dc = (MutableDynaClass) bean.getDynaClass();
					dc.add(clazzName + "." + columnName, field[j].getType());
					value = clazz
							.getMethod(
									"get" + String.valueOf(columnName.charAt(0)).toUpperCase()
											+ columnName.substring(1, columnName.length()))
							.invoke(obj[i]);
					bean.set(clazzName + "." + columnName, value);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		return bean;
	}
}

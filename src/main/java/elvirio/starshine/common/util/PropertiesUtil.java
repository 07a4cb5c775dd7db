package elvirio.starshine.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取配置文件
 */
public class PropertiesUtil {

	private Properties properties = new Properties();

	/**
	 * 构造函数
	 * 
	 * @param is
	 * @throws IOException
	 */
	public PropertiesUtil(InputStream is) throws IOException {
		properties.load(is);
	}

	/**
	 * 获得配置值
	 * 
	 * @param key
	 * @return
	 */
	public String getProperty(String key) {
		return properties.getProperty(key);
	}
}

/*
 * Serves as the base class for integration tests and boots the application as a servlet container
 * would. A root context from applicationContext.xml is loaded by ContextLoaderListener, then a
 * DispatcherServlet child context from spring-mvc.xml on the same mock servlet context. The
 * context, MockMvc and JdbcTemplate are static, so all test classes in one JVM share one
 * application and database. Subclasses seed data with sql and call controllers with json.
 */
package elvirio.starshine.common;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.io.File;

import javax.servlet.ServletContextEvent;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * 按web.xml的方式启动应用：根上下文由ContextLoaderListener加载，控制器由DispatcherServlet加载，
 * web根目录为target/webroot
 */
public abstract class WebTestSupport {

	protected static MockServletContext servletContext;
	protected static WebApplicationContext context;
	protected static MockMvc mockMvc;
	protected static JdbcTemplate jdbc;

	@BeforeClass
	public static void startApplication() throws Exception {
		// Later test classes reuse the running application instead of starting another.
		if (context != null) {
			return;
		}
		new File("target/webroot").mkdirs();
		servletContext = new MockServletContext("target/webroot", new FileSystemResourceLoader());
		servletContext.addInitParameter("contextConfigLocation", "classpath:applicationContext.xml");
		// The root context must exist before the servlet is initialised, because the
		// DispatcherServlet finds it in the servlet context and uses it as its parent.
		new ContextLoaderListener().contextInitialized(new ServletContextEvent(servletContext));
		DispatcherServlet servlet = new DispatcherServlet();
		MockServletConfig config = new MockServletConfig(servletContext, "dispatcher");
		config.addInitParameter("contextConfigLocation", "classpath:spring-mvc.xml");
		servlet.init(config);
		context = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
		// MockMvc uses the servlet's context so requests reach the controllers from
		// spring-mvc.xml.
		mockMvc = MockMvcBuilders.webAppContextSetup(servlet.getWebApplicationContext()).build();
		jdbc = context.getBean(JdbcTemplate.class);
	}

	/**
	 * 执行SQL语句
	 */
	protected static void sql(String... statements) {
		for (String statement : statements) {
			jdbc.execute(statement);
		}
	}

	/**
	 * GET请求并解析返回的JSON，params为参数名和值
	 */
	protected static JSONObject json(String url, String... params) throws Exception {
		MockHttpServletRequestBuilder request = get(url);
		// params alternate between name and value, so json(url, "filter", "x") sends filter=x; an
		// odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return JSONObject.fromObject(mockMvc.perform(request).andReturn().getResponse().getContentAsString());
	}
}

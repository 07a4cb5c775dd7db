/*
 * Finds the scheduled temp-folder cleanup in the running application, checks its cron expression
 * and declaring class, and runs it once by hand to see the folder emptied.
 */
package elvirio.starshine.common.controller;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Test;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.scheduling.support.ScheduledMethodRunnable;

import elvirio.starshine.common.WebTestSupport;
import elvirio.starshine.common.util.ConfigUtil;

public class DeleteTempDirectoryTest extends WebTestSupport {

	@Test
	public void scheduledTaskEmptiesTheTempFolder() throws Exception {
		File temp = new File(ConfigUtil.getPropertyValue("tempDirectory"));
		new File(temp, "sub").mkdirs();
		new File(temp, "sub/file.txt").createNewFile();
		// Takes the first registered scheduled task, so this cleanup must be the one the holder
		// lists first.
		ScheduledTask task = context.getBean(ScheduledTaskHolder.class).getScheduledTasks().iterator().next();
		ScheduledMethodRunnable runnable = (ScheduledMethodRunnable) task.getTask().getRunnable();
		// Spring cron fields start with seconds, so this fires at 02:00:00 every day.
		assertEquals("0 0 2 * * ?", ((CronTask) task.getTask()).getExpression());
		runnable.run();
		Method method = runnable.getMethod();
		assertEquals(DeleteTempDirectory.class, method.getDeclaringClass());
		assertEquals(0, temp.list().length);
	}
}

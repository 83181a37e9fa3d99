/*
 * Confirms the shared app is running, with its task-poller and JobScheduler threads alive and a
 * file: base URL. It then stops the app and checks the statistics and shutdown messages logged to
 * "app". The poller thread gets up to five seconds to end.
 */
package app.backup;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** The app starts in Jetty and stops; runs last because it stops the shared server. */
@Order(Integer.MAX_VALUE)
class StartStopTest {

	/**
	 * True if any live thread has exactly this name.
	 */
	private static boolean threadAlive(String name) {
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.isAlive() && name.equals(t.getName()));
	}

	@Test
	void startsWithSchedulerAndTaskStoreAndStopsThem() throws Exception {
		CrawlerContext context = TestApp.context();
		assertTrue(AppContextListener.enabled);
		assertTrue(context instanceof ComponentInitializer);
		assertNotNull(context.getTaskStore().getRegistry(), "task store started");
		assertTrue(threadAlive("task-poller"));
		assertTrue(threadAlive("JobScheduler"));
		assertTrue(context.getRegistry().getBaseUrl().startsWith("file:"));

		StringWriter log = new StringWriter();
		Logger.getLogger("app").addAppender(new WriterAppender(new SimpleLayout(), log));
		TestApp.stop();

		// (?s) lets .* span line breaks in the multi-line log text.
		assertTrue(log.toString().matches("(?s).*Statistic: \\d+ unfinished crawl logs.*"), log.toString());
		assertTrue(log.toString().contains("Statistic collector stopped."), log.toString());
		assertTrue(log.toString().contains("Shutting down system finished."), log.toString());
		// Polls every 100 ms, at most 50 times, since the poller may still be running when stop
		// returns.
		for (int i = 0; i < 50 && threadAlive("task-poller"); i++) {
			Thread.sleep(100);
		}
		assertFalse(threadAlive("task-poller"), "pending lane's poller stopped");
	}
}

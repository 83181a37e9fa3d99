/*
 * Exercises the task-queue API of the app started in embedded Jetty: tasks are created in a fresh
 * queue, counted, updated, read back as JSON text, removed and purged, each step checking the
 * state the earlier steps left.
 */
package app.backup;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The task-queue API of the running app's registry. */
class TaskQueueApiTest {

	@Test
	void createsUpdatesCountsAndRemovesTasks() {
		TaskQueueApi api = TestApp.context().getRegistry().getTaskQueueApi();
		// A queue name unique to this run keeps tasks left by earlier runs out of the counts.
		String queue = "q" + System.nanoTime();
		String url = "http://localhost/" + queue + "/a";

		Long first = api.create(1L, url, 2, queue, null);
		Long second = api.create(1L, url + "b", 1, queue, 5);
		assertNotEquals(first, second);
		assertEquals(2, api.count(1L, queue));
		// Creating the same URL again in the queue throws and adds no task.
		assertThrows(BackupNotFoundException.class, () -> api.create(1L, url, 1, queue, 1));
		assertEquals(2, api.count(1L, queue));

		assertTrue(api.update(1L, first, 3, queue, 7));
		String page = api.findMessage(1L, queue, 0, 1);
		assertTrue(page.contains("\"url\":\"" + url + "\"") && page.contains("\"depth\":3")
				&& page.contains("\"rank\":17") && page.contains("\"priority\":7"), page);
		assertFalse(page.contains(url + "b"), page);
		assertTrue(api.findMessage(1L, queue, 1, 5).contains(url + "b"));
		assertTrue(api.statistic(1L, queue));

		assertTrue(api.remove(1L, first));
		assertFalse(api.remove(1L, first));
		// After removal, both a second remove and an update of that id report false.
		assertFalse(api.update(1L, first, 1, queue, 1));
		assertEquals(1, api.count(1L, queue));
		// a removed URL may be created again
		assertNotNull(api.create(1L, url, 1, queue, 1));

		assertTrue(api.purgeQueue(1L, queue));
		assertEquals(0, api.count(1L, queue));
		assertFalse(api.statistic(1L, queue));
	}
}

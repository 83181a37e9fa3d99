package app.backup;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads WEB-INF/queue.xml (queue names and rates) into the task store's queues; without the file,
 * or without a DEFAULT entry, the default queue has no rate limit.
 */
public class QueueXmlLoader {
	private final CacheStore cacheStore;

	public QueueXmlLoader(CrawlerContext ctx, InputStream is) {
		cacheStore = ctx.getTaskStore().getPendingQueue().getStore();
		if (is != null) {
			try {
				NodeList queues = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getElementsByTagName("queue");
				for (int i = 0; i < queues.getLength(); i++) {
					Element queue = (Element) queues.item(i);
					cacheStore.addQueue(text(queue, "name"), text(queue, "rate"));
				}
			} catch (Exception e) {
				ErrorLogger.logError("Cannot read queue.xml", e);
			}
		}
		// Runs whether or not the file was read, so DEFAULT is added without a rate whenever
		// queue.xml did not define it.
		if (cacheStore.findItem(Priority.DEFAULT.name()) == null) {
			cacheStore.addQueue(Priority.DEFAULT.name(), null);
		}
	}

	private static String text(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		// A missing name or rate tag gives null. Found text is trimmed.
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}

	public CacheStore getCacheStore() {
		return cacheStore;
	}
}

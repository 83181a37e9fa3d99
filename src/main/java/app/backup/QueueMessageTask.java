/*
 * Handles a fetched queue message: it ignores url, header and status and rebuilds a CacheValue
 * from the body for the task store's registry.
 */
package app.backup;

import java.util.Map;

public class QueueMessageTask extends PageFetchTask {


    private static final long serialVersionUID = -5450787073734475368L;

	public QueueMessageTask(String uniqueKey, FetchRequest request, byte[] body) {
		super(uniqueKey, request, body);
	}


	@Override
	protected void process(String url, Map<String, String> header, byte[] body, String statusMessage) {

		CrawlerContext context = ServiceRegistry.getInstance().getCrawlerContext();
		// Throws ClassCastException if the body does not deserialize to a CacheValue.
		CacheValue message = (CacheValue)BitSetSerializer.deserialize(body);

		context.getTaskStore().getRegistry().dispatchEvent(message);
	}




}

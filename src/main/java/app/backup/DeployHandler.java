package app.backup;

import java.util.HashMap;
import java.util.Map;

/**
 * Queues and runs the continuation of a deploy that ran out of time: the crawl data walk of a site
 * (from an offset) or the re-run of the pending deploy rows.
 */
public class DeployHandler extends CommandHandler {

	private CrawlerContext context;

	public DeployHandler(CrawlerContext context) {
		this.context = context;
	}

	/**
	 * Sends a DEPOLY message; crawlData true goes on with deployCrawlData, false with
	 * deployPendingRecords.
	 */
	public void enqueue(int offset, Long siteId, String dataLogId, boolean crawlData) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("offset", String.valueOf(offset));
		if (siteId != null) {
			params.put("siteId", siteId.toString());
		}
		if (dataLogId != null) {
			params.put("dataLogId", dataLogId);
		}
		params.put("crawlData", String.valueOf(crawlData));
		// The params are all strings, so handle parses offset and crawlData back. An absent siteId
		// or dataLogId key reads back as null.
		getTaskQueue().add(TaskMessage.builder().action(ActionType.DEPOLY).queue(Priority.DEFAULT.name()).params(params).build());
	}

	@Override
	public void handle(CacheValue v) {
		Map<String, String> params = ((TaskMessage) v).getParams();
		// enqueue always writes offset. A message without it fails here with
		// NumberFormatException.
		int offset = Integer.parseInt(params.get("offset"));
		CrawlDeployApi deployer = new CrawlDeployer(context);
		if (Boolean.parseBoolean(params.get("crawlData"))) {
			String siteId = params.get("siteId");
			// A resumed walk always passes null as the third argument.
			deployer.deployCrawlData(offset, siteId == null ? null : Long.valueOf(siteId), null, params.get("dataLogId"));
		} else {
			deployer.deployPendingRecords(offset);
		}
	}

	@Override
	protected TaskQueue getTaskQueue() {
		return context.getTaskStore().getTaskQueue();
	}
}

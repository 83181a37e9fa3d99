package app.backup;

import java.util.ArrayList;
import java.util.List;

import com.soso.crawler.model.Crawler_DeployTable;

/**
 * The deploy targets configured per site.
 */
public class DeployConfigService {

	private CrawlerContext context;

	public DeployConfigService(CrawlerContext context) {
		this.context = context;
	}

	/** The active targets of a site and when; null matches any. */
	public List<DeployTarget> listDeployTargets(Long siteId, String when) {
		List<DeployTarget> targets = new ArrayList<DeployTarget>();
		// Only ACTIVE tables become targets; a null siteId or when matches all.
		for (Crawler_DeployTable table : listDeployTablesByStatus(siteId, DeployStatus.ACTIVE.name(), when)) {
			targets.add(toDeployTarget(table));
		}
		return targets;
	}

	public Crawler_DeployTable findDeployTable(Long deployId) {
		return context.getConfigSource().findById(Crawler_DeployTable.class, deployId);
	}

	public DeployTarget toDeployTarget(Crawler_DeployTable table) {
		// A null table maps to null, not to an empty target.
		return table == null ? null : new DeployTarget(table);
	}

	/** Deploy tables with the status, of a site and when when given, in id order. */
	@SuppressWarnings("unchecked")
	public List<Crawler_DeployTable> listDeployTablesByStatus(Long siteId, String status, String when) {
		List<Object> params = new ArrayList<Object>();
		StringBuilder q = new StringBuilder("select from ").append(Crawler_DeployTable.class.getName())
				.append(" where status == :status");
		// Params are added in the order their placeholders appear, since query binds them by
		// position.
		params.add(status);
		if (siteId != null) {
			q.append(" && siteId == :siteId");
			params.add(siteId);
		}
		if (when != null) {
			q.append(" && whenKey == :whenKey");
			params.add(when);
		}
		// Id order keeps the target list stable from call to call.
		q.append(" order by id ascending");
		return context.getConfigSource().query(q.toString(), params.toArray());
	}
}

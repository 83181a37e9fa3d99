/*
 * Stores per-site alert thresholds and checks crawl figures against them, sending a notice when
 * any threshold is crossed. Thresholds are persisted through the config source and read through a
 * per-site cache keyed by the site id string. saveAlert evicts that entry after each write so the
 * next read reloads it. checkAlertThresholds joins one line per crossed threshold, then mails the
 * report to the configured notice or logs it as a warning.
 */
package app.backup;

import com.soso.crawler.model.Crawler_CrawlAlertTable;
import com.soso.crawler.model.Crawler_SiteTable;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrawlAlertServiceImpl implements
		CrawlAlertApi {

	private CrawlerContext services;

	public CrawlAlertServiceImpl(CrawlerContext services) {
		this.services = services;
	}

	@Override
	public Crawler_CrawlAlertTable findAlertBySiteId(Long siteId) {
		String condition = "select from " + Crawler_CrawlAlertTable.class.getName() + " where siteId==" + siteId;
		// Only the first matching row (range 0 to 1) is read.
		List<?> result = services.getConfigSource().queryRange(condition, 0, 1);
		if (result != null && !result.isEmpty()) {
			return (Crawler_CrawlAlertTable) result.get(0);
		}
		return null;
	}

	@Override
	public Long saveAlert(Long id, Long siteId, Integer urlQueueOut, Integer dataCount, Integer urlException,
			Integer rulesError, Long emailNoticeId) {
		ConfigSource config = services.getConfigSource();
		Crawler_CrawlAlertTable alert = null;
		// Lookup order is by id, then by site id, then a new row. Saving without an id therefore
		// updates the site's existing alert instead of adding a second one.
		if (id != null) {
			alert = config.findById(Crawler_CrawlAlertTable.class, id);
		}
		if (alert == null) {
			alert = findAlertBySiteId(siteId);
		}

		if (alert == null) {
			alert = new Crawler_CrawlAlertTable();
		}
		alert.setCreateDate(new Date());
		alert.setSiteId(siteId);
		alert.setUrlQueueOut(urlQueueOut);
		alert.setDataCount(dataCount);
		alert.setRulesError(rulesError);
		alert.setUrlException(urlException);
		alert.setEmailNoticeId(emailNoticeId);
		if (alert.getId() == null) {
			config.save(alert);
		} else {
			config.update(alert);
		}
		// Evicting after the write makes the next getAlertInfo reload the new thresholds instead
		// of serving stale ones.
		services.getLoginState().getAlertCache().evict(siteId.toString());
		return alert.getId();
	}

	public AlertInfo getAlertInfo(Long siteId) {
		AlertInfo info = services.getLoginState().getAlertCache().get(siteId.toString());
		// A site with no alert row is never cached, so each call for it queries again and returns
		// null.
		if (info == null) {
			Crawler_CrawlAlertTable alert = findAlertBySiteId(siteId);
			if (alert != null) {
				info = toAlertInfo(alert);
				services.getLoginState().getAlertCache().put(siteId.toString(), info);
			}
		}
		return info;
	}

	public AlertInfo toAlertInfo(Crawler_CrawlAlertTable alert) {
		AlertInfo info = new AlertInfo();
		info.setDataCount(alert.getDataCount());
		info.setEmailNoticeId(alert.getEmailNoticeId());
		info.setRulesError(alert.getRulesError());
		info.setUrlException(alert.getUrlException());
		info.setUrlQueueOut(alert.getUrlQueueOut());
		return info;
	}

	@Override
	public void checkAlertThresholds(Long siteId, Integer urlQueueOut, Integer dataCount, Integer urlException,
			Integer rulesError) {
		String msg = "";
		AlertInfo info = getAlertInfo(siteId);
		if (info == null) {
			return;
		}
		// Queue-out and data counts alert when they fall below their threshold, while url
		// exceptions and rule errors alert when they rise above it. A null threshold disables that
		// check. For example, a dataCount threshold of 100 and a dataCount of 80 add a line.
		if (info.getUrlQueueOut() != null && urlQueueOut < info.getUrlQueueOut()) {
			msg += "\r\n";
			msg += Messages.getMessage("crawl.alert.urlQueueOut", urlQueueOut, info.getUrlQueueOut());
		}
		if (info.getDataCount() != null && dataCount < info.getDataCount()) {
			msg += "\r\n";
			msg += Messages.getMessage("crawl.alert.dataCount", dataCount, info.getDataCount());
		}
		if (info.getUrlException() != null && urlException > info.getUrlException()) {
			msg += "\r\n";
			msg += Messages.getMessage("crawl.alert.urlException", urlException, info.getUrlException());
		}
		if (info.getRulesError() != null && rulesError > info.getRulesError()) {
			msg += "\r\n";
			msg += Messages.getMessage("crawl.alert.rulesError", rulesError, info.getRulesError());
		}

		// Each crossed check adds a CRLF-prefixed line, so an empty message means no threshold was
		// crossed.
		if (!"".equals(msg)) {
			Crawler_SiteTable site = services.getSiteService().findById(siteId);
			String subject = Messages.getMessage("crawl.alert.title", site.getName());

			SiteConfig configuration = services.getLimiter().findNotice(info.getEmailNoticeId());
			if (configuration != null) {
				// Addresses are split on semicolons. A non-empty template receives the report
				// through ERROR_REPORT.
				String[] to = configuration.getEmails().split(";");
				String template = configuration.getTemplate();

				Map<String, String> vars = new HashMap<String, String>();
				vars.put("ERROR_REPORT", msg);
				if (template != null && !"".equals(template)) {
					msg = TemplateUtil.fillTemplate(vars, template);
				}
				services.getLimiter().sendNotice(msg, subject, null, null, to, null);
			} else {
				AppLogger.warn(msg);
			}
		}
	}
}

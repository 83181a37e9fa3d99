/*
 * Manages URL-check records in the crawler's config source and caches a settings copy of each
 * record in the login state, keyed by the record id as a string. Update and delete evict that key,
 * so the next getUrlCheckSettings call rebuilds the copy from storage. checkResponse and
 * checkCrawledPage use those settings to judge a fetched page. checkResponse signals an error by
 * throwing UrlCheckException, while checkCrawledPage returns a flag and a text report.
 */
package app.backup;

import com.soso.crawler.bean.RuleEntry;
import com.soso.crawler.model.Crawler_UrlCheckTable;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public final class UrlCheckServiceImpl  implements  UrlCheckService
{
    private  CrawlerContext context=null;


    public UrlCheckServiceImpl(CrawlerContext context)
    {
        this.context=context;
    }

    @Override
    public  boolean isUrlCheckDuplicate(Long siteId , Long id , String name)
    {
        boolean duplicate = false;
        String jdoql = "select from " + Crawler_UrlCheckTable.class.getName() + " where siteId==" + siteId;
        List list = context.getConfigSource().query(jdoql);
        if (list != null && !list.isEmpty())
        {
            for (java.util.Iterator iter = list.iterator(); iter.hasNext(); )
            {
                Crawler_UrlCheckTable urlCheck = (Crawler_UrlCheckTable) iter.next();
                if (!StringUtils.equals(name, urlCheck.getName()))
                {
                    continue;
                }
                if (id == null)
                {
                    duplicate = true;
                    break;
                }
                if (!urlCheck.getId().equals(id))
                {
                    duplicate = true;
                    break;
                }
            }
        }
        return duplicate;
    }
    @Override
    public Long addUrlCheck(Crawler_UrlCheckTable urlCheck)
    {
        urlCheck.setCreateDate(new Date());
        urlCheck.setUpdateDate(urlCheck.getCreateDate());
        if(urlCheck.getDefinitionErrorCount()==null)
        {
            urlCheck.setDefinitionErrorCount(0);
        }
        if (urlCheck.getErrorTimesAllowed()==null)
        {
            urlCheck.setErrorTimesAllowed(0);
        }
        context.getConfigSource().save(urlCheck);
        return urlCheck.getId();
    }

    @Override
    public Long updateUrlCheck(Crawler_UrlCheckTable urlCheck)
    {
        urlCheck.setUpdateDate(new Date());
        // 持久化逻辑对象
        Crawler_UrlCheckTable updated = (Crawler_UrlCheckTable) context.getConfigSource().update(urlCheck);
        // 从缓存中移除
        context.getLoginState().getUrlCheckCache().remove(updated.getId().toString());
        // Refreshes the owning site after the change.
        context.getSiteService().refreshSite(updated.getSiteId());
        return updated.getId();
    }
    @Override
    public List<Crawler_UrlCheckTable> listUrlChecks(Long siteId)
    {
        String sql="select from "+Crawler_UrlCheckTable.class.getName()+" where siteId=="+siteId;
        return context.getConfigSource().query(sql);
    }
    @Override
    public Crawler_UrlCheckTable getUrlCheck(Long objectId)
    {
        // Never returns null: a missing record raises BackupNotFoundException instead.
        Crawler_UrlCheckTable urlCheck = context.getConfigSource()
                .findById(Crawler_UrlCheckTable.class, objectId);
        if (urlCheck == null)
            throw new app.backup.BackupNotFoundException("UrlCheckTable Object with id \""
                    + objectId + "\" not found ! ");
        return urlCheck;
    }
    @Override
    public boolean deleteUrlCheck(Long objectId)
    {
        // Returns true whatever the delete did. The cache key uses the same toString form that
        // getUrlCheckSettings stores under.
        context.getConfigSource().deleteObjectById(Crawler_UrlCheckTable.class,objectId);
        context.getLoginState().getUrlCheckCache().remove(objectId.toString());
        return true;
    }
    @Override
    public UrlCheckSettings getUrlCheckSettings(Long urlCheckId)
    {
        UrlCheckSettings setting = null;
        // A cache hit skips storage entirely, so the cached copy is current only because update
        // and delete evict it.
        if (context.getLoginState().getUrlCheckCache().containsKey(urlCheckId.toString()))
        {
            setting = context.getLoginState().getUrlCheckCache().get(
                    urlCheckId.toString());
        }
        else
        {
            Crawler_UrlCheckTable urlCheck = getUrlCheck(urlCheckId);
            setting = null;
            if (urlCheck != null)
            {
                // The settings object is a field-by-field copy of the record, so later changes to
                // the record do not reach an already cached copy.
                setting = new UrlCheckSettings();
                setting.setId(urlCheck.getId());
                setting.setChangeUrlStatus(urlCheck.getChangeUrlStatus());
                setting.setDefinitionErrorCount(urlCheck.getDefinitionErrorCount());
                setting.setDefinitionErrorResponseCode(urlCheck.getDefinitionErrorResponseCode());
                setting.setDefinitionErrorRules(urlCheck.getDefinitionErrorRules());
                setting.setDeployId(urlCheck.getDeployId());
                setting.setErrorTimesAllowed(urlCheck.getErrorTimesAllowed());
                setting.setIsChangeUrlStatus(urlCheck.getIsChangeUrlStatus());
                setting.setIsDeploy(urlCheck.getIsDeploy());
                setting.setIsSave(urlCheck.getIsSave());
                setting.setIsTriggerException(urlCheck.getIsTriggerException());
                setting.setName(urlCheck.getName());
                setting.setRulesVerId(urlCheck.getRulesVerId());
                setting.setSiteId(urlCheck.getSiteId());
                setting.setSourceContain(urlCheck.getSourceContain());
                setting.setSourceContainIsRegex(urlCheck.getSourceContainIsRegex());
                setting.setSourceContainText(urlCheck.getSourceContainText());
                setting.setStatus(urlCheck.getStatus());
                setting.setType(urlCheck.getType());
                context.getLoginState().getUrlCheckCache().put(
                        urlCheck.getId().toString(), setting);
            }
        }
        return setting;
    }

    @Override
    public UrlCheckFinder queryUrlCheck(String name, Long siteId)
    {
        // With a null siteId no site is looked up, and a null site is passed to the finder.
        SiteEntity site = null;
        if (siteId != null)
            site = context.getSiteService().getSite(siteId);

        return context.getFinderFactory().getFinder(null).findUrlCheck(
                name, site);
    }
    @Override
    public void checkResponse(UrlCheckSettings setting,
                              PageResponse response)
    {
        // The codes are a comma-separated list, for example "404,,500". Blank pieces are skipped,
        // and a response of 500 then throws. Each piece must parse with Integer.parseInt, which
        // throws NumberFormatException on text such as " 500" or "abc".
        if (StringUtils.isNotBlank(setting.getDefinitionErrorResponseCode()))
        {
            String[] codes = setting.getDefinitionErrorResponseCode().split(
                    ",");
            for (String code : codes)
            {
                if (StringUtils.isBlank(code)) continue;
                int errorCode = Integer.parseInt(code);
                if (response.getResponseCode() == errorCode)
                {
                    throw new UrlCheckException("Response code ['" + response.getResponseCode() + "'] is errors.");
                }
            }
        }
        // isErrorIfContains picks the mode. When true, finding the text is the error. When false,
        // not finding it is the error.
        if (setting.isSourceContain())
        {
            if (setting.isErrorIfContains())
            { // 包含
                if (response.getContent().indexOf(setting.getSourceContainText()) != -1)
                {
                    throw new UrlCheckException("The web contains an text '" + setting.getSourceContainText() + "'.");
                }
            }
            else
            {
                if (response.getContent().indexOf(setting.getSourceContainText()) == -1)
                {
                    throw new UrlCheckException("The web not contains an text '" + setting.getSourceContainText() + "'.");
                }
            }
        }
    }

    /**
     * The count check wins over the rules: rules run only when the count check passes. With a
     * threshold of 5 and matchCount of 3, the page is an error. A threshold of 0 or null disables the
     * count check.
     */
    @Override
    public UrlCheckResult checkCrawledPage(UrlCheckSettings setting,
                                           List<List<RuleEntry>> ruleEntries, Long siteId, String path, int responseCode, int matchCount)
    {
        // The report always starts with the response code and the match total, and each further
        // line is joined with CRLF.
        boolean error = false;
        String report = "";
        try
        {
            report += "Response Code:" + responseCode;
            report += "\r\n" + Messages.getMessage("crawl.html.test.total", matchCount);
            // The comparison is strictly less-than: with a threshold of 5, a matchCount of exactly
            // 5 passes the count check and goes on to the rules.
            if (setting.getDefinitionErrorCount() != null && setting.getDefinitionErrorCount().intValue() > 0
                    && matchCount < setting.getDefinitionErrorCount().intValue())
            {
                error = true;
                report += "\r\n" + Messages.getMessage("crawl.urlcheck.error.count",
                        matchCount, setting.getDefinitionErrorCount());
            }
            else if (StringUtils.isNotBlank(setting.getDefinitionErrorRules()))
            { // 检查内容

                Map<String, Object> parameters = new HashMap<String, Object>();
                List<RuleEntry> dataList = null;
                // Only the first row of ruleEntries becomes rule parameters. A later entry with
                // the same name overwrites an earlier one.
                if ((ruleEntries != null) && !ruleEntries.isEmpty())
                {
                    dataList = ruleEntries.get(0);
                    for (RuleEntry entry : dataList)
                    {
                        parameters.put(entry.getName(), entry.getValue());
                    }
                }
                // A rule match marks the page as an error, so the rules describe failure
                // conditions and an empty parameter map is still evaluated.
                error = RuleMatcher.matches(setting.getDefinitionErrorRules(), parameters);
                if (error)
                {
                    report += "\r\n" + Messages.getMessage("crawl.urlcheck.error.rules");
                }
            }
        }catch (Exception e)
        {
            ErrorLogger.log(e);
            error = true;
            report += "\r\n" + "Exception:" + e.getMessage();
        }
        // A result is returned on every path; this method does not throw for a bad page.
        UrlCheckResult result = new UrlCheckResult();
        result.setError(error);
        result.setReport(report);
        return result;
    }
}

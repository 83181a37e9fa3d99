/*
 * Keeps the crawl log records: it creates and finds task rows, counts queued URLs per task,
 * decides when a task and its sub-tasks are done, and writes the final page counts. Work on one
 * task id is serialized by locking on an interned string of that id, and all counters, finish
 * dates, sub-task links and site ids live in the context's login state. The usual flow is that
 * obtainTaskId finds or creates a row and counts a queued URL on it, markUrlDequeued counts it
 * back down, and tryFinishTask or markFinished closes the row once the queue count reaches zero.
 * markFinished then pushes its totals to the site stats and the filter chain.
 */
package app.backup;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;
import com.soso.crawler.model.Crawler_CrawlDataLogTable;

import java.util.Date;
import java.util.List;

import javax.jdo.PersistenceManager;

public class CrawlLogManager implements CrawlLogApi
{
   /**
    * A weak interner returns one shared String instance for equal ids, so synchronizing on it
    * gives a per-id lock. The lock is held only while some thread references the instance. Task
    * ids and depend ids share this key space.
    */
   private Interner<String> keyInterner = Interners.newWeakInterner();

   private CrawlerContext context;
   public CrawlLogManager(CrawlerContext context)
   {
      this.context = context;
   }
   
   @Override
   public void markUrlQueued(Long taskId)
   {
      // Java monitors are reentrant, so this lock can also be taken from inside markFinished or
      // obtainTaskId on the same key.
      synchronized(keyInterner.intern(taskId.toString()))
      {
         context.getLoginState().getCounter().addCount(taskId, 1); 
      }
   }

   @Override
   public void markUrlDequeued(Long taskId)
   {
      synchronized(keyInterner.intern(taskId.toString()))
      {
         context.getLoginState().getCounter().addCount(taskId, -1);
      }
   }

   /**
    * Reads the queued-URL counter under the id lock. markFinished relies on this value to refuse
    * closing a task that still has URLs in flight.
    */
   private long getQueueCount(Long taskId)
   {
      Long counter = Long.valueOf(0);
      synchronized(keyInterner.intern(taskId.toString()))
      {
         counter = context.getLoginState().getCounter().getCount(taskId);
      }
      return counter;
   }
   
   @Override
   public Long obtainTaskId(Long dependId, Long siteId, String taskName, String queueName)
   {
      Long taskId = findOrCreateTask(dependId, siteId, taskName, queueName);
      // The lock stays on the first id's string even if the loop moves on to a different id.
      synchronized(keyInterner.intern(taskId.toString()))
      {
         // repeat until the looked-up task id no longer changes
         for(;;)
         {
            // The URL is counted before the row is looked up again. A concurrent markFinished on
            // this id then sees a count above zero and refuses to close it. If the row was closed
            // just before, the second lookup returns or creates another id, and the loop counts on
            // that one.
            context.getCrawlLogApi().markUrlQueued(taskId);
            Long newTaskId = findOrCreateTask(dependId, siteId, taskName, queueName);
            if (taskId.equals(newTaskId))
            {
               break;
            }
            taskId = newTaskId;           
         }
         return taskId;
      }
   }
      
   /**
    * A null id or a task with no linked children counts as finished. Each child is finished if the
    * finish-date cache has an entry for it or its log row says so. Checking stops at the first
    * unfinished child; for example, with children [5, 6] where 5 is cached and 6's row is
    * unfinished, the result is false.
    */
   @Override
   public boolean areSubTasksFinished(Long taskId)
   {
      if (taskId == null)
      {
         return true;
      }
      boolean allFinished = true;
      FinishDateCache finishDates = context.getLoginState().getFinishDates();
      List<Long> list = context.getLoginState().getSubTasks().findChildren(taskId);
      if (list != null && !list.isEmpty())
      {
         for(Long child : list)
         {
            Date finishDate = finishDates.get(String.valueOf(child));
            allFinished = allFinished && (finishDate != null || isLogFinished(child));
            if (!allFinished)
            {
               break;
            }
         }
         return allFinished;
      }
      return true;
   }
   
   /**
    * A log row that no longer exists is treated as finished, so a deleted child never blocks its
    * parent.
    */
   private boolean isLogFinished(Long taskId)
   {
      Crawler_CrawlDataLogTable logTable = this.getLogTable(taskId);
      if (logTable == null)
      {
         AppLogger.logWarn("CrawlDataLogTable object with id \"" + taskId + "\" removed.");
         return true;
      }
      else
      {
         return logTable.getIsFinished();   
      }
   }

   @Override
   public boolean tryFinishTask(Long taskId)
   {
      PageStore pageStore = context.getPageStore();
      String taskIdStr = String.valueOf(taskId);
      synchronized(keyInterner.intern(String.valueOf(taskId)))
      {
         Integer ins = pageStore.countPagesByTag(CacheType.IN.name(), taskIdStr);
         Integer outs = pageStore.countPagesByTag(CacheType.OUT.name(), taskIdStr);
         // The task closes only when its sub-tasks are done and the IN and OUT page counts match,
         // meaning every queued page has been processed.
         boolean allFinished = this.areSubTasksFinished(taskId) && 
               (((ins == null && outs == null) || ins.equals(outs)));
         if (allFinished)
         {
            this.finishTask(taskId);            
         }
      }      
      // False is returned on every path; whether the task closed shows only through finishTask's
      // effects.
      return false;            
   }
   
   @Override
   public boolean finishTask(Long taskId)
   {
      return this.markFinished(taskId, new Date());
   }
   
   /**
    * Returns false without writing anything while URLs are still queued for the task. Otherwise it
    * copies the current page-store counts into the row. A row that is already finished keeps its
    * stored finish date, and that date is used for the cache and stats below.
    */
   @Override
   public boolean markFinished(Long taskId, Date finishDate)
   {
      PageStore pageStore = context.getPageStore();
      String taskIdStr = String.valueOf(taskId);
      synchronized(keyInterner.intern(taskIdStr))
      {
         if (this.getQueueCount(taskId) > 0)
         {
            return false;
         }         
         Integer ins = pageStore.countPagesByTag(CacheType.IN.name(), taskIdStr);
         Integer outs = pageStore.countPagesByTag(CacheType.OUT.name(), taskIdStr);
         Integer datas = pageStore.countPagesByTag(CacheType.FD.name(), taskIdStr);
         Integer processSuccess = pageStore.countPagesByTag(CacheType.PS.name(), taskIdStr);
         Integer error = pageStore.countPagesByTag(CacheType.FE.name(), taskIdStr);
         Integer ruleError = pageStore.countPagesByTag(CacheType.ERRS.name(), taskIdStr);
         boolean isCrawl = false;
         Long siteId = null;
         ConfigSource configSource = context.getConfigSource();
         // The row is loaded and changed in its own transaction. The finally block rolls back
         // anything not committed and always closes the session.
         PersistenceSession psession = PersistenceFactory.getInstance().openSession(configSource.getFactoryId());
         PersistenceManager pm = psession.getManager();
         try
         {
            psession.begin();
            Crawler_CrawlDataLogTable table = pm.getObjectById(Crawler_CrawlDataLogTable.class, taskId);
            table.setUrlQueueIn(ins);
            table.setUrlQueueOut(outs);
            table.setDataCount(datas);
            table.setDeploySuccess(processSuccess);
            table.setUrlException(error);
            table.setRulesError(ruleError);            
            if (!table.getIsFinished())
            {
               table.setFinishDate(finishDate);
               table.setStatus(1);
               table.setIsFinished(true);
               if ("CRAWL".equals(table.getTaskName()))
               {
                  isCrawl = true;
               }
            }
            else
            {
               finishDate = table.getFinishDate();
            }
            siteId = table.getSiteId();
            pm.makePersistent(table);
            psession.commit();
         }
         catch (Exception e)
         {
            AppLogger.logError("finished(Long id(" + taskId + "), Date finishDate), Log:" + e.getMessage());
            // When the update fails, the error is logged and true is returned before the caches,
            // stats and sub-task links below are touched.
            return true;
         } 
         finally
         {
            if (psession.isActive())
            {
               psession.rollback();      
            }
            psession.close();
         }
         
         context.getLoginState().getFinishDates().put(taskIdStr, finishDate);
         context.getSiteStats().updateSiteStats(siteId, outs, datas, error, ruleError);
         // Only a CRAWL task that changed from unfinished to finished in this call is reported to
         // the filter chain.
         if (isCrawl)
         {      
            context.getFilterChain().recordFinish(siteId, finishDate, ins, outs, datas, error, ruleError);   
         }
         
         // Drops the task's sub-task links once it is closed.
         context.getLoginState().getSubTasks().remove(taskId);
      }     
      return true;
   }
   
   /**
    * Reads through the site index cache and fills it from the log row on a miss. When no row
    * exists, null is returned and nothing is cached, so every later call queries again.
    */
   @Override
   public Long getSiteId(Long logRecordId)
   {
      String key = logRecordId.toString();
      Long siteId = context.getLoginState().getSiteIndex().get(key);
      if (siteId == null)
      {
         Crawler_CrawlDataLogTable crawlLog = getLogTable(logRecordId);
         if (crawlLog != null)
         {
            siteId = crawlLog.getSiteId();
            context.getLoginState().getSiteIndex().put(key, siteId);
         }
      }
      return siteId;
   }
   
   @Override
   public Crawler_CrawlDataLogTable getLogTable(Long taskId)
   {
      return context.getConfigSource().findById(Crawler_CrawlDataLogTable.class, taskId);
   }
   
   @Override
   public Long createLogEntry(Long siteId, String taskName, String queueName)
   {
      return insertLogEntry(siteId, taskName, queueName, false, null);
   }
   
   @Override
   public Long createLogEntryWithState(Long siteId, String taskName, String queueName, boolean finished)
   {
      return insertLogEntry(siteId, taskName, queueName, finished, null);
   }
   
   /**
    * Builds and saves a new row. A row created as finished gets zero queue counts, status 1 and a
    * finish date equal to its create date. The rate is copied from the cache item named by the
    * queue, when one exists.
    */
   private Long insertLogEntry(Long siteId, String taskName, String queueName, boolean finished, Long dependId)
   {
      ConfigSource configSource = context.getConfigSource();
      Crawler_CrawlDataLogTable logTable = new Crawler_CrawlDataLogTable();
      logTable.setCreateDate(new Date());
      logTable.setSiteId(siteId);
      logTable.setQueueName(queueName);
      logTable.setTaskName(taskName);
      logTable.setStatus(0);
      logTable.setIsFinished(finished);
      if (finished)
      {
         logTable.setUrlQueueIn(0);
         logTable.setUrlQueueOut(0);
         logTable.setFinishDate(logTable.getCreateDate());
         logTable.setStatus(1);
      }

      CacheStore cacheStore = context.getCacheStore();

      CacheItem cacheItem = cacheStore.findItem(logTable.getQueueName());
      if (cacheItem != null)
      {
         logTable.setRate(cacheItem.getRate());
      }
      
      logTable.setDependId(dependId);
      
      configSource.save(logTable);
      // Sets the CDL page status to 1 after every insert, and also per site when a site id is
      // given.
      context.getPageStore().setPageStatus(1, CacheType.CDL.name());
      if (siteId != null)
      {
         context.getPageStore().setPageStatusWithNote(1, CacheType.CDL.name(), String.valueOf(siteId));
      }      
      // Links the new row under its depend id. areSubTasksFinished later reads this link to find
      // children.
      if (dependId != null)
      {
         context.getLoginState().getSubTasks().link(dependId, logTable.getId());         
      }
      return logTable.getId();
   }
   
   @Override
   public Long saveLogTable(Crawler_CrawlDataLogTable logTable)
   {
      ConfigSource configSource = context.getConfigSource();
      Long id = logTable.getId();
      // A row with an id is updated and time-stamped. A new row is forced to unfinished with
      // status 0, whatever the caller set.
      if (id != null)
      {
         logTable.setUpdateDate(new Date());
         logTable = (Crawler_CrawlDataLogTable)configSource.update(logTable);
      }
      else
      {
         logTable.setIsFinished(false);
         logTable.setStatus(0);
         logTable.setCreateDate(new Date());
         logTable.setUpdateDate(logTable.getCreateDate());
         configSource.save(logTable);
         context.getPageStore().setPageStatus(1, CacheType.CDL.name());
      }
      return logTable.getId();
   }
   
   /**
    * siteId is concatenated into the query, while taskName goes in as a bound parameter. Of the
    * unfinished rows found, only those whose cache status is 1 are counted.
    */
   @Override
   public int countUnfinishedTasks(Long siteId, String taskName)
   {
      String queryString = "select  id from " + Crawler_CrawlDataLogTable.class.getName() + " where siteId==" + siteId + " && isFinished==false" +
            " && taskName==taskNameParam parameters String taskNameParam";
      ConfigSource configSource = context.getConfigSource();
      int count = 0;
      List<Long> taskIds = (List<Long>)configSource.query(queryString, taskName);
      if (taskIds != null && !taskIds.isEmpty())
      {
         CacheStore cacheStore = context.getCacheStore();
         for(Long taskId : taskIds)
         {
            Integer status = cacheStore.getStatus(null, taskId);
            if (status == 1)
            {
               count += 1;
            }
         }
      }
      return count;
   }
   
   /**
    * Pages in two steps: queryRange picks the ids from startIndex to startIndex + count (for
    * example 20 to 30 for startIndex 20 and count 10), and a second query loads those rows. The
    * second query re-sorts them by createDate descending. Returns null when the page is empty.
    */
   @Override
   public List<Crawler_CrawlDataLogTable> listLogs(Long siteId, int startIndex, Integer count)
   {
      String queryString = "select id from " + Crawler_CrawlDataLogTable.class.getName();
      if (siteId != null) 
      {
         queryString += " where siteId==" + siteId;
      }
      queryString += (" order by createDate desc");
      ConfigSource configSource = context.getConfigSource();
      List<Long> ids = (List<Long>)configSource.queryRange(queryString, startIndex, 
            startIndex + count);
      if (ids != null && !ids.isEmpty())
      {
         String queryString2 = "select from " + Crawler_CrawlDataLogTable.class.getName() + " where :p.contains(id) order by createDate desc";
         return (List<Crawler_CrawlDataLogTable>)configSource.query(queryString2, ids);
      }
      return null;
   }

   /**
    * Uses the same two-step paging as listLogs, limited to finished rows of one site.
    */
   @Override
   public List<Crawler_CrawlDataLogTable> listFinishedLogs(Long siteId, int startIndex, Integer count)
   {
      String queryString = "select id from " + Crawler_CrawlDataLogTable.class.getName() + " where siteId==" + siteId + " && isFinished == true ";
      queryString += " order by createDate desc";
      ConfigSource configSource = context.getConfigSource();
      List<Long> ids = (List<Long>)configSource.queryRange(queryString, startIndex,
            startIndex + count);
      if (ids != null && !ids.isEmpty())
      {
         String queryString2 = "select from " + Crawler_CrawlDataLogTable.class.getName() + " where :p.contains(id) order by createDate desc";
         return (List<Crawler_CrawlDataLogTable>)configSource.query(queryString2, ids);
      }
      else
      {
         return null;
      }
   }
   
   /**
    * Sets the status in its own transaction. On failure it logs the error and rolls back, so the
    * status stays unchanged.
    */
   @Override
   public void updateStatus(Long taskId, int status)
   {
      ConfigSource configSource = context.getConfigSource();
      PersistenceSession psession = PersistenceFactory.getInstance().openSession(configSource.getFactoryId());
      PersistenceManager pm = psession.getManager();
      try
      {
         psession.begin();
         Crawler_CrawlDataLogTable log = pm.getObjectById(Crawler_CrawlDataLogTable.class, taskId);
         log.setStatus(status);
         pm.makePersistent(log);
         psession.commit();
      }
      catch (Exception e)
      {
         AppLogger.logError("updateStatus(Long id(" + taskId + "), int status), Log:" + e.getMessage());
         return;
      } 
      finally
      {
         if (psession.isActive())
         {
            psession.rollback();      
         }
         psession.close();
      }      
   }

   /**
    * Uses the same two-step paging, limited to unfinished rows with status 0.
    */
   @Override
   public List<Crawler_CrawlDataLogTable> listPendingLogs(int startIndex, Integer count)
   {
      String queryString = "select id from " + Crawler_CrawlDataLogTable.class.getName() + " where isFinished == false && status==" + 0 + "  order by createDate desc";
      ConfigSource configSource = context.getConfigSource();
      List<Long> ids = (List<Long>)configSource.queryRange(queryString, startIndex, startIndex + count);
      if (ids != null && !ids.isEmpty())
      {
         String queryString2 = "select from " + Crawler_CrawlDataLogTable.class.getName() + " where :p.contains(id) order by createDate desc";
         return (List<Crawler_CrawlDataLogTable>)configSource.query(queryString2, ids);
      }
      else
      {
         return null;
      }

   }

   /**
    * Returns the first unfinished row matching site, task name, queue name and depend id, or
    * inserts one. taskName and queueName are placed between single quotes in the query text.
    */
   @Override
   public Long findOrCreateTask(Long dependId, Long siteId, String taskName, String queueName)
   {   
      String queryString = "select from " + Crawler_CrawlDataLogTable.class.getName() + " where siteId == " + siteId + " && isFinished == false && taskName == '" + taskName + "' && queueName == '"
            + queueName + "' && dependId ==" + dependId;
      ConfigSource configSource = context.getConfigSource();
      // The lock on the depend id keeps two callers with the same depend id from both missing the
      // row and both inserting one.
      synchronized(keyInterner.intern(dependId.toString()))
      {
         List<Crawler_CrawlDataLogTable> list = (List<Crawler_CrawlDataLogTable>)configSource.query(queryString);
         if (list != null && !list.isEmpty())
         {
            return list.get(0).getId();
         }
         else
         {
            return insertLogEntry(siteId, taskName, queueName, false, dependId);
         }
      }
   }
   
   @Override
   public List<Long> listDependentIds(Long dependId)
   {
      String queryString = "select id from " + Crawler_CrawlDataLogTable.class.getName() + " where dependId ==" + dependId;
      ConfigSource configSource = context.getConfigSource();
      return (List<Long>)configSource.query(queryString);
   }

   /**
    * Removes the row and its sub-task links.
    */
   @Override
   public void deleteLog(Long taskId)
   {
      context.getConfigSource().deleteObjectById(Crawler_CrawlDataLogTable.class, taskId);
      context.getLoginState().getSubTasks().remove(taskId);
   }
}

package app.backup;

import java.util.Map;

/**
 * 页面仓库。<br>
 * 提供添加/查询/更新页面接口。<br>
 */
public interface PageStore {
  /** 获取所有页面列表 */
  Map<String, CrawlPage> getPages();

  /** 添加页面 */
  void addPage(CrawlPage page);

  /** 设置页面状态 */
  void setPageStatus(int count, String type);
  /** 设置页面状态并添加备注 */
  void setPageStatusWithNote(int count, String type, String note);

  /** 移除页面 */
  void removePage(String type);
  /** 清空页面 */
  void clearPages();

  /** 清空页面 */
  void clearPagesByKey(String type, String key);
  /** 统计页面数量  */
  Integer countPages(String type);
  /** 统计页面数量  */
  Integer countPagesByTag(String type, String tag);
  /** 统计页面数量  */
  Integer countPagesByStatus(String type, String status);
  /** 更新页面 */
  void updatePageAt(int count, String type);
  /** 更新页面并添加备注 */
  void updatePageAtWithNote(int count, String type, String note);
}

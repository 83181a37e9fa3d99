package app.backup;

/**
 * A statistic count to store: its type, remark (the site id or another qualifier) and count.
 */
public class CrawlPage {
	private String statisticType;
	private String remark;
	/**
	 * Boxed, so an unset count is null rather than 0.
	 */
	private Integer count;
	private boolean dataRemoved;

	public String getStatisticType() {
		return statisticType;
	}

	public void setStatisticType(String statisticType) {
		this.statisticType = statisticType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public void setDataRemoved(boolean dataRemoved) {
		this.dataRemoved = dataRemoved;
	}
}

/*
 * Holds a pool configuration that can be created only through the nested builder. Callers set
 * values on PoolConfigBuilder, then build() passes them to the private constructor. The
 * constructor stores them in fields and hands the key and a default priority to BaseModel.
 */
package app.backup;

import java.util.Map;

public final class PoolConfig extends BaseModel {
	private static final long serialVersionUID = -2484878384885329761L;
	private String name;
	private int threadCount;
	private Long[] ids;
	private Map<String, Integer> attributes;
	private Long updateTime;
	private String domain;
	private String[] tags;

	/**
	 * Fluent builder: each setter returns this so calls can be chained, and any field left unset
	 * stays null, or 0 for threadCount.
	 */
	public static class PoolConfigBuilder {
		private String name;
		private int threadCount;
		private Long updateTime;
		private Map<String, Integer> attributes;
		private String key;
		private Long[] ids;
		private String domain;
		private String[] tags;

		public PoolConfig build() {
			return new PoolConfig(this.name, this.threadCount, this.ids, this.updateTime, this.attributes, this.key, this.domain, this.tags);
		}

		public PoolConfigBuilder setUpdateTime(Long updateTime){
			this.updateTime = updateTime;
			return this;
		}
		public PoolConfigBuilder setAttributes(Map<String, Integer> attributes){
			this.attributes = attributes;
			return this;
		}
		public PoolConfigBuilder setIds(Long[] ids){
			this.ids = ids;
			return this;
		}
		public PoolConfigBuilder setName(String name){
			this.name = name;
			return this;
		}
		public PoolConfigBuilder setThreadCount(int threadCount){
			this.threadCount = threadCount;
			return this;
		}
		public PoolConfigBuilder setKey(String key){
			this.key = key;
			return this;
		}

		public PoolConfigBuilder setDomain(String domain) {
			this.domain = domain;
			return this;
		}

		public PoolConfigBuilder setTags(String[] tags) {
			this.tags = tags;
			return this;
		}
	}
	
	private PoolConfig(String name, int threadCount, Long[] ids, Long updateTime, Map<String, Integer> attributes, String key, String domain, String[] tags){
		// The key is not kept in a field of this class; it is held only by the BaseModel state,
		// and the priority always starts as the DEFAULT name.
		super.setKey(key);
		super.setPriority(Priority.DEFAULT.name());
		this.name = name;
		this.threadCount = threadCount;
		// The arrays and the map are assigned as given, so later changes to the caller's objects
		// show through the getters.
		this.ids = ids;
		this.attributes = attributes;
		this.updateTime = updateTime;
		this.domain = domain;
		this.tags = tags;
	}

	public Map<String, Integer> getAttributes() {
		return attributes;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public Long[] getIds() {
		return ids;
	}
	
	public String getName() {
		return name;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public String getDomain() {
		return domain;
	}

	public String[] getTags() {
		return tags;
	}

	/**
	 * getId always returns null for this model.
	 */
	@Override
	public Object getId() {
		return null;
	}
}

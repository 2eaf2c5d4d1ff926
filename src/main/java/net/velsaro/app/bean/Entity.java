/*
 * Adds to Base a cache key, kept in a protected field that only the setter here writes.
 */
package net.velsaro.app.bean;

/**
 * 实体类：带缓存键
 */
public abstract class Entity extends Base {

	private static final long serialVersionUID = 1L;

	protected String cacheKey;

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}
}

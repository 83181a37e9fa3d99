package app.backup;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Child task ids by parent task id.
 */
public class SubTaskLinks {

	private final Map<Long, List<Long>> children = new ConcurrentHashMap<Long, List<Long>>();

	/** The children of the task, or null when it has none. */
	public List<Long> findChildren(Long parentId) {
		// ConcurrentHashMap rejects null keys, so a null parent returns null instead of throwing.
		return parentId == null ? null : children.get(parentId);
	}

	public void link(Long parentId, Long childId) {
		// Copy-on-write lists let readers iterate while children are added. The same child may be
		// linked twice, and a null parent id throws.
		children.computeIfAbsent(parentId, k -> new CopyOnWriteArrayList<Long>()).add(childId);
	}

	public void remove(Long parentId) {
		if (parentId != null) {
			children.remove(parentId);
		}
	}
}

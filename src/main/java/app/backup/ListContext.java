package app.backup;

/**
 * The owner a ListNode belongs to.
 */
public interface ListContext {

	/**
	 * The key that names this owner for its ListNodes.
	 */
	String getOwnerKey();

	/** Whether this context takes nodes of another owner (asked when delegation is allowed). */
	boolean accepts(ListContext other);
}

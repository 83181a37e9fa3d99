/*
 * One-constant enum; QueueXmlLoader uses DEFAULT's name as a queue name.
 */
package app.backup;

public enum Priority {
	DEFAULT
}

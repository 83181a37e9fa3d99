/*
 * An empty class; it is the type HandlerRegistry.createHandlerContext returns.
 */
package app.backup;

public class HandlerContext {
}

package app.events;

/**
 * Listener that AppRegistry.registerListener accepts. AppRegistry calls none of its methods, so it
 * declares none.
 */
public interface EventListener {
}

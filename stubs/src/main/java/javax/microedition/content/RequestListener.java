/*
 * Stand-in for the device's content handler registry (JSR 211): no registry serves this API, so
 * the project carries this small working replacement. See README.
 */
package javax.microedition.content;

/**
 * Told by a {@link ContentHandlerServer} when a request waits for its handler.
 */
public interface RequestListener {

    void invocationRequestNotify(ContentHandlerServer handler);
}

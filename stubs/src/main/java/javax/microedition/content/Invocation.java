/*
 * Stand-in for the device's content handler registry (JSR 211): no registry serves this API, so
 * the project carries this small working replacement. See README.
 */
package javax.microedition.content;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * A request to handle the content at a URL. {@link Registry#invoke} fills in the handler and the
 * invoking application.
 */
public class Invocation {

    /** Status of a request that its handler finished successfully. */
    public static final int OK = 5;

    /** Status of a request that its handler cancelled. */
    public static final int CANCELLED = 6;

    private final String url;

    private String type;

    String id;

    String invokingID;

    String invokingAppName;

    public Invocation(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    /**
     * The content type: when none is set, the Content-Type the server gives for the URL to a HEAD
     * request, without its parameters.
     */
    public String findType() throws IOException {
        if (type == null) {
            HttpConnection conn = (HttpConnection) Connector.open(url);
            try {
                conn.setRequestMethod(HttpConnection.HEAD);
                String found = conn.getType();
                if (found == null) {
                    throw new IOException("The type of " + url + " can't be found");
                }
                type = found.indexOf(';') < 0 ? found.trim()
                        : found.substring(0, found.indexOf(';')).trim();
            } finally {
                conn.close();
            }
        }
        return type;
    }

    /**
     * A connection to the URL. An input stream opened from an http connection stays readable
     * after the connection's close, until the stream itself is closed.
     */
    public Connection open(boolean timeouts) throws IOException {
        if (url.startsWith("http:")) {
            return new KeptStreamConnection().openConnection(url, Connector.READ, timeouts);
        }
        return Connector.open(url, Connector.READ, timeouts);
    }

    public String getAction() {
        return null;
    }

    public String getID() {
        return id;
    }

    public String getInvokingAppName() {
        return invokingAppName;
    }

    /** The suite is unsigned, so no authority vouches for the invoking application. */
    public String getInvokingAuthority() {
        return null;
    }

    public String getInvokingID() {
        return invokingID;
    }
}

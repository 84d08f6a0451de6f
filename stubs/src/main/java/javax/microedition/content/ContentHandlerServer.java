/*
 * Stand-in for the device's content handler registry (JSR 211): no registry serves this API, so
 * the project carries this small working replacement. See README.
 */
package javax.microedition.content;

import java.util.Vector;

/**
 * The registered handler's side of the registry: the requests that wait for one handler class.
 */
public class ContentHandlerServer {

    final String classname;

    String[] types;

    String id;

    private final Vector requests = new Vector();

    private RequestListener listener;

    ContentHandlerServer(String classname) {
        this.classname = classname;
        this.id = classname;
    }

    /**
     * Sets the listener to tell of each queued request, and tells it at once when requests wait.
     */
    public synchronized void setListener(RequestListener listener) {
        this.listener = listener;
        if (!requests.isEmpty()) {
            tellListener();
        }
    }

    /**
     * The oldest waiting request; when none waits, null at once unless wait is set.
     */
    public synchronized Invocation getRequest(boolean wait) {
        while (wait && requests.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                return null;
            }
        }
        if (requests.isEmpty()) {
            return null;
        }
        Invocation invocation = (Invocation) requests.elementAt(0);
        requests.removeElementAt(0);
        return invocation;
    }

    /**
     * Ends the request, which getRequest has already taken from the queue. No invoking
     * application waits for a response or its status, so the handler never has to exit for one:
     * the answer is always false.
     */
    public boolean finish(Invocation invocation, int status) {
        return false;
    }

    /**
     * Queues the request. A handler that isn't running drops the listener of its last run: it
     * sets a new one when it starts.
     */
    synchronized void queue(Invocation invocation, boolean running) {
        if (!running) {
            listener = null;
        }
        requests.addElement(invocation);
        notifyAll();
        if (listener != null) {
            tellListener();
        }
    }

    private void tellListener() {
        final RequestListener told = listener;
        new Thread(new Runnable() {
            public void run() {
                told.invocationRequestNotify(ContentHandlerServer.this);
            }
        }).start();
    }
}

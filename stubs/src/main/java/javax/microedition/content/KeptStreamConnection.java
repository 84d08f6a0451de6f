/*
 * Stand-in for the device's content handler registry (JSR 211): no registry serves this API, so
 * the project carries this small working replacement. See README.
 */
package javax.microedition.content;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The host's http connection, closed as the GCF has it: an input stream opened from it keeps it
 * open until that stream is closed too.
 */
class KeptStreamConnection extends org.microemu.cldc.http.Connection {

    private int openStreams;

    private boolean closing;

    public synchronized InputStream openInputStream() throws IOException {
        InputStream in = super.openInputStream();
        openStreams++;
        return new FilterInputStream(in) {
            private boolean closed;

            public void close() throws IOException {
                super.close();
                if (!closed) {
                    closed = true;
                    streamClosed();
                }
            }
        };
    }

    public synchronized void close() throws IOException {
        closing = true;
        if (openStreams == 0) {
            super.close();
        }
    }

    private synchronized void streamClosed() throws IOException {
        if (--openStreams == 0 && closing) {
            super.close();
        }
    }
}

/*
 * Stand-in for the device's content handler registry (JSR 211): no registry serves this API, so
 * the project carries this small working replacement. See README.
 */
package javax.microedition.content;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

/**
 * The content handler registry of one application. Its state is static: every MIDlet started in
 * the emulator shares it.
 */
public class Registry {

    private static final String HANDLER_PROPERTY = "MicroEdition-Handler-";

    /** The handlers' servers: those registered at run time, in the order of their registration. */
    private static final Vector servers = new Vector();

    private final String classname;

    private Registry(String classname) {
        this.classname = classname;
    }

    /**
     * The registry of the application whose MIDlet class this is.
     */
    public static Registry getRegistry(String classname) {
        return new Registry(classname);
    }

    /**
     * The server of a handler class that is registered or declared, for the MIDlet that a request
     * starts to take it.
     */
    public static ContentHandlerServer getServer(String classname) throws IOException {
        synchronized (servers) {
            ContentHandlerServer server = find(classname);
            if (server == null) {
                throw new IOException(classname + " is not registered");
            }
            return server;
        }
    }

    /**
     * Records the class as handler of the types and returns its server: one per class, the same
     * one again on a new registration, with its waiting requests. The action names are passed as
     * null only.
     */
    public ContentHandlerServer register(String classname, String[] types, String[] suffixes,
            String[] actions, Object[] actionnames, String id, String[] accessAllowed) {
        synchronized (servers) {
            ContentHandlerServer server = serverOf(classname);
            server.types = types;
            server.id = id != null ? id : classname;
            return server;
        }
    }

    /**
     * Hands the request to the handler of its type. Returns true when this application must exit
     * first: the registry then starts the handler's MIDlet once it has gone.
     */
    public boolean invoke(Invocation invocation) throws IOException {
        String type = invocation.findType();
        final MIDlet caller = MIDletBridge.getCurrentMIDlet();
        ContentHandlerServer server = handlerOf(type, caller);
        if (server == null) {
            throw new IOException("No handler for " + type);
        }
        invocation.id = server.id;
        invocation.invokingID = classname;
        invocation.invokingAppName = caller.getAppProperty("MIDlet-Name");
        boolean own = server.classname.equals(classname);
        server.queue(invocation, own);
        if (own) {
            return false;
        }
        final String handlerClass = server.classname;
        new Thread(new Runnable() {
            public void run() {
                startAfter(caller, handlerClass);
            }
        }).start();
        return true;
    }

    /**
     * The server of the handler for the type: first those registered at run time, then those
     * that the suite descriptor declares as "MicroEdition-Handler-n: class, type type ...".
     */
    private static ContentHandlerServer handlerOf(String type, MIDlet suite) {
        synchronized (servers) {
            for (int i = 0; i < servers.size(); i++) {
                ContentHandlerServer server = (ContentHandlerServer) servers.elementAt(i);
                for (int t = 0; server.types != null && t < server.types.length; t++) {
                    if (type.equals(server.types[t])) {
                        return server;
                    }
                }
            }
            String declared;
            for (int n = 1; (declared = suite.getAppProperty(HANDLER_PROPERTY + n)) != null; n++) {
                int comma = declared.indexOf(',');
                String[] types = declared.substring(comma + 1).trim().split("\\s+");
                for (int t = 0; t < types.length; t++) {
                    if (type.equals(types[t])) {
                        return serverOf(declared.substring(0, comma).trim());
                    }
                }
            }
            return null;
        }
    }

    /** The server of the class, made on its first registration or request. */
    private static ContentHandlerServer serverOf(String classname) {
        ContentHandlerServer server = find(classname);
        if (server == null) {
            server = new ContentHandlerServer(classname);
            servers.addElement(server);
        }
        return server;
    }

    /** The server of the class, or null before its first registration or request. */
    private static ContentHandlerServer find(String classname) {
        for (int i = 0; i < servers.size(); i++) {
            ContentHandlerServer server = (ContentHandlerServer) servers.elementAt(i);
            if (server.classname.equals(classname)) {
                return server;
            }
        }
        return null;
    }

    /**
     * Starts the handler's MIDlet as the emulator starts one, once the calling MIDlet has exited.
     */
    private static void startAfter(MIDlet caller, String handlerClass) {
        try {
            while (MIDletBridge.getMIDletContext(caller) != null) {
                Thread.sleep(50);
            }
            MIDletBridge.setThreadMIDletContext(new MIDletContext());
            MIDlet handler = (MIDlet) Class.forName(handlerClass, true,
                    caller.getClass().getClassLoader()).newInstance();
            MIDletBridge.getMIDletAccess(handler).startApp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

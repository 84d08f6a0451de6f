package javax.microedition.lcdui;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs MIDlets in MicroEmulator (Headless) for the tests and delivers their commands as the host
 * would: MicroEmulator keeps an item's and a screen's commands in package-private members.
 */
public final class Emulator {

    private Emulator() {
    }

    /** Starts the MIDlet class with a descriptor of the given lines and waits until it runs. */
    public static MIDlet start(String midletClass, String jad) throws Exception {
        File file = File.createTempFile("suite", ".jad");
        file.deleteOnExit();
        try (FileWriter out = new FileWriter(file)) {
            out.write(jad);
        }
        Headless.main(new String[] {"--appclassloader", "system", midletClass,
                "--propertiesjad", file.getPath()});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null || !midlet.getClass().getName().equals(midletClass)) {
            throw new AssertionError(midletClass + " did not start");
        }
        current(midlet, Displayable.class);
        return midlet;
    }

    /** Waits until a screen of that class is current on the MIDlet's display, and returns it. */
    public static <T> T current(MIDlet midlet, Class<T> screen) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Displayable d = Display.getDisplay(midlet).getCurrent();
            if (screen.isInstance(d)) {
                return screen.cast(d);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + screen.getSimpleName() + " shown, but "
                + Display.getDisplay(midlet).getCurrent());
    }

    /** Waits until the current screen has that title, or is an Alert that says that. */
    public static Displayable shown(MIDlet midlet, String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Displayable d = Display.getDisplay(midlet).getCurrent();
            if (d != null && (text.equals(d.getTitle())
                    || d instanceof Alert && text.equals(((Alert) d).getString()))) {
                return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not shown: " + text + ", but " + Display.getDisplay(midlet).getCurrent());
    }

    /** Waits until the MIDlet has ended, and says whether it did. */
    public static boolean exited(MIDlet midlet) throws InterruptedException {
        for (int i = 0; i < 200 && MIDletBridge.getMIDletContext(midlet) != null; i++) {
            Thread.sleep(50);
        }
        return MIDletBridge.getMIDletContext(midlet) == null;
    }

    /** Waits until the caller has ended and a new MIDlet of that class runs, and returns it. */
    public static <T extends MIDlet> T next(MIDlet caller, Class<T> midlet) throws InterruptedException {
        if (!exited(caller)) {
            throw new AssertionError(caller + " did not end");
        }
        for (int i = 0; i < 100; i++) {
            MIDlet current = MIDletBridge.getCurrentMIDlet();
            if (current != caller && midlet.isInstance(current)) {
                return midlet.cast(current);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + midlet.getSimpleName() + " started");
    }

    /** Chooses the screen's command with that label. */
    public static void fire(Displayable screen, String label) {
        for (Object c : screen.getCommands()) {
            if (((Command) c).getLabel().equals(label)) {
                screen.getCommandListener().commandAction((Command) c, screen);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen.getTitle());
    }

    /** Chooses the item's command with that label, its default command among them. */
    public static void fire(Item item, String label) {
        Command c = item.defaultCommand;
        for (int i = 0; (c == null || !c.getLabel().equals(label)) && i < item.commands.size(); i++) {
            c = (Command) item.commands.elementAt(i);
        }
        if (c == null || !c.getLabel().equals(label)) {
            throw new AssertionError("no command " + label + " on " + item.getLabel());
        }
        item.getItemCommandListener().commandAction(c, item);
    }

    /**
     * A web server on this machine: each path answers with its body, as text/plain for .txt,
     * audio/x-wav for .wav and text/html otherwise. Paths starting with /missing answer 404,
     * and GET on paths starting with /gone answers 500.
     */
    public static String serve(final Map<String, byte[]> bodies) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                boolean get = ex.getRequestMethod().equals("GET");
                int code = path.startsWith("/missing") ? 404
                        : path.startsWith("/gone") && get ? 500 : 200;
                ex.getResponseHeaders().set("Content-Type", path.endsWith(".txt")
                        ? "text/plain; charset=US-ASCII"
                        : path.endsWith(".wav") ? "audio/x-wav" : "text/html");
                byte[] body = bodies.containsKey(path) ? bodies.get(path) : "none".getBytes();
                ex.sendResponseHeaders(code, get ? body.length : -1);
                try (OutputStream out = ex.getResponseBody()) {
                    if (get) {
                        out.write(body);
                    }
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}

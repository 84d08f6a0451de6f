/*
 * Tests opening a text link through the favourite links and the content handler registry. A
 * 5000-character text file is served locally. A second URL points at a port that was bound and
 * then released. open() puts one link into Nok-Choice-1 and fires Execute, then Proceed. The tests
 * check the text viewer, its Details and Back, a request from another application, a 404 answer,
 * and links that no handler takes. AudioHandlerTest reuses open() for its WAV links.
 */
package com.nokia.contenthandler.texthandler;

import static javax.microedition.lcdui.Emulator.current;
import static javax.microedition.lcdui.Emulator.fire;
import static javax.microedition.lcdui.Emulator.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Emulator;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class OpenLinkTest {

    static String base;

    static String silent;

    @BeforeClass
    public static void serve() throws Exception {
        Map<String, byte[]> bodies = new HashMap<String, byte[]>();
        char[] text = new char[5000];
        Arrays.fill(text, 'x');
        bodies.put("/long.txt", new String(text).getBytes());
        base = Emulator.serve(bodies);
        // Port 0 takes a free port. Once the socket closes, the port normally has no listener, so
        // requests to the silent URL get no answer.
        try (ServerSocket closed = new ServerSocket(0)) {
            silent = "http://127.0.0.1:" + closed.getLocalPort() + "/x.txt";
        }
    }

    /** Starts the favourite links with the one link and chooses Execute, then Proceed. */
    public static TextHandler open(String url) throws Exception {
        // This replacement only works while FavoriteLinksTest.JAD keeps its Nok-Choice-1 line word
        // for word.
        TextHandler midlet = (TextHandler) Emulator.start(TextHandler.class.getName(),
                FavoriteLinksTest.JAD.replace("Nok-Choice-1: Jad one~http://localhost/jad1.txt",
                        "Nok-Choice-1: Link~" + url));
        // The link sits at index 3, after the three links read from the resource file.
        fire(current(midlet, ChoiceList.class).get(3), "Execute");
        fire(shown(midlet, "Confirmation"), "Proceed");
        return midlet;
    }

    @Test
    public void textLinkOpensTheViewerWithDetailsAndBackEnds() throws Exception {
        TextHandler midlet = open(base + "/long.txt");
        TextViewer viewer = current(midlet, TextViewer.class);
        assertEquals("Text Viewer - long.txt", viewer.getTitle());
        // 5000 characters are served but 4096 are shown, so the viewer caps its text at that
        // length.
        assertEquals(4096, ((StringItem) viewer.get(0)).getText().length());

        fire(viewer, "Details");
        String details = current(midlet, Alert.class).getString();
        // The server sends "text/plain; charset=US-ASCII" and findType keeps the part before ';',
        // trimmed. The IDs come from Registry.invoke: the handler's server id and the invoking
        // registry's class name.
        assertTrue(details, details.contains("Invocation Type: text/plain\n"));
        assertTrue(details, details.contains("ID: " + TextHandler.class.getName() + "\n"));
        assertTrue(details, details.contains("Invoking App Name: ContentHandler\n"));
        assertTrue(details, details.contains("Invoking ID: " + TextHandler.class.getName()));

        fire(viewer, "Back");
        assertTrue(Emulator.exited(midlet));
    }

    @Test
    public void aTextRequestFromAnotherApplicationStartsTheViewer() throws Exception {
        TextHandler links = open(base + "/long.txt");
        TextViewer viewer = current(links, TextViewer.class);
        // The registry's class name differs from the handler's, so invoke queues the request for a
        // handler that is not counted as running. It returns true and starts a new handler only
        // after the current MIDlet exits.
        assertTrue(Registry.getRegistry("other.App").invoke(new Invocation(base + "/asked.txt")));
        fire(viewer, "Back");
        // Back ends the first TextHandler, and only then does the queued request start another
        // one, showing asked.txt.
        TextHandler started = Emulator.next(links, TextHandler.class);
        assertEquals("Text Viewer - asked.txt", current(started, TextViewer.class).getTitle());
    }

    @Test
    public void textThatIsNotThereShowsTheServersAnswer() throws Exception {
        TextViewer viewer = current(open(base + "/missing.txt"), TextViewer.class);
        // Paths starting with /missing answer 404, and the viewer shows the status text and code
        // instead of a body.
        assertEquals("Not Found (404)", ((StringItem) viewer.get(0)).getText());
    }

    @Test
    public void linkThatNoHandlerTakesCannotBeOpened() throws Exception {
        String page = base + "/page.html";
        // .html is served as text/html, which no handler takes; the unreachable URL fails while
        // its type is looked up. Both end in the same alert.
        shown(open(page), "Could not link to " + page);
        shown(open(silent), "Could not link to " + silent);
    }
}

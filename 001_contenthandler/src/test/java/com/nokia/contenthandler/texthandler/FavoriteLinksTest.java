/*
 * Tests the favourite-links list of TextHandler, started fresh before each test with the
 * descriptor below. The list holds the links of the named resource file, then the descriptor's
 * Nok-Choice links. Its Add, Delete, Details, Execute and Exit commands are fired through
 * Emulator, which calls the listeners the way the host would. The other tests start their MIDlets
 * from JAD and reach lists through titles, so changes to either ripple out.
 */
package com.nokia.contenthandler.texthandler;

import static javax.microedition.lcdui.Emulator.current;
import static javax.microedition.lcdui.Emulator.fire;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Emulator;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

public class FavoriteLinksTest {

    /**
     * MicroEdition-Handler-1 declares the audio handler that Registry looks up by type. Each
     * Nok-Choice value is title~URL. OpenLinkTest rewrites the Nok-Choice-1 line by exact text and
     * listOf rewrites the resource name, so those strings must keep matching.
     */
    static final String JAD = "MIDlet-Name: ContentHandler\n"
            + "MIDlet-Vendor: Nokia\n"
            + "MIDlet-Version: 1.0.0\n"
            + "MicroEdition-Handler-1: com.nokia.contenthandler.audiohandler.AudioHandler, audio/x-wav\n"
            + "Nok-Resource-File-Name: /test-links.txt\n"
            + "Nok-Choice-1: Jad one~http://localhost/jad1.txt\n"
            + "Nok-Choice-2: no separator\n"
            + "Nok-Choice-3: Jad three~http://localhost/jad3.txt\n"
            + "Nok-Choice-5: After the gap~http://localhost/jad5.txt\n";

    TextHandler midlet;

    @Before
    public void start() throws Exception {
        midlet = (TextHandler) Emulator.start(TextHandler.class.getName(), JAD);
    }

    /** Starts the favourite links with the default descriptor, its resource file named anew. */
    static ChoiceList listOf(String resource) throws Exception {
        // Only the resource file name changes; the choices and the handler declaration stay as in
        // JAD.
        return current(Emulator.start(TextHandler.class.getName(),
                JAD.replace("/test-links.txt", resource)), ChoiceList.class);
    }

    /**
     * Assumes every item is a StringItem; while Add's text fields are shown the cast would fail.
     */
    public static List<String> titles(Form form) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < form.size(); i++) {
            titles.add(((StringItem) form.get(i)).getText());
        }
        return titles;
    }

    @Test
    public void listsFileLinksUpToABadLineThenChoicesUpToAGap() throws Exception {
        ChoiceList list = current(midlet, ChoiceList.class);
        assertEquals("Favorite Links", list.getTitle());
        // Nok-Choice-2 has no ~ and is left out. Nok-Choice-5 is not listed because Nok-Choice-4
        // is absent.
        assertEquals(Arrays.asList("File one", "File two", "File three", "Jad one",
                "Jad three"), titles(list));
    }

    @Test
    public void readsCrLfLinesAndALastLineWithoutNewline() throws Exception {
        ChoiceList list = listOf("/test-links-mixed.txt");
        assertEquals(Arrays.asList("One", "Two", "Three", "Jad one", "Jad three"), titles(list));
        // Checking the URLs too shows no CR or line end stays in a link read from a CRLF line.
        assertEquals("http://localhost/one.txt", list.getURL(list.get(0)));
        assertEquals("http://localhost/three.txt", list.getURL(list.get(2)));
    }

    @Test
    public void aMissingResourceFileShowsInvalidFileThenTheJadChoices() throws Exception {
        // A resource file that can't be found still yields a single "Invalid file" entry, and the
        // descriptor's choices follow it.
        assertEquals(Arrays.asList("Invalid file", "Jad one", "Jad three"),
                titles(listOf("/none.txt")));
    }

    @Test
    public void addSavesTheNewLinkLast() throws Exception {
        ChoiceList list = current(midlet, ChoiceList.class);
        fire(list.get(1), "Add");
        assertEquals(2, list.size());
        TextField title = (TextField) list.get(0);
        TextField link = (TextField) list.get(1);
        assertEquals("Add Title:", title.getLabel());
        assertEquals("http://", link.getString());
        title.setString("New one ");
        link.setString("http://localhost/new.txt");
        fire(title, "Save");
        // After Save the list holds the earlier 5 links plus the new one, appended at index 5.
        assertEquals(6, list.size());
        // The title was typed as "New one " and is saved without its trailing space.
        assertEquals("New one", ((StringItem) list.get(5)).getText());
        assertEquals("http://localhost/new.txt", list.getURL(list.get(5)));
    }

    @Test
    public void deleteKeepsTheLinksAfterOnTheirOwnUrls() throws Exception {
        ChoiceList list = current(midlet, ChoiceList.class);
        // Deletes item 1, "File two".
        fire(list.get(1), "Delete");
        assertEquals(Arrays.asList("File one", "File three", "Jad one", "Jad three"),
                titles(list));
        // Item 1 is now "File three". Its URL ends in three.txt, not two.txt, so each title kept
        // its own URL rather than the URLs shifting by index.
        fire(list.get(1), "Execute");
        assertEquals("http://localhost/three.txt", midlet.url);
    }

    @Test
    public void detailsShowsTheLinksUrl() throws Exception {
        ChoiceList list = current(midlet, ChoiceList.class);
        // Index 3 is the first descriptor choice, after the three resource-file links.
        fire(list.get(3), "Details");
        Alert alert = current(midlet, Alert.class);
        assertEquals("http://localhost/jad1.txt", alert.getString());
    }

    @Test
    public void executeAsksForConfirmationAndBackReturnsToTheList() throws Exception {
        ChoiceList list = current(midlet, ChoiceList.class);
        fire(list.get(0), "Execute");
        Displayable confirm = Emulator.shown(midlet, "Confirmation");
        // Execute records the chosen URL on the MIDlet before anything is confirmed.
        assertEquals("http://localhost/one.txt", midlet.url);
        fire(confirm, "Back");
        // Back must show the very same list instance again, not a rebuilt one.
        assertSame(list, current(midlet, ChoiceList.class));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        fire(current(midlet, ChoiceList.class), "Exit");
        assertTrue(Emulator.exited(midlet));
    }
}

/*
 * Checks that two favourite-links MIDlets read a resource file with mixed line ends and report one
 * they cannot find. The first is this package's TextHandler; the second is the contenthandler
 * package's. Each starts from a short descriptor with one choice.
 */
package com.nokia.example.contenthandler.texthandler;

import static com.nokia.contenthandler.texthandler.FavoriteLinksTest.titles;
import static javax.microedition.lcdui.Emulator.current;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Emulator;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Part 2's other versions of the favourite links read their resource file as part 1's does. */
public class ChoiceListTest {

    /**
     * Returns Form because the two MIDlets show different ChoiceList classes; callers cast to the
     * one they expect.
     */
    static Form listOf(Class<?> midlet, String resource) throws Exception {
        return current(Emulator.start(midlet.getName(), "MIDlet-Name: ContentHandler\n"
                + "Nok-Resource-File-Name: " + resource + "\n"
                + "Nok-Choice-1: Jad one~http://localhost/jad1.txt\n"), Form.class);
    }

    @Test
    public void readsMixedLineEndsAndShowsAMissingFile() throws Exception {
        ChoiceList list = (ChoiceList) listOf(TextHandler.class, "/test-links-mixed.txt");
        assertEquals(Arrays.asList("One", "Two", "Three", "Jad one"), titles(list));
        // Item 1's URL ends in two.txt, so the CRLF line's link was read without its line end.
        assertEquals("http://localhost/two.txt", list.getURL(list.get(1)));
        assertEquals(Arrays.asList("Invalid file", "Jad one"),
                titles(listOf(TextHandler.class, "/none.txt")));
    }

    @Test
    public void repeatedListReadsMixedLineEndsAndShowsWhatFailed() throws Exception {
        Class<?> repeated = com.nokia.contenthandler.texthandler.TextHandler.class;
        com.nokia.contenthandler.texthandler.ChoiceList list =
                (com.nokia.contenthandler.texthandler.ChoiceList) listOf(repeated,
                        "/test-links-mixed.txt");
        assertEquals(Arrays.asList("One", "Two", "Three", "Jad one"), titles(list));
        assertEquals("http://localhost/one.txt", list.getURL(list.get(0)));
        assertEquals(Arrays.asList("Invalid file", "Jad one"), titles(listOf(repeated, "/none.txt")));
        // Given /test-links.txt, this class shows only "Failed to load text". Even the
        // descriptor's Jad one entry is missing.
        assertEquals(Arrays.asList("Failed to load text"),
                titles(listOf(repeated, "/test-links.txt")));
    }
}

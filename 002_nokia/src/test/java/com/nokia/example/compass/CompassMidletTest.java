/*
 * Checks that the name typed into the compass MIDlet's name box and confirmed with Done shows as
 * the first item of the compass view. A new MIDlet is started for each name.
 */
package com.nokia.example.compass;

import static javax.microedition.lcdui.Emulator.current;
import static javax.microedition.lcdui.Emulator.fire;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Emulator;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import com.nokia.example.compass.views.AddLandmarkView;

public class CompassMidletTest {

    String nameGiven(String name) throws Exception {
        CompassMidlet midlet = (CompassMidlet) Emulator.start(CompassMidlet.class.getName(),
                "MIDlet-Name: Compass\n");
        TextBox box = current(midlet, TextBox.class);
        assertEquals("Name of the location", box.getTitle());
        box.setString(name);
        fire(box, "Done");
        return ((StringItem) current(midlet, AddLandmarkView.class).get(0)).getText();
    }

    @Test
    public void doneShowsTheNameOnTheCompassView() throws Exception {
        assertEquals("Old harbour", nameGiven("Old harbour"));
        // An empty name passes through unchanged as empty text.
        assertEquals("", nameGiven(""));
    }
}

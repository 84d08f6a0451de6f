/*
 * Starts on a name box for a new landmark, holding the compass view that the box is given.
 * showCompassView later makes that view current. getInstance returns the last constructed MIDlet,
 * or null before one exists.
 */
package com.nokia.example.compass;

import com.nokia.example.compass.views.AddLandmarkView;
import com.nokia.example.compass.views.LandmarkNameBox;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CompassMidlet
        extends MIDlet {

    private static CompassMidlet instance;
    AddLandmarkView compassView;

    public CompassMidlet() {
        instance = this;
    }

    public static CompassMidlet getInstance() {
        return instance;
    }

    public void showCompassView() {
        Display.getDisplay(this).setCurrent(compassView);
    }

    protected void startApp() {
        // The view is made before the name box because the box receives it.
        compassView = new AddLandmarkView();
        Display.getDisplay(this).setCurrent(new LandmarkNameBox(compassView));
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}

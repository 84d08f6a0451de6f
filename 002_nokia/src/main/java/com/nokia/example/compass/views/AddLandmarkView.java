package com.nokia.example.compass.views;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * The compass view: shows the name of the landmark being added.
 */
public class AddLandmarkView 
        extends Form {

    StringItem landmarkName = new StringItem("Landmark: ", "");

    public AddLandmarkView () {
        super("Compass");
        append(landmarkName);
    }

    public void setLandmarkName(String name) {
        landmarkName.setText(name);
    }
}

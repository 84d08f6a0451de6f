/*
 * Lets the user type a landmark name; choosing Done passes the text to the owning AddLandmarkView
 * and returns to the compass view.
 */
package com.nokia.example.compass.views;

import com.nokia.example.compass.CompassMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class LandmarkNameBox 
        extends TextBox 
        implements CommandListener {

    /**
     * Typed BACK so the device treats it as the return action; commandAction matches this exact
     * instance by identity.
     */
    Command backCmd = new Command ("Done", Command.BACK, 1);
    AddLandmarkView view;
    
    public LandmarkNameBox (AddLandmarkView view) {
        // Input is capped at 120 characters; any text is accepted.
        super("Name of the location", "", 120, TextField.ANY);
        addCommand(backCmd);
        this.setCommandListener(this);
        this.view = view;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == backCmd) {
            // If nothing was typed, the empty string is handed on unchanged.
            view.setLandmarkName(getString());
            CompassMidlet.getInstance().showCompassView();
        }
    }
}

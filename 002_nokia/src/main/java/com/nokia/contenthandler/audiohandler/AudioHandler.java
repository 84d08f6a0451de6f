/*
 * Registers as the content handler for audio/x-wav and plays the requests it receives. The
 * registry calls invocationRequestNotify, which finishes any earlier request, takes the pending
 * one and passes it to handleAudio. handleAudio opens the URL as an HTTP connection, and a
 * background thread then shows the player form and starts a Player on the response stream. The
 * current request is held in invocation until doFinish reports a status to the registry, which
 * happens on Back or on a failure. The player stays open until the next request or destroyApp
 * closes it.
 */
package com.nokia.contenthandler.audiohandler;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.content.RequestListener;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Ticker;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class AudioHandler extends MIDlet implements CommandListener,
        RequestListener {

    private static final String FORM_TITLE = "Audio Player";
    private static final String TICKER_TITLE = "Playing Audio File";

    private static final String MSG_CAN_NOT_READ_AUDIO = "Can not read Audio";

    private static final String CONTENT_TYPE_AUDIO = "audio/x-wav";
    private static final String CLASS_NAME = "com.nokia.contenthandler.audiohandler.AudioHandler";

    private Display display = null;

    private Form audioForm = null;

    private Command stopCommand = new Command("Back", Command.OK, 1);
    private Command exitCommand = new Command("Exit", Command.BACK, 1);

    private Player player;
    private Invocation invocation;
    private ContentHandlerServer handler;
    private Registry registry;
    private InputStream audioStream;
    private String receivedType;

    /**
     * Registers again each time the MIDlet is constructed; if registration throws, handler stays
     * null, the listener is never set, and the MIDlet still starts.
     */
    public AudioHandler() {
        display = Display.getDisplay(this);
        try {
            registry = Registry.getRegistry(CLASS_NAME);

            // Only the class name and the content type are given; the null arguments leave
            // suffixes, actions, action names, ID and access list unset.
            handler = registry.register(CLASS_NAME, new String[] { CONTENT_TYPE_AUDIO }, null,
                    null, null, null, null);
            if (handler != null) {
                handler.setListener(this);
            }

        } catch (Exception che) {
            che.printStackTrace();
        }
    }

    // Display audio
    private void displayAudioPlayForm() {
        // A new form is built for each request, so commands and ticker from an earlier request
        // don't carry over.
        audioForm = new Form(FORM_TITLE);
        audioForm.removeCommand(exitCommand);
        String name = invocation.getURL();
        name = name.substring(name.lastIndexOf('/') + 1);

        audioForm.addCommand(stopCommand);
        audioForm.setCommandListener(this);
        audioForm.setTicker(new Ticker(TICKER_TITLE));
        try {
            // A failure to load /note.png only loses the picture; the form is still shown with its
            // ticker and Back command.
            ImageItem imageItem = new ImageItem(null, null, ImageItem.LAYOUT_CENTER, "-no image-");

            imageItem.setImage(Image.createImage("/note.png"));

            audioForm.append(imageItem);

        } catch (Exception e) {
            e.printStackTrace();
        }

        display.setCurrent(audioForm);
    }

    // MIDlet life-cycle methods

    protected void startApp() throws MIDletStateChangeException {
    }

    protected void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
        // The player stops and lets its resources go with the MIDlet.
        if (player != null) {
            player.close();
        }
    }

    protected void pauseApp() {
    }

    // CommandListener method
    public void commandAction(Command command, Displayable disp) {
        // Back is matched by its label, so any command labelled Back ends the MIDlet and not only
        // stopCommand; exitCommand is matched by identity.
        if (command.getLabel().equals("Back") || command == exitCommand) {
            try {
                // Reporting OK first lets the registry return to the invoking application before
                // this MIDlet ends.
                doFinish(Invocation.OK);
                destroyApp(true);
                notifyDestroyed();
            } catch (MIDletStateChangeException e) {
                e.printStackTrace();
            }
        }
    }

    public void invocationRequestNotify(ContentHandlerServer server) {
        // Finish any previous request before taking the next one
        if (invocation != null) {
            handler.finish(invocation, Invocation.OK);
        }
        // getRequest(false) does not wait; it returns null when no request is pending, and then
        // nothing is played.
        invocation = handler.getRequest(false);
        if (invocation != null) {
            // new request received process it
            handleAudio(invocation);
        }
    }

    private void handleAudio(Invocation _invoc) {
        HttpConnection conn = null;
        try {
            // open(false) asks for no timeout exceptions; the cast throws ClassCastException for a
            // non-HTTP URL, and the outer catch turns that into a CANCELLED finish.
            conn = (HttpConnection) _invoc.open(false);
            int status = conn.getResponseCode();
            // Any status other than 200, for example 404, cancels the request and shows an alert
            // naming the URL.
            if (status != HttpConnection.HTTP_OK) {
                // Display a message and return to the calling application
                Alert alert = new Alert(MSG_CAN_NOT_READ_AUDIO,
                        "Audio not available at " + _invoc.getURL(), null,
                        AlertType.ERROR);
                display.setCurrent(alert);
                doFinish(Invocation.CANCELLED);
                return;
            }
            receivedType = conn.getType();

            // The received type is compared but not enforced
            CONTENT_TYPE_AUDIO.equals(receivedType);
            audioStream = conn.openInputStream();

            // Building the player and starting playback run on their own thread, so the request
            // callback returns without waiting for them.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        // Create and start the player, after closing one still playing an earlier
                        // request
                        displayAudioPlayForm();
                        if (player != null) {
                            player.close();
                        }
                        // The player always uses audio/x-wav, whatever type the server reported in
                        // receivedType.
                        player = Manager.createPlayer(audioStream,
                                CONTENT_TYPE_AUDIO);
                        player.start();
                    } catch (Exception e) {
                        // Display a message and return to the calling
                        // application
                        Alert alert = new Alert(MSG_CAN_NOT_READ_AUDIO,
                                "Unable to play Audio", null, AlertType.ERROR);
                        display.setCurrent(alert);
                        // This cancellation runs on the background thread; doFinish clears
                        // invocation, so a later Back finds nothing left to finish.
                        doFinish(Invocation.CANCELLED);
                    }
                }
            });
            t.start();
        } catch (Exception e) {
            // Display a message and return to the calling application
            Alert alert = new Alert(MSG_CAN_NOT_READ_AUDIO,
                    "Audio not available", null, AlertType.ERROR);
            display.setCurrent(alert);
            doFinish(Invocation.CANCELLED);
        } finally {
            // Errors while closing are ignored, so they never replace a result that has already
            // been reported.
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reports a status for the current request at most once: invocation is cleared after finish,
     * so any later call returns false. When finish returns true, the registry requires this MIDlet
     * to exit, so it is shut down here and true is returned. For example, a CANCELLED finish that
     * demands an exit ends the application right after the alert is set.
     */
    boolean doFinish(int status) {
        if (invocation != null) {
            boolean mustExit = handler.finish(invocation, status);
            invocation = null;

            if (mustExit) {
                try {
                    destroyApp(true);
                } catch (MIDletStateChangeException e) {
                    e.printStackTrace();
                }
                notifyDestroyed();
                return true;
            }
        }
        return false;
    }
}

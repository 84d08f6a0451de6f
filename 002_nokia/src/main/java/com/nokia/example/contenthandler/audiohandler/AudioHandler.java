package com.nokia.example.contenthandler.audiohandler;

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
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Ticker;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * This class handles audio content. For the specified audio file, it displays an
 * image item and plays the audio for the same.The handler automatically calls
 * the invocationRequestNotify() to inform that there is a new invocation
 * request from a requesting Middlet
 */
public class AudioHandler extends MIDlet implements CommandListener,
        RequestListener {

    /**
     * Form title.
     */
    private static final String FORM_TITLE = "Audio Player";

    /**
     * Form ticker.
     */
    private static final String TICKER_TITLE = "Playing Audio File";

    /**
     * Alert title.
     */
    private static final String MSG_CAN_NOT_READ_AUDIO = "Can not read Audio";

    /**
     * Defines a type of content, audio file.
     */
    private static final String CONTENT_TYPE_AUDIO = "audio/x-wav";

    /**
     * Full name of the class AudioHandler.
     */
    private static final String CLASS_NAME = "com.nokia.example.contenthandler.audiohandler.AudioHandler";

    /**
     * Displays all the UI contents. it is used to access the display.
     */
    private Display display = null;

    /**
     * Reference to the form.
     */
    private Form audioForm = null;

    /**
     * Command that stops the player.
     */
    private Command stopCommand = new Command("Back", Command.OK, 1);

    /**
     * Command that exits the application.
     */
    private Command exitCommand = new Command("Exit", Command.BACK, 1);

    /**
     * Plays back the audio.
     */
    private Player player;

    /**
     * Incoming invocation.
     */
    private Invocation invocation;

    /**
     * Handles the invocation.
     */
    private ContentHandlerServer handler;

    /**
     * Holds the application ID.
     */
    private Registry registry;

    /**
     * Reference to the input stream.
     */
    private InputStream audioStream;

    /**
     * Content type.
     */
    private String receivedType;

    /**
     * Constructor.
     */
    public AudioHandler() {
        // Gets the Display object
        display = Display.getDisplay(this);

        // The registry is keyed by this class name, and the handler is registered only for
        // audio/x-wav. On failure the trace is printed and handler stays null.
        try {
            // Returns the Registry object for the invocation
            registry = Registry.getRegistry(CLASS_NAME);

            // Registers the content handler
            handler = registry.register(CLASS_NAME,
                    new String[] { CONTENT_TYPE_AUDIO }, null, null, null, null,
                    null);

            // Set the listener
            if (handler != null) {
                // Without this listener, invocationRequestNotify is never called and no audio is
                // handled.
                handler.setListener(this);
            }
        } catch (Exception che) {
            // Handle the exception.
            che.printStackTrace();
        }

    }

    /**
     * This method displays an image item which represents the file being
     * played, a stop button, and a ticker.
     */
    private void displayAudioPlayForm() {
        // A fresh form is built on every request, so nothing from an earlier playback remains on
        // it.
        audioForm = new Form(FORM_TITLE);
        audioForm.removeCommand(exitCommand);
        // This needs a current invocation with a URL. The name is the last path segment.
        String name = invocation.getURL();
        name = name.substring(name.lastIndexOf('/') + 1);
        // Adds a stop command
        audioForm.addCommand(stopCommand);
        audioForm.setCommandListener(this);
        // Set the form Ticker
        audioForm.setTicker(new Ticker(TICKER_TITLE));
        // A missing or unreadable image only prints a trace; the form is still shown.
        try {
            // create an image item
            ImageItem imageItem = new ImageItem(null, null, Item.LAYOUT_CENTER,
                    "-no image-");

            // Create an Image
            imageItem.setImage(Image.createImage("/note.png"));

            // Adding the ImageItem into Form
            audioForm.append(imageItem);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set the Screen
        display.setCurrent(audioForm);
    }

    /**
     * Starts the MIDlet.
     * 
     * @throws MIDletStateChangeException
     *             if the MIDlet cannot start now but might be able to start
     *             later.
     */
    protected void startApp() throws MIDletStateChangeException {

    }

    /**
     * Indicates the exit of the MIDlet.
     * 
     * @param unconditional
     *            when a MIDlet is asked to unconditionally release all
     *            resources in MIDlet OtherMIDlets.
     * @throws MIDletStateChangeException
     *             <code>MIDlet.destroyApp</code> is called when a
     *             savedMIDletState exists
     */
    protected void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
        // The player stops and lets its resources go with the MIDlet.
        if (player != null) {
            player.close();
        }
    }

    /**
     * Called request to the MIDlet to enter pause.
     */
    protected void pauseApp() {

    }

    /**
     * Invoked by the MIDP implementation when a high level user interface
     * command is invoked.
     * 
     * @param command
     *            the Command
     * @param disp
     *            the Current Screen
     */

    public void commandAction(Command command, Displayable disp) {

        // This matches by label, so stopCommand and any other command labelled "Back" end up here.
        if (command.getLabel().equals("Back") || command == exitCommand) {

            // If doFinish has already exited the MIDlet, destroyApp and notifyDestroyed run a
            // second time.
            try {
                // Ends the transaction.
                doFinish(Invocation.OK);
                // Exits the Midlet
                destroyApp(true);
                // Notifies the application if it is destroyed.
                notifyDestroyed();
            } catch (MIDletStateChangeException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Notifies the MIDlet that there is at least one pending invocation for
     * content handling. The MIDlet should invoke getRequest() to get the oldest
     * pending invocation.
     * 
     * @param _handler
     *            the content handler server that receives notification
     */
    public void invocationRequestNotify(ContentHandlerServer _handler) {
        // Ends the pending transaction.
        if (invocation != null) {
            // An invocation that is still open is finished with OK before the next one replaces
            // it, so its invoker always gets a response.
            handler.finish(invocation, Invocation.OK);
        }
        // Retrieves an oldest pending request.
        invocation = handler.getRequest(false);

        // getRequest(false) does not wait, and returns null when nothing is pending.
        if (invocation != null) {
            // Handling new request
            this.handleAudio(invocation);
        }
    }

    /**
     * Reads the content of the URL retrieved from the invocation. For the
     * specified audio file selected, it plays the audio and displays image item
     * which depicts the file being played.
     * 
     * @param _invoc
     *            Incoming invocation.
     */
    private void handleAudio(Invocation _invoc) {
        HttpConnection httpConnection = null;
        try {

            // Get http connection
            httpConnection = (HttpConnection) _invoc.open(false);
            // The status is checked before any content is read. Anything other than 200 cancels
            // the request.
            int status = httpConnection.getResponseCode();

            if (status != HttpConnection.HTTP_OK) {
                Alert alert = new Alert(MSG_CAN_NOT_READ_AUDIO,
                        "Audio not available at " + _invoc.getURL(), null,
                        AlertType.ERROR);

                display.setCurrent(alert);
                // A cancelled request returns to the invoker and may end this MIDlet.
                doFinish(Invocation.CANCELLED);
                return;
            }

            // Get the ContentType
            receivedType = httpConnection.getType();
            if (!CONTENT_TYPE_AUDIO.equals(receivedType)) {
                // PASS ERROR
            }

            // Get the InputStream
            audioStream = httpConnection.openInputStream();

            // Running on separate thread.
            new Thread(new Runnable() {

                // Player setup runs on its own thread so the request callback returns at once.
                public void run() {
                    try {
                        displayAudioPlayForm();
                        // A player still playing an earlier request is closed first.
                        if (player != null) {
                            player.close();
                        }
                        // Play the audio
                        player = Manager.createPlayer(audioStream,
                                CONTENT_TYPE_AUDIO);
                        // Start the audio
                        player.start();
                    } catch (Exception e) {
                        // Any playback failure shows an alert and cancels the invocation.
                        Alert alert = new Alert(MSG_CAN_NOT_READ_AUDIO,
                                "Unable to play Audio", null, AlertType.ERROR);
                        display.setCurrent(alert);
                        doFinish(Invocation.CANCELLED);
                    }

                }
            }).start();
        } catch (Exception e) {
            // Open or read failures cancel the invocation the same way as a bad status.
            Alert alert = new Alert(MSG_CAN_NOT_READ_AUDIO,
                    "Audio not available", null, AlertType.ERROR);
            display.setCurrent(alert);
            doFinish(Invocation.CANCELLED);
            return;

        } finally {
            // This close runs as soon as the thread has been started, not when playback ends.
            try {
                if (httpConnection != null) {
                    httpConnection.close();
                }
            } catch (IOException ioe) {
                // Handle the exception.
            }

        }

    }

    /**
     * Finishes a transaction.
     * 
     * @param status
     *            Using this, it activates the original caller.
     * @return true if it calls the caller voluntarily.
     */
    boolean doFinish(int status) {
        // With no current invocation this does nothing and returns false.
        if (invocation != null) {
            // Finishes the activated invocation
            boolean mustExit = handler.finish(invocation, status);
            // The invocation is cleared before any exit, so a second call never finishes it twice.
            invocation = null;
            // finish returns true when this MIDlet must exit so the invoker can run.
            if (mustExit) {
                try {
                    // Exits the MIDlet
                    destroyApp(true);
                } catch (MIDletStateChangeException e) {
                    e.printStackTrace();
                }
                // Notifies the application if it is destroyed.
                notifyDestroyed();
                return true;

            }
        }
        return false;
    }

}

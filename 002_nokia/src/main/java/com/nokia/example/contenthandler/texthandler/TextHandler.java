package com.nokia.example.contenthandler.texthandler;

import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.content.RequestListener;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * This class helps to handle text files. For the specified text file selected,
 * it displays a content in the form.The handler automatically calls the
 * invocationRequestNotify() to inform that there is a new invocation request
 * from a requesting Midlet.
 */
public class TextHandler extends MIDlet implements CommandListener,
        RequestListener {

    /**
     * Alert.
     */
    private static final String CONFIRM = "Confirmation";

    /**
     * Message.
     */
    private static final String FAVORITE_LINKS = "Favorite Links";

    /**
     * Defines the types of content, text file.
     */
    private static final String CONTENT_TYPE = "text/plain";

    /**
     * Full name of the class TextHandler.
     */
    private static final String CLASS_NAME = "com.nokia.example.contenthandler.texthandler.TextHandler";

    /**
     * Displays all the UI contents. it is used to access the display.
     */
    Display display = null;

    /**
     * Proceed command.
     */
    private Command proceedCommand = new Command("Proceed", Command.OK, 1);

    /**
     * Back command.
     */
    private Command backCommand = new Command("Back", Command.OK, 2);

    /**
     * Command that exits the application.
     */
    private Command exitCommand = new Command("Exit", Command.BACK, 2);

    /**
     * Incoming invocation.
     */
    private Invocation invocation;

    /**
     * Handles an invocation.
     */
    private ContentHandlerServer handler;

    /**
     * Holds the application ID.
     */
    private Registry registry;

    /**
     * Reference to ChoiceList class.
     */
    ChoiceList choices;

    /**
     * Reference to the url, which should be opened or viewed.
     */
    String url;

    /**
     * Constructor. Shows the list of favorite links.
     */
    public TextHandler() {
        // Gets the Display object

        display = Display.getDisplay(this);

        // Creates a form and appends the favorite links in to the choice list.
        choices = new ChoiceList(FAVORITE_LINKS, this);
        // Sets the text to current
        display.setCurrent(choices);
        try {
            // Once registered, this MIDlet may be started by the request it is to handle.
            handler = Registry.getServer(CLASS_NAME);
            handler.setListener(this);
        } catch (Exception notRegistered) {
            // Not registered yet: registerAndConfirm sets the listener.
        }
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
     */
    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Called to request the MIDlet to enter pause.
     */
    protected void pauseApp() {
    }

    /**
     * Displays the currently pending invocation.
     * 
     * @param invoc
     *            Reference to the Invocation object.
     */
    void showCurrentInvocation(Invocation invoc) {

        // Displays the content specified by the Invocation object.
        display.setCurrent(new TextViewer(invoc, this));
    }

    /**
     * Registers an application ID and displays a confirmation message to the
     * user.
     * 
     * @param _url
     *            text url
     */
    void registerAndConfirm(String _url) {
        // The URL is kept so Proceed can invoke it after confirmation.
        this.url = _url;
        // Every Execute registers again, replacing registry and handler.
        try {
            // Returns the Registry object for invocation
            registry = Registry.getRegistry(CLASS_NAME);

            // Registers the content handler
            handler = registry.register(CLASS_NAME,
                    new String[] { CONTENT_TYPE }, null, null, null, null, null);

            // Sets the listener
            if (handler != null) {
                // Without the listener, invocationRequestNotify is never called and no text is
                // shown.
                handler.setListener(this);
            }
        } catch (Exception che) {
            // Handle the exception.
            che.printStackTrace();
            displayMessage("Registration Failed!");
            return;
        }
        // Confirmation appears only when both registry and handler were obtained.
        if (registry != null && handler != null) {
            this.confirmationScreen("Registration Successful!\n\n"
                    + "Want to Proceed?");
        }

    }

    /**
     * This is used to display an alert dialog which displays the input message.
     * 
     * @param message
     *            string
     */
    private void displayMessage(String message) {

        Alert alert = new Alert("Message", message, null, AlertType.INFO);
        display.setCurrent(alert);

    }

    /**
     * Displays a confirmation form with the given message.
     * 
     * @param msg
     *            Message string.
     */
    private void confirmationScreen(String msg) {
        Form confirmForm = new Form(CONFIRM);
        confirmForm.addCommand(backCommand);
        confirmForm.addCommand(proceedCommand);
        confirmForm.append(msg);
        confirmForm.setCommandListener(this);
        display.setCurrent(confirmForm);
    }

    /**
     * Invoked by the MIDP implementation when a high level user interface
     * command is invoked.
     * 
     * @param disp
     *            the Current Screen
     * @param command
     *            the Command
     */
    public void commandAction(Command command, Displayable disp) {
        // Proceed uses the URL stored by the latest registerAndConfirm.
        if (command == proceedCommand) {
            doInvoke(url);
        } else if (command == backCommand) {
            display.setCurrent(choices);
        } else if (command == exitCommand) {
            // Exits from Midlet
            destroyApp(true);
            // Notifies the application if it is destroyed.
            notifyDestroyed();
        }
    }

    /**
     * Notifies the MIDlet that there is at least one pending invocation for
     * content handling. The MIDlet should invoke ContentHandlerServer.getRequest()
     * to get the oldest pending invocation.
     * 
     * @param _handler
     *            the content handler server that receives notification
     */
    public void invocationRequestNotify(ContentHandlerServer _handler) {
        // Ends the pending transaction.
        if (invocation != null) {
            // The previous invocation is finished with OK before the next one is fetched, so its
            // invoker gets a response.
            handler.finish(invocation, Invocation.OK);
        }

        // Retrieves an oldest pending request.
        invocation = handler.getRequest(false);

        // getRequest(false) returns at once, with null when nothing is pending.
        if (invocation != null) {
            // Handling new request
            this.showCurrentInvocation(invocation);
        }
    }

    /**
     * Used to finish the transaction for the current invocation.
     * 
     * @param invocStatus
     *            status of an invocation could be OK, ERROR, CANCELED.
     */
    void doFinish(int invocStatus) {
        // Only OK has an effect. The invocation is finished on its handler, and the MIDlet exits.
        if (invocStatus == Invocation.OK) {
            if (invocation != null) {
                // Finishes the current invocation
                handler.finish(invocation, invocStatus);
                invocation = null;
            }
            // Exits from Midlet
            destroyApp(true);
            // Notifies the application if it is destroyed.
            notifyDestroyed();

        }
    }

    /**
     * This is used to initiate the call.
     * 
     * @param url
     *            Title url
     */
    void doInvoke(String url) {

        try {
            // The invocation carries only the URL; no type or handler ID is set here.
            Invocation invoc = new Invocation(url);
            // registry is set only by registerAndConfirm. invoke returning true means this MIDlet
            // must exit for the target to run. An exception shows that the link failed.
            if (registry.invoke(invoc)) {
                // Destroys MIDlet
                destroyApp(true);
                // Notifies the MIDlet that it has been destroyed
                notifyDestroyed();
            }

        } catch (Exception ex) {
            displayMessage("Could not link to " + url);
        }

    }

}

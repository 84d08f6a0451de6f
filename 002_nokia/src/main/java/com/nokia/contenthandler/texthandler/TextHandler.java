/*
 * Runs the favorite-links application and serves text/plain requests. The constructor shows a
 * ChoiceList and, if the class is already registered, starts listening for requests at once.
 * Choosing an entry calls registerAndConfirm, which registers the class for text/plain and stores
 * the link in url. Proceed on the confirmation form then passes url to doInvoke, which asks the
 * registry to launch a handler for it and exits this MIDlet when the registry requires that.
 * Incoming requests are shown in a TextViewer, and doFinish closes them.
 */
package com.nokia.contenthandler.texthandler;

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

public class TextHandler extends MIDlet implements CommandListener, RequestListener {

    private static final String CONFIRM = "Confirmation";
    private static final String FAVORITE_LINKS = "Favorite Links";
    private static final String CONTENT_TYPE = "text/plain";
    private static final String CLASS_NAME = "com.nokia.contenthandler.texthandler.TextHandler";

    /**
     * Package-visible so that ChoiceList can show its screens on the same display.
     */
    Display display = null;

    private Command proceedCommand = new Command("Proceed", Command.OK, 1);

    private Command backCommand = new Command("Back", Command.OK, 2);

    private Command exitCommand = new Command("Exit", Command.BACK, 2);

    private Invocation invocation;

    private ContentHandlerServer handler;

    private Registry registry;

    /**
     * The shared list screen; Back on the confirmation form returns to it.
     */
    ChoiceList choices;

    /**
     * Set by registerAndConfirm and read when Proceed is chosen.
     */
    String url;

    public TextHandler() {
        display = Display.getDisplay(this);

        // display must be set before this line because ChoiceList reads it in its constructor.
        choices = new ChoiceList(FAVORITE_LINKS, this);

        display.setCurrent(choices);
        try {
            // Once registered, this MIDlet may be started by the request it is to handle.
            handler = Registry.getServer(CLASS_NAME);
            handler.setListener(this);
        } catch (Exception notRegistered) {
            // Not registered yet: registerAndConfirm sets the listener.
        }
    }

    protected void startApp() throws MIDletStateChangeException {
    }

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
    }

    void showCurrentInvocation(Invocation invoc) {

        // Each request gets a new TextViewer screen built from the invocation and this MIDlet.
        display.setCurrent(new TextViewer(invoc, this));
    }

    /**
     * Registration repeats on every selection. The confirmation screen appears only when both
     * registry and handler were obtained. Otherwise the failure is shown.
     */
    void registerAndConfirm(String _url) {
        url = _url;

        try {
            registry = Registry.getRegistry(CLASS_NAME);

            handler = registry.register(CLASS_NAME, new String[] { CONTENT_TYPE }, null, null,
                    null, null, null);
            if (handler != null) {
                handler.setListener(this);
            }

        } catch (Exception che) {
            che.printStackTrace();
            displayMessage("Registration Failed!");
            return;
        }

        if (registry != null && handler != null) {
            confirmationScreen("Registration Successful!\n\nWant to Proceed?");
        }
    }

    private void displayMessage(String message) {
        // The alert uses the default timeout and then returns to whichever screen was current.
        Alert alert = new Alert("Message", message, null, AlertType.INFO);
        display.setCurrent(alert);

    }
    private void confirmationScreen(String msg) {
        Form confirmForm = new Form(CONFIRM);
        confirmForm.addCommand(backCommand);
        confirmForm.addCommand(proceedCommand);
        confirmForm.append(msg);
        confirmForm.setCommandListener(this);
        display.setCurrent(confirmForm);
    }

    public void commandAction(Command command, Displayable disp) {
        if (command == proceedCommand) {
            // registry was set by registerAndConfirm before this form could be shown, so doInvoke
            // can use it.
            doInvoke(url);

        } else if (command == backCommand) {
            display.setCurrent(choices);
        } else if (command == exitCommand) {
            destroyApp(true);
            notifyDestroyed();
        }

    }

    public void invocationRequestNotify(ContentHandlerServer server) {

        // Finish any previous request before taking the next one
        if (invocation != null) {
            handler.finish(invocation, Invocation.OK);
        }
        // Does not wait; null means no request is pending, and the screen is left as it is.
        invocation = handler.getRequest(false);
        if (invocation != null) {
            // new request received process it
            showCurrentInvocation(invocation);
        }
    }

    /**
     * Only Invocation.OK finishes the invocation and ends the MIDlet. Any other status leaves
     * everything unchanged.
     */
    void doFinish(int invocStatus) {
        if (invocStatus == Invocation.OK) {
            if (invocation != null) {
                handler.finish(invocation, invocStatus);
                invocation = null;
            }
            destroyApp(true);
            notifyDestroyed();
        }
    }

    void doInvoke(String url) {

        try {

            Invocation invoc = new Invocation(url);
            // invoke returns true when this MIDlet must exit before the target handler can run, so
            // the MIDlet then ends itself; on false, the Could not link message is shown.
            if (registry.invoke(invoc)) {
                this.destroyApp(true);
                this.notifyDestroyed();
            } else
                displayMessage("Could not link to " + url);
            
        } catch (Exception ex) {
            // Any exception, such as one raised while building the Invocation, shows the same
            // message.
            displayMessage("Could not link to " + url);
        }
    }
}

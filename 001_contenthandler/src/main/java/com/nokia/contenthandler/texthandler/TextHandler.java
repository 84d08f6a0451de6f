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

/*
  * Text Handler handles CHAPI invocations for plain/text content invocations.
  * The content URLs are displayed through {@link ChoiceList}
*/
public class TextHandler extends MIDlet
  implements CommandListener, RequestListener
{

  /**
  * Reference to the "current" Display object.
  */
  Display display = null;

  /**
  * Command to simulate Proceed command: Proceed.
  */
  private Command proceedCommand = new Command("Proceed", Command.OK, 1);

  /**
  * Command to simulate Back command: Back.
  */
  private Command backCommand = new Command("Back", Command.OK, 2);

  /**
  * Command to simulate Exit command: Exit.
  */
  private Command exitCommand = new Command("Exit", Command.BACK, 2);

  /**
  * Paramter used in messages: Confirmation.
  */
  private final static String CONFIRM = "Confirmation";

  /**
  * Represents Favorite Links displayed on the Choice List.
  */
  private final static String FAVORITE_LINKS = "Favorite Links";

  /**
  * MIME type for which this handler handles the invocation for.
  */
  private final static String CONTENT_TYPE = "text/plain";

  /**
  * Class name for the TextHandler.
  */
  private final static String CLASS_NAME =
    "com.nokia.contenthandler.texthandler.TextHandler";

  /**
  * Invocation object representing RequestListener Invocation
  */
  private Invocation invocation;

  /**
  * Reference the ContentHandlerServer registered by the application.
  */
  private ContentHandlerServer handler;

  /**
  * Reference to Registry.
  */
  private Registry registry;

  /**
  * Reference to ChoiceList.
  */
  ChoiceList choices;

  /**
  * url string.
  */
  String url;

  /**
  * Defines constructor. Sets the MIDlet display instance and
  * sets the Choice List as current display.
  */
  public TextHandler()
  {
    // Get the reference to the Display instance and save it.
    display = Display.getDisplay(this);

    // ChoiceList reads display from this MIDlet, so display must be set before this line.
    choices = new ChoiceList(FAVORITE_LINKS, this);
    display.setCurrent(choices);
    try
    {
      // Once registered, this MIDlet may be started by the request it is to handle: listen for it.
      handler = Registry.getServer(CLASS_NAME);
      handler.setListener(this);
    }
    catch (Exception notRegistered)
    {
      // Not registered yet: registerAndConfirm sets the listener.
    }
  }

  /**
  * Midlet lifecycle start state. This method does nothing.
  * @return void
  */
  protected void startApp() throws MIDletStateChangeException
  {
  }

  /***
  * Midlet lifecycle destory state. This method does nothing.
  * @return void
  */
  protected void destroyApp(boolean unconditional)
  {
  }

  /***
  * Midlet lifecycle pause state. This method does nothing.
  * @return void
  */
  protected void pauseApp()
  {
  }

  /**
  * Show the current text viewer form
  * @param invoc the invocation containing the URL
  * @return void
  */
  void showCurrentInvocation(Invocation invoc)
  {
    // TextViewer fetches the content in its constructor, so the HTTP read finishes on this thread
    // before the form is shown.
    display.setCurrent(new TextViewer(invoc, this));
  }

  /**
  * Registers the TextHandler for the CHAPI calls.
  * Show confirmation.
  * @param _url the current url
  * @return void
  */
  void registerAndConfirm(String _url)
  {
    // The url is kept until Proceed, when doInvoke uses it.
    url = _url;
    try
    {
      // Registration happens on each Execute, not at startup. Once registered, a request can also
      // start this MIDlet, which then listens from its constructor.
      registry = Registry.getRegistry(CLASS_NAME);

	    // register this MIDlet Class for handling plain text content, without
      // any filter in the list.
      handler = registry.register(CLASS_NAME, new String[]{CONTENT_TYPE},
            null, null, null, null, null);

      // set this Midlet as the Request Listener for the ContentHandlerServer.
      if (handler != null)
      {
        handler.setListener(this);
      }
    }
    catch (Exception che)
    {
         che.printStackTrace();
         displayMessage("Registration Failed!");
         return;
    }
    // The confirmation appears only when both registration steps succeeded.
    if(registry != null && handler != null)
    confirmationScreen("Registration Successful!\n\nWant to Proceed?");
  }

  /**
  * Display an alert with the given message
  * @param message the message to be displayed
  * @return void
  */
  private void displayMessage(String message)
  {
    Alert alert = new Alert("Message", message, null, AlertType.INFO);
    display.setCurrent(alert);
  }

  /**
  * Display an Confirmation screen with the message
  * @param msg the message to be displayed
  * @return void
  */
   private void confirmationScreen(String msg)
  {
    Form confirmForm = new Form(CONFIRM);
    confirmForm.addCommand(backCommand);
    confirmForm.addCommand(proceedCommand);
    confirmForm.append(msg);
    confirmForm.setCommandListener(this);
    display.setCurrent(confirmForm);
  }

  /**
  * Handle Command Action for all the commands addd to Proceed Screen.
  *
  * @param c   Command whose invaction
  *            invoked Command Listener.
  * @param d   Displayable which is current
  *            screen when command happen.
  * @return void
  */
  public void commandAction(Command c, Displayable d)
  {
    if (c == this.proceedCommand)
    {
      // This uses the url saved by the last registerAndConfirm call.
      doInvoke(url);      
    }
    else if (c == this.backCommand)
    {
        display.setCurrent(choices);
    }
    else if(c == this.exitCommand)
    {
        destroyApp(true);
        notifyDestroyed();
    }
  }

  /**
  * Called when Invocation handler posts a new invocation request.
  * @param _handler instance with the new Invocation request
  * @return void
  */
  public void invocationRequestNotify(ContentHandlerServer _handler)
  {
    if (invocation != null)
    {
      // A held invocation is finished with OK before the next request is taken.
      handler.finish(invocation, Invocation.OK);
    }
    // getRequest(false) returns null at once when nothing is queued.
    invocation = handler.getRequest(false);
    if (invocation != null)
    {
      showCurrentInvocation(invocation);
    }
  }

  /**
  * Finishes the current invocation and exits the MIDlet when the
  * status is Invocation.OK; other statuses are ignored.
  * @param status the invocation status
  * @return void
  */
  void doFinish(int status)
  {
    // Only OK acts. The invocation is finished on its handler, and then the MIDlet exits.
    if (status == Invocation.OK)
    {
      if (invocation != null)
      {
        handler.finish(invocation, status);
        invocation = null; // Done w/ the invocation.
      }
      destroyApp(true);
      notifyDestroyed();
    }
  }

  /**
  * Invoke another CHAPI content handler application handling this invocation
  * or display a message  that such a capability is not available
  * @param url the url to be invoked
  * @return void
  */
  void doInvoke(String url)
  {
    try
    {
      // No type is given, so the registry has to resolve a handler from the URL alone.
      Invocation invoc = new Invocation(url);
      // Registry.invoke returns true when this MIDlet must exit so the chosen handler can run.
      if (registry.invoke(invoc))
      {
        // Exit only if the call was success else display a message
        destroyApp(true);
        notifyDestroyed();
      }
      else
      {
        displayMessage("Could not link to " + url);
      }
    }
    catch (Exception ex)
    {
      // This also covers a null registry when registration failed, which throws on invoke.
      displayMessage("Could not link to " + url);
    }
  }
}

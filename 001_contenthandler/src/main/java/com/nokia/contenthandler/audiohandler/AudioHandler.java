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

/**
 * Audio Player implementation.
 * This class implements Invocation Request Listener and Command Listener.
 * Plays Audio file when up on receiving the request.
 */
public class AudioHandler extends MIDlet implements CommandListener, RequestListener
{

  /**
 * Reference to the "current" Display object.
 */
  private Display display = null;

  /**
 * Form AudioForm which holds the Audio and some details.
 */
  private Form audioForm = null;

  /**
   * Title of the Audio Player form.
   */
  private final static String FORM_TITLE = "Audio Player";

  /**
   * Ticker Title .
   */
  private final static String TICKER_TITLE = "Playing Audio File";

  /**
   * Message to be dispalyed if audio can not be read.
   */
  private final static String MSG_CAN_NOT_READ_AUDIO = "Can not read Audio";

  /**
   * Mime Type of Audio .Currently audio/x-wav only is supported.
   */
  private final static String CONTENT_TYPE_AUDIO =  "audio/x-wav";

  /**
   * Class name for the AudioHandler.
   */
  private final static String CLASS_NAME =
    "com.nokia.contenthandler.audiohandler.AudioHandler";

  /**
   * Command to simulate Back  command: Back.
   */
  private Command stopCommand = new Command("Back", Command.OK, 1);

    /**
   * Command to simulate exit command: Exit.
   */
  private Command exitCommand = new Command("Exit", Command.BACK, 1);

/**
 * Player to play the Audio files.
 */
  private Player player;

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
  * Audio input stream.
  */
  private InputStream audioStream;

  /**
  * Server response string for the Invocation's URL.
  * Saves the MIME type returned by the server
  */
  private String receivedType;

 /**
  * Defines constructor Start Handler.
  * to register itself to the content registry .
  * creates an instance of Content Handler server.
  */
  public AudioHandler()
  {
    // get the reference to the "current" Display and save it.
    display = Display.getDisplay(this);
    // Registration runs in the constructor so queued requests can reach this MIDlet right away.
    // Any failure is only printed, which leaves handler null and no listener set.
    try
    {
      // The Registry is looked up by this MIDlet's own class name, the same name passed to
      // register below.
      registry = Registry.getRegistry(CLASS_NAME);

	    // register this MIDlet Class for handling WAV Type content, without
      // any filter in the list.
      handler = registry.register(CLASS_NAME,
            new String[]{CONTENT_TYPE_AUDIO},
            null, null, null, null,
            null);

       // set this Midlet as the Request Listener for the ContentHandlerServer.
      if (handler != null)
      {
        // Without this listener invocationRequestNotify is never called, and requests stay queued.
        handler.setListener(this);
      }
    }
    catch (Exception che)
    {
         che.printStackTrace();
    }
  }

  /**
   * This create method displays the Audio Player Form with a ticker
   * and a note image, display it, and add listeners to the Back Command.
   */
  private void displayAudioPlayForm()
  {
    // A new form is built for each request, so ticker and commands from an earlier request are not
    // carried over.
    audioForm = new Form(FORM_TITLE);
    audioForm.removeCommand(exitCommand);
    String name = invocation.getURL();
    name = name.substring(name.lastIndexOf('/') + 1);

    // Back is the only command on this form. It leads to commandAction, which finishes the
    // invocation and exits.
    audioForm.addCommand(stopCommand);

    audioForm.setCommandListener(this);

    audioForm.setTicker(new Ticker(TICKER_TITLE));
    try
    {
      //Creates the image
      ImageItem imageItem = new ImageItem(null, null,
          ImageItem.LAYOUT_CENTER,  "-no image-");
      // The image is read from the JAR root. If it is missing, the exception is caught and the
      // form is shown without it.
      imageItem.setImage(Image.createImage("/note.png"));

      //Adds the image to the form
      audioForm.append(imageItem);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    display.setCurrent(audioForm);
  }

  /**
   * Called when player is transiting from Paused to Active state.
   * by user via application management software.
   * @return void
  */
  protected void startApp() throws MIDletStateChangeException
  {
  }

  /**
   * Called when player is transiting from paused destoryed state.
   * by user via application launcher, or handler.
   * @param unconditional Whether to destroy App only on conditional basis.
   * @throws MIDletStateChangeException.
   * @return void
   */
  protected void destroyApp(boolean unconditional)
      throws MIDletStateChangeException
  {
    // The player stops and lets its resources go with the MIDlet.
    if (player != null)
    {
      player.close();
    }
  }

  /**
   * Midlet Pause  state.
   * during normal operation.
   * This method does nothing.
   */
  protected void pauseApp()
  {
  }

  /**
   * This is called when the Back or Exit command is pressed.
   * @param c , the command that triggered the action.
   * @param d , the displayable on which the command is issued.
  */
  public void commandAction(Command c, Displayable d)
  {
      // This matches on the label as well as the instance, so any command labelled "Back",
      // including stopCommand, takes this path.
      if (c.getLabel().equals("Back")||c==exitCommand)
      {
        try
        {
          // The invocation is finished with OK before exiting. If doFinish has already
          // destroyed the MIDlet, destroyApp and notifyDestroyed run a second time here.
          doFinish(Invocation.OK);
          destroyApp(true);
          notifyDestroyed();
        }
        catch (MIDletStateChangeException e)
        {
          e.printStackTrace();
        }
      }
  }

  /**
  * Called when Invocation handler posts a new invocation request.
  * @param _handler instance with the new Invocation request
 */
  public void invocationRequestNotify(ContentHandlerServer _handler)
  {
    // finish any pending invocation before taking the next one.
    if (invocation != null)
    {
      // A held invocation is finished with OK before the next one is taken, so at most one
      // is held. This uses the field, not the _handler parameter.
      handler.finish(invocation, Invocation.OK);
    }
    // With false, getRequest does not block and returns null when nothing is queued.
    invocation = handler.getRequest(false);
    if (invocation != null)
    {
      handleAudio(invocation);
    }
  }


  /**
   * Read Audio file from invocation URL, audio must be a WAV File.
   * creates InputStream open corresponding
   * displayAudioPlayForm() to display Audio .
   * @param _invoc passed as parameter.
   */
  private void handleAudio(Invocation _invoc)
  {
    HttpConnection conn  = null;
    try
    {
          // The cast assumes an HTTP URL. Any other scheme throws ClassCastException, which is
          // reported by the outer catch.
          conn = (HttpConnection) _invoc.open(false);
          // Calling getResponseCode sends the request.
          int status = conn.getResponseCode();

          if (status != HttpConnection.HTTP_OK)
          {
            Alert alert = new Alert(MSG_CAN_NOT_READ_AUDIO,
            "Audio not available at " + _invoc.getURL(), null, AlertType.ERROR);

            display.setCurrent(alert);
            // CANCELLED ends the invocation. doFinish also exits the MIDlet if the handler must
            // exit.
            doFinish(Invocation.CANCELLED);
			return;
          }
          // getType is null when the server sends no Content-Type.
          receivedType = conn.getType();

          /***************************************************
		   * Other types are not rejected here; a failure to create or
		   * start the player is caught and reported below.
           */
          if (!CONTENT_TYPE_AUDIO.equals(receivedType))
		  {
           }


          // get the corresponding audio input stream.
          audioStream = conn.openInputStream();

		  // play the Audio on a separate thread.
		  Thread thread = new Thread(new Runnable()
			  {
				  // Creating and starting the player happens on this thread, so
				  // invocationRequestNotify returns without waiting for the media.
				  public void run()
				  {
					  // The player is always created as audio/x-wav, whatever type the server
					  // reported.
					  try
					  {
						   // Display Audio Form Prompting User to Stop it!
						   displayAudioPlayForm();
                       // A player still playing an earlier request is closed first.
                       if (player != null)
                       {
                         player.close();
                       }
                       // Creates a media Player instance with the audio InputStream
                       player = Manager.createPlayer(audioStream, CONTENT_TYPE_AUDIO);
                      // Start the Player instance.
					         player.start();
					  }
					  catch (Exception e)
					  {
						// alert for not being able to play.
						 Alert alert = new Alert( MSG_CAN_NOT_READ_AUDIO,
						 "Unable to play Audio", null, AlertType.ERROR);
						 display.setCurrent(alert);
						 // CANCELLED finishes the invocation after a failure to create or start the
						 // player.
						 doFinish(Invocation.CANCELLED);
					  }
				  }
			 });
			  // The connection is closed in finally right after this call, without waiting for the
			  // thread.
			  thread.start();
    }
    catch (Exception e)
    {
          Alert alert = new Alert(MSG_CAN_NOT_READ_AUDIO,
            "Audio not available", null, AlertType.ERROR);
          display.setCurrent(alert);
          doFinish(Invocation.CANCELLED);
    }
    finally
    {
      try
      {
        // This runs on every path, including the early return for a non-OK status.
        if (conn != null)
        {
          conn.close();
        }
      }
      catch (IOException ioe)
      {
      }
    }
  }

/**
 * Finish the current Invocation with the given status and exit the
 * MIDlet if the handler requires it.
 * @param status the completion status for the invocation
 * @return true if the MIDlet was destroyed
 */
  boolean doFinish(int status)
  {
    // It only acts while an invocation is held, so calls after the first return false without side
    // effects.
    if (invocation != null)
    {
      // finish returns true when the handler must exit so the invoking side can continue.
      boolean mustExit = handler.finish(invocation, status);
      // Cleared so that invocationRequestNotify does not finish the same invocation again.
      invocation = null;  // Done w/ the invocation.
      if (mustExit == true)
      {
        try
        {
          // end this MIDlet and wait for more requests.
          destroyApp(true);
        }
        catch (MIDletStateChangeException e)
        {
          e.printStackTrace();
        }
        notifyDestroyed();
        return true;
      }
    }
    return false;
  }
}

package com.nokia.contenthandler.texthandler;

import java.io.InputStream;

import javax.microedition.content.Invocation;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * This class extends the Form and is used show the Text Viewer to the user
*/

public class TextViewer extends Form implements CommandListener
{

  /**
   *  Represents Text Viewer displayed on the TextViewer
   */
  private final static String DEFAULT_TITLE = "Text Viewer";

  /**
   *  Text displayed when there is issue reading the content
   */
  private final static String NO_CONTENT = "no content to display";

  /**
   *  TextHandler object for the current instance.
   */
  private TextHandler textHandler = null;


  private Invocation invoc = null;

  //details command.
  Command detailCommand =  new Command("Details", Command.OK, 1);

  //back command.
  Command backCommand =  new Command("Back", Command.OK, 2);

  /**
  * Cunstructor to intialize the TextViewer
  * @param _invoc the invocation object
  * @param _textHandler the TextHandler instance
  */
  TextViewer(Invocation _invoc, TextHandler _textHandler)
  {
    super(DEFAULT_TITLE);
    this.invoc = _invoc;
    this.textHandler = _textHandler;
    addCommand(detailCommand);
    addCommand(backCommand);
    setCommandListener(this);

    // Network I/O runs inside the constructor and blocks the caller until the read ends.
    displayContent(invoc);
  }


  /** Display the requested text file, up to 4096 characters.
  *@param invoc to be viewed.
  */
  private void displayContent(Invocation invoc)
  {
    String url = null;

    if (invoc == null)
    {
      append(NO_CONTENT);
      return;
    }

    if ( (url = invoc.getURL()) == null)
    {
      append(NO_CONTENT);
      return;
    }

    // The last path segment becomes the title, so ".../dir/a.txt" gives "a.txt". A URL without '/'
    // is used whole.
    String title = url.substring(url.lastIndexOf('/') + 1);
    setTitle(DEFAULT_TITLE + " - " + title);

    HttpConnection conn = null;
    InputStream input = null;
    StringBuffer txtContentBuff = null;
    try
    {
      conn = (HttpConnection) invoc.open(false);
      conn.setRequestMethod(HttpConnection.GET);

      // Check the return status of the transaction and only proceed
      // if success
      int rc = conn.getResponseCode();
      if (rc != HttpConnection.HTTP_OK)
      {
        // A failed request shows the message and code, for example "Not Found (404)".
        append(conn.getResponseMessage() + " (" + conn.getResponseCode() + ")");
        return;
      }

      // the length is -1 when the server does not report it
      int maxLen = 4096;
      // getLength returns -1 when the length is unknown. A reported 10000 gives a buffer capacity
      // of 4096.
      long reportedLength = conn.getLength();
      txtContentBuff = reportedLength >= 0
        ? new StringBuffer((int) Math.min(reportedLength, maxLen))
        : new StringBuffer();

      input = conn.openInputStream();
      int ch = 0;

      // Each byte becomes one char, so multi-byte text appears as separate characters. Reading
      // stops at 4096 chars.
      while ( (ch = input.read()) != -1)
      {
        txtContentBuff.append((char) ch);
        if (txtContentBuff.length() >= maxLen)
        {
          break;
        }
      }

      append(new StringItem(null, txtContentBuff.toString(), Item.PLAIN));

      return;
    }
    catch (Throwable th)
    {
      // The form keeps its new title and says that there is no content to display.
      th.printStackTrace();
      append(NO_CONTENT);

    }
    finally
    {	try{
	    // Both are closed on every path, including the early returns above.
	    if (input != null)
	      input.close();
        	if (conn != null)
        	  conn.close();
	}catch(Exception e){}
    }

  }


  /**
  * Handle Command Action for all the commands added to the TextViewer.
  *
  * @param c   Command whose invaction Command Listener.
  * @param d   Displayable which is current screen when command happen
  */
  public void commandAction(Command c, Displayable d)
  {
    if (c == detailCommand)
    {
      try
      {
        // Each field is added on its own line of a single Alert shown until dismissed.
        String details = "";
         details
          = details + "Invocation Type: " + invoc.findType() + "\n";

        details
          = details + "Action: " + invoc.getAction() + "\n";

        details
          = details + "ID: " + invoc.getID() + "\n";

        details
          = details + "Invoking App Name: " +
            invoc.getInvokingAppName() + "\n";

        details
          = details + "Invoking Authority: " +
            invoc.getInvokingAuthority() + "\n";

        details
          = details + "Invoking ID: " +
            invoc.getInvokingID() + "\n";

        Alert alert = new Alert("Details", details, null, AlertType.INFO);

        alert.setTimeout(Alert.FOREVER);

         textHandler.display.setCurrent(alert);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    else if (c == backCommand)
    {
      // doFinish with OK exits, so the setCurrent that follows runs after notifyDestroyed.
      textHandler.doFinish(Invocation.OK);
      textHandler.display.setCurrent(textHandler.choices);
    }
  }
}

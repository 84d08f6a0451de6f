package com.nokia.example.contenthandler.texthandler;

import java.io.InputStream;

import javax.microedition.content.Invocation;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * The class displays the content specified by the Invocation object in the Form.
 */

public class TextViewer extends Form implements CommandListener {

    /**
     * Default title of TextViewer form.
     */
    private static final String DEFAULT_TITLE = "Text Viewer";
    /**
     * Constant.
     */
    private static final String NO_CONTENT = "no content to display";
    /**
     * Reference to the TextHandler class.
     */
    private TextHandler textHandler = null;
    /**
     * Reference to the Invocation object.
     */
    private Invocation invoc = null;
    /**
     * Constant to command.
     */
    Command detailCommand = new Command("Details", Command.OK, 1);
    /**
     * Constant to command.
     */
    Command backCommand = new Command("Back", Command.OK, 2);

    /**
     * Parameterized constructor.
     * 
     * @param _invoc
     *            Invocate Object.
     * @param _textHandler
     *            Reference to the TextHandler class.
     */
    TextViewer(Invocation _invoc, TextHandler _textHandler) {
        // The title is set before any content, so a missing invocation or URL still shows the
        // default title.
        super(DEFAULT_TITLE);
        invoc = _invoc;
        textHandler = _textHandler;
        addCommand(detailCommand);
        addCommand(backCommand);
        setCommandListener(this);
        displayContent(invoc);
    }

    /**
     * Displays the content specified by the Invocation object in the Form.
     * 
     * @param invoc
     *            reference to the Invocation object.
     */
    private void displayContent(Invocation invoc) {
        String url = null;

        // With no invocation or no URL, only the placeholder text is shown and no connection is
        // opened.
        if (invoc == null) {
            append(NO_CONTENT);
            return;
        }
        url = invoc.getURL();

        if (url == null) {
            append(NO_CONTENT);
            return;
        }

        String title = url.substring(url.lastIndexOf('/') + 1);

        setTitle(DEFAULT_TITLE + " - " + title);

        HttpConnection conn = null;
        InputStream input = null;
        try {
            // A connection that is not an HttpConnection fails this cast, and the exception is
            // caught below.
            conn = (HttpConnection) invoc.open(false);

            conn.setRequestMethod(HttpConnection.GET);
            int status = conn.getResponseCode();
            if (status == HttpConnection.HTTP_OK) {
                // Length is -1 when the server does not report it
                StringBuffer txtContentBuff = new StringBuffer(
                        Math.max((int) conn.getLength(), 16));
                // At most 4096 characters are kept. Each byte read is widened to one char, with no
                // charset decoding.
                int ch = 0, maxLen = 4 * 1024;

                input = conn.openInputStream();

                while (true) {
                    ch = input.read();
                    if (ch != -1) {
                        txtContentBuff.append((char) ch);
                        // The limit is checked after each append, so the buffer never holds more
                        // than maxLen characters.
                        if (txtContentBuff.length() >= maxLen) {
                            break;
                        }
                        continue;
                    }
                    break;
                }

                append(new StringItem(null, txtContentBuff.toString()));
            } else {
                // Any status other than 200 shows the server message and code, for example "Not
                // Found (404)".
                append(conn.getResponseMessage() + " (" + conn.getResponseCode()
                        + ")");
            }
        } catch (Throwable th) {
            // Any failure prints the trace, and the form says that there is no content to display.
            th.printStackTrace();
            append(NO_CONTENT);
        } finally {
            // The stream is closed before its connection. Close errors are ignored so the form
            // still appears.
            try {
                if (input != null) {
                    input.close();
                }

                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
            }
        }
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
        // If invoc is null, the exception is caught here and no alert appears.
        if (command == detailCommand) {
            try {
                String details = "Invocation Type: " + invoc.findType() + "\n";
                details += "Action: " + invoc.getAction() + "\n";
                details += "ID: " + invoc.getID() + "\n";
                details += "Invoking App Name: " + invoc.getInvokingAppName()
                        + "\n";
                details += "Invoking Authority: "
                        + invoc.getInvokingAuthority() + "\n";
                details += "Invoking ID: " + invoc.getInvokingID() + "\n";
                Alert alert = new Alert("Details", details, null, AlertType.INFO);
                // FOREVER keeps the details on screen until the user dismisses them.
                alert.setTimeout(Alert.FOREVER);
                this.textHandler.display.setCurrent(alert);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (command == backCommand) {
            // In TextHandler, doFinish with OK drops the invocation and exits the MIDlet.
            this.textHandler.doFinish(Invocation.OK);
            this.textHandler.display.setCurrent(this.textHandler.choices);
        }
    }

}

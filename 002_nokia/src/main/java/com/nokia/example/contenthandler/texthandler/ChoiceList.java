package com.nokia.example.contenthandler.texthandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Class extends from the Form class. This class provides all user interaction features related to add, display, and delete the URL.
 */
public class ChoiceList extends Form implements CommandListener,
        ItemCommandListener {

    /**
     * Constant.
     */
    private static final String MSG_FAILED_TO_LOAD_TEXT = "Failed to load text";

    /**
     * Constant.
     */
    private static final String MSG_INVALID_FILE = "Invalid file";

    /**
     * Agreed naming convention to store the predefined text.
     */
    private static final String JAD_NOKIA_CHOICE = "Nok-Choice-";

    /**
     * Key that stores the name of the resource file which hold the text.
     */
    private static final String JAD_NOKIA_RESOURCE_FILE = "Nok-Resource-File-Name";

    /**
     * Delimeter.
     */
    private static final String NEW_LINE = "\n";

    /**
     * Delimeter.
     */
    private static final String SEPARATOR = "~";

    /**
     * Display used to show the screens.
     */
    private Display display = null;

    /**
     * A vector to set the Bean list.
     */
    private Vector choiceList = new Vector();

    /**
     * Alert instance that displays the message to the user.
     */
    Alert alert = new Alert("Choice Details");

    /**
     * Reference to the text on add title.
     */
    private TextField titleTextField;

    /**
     * Reference to the text good for add URL .
     */
    private TextField urlTextField;

    /**
     * Command that executes the form action.
     */
    private Command fireCommand = new Command("Execute", Command.ITEM, 1);

    /**
     * Command that adds a new choice.
     */
    private Command addCommand = new Command("Add", Command.ITEM, 2);

    /**
     * Command that deletes a choice.
     */
    private Command deleteCommand = new Command("Delete", Command.ITEM, 3);

    /**
     * Command that displays the details on the form.
     */
    private Command detailCommand = new Command("Details", Command.ITEM, 4);

    /**
     * Command that saves the text.
     */
    private Command saveCommand = new Command("Save", Command.ITEM, 1);

    /**
     * Command that exits the application.
     */
    private Command exitCommand = new Command("Exit", Command.ITEM, 5);

    /**
     * Command that backs to your previous form.
     */
    private Command backCommand = new Command("Back", Command.BACK, 6);

    /**
     * Reference to the text handler.
     */
    private TextHandler textHandler;

    /**
     * Constructor.
     * 
     * @param title
     *            form title.
     * @param _textHandler
     *            Reference to the text handler.
     */
    public ChoiceList(String title, TextHandler _textHandler) {
        super(title);
        textHandler = _textHandler;
        // Request display
        display = _textHandler.display;
        String strChoices = null;
        // Reads file and stores the information.
        try {
            // The resource name comes from the JAD property Nok-Resource-File-Name. If it or the
            // resource is missing, strChoices stays null and only the JAD entries follow.
            strChoices = readResourceFile();
        } catch (Exception ex) {
            choiceList.removeAllElements();
            choiceList.addElement(new ChoiceBean(new StringItem(null, MSG_INVALID_FILE), null));
        }
        // File entries are added before JAD entries, so file choices always come first.
        try {
            // Generates the choice list
            generateChoiceList(strChoices);
        } catch (Exception e) {
            choiceList.removeAllElements();
            choiceList.addElement(new ChoiceBean(new StringItem(null, MSG_FAILED_TO_LOAD_TEXT),
                    null));
        }

        // Displays the choice list
        displayChoices();

        // Configures add title and URL in to the form
        configureTextFields();

    }

    /**
     * This method configures add title ,URL into the form.
     */
    private void configureTextFields() {

        // Title Input Object
        titleTextField = new TextField("Add Title:", "", 30,
                TextField.ANY | TextField.INITIAL_CAPS_WORD);
        // Set the layout
        titleTextField.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        // Adds the save command on the form.
        titleTextField.addCommand(saveCommand);
        // set the listener on the item.
        titleTextField.setItemCommandListener(this);

        // URL Input Object
        urlTextField = new TextField("Add Link:", "http://", 128,
                TextField.URL);
        // Sets the layout
        urlTextField.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        // Adds the save command on the form.
        urlTextField.addCommand(saveCommand);
        // set the listener on the item.
        urlTextField.setItemCommandListener(this);

    }

    /**
     * Displays the choice. Also configures the various types of command to
     * each item.
     */
    private void displayChoices() {
        // Form item i and vector element i must be the same choice. getURL, Delete and Details all
        // rely on this.
        for (int index = 0; index < choiceList.size(); index++) {
            ChoiceBean choiceBean = (ChoiceBean) choiceList.elementAt(index);
            append(choiceBean.getKeyTitle());
        }
        // Adds the exit command on to the form.
        addCommand(exitCommand);
        // Set the listener on the form.
        setCommandListener(this);
    }

    /**
     * Builds the choices from the resource file content and from the JAD
     * properties.
     * 
     * @param strChoices
     *            holds choices.
     */
    private void generateChoiceList(String strChoices) {
        String key;
        String value;
        // A carriage return becomes a space that trim takes off its line, and a last line without
        // a newline is taken too.
        if (strChoices != null) {
            strChoices = strChoices.replace('\r', ' ');
            if (strChoices.length() > 0 && !strChoices.endsWith(NEW_LINE)) {
                strChoices += NEW_LINE;
            }
        }
        try {
            // Each line has the form "title~url". The text before the first '~' becomes the title
            // and the rest becomes the URL.
            while (strChoices != null
                    && (strChoices.indexOf(NEW_LINE)) != -1) {
                String item = strChoices.substring(0, strChoices.indexOf(NEW_LINE)).trim();
                // A line without '~' throws here. Parsing then stops, but the lines already added
                // are kept.
                key = item.substring(0, item.indexOf(SEPARATOR));
                value = item.substring(item.indexOf(SEPARATOR) + 1);
                StringItem choice = new StringItem(null, key,
                        StringItem.HYPERLINK);
                choice.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
                choice.setDefaultCommand(fireCommand);
                choice.addCommand(addCommand);
                choice.addCommand(deleteCommand);
                choice.addCommand(detailCommand);
                choice.setItemCommandListener(this);
                ChoiceBean choiceBean = new ChoiceBean(choice, value);
                choiceList.addElement(choiceBean);
                strChoices = strChoices.substring(strChoices.indexOf(NEW_LINE) + 1);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // JAD keys are read as Nok-Choice-1, Nok-Choice-2, and so on, up to the first missing
        // number. A gap ends the scan.
        int keyNum = 1;
        strChoices = null;
        do {
            strChoices = textHandler.getAppProperty(JAD_NOKIA_CHOICE
                    + keyNum++);

            if (strChoices == null) {
                break;
            }

            key = "";
            value = "";
            // Values without '~' are skipped, but the count continues to the next key.
            if (strChoices.indexOf(SEPARATOR) != -1) {

                key = strChoices.substring(0, strChoices.indexOf(SEPARATOR));
                value = strChoices.substring(strChoices.indexOf(SEPARATOR) + 1);
                if (value != null) {

                    StringItem choice = new StringItem(null, key,
                            StringItem.HYPERLINK);
                    choice.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
                    choice.setDefaultCommand(fireCommand);
                    choice.addCommand(addCommand);
                    choice.addCommand(deleteCommand);
                    choice.addCommand(detailCommand);
                    choice.setItemCommandListener(this);
                    ChoiceBean choiceBean = new ChoiceBean(choice, value);
                    choiceList.addElement(choiceBean);
                }
            }

        } while (strChoices != null);

    }

    /**
     * Reads content from the file.
     * 
     * @return Content of the file.
     * 
     * @throws IOException
     *             if an I/O error occurred.
     */
    private String readResourceFile() throws IOException {

        // The resource name is taken from the JAD.
        InputStream is = getClass().getResourceAsStream(
                textHandler.getAppProperty(JAD_NOKIA_RESOURCE_FILE));

        InputStreamReader r = new InputStreamReader(is);
        char[] buffer = new char[32];
        StringBuffer sb = new StringBuffer();
        int count;
        // read returns -1 at end of stream. Only count characters of the 32-char buffer are
        // appended each time.
        try {
            while ((count = r.read(buffer, 0, buffer.length)) > -1) {
                sb.append(buffer, 0, count);
            }
        } finally {
            r.close();
        }
        return sb.toString();
    }

    /**
     * Adds a new choice to the choiceItem.
     * 
     * @param keyTitle
     *            key
     * @param choiceName
     *            value
     */
    public void addChoice(String keyTitle, String choiceName) {
        // The new choice goes into the vector only; it appears on the form when displayChoices
        // rebuilds it.
        StringItem choice = new StringItem(null, keyTitle,
                StringItem.HYPERLINK);
        choice.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
        choice.setDefaultCommand(fireCommand);
        choice.addCommand(addCommand);
        choice.addCommand(addCommand);
        choice.addCommand(deleteCommand);
        choice.addCommand(detailCommand);
        choice.setItemCommandListener(this);
        ChoiceBean choiceBean = new ChoiceBean(choice, choiceName);
        choiceList.addElement(choiceBean);
    }

    /**
     * Removes the existing choice.
     * 
     * @param index
     *            index of the item to delete.
     */
    public void deleteChoice(int index) {
        // This removes only the vector entry. The matching form item must be deleted too, or the
        // indexes drift apart.
        choiceList.removeElementAt(index);
    }

    /**
     * Invoked by the MIDP implementation when a command on an item is
     * invoked.
     * 
     * @param command
     *            the Command
     * @param item
     *            the Item the command was invoked on
     */
    public void commandAction(Command command, Item item) {
        // The result is -1 when the item is not on the form.
        int itemIndex = getItemIndex(item);

        if (command == fireCommand) {
            if (textHandler != null) {
                // The bean URL is used first, with the visible text as fallback.
                String url = textHandler.choices.getURL(item);
                if (url == null) {
                    url = ((StringItem) item).getText();
                }
                System.out.println("URL|" + url + "|");
                // Saves the URL and it's title.
                this.textHandler.registerAndConfirm(url);
            }

        } else if (command == addCommand) {

            // The form is cleared and only the two entry fields are shown. The choices remain in
            // the vector.
            removeItems();
            titleTextField.setString("");
            urlTextField.setString("http://");
            insert(0, titleTextField);
            insert(1, urlTextField);

        } else if (command == deleteCommand) {
            // The form and the vector are deleted at the same index to keep them aligned.
            delete(itemIndex);
            choiceList.removeElementAt(itemIndex);

        } else if (command == detailCommand) {
            // The form index is used directly as the vector index.
            alert.setString(((ChoiceBean) choiceList.elementAt(itemIndex))
                    .getChoiceName());
            alert.setTimeout(Alert.FOREVER);
            alert.setType(AlertType.INFO);
            display.setCurrent(alert);
        } else if (command == saveCommand) {
            // The new choice is appended last, then the form is rebuilt from the vector. Re-adding
            // exitCommand has no effect when it is already present.
            addChoice(titleTextField.getString().trim(), urlTextField
                    .getString().trim());
            removeItems();
            displayChoices();

        }
    }

    /**
     * Confirm the command yes.
     */
    Command yes = new Command("Yes", Command.OK, 1);

    /**
     * Confirm the command no.
     */
    Command no = new Command("No", Command.CANCEL, 2);

    /**
     * Displays the input message to the user in a form with yes and no
     * commands.
     * 
     * @param msg
     *            message.
     */
    void displayMessage(String msg) {
        Form form = new Form("Text Viewer");
        form.append(msg);
        form.addCommand(yes);
        form.addCommand(no);
        form.setCommandListener(this);
        this.display.setCurrent(form);
    }

    /**
     * Removes the items from the form.
     */
    private void removeItems() {
        // Items are deleted from the front until the form is empty.
        while (size() > 0) {
            delete(0);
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
        // Only Exit is acted on for form-level commands.
        if (command == exitCommand) {
            // Exits from Midlet
            this.textHandler.destroyApp(true);
            // Notifies the application if it is destroyed.
            this.textHandler.notifyDestroyed();
        }
    }

    /**
     * Gets the index of the item.
     * 
     * @param item
     *            - reference to the item.
     * @return - returns the index
     */
    private int getItemIndex(Item item) {
        for (int itemIndex = 0; itemIndex < size(); itemIndex++) {
            if (get(itemIndex) == item) {
                return itemIndex;
            }
        }
        return -1;
    }

    /**
     * Gets the URL of the item.
     * 
     * @param item
     *            - reference to the item.
     * @return - returns the URL.
     */
    public String getURL(Item item) {
        int index = getItemIndex(item);
        // A negative index gives null, so callers fall back to the item text.
        return (index < 0) ? null : ((ChoiceBean) choiceList.elementAt(index))
                .getChoiceName();

    }
}

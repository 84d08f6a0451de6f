/*
 * Shows a form of hyperlink entries and lets the user run, add, delete and inspect them. Entries
 * come first from a text resource named by the Nok-Resource-File-Name application property, then
 * from the numbered properties Nok-Choice-1, Nok-Choice-2 and so on. Each entry becomes a
 * ChoiceBean in choiceList, and displayChoices appends their items in list order, so while the
 * list is shown a form index and a list index name the same entry. Execute passes the entry's link
 * to TextHandler.registerAndConfirm. Add swaps the list for two text fields, and Save stores the
 * new entry and redraws the list.
 */
package com.nokia.contenthandler.texthandler;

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

public class ChoiceList extends Form implements CommandListener, ItemCommandListener {
    private static final String MSG_FAILED_TO_LOAD_TEXT = "Failed to load text";
    private static final String MSG_INVALID_FILE = "Invalid file";

    private static final String JAD_NOKIA_CHOICE = "Nok-Choice-";

    private static final String JAD_NOKIA_RESOURCE_FILE = "Nok-Resource-File-Name";

    private static final String NEW_LINE = "\n";
    private static final String SEPARATOR = "~";

    private Display display = null;
    private Vector choiceList = new Vector();

    /**
     * One alert is shared by every Details request, and its text is replaced each time.
     */
    Alert alert = new Alert("Choice Details");

    private TextField titleTextField;
    private TextField urlTextField;

    private Command fireCommand = new Command("Execute", Command.ITEM, 1);
    private Command addCommand = new Command("Add", Command.ITEM, 2);
    private Command deleteCommand = new Command("Delete", Command.ITEM, 3);
    private Command detailCommand = new Command("Details", Command.ITEM, 4);

    private Command saveCommand = new Command("Save", Command.ITEM, 1);
    private Command exitCommand = new Command("Exit", Command.ITEM, 5);
    private Command backCommand = new Command("Back", Command.BACK, 6);

    private TextHandler textHandler;

    public ChoiceList(String title, TextHandler _textHandler) {
        super(title);

        textHandler = _textHandler;
        // display is read from the TextHandler, so it must already be set when this constructor
        // runs.
        display = _textHandler.display;

        // Stays null if reading fails, also for a missing resource, and generateChoiceList then
        // skips the file part.
        String strChoices = null;
        try {
            strChoices = readResourceFile();
        } catch (Exception ex) {
            // A read failure leaves an Invalid file placeholder in the list; generateChoiceList
            // still runs and can add Nok-Choice properties after it.
            choiceList.removeAllElements();
            choiceList.addElement(new ChoiceBean(new StringItem(null, MSG_INVALID_FILE), null));
        }
        try {
            generateChoiceList(strChoices);
        } catch (Exception e) {
            // Any parse failure drops every entry gathered so far, including a file placeholder,
            // and leaves one placeholder whose link is null and whose item has no commands.
            choiceList.removeAllElements();
            choiceList.addElement(new ChoiceBean(new StringItem(null, MSG_FAILED_TO_LOAD_TEXT), null));
        }
        displayChoices();
        configureTextFields();
    }

    private void configureTextFields() {
        titleTextField = new TextField("Add Title:", "", 30, TextField.INITIAL_CAPS_WORD);
        titleTextField.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        titleTextField.addCommand(saveCommand);
        titleTextField.setItemCommandListener(this);

        urlTextField = new TextField("Add Link:", "http://", 128, TextField.URL);
        urlTextField.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        urlTextField.addCommand(saveCommand);
        urlTextField.setItemCommandListener(this);
    }

    private void displayChoices() {
        // Appends items in vector order, which keeps form index i pointing at choiceList element
        // i; if exitCommand is already on the form, adding it again has no effect.
        for (int index = 0; index < choiceList.size(); index++) {
            ChoiceBean choiceBean = (ChoiceBean) choiceList.elementAt(index);
            this.append(choiceBean.getKeyTitle());
        }
        this.addCommand(exitCommand);
        this.setCommandListener(this);
    }

    private void generateChoiceList(String strChoices) {
        // Each file line is "title~link" ended by a newline, or by the end of the file, and trimmed,
        // so a carriage return before the newline goes. A line without '~' makes indexOf return
        // -1, so substring throws StringIndexOutOfBoundsException.
        if (strChoices != null && strChoices.length() > 0 && !strChoices.endsWith(NEW_LINE)) {
            strChoices += NEW_LINE;
        }
        while (strChoices != null && strChoices.indexOf(NEW_LINE) != -1) {
            String item = strChoices.substring(0, strChoices.indexOf(NEW_LINE)).trim();
            // The title is everything before the first '~' and the link is everything after it, so
            // a link may itself contain '~'.
            String key = item.substring(0, item.indexOf(SEPARATOR));
            String value = item.substring(item.indexOf(SEPARATOR) + 1);

            final StringItem choice = new StringItem(null, key, Item.HYPERLINK);
            choice.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
            choice.setDefaultCommand(fireCommand);
            choice.addCommand(addCommand);
            choice.addCommand(deleteCommand);
            choice.addCommand(detailCommand);
            choice.setItemCommandListener(this);
            ChoiceBean choiceBean = new ChoiceBean(choice, value);
            choiceList.addElement(choiceBean);
            // Drops the line just used; the loop stops once no newline is left.
            strChoices = strChoices.substring(strChoices.indexOf(NEW_LINE) + 1);
        }
        int keyNum = 1;
        strChoices = null;
        do {
            // The post-increment reads Nok-Choice-1, then 2, and so on; the first missing number
            // ends the method, so entries after a gap are never read.
            strChoices = textHandler.getAppProperty(JAD_NOKIA_CHOICE + keyNum++);
            if (strChoices == null) {
                return;
            }
            String key = "";
            String value = "";
            // A property without '~' is skipped but does not stop the loop, and property values
            // are not trimmed, unlike file lines.
            if (strChoices.indexOf(SEPARATOR) != -1) {
                key = strChoices.substring(0, strChoices.indexOf(SEPARATOR));
                value = strChoices.substring(strChoices.indexOf(SEPARATOR) + 1);
                if (value != null) {
                    final StringItem choice = new StringItem(null, key, Item.HYPERLINK);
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

    private String readResourceFile() throws IOException {
        // The resource name comes from the application properties; any failure here propagates to
        // the constructor, which then shows the Invalid file placeholder.
        InputStream is = this.getClass()
                .getResourceAsStream(textHandler.getAppProperty(JAD_NOKIA_RESOURCE_FILE));
        // No encoding is named, so the platform's default decoding applies.
        InputStreamReader r = new InputStreamReader(is);
        char[] buffer = new char[32];
        int count = 0;
        StringBuffer sb = new StringBuffer();
        try {
            // Reads up to 32 characters at a time until read returns -1 at the end of the stream.
            while ((count = r.read(buffer, 0, buffer.length)) > -1) {
                sb.append(buffer, 0, count);
            }
        } finally {
            r.close();
        }
        return sb.toString();
    }

    /**
     * Adds the entry only to choiceList; it appears on the form once displayChoices runs, as Save
     * does after clearing the form.
     */
    public void addChoice(String keyTitle, String choiceName) {
        StringItem choice = new StringItem(null, keyTitle, Item.HYPERLINK);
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

    public void deleteChoice(int index) {
        // Removes the entry from the list only; its form item stays until the form is rebuilt.
        choiceList.removeElementAt(index);
    }

    public void commandAction(Command command, Item item) {

        // -1 when the item is not on the form.
        int itemIndex = getItemIndex(item);

        if (command == fireCommand) {
            if (textHandler != null) {
                // getURL finds the entry by its form index; for an item that is not on the form it
                // returns null, and the item's visible text is then used as the link.
                String url = textHandler.choices.getURL(item);
                if (url == null) {
                    url = ((StringItem) item).getText();
                }
                textHandler.registerAndConfirm(url);
            }
        } else if (command == addCommand) {
            // The list items are removed while the fields are shown, and Save puts them back.
            removeItems();
            titleTextField.setString("");
            urlTextField.setString("http://");
            this.insert(0, titleTextField);
            this.insert(1, urlTextField);
        } else if (command == deleteCommand) {
            // One index serves both form and list, which holds because displayChoices appended the
            // items in list order.
            this.delete(itemIndex);
            choiceList.removeElementAt(itemIndex);
        } else if (command == detailCommand) {
            alert.setString(((ChoiceBean) choiceList.elementAt(itemIndex)).getChoiceName());
            // FOREVER keeps the alert up until the user dismisses it, after which the display
            // returns to this form.
            alert.setTimeout(Alert.FOREVER);
            alert.setType(AlertType.INFO);
            display.setCurrent(alert);
        } else if (command == saveCommand) {
            addChoice(titleTextField.getString().trim(), urlTextField.getString().trim());
            removeItems();
            displayChoices();
        }
    }

    Command yes = new Command("Yes", Command.OK, 1);

    Command no = new Command("No", Command.CANCEL, 2);

    /**
     * Builds a new form on each call, showing the message with Yes and No commands that go to this
     * object's screen command listener.
     */
    void displayMessage(String msg) {
        Form form = new Form("Text Viewer");
        form.append(msg);
        form.addCommand(yes);
        form.addCommand(no);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    private void removeItems() {
        while (this.size() > 0) {
            // Always deletes index 0 because each delete shifts the remaining items down.
            this.delete(0);
        }
    }

    public void commandAction(Command command, Displayable disp) {
        // Exit ends the TextHandler MIDlet directly; any other screen command is ignored here.
        if (command == exitCommand) {
            textHandler.destroyApp(true);
            textHandler.notifyDestroyed();
        }
    }

    private int getItemIndex(Item item) {
        for (int itemIndex = 0; itemIndex < this.size(); itemIndex++) {
            // Compares by identity, so only the exact item object on the form matches.
            if (this.get(itemIndex) == item) {
                return itemIndex;
            }
        }
        return -1;
    }

    public String getURL(Item item) {
        int index = getItemIndex(item);
        // Returns null for an item that is not on the form, and a placeholder entry's stored link
        // is null as well.
        return index < 0 ? null : ((ChoiceBean) choiceList.elementAt(index)).getChoiceName();
    }
}

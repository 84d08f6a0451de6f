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

/**
 * The ChoiceList class extends the Form class from MIDP API and
 * displays the list of favorite links configured through Nokia
 * JAD parameter "Nok-Choice".
 */
public class ChoiceList extends Form implements CommandListener,
  ItemCommandListener

{
  /**
   * Reference to the "current" Display object.
   */
  private Display display = null;

  /**
   * Vector to store the favorite link objects
   */
  private Vector choiceList = new Vector();

  private static final String MSG_FAILED_TO_LOAD_TEXT =  "Failed to load text";

  private static final String MSG_INVALID_FILE = "Invalid file";

  /**
   * The property numbers start at 1 and are read until the first missing number, so a gap ends the
   * scan.
   */
  private static final String JAD_NOKIA_CHOICE = "Nok-Choice-";

  /**
   * This JAD property names the JAR resource that holds the choice lines.
   */
  private static final String JAD_NOKIA_RESOURCE_FILE = "Nok-Resource-File-Name";

  private static final String NEW_LINE = "\n";

  /**
   * Each choice is "title~url", split at the first "~", so a url may contain "~" but a title
   * cannot.
   */
  private static final String SEPARATOR = "~";

  /**
   * A single Alert is reused for every Details request.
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

  /**
   * Constructor to generate the list of choices from Nokia Resource file
   * present in the application jad.
   */
  public ChoiceList(String title, TextHandler _textHandler)
  {
    super(title);
    textHandler = _textHandler;
    // The display is borrowed from TextHandler, which must set its display before constructing
    // this list.
    display = _textHandler.display;
    String strChoices = null;
    try
    {
      // If this throws, also for a missing resource, strChoices stays null and generateChoiceList
      // adds the JAD choices alone after the message.
      strChoices = readResourceFile();
    }
    catch (Exception ex)
    {
      choiceList.removeAllElements();
      choiceList.addElement(new ChoiceBean(new StringItem(null, MSG_INVALID_FILE), null));
    }

    try
    {
      generateChoiceList(strChoices);
    }
    catch (Exception e)
    {
      choiceList.removeAllElements();
      choiceList.addElement(new ChoiceBean(new StringItem(null, MSG_FAILED_TO_LOAD_TEXT), null));
    }
    // Form positions are appended in the same order as choiceList. getItemIndex, getURL, Delete
    // and Details rely on this match.
    displayChoices();
    configureTextFields();
  }

  private void configureTextFields()
  {

    titleTextField = new TextField("Add Title:", "", 30, TextField.INITIAL_CAPS_WORD);
    titleTextField.setLayout(Item.LAYOUT_NEWLINE_AFTER);
    titleTextField.addCommand(this.saveCommand);
    titleTextField.setItemCommandListener(this);

    urlTextField = new TextField("Add Link:", "http://", 128, TextField.URL);
    urlTextField.setLayout(Item.LAYOUT_NEWLINE_AFTER);
    urlTextField.addCommand(this.saveCommand);
    urlTextField.setItemCommandListener(this);

  }

  /**
   * Display the choices in the list
   */
  private void displayChoices()
   {
       for (int index = 0; index < choiceList.size(); index++)
       {
        ChoiceBean choiceBean = (ChoiceBean) choiceList.elementAt(index);
        append(choiceBean.getKeyTitle());

       }
       // Exit is on the form itself, so it reaches commandAction(Command, Displayable), not the
       // item handler.
       addCommand(this.exitCommand);
       setCommandListener(this);


   }

  /**
   * This method creates a List of choices from the String obtained from
   * readResourceFile() and from the "Nok-Choice-" JAD properties.
   */
  private void generateChoiceList(String strChoices)
  {
    // A carriage return becomes a space that trim takes off its line, and a last line without
    // "\n" is taken too.
    if (strChoices != null)
    {
      strChoices = strChoices.replace('\r', ' ');
      if (strChoices.length() > 0 && !strChoices.endsWith(NEW_LINE))
      {
        strChoices += NEW_LINE;
      }
    }
    try
    {
      while (strChoices != null &&
          ((strChoices.indexOf(NEW_LINE)) != -1))
      {
        String item = strChoices.substring(0, strChoices.indexOf(NEW_LINE)).trim();
        // A line without "~" throws here. That stops the rest of the file, but entries already
        // added are kept.
        String key = item.substring(0, item.indexOf(SEPARATOR));
        String value = item.substring(item.indexOf(SEPARATOR) + 1);

        StringItem choice = new StringItem(null, key, Item.HYPERLINK);
        choice.setLayout(Item.LAYOUT_NEWLINE_AFTER|Item.LAYOUT_2);
        choice.setDefaultCommand(this.fireCommand);
        choice.addCommand(this.addCommand);
        choice.addCommand(this.deleteCommand);
        choice.addCommand(this.detailCommand);
        choice.setItemCommandListener(this);

        ChoiceBean choiceBean = new ChoiceBean(choice, value);
        choiceList.addElement(choiceBean);

        strChoices = strChoices.substring(strChoices.indexOf(NEW_LINE) + 1);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // choices from the JAD properties
    int keyNum = 1;
    String strProperty = null;
    do
    {
      // get the property Nok-Choice-N
      strProperty = textHandler.getAppProperty(JAD_NOKIA_CHOICE + keyNum++);

      if (strProperty == null)
      {
        break;
      }
      String key = "";
      String value = "";
      // A property without "~" is skipped, but scanning goes on to the next number.
      if (strProperty.indexOf(SEPARATOR) != -1)
      {

        key =
          strProperty.substring(0,
          strProperty.indexOf(SEPARATOR));
        value =
          strProperty.substring(strProperty.indexOf(SEPARATOR) + 1);
        if (value != null)
        {
          StringItem choice = new StringItem(null, key, Item.HYPERLINK);
          choice.setLayout(Item.LAYOUT_NEWLINE_AFTER|Item.LAYOUT_2);
          choice.setDefaultCommand(this.fireCommand);
          choice.addCommand(this.addCommand);
          choice.addCommand(this.deleteCommand);
          choice.addCommand(this.detailCommand);
          choice.setItemCommandListener(this);

          ChoiceBean choiceBean = new ChoiceBean(choice, value);
          choiceList.addElement(choiceBean);
        }
      }
    }
    while (strProperty != null);
  }

  /**
   * Loads the properties file from Jar which contains the choices as
   * String.
   * @return the String Loaded from the Properties file.
   */
  private String readResourceFile() throws IOException
  {
    InputStream is;
    // Read the JAD or resource file name into a String object
    // Open an InputStream with the file.
    is = this.getClass().getResourceAsStream(textHandler.getAppProperty(JAD_NOKIA_RESOURCE_FILE));

    InputStreamReader r = new InputStreamReader(is);
    char[] buffer = new char[32];
    StringBuffer sb = new StringBuffer();
    int count;
    // read returns -1 at end of stream. Each pass appends at most 32 chars in the platform default
    // encoding.
    try
    {
      while ((count = r.read(buffer, 0, buffer.length)) > -1)
      {
        sb.append(buffer, 0, count);
      }
    }
    finally
    {
      r.close();
    }

    return sb.toString();
  }

  /**
   * Adds a new choice to List.
   * @param keyTitle tile of the choice.
   * @param choiceName name of the choice.
   */
  public void addChoice(String keyTitle, String choiceName)
  {
    // Add key and value in to the List.
    StringItem choice = new StringItem(null, keyTitle, Item.HYPERLINK);
    choice.setLayout(Item.LAYOUT_NEWLINE_AFTER|Item.LAYOUT_2);
    choice.setDefaultCommand(this.fireCommand);
    choice.addCommand(this.addCommand);
    choice.addCommand(this.addCommand);
    choice.addCommand(this.deleteCommand);
    choice.addCommand(this.detailCommand);
    choice.setItemCommandListener(this);

    // New entries go to the end of choiceList. The form shows them only after displayChoices
    // rebuilds it on Save.
    ChoiceBean choiceBean = new ChoiceBean(choice, choiceName);
    choiceList.addElement(choiceBean);
  }


  /**
   * Remove the item at the specified zero-based index position.
   * @param index is the item to delete
   */
  public void deleteChoice(int index)
  {
    // Only choiceList changes here. The form keeps its item, so positions stop matching.
    choiceList.removeElementAt(index);
  }


  /**
   * Handle all commands Execute, Save, Delete, Add, Details .
   * @param command the commnad triggered.
   * @param item the Item to which command is applied.
   */
  public void commandAction(Command command, Item item)
  {
    // The result is -1 when the item is not on this form, for example while the Add fields are
    // shown.
    int itemIndex = getItemIndex(item);
    if (command == fireCommand)
    {
      if(textHandler !=null)
      {
        // The lookup goes through textHandler.choices, which is this list when built by
        // TextHandler. Without a stored URL, the link text is used.
        String url = textHandler.choices.getURL(item);
        if (url == null)
          url = ( (StringItem) item).getText();
        textHandler.registerAndConfirm(url);
      }
    }
    else if (command == this.addCommand)
    {
      // Add clears the form and shows only the two input fields at positions 0 and 1. Save
      // restores the list.
      removeItems();
      titleTextField.setString("");
      urlTextField.setString("http://");
      insert(0, titleTextField);
      insert(1, urlTextField);

    }
    else if (command == this.deleteCommand)
    {
      // The form item and the vector entry are removed at the same position to keep the two
      // aligned.
      delete(itemIndex);
      choiceList.removeElementAt(itemIndex);
    }
    else if (command == this.detailCommand)
    {
      alert.setString(((ChoiceBean) choiceList.elementAt(itemIndex)).getChoiceName());
      alert.setTimeout(Alert.FOREVER);
      alert.setType(AlertType.INFO);
      display.setCurrent(alert);
    }
    else if (command == this.saveCommand)
    {
      // Both values are trimmed. An empty title or link is still added.
      this.addChoice(titleTextField.getString().trim(),
                     urlTextField.getString().trim());
      removeItems();
      displayChoices();
    }
  }


  Command yes = new Command("Yes", Command.OK, 1);

  Command no = new Command("No", Command.CANCEL, 2);

  void displayMessage(String msg)
  {
    Form form = new Form("Text Viewer");
    form.append(msg);
    form.addCommand(yes);
    form.addCommand(no);
    form.setCommandListener(this);
    display.setCurrent(form);
  }

  /**
   * Removes all items from choicelist.
   */
  private void removeItems()
  {
    // Items are deleted from the front until the form is empty.
    while (size() >0)
    {
      delete(0);
    }
  }


  public void commandAction(Command command, Displayable disp)
  {
    if (command == this.exitCommand)
    {
      textHandler.destroyApp(true);
      textHandler.notifyDestroyed();
    }
  }

  /**
   * Items are compared by identity. The result is a form position, and -1 means the item is
   * absent.
   */
  private int getItemIndex(Item item)
  {
    for (int itemIndex = 0; itemIndex < size(); itemIndex++)
    {
      if (get(itemIndex) == item)
      {
        return itemIndex;
      }
    }

    return -1;
  }

  /** Used to get the URL corresponding to a StringItem
   * objects in the choiceList.
   * @param item to fetch corrsponding URL for.
   */
  public String getURL(Item item)
  {
    // The form position is used as the choiceList index, which holds only while the form mirrors
    // the vector.
    int index = this.getItemIndex(item);
    return index < 0
      ? null
      : ((ChoiceBean) choiceList.elementAt(index)).getChoiceName();
  }
}

package com.nokia.example.contenthandler.texthandler;

import javax.microedition.lcdui.StringItem;

/**
 * This class is used to hold the displayed content as well as that content's
 * associated URL.
 */
public class ChoiceBean {

    /**
     * Title of the text.
     */
    private StringItem keyTitle;

    /**
     * URL of the text.
     */
    private String choiceName;

    /**
     * Constructor.
     * 
     * @param _keyTitle
     *            Title of the text.
     * @param _choiceName
     *            URL of the text.
     */
    ChoiceBean(StringItem _keyTitle, String _choiceName) {
        // This pairs the hyperlink shown on the form with its URL. ChoiceList keeps beans in the
        // same order as the form items.
        keyTitle = _keyTitle;
        choiceName = _choiceName;
    }

    /**
     * Returns the text title.
     * 
     * @return Returns the text title.
     */
    public StringItem getKeyTitle() {
        return keyTitle;
    }

    /**
     * Sets the String value that to be displayed.
     * 
     * @param keyTitle
     *            Title of the text.
     */
    public void setKeyTitle(StringItem keyTitle) {
        this.keyTitle = keyTitle;
    }

    /**
     * Returns the URL of the text.
     * 
     * @return text URL
     */
    public String getChoiceName() {
        return choiceName;
    }

    /**
     * Sets the text URL.
     * 
     * @param choiceName
     *            - URL of the text.
     */
    public void setChoiceName(String choiceName) {
        this.choiceName = choiceName;
    }

}

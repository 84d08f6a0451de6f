/*
 * Pairs a StringItem shown on screen with a name string, with plain getters and setters; the
 * package-private constructor lets only classes in this package create entries.
 */
package com.nokia.contenthandler.texthandler;

import javax.microedition.lcdui.StringItem;

public class ChoiceBean {

    private StringItem keyTitle;

    private String choiceName;

    ChoiceBean(StringItem _keyTitle, String _choiceName) {
        keyTitle = _keyTitle;
        choiceName = _choiceName;
    }

    public StringItem getKeyTitle() {
        return keyTitle;
    }

    public void setKeyTitle(StringItem keyTitle) {
        this.keyTitle = keyTitle;
    }

    public String getChoiceName() {
        return choiceName;
    }

    public void setChoiceName(String choiceName) {
        this.choiceName = choiceName;
    }
}

/*
 * Callback for putting text into the key search field from outside.
 */
package de.bramevex.azh.ui.tabs.keyindication;

public interface KeyFieldListener {

    void setField(String text);
}

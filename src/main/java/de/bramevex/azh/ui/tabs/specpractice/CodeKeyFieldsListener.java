/*
 * Defines a callback through which another component can push code and key text into two input
 * fields.
 */
package de.bramevex.azh.ui.tabs.specpractice;

public interface CodeKeyFieldsListener {
    void setFields(String codeText, String keyText);
}

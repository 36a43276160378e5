package de.bramevex.azh.ui.tabs.Icd;

/**
 * interface for ICD-fragment that fills the code-field
 **/
public interface CodeFieldListener {
    /**
     * IcdFragment writes word into the code field and clears the diagnose field.
     */
    void setField(String word);
}

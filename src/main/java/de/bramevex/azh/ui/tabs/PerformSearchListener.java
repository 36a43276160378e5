package de.bramevex.azh.ui.tabs;

/**
 * Lets another component run a tab's search with the text in its fields.
 */
public interface PerformSearchListener {
    void onSearch();
}

/*
 * Hosts the key search screen: a key field, an indication field, a search button and a list backed
 * by KeyAdapter. performSearch decides which field drives the adapter's filter, and filterListener
 * updates the empty-state text and scrolls to the top once results are published. Focus changes
 * clear the opposite field, so only one search text is active at a time. Tapping a row puts its
 * key into the key field, refilters, and opens KeyDetailsActivity for that key.
 */
package de.bramevex.azh.ui.tabs.keyindication;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import de.bramevex.azh.R;
import de.bramevex.azh.ui.core.BaseFragment;
import de.bramevex.azh.ui.tabs.PerformSearchListener;

public class KeyIndicationFragment extends BaseFragment implements PerformSearchListener, KeyFieldListener {

    private EditText indicationField;

    private EditText keyField;

    private TextView emptyText;

    private ListView keysList;

    private KeyAdapter adapter;

    /**
     * Used by the search button; it does the same as the keyboard's search action.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            performSearch();
            hideKeyboard();
        }
    };

    /**
     * Entering the key field clears the indication field and, if the key field is empty as well,
     * re-runs the search so the full list returns; entering the indication field only clears the
     * key field without filtering.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            switch (view.getId()) {
                case R.id.key_field:
                    if (hasFocus) {
                        indicationField.setText("");
                        if (keyField.getText().toString().isEmpty()) {
                            performSearch();
                        }
                    }
                    break;
                case R.id.indication_field:
                    if (hasFocus) {
                        keyField.setText("");
                    }
                    break;
            }
        }
    };

    /**
     * Runs after the adapter has published its results, so getCount already reflects the new list
     * when the empty text is updated.
     */
    Filter.FilterListener filterListener = new Filter.FilterListener() {

        @Override
        public void onFilterComplete(int count) {
            setEmptyText();
            keysList.setSelection(0);
        }
    };

    private TextView.OnEditorActionListener keyboardListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the IME search action is consumed; returning false for any other action leaves
            // it to the framework.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                hideKeyboard();
                return true;
            }

            return false;
        }
    };

    private AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The key text is read from the tapped row's view, not from the adapter item, and the
            // list is filtered on it before the details screen opens.
            keyField.setText(((TextView) view.findViewById(R.id.name)).getText().toString());
            keyField.requestFocus();
            indicationField.setText("");
            performSearch();

            Intent intent = new Intent(view.getContext(), KeyDetailsActivity.class);
            intent.putExtra(KeyDetailsActivity.KEY, ((TextView) view.findViewById(R.id.name)).getText().toString());
            startActivity(intent);
        }
    };

    public static KeyIndicationFragment newInstance() {
        KeyIndicationFragment fragment = new KeyIndicationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns "" until onCreateView has assigned keyField.
     */
    public String getSearchKeyText() {
        if (keyField != null) {
            return keyField.getText().toString();
        }
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in onCreate rather than with the view, so the same adapter is kept across view
        // recreation and performSearch can test it for null.
        adapter = new KeyAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_key_indication,
                container, false);

        keyField = view.findViewById(R.id.key_field);
        keyField.setOnEditorActionListener(keyboardListener);
        keyField.setOnFocusChangeListener(onFocusChangeListener);

        indicationField = view.findViewById(R.id.indication_field);
        indicationField.setOnEditorActionListener(keyboardListener);
        indicationField.setOnFocusChangeListener(onFocusChangeListener);

        View searchButton = view.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(listener);

        initList(view);

        emptyText = view.findViewById(R.id.empty_text);

        return view;
    }

    private void initList(View view) {
        keysList = view.findViewById(R.id.key_list);
        keysList.setOnItemClickListener(listListener);
        keysList.setAdapter(adapter);
    }

    /**
     * The key field takes precedence when both have text, and text is trimmed before filtering.
     * Each branch sets searchBy before calling filter, because the filter reads it while running.
     */
    private void performSearch() {
        if (adapter == null) {
            return;
        }

        if (!keyField.getText().toString().trim().isEmpty()) {
            adapter.setSearchBy(KeyAdapter.KEY_SEARCH);
            adapter.getFilter().filter(keyField.getText().toString().trim(), filterListener);
        } else if (!indicationField.getText().toString().trim().isEmpty()) {
            adapter.setSearchBy(KeyAdapter.INDICATION_SEARCH);
            adapter.getFilter().filter(indicationField.getText().toString().trim(), filterListener);
        } else {
            // Both fields are empty: this restores the full list.
            adapter.getFilter().filter("", filterListener);
        }
    }

    /**
     * Does nothing while searchBy is still 0, i.e. before any non-empty search. After both fields
     * are cleared searchBy keeps the last mode, so a non-empty full list just hides the text; the
     * message shows the current text of the field for that mode.
     */
    private void setEmptyText() {
        switch (adapter.getSearchBy()) {
            case KeyAdapter.KEY_SEARCH:
                if (adapter.getCount() > 0) {
                    emptyText.setVisibility(View.GONE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(getString(R.string.empty_list, keyField.getText().toString()));
                }
                break;
            case KeyAdapter.INDICATION_SEARCH:
                if (adapter.getCount() > 0) {
                    emptyText.setVisibility(View.GONE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(getString(R.string.empty_list, indicationField.getText().toString()));
                }
                break;
        }
    }

    /**
     * Reloads the adapter from the application data and redraws, but the text still in the fields
     * is not reapplied, so the full list is shown.
     */
    public void refreshListView() {
        if (adapter != null) {
            adapter.resetKeyList();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSearch() {
        performSearch();
    }

    @Override
    public void setField(String key) {
        // Does nothing before the view exists; it fills the key field and clears the indication
        // field without starting a search.
        if (keyField != null && indicationField != null) {
            keyField.setText(key);
            indicationField.setText("");
        }
    }
}

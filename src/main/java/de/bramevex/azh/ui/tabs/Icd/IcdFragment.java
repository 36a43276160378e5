package de.bramevex.azh.ui.tabs.Icd;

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
import de.bramevex.azh.util.Utils;

/**
 * ICD fragment that contains ICD text inputs and list
 **/
public class IcdFragment extends BaseFragment implements PerformSearchListener, CodeFieldListener {

    private ListView icdList;
    private EditText codeField;
    private EditText diagnoseField;
    private IcdAdapter adapter;
    private TextView emptyText;

    //returns a new instance of this fragment for tab usage.
    public static IcdFragment newInstance() {
        IcdFragment fragment = new IcdFragment();
        // The fragment is created with an empty argument bundle.
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    //get Search text for code
    public String getSearchCodeText() {
        // Returns "" before the view exists.
        return codeField != null ? codeField.getText().toString() : "";
    }

    //initialize ICD-adapter
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built once per fragment and attached again each time the view is created.
        adapter = new IcdAdapter(getActivity());
    }

    //build fragment view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_icd, container, false);

        codeField = view.findViewById(R.id.code_field);
        codeField.setOnEditorActionListener(keyboardListener);
        codeField.setOnFocusChangeListener(onFocusChangeListener);

        diagnoseField = view.findViewById(R.id.diagnose_field);
        diagnoseField.setOnEditorActionListener(keyboardListener);
        diagnoseField.setOnFocusChangeListener(onFocusChangeListener);

        view.findViewById(R.id.search_btn).setOnClickListener(listener);

        initList(view);
        // filterListener needs emptyText when a filter completes.
        emptyText = view.findViewById(R.id.empty_text);

        return view;
    }

    //initialize icd list view and sets on item click listener
    private void initList(View view) {
        icdList = view.findViewById(R.id.icd_list);
        icdList.setOnItemClickListener(listListener);
        icdList.setAdapter(adapter);
    }

    //filters the list by the code field or, if empty, by the diagnose field
    private void performSearch() {
        // Guard in case this runs before onCreate has set the adapter.
        if (adapter == null) return;

        // A non-blank code field wins; the diagnose field is used only when the code is blank.
        if (!codeField.getText().toString().trim().isEmpty()) {
            adapter.setSearchBy(IcdAdapter.CODE_SEARCH);
            adapter.getFilter().filter(Utils.trimCodeField(codeField.getText().toString()), filterListener);
        } else if (!diagnoseField.getText().toString().trim().isEmpty()) {
            adapter.setSearchBy(IcdAdapter.DIAGNOSE_SEARCH);
            adapter.getFilter().filter(diagnoseField.getText().toString().trim(), filterListener);
        } else {
            // Resets to the full list; searchBy stays as it was.
            adapter.getFilter().filter("", filterListener);
        }
    }

    //sets empty text in ICD-fragment if the requested data could not be found
    private void setEmptyText() {

        // With searchBy still 0, the empty text is left unchanged.
        switch (adapter.getSearchBy()) {
            case IcdAdapter.CODE_SEARCH:
                if (adapter.getCount() > 0) {
                    emptyText.setVisibility(View.GONE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    // The message shows the raw field text, not the trimmed search value.
                    emptyText.setText(getString(R.string.empty_list, codeField.getText().toString()));
                }
                break;

            case IcdAdapter.DIAGNOSE_SEARCH:
                if (adapter.getCount() > 0) {
                    emptyText.setVisibility(View.GONE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(getString(R.string.empty_list, diagnoseField.getText().toString()));
                }
                break;
        }
    }

    //performs the search action when the search button is clicked.
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            performSearch();
            hideKeyboard();
        }
    };

    //updates the empty text and scrolls to the top when filtering is complete
    Filter.FilterListener filterListener = new Filter.FilterListener() {
        @Override
        public void onFilterComplete(int count) {
            setEmptyText();
            // Jumps to the first result after each search.
            icdList.setSelection(0);
        }
    };

    //handels search key of keyboard
    private TextView.OnEditorActionListener keyboardListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int action, KeyEvent key) {
            // Only the search key is consumed; any other action returns false for default
            // handling.
            if (action == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                hideKeyboard();
                return true;
            }
            return false;
        }
    };

    //opens ICD-detail activity on click
    private AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Focusing the code field clears the diagnose field. Because the code is not empty,
            // the focus listener starts no search, so this method searches by the clicked code
            // before opening the details for the same code.
            codeField.setText(((TextView) view.findViewById(R.id.name)).getText().toString());
            codeField.requestFocus();
            diagnoseField.setText("");
            performSearch();
            Intent intent = new Intent(view.getContext(), ICDDetailsActivity.class);
            intent.putExtra(ICDDetailsActivity.ICD_CODE, ((TextView) view.findViewById(R.id.name)).getText().toString());
            startActivity(intent);
        }
    };

    //clears the other EditText when one EditText is in focus
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            switch (view.getId()) {
                case R.id.code_field:
                    if (hasFocus) {
                        // Clearing the other field makes performSearch use the field the user is
                        // typing in.
                        diagnoseField.setText("");
                        //resets the list when the code field is empty
                        if (codeField.getText().toString().isEmpty()) {
                            performSearch();
                        }
                    }
                    break;

                case R.id.diagnose_field:
                    if (hasFocus) {
                        codeField.setText("");
                    }
                    break;
            }
        }
    };

    //resets adapter list
    public void refreshListView() {
        if (adapter != null) {
            // Reloads all ICDs from the application data without reapplying the current search.
            adapter.resetIcdList();
            adapter.notifyDataSetChanged();
        }
    }

    //triggers the search from outside
    @Override
    public void onSearch() {
        performSearch();
    }

    @Override
    public void setField(String word) {
        // Before the view exists the fields are null, and word is dropped.
        if(codeField!=null&&diagnoseField!=null) {
            codeField.setText(word);
            diagnoseField.setText("");
        }
    }
}

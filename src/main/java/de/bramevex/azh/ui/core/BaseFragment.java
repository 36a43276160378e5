package de.bramevex.azh.ui.core;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import de.bramevex.azh.app.AzhApplication;
import de.bramevex.azh.app.DataStorage;

/**
 * Common base of the tab fragments
 */
public class BaseFragment extends Fragment {

    //hides the soft keyboard of this fragment's view
    protected void hideKeyboard() {
        if (getView() != null) {
            InputMethodManager manager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    //returns the application's data storage
    protected DataStorage getData() {
        return ((AzhApplication) requireActivity().getApplication()).getData();
    }
}

/*
 * A dialog whose whole content is an indeterminate ProgressBar built in code rather than inflated
 * from a layout, so it shows no amount of progress.
 */
package de.bramevex.azh.ui.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

/**
 * Shows an indeterminate progress while the data is loaded
 */
public class ProgressDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ProgressBar progressBar = new ProgressBar(requireContext());
        progressBar.setIndeterminate(true);
        return progressBar;
    }
}

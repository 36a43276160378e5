/*
 * Loads the diagnose data on a background thread while a non-cancelable progress dialog is shown,
 * then refreshes the ICD and key indication lists. onPreExecute shows the dialog, doInBackground
 * fills the application's shared DataStorage from the assets only when it holds no ICDs yet, and
 * onPostExecute dismisses the dialog and asks the pager adapter's first two fragments to reload.
 * The context must be a DiagnoseActivity, because it is cast to FragmentActivity, Activity and
 * DiagnoseActivity.
 */
package de.bramevex.azh.app;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import de.bramevex.azh.ui.tabs.DiagnoseActivity;
import de.bramevex.azh.ui.tabs.Icd.IcdFragment;
import de.bramevex.azh.ui.tabs.ProgressDialog;
import de.bramevex.azh.ui.tabs.keyindication.KeyIndicationFragment;
import de.bramevex.azh.util.Utils;

public class DataParserAsyncTask extends AsyncTask {

    private ProgressDialog dialog;

    private Context context;

    public DataParserAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog();
        dialog.setCancelable(false);

        dialog.show(((FragmentActivity)context).getSupportFragmentManager(), "");
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        readDataStorage();

        return null;
    }

    private void readDataStorage() {

        //if data is already there, we skip this step
        if (!((AzhApplication)((Activity) context).getApplication()).getData().getIcds().isEmpty())
            return;

        // A null result leaves the existing storage, and so its empty ICD list, in place.
        DataStorage data = Utils.readDataStorageFromAssets(context);
        if (data != null) {
            ((AzhApplication)((Activity) context).getApplication()).setData(data);
        }
    }

    @Override
    protected void onPostExecute(Object o) {

        dialog.dismiss();

        FragmentStateAdapter adapter =
                ((DiagnoseActivity)context).getSectionsPagerAdapter();

        if (adapter != null) {
            ((IcdFragment)adapter.createFragment(0)).refreshListView();
            ((KeyIndicationFragment)adapter.createFragment(1)).refreshListView();
        }
    }
}

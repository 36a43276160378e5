/*
 * Backs a list view of ICD entries that can be searched and sorted. icdFilterList holds the full
 * list loaded from application data, and icdList holds the entries shown. The caller sets
 * searchBy, then runs the filter. ValueFilter matches the lowercased query against either the code
 * or the label, and stores the query for highlighting. publishResults replaces icdList with the
 * sorted matches and refreshes the view. getView highlights the first match only while the shown
 * list is a non-empty, strict subset of the full list.
 */
package de.bramevex.azh.ui.tabs.Icd;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import de.bramevex.azh.R;
import de.bramevex.azh.app.AzhApplication;
import de.bramevex.azh.model.Icd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *  adapter to use alphabetical ICD array in the UI
 **/
public class IcdAdapter extends BaseAdapter implements Filterable {

    /**
     * Only these two values select a field. Any other searchBy, including the default 0, matches
     * nothing for a non-empty query.
     */
    public static final int CODE_SEARCH = 1;
    public static final int DIAGNOSE_SEARCH = 2;

    private final Context context;
    private List<Icd> icdList = new ArrayList<>();

    //List to enable reset of the icdList
    private List<Icd> icdFilterList = new ArrayList<>();

    private int searchBy;
    /**
     * Lowercased query of the last code search, written by the filter and read by getView for
     * highlighting.
     */
    private String searchCodeText = "";
    private String searchLabelText = "";

    /**holds the search filter logic*/
    private ValueFilter valueFilter;

    /**
     * The context must be an Activity, because resetIcdList casts it to reach the application.
     */
    public IcdAdapter(Context context) {
        this.context = context;
        resetIcdList();
    }

    //fills icdList with full icd list
    public void resetIcdList() {
        // After this method, icdFilterList and icdList refer to the same list. The highlight test
        // in getView then stays false until a filter publishes a new list.
        icdList.clear();
        icdList.addAll(((AzhApplication) ((Activity) context).getApplication()).getData().getIcds());

        // Keep full List of icd to enable reset of icdList for different searches
        icdFilterList = icdList;
    }

    @Override
    public int getCount() {
        // The null check covers the case where publishResults assigns a null values list.
        return icdList == null ? 0 : icdList.size();
    }

    @Override
    public Icd getItem(int position) {
        return icdList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever filtering reorders or shrinks the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row reuses the holder stored in its tag, which avoids repeated findViewById
        // calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item, null);
            holder = new ViewHolder();
            holder.code = convertView.findViewById(R.id.name);
            holder.label = convertView.findViewById(R.id.label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String code = getItem(position).getCode();

        // Check wether search was performed
        if (icdList.size() < icdFilterList.size() && icdList.size() > 0) {

            switch (getSearchBy()) {
                case CODE_SEARCH:
                    //Highlight the filter value on code
                    Spannable spanText = new SpannableString(code);
                    // Lowercasing matches the lowercased query stored by the filter. Example: code
                    // "M54.5" and query "54" give index 1, so characters 1 to 3 ("54") are
                    // highlighted.
                    String lower = code.toLowerCase();

                    if (lower.contains(searchCodeText)) {
                        spanText.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.search_result)), lower.indexOf(searchCodeText), lower.indexOf(searchCodeText) + searchCodeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    holder.code.setText(spanText);
                    holder.label.setText(getItem(position).getLabel());
                    break;
                case DIAGNOSE_SEARCH:
                    //Highlight the filter value on diagnose
                    Spannable spanText2 = new SpannableString(getItem(position).getLabel());

                    // Only the first occurrence in the label is highlighted.
                    if (getItem(position).getLabel().toLowerCase().contains(searchLabelText))
                        spanText2.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.search_result)), getItem(position).getLabel().toLowerCase().indexOf(searchLabelText), getItem(position).getLabel().toLowerCase().indexOf(searchLabelText) + searchLabelText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.label.setText(spanText2);
                    holder.code.setText(code);
                    break;
            }

        } else {
            // Reset list elements without highlighted text
            holder.code.setText(code);
            holder.label.setText(getItem(position).getLabel());
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so all filter calls go through the same instance.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    public int getSearchBy() {
        return searchBy;
    }

    public void setSearchBy(int searchBy) {
        this.searchBy = searchBy;
    }

    private static final class ViewHolder {
        TextView code;
        TextView label;
    }

    /** filter that search icd list*/
    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Filter is not empty
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Icd> filteredItems = new ArrayList<>();

                // Both the query and each attribute are lowercased, so matching ignores case.
                constraint = constraint.toString().toLowerCase();

                // Filtering always searches the full list, so a new query is never narrowed by the
                // previous result.
                for (Icd icd : icdFilterList) {
                    String attr;

                    switch (getSearchBy()) {
                        case IcdAdapter.CODE_SEARCH:
                            attr = icd.getCode();
                            // The same lowercased query is stored on each iteration for getView to
                            // use.
                            searchCodeText = constraint.toString();
                            break;
                        case IcdAdapter.DIAGNOSE_SEARCH:
                            attr = icd.getLabel();
                            searchLabelText = constraint.toString();
                            break;
                        default:
                            attr = "";
                    }

                    // Filter by selected search
                    if (attr.toLowerCase().contains(constraint)) {
                        filteredItems.add(icd);
                    }
                }

                results.count = filteredItems.size();
                results.values = filteredItems;

            } else {
                // Reset to original list (full)
                results.count = icdFilterList.size();
                // An empty constraint returns a copy of the full list, so publishResults never
                // sorts the list that another filter pass may be reading.
                results.values = new ArrayList<>(icdFilterList);
            }

            return results;
        }

        //sort icdList alphapetically
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the UI thread after performFiltering. It replaces only the shown list and
            // leaves icdFilterList as the full list.
            icdList = (ArrayList<Icd>) results.values;

            if (icdList != null) {
                // Sorts in place by code with String.compareTo, which is case-sensitive, so "A10"
                // comes before "A2".
                Collections.sort(icdList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return ((Icd) o1).getCode().compareTo(((Icd) o2).getCode());
                    }
                });
                // Redraws the rows, which applies or removes highlighting based on the new list
                // size.
                notifyDataSetChanged();
            }

        }

    }
}

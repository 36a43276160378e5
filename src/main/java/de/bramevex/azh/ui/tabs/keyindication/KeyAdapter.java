/*
 * Feeds a ListView with keys from the application's data, sorted by their value, and narrows them
 * through a Filter by either the key value or its indication text, depending on searchBy.
 * keyFilterList is the unfiltered source that every filter pass reads, while keyList is what
 * getCount, getItem and getView show; publishResults replaces keyList and re-sorts it. The filter
 * also stores the lowercased search text, which getView later uses to tint the matching substring
 * of each row. searchBy has to be set before filtering, because both the filter and the
 * highlighting branch on it.
 */
package de.bramevex.azh.ui.tabs.keyindication;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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
import de.bramevex.azh.model.Key;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class KeyAdapter extends BaseAdapter implements Filterable {

    public static final int KEY_SEARCH = 1;

    public static final int INDICATION_SEARCH = 2;

    /**
     * Lowercased text of the last key search, written during filtering and read by getView to
     * place the highlight; it keeps its value after the list is reset.
     */
    private String searchKeyText = "";

    private String searchIndicationText = "";

    private final Context context;

    private List<Key> keyFilterList;

    private List<Key> keyList;

    /**
     * Orders keys by the natural order of their value strings; applied at construction and after
     * every filter pass, so the shown list stays sorted.
     */
    private Comparator comparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return ((Key) o1).getValue().compareTo(((Key) o2).getValue());
        }
    };

    /**
     * Caches the two row TextViews in the row's tag so recycled rows skip findViewById.
     */
    private static final class ViewHolder {
        TextView key;
        TextView label;
    }

    /**
     * Starts at 0, which matches neither KEY_SEARCH nor INDICATION_SEARCH, so until it is set a
     * non-empty filter adds no key and getView never highlights.
     */
    private int searchBy;

    private ValueFilter valueFilter;

    /**
     * The context is cast to Activity to reach AzhApplication, so it has to be an Activity whose
     * application is an AzhApplication, or the casts throw ClassCastException.
     */
    public KeyAdapter(Context context) {
        this.context = context;

        keyFilterList = ((AzhApplication) ((Activity) context).getApplication()).getData().getKeys();
        keyList = ((AzhApplication) ((Activity) context).getApplication()).getData().getKeys();
        Collections.sort(keyList, comparator);
    }

    /**
     * Reloads both lists from the application data without sorting or reapplying the filter; the
     * caller has to notify the adapter afterwards, as refreshListView does.
     */
    public void resetKeyList() {
        keyFilterList = ((AzhApplication) ((Activity) context).getApplication()).getData().getKeys();
        keyList = ((AzhApplication) ((Activity) context).getApplication()).getData().getKeys();
    }

    @Override
    public int getCount() {
        return keyList.size();
    }

    @Override
    public Key getItem(int position) {
        return keyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids shift whenever filtering shrinks or reorders
        // keyList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewHolder viewHolder;
        // Only fresh rows are inflated and tagged with a ViewHolder; a recycled convertView reuses
        // its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.key = convertView.findViewById(R.id.name);
            viewHolder.label = convertView.findViewById(R.id.label);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String key = getItem(position).getValue();

        // Highlighting applies only when the filter has narrowed the list. The full list is shown
        // plain.
        if (keyList.size() < keyFilterList.size() && keyList.size() > 0) {
            // The field that matches searchBy gets the highlight, and the other field of the row
            // is set as plain text.
            switch (getSearchBy()) {
                case KEY_SEARCH:
                    Spannable spanText = new SpannableString(key);
                    String keyCode = key.toLowerCase();

                    // The index found in the lowercased copy is applied to the original text, and
                    // only the first occurrence is tinted; e.g. key "A12" and search text "12"
                    // give keyCode "a12", index 1, and a span over characters 1 to 3. A key kept
                    // only through its sub-keys may not contain the text and stays plain.
                    if (keyCode.contains(searchKeyText)) {
                        spanText.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.search_result)),
                            keyCode.indexOf(searchKeyText), keyCode.indexOf(searchKeyText) + searchKeyText.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    viewHolder.key.setText(spanText);
                    viewHolder.label.setText(getItem(position).getIndication());
                    break;
                case INDICATION_SEARCH:
                    Spannable spanIndiciation = new SpannableString(getItem(position).getIndication());

                    // Same first-occurrence highlighting as for the key, applied to the indication
                    // text.
                    if (getItem(position).getIndication().toLowerCase().contains(searchIndicationText)) {
                        spanIndiciation.setSpan(new BackgroundColorSpan(context.getResources().getColor(
                                R.color.search_result)), getItem(position).getIndication().toLowerCase().indexOf(
                                searchIndicationText),
                            getItem(position).getIndication().toLowerCase().indexOf(searchIndicationText)
                                + searchIndicationText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    viewHolder.label.setText(spanIndiciation);
                    viewHolder.key.setText(key);
                    break;
            }
        } else {
            viewHolder.key.setText(key);
            viewHolder.label.setText(getItem(position).getIndication());
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created lazily once, so every call returns the same filter instance.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    /**
     * Get by which type of value the data can be filtered
     * @return the searchBy
     */
    public int getSearchBy() {
        return searchBy;
    }

    /**
     * Which type of value the data shall be filtered
     * @param searchBy the searchBy to set
     */
    public void setSearchBy(int searchBy) {
        this.searchBy = searchBy;
    }

    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // A null or empty constraint returns a copy of the whole of keyFilterList.
            if (constraint != null && constraint.length() > 0) {
                // Both the constraint and the compared text are lowercased, which makes matching
                // case-insensitive.
                CharSequence lowerConstraint = constraint.toString().toLowerCase();
                List<Key> filterList = new ArrayList<>();

                for (Key key : keyFilterList) {
                    switch (getSearchBy()) {
                        case KEY_SEARCH:
                            // The search text is stored for getView inside the loop, so with an
                            // empty keyFilterList it is not updated. A key is kept if its value
                            // contains the text or its sub-keys contain it.
                            searchKeyText = lowerConstraint.toString().toLowerCase();

                            if (key.getValue().toLowerCase().contains(lowerConstraint)
                                    || key.getSubKeys().contains(lowerConstraint)) {
                                filterList.add(key);
                            }
                            break;
                        case INDICATION_SEARCH:
                            searchIndicationText = lowerConstraint.toString().toLowerCase();

                            // Indication search looks only at the indication, never at the key
                            // value.
                            if (key.getIndication().toLowerCase().contains(lowerConstraint)) {
                                filterList.add(key);
                            }
                            break;
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = keyFilterList.size();
                // The copy has the same size as keyFilterList, which makes getView show every row
                // without highlighting.
                results.values = new ArrayList<>(keyFilterList);
            }
            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs after performFiltering; the result replaces keyList, is sorted and the list is
            // redrawn. The cast relies on results.values being an ArrayList, which both branches
            // of performFiltering produce.
            keyList = (ArrayList<Key>) results.values;
            Collections.sort(keyList, comparator);
            notifyDataSetChanged();
        }
    }
}

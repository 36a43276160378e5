/*
 * Binds a fixed list of recommendations to RecyclerView rows inflated from list_item, one row per
 * recommendation. For each row it passes the values of the keys whose therapy type equals the one
 * given to the constructor, one at a time, through Utils.combineString with a comma separator, and
 * shows the result in the name view. The label view gets the hint combined with the hint relation.
 * The row count is the size of the recommendation list, not the number of matching keys.
 */
package de.bramevex.azh.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.bramevex.azh.R;
import de.bramevex.azh.model.Key;
import de.bramevex.azh.model.Recommendation;
import de.bramevex.azh.util.Utils;

import java.util.List;

/**
 * Shows one row a recommendation: its keys of the given therapy type, and its hint and relation.
 */
public class RecommendationAdapter extends RecyclerView.Adapter<RecommendationAdapter.ViewHolder> {

    private final List<Recommendation> recommendations;

    private final Key.TherapyType therapyType;

    public RecommendationAdapter(List<Recommendation> recommendations, Key.TherapyType therapyType) {
        this.recommendations = recommendations;
        this.therapyType = therapyType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Recommendation recommendation = recommendations.get(position);

        // Starts empty and takes one combineString call per matching key; a recommendation with no
        // key of this type leaves the name view with an empty text.
        String keys = "";
        for (Key key : recommendation.getKeys()) {
            // Enum constants compare by identity; a key whose type was never set is null and never
            // matches a non-null filter.
            if (key.getTherapyType() == therapyType) {
                keys = Utils.combineString(keys, key.getValue(), false, ",");
            }
        }
        holder.keys.setText(keys);
        holder.hint.setText(Utils.combineString(recommendation.getHint(), recommendation.getHintRelation(), true, ","));
    }

    @Override
    public int getItemCount() {
        return recommendations.size();
    }

    /**
     * Caches a row's two text views once: keys are shown in R.id.name and the hint in R.id.label.
     */
    static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView keys;
        final TextView hint;

        ViewHolder(View view) {
            super(view);
            keys = view.findViewById(R.id.name);
            hint = view.findViewById(R.id.label);
        }
    }
}

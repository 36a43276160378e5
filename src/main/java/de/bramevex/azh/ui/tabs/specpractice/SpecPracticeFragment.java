/*
 * Lets the user type a code and a key value, looks both up in the data from getData(), and shows
 * three checkboxes and two hint labels for the matching recommendations. The check button, a
 * search action on the key field's keyboard and the two labels are all routed through shared
 * listeners. The button and the search action run checkCombination. A failed lookup shows the
 * error message and hides the result group. Any real edit in either field hides both again, so a
 * result never stays next to input it was not computed for. The listeners use view fields that
 * only onCreateView assigns, while the getters and setFields tolerate being called before that.
 */
package de.bramevex.azh.ui.tabs.specpractice;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import de.bramevex.azh.R;
import de.bramevex.azh.model.Icd;
import de.bramevex.azh.model.Key;
import de.bramevex.azh.model.Recommendation;
import de.bramevex.azh.ui.core.BaseFragment;
import de.bramevex.azh.util.Utils;

import java.util.List;

public class SpecPracticeFragment extends BaseFragment implements CodeKeyFieldsListener {

    private EditText codeField;
    private EditText keyField;
    private TextView errorMessage;
    private View boxGroup;
    private CheckBox isPracticeBox, isLongTermBox, nonPracticeTermBox;
    private TextView practiceHintLabel, longTermHintLabel;

    /**
     * Tapping a label moves focus to its field; the check button runs the lookup and then hides
     * the keyboard.
     */
    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.icd_code_label:
                    codeField.requestFocus();
                    break;
                case R.id.key_indication_label:
                    keyField.requestFocus();
                    break;
                case R.id.check_btn:
                    checkCombination();
                    hideKeyboard();
                    break;
            }
        }
    };

    /**
     * Only the search action triggers the check and is consumed by returning true; any other
     * action returns false so the default keyboard handling still happens.
     */
    private OnEditorActionListener keyboardListener = new OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                checkCombination();
                hideKeyboard();
                handled = true;
            }
            return handled;
        }
    };

    /**
     * Shared by both fields, so every edit of code or key goes through the same comparison before
     * results are hidden.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        // Holds the full text from just before the current edit; beforeTextChanged and
        // afterTextChanged are paired per edit, so sharing one value between the two fields works.
        String beforeText = "";

        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            beforeText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Replacing text with identical content, such as retyping the same character, leaves
            // the shown result visible.
            if (!editable.toString().equals(beforeText)) {
                resetBoxGroup();
            }
        }
    };

    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay.
     */
    public SpecPracticeFragment() {

    }

    public static SpecPracticeFragment newInstance() {
        // Attaches an empty Bundle so that getArguments() returns a Bundle rather than null.
        SpecPracticeFragment fragment = new SpecPracticeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        View root = inflater.inflate(R.layout.fragment_spec_practice, container, false);

        practiceHintLabel = root.findViewById(R.id.practice_hint);
        longTermHintLabel = root.findViewById(R.id.long_term_hint);
        codeField = root.findViewById(R.id.icd_code);
        codeField.addTextChangedListener(textWatcher);
        keyField = root.findViewById(R.id.key_indication);
        keyField.addTextChangedListener(textWatcher);
        // Only the key field reacts to the search action; a search action from the code field does
        // not run the check.
        keyField.setOnEditorActionListener(keyboardListener);
        boxGroup = root.findViewById(R.id.check_box_group);
        errorMessage = root.findViewById(R.id.mistake_message);
        isPracticeBox = root.findViewById(R.id.practice_box);
        isLongTermBox = root.findViewById(R.id.long_term_box);
        nonPracticeTermBox = root.findViewById(R.id.non_practice_term_box);
        root.findViewById(R.id.check_btn).setOnClickListener(listener);
        root.findViewById(R.id.icd_code_label).setOnClickListener(listener);
        root.findViewById(R.id.key_indication_label).setOnClickListener(listener);

        // The screen starts with neither the result group nor the error visible.
        resetBoxGroup();

        return root;
    }

    /**
     * Called on creation and by the text watcher after every real edit; hides the result group and
     * the error message.
     */
    public void resetBoxGroup() {
        boxGroup.setVisibility(View.GONE);
        errorMessage.setVisibility(View.GONE);
    }

    private void checkCombination() {
        // trimCodeField strips surrounding whitespace and one trailing '-', e.g. " A01- " becomes
        // "A01".
        String code = Utils.trimCodeField(codeField.getText().toString());
        Icd icd = getData().getIcdByCode(code);
        // The code is looked up first; if it is unknown, the key is never checked.
        if (icd == null) {
            showNotFoundMessage();
            return;
        }

        // The key value is only trimmed, unlike the code, which also loses a trailing dash.
        String keyValue = keyField.getText().toString().trim();
        Key key = getData().getKeyByValue(keyValue);
        if(key == null) {
            showNotFoundMessage();
            return;
        }

        List<Recommendation> recommendations = getData().getRecommendationsByIcdAndKey(icd, key);

        // Clears an error left over from an earlier failed check before showing the new result.
        errorMessage.setVisibility(View.GONE);
        boxGroup.setVisibility(View.VISIBLE);

        updateCheckboxes(recommendations);
        updateHints(recommendations);
    }

    private void updateHints(List<Recommendation> recommendations) {
        // An empty list hides both labels; otherwise each label is filled only from
        // recommendations of its own type.
        if(recommendations.isEmpty()) {
            practiceHintLabel.setVisibility(View.GONE);
            longTermHintLabel.setVisibility(View.GONE);
        } else {
            setHint(practiceHintLabel, recommendations, Recommendation.Type.Practice);
            setHint(longTermHintLabel, recommendations, Recommendation.Type.LongTerm);
        }
    }

    private void setHint(TextView hintView, List<Recommendation> recommendations, Recommendation.Type type){
        String hint = "";
        String hintRelation = "";
        for(Recommendation rec : recommendations){
            if(rec.getType() == type){
                // combineString skips empty parts and parts already contained in the text, e.g.
                // hints "A", "B", "A" become "A, B".
                hintRelation = Utils.combineString(hintRelation, rec.getHintRelation(), true, ",");
                hint = Utils.combineString(hint, rec.getHint(), true, ",");
            }
        }
        // A label stays hidden when no recommendation of its type carries text, even if
        // recommendations of the other type exist.
        if (hint.isEmpty() && hintRelation.isEmpty()) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            if(!hintRelation.isEmpty()) {
                // The relation is appended in parentheses, e.g. hint "x" with relation "y" gives
                // "x, (y)"; with an empty hint the text starts with ", (".
                hint = String.format("%s, (%s)", hint, hintRelation);
            }
            // Turns the two-character sequence backslash-n found in the data into the platform's
            // line separator.
            hint = hint.replace("\\n", System.getProperty("line.separator"));
            hintView.setText(hint);
        }
    }

    private void updateCheckboxes(List<Recommendation> recommendations) {
        // With no recommendations, only the non-practice box is checked.
        boolean specialTreatmentAdvice = !recommendations.isEmpty();
        if(!specialTreatmentAdvice) {
            isPracticeBox.setChecked(false);
            isLongTermBox.setChecked(false);
            nonPracticeTermBox.setChecked(true);
        } else {
            // we look at the first match only.
            Recommendation firstRecommendation = recommendations.get(0);
            // If the first recommendation's type is neither Practice nor LongTerm, all three boxes
            // end up unchecked.
            isPracticeBox.setChecked(firstRecommendation.getType() == Recommendation.Type.Practice);
            isLongTermBox.setChecked(firstRecommendation.getType() == Recommendation.Type.LongTerm);
            nonPracticeTermBox.setChecked(false);
        }
    }

    private void showNotFoundMessage() {
        // Hides the result group as well, so an earlier result is not shown next to the error.
        errorMessage.setVisibility(View.VISIBLE);
        boxGroup.setVisibility(View.GONE);
    }

    /**
     * Returns "" before onCreateView has assigned the field.
     */
    public String getCodeText() {
        if (codeField != null) {
            return codeField.getText().toString();
        } else {
            return "";
        }
    }

    public String getKeyText() {
        if (keyField != null) {
            return keyField.getText().toString();
        } else {
            return "";
        }
    }

    @Override
    public void setFields(String codeText, String keyText) {
        if(codeField != null && !codeField.getText().toString().equals(codeText)) {
            codeField.setText(codeText);
            codeField.setSelection(codeText.length());
        }
        if(keyField != null && !keyField.getText().toString().equals(keyText)) {
            keyField.setText(keyText);
            keyField.setSelection(keyText.length());
        }
    }
}

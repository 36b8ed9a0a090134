/*
 * Counts a TextView as met while its text is non-empty and differs from expectedText. The group is
 * notified only when an edit moves the text into or out of that state.
 */
package com.zensalia.rubik.framework.binding;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public class TextMatchWatcher extends ConditionWatcher<TextView> implements TextWatcher {

    /**
     * Whether the text met the condition just before the current edit.
     */
    private boolean wasMatching;
    private String expectedText;

    public TextMatchWatcher(TextView view, String expectedText) {
        super(view);
        view.addTextChangedListener(this);
        this.expectedText = expectedText;
    }

    @Override
    public boolean isConditionMet(TextView view) {
        return this.view.getText().length() != 0 &&
                !expectedText.equals(this.view.getText().toString());
    }

    @Override
    protected void detach() {
        super.detach();
        view.removeTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        wasMatching = s.length() != 0 && !expectedText.equals(s.toString());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Notifies only on a flip. With expectedText "abc", editing "ab" to "abc" turns met into
        // unmet, and editing "abc" to "abcd" turns unmet into met.
        if ((s.length() == 0 || expectedText.equals(s.toString())) && wasMatching
                || (s.length() != 0 && !expectedText.equals(s.toString())) && !wasMatching) {
            notifyChanged();
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}

/*
 * Counts a TextView as met while its text is non-empty, and notifies the group only when an edit
 * crosses between empty and non-empty.
 */
package com.zensalia.rubik.framework.binding;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public class NonEmptyTextWatcher extends ConditionWatcher<TextView> implements TextWatcher {

    /**
     * Whether the text was empty just before the current edit; set in beforeTextChanged and read
     * in onTextChanged.
     */
    private boolean wasEmpty;

    public NonEmptyTextWatcher(TextView view) {
        super(view);
        view.addTextChangedListener(this);
    }

    @Override
    public boolean isConditionMet(TextView view) {
        return this.view.getText().length() != 0;
    }

    @Override
    protected void detach() {
        super.detach();
        view.removeTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        wasEmpty = s.length() == 0;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Typing "a" into an empty field notifies, because wasEmpty is true and the length is now
        // 1. Deleting the last character also notifies. Going from "a" to "ab" does not.
        if (s.length() != 0 && wasEmpty || s.length() == 0 && !wasEmpty) {
            notifyChanged();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}

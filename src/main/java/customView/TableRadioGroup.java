/*
 * Makes RadioButtons in different rows mutually exclusive. Each registered button gets this group
 * as its click listener, and a click unchecks every other registered button.
 */
package customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.LinkedList;
import java.util.List;

/**
 * Radio group for buttons laid out in rows (the rows are its children, the buttons theirs): the
 * buttons given to setRadioButton check one at a time.
 */
public class TableRadioGroup extends LinearLayout implements View.OnClickListener {
    private final List<RadioButton> mButtons = new LinkedList<>();

    public TableRadioGroup(Context context) {
        super(context);
    }

    public TableRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadioButton(RadioButton rb) {
        mButtons.add(rb);
        // This replaces any click listener the button already had.
        rb.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The clicked button has already checked itself before onClick runs, so only the others
        // are cleared; registering the same button twice does no harm.
        for (RadioButton rb : mButtons) {
            if (rb != v && rb.isChecked()) {
                rb.setChecked(false);
            }
        }
    }

    public void uncheckAll() {
        for (RadioButton rb : mButtons) {
            rb.setChecked(false);
        }
    }
}

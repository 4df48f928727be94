/*
 * A two-option RadioGroup inflated from a layout holding a left and a right RadioButton, with the
 * left one checked at start. A click on either button, or a call to setSelect, reports LEFT or
 * RIGHT to the optional OnSelectedListener. Both buttons belong to this group, so checking one
 * unchecks the other.
 */
package customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calvera.wb2014.R;

public class ToggleTab extends RadioGroup implements View.OnClickListener {
    public final static int LEFT = 0, RIGHT = 1;
    RadioButton tabLeft, tabRight;
    OnSelectedListener listener;
    Context mContext;

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    public ToggleTab(Context context) {
        super(context);
        init(context);
    }

    public ToggleTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflating into this group is what lets findViewById below find the two buttons.
        inflate(mContext, R.layout.cview_toggle_tab, this);
        tabLeft = (RadioButton) findViewById(R.id.left_tab);
        tabRight = (RadioButton) findViewById(R.id.right_tab);
        tabLeft.setOnClickListener(this);
        tabRight.setOnClickListener(this);
        // This runs before any listener can be set, so the initial selection is never reported.
        tabLeft.setChecked(true);
        setSelectedState(tabLeft);
    }

    @Override
    public void onClick(View v) {
        setSelectedState((RadioButton) v);
        // Only the two tabs report a side. Any other clicked view reports nothing.
        if (listener != null) {
            if (v == tabLeft) {
                listener.onSelected(LEFT);
            } else if (v == tabRight) {
                listener.onSelected(RIGHT);
            }
        }
    }

    public RadioButton getRightButton() {
        return tabRight;
    }

    public void setTitles(String left, String right) {
        tabRight.setText(right);
        tabLeft.setText(left);
    }

    private void setSelectedState(RadioButton v) {
    }

    /**
     * Any value other than LEFT selects the right tab. The listener is called even when that tab
     * was already checked.
     */
    public void setSelect(int leftOrRight) {
        if (leftOrRight == LEFT) {
            tabLeft.setChecked(true);
            if (listener != null) {
                listener.onSelected(LEFT);
            }
        } else {
            tabRight.setChecked(true);
            if (listener != null) {
                listener.onSelected(RIGHT);
            }
        }
    }


    public interface OnSelectedListener {
        void onSelected(int leftOrRight);
    }
}

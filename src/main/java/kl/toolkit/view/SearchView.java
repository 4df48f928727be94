/*
 * A single-line search field that fills the layout's width and fires a search callback. Both
 * constructors build an inner EditText whose editor action, either the IME search key or a
 * hardware Enter press, goes to triggerSearch. triggerSearch calls the registered listener if
 * there is one. Text, hint and text watchers pass straight through to the inner field. getFoucs
 * focuses it and shows the soft keyboard.
 */
package kl.toolkit.view;

import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Search box for the action bar: one line of input whose search key (or triggerSearch) calls the
 * search listener.
 */
public class SearchView extends LinearLayout {
    public interface searchListener {
        void search();
    }

    private EditText mEdit;
    private searchListener mListener;

    public SearchView(Context context) {
        super(context);
        init();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this before returning, so mEdit is never null when a public method
     * runs.
     */
    private void init() {
        mEdit = new EditText(getContext());
        mEdit.setSingleLine(true);
        mEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        mEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME search action always triggers; a hardware Enter triggers only on its
                // key-down event, so its matching key-up does not fire a second search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    triggerSearch();
                    // Returning true consumes the action, so the IME does not also handle it.
                    return true;
                }
                return false;
            }
        });
        // Width 0 with weight 1 makes the field take all of the layout's remaining width.
        addView(mEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // take all the width the action bar offers
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            // An AT_MOST width becomes EXACTLY with the same size, so the layout fills the offered
            // space instead of wrapping its content: AT_MOST 600 px becomes EXACTLY 600 px.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public String getText() {
        return mEdit.getText().toString();
    }

    public void setText(String text) {
        mEdit.setText(text);
        // The caret goes to the end so further typing continues after the inserted text.
        mEdit.setSelection(mEdit.getText().length());
    }

    public void setHint(String hint) {
        mEdit.setHint(hint);
    }

    public void setSearchListener(searchListener listener) {
        mListener = listener;
    }

    public void addTextChangeWatcher(TextWatcher watcher) {
        mEdit.addTextChangedListener(watcher);
    }

    public void triggerSearch() {
        // With no listener set, a search request is dropped without effect.
        if (mListener != null) {
            mListener.search();
        }
    }

    /**
     * Focuses the input and brings up the soft keyboard.
     */
    public void getFoucs() {
        mEdit.requestFocus();
        // Posting defers the keyboard request until after the focus change has been processed on
        // the UI thread's queue.
        mEdit.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
}

/*
 * A reusable three-tab bottom bar: init links each tab's layout, icon and label by index, and a
 * click swaps icon and text colour between selected and unselected states. selectedIndex tracks
 * the active tab. The empty onSelected and onUnselected hooks run after each visual change, so
 * subclasses in this package can react to it.
 */
package com.calvera.wb2014;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 底部bar，可以复用
 */
public class TabsActivity extends Activity {

    private static final int TAB_NUMS = 3;

    int selectedIndex;
    /**
     * Indexed by tab position. Every tab uses the same platform drawable, ic_delete when selected
     * and ic_input_add when not.
     */
    int[] resBtnSelected = new int[]{android.R.drawable.ic_delete, android.R.drawable.ic_delete, android.R.drawable.ic_delete};
    int[] resBtnUnselected = new int[]{android.R.drawable.ic_input_add, android.R.drawable.ic_input_add, android.R.drawable.ic_input_add};
    View[] tabViews = new View[TAB_NUMS];
    ImageView[] tabImgs = new ImageView[TAB_NUMS];
    TextView[] tabTv = new TextView[TAB_NUMS];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cview_bottom_tabs);
        init();
    }

    private void init(){
        tabViews[0] = findViewById(R.id.btn1_layout);
        tabImgs[0] = (ImageView) findViewById(R.id.iv_btn1);
        tabTv[0] = (TextView) findViewById(R.id.tv1);
        // The index is stored as an Integer tag, and the click handler unboxes it to find which
        // tab was pressed.
        tabViews[0].setTag(0);

        tabViews[1] = findViewById(R.id.btn2_layout);
        tabImgs[1] = (ImageView) findViewById(R.id.iv_btn2);
        tabTv[1] = (TextView) findViewById(R.id.tv2);
        tabViews[1].setTag(1);

        tabViews[2] = findViewById(R.id.btn3_layout);
        tabImgs[2] = (ImageView) findViewById(R.id.iv_btn3);
        tabTv[2] = (TextView) findViewById(R.id.tv3);
        tabViews[2].setTag(2);

        for(View tab : tabViews ){
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer)v.getTag();
                    // Clicking the tab that is already selected skips unselect but still calls
                    // select, so onSelected fires again for the same index.
                    if(selectedIndex != index)
                        unselect(selectedIndex);
                    select(index);
                }
            });
        }

        // Makes tab 0 the starting selection. No unselect is needed here because selectedIndex
        // still holds its default of 0.
        select(0);
    }

    private void unselect(int index){
        tabImgs[index].setImageResource(resBtnUnselected[index]);
        tabTv[index].setTextColor(Color.BLACK);
        onUnselected(index);
    }

    private void select(int index){
        tabImgs[index].setImageResource(resBtnSelected[index]);
        tabTv[index].setTextColor(Color.RED);
        selectedIndex = index;
        onSelected(index);
    }

    void onUnselected(int index){}
    void onSelected(int index){}
}

/*
 * A test screen that fills a BottomTabs view with four identical "haha" tabs, each given the mens
 * and men drawables.
 */
package com.calvera.wb2014;

import android.app.Activity;
import android.os.Bundle;

import customView.BottomTabs;

public class TestActivity extends Activity {

    int time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        BottomTabs tabs = (BottomTabs) findViewById(R.id.bottoms_tab);
        tabs.addTab("haha", R.drawable.mens, R.drawable.men);
        tabs.addTab("haha", R.drawable.mens, R.drawable.men);
        tabs.addTab("haha", R.drawable.mens, R.drawable.men);
        tabs.addTab("haha", R.drawable.mens, R.drawable.men);
    }
}

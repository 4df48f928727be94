/*
 * Shows a search screen whose list mixes saved search history with brand suggestions fetched as
 * the user types, and sends a query on to SearchResultActivity. onCreate builds the Adapter with
 * history from Watch.getLast4, and onResume reloads it. onCreateOptionsMenu wires the action-bar
 * SearchView: its text watcher fills the Adapter's brand list, and its search callback saves the
 * query in the background and then opens the results screen. Tapping a list row copies its text
 * into the SearchView and fires that same search callback, so history rows and suggestions share
 * one path.
 */
package activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import bll.Brand;
import bll.Configuration;
import bll.Watch;

import com.calvera.wb2014.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kl.toolkit.util.Tiffany;
import kl.toolkit.view.SearchView;

import wb2014.bean.SearchHistory;

public class SearchActivity extends ActivityBase2014 {
    ListView mListView;
    /**
     * Null until onCreateOptionsMenu assigns it, which is why the item click handler checks it
     * before use.
     */
    SearchView mSearchView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mListView = (ListView) findViewById(R.id.listview);

        final Adapter adapter = new Adapter();
        adapter.mDataSource = Watch.getLast4(this);
        // The history list must not be null because getCount, getItem and getItemViewType all call
        // mDataSource.size() unguarded; an empty list simply yields zero history rows.
        if (adapter.mDataSource == null) adapter.mDataSource = new ArrayList<>();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mSearchView != null) {
                    // getItem returns the history input or the brand title depending on position,
                    // so either kind of row searches by the text it shows.
                    mSearchView.setText(adapter.getItem(position));
                    mSearchView.triggerSearch();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads history each time the screen comes back, so a query saved before opening the
        // results screen appears on return; current brand suggestions are kept as they are.
        Adapter adapter = (Adapter) mListView.getAdapter();
        if (adapter != null) {
            adapter.mDataSource = Watch.getLast4(this);
            if (adapter.mDataSource == null) adapter.mDataSource = new ArrayList<>();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);

        // The SearchView is the menu item's action view, so it exists only from this point; onStop
        // and onPause use it as well.
        mSearchView = (SearchView) menu.findItem(R.id.search).getActionView();
        mSearchView.setHint("输入  品牌/系列/型号");
        mSearchView.getFoucs();

        mSearchView.setSearchListener(new SearchView.searchListener() {
            @Override
            public void search() {
                // The emptiness check uses the trimmed text, but the untrimmed text is what gets
                // saved, compared and sent.
                if (!Tiffany.isStringEmpty(mSearchView.getText().trim())) {
                    // The save is started in the background and its returned task is not awaited,
                    // so the results screen can open before the save finishes; onResume's reload
                    // picks the entry up later.
                    Tiffany.callInBackground(SearchActivity.this, new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Watch.searchHistorySave(SearchActivity.this, mSearchView.getText());
                            return null;
                        }
                    });

                    // hidden commands to switch the API host
                    String searchText = mSearchView.getText();
                    // Two exact command strings replace the API host prefix in
                    // Configuration.NetApi instead of opening results; they are still saved to
                    // history like any other query.
                    if (searchText.equals("/switch test")) {
                        Configuration.NetApi.PREFIX = "dbgtest.app.shop.example/v1/";
                    } else if (searchText.equals("/switch release")) {
                        Configuration.NetApi.PREFIX = "mapi.shop.example/v1/";
                    } else
                        jumpToResult(mSearchView.getText());
                    // Runs after every non-empty submission, whether a command changed the prefix
                    // or a normal search was sent.
                    Configuration.NetApi.refresh();
                }
            }
        });

        // The text watcher below keeps this Adapter reference and writes suggestions straight into
        // it.
        final Adapter adapter = (Adapter) mListView.getAdapter();
        if (adapter == null)
            Log.d("haha", "get adapter null");
        mSearchView.addTextChangeWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-empty edit requests suggestions for the whole current text and replaces
                // mDataSourceBrands when they arrive; an empty field drops the suggestion rows so
                // only history remains.
                if (s.toString() != null && !s.toString().equals("")) {
                    Brand.getSearchSuggests(SearchActivity.this.getApplicationContext(), s.toString(), new Brand.IOnSuggestBack() {
                        @Override
                        public void onSuggestBack(List<wb2014.bean.Brand> brands) {
                            adapter.mDataSourceBrands = brands;
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    adapter.mDataSourceBrands = null;
                    adapter.notifyDataSetChanged();
                }
            }
        });


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStop() {
        mSearchView.clearFocus();
        super.onStop();
    }

    @Override
    protected void onPause() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard, using the SearchView's window token, before the screen goes to
        // the background.
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);

        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that no child view consumed closes this screen; finish runs before the default
        // handling.
        this.finish();
        return super.onTouchEvent(event);
    }

    /**
     * Passes the raw query under AP_KEYWORDS, which SearchResultActivity.createResultFragment
     * reads back.
     */
    protected void jumpToResult(String keywords) {
        Intent intent = new Intent();
        intent.setClass(this, SearchResultActivity.class);
        intent.putExtra(SearchResultActivity.AP_KEYWORDS, keywords);
        startActivity(intent);
    }


    /**
     * Search history entries first, followed by brand suggestions.
     */
    class Adapter extends BaseAdapter {
        /**
         * Positions below mDataSource.size() are history rows and the rest are brands; with 3
         * history entries and 2 brands, position 4 maps to brand index 4 - 3 = 1.
         */
        List<SearchHistory> mDataSource;
        List<wb2014.bean.Brand> mDataSourceBrands;
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public Adapter() {
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make the ListView recycle history and suggestion rows separately, so
            // each row builder only receives its own layout as convertView and can trust its tag.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position < mDataSource.size() ? 0 : 1;
        }

        View newItemView() {
            return mInflater.inflate(R.layout.item_search_history, null, false);
        }

        @Override
        public int getCount() {
            int subcount = mDataSourceBrands == null ? 0 : mDataSourceBrands.size();
            // A null brand list counts as zero rows, so the count equals the history size until
            // suggestions arrive.
            return mDataSource.size() + subcount;
        }

        @Override
        public String getItem(int position) {
            return position < mDataSource.size() ?
                    mDataSource.get(position).input : mDataSourceBrands.get(position - mDataSource.size()).getBrand_chs_title();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // getItemViewType returns only 0 or 1, so one of these two cases always handles the
            // position.
            switch (getItemViewType(position)) {
                case 0:
                    return getHistoryView(position, convertView, parent);

                case 1:
                    return getSuggestView(position, convertView, parent);
            }
            return null;
        }

        private View getHistoryView(int pos, View convertView, ViewGroup parent) {
            TextView tv;
            // The TextView is stored as the row's tag once, so a recycled row skips findViewById.
            if (convertView == null) {
                convertView = newItemView();
                tv = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(tv);
            } else {
                tv = (TextView) convertView.getTag();
            }
            tv.setText(getItem(pos));
            return convertView;
        }

        private View getSuggestView(int pos, View convertView, ViewGroup parent) {
            TextView tv;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_search_suggest, null, false);
                tv = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(tv);
            } else {
                tv = (TextView) convertView.getTag();
            }
            tv.setText(getItem(pos));
            return convertView;
        }
    }
}

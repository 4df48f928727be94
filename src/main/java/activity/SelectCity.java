/*
 * Lets the user pick a city from a grid grouped by first letter, with a sticky header per letter
 * and a side letter index, and returns the choice to the caller. onCreate fetches the city list
 * through WbwNetLazy with caching, builds a DataSource off the UI thread, then on the UI thread
 * attaches CityGridAdapter and, on the first success, reveals the index view. DataSource flattens
 * the cities into one list: a located-city entry, hot cities, A to Z groups, then '#', recording
 * where each letter starts. A tap saves the city through Location and finishes with
 * RESULT_CODE_OK.
 */
package activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import bll.Configuration;
import bll.ICityChange;
import bll.Location;

import bolts.Continuation;
import bolts.Task;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.calvera.wb2014.R;

import component.Wb2014Application;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import kl.toolkit.net.HttpRequestGet;
import kl.toolkit.net.HttpRequestKL;
import kl.toolkit.util.Tiffany;
import kl.toolkit.view.IndexsView;
import kl.toolkit.view.IndexsView2;

import net.ResponseHandler2_KLLazy;
import net.WbwNetLazy;

import wb2014.bean.City;

public class SelectCity extends ActivityBase2014 implements AdapterView.OnItemClickListener,
        IndexsView.onItemSelectListener,
        ICityChange {
    /**
     * A chosen city comes back under RESULT_PARAM_CITY with result code RESULT_CODE_OK; an
     * AP_ISNOTIFY extra of true in the starting Intent also sends it through
     * Location.notifyCityChange.
     */
    public final static int REQUEST_CODE_CITY = 10;
    public final static String RESULT_PARAM_CITY = "RESULT_PARAM_CITY";
    public final static String AP_ISNOTIFY = "AP_ISNOTIFY";
    public final static int RESULT_CODE_OK = 1010;

    GridView mGridView;
    IndexsView2 mIndexView;
    CityGridAdapter mAdapter;
    TextView mTvIndex;

    DataSource mDataSource;
    Location.ALocation mALocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any DataSource so update can ask it for the current city; onStop destroys
        // it.
        mALocation = new Location.ALocation(SelectCity.this);
        setContentView(R.layout.activity_select_city);
        mGridView = (GridView) findViewById(R.id.gridView);
        mTvIndex = (TextView) findViewById(R.id.tv);

        ((Wb2014Application) getApplication()).addOnCityChangeListener(this);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // The title shows the saved city, or a prompt when none is saved; onCityChanged
            // replaces it later.
            String cityName = Location.getSelectedCity(this);
            if (Tiffany.isStringEmpty(cityName))
                actionBar.setTitle("设置城市");
            else
                actionBar.setTitle(cityName);
        } else
            Log.e("title", "no action bar");

        Tiffany.callInBackground(SelectCity.this, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (task != null && task.getError() != null) {
                    task.getError().printStackTrace();
                    Toast.makeText(SelectCity.this, "服务器正忙，请稍后再试", Toast.LENGTH_SHORT).show();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

        // The request may be answered from cache; each success rebuilds the data, and the
        // hasInited flag keeps the one-time view setup from repeating if onSuccess runs more than
        // once.
        HttpRequestKL requestKL = new HttpRequestGet("http", Configuration.NetApi.PullCity);
        WbwNetLazy.requestWithCache(SelectCity.this, requestKL, true, City.class,
                new ResponseHandler2_KLLazy.IResponseSuccess() {
                    boolean hasInited=false;
                    @Override
                    public void onSuccess(final Object data, int status) {
                        Tiffany.callInBackground(SelectCity.this, new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                // Grouping and the index map are built in the background;
                                // mDataSource and mAdapter are assigned here and then used by the
                                // continuation on the UI thread.
                                mDataSource = new DataSource(Location.changToMap(Arrays.asList((City[]) data)));
                                mAdapter = new CityGridAdapter(mDataSource.ls);

                                return null;
                            }
                        }).continueWith(new Continuation<Void, Void>() {
                            @Override
                            public Void then(Task<Void> task) throws Exception {
                                if (task != null && task.getError() != null) {
                                    task.getError().printStackTrace();
                                    Toast.makeText(SelectCity.this, "服务器正忙，请稍后再试", Toast.LENGTH_SHORT).show();

                                } else {
                                    mGridView.setAdapter(mAdapter);

                                    // First success only: hide the progress bar, inflate the index
                                    // view from its stub and hook up both listeners; a ViewStub
                                    // can be inflated only once, hence the guard.
                                    if (!hasInited) {
                                        findViewById(R.id.progressBar).setVisibility(View.GONE);

                                        ViewStub stub = (ViewStub) findViewById(R.id.indexView_stub);
                                        mIndexView = (IndexsView2) stub.inflate();

                                        mIndexView.setOnItemSelectListener(SelectCity.this);
                                        mGridView.setOnItemClickListener(SelectCity.this);

                                        hasInited=true;
                                    }
                                    // Refreshes the index letters for the new data on every
                                    // success, so mIndexView must already exist from the first
                                    // pass.
                                    mIndexView.setMap(mDataSource.indexMap);

                                    // size the index letters to fit the grid height
                                    int gridHeight = mGridView.getHeight();
                                    // Splits the grid height among the letter groups plus 2, each
                                    // taking 5/3 of a letter; e.g. 20 groups and a 1080-pixel grid
                                    // give 1080 / (22 * 5 / 3 = 36) = 30, a gap of 20 and a step
                                    // of 50.
                                    int charSize = gridHeight / ((mDataSource.indexMap.size()+2) * 5 / 3);
                                    int gapSize = charSize * 2 / 3;
                                    mIndexView.init(charSize + gapSize, charSize, gapSize);
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);

                    }
                });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the locator built in onCreate when the screen stops.
        mALocation.destroy();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener added in onCreate so the application stops calling
        // onCityChanged on this activity.
        super.onDestroy();
        ((Wb2014Application) getApplication()).removeOnCityChangeListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("debug_KL", "-----------------:" + position);
        City city= (City) mAdapter.getItem(position);
        // Ignores the first entry while it still carries the placeholder name; once DataSource's
        // location callback renames it, that entry can be picked like any other.
        if (!city.getCity_name().equals("定位中...")) {

            // Highlights the tapped cell at once; getView applies the same style by name match on
            // later binds.
            view.setBackgroundResource(R.drawable.round_conner_ct_shit_yellow);
            ((TextView) view.findViewById(R.id.tv)).setTextColor(Color.WHITE);
            mAdapter.notifyDataSetChanged();


            Intent intent = new Intent();
            String cityStr =city .getCity_name();
            if (!Tiffany.isStringEmpty(cityStr)) {
                Intent requestIntent = getIntent();
                // Location.notifyCityChange runs only when the starting Intent sets AP_ISNOTIFY
                // true; the selection is saved either way.
                if (requestIntent != null && requestIntent.getBooleanExtra(AP_ISNOTIFY, false))
                    Location.notifyCityChange((Wb2014Application) getApplication(), cityStr);

                Location.setSelectedCity(this, cityStr);
                mAdapter.notifyDataSetChanged();

                intent.putExtra(RESULT_PARAM_CITY, cityStr);
                setResult(RESULT_CODE_OK, intent);
                finish();
            }
        }
    }


    @Override
    public void onItemSelect(int index, int key, char c) {
        mTvIndex.setText(String.valueOf(c));
        // Scrolls the grid to the position key supplied by the index view and shows the letter in
        // the overlay TextView.
        mGridView.setSelection(key);
        Log.i("wb2014","index:"+index+"  key: "+key+" char:"+
                c+" intouchMode?"+mGridView.isInTouchMode());
    }

    @Override
    public void in() {
        // in and out toggle the overlay letter's visibility; INVISIBLE keeps its layout space.
        mTvIndex.setVisibility(View.VISIBLE);
    }

    @Override
    public void out() {
        mTvIndex.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCityChanged(String cityName) {
        // Titles the screen with the city reported by the application's city-change notification.
        setTitle(cityName);
    }

    interface DataSetChanged {
        void changed();
    }

    /**
     * Holds the same list object as DataSource.ls, so refills made by DataSource.update show after
     * notifyDataSetChanged; consecutive cities with equal getHeaderId values share one sticky
     * header.
     */
    class CityGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
        List<City> ls_city;
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String selectCityName;
        public CityGridAdapter(List<City> ls_city) {
            this.ls_city = ls_city;
            // The selected name is read once here, so getView highlights the selection as it stood
            // when the adapter was built.
            selectCityName = Location.getSelectedCity(SelectCity.this);
        }

        public View newView() {
            return mInflater.inflate(R.layout.item_select_city, null, false);
        }

        DataSetChanged changedListener;

        /**
         * Passes each data change on to changedListener after the normal observers, when one is
         * set.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (changedListener != null)
                changedListener.changed();
        }

        @Override
        public int getCount() {
            return ls_city.size();
        }

        @Override
        public Object getItem(int position) {
            return ls_city.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = newView();
            TextView tv = (TextView) convertView;
            ViewGroup.LayoutParams params = tv.getLayoutParams();
            if (params == null) {
                // Each cell gets fixed 170 by 80 pixel layout params, replacing any from its
                // layout or from a recycled view.
                params = new ViewGroup.LayoutParams(170, 80);
            } else {
                params.height = 80;
                params.width = 170;
            }
            tv.setLayoutParams(params);
            tv.setText((ls_city.get(position)).getCity_name());
            // Matching is by name, so any entry whose name equals the saved city is highlighted;
            // all others get the normal selector and black text, which also resets recycled cells.
            if (!Tiffany.isStringEmpty(selectCityName) && selectCityName.equals((ls_city.get(position)).getCity_name())) {
                tv.setBackgroundResource(R.drawable.round_conner_ct_shit_yellow);
                tv.setTextColor(Color.WHITE);
            } else {
                tv.setBackgroundResource(R.drawable.city_selector);
                tv.setTextColor(Color.BLACK);
            }

            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // The header id is the first letter's char code, e.g. 'B' gives 66; cities without a
            // first letter all share header 0.
            return Tiffany.isStringEmpty(ls_city.get(position).getFirst_letter()) ? 0 : ls_city.get(position).getFirst_letter().charAt(0);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.group_item_select_city, null, false);
                tv = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(tv);
            } else {
                tv = (TextView) convertView.getTag();
            }
            tv.setText(((City) getItem(position)).getFirst_letter());

            return convertView;
        }
    }

    static class ViewHolder {
        TextView tv;
    }

    class DataSource {
        /**
         * data maps a letter to its cities, indexMap maps a grid position to the letter that
         * starts there, and ls is the flattened list the grid shows.
         */
        private HashMap<Character, LinkedList<City>> data;
        private SparseArray<Character> indexMap;
        LinkedList<City> ls = new LinkedList<>();

        public DataSource(HashMap<Character, LinkedList<City>> data) {
            this.data = data;
            indexMap = new SparseArray<>();
            update();
        }

        void update() {
            indexMap.clear();
            ls.clear();
            // The first grid entry is a placeholder that the location callback renames in place;
            // the adapter is refreshed only if mAdapter already exists.
            final City city = new City("定位中...", "自动定位");
            mALocation.getCity(new Location.IGetCity() {
                @Override
                public void onGetCity(String cityStr, double lat, double lon) {
                    city.setCity_name(cityStr);
                    if (mAdapter != null) mAdapter.notifyDataSetChanged();
                }
            });
            // Order of ls: placeholder, hot cities from Location.getHotCities, letter groups A to
            // Z, then '#'.
            ls.add(city);
            ls.addAll(Location.getHotCities());
            // grid positions of each letter group, rows padded to a multiple of 3
            char firstLetter = 'A';
            // offset counts grid cells laid out so far and starts at 15; each group's key is
            // offset + 1.
            int offset = 15;
            for (int i = 0; i != 26; ++i) {
                if (data.containsKey((char) (firstLetter + i))) {
                    indexMap.put(offset + 1, (char) (firstLetter + i));
                    int count = data.get(((char) (firstLetter + i))).size();
                    // Each group adds 3 cells plus its city count padded up to a multiple of 3,
                    // e.g. 7 cities give 3 + 7 + 2 = 12, so offset 15 becomes 27 and the next
                    // group's key is 28.
                    offset += 3 + count + (count % 3 == 0 ? 0 : 3 - count % 3);
                    ls.addAll(data.get((char) (firstLetter + i)));
                }
            }
            if (data.containsKey('#'))
            {
                // The '#' group goes last, keyed by the padded offset like the letters.
                indexMap.put(offset + 1, '#');
                ls.addAll(data.get('#'));

            }
        }

        public char getChar(int index) {
            // indexMap is rebuilt when its size differs from the number of groups in data; valueAt
            // then returns the letter of the index-th group in ascending key order.
            if (indexMap.size() != data.size())
                update();
            return indexMap.valueAt(index);
        }

        public List<City> getCitys(int index) {
            if (indexMap.size() != data.size())
                update();
            List<City> ls = null;
            // An index past the last group, or a letter with no entry in data, yields null.
            if (index < indexMap.size())
            {
                Character c = indexMap.valueAt(index);
                if(c!=null)
                    ls = data.get(c);
            }
            return ls;
        }
    }

}

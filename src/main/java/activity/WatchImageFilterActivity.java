/*
 * This screen shows a decoded photo, lets the user pick a colour filter from a horizontal strip of
 * previews and drag brand and price tags over it, then renders the composed area to a JPEG and
 * opens the share screen. onCreate takes the photo path and watch bean from saved state first,
 * then from the launching Intent, and only then calls init, which needs both. init builds the
 * previews in the background from a small thumbnail, one per lookup table plus an unfiltered first
 * entry, and attaches the adapter on the UI thread. Choosing a preview reapplies that filter to
 * the full photo; tab clicks swap panels and checkboxes show or hide each tag.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import bll.Configuration;
import bll.TryInOpenCv;
import bll.Watch;

import bolts.Continuation;
import bolts.Task;

import com.calvera.wb2014.R;

import customView.TagView;
import customView.ViewUtil;
import customView.WatchImageFilterAdapter;
import customView.WatchImageFilterAdapter.ImageFilterBean;

import data.GalleryHelper;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

import kl.toolkit.util.Out;
import kl.toolkit.util.Tiffany;
import kl.toolkit.view.OnTouchMove_tmp;

import wb2014.bean.WatchTry;

public class WatchImageFilterActivity extends Activity implements CheckBox.OnCheckedChangeListener, View.OnClickListener
{
    /**
     * Each key is used both as an Intent extra name and as a saved-state Bundle key, so both
     * sources are read the same way.
     */
    public static final String AP_TRYON_WATCH_BEAN = "AP_TRYON_WATCH_BEAN";
    public static final String AP_BITMAP_TRYIN_PATH = "AP_BITMAP_TRYIN_PATH";
    /**
     * bean may stay null if neither source supplies it; every use below checks for that.
     */
    WatchTry bean;
    /**
     * bitmap_file is a path relative to Configuration.Dir; it is resolved in init and its base
     * name is reused for the saved JPEG.
     */
    String bitmap_file;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_watch_imagefilter);
        // Saved state fills only fields that are still empty, and the Intent fills whatever
        // remains, so a restored value wins over the Intent's. If the key is absent, getString
        // returns its default, the current empty value.
        if (savedInstanceState != null)
        {
            if (Tiffany.isStringEmpty(bitmap_file))
            {
                bitmap_file = savedInstanceState.getString(AP_BITMAP_TRYIN_PATH, bitmap_file);
            }
            if (bean == null)
            {
                bean = savedInstanceState.getParcelable(AP_TRYON_WATCH_BEAN);
            }
        }
        Intent i = getIntent();
        if (Tiffany.isStringEmpty(bitmap_file))
        {
            bitmap_file = i.getStringExtra(AP_BITMAP_TRYIN_PATH);
        }
        if (bean == null)
        {
            bean = i.getParcelableExtra(AP_TRYON_WATCH_BEAN);
        }
        // init must run after both fields are settled, because it decodes the file named by
        // bitmap_file at once.
        init();
    }


    void init()
    {
        final ImageView img = (ImageView) findViewById(R.id.img);

        Rect rect = Tiffany.getDisplayRect(this);
        ViewGroup.LayoutParams params = img.getLayoutParams();
        // The image area's height is set to the display width, making it square, e.g. a 1080 px
        // wide screen gives a 1080 by 1080 area.
        params.height = rect.width();
        img.setLayoutParams(params);
        final RecyclerView rv_filter = (RecyclerView) findViewById(R.id.rv_filter);
        rv_filter.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_filter.setLayoutManager(layoutManager);
        final String path = Configuration.Dir.getFilePath(this, bitmap_file);
        Log.i("kllll" , "decode:" + path);
        // The full-size decoded photo is kept as the source for every later filter, so filters
        // never stack on each other.
        final Bitmap photo = BitmapFactory.decodeFile(path);
        img.setImageBitmap(photo);

        System.loadLibrary("opencv_java");
        // Previews are rendered from a 36dp square thumbnail rather than the full photo, which
        // keeps the eight GPU passes in the background task small.
        final Bitmap thumb = TryInOpenCv.reSizeBitmap(photo,Tiffany.dp2px(36, this),Tiffany.dp2px(36, this));
        final GPUImage gpuImage = new GPUImage(this);
        Tiffany.callInBackground(this, new Callable<WatchImageFilterAdapter>()
        {
            @Override
            public WatchImageFilterAdapter call() throws Exception
            {
                // Index 0 holds a plain GPUImageFilter labelled as the original; index i + 1 holds
                // the lookup filter built from drawable_ids[i] and labelled by string_ids[i]. With
                // seven entries in each table, beans has eight elements.
                final ImageFilterBean[] beans = new ImageFilterBean[drawable_ids.length + 1];
                beans[0] = new ImageFilterBean(getResources().getString(R.string.filter_origin), thumb, new GPUImageFilter());
                for (int i = 0; i != drawable_ids.length; i++) {
                    GPUImageLookupFilter filter = new GPUImageLookupFilter();
                    filter.setBitmap(BitmapFactory.decodeResource(getResources(), drawable_ids[i]));
                    // One GPUImage is reused for all previews, so the filter is replaced before
                    // each render and each preview shows only its own lookup table. The same
                    // filter object is stored in the bean so a later selection applies exactly
                    // that filter to the full photo.
                    gpuImage.setFilter(filter);
                    Bitmap filtered = gpuImage.getBitmapWithFilterApplied(thumb);
                    beans[i + 1] = new ImageFilterBean(getString(string_ids[i]), filtered, filter);
                }
                return new WatchImageFilterAdapter(beans);
            }
        }).continueWith(new Continuation<WatchImageFilterAdapter, Object>()
        {
            @Override
            public Object then(Task<WatchImageFilterAdapter> task) throws Exception
            {
                // If the background task threw, getError is non-null and no adapter is set,
                // leaving the strip empty; the continuation runs on UI_THREAD_EXECUTOR so it may
                // touch views.
                if (task.getError() == null)
                {
                    WatchImageFilterAdapter adapter = task.getResult();
                    if (adapter != null)
                    {
                        adapter.setFilterSelectedListener(new WatchImageFilterAdapter.FilterSelectedListener()
                        {
                            @Override
                            public void onSelected(final GPUImageFilter filter)
                            {
                                // A fresh GPUImage is built on the full-size photo each time,
                                // so a filter always applies to the decoded photo and never stacks
                                // on the result shown in img.
                                final GPUImage gpuImage = new GPUImage(
                                        WatchImageFilterActivity.this);
                                gpuImage.setImage(photo);
                                Tiffany.callInBackground(WatchImageFilterActivity.this, new Callable<Bitmap>()
                                {
                                    @Override
                                    public Bitmap call() throws Exception
                                    {
                                        BitmapDrawable drawable = (BitmapDrawable) img
                                                .getDrawable();
                                        Bitmap bitmap = drawable.getBitmap();

                                        // Filtering runs inside the background callable, and the
                                        // result replaces the displayed image on the UI thread
                                        // only when the task had no error and produced a bitmap.
                                        gpuImage.setFilter(filter);
                                        bitmap = gpuImage.getBitmapWithFilterApplied();
                                        return bitmap;
                                    }
                                }).continueWith(new Continuation<Bitmap, Object>()
                                {
                                    @Override
                                    public Object then(Task<Bitmap> task) throws Exception
                                    {
                                        if (task.getError() == null
                                                && task.getResult() != null)
                                        {
                                            img.setImageBitmap(task.getResult());
                                        }
                                        return null;
                                    }
                                }, Task.UI_THREAD_EXECUTOR);
                            }
                        });
                    }
                    // The adapter is attached after its selection listener is set, so taps on
                    // previews are handled from the first one.
                    rv_filter.setAdapter(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);


        TagView tag_brand = (TagView) findViewById(R.id.tag_brand);
        TagView tag_price = (TagView) findViewById(R.id.tag_price);
        // Tag texts come from the bean only when one was passed; the price is formatted through
        // Watch.convertPrice.
        if (bean != null) {
            tag_brand.setText(bean.getBrand_chs_title());
            tag_price.setText(Watch.convertPrice(bean.getPrice()));
        }
        // Tags get 2dp of vertical padding and no horizontal padding.
        int padding = Tiffany.dp2px(2, this);
        tag_brand.setPadding(0, padding, 0, padding);
        tag_price.setPadding(0, padding, 0, padding);
        if (bean != null) {
            tag_brand.setText(bean.getBrand_chs_title());
            tag_price.setText(Watch.convertPrice(bean.getPrice()));
        }

        final OnTouchMove_tmp brandTagMover = new OnTouchMove_tmp();
        final OnTouchMove_tmp priceTagMover = new OnTouchMove_tmp();
        final View layout_img = findViewById(R.id.layout_img);
        // On every layout pass the drag bound is rebuilt in the container's own coordinates, e.g.
        // left 0, top 200, right 1080, bottom 1280 gives Rect(0, 0, 1080, 1080), and both tag
        // movers receive it as their outer restrict rect.
        layout_img.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight,
                                       int oldBottom)
            {
                Rect rect_restrict = new Rect(0, 0, right - left, bottom - top);
                brandTagMover.setRect_restrict_outer(rect_restrict);
                priceTagMover.setRect_restrict_outer(rect_restrict);
            }
        });
        tag_brand.setOnTouchListener(brandTagMover);
        tag_price.setOnTouchListener(priceTagMover);
        // This is the same container as layout_img; each tag's touch area is grown by 5dp within
        // it so the small tags are easier to grab.
        View view = findViewById(R.id.layout_img);
        int size = Tiffany.dp2px(5, this);
        ViewUtil.expandTouchArea(view, tag_brand, size);
        ViewUtil.expandTouchArea(view, tag_price, size);


        View btn_back = findViewById(R.id.btn_back);
        View btn_next = findViewById(R.id.btn_next);
        View ly_control = findViewById(R.id.ly_control);
        // Back and next get a larger 20dp extension inside the control bar.
        ViewUtil.expandTouchArea(ly_control, btn_back, Tiffany.dp2px(20, this));
        ViewUtil.expandTouchArea(ly_control, btn_next, Tiffany.dp2px(20, this));

        btn_next.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        findViewById(R.id.tv_filter).setOnClickListener(this);
        findViewById(R.id.tv_tag).setOnClickListener(this);
        ((CheckBox) findViewById(R.id.cb_price)).setOnCheckedChangeListener(this);
        ((CheckBox) findViewById(R.id.cb_brand)).setOnCheckedChangeListener(this);
    }

    /**
     * Both panels are hidden and both tab backgrounds cleared first, then only the tab matching id
     * is highlighted and its panel shown; any other id leaves both panels hidden.
     */
    void showControl(int id)
    {
        final TextView[] tvs = new TextView[]{(TextView) findViewById(R.id.tv_filter), (TextView) findViewById(R.id.tv_tag)};
        findViewById(R.id.ly_tab).setVisibility(View.GONE);
        findViewById(R.id.rv_filter).setVisibility(View.GONE);
        for (TextView v : tvs)
        {
            v.setBackgroundColor(Color.TRANSPARENT);
        }
        if (id == R.id.tv_filter)
        {
            tvs[0].setBackgroundResource(R.drawable.round_corner_rect);
            findViewById(R.id.rv_filter).setVisibility(View.VISIBLE);
        } else if (id == R.id.tv_tag)
        {
            tvs[1].setBackgroundResource(R.drawable.round_corner_rect);
            findViewById(R.id.ly_tab).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each checkbox is mapped to its label and its tag view. Checked turns the label gold and
     * shows the tag; unchecked turns it grey and sets the tag to GONE, so it is also left out when
     * the area is drawn into the saved picture.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        int tv_id = 0, tag_id = 0;
        final int cb_brand_id = R.id.cb_brand;
        final int cb_price_id = R.id.cb_price;
        if (cb_brand_id == buttonView.getId())
        {
            tv_id = R.id.tv_brand;
            tag_id = R.id.tag_brand;
        } else if (cb_price_id == buttonView.getId())
        {
            tv_id = R.id.tv_price;
            tag_id = R.id.tag_price;
        }
        TextView tv = (TextView) findViewById(tv_id);
        View tag = findViewById(tag_id);
        if (isChecked)
        {
            tv.setTextColor(getResources().getColor(R.color.gold_main));
            tag.setVisibility(View.VISIBLE);
        } else
        {
            tv.setTextColor(getResources().getColor(R.color.text_grey));
            tag.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.tv_tag:
            case R.id.tv_filter:
                showControl(id);
                break;
            // The container is drawn into a new ARGB_8888 bitmap of its current size, capturing
            // the filtered image together with every visible tag where the user placed it.
            case R.id.btn_next:
                Bitmap bitmap = null;
                View view = findViewById(R.id.layout_img);
                bitmap = Bitmap.createBitmap(view.getWidth(),
                        view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                view.draw(canvas);
                String saved = bitmap_file;
                try
                {
                    OutputStream os = null;
                    String fileName;
                    // The extension after the last dot is replaced with .jpg, e.g. "shot.png"
                    // becomes "shot.jpg" and "shot" becomes "shot.jpg"; the file goes into the
                    // tryon directory.
                    int index = bitmap_file.lastIndexOf(".");
                    if (index != -1)
                    {
                        fileName = bitmap_file.substring(0, index) + ".jpg";
                    } else
                    {
                        fileName = bitmap_file + ".jpg";
                    }
                    os = Configuration.Dir.getFileOutputStream(this, "tryon",
                            fileName);
                    Out.saveBitmap(os, bitmap, 90);
                    // saved changes only after saveBitmap returns, so a FileNotFoundException from
                    // opening the stream leaves it as the input path.
                    saved = "tryon/" + fileName;
                    // Besides the private tryon copy, the composed bitmap is also handed to the
                    // gallery helper.
                    new GalleryHelper().savePhoto(this, bitmap);
                } catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                // The share screen gets the picture saved above (the input file if saving failed).
                Intent intent = new Intent(this, ActivityShareTry.class);
                intent.putExtra(ActivityShareTry.AP_TRY_FILE, saved);
                // The watch name extra is null when no bean was supplied.
                intent.putExtra(ActivityShareTry.AP_TRY_WATCH, bean == null ? null : bean.getWatch_name());
                startActivity(intent);
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * Seven lookup-table images, one per filter preview; the order matters because string_ids is
     * matched to it by index.
     */
    static final int[] drawable_ids = new int[]{
            R.drawable.lookup_amatorka1,
            R.drawable.lookup_amatorka2,
            R.drawable.lookup_amatorka3,
            R.drawable.lookup_amatorka4,
            R.drawable.lookup_amatorka5,
            R.drawable.lookup_amatorka6,
            R.drawable.lookup_amatorka7
    };

    /**
     * Labels for the lookup filters, in the same order and of the same length as drawable_ids.
     */
    static final int[] string_ids = new int[]{
            R.string.filter_gray,
            R.string.filter_dream,
            R.string.filter_ancient,
            R.string.filter_gothic,
            R.string.filter_colorful,
            R.string.filter_quietly_elegant,
            R.string.filter_sunshine
    };
}

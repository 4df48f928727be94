/*
 * Fills a given ViewGroup with one inflated block per WatchBrief, without a list view.
 * setDataSource trims the input, and onDataChange reuses, creates or removes blocks so the
 * layout's children match the data in order. Each block's holder is its view's tag, so the shared
 * click listener reads the bound watch and opens WatchDetailActivity with its name. It starts the
 * activity through the fragment when one was given, and otherwise through the context. The holders
 * list is the state shared by these methods.
 */
package customView;

import activity.WatchDetailActivity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bll.Watch;

import com.calvera.wb2014.R;

import component.Wb2014Application;

import java.util.LinkedList;
import java.util.List;

import kl.toolkit.cache.ImgCache;
import kl.toolkit.util.Tiffany;
import kl.toolkit.view.ImageViewLoader;

import wb2014.bean.WatchBrief;

public class WatchPromotionAdapter {
    private Context mContext;
    private Fragment mFragment;
    private ViewGroup mParentLayout;
    /**
     * One Intent serves every click. putExtra replaces the name each time.
     */
    Intent intent;

    public WatchPromotionAdapter(Context context, ViewGroup layout) {
        this(context, layout, null);
    }

    public WatchPromotionAdapter(Context context, ViewGroup layout, Fragment fragment) {
        mContext = context;
        mParentLayout = layout;
        mFragment = fragment;
        intent = new Intent(mContext, WatchDetailActivity.class);
    }


    private WatchBrief[] beans;

    public void setDataSource(WatchBrief[] data, int limitCount) {
        // Keeps at most limitCount items from the start of data. With 5 items and a limit of 3, it
        // keeps 3; with a limit of 10, it keeps 5. A negative limit throws.
        beans = new WatchBrief[limitCount > data.length ? data.length : limitCount];
        // Copies references into a new array, so later changes to the caller's array are not seen.
        for (int i = 0; i != beans.length; i++) {
            beans[i] = data[i];
        }
        onDataChange();
    }

    public void onDataChange() {
        // The context's application must be a Wb2014Application, or this cast throws.
        ImgCache.BitmapInMemoryCache imgCache = ((Wb2014Application) mContext.getApplicationContext()).getImgCache();
        int watchImgSize = mContext.getResources().getDimensionPixelSize(R.dimen.watch_promotion_img_size);
        // Blocks are reused by index. A new one is created and appended only when i reaches the
        // current count, so holders stays in the same order as the layout's children.
        for (int i = 0; i != beans.length; i++) {
            if (holders.size() < i + 1) {
                holders.add(newWatchView());
                mParentLayout.addView(holders.get(holders.size() - 1).root);
            }
            WatchViewHolder holder = holders.get(i);
            bindData(holder, beans[i], imgCache, watchImgSize);
        }
        // For example, with 5 blocks and 3 beans, the last 2 are removed from both the list and
        // the layout. After the loop above there are never fewer blocks than beans, so nothing
        // else is removed.
        int removeCount = holders.size() - beans.length;
        while (removeCount-- > 0) {
            WatchViewHolder remove = holders.remove(holders.size() - 1);
            mParentLayout.removeView(remove.root);
        }
        mParentLayout.invalidate();
    }

    static class WatchViewHolder {
        ImageViewLoader img;
        TextView tv_banner, tv_price_local, tv_price_market;
        View root;
        /**
         * The watch last bound to this block, read by the click listener.
         */
        WatchBrief data;
    }

    List<WatchViewHolder> holders = new LinkedList<WatchViewHolder>();

    WatchViewHolder newWatchView() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        WatchViewHolder holder = new WatchViewHolder();
        // With no parent given, the block's root layout attributes from XML are not applied.
        // addView gives it default params.
        View convertView = inflater.inflate(R.layout.cview_watch_block_a, null, false);
        holder.img = (ImageViewLoader) convertView.findViewById(R.id.img);
        // The placeholder shows until setSource supplies the image.
        holder.img.setImageResource(R.drawable.placeholder);
        holder.tv_banner = (TextView) convertView.findViewById(R.id.tv_banner);
        holder.tv_price_local = (TextView) convertView.findViewById(R.id.tv_price_local);
        holder.tv_price_market = (TextView) convertView.findViewById(R.id.tv_price_market);
        // The market price is drawn struck through.
        holder.tv_price_market.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.root = convertView;
        convertView.setTag(holder);
        convertView.setOnClickListener(clickListener);
        return holder;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WatchViewHolder holder = (WatchViewHolder) v.getTag();
            intent.putExtra("watchName", holder.data.getWatch_name());
            if (mFragment != null) {
                mFragment.startActivity(intent);
            } else {
                mContext.startActivity(intent);
            }
        }
    };

    public void bindData(WatchViewHolder holder, WatchBrief bean, ImgCache.BitmapInMemoryCache imgCache, int watchSize) {
        holder.data = bean;
        holder.img.setSource(imgCache,
                new ImgCache.ImgKey(bean.getImage_url(), watchSize, watchSize));
        if (!Tiffany.isStringEmpty(bean.getWatch_title())) {
            // Only the part before the first ';' is shown. A title such as ";;" splits to an empty
            // array, so the banner is cleared.
            String title[] = bean.getWatch_title().split(";");
            if (title != null && title.length > 0) {
                holder.tv_banner.setText(title[0]);
            } else {
                holder.tv_banner.setText("");
            }
        } else {
            holder.tv_banner.setText("");
        }

        // Both price views are filled by Watch.setPrice from the bean.
        Watch.setPrice(holder.tv_price_market, holder.tv_price_local, bean);
    }
}

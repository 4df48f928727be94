/*
 * RecyclerView adapter showing WatchBrief items in the same block layout as WatchPromotionAdapter.
 * onCreateViewHolder inflates a block, finds its views once and attaches the shared click
 * listener. onBindViewHolder clears the holder, fills it from the item at that position and sets
 * the holder as the root's tag. The listener reads the tag to get the bound watch and opens
 * WatchDetailActivity, through the fragment if one was given and otherwise through the context.
 * changeData swaps the array and rebinds every item.
 */
package customView;

import activity.WatchDetailActivity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bll.Watch;

import com.calvera.wb2014.R;

import component.Wb2014Application;

import kl.toolkit.cache.ImgCache;
import kl.toolkit.util.Tiffany;
import kl.toolkit.view.ImageViewLoader;

import wb2014.bean.WatchBrief;

public class WatchPromotionAdapterForRecylerView extends RecyclerView.Adapter<WatchPromotionAdapterForRecylerView.ViewHolder> {

    WatchBrief[] data;

    public WatchPromotionAdapterForRecylerView(Context context, Fragment fragment, WatchBrief[] data) {
        this.data = data;
        mFragment = fragment;
        mContext = context;
        intent = new Intent(mContext, WatchDetailActivity.class);
    }

    Context mContext;
    Fragment mFragment;


    @Override
    public int getItemCount() {
        // A null array counts as an empty list.
        return (data == null ? 0 : data.length);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WatchBrief bean = data[position];
        // Clearing first keeps a recycled holder from showing the previous item's image or text
        // while the new image loads.
        holder.clear();
        // The application must be a Wb2014Application, or this cast throws.
        ImgCache.BitmapInMemoryCache imgCache = ((Wb2014Application) mContext.getApplicationContext()).getImgCache();
        int watchImgSize = holder.img.getContext().getResources().getDimensionPixelSize(R.dimen.watch_promotion_img_size);
        holder.img.setSource(imgCache,
                new ImgCache.ImgKey(bean.getImage_url(), watchImgSize, watchImgSize));
        if (!Tiffany.isStringEmpty(bean.getWatch_title())) {
            // Only the part before the first ';' is shown. A title made only of ';' splits to an
            // empty array and clears the banner.
            String title[] = bean.getWatch_title().split(";");
            if (title != null && title.length > 0) {
                holder.tv_banner.setText(title[0]);
            } else {
                holder.tv_banner.setText("");
            }
        } else {
            holder.tv_banner.setText("");
        }

        Watch.setPrice(holder.tv_price_market, holder.tv_price_local, bean);
        holder.data = bean;
        // The tag is set on every bind, so the listener always reads the holder whose data was
        // bound last.
        holder.root.setTag(holder);
    }

    @Override
    public WatchPromotionAdapterForRecylerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching applies the block's XML layout params.
        // RecyclerView adds the view itself.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cview_watch_block_a, parent, false);
        convertView.setOnClickListener(clickListener);
        return new ViewHolder(convertView);
    }

    public void changeData(WatchBrief[] data) {
        this.data = data;
        // notifyDataSetChanged rebinds every visible item, so passing the same array after editing
        // it also refreshes the views.
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageViewLoader img;
        TextView tv_banner, tv_price_local, tv_price_market;
        WatchBrief data;
        View root;

        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            img = (ImageViewLoader) itemView.findViewById(R.id.img);
            img.setImageResource(R.drawable.placeholder);
            tv_banner = (TextView) itemView.findViewById(R.id.tv_banner);
            tv_price_local = (TextView) itemView.findViewById(R.id.tv_price_local);
            tv_price_market = (TextView) itemView.findViewById(R.id.tv_price_market);
            // The market price is drawn struck through.
            tv_price_market.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }

        void clear() {
            // Empties every view, so a recycled block shows nothing until rebound.
            img.setImageDrawable(null);
            tv_banner.setText("");
            tv_price_local.setText("");
            tv_price_market.setText("");

        }
    }

    /**
     * One Intent is shared by all clicks. putExtra replaces the name each time.
     */
    Intent intent;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder) v.getTag();
            intent.putExtra("watchName", holder.data.getWatch_name());
            if (mFragment != null) {
                mFragment.startActivity(intent);
            } else {
                mContext.startActivity(intent);
            }
        }
    };
}

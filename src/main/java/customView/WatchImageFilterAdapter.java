/*
 * Shows a fixed array of filter previews as a list of tappable items, each a 48 dp image above its
 * name. onCreateViewHolder builds the item views in code, and onBindViewHolder fills them from the
 * bean at the same position, colouring the name by whether it is the selected one. A tap in
 * ViewHolder moves the single selection index mSelected, asks the RecyclerView to rebind the old
 * and new items, and passes the tapped bean's filter to the listener if one is set.
 */
package customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvera.wb2014.R;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import kl.toolkit.util.Tiffany;

/**
 * Row of filter previews: each item shows a preview and its name. Tapping one marks it and hands
 * its filter to the listener.
 */
public class WatchImageFilterAdapter extends RecyclerView.Adapter<WatchImageFilterAdapter.ViewHolder> {

    /**
     * One entry: the preview image, its label and the filter used when it is chosen. The fields
     * are public and are read at bind time and at tap time.
     */
    public static class ImageFilterBean {
        public String name;
        public Bitmap bitmap;
        public GPUImageFilter filter;

        public ImageFilterBean(String name, Bitmap bitmap, GPUImageFilter filter) {
            this.name = name;
            this.bitmap = bitmap;
            this.filter = filter;
        }
    }

    public interface FilterSelectedListener {
        void onSelected(GPUImageFilter filter);
    }

    /**
     * Held as given, not copied, so changes to the caller's array show only after a notify call.
     */
    private final ImageFilterBean[] mBeans;
    private FilterSelectedListener mFilterSelectedListener;
    /**
     * Index of the highlighted item. It starts at 0, so the first item is highlighted before any
     * tap, though the listener is not called for it.
     */
    private int mSelected = 0;

    public WatchImageFilterAdapter(ImageFilterBean[] beans) {
        mBeans = beans;
    }

    public void setFilterSelectedListener(FilterSelectedListener listener) {
        mFilterSelectedListener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView img;
        TextView tv;

        ViewHolder(LinearLayout item) {
            super(item);
            // Relies on the child order set up in onCreateViewHolder: the image at index 0 and the
            // text at index 1.
            img = (ImageView) item.getChildAt(0);
            tv = (TextView) item.getChildAt(1);
            item.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes back while the item is being removed or the adapter is mid-update;
            // returning here avoids indexing mBeans with -1.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            int old = mSelected;
            mSelected = position;
            // Both rows rebind, so the old name turns back to grey and the new one turns gold.
            // Tapping the selected item again rebinds it twice and still calls the listener.
            notifyItemChanged(old);
            notifyItemChanged(position);
            if (mFilterSelectedListener != null) {
                mFilterSelectedListener.onSelected(mBeans[position].filter);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int size = Tiffany.dp2px(48, context);
        int pad = Tiffany.dp2px(6, context);
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setPadding(pad, pad, pad, pad);
        ImageView img = new ImageView(context);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        item.addView(img, new LinearLayout.LayoutParams(size, size));
        TextView tv = new TextView(context);
        // The size is in sp, the unit setTextSize uses by default.
        tv.setTextSize(12);
        tv.setGravity(Gravity.CENTER);
        item.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ImageFilterBean bean = mBeans[position];
        holder.img.setImageBitmap(bean.bitmap);
        holder.tv.setText(bean.name);
        // The colour has to be set on every bind because holders are reused; otherwise a recycled
        // row that was selected would keep its gold text.
        holder.tv.setTextColor(holder.itemView.getResources().getColor(
                position == mSelected ? R.color.gold_main : R.color.text_grey));
    }

    @Override
    public int getItemCount() {
        return mBeans.length;
    }
}

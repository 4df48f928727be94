/*
 * Lays out brands as one list of radio buttons for a sticky-header grid. Hot brands take the first
 * positions and all brands follow, so position p maps to mHotBrands[p] or mAllBrands[p -
 * hotCount]. Headers are keyed by each brand's first letter, and brands without one fall under a
 * fixed label. A single choice is kept in checkedIndex and in the button last checked. Clicks
 * update both and notify mCheckedListener. The array setters do not refresh the grid, so callers
 * call notifyDataSetChanged after using them.
 */
package customView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.calvera.wb2014.R;

import wb2014.bean.Brand;

public class FilterBrandGridViewAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter
{
    /**
     * Position of the chosen brand, or -1 when none. It survives view recycling because getView
     * re-derives each button's checked state from it.
     */
    int checkedIndex = -1;
    Context mContext;
    /**
     * The button currently shown as checked, kept so a click can uncheck it directly. getView
     * reassigns it when the checked row is rebound.
     */
    RadioButton checkedButton = null;
    AccordionView mAv;
    public interface IRadioCheckedListener
    {
        void onRadioChecked(int index,Brand item);
    }
    public IRadioCheckedListener mCheckedListener;
    LayoutInflater mInflater = null;
    /**
     * Width in pixels forced onto each newly inflated radio button; 0 leaves the layout's own
     * width.
     */
    int tagWidth = 0;
    public FilterBrandGridViewAdapter(Context context,AccordionView av)
    {
        mContext = context;
        mAv = av;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Rows with equal ids share a header, so the id is the first character: a brand with "A" gets
     * 65. A null letter gives -1, which groups those brands under one header, and an empty letter
     * gets 90.
     */
    @Override
    public long getHeaderId(int pos)
    {
        String letter = getItem(pos).getFirst_letter();
        if(letter == null)
        {
            return -1;
        }else if(letter.length() == 0)
        {
            return 90;
        }
        else
        {
            return getItem(pos).getFirst_letter().charAt(0);
        }
    }
    private static class HeaderViewHolder
    {
        TextView textView;
    }
    Brand[] mAllBrands;
    Brand[] mHotBrands;
    private int getBrandSize()
    {
        int hotLen = mHotBrands == null ? 0: mHotBrands.length;
        int allLen = mAllBrands == null ? 0: mAllBrands.length;
        return hotLen + allLen;
    }
    /**
     * Example with 3 hot and 10 all brands: position 2 returns mHotBrands[2] and position 5
     * returns mAllBrands[2]. With no hot array, every position reads straight from mAllBrands.
     * With no all array, positions past the hot ones give null.
     */
    private Brand getBrand(int pos)
    {
        int hot = mHotBrands == null ? 0 : mHotBrands.length;
        int all = mAllBrands == null ? 0 : mAllBrands.length;
        if(pos < hot)
        {
            return mHotBrands[pos];
        }
        else if(all > 0)
        {
            return mAllBrands[pos-hot];
        }
        return null;
    }
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        HeaderViewHolder holder;
        if (convertView == null)
        {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.group_item_char, parent, false);
            holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        }
        else
        {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // A null first letter is the same case getHeaderId maps to -1, so that header shows the
        // fixed label.
        Brand item = getItem(position);
        if(item.getFirst_letter() != null)
        {
            holder.textView.setText(item.getFirst_letter());
        }
        else
        {
            holder.textView.setText("热门");
        }
        return convertView;
    }
    /**
     * Clears the choice; the refresh makes getView uncheck every visible button.
     */
    public void unselected()
    {
        checkedIndex = -1;
        notifyDataSetChanged();
    }
    public class RadioButtonClickListener implements View.OnClickListener
    {
        int position;
        public RadioButtonClickListener(int pos)
        {
            position = pos;
        }
        @Override
        public void onClick(View v)
        {
            // Unchecks the previous button first so only one stays checked, since these buttons
            // sit in separate rows and no RadioGroup links them.
            if(checkedButton != null)
            {
                checkedButton.setChecked(false);
            }
            checkedIndex = position;
            ((RadioButton)v).setChecked(true) ;
            checkedButton = ((RadioButton)v);
            if(mCheckedListener != null)
            {
                mCheckedListener.onRadioChecked(position,getItem(position));
            }
        }
    }
    public void setParams(int pxTagWidth)
    {
        tagWidth = pxTagWidth;
    }
    /**
     * Reads the brand through the same hot-then-all mapping, so the result reflects the current
     * arrays, not the ones present when the click happened.
     */
    public Brand getSelected()
    {
        if(checkedIndex != -1) return getBrand(checkedIndex);
        else return null;
    }
    private static class ViewHolder
    {
        RadioButton rb;
        RadioButtonClickListener clickListener;
    }
    @Override
    public int getCount()
    {
        return getBrandSize();
    }

    @Override
    public Brand getItem(int position)
    {
        return getBrand(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if(convertView == null)
        {
            convertView = mInflater.inflate(R.layout.item_filter_general_tag,parent,false);
            holder = new ViewHolder();
            holder.rb = (RadioButton)convertView.findViewById(R.id.rb);
            // A listener is created once per inflated row. Its position is overwritten on each
            // bind at the end of getView, so a recycled row reports its new position.
            RadioButtonClickListener clickListener = new RadioButtonClickListener(position);
            holder.rb.setOnClickListener(clickListener);
            holder.clickListener = clickListener;
            convertView.setTag(holder);
            // Only rows inflated here get the width. A recycled row keeps whatever width it
            // received when it was first inflated.
            if(tagWidth!=0) holder.rb.getLayoutParams().width = tagWidth;
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        Brand item = getItem(position);
        holder.rb.setText(item.getBrand_chs_title());

        // Rebinding the checked position also makes this button checkedButton. The next click then
        // unchecks this visible row rather than a view since reused for another brand.
        if(checkedIndex == position)
        {
            checkedButton = holder.rb;
            holder.rb.setChecked(true);
        }
        else holder.rb.setChecked(false);
        holder.clickListener.position = position;

        return convertView;
    }

    public void setAllBrands(Brand[] allBrands)
    {
        mAllBrands = allBrands;
    }

    public void setHotBrands(Brand[] hotBrands)
    {
        mHotBrands = hotBrands;
    }
}

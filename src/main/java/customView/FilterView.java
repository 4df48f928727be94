/*
 * Builds an accordion of five fixed filter sections, with only one open at a time. Each section
 * has one child view, sized so that the open child and the five headers fill the view. The inner
 * Adapter holds prebuilt header and child views and hands out the same instances every time. After
 * each layout pass the child height is recomputed from the view's height. Each expansion then sets
 * a vertical band, from the expanded group's offset to that offset plus the child height, in which
 * touches are not intercepted, so the child (such as the brand ListView) can scroll.
 */
package customView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvera.wb2014.R;

public class FilterView extends ExpandableListView
{
    class Adapter extends BaseExpandableListAdapter
    {
        /**
         * Indexed by group position. Both arrays must keep the length returned by getGroupCount,
         * since getGroupView and getChildView index them directly.
         */
        View[] groups = new View[5];
        View[] children = new View[5];
        View createAGroup()
        {
            return mInflater.inflate(R.layout.group_item_watch_filter,null,false);
        }
        public Adapter()
        {
            // Each group gets a header and a default child; group 1's child is swapped out below.
            for(int i = 0;i != 5;i++)
            {
                groups[i] = createAGroup();
                children[i] = mInflater.inflate(R.layout.item_watch_filter_gender,null,false);
            }
            ((TextView)groups[0].findViewById(R.id.tv)).setText("性别");
            ((TextView)groups[1].findViewById(R.id.tv)).setText("品牌");
            ((TextView)groups[2].findViewById(R.id.tv)).setText("机芯");
            ((TextView)groups[3].findViewById(R.id.tv)).setText("性别");
            ((TextView)groups[4].findViewById(R.id.tv)).setText("性别");
            // Group 1's (brand) child is replaced with the brand layout, whose root must be a
            // ListView for the cast below.
            children[1] = mInflater.inflate(R.layout.item_watch_filter_brand,null,false);
            BrandAdapter adapter = new BrandAdapter();
            ((ListView)children[1]).setAdapter(adapter);
        }
        @Override
        public int getGroupCount()
        {
            return 5;
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            // getGroupId is the identity, so this is groups[groupPosition].
            return groups[(int)getGroupId(groupPosition)];
        }

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            return children[groupPosition];
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return childPosition;
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            // convertView is ignored and the same prebuilt view is returned on every call. Its
            // state, such as the brand list's scroll position, therefore survives collapse and
            // expand.
            return groups[(int)getGroupId(groupPosition)];
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            return children[groupPosition];
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            // Children are not selectable; interaction happens inside the child views themselves.
            return false;
        }
    }
    Adapter adapter;

    LayoutInflater mInflater = null;

    public FilterView(Context context)
    {
        super(context);
        init();
    }

    public FilterView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public FilterView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }
    int groupHeight;
    int childHeight;
    void init()
    {
        // Runs after 3000 ms, by which time init has created adapter. It logs the measured heights
        // of this view, group 0's header and group 0's child.
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Log.i("wb2014","height:"+getHeight()+ " group h:"+adapter.groups[0].getHeight() + " child H:"+adapter.children[0].getHeight());
            }
        },3000);
        // The inflater must exist before new Adapter(), whose constructor inflates every header
        // and child.
        mInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Read before any layout, since the global layout listener and the expand listener both
        // use it.
        groupHeight = getResources().getDimensionPixelSize(R.dimen.watch_filter_group_height);
        adapter = new Adapter();
        setAdapter(adapter);
        ViewTreeObserver observer=getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            public void onGlobalLayout()
            {
                // Example: a 1000 px tall view without padding and a groupHeight of 100 gives 1000
                // - 100*5 - 10 = 490 px for every child. This fires on every layout pass, so
                // children stay sized after the view is resized.
                setChildHeight(getBottom() - getTop() - getPaddingTop() - getPaddingBottom() - groupHeight * adapter.groups.length - 10);
            }
        });
        setOnGroupExpandListener(new OnGroupExpandListener()
        {
            @Override
            public void onGroupExpand(int groupPosition)
            {
                // Example: with groupHeight 100 and childHeight 490, expanding group 2 gives a
                // zone from 200 to 690.
                mSelectZoneTop = groupHeight*groupPosition;
                mSelectZoneBottom = getChildHeight() + mSelectZoneTop;
            }
        });
        setOnGroupClickListener(new OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                // Returning true below suppresses the default toggle. Clicking the open group
                // leaves it open, and clicking another closes every group before opening that one.
                for(int i = 0;i < adapter.groups.length;i++)
                {
                    collapseGroup(i);
                }
                expandGroup(groupPosition);
                return true;
            }
        });
        // Starts with only the first section open. This also runs the expand listener, which sets
        // the zone top to 0.
        for(int i = 0;i != adapter.groups.length;i++) collapseGroup(i);
        expandGroup(0);
    }
    int mSelectZoneTop;
    int mSelectZoneBottom;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Inside the zone, whose bounds are inclusive, this list never intercepts, so gestures
        // reach the child view under the finger. Elsewhere the normal ExpandableListView handling
        // applies.
        int y = (int)ev.getY();
        if((y >= mSelectZoneTop && y <= mSelectZoneBottom ))
        {
            return false;
        }
        else
            return super.onInterceptTouchEvent(ev);
    }

    public int getSelectZoneTop()
    {
        return mSelectZoneTop;
    }

    public void setSelectZoneTop(int selectZoneTop)
    {
        this.mSelectZoneTop = selectZoneTop;
    }

    public int getSelectZoneBottom()
    {
        return mSelectZoneBottom;
    }

    public void setSelectZoneBottom(int selectZoneBottom)
    {
        this.mSelectZoneBottom = selectZoneBottom;
    }

    public int getChildHeight()
    {
        return childHeight;
    }

    //设置展开的child高度和区域
    public void setChildHeight(int childHeight)
    {
        // Keeps the zone bottom in step with the zone top set by the last expansion. The height
        // goes to all five children, open or not, so any group opened later already has it.
        this.childHeight = childHeight;
        mSelectZoneBottom = mSelectZoneTop +childHeight;
        View[] children = adapter.children;
        for(int i = 0;i != children.length;i++)
        {
            ViewGroup.LayoutParams params = children[i].getLayoutParams();
            if(params==null)
            {
                // A child with no params yet gets list-style params, the kind ExpandableListView
                // uses for its rows.
                params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,childHeight);
            }
            else
            {
                params.height = childHeight;
            }
            children[i].setLayoutParams(params);
        }
    }

    /**
     * Fills the brand child with 100 rows of one layout with no data bound; each item is just its
     * position.
     */
    class BrandAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return 100;
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if(convertView== null)
            {
                // Recycled rows are reused as they are, since rows carry no per-position content.
                convertView = mInflater.inflate(R.layout.item_item_watch_filter_brand,null,false);
            }
            return convertView;
        }
    }
}

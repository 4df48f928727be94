/*
 * A list adapter for a list with a pinned section header that lays out a series of comparison
 * tables, each preceded by a header row. setData interleaves headers and tables in mItems so that
 * section s sits at position 2s (header) and 2s+1 (table), and the section-indexer and
 * pinned-header methods rely on that layout. Each table is built once as a fixed first column
 * beside a horizontally scrollable block of equal-width columns, then cached by position. Every
 * table's scroll view reports its scrolls to onScroll, which copies the offset to all other tables
 * and to outsideHsv. setWidth and setData must be called before any table is built.
 */
package customView;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.SectionIndexer;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.calvera.wb2014.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PinnedHeaderAdapter extends BaseAdapter implements SyncHorizontalScrollView.ScrollListener , SectionIndexer, PinnedHeaderListView.IPinnedHeaderAdapter {
    /**
     * Cell text size in scaled pixels, the unit setTextSize(float) uses.
     */
    private static final int TEXT_SIZE = 14;

    /**
     * Base row height in pixels, read from resources once at construction.
     */
    private final int ROW_HEIGHT;

    private int mColWidth;
    private int mFixColWidth;

    /**
     * Estimated number of characters that fit on one line of a column; long values make their row
     * taller according to it.
     */
    private int charPerLine;
    String[] headers;
    PinnedHeaderItem[] mItems;
    private int sameColor;
    private int colorDiffBg;

    public static class RowData {
        public ArrayList<String> cols;
        public String fixedRowName;
        /**
         * Marks a row whose values differ. It gets the yellow bottom-line background and keeps the
         * default text colour, while other rows use grey text.
         */
        public boolean isDiff = false;

        public RowData(int colSize) {
            cols = new ArrayList<String>(colSize);
        }
    }

    /**
     * One scroll view per built table, in the order the tables were built; setData clears it along
     * with the cached tables.
     */
    List<SyncHorizontalScrollView> hsvList = new LinkedList<SyncHorizontalScrollView>();
    /**
     * onScroll uses it without a null check, so it must be set before any table scrolls.
     */
    public SyncHorizontalScrollView outsideHsv;

    private Context mContext;
    private LayoutInflater inflater;

    public PinnedHeaderAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        ROW_HEIGHT = mContext.getResources().getDimensionPixelSize(
                R.dimen.item_cmp_row_height);
        sameColor = mContext.getResources().getColor(
                R.color.text_grey);
        colorDiffBg = mContext.getResources().getColor(R.color.cmp_diff_bg);
    }

    public void setWidth(int fixColwidth, int colWidth) {
        mColWidth = colWidth;
        mFixColWidth = fixColwidth;
        // Assumes 18sp per character. At scaledDensity 3.0 that is 54 pixels, so a 270-pixel
        // column gives 270 / 54 = 5 characters per line.
        float pixelSize = 18 * mContext.getResources().getDisplayMetrics().scaledDensity;

        // A column narrower than one character gives 0 here, and the division by charPerLine in
        // getTableView then throws.
        charPerLine = (int) (mColWidth / pixelSize);
    }

    @Override
    public int getCount() {
        // mItems is null until setData runs, so setData must come first.
        return mItems.length;
    }

    @Override
    public PinnedHeaderItem getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Header rows reuse convertView in the usual way. Table rows ignore convertView and come
        // from the per-position cache instead.
        if (type == PinnedHeaderItem.HEADER) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.group_item_pinned_header, parent, false);
                holder.headerText = (TextView) convertView.findViewById(R.id.header);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.headerText.setText(getItem(position).header);
        } else if (mItems[position].type == PinnedHeaderItem.TABLE) {
            return getTableView(position, parent);
        }

        return convertView;
    }

    /**
     * The cell's size comes from params, which may be the same object shared by every cell of a
     * row. Only rows not marked isDiff get the grey text colour.
     */
    public TextView makeCell(String text, int width, TableRow.LayoutParams params, RowData rowData) {
        TextView tv = new BorderTextView(mContext);
        tv.setText(text);
        tv.setTextSize(TEXT_SIZE);
        tv.setLayoutParams(params);
        if (!rowData.isDiff)
            tv.setTextColor(sameColor);

        return tv;
    }

    class ViewHolder {
        public TextView headerText;
        public TableLayout fixColumnLayout;
        public TableLayout columns;
        public SyncHorizontalScrollView hsv;
    }

    /**
     * Only the first built table's scroll view is moved directly; onScroll is where the offset is
     * copied to the rest.
     */
    public void scrollBy(int x, int y) {

        if (hsvList.size() > 0) {
            HorizontalScrollView hsv = hsvList.get(0);
            hsv.scrollBy(x, y);
        }
    }

    public void scrollTo(int x, int y) {
        if (hsvList.size() > 0) {
            HorizontalScrollView hsv = hsvList.get(0);
            hsv.scrollTo(x, y);
        }
    }

    /**
     * Snaps to the next column boundary. With 200-pixel columns, 450 / 200 = 2 plus one gives 600,
     * 400 also gives 600, and 0 gives 200. mColWidth must be non-zero, so setWidth comes first.
     */
    public void toRight() {
        if (hsvList.size() > 0) {
            HorizontalScrollView hsv = hsvList.get(0);
            int currentX = hsv.getScrollX();
            int currentLeft = 0;
            if (currentX != 0) {
                currentLeft = currentX / mColWidth;
            }
            currentLeft += 1;
            int scrollX = currentLeft * mColWidth;
            hsv.smoothScrollTo(scrollX, 0);
        }
    }

    /**
     * Snaps to the previous column boundary. With 200-pixel columns, 450 gives 400; exactly 400
     * has remainder 0 and steps back to 200; 0 stays at 0.
     */
    public void toLeft() {
        if (hsvList.size() > 0) {
            HorizontalScrollView hsv = hsvList.get(0);
            int currentX = hsv.getScrollX();

            int currentLeft = 0;
            if (currentX != 0) {
                currentLeft = currentX / mColWidth;
                if (currentX % mColWidth == 0) {
                    currentLeft -= 1;
                }
            }
            int scrollX = currentLeft * mColWidth;
            hsv.smoothScrollTo(scrollX, 0);
        }
    }

    @Override
    public void onScroll(SyncHorizontalScrollView shsv, int l, int t,
                         int oldl, int oldt) {
        // Every table except the one that scrolled follows it; skipping the source avoids asking
        // it to scroll to its own offset.
        for (HorizontalScrollView hsv : hsvList) {
            if (shsv != hsv)
                hsv.scrollTo(l, t);
        }
        if (shsv != outsideHsv)
            outsideHsv.scrollTo(l, t);
    }

    public void setData(List<List<RowData>> tables, String[] headers) {
        // Cached tables and their scroll views belong to the old data, so both are dropped before
        // the item array is rebuilt.
        allTableView.clear();
        hsvList.clear();
        // The array is sized for both lists and filled in header/table pairs, so headers must hold
        // exactly one entry per table.
        mItems = new PinnedHeaderItem[tables.size() + headers.length];
        this.headers = headers;
        // j advances twice per pass: tables A and B give [header A, table A, header B, table B].
        for (int i = 0, j = 0; i < tables.size(); i++, j++) {
            mItems[j] = new PinnedHeaderItem();
            mItems[j].type = PinnedHeaderItem.HEADER;
            mItems[j].header = headers[i];
            j++;
            mItems[j] = new PinnedHeaderItem();
            mItems[j].type = PinnedHeaderItem.TABLE;
            mItems[j].rows = tables.get(i);
        }
        notifyDataSetChanged();
    }

    /**
     * Built table views keyed by list position; they are reused across getView calls until setData
     * clears them.
     */
    SparseArray<View> allTableView = new SparseArray<>();

    private View getTableView(int position, ViewGroup parent) {

        View tableItemView = allTableView.get(position);
        if (tableItemView == null) { // 由于数字表格是重复创建非常耗时的，所以尽量复用
            tableItemView = inflater.inflate(R.layout.item_pinned_cmp_table, parent, false);
            TableLayout fixColumnLayout = (TableLayout) tableItemView.findViewById(R.id.fixed_column);
            ViewGroup.LayoutParams p = fixColumnLayout.getLayoutParams();
            p.width = mFixColWidth;
            fixColumnLayout.setLayoutParams(p);

            TableLayout columns = (TableLayout) tableItemView.findViewById(R.id.columns);
            SyncHorizontalScrollView hsv = (SyncHorizontalScrollView) tableItemView.findViewById(R.id.hsv);
            hsv.setOnScrollListener(PinnedHeaderAdapter.this);
            // The list grows only when a table is first built, because cached tables skip this
            // block.
            hsvList.add(hsv);
            int paddingRight = mContext.getResources().getDimensionPixelSize(
                    R.dimen.cmp_padding_right);
            for (RowData rowData : mItems[position].rows) {
                int resRowBg;
                if (rowData.isDiff)
                    resRowBg = R.drawable.bg_yellow_bottom_line;
                else
                    resRowBg = R.drawable.bg_bottom_line;

                TableRow row = new TableRow(mContext);
                row.setBackgroundResource(resRowBg);
                row.setPadding(0, 0, paddingRight, 0);
                // One params object is shared by every cell in the row, so raising params.height
                // for a later cell also raises it for cells already added. Every cell ends at the
                // row's tallest height.
                int maxRowHeight = ROW_HEIGHT;
                TableRow.LayoutParams params = new TableRow.LayoutParams(
                        mColWidth, ROW_HEIGHT);
                params.gravity = Gravity.CLIP_HORIZONTAL;
                int extraHeight = mContext.getResources().getDimensionPixelSize(
                        R.dimen.cmp_tv_add_line_height);
                for (String colText : rowData.cols) {
                    // Null values become empty cells.
                    if (null == colText)
                        colText = "";
                    // A row grows by extraHeight for each extra line. At 5 characters per line, a
                    // 12-character value gives size 2 and a height of ROW_HEIGHT + extraHeight.
                    // Text shorter than one line gives size 0 and a height below ROW_HEIGHT, which
                    // never beats maxRowHeight.
                    int size = (colText.length() / charPerLine);
                    int height;
                    height = ROW_HEIGHT + ((size - 1) * extraHeight);
                    if (height > maxRowHeight) {
                        maxRowHeight = height;
                    }

                    params.height = maxRowHeight;

                    TextView tv = makeCell(colText, mColWidth, params, rowData);
                    tv.setGravity(Gravity.CENTER);
                    row.addView(tv);

                }
                columns.addView(row);

                // 第一列数据
                params = new TableRow.LayoutParams(mFixColWidth, maxRowHeight);
                // The fixed-column row uses the row's final maxRowHeight, so it lines up with the
                // scrolling cells beside it.
                TableRow leftRow = new TableRow(mContext);
                leftRow.setBackgroundResource(resRowBg);
                TextView tv = makeCell(rowData.fixedRowName, mFixColWidth, params, rowData);
                tv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                tv.setPadding(0, 0, 24, 0);
                tv.setText(rowData.fixedRowName);
                leftRow.addView(tv);
                fixColumnLayout.addView(leftRow);

            }
            // Cached so that later getView calls for this position return the same view without
            // rebuilding it.
            allTableView.put(position, tableItemView);
        }
        return tableItemView;
    }

    public static class PinnedHeaderItem {
        public static final int HEADER = 0;
        public static final int TABLE = 1;
        public String header;
        public List<RowData> rows;
        public int type;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, HEADER (0) and TABLE (1), which getItemViewType returns directly as the
        // item's type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    @Override
    public Object[] getSections() {
        return headers;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Section s starts at item 2s; a section past the last item gives -1.
        int position = sectionIndex * 2;
        if (position >= mItems.length)
            position = -1;
        return position;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Items 2s and 2s+1 both belong to section s.
        return position / 2;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // A negative position gives 0.
        if (position < 0) {
            return 0;
        }

        int section = getSectionForPosition(position);

        // The header should get pushed up if the top item shown
        // is the last item in a section for a particular letter.
        int nextSectionPosition = getPositionForSection(section + 1);
        if (nextSectionPosition != -1
                && position == nextSectionPosition - 1) {
            return 2;
        }

        return 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // The title is taken from headers at index position / 2.
        int section = getSectionForPosition(position);
        String title = (String) getSections()[section];
        ((TextView) header.findViewById(R.id.header)).setText(title);

    }

}

/*
 * Scroll listener that calls onLoadMore when the last item comes into view. mAskedAtCount holds
 * the item count at the last request, with -1 meaning none yet.
 */
package customView;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when a downward scroll shows the last item. It asks once per list
 * length, so a page that is still loading, or one that brought nothing, is not asked for again.
 */
public class RecyclerViewLoadMoreListener extends RecyclerView.OnScrollListener {
    public interface LoadMoreListener {
        void onLoadMore();
    }

    private final LinearLayoutManager mLayoutManager;
    private final LoadMoreListener mListener;
    private int mAskedAtCount = -1;

    public RecyclerViewLoadMoreListener(LinearLayoutManager layoutManager, LoadMoreListener listener) {
        mLayoutManager = layoutManager;
        mListener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int count = mLayoutManager.getItemCount();
        if (count < mAskedAtCount) {
            // the list was refreshed with fewer items
            mAskedAtCount = -1;
        }
        // Example: with 20 items the request fires once, at position 19, and sets mAskedAtCount to
        // 20; after a page of 10 arrives, the new count of 30 differs, so reaching position 29
        // asks again. Upward scrolls (dy <= 0) and empty lists never ask.
        if (dy > 0 && count > 0 && count != mAskedAtCount
                && mLayoutManager.findLastVisibleItemPosition() >= count - 1) {
            mAskedAtCount = count;
            mListener.onLoadMore();
        }
    }
}

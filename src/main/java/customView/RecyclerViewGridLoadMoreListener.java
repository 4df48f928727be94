/*
 * Grid form of RecyclerViewLoadMoreListener. It works unchanged because GridLayoutManager extends
 * LinearLayoutManager, and its listener type only narrows the parent's.
 */
package customView;

import android.support.v7.widget.GridLayoutManager;

/**
 * RecyclerViewLoadMoreListener for a grid.
 */
public class RecyclerViewGridLoadMoreListener extends RecyclerViewLoadMoreListener {
    public interface LoadMoreListener extends RecyclerViewLoadMoreListener.LoadMoreListener {
    }

    public RecyclerViewGridLoadMoreListener(GridLayoutManager layoutManager, LoadMoreListener listener) {
        super(layoutManager, listener);
    }
}

/*
 * Generic callback for RecyclerView item taps and long presses; each receives the view, its
 * position and that item's data of type T.
 */
package cn.welrara.baselib.listener;

import android.view.View;

/**
 * 对于RecyclerView Item 的点击监听回调
 */

public interface OnRecyclerItemClickListener<T> {
    void onItemClickListener(View view, int position, T data);

    void onItemLongClickListener(View view, int position, T data);
}

/*
 * Callback an adapter calls with the tapped or long-pressed row's view, position and item.
 */
package com.welrara.mediacenter.listener;

import android.view.View;

public interface OnRecyclerItemClickListener<T> {

    void onItemClickListener(View view, int position, T data);

    void onItemLongClick(View view, int position, T data);
}

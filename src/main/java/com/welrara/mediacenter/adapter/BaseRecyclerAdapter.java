/*
 * Shared base for the list adapters. It inflates the layout from getLayoutRes for each holder. On
 * every bind it stores the position as the row's tag, registers itself for clicks and long clicks,
 * and calls bindView with the item. A click reads the tag back, looks up the item and forwards
 * both to the optional OnRecyclerItemClickListener. The list passed in is kept without a copy, and
 * getItems returns that same list.
 */
package com.welrara.mediacenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welrara.mediacenter.listener.OnRecyclerItemClickListener;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter
    implements View.OnClickListener, View.OnLongClickListener {
  final String TAG = "BaseRecyclerAdapter";
  private List<T> mObjects;
  private OnRecyclerItemClickListener<T> mItemClickListener;
  private Context mContext;

  public BaseRecyclerAdapter(Context context, List<T> objects) {
    this(context, objects, null);
  }

  public BaseRecyclerAdapter(Context context, List<T> objects,
      OnRecyclerItemClickListener<T> clickListener) {
    this.mContext = context;
    this.mObjects = objects;
    this.mItemClickListener = clickListener;
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView;

    itemView = LayoutInflater.from(this.mContext).inflate(getLayoutRes(), parent, false);

    return new BaseHolder(itemView);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    View convertView = holder.itemView;
    // The tag is how onClick and onLongClick learn which item a view shows, so it is rewritten on
    // every bind as holders are reused.
    convertView.setTag(position);
    holder.itemView.setOnClickListener(this);
    holder.itemView.setOnLongClickListener(this);

    bindView(convertView, position, mObjects.get(position));
  }

  @Override public int getItemCount() {
    return this.mObjects.size();
  }

  public List<T> getItems() {
    return this.mObjects;
  }

  public Context getContext() {
    return this.mContext;
  }

  /**
   * The held list is cleared and refilled in place, so any other holder of that reference sees the
   * new contents too.
   */
  public void setItems(List<T> data) {
    this.mObjects.clear();
    this.mObjects.addAll(data);
    notifyDataSetChanged();
  }

  protected abstract int getLayoutRes();

  protected abstract void bindView(View convertView, int position, T item);

  public void setOnItemClickListener(OnRecyclerItemClickListener<T> listener) {
    this.mItemClickListener = listener;
  }

  @Override public void onClick(View v) {
    if (mItemClickListener != null) {
      int position = (int) v.getTag();
      // The range check drops clicks whose stored position no longer fits the list, for example
      // after items were removed.
      if (position >= 0 && position < mObjects.size()) {
        mItemClickListener.onItemClickListener(v, position, mObjects.get(position));
      }
    }
  }

  @Override public boolean onLongClick(View v) {
    if (mItemClickListener != null) {
      int position = (int) v.getTag();
      if (position >= 0 && position < mObjects.size()) {
        mItemClickListener.onItemLongClick(v, position, mObjects.get(position));
      }
    }

    // Returning true consumes the long press, so a plain click is not also delivered for it.
    return true;
  }

  public static class BaseHolder extends RecyclerView.ViewHolder {
    public BaseHolder(View itemView) {
      super(itemView);
    }
  }
}

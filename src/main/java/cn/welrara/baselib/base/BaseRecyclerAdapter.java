/*
 * Generic RecyclerView adapter base: subclasses supply one layout and a bindView. This class
 * inflates a plain holder and binds items from a list it holds by reference. It forwards the click
 * and long click of each row, with its position and item, to one optional listener.
 */
package cn.welrara.baselib.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.welrara.baselib.listener.OnRecyclerItemClickListener;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter implements View.OnClickListener,
        View.OnLongClickListener {

    final String TAG = "BaseRecyclerAdapter";
    private Context mContext;
    private List<T> mObjects;
    private OnRecyclerItemClickListener<T> mItemClickListener;

    public BaseRecyclerAdapter(Context mContext, List<T> mObjects) {
        this(mContext, mObjects, null);
    }

    public BaseRecyclerAdapter(Context mContext, List<T> mObjects, OnRecyclerItemClickListener<T> listener) {
        this.mContext = mContext;
        this.mObjects = mObjects;
        this.mItemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseHolder(LayoutInflater.from(mContext).inflate(getLayoutRes(), parent, false));
    }

    protected abstract int getLayoutRes();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The position is stored as the row's tag at bind time and read back on click, so it stays
        // correct only until the list changes without a rebind; the adapter itself is the listener
        // for every row.
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(this);
        viewHolder.itemView.setOnLongClickListener(this);
        bindView(viewHolder.itemView, position, mObjects.get(position));
    }

    protected abstract void bindView(View itemView, int position, T item);

    @Override
    public int getItemCount() {
        return mObjects.size();
    }

    public List<T> getItems() {
        return this.mObjects;
    }


    public Context getContext() {
        return mContext;
    }

    /**
     * Changes the list given to the constructor in place rather than replacing it, so callers
     * holding that list see the change; passing getItems() itself clears it first and leaves it
     * empty.
     */
    public void setItems(List<T> models) {
        mObjects.clear();
        mObjects.addAll(models);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener<T> itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            int position = (Integer) v.getTag();// 获取position
            mItemClickListener.onItemClickListener(v, position, mObjects.get(position));
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (mItemClickListener != null) {
            int position = (Integer) v.getTag();// 获取position
            mItemClickListener.onItemLongClickListener(v, position, mObjects.get(position));
        }

        // Returns true even without a listener, so a long press never also triggers a regular
        // click.
        return true;
    }

    public static class BaseHolder extends RecyclerView.ViewHolder {

        public BaseHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

}

/*
 * Shows each permission request as an icon with a title and draws a divider under every row except
 * the last.
 */
package cn.welrara.baselib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welrara.baselib.base.BaseRecyclerAdapter;
import cn.welrara.baselib.bean.RequestPermissionInfo;

import com.welrara.baselib.R;

import java.util.List;

public class RequestPermissionAdapter extends BaseRecyclerAdapter<RequestPermissionInfo> {

    public RequestPermissionAdapter(Context mContext, List<RequestPermissionInfo> mObjects) {
        super(mContext, mObjects);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.adapter_request_permission;
    }

    @Override
    protected void bindView(View itemView, int position, RequestPermissionInfo item) {
        ImageView imageView = itemView.findViewById(R.id.iv_icon);
        TextView textView = itemView.findViewById(R.id.tv_des);
        View line = itemView.findViewById(R.id.view_line);
        imageView.setImageResource(item.getIcon());
        textView.setText(item.getTitle());

        // Compares against the current item count: with three items, positions 0 and 1 show the
        // line and position 2 hides it. The else branch restores the line on recycled views.
        if (position == getItemCount() - 1) {
            line.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
        }
    }


}

/*
 * Lists video groups as rows with a name built by AppUtils, a count, a preview image, and an
 * edit-mode checkbox that takes the place of the more icon. Each bind logs the group's name at
 * info level. Edit mode is a plain flag read only in bindView. setEditMode sends no change
 * notification, so the caller must refresh the list after switching modes.
 */
package com.welrara.mediacenter.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrara.mediacenter.R;
import com.welrara.mediacenter.bean.VideoGroupInfo;
import com.welrara.mediacenter.listener.OnRecyclerItemClickListener;
import com.welrara.mediacenter.utils.AppUtils;

import java.io.File;
import java.util.List;

public class VideoGroupAdapter extends BaseRecyclerAdapter<VideoGroupInfo> {
    private static final String TAG = "PhotoViewAdapter";
    private boolean mIsEditMode;

    public VideoGroupAdapter(Context context, List<VideoGroupInfo> items, OnRecyclerItemClickListener<VideoGroupInfo> listener) {
        super(context, items, listener);
    }

    @Override
    protected void bindView(View convertView, int position, VideoGroupInfo data) {
        // This runs on every bind, so scrolling writes one log line for each row bound.
        Log.i(TAG, "bindView->name:" + data.getName());
        TextView tvFileName = convertView.findViewById(R.id.tv_file_name);
        TextView tvFileDes = convertView.findViewById(R.id.tv_file_des);
        CheckBox checkSelect = convertView.findViewById(R.id.check_select);
        ImageView ivMore = convertView.findViewById(R.id.iv_more);
        tvFileName.setText(AppUtils.getVideoGroupName(data));
        // Concatenating with an empty string turns the count into text, so setText does not take
        // the value as a string resource id.
        tvFileDes.setText(data.getImgCount() + "");

        // The checkbox and the more icon swap visibility together, and GONE removes the hidden
        // view's space from the row.
        if (isEditMode()) {
            checkSelect.setVisibility(View.VISIBLE);
            checkSelect.setChecked(data.isSelect());
            ivMore.setVisibility(View.GONE);
        } else {
            checkSelect.setVisibility(View.GONE);
            ivMore.setVisibility(View.VISIBLE);
        }


        ImageView ivImage = convertView.findViewById(R.id.iv_image);
        // The image is set on every bind, so a recycled row never keeps another group's preview. A
        // missing preview path (no thumbnail for the group's first video) and a missing file both
        // use a fixed fallback resource URI.
        if (!TextUtils.isEmpty(data.getPreviewPath())) {
            File previewFile = new File(data.getPreviewPath());
            if (previewFile.exists()) {
                ivImage.setImageURI(Uri.fromFile(previewFile));
            } else {
                ivImage.setImageURI(Uri.parse("res:///" + R.drawable.icon_image_default));
            }
        } else {
            ivImage.setImageURI(Uri.parse("res:///" + R.drawable.icon_image_default));
        }
    }

    public void setEditMode(boolean editMode) {
        // This only stores the flag and does not rebind anything.
        mIsEditMode = editMode;
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }

    @Override
    protected int getLayoutRes() {
        // This layout provides the tv_file_name, tv_file_des, check_select, iv_more and iv_image
        // views used in bindView.
        return R.layout.adapter_video_group;
    }
}

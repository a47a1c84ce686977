package com.welrara.mediacenter.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welrara.mediacenter.R;
import com.welrara.mediacenter.bean.FileInfo;
import com.welrara.mediacenter.listener.OnRecyclerItemClickListener;
import com.welrara.mediacenter.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class VideoViewAdapter extends BaseRecyclerAdapter<FileInfo> {
    private static final String TAG = "VideoViewAdapter";
    private boolean mIsEditMode;

    public VideoViewAdapter(Context context, List<FileInfo> items, OnRecyclerItemClickListener<FileInfo> listener) {
        super(context, items, listener);
    }

    @Override
    protected void bindView(View convertView, int position, FileInfo data) {
        TextView tvFileName = convertView.findViewById(R.id.tv_file_name);
        TextView tvFileDes = convertView.findViewById(R.id.tv_file_des);
        CheckBox checkSelect = convertView.findViewById(R.id.check_select);

        tvFileName.setText(data.getName());

        StringBuilder sb = new StringBuilder();
        // The size string comes from FileUtils, followed by two spaces and then the modify time as
        // year-month-day in the device's default locale.
        sb.append(FileUtils.getFileSize(getContext(), data.getSize())).append("  ");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateStr = sdf.format(data.getModifyTime());
        sb.append(dateStr);
        tvFileDes.setText(sb.toString());

        if (isEditMode()) {
            checkSelect.setVisibility(View.VISIBLE);
            // The checked state is read from the item, so a row's tick follows the data rather
            // than whatever the recycled view last showed.
            checkSelect.setChecked(data.isSelect());
        } else {
            checkSelect.setVisibility(View.GONE);
        }

        SimpleDraweeView ivPreviewIcon = convertView.findViewById(R.id.iv_preview_icon);
        if (!TextUtils.isEmpty(data.getPreviewPath())) {
            File previewFile = new File(data.getPreviewPath());
            if (previewFile.exists()) {
                ivPreviewIcon.setImageURI(Uri.fromFile(previewFile));
            } else {
                // The same default icon is used when the preview file is absent and, in the branch
                // below, when no preview path is set.
                ivPreviewIcon.setImageURI(Uri.parse("res:///" + R.drawable.icon_video_default));
            }
        } else {
            ivPreviewIcon.setImageURI(Uri.parse("res:///" + R.drawable.icon_video_default));
        }
    }

    public void setEditMode(boolean editMode) {
        mIsEditMode = editMode;
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.adapter_video_view;
    }
}

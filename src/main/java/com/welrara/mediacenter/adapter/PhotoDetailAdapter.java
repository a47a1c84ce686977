/*
 * Lists files as rows with a name, a size-and-date line, a thumbnail taken from the file's own
 * path, and a checkbox that appears only in edit mode. The edit flag lives here and is read on
 * each bind. setEditMode only stores it, so callers must refresh the list before visible rows show
 * or hide their checkboxes.
 */
package com.welrara.mediacenter.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrara.mediacenter.R;
import com.welrara.mediacenter.bean.FileInfo;
import com.welrara.mediacenter.listener.OnRecyclerItemClickListener;
import com.welrara.mediacenter.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class PhotoDetailAdapter extends BaseRecyclerAdapter<FileInfo> {
    private static final String TAG = "PhotoDetailAdapter";
    private boolean mIsEditMode;

    public PhotoDetailAdapter(Context context, List<FileInfo> items, OnRecyclerItemClickListener<FileInfo> listener) {
        super(context, items, listener);
    }

    @Override
    protected void bindView(View convertView, int position, FileInfo data) {
        CheckBox checkSelect = convertView.findViewById(R.id.check_select);
        TextView tvFileName = convertView.findViewById(R.id.tv_file_name);
        TextView tvFileDes = convertView.findViewById(R.id.tv_file_des);
        tvFileName.setText(data.getName());

        StringBuilder sb = new StringBuilder();
        // The description is the formatted size, two spaces, then the modify time as
        // year-month-day in the device's default locale.
        sb.append(FileUtils.getFileSize(getContext(), data.getSize())).append("  ");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateStr = sdf.format(data.getModifyTime());
        sb.append(dateStr);
        tvFileDes.setText(sb.toString());

        if (isEditMode()) {
            checkSelect.setVisibility(View.VISIBLE);
            // The checkbox state comes from the item's select flag, so a change of selection shows
            // only after the item is updated and the row is bound again.
            checkSelect.setChecked(data.isSelect());
        } else {
            checkSelect.setVisibility(View.GONE);
        }

        ImageView ivImage = convertView.findViewById(R.id.iv_image);
        if (!TextUtils.isEmpty(data.getPath())) {
            File previewFile = new File(data.getPath());
            // A path whose file is not on disk falls back to the default image resource URI.
            if (previewFile.exists()) {
                ivImage.setImageURI(Uri.fromFile(previewFile));
            } else {
                ivImage.setImageURI(Uri.parse("res:///" + R.drawable.icon_image_default));
            }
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
        // This layout supplies the check_select, tv_file_name, tv_file_des and iv_image views that
        // bindView looks up by id.
        return R.layout.adapter_photo_detail;
    }
}

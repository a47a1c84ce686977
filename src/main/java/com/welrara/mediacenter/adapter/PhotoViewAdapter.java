/*
 * Lists image albums as rows with a title built by AppUtils, the album's image count and a preview
 * image. Depending on edit mode, a row shows either a selection checkbox or a more icon, never
 * both. The mode flag is read only while binding, so changing it takes a list refresh to reach
 * rows already on screen.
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
import com.welrara.mediacenter.bean.ImageAlbumInfo;
import com.welrara.mediacenter.listener.OnRecyclerItemClickListener;
import com.welrara.mediacenter.utils.AppUtils;

import java.io.File;
import java.util.List;

public class PhotoViewAdapter extends BaseRecyclerAdapter<ImageAlbumInfo> {
    private static final String TAG = "PhotoViewAdapter";
    private boolean mIsEditMode;

    public PhotoViewAdapter(Context context, List<ImageAlbumInfo> items, OnRecyclerItemClickListener<ImageAlbumInfo> listener) {
        super(context, items, listener);
    }

    @Override
    protected void bindView(View convertView, int position, ImageAlbumInfo data) {
        TextView tvFileName = convertView.findViewById(R.id.tv_file_name);
        TextView tvFileDes = convertView.findViewById(R.id.tv_file_des);
        CheckBox checkSelect = convertView.findViewById(R.id.check_select);
        ImageView ivMore = convertView.findViewById(R.id.iv_more);
        tvFileName.setText(AppUtils.getPhotoAlbumTitle(data));
        // Concatenating with an empty string makes a CharSequence, so setText shows the number
        // itself instead of treating it as a string resource id.
        tvFileDes.setText(data.getImgCount() + "");

        if (isEditMode()) {
            checkSelect.setVisibility(View.VISIBLE);
            checkSelect.setChecked(data.isSelect());
            // Hiding with GONE frees the icon's space while the checkbox is showing, and the else
            // branch reverses the swap.
            ivMore.setVisibility(View.GONE);
        } else {
            checkSelect.setVisibility(View.GONE);
            ivMore.setVisibility(View.VISIBLE);
        }

        ImageView ivImage = convertView.findViewById(R.id.iv_image);
        // The preview comes from the album's previewPath; if that file is missing, the default
        // image resource URI is used instead.
        if (!TextUtils.isEmpty(data.getPreviewPath())) {
            File previewFile = new File(data.getPreviewPath());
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
        // This layout provides the tv_file_name, tv_file_des, check_select, iv_more and iv_image
        // views read in bindView.
        return R.layout.adapter_photo_view;
    }
}

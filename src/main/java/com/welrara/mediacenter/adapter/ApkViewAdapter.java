/*
 * Lists APK files as recycler rows showing the name, the size with the modification day, an
 * optional selection box and an icon. The base adapter inflates each row and calls bindView for
 * its position. This class fills the row from one FileInfo and keeps an edit-mode flag that
 * decides whether the selection box appears.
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

public class ApkViewAdapter extends BaseRecyclerAdapter<FileInfo> {

  private boolean mIsEditMode;

  public ApkViewAdapter(Context context, List<FileInfo> objects,
      OnRecyclerItemClickListener<FileInfo> clickListener) {
    super(context, objects, clickListener);
  }

  @Override protected void bindView(View convertView, int position, FileInfo item) {
    TextView fileName = convertView.findViewById(R.id.tv_file_name);
    TextView fileDes = convertView.findViewById(R.id.tv_package_des);
    CheckBox checkBox = convertView.findViewById(R.id.check_select);

    fileName.setText(item.getName());
    // The description joins the size text from FileUtils, two spaces and the modification day in
    // yyyy-MM-dd form for the default locale.
    String size = "";
    size += FileUtils.getFileSize(getContext(), item.getSize());
    size += "  ";
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    size += format.format(item.getModifyTime());
    fileDes.setText(size);

    // Outside edit mode the box is hidden with GONE, so it takes no space. Its checked state is
    // set from the item on every edit-mode bind because row views are reused.
    if (isEditMode()) {
      checkBox.setVisibility(View.VISIBLE);
      checkBox.setChecked(item.isSelect());
    } else {
      checkBox.setVisibility(View.GONE);
    }

    ImageView imageView = convertView.findViewById(R.id.iv_apk_icon);
    // The icon is set on every bind, so a recycled row never keeps the previous row's icon. A
    // missing preview path and a missing file both fall back to the same bundled drawable.
    if (!TextUtils.isEmpty(item.getPreviewPath())) {
      File thumbnail = new File(item.getPreviewPath());
      if (thumbnail.exists()) {
        imageView.setImageURI(Uri.fromFile(thumbnail));
      } else {
        imageView.setImageURI(Uri.parse("res:///" + R.drawable.icon_apk_default));
      }
    } else {
      imageView.setImageURI(Uri.parse("res:///" + R.drawable.icon_apk_default));
    }
  }

  /**
   * Rows already on screen change only when they are bound again, so the caller must refresh the
   * list after changing the mode.
   */
  public void setEditMode(boolean mIsEditMode) {
    this.mIsEditMode = mIsEditMode;
  }

  public boolean isEditMode() {
    return mIsEditMode;
  }

  @Override protected int getLayoutRes() {
    return R.layout.adapter_apk_view;
  }
}

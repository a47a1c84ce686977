/*
 * Lists audio files as recycler rows, filling each from one FileInfo with the name, the size and
 * modification day, a selection box shown only in edit mode, and a preview image. Row creation and
 * click routing come from BaseRecyclerAdapter. This class supplies the layout and the binding for
 * each row.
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

public class AudioViewAdapter extends BaseRecyclerAdapter<FileInfo> {

  private static final String TAG = "AudioViewAdapter";
  private boolean mIsEditMode;

  public AudioViewAdapter(Context context, List<FileInfo> objects,
      OnRecyclerItemClickListener<FileInfo> clickListener) {
    super(context, objects, clickListener);
  }

  @Override protected void bindView(View convertView, int position, FileInfo item) {
    TextView fileName = convertView.findViewById(R.id.tv_file_name);
    TextView fileDes = convertView.findViewById(R.id.tv_file_des);
    CheckBox checkBox = convertView.findViewById(R.id.check_select);

    fileName.setText(item.getName());
    // The description is the FileUtils size text, two spaces, then the modification day as
    // yyyy-MM-dd in the default locale.
    String size = "";
    size += FileUtils.getFileSize(getContext(), item.getSize());
    size += "  ";
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    size += format.format(item.getModifyTime());
    fileDes.setText(size);

    if (isEditMode()) {
      checkBox.setVisibility(View.VISIBLE);
      checkBox.setChecked(item.isSelect());
    } else {
      checkBox.setVisibility(View.GONE);
    }

    ImageView imageView = convertView.findViewById(R.id.iv_preview_icon);
    // A preview path that is empty, or that points to a missing file, falls back to the default
    // audio drawable. Each bind therefore sets some image, and a recycled row does not keep an old
    // preview.
    if (!TextUtils.isEmpty(item.getPreviewPath())) {
      File thumbnail = new File(item.getPreviewPath());
      if (thumbnail.exists()) {
        imageView.setImageURI(Uri.fromFile(thumbnail));
      } else {
        imageView.setImageURI(Uri.parse("res:///" + R.drawable.icon_audio_default));
      }
    } else {
      imageView.setImageURI(Uri.parse("res:///" + R.drawable.icon_audio_default));
    }
  }

  /**
   * The flag is read only during bindView, so rows already bound keep their old state until the
   * list is refreshed.
   */
  public void setEditMode(boolean mIsEditMode) {
    this.mIsEditMode = mIsEditMode;
  }

  public boolean isEditMode() {
    return mIsEditMode;
  }

  @Override protected int getLayoutRes() {
    return R.layout.adapter_audio_view;
  }
}

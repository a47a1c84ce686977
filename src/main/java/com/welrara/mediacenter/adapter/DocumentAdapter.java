/*
 * Lists documents as recycler rows with the name, the size and modification day, a selection box
 * shown in edit mode, and a bundled icon chosen by file type. Layout inflation and click routing
 * come from BaseRecyclerAdapter. Here each row is bound from one FileInfo.
 */
package com.welrara.mediacenter.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrara.mediacenter.R;
import com.welrara.mediacenter.bean.FileInfo;
import com.welrara.mediacenter.listener.OnRecyclerItemClickListener;
import com.welrara.mediacenter.utils.FileUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class DocumentAdapter extends BaseRecyclerAdapter<FileInfo> {

  private boolean mIsEditMode;

  public DocumentAdapter(Context context, List<FileInfo> objects,
      OnRecyclerItemClickListener<FileInfo> clickListener) {
    super(context, objects, clickListener);
  }

  @Override protected void bindView(View convertView, int position, FileInfo fileInfo) {

    CheckBox checkBox = convertView.findViewById(R.id.check_select);
    TextView fileName = convertView.findViewById(R.id.tv_file_name);
    TextView fileDes = convertView.findViewById(R.id.tv_file_des);

    fileName.setText(fileInfo.getName());
    // Description format: the FileUtils size text, two spaces, then yyyy-MM-dd in the default
    // locale.
    String size = "";
    size += FileUtils.getFileSize(getContext(), fileInfo.getSize());
    size += "  ";
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    size += format.format(fileInfo.getModifyTime());
    fileDes.setText(size);

    // The checked state is set again from the item on each edit-mode bind because the box lives in
    // a reused row view.
    if (isEditMode()) {
      checkBox.setVisibility(View.VISIBLE);
      checkBox.setChecked(fileInfo.isSelect());
    } else {
      checkBox.setVisibility(View.GONE);
    }

    ImageView imageView = convertView.findViewById(R.id.iv_image);
    // The type tests run in the order PDF, Word, PPT, Excel, text, and the first true one wins.
    // Anything else gets the generic file icon, so every row receives an icon.
    if (fileInfo.isPDFFile()) {
      imageView.setImageURI(Uri.parse("res:///" + R.drawable.icon_file_pdf));
    } else if (fileInfo.isWordFile()) {
      imageView.setImageURI(Uri.parse("res:///" + R.drawable.icon_file_word));
    } else if (fileInfo.isPPTFile()) {
      imageView.setImageURI(Uri.parse("res:///" + R.drawable.icon_file_ppt));
    } else if (fileInfo.isExcelFile()) {
      imageView.setImageURI(Uri.parse("res:///" + R.drawable.icon_file_excel));
    } else if  (fileInfo.isTxtFile()) {
      imageView.setImageURI(Uri.parse("res:///" + R.drawable.icon_file_txt));
    } else {
      imageView.setImageURI(Uri.parse("res:///" + R.drawable.icon_file_other));
    }
  }

  /**
   * Takes effect only when rows are bound again.
   */
  public void setEditMode(boolean isEditMode) {
    this.mIsEditMode = isEditMode;
  }

  public boolean isEditMode() {
    return mIsEditMode;
  }

  @Override protected int getLayoutRes() {
    return R.layout.adapter_document;
  }
}

/*
 * Fills each row of the folder list from a FileInfo: the name, a date line with the size in front
 * for non-folders, and an icon. The icon is picked first by the type code, then by file extension.
 * The list and click listener are handed to BaseRecyclerAdapter, and getLayoutRes names the row
 * layout.
 */
package com.welrara.mediacenter.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrara.mediacenter.R;
import com.welrara.mediacenter.bean.FileInfo;
import com.welrara.mediacenter.listener.OnRecyclerItemClickListener;
import com.welrara.mediacenter.utils.FileUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Lists a folder's folders and files with a type icon, name, and size and date (date only for a
 * folder).
 */
public class AllFileListAdapter extends BaseRecyclerAdapter<FileInfo> {

  public AllFileListAdapter(Context context, List<FileInfo> objects,
      OnRecyclerItemClickListener<FileInfo> clickListener) {
    super(context, objects, clickListener);
  }

  @Override protected void bindView(View convertView, int position, FileInfo item) {
    ImageView imageView = convertView.findViewById(R.id.iv_preview_icon);
    TextView fileName = convertView.findViewById(R.id.tv_file_name);
    TextView fileDes = convertView.findViewById(R.id.tv_file_des);

    fileName.setText(item.getName());
    // Built per row in the device locale; format treats modifyTime as milliseconds since the
    // epoch, in the default time zone.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    String des = format.format(item.getModifyTime());
    // Folders (type 2) keep the bare date; other rows read as size, two spaces, date.
    if (item.getType() != 2) {
      des = FileUtils.getFileSize(getContext(), item.getSize()) + "  " + des;
    }
    fileDes.setText(des);
    imageView.setImageResource(getIconRes(item));
  }

  /**
   * Types as FileInfo: 2 folder, 4 video, 6 audio, 8 image, 16 APK, 32 document.
   */
  private int getIconRes(FileInfo item) {
    switch (item.getType()) {
      case 2:
        return R.drawable.icon_folder;
      case 4:
        return R.drawable.icon_video_default;
      case 6:
        return R.drawable.icon_audio_default;
      case 8:
        return R.drawable.icon_image_default;
      case 16:
        return R.drawable.icon_apk_default;
      default:
        break;
    }
    // Codes not in the switch, such as 32 for documents or 0 for unrecorded files, reach these
    // extension checks; "Report.PDF" gets the pdf icon.
    if (item.isPDFFile()) {
      return R.drawable.icon_file_pdf;
    } else if (item.isWordFile()) {
      return R.drawable.icon_file_word;
    } else if (item.isPPTFile()) {
      return R.drawable.icon_file_ppt;
    } else if (item.isExcelFile()) {
      return R.drawable.icon_file_excel;
    } else if (item.isTxtFile()) {
      return R.drawable.icon_file_txt;
    }
    // Any other extension, or a null name, lands here.
    return R.drawable.icon_file_other;
  }

  @Override protected int getLayoutRes() {
    return R.layout.adapter_all_file_list;
  }
}

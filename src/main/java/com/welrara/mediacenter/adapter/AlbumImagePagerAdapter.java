/*
 * Shows image files as zoomable pages, one file per page. Each bind turns the entry's path into a
 * file URI and gives the page's view a new Fresco controller, so a recycled page reuses its view
 * but not the image it showed before.
 */
package com.welrara.mediacenter.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.welrara.mediacenter.R;
import com.welrara.mediacenter.bean.FileInfo;
import com.welrara.mediacenter.view.ZoomableViewPager2DraweeView;

import java.io.File;
import java.util.List;

public class AlbumImagePagerAdapter extends RecyclerView.Adapter<AlbumImagePagerAdapter.ImageViewHolder> {
  private final List<FileInfo> mFileInfos;
  private final Context mContext;

  public AlbumImagePagerAdapter(Context context, List<FileInfo> fileInfos) {
    mContext = context;
    mFileInfos = fileInfos;
  }

  @Override public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(mContext).inflate(R.layout.adapter_album_image_page, parent, false);
    return new ImageViewHolder(view);
  }

  @Override public void onBindViewHolder(ImageViewHolder holder, int position) {
    FileInfo fileInfo = mFileInfos.get(position);
    File imageFile = new File(fileInfo.getPath());
    Uri uri = Uri.fromFile(imageFile);
    // Passing the view's current controller as the old one lets Fresco reuse it. Auto-play starts
    // animated images such as GIFs as soon as they load.
    AbstractDraweeController ctl = Fresco.newDraweeControllerBuilder()
        .setUri(uri)
        .setAutoPlayAnimations(true)
        .setOldController(holder.mImageView.getController())
        .build();
    holder.mImageView.setController(ctl);
    // Zoom is reset because a recycled page view may still hold the scale and pan from its
    // previous image.
    holder.mImageView.resetZoom();
  }

  @Override public int getItemCount() {
    // A null list counts as empty, so no page is bound and get is never called on it.
    return mFileInfos != null ? mFileInfos.size() : 0;
  }

  static class ImageViewHolder extends RecyclerView.ViewHolder {
    ZoomableViewPager2DraweeView mImageView;

    ImageViewHolder(View itemView) {
      super(itemView);
      // The layout's sdv_image view must be a ZoomableViewPager2DraweeView, or this cast throws
      // when the holder is built.
      mImageView = (ZoomableViewPager2DraweeView) itemView.findViewById(R.id.sdv_image);
    }
  }
}

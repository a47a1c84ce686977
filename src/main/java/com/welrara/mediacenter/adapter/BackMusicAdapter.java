/*
 * Shows FileInfo entries as checkable text rows, each displaying the file name and ticked when the
 * entry is selected.
 */
package com.welrara.mediacenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.welrara.mediacenter.bean.FileInfo;

import java.util.List;

public class BackMusicAdapter extends ArrayAdapter<FileInfo> {
  private LayoutInflater mInflater;
  private int mResource;

  public BackMusicAdapter(Context context, int resource, int textViewResourceId,
      List<FileInfo> objects) {
    super(context, resource, textViewResourceId, objects);
    mInflater = LayoutInflater.from(context);
    mResource = resource;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    CheckedTextView textView;
    // The row layout's root must itself be a CheckedTextView, because both newly inflated and
    // recycled rows are cast to it. The checked state is written on every call, so a reused row
    // does not keep a stale tick.
    if (convertView == null) {
      textView = (CheckedTextView) mInflater.inflate(mResource, parent, false);
    } else {
      textView = (CheckedTextView) convertView;
    }
    textView.setText(getItem(position).getName());
    textView.setChecked(getItem(position).isSelect());

    return textView;
  }
}

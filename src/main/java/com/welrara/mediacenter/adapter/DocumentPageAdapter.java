/*
 * Shows one DocumentPageFragment per DocumentTypeInfo, in list order, with the page count equal to
 * the list size.
 */
package com.welrara.mediacenter.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.welrara.mediacenter.bean.DocumentTypeInfo;
import com.welrara.mediacenter.fragment.DocumentPageFragment;

import java.util.List;

public class DocumentPageAdapter extends FragmentPagerAdapter {
  private List<DocumentTypeInfo> mDocumentTypeInfos;

  public DocumentPageAdapter(FragmentManager fm, List<DocumentTypeInfo> documentTypeInfos) {
    super(fm);
    mDocumentTypeInfos = documentTypeInfos;
  }

  @Override public Fragment getItem(int position) {
    // The pager calls this only for a position whose fragment it has not already added. The new
    // fragment gets its type info before it is returned.
    DocumentPageFragment fragment = new DocumentPageFragment();
    fragment.setTypeInfo(mDocumentTypeInfos.get(position));
    return fragment;
  }

  @Override public int getCount() {
    return mDocumentTypeInfos.size();
  }
}

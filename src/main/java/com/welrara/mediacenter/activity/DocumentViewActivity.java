/*
 * Shows document categories as a horizontal tab strip above a ViewPager. Both the strip and the
 * pager are built from the same AppUtils.getDocumentTypeInfos() list, so tab position equals page
 * index. A tab tap marks the tab and scrolls the pager. A swipe reports through onPageSelected and
 * moves the tab selection, so the two stay in step both ways.
 */
package com.welrara.mediacenter.activity;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welrara.mediacenter.R;
import com.welrara.mediacenter.adapter.DocumentPageAdapter;
import com.welrara.mediacenter.adapter.DocumentTypeAdapter;
import com.welrara.mediacenter.base.PaintBaseActivity;
import com.welrara.mediacenter.bean.DocumentTypeInfo;
import com.welrara.mediacenter.fragment.DocumentPageFragment;
import com.welrara.mediacenter.listener.OnRecyclerItemClickListener;
import com.welrara.mediacenter.utils.AppUtils;

import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class DocumentViewActivity extends PaintBaseActivity implements ViewPager.OnPageChangeListener {

    @Override
    public int getLayoutRes() {
        return R.layout.activity_document;
    }

    @ViewInject(R.id.rv_document_types)
    private RecyclerView mRvDocumentTypes;
    @ViewInject(R.id.vp_content)
    private ViewPager mVpContent;

    private DocumentTypeAdapter mTypeAdapter;
    private DocumentPageAdapter mPageAdapter;

    @Override
    public void init() {
        // Order matters: initData creates both adapters, and initView then attaches them to their
        // views.
        initData();
        initView();
        initEvent();
    }

    private void initData() {
        List<DocumentTypeInfo> infos = AppUtils.getDocumentTypeInfos();
        mTypeAdapter = new DocumentTypeAdapter(this, infos, new OnRecyclerItemClickListener<DocumentTypeInfo>() {
            @Override
            public void onItemClickListener(View view, int position, DocumentTypeInfo documentTypeInfo) {
                mTypeAdapter.setSelect(position);
                // The smooth scroll later triggers onPageSelected, which sets the same position
                // again.
                mVpContent.setCurrentItem(position, true);
            }

            @Override
            public void onItemLongClick(View view, int position, DocumentTypeInfo documentTypeInfo) {

            }
        });
        // Shares infos with the tab adapter, so index n in the strip is page n.
        mPageAdapter = new DocumentPageAdapter(getSupportFragmentManager(), infos);
    }

    private void initView() {
        setTitleConfig(R.string.type_document);
        hideRightIcon();
        mRvDocumentTypes.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mRvDocumentTypes.setAdapter(mTypeAdapter);
        mVpContent.setAdapter(mPageAdapter);
    }

    private void initEvent() {
        mVpContent.addOnPageChangeListener(this);
    }

    @Override
    public void onServiceConnected() {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    @Override
    public void onPageSelected(int position) {
        mTypeAdapter.setSelect(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        if (mVpContent != null) {
            // Unregisters this activity as page listener before the base teardown; the null check
            // skips this when the pager field was never set.
            mVpContent.removeOnPageChangeListener(this);
        }
        super.onDestroy();
    }

    /**
     * Returns the page at the pager's current index through the adapter's getItem, or null for a
     * negative index. The cast requires every page the adapter returns to be a
     * DocumentPageFragment.
     */
    public DocumentPageFragment getCurrFragment() {
        int curPosition = mVpContent.getCurrentItem();
        if (curPosition < 0) {
            return null;
        }
        return (DocumentPageFragment) mPageAdapter.getItem(curPosition);
    }
}

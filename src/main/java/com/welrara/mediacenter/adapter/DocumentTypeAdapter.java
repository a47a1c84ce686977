/*
 * Binds document types to rows that show a title and an underline, and the underline is visible
 * only when the item's own select flag is set. setSelect moves that flag from the previous index
 * to the new one and refreshes just those two rows, so bindView reads the selection from the items
 * rather than from this adapter.
 */
package com.welrara.mediacenter.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welrara.mediacenter.R;
import com.welrara.mediacenter.bean.DocumentTypeInfo;
import com.welrara.mediacenter.listener.OnRecyclerItemClickListener;

import java.util.List;

public class DocumentTypeAdapter extends BaseRecyclerAdapter<DocumentTypeInfo> {
    /**
     * Last index passed to setSelect; it starts at 0, so the first call clears item 0's flag.
     */
    private int mSelectPosition;

    public DocumentTypeAdapter(Context context, List<DocumentTypeInfo> items, OnRecyclerItemClickListener<DocumentTypeInfo> listener) {
        super(context, items, listener);
    }

    @Override
    protected void bindView(View convertView, int position, DocumentTypeInfo data) {
        TextView tvDocumentType = convertView.findViewById(R.id.tv_document_type);
        View viewLine = convertView.findViewById(R.id.view_line_document_type);
        tvDocumentType.setText(data.getTitleRes());
        if (data.isSelect()) {
            viewLine.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the line's space, so a row keeps the same height whether or not it
            // is selected.
            viewLine.setVisibility(View.INVISIBLE);
        }
    }

    public void setSelect(int position) {
        List<DocumentTypeInfo> data = getItems();
        int prePosition = mSelectPosition;
        mSelectPosition = position;

        // Both indices must be valid for the item list; choosing the current index again clears
        // and then re-sets the same flag, so it stays selected.
        data.get(prePosition).setSelect(false);
        data.get(position).setSelect(true);
        notifyItemChanged(prePosition);
        notifyItemChanged(mSelectPosition);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.adapter_document_type;
    }
}

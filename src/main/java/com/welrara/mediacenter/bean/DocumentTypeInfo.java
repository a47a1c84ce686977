/*
 * One document filter choice: a title string resource, a code that
 * FileInfoService.getDocumentInfos understands, and a selection flag the list can flip; only the
 * flag changes after construction.
 */
package com.welrara.mediacenter.bean;

/**
 * 文档分类，documentType: 0 全部，1 pdf，2 doc，3 xls，4 ppt，5 txt
 */
public class DocumentTypeInfo {

    private int titleRes;

    private boolean select;

    private int documentType;

    public DocumentTypeInfo(int titleRes, boolean select, int documentType) {
        this.titleRes = titleRes;
        this.select = select;
        this.documentType = documentType;
    }

    /**
     * Starts unselected.
     */
    public DocumentTypeInfo(int titleRes, int documentType) {
        this(titleRes, false, documentType);
    }

    public int getTitleRes() {
        return titleRes;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getDocumentType() {
        return documentType;
    }
}

/*
 * Callback that is handed the current list of selected files each time a file is selected or
 * deselected.
 */
package com.cyleto.nshare.interfac;

import com.cyleto.nshare.model.FileInfo;

import java.util.ArrayList;

public interface OnItemClickListener {

    /**
     *
     * @param selectedFiles 通知文件被选中或反选
     */
    public void onItemSelect(ArrayList<FileInfo> selectedFiles);
}

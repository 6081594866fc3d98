/*
 * Opens a search folder like a plain one: it stamps the opened time, then makes the folder the
 * address.
 */
package com.valvirel.watasiha.memo2020.ui.componentprocessor;

import com.valvirel.watasiha.memo2020.MainModel;

public class SearchFolderProcessor implements ComponentProcessor {
    @Override
    public void showContent(MainModel mainModel, int componentId) {
        mainModel.updateOpenedTime(componentId);
        mainModel.setAddress(componentId);
    }
}

package com.valvirel.watasiha.memo2020.ui.componentprocessor;

import com.valvirel.watasiha.memo2020.MainModel;

/**
 * Opening a folder records its opened time and then navigates into it.
 */
public class NormalFolderProcessor implements ComponentProcessor {
    @Override
    public void showContent(MainModel mainModel, int componentId) {

        mainModel.updateOpenedTime(componentId);
        mainModel.setAddress(componentId);
    }
}

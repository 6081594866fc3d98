/*
 * Single entry point for opening a component, given its id.
 */
package com.valvirel.watasiha.memo2020.ui.componentprocessor;

import com.valvirel.watasiha.memo2020.MainModel;

public interface ComponentProcessor {
    void showContent(MainModel mainModel, int componentId);
}

/*
 * Sets up a RecyclerView as a grid of colors backed by a ColorPickerAdapter, and forwards single
 * or bulk additions to that adapter.
 */
package com.valvirel.watasiha.memo2020.ui.dialog.color;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.memo2020.MainModel;

import java.util.List;

public class ColorPickerRecyclerView {
  private RecyclerView recyclerView;
  private ColorPickerAdapter adapter;

  public ColorPickerRecyclerView(RecyclerView rv,
                                 MainModel mainModel,
                                 List<Integer> argbColors,
                                 ColorPickerAdapter.ColorListener cl) {
    recyclerView = rv;
    // The grid starts at five columns, and setColNum can be called later to replace the layout.
    setColNum(5);

    adapter = new ColorPickerAdapter(cl, mainModel, argbColors);
    recyclerView.setAdapter(adapter);
  }

  public void add(List<Integer> colors) {
    adapter.addData(colors);
  }

  public void add(int color) {
    adapter.addData(color);
  }

  public void setColNum(int colNum) {
    // Each call installs a new GridLayoutManager, and GridLayoutManager rejects a column count
    // below 1.
    GridLayoutManager lm = new GridLayoutManager(recyclerView.getContext(), colNum);
    recyclerView.setLayoutManager(lm);
  }
}

/*
 * Opens the color grid inside a dialog and wraps the caller's listener, so choosing a color both
 * reports it and closes the dialog. The add button opens ColorRegisterDialog. A color built there
 * is saved through MainModel and is appended to the grid only when that save succeeds.
 */
package com.valvirel.watasiha.memo2020.ui.dialog.color;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.memo2020.MainModel;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.ui.dialog.MyDialog;

import java.util.List;

public class ColorPickerDialog extends MyDialog {
  private ColorPickerRecyclerView colorPickerRecyclerView;
  private MainModel mainModel;

  public ColorPickerDialog(Context context, MainModel mainModel, List<Integer> argbColors,
                           ColorPickerAdapter.ColorListener cl) {
    super(R.layout.dialog_color_picker, context);

    // Because of this wrapper, every tap reports the color and dismisses the dialog, and the
    // caller does not have to close the picker itself.
    ColorPickerAdapter.ColorListener commonCl = new ColorPickerAdapter.ColorListener() {
      @Override
      public void onColorClick(int color) {
        cl.onColorClick(color);
        dialog.dismiss();
      }
    };
    RecyclerView recyclerView = dialog.findViewById(R.id.colors);
    colorPickerRecyclerView = new ColorPickerRecyclerView(recyclerView, mainModel, argbColors,
                                                          commonCl);
    this.mainModel = mainModel;
  }

  @Override
  public void setListener() {
    setCancelListener(R.id.cancel);

    dialog.findViewById(R.id.add_color).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ColorRegisterDialog dialog =
            new ColorRegisterDialog(ColorPickerDialog.this.dialog.getContext(),
                                    new ColorRegisterDialog.Callback() {
          @Override
          public void onOkButtonClicked(int r, int g, int b) {
            // Color.rgb gives a fully opaque color, and a false return from addColor leaves the
            // grid unchanged.
            if (mainModel.addColor(Color.rgb(r, g, b))) {
              colorPickerRecyclerView.add(Color.rgb(r, g, b));
            }
          }
        });
        dialog.show();
      }
    });
  }
}

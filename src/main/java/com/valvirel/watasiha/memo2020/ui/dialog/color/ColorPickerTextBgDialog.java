/*
 * Lets the user pick a text color and a background color for a sample string, with a live preview
 * of both. Each of the two buttons opens a ColorPickerDialog over the palette from MainModel; the
 * chosen color is stored in textColor or bgColor and the preview is repainted. Nothing is reported
 * until OK, which passes both colors to the callback if one exists and closes the dialog. Cancel
 * leaves the caller's colors unchanged.
 */
package com.valvirel.watasiha.memo2020.ui.dialog.color;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.valvirel.watasiha.memo2020.MainModel;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.ui.dialog.MyDialog;

public class ColorPickerTextBgDialog extends MyDialog {
  private final Button textColorButton;
  private final Button bgColorButton;
  private final TextView sampleView;
  private int textColor;
  private int bgColor;
  private MainModel mainModel;
  private Callback callback;

  public ColorPickerTextBgDialog(Context context,
                                 String sample,
                                 int textColor,
                                 int bgColor,
                                 MainModel mainModel,
                                 Callback callback) {
    super(R.layout.dialog_color_picker_text_bg, context);
    this.textColor = textColor;
    this.bgColor = bgColor;
    this.mainModel = mainModel;
    this.callback = callback;
    textColorButton = dialog.findViewById(R.id.textColorButton);
    bgColorButton = dialog.findViewById(R.id.bgColorButton);
    sampleView = dialog.findViewById(R.id.sample);
    sampleView.setText(sample);

    // The buttons and the sample are painted with the starting colors, so the preview is correct
    // before any choice is made.
    setSelectedColor();
  }

  @Override
  public void setListener() {
    setCancelListener(R.id.cancel);

    // The callback may be null, and OK still closes the dialog in that case.
    dialog.findViewById(R.id.ok).setOnClickListener(v -> {
      if (callback != null) {
        callback.onColorsSelected(textColor, bgColor);
      }
      dialog.dismiss();
    });

    textColorButton.setOnClickListener(v -> {
      ColorPickerDialog dialog =
          new ColorPickerDialog(this.dialog.getContext(), mainModel,
                                mainModel.selectPaletteColors(), (color) -> {
            ColorPickerTextBgDialog.this.textColor = color;
            setSelectedColor();
          });
      dialog.show();
    });

    bgColorButton.setOnClickListener(v -> {
      ColorPickerDialog dialog =
          new ColorPickerDialog(this.dialog.getContext(), mainModel,
                                mainModel.selectPaletteColors(), (color) -> {
            ColorPickerTextBgDialog.this.bgColor = color;
            setSelectedColor();
          });
      dialog.show();
    });
  }

  /**
   * Each button shows its own color as its background, and the sample combines the two, for
   * example white text on black.
   */
  private void setSelectedColor() {
    textColorButton.setBackgroundColor(textColor);
    bgColorButton.setBackgroundColor(bgColor);
    sampleView.setTextColor(textColor);
    sampleView.setBackgroundColor(bgColor);
  }

  public interface Callback {
    void onColorsSelected(int textColor, int bgColor);
  }
}

/*
 * Builds an RGB color from three SeekBars, one per channel, and shows it in a preview view while
 * the bars move. The channel values are kept in red, green and blue and updated by one listener
 * per bar, which tells the bars apart by view id. OK hands the three values to the callback and
 * closes the dialog.
 */
package com.valvirel.watasiha.memo2020.ui.dialog.color;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.ui.dialog.MyDialog;

public class ColorRegisterDialog extends MyDialog {
  private int red = 0;
  private int green = 0;
  private int blue = 0;
  private Callback callback;

  /**
   * The constructor is private so that every instance is created through the public constructor,
   * which sets a callback.
   */
  private ColorRegisterDialog(Context context) {
    super(R.layout.dialog_color_register, context);
  }

  public ColorRegisterDialog(Context context, Callback callback) {
    this(context);
    this.callback = callback;
    // The listeners are attached before the bars are set to their starting values.
    setListener(dialog.findViewById(R.id.red));
    setListener(dialog.findViewById(R.id.green));
    setListener(dialog.findViewById(R.id.blue));

    ((SeekBar)dialog.findViewById(R.id.red)).setProgress(red);
    ((SeekBar)dialog.findViewById(R.id.green)).setProgress(green);
    ((SeekBar)dialog.findViewById(R.id.blue)).setProgress(blue);

    // The preview starts out black because all three channels start at 0.
    dialog.findViewById(R.id.display).setBackgroundColor(Color.rgb(red, green, blue));
  }

  private void setListener(SeekBar seekBar) {
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The value is capped at 255, the top of a color channel, so a progress of 300 becomes 255
        // and lower values pass through unchanged.
        progress = (progress < 255) ? progress : 255;
        int id = seekBar.getId();
        if (id == R.id.red) {
          red = progress;
        } else if (id == R.id.green) {
          green = progress;
        } else if (id == R.id.blue) {
          blue = progress;
        }
        dialog.findViewById(R.id.display).setBackgroundColor(Color.rgb(red, green, blue));
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });
  }

  @Override
  public void setListener() {
    setCancelListener(R.id.cancel);

    Button ok = dialog.findViewById(R.id.ok);
    ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reports the last channel values stored by the SeekBar listeners.
        callback.onOkButtonClicked(red, green, blue);
        dialog.dismiss();
      }
    });
  }

  public interface Callback {
    void onOkButtonClicked(int r, int g, int b);
  }
}

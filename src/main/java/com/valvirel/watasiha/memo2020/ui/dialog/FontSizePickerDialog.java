/*
 * Lets the user adjust a font size in sp, with a live sample and number, and returns it through a
 * callback on OK. The size lives in new_sizeSp; the ±1 and ±5 buttons and the seek bar all change
 * it and then call newSizeChanged, which clamps it to 1–250 and refreshes the number and the
 * sample. The seek bar works as a relative control: it rests at the middle, each user move nudges
 * the size up or down, and releasing it returns it to the middle. Cancel dismisses without calling
 * the callback.
 */
package com.valvirel.watasiha.memo2020.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.util.mView;

public class FontSizePickerDialog {
    /**
     * Inclusive bounds enforced by newSizeChanged.
     */
    private int min_sizeSp = 1;
    private int max_sizeSp = 250;

    private TextView sample;
    private TextView size_view;

    private Callback callback;
    private Dialog dialog;

    private SeekBar seekBar;
    /**
     * Working size; it may briefly leave the bounds until newSizeChanged clamps it.
     */
    private int new_sizeSp;

    public interface Callback {
        void onOkClick(int sizeSp);
    }

    public FontSizePickerDialog(Context context, int font_size, Callback callback) {
        this.dialog = mView.createTitledFullDialog(context, R.string.font_size, R.layout.dialog_font_size_picker);

        this.callback = callback;
        this.new_sizeSp = font_size;

        size_view = dialog.findViewById(R.id.size);
        seekBar = dialog.findViewById(R.id.seek_bar);

        Button plus = dialog.findViewById(R.id.plus);
        Button minus = dialog.findViewById(R.id.minus);
        Button plus5 = dialog.findViewById(R.id.plus2);
        Button minus5 = dialog.findViewById(R.id.minus2);

        sample = dialog.findViewById(R.id.sample);

        // The number and the sample start from the raw argument, which is not clamped until the
        // first change.
        size_view.setText("" + font_size);

        seekBar.setProgress(50);
        seekBar.setMax(100);

        sample.setTextSize(font_size);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Last progress value seen, so each event is compared with the previous one rather
            // than with the middle.
            int previousProgress = 50;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The snap back to the middle only re-centres the bar.
                if (!fromUser) {
                    previousProgress = progress;
                    return;
                }
                int difference = progress - previousProgress;
                // Only the direction counts: each user progress event changes the size by one
                // step, however far the bar moved.
                boolean increase = (difference > 0);

                // larger sizes change in bigger steps
                int rate = 1;

                // The step depends on the current size: 1 below 50, 2 from 50 to 149, and 3 from
                // 150 up. For example, 49 moving up becomes 50, and the next move up gives 52.
                if (new_sizeSp >= 50 && new_sizeSp < 150) {
                    rate = 2;
                } else if (new_sizeSp >= 150) {
                    rate = 3;
                }

                if (increase) {
                    new_sizeSp += rate;
                } else {
                    new_sizeSp -= rate;
                }

                previousProgress = progress;

                newSizeChanged();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snapping back to 50 re-centres the bar for the next drag and leaves the size.
                seekBar.setProgress(50);
            }
        });

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new_sizeSp += 1;
                newSizeChanged();
            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new_sizeSp -= 1;
                newSizeChanged();
            }
        });

        plus5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new_sizeSp += 5;
                newSizeChanged();
            }
        });

        minus5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new_sizeSp -= 5;
                newSizeChanged();
            }
        });

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback receives the size as last clamped by newSizeChanged.
                callback.onOkClick(new_sizeSp);
                FontSizePickerDialog.this.dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FontSizePickerDialog.this.dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    private void newSizeChanged() {
        // For example, 248 plus 5 gives 253, which is clamped to 250; 3 minus 5 gives -2, which is
        // raised to 1.
        if (new_sizeSp > max_sizeSp) {
            new_sizeSp = max_sizeSp;
        }

        if (new_sizeSp < min_sizeSp) {
            new_sizeSp = min_sizeSp;
        }

        size_view.setText("" + new_sizeSp);
        sample.setTextSize(new_sizeSp);
    }
}

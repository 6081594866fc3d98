/*
 * Lets the user set title and body font sizes, each previewed on a sample text view, and choose
 * whether to save them as defaults. Each size button opens a FontSizePickerDialog whose OK applies
 * the size to that sample, so the samples themselves hold the chosen sizes. On OK, this dialog
 * reads both sizes back from the samples, converts them from pixels to sp, and passes them with
 * the checkbox state to the callback.
 */
package com.valvirel.watasiha.memo2020.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.util.mUtil;
import com.valvirel.watasiha.memo2020.util.mView;

public class FontSizePickerTitleAndBodyDialog extends MyDialog {
    private Callback callback;
    /**
     * Tracks the checkbox; false until the user checks it.
     */
    private boolean saveAsDefault = false;

    public interface Callback {
        void onOkClick(boolean saveAsDefault, int titleSizeSp, int bodySizeSp);
    }

    public FontSizePickerTitleAndBodyDialog(Context context, int initTitleSizeSp, int initBodySizeSp,
                                            int textColor, int bgColor, Callback callback) {
        super(R.layout.dialog_font_size_picker_title_and_body, context);
        this.callback = callback;

        // Full height, on top of the full width set by MyDialog.
        mView.setDialogHeight(dialog, 1.0);

        TextView titleSample = dialog.findViewById(R.id.sample_title);
        TextView bodySample = dialog.findViewById(R.id.sample_body);

        setInitValue(titleSample, initTitleSizeSp, textColor, bgColor);
        setInitValue(bodySample, initBodySizeSp, textColor, bgColor);

        // getTitleSizeSp and getBodySizeSp run here only once, so each picker is seeded with the
        // size its sample had when this dialog was built.
        setListener(R.id.title_font_size_button, titleSample, getTitleSizeSp());
        setListener(R.id.body_font_size_button, bodySample, getBodySizeSp());

        CheckBox set_as_default = dialog.findViewById(R.id.save_as_default_size);
        set_as_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveAsDefault = isChecked;
            }
        });
    }

    private void setInitValue(TextView view, int sizeSp, int textColor, int bgColor) {
        view.setBackgroundColor(bgColor);
        view.setTextColor(textColor);
        view.setTextSize(sizeSp);
    }

    /**
     * An overload distinct from MyDialog's abstract setListener(); it wires one size button to
     * open a picker for one sample.
     */
    private void setListener(int buttonId, TextView sample, int initValue) {
        View button_view = dialog.findViewById(buttonId);
        button_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FontSizePickerDialog fontSizePickerDialog = new FontSizePickerDialog(
                        dialog.getContext(),
                        initValue,
                        new FontSizePickerDialog.Callback() {
                            @Override
                            public void onOkClick(int sizeSp) {
                                // Only the sample changes here; the size reaches the caller when
                                // this dialog's OK reads it back.
                                sample.setTextSize(sizeSp);
                            }
                        });

                fontSizePickerDialog.show();
            }
        });
    }

    private int getTitleSizeSp() {
        TextView v = dialog.findViewById(R.id.sample_title);
        // getTextSize reports pixels, so the value is converted back to sp; the int cast
        // truncates, so 17.9 becomes 17.
        float sizePx = v.getTextSize();
        float sizeSp = mUtil.convertPxToSp(dialog.getContext(), sizePx);
        return (int) sizeSp;
    }

    private int getBodySizeSp() {
        TextView v = dialog.findViewById(R.id.sample_body);
        float sizePx = v.getTextSize();
        float sizeSp = mUtil.convertPxToSp(dialog.getContext(), sizePx);
        return (int) sizeSp;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void setListener() {
        setCancelListener(R.id.cancel);

        Button button = dialog.findViewById(R.id.ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sizes are read from the samples at click time, so they include any picker
                // results.
                callback.onOkClick(saveAsDefault, getTitleSizeSp(), getBodySizeSp());
                dialog.dismiss();
            }
        });
    }

    protected void setCancelListener(int cancel_id) {
        Button button = dialog.findViewById(cancel_id);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}

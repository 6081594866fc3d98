/*
 * Builds a confirmation dialog in code that requires the yes button to be pressed a given number
 * of times before the action is confirmed. The constructor only stores the texts, colours, count
 * and callback and creates a full-width dialog. show builds the layout (a spacer, the explanation
 * text, then a row with cancel and yes), wires the buttons and displays it. The yes label shows
 * how many presses remain, and the count is decremented in place, so it is state shared between
 * clicks.
 */
package com.valvirel.watasiha.memo2020.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.util.mView;

public class ConfirmationDialog {
    private String yesButtonLabel;
    private String explain;
    private int explainTextColor;
    private int explainBgColor;
    private Callback callback;
    /**
     * Presses still needed; decremented on each yes click and shown in parentheses on the button
     * label.
     */
    private int countUntilConfirmation;
    Dialog dialog;
    Context context;

    public interface Callback {
        void yes();

        void no();
    }

    public ConfirmationDialog(Context context,
                              String explain,
                              int explainTextColor,
                              int explainBgColor,
                              String yesButtonLabel,
                              int countUntilConfirmation,
                              Callback callback) {
        this.explain = explain;
        this.explainTextColor = explainTextColor;
        this.explainBgColor = explainBgColor;
        this.yesButtonLabel = yesButtonLabel;
        this.context = context;
        this.callback = callback;
        this.countUntilConfirmation = countUntilConfirmation;

        this.dialog = new Dialog(context);
        mView.setDialogWidth(this.dialog, 1.0);
    }

    public void show() {
        final TextView spacer = new TextView(context);
        final LinearLayout layout = mView.makeLinearLayout(context, LinearLayout.VERTICAL);

        TextView textView = new TextView(context);
        textView.setText(explain);
        textView.setTextColor(explainTextColor);
        textView.setBackgroundColor(explainBgColor);

        LinearLayout buttonLayout = mView.makeLinearLayout(context, LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Zero width with weight 1 gives the two buttons equal halves of the row; the same params
        // object serves both buttons.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);

        final Button yes = new Button(context);
        yes.setText(yesButtonLabel + "(" + countUntilConfirmation + ")");
        yes.setLayoutParams(params);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a count of 3, the first press shows "(2)", the second shows "(1)", and the
                // third reaches 0, calls yes and dismisses. A starting count of 1 or less confirms
                // on the first press.
                countUntilConfirmation--;

                if (countUntilConfirmation <= 0) {
                    callback.yes();
                    dialog.dismiss();
                } else {
                    yes.setText(yesButtonLabel + "(" + countUntilConfirmation + ")");
                }
            }
        });

        Button no = new Button(context);
        no.setText(R.string.cancel);
        no.setLayoutParams(params);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports no and closes at once, whatever count remains.
                callback.no();
                dialog.dismiss();
            }
        });

        // Added first, so cancel sits on the left and yes on the right.
        buttonLayout.addView(no);
        buttonLayout.addView(yes);

        layout.addView(spacer);
        layout.addView(textView);
        layout.addView(buttonLayout);

        // The no-title feature must be requested before setContentView adds content, hence this
        // order.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.show();
    }
}

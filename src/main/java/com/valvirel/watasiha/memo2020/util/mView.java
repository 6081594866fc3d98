/*
 * Static helpers for views and dialogs: sizing dialog windows as fractions of the screen, focusing
 * and showing or hiding the soft keyboard, stripping highlight colour spans, short toasts, and a
 * list dialog of components. No method keeps state; each works only on the view, dialog or context
 * passed in.
 */
package com.valvirel.watasiha.memo2020.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valvirel.watasiha.memo2020.Component;

import java.util.List;

public class mView {

    public interface ListViewDialog {
        /**
         * Gets the dialog's context plus the usual AdapterView item click arguments.
         */
        void onItemClick(Context context, AdapterView<?> parent, View view, int position, long id);
    }

    public static void hideActionBar(AppCompatActivity activity) {
        activity.getSupportActionBar().hide();
    }

    /**
     * The position is clamped to 0..text length.
     */
    public static void setSelectionSafely(EditText editText, int position) {
        int length = editText.getText().length();
        // E.g. with a text of length 5, position 9 becomes 5 and -3 becomes 0.
        editText.setSelection(Math.max(0, Math.min(position, length)));
    }

    /**
     * The ratios are fractions of the screen; the window keeps them when the dialog is shown later.
     */
    public static void setDialogWidth(Dialog dialog, double ratio) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The product is truncated: 1080 px wide at ratio 0.9 gives 972 px.
        params.width = (int) (getMetrics(dialog).widthPixels * ratio);
        window.setAttributes(params);
    }

    public static void setDialogHeight(Dialog dialog, double ratio) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = (int) (getMetrics(dialog).heightPixels * ratio);
        window.setAttributes(params);
    }

    public static void setDialogSize(Dialog dialog, double widthRatio, double heightRatio) {
        // Width and height are set one after the other; each call reads the current attributes, so
        // the first change is kept by the second.
        setDialogWidth(dialog, widthRatio);
        setDialogHeight(dialog, heightRatio);
    }

    private static DisplayMetrics getMetrics(Dialog dialog) {
        // Metrics come from the dialog's own context, so the size follows that context's current
        // screen size.
        return dialog.getContext().getResources().getDisplayMetrics();
    }

    public static LinearLayout makeLinearLayout(Context context, int orientation) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        return layout;
    }

    /**
     * A full-width dialog with the title and the layout as its content.
     */
    public static Dialog createTitledFullDialog(Context context, int titleId, int layoutId) {
        Dialog dialog = new Dialog(context);
        dialog.setTitle(titleId);
        dialog.setContentView(layoutId);
        // Ratio 1.0 takes the full screen width; the height is left as the window's default.
        setDialogWidth(dialog, 1.0);
        return dialog;
    }

    public static void showSoftKeyBoard(EditText editText) {
        // The field is focused first, since the input method shows the keyboard for the focused
        // view.
        editText.requestFocus();
        getInputMethodManager(editText).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftKeyBoard(EditText editText) {
        getInputMethodManager(editText).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private static InputMethodManager getInputMethodManager(EditText editText) {
        return (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Removes the highlight spans (background and text colour); links, the selection and other
     * spans stay.
     */
    public static void clearSpans(Editable text) {
        // Spans are fetched over the whole text, so each span of the type anywhere in it is
        // removed.
        for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class)) {
            text.removeSpan(span);
        }
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            text.removeSpan(span);
        }
    }

    public static void showToast(Context context, int stringId) {
        Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Lists the components by toString() (their names); a tap is passed on and closes the dialog.
     */
    public static AlertDialog makeListViewDialog(Context context, List<Component> components, ListViewDialog listener) {
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, components));
        // The dialog is created before the click listener is set, so the listener can capture it
        // and dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(context).setView(listView).create();
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The listener runs before the dialog is dismissed.
            listener.onItemClick(context, parent, view, position, id);
            dialog.dismiss();
        });
        // Returned unshown; the caller calls show().
        return dialog;
    }
}

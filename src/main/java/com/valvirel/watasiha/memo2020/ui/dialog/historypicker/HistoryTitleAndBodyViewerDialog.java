/*
 * Shows the stored title and body of one history, along with its time and comment, and offers
 * delete, restore and comment editing. Title and body are loaded once from the controller and kept
 * in titleAndBody for use by restore. Delete goes through a confirmation dialog and comment
 * editing through an input dialog. Each reports back to the caller's Callback only after the
 * controller confirms the change, and then closes this viewer.
 */
package com.valvirel.watasiha.memo2020.ui.dialog.historypicker;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.valvirel.watasiha.memo2020.EditController;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.Time;
import com.valvirel.watasiha.memo2020.ui.dialog.ConfirmationDialog;
import com.valvirel.watasiha.memo2020.ui.dialog.InputStringDialog;
import com.valvirel.watasiha.memo2020.ui.dialog.MyDialog;

public class HistoryTitleAndBodyViewerDialog extends MyDialog {
  /**
   * Filled by load; restore passes this pair along, so it hands over exactly what was shown
   * without querying again.
   */
  private Pair<String, String> titleAndBody;
  private HistoryData historyData;
  private EditController controller;
  private Callback callback;

  public HistoryTitleAndBodyViewerDialog(Context context,
                                         HistoryData historyData,
                                         EditController controller,
                                         Callback callback) {
    super(R.layout.dialog_history_title_and_body_viewer_dialog, context);
    dialog.setCancelable(true);
    this.historyData = historyData;
    this.controller = controller;
    this.callback = callback;
    setCancelListener(R.id.cancel);
    load(historyData);
  }

  private void load(HistoryData data) {
    // The title and body are looked up by history id, while the time and comment come from the
    // HistoryData object passed in.
    titleAndBody = controller.selectHistoryTitleAndBody(data.getHistoryId());

    ((TextView)dialog.findViewById(R.id.title)).setText(titleAndBody.first);
    ((TextView)dialog.findViewById(R.id.body)).setText(titleAndBody.second);
    TextView dateAndCommentView = dialog.findViewById(R.id.date_and_comment);
    // This uses append rather than setText, so the time and comment are added after any text the
    // layout already gives this view.
    dateAndCommentView.append(Time.format(dialog.getContext(), data.getTime()));
    dateAndCommentView.append("\n");
    dateAndCommentView.append(data.getComment());
    dateAndCommentView.append("\n");
    // Tapping the date-and-comment line starts comment editing.
    dateAndCommentView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        updateComment();
      }
    });
  }

  public void dismiss() {
    dialog.dismiss();
  }

  @Override
  public void setListener() {
    dialog.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        delete();
      }
    });

    dialog.findViewById(R.id.restore).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        restore();
      }
    });
  }

  private void delete() {
    String message = Time.format(dialog.getContext(), historyData.getTime()) +
        "\n" +
        historyData.getComment() +
        "\n";
    ConfirmationDialog confirmationDialog =
        new ConfirmationDialog(dialog.getContext(), message,
                               Color.LTGRAY, Color.BLACK,
                               dialog.getContext().getString(R.string.delete),
                               2, new ConfirmationDialog.Callback() {
      @Override
      public void yes() {
        // Only a successful delete notifies the caller and closes this viewer; on failure, both
        // stay open.
        if (controller.deleteHistory(historyData.getHistoryId())) {
          callback.onDelete();
          dialog.dismiss();
        }
      }

      @Override
      public void no() {
      }
    });
    confirmationDialog.show();
  }

  private void restore() {
    // The restore itself is left to the caller, and this viewer closes whether or not the restore
    // works.
    callback.onRestore(titleAndBody.first, titleAndBody.second);
    dialog.dismiss();
  }

  private void updateComment() {
    // The prompt shows the current comment, and the same comment is passed in as the starting
    // input.
    String message = "update the comment" + "\n" + historyData.getComment();
    InputStringDialog inputStringDialog =
        new InputStringDialog(dialog.getContext(), message, Color.LTGRAY, Color.BLACK,
                              historyData.getComment(), R.string.comment,
                              new InputStringDialog.Callback() {
      @Override
      public boolean onOkClick(String comment) {
        // The controller's result is returned to the input dialog. On success, the HistoryData
        // object is updated in place; it is the same object the history list holds, so
        // onUpdateComment can rewrite the list row from it.
        boolean ok = controller.updateHistoryComment(historyData.getHistoryId(), comment);
        if (ok) {
          historyData.setComment(comment);
          callback.onUpdateComment();
          // After a successful update the viewer closes, and its own date-and-comment line is not
          // redrawn.
          dialog.dismiss();
        }
        return ok;
      }
    });
    inputStringDialog.show();
  }

  interface Callback {
    void onDelete();
    void onRestore(String title, String body);
    void onUpdateComment();
  }
}

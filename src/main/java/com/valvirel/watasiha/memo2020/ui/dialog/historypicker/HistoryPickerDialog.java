/*
 * Lists the saved histories of one memo as tappable rows, each showing its formatted time and
 * comment, with alternating black and dark-gray backgrounds. Tapping a row opens
 * HistoryTitleAndBodyViewerDialog for that history. That dialog's callbacks close this list after
 * a delete or a successful restore, and refresh the row's text after a comment edit. The rows are
 * built once in the constructor, so the list shows the histories as they were when the dialog
 * opened.
 */
package com.valvirel.watasiha.memo2020.ui.dialog.historypicker;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.memo2020.EditActivity;
import com.valvirel.watasiha.memo2020.EditController;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.Time;
import com.valvirel.watasiha.memo2020.ui.dialog.MyDialog;

import java.util.List;

public class HistoryPickerDialog extends MyDialog {
  private EditActivity editActivity;
  private EditController controller;

  public HistoryPickerDialog(EditActivity editActivity, int memoId,
                            EditController controller) {
    super(R.layout.dialog_history_picker, editActivity);
    // The dialog can be closed with the back button or by tapping outside it.
    dialog.setCancelable(true);
    this.editActivity = editActivity;
    this.controller = controller;
    load(memoId);
    setCancelListener(R.id.cancel);
  }

  private void load(int memoId) {
    // The row counter is used only to alternate colors: even rows are black and odd rows are dark
    // gray.
    int i = 0;
    List<HistoryData> result = controller.selectHistories(memoId);


    for (HistoryData hd: result) {
      TextView dateAndCommentView = new TextView(dialog.getContext());
      // The row is added to the layout first, and its text is filled in afterwards.
      add(dateAndCommentView);
      setDateAndComment(dateAndCommentView, hd);
      dateAndCommentView.setTextColor(Color.LTGRAY);
      if (i % 2 == 0) {
        dateAndCommentView.setBackgroundColor(Color.BLACK);
      } else {
        dateAndCommentView.setBackgroundColor(Color.DKGRAY);
      }
      dateAndCommentView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // This row's own view is passed along so an edited comment can be written back into the
          // same row.
          showMemo(dateAndCommentView, hd);
        }
      });
      i++;
    }
  }

  private void setDateAndComment(TextView dateAndCommentView, HistoryData history) {
    // setText replaces the old content, so calling this again after an update rewrites the row
    // instead of appending to it.
    dateAndCommentView.setText(Time.format(dialog.getContext(), history.getTime()));
    dateAndCommentView.append("\n");
    dateAndCommentView.append(history.getComment());
    dateAndCommentView.append("\n");
  }

  private void add(View memoView) {
    LinearLayout layout = dialog.findViewById(R.id.histories);
    layout.addView(memoView);
  }

  public void dismiss() {
    dialog.dismiss();
  }

  private void showMemo(TextView dateAndCommentView, HistoryData historyData) {
    MyDialog dialog = new HistoryTitleAndBodyViewerDialog(this.dialog.getContext(),
                                                          historyData, controller,
                                                          new HistoryTitleAndBodyViewerDialog.
                                                              Callback() {
      @Override
      public void onDelete() {
        // After a delete, the whole list is closed rather than one row removed, so no row is left
        // showing the deleted history.
        HistoryPickerDialog.this.dismiss();
      }

      @Override
      public void onRestore(String title, String body) {
        // The list closes only if the controller reports the restore succeeded; on failure it
        // stays open.
        if (controller.restoreHistory(title, body))  {
          HistoryPickerDialog.this.dismiss();
        }
      }

      @Override
      public void onUpdateComment() {
        setDateAndComment(dateAndCommentView, historyData);
      }
    });
    dialog.show();
  }

  @Override
  public void setListener() {
  }
}

/*
 * Shows a list of ARGB colors in a RecyclerView as full-width buttons, each tinted with its own
 * color. A tap passes the color to the ColorListener. A long press opens a confirmation dialog; on
 * confirm, the color is deleted through MainModel and is removed from the list only if that
 * succeeds. The adapter keeps the list given to its constructor and changes it in place through
 * addData and remove, notifying RecyclerView after each change so only the affected rows are
 * redrawn.
 */
package com.valvirel.watasiha.memo2020.ui.dialog.color;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.memo2020.MainModel;
import com.valvirel.watasiha.memo2020.R;

import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ViewHolder> {
  private MainModel mainModel;
  /**
   * The backing list is used as passed in, so addData and remove change the caller's list object
   * too.
   */
  private List<Integer> mDataList;
  private ColorListener colorListener;

  public ColorPickerAdapter(ColorListener listener, MainModel model, List<Integer> dataList) {
    colorListener = listener;
    mainModel = model;
    mDataList = dataList;
  }

  @Override
  public ColorPickerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    Button b = new Button(parent.getContext());
    LinearLayout.LayoutParams lp =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                      ViewGroup.LayoutParams.WRAP_CONTENT);
    b.setLayoutParams(lp);
    // A Button is a TextView, which is the type ViewHolder's constructor takes.
    return new ViewHolder(b);
  }

  @Override
  public void onBindViewHolder(ColorPickerAdapter.ViewHolder holder, int position) {
    // Each bind replaces both listeners, so the handlers always act on the color currently shown
    // in this row.
    final int color = mDataList.get(position);
    holder.view.setBackgroundColor(color);

    holder.view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        colorListener.onColorClick(color);
      }
    });

    holder.view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        TextView tv = new TextView(v.getContext());
        tv.setText("delete this color");
        tv.setBackgroundColor(color);
        new AlertDialog.Builder(v.getContext())
            .setView(tv)
            .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                if (mainModel.deleteColor(color)) {
                  // the bound position goes stale once earlier items are removed
                  int currentPosition = holder.getAdapterPosition();
                  if (currentPosition != RecyclerView.NO_POSITION) {
                    remove(currentPosition);
                  }
                }
              }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            })
            .show();
        // Returning true consumes the long press, so the ordinary click does not also fire and
        // pick the color.
        return true;
      }
    });
  }

  @Override
  public int getItemCount() {
    return mDataList.size();
  }

  public void addData(List<Integer> data) {
    // Insertion starts at the old size, so adding 3 colors to a list of 5 notifies positions 5 to
    // 7.
    int pos = mDataList.size();
    mDataList.addAll(data);
    notifyItemRangeInserted(pos, data.size());
  }

  public void addData(int color) {
    int pos = mDataList.size();
    mDataList.add(color);
    notifyItemRangeInserted(pos, 1);
  }

  /**
   * Removes by index with the int overload of List.remove, not by color value, and
   * notifyItemRemoved shifts the later rows up.
   */
  private void remove(int position) {
    mDataList.remove(position);
    notifyItemRemoved(position);
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {
    private View view;

    public ViewHolder(TextView v) {
      super(v);
      view = v;
    }
  }

  public interface ColorListener {
    void onColorClick(int color);
  }
}

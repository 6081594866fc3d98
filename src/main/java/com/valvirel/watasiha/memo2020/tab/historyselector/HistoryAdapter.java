/*
 * Adapts a list of TabHistory entries to rows built from the shared list layout, showing each
 * entry's name in its own text and background colors. Tapping a row's text hands that entry to
 * HistoryController. The list is held by reference, and this class sends no change notifications.
 */
package com.valvirel.watasiha.memo2020.tab.historyselector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.memo2020.R;

import java.util.List;

class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

  public static class HistoryViewHolder extends RecyclerView.ViewHolder {

    private final TextView textView;

    public HistoryViewHolder(View itemView) {
      super(itemView);

      textView = itemView.findViewById(R.id.textView);
      // The shared row layout also carries delete, progress and edit controls, which are hidden
      // because history rows only support selection.
      itemView.findViewById(R.id.delete).setVisibility(View.GONE);
      itemView.findViewById(R.id.progress).setVisibility(View.GONE);
      itemView.findViewById(R.id.edit).setVisibility(View.GONE);
    }

  }

  private final List<TabHistory> mDataList;
  private final HistoryController historyController;

  HistoryAdapter(
      List<TabHistory> tabHistoryList,
      HistoryController historyController) {
    mDataList = tabHistoryList;
    this.historyController = historyController;
  }

  @Override
  public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    // With a null parent the XML root's layout params are not applied, so they are set below to
    // fill the width and wrap the height.
    View rootItemView = inflater.inflate(R.layout.list, null);

    rootItemView.setLayoutParams(
        new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));

    return new HistoryViewHolder(rootItemView);
  }

  @Override
  public void onBindViewHolder(HistoryViewHolder holder, int position) {
    final TabHistory history = mDataList.get(position);

    holder.textView.setText(history.getName());
    holder.textView.setTextColor(history.getTextColor());
    holder.textView.setBackgroundColor(history.getBgColor());
    // The listener is replaced on every bind and captures this position's entry, so a recycled
    // holder reports the entry it now shows.
    holder.textView.setOnClickListener(v -> historyController.onClick(history));
  }

  @Override
  public int getItemCount() {
    return mDataList.size();
  }
}

/*
 * Binds a list of ComponentShortcut items to text buttons, each drawn in the shortcut's name and
 * colors. A tap goes to ComponentShortcutController to open the shortcut, and a long press shows
 * its menu. The list is replaced through setDataList, which redraws every row. Until then it may
 * be null, and the adapter then reports no items.
 */
package com.valvirel.watasiha.memo2020.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.memo2020.ComponentShortcut;
import com.valvirel.watasiha.memo2020.R;

import java.util.List;

/**
 * コンポーネントのショートカットを表す Adapter
 */
public class ComponentShortcutAdapter extends RecyclerView.Adapter<ComponentShortcutAdapter.ShortcutViewHolder> {

    private List<ComponentShortcut> mDataList;
    private ComponentShortcutController componentShortcutController;

    public ComponentShortcutAdapter(ComponentShortcutController componentShortcutController, List<ComponentShortcut> mDataList) {
        this.componentShortcutController = componentShortcutController;
        this.mDataList = mDataList;
    }

    public static class ShortcutViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        /**
         * The shortcut layout's root must be a TextView, because onCreateViewHolder casts it.
         */
        public ShortcutViewHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }

        public void setName(String name){
            textView.setText(name);
        }

        public void setTextColor(int textColor){
            textView.setTextColor(textColor);
        }

        public void setBgColor(int bgColor){
            textView.setBackgroundColor(bgColor);
        }
    }

    @Override
    public ShortcutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without a parent, so the XML root's layout attributes are not applied.
        TextView itemView = (TextView) inflater.inflate(R.layout.shortcut_button, null, false);
        return new ShortcutViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ShortcutViewHolder holder, int position) {

        final ComponentShortcut componentShortcut = mDataList.get(position);
        holder.setName(componentShortcut.getComponentName());
        holder.setTextColor(componentShortcut.getTextColor());
        holder.setBgColor(componentShortcut.getBgColor());

        // Listeners are replaced on each bind, so a recycled holder acts on the shortcut now at
        // its position.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                componentShortcutController.onComponentShortcutClick(componentShortcut);
            }
        });
        holder.textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                componentShortcutController.showShortcutMenu(componentShortcut, holder.textView);
                // Returning true consumes the long press, so no click fires after it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        if (mDataList == null){
            return 0;
        }
        return mDataList.size();
    }

    /**
     * Stores each item's current index as its position. Example: for [C, A, B], C gets 0, A gets 1
     * and B gets 2. indexOf compares with equals and returns the first match.
     */
    public void setComponentsPosition(){
        // コンポーネントショートカットのmPositionをmDataListのインデックスにセットする
        for (ComponentShortcut componentShortcut : mDataList){
            componentShortcut.setPosition(mDataList.indexOf(componentShortcut));
        }
    }

    public ComponentShortcut getItem(int position) {
        return mDataList.get(position);
    }

    /**
     * Keeps the given list by reference, not a copy, and redraws all rows.
     */
    void setDataList(List<ComponentShortcut> shortcutList) {
        mDataList = shortcutList;
        notifyDataSetChanged();
    }
}

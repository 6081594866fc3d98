/*
 * Binds a list of Component rows to a RecyclerView and forwards user actions to a
 * ComponentListener. Each row shows an icon, name, tags, times, colors, lock state, a restore path
 * and a selection checkbox. Clicks, checkbox changes, drag moves and the end-of-list signal all go
 * to the listener. The constructor picks how the bottom is detected, depending on whether the list
 * sits inside a NestedScrollView two levels up. onBindViewHolder records the index of the last row
 * as bottomPosition, which the scroll listener checks before asking for more data. setDataList
 * replaces the list and resets bottomPosition, while addData appends rows for paging.
 */
package com.valvirel.watasiha.memo2020.ui.hometrash;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.Time;

import java.util.List;

public class ComponentAdapter extends RecyclerView.Adapter<ComponentAdapter.ComponentViewHolder> {
    private ComponentListener componentListener;
    private List<Component> mDataList;
    /**
     * Index of the last bound row; it stays 0 until the final row of the current list is bound and
     * is set back to 0 by setDataList.
     */
    private int bottomPosition = 0;
    /**
     * Name text size in sp, applied to every holder each time a row is bound.
     */
    private int fontSizeSp = 16;

    public ComponentAdapter(final RecyclerView recyclerView, final ComponentListener componentListener, List<Component> dataList) {
        this.componentListener = componentListener;
        mDataList = dataList;

            // The RecyclerView's grandparent decides the strategy: when a NestedScrollView does
            // the scrolling, end-of-list is read from its scroll offset rather than from the
            // RecyclerView's own scroll state.
            if (!(((View) recyclerView.getParent()).getParent() instanceof NestedScrollView)) {
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView view, int scrollState) {
                        super.onScrollStateChanged(view, scrollState);
                        // The cast also works for the GridLayoutManager set by
                        // ComponentRecyclerView, because GridLayoutManager extends
                        // LinearLayoutManager.
                        int lastVisibleItemPosition = ((LinearLayoutManager) view.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                        // The check runs only when the scroll state changes, and it passes only
                        // when scrolling has settled to idle and no further downward scroll is
                        // possible.
                        if (!view.canScrollVertically(1) && scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                            // when reached the end
                            if (lastVisibleItemPosition == bottomPosition) {
                                Log.e("test", "end " + view.computeVerticalScrollRange());
                                componentListener.onReachBottom(view);
                            }
                        }
                    }
                });
            } else {
                if (recyclerView == null) return;
                ((NestedScrollView) ((View) recyclerView.getParent()).getParent()).setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(@NonNull NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // when reached the end
                        if (scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() - (scrollView.getHeight() + scrollView.getScrollY()) <= 0) {
                            // The condition subtracts the visible bottom edge (height plus
                            // scrollY) from the last child's bottom; zero or less means the end is
                            // on screen, e.g. bottom 2000, height 1500 and scrollY 500 give 0.
                            // There is no idle check here, so this fires on each scroll change
                            // while the end is visible.
                            componentListener.onReachBottom(recyclerView);
                        }
                    }
                });
            }

    }

    @NonNull
    @Override
    public ComponentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with the parent but attachToRoot false gives the row layout params from the
        // parent type without adding it; those params are then replaced with full width and
        // content height.
        LinearLayout componentView = (LinearLayout) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.component_view, viewGroup, false);
        componentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new ComponentViewHolder(componentView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ComponentViewHolder holder, final int position) {
        // The component captured here is what the checkbox and click listeners below report, so
        // they refer to the item that was at this position when the row was bound.
        final Component component = mDataList.get(position);
        holder.setComponent(component);
        holder.setPath(componentListener.getPath(component));
        holder.setFontSize(fontSizeSp);

        // 古いリスナーが呼ばれないよう、先にリスナーを外してから isChecked を変える。
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(componentListener.isSelected(component));

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                componentListener.onComponentCheckedChanged(component, isChecked);
            }
        });

        holder.centerContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens rather than at bind time, so it
                // stays correct after rows have moved by drag.
                componentListener.onComponentClick(view, component, holder, holder.getAbsoluteAdapterPosition());
            }
        });

        holder.menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                componentListener.onComponentMenuClick(view, component, holder, holder.getAbsoluteAdapterPosition());
            }
        });

        // loadNextBlockイベントを発生させるポジションを先に記憶しておく
        int p = holder.getAbsoluteAdapterPosition();
        // Only the last row updates bottomPosition; e.g. with 60 items, binding index 59 sets it
        // to 59, which the idle scroll listener then matches against the last fully visible index.
        if (p == mDataList.size() - 1) {
            bottomPosition = p;
        }

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public Component getItem(int position) {
        return mDataList.get(position);
    }

    public void notifyItemChanged(Component component) {
        // Finds the row by the first element equal to component and rebinds only that row.
        notifyItemChanged(mDataList.indexOf(component));
    }

    public void setDataList(List<Component> componentList) {
        mDataList = componentList;
        notifyDataSetChanged();
        // After the reset, the end-of-list check waits until the new list's last row has been
        // bound.
        bottomPosition = 0; // bottomPosition をリセットする
    }

    public void addData(List<Component> componentList) {
        // The old size is where the new rows start: with 30 rows and 30 added, rows 30 to 59 are
        // reported inserted and the existing rows are not rebound.
        int mostBottomPosition = mDataList.size();
        mDataList.addAll(componentList);
        notifyItemRangeInserted(mostBottomPosition, componentList.size());
    }

    public void moveData(int from, int to) {
        // Removing first shifts later items down before inserting: moving index 2 to 5 in
        // A,B,C,D,E,F gives A,B,D,E,F,C, so the item lands at index 5 as notifyItemMoved reports.
        final Component component = mDataList.remove(from);
        mDataList.add(to, component);
        notifyItemMoved(from, to);
        // The listener is told only after both the list and the view have been updated.
        componentListener.onComponentPositionChange(component, from, to);
    }

    // mDataList内のポジションを取得して、Componentにセットする。
    public void setComponentsPosition() {
        // Writes each component's list index into it so that the stored positions match the
        // on-screen order after a drag; indexOf returns the index of the first equal element.
        for (Component component : mDataList) {
            component.setPosition(mDataList.indexOf(component));
        }
    }
    void setFontSize(int sp) {
        fontSizeSp = sp;
        // Rebinding every row makes onBindViewHolder apply the new size to each visible holder.
        notifyItemRangeChanged(0,getItemCount());
    }

    void removeTag(String tagName) {
        // The tag is detached from every component; the caller rebinds the rows afterwards.
        for (Component component : mDataList) {
            component.detachTag(tagName);
        }
    }

    void renameTag(String oldName, String newName) {
        for (Component component : mDataList) {
            // Only components carrying the old tag are changed; the rest keep their tags as they
            // were.
            if (component.hasTag(oldName)) {
                component.detachTag(oldName);
                component.attachTag(newName);
            }
        }
    }


    /**
     * Looks up the row's child views once per inflated row, so each later bind only sets values on
     * them.
     */
    public static class ComponentViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout rootView;
        private LinearLayout centerContainerView;
        private ImageView iconView;
        private TextView nameView;
        private CheckBox checkBox;
        private ImageView lockView;
        private TextView pathView;
        private ImageView menuView;
        private TextView tagsView;
        private TextView timeView;

        private Component component;

        public ComponentViewHolder(View componentView) {
            super(componentView);
            // componentViewの各ビューを取得
            rootView = componentView.findViewById(R.id.root);
            centerContainerView = componentView.findViewById(R.id.centerContainer);
            iconView = componentView.findViewById(R.id.icon);
            menuView = componentView.findViewById(R.id.menuView);
            lockView = componentView.findViewById(R.id.lockView);
            nameView = componentView.findViewById(R.id.name);
            pathView = componentView.findViewById(R.id.path);
            checkBox = componentView.findViewById(R.id.checkbox);
            tagsView = componentView.findViewById(R.id.tags);
            timeView = componentView.findViewById(R.id.time);
        }

        /**
         * Applies the content that comes from the component alone; path, font size and checkbox
         * state are set separately by the adapter, because they depend on the listener and on
         * adapter state.
         */
        private void setComponent(Component component) {
            this.component = component;
            setIconView(component.getType());
            setName(component.getName());
            setTags(component.getTags());
            setTime(component);
            setTextColor(component.getTextColor());
            setBgColor(component.getBgColor());
            setLockViewVisibility();
        }

        private void setFontSize(int fontSize) {
            // TextView.setTextSize with a single argument reads the value as sp.
            nameView.setTextSize(fontSize);
        }

        private void setName(String name) {
            nameView.setText(name);
        }

        private void setTags(String tags) {
            tagsView.setText(tags);

            setTagViewVisibility();
        }

        private void setTime(Component component) {
            // The text shows the updated time, then " / ", then the created time.
            String time =
                    Time.formatTodayLess(tagsView.getContext(), component.getUpdatedTime(),"  ")
                            +" / "
                            + Time.formatTodayLess(tagsView.getContext(), component.getCreatedTime(),"  ") ;
            timeView.setText(time);
        }

        private void setTextColor(int textColor) {
            // The root's background takes the text color while each child's background takes
            // bgColor, so any part of the root not covered by a child shows in the text color.
            rootView.setBackgroundColor(textColor);
            iconView.setColorFilter(textColor);
            nameView.setTextColor(textColor);
            lockView.setColorFilter(textColor);
            menuView.setColorFilter(textColor);
            pathView.setTextColor(textColor);
            tagsView.setTextColor(textColor);
            timeView.setTextColor(textColor);
        }

        private void setBgColor(int bgColor) {
            iconView.setBackgroundColor(bgColor);
            nameView.setBackgroundColor(bgColor);
            lockView.setBackgroundColor(bgColor);
            menuView.setBackgroundColor(bgColor);
            pathView.setBackgroundColor(bgColor);
            tagsView.setBackgroundColor(bgColor);
            timeView.setBackgroundColor(bgColor);
        }

        private void setIconView(Component.Type type) {
            // Only the folder and memo types set an image; for any other type the view keeps the
            // image it already held.
            if (type == Component.Type.FOLDER) {
                iconView.setImageResource(R.drawable.ic_baseline_folder_open_24);
            } else if (type == Component.Type.MEMO) {
                iconView.setImageResource(R.drawable.ic_baseline_insert_drive_file_24);
            }
        }

        private void setLockViewVisibility() {
            if (component.isLocked()) {
                lockView.setVisibility(View.VISIBLE);
            } else {
                lockView.setVisibility(View.GONE);
            }
        }

        private void setPath(String path) {
            pathView.setText(path);
            setPathViewVisibility();
        }

        private void setPathViewVisibility() {
            // An empty path and the root path "/" both hide the line; an empty string is what the
            // controller returns for items that are not directly in the trash.
            if (pathView.getText().toString().isEmpty() || pathView.getText().toString().equals("/")) {
                pathView.setVisibility(View.GONE);
            } else {
                pathView.setVisibility(View.VISIBLE);
            }
        }

        private void setTagViewVisibility() {
            // Empty tag text collapses the view with GONE, so it takes no space in the row.
            if (tagsView.getText().toString().isEmpty()) {
                tagsView.setVisibility(View.GONE);
            } else {
                tagsView.setVisibility(View.VISIBLE);
            }
        }


    }


    /**
     * Callbacks through which the adapter reports user actions and asks the host for per-row data,
     * such as the restore path and selection state, each time a row is bound.
     */
    public interface ComponentListener {
        void onComponentClick(View v, Component component, ComponentViewHolder componentViewHolder, int adapterPosition);

        void onComponentMenuClick(View v, Component component, ComponentViewHolder componentViewHolder, int adapterPosition);

        void onComponentCheckedChanged(Component component, boolean isChecked);

        void onReachBottom(RecyclerView recyclerView);

        void onComponentPositionChange(Component component, int from, int to);

        String getPath(Component component);

        boolean isSelected(Component component);
    }

}

package com.valvirel.watasiha.memo2020.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valvirel.watasiha.memo2020.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * Lets the user pick the column and the direction a component list is sorted by. The ordinals of
 * Column and Order are stored in the preferences, so constants are only ever added at the end.
 */
public class OrderByPicker extends MyDialog {

    /**
     * getName() is the components column pasted into "order by"; USER is the manual order kept by
     * drag and drop.
     */
    public enum Column {
        USER("position", R.string.order_by_user),
        UPDATE_TIME("update_time", R.string.order_by_update_time),
        OPENED_TIME("opened_time", R.string.order_by_opened_time),
        CREATED_TIME("created_time", R.string.order_by_created_time);

        private final String name;
        /**
         * labelId is the string shown on this column's radio button.
         */
        private final int labelId;

        Column(String name, int labelId) {
            this.name = name;
            this.labelId = labelId;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * getName() is the direction written after the column in "order by". The ordinal is stored in
     * the preferences, as with Column.
     */
    public enum Order {
        ASC("asc", R.string.order_asc),
        DESC("desc", R.string.order_desc);

        private final String name;
        private final int labelId;

        Order(String name, int labelId) {
            this.name = name;
            this.labelId = labelId;
        }

        public String getName() {
            return name;
        }
    }

    public interface Callback {
        /**
         * The result is not used; the dialog closes after OK either way.
         */
        boolean onOkClick(Column column, Order order);
    }

    private final Callback callback;
    /**
     * EnumMap iterates in ordinal order, so getChecked looks at the buttons in declaration order.
     */
    private final Map<Column, RadioButton> columnButtons = new EnumMap<>(Column.class);
    private final Map<Order, RadioButton> orderButtons = new EnumMap<>(Order.class);

    public OrderByPicker(Context context, Column column, Order order, Callback callback) {
        super(R.layout.dialog_order_by_picker, context);
        this.callback = callback;
        RadioGroup columnGroup = dialog.findViewById(R.id.order_by_column);
        for (Column c : Column.values()) {
            RadioButton button = new RadioButton(context);
            // A RadioGroup keeps only one button checked when every child has its own id.
            // generateViewId gives ids that don't clash with the layout's.
            button.setId(View.generateViewId());
            button.setText(c.labelId);
            columnGroup.addView(button);
            columnButtons.put(c, button);
        }
        RadioGroup orderGroup = dialog.findViewById(R.id.order_by_order);
        for (Order o : Order.values()) {
            RadioButton button = new RadioButton(context);
            button.setId(View.generateViewId());
            button.setText(o.labelId);
            orderGroup.addView(button);
            orderButtons.put(o, button);
        }
        // Checked after all buttons are in their groups, so each group unchecks the rest. column
        // and order must not be null, or get returns null here.
        columnButtons.get(column).setChecked(true);
        orderButtons.get(order).setChecked(true);
    }

    /**
     * Hides the choice of that column.
     */
    public void disable(Column column) {
        // The button is only hidden. If this column is the checked one, it stays checked and OK
        // still returns it.
        columnButtons.get(column).setVisibility(View.GONE);
    }

    @Override
    public void setListener() {
        setCancelListener(R.id.cancel);
        dialog.findViewById(R.id.ok).setOnClickListener(v -> {
            callback.onOkClick(getChecked(columnButtons), getChecked(orderButtons));
            dialog.dismiss();
        });
    }

    /**
     * The key of the first checked button, or null if none is checked. The constructor always
     * checks one button per map.
     */
    private static <T> T getChecked(Map<T, RadioButton> buttons) {
        for (Map.Entry<T, RadioButton> entry : buttons.entrySet()) {
            if (entry.getValue().isChecked()) {
                return entry.getKey();
            }
        }
        return null;
    }
}

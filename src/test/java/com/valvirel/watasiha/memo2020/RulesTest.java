package com.valvirel.watasiha.memo2020;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.database.myPreferences;
import com.valvirel.watasiha.memo2020.ui.dialog.OrderByPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules the core helpers carry: counter types, sort names and their stored order.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The type goes through the preference by name, as EditModel writes and loads it. */
    @Test
    public void characterCounterCountsByType() {
        // expected is indexed by Type ordinal, so adding or reordering types means updating this
        // array.
        String text = "a b\nc\u3000d\uD83D\uDE00";
        int[] expected = {8, 7, 6, 5};
        for (CharacterCounter.Type type : CharacterCounter.Type.values()) {
            // Goes through the preference by name, so renaming a constant drops a stored choice.
            myPreferences.getInstance().writeCharacterCounterType(context, type.name());
            CharacterCounter.getInstance().setType(myPreferences.getInstance().readCharacterCounterType(context));
            assertEquals(type, CharacterCounter.getInstance().getType());
            assertEquals(type.name(), expected[type.ordinal()], CharacterCounter.getInstance().getCount(text));
        }
        // An unknown name falls back to ALL.
        CharacterCounter.getInstance().setType("unknown");
        assertEquals(CharacterCounter.Type.ALL, CharacterCounter.getInstance().getType());
    }

    @Test
    public void orderByPickerNamesAndStoredOrder() {
        // Unset preferences give ordinal 0 for home and trash, which must be USER / ASC.
        assertEquals(OrderByPicker.Column.USER,
                OrderByPicker.Column.values()[myPreferences.getInstance().readSortByColumnHome(context)]);
        assertEquals(OrderByPicker.Order.ASC,
                OrderByPicker.Order.values()[myPreferences.getInstance().readSortOrderHome(context)]);

        // Every pair is valid in "order by" of the components query; positions give the USER order.
        myDatabase db = new myDatabase(context);
        // Inserted b then a; with USER DESC below, b comes first.
        db.insertComponent(Component.Type.MEMO, Component.ROOT_ID, "b");
        db.insertComponent(Component.Type.MEMO, Component.ROOT_ID, "a");
        for (OrderByPicker.Column column : OrderByPicker.Column.values()) {
            for (OrderByPicker.Order order : OrderByPicker.Order.values()) {
                // Each pair must give a query that runs and returns both rows.
                db.setHomeOrder(column, order);
                // (limit, offset), as HomeTrashController.loadFirstBlock passes them.
                assertEquals(column + " " + order, 2, db.selectForHome(Component.ROOT_ID, 30, 0).size());
            }
        }
        db.setHomeOrder(OrderByPicker.Column.USER, OrderByPicker.Order.DESC);
        assertEquals("b", db.selectForHome(Component.ROOT_ID, 30, 0).get(0).getName());
    }
}

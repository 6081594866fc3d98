package com.valvirel.watasiha.memo2020;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.database.myPreferences;
import com.valvirel.watasiha.memo2020.ui.dialog.OrderByPicker;
import com.valvirel.watasiha.memo2020.util.ZipCompressUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Rules the core helpers carry: counter types, sort names and their stored order, the text export
 * zip and the editor's case-insensitive search and replace.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The type goes through the preference by name, as EditModel writes and loads it. */
    @Test
    public void characterCounterCountsByType() {
        String text = "a b\nc\u3000d\uD83D\uDE00";
        int[] expected = {8, 7, 6, 5};
        for (CharacterCounter.Type type : CharacterCounter.Type.values()) {
            myPreferences.getInstance().writeCharacterCounterType(context, type.name());
            CharacterCounter.getInstance().setType(myPreferences.getInstance().readCharacterCounterType(context));
            assertEquals(type, CharacterCounter.getInstance().getType());
            assertEquals(type.name(), expected[type.ordinal()], CharacterCounter.getInstance().getCount(text));
        }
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
        db.insertComponent(Component.Type.MEMO, Component.ROOT_ID, "b");
        db.insertComponent(Component.Type.MEMO, Component.ROOT_ID, "a");
        for (OrderByPicker.Column column : OrderByPicker.Column.values()) {
            for (OrderByPicker.Order order : OrderByPicker.Order.values()) {
                db.setHomeOrder(column, order);
                // (limit, offset), as HomeTrashController.loadFirstBlock passes them.
                assertEquals(column + " " + order, 2, db.selectForHome(Component.ROOT_ID, 30, 0).size());
            }
        }
        db.setHomeOrder(OrderByPicker.Column.USER, OrderByPicker.Order.DESC);
        assertEquals("b", db.selectForHome(Component.ROOT_ID, 30, 0).get(0).getName());

        // The dialog: a disabled column is hidden, OK reports the checked pair.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OrderByPicker.Column[] column = new OrderByPicker.Column[1];
        OrderByPicker.Order[] order = new OrderByPicker.Order[1];
        OrderByPicker picker = new OrderByPicker(activity, OrderByPicker.Column.OPENED_TIME, OrderByPicker.Order.DESC,
                (c, o) -> { column[0] = c; order[0] = o; return false; });
        picker.disable(OrderByPicker.Column.USER);
        picker.show();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup columns = dialog.findViewById(R.id.order_by_column);
        assertEquals(View.GONE, columns.getChildAt(OrderByPicker.Column.USER.ordinal()).getVisibility());
        columns.getChildAt(OrderByPicker.Column.UPDATE_TIME.ordinal()).performClick();
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(OrderByPicker.Column.UPDATE_TIME, column[0]);
        assertEquals(OrderByPicker.Order.DESC, order[0]);
        assertTrue(!dialog.isShowing());
    }

    /** ExportTxt zips the files dir into files/temp.zip; names are read back in the same charset. */
    @Test
    public void zipRoundTripKeepsNamesAndLeavesItselfOut() throws Exception {
        File dir = context.getFilesDir();
        File folder = new File(dir, "folderMemo/フォルダ");
        assertTrue(folder.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(folder, "メモ.txt"))) {
            out.write("本文".getBytes(StandardCharsets.UTF_8));
        }
        String zipPath = dir.getAbsolutePath() + "/temp.zip";
        String[] expected = {"folderMemo/", "folderMemo/フォルダ/", "folderMemo/フォルダ/メモ.txt"};

        assertTrue(ZipCompressUtils.compressDirectoryUTF8(zipPath, dir.getAbsolutePath() + "/"));
        assertArrayEquals(expected, entries(zipPath, StandardCharsets.UTF_8));
        try (ZipFile zip = new ZipFile(zipPath, StandardCharsets.UTF_8)) {
            ZipEntry entry = zip.getEntry("folderMemo/フォルダ/メモ.txt");
            assertEquals("本文", new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
        }

        // The second run finds the first archive in the directory and must still leave it out.
        Charset sjis = Charset.forName("Shift_JIS");
        assertTrue(ZipCompressUtils.compressDirectoryShiftJis(zipPath, dir.getAbsolutePath() + "/"));
        assertArrayEquals(expected, entries(zipPath, sjis));
    }

    private static String[] entries(String path, Charset charset) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(path, charset)) {
            for (ZipEntry entry : Collections.list(zip.entries())) names.add(entry.getName());
        }
        Collections.sort(names);
        return names.toArray(new String[0]);
    }

    /** The editor's search button opens the case-insensitive mode first (ReplacementController.launch). */
    @Test
    public void caseInsensitiveReplaceInEditor() {
        myDatabase db = new myDatabase(context);
        db.insertMemo(Component.ROOT_ID, "fruit", "Apple (apple) APPLE pear");
        Intent intent = new Intent(context, EditActivity.class).putExtra("component_id", db.selectMaxComponentId());
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        activity.findViewById(R.id.search).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout container = activity.findViewById(R.id.replacementContainer);
        ViewGroup panel = (ViewGroup) container.getChildAt(0);
        ViewGroup words = (ViewGroup) panel.getChildAt(0);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) panel.getChildAt(1)).getChildAt(0)).getChildAt(0);
        ((EditText) words.getChildAt(0)).setText("(apple)");
        ((EditText) words.getChildAt(1)).setText("fig");
        EditText body = activity.getBodyView();
        body.setSelection(0);

        buttons.getChildAt(1).performClick(); // next
        assertEquals(6, body.getSelectionStart());
        assertEquals("1", ((TextView) words.getChildAt(3)).getText().toString());
        buttons.getChildAt(2).performClick(); // replace
        assertEquals("Apple fig APPLE pear", body.getText().toString());

        ((EditText) words.getChildAt(0)).setText("apple");
        buttons.getChildAt(1).performClick(); // next: highlights and counts both
        assertEquals("2", ((TextView) words.getChildAt(3)).getText().toString());
        buttons.getChildAt(4).performClick(); // replace all
        assertEquals("fig fig fig pear", body.getText().toString());
    }
}

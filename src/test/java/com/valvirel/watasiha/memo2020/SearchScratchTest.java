package com.valvirel.watasiha.memo2020;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchScratchTest {
    @Test
    public void parts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getMainModel().getDatabase().createTag("red");
        activity.findViewById(R.id.navigation_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.selectTags).performClick();
        Dialog tp = ShadowDialog.getLatestDialog();
        assertNotSame(d, tp);
        ((android.widget.EditText) tp.findViewById(R.id.editText)).setText("red");
        tp.findViewById(R.id.ok).performClick();
        assertEquals("red", ((TextView) d.findViewById(R.id.selectedTags)).getText().toString());
        d.findViewById(R.id.selectColor).performClick();
        Dialog cp = ShadowDialog.getLatestDialog();
        assertNotSame(d, cp);
        cp.dismiss();
        ((CheckBox) d.findViewById(R.id.applyTimeRange)).setChecked(true);
        d.findViewById(R.id.today).performClick();
        ((CheckBox) d.findViewById(R.id.trash)).setChecked(true);
        assertEquals(1, activity.getMainModel().getCurrentAddressId());
        d.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) d.findViewById(R.id.trash)).setChecked(false);
        assertEquals(0, activity.getMainModel().getCurrentAddressId());
        System.out.println("SCRATCH OK");
    }
}

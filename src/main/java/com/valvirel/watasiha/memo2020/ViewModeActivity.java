/*
 * Shows one memo, chosen by the memoId intent extra, with selectable title and body text sized by
 * a font size from ViewModeActivityCommon. Loading, link handling, search, button listeners and
 * app-lock handling are delegated to a ViewModeActivityCommon built from this activity and its
 * intent. onCreate wires the views to it before calling load, and onResume and onPause pass the
 * lock checks on to it.
 */
package com.valvirel.watasiha.memo2020;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.valvirel.watasiha.memo2020.util.mView;

public class ViewModeActivity extends AdActivity {
  private ViewModeActivityCommon viewModeActivityCommon;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    viewModeActivityCommon = new ViewModeActivityCommon(this,getIntent());
    mView.hideActionBar(this);

    TextView counterView = findViewById(R.id.counter);
    TextView titleView = findViewById(R.id.title);
    EditText bodyView = findViewById(R.id.body);
    titleView.setTextIsSelectable(true);
    bodyView.setTextIsSelectable(true);
    bodyView.setTextColor(Color.LTGRAY);
    float size = viewModeActivityCommon.getFontSize();
    titleView.setTextSize(size);
    bodyView.setTextSize(size);

    // The colors fall back to light gray text on black when the extras are absent.
    int textColor = getIntent().getIntExtra("textColor", Color.LTGRAY);
    int bgColor = getIntent().getIntExtra("bgColor", Color.BLACK);

    viewModeActivityCommon.setLink(bodyView);
    viewModeActivityCommon.setListener(this, titleView, bodyView, findViewById(R.id.close), findViewById(R.id.font_size));
    viewModeActivityCommon.initReplacementController(bodyView, findViewById(R.id.search_container), findViewById(R.id.search));

    // A missing memoId arrives as Integer.MIN_VALUE and is passed to load unchanged.
    int memoId = getIntent().getIntExtra("memoId",Integer.MIN_VALUE);
    viewModeActivityCommon.load(this, memoId, counterView, titleView, bodyView, textColor, bgColor,
            findViewById(R.id.delete), findViewById(R.id.edit), findViewById(R.id.share));
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_view_mode;
  }

  @Override
  protected void onResume() {
    super.onResume();
    viewModeActivityCommon.showAppUnlockDialogIfNeeded(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    viewModeActivityCommon.hideIfAppLockEnabled(this);
  }
}

/*
 * Edits the look of one placed widget and shows a live preview. onCreate loads the widget's memo
 * title, body, font sizes and colors into fields, then paints the title and body preview views
 * from them. Each control writes to the database first and updates the fields and preview only
 * when the write succeeds. A shared flag switches the body between the memo's colors and light
 * gray on black. On pause the activity redraws the widget, or all widgets when that flag changed,
 * and then finishes.
 */
package com.valvirel.watasiha.memo2020.widget;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvirel.watasiha.memo2020.AppLock;
import com.valvirel.watasiha.memo2020.MainModel;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.ui.dialog.FontSizePickerTitleAndBodyDialog;
import com.valvirel.watasiha.memo2020.ui.dialog.color.ColorPickerAdapter;
import com.valvirel.watasiha.memo2020.ui.dialog.color.ColorPickerDialog;

public class WidgetSettingActivity extends AppCompatActivity {

    /**
     * Both ids come from intent extras, with Integer.MIN_VALUE standing for a missing extra.
     */
    int widgetId;
    int componentId;
    MainModel mainModel;
    int fontSizeTitle;
    int fontSizeBody;
    int textColor;
    int bgColor;
    /**
     * A snapshot of the flag taken at start; onPause compares it with isBodyColorBlackWhite to
     * decide which widgets to redraw.
     */
    boolean initIsBodyColorBlackAndWhite;
    /**
     * When true, the body preview ignores textColor and bgColor and shows light gray text on
     * black.
     */
    boolean isBodyColorBlackWhite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_setting);
        setTitle(R.string.widget_settings);
        Intent intent = getIntent();
        componentId = intent.getIntExtra("component_id", Integer.MIN_VALUE);
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, Integer.MIN_VALUE);
        // Only componentId is checked; widgetId is used as read, even if its extra was absent.
        if (componentId == Integer.MIN_VALUE) {
            // Nothing else is set up on this path, so no listeners or preview values exist.
            finish();
        } else {
            final myDatabase database = new myDatabase(this);
            AppLock.getInstance().hideScreenshotOnRecentIfEnabled(this, database);
            // Values are looked up by widget id, while the color updates below write by
            // componentId.
            ContentValues values = database.getComponentValues(widgetId);
            fontSizeTitle = values.getAsInteger("font_size_title");
            fontSizeBody = values.getAsInteger("font_size_body");
            textColor = values.getAsInteger("text_color");
            bgColor = values.getAsInteger("bgcolor");
            // The flag is read without a widget id, so one stored value applies to every widget.
            isBodyColorBlackWhite = database.selectAreWidgetBodyColorBlackWhite();
            initIsBodyColorBlackAndWhite = isBodyColorBlackWhite;
            setSampleTitle(values.getAsString("name"));
            setSampleBody(values.getAsString("memo"));
            setSampleTitleFontSize();
            setSampleBodyFontSize();
            setTextColorToSample();
            setBgColorToSample();
            setBodyTextColorToSample();
            setBodyBgColorToSample();
            CheckBox checkBox = findViewById(R.id.are_body_color_black_white);
            // The listener is attached before setChecked. The box starts unchecked, so the initial
            // setChecked fires it only when the stored value is on, and writes it back.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    database.updateAreWidgetBodyColorBlackWhite(isChecked);
                    isBodyColorBlackWhite = isChecked;
                    setBodyTextColorToSample();
                    setBodyBgColorToSample();
                }
            });
            checkBox.setChecked(isBodyColorBlackWhite);
            findViewById(R.id.update_font_size).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new FontSizePickerTitleAndBodyDialog(
                            WidgetSettingActivity.this,
                            fontSizeTitle,
                            fontSizeBody,
                            textColor,
                            bgColor,
                            new FontSizePickerTitleAndBodyDialog.Callback() {
                                @Override
                                public void onOkClick(boolean isDefault, int titleSize, int bodySize) {
                                    // Defaults are saved even when the widget update below fails.
                                    if (isDefault) {
                                        database.updateDefaultFontSizeWidget(titleSize, bodySize);
                                    }
                                    // The fields and preview change only when the database reports
                                    // success, so the preview keeps showing the last stored sizes.
                                    if (database.updateWidgetFontSize(
                                            widgetId,
                                            titleSize,
                                            bodySize)) {
                                        // These fields also seed the next dialog, so reopening it
                                        // starts from the sizes just saved.
                                        fontSizeTitle = titleSize;
                                        fontSizeBody = bodySize;
                                        setSampleTitleFontSize();
                                        setSampleBodyFontSize();
                                    }
                                }
                            }).show();
                }

            });
            setColorPickerAndListener(findViewById(R.id.update_text_color), new ColorPickerAdapter.ColorListener() {
                @Override
                public void onColorClick(int color) {
                    // The color is stored on the component. The title preview follows it, and the
                    // body follows it too unless black-and-white mode is on.
                    if (database.updateComponentTextColor(componentId, color)) {
                        textColor = color;
                        setTextColorToSample();
                        setBodyTextColorToSample();
                    }
                }
            });
            setColorPickerAndListener(findViewById(R.id.update_bgcolor), new ColorPickerAdapter.ColorListener() {
                @Override
                public void onColorClick(int color) {
                    // The same pattern as the text color: store first, then update the field and
                    // repaint the title and body backgrounds.
                    if (database.updateComponentBgColor(componentId, color)) {
                        bgColor = color;
                        setBgColorToSample();
                        setBodyBgColorToSample();
                    }
                }
            });
            findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void setTextColorToSample() {
        TextView title = findViewById(R.id.title);
        title.setTextColor(textColor);
    }

    private void setBgColorToSample() {
        TextView title = findViewById(R.id.title);
        title.setBackgroundColor(bgColor);
    }

    /**
     * For example, with the flag on and textColor red, the body text becomes LTGRAY while the
     * title stays red.
     */
    private void setBodyTextColorToSample() {
        TextView body = findViewById(R.id.body);
        if (isBodyColorBlackWhite) {
            body.setTextColor(Color.LTGRAY);
        } else {
            body.setTextColor(textColor);
        }
    }

    private void setBodyBgColorToSample() {
        TextView body = findViewById(R.id.body);
        if (isBodyColorBlackWhite) {
            body.setBackgroundColor(Color.BLACK);
        } else {
            body.setBackgroundColor(bgColor);
        }
    }

    private void setSampleTitleFontSize() {
        TextView title = findViewById(R.id.title);
        title.setTextSize(fontSizeTitle);
    }

    private void setSampleBodyFontSize() {
        TextView body = findViewById(R.id.body);
        body.setTextSize(fontSizeBody);
    }

    private void setSampleTitle(String text) {
        TextView title = findViewById(R.id.title);
        title.setText(text);
    }

    private void setSampleBody(String text) {
        TextView body = findViewById(R.id.body);
        body.setText(text);
    }

    /**
     * Each click opens a new dialog with the current palette, and the given listener receives the
     * chosen color.
     */
    private void setColorPickerAndListener(View button, final ColorPickerAdapter.ColorListener colorListener) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ColorPickerDialog(WidgetSettingActivity.this, getMainModel(), getMainModel().selectPaletteColors(), colorListener).show();
            }
        });
    }

    /**
     * Created lazily on the first color pick and reused after that.
     */
    private MainModel getMainModel() {
        if (mainModel == null) {
            mainModel = new MainModel(this);
        }
        return mainModel;
    }

    @Override
    public void onPause() {
        super.onPause();
        // If the flag is unchanged, only this widget is redrawn. If it changed, the overload
        // without an id is called, because the flag is shared and can change every widget's body.
        if (initIsBodyColorBlackAndWhite == isBodyColorBlackWhite) {
            NewAppWidget.updateAppearance(this, widgetId);
        } else {
            NewAppWidget.updateAppearance(this);
        }
        // Finishing on pause means leaving the screen always closes it, after the redraw above.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}

package com.valvirel.watasiha.memo2020;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.valvirel.watasiha.memo2020.checkPermission.CheckPermission;

/**
 * Base of the app's main screens. It sets the content view from getLayoutResId() in onCreate, so
 * subclasses can call findViewById right after super.onCreate. No ad is shown.
 */
public abstract class AdActivity extends AppCompatActivity {

    /**
     * Called from onCreate, before the subclass's own onCreate code after super runs, so the
     * returned id must not depend on fields set there.
     */
    public abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
    }

    /**
     * Runtime permissions are requested through CheckPermission (PostNotifications on MainActivity's
     * start), which needs the result forwarded to it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The superclass call still hands the result to the activity's fragments.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CheckPermission.getInstance().onRequestPermissionsResult(this, requestCode, grantResults);
    }
}

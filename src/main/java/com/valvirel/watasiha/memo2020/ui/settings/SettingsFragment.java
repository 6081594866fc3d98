/*
 * Builds the settings screen by inflating its layout, setting each checkbox from the activity's
 * MainModel and writing each change back through that model. The password and default-colour
 * controls open dialogs, and their callbacks update the screen only after the dialog reports
 * success. The app-lock checkbox is the one that depends on order: if no password is set, it
 * unchecks itself, asks for a password, and saves the lock only from that dialog's callback. Every
 * model access goes through getMainModel, so the fragment must be attached to a MainActivity.
 */
package com.valvirel.watasiha.memo2020.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valvirel.watasiha.memo2020.AppLock;
import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.MainActivity;
import com.valvirel.watasiha.memo2020.MainModel;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.ui.dialog.UpdatePassword;
import com.valvirel.watasiha.memo2020.ui.dialog.color.ColorPickerTextBgDialog;

public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings, container, false);
        root.findViewById(R.id.updatePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs only when the dialog reports a password update, and it then
                // shows the host activity's success toast.
                new UpdatePassword(getContext(), getMainModel(), new UpdatePassword.Callback() {
                    @Override
                    public void onPasswordUpdate() {
                        ((MainActivity)getActivity()).showSuccessOrFailToast(true);
                    }
                }).execute();
            }
        });
        final CheckBox back_key_behavior = root.findViewById(R.id.back_key_behavior);
        // The stored value is applied before the listener is attached, so this first setChecked
        // does not trigger a write back to the model.
        back_key_behavior.setChecked(getMainModel().ascendByBackKey(getContext()));
        back_key_behavior.setOnCheckedChangeListener((buttonView, isChecked) -> getMainModel().updateAscendByBackKey(getContext(), isChecked));

        final CheckBox cb = root.findViewById(R.id.enableTabMode);
        cb.setChecked(getMainModel().selectTabMode(getContext()));
        cb.setOnCheckedChangeListener((buttonView, isChecked) -> getMainModel().updateTabMode(getContext(), isChecked));

        final CheckBox lock_cb = root.findViewById(R.id.lock_app);
        // The initial lock state comes from AppLock, which reads it using the model's database.
        lock_cb.setChecked(AppLock.getInstance().isLockEnabled(getActivity(),getMainModel().getDatabase()));
        lock_cb.setOnCheckedChangeListener((buttonView,isChecked) ->{
            if(isChecked) {
                if(getMainModel().isCurrentPasswordEmpty()){
                    // Calling setChecked here, with the listener already attached, runs this
                    // listener again with false, which takes the disable branch below. The box
                    // stays off unless the password dialog calls back.
                    lock_cb.setChecked(false);
                    // This lambda is the dialog's callback, so the box is re-checked and the lock
                    // saved only after a password has been set through it.
                    new UpdatePassword(getContext(), getMainModel(), () -> {
                        lock_cb.setChecked(isChecked);
                        getMainModel().updateLockAppEnabled(getContext(),isChecked);
                        // Runs after the setting is saved so the helper reads the new state from
                        // the preferences.
                        AppLock.getInstance().hideScreenshotOnRecentIfEnabled(getActivity(),getMainModel().getDatabase());
                    }).execute();
                }else{
                    // A password already exists, so the lock is saved at once, without a dialog.
                    getMainModel().updateLockAppEnabled(getContext(),isChecked);
                    AppLock.getInstance().hideScreenshotOnRecentIfEnabled(getActivity(),getMainModel().getDatabase());
                }
            }else{
                // Turning the lock off saves the setting and shows the app's screen in the recents
                // list again.
                getMainModel().updateLockAppEnabled(getContext(),isChecked);
                AppLock.getInstance().showScreenshotOnRecent(getActivity());
            }
        });

        setColorButtons(root);
        return root;
    }

    /**
     * The cast assumes the host activity is a MainActivity. If the fragment is detached,
     * getActivity returns null and the call fails.
     */
    MainModel getMainModel() {
        return ((MainActivity)getActivity()).getMainModel();
    }

    /**
     * Colours the folder and memo sample labels with the current default text and background
     * colours. Tapping either container opens a picker for that type.
     */
    private void setColorButtons(final View root){
        final TextView folderSampleColor = root.findViewById(R.id.folder_sample_color);
        final TextView memoSampleColor = root.findViewById(R.id.memo_sample_color);
        folderSampleColor.setBackgroundColor(getMainModel().selectDefaultColorBg(Component.Type.FOLDER));
        folderSampleColor.setTextColor(getMainModel().selectDefaultColorText(Component.Type.FOLDER));
        memoSampleColor.setBackgroundColor(getMainModel().selectDefaultColorBg(Component.Type.MEMO));
        memoSampleColor.setTextColor(getMainModel().selectDefaultColorText(Component.Type.MEMO));

        root.findViewById(R.id.folder_sample_color_container)
                .setOnClickListener(v -> setDefaultColorViewListener(Component.Type.FOLDER, folderSampleColor));

        root.findViewById(R.id.memo_sample_color_container)
                .setOnClickListener(v -> setDefaultColorViewListener(Component.Type.MEMO, memoSampleColor));

    }

    /**
     * The picker starts from the sample's text and that type's current defaults. The sample is
     * repainted only when updateDefaultColor returns true, so it keeps matching what was stored.
     */
    private void setDefaultColorViewListener(Component.Type type, TextView sampleColorView){
        new ColorPickerTextBgDialog(getContext(), sampleColorView.getText().toString(), getMainModel().selectDefaultColorText(type), getMainModel().selectDefaultColorBg(type), getMainModel(), (textColor, backgroundColor) -> {
            if(getMainModel().updateDefaultColor(type, textColor, backgroundColor)) {
                sampleColorView.setTextColor(textColor);
                sampleColorView.setBackgroundColor(backgroundColor);
            }
        }).show();
    }
}

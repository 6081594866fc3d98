/*
 * Changes the password through a chain of dialogs. When a current password is set, the user must
 * first pass PasswordAuthenticate. The new password is then typed in a masked field and typed
 * again in a second one. The model is updated only if both entries match and updatePassword
 * succeeds, and only then is the callback told. Either way, a short toast reports the result.
 */
package com.valvirel.watasiha.memo2020.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

import com.valvirel.watasiha.memo2020.MainModel;
import com.valvirel.watasiha.memo2020.R;

public class UpdatePassword {
	
	private Context context;
	private MainModel mainModel;
	private Callback callback;
	
	public UpdatePassword(Context context, MainModel mainModel, Callback callback) {
		this.context = context;
		this.mainModel = mainModel;
		this.callback = callback;
	}
	
	public void execute() {
		if (mainModel.isCurrentPasswordEmpty()) promptNewPassword();
		else authenticate();
	}
	
	private void authenticate() {
		new PasswordAuthenticate(context, mainModel, new PasswordAuthenticate.Callback() {
			@Override
			public void onPasswordCorrect() {
				promptNewPassword();
			}
		}).execute();
	}
	
	private void promptNewPassword() {
		final InputStringDialog dialog = new InputStringDialog(
				context,
				"",
				Color.BLACK,
				Color.LTGRAY,
				"",
				R.string.hint_new_password,
				new InputStringDialog.Callback() {
					@Override
					public boolean onOkClick(String newPassword) {
						showConfirmationDialog(newPassword);
						// The confirmation is already shown; returning true closes this first
						// dialog.
						return true;
					}
				});
		
		dialog.setInputTypePassword();
		dialog.show();
	}
	
	private void showConfirmationDialog(final String newPassword) {
		InputStringDialog dialog = new InputStringDialog(
				context,
				"",
				Color.BLACK,
				Color.LTGRAY,
				"",
				R.string.hint_password_confirmation,
				new InputStringDialog.Callback() {
					@Override
					public boolean onOkClick(String confirmation) {
						// The equality test runs first, so a mismatch never reaches the model.
						if (newPassword.equals(confirmation) && mainModel.updatePassword(confirmation)) {
							callback.onPasswordUpdate();
							Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, R.string.fail, Toast.LENGTH_SHORT).show();
						}
						// Returning true closes this dialog on failure too, so after a mismatch
						// the whole change must be started again from execute.
						return true;
					}
				});
		
		dialog.setInputTypePassword();
		dialog.show();
	}
	
	public interface Callback {
		void onPasswordUpdate();
	}
}

package com.valvirel.watasiha.memo2020.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.database.myDatabase;

/**
 * Asks for the password and calls back only when it is right. A wrong password is reported and the
 * prompt stays open for another try; cancel closes it without calling back.
 */
public class PasswordAuthenticate {

	private Context context;
	private Validator validator;
	private Callback callback;
	private String message = "";

	public PasswordAuthenticate(Context context, Validator validator, Callback callback) {
		this.context = context;
		this.validator = validator;
		this.callback = callback;
	}

	/**
	 * Checks against the password stored in the database.
	 */
	public PasswordAuthenticate(Context context, final myDatabase db, Callback callback) {
		// A null input never matches. The stored password is read again on every try.
		this(context, password -> password != null && password.equals(db.selectPassword()), callback);
	}

	/**
	 * Used by the next execute(), since the text is passed when the dialog is built.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Each call builds a new dialog with an empty, masked field.
	 */
	public void execute() {
		final InputStringDialog dialog = new InputStringDialog(
				context,
				message,
				Color.BLACK,
				Color.LTGRAY,
				"",
				R.string.hint_password,
				new InputStringDialog.Callback() {
					@Override
					public boolean onOkClick(String password) {
						if (validator.isCorrectPassword(password)) {
							callback.onPasswordCorrect();
							return true;
						}
						Toast.makeText(context, R.string.wrong_password, Toast.LENGTH_SHORT).show();
						return false;
					}
				});

		dialog.setInputTypePassword();
		dialog.show();
	}

	public interface Callback {
		void onPasswordCorrect();
	}

	public interface Validator {
		boolean isCorrectPassword(String password);
	}
}

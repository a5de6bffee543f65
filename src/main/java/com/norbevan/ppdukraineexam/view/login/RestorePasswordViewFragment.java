/*
 * Restore-password screen: checks that an email was entered, then asks the server to restore the
 * password for it. On success it stores the email under RESTORE_PASSWORD_EMAIl_KEY and switches to
 * the change-password-by-code screen. Every failure, including errors reported by the server,
 * shows the same connection message.
 */
package com.norbevan.ppdukraineexam.view.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.ViewStateController;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.BaseResponseWebData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RestorePasswordViewFragment extends BaseFragment {

	/**
	 * Communication key that carries the email to the next screen. It is used exactly as spelled,
	 * odd casing included.
	 */
	public static final String RESTORE_PASSWORD_EMAIl_KEY = "RESTORE_PASSWORD_EMAIl_KEY";

	private TextView checkEmailTextView;
	private TextView errorTextView;

	private EditText emailEditText;
	
	private View restorePasswordTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.restore_password_layout, null);
		
		checkEmailTextView = view.findViewById(R.id.checkEmailTextView);

		emailEditText = view.findViewById(R.id.emailEditText);
		restorePasswordTextView = view.findViewById(R.id.restorePasswordTextView);

		errorTextView = view.findViewById(R.id.errorTextView);

		return view;
	}

	@Override
	public void init() {
		super.init();
		addListeners();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		updateComponents();
	}

	@Override
	protected void updateBottomNavigationVisibility() {
		controller.setBottomNavigationVisibility(false);
	}

	/**
	 * Labels are set INVISIBLE so the layout keeps its space. This runs before each attempt to
	 * clear old errors.
	 */
	private void updateComponents() {
		errorTextView.setVisibility(View.INVISIBLE);
		checkEmailTextView.setVisibility(View.INVISIBLE);
	}

	private void addListeners() {
		restorePasswordTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				restorePassword();
			}
		});
	}

	private void restorePassword() {
		// Trimmed, so input that is only whitespace counts as empty.
		restorePassword(emailEditText.getText().toString().trim());
	}

	private void restorePassword(final String email) {
		updateComponents();

		if (email.equalsIgnoreCase("")) {
			checkEmailTextView.setVisibility(View.VISIBLE);
			return;
		}
		
		// The loader is hidden again in both callbacks.
		controller.setLoaderVisibility(true);

		WebManager.getInstance().restorePassword(email).enqueue(new Callback<BaseResponseWebData>() {

			@Override
			public void onResponse(Call<BaseResponseWebData> call, Response<BaseResponseWebData> response) {
				controller.setLoaderVisibility(false);
				
				BaseResponseWebData result = response.body();

				if (result == null) {
					showError(R.string.check_internet_connection);
				}
				else {
					String error = result.getError();
					
					if (error == null) {
						// The email is stored before the state switch so the next screen can read
						// it.
						controller.setCommunicationValue(RESTORE_PASSWORD_EMAIl_KEY, email);
						controller.setState(ViewStateController.ViewStateEnum.CHANGE_PASSWORD_USING_CODE);
					}
					else {
						// The server's error text is not shown; any error uses the connection
						// message.
						showError(R.string.check_internet_connection);
					}
				}
			}

			@Override
			public void onFailure(Call<BaseResponseWebData> call, Throwable throwable) {
				controller.setLoaderVisibility(false);
				showError(R.string.check_internet_connection);
			}
		});
	}

	private void showError(int errorResourceId) {
		errorTextView.setVisibility(View.VISIBLE);
		errorTextView.setText(errorResourceId);
	}
}

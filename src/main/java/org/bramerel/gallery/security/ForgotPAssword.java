/*
 * Screen where the user answers their stored security question to reach the password change
 * screen. onCreate inflates the layout and calls initViews, which applies the asset font, fills
 * the question field from preferences and wires both buttons. The submit handler compares the
 * typed answer with the stored one and either opens ChangePassword and closes this screen or shows
 * an error toast. Cancel only closes the screen.
 */
package org.bramerel.gallery.security;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.bramerel.gallery.R;
import org.bramerel.gallery.changepaswd.ChangePassword;
import org.bramerel.gallery.utils.CustomButton;
import org.bramerel.gallery.utils.GalleryPrefs;
import org.bramerel.gallery.utils.PrefKeys;

public class ForgotPAssword extends AppCompatActivity {

	protected EditText questionField, answerField;
	protected CustomButton submitButton;

	Button cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.forgotpassword);
		initViews();
	}

	/** Sets references of views and initializes them if necessary */
	private void initViews() {
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Light.otf");
		questionField = findViewById(R.id.edt_question);
		questionField.setTypeface(typeFace);
		// The question is read from the securityQuestion preference, which SecurityQuestion writes
		// when the user picks an entry.
		String savedQuestion = GalleryPrefs.loadString(getApplicationContext(), PrefKeys.securityQuestion);
		questionField.setText(savedQuestion);
		answerField = findViewById(R.id.edt_answer);
		answerField.setTypeface(typeFace);
		submitButton = findViewById(R.id.btn_submit);
		cancelButton = findViewById(R.id.btn_cancel);
		setSubmitListener();
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	private void setSubmitListener() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String answer = answerField.getText().toString();
				// The saved answer is loaded on each click, so it always reflects the latest
				// stored value.
				String savedAnswer = GalleryPrefs.loadString(getApplicationContext(), PrefKeys.securityAnswer);
				// The match ignores case, so "Blue" matches "blue"; a null saved answer never
				// matches, because equalsIgnoreCase returns false for null.
				if (answer.equalsIgnoreCase(savedAnswer)) {
					Intent changePasword = new Intent(getApplicationContext(), ChangePassword.class);
					changePasword.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(changePasword);
					// Finishing after starting ChangePassword means Back does not return to this
					// screen.
					finish();
					Toast.makeText(getApplicationContext(), "Successfully match", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), "Enter correct answer", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

}

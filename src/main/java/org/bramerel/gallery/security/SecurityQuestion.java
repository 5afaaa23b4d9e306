package org.bramerel.gallery.security;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.bramerel.gallery.R;
import org.bramerel.gallery.changepaswd.ChangePassword;
import org.bramerel.gallery.utils.GalleryPrefs;
import org.bramerel.gallery.utils.PrefKeys;

public class SecurityQuestion extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

	EditText answerInput;
	Button submitButton, cancelButton;
	TextView titleText;
	String selectedQuestion;
	Spinner spinner;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.securityquestion);
		initViews();
	}

	/** Sets references of views and initializes them if necessary */
	private void initViews() {
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Light.otf");
		spinner = findViewById(R.id.spinner1);
		spinner.setOnItemSelectedListener(this);
		titleText = findViewById(R.id.txt_security_title);
		answerInput = findViewById(R.id.edt_answer);
		answerInput.setTypeface(typeFace);
		answerInput.setHint("Enter Your Answer");
		submitButton = findViewById(R.id.btn_submit);
		cancelButton = findViewById(R.id.btn_cancel);
		populateQuestions();
		setButtonListeners();
	}

	/** Sets listeners on click buttons */
	private void setButtonListeners() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				submitAnswer();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/** Fetches security questions from the string array resource and sets them to the spinner view */
	public void populateQuestions() {
		String questions[] = getResources().getStringArray(R.array.array_question);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.sp_textview, questions);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(R.layout.dropdowntextview);
		spinner.setAdapter(adapter);
	}

	/** Stores the question selected by the user on the spinner; the hint entry clears it */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		selectedQuestion = (String) parent.getItemAtPosition(position);
		if (selectedQuestion.equalsIgnoreCase(getResources().getString(R.string.spinner_hint))) {
			GalleryPrefs.saveString(getApplicationContext(), PrefKeys.securityQuestion, null);
		} else {
			GalleryPrefs.saveString(getApplicationContext(), PrefKeys.securityQuestion, selectedQuestion);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {}

	/**
     * On user submit, checks that a question is selected and an answer is entered and shows
     *  an error toast otherwise, else saves the answer and opens the ChangePassword screen
     */
	public void submitAnswer() {
		String spinnerValue = GalleryPrefs.loadString(getApplicationContext(), PrefKeys.securityQuestion);
		if (spinnerValue == null) {
			Toast.makeText(getApplicationContext(), "Enter security answer", Toast.LENGTH_LONG).show();
		} else {
			if (answerInput.getText().length() > 0) {
				GalleryPrefs.saveString(getApplicationContext(), PrefKeys.securityAnswer, answerInput.getText().toString());
				Toast.makeText(getApplicationContext(), "Successfully set Security Question", Toast.LENGTH_LONG).show();
				GalleryPrefs.saveBoolean(getApplicationContext(), PrefKeys.isQuestionSet, true);
				Intent setUpPasswordIntent = new Intent(getApplicationContext(), ChangePassword.class);
				setUpPasswordIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(setUpPasswordIntent);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "Enter security answer", Toast.LENGTH_LONG).show();
			}
		}
	}

}

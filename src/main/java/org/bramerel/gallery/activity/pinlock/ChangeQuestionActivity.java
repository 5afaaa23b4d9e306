/*
 * Shows a screen where the user picks a security question from a spinner and types an answer;
 * pressing Done writes both to two preference stores and closes the screen. onCreate inflates the
 * layout, then sets up the toolbar, binds the views and attaches the Done listener, in that order.
 * An empty answer is refused with a toast. The toolbar's home button and the back key both end the
 * activity.
 */
package org.bramerel.gallery.activity.pinlock;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.bramerel.gallery.R;
import org.bramerel.gallery.utils.GalleryFactory;
import org.bramerel.gallery.utils.GalleryPrefs;
import org.bramerel.gallery.utils.MyPrefs;
import org.bramerel.gallery.utils.PrefKeys;

/**
 * Lets the user change the security question and its answer.
 */

public class ChangeQuestionActivity extends AppCompatActivity{

    /**
     * Kept as the Context for toasts and preference writes, so the inner listener class can use it
     * without qualifying this.
     */
    Activity activity=this;

    LinearLayout doneButton;
    ImageView backgroundImg;
    EditText answerEdit;

    MaterialSpinner questionSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_question);

        // These must follow setContentView, since each step looks up views in the inflated layout;
        // bindViews must also come before setListeners, which uses doneButton.
        initToolbar();
        bindViews();
        setListeners();

    }

    private void initToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);    // back arrow icon
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button

        TextView title=toolbar.findViewById(R.id.txtToolbarTitle);
        title.setText("Security Question");
    }

    private void bindViews(){
        doneButton=findViewById(R.id.btnDone);

        backgroundImg=findViewById(R.id.backgroundImg);

        answerEdit=findViewById(R.id.editText);

        questionSpinner=findViewById(R.id.spinner);
        // The spinner shows this list in order, so the selected index read on save maps back to
        // the same question only while getSecurityQuestions returns the same order on each call.
        questionSpinner.setItems(GalleryFactory.getSecurityQuestions());

    }

    private void setListeners(){
        doneButton.setOnClickListener(new DoneClickListener());
    }
    class DoneClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // Only an exactly empty string is rejected; an answer of just spaces passes and is
            // saved as typed.
            if(answerEdit.getText().toString().equals("")){
                Toast.makeText(activity,"Please write your answer",Toast.LENGTH_SHORT).show();
            }else{
                saveSecurityQuestion();
            }

        }
    }
    public void saveSecurityQuestion(){
        Toast.makeText(activity,"Security question changed successfully",Toast.LENGTH_SHORT).show();

        // The question text at the selected index is stored, not the index itself; the answer is
        // stored as typed under "securityAns", and both where Forgot Password reads them.
        String question=GalleryFactory.getSecurityQuestions().get(questionSpinner.getSelectedIndex());
        String answer=answerEdit.getText().toString();
        // The same question and answer are written twice, under different keys in two separate
        // preference stores.
        MyPrefs.setPref(activity,"securityQue",question);
        MyPrefs.setPref(activity,"securityAns",answer);
        GalleryPrefs.saveString(activity,PrefKeys.securityQuestion,question);
        GalleryPrefs.saveString(activity,PrefKeys.securityAnswer,answer);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow arrives here as android.R.id.home and is handled the same way
            // as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}

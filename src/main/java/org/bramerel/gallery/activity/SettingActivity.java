/*
 * Settings screen that shows the stored slide delay, grid column count and vibrate state, and lets
 * the user change each one. Every edit writes the new value to MyPrefs under the key it was read
 * from, then updates the matching summary text right away, so the screen matches storage without a
 * reload. The keys "slideTimeDelay", "gridColumn" and "vibrate" are the ones the splash screens
 * seed with defaults, and the slideshow screens read "slideTimeDelay" as their step delay. The PIN
 * and security-question buttons only start their own screens.
 */
package org.bramerel.gallery.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.bramerel.gallery.R;
import org.bramerel.gallery.activity.pinlock.ChangePassActivity;
import org.bramerel.gallery.activity.pinlock.ChangeQuestionActivity;
import org.bramerel.gallery.utils.DialogUtils;
import org.bramerel.gallery.utils.MyPrefs;

public class SettingActivity extends AppCompatActivity {

    /**
     * Holds this activity, set in the constructor, so the anonymous listeners and the inner
     * listener class can pass it as the Context for MyPrefs and Intents.
     */
    private Activity activity;
    private TextView slideDelayText, gridColumnText;
    private Switch vibrateSwitch;

    public SettingActivity() {
        this.activity = this;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initToolbar();

        slideDelayText = findViewById(R.id.txtSecond);
        gridColumnText = findViewById(R.id.txtGridColumn);
        vibrateSwitch = findViewById(R.id.switchVibrate);

        // The stored string is shown as it is, with a unit appended, so a stored "2" reads "2 s"
        // and a grid value of "3" reads "3 column".
        slideDelayText.setText(MyPrefs.getPref(activity,"slideTimeDelay")+" s");
        gridColumnText.setText(MyPrefs.getPref(activity,"gridColumn")+" column");
        // Any stored value other than "1" leaves the switch off; the toggle listener below writes
        // only "1" or "0".
        if (MyPrefs.getPref(activity,"vibrate").equals("1")) {
            vibrateSwitch.setChecked(true);
        } else {
            vibrateSwitch.setChecked(false);
        }
        // The listener is attached only after the initial setChecked call, so loading the stored
        // state does not fire a write back to MyPrefs.
        vibrateSwitch.setOnCheckedChangeListener(new VibrateToggleListener());
    }

    /**
     * Makes the toolbar the action bar with a custom up arrow; a press on that arrow arrives in
     * onOptionsItemSelected as android.R.id.home.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView textView = toolbar.findViewById(R.id.txtToolbarTitle);
        textView.setText("Setting");
    }

    public void btnChangePin(View view) {
        startActivity(new Intent(activity,ChangePassActivity.class));
    }

    public void btnChangeQuestion(View view) {
        startActivity(new Intent(activity,ChangeQuestionActivity.class));
    }

    /**
     * Edits the slide delay in seconds. A value is stored only when it is non-empty and is a whole
     * number from 1 to 9 inclusive. Otherwise the dialog stays open with an error on the field.
     */
    public void btnChangeSlideDelay(View view) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_slide_time);
        dialog.show();

        final EditText text = dialog.findViewById(R.id.txtInterval);
        // The field starts with the current stored delay, and the next line puts the cursor after
        // its last character.
        text.setText(MyPrefs.getPref(activity,"slideTimeDelay"));
        text.setSelection(text.getText().length());

        dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                DialogUtils.dismissDialog(dialog);
            }
        });

        dialog.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The empty case is checked first, and only digits reach the parse below, as
                // the slideshows read the value as a whole number.
                if (text.getText().toString().isEmpty()) {
                    text.setError("Required");
                    text.requestFocus();
                } else if (!text.getText().toString().matches("\\d+") || Float.parseFloat(text.getText().toString()) < 1 || Float.parseFloat(text.getText().toString()) > 9) {
                    text.setError("1 - 9 seconds");
                    text.requestFocus();
                } else {
                    // The text is stored exactly as typed, so "07" passes as 7 and is kept as
                    // "07"; a whole-number parse of it still gives 7.
                    MyPrefs.setPref(activity,"slideTimeDelay",text.getText().toString());
                    slideDelayText.setText(text.getText().toString()+" s");
                    DialogUtils.dismissDialog(dialog);
                }
            }
        });
    }

    /**
     * Grid picker with four fixed choices; each row writes its own value from "2" to "5" and
     * closes the dialog, so no input checking is needed, and the close button dismisses without
     * storing anything.
     */
    public void btnChangeGridColumn(View view) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_grid_column);
        dialog.show();

        dialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
               DialogUtils.dismissDialog(dialog);
            }
        });

        dialog.findViewById(R.id.ll2Column).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                MyPrefs.setPref(activity,"gridColumn","2");
                gridColumnText.setText("2 column");
                DialogUtils.dismissDialog(dialog);
            }
        });

        dialog.findViewById(R.id.ll3Column).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                MyPrefs.setPref(activity,"gridColumn","3");
                gridColumnText.setText("3 column");
                DialogUtils.dismissDialog(dialog);
            }
        });

        dialog.findViewById(R.id.ll4Column).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                MyPrefs.setPref(activity,"gridColumn","4");
                gridColumnText.setText("4 column");
                DialogUtils.dismissDialog(dialog);
            }
        });

        dialog.findViewById(R.id.ll5Column).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                MyPrefs.setPref(activity,"gridColumn","5");
                gridColumnText.setText("5 column");
                DialogUtils.dismissDialog(dialog);
            }
        });
    }

    public void btnRateUs(View view) {
    }

    public void btnShare(View view) {
    }

    public void btnUpdate(View view) {
    }

    public void btnMore(View view) {
    }

    /**
     * The toolbar up arrow takes the same path as the system back key; the default handling still
     * runs for every item afterwards.
     */
    @Override public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * A non-static inner class so it can reach the activity field; it maps the switch state to the
     * "1" or "0" string that onCreate compares against.
     */
    class VibrateToggleListener implements CompoundButton.OnCheckedChangeListener {
        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                MyPrefs.setPref(activity,"vibrate","1");
            } else {
                MyPrefs.setPref(activity,"vibrate","0");
            }
        }
    }
}

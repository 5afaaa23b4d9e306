package org.bramerel.gallery.activity.pinlock;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import org.bramerel.gallery.R;
import org.bramerel.gallery.pinlock.PinAuthListener;
import org.bramerel.gallery.pinlock.PinSetupListener;
import org.bramerel.gallery.pinlock.PinView;
import org.bramerel.gallery.utils.MyPrefs;

/**
 * Sets a new PIN, stored as "pinLock". When one is stored it must be entered first.
 */
public class ChangePassActivity extends AppCompatActivity {

    Activity activity = this;

    PinView pinView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);

        initToolbar();
        pinView = findViewById(R.id.pinView);

        // MyPrefs returns "0" when nothing is stored.
        if (MyPrefs.getPref(activity, "pinLock").equals("0")) {
            startSetup();
        } else {
            pinView.setModeAuthenticate(new OldPinListener());
            pinView.setMessage("Enter old PIN");
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView title = toolbar.findViewById(R.id.txtToolbarTitle);
        title.setText("Change PIN");
    }

    private void startSetup() {
        pinView.setModeSetup(new NewPinListener());
        pinView.setMessage("Enter new PIN");
    }

    class OldPinListener implements PinAuthListener {
        @Override
        public void onAuthSuccess() {
            startSetup();
        }

        @Override
        public void onAuthFailure() {
            pinView.setMessage("Wrong PIN, try again");
        }
    }

    class NewPinListener implements PinSetupListener {
        @Override
        public void onPinInput(String attempt) {
        }

        @Override
        public void onPinSet(String pin) {
            MyPrefs.setPref(activity, "pinLock", pin);
            Toast.makeText(activity, "PIN changed successfully", Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onReset() {
            pinView.setMessage("Enter new PIN");
        }

        @Override
        public void onError(String mismatch) {
            pinView.setMessage(mismatch);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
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

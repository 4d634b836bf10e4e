package com.dormelin.photoapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.dormelin.photoapp.R;
import com.dormelin.photoapp.wizard.SelectedPhotoModel;

/**
 * Launcher: the entry menu, from which a new album is started.
 */
public class EntryMenuActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_menu);

        findViewById(R.id.entry_menu_new_album_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a new album starts with no photos selected
                SelectedPhotoModel.getInstance().destroyInstance();
                startActivity(new Intent(EntryMenuActivity.this, WizardActivity.class));
            }
        });
    }
}

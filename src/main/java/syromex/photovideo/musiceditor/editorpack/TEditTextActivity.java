/*
 * Lets the user change a sticker's words on one screen. onCreate fills the field from the incoming
 * extra, and the done menu item packs the edited words into a result intent and finishes. Leaving
 * by the toolbar arrow or back sets no result, so the caller gets RESULT_CANCELED with no data.
 */
package syromex.photovideo.musiceditor.editorpack;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import syromex.photovideo.musiceditor.R;

/**
 * Edits a sticker's words: "stringtext" comes in, done returns the words as "rectstring".
 */
public class TEditTextActivity extends AppCompatActivity {
    EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_edit_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.edit_text);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back without calling setResult, so the starting screen sees RESULT_CANCELED
                // and keeps the old words.
                onBackPressed();
            }
        });
        editText = (EditText) findViewById(R.id.edtText);
        // A missing extra gives null, which TextView shows as an empty field.
        editText.setText(getIntent().getStringExtra("stringtext"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.process_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            Intent intent = new Intent();
            // Only action_done sets a result. After finish the call still falls through to the
            // superclass, whose return value is what the menu receives.
            intent.putExtra("rectstring", editText.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

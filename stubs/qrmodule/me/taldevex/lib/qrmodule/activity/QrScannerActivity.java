// Stand-in for the QR module me.taldevex.lib.qrmodule (not served by any registry): there is no
// camera here, so the person types the QR code's text into the viewfinder; OK (or the keyboard's
// Done) hands it back as the result extra "result", the way the scanner returns what it read.
package me.taldevex.lib.qrmodule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import me.taldevex.lib.qrmodule.R;

public class QrScannerActivity extends AppCompatActivity {

    private EditText viewfinder;
    private ImageButton flashButton;
    private boolean flashOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scanner);
        viewfinder = findViewById(R.id.viewfinder_view);
        flashButton = findViewById(R.id.flash_btn);
        findViewById(R.id.back_btn).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        flashButton.setOnClickListener(v -> toggleFlash());
        viewfinder.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onScanned(v);
                return true;
            }
            return false;
        });
    }

    /** OK: the text in the viewfinder is what was read; nothing read yet keeps the screen open. */
    public void onScanned(View view) {
        String text = viewfinder.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("result", text));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.capture_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.capture_flash) {
            toggleFlash();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** There is no lamp to light: the switch only shows its state. */
    private void toggleFlash() {
        flashOn = !flashOn;
        flashButton.setImageResource(flashOn ? R.drawable.ic_flash_on_white_36dp : R.drawable.ic_flash_off_white_36dp);
    }
}

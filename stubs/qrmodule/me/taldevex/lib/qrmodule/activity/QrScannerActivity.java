// Stand-in for the QR module me.taldevex.lib.qrmodule (not served by any registry): there is no
// camera here, so the person types the QR code's text into the viewfinder; OK (or the keyboard's
// Done) hands it back as the result extra "result", the way the scanner returns what it read.
package me.taldevex.lib.qrmodule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import me.taldevex.lib.qrmodule.R;

public class QrScannerActivity extends AppCompatActivity {

    private EditText viewfinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scanner);
        viewfinder = findViewById(R.id.viewfinder_view);
        findViewById(R.id.back_btn).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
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
}

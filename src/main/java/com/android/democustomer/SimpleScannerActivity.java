/*
 * Shows a full-screen camera scanner and returns the first decoded text with RESULT_OK as the
 * WEBAPP_URL extra, then finishes. The camera runs only between onResume and onPause.
 */
package com.android.democustomer;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/** Scans a QR code and hands its text back to MainActivity as WEBAPP_URL. */
public class SimpleScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the camera here releases it while another screen is in front.
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        Intent intent = new Intent();
        // The text is passed on unchecked. If the user presses back instead, the activity finishes
        // with no result, which the caller sees as cancelled.
        intent.putExtra("WEBAPP_URL", rawResult.getText());
        setResult(RESULT_OK, intent);
        finish();
    }
}

package id.co.dravavel.myindomobilnissan.view;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import id.co.dravavel.myindomobilnissan.R;

/**
 * Shows the page a banner links to (extra Link), titled with the extra VehicleDesc.
 */
public class VehicleLineUpActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_line_up);

        webView = (WebView) findViewById(R.id.webview);
        // Keeps the page's own links inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            setTitle(extras.getString("VehicleDesc"));
            webView.loadUrl(extras.getString("Link"));
        }
    }
}

/*
 * An empty screen that only inflates the notification detail layout, with no data loaded.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import id.co.dravavel.myindomobilnissan.R;

public class NotificationDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);

    }
}

package id.co.dravavel.myindomobilnissan.view;

import androidx.appcompat.app.AppCompatActivity;

public class VehicleLineUpListActivity extends AppCompatActivity {
}

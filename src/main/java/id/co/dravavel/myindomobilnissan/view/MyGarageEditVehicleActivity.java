package id.co.dravavel.myindomobilnissan.view;

import androidx.appcompat.app.AppCompatActivity;

public class MyGarageEditVehicleActivity extends AppCompatActivity {
}

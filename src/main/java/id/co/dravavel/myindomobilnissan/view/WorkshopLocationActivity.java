package id.co.dravavel.myindomobilnissan.view;

public class WorkshopLocationActivity extends BodyRepairLocationActivity {
}

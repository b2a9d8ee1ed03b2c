package id.co.dravavel.myindomobilnissan.view;

public class DealerLocationActivity extends BodyRepairLocationActivity {
}

package id.co.dravavel.myindomobilnissan.view;

/** The service map: BodyRepairLocationActivity's map, searching with the workshop list. */
public class WorkshopLocationActivity extends BodyRepairLocationActivity {
    @Override
    protected Class<?> listScreen() {
        return WorkshopListActivity.class;
    }
}

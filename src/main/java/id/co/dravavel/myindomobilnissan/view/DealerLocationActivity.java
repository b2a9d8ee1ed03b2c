package id.co.dravavel.myindomobilnissan.view;

/** The dealer map: BodyRepairLocationActivity's map, with the dealer list and dealer detail screens. */
public class DealerLocationActivity extends BodyRepairLocationActivity {
    @Override
    protected Class<?> detailScreen() {
        return DealerDetailActivity.class;
    }

    @Override
    protected Class<?> listScreen() {
        return DealerListActivity.class;
    }
}

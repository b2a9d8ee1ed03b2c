package id.co.dravavel.myindomobilnissan.view;

import id.co.dravavel.myindomobilnissan.network.ApiUrls;

/** The service map: BodyRepairLocationActivity's map of every dealer, searching with the workshop list. */
public class WorkshopLocationActivity extends BodyRepairLocationActivity {
    @Override
    protected String dealerListUrl() {
        return ApiUrls.DEALER_LIST_URL;
    }

    @Override
    protected Class<?> listScreen() {
        return WorkshopListActivity.class;
    }
}

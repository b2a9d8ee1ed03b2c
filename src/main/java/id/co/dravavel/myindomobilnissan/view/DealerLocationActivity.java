package id.co.dravavel.myindomobilnissan.view;

import id.co.dravavel.myindomobilnissan.network.ApiUrls;

/** The dealer map: BodyRepairLocationActivity's map of every dealer, with the dealer list and dealer detail screens. */
public class DealerLocationActivity extends BodyRepairLocationActivity {
    @Override
    protected Class<?> detailScreen() {
        return DealerDetailActivity.class;
    }

    @Override
    protected String dealerListUrl() {
        return ApiUrls.DEALER_LIST_URL;
    }

    @Override
    protected Class<?> listScreen() {
        return DealerListActivity.class;
    }
}

/*
 * Supplies the pages of a tabbed pager. The caller fixes how many pages there are. Each position
 * gets its fragment and its tab title by the same rule: position 0 against every other position.
 */
package id.co.dravavel.myindomobilnissan.helper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import id.co.dravavel.myindomobilnissan.view.CampaignFragment;
import id.co.dravavel.myindomobilnissan.view.NotificationFragment;

/**
 * The notifications page's two tabs: page 0 "Inbox" (campaigns), page 1 "Activity".
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private final int tabCount;

    public MainPagerAdapter(FragmentManager fragmentManager, int tabCount) {
        // With this behaviour only the page on screen is resumed, and any neighbouring page the
        // pager keeps stays at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new CampaignFragment() : new NotificationFragment();
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "Inbox" : "Activity";
    }
}

/*
 * Shows a points history split into two tabs. onCreate sets up the pager first: setupViewPager
 * copies three values from the launching intent into one Bundle, gives it to both history
 * fragments and registers them with titles in a FragmentTabAdapter. The tab strip is then linked
 * to the pager and takes its labels from the adapter. Up and back both reopen MainActivity on the
 * points page.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import id.co.dravavel.myindomobilnissan.R;

import java.util.ArrayList;
import java.util.List;

public class PointHistoryActivity extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewPager;

    public String mobilePhone;
    public String email;
    public String product;

    @Override
    public boolean onSupportNavigateUp() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fragment","PointsFragment");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // There is no finish call here, so this screen closes only through
        // FLAG_ACTIVITY_CLEAR_TOP, which needs a MainActivity below it in the task.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling. The flag closes this screen with the MainActivity below it,
        // which opens again on the points page.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fragment","PointsFragment");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_history);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.viewPagerPointsRiwayat);
        // Must run before setupWithViewPager below, which builds the tabs from the adapter's page
        // titles.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabsPointsRiwayat);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {

        mobilePhone = getIntent().getStringExtra("VarMobilePhone");
        email = getIntent().getStringExtra("VarEmail");
        product = getIntent().getStringExtra("VarProduct");

        // One Bundle instance serves as the arguments of both fragments; an absent extra is stored
        // as null.
        Bundle args = new Bundle();
        args.putString("VarMobilePhone", mobilePhone);
        args.putString("VarEmail", email);
        args.putString("VarProduct", product);

        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager());

        // The adapter was just created, so this clear has nothing to remove.
        adapter.clear();

        Fragment points = new PointsHistoryFragment();
        Fragment redeemPoints = new RedeemPointsHistoryFragment();

        points.setArguments(args);
        redeemPoints.setArguments(args);

        // Insertion order sets page order: position 0 is Transactions and position 1 is Redeem.
        adapter.addFragment(points, "Transactions");
        adapter.addFragment(redeemPoints, "Redeem");

        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps two parallel lists, where index i in each belongs to the same page; addFragment and
     * clear change both together so their lengths stay equal.
     */
    class FragmentTabAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public FragmentTabAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside 0 to getCount() - 1 throws IndexOutOfBoundsException.
            return titles.get(position);
        }

        @Override
        public Fragment getItem(final int position) {
            // Returns the instance added earlier rather than creating a new one.
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        public void clear() {
            fragments.clear();
            titles.clear();
        }
    }
}

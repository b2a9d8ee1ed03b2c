package id.co.dravavel.myindomobilnissan.view;

import androidx.fragment.app.Fragment;

public class RedeemPointsHistoryFragment extends Fragment {
}

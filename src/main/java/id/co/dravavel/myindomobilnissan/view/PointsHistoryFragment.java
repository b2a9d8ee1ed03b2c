package id.co.dravavel.myindomobilnissan.view;

import androidx.fragment.app.Fragment;

public class PointsHistoryFragment extends Fragment {
}

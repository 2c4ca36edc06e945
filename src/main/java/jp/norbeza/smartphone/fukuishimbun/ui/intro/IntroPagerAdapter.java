package jp.norbeza.smartphone.fukuishimbun.ui.intro;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.g_2;
import androidx.fragment.app.k_2;

public class IntroPagerAdapter extends k_2 {

    public IntroPagerAdapter(g_2 fm) {
        super(fm);
    }

    @Override
    public Fragment v(int page) {
        // -1 is below zero, so onViewCreated leaves the layout background unchanged.
        return IntroPageFragment.newInstance(-1, page);
    }

    @Override
    public int e() {
        return 1;
    }
}

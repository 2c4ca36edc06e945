/*
 * Feeds the intro pager exactly one page, an IntroPageFragment built with background color -1 so
 * the layout's own background is kept.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.intro;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class IntroPagerAdapter extends FragmentPagerAdapter {

    public IntroPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int page) {
        return IntroPageFragment.newInstance(-1, page);
    }

    @Override
    public int getCount() {
        return 1;
    }
}

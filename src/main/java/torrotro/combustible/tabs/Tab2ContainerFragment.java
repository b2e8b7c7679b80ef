package torrotro.combustible.tabs;

import androidx.fragment.app.Fragment;

import torrotro.combustible.fragments.FragmentPromotions;

/** Container of tab 2 of ActivityMain: news and reports. */
public class Tab2ContainerFragment extends BaseContainerFragment {

    @Override
    protected Fragment createRoot() {
        return new FragmentPromotions();
    }
}

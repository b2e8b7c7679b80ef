package torrotro.combustible.tabs;

import androidx.fragment.app.Fragment;

import torrotro.combustible.fragments.FragmentCardHolder;

/** Container of tab 1 of ActivityMain: the cards. */
public class Tab1ContainerFragment extends BaseContainerFragment {

    @Override
    protected Fragment createRoot() {
        return new FragmentCardHolder();
    }
}

package torrotro.combustible.tabs;

import androidx.fragment.app.Fragment;

import torrotro.combustible.fragments.FragmentUnits;

/** Container of tab 4 of ActivityMain: the tracking map and the unit screens it opens. */
public class Tab4ContainerFragment extends BaseContainerFragment {

    @Override
    protected Fragment createRoot() {
        return new FragmentUnits();
    }
}

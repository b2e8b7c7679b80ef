package torrotro.combustible.tabs;

import androidx.fragment.app.Fragment;

import torrotro.combustible.fragments.FragmentSettings;

/** Container of tab 5 of ActivityMain: the settings. */
public class Tab5ContainerFragment extends BaseContainerFragment {

    @Override
    protected Fragment createRoot() {
        return new FragmentSettings();
    }
}

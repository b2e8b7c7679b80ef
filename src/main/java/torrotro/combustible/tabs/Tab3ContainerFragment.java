package torrotro.combustible.tabs;

import androidx.fragment.app.Fragment;

import torrotro.combustible.fragments.FragmentPayment;

/** Container of tab 3 of ActivityMain: QR payment. */
public class Tab3ContainerFragment extends BaseContainerFragment {

    @Override
    protected Fragment createRoot() {
        return new FragmentPayment();
    }
}

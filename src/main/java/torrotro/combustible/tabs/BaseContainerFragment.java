package torrotro.combustible.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import torrotro.combustible.R;

/**
 * Content of one tab of ActivityMain: the tab's screens stack up in this fragment's own child
 * fragment manager, so every tab keeps its back stack while the user switches tabs.
 */
public abstract class BaseContainerFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.container_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(R.id.container_framelayout) == null)
            replaceFragment(createRoot(), false);
    }

    /** The tab's first screen. */
    protected abstract Fragment createRoot();

    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentManager fm = getChildFragmentManager();
        if (addToBackStack) {
            fm.beginTransaction().replace(R.id.container_framelayout, fragment).addToBackStack(null).commit();
        } else {
            fm.beginTransaction().replace(R.id.container_framelayout, fragment).commit();
        }
        fm.executePendingTransactions();
    }

    /** Goes back one screen in this tab; false when the tab is already at its first screen. */
    public boolean popFragment() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
            return true;
        }
        return false;
    }
}

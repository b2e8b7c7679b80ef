package torrotro.combustible.tabs;

/** Container of tab 1 of ActivityMain. */
public class Tab1ContainerFragment extends BaseContainerFragment {
}

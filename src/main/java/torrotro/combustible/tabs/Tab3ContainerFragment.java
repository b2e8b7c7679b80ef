package torrotro.combustible.tabs;

/** Container of tab 3 of ActivityMain. */
public class Tab3ContainerFragment extends BaseContainerFragment {
}

package torrotro.combustible.tabs;

/** Container of tab 4 of ActivityMain. */
public class Tab4ContainerFragment extends BaseContainerFragment {
}

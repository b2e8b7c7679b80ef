package torrotro.combustible.tabs;

/** Container of tab 5 of ActivityMain. */
public class Tab5ContainerFragment extends BaseContainerFragment {
}

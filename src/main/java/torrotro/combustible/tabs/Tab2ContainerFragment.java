package torrotro.combustible.tabs;

/** Container of tab 2 of ActivityMain. */
public class Tab2ContainerFragment extends BaseContainerFragment {
}

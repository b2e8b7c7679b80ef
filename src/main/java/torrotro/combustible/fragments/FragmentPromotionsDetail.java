package torrotro.combustible.fragments;

/**
 * The premium promotion's detail as a screen of its own (what MyFragmentPromotions.newInstance
 * builds from the same eleven arguments): FragmentPromotionsDetail2 added to a container shows in
 * place instead of as a dialog.
 */
public class FragmentPromotionsDetail extends FragmentPromotionsDetail2 {
}

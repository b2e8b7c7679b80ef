/*
 * Shows the shared category and service lists as an expandable check list in which every row is a
 * CheckBox. A click writes "YES" or "NO" into the service map itself, so the same map seen through
 * childItems and searchChildItems changes in both. The click then goes through setChecked, which
 * also updates the application's selected ids, and then through changed, which passes the group
 * position to the first added CheckListener fragment or else redraws the list. Because the
 * constructor replaces the three static lists, the last adapter built decides what every instance
 * reads.
 */
package torrotro.combustible.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import torrotro.combustible.R;

/**
 * Check list of the service categories (groups) and their services (children) of the create-unit
 * form. The lists are static: the form reads the checked services from childItems. Keys: group
 * {category_id, category_name, is_checked}, child {sub_id, sub_category_name, category_id,
 * is_checked}, checks "YES"/"NO". In search mode the groups are searchChildItems, whose services
 * are the same maps as in childItems. A check change is kept in GlobalVars' selected ids (which
 * FragmentUnitCreateSabisu lays over the services it rebuilds) and reported to the open
 * CheckListener.
 */
public class MyCategoriesExpandableListAdapter extends BaseExpandableListAdapter {

    public static ArrayList<HashMap<String, String>> parentItems = new ArrayList<>();
    public static ArrayList<ArrayList<HashMap<String, String>>> childItems = new ArrayList<>();
    public static ArrayList<ArrayList<HashMap<String, String>>> searchChildItems = new ArrayList<>();

    private final boolean searchMode;
    private final Activity activity;
    private final LayoutInflater inflater;

    public MyCategoriesExpandableListAdapter(boolean searchMode, Context context, ArrayList<HashMap<String, String>> parentItems,
                                            ArrayList<ArrayList<HashMap<String, String>>> childItems,
                                            ArrayList<ArrayList<HashMap<String, String>>> searchChildItems, Activity activity) {
        this.searchMode = searchMode;
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        // The lists are assigned to the statics rather than to fields so that the form can read
        // the checked services from childItems without holding the adapter. An adapter built later
        // replaces these lists for this one too.
        MyCategoriesExpandableListAdapter.parentItems = parentItems;
        MyCategoriesExpandableListAdapter.childItems = childItems;
        MyCategoriesExpandableListAdapter.searchChildItems = searchChildItems;
    }

    /**
     * Out of search mode, group i is the service list of parentItems' category i, matched by
     * index. In search mode that index match does not hold, which is why getGroup searches by
     * identity.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> groups() {
        return searchMode ? searchChildItems : childItems;
    }

    @Override
    public int getGroupCount() {
        return groups().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups().get(groupPosition).size();
    }

    /** The category of the group; in search mode the one whose services hold the group's first. */
    @Override
    public HashMap<String, String> getGroup(int groupPosition) {
        if (!searchMode) {
            return parentItems.get(groupPosition);
        }
        // The == comparison finds the category because search groups hold the very map objects
        // that childItems holds. Each search group must hold at least one service, since get(0) is
        // read. If that first service sits in no category, an empty map comes back and the group's
        // title is null.
        HashMap<String, String> first = groups().get(groupPosition).get(0);
        for (int i = 0; i < childItems.size(); i++) {
            for (HashMap<String, String> child : childItems.get(i)) {
                if (child == first) {
                    return parentItems.get(i);
                }
            }
        }
        return new HashMap<>();
    }

    @Override
    public HashMap<String, String> getChild(int groupPosition, int childPosition) {
        return groups().get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /** A group is checked when all its services are. */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CheckBox check = (CheckBox) (convertView != null ? convertView : inflater.inflate(R.layout.list_category_group, parent, false));
        // all starts true and is combined with & for each service, so a group with no services
        // shows checked. For example, services YES and NO give true & false, which is false.
        boolean all = true;
        for (HashMap<String, String> child : groups().get(groupPosition)) {
            all &= "YES".equalsIgnoreCase(child.get("is_checked"));
        }
        check.setText(getGroup(groupPosition).get("category_name"));
        check.setChecked(all);
        // By the time the click listener runs, the CheckBox has already toggled itself, so
        // isChecked is the new state. That state is copied to every service in the group, whatever
        // each one held before.
        check.setOnClickListener(v -> {
            for (HashMap<String, String> child : groups().get(groupPosition)) {
                setChecked(child, ((CheckBox) v).isChecked());
            }
            changed(groupPosition);
        });
        return check;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CheckBox check = (CheckBox) (convertView != null ? convertView : inflater.inflate(R.layout.list_category_child, parent, false));
        final HashMap<String, String> child = getChild(groupPosition, childPosition);
        check.setText(child.get("sub_category_name"));
        check.setChecked("YES".equalsIgnoreCase(child.get("is_checked")));
        check.setOnClickListener(v -> {
            setChecked(child, ((CheckBox) v).isChecked());
            changed(groupPosition);
        });
        return check;
    }

    private void setChecked(HashMap<String, String> child, boolean checked) {
        child.put("is_checked", checked ? "YES" : "NO");
        ArrayList<Integer> selected = ((GlobalVars) activity.getApplication()).getSelected();
        // The id recorded is the map's category_id, which must parse as a number. remove(Integer)
        // removes by value, not by index.
        Integer id = Integer.valueOf(child.get("category_id"));
        // Removing the id before adding it keeps it in the list at most once, so checking a
        // service twice leaves a single entry.
        selected.remove(id);
        if (checked) {
            selected.add(id);
        }
    }

    /** Out of search mode the open CheckListener rebuilds the list; in search mode it is redrawn. */
    private void changed(int groupPosition) {
        // Only a FragmentActivity has fragments to search. In search mode no listener is asked, so
        // notifyDataSetChanged redraws the list from the maps that were just changed.
        CheckListener listener = searchMode || !(activity instanceof FragmentActivity) ? null
                : listener(((FragmentActivity) activity).getSupportFragmentManager().getFragments());
        if (listener != null) {
            listener.onItemClick(groupPosition);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * The search is depth-first: each added fragment is tested before its children, so an outer
     * CheckListener wins over one nested below it. A fragment that is not added is skipped
     * together with its children.
     */
    private static CheckListener listener(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof CheckListener && fragment.isAdded()) {
                return (CheckListener) fragment;
            }
            CheckListener inner = fragment.isAdded() ? listener(fragment.getChildFragmentManager().getFragments()) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}

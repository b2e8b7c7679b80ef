// Stand-in for EditSpinner (not served by any registry): an EditText that offers its adapter's items in a drop-down and puts the chosen one's text.
package com.reginald.editspinner;

import android.content.Context;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

public class EditSpinner extends EditText {
    private final KeyListener keyListener;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener listener;
    private ListPopupWindow popup;

    public EditSpinner(Context context) {
        this(context, null);
    }

    public EditSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        keyListener = getKeyListener();
    }

    /** The items offered; null offers nothing. */
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the text of the item at position (a selection restored by the app; only a choice from
     * the drop-down tells the listener); does nothing for a position out of range.
     */
    public void selectItem(int position) {
        select(null, null, position, false);
    }

    /** false: the text can only be chosen from the items, not typed. */
    public void setEditable(boolean editable) {
        setKeyListener(editable ? keyListener : null);
    }

    private void select(AdapterView<?> parent, View view, int position, boolean tell) {
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        Object item = adapter.getItem(position);
        setText(item != null ? item.toString() : "");
        setSelection(length());
        if (tell && listener != null) {
            listener.onItemClick(parent, view, position, adapter.getItemId(position));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled() && adapter != null && adapter.getCount() > 0) {
            showDropDown();
        }
        return handled;
    }

    private void showDropDown() {
        if (popup == null) {
            popup = new ListPopupWindow(getContext());
            popup.setAnchorView(this);
            popup.setModal(true);
            popup.setAdapter(adapter);
            popup.setOnItemClickListener((parent, view, position, id) -> {
                popup.dismiss();
                select(parent, view, position, true);
            });
        }
        if (!popup.isShowing()) {
            popup.show();
        }
    }
}

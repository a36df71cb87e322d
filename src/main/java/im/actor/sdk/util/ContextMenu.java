/*
 * The addItem overloads resolve string resources, default the icon to 0 and the tag to null, and
 * put each item into one ArrayAdapter. showBottomSheet builds a fresh ListView over that adapter
 * and makes it the sheet's content, and closeMenu dismisses that same sheet. The adapter and the
 * sheet are built once in the constructor and are public fields. Because ArrayAdapter.add notifies
 * on change by default, items added while the sheet is showing reach the list.
 */
package im.actor.sdk.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import im.actor.sdk.R;
import im.actor.sdk.view.adapters.ContextMenuItem;

/**
 * A menu shown as a list in a bottom sheet. Items keep the order of the addItem calls, and the
 * click listener gets an item's index as both position and id; hidden items keep their index.
 */
public class ContextMenu {

    protected final Context context;
    public ArrayAdapter<ContextMenuItem> adapter;
    public BottomSheetDialog btmSheetDlg;

    public ContextMenu(Context context) {
        // Passes 0, which leaves the icons untinted.
        this(context, 0);
    }

    /**
     * @param iconColor colour the icons are tinted with; 0 leaves them as they are
     */
    public ContextMenu(Context context, int iconColor) {
        this.context = context;
        this.adapter = new ListAdapter(context, iconColor);
        this.btmSheetDlg = new BottomSheetDialog(context);
    }

    public ContextMenuItem addItem(int titleRes) {
        // An icon of 0 means the row shows no image; see getView.
        return addItem(context.getString(titleRes), 0, null);
    }

    public ContextMenuItem addItem(int titleRes, int drawable) {
        return addItem(context.getString(titleRes), drawable, null);
    }

    public ContextMenuItem addItem(int titleRes, int drawable, String tag) {
        return addItem(context.getString(titleRes), drawable, tag);
    }

    public ContextMenuItem addItem(String title, int drawable) {
        return addItem(title, drawable, null);
    }

    /**
     * Every overload ends here. The item is returned so the caller can keep a reference to it.
     */
    public ContextMenuItem addItem(String title, int drawable, String tag) {
        ContextMenuItem item = new ContextMenuItem(title, drawable, tag);
        adapter.add(item);
        return item;
    }

    public ContextMenuItem getItem(int index) {
        // The index is the item's position in the addItem calls, counted from 0; an index outside
        // 0..getSize()-1 makes ArrayAdapter throw.
        return adapter.getItem(index);
    }

    public int getSize() {
        // Hidden items are counted too, since they stay in the adapter.
        return adapter.getCount();
    }

    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    public void showBottomSheet(AdapterView.OnItemClickListener listener) {
        // A new ListView is built on each call, so showing the menu again replaces the sheet's
        // content rather than adding to it.
        ListView list = new ListView(context);
        list.setDivider(null);
        list.setAdapter(adapter);
        list.setOnItemClickListener(listener);
        btmSheetDlg.setContentView(list);
        btmSheetDlg.show();
    }

    public void closeMenu() {
        btmSheetDlg.dismiss();
    }

    private static class ListAdapter extends ArrayAdapter<ContextMenuItem> {

        private final int iconColor;

        ListAdapter(Context context, int iconColor) {
            super(context, R.layout.adapter_context_menu);
            this.iconColor = iconColor;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // The ListView recycles rows, so every property of a row, including tint and
            // visibility, is set on each call, not only when the row is inflated.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.adapter_context_menu, parent, false);
            ContextMenuItem item = getItem(position);
            TextView title = view.findViewById(R.id.title);
            ImageView image = view.findViewById(R.id.image);
            title.setTypeface(Fonts.regular());
            title.setText(item.getTitle());
            image.setImageResource(item.getDrawable());
            // An item without an icon collapses the image instead of leaving an empty space.
            image.setVisibility(item.getDrawable() != 0 ? View.VISIBLE : View.GONE);
            // A null tint list clears any tint a recycled row kept from before when no colour was
            // given.
            image.setImageTintList(iconColor != 0 ? ColorStateList.valueOf(iconColor) : null);
            // A hidden item keeps an empty row, so positions stay the indices of the addItem calls.
            view.findViewById(R.id.contextMenuRow).setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}

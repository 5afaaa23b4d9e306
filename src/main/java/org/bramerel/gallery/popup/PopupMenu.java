package org.bramerel.gallery.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A small popup list, one row per added item in the order added. Tapping a row dismisses the popup
 * and reports the item's id to the click listener; the group id reported is the one given to the
 * constructor.
 */
public class PopupMenu {

    private Context context;
    private int groupId;
    private ArrayList<MenuItem2> items = new ArrayList<>();
    private PopupWindow popupWindow;
    private MenuItemClickListener itemClickListener;
    private MenuDismissCallback dismissCallback;

    public PopupMenu(Context context, int groupId) {
        this.context = context;
        this.groupId = groupId;
    }

    public void addItem(MenuItem2 item) {
        items.add(item);
    }

    public void setOnItemClickListener(MenuItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnDismissListener(MenuDismissCallback callback) {
        dismissCallback = callback;
    }

    /**
     * Shows the list below the anchor. The listeners are read when a row is tapped or the popup
     * closes, so they may be set after this call.
     */
    public void show(View anchor) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final MenuItem2 item : items) {
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setTextColor(Color.BLACK);
            row.setTextSize(16);
            row.setPadding(padding * 2, padding, padding * 2, padding);
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setCompoundDrawablePadding(padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(PopupMenu.this, groupId, item.getId());
                    }
                }
            });
            list.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popupWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the list close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissCallback != null) {
                    dismissCallback.onDismiss();
                }
            }
        });
        popupWindow.showAsDropDown(anchor);
    }

    public interface MenuItemClickListener {
        void onItemClick(PopupMenu popupMenu, int groupId, int menuItemId);
    }

    public interface MenuDismissCallback {
        void onDismiss();
    }
}

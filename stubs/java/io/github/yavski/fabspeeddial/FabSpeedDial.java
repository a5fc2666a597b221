/*
 * Stand-in for the floating action menu library (not served here): a round button that opens the
 * items of the layout's fabMenu resource in a popup menu and hands the picked one to the
 * MenuListener.
 */
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.priteno.R;

public class FabSpeedDial extends FrameLayout {
    private MenuListener menuListener;

    /**
     * Only onMenuItemSelected here; the library's MenuListener also has onPrepareMenu and
     * onMenuClosed.
     */
    public interface MenuListener {
        boolean onMenuItemSelected(MenuItem menuItem);
    }

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FabSpeedDial);
        final int menuRes = a.getResourceId(R.styleable.FabSpeedDial_fabMenu, 0);
        a.recycle();

        final TextView button = new TextView(context);
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(0xFFFF4081);
        button.setBackground(circle);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        button.setText("+");
        button.setTextSize(24);
        addView(button, new LayoutParams(size, size));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A PopupMenu here, where the library opens a column of small labelled buttons.
                PopupMenu popup = new PopupMenu(getContext(), button);
                popup.inflate(menuRes);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // With no listener set, a pick is ignored and reports false.
                        return menuListener != null && menuListener.onMenuItemSelected(item);
                    }
                });
                popup.show();
            }
        });
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }
}

/*
 * Stand-in for the floating action menu library's OptionsFabLayout, which no registry serves.
 * Only what Handlowiec calls: a main button that opens and closes a column of mini buttons made
 * from the menu resource named by the layout's app:options_fab_menu attribute (title and icon of
 * each item), and a listener that gets the chosen item.
 */
package com.github.ag.floatingactionmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class OptionsFabLayout extends LinearLayout {

    public interface OnMiniFabSelectedListener {
        void onMiniFabSelected(MenuItem fabItem);
    }

    private final FloatingActionButton mainFab;
    private final List<FloatingActionButton> miniFabs = new ArrayList<>();
    private OnClickListener mainFabOnClickListener;
    private OnMiniFabSelectedListener miniFabSelectedListener;
    private boolean open;

    public OptionsFabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);

        int attr = context.getResources().getIdentifier("options_fab_menu", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        int menuRes = a.getResourceId(0, 0);
        a.recycle();

        if (menuRes != 0) {
            PopupMenu popupMenu = new PopupMenu(context, this);
            popupMenu.inflate(menuRes);
            Menu menu = popupMenu.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                final MenuItem item = menu.getItem(i);
                FloatingActionButton miniFab = new FloatingActionButton(context);
                miniFab.setId(item.getItemId());
                miniFab.setSize(FloatingActionButton.SIZE_MINI);
                miniFab.setImageDrawable(item.getIcon());
                miniFab.setContentDescription(item.getTitle());
                miniFab.setVisibility(GONE);
                miniFab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeOptionsMenu();
                        if (miniFabSelectedListener != null) miniFabSelectedListener.onMiniFabSelected(item);
                    }
                });
                miniFabs.add(miniFab);
                addView(miniFab);
            }
        }

        mainFab = new FloatingActionButton(context);
        int icon = context.getResources().getIdentifier("ic_action_add", "drawable", context.getPackageName());
        if (icon != 0) {
            Drawable drawable = ContextCompat.getDrawable(context, icon);
            mainFab.setImageDrawable(drawable);
        }
        mainFab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (open) closeOptionsMenu();
                else openOptionsMenu();
                if (mainFabOnClickListener != null) mainFabOnClickListener.onClick(v);
            }
        });
        addView(mainFab);
    }

    public void setMiniFabsColors(int... colorResIds) {
        for (int i = 0; i < miniFabs.size() && i < colorResIds.length; i++) {
            miniFabs.get(i).setBackgroundTintList(ContextCompat.getColorStateList(getContext(), colorResIds[i]));
        }
    }

    public void setMainFabOnClickListener(OnClickListener listener) {
        mainFabOnClickListener = listener;
    }

    public void setMiniFabSelectedListener(OnMiniFabSelectedListener listener) {
        miniFabSelectedListener = listener;
    }

    private void openOptionsMenu() {
        open = true;
        for (FloatingActionButton miniFab : miniFabs) miniFab.setVisibility(VISIBLE);
    }

    private void closeOptionsMenu() {
        open = false;
        for (FloatingActionButton miniFab : miniFabs) miniFab.setVisibility(GONE);
    }
}

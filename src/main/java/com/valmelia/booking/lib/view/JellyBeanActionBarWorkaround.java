/*
 * Builds LabeledDrawable icons for action bar items and adjusts the platform action bar so those
 * icons keep their full size. On API level 17 (JELLY_BEAN_MR1) and newer, the drawable refuses
 * bounds smaller than its content. makeCompatible uses reflection to walk from the ActionBar to
 * its internal menu view, then hands that view to handleActionBarViewChild. That method installs a
 * hierarchy listener so later items are handled too, and passes each current item to
 * handleActionMenuViewChild. There, the item's icon size cap is lifted and its left compound
 * drawable is reset to its intrinsic size. Any reflection or cast failure is logged as a warning,
 * and the views are left as they are.
 */
package com.valmelia.booking.lib.view;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.utils.StringUtilities;

import java.lang.reflect.Field;

public class JellyBeanActionBarWorkaround {
    private static final String TAG = StringUtilities.tag(JellyBeanActionBarWorkaround.class);

    public static Drawable createActionBarDrawable(Context context, String txt, Drawable iconDrawable, int align, int customColorId) {
        LabeledDrawable labeledDrawable;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            labeledDrawable = new LabeledDrawable(context, txt, iconDrawable, align, customColorId){
                // mDrawableBounds is overwritten by onBoundsChange, so once a larger size is
                // accepted, it becomes the new minimum. For example, with content of 80x40, a
                // request for 0,0,48,48 fails the width test (48 < 80) and the current bounds
                // stay.
                @Override
                public void setBounds(int left, int top, int right, int bottom) {
                    // ignore bounds smaller than the measured content
                    if(right - left >= mDrawableBounds.width() && bottom - top >= mDrawableBounds.height())
                        super.setBounds(left, top, right, bottom);
                }
            };
        }else {
            labeledDrawable = new LabeledDrawable(context, txt, iconDrawable, align, customColorId);
        }
        // It starts at its content size, so the smaller bounds an item view asks for later are refused.
        labeledDrawable.setBounds(0, 0, labeledDrawable.getIntrinsicWidth(), labeledDrawable.getIntrinsicHeight());
        return  labeledDrawable;
    }

    public static Drawable createActionBarDrawable(Context context, String txt, Drawable iconDrawable, int align) {
        // Passing -1 makes LabeledDrawable take its text color from the theme rather than from a
        // color resource.
        return createActionBarDrawable(context, txt, iconDrawable, align, -1);
    }

    public static void makeCompatible(Activity activity){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            try {
                ActionBar actionBar = activity.getActionBar();

                // Reads the ActionBar implementation's private mActionView field. If that class
                // has no such field, the catch below logs the failure and nothing changes.
                Field fActionView = actionBar.getClass().getDeclaredField("mActionView");
                fActionView.setAccessible(true);
                Object actionView = fActionView.get(actionBar);

                // mMenuView is declared on the superclass of the action view's class, hence
                // getSuperclass.
                Field fMenuView = actionView.getClass().getSuperclass().getDeclaredField("mMenuView");
                fMenuView.setAccessible(true);
                ViewGroup menuView = (ViewGroup) fMenuView.get(actionView);

                // The internal classes are looked up by name so child views can be matched by
                // exact class equality later.
                Class<?> actionMenuViewClass = Class.forName("com.android.internal.view.menu.ActionMenuView");
                Class<?> actionMenuItemViewClass = Class.forName("com.android.internal.view.menu.ActionMenuItemView");
                handleActionBarViewChild(menuView, actionMenuViewClass, actionMenuItemViewClass);
            } catch (Exception e) {
                ApplicationLog.w(TAG, "error", e);
            }
        }
    }

    private static void handleActionBarViewChild(final View child, final Class<?> actionMenuViewClass, final Class<?> actionMenuItemViewClass){
        try {
            // Exact class equality is required, so a subclass of the internal menu view is
            // ignored.
            if(child instanceof LinearLayout && child.getClass().equals(actionMenuViewClass)){
                LinearLayout actionMenuView = (LinearLayout) child;
                // Replaces any hierarchy listener already set on this view. Items added after this
                // call get the same treatment as the existing ones.
                actionMenuView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        handleActionMenuViewChild(child, actionMenuItemViewClass);
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {}
                });

                // Items already present when makeCompatible runs are handled here, because the
                // listener only sees later additions.
                int actionMenuViewCount = actionMenuView.getChildCount();
                for(int i = 0; i < actionMenuViewCount; i++){
                    handleActionMenuViewChild(actionMenuView.getChildAt(i), actionMenuItemViewClass);
                }
            }
        } catch (Exception e) {
            ApplicationLog.w(TAG, "error", e);
        }
    }


    private static void handleActionMenuViewChild(View child, Class<?> actionMenuItemViewClass){
        try {
            if(child.getClass().equals(actionMenuItemViewClass)){
                Field fMaxIconSize =
                    actionMenuItemViewClass.getDeclaredField("mMaxIconSize");
                if(fMaxIconSize != null){
                    fMaxIconSize.setAccessible(true);
                    // Integer.MAX_VALUE removes the upper limit this field places on icon size, so
                    // a wide label-and-icon drawable is not scaled down.
                    fMaxIconSize.set(child, Integer.MAX_VALUE);
                }
            }
            if(child instanceof TextView && child.getClass().equals(actionMenuItemViewClass)){
                TextView menuViewChild = (TextView)child;
                // Index 0 is the left compound drawable. If it is null, getIntrinsicWidth throws,
                // the catch logs it, and the invalidate and requestLayout below are skipped.
                Drawable drawable = menuViewChild.getCompoundDrawables()[0];

                final int width = drawable.getIntrinsicWidth();
                final int height = drawable.getIntrinsicHeight();
                // For a LabeledDrawable on API 17+, these bounds match its content, so the
                // setBounds override accepts them.
                drawable.setBounds(0, 0, width, height);
                menuViewChild.setCompoundDrawables(drawable, null, null, null);
                // Keeps the horizontal padding and clears the vertical padding.
                menuViewChild.setPadding(menuViewChild.getPaddingLeft(), 0, menuViewChild.getPaddingRight(), 0);
            }
            child.invalidate();
            child.requestLayout();
        } catch (Exception e) {
            ApplicationLog.w(TAG, "error", e);
        }
    }
}

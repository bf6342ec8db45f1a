/*
 * Drawer layout whose touch handling checks the drawer state of whatever ListView addMenu last
 * stored, so addMenu must be called before touches arrive.
 */
package com.android.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.android.utils.Debug;

/**
 * Drawer layout that only consumes touches while its menu is open or visible.
 */
public class NavigationDrawer extends DrawerLayout {
  private ListView menu;

  public NavigationDrawer(Context context) {
    super(context);
  }

  public NavigationDrawer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NavigationDrawer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void addMenu(ListView menu){
    this.menu = menu;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The superclass always handles the event first; the value returned below only decides whether
    // this view keeps receiving the rest of the gesture.
    super.onTouchEvent(event);

    try {
      // Only an ACTION_DOWN with x above 30 can return true; moves, ups and any touch at x 30 or
      // less are reported as unconsumed.
      if(event.getX()>30){
        if(event.getAction() == MotionEvent.ACTION_DOWN){
          return isDrawerOpen(menu)|| isDrawerVisible(menu);
        }
      }
      return false;
    } catch (Exception e) {
      Debug.PrintException(e);
    }
    return false;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    try {
      // An ArrayIndexOutOfBoundsException from the superclass is swallowed and treated as not
      // intercepting.
      return super.onInterceptTouchEvent(event);
    } catch (ArrayIndexOutOfBoundsException e){
      return false;
    }
  }
}

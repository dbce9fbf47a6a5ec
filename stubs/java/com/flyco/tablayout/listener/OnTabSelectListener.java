/*
 * Stand-in for FlycoTabLayout's tab listener (com.flyco.tablayout.listener), which Maven Central does
 * not serve here.
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}

/*
 * Stand-in for FlycoTabLayout's tab entry (com.flyco.tablayout.listener), which Maven Central does
 * not serve here.
 */
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}

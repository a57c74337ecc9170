package com.eldalix.android.ttmonitor.extensions

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment

/**
 * The fragment manager of the activity's navigation host, which holds the screen fragments;
 * null while the activity has no navigation host.
 */
fun FragmentActivity.findFragmentManager(): FragmentManager? =
    supportFragmentManager.fragments.firstOrNull { it is NavHostFragment }?.childFragmentManager

fun FragmentActivity.currentFragmentManager(): FragmentManager? = findFragmentManager()

fun FragmentActivity.getNavigationController(): FragmentManager? = findFragmentManager()

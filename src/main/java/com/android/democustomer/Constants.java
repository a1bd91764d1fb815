package com.android.democustomer;

/** Constants of the app, none yet. */
public interface Constants {
}

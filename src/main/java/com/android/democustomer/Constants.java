package com.android.democustomer;

/** Constants of the app; MainActivity implements it and uses none of them yet. */
public interface Constants {
}

/*
 * Declares an empty class with no fields, methods or base type.
 */
package com.ixsadex.tvyo.android.fragments;

public class TwitterConnectFragment {

}

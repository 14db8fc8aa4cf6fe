/*
 * Declares an empty class with no members.
 */
package com.ixsadex.tvyo.android.adapters;

public class QuestionListAdapterView2
{
}

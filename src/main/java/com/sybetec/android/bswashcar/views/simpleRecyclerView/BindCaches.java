/*
 * Declares an empty class with no fields or methods.
 */
package com.sybetec.android.bswashcar.views.simpleRecyclerView;

public class BindCaches {
}

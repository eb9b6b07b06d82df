/*
 * Declares two callbacks, each taking an item index and the item.
 */
package com.paypal.android.c;

public interface a_2 {

	void a(int itemIndex, Object item);

	void b(int itemIndex, Object item);

}

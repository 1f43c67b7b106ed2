/*
 * One callback, getQueryText, through which an implementer receives a query string.
 */
package com.zentarel.interfaces;

public interface searchViewInterface {

    void getQueryText(String query);
}

/*
 * One callback, setQuery, that hands an implementer a query string.
 */
package com.zentarel.interfaces;

public interface QueryListener {

    void setQuery(String query);
}

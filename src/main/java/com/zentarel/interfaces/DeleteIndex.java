/*
 * One no-argument callback, delete, for an implementer to act on.
 */
package com.zentarel.interfaces;

public interface DeleteIndex {

    void delete();
}

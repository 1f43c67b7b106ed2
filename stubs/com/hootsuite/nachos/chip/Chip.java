// Stand-in for Nachos' com.hootsuite.nachos.chip.Chip: not served by any registry here; the app
// only uses the type as a parameter type.
package com.hootsuite.nachos.chip;

public interface Chip {
}

// Stand-in for aztec's ITextFormat (not served here): a text format that a toolbar button applies.
package org.wordpress.aztec;

public interface ITextFormat {
}

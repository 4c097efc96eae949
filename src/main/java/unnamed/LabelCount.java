/*
 * Pairs a name with an integer count in two public, mutable fields.
 */
package unnamed;

public final class LabelCount {
    public String name;
    public int count;
}

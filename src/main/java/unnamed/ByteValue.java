/*
 * Holds one public mutable byte in an Item2 subclass.
 */
package unnamed;

public final class ByteValue extends Item2 {
    public byte value;
}

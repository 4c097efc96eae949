/*
 * Holds a byte buffer with a separately stored length; the NetworkThread argument is not kept.
 */
package unnamed;

final class ByteBlock {
	public int length;
	public byte[] data;

	public ByteBlock(NetworkThread network, int length, byte[] data) {
		this.length = length;
		this.data = data;
	}
}

/*
 * Plain holder of five short fields, each starting at zero, and a byte castType.
 */
package unnamed;

public class ItemStats 
{
	public short castAction = 0;
	public short castEffect = 0;
	public short channelAction = 0;
	public short channelEffect = 0;
	public short spirit = 0;
	public byte castType;
}

package unnamed;

/**
 * Plain stat holder. The five stats start at 0, and kind also defaults to 0.
 */
public class ItemStats 
{
	public short strength = 0;
	public short agility = 0;
	public short intellect = 0;
	public short stamina = 0;
	public short spirit = 0;
	public byte kind;
}

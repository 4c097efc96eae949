/*
 * Mutable holder of public fields, with no logic of its own.
 */
package unnamed;

public final class PlayerRecord {

	public String name;
	public long startTime;
	public long endTime;	
	public String title;
	public long count;
	public Item2 item;
	
	public PlayerRecord(){
		
	}
}

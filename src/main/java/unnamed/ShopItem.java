/*
 * Plain mutable record of listing fields with no behaviour; rarity starts at -1, level and flag2
 * at 0 and iconData at null.
 */
package unnamed;

public final class ShopItem {
	public long startTime;             // 起始时间
	public long endTime;               // 结束时间
	public long minPrice;
	public long maxPrice;
	public boolean locked;
	public String title;
	public String note;
	public String owner;
	public String ownerName;
	public int quantity;
	public int slot;
	public int hp;
	public int attack;
	public int defense;
	public int speed;
	public int luck;
	public byte[] iconData = null;
	public byte category;
	public byte rarity = -1;
	public byte level = 0;
	public byte tier;
	public byte grade;
	public boolean active;
	public boolean bool2;
	public byte flag2 = 0;
}

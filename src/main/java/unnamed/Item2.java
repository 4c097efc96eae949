/*
 * Decodes inventory items from a binary stream and draws them in item lists. read consumes a fixed
 * header, picks a subclass from type and subType, copies the header into it, then lets a trailing
 * extension byte decide which extra fields follow; copy repeats the subclass choice for an item
 * already in memory. The other members interpret the header: m_useFlag bits answer permission
 * queries, type and subType map to category names, and nameColor, level, quality and count drive
 * text and icon drawing. The icon helpers share BattleScene's item images and grid, and draw
 * nothing while the statically loaded iconSheet is null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

public class Item2 {
    /**
     * 道具种类。
     */
    public byte category;
    /**
     * Copied from the stream by read and through copy; createSample also uses it to derive the
     * other sample fields.
     */
    public int id;
	public String key;
	/**
	 * 序列号
	 */
	public long serial = -1;
	/**
	 * 物品类型
	 * 1:普通装备
	 * 2:快捷道具
	 * 3:大类材料
	 * 4:任务材料
	 * 5:特殊物品
	 */
	public byte type = -1;
	/**
	 * 子类型
	 */
	public byte subType;
	/**
	 * 数量
	 */
	public int count;
	/**
	 * 名称
	 */
	public String name = "";
	/**
	 * 描述
	 */
	public String description = "";
	/**
	 * 需要等级
	 */
	public int level;
	/**
	 * 品质
	 */
	public int quality;
	/**
	 * 售价
	 */
	public long price;
    /**
     * 是否绑定了角色
     */
    public boolean bound = false;
    /**
     * Left null unless read finds a path longer than one character for equipment subtypes 1 to 3
     * or 14, or for a ride extension; copy then carries the same reference over.
     */
    public String animPath;
    /**
     * 颜色类型:<br>
     * 0:灰色<br>
     * 1:白色<br>
     * 2:蓝色<br>
     * 3:绿色<br>
     * 4:金色<br>
     * 5:洋红<br>
     * 6:橙色<br>
     * 7:红色<br>
     */
    public byte nameColor = 1;

	/**
	 * Packed permission bits read straight from the stream; only bits 0, 1, 2, 5 and 6 are queried
	 * by the is* methods below.
	 */
	private int m_useFlag;
	
	/**
	 * Fields must be read in exactly this order, because the header carries no lengths or tags and
	 * every later read depends on the earlier ones being consumed.
	 */
	public final static Item2 read(DataInputStream in) throws IOException {
		byte category = in.readByte();
		int id = in.readInt();
		String k = in.readUTF();
		long s = in.readLong();
		byte t = in.readByte();
		byte st = in.readByte();
		// Count, level and quality arrive as shorts and are widened to int when stored.
		short c = in.readShort();
		String n = in.readUTF();
		String desc = in.readUTF();
		short lv = in.readShort();
		short q = in.readShort();
		long p = in.readLong();
		String ap = in.readUTF();
        byte color = in.readByte();
		int useFlag = in.readInt();
		byte bound = in.readByte();
		// The extension byte is read before any subclass field, and it alone chooses the extra
		// payload in the second switch, independently of t.
		byte ext = in.readByte();
		
		Item2 item = null;
		// Types 1 and 2 always get their subclass, type 3 only for subtypes 4 and 5, type 5 only
		// for subtype 4; anything else becomes a plain Item2.
		switch (t) {
			case 1:
				item = new EquipmentItem();
				break;
			case 2:
				item = new CooldownRing();
				break;
			case 3:
				switch (st) {
					case 4:
					case 5:
						item = new ByteValue();
						break;
					default:
						item = new Item2();
						break;
				}
				break;
			case 5:	
				switch (st) {
					case 4:
						item = new RideItem();
						break;
					default:
						item = new Item2();
						break;
				}
				break;
			default:
				item = new Item2();
				break;
		}

		item.category = category;
		
		item.id = id;
		item.key = k;
		item.serial = s;
		item.type = t;
		item.subType = st;
		item.count = c;
		item.name = n;
		item.description = desc;
		item.level = lv;
		item.quality = q;
		item.price = p;
		item.nameColor = color;
		item.m_useFlag = useFlag;
		// Only the byte value 1 counts as bound; 0 or any other value gives false.
		item.bound = bound == 1;
		
		
		// Each branch casts item to the subclass it fills, so the extension byte must agree with
		// the subclass chosen from t and st above.
		switch (ext) {
			case 0: {
				int i;
				EquipmentItem eitem = (EquipmentItem)item;
				int num = in.readByte();
				switch (st) {
					case 1:
					case 2:
					case 3:
						// The length test runs on the untrimmed string; for example "sword "
						// becomes "/anim/sword.anim", while a one-character or empty path leaves
						// animPath unset.
						if (ap.length() > 1) {
							ap = ap.trim();
							item.animPath = "/anim/" + ap + ".anim";
						}
						break;
					case 14:
						if (ap.length() > 1) {
							ap = ap.trim();
							item.animPath = ap;
						}
						break;
					default:
						break;
				}
				// Each entry is a tag byte, then for tags 1 to 3 one value byte; any other tag
				// consumes only the tag byte itself.
				for (i = 0; i < num; i++) {
					byte type = in.readByte();
					switch (type) {
						case 1:
							eitem.primaryBonus = in.readByte();
							break;
						case 2:
							eitem.secondaryBonus = in.readByte();
							break;
						case 3:
							eitem.specialBonus = in.readByte();
							break;
						default:
							break;
					}
				}
				
				
				// A signed byte, so zero or a negative count skips the loop and leaves both star
				// arrays unassigned.
				int count = in.readByte();
				if (count > 0) {
					eitem.starLevels = new byte[count];
					eitem.starFilled = new boolean[count];
					for (i = 0; i < count; i++) {
						eitem.starLevels[i] = in.readByte();
						eitem.starFilled[i] = in.readBoolean();
					}
				}
				eitem.durability = in.readShort();
				eitem.maxDurability = in.readShort();
				break;
			}
			
			case 1:
				// Extension 1 carries one byte that is read only to keep the stream aligned.
				in.readByte();
				break;
				
			case 2:
			case 9:
			case 10:
			case 12:
			case 13:
				CooldownRing csitem = (CooldownRing)item;
				csitem.itemId = in.readInt();
				csitem.total = in.readLong();
				break;
			
			case 4:
				ByteValue bitem = (ByteValue)item;	
				bitem.value = in.readByte();
				break;
			
			case 5:
				RideItem rideitem = (RideItem)item;
				// Unlike the equipment branch, this path is not trimmed before it is wrapped in
				// "/anim/" and ".anim".
				if (ap.length() > 1) {
					rideitem.animPath = "/anim/" + ap + ".anim";
				}
				// Division binds tighter than shift, so this is (raw / 10) << 10; a raw 55 becomes
				// 5, then 5120, and remainders under 10 are dropped.
				rideitem.rideSpeed = in.readInt()/10 << 10;
				rideitem.rideType = in.readByte();
				String strrt = "item.m_rideType=" + ((RideItem)item).rideType;
				break;
				
			default:
				break;
		}

		return item;
	}

	/**
	 * Builds a new item of the matching subclass and copies fields one by one; array and object
	 * references, such as the star arrays, end up shared with src rather than duplicated.
	 */
	public final static Item2 copy(Item2 src) {
		byte category = src.category;
		int id = src.id;
		String k = src.key;
		long s = src.serial;
		byte t = src.type;
		byte st = src.subType;
		int c = src.count;
		String n = src.name;		
		String desc = src.description;
		int lv = src.level;
		int q = src.quality;
		long p = src.price;
		boolean bound = src.bound;
		
		Item2 item = null;
		// Here type 3 always gives a ByteValue, but its value is copied further down only for
		// subtypes 4 and 5; type 5 with another subtype leaves item null, which the next check
		// turns into a plain Item2.
		switch (t) {
			case 1:
				item = new EquipmentItem();
				break;
			case 2:
				item = new CooldownRing();
				break;
			case 3:
				item = new ByteValue();
				break;
			case 5:
				switch (st) {
					case 4:
						item = new RideItem();
						break;
					default:
						break;							
				}
			default:
				break;
		}
		
		if (item == null) {
			item = new Item2();
		}

		item.category = category;
		
		item.id = id;
		item.key = k;
		item.serial = s;
		item.type = t;
		item.subType = st;
		item.count = c;
		item.name = n;
		item.description = desc;
		item.level = lv;
		item.quality = q;
		item.price = p;
		item.bound = bound;
		item.nameColor = src.nameColor;
		item.m_useFlag = src.m_useFlag;
		item.animPath = src.animPath;
		
		switch (t) {
			case 1:
				// Casting src assumes any item with type 1 is an EquipmentItem, as read produces.
				EquipmentItem eitem = (EquipmentItem)item;
				EquipmentItem equipItem = (EquipmentItem)src;
				eitem.secondaryBonus = equipItem.secondaryBonus;
				eitem.primaryBonus = equipItem.primaryBonus;	
				eitem.specialBonus = equipItem.specialBonus;
				eitem.starLevels = equipItem.starLevels;
				eitem.starFilled = equipItem.starFilled;
				eitem.durability = equipItem.durability;
				eitem.maxDurability = equipItem.maxDurability;
				break;
			
			case 2:
				CooldownRing cditem = (CooldownRing)item;
				CooldownRing csitem = (CooldownRing)src;
				cditem.itemId = csitem.itemId;
				cditem.total = csitem.total;
				break;
			
			case 3:
				switch (st) {
					case 4:
					case 5:
						ByteValue bitem = (ByteValue)item;
						ByteValue bvitem = (ByteValue)src;
						bitem.value = bvitem.value;
						
						break;
					default:
						break;							
				}
				break;
			case 5:	
				switch (st) {
					case 4:
						RideItem ritem = (RideItem)item;
						RideItem rsitem = (RideItem)src;
						ritem.animPath = rsitem.animPath;
						ritem.rideSpeed = rsitem.rideSpeed;
						ritem.rideType = rsitem.rideType;
						break;
					default:
						break;							
				}
			default:
				break;
		}

		return item;
	}
	
    /**
     * Bit positions 0, 1, 2, 5 and 6 of the use flag match the reason ids in getBanReason, so
     * getBanReason(5) explains an item for which isUsable is false.
     */
    public final boolean isNotDestroyable() {
    	return GameUtils.testBit(m_useFlag, 0);
    }
    
    public final boolean isSellable() {
    	return GameUtils.testBit(m_useFlag, 1);
    }
    
    public final boolean isTradable() {
    	return GameUtils.testBit(m_useFlag, 2);
    }
    
    public final boolean isUsable() {
    	return GameUtils.testBit(m_useFlag, 5);
    }
    
    public final boolean isUsableInBattle() {
    	return GameUtils.testBit(m_useFlag, 6);
    }
    
    /**
     * Returns an empty string for any id outside 0 to 6, including the ids of the other use-flag
     * bits.
     */
    public static String getBanReason(int reasonId) {
    	String reason = "";
    	switch (reasonId) {
	    	case 0:
	    		reason = "\u6b64\u9053\u5177\u4e0d\u80fd\u9500\u6bc1";
	    		break;
	    	case 1:
	    		reason = "\u6b64\u9053\u5177\u4e0d\u80fd\u51fa\u552e";
	    		break;
	    	case 2:
	    		reason = "\u6b64\u9053\u5177\u4e0d\u80fd\u4ea4\u6613";
	    		break;
	    	case 3:
	    		reason = "\u6b64\u9053\u5177\u4e0d\u80fd\u5f3a\u5316";
	    		break;
	    	case 4:
	    		reason = "\u6b64\u9053\u5177\u4e0d\u80fd\u5206\u89e3";
	    		break;
	    	case 5:
	    		reason = "\u6b64\u9053\u5177\u4e0d\u80fd\u4f7f\u7528";
	    		break;
	    	case 6:
	    		reason = "\u6b64\u9053\u5177\u4e0d\u80fd\u5728\u6218\u6597\u4e2d\u4f7f\u7528";
	    		break;
    	}
    	return reason;
    }
    
	/**
	 * True for type 2 subtype 1 and for type 5 subtype 4, the same pair that read turns into a
	 * RideItem.
	 */
	public final boolean isQuickSlotItem() {
		if (type == 2 && subType == 1) {
			return true;
		}
		if (type == 5 && subType == 4) {
			return true;
		}
		return false;
	}
	
	/**
	 * Unknown type or subtype falls out of the nested switches to the empty string at the end.
	 */
	public static String getCategoryName(byte type, byte subType)
	{
		switch (type)
		{
		case 1:
			{
				switch (subType)
				{
				case 1:
					//单手轻武器
					return "\u5355\u624b\u8f7b\u6b66\u5668";
				case 2:
					//双手重武器
					return "\u53cc\u624b\u91cd\u6b66\u5668";
				case 3:
					//法系武器
					return "\u6cd5\u7cfb\u6b66\u5668";
				case 4:
					//头部
					return "\u5934\u90e8";
				case 5:
					//上装
					return "\u4e0a\u88c5";
				case 6:
					//腰带
					return "\u8170\u5e26"; 
				case 7:
					//下装
					return "\u4e0b\u88c5";
				case 8:
					//鞋子
					return "\u978b\u5b50";	   
				case 9:
					//项链
					return "\u9879\u94fe";	
				case 10:
					//戒指
					return "\u6212\u6307";	
				case 11:
					//手镯
					return "\u624b\u956f";	
				case 12:
					//法宝
					return "\u6cd5\u5b9d";		
				case 13:
					//称号
					return "\u79f0\u53f7";
					//时装
				case 14:
					return "\u65f6\u88c5";
				}
				break;
			}
		case 2:
			{
				switch (subType)
				{
				case 1:
					//血蓝药
					return "\u8840\u84dd\u836f ";
				case 2:
					//解状态药
					return "\u89e3\u72b6\u6001\u836f";							
				case 3:
					//增强药
					return "\u589e\u5f3a\u836f";							
				case 4:
					//传送卷
					return "\u4f20\u9001\u5377";						
				case 5:
					//加速类道具
					return "\u52a0\u901f\u7c7b\u9053\u5177";

					//加经验类道具
				case 11:
					return "\u52a0\u7ecf\u9a8c\u7c7b\u9053\u5177";
					//聚宝盆加速道具
				case 12:
					return "\u805a\u5b9d\u76c6\u52a0\u901f\u9053\u5177";
					//八卦炉加速道具
				case 13:
					return "\u516b\u5366\u7089\u52a0\u901f\u9053\u5177";
					//天工坊加速道具
				case 14:
					return "\u5929\u5de5\u574a\u52a0\u901f\u9053\u5177";

				}				
				break;
			}
		case 3:
			{
				switch (subType)
				{
				case 1:
					//普通材料
					return "\u666e\u901a\u6750\u6599 ";
				case 2:
					//功能材料
					return "\u529f\u80fd\u6750\u6599"; 										   
				case 3:
					//宝石
					return "\u5b9d\u77f3";
					//八卦炉用的图纸
				case 4:
					return "\u516b\u5366\u7089\u7528\u7684\u56fe\u7eb8";										
					//天工坊用的图纸
				case 5:
					return "\u5929\u5de5\u574a\u7528\u7684\u56fe\u7eb8";									
				}				
				break;
			}
		case 4:
			{
				switch (subType)
				{
				case 1:
					//触发任务卷
					return "\u89e6\u53d1\u4efb\u52a1\u5377 ";
				case 2:
					//任务材料
					return "\u4efb\u52a1\u6750\u6599";						
				}				
				break;
			}
		case 5:
			{
				switch (subType)
				{
				case 1:
					//副本证明
					return "\u526f\u672c\u8bc1\u660e ";
				case 2:
					//特殊功能消耗
					return "\u7279\u6b8a\u529f\u80fd\u6d88\u8017";
				case 3:
					//宠物
					return "\u5ba0\u7269 ";	
					//坐骑
				case 4:
					return "\u5750\u9a91";					
				}				
				break;
			}
		}
		return "";
	}
	
	/**
	 * Only tested for null in drawIconLayers; the cells actually drawn come from BattleScene's
	 * images.
	 */
	private static Image iconSheet;	
	
	static {
		// Runs once when the class is initialised, so the resource loader and GameManager must
		// already be available by the first use of Item2.
		ItemStack iconStack = new ItemStack(1, "/img/80tubiao.png", 1);
		iconSheet = ((ImageResource) ResourceLoader.getInstance().loadResource(
		        GameManager.getInstance().secondaryLoader, iconStack)).image;
	}
	
	/**
	 * Level picks the main icon cell and quality the corner overlay cell, while imgSize fills both
	 * the size and serid parameters.
	 */
	public void drawIcon(Graphics g, int x, int y, int imgSize) {
    	drawIconLayers(g, x, y, imgSize, imgSize, level, quality, count, bound);
    }
    
    /**
     * A value of 0 or less for either icon skips that layer; each layer is drawn from cell value
     * minus one.
     */
    public static final void drawIconLayers(Graphics g, int x, int y, int imgSize, long serid, int mainIcon, int cornerIcon, int count, boolean locked) {
    	if(iconSheet == null) {
    		return;
    	}
    	if (serid == -1) {
    		return;
    	}
    	
    	// 图标按 itemIconGrid[2] 列排布，单格尺寸为 itemIconGrid[0] x itemIconGrid[1]
    	if (mainIcon > 0) {
    		// With four columns in itemIconGrid[2], mainIcon 7 gives index 6, which is column 2
    		// and row 1, so the source origin is two cell widths across and one cell height down.
    		short index = (short) (mainIcon - 1);
    		GameCanvas.drawClippedRegion(g, BattleScene.itemIconImage,
    				index % BattleScene.itemIconGrid[2] * BattleScene.itemIconGrid[0],
    				index / BattleScene.itemIconGrid[2] * BattleScene.itemIconGrid[1],
    				BattleScene.itemIconGrid[0], BattleScene.itemIconGrid[1],
    				0, x, y, imgSize);
    	}
    	if (cornerIcon > 0) {
    		short index = (short) (cornerIcon - 1);
    		GameCanvas.drawClippedRegion(g, BattleScene.itemCornerImage,
    				index % BattleScene.itemIconGrid[2] * BattleScene.itemIconGrid[0],
    				index / BattleScene.itemIconGrid[2] * BattleScene.itemIconGrid[1],
    				BattleScene.itemIconGrid[0], BattleScene.itemIconGrid[1],
    				0, x, y, imgSize);
    	}
    	// A count of 0 or 1 draws no number, matching drawName, which adds no suffix in those
    	// cases.
    	if (count > 1) {
    		GameUtils.drawIntImageNumber(g, BattleScene.numberImage, x, y, 5, 7, count, 0, 20, false);
    	}
    	if (locked) {
    		// Anchored bottom-left at one cell height below y, so the lock's bottom edge lines up
    		// with the bottom of an unscaled icon cell.
    		g.drawImage(UiResources.smallLockImage, x, y + BattleScene.itemIconGrid[1], Graphics.BOTTOM | Graphics.LEFT);
    	}
    }
    
    /**
     * For id 7 this gives count 7, serial 707, type 3, subType 2, level and quality 7 and price
     * 730.
     */
    public static Item2 createSample(byte category, int id) {
    	Item2 item = new Item2();
    	item.category = category;
    	item.id = id;
    	item.count = (short)(id % 20);
    	item.serial = id * 100 + id;
    	item.type = (byte)(id % 5 + 1);
    	item.key = "KEY" + id;
    	item.name = "ActorItem" + id; 
    	item.description = "describe" + id;
    	switch (item.type) {
	    	case 1:
	    		item.subType = (byte)(id % 14 + 1);
	    		break;
	    	case 2:
	    		item.subType = (byte)(id % 1 + 1);
	    		break;
	    	case 3:
	    		item.subType = (byte)(id % 3 + 1);
	    		break;
	    	case 4:
	    		item.subType = (byte)(id % 2 + 1);
	    		break;
	    	case 5:
	    		item.subType = (byte)(id % 4 + 1);
	    		break;
    	}
    	
    	item.level = id % 80;
    	item.quality = id % 80;
    	item.price = id * 100 + 30;
    	
    	return item;
    }

    /**
     * Returns the x just past the drawn text so callers can continue on the same line; for count 3
     * and name "Sword" it draws "Sword X3".
     */
    public int drawName(Graphics g, int x, int y) {
		String strName = "";
		if (count <= 1) {
			strName = name;	
		}
		else {
			strName = name + " X" + count;
		}
		drawColoredText(g, strName, x, y, nameColor);
		return x + GameCanvas.font.stringWidth(strName);
    }
    
    /**
     * Indices 7, 9 and any index outside 0 to 10 all return the same label.
     */
    public final static String getEquipSlotName(int slotIndex) {
    	switch (slotIndex) {
    		case 0:
    			return "\u6b66";
    		case 1:
    			return "\u5934";
    		case 2:
    			return "\u8170";
    		case 3:
    			return "\u80f8";
    		case 4:
    			return "\u8db3";
    		case 5:
    			return "\u817f";
    		case 6:
    			return "\u79f0";
    		case 7:
    			return "\u9970";
    		case 8:
    			return "\u5b9d";
    		case 9:
    			return "\u9970";
    		case 10:
    			return "\u88c5";
    	}
    	return "\u9970";
    }
    
    /**
     * 画带有颜色的字符串。
     */
    public static void drawColoredText(Graphics g, String s, int x, int y, byte cindex) {
    	if (s == null) {
    		return;
    	}
    	// Any index outside 0 to 7 falls back to UiResources colour 5.
    	switch (cindex) {
	    	case 0://灰色
	         	g.setColor(0xC3C2C2);
	         	break;
	    	case 1://白色
	    		g.setColor(0xFFFFFF);
	    		break;
	    	case 2://蓝色
	    		g.setColor(0x5C8FF6);
	    		break;
	    	case 3://绿色
	         	g.setColor(0x6CFF73);
	        	break;
	        case 4://金色
	        	g.setColor(0xFFDF0B);
	         	break; 
	        case 5://洋红
	        	g.setColor(0xC358FB);
	        	break;
	        case 6://橙色
	         	g.setColor(0xFF8A00);
	         	break;
	        case 7://红色
	         	g.setColor(0xFF0000);
	         	break;  	        	    	        	    	        	        	
	    	default:
	    		g.setColor(UiResources.getColor(5));
	    		break;
    	}
    	// In MIDP an anchor of 0 is treated as TOP | LEFT, so x and y give the text's top-left
    	// corner.
    	g.drawString(s, x, y, 0);
    }
}

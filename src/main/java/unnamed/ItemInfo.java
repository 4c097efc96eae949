package unnamed;

// 物品信息记录
public final class ItemInfo {
	public String name = null;       // 物品名称
	public int count = 0;            // 数量
	public long timestamp = 0L;      // 时间戳
	public byte kind = 0;            // 类型标识
	public byte status = 0;          // 状态标识
	public String seller = null;     // 卖家名称
	public String description = null;// 备注/描述
	public int price = 0;            // 价格
	public byte flagA = 0;           // 标志位A
	public byte flagB = 0;           // 标志位B
}

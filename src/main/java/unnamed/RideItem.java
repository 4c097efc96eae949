package unnamed;

/**
 * 坐骑
 */
public final class RideItem extends Item2
{

	/**
	 * 坐骑速度
	 */
	public int rideSpeed;
	/**
	 * 坐骑的类型
	 */
	public byte rideType;
}

/*
 * Plays effects from the animation resource "/anim/effect.anim"; load builds one shared instance
 * that is reachable through the static field. start places the actor, resets its state and picks
 * an animation. nextFrame steps frames by the duration packed into each frame entry, and move
 * marks the actor on or off screen against the scene camera. copy duplicates actor state into a
 * new instance.
 */
package unnamed;

import com.zalvetor.engine.Actor;
import com.zalvetor.engine.GameManager;
import com.zalvetor.engine.LoadedResource;

public final class EffectAnimator extends Actor
{
	/**
	 * Assigned only by load, so it stays null until load has run.
	 */
	public static EffectAnimator instance;
	
	private int loopIndex = 0;
	private boolean looping2 = false;
	/**
	 * An empty table. It is indexed by animationIndex only while looping2 is true, and start sets
	 * looping2 to false.
	 */
	private static byte[][] loopTable = new byte[0][];
	
	public static void load()
	{
		EffectAnimator.instance = new EffectAnimator((LoadedResource)ResourceLoader.getInstance().loadResource(GameManager.getInstance().secondaryLoader, new ItemStack(2, "/anim/effect.anim", 1)));
	}
	
	public EffectAnimator()
	{
		
	}
	
	private EffectAnimator(LoadedResource resource)
	{
		super(resource);
	}
	
	public final void start(int playerX, int playerY, int animationId, boolean repeating, int combatSpeed)
	{
		//显示该动画
		this.dirty = combatSpeed == -1;
		this.onScreen = true;
		this.looping = true;
		this.solid = true;
		this.enabled = true;
		this.looping2 = repeating;
		
		// After start, looping2 is false and loopIndex is 0, whatever value repeating had.
		this.looping2 = false;
		this.loopIndex = 0;
		
		//设置当前的动画
		this.posX = playerX;
		this.posY = playerY;
		this.setAnimation(animationId, true);
	}
	
	@Override
	public final Actor copy(Actor orig)
	{
		// The animations, hitbox, clipBox and attachPoints arrays get fresh copies, so the clone
		// can change them on its own. The LoadedResource elements and animation are shared
		// references. loopIndex and looping2 are not copied and keep their defaults.
		Actor clone = new EffectAnimator();
		clone.scene = orig.scene;
		clone.animations = new LoadedResource[orig.animations.length];
		System.arraycopy(orig.animations, 0, clone.animations, 0, orig.animations.length);
		clone.animation = orig.animation;
		clone.animationIndex = orig.animationIndex;
		clone.prevAnimationIndex = orig.prevAnimationIndex;
		clone.frameIndex = orig.frameIndex;
		clone.frameImage = orig.frameImage;
		clone.frameTicks = orig.frameTicks;
		clone.looping = orig.looping;
		clone.animationEnded = orig.animationEnded;
		clone.priority = orig.priority;
		clone.group = orig.group;
		clone.flags = orig.flags;
		clone.flipX = orig.flipX;
		clone.flipY = orig.flipY;
		clone.enabled = orig.enabled;
		clone.solid = orig.solid;
		clone.onScreen = orig.onScreen;
		clone.posX = orig.posX;
		clone.posY = orig.posY;
		clone.velX = orig.velX;
		clone.velY = orig.velY;
		clone.hitbox = new short[orig.hitbox.length];
		System.arraycopy(orig.hitbox, 0, clone.hitbox, 0, orig.hitbox.length);
		clone.clipBox = new short[orig.clipBox.length];
		System.arraycopy(orig.clipBox, 0, clone.clipBox, 0, orig.clipBox.length);
		clone.attachPoints = new short[orig.attachPoints.length];
		System.arraycopy(orig.attachPoints, 0, clone.attachPoints, 0, orig.attachPoints.length);
		return clone;
	}
	
	/**
	 * Bounds are inclusive: a point exactly at cameraX + viewWidth still counts as on screen.
	 */
	public final void move()
	{
		//更新渲染状态
		this.onScreen = this.posX >= this.scene.cameraX && this.posX <= this.scene.cameraX + this.scene.viewWidth && this.posY >= this.scene.cameraY && this.posY <= this.scene.cameraY + this.scene.viewHeight;
	}
	
	/**
	 * Each frame entry packs a duration and an image. Bits 10 to 15 hold the tick count and the
	 * low 10 bits hold the image index, e.g. entry 0x0C05 lasts 3 ticks and shows image 5. A frame
	 * advances once frameTicks reaches its duration. Past the end, looping restarts at frame 0 and
	 * otherwise holds the last frame.
	 */
	public final void nextFrame()
	{
		try
		{
			//更新时间轴
			this.frameTicks++;
			//处于动画节点处
			if (this.animation == null || this.frameIndex >= this.animation.frames[this.animationIndex].length || this.frameTicks < (this.animation.frames[this.animationIndex][this.frameIndex] & '\uffff') >> 10)
				return;
			
			//更新动画帧
			this.frameIndex++ ;
			
			//如若当前更新播放状态
			if (this.looping2 && this.loopIndex < EffectAnimator.loopTable[this.animationIndex].length && this.frameIndex >= EffectAnimator.loopTable[this.animationIndex][this.loopIndex])
				this.loopIndex++ ;
			
			//更新动画状态
			if (this.frameIndex >= this.animation.frames[this.animationIndex].length)
			{
				//播放完毕
				this.animationEnded = true;
				//更新动画
				if (this.looping)
					this.frameIndex = 0;
				else
					this.frameIndex--;
				
				//更新活跃状态
				if (this.dirty)
					this.solid = false;
			}
			
			//获取图片
			this.frameImage = this.animation.frames[this.animationIndex][this.frameIndex] & '\u03ff';
			
			//重置时间轴
			this.frameTicks = 0;
		}
		catch (Exception e)
		{
			// Any exception while stepping disables the actor and logs the error instead of
			// passing it to the caller.
			this.solid = false;
			GameUtils.logException(e);
		}
	}
	
	public final int getRemainingFrames()
	{
		// Counts the frames after the current one, e.g. 6 frames at frameIndex 2 gives 3, and 0 on
		// the last frame. animation must be set.
		int simpleFrames = this.animation.frames[this.animationIndex].length - 1 - this.frameIndex;
		return simpleFrames;
	}
}

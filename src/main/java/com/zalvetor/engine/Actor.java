/*
 * Holds a positioned, animated sprite: it reads its resource keys, flags, start animation and
 * boxes from a stream, advances frames by per-frame tick counts, moves by fixed-point velocity and
 * draws every animation layer relative to the camera. The frame table of animation drives
 * frameIndex and frameImage, while animations lists the layers that paint, so setAnimation or
 * setFrame must run before nextFrame and paintFrame show anything meaningful. Resource slots line
 * up index by index with the inherited resources array; onResourceLoaded fills them as loads
 * finish and checkLoaded recomputes loaded. unload disposes a resource only when no other owner
 * still uses it, whereas release just drops references.
 */
package com.zalvetor.engine;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.ItemStack;
import unnamed.ObjectRegistry;
import unnamed.ResourceList;
import unnamed.ResourceLoader;
import unnamed.GameUtils;

public class Actor extends ResourceList
{

    public GameScene scene;

    /**
     * Primary resource whose frames table supplies image indices and durations; load and
     * onResourceLoaded point it at slot 0 of animations.
     */
    public LoadedResource animation;

    /**
     * Layers drawn together by paintFrame, each with the same frameImage; slot i pairs with
     * resources[i].
     */
    public LoadedResource[] animations;

    public int animationIndex;

    public int prevAnimationIndex;

    public int frameIndex;

    /**
     * Image index taken from the low 10 bits of the current frame entry.
     */
    public int frameImage;

    /**
     * Ticks spent on the current frame, compared against the entry's duration bits in nextFrame.
     */
    public int frameTicks;

    public boolean looping;

    public boolean animationEnded;

    public int priority;

    public int group;

    /**
     * Bit flags read by load: 1 flipX, 2 flipY, 4 solid, 8 enabled; isDisabled tests 0x40.
     */
    public int flags;

    public boolean flipX;

    public boolean flipY;

    public boolean enabled;

    public boolean solid;

    public boolean onScreen;

    public boolean dirty;

    /**
     * Offsets from the position as left, top, right, bottom; load turns the stored width and
     * height into the right and bottom edges.
     */
    public short hitbox[];

    /**
     * Same layout as hitbox, used by move to decide onScreen against the camera rectangle.
     */
    public short clipBox[];

    public short attachPoints[];

    public long lastTime;

    public int posX;

    public int posY;

    /**
     * Position before the last move call.
     */
    public int prevX;

    public int prevY;

    public int spare1;

    public int spare2;

    public int scale;

    public int velX;

    public int velY;

    public Actor()
    {
        looping = true;
        enabled = true;
        onScreen = true;
        dirty = false;
        hitbox = new short[4];
        clipBox = new short[4];
        attachPoints = new short[0];
        lastTime = 0L;
        scale = 6144;
    }

    public Actor(ObjectRegistry ref)
    {
        looping = true;
        enabled = true;
        onScreen = true;
        dirty = false;
        hitbox = new short[4];
        clipBox = new short[4];
        attachPoints = new short[0];
        lastTime = 0L;
        scale = 6144;
        world = ref;
    }

    /**
     * Single-resource actor; it ends disabled and not solid even though the shared defaults set
     * enabled first.
     */
    public Actor(LoadedResource resource)
    {
        looping = true;
        enabled = true;
        onScreen = true;
        dirty = false;
        hitbox = new short[4];
        clipBox = new short[4];
        attachPoints = new short[0];
        lastTime = 0L;
        scale = 6144;
        animations = new LoadedResource[1];
        animations[0] = resource;
        animation = animations[0];
        solid = false;
        enabled = false;
    }

    public Actor(GameScene scene)
    {
        looping = true;
        enabled = true;
        onScreen = true;
        dirty = false;
        hitbox = new short[4];
        clipBox = new short[4];
        attachPoints = new short[0];
        lastTime = 0L;
        scale = 6144;
        this.scene = scene;
    }

    /**
     * Builds a new actor from the argument rather than from this one, giving it fresh copies of
     * the animation, box, attach-point and resource arrays while still sharing the LoadedResource
     * and ItemStack objects they hold.
     */
    public Actor copy(Actor actor)
    {
        Actor actor1 = new Actor();
        actor1.scene = actor.scene;
        actor1.animations = new LoadedResource[actor.animations.length];
        System.arraycopy(actor.animations, 0, actor1.animations, 0, actor.animations.length);
        actor1.animation = actor.animation;
        actor1.animationIndex = actor.animationIndex;
        actor1.prevAnimationIndex = actor.prevAnimationIndex;
        actor1.frameIndex = actor.frameIndex;
        actor1.frameImage = actor.frameImage;
        actor1.frameTicks = actor.frameTicks;
        actor1.looping = actor.looping;
        actor1.animationEnded = actor.animationEnded;
        actor1.priority = actor.priority;
        actor1.group = actor.group;
        actor1.flags = actor.flags;
        actor1.flipX = actor.flipX;
        actor1.flipY = actor.flipY;
        actor1.enabled = actor.enabled;
        actor1.solid = actor.solid;
        actor1.onScreen = actor.onScreen;
        actor1.posX = actor.posX;
        actor1.posY = actor.posY;
        actor1.velX = actor.velX;
        actor1.velY = actor.velY;
        actor1.hitbox = new short[actor.hitbox.length];
        System.arraycopy(actor.hitbox, 0, actor1.hitbox, 0, actor.hitbox.length);
        actor1.clipBox = new short[actor.clipBox.length];
        System.arraycopy(actor.clipBox, 0, actor1.clipBox, 0, actor.clipBox.length);
        actor1.attachPoints = new short[actor.attachPoints.length];
        System.arraycopy(actor.attachPoints, 0, actor1.attachPoints, 0, actor.attachPoints.length);
        actor1.key = actor.key;
        actor1.world = actor.world;
        actor1.resources = new ItemStack[actor.resources.length];
        System.arraycopy(actor.resources, 0, actor1.resources, 0, actor.resources.length);
        return actor1;
    }

    /**
     * hitbox and clipBox are copied into this actor's existing arrays, so they must be non-null
     * and at least as long as the source's.
     */
    public final void copyFrom(Actor actor)
    {
        scene = actor.scene;
        animations = new LoadedResource[actor.animations.length];
        System.arraycopy(actor.animations, 0, animations, 0, actor.animations.length);
        animation = actor.animation;
        System.arraycopy(actor.hitbox, 0, hitbox, 0, actor.hitbox.length);
        System.arraycopy(actor.clipBox, 0, clipBox, 0, actor.clipBox.length);
        attachPoints = new short[actor.attachPoints.length];
        System.arraycopy(actor.attachPoints, 0, attachPoints, 0, actor.attachPoints.length);
        scale = actor.scale;
    }


    public final void show()
    {
        enabled = true;
        solid = true;
    }

    public final void hide()
    {
        enabled = false;
        solid = false;
    }

    /**
     * Reports the 0x40 flag bit only; the enabled field plays no part.
     */
    public final boolean isDisabled()
    {
        if((flags & 0x40) != 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Switches to animation i and restarts it at frame 0 with no ticks. With disposeNow false a
     * request for the current index does nothing, so a running animation keeps its frame;
     * disposeNow true forces the restart. prevAnimationIndex changes only when the index really
     * differs. An index past the frames table wraps for the image only: with 4 rows, index 6 takes
     * its image from row 2 while animationIndex stays 6. An empty row in range leaves frameImage
     * unchanged, and a negative index only resets the counters.
     */
    public void setAnimation(int i, boolean disposeNow)
    {
        if(animation == null)
        {
            return;
        }
        if(!disposeNow && animationIndex ==i)
        {
            return;
        }
        if(animationIndex !=i)
        {
            prevAnimationIndex = animationIndex ;
        }
        animationIndex = i;
        frameIndex = 0;
        try
        {
            if(animationIndex >= 0)
            {
                // low 10 bits of a frame entry hold the image index
                if(animationIndex < animation.frames.length)
                {
                    if(animation.frames[animationIndex ].length != 0)
                    {
                        frameImage = animation.frames[animationIndex ][0] & 0x3ff;
                    }

                } else
                {
                    frameImage = animation.frames[animationIndex % animation.frames.length][0] & 0x3ff;
                }
            }
        }
        catch(Exception e)
        {
            GameUtils.logException(e);
        }
        frameTicks = 0;
        animationEnded = false;
    }

    /**
     * Always forces a restart, even for the current index, then sets whether the end wraps around.
     */
    public final void setAnimationLoop(int i, boolean flag, boolean disposeNow)
    {
        setAnimation(i, true);
        looping = flag;
    }

    /**
     * Sets the animation, honouring disposeNow, and stores the fixed-point velocity that move will
     * apply.
     */
    public final void setAnimationWithVelocity(int i, int j, int k, boolean flag, boolean disposeNow)
    {
        setAnimation(i, disposeNow);
        velX = j;
        velY = k;
        looping = flag;
    }

    /**
     * Wraps i into the current row's length, so with 5 frames setFrame(7) shows frame 2.
     */
    public final void setFrame(int i)
    {
        i %= animation.frames[animationIndex].length;
        frameIndex = i;
        frameImage = animation.frames[animationIndex][i] & 0x3ff;
        frameTicks = 0;
    }

    /**
     * Forces a restart of animation i before jumping to frame j, so tick counting begins fresh on
     * that frame.
     */
    public final void setAnimationFrame(int i, int j)
    {
        setAnimation(i, true);
        setFrame(j);
    }

    /**
     * Called once per tick: counts the tick, and when the count reaches the current entry's
     * duration advances one frame and reloads frameImage. On passing the last frame animationEnded
     * is set; a looping animation wraps to frame 0, otherwise it stays on the last frame and,
     * because frameIndex stays in range, sets animationEnded again each time the duration elapses.
     * Any exception is logged rather than thrown.
     */
    public void nextFrame()
    {
        try
        {
            frameTicks++;
            // bits above the image index hold the frame duration in ticks
            if(animation != null && animation.frames != null && frameIndex < animation.frames[animationIndex].length && frameTicks >= (animation.frames[animationIndex][frameIndex] & 0xffff) >> 10)
            {
                frameIndex++;
                if(animation.frames.length > animationIndex)
                {
                    if(frameIndex >= animation.frames[animationIndex].length)
                    {
                        animationEnded = true;
                        if(looping)
                        {
                            frameIndex = 0;
                        } else
                        {
                            frameIndex--;
                        }
                    }
                    frameImage = animation.frames[animationIndex][frameIndex] & 0x3ff;
                    frameTicks = 0;
                }
            }
        }
        catch(Exception _ex)
        {
            if(animation != null && animation.key != null)
            {
                new StringBuffer()
                .append("Actor nextFrame Exception : ")
                .append(animation.key.name)
                .toString();
            }

            
            GameUtils.logException(_ex);
        }
    }

    public void onUpdate()
    {
    }

    public void paint(Graphics g, int screenX, int screenY)
    {
        
        paintFrame(g, screenX, screenY);
    }

    /**
     * Draws each non-null layer in array order at its world position minus the camera origin, all
     * with the single frameImage; an exception from one layer skips the remaining layers and is
     * logged.
     */
    public void paintFrame(Graphics g, int screenX, int screenY)
    {
         if(animations == null || animations.length == 0)
        {
            return;
        }
        
        int drawX = posX - screenX;
        int drawY = posY - screenY;
        
        try
        {
            for(int i = 0; i < animations.length; i++)
            {
                if(animations[i] != null)
                {
                    
                    animations[i].draw(g, drawX, drawY, flipX, flipY, frameImage);
                     
                }
            }
        }
        catch(Exception _ex)
        {
            GameUtils.logException(_ex);
        }
    }

    /**
     * Saves the previous position, adds the velocity and recomputes onScreen.
     */
    public void move()
    {
        prevX = posX;
        prevY = posY;
       
        // velocities are fixed-point with 10 fractional bits
        posX += velX >> 10;
        // Arithmetic shift rounds toward negative infinity: velX 2560 moves 2 pixels right, while
        // -512 moves 1 pixel left.
        posY += velY >> 10;
       
        
        // Visible when the clip box, offset by the position, overlaps the camera rectangle with
        // touching edges counted; without a scene or clip box the actor counts as off screen.
        if(scene != null && clipBox != null)
            onScreen = posX + clipBox[2] >= scene.cameraX && posX + clipBox[0] <= scene.cameraX + scene.viewWidth && posY + clipBox[3] >= scene.cameraY && posY + clipBox[1] <= scene.cameraY + scene.viewHeight;
        else
      	   onScreen = false;
    }

    /**
     * Tests both hitboxes in world coordinates through GameUtils.rectsIntersect; a null actor
     * never collides.
     */
    public final boolean collidesWith(Actor actor, boolean flag)
    {
        if(actor == null)
        {
            return false;
        }
        flag = GameUtils.rectsIntersect(posX + hitbox[0], posY + hitbox[1], posX + hitbox[2], posY + hitbox[3], actor.posX + actor.hitbox[0], actor.posY + actor.hitbox[1], actor.posX + actor.hitbox[2], actor.posY + actor.hitbox[3]);
        return flag;
    }

    /**
     * Reads, in this order: the resource key list, a flags int, an unsigned start animation byte,
     * the hitbox as x, y, width, height, the clip box in the same form, then a count byte and that
     * many attach-point shorts. Each slot is fetched from ResourceLoader, and checkLoaded then
     * decides whether every slot already matches its key.
     */
    public final void load(ObjectRegistry registry, DataInputStream dis)
        throws IOException
    {
        loadResources(registry, dis);
        animations = new LoadedResource[resources.length];
        for(int i = 0; i < animations.length; i++)
        {
            animations[i] = (LoadedResource)ResourceLoader
                        .getInstance().loadResource(registry, resources[i]);
        }

        if(animations.length > 0)
        {
            animation = animations[0];
        }
        flags = dis.readInt();
        
        flipX = (flags & 1) != 0;
        flipY = (flags & 2) != 0;
        solid = (flags & 4) != 0;
        enabled = (flags & 8) != 0;
        int j;
        // The byte is widened to 0..255, so a stored 0xC8 selects animation 200, not -56.
        if((j = dis.readByte()) < 0)
        {
            j += 256;
        }

        // disposeNow true makes the start animation apply even when it equals the current index.
        setAnimation(j, true);
        hitbox[0] = dis.readShort();
        hitbox[1] = dis.readShort();
        // Width and height become the right and bottom edges: x -8, y -16, w 16, h 16 gives -8,
        // -16, 8, 0.
        hitbox[2] = (short)(dis.readShort() + hitbox[0]);
        hitbox[3] = (short)(dis.readShort() + hitbox[1]);
        clipBox[0] = dis.readShort();
        clipBox[1] = dis.readShort();
        clipBox[2] = (short)(dis.readShort() + clipBox[0]);
        clipBox[3] = (short)(dis.readShort() + clipBox[1]);
        byte byte0;
        // With a count of 0 the empty array from the constructor stays.
        if((byte0 = dis.readByte()) != 0)
        {
            attachPoints = new short[byte0];
            for(int k = 0; k < byte0; k++)
            {
                attachPoints[k] = dis.readShort();
            }

        }
        checkLoaded();
    }

    /**
     * loaded becomes true only when every slot is non-null and its key equals the matching entry
     * of resources; slots index into resources, so both arrays are expected to be the same length.
     */
    public final void checkLoaded()
    {
        if(animations == null)
        {
            loaded = false;
            return;
        }
        for(int i = 0; i < animations.length; i++)
        {
            if(animations[i] == null || !animations[i].key.equals(resources[i]))
            {
                loaded = false;
                return;
            }
        }

        loaded = true;
    }

    /**
     * Drops references to the layers and boxes without disposing them, unlike unload.
     */
    public synchronized void release()
    {
        clearResources();
        if(animations != null)
        {
            for(int i = 0; i < animations.length; i++)
            {
                if(animations[i] != null)
                {
                    animations[i] = null;
                }
            }

            animations = null;
        }
        animation = null;
        hitbox = null;
        clipBox = null;
        attachPoints = null;
    }

  
    /**
     * Offers each layer to releaseAnimation before dropping it, so unshared resources are disposed
     * and unregistered; the resources list is cleared only afterwards because each call is passed
     * its entry.
     */
    public synchronized void unload()
    {
        if(animations != null)
        {
            for(int i = 0; i < animations.length; i++)
            {
                releaseAnimation(animations[i], resources[i]);
            }

            animations = null;
        }
        clearResources();
        animation = null;
        hitbox = null;
        clipBox = null;
        attachPoints = null;
    }

    /**
     * Disposes a resource only when the world reports no other user of its key, no other actor in
     * scene.extraSprites holds it, and its key equals the expected one; it is then unregistered
     * from the world.
     */
    public final void releaseAnimation(LoadedResource resource, ItemStack key)
    {
        if(resource != null)
        {
            boolean isUsing = false;
            if(world != null)
            {
                isUsing = world.isKeyUsedByOther(this, resource.key);
            }
            Actor actor;
            if(!isUsing)
            {
                if(scene != null)
                {
                    for(int i = 0; i < scene.extraSprites.size(); i++)
                    {
                        actor = (Actor)scene.extraSprites.elementAt(i);
                        if(actor.hasResource(resource.key) && actor != this)
                        {
                            isUsing = true;
                            break;
                        }
                    }

                }
            }
            if(!isUsing && resource != null && resource.key.equals(key))
            {
                resource.dispose();
                world.unregister(resource.key);
                new StringBuffer().append("isUsing=").append(isUsing).toString();
            }
        }
    }

    /**
     * Ignored once loaded or for items whose type is not 2. Every slot whose key equals the item
     * gets the data, so a key listed twice fills both; animation is then reset to slot 0, which
     * may still be null if that slot has not arrived.
     */
    public synchronized void onResourceLoaded(ItemStack item, ResourceList data)
    {
        if(loaded)
        return;
        if(item.type != 2)
        return;
        if(resources == null || resources.length == 0)
        {
            return;
        }
        for(int i = 0; i < resources.length; i++)
        {
            if(resources[i] == null || !resources[i].equals(item))
            {
                continue;
            }
            animations[i] = (LoadedResource)data;
            checkLoaded();
        }
        animation = animations[0];
    }

    /**
     * Matches only items of type 2, the same type onResourceLoaded accepts, so other item kinds
     * are never reported as held.
     */
    public final boolean hasResource(ItemStack item)
    {
        if(item == null)
        {
            return false;
        }
        if(item.type != 2)
        {
            return false;
        }
        if(resources == null || resources.length == 0)
        {
            return false;
        }
        for(int i = 0; i < resources.length; i++)
        {
            if(resources[i] != null && resources[i].equals(item))
            {
                return true;
            }
        }
        return false;
    }
}

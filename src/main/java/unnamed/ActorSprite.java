/*
 * Draws and updates a battle-map unit. copy clones an actor's animation, flag, position and box
 * state into a new instance. paint draws a ground ellipse, the base sprite, then a combo icon, a
 * caption and a coloured name. onUpdate runs per-tick prompts, auto-targeting and the fallback to
 * idle. The action group, animationIndex / 4 (each group holds four entries chosen by direction),
 * steers paint, canAct, followWaypoint and onUpdate alike, while shared state is read from
 * GameManager's world player and the owning BattleScene.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.Actor;
import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

public final class ActorSprite extends unnamed.BattleUnit
{
	public long[]	history2;

	/**
	 * The animations array and the three short box arrays get fresh arrays, so writing an element
	 * on the copy leaves the source's arrays unchanged; the animation entries and frameImage still
	 * refer to the same objects as the source.
	 */
	public final com.zalvetor.engine.Actor copy( com.zalvetor.engine.Actor actor )
	{
		ActorSprite result = new ActorSprite();
		result.scene = actor.scene;
		result.animations = new com.zalvetor.engine.LoadedResource[ actor.animations.length ];
		System.arraycopy( actor.animations, 0, result.animations, 0, actor.animations.length );
		result.animation = actor.animation;
		result.animationIndex = actor.animationIndex;
		result.prevAnimationIndex = actor.prevAnimationIndex;
		result.frameIndex = actor.frameIndex;
		result.frameImage = actor.frameImage;

		result.frameTicks = actor.frameTicks;
		result.looping = actor.looping;
		result.animationEnded = actor.animationEnded;
		result.priority = actor.priority;
		result.group = actor.group;
		result.flags = actor.flags;
		result.flipX = actor.flipX;
		result.flipY = actor.flipY;
		result.enabled = actor.enabled;
		result.solid = actor.solid;
		result.onScreen = actor.onScreen;
		result.posX = actor.posX;
		result.posY = actor.posY;
		result.velX = actor.velX;
		result.velY = actor.velY;

		result.hitbox = new short[ actor.hitbox.length ];
		System.arraycopy( actor.hitbox, 0, result.hitbox, 0, actor.hitbox.length );
		result.clipBox = new short[ actor.clipBox.length ];
		System.arraycopy( actor.clipBox, 0, result.clipBox, 0, actor.clipBox.length );
		result.attachPoints = new short[ actor.attachPoints.length ];
		System.arraycopy( actor.attachPoints, 0, result.attachPoints, 0, actor.attachPoints.length );

		return result;
	}

	public final synchronized void paint( Graphics g, int x, int y )
	{
		// Action groups 6 and 7 draw no ground ellipse. Every other group first widens the clip to
		// the whole 240 by 320 area, so an earlier clip cannot cut the shape, then fills a full
		// 360-degree arc spanning the hitbox, placed relative to the camera offset x, y.
		switch ( animationIndex / 4 )
		{
			case 6:
			case 7:
				break;
			default:
				g.setClip( 0, 0, 240, 320 );
				GameUtils.fillArc( g, -1438172364, posX - x + hitbox[0], posY - y + hitbox[1], hitbox[2] - hitbox[0], hitbox[3] - hitbox[1], 0, 360 );
				break;
		}

		super.paint( g, x, y );
		if ( roleName != null )
		{
			// Only comboCount values 1, 2, 4, 8 and 16 show an icon, images[0] to images[4] in
			// that order; any other value draws none. Anchor 33 is HCENTER | BOTTOM, so the icon
			// sits centred, 17 pixels above the top of the clip box.
			switch ( comboCount )
			{
				case 1:
					g.drawImage( GameManager.getInstance().images[0], posX - x, posY - y + clipBox[1] - 17, 33 );
					break;
				case 2:
					g.drawImage( GameManager.getInstance().images[1], posX - x, posY - y + clipBox[1] - 17, 33 );
					break;
				case 4:
					g.drawImage( GameManager.getInstance().images[2], posX - x, posY - y + clipBox[1] - 17, 33 );
					break;
				case 8:
					g.drawImage( GameManager.getInstance().images[3], posX - x, posY - y + clipBox[1] - 17, 33 );
					break;
				case 16:
					g.drawImage( GameManager.getInstance().images[4], posX - x, posY - y + clipBox[1] - 17, 33 );
					break;
			}

			// The caption shows only on the unit that the world player targets, matched by an
			// equal lastTime. It is lifted 20 more pixels while comboCount is nonzero, which
			// leaves room for the icon row.
			if ( GameManager.getInstance().world.target == null || GameManager.getInstance().world.target.lastTime != lastTime || caption == null )
			{
			}
			else
			{
				if ( comboCount == 0 )
				{
					GameUtils.drawStrokedText( g, 1772290, 16777215, caption, posX - x, posY - y + clipBox[1] - GameCanvas.fontHeight - 2, 33 );
				}
				else
				{
					GameUtils.drawStrokedText( g, 1772290, 16777215, caption, posX - x, posY - y + clipBox[1] - GameCanvas.fontHeight - 22, 33 );
				}
			}

			// Name colour depends on roleType. Type 1 uses one colour for its own camp or camp 3
			// and another otherwise. Types 1 and 2 hide the name while statusFlags is 11. Type 4
			// draws the name one font height lower. Other types draw no name.
			switch ( roleType )
			{
				case 1:
					if ( statusFlags != 11 )
					{
						if ( campId == 3 || campId == GameManager.getInstance().world.campId )
						{
							GameUtils.drawStrokedText( g, -256, -16777216, roleName, posX - x, posY - y + clipBox[1], 33 );
							// aiMode 1 to 4 selects tagImages[0] to [3]. The tag is anchored by
							// its right and bottom edges (40 = RIGHT | BOTTOM) at the left end of
							// the centred name.
							if ( aiMode > 0 && aiMode < 5 )
							{
								if ( roleName == null )
								{
									g.drawImage( BattleScene.tagImages[ aiMode - 1 ], posX - x + ( clipBox[ 1 ] >> 1 ) - 2, posY - y + clipBox[ 1 ], 40 );
								}
								else
								{
									g.drawImage( BattleScene.tagImages[ aiMode - 1 ], posX - x - ( GameCanvas.font.stringWidth( roleName ) >> 1 ), posY - y + clipBox[ 1 ] + 3, 40 );
								}
							}
						}
						else
						{
							GameUtils.drawStrokedText( g, -65536, -16777216, roleName, posX - x, posY - y + clipBox[1], 33 );
						}
					}
					break;
				case 2:
					if ( statusFlags != 11 )
					{
						GameUtils.drawStrokedText( g, -65536, -16777216, roleName, posX - x, posY - y + clipBox[1], 33 );
					}
					break;
				case 4:
					GameUtils.drawStrokedText( g, -1, -16777216, roleName, posX - x, posY - y + clipBox[1] + GameCanvas.fontHeight, 33 );
					break;
				case 3:
					GameUtils.drawStrokedText( g, -256, -16777216, roleName, posX - x, posY - y + clipBox[1], 33 );
					break;
				case 6:
					GameUtils.drawStrokedText( g, -256, -16777216, roleName, posX - x, posY - y + clipBox[1], 33 );
					break;
			}
		}
	}

	public final void onUpdate()
	{
		super.onUpdate();
		if ( roleType == 4 )
		{
			PlayerRole pr;
			// For roleType 4, a dialog asking to confirm going to roleName opens when the focus
			// actor touches this unit while the world player is not following a route or has
			// arrived. The listener receives this unit and the dialog, and the controlled actor's
			// move is reset to the world player's direction.
			if ( ( pr = GameManager.getInstance().world ) != null && ( !pr.routing || pr.routeArrived ) && collidesWith( ( (BattleScene) scene ).focusActor, true ) )
			{
				// The do-while(false) block lets the labelled break skip the dialog without
				// leaving the method, so the effect, skill and idle steps below still run.
				showDialog: do
				{
					// no prompt while the previous positions already overlap
					if ( ( (BattleScene) scene ).focusActor != null )
					{
						Actor other = ( (BattleScene) scene ).focusActor;
						Actor self = this;
						if ( GameUtils.rectsIntersect( self.prevX + self.hitbox[0], self.prevY + self.hitbox[1], self.prevX + self.hitbox[2], self.prevY + self.hitbox[3], other.prevX + other.hitbox[0], other.prevY + other.hitbox[1], other.prevX + other.hitbox[2], other.prevY + other.hitbox[3] ) )
						{
							break showDialog;
						}
					}

					MessageDialog dialog = (MessageDialog) UiResources.getInstance().createWidget( 102 );
					dialog.show( "提示", new StringBuffer().append( "确认去" ).append( this.roleName ).append( "?" ).toString() );
					MessageDialog dialogRef = dialog;
					dialog.addListener( new BuildingUpgradeAction( this, dialogRef ) );
					( (BattleScene) scene ).controlledActor.resetMove(  GameManager.getInstance().world.direction );
				}
				while ( false );
			}
		}
		else
		{
			if ( roleType == 1 )
			{
				PlayerRole pl = GameManager.getInstance().world;
				if ( pl.statusFlags != 16 )
				{
					int xx = prevX - pl.prevX;
					int yy = prevY - pl.prevY;
					int xd = posX - pl.posX;
					int yd = posY - pl.posY;
					// Squared distances avoid a square root, and 900 is 30 squared, so the target
					// is set only on the tick the player moves from beyond 30 units to within 30.
					// Example: a previous offset (40, 0) gives 1600 > 900 and a current offset
					// (20, 10) gives 500 <= 900, so setTarget runs; on the next tick the previous
					// distance is already inside, and the call does not repeat.
					if ( xx * xx + yy * yy > 900 && xd * xd + yd * yd <= 900 )
					{
						( (BattleScene) scene ).setTarget( this );
					}
				}
			}
			else if ( roleType == 2 )
			{
				if ( statusFlags != 11 )
				{
					PlayerRole r = GameManager.getInstance().world;
					if ( r.statusFlags != 16 )
					{
						int xx = prevX - r.prevX;
						int yy = prevY - r.prevY;
						int xd = posX - r.posX;
						int yd = posY - r.posY;
						// roleType 2 also needs its own statusFlags to differ from 11. It takes
						// the target only when the player has none, has a roleType 1 or 3 target,
						// or has a roleType 0 target it can reach.
						if ( xx * xx + yy * yy > 900 && xd * xd + yd * yd <= 900 && ( r.target == null || r.target.roleType == 1 || r.target.roleType == 3 || ( r.target.roleType == 0 && r.canReachTarget( r.target ) ) ) )
						{
							( (BattleScene) scene ).setTarget( this );
						}
					}
				}
			}
		}

		// resolveEffects runs on the tick the animation ends, before the skill check and the
		// return to idle below.
		if ( animationEnded )
		{
			resolveEffects( true );
		}
		// An active skill is dropped as soon as the current action group differs from its cast
		// group.
		if ( activeSkill != null )
		{
			if ( animationIndex / 4 != activeSkill.castAction )
			{
				activeSkill = null;
			}
		}

		// Groups 0, 1, 6 and 7 keep playing. Any other non-looping action, once ended, reverts to
		// group 0 in the current direction; for example, with direction 2, animationIndex 22
		// (group 5) becomes 2.
		switch ( animationIndex / 4 )
		{
			case 0:
			case 1:
			case 6:
			case 7:
				return;
			default:
				if ( animationEnded )
					if ( !looping )
						setAnimationWithVelocity( 0 + direction, 0, 0, true, false );
				return;
		}
	}

	/**
	 * Groups 0 and 1 can always act, groups 8 and 9 can unless the active skill blocks them, and
	 * every other group cannot. A skill blocks while its cast group is current with castType 0 or
	 * 1. With castType 2, or when its channel group is current with castType 1, it blocks only
	 * when forceCheck is false.
	 */
	public final boolean canAct( boolean forceCheck )
	{
		switch ( animationIndex / 4 )
		{
			case 8:
			case 9:
				if ( activeSkill == null )
				{
					return true;
				}
				else if ( activeSkill.castAction == animationIndex / 4 && ( activeSkill.castType == 0 || activeSkill.castType == 1 ) )
				{
					return false;
				}
				else if ( activeSkill.castAction == animationIndex / 4 && activeSkill.castType == 2 && !forceCheck )
				{
					return false;
				}
				else if ( activeSkill.channelAction == animationIndex / 4 && activeSkill.castType == 1 && !forceCheck )
				{
					return false;
				}
				else
				{
					return true;
				}
			default:
				return false;
			case 0:
			case 1:
				return true;
		}
	}

	/**
	 * Waypoints are followed only in groups 0 and 1; those cases fall through to the return, and
	 * other groups skip movement.
	 */
	public final void followWaypoint()
	{
		switch ( animationIndex / 4 )
		{
			case 0:
			case 1:
				super.followWaypoint();
			default:
				return;
		}
	}

	/**
	 * history2 is cleared after the base release.
	 */
	public final void release()
	{
		super.release();
		history2 = null;
	}
	
	/**
	 * Always reports zero, whatever obj is.
	 */
	public final int computeCost( Object obj )
	{
		return 0;
	}
}

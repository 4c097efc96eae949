/*
 * A dialog panel showing a title, an optional body text and a list of selectable items that
 * scrolls one row at a time. setContent measures each text into one of three forms, a plain string
 * (type 0), wrapped lines (1) or markup (2), and fixes the panel size. handleInput then moves
 * selectedItemIndex and adjusts firstVisible and scrollOffset, and paintContent uses them to draw
 * the visible rows and the scroll bar.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.GameCanvas;

public final class ScrollTextPanel extends BaseWidget
{
	private String				title;

	private byte				contentType;

	private Object				content;

	private byte[]				itemTypes;
	private Object[]			items;

	private final int			itemHeight	= UiPainter.smallPad;
	private int					contentHeight;

	private int					listWidth;

	/**
	 * scrollOffset is zero or negative; it shifts the list up so the selected item's bottom lines
	 * up with the bottom of the list area.
	 */
	private int					scrollOffset;

	private int					firstVisible;
	private int					selectedItemIndex;

	private boolean				needsScrollBar;

	protected ScrollTextPanel( int kind )
	{
		super( kind );
	}

	public final void setContent( String title, String content, String[] itemTexts )
	{
		this.firstVisible = 0;
		this.selectedItemIndex = 0;
		// Text is wrapped to 180 pixels; the list is 4 pixels wider and the panel adds 16 more.
		this.spacing = 180;
		this.listWidth = this.spacing + 4;
		this.width = this.listWidth + 16;

		this.title = title;
		int y = 0;

		if ( content == null )
		{
			this.content = null;
		}
		else if ( MarkupText.hasMarkup( content ) )
		{
			MarkupText r = MarkupText.create( content, this.spacing, 200 );
			int textHeight = r.getContentHeight();
			r.setHeight( textHeight );
			this.contentType = 2;
			this.content = r;
			y += textHeight;
		}
		else if ( GameCanvas.font.stringWidth( content ) > this.spacing )
		{
			String[] r = GameUtils.wrapTextByBacktick( content, GameCanvas.font, this.spacing );
			this.contentType = 1;
			this.content = r;
			y += r.length * UiPainter.smallPad;
		}
		else
		{
			this.contentType = 0;
			this.content = content;
			y += UiPainter.smallPad;
		}
		this.contentHeight = y;

		y = 0;
		if ( itemTexts == null )
		{
			this.items = null;
		}
		else
		{
			this.itemTypes = new byte[ itemTexts.length ];
			this.items = new Object[ itemTexts.length ];
			for ( int i = 0; i < itemTexts.length; i++ )
			{
				// A null item text throws at once, after the body and title fields have already
				// been set.
				if ( itemTexts[ i ] == null )
				{
					throw new IllegalArgumentException( new StringBuffer().append( "未传入参数 index = " ).append( i ).toString() );
				}

				if ( MarkupText.hasMarkup( itemTexts[ i ] ) )
				{
					MarkupText r = MarkupText.create( itemTexts[ i ], this.spacing, 200 );
					int textHeight = r.getContentHeight();
					r.setHeight( textHeight );
					this.itemTypes[ i ] = 2;
					this.items[ i ] = r;
					y += textHeight;
				}
				else if ( GameCanvas.font.stringWidth( itemTexts[ i ] ) > this.spacing )
				{
					String[] r = GameUtils.wrapTextByBacktick( itemTexts[ i ], GameCanvas.font, this.spacing );
					this.itemTypes[ i ] = 1;
					this.items[ i ] = r;
					y += r.length * UiPainter.smallPad;
				}
				else
				{
					this.itemTypes[ i ] = 0;
					this.items[ i ] = itemTexts[ i ];
					y += UiPainter.smallPad;
				}
			}

			boolean scroll = false;
			// The list gets what is left of 213 pixels after the header row and the body, and less
			// than one row throws. Example: with smallPad 20 and a body of 40, 213 - 20 - 40 =
			// 153, rounded down to 140. Items totalling 140 or more are capped there and turn on
			// the scroll bar.
			int quotaHeight = ( 213 - this.itemHeight ) - ( this.content == null ? 0 : this.contentHeight );
			if ( quotaHeight < UiPainter.smallPad )
			{
				throw new IllegalArgumentException( "文字占据了太多的控件，不符合系统要求" );
			}
			// round the available height down to whole rows
			quotaHeight = quotaHeight / UiPainter.smallPad * UiPainter.smallPad;
			if ( y >= quotaHeight )
			{
				y = quotaHeight;
				scroll = true;
			}
			this.needsScrollBar = scroll;

			if ( this.needsScrollBar )
			{
				this.width += UiResources.itemCloseImage.getWidth();
			}
		}
		this.height2 = y;

		// Total height adds the header row, the body, the list and 24 pixels of padding.
		this.height = this.itemHeight + this.contentHeight + this.height2 + 2 * 8 + 8;

		centerOnScreen();
	}

	protected final void handleInput()
	{
		if ( GameCanvas.isKeyPressed( 262144 ) )
		{
			close();
			return;
		}
		if ( items == null )
			return;

		int l;
		// Moving up from the top visible row scrolls back: the new selection becomes the top row
		// with no offset. Moving up within the view resets the offset only when the selection
		// lands on the top row.
		if ( GameCanvas.isKeyPressed( 1 ) )
		{
			if ( selectedItemIndex == 0 )
				return;
	
			if ( selectedItemIndex == firstVisible )
			{
				if ( firstVisible != 0 )
				{
					selectedItemIndex--;
					firstVisible = selectedItemIndex;
					scrollOffset = 0;
				}
			}
			else
			{
				selectedItemIndex--;
				if ( selectedItemIndex == firstVisible )
				{
					scrollOffset = 0;
				}
			}
		}
		else if ( GameCanvas.isKeyPressed( 4 ) && selectedItemIndex < items.length - 1)
		{
			selectedItemIndex++;

			l = selectedItemIndex;
			int i = scrollOffset;

			for ( int k = firstVisible; k <= l; k++ )
			{
				i += measure( itemTypes[k], items[k] );
			}

			if ( !( i <= height2 ) )
			{
				// find the first item that keeps the selection visible at the bottom
				i = 0;
				// Example: with height2 60 and rows of 25, selecting row 3 sums 25, 50, 75.
				// firstVisible becomes 1, and scrollOffset becomes 60 - 75 = -15, so row 1 starts
				// partly above the top.
				for ( l = selectedItemIndex; l >= 0; l-- )
				{
					i += measure( itemTypes[l], items[l] );
					if ( i >= height2 )
						break;
				}

				// If all rows up to the selection fit, nothing changes.
				if ( i < height2 )
					return;

				scrollOffset = height2 - i;
				firstVisible = l;
			}
			return;
		}
		return;
	}

	protected final void paintContent( Graphics g )
	{
		int l = UiResources.titleMiddleImage.getHeight();
		
		UiPainter.drawInnerFrame( g, this.x, this.y + l - 5, this.width, this.height - l );
		
		if ( this.title == null )
			UiPainter.drawHeaderBar( g, this.x, this.y, this.width, this.height, "" );
		else
			UiPainter.drawHeaderBar( g, this.x, this.y, this.width, this.height, this.title );

		if ( content != null )
			drawValue( g, this.x + 8, this.y + 8 + this.itemHeight, UiResources.getColor( 5 ), contentType, this.content );

		if ( items != null && items.length != 0 )
		{
			// The caller's clip is saved and restored, so the list clip does not leak into later
			// drawing.
			int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
			int x = this.x + 8;
			int y = getItemsTop();
			g.setClip( x, y, this.listWidth, this.height2 );
			y += scrollOffset;

			int m = selectedItemIndex;
			// Rows are drawn from firstVisible to the end, and the clip cuts off rows below the
			// list area. The selected row gets a border and colour 6, and the others get colour 5.
			for ( int k = firstVisible; k < items.length; k++ )
			{
				if ( items[k] == null )
					continue;

				l = measure( itemTypes[k], items[k] );
				int color;
				if ( k == m )
				{
					drawBorder( g, x, y, listWidth, l );
					color = UiResources.getColor( 6 );
				}
				else
				{
					color = UiResources.getColor( 5 );
				}
				drawValue( g, x + 2, y + 2, color, itemTypes[k], items[k] );
				y += l;
			}

			g.setClip( 0, 0, 240, 320 );
			g.setClip( clipX, clipY, clipWidth, clipHeight );
		}

		if ( this.needsScrollBar )
		{
			if ( this.items == null || this.items.length == 0 )
				return;

			int ratio;

			// The scroll ratio is 0 on the first item, 100 on the last, and otherwise the percent
			// through the list. For example, 10 items with index 4 selected gives 100 * 5 / 10 =
			// 50.
			if ( this.selectedItemIndex == 0 )
				ratio = 0;
			else if ( this.selectedItemIndex == this.items.length - 1 )
				ratio = 100;
			else
				ratio = 100 * ( this.selectedItemIndex + 1 ) / this.items.length;

			UiPainter.drawScrollBar( g, UiPainter.scrollBarX( this.x, this.width ), getItemsTop(), this.height2, ratio );
		}
		return;
	}

	/**
	 * The list top is the panel top plus 8, plus the header row, plus the body height when a body
	 * is shown.
	 */
	private int getItemsTop()
	{
		int y;
		y = this.y + 8;
		y += this.itemHeight;
		if ( this.content != null )
		{
			y += this.contentHeight;
		}
		return y;
	}

	public final int getSelectedIndex()
	{
		return this.selectedItemIndex;
	}
}

/*
 * Loads an image from a stream and keeps a class-wide running estimate of image memory at two
 * units per pixel. The estimate grows on load and shrinks on release, and isMemoryFull checks it
 * against a fixed limit. Any load failure, including a null image, reaches the caller unchecked.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageResource extends ResourceList
{
    public static boolean isMemoryFull()
    {
        // Returns true from 0x280000 (2,621,440) upward, so reaching the limit itself counts as
        // full.
        if(memoryUsage >= 0x280000)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public final void load(ObjectRegistry registry, DataInputStream dis)
    {
        try
        {
            image = GameUtils.readImageStream(dis);
            if(image != null)
            {
                int widthAndHeight = image.getWidth();
                // The left operand is read before the assignment, so this is width times height; a
                // 100×50 image adds 10,000 after the shift.
                int width = widthAndHeight * (widthAndHeight = image.getHeight());
                width <<= 1;
                memoryUsage += width;
                (new StringBuffer()).append("\u5185\u5B58\u589E\u52A0 \u5F53\u524D\u503C\u4E3A\uFF1A").append(memoryUsage).toString();
                return;
            }
            throw new IOException();
        }
        catch(Throwable t)
        {
            throw rethrow(t);
        }
    }

    public final void onResourceLoaded(ItemStack entry, ResourceList list)
    {
    }

    public final void release()
    {
        clearResources();
        // The image is nulled after this block, so a second release subtracts nothing.
        if(image != null)
        {
            int widthAndHeight = image.getWidth();
            int memoryToRemove = widthAndHeight * (widthAndHeight = image.getHeight());
            memoryToRemove <<= 1;
            memoryUsage -= memoryToRemove;
            // The clamp keeps the shared total from going negative.
            if(memoryUsage < 0)
                memoryUsage = 0;
            (new StringBuffer()).append("\u5185\u5B58\u51CF\u5C11 \u5F53\u524D\u503C\u4E3A\uFF1A").append(memoryUsage).toString();
        }
        image = null;
    }

    // Rethrows any throwable unchanged without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    public Image image;
    private static int memoryUsage = 0;
}

/*
 * Gives subclasses a shared way to read a counted list of typed resource entries, turning each
 * entry's name into a resource path according to its type byte. Subclasses implement load, release
 * and onResourceLoaded, and call loadResources and clearResources themselves. hasResource searches
 * whatever array is held at the time.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// Base class for objects that carry a list of resources (images, animations,
// backgrounds, scenes) read from a stream.
public abstract class ResourceList {
    public ObjectRegistry world;
    public boolean loaded;
    // Set by loadResources, cleared by clearResources.
    public ItemStack[] resources;
    public ItemStack key;

    /**
     * Stores world, then reads a signed short count; a negative count throws before the array is
     * replaced. Each entry is a type byte, a UTF name and an int count, and the built path is
     * stored as the entry's name.
     */
    protected final void loadResources(ObjectRegistry world, DataInputStream in) throws IOException {
        this.world = world;
        short count = (short) in.readShort();
        if (count < 0) {
            throw new IOException("invalid resource count: " + count);
        }
        resources = new ItemStack[count];
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < count; i++) {
            resources[i] = new ItemStack();
            resources[i].type = (byte) in.readByte();
            String name = in.readUTF();
            resources[i].count = (int) in.readInt();
            // The buffer is reused across entries, so it is emptied before each path is built.
            buf.delete(0, buf.length());
            switch (resources[i].type) {
                case 1: {
                    buf.append("/img/");
                    buf.append(name);
                    buf.append(".png");
                    break;
                }
                case 8: {
                    buf.append("/scene/");
                    buf.append(name);
                    buf.append(".scn");
                    break;
                }
                case 2: {
                    buf.append("/anim/");
                    buf.append(name);
                    buf.append(".anim");
                    break;
                }
                case 3: {
                    buf.append("/bg/");
                    buf.append(name);
                    buf.append(".bg");
                    break;
                }
            }
            resources[i].name = buf.toString();
        }
    }

    /**
     * Returns false for a null or empty array. Otherwise it returns true at the first non-null
     * entry that ItemStack.equals reports equal to target.
     */
    public boolean hasResource(ItemStack target) {
        if (resources == null || resources.length == 0) {
            return false;
        }
        for (int i = 0; i < resources.length; i++) {
            if (resources[i] != null && resources[i].equals(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Nulls every slot and then the array itself, so a second call, or a call before loading,
     * returns at once.
     */
    protected final void clearResources() {
        if (resources == null) {
            return;
        }
        for (int i = 0; i < resources.length; i++) {
            resources[i] = null;
        }
        resources = null;
    }

    public abstract void load(ObjectRegistry world, DataInputStream in) throws IOException;

    public abstract void release();

    public abstract void onResourceLoaded(ItemStack src, ResourceList parent);
}

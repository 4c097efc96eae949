package com.zalvetor.engine;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import unnamed.ImageResource;
import unnamed.ItemStack;
import unnamed.ObjectRegistry;
import unnamed.ResourceList;
import unnamed.ResourceLoader;

/**
 * A scene resource containing its texture atlases, cropping rectangles,
 * animation frame lists, and animation sequence tables.
 * Collaborates heavily with {@link ResourceList} for the resource-slot
 * primitives.
 */
public final class LoadedResource extends ResourceList {

    /** Loaded texture atlas wrappers, one per texture slot. */
    private ImageResource[] images;
    /** Width of each texture atlas in pixels. */
    private short[] imageWidths;
    /** Height of each texture atlas in pixels. */
    private short[] imageHeights;

    /** Whether the frame format includes the extended 16-byte block. */
    private boolean hasExtra;
    /** Frame quad list — each frame is a flat array of 4-short quad records. */
    private short[][] quads;
    /** Per-frame first extra block (4 shorts, present when hasExtra). */
    private short[][] extraOffsets;
    /** Per-frame second extra block (4 shorts, present when hasExtra). */
    private short[][] extraSizes;
    /** Animation table; each entry is stored as a low byte followed by a high byte. */
    public short[][] frames;
    /** Sub-rectangle table — 5 shorts per entry: atlasIndex, x, y, w, h. */
    private short[][] parts;

    /** Drops every owned resource — resource slots, frame tables, and image wrappers. */
    public final void release() {
        // Base-class resource slots are cleared first; the image wrappers are dropped last, after
        // the frame, animation and part tables.
        clearResources();
        int i;

        if (quads != null) {
            for (i = 0; i < this.quads.length; ++i) {
                // Rows are nulled as well as the outer array, so a caller still holding the outer
                // array sees empty rows.
                this.quads[i] = null;
            }

            this.quads = null;
        }

        if (this.frames != null) {
            for (i = 0; i < this.frames.length; ++i) {
                this.frames[i] = null;
            }

            this.frames = null;
        }

        if (this.parts != null) {
            for (i = 0; i < this.parts.length; ++i) {
                this.parts[i] = null;
            }

            this.parts = null;
        }

        if (this.images != null) {
            for (i = 0; i < this.images.length; ++i) {
                this.images[i] = null;
            }

            this.images = null;
        }

    }

    /**
     * Like {@link #release()}, but also releases the owner of each loaded image
     * unless {@link ResourceHelper} reports it as still in use.
     */
    public final void dispose() {
        // Same teardown as release(); only the image loop differs.
        clearResources();
        int i;

        if (quads != null) {
            for (i = 0; i < this.quads.length; ++i) {
                this.quads[i] = null;
            }

            this.quads = null;
        }

        if (this.frames != null) {
            for (i = 0; i < this.frames.length; ++i) {
                this.frames[i] = null;
            }

            this.frames = null;
        }

        if (this.parts != null) {
            for (i = 0; i < this.parts.length; ++i) {
                this.parts[i] = null;
            }

            this.parts = null;
        }

        if (this.images != null) {
            for (i = 0; i < this.images.length; ++i) {
                if (this.images[i] != null) {
                    // The slot is nulled whether or not the owner was released; the owner is
                    // released only when ResourceHelper.isInUse reports it unused for this
                    // resource.
                    if (!this.world.isKeyUsedByOther(this, this.images[i].key)) {
                        this.world.release(this.images[i].key);
                    }

                    this.images[i] = null;
                }
            }

            this.images = null;
        }

    }

    /**
     * Paints one frame at the given anchor and flip state.
     * Iterates the frame's quad records, resolves each to its part entry, and
     * draws it directly when no transform is needed or delegates to
     * {@link GameCanvas#drawClippedRegion} otherwise.
     */
    public final void draw(Graphics g, int x, int y, boolean flipX, boolean flipY, int seqIdx) {
        // Not ready means at least one atlas slot is still null, so nothing is painted rather than
        // a partial frame.
        if (!this.loaded) {
            return;
        }

        short[] rendering = null;


        try {
            rendering = this.quads[seqIdx];
        } catch (Exception ex) {
            new StringBuffer().append("BUG Animation=").append(this.key != null ? this.key.name : null).toString();
            return;
        }

        // Each quad is 4 shorts: part index, flip flags, dx, dy.
        for (int i = 0; i < rendering.length; i += 4) {
            // Part cropping and texture resolution
            int partIndex = rendering[i] & 0xFFFF;
            int flip = rendering[i + 1] & 0xFFFF;

            short texIndex = this.parts[partIndex][0];
            short partX = this.parts[partIndex][1];
            short partY = this.parts[partIndex][2];
            short partW = this.parts[partIndex][3];
            short partH = this.parts[partIndex][4];

            // Clamp part dimensions to available texture dimensions
            if (partX + partW > imageWidths[texIndex]) {
                partW = (short)(imageWidths[texIndex] - partX);
            }
            if (partY + partH > imageHeights[texIndex]) {
                partH = (short)(imageHeights[texIndex] - partY);
            }

            // Skip if visible region is empty after clamping
            if (partW <= 0 || partH <= 0) {
                continue;
            }

            // Combined flip computation
            boolean effFlipX = flipX ^ (flip & 1) != 0;
            boolean effFlipY = flipY ^ (flip & 2) != 0;
            // Bit value 4 is kept from the quad's flags, so dir values 4 to 7 select the
            // swapped-axis cases below.
            int dir = (effFlipX ? (flip | 1) : (flip & ~1));
            dir = (effFlipY ? (dir | 2) : (dir & ~2));

            // Per-direction paint-coordinate offsets
            int paintX = x;
            int paintY = y;
            int paintW = partW;
            int paintH = partH;

            // Mirrored cases move the anchor back by the part's extent. Cases 4 to 7 swap width
            // and height because the part is drawn transposed.
            switch (dir) {
                case 1:  // Mirror X
                    paintX -= partW;
                    break;
                case 2:  // Mirror Y
                    paintY -= partH;
                    break;
                case 3:  // Mirror XY
                    paintX -= partW;
                    paintY -= partH;
                    break;
                case 5:
                    paintW = partH;
                    paintH = partW;
                    break;
                // Case 6 shares case 7's Y shift and width/height swap through the fall-through.
                case 6:
                    paintX -= partH;
                    // fall through
                case 7:
                    paintY -= partW;
                    paintW = partH;
                    paintH = partW;
                    break;
                case 4:
                    paintX -= partH;
                    paintW = partH;
                    paintH = partW;
                    break;
            }

            int rgbTransform = GameCanvas.getMirroredTransform(dir);
            // Under the caller's flip the quad offset is subtracted, so the whole layout mirrors
            // around the anchor.
            paintX = flipX ? (paintX - rendering[i + 2]) : (paintX + rendering[i + 2]);
            paintY = flipY ? (paintY - rendering[i + 3]) : (paintY + rendering[i + 3]);

            // Cull check uses paintW/paintH, the transposed extent
            if (paintX + paintW < 0 || paintX >= 240 || paintY + paintH < 0 || paintY >= 320) {
                continue;
            }

            // Clip rect is (paintX, paintY, paintW, paintH) — the transposed extent
            g.setClip(paintX, paintY, paintW, paintH);
            g.clipRect(paintX, paintY, paintW, paintH);

            if (this.images[texIndex].image == null) {
                g.setClip(0, 0, 240, 320);
                g.clipRect(0, 0, 240, 320);
                return;
            }

            // With no transform, the whole atlas is drawn shifted by the part origin so the clip
            // shows only the part. Example: part at (32,16) painted at (100,50) draws the atlas at
            // (68,34).
            if (rgbTransform == 0) {
                g.drawImage(images[texIndex].image, paintX - partX, paintY - partY, Graphics.LEFT | Graphics.TOP);
            } else {
                GameCanvas.drawClippedRegion(g, this.images[texIndex].image, partX, partY, partW, partH, rgbTransform, paintX, paintY, 0);
            }
        }

        // Restore the full-screen clip for whatever is drawn next.
        g.setClip(0, 0, 240, 320);
        g.clipRect(0, 0, 240, 320);
    }

    /**
     * Decodes a scene resource blob from the wire and pre-fetches the texture
     * atlases it references. First opens the resource slots via
     * {@link unnamed.ResourceList#loadResources}, then reads the part table,
     * frames with their optional extended blocks, and animations, and finally
     * fetches the atlases.
     */
    public final void load(ObjectRegistry registry, DataInputStream input) {
        // The read order must match the blob layout: base slots, parts, frames, animations.
        // Atlases are fetched only after parsing.
        try {
            int j;
            int k;
            // Resource-slot parsing is done by the base class
            this.loadResources(registry, input);

            // Part table
            short partCount = input.readShort();
            this.parts = new short[partCount][5];

            for (int i = 0; i < partCount; ++i) {
                parts[i][0] = input.readShort(); // texture index
                parts[i][1] = input.readShort(); // src X
                parts[i][2] = input.readShort(); // src Y
                parts[i][3] = input.readShort(); // width
                parts[i][4] = input.readShort(); // height
            }

            // Frame topology
            short frameCount = input.readShort();
            this.quads = new short[frameCount][];
            // One byte follows the frame count; any nonzero value means each frame carries 8 extra
            // shorts after its quads.
            this.hasExtra = (input.readByte() != 0);

            if (this.hasExtra) {
                this.extraOffsets = new short[frameCount][];
                this.extraSizes = new short[frameCount][];
            }

            for (int i = 0; i < frameCount; ++i) {
                // The quad count is an unsigned byte, so a frame holds at most 255 quads (1020
                // shorts).
                int quadCount = input.readUnsignedByte();
                this.quads[i] = new short[quadCount << 2];

                for (j = 0; j < quadCount << 2; j += 4) {
                    // Values are read unsigned and cast to short, keeping the bits. dx or dy above
                    // 32767 become negative offsets; 0xFFFE gives -2.
                    this.quads[i][j] = (short) input.readUnsignedShort(); // part index
                    this.quads[i][j + 1] = (short) input.readUnsignedShort(); // flip flags
                    this.quads[i][j + 2] = (short) input.readUnsignedShort(); // dx
                    this.quads[i][j + 3] = (short) input.readUnsignedShort(); // dy
                }

                if (this.hasExtra) {
                    this.extraOffsets[i] = new short[4];
                    this.extraSizes[i] = new short[4];
                    this.extraOffsets[i][0] = input.readShort();
                    this.extraOffsets[i][1] = input.readShort();
                    this.extraOffsets[i][2] = input.readShort();
                    this.extraOffsets[i][3] = input.readShort();
                    this.extraSizes[i][0] = input.readShort();
                    this.extraSizes[i][1] = input.readShort();
                    this.extraSizes[i][2] = input.readShort();
                    this.extraSizes[i][3] = input.readShort();
                }
            }

            // Animation table
            short animCount = input.readShort();
            this.frames = new short[animCount][];

            for (int i = 0; i < animCount; ++i) {
                int entryCount = input.readUnsignedByte();
                this.frames[i] = new short[entryCount];

                for (k = 0; k < entryCount; ++k) {
                    // Entries are little-endian: bytes 0x34 then 0x12 give 0x1234.
                    j = input.readUnsignedByte();
                    int high = input.readUnsignedByte();
                    this.frames[i][k] = (short)((high << 8) + j);
                }
            }

            // Atlas fetch
            this.images = new ImageResource[this.resources.length];
            this.imageWidths = new short[this.resources.length];
            this.imageHeights = new short[this.resources.length];

            for (int i = 0; i < this.resources.length; ++i) {
                this.images[i] = (ImageResource) ResourceLoader.getInstance().loadResource(registry, this.resources[i]);

                // A null fetch leaves width and height at 0 and ready false until onResourceLoaded
                // fills the slot.
                if (this.images[i] != null) {
                    this.imageWidths[i] = (short) this.images[i].image.getWidth();
                    this.imageHeights[i] = (short) this.images[i].image.getHeight();
                }
            }
            this.updateReadyState();
        } catch (Throwable thrown) {
            // Checked exceptions such as IOException propagate unchanged without a throws clause.
            throw rethrow(thrown);
        }
    }

    /**
     * Recomputes {@link ResourceList#ready} from the atlas slot nullness.
     * Shared by {@link #load} and {@link #onResourceLoaded} to keep the ready
     * flag in sync with the fetch completion state.
     */
    private void updateReadyState() {
        // Ready only when every slot is non-null. A resource with zero slots counts as ready.
        if (this.images == null) {
            this.loaded = false;
            return;
        }

        for (int i = 0; i < this.images.length; ++i) {
            if (this.images[i] == null) {
                this.loaded = false;
                return;
            }
        }

        this.loaded = true;
    }

    /**
     * Loader callback for a pending resource completion. Skips already-ready
     * instances and non-image resources, then matches {@code resource} against
     * the texture slot list and installs the loaded image in its slot.
     */
    public final synchronized void onResourceLoaded(ItemStack resource, ResourceList parent) {
        // Once ready, later completions are ignored.
        if (this.loaded) {
            return;
        }

        if (resource.type != 1) {
            return;
        }

        if (this.resources == null || this.resources.length == 0) {
            return;
        }

        // There is no break, so every slot equal to the resource receives the same image.
        for (int i = 0; i < this.resources.length; ++i) {
            if (this.resources[i].equals(resource)) {
                this.images[i] = (ImageResource) parent;
                this.imageWidths[i] = (short) this.images[i].image.getWidth();
                this.imageHeights[i] = (short) this.images[i].image.getHeight();
                this.updateReadyState();
            }
        }
    }

    /**
     * Predicate: true when {@code resource} is an image type AND is registered
     * in this entity's {@link unnamed.ResourceList#resources}.
     */
    public final boolean hasResource(ItemStack resource) {
        // Uses the same filter as onResourceLoaded: only type-1 resources can match an atlas slot.
        if (resource.type != 1) {
            return false;
        }

        if (this.resources == null || this.resources.length == 0) {
            return false;
        }

        for (int i = 0; i < this.resources.length; ++i) {
            if (this.resources[i].equals(resource)) {
                return true;
            }
        }

        return false;
    }

    /** Rethrows any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets T be inferred as RuntimeException at the call site. The return
        // type lets callers write "throw rethrow(x)".
        throw (T) thrown;
    }
}

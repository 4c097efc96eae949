package com.zalvetor.engine;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.BattleScene;

/**
 * Base class for a scripted cutscene interpreter. Holds the loaded
 * script/timing data, drives frame-accurate short-script playback via
 * {@link #run}, and provides the shared cursor/read primitives that concrete
 * subclasses build on alongside their domain-specific op dispatch.
 */
public abstract class ScriptRunner {

    /** The scene that owns this runner. */
    private GameScene owner;
    /**
     * Per timeline: [0] sprite id, where bit 0x8000 skips the timeline. Keyframes follow from
     * index 1 in groups of 5: frame, x, y, trait bits with the animation id, sound index.
     */
    public short[][][] scripts;

    private short[][] currentCommands;
    private short[][] timings;
    private int position = -1;

    public boolean finished = true;
    /** Set, with finished cleared, by the world's reply 567 (chosen): byte script index. */
    public int activeScript = -1;
    private byte[][] dataBlocks;
    private short[][] refs;
    private short[] currentTimings;
    private int cursor;
    /**
     * These save stacks allow at most 8 nested run calls.
     */
    private short[][] savedTimings = new short[8][];
    private int[] savedCursors = new int[8];
    private byte stackDepth = 0;
    /** The script's registers: operands of type 2 read them, and the events that store a result write them. */
    public final int[] registers = new int[256];

    public int spriteIndex = -1;
    public int triggerIndex = -1;
    public int textIndex = -1;
    public int soundIndex = -1;
    public int effectIndex = -1;
    public int animIndex = -1;
    public int itemIndex = -1;
    public int slotIndex = -1;
    public int frameIndex = -1;

    /** @param owner the scene that owns this runner */
    public ScriptRunner(GameScene owner) {
        this.owner = owner;
    }

    /**
     * Deserializes the script command blocks, timing streams, and data
     * blocks from a script data file. Sizes are count-prefixed; short arrays
     * are prefixed with their length in bytes, byte blocks with a byte count.
     */
    public final void load(DataInputStream dis) throws IOException {
        // 1. Read script command blocks
        byte numScripts = dis.readByte();
        scripts = new short[numScripts][][];
        for (int i = 0; i < numScripts; ++i) {
            int numBlocks = dis.readUnsignedByte();
            scripts[i] = new short[numBlocks][];
            for (int j = 0; j < numBlocks; ++j) {
                // The length is in bytes and halved into shorts: 10 bytes give 5 shorts.
                int len = dis.readShort() >> 1;
                scripts[i][j] = new short[len];
                for (int k = 0; k < len; ++k) {
                    scripts[i][j][k] = dis.readShort();
                }
            }
        }
        // 2. Read timing streams
        timings = new short[numScripts][];
        for (int i = 0; i < numScripts; ++i) {
            int len = dis.readShort() >> 1;
            timings[i] = new short[len];
            for (int j = 0; j < len; ++j) {
                timings[i][j] = dis.readShort();
            }
        }
        // 3. Read data blocks and their refs
        short numRefs = dis.readShort();
        dataBlocks = new byte[numRefs][];
        refs = new short[numRefs][];
        for (int i = 0; i < numRefs; ++i) {
            byte numData = dis.readByte();
            dataBlocks[i] = new byte[numData];
            for (int j = 0; j < numData; ++j) {
                dataBlocks[i][j] = dis.readByte();
            }
            int len = dis.readShort() >> 1;
            refs[i] = new short[len];
            for (int j = 0; j < len; ++j) {
                refs[i][j] = dis.readShort();
            }
        }
    }

    /**
     * Plays a scripted sequence frame-by-frame. Freezes focus, steps every
     * timeline command through its keyframes at 10 Hz, optionally raises and
     * lowers letterbox bars, pushes a runner stack frame, then clears
     * scripted state and sends a completion message to the server.
     */
    public final void run(boolean withTransition, int scriptIndex) {
        this.currentCommands = this.scripts[scriptIndex];
        this.position = 0;
        this.finished = false;
        this.owner.pendingActor = this.owner.focusActor;
        short[][] commands = this.currentCommands;
        Actor sprite;

        for (int i = 0; i < commands.length; i++) {
            // The skip bit is cleared on every timeline so all of them play.
            commands[i][0] &= ~0x8000;
            sprite = (Actor) owner.spriteList.get(commands[i][0]);

            // Flag 0x40 redirects to the player sprite; the owner must then be a BattleScene.
            if ((sprite.flags & 0x40) != 0) {
                sprite = ((BattleScene) owner).controlledActor;
            }

            // A first keyframe position of (-1,-1) keeps the sprite where it is.
            if (commands[i][2] != -1 || commands[i][3] != -1) {
                sprite.posX = commands[i][2];
                sprite.posY = commands[i][3];
            }
            // The low 12 bits hold the animation id; the top 4 hold trait flags.
            sprite.setAnimation(commands[i][4] & 0xFFF, true);
        }
        owner.drawScene(GameManager.getInstance().canvas.getBufferGraphics());
        GameManager.getInstance().canvas.repaintNow();
        // The current timing stream and cursor are pushed so a nested run restores the outer ones.
        // The new cursor starts at 1, so index 0 is never read here.
        this.savedTimings[this.stackDepth] = this.currentTimings;
        this.savedCursors[this.stackDepth] = this.cursor;
        ++this.stackDepth;
        this.currentTimings = this.timings[scriptIndex];
        this.cursor = 1;

        if (withTransition) {
            owner.letterboxHeight = 0;
            // The letterbox grows 2 px every 60 ms up to 1/8 of the view height. Example:
            // viewHeight 320 gives 40 px in 20 steps, about 1.2 s.
            while (owner.letterboxHeight < owner.viewHeight / 8) {
                owner.letterboxHeight += 2;
                if (owner.letterboxHeight > owner.viewHeight / 8) {
                    owner.letterboxHeight = owner.viewHeight / 8;
                }
                owner.refreshFrame();
                GameManager.getInstance().canvas.repaintNow();
                GameManager.busyWait(60L);
            }
        }
        while (!this.finished) {
            // Each frame lasts 100 ms, with a yield loop until the deadline, giving 10 frames per
            // second.
            long l_frameDeadline = System.currentTimeMillis() + 100L;
            short[][] commands_local = this.currentCommands;
            // Post-increment, so the first frame is 0.
            int l_frameCounter = this.position++;
            if (owner.tileMap != null) {
                owner.tileMap.updateAnimations();
            }
            for (int i = 0; i < commands_local.length; ++i) {
                short[] l_timeline = commands_local[i];
                boolean firstIteration = (i == 0);
                // Timelines whose sprite id has the high bit set are skipped
                if ((l_timeline[0] & 0x8000) != 0) {
                    continue;
                }
                Actor sprite_local = (Actor)
                        owner.spriteList.get(l_timeline[0]);
                if ((sprite_local.flags & 0x40) != 0) {
                    sprite_local = ((BattleScene) owner).controlledActor;
                }
                int l_keyframeStart = -1;
                int l_keyframeEnd = -1;
                // Start becomes the last keyframe at or before the counter; end becomes the first
                // keyframe after it.
                for (int entry = 1; entry < l_timeline.length; entry += 5) {
                    if (l_frameCounter < l_timeline[entry]) {
                        l_keyframeEnd = entry;
                        break;
                    }
                    l_keyframeStart = entry;
                }
                // Trait bits: 0x4000 clears solid, 0x8000 disables, 0x2000 sets flipX, 0x1000 sets
                // flipY.
                short l_traitBits = l_timeline[l_keyframeStart + 3];
                if ((l_traitBits & 0x4000) != 0) {
                    sprite_local.solid = false;
                } else {
                    sprite_local.solid = true;
                }
                if ((l_traitBits & 0x8000) != 0) {
                    sprite_local.enabled = false;
                } else {
                    sprite_local.enabled = true;
                    sprite_local.onScreen = true;
                }
                if ((l_traitBits & 0x2000) != 0) {
                    sprite_local.flipX = true;
                } else {
                    sprite_local.flipX = false;
                }
                if ((l_traitBits & 0x1000) != 0) {
                    sprite_local.flipY = true;
                } else {
                    sprite_local.flipY = false;
                }
                int l_interpPosX = sprite_local.posX;
                int l_interpPosY = sprite_local.posY;
                if (l_keyframeEnd > 0) {
                    if (l_timeline[l_keyframeEnd + 1] != -1
                            || l_timeline[l_keyframeEnd + 2] != -1) {
                        // Each frame covers the remaining distance divided by the frames left.
                        // Example: x 100 to 150 with 5 frames left moves 10; the division
                        // truncates.
                        l_interpPosX += (l_timeline[l_keyframeEnd + 1] - l_interpPosX)
                                / (l_timeline[l_keyframeEnd] - l_frameCounter);
                        l_interpPosY += (l_timeline[l_keyframeEnd + 2] - l_interpPosY)
                                / (l_timeline[l_keyframeEnd] - l_frameCounter);
                    }
                }
                sprite_local.setAnimationFrame(
                        l_timeline[l_keyframeStart + 3] & 0x0FFF,
                        l_frameCounter - l_timeline[l_keyframeStart]);
                sprite_local.posX = l_interpPosX;
                sprite_local.posY = l_interpPosY;
                sprite_local.velX = 0;
                sprite_local.velY = 0;
                int l_soundTriggerIdx = l_timeline[l_keyframeStart + 4];
                // A sound fires only on the keyframe's exact frame and consumes the next timing
                // value as the event id.
                if (l_soundTriggerIdx > -1
                        && l_frameCounter == l_timeline[l_keyframeStart]) {
                    int l_soundSlot = this.currentTimings[this.cursor++];
                    this.handleEvent(l_soundSlot);
                }
                // The first timeline sets the script length: playback finishes once it has no
                // later keyframe.
                if (firstIteration) {
                    if (l_keyframeEnd < 0) {
                        this.finished = true;
                    } else if (l_timeline[l_keyframeEnd] - l_timeline[l_keyframeStart]
                            <= 1) {
                        owner.tileMap.needsRedraw = true;
                    }
                }
            }
            // The first timeline's sprite is forced non-solid every frame.
            this.currentCommands[0][0] &= ~0x8000;
            sprite = (Actor) owner.spriteList.get(this.currentCommands[0][0]);
            sprite.solid = false;
            owner.refreshFrame();
            // Keeps the connection alive while this loop blocks.
            GameManager.getInstance().tickKeepAlive();
            GameManager.getInstance().canvas.repaintNow();
            while (l_frameDeadline > System.currentTimeMillis()) {
                Thread.yield();
            }
        }
        if (withTransition) {
            while (owner.letterboxHeight > 0) {
                owner.letterboxHeight -= 2;
                if (owner.letterboxHeight < 0) {
                    owner.letterboxHeight = 0;
                }
                owner.refreshFrame();
                GameManager.getInstance().canvas.repaintNow();
                GameManager.busyWait(60L);
            }
        }
        // Pops the state pushed before playback.
        --this.stackDepth;
        this.currentTimings = this.savedTimings[this.stackDepth];
        this.cursor = this.savedCursors[this.stackDepth];

        this.finished = true;
        this.activeScript = -1;

        this.owner.focusActor = this.owner.pendingActor;
        this.owner.cameraSmooth = true;

        ByteArrayOutputStream l_byteOut = new ByteArrayOutputStream();
        DataOutputStream l_dataOut = new DataOutputStream(l_byteOut);
        try {
            // Message 559 is sent with an empty payload, since nothing is written to the data
            // stream.
            GameManager.getInstance().getSocket().sendMessageNoTag(
                    0,
                    559,
                    l_byteOut.toByteArray());
            l_dataOut.close();
            l_byteOut.close();
        } catch (IOException l_ioEx) {
            l_ioEx.printStackTrace();
        }

        // Keys pressed during the cutscene are cleared before normal input resumes.
        GameCanvas.clearKeyReleased();
    }

    /**
     * Evaluates one nested opcode condition tree starting at the cursor and
     * walks it with a single combined loop. Type {@code 0} compares two
     * operands; type {@code 1} ANDs all children; any other type ORs them.
     */
    public final boolean evalCondition() {
        // Stream layout: type, then for type 0 an operand (tag, value), the compare op and a
        // second operand; otherwise a child count and that many child conditions. Every child is
        // evaluated even once the result is known, so the cursor always ends past the whole tree.
        int condType = this.nextValue();
        if (condType == 0) {
            int operandA = this.readOperand();
            int cmpOp = this.nextValue();
            int operandB = this.readOperand();
            switch (cmpOp) {
                case 0:
                    return operandA == operandB;
                case 1:
                    return operandA != operandB;
                case 2:
                    return operandA < operandB;
                case 3:
                    return operandA > operandB;
                case 4:
                    return operandA <= operandB;
                case 5:
                    return operandA >= operandB;
                default:
                    // An unknown compare op yields false, but both operands are already consumed.
                    return false;
            }
        }
        boolean isAnd = (condType == 1);
        boolean andAccum = true;
        boolean orAccum = false;
        int childCount = this.nextValue();
        for (int i = 0; i < childCount; ++i) {
            boolean childResult = this.evalCondition();
            if (isAnd) {
                if (!childResult) {
                    andAccum = false;
                }
            } else {
                if (childResult) {
                    orAccum = true;
                }
            }
        }
        return isAnd ? andAccum : orAccum;
    }

    /** Consumes and returns the next timing-stream value at the cursor. */
    public final int nextValue() {
        return this.currentTimings[this.cursor++];
    }

    /** Translates a raw operand tag and value into the actual integer, resolving variable/register indirection. */
    public int resolve(int tagType, int tagValue) {
        switch (tagType) {
            case 1: // Variable reference
                return this.getVariable(tagValue);
            case 2: // Register read
                return this.registers[tagValue];
            case 0: // Raw immediate
            default:
                return tagValue;
        }
    }

    /** Reads the next operand pair and resolves it through the active resolution chain. */
    public final int readOperand() {
        int tagType = this.nextValue();
        int tagValue = this.nextValue();
        return this.resolve(tagType, tagValue);
    }

    /** Advances the cursor by {@code count} values without reading them. */
    public final void skip(int count) {
        this.cursor += count;
    }

    /** Skips one block: a leading value, a count, then that many length-prefixed runs. */
    public final void skipEffect() {
        this.nextValue(); // leading value, unused
        int nTail = this.nextValue(); // count
        for (int i = 0; i < nTail; ++i) {
            // The run length is in bytes and halved: 6 bytes skip 3 values.
            this.skip(this.nextValue() >> 1);
        }
    }

    /** Dispatches one fired timing-stream event. Subclasses implement per-event side effects. */
    public abstract void handleEvent(int eventId);

    /** Returns the named scripting variable's current value. Subclasses implement variable storage. */
    public abstract int getVariable(int varId);
}

/*
 * Runs the client's post-login loading sequence as a step counter. advance() is polled: on each
 * even step it sends one request over GameManager's socket or connection, sets loadProgress, and
 * moves step to the following odd value. handlePacket() parses the reply chosen by
 * NetworkThread.protocolType and moves step back to even, so requests go out one at a time. The
 * 702 and 703 replies fill shared GameManager and world state and rebuild the scene's resource
 * pools. Step 18 is terminal, and advance() then reports completion.
 */
package unnamed;

import com.zalvetor.engine.GameManager;
import com.zalvetor.engine.LoadedResource;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LoginFlow {
    /**
     * Even values mean "send the next request", odd values mean "waiting for a reply". Only
     * handlePacket and advance change it, and advance caps it at 18.
     */
    public int step = 0;

    /**
     * Returns true only once step reaches 18. For an odd step no case matches, so the call only
     * returns false until handlePacket increments step. Example: step 4 sends 6015 and becomes 5;
     * a 6015 reply makes it 6; the next call sends the kind-0 item request and makes it 7.
     */
    public final boolean advance() {
        switch (step) {
            case 0:
                // Any leftover login object gives up its resources before the game resources are
                // loaded.
                if (GameManager.getInstance().login != null) {
                    GameManager.getInstance().login.releaseResources();
                    GameManager.getInstance().login = null;
                }

                // anim 로딩
                String animFile = "heim_dk_r_1";
                String ext = "/anim/" + animFile + ".anim";
                // Type 2 is the same animation type that readMapInfo maps to "/anim/….anim".
                // Adding it to listPool lets it survive the later clear of stringPool through the
                // merge.
                ItemStack res = new ItemStack(2, ext, 1);
                GameManager.getInstance().listPool.add(res);
                // The loaded animation's own sub-resources are appended to listPool below, so they
                // are also kept when readMapInfo merges the pools.
                GameManager.getInstance().battleManager = (LoadedResource) ResourceLoader.getInstance().loadResource(GameManager.getInstance().sceneLoader,
                        res);
                if (GameManager.getInstance().battleManager != null
                        && GameManager.getInstance().battleManager.resources != null
                        && GameManager.getInstance().battleManager.resources.length > 0) {
                    int len = GameManager.getInstance().battleManager.resources.length;
                    for (int i = 0; i < len; ++i)
                        GameManager.getInstance().listPool.add(
                                GameManager.getInstance().battleManager.resources[i]);
                }

                PacketSender session = GameManager.getInstance().connection;
                long lastTime = GameManager.getInstance().world.lastTime;

                // If the session is already active, no request is sent here, yet step still moves
                // to 1 and waits for handlePacket.
                if (!session.isActive()) {
                    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    final DataOutputStream dos = new DataOutputStream(baos);
                    try {
                        dos.writeLong(lastTime);
                        // The payload is the 8-byte world.lastTime written big-endian by
                        // DataOutputStream.
                        GameManager.getInstance().getSocket().sendMessageNoTag(
                                0,
                                504,
                                baos.toByteArray());
                        dos.close();
                        baos.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }

                // loadProgress rises through these cases (3, 6, 10, 13, 16, 19, 22, 25), and
                // readMapInfo carries it further to 90.
                GameManager.getInstance().loadProgress = 3;
                break;
            case 2:
                // teamScore is read from the 702 reply in readPlayerInfo, so this branch depends
                // on that reply having been handled first.
                if (GameManager.getInstance().world.teamScore != 0L) {
                    final long temp_l = GameManager.getInstance().world.teamScore;

                    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    final DataOutputStream dos = new DataOutputStream(baos);
                    try {
                        dos.writeLong(temp_l);
                        // After this send, break leaves step at 3 so the flow waits for the reply,
                        // unlike the zero-score path that falls through.
                        GameManager.getInstance().getSocket().sendMessage(5, 0, 40019, baos
                                .toByteArray());
                        dos.close();
                        baos.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // 팀 ID가 없으면 case 4로 바로 진행
                step += 2;
            // Reached by fall-through when teamScore is 0: step becomes 4 before this code runs
            // and then 5 at the end of advance, so one call covers both steps. Example: step 2
            // with teamScore 0 sends only 6015 and ends at 5.
            case 4:
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                try {
                    dos.writeByte(0);
                    // The single zero byte is the whole payload. A failed write or send is
                    // ignored, but step still advances.
                    GameManager.getInstance().getSocket().sendMessageNoTag(0, 6015, baos.toByteArray());
                } catch (IOException e) {
                } finally {
                    try {
                        dos.close();
                    } catch (IOException e) {

                    }
                    try {
                        baos.close();
                    } catch (IOException e) {

                    }
                }
                // Both streams are closed in finally, so they are released even when the send
                // throws.
                GameManager.getInstance().loadProgress = 6;
                break;
            case 6:
                // Asks for the items (6000, kind 0; step 8 kind 1) while the session waits. The reply arrives through
                // handlePacket(), which moves step 7 to 8.
                GameManager.getInstance().connection.sendCmd6000((byte) 0);
                GameManager.getInstance().loadProgress = 10;
                break;
            case 8:
                // Same command as step 6 with kind 1. Its 6000 reply again goes through
                // world.readItemPacket.
                GameManager.getInstance().connection.sendCmd6000((byte) 1);
                GameManager.getInstance().loadProgress = 13;
                break;
            case 10:
                // Cases 10, 12 and 14 send an empty payload; the streams exist only to produce a
                // zero-length byte array.
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                try {
                    GameManager.getInstance().getSocket().sendMessageNoTag(0,
                            5200, baos.toByteArray());
                    dos.close();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                GameManager.getInstance().loadProgress = 16;
                break;
            case 12:
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                try {
                    GameManager
                            .getInstance()
                            .getSocket()
                            .sendMessageNoTag(0, 12000, baos.toByteArray());
                    dos.close();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                GameManager.getInstance().loadProgress = 19;
                break;
            case 14:
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                try {
                    GameManager
                            .getInstance()
                            .getSocket()
                            .sendMessageNoTag(0, 12002, baos.toByteArray());
                    dos.close();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                GameManager.getInstance().loadProgress = 22;
                break;
            case 16:
                // The connection and lastTime are read again because time may have passed since
                // step 0.
                session = GameManager.getInstance().connection;
                lastTime = GameManager.getInstance().world.lastTime;

                if (!session.isActive()) {
                    baos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(baos);
                    try {
                        // The same 8-byte lastTime payload as step 0, sent under code 505.
                        dos.writeLong(lastTime);
                        GameManager.getInstance().getSocket().sendMessageNoTag(
                                0,
                                505, baos
                                        .toByteArray());
                        dos.close();
                        baos.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
                GameManager.getInstance().loadProgress = 25;
                break;
            case 18:
                // step is not incremented here, so every later call keeps returning true.
                return true;
        }

        // Only even steps advance; this also moves 4 to 5 after the fall-through from case 2.
        if (step % 2 == 0) {
            ++step;
        }

        // Keeps step within the handled range, so the terminal case stays reachable.
        if (step > 18) {
            step = 18;
        }

        return false;
    }

    /**
     * Dispatches a reply by NetworkThread.protocolType rather than by anything inside data. Each
     * recognised code moves step from odd to even, so the next request goes out. Unrecognised
     * codes leave step unchanged.
     */
    public final void handlePacket(byte[] data) {
        // The code comes from shared network state, so it must still describe this data when the
        // method runs.
        int code = NetworkThread.protocolType;
        new StringBuffer().append("loading = ").append(code).toString();
        // The connection is released before parsing, so a parse failure does not leave it held.
        GameManager.getInstance().connection.release();
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            // Each reader consumes data in its own wire order. A reply shorter than expected
            // throws inside the reader, before the increment.
            switch (code) {
                case 702:
                    LoginFlow.readPlayerInfo(dis);
                    ++step;
                    break;
                case 703:
                    LoginFlow.readMapInfo(dis);
                    ++step;
                    break;
                case 6000:
                    GameManager.getInstance().world.readItemPacket(dis);
                    ++step;
                    break;
                case 325:
                    PlayerRole.readTeamPacket(dis);
                    ++step;
                    break;
                case 6015:
                    PlayerRole.readDeadPacket(dis);
                    ++step;
                    break;
                case 12000:
                    GameManager.getInstance().world.readSkillSlots(dis);
                    ++step;
                    break;
                case 12002:
                    GameManager.getInstance().world.loadMacros(dis);
                    ++step;
                    break;
                case 5200:
                    GameManager.getInstance().world.readSkillListPacket(dis);
                    ++step;
                    break;
                default:
                    break;
            }
            dis.close();
            bais.close();
        } catch (Exception e) {
            // Failures on 702, 703 and 5200 leave step odd, so advance keeps waiting for another
            // reply. Failures on other codes still move to the next request, and loading goes on
            // without that data.
            switch (code) {
                case 702:
                case 703:
                case 5200:
                    break;
                default:
                    ++step;
            }
            GameManager.getInstance().connection.release();
            GameUtils.logException(e);
        }
    }

    /**
     * Decodes the 703 reply: name strings, position, facing, then a resource list. It then
     * rebuilds the resource pools and loads the new scene. It runs on the thread that calls
     * handlePacket and blocks until loadAll finishes.
     */
    private static void readMapInfo(DataInputStream dis) throws IOException {
        GameManager.getInstance().loadProgress = 25;

        // The first two strings are read in wire order and stored as they are under these fields.
        GameManager.getInstance().loginName = dis.readUTF();
        GameManager.getInstance().loginPassword = dis.readUTF();
        GameManager.getInstance().world.hide();
        GameManager.getInstance().world.posX = dis.readShort();
        GameManager.getInstance().world.posY = dis.readShort();

        new StringBuffer().append("地图ID : ").append(GameManager.getInstance().loginName).toString();
        new StringBuffer().append("地图名 : ").append(GameManager.getInstance().loginPassword).toString();
        new StringBuffer().append("坐标 x : ").append(GameManager.getInstance().world.posX).toString();
        new StringBuffer().append("坐标 y : ").append(GameManager.getInstance().world.posY).toString();
        // The signed facing byte is used directly as the animation index.
        byte s = dis.readByte();
        new StringBuffer().append("人物方向 : ").append(s).toString();
        GameManager.getInstance().world.setAnimation(0 + s, true);

        // stringPool is rebuilt from scratch for each map. Entries from an earlier map do not
        // carry over, apart from what listPool holds.
        GameManager.getInstance().stringPool.clear();
        short resNum = dis.readShort();
        new StringBuffer().append("resNum=").append(resNum).toString();

        StringBuffer builder = new StringBuffer();
        for (int i = 0; i < resNum; ++i) {
            byte type = dis.readByte();
            new StringBuffer().append("type=").append(type).toString();

            String name = dis.readUTF();
            new StringBuffer().append("url=").append(name).toString();

            // Each entry is type byte, UTF name, then int version. The version travels with the
            // resource and is not used for the path.
            int ver = dis.readInt();

            builder.delete(0, builder.length());
            // Example: type 2 with name "a" gives "/anim/a.anim", and type 8 gives "/scene/a.scn".
            // Any other type leaves the builder empty, so that entry is stored with an empty path.
            switch (type) {
                case 1:
                    builder.append("/img/").append(name).append(".png");
                    break;
                case 2:
                    builder.append("/anim/").append(name).append(".anim");
                    break;
                case 3:
                    builder.append("/bg/").append(name).append(".bg");
                    break;
                case 8:
                    builder.append("/scene/").append(name).append(".scn");
                    break;
                default:
                    break;
            }
            String url = builder.toString();
            final ItemStack res = new ItemStack(type, url, ver);

            GameManager.getInstance().stringPool.add(res);
            // If several type-8 entries arrive, the last one wins. With none, resourceName keeps
            // its earlier value.
            if (type == 8)
                GameManager.getInstance().resourceName = res;
        }
        // Brings in the step-0 animation and its sub-resources collected in listPool.
        GameManager.getInstance().stringPool.merge(GameManager.getInstance().listPool);

        // The previous scene is released by its key before loading, so the loader does not keep it
        // alongside the new one.
        if (GameManager.getInstance().scene != null) {
            ResourceLoader.getInstance();
            GameManager.getInstance().sceneLoader.release(GameManager.getInstance().scene.key);
            GameManager.getInstance().scene = null;
        }
        GameManager.getInstance().loadProgress = 30;

        // Loads every pooled resource through sceneLoader before the scene itself is requested.
        ResourceLoader.getInstance().loadAll(GameManager.getInstance().sceneLoader, GameManager.getInstance().stringPool);

        GameManager.getInstance().loadProgress = 75;

        // The result is cast to BattleScene, so the type-8 entry must load as one.
        GameManager.getInstance().scene = (BattleScene) ResourceLoader.getInstance().loadResource(GameManager.getInstance().sceneLoader, GameManager.getInstance().resourceName);
        GameManager.getInstance().loadProgress = 90;
    }

    private static void readPlayerInfo(DataInputStream dis) throws IOException {
        // A leading byte other than 1 ends parsing here. handlePacket still counts the reply and
        // advances step, with the world fields unchanged.
        if (dis.readByte() != 1) {
            return;
        }
        GameManager.getInstance().world.roleName = dis.readUTF();
        new StringBuffer().append("名字 : ").append(GameManager.getInstance().world.roleName).toString();
        GameManager.getInstance().world.gender = dis.readByte();
        new StringBuffer().append("性别 : ").append(GameManager.getInstance().world.gender).toString();
        short s1 = dis.readShort();
        new StringBuffer().append("职业转数 : ").append(s1).toString();
        // The array length comes from the wire. A negative count throws, and handlePacket then
        // keeps step waiting because the code is 702.
        GameManager.getInstance().world.professions = new byte[s1];
        for (short s2 = 0; s2 < s1; ++s2) {
            GameManager.getInstance().world.professions[s2] = dis.readByte();
            new StringBuffer().append("第").append(s2).append("职业 : ").append(GameManager.getInstance().world.professions[s2]).toString();
        }

        // For first profession values 1 to 3 roleHeight becomes 145; for any other value it keeps
        // its current value.
        if (GameManager.getInstance().world.professions != null) {
            if (GameManager.getInstance().world.professions[0] == 1) {
                BattleScene.roleHeight = 145;
            } else if (GameManager.getInstance().world.professions[0] == 2) {
                BattleScene.roleHeight = 145;
            } else if (GameManager.getInstance().world.professions[0] == 3) {
                BattleScene.roleHeight = 145;
            }
        }

        // From here on, fields are read strictly in wire order. Inserting or reordering a read
        // shifts every value after it.
        GameManager.getInstance().world.battleMode = dis.readByte();
        new StringBuffer().append("种族 : ").append(GameManager.getInstance().world.battleMode).toString();
        GameManager.getInstance().world.campId = dis.readByte();
        new StringBuffer().append("阵营 : ").append(GameManager.getInstance().world.campId).toString();
        GameManager.getInstance().world.level = dis.readInt();
        new StringBuffer().append("等级 : ").append(GameManager.getInstance().world.level).toString();
        GameManager.getInstance().world.lifeState = dis.readByte();
        new StringBuffer().append("状态 : ").append(GameManager.getInstance().world.lifeState).toString();
        GameManager.getInstance().world.statusFlags = dis.readInt();
        new StringBuffer().append("行为 : ").append(GameManager.getInstance().world.statusFlags).toString();
        GameManager.getInstance().world.step = dis.readInt();
        new StringBuffer().append("当前最大HP : ").append(GameManager.getInstance().world.step).toString();
        GameManager.getInstance().world.scale2 = dis.readInt();
        new StringBuffer().append("当前HP : ").append(GameManager.getInstance().world.scale2).toString();
        GameManager.getInstance().world.maxActionPoints = dis.readInt();
        new StringBuffer().append("当前最大MP : ").append(GameManager.getInstance().world.maxActionPoints).toString();
        GameManager.getInstance().world.actionPoints = dis.readInt();
        new StringBuffer().append("当前MP : ").append(GameManager.getInstance().world.actionPoints).toString();
        GameManager.getInstance().world.hp = dis.readInt();
        new StringBuffer().append("当前经验 : ").append(GameManager.getInstance().world.hp).toString();
        GameManager.getInstance().world.mp = dis.readInt();
        new StringBuffer().append("当前总经验 : ").append(GameManager.getInstance().world.mp).toString();
        GameManager.getInstance().world.sceneY = dis.readInt();
        new StringBuffer().append("总技能点 : ").append(GameManager.getInstance().world.sceneY).toString();
        GameManager.getInstance().world.money = dis.readLong();
        new StringBuffer().append("游戏金币 : ").append(GameManager.getInstance().world.money).toString();
        GameManager.getInstance().world.lastTime2 = dis.readLong();
        new StringBuffer().append("游戏银票 : ").append(GameManager.getInstance().world.lastTime2).toString();
        GameManager.getInstance().world.merit = dis.readLong();
        new StringBuffer().append("游戏战功 : ").append(GameManager.getInstance().world.merit).toString();
        GameManager.getInstance().world.ingots = dis.readLong();
        new StringBuffer().append("游戏元宝 : ").append(GameManager.getInstance().world.ingots).toString();
        // Derived from gender and battleMode, so both must be read before this call.
        GameManager.getInstance().world.nickname = GameManager.getPartKey(GameManager.getInstance().world.gender,
                GameManager.getInstance().world.battleMode);

        // The three animation and resource slots are replaced with empty arrays, which drops any
        // left from an earlier load.
        GameManager.getInstance().world.animations = new LoadedResource[3];
        GameManager.getInstance().world.resources = new ItemStack[3];

        GameManager.getInstance().world.sortOrder = dis.readByte();
        new StringBuffer().append("家族职位 : ").append(GameManager.getInstance().world.sortOrder).toString();
        // Step 2 of advance reads this value to decide whether to send 40019 or skip straight to
        // 6015.
        GameManager.getInstance().world.teamScore = dis.readLong();
        new StringBuffer().append("队伍ID : ").append(GameManager.getInstance().world.teamScore).toString();
        // Set before the last two ints are read. If those reads throw, infoLoaded stays true and
        // onInfoLoaded is not called.
        GameManager.getInstance().world.infoLoaded = true;

        GameManager.getInstance().world.slotNo = dis.readInt();
        GameManager.getInstance().world.itemId = dis.readInt();
        new StringBuffer().append("剩余精力值: ").append(GameManager.getInstance().world.slotNo).toString();
        new StringBuffer().append("剩余精力值: ").append(GameManager.getInstance().world.itemId).toString();
        // Runs only after every field of the reply has been read.
        GameManager.getInstance().world.onInfoLoaded();
    }
}

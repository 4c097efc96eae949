/*
 * Builds command messages for the server and sends them. Each sending method writes its arguments
 * in a fixed order into a fresh in-memory DataOutputStream, then hands the bytes and a command
 * number to GameManager's socket through sendMessage or sendMessageNoTag. Most instance senders
 * are gated by one busy flag: failsToAcquire sets it and zeroes a counter, the send goes out, and
 * the flag stays set until release is called, so later gated sends are dropped, not queued. While
 * the flag is set, isDisconnected advances the counter and reports a timeout once it passes 1200,
 * and paint shows the counter divided by ten once it passes 600. Static senders and a few instance
 * ones never take the flag, and drawSpriteFrame is a standalone drawing helper.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

/**
 * One instance carries the busy flag and counter that every gated instance method shares. The
 * static senders here cannot read that state, so they send whether or not a gated request is
 * outstanding.
 */
public final class PacketSender {

    /**
     * Set only by failsToAcquire and cleared only by release. The gated senders, sendCmd13102,
     * sendCmd13103, sendCmd460, sendCmd461, isDisconnected and paint all read it.
     */
    private boolean busy = false;
    /**
     * Counts isDisconnected calls since the last acquire, while busy is set. It is zeroed by both
     * failsToAcquire and release, and paint reads it to show the wait.
     */
    private int timer = 0;

    /**
     * Attempt to acquire the send lock.
     *
     * @return true if already busy (rejected), false if acquired
     */
    public final boolean failsToAcquire() {
        // The sense is inverted, so callers treat true as "give up". A second acquire while busy
        // leaves the counter running, so the original request keeps its timeout.
        if (this.busy) {
            return true;
        }
        this.busy = true;
        // The timer restarts from zero for each new acquisition, so isDisconnected and paint
        // measure only the current request.
        this.timer = 0;
        // Returning false tells the caller it now owns the flag. Nothing in this class clears it
        // after a send, so whoever handles the outcome has to call release before the next gated
        // send can go out.
        return false;
    }

    /**
     * Check the send lock without acquiring it.
     */
    public final boolean isBusy() {
        // Gives the same answer as isActive. sendCmd460 and sendCmd461 use it to skip sending
        // while a gated request is outstanding, without taking the flag themselves.
        if (busy) return true;
        return false;
    }

    /**
     * Release the send lock.
     */
    public final void release() {
        // Clearing timer as well as busy keeps paint from showing stale digits after the next
        // acquire.
        busy = false;
        // After release, isDisconnected returns false and paint draws nothing until the next
        // successful acquire, because both test busy first.
        timer = 0;
    }

    /**
     * Check if the send lock is currently active (busy).
     */
    public final boolean isActive() {
        // Reads the flag without changing it, so polling this has no effect on the counter or on
        // whether a later failsToAcquire succeeds.
        return busy;
    }

    /**
     * Tick the timeout counter while busy.
     *
     * @return true once the counter exceeds 1200
     */
    public final boolean isDisconnected() {
        // The counter advances only while busy. An idle sender stays at 0 because release and
        // failsToAcquire both zero it.
        if (busy) {
            // One tick is added per call, so the timeout is measured in calls to this method, not
            // in time.
            timer++;
            // Worked example: after an acquire, calls 1 to 1200 leave the counter at most 1200 and
            // return false. The 1201st call makes it 1201 and returns true, and every later call
            // returns true as well until release zeroes the counter.
            if (timer > 1200) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draw the wait timer digits on screen.
     * If busy and timer > 600, renders timer/10 centered around (120, 160)
     * after resetting the clip to 240x320.
     */
    public final void paint(Graphics g) {
        // The digits appear from the 601st tick onward and keep showing past the 1200 timeout
        // until release. Integer division makes 605 show as "60" and 1234 as "123".
        if (busy && timer > 600) {
            // The clip is widened to the full 240x320 area so the digits are not cut off by an
            // earlier clip. It is not restored afterwards, so later drawing in the same frame sees
            // the full-screen clip.
            g.setClip(0, 0, 240, 320);
            // Anchor 17 is Graphics.TOP|HCENTER, so x=120 is the horizontal centre. Subtracting
            // half the font height from 160 centres the line vertically: with a 16-pixel font the
            // text top is at 152. The colours are white fill with black stroke, alpha included.
            GameUtils.drawStrokedText(g, 0xFFFFFFFF, 0xFF000000,
                    Integer.toString(timer / 10), 120, 160 - (GameCanvas.fontHeight >> 1), 17);
        }
    }

    /**
     * Draw one frame of a horizontal four-frame strip, centered around (120, 160).
     * The x and y arguments are not used.
     *
     * @param g     Graphics context
     * @param img   The sprite strip image
     * @param frame Frame index
     */
    public static void drawSpriteFrame(Graphics g, Image img, int x, int y, int frame) {
        // The current clip is saved first so it can be put back once the one-frame window has been
        // drawn.
        int ox = g.getClipX();
        int oy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // The clip is one quarter of the image width, centred on (120, 160). For a 64x32 strip the
        // clip is x=112, y=144, 16 wide and 32 high, so only one frame's column can show.
        g.setClip(120 - (img.getWidth() >> 3), 160 - (img.getHeight() >> 1),
                img.getWidth() >> 2, img.getHeight());
        // The whole strip is shifted left by frame times the frame width, which brings the chosen
        // frame under the clip. For the 64x32 strip with frame 2, the image starts at x=80, so
        // columns 32 to 47 land on 112 to 127. Anchor 20 is Graphics.TOP|LEFT.
        g.drawImage(img,
                120 - (img.getWidth() >> 3) - frame * (img.getWidth() >> 2),
                160 - (img.getHeight() >> 1), 20);
        // Restoring the saved clip keeps the narrow frame window from limiting anything drawn
        // afterwards.
        g.setClip(ox, oy, cw, ch);
    }

    /**
     * Send first authentication request (101).
     */
    public final void sendAuthRequest(String username, String password, String device, long userId) {
        // failsToAcquire returns true when the lock is already held. In that case the request is
        // dropped, not queued. Every gated method below follows this pattern, and a successful
        // acquire stays held after the method returns.
        if (this.failsToAcquire()) return;
        // Each send builds its body in memory. The DataOutputStream writes straight through to
        // baos, so toByteArray sees every field written so far.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // writeUTF puts a two-byte length ahead of modified UTF-8 bytes. A string that encodes
            // to more than 65535 bytes throws UTFDataFormatException, which the catch below
            // handles, and nothing is sent. A null string throws NullPointerException, which is
            // not caught here.
            dos.writeUTF(username);
            dos.writeUTF(password);
            dos.writeUTF(device);
            // The body is laid out as three length-prefixed strings, the 8-byte id, then a 4-byte
            // int. The server reads the fields back in this order.
            dos.writeLong(userId);
            // The same constant 2109 is also written by sendPlayerInfo, sendRegister and
            // sendAutoRegister.
            dos.writeInt(2109);
            // The first argument 3 is what every account-related send here passes to sendMessage:
            // 101, 104, 105, 107, 110, 111, 119, 121, 125, 127, 137, 138, 139, 143, 145 and 146.
            // The other sendMessage calls pass 5.
            GameManager.getInstance().getSocket().sendMessage(3, 0, 101, baos.toByteArray());
            StringBuffer sb = new StringBuffer();
            sb.append("发送第一次认证 : ").append(101).append(" : ").append(username).append(" : ").append(password).append(" : ").append(device).append(" : ").append(2109);
            // Closing a ByteArrayOutputStream has no effect, so these closes free nothing that
            // matters. If sendMessage throws, they are skipped, which leaves nothing open.
            dos.close();
            baos.close();
        } catch (IOException e) {
            // When an IOException is caught, busy was already set by failsToAcquire and is left
            // set. Further gated sends are refused until release is called.
            e.printStackTrace();
        }
    }

    /**
     * Send a name and ID (110).
     */
    public final void sendNameAndId(String name, long id) {
        // Gated like sendAuthRequest. If the flag is held, the name and id are dropped without a
        // message.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // The body is one length-prefixed string followed by an 8-byte long. Its size is 2
            // plus the encoded name length plus 8 bytes.
            dos.writeUTF(name);
            dos.writeLong(id);
            GameManager.getInstance().getSocket().sendMessage(3, 0, 110, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send empty command 104, asking for the role list (reply 304).
     */
    public final void requestCharacterList() {
        // Nothing is written to dos, so toByteArray returns a zero-length array. The command
        // number alone carries the request.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // An empty body still goes through the gated path, so a list request takes the busy
            // flag exactly as a request with fields does.
            GameManager.getInstance().getSocket().sendMessage(3, 0, 104, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send empty command 107, asked by the # key on the role list (choose server).
     */
    public final void readRecord() {
        // Same empty-body pattern as requestCharacterList, with command 107. It also takes the
        // busy flag, so it cannot overlap with 104.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            GameManager.getInstance().getSocket().sendMessage(3, 0, 107, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send player character info (105).
     *
     * @param name   Character Name
     * @param gender Gender (1=Male, 2=Female)
     * @param job    Job (1-based)
     * @param spirit Race (1-based)
     */
    public final void sendPlayerInfo(String name, byte gender, byte job, byte spirit) {
        // Gated. The three byte codes are range-checked further down, but only after the message
        // has been sent.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(name);
            // Each writeByte keeps only the low 8 bits. Values fit because gender, job and spirit
            // are already bytes.
            dos.writeByte(gender);
            dos.writeByte(job);
            dos.writeByte(spirit);
            // The constant 2109 follows the three codes, giving a body of name, 3 single bytes,
            // then a 4-byte int.
            dos.writeInt(2109);
            // The packet leaves here, before the array lookups below. Gender outside 1 to 2, job
            // outside 1 to 3 or spirit outside 1 to 4 then throws ArrayIndexOutOfBoundsException
            // after sending, which skips the closes and is not caught.
            GameManager.getInstance().getSocket().sendMessage(3, 0, 105, baos.toByteArray());
            String[] genArr = {"男", "女"};
            String[] jobArr = {"剑客", "武者", "道士"};
            String[] spiritArr = {"仙", "妖", "人", "鬼"};
            StringBuffer sb = new StringBuffer();
            sb.append("玩家").append(" : ").append(name);
            sb.append(", ").append("性别").append(" : ").append(genArr[gender - 1]);
            sb.append(", ").append("职业").append(" : ").append(jobArr[job - 1]);
            sb.append(", ").append("种族").append(" : ").append(spiritArr[spirit - 1]);
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send ID request (111).
     *
     * @param id Target ID
     */
    public final void sendIdRequest(long id) {
        // Gated single-id request. The body is exactly 8 bytes, the big-endian long.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(id);
            GameManager.getInstance().getSocket().sendMessage(3, 0, 111, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send command 119 with an ID.
     *
     * @param id Target ID
     */
    public final void sendOpenWindow(long id) {
        // Same 8-byte body as sendIdRequest, but with command 119. It shares the same busy flag,
        // so the two cannot be outstanding together.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(id);
            GameManager.getInstance().getSocket().sendMessage(3, 0, 119, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send command 121 with an ID.
     *
     * @param id Target ID
     */
    public final void sendCancelAction(long id) {
        // Another 8-byte id body, with command 121, gated like 111 and 119.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(id);
            GameManager.getInstance().getSocket().sendMessage(3, 0, 121, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Register account (125): user ID, account, password, channel ID,
     * device unique code, phone model and phone number.
     */
    public final void sendRegister(long userId, String username, String password, String idfa, String deviceId, String version) {
        // Gated. A refused call drops the registration fields without sending.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // The field order differs from sendAuthRequest: the long id comes first here, and the
            // constant sits between the password and the remaining three strings.
            dos.writeLong(userId);
            dos.writeUTF(username);
            dos.writeUTF(password);
            dos.writeInt(2109);
            dos.writeUTF(idfa);
            dos.writeUTF(deviceId);
            dos.writeUTF(version);
            GameManager.getInstance().getSocket().sendMessage(3, 0, 125, baos.toByteArray());
            StringBuffer sb = new StringBuffer();
            sb.append("发送注册账号 : 125,userID : ").append(userId).append(",Account : ").append(username).append(",password : ").append(password).append(",渠道ID : ").append(2109).append(",手机唯一码 : ").append(idfa).append(",手机型号 : ").append(deviceId).append(",手机号码 : ").append(version);
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Automatic account registration (127): user ID, channel ID,
     * device unique code, phone model and phone number.
     */
    public final void sendAutoRegister(long userId, String idfa, String deviceId, String version) {
        // The body is sendRegister's without the username and password: long, int constant, then
        // three strings.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(userId);
            dos.writeInt(2109);
            dos.writeUTF(idfa);
            dos.writeUTF(deviceId);
            dos.writeUTF(version);
            GameManager.getInstance().getSocket().sendMessage(3, 0, 127, baos.toByteArray());
            StringBuffer sb = new StringBuffer();
            sb.append("发送自动注册账号 : 127").append(",userID : ").append(userId).append(",渠道ID : ").append(2109).append(",手机唯一码 : ").append(idfa).append(",手机型号 : ").append(deviceId).append(",手机号码 : ").append(version);
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Change password (137).
     *
     * @param username account name
     * @param id       user ID
     * @param oldPass  old password
     * @param newPass  new password
     */
    public final void sendChangePassword(String username, long id, String oldPass, String newPass) {
        // Gated. The layout is a string, a long and two strings, so the server has to read the id
        // between the account name and the passwords.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(username);
            dos.writeLong(id);
            dos.writeUTF(oldPass);
            dos.writeUTF(newPass);
            GameManager.getInstance().getSocket().sendMessage(3, 0, 137, baos.toByteArray());
            StringBuffer sb = new StringBuffer();
            sb.append("发送修改密码 : 137!").append("账号 : ").append(username).append(",userID : ").append(id).append(",旧密码: ").append(oldPass).append(",新密码: ").append(newPass);
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bind account (138).
     *
     * @param account account name
     * @param pass    password
     * @param phone   phone number
     * @param email   email address
     */
    public final void sendBindAccount(String account, String pass, String phone, String email) {
        // The body is four length-prefixed strings in parameter order. Each string needs a
        // non-null value because writeUTF reads its characters.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(account);
            dos.writeUTF(pass);
            dos.writeUTF(phone);
            dos.writeUTF(email);
            GameManager.getInstance().getSocket().sendMessage(3, 0, 138, baos.toByteArray());
            StringBuffer sb = new StringBuffer();
            sb.append("发送账号绑定 : 138!").append("账号 : ").append(account).append(",密码 : ").append(pass).append(",手机 : ").append(phone).append(",邮箱 : ").append(email);
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send unbind of an account (139).
     *
     * @param account account name
     * @param pass    password
     */
    public final void sendUnbindAccount(String account, String pass) {
        // Gated. The body holds two strings, account then password.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(account);
            dos.writeUTF(pass);
            GameManager.getInstance().getSocket().sendMessage(3, 0, 139, baos.toByteArray());
            StringBuffer sb = new StringBuffer();
            sb.append("发送解除绑定 : 139!").append("账号 : ").append(account).append(",密码 : ").append(pass);
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send recover password (143).
     * Args: [Phone, Email]
     */
    public final void sendRecoverPassword(String phone, String email) {
        // Gated. The body holds two strings, phone then email. An empty string still writes its
        // two-byte zero length, so the server always finds both fields.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(phone);
            dos.writeUTF(email);
            GameManager.getInstance().getSocket().sendMessage(3, 0, 143, baos.toByteArray());
            StringBuffer sb = new StringBuffer();
            sb.append("发送找回密码 : 143!").append("电话 : ").append(phone).append(",邮箱 : ").append(email);
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send a list of packed values (3001); each Integer is split into its
     * low and high 16 bits.
     *
     * @param type Command Type
     * @param list list of Integer values
     */
    public static void sendPairList(int type, ObjectList list) {
        // Static, so this never checks or takes the busy flag and can go out while a gated request
        // is pending.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // The type is cut to its low 8 bits by writeByte, so 256 is sent as 0.
            dos.writeByte(type);
            // The count is a single byte. With more than 255 entries the header wraps (300 becomes
            // 44), while the loop still writes all 300 pairs.
            dos.writeByte(list.size());
            for (int i = 0; i < list.size(); i++) {
                // Each element must be an Integer. Any other object throws ClassCastException,
                // which the IOException catch does not handle.
                int val = (Integer) list.get(i);
                // The low half is taken first and written first. For 0x00030005 the two shorts are
                // 5 then 3, giving bytes 00 05 00 03. For -2 they are 0xFFFE then 0xFFFF, because
                // the shift keeps the sign bits and the mask trims them.
                int part1 = (val & 0xFFFF);
                int part2 = ((val >> 16) & 0xFFFF);
                dos.writeShort(part1);
                dos.writeShort(part2);
            }
            // sendMessageNoTag takes no leading 3 or 5. The body size is 2 plus 4 bytes per entry.
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 3001, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send Change ID (3003).
     *
     * @param id Target ID
     */
    public final void sendChangeId(long id) {
        // Gated, unlike most other sendMessageNoTag users here, so a pending id change blocks the
        // later gated sends.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(id);
            StringBuffer sb = new StringBuffer();
            sb.append("send change id -> ").append(id);
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 3003, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send team request (442).
     *
     * @param targetId target character ID
     */
    public static void sendRequestTeam(long targetId) {
        // Static and ungated. The body is the 8-byte target id, sent with 5 as the first
        // sendMessage argument like the other team commands.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(targetId);
            StringBuffer sb = new StringBuffer();
            sb.append("send request team -> ").append(targetId);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 442, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send team answer (443).
     *
     * @param accept first byte param
     * @param id     character ID
     * @param count  agree flag
     */
    public static void sendTeamAnswer(byte accept, long id, byte count) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // The wire order is accept, then count, then id, which is not the parameter order. The
            // body is 1+1+8 bytes.
            dos.writeByte(accept);
            dos.writeByte(count);
            StringBuffer sb = new StringBuffer();
            sb.append("send isAgree team -> ").append(count);
            dos.writeLong(id);
            StringBuffer sb1 = new StringBuffer();
            sb1.append("send isAgree team -角色ID> ").append(id);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 443, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send empty team command 445.
     */
    public static void sendTeamDisband() {
        // Empty body and static, so repeated calls each send a message whatever the busy flag
        // says.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            GameManager.getInstance().getSocket().sendMessage(5, 0, 445, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send leader handle command (446).
     *
     * @param type   operation type
     * @param id     target player ID
     * @param name   target player name
     */
    public static void sendLeaderHandle(byte type, long id, String name) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // The body is a byte, an 8-byte id, then a length-prefixed name. A null name throws
            // NullPointerException from writeUTF, which is not caught.
            dos.writeByte(type);
            dos.writeLong(id);
            dos.writeUTF(name);
            StringBuffer sb = new StringBuffer();
            sb.append("send  leader handle-> ").append(type).append(" : ").append(id);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 446, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send empty team command 462.
     */
    public final void sendTeamQuery() {
        // Unlike the static team commands around it, this one is gated and takes the busy flag.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            GameManager.getInstance().getSocket().sendMessage(5, 0, 462, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send empty team command 447.
     */
    public final void sendTeamLeave() {
        // Gated empty-body command 447. A second call before release sends nothing.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            GameManager.getInstance().getSocket().sendMessage(5, 0, 447, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send team command 450; skipped while the player's teamScore is non-zero.
     *
     * @param targetId target character ID
     */
    public static void sendTeamInvite(long targetId) {
        // Static and ungated. The only precondition is the teamScore check below.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // When teamScore is non-zero the method returns before anything is written. The
            // streams are simply dropped, which is harmless for in-memory buffers.
            if (GameManager.getInstance().world.teamScore != 0) {
                return;
            }
            dos.writeLong(targetId);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 450, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send empty team command 444.
     */
    public static void sendTeamCancel() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            GameManager.getInstance().getSocket().sendMessage(5, 0, 444, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send empty command 6023.
     */
    public static void sendRefresh() {
        // Static empty-body command 6023 through sendMessageNoTag. It does not touch the busy
        // flag.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 6023, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send short pair (452).
     *
     * @param a first short param
     * @param b second short param
     */
    public final void sendShortPair(short a, short b) {
        // Gated. The body is two big-endian shorts, 4 bytes in all.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // A short ranges over -32768 to 32767. writeShort sends the two bytes as given, so
            // negative values go out in two's complement.
            dos.writeShort(a);
            dos.writeShort(b);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 452, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send command 454 with an id: the enemy menu's 查询位置, the task list's 直接传送.
     *
     * @param id the enemy's character ID or the task's id
     */
    public static void sendTeamKick(long id) {
        // Static with an 8-byte body. The same command serves whichever menu passes in an id.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(id);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 454, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send command 455 with a character ID: the enemy menu's 删除仇敌.
     *
     * @param id target character ID
     */
    public static void sendTeamPromote(long id) {
        // Static with an 8-byte id body, the same shape as 454 and 457 but with command 455.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(id);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 455, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send team command 457 with a character ID.
     *
     * @param id target character ID
     */
    public static void sendTeamFollow(long id) {
        // Static with an 8-byte id body for command 457. There is no busy check, so it can follow
        // a gated request at once.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(id);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 457, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send social list request (429).
     *
     * @param listType social list type
     * @param requestId first int param
     * @param page      second int param
     */
    public final void sendSocialListRequest(byte listType, int requestId, int page) {
        // Gated. The body is 9 bytes: one type byte and two 4-byte ints.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // The list type byte leads, so the server can tell which list the two ints page
            // through.
            dos.writeByte(listType);
            dos.writeInt(requestId);
            dos.writeInt(page);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 429, baos.toByteArray());
            StringBuffer sb = new StringBuffer();
            sb.append("发送社交列表请求 : ").append(429).append(" : ").append(listType);
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send add player by type (420).
     *
     * @param playerType player type
     * @param playerId   player ID
     * @param playerName player name
     */
    public static void sendAddPlayerType(byte playerType, long playerId, String playerName) {
        // Static. The body is type byte, 8-byte id, then the name as a length-prefixed string.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(playerType);
            dos.writeLong(playerId);
            dos.writeUTF(playerName);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 420, baos.toByteArray());
            StringBuffer sb = new StringBuffer();
            sb.append("发送添加玩家类型 : ").append(playerType).append(", ").append("ID").append(" : ").append(playerId).append(", ").append("name").append(" : ").append(playerName).append(", ").append("指令号").append(" : ").append(420);
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send add player by name/type (433).
     *
     * @param playerType player type
     * @param playerName player name
     */
    public static void sendAddPlayerTypeByName(byte playerType, String playerName) {
        // Same as sendAddPlayerType without the id, sent as command 433 instead of 420.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(playerType);
            dos.writeUTF(playerName);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 433, baos.toByteArray());
            StringBuffer sb = new StringBuffer();
            sb.append("发送添加玩家类型 : ").append(playerType).append(", ").append("name").append(" : ").append(playerName).append(", ").append("指令号").append(" : ").append(433);
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send delete player (422).
     *
     * @param playerType player type
     * @param playerId   player ID
     */
    public static void sendDeletePlayer(byte playerType, long playerId) {
        // Static. The body is 9 bytes: type byte then 8-byte player id.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(playerType);
            dos.writeLong(playerId);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 422, baos.toByteArray());
            StringBuffer sb = new StringBuffer();
            sb.append("发送删除玩家 : ").append(playerType).append(" , ").append(playerId);
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send friend add confirmation (421).
     *
     * @param playerType player type
     * @param playerId   player ID
     */
    public static void sendFriendConfirm(byte playerType, long playerId) {
        // Static with the same 9-byte layout as sendDeletePlayer, but command 421.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(playerType);
            dos.writeLong(playerId);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 421, baos.toByteArray());
            StringBuffer sb = new StringBuffer();
            sb.append("发送添加好友确认信息 : ").append(playerType).append(" , ").append(playerId);
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send command 40002 with an ID.
     *
     * @param id target ID
     */
    public final void sendGiftRequest(long id) {
        // Gated 8-byte id body, sent with 5 as the first sendMessage argument.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(id);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 40002, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Collect produced items (17003).
     *
     * @param type tool type
     * @param name string param
     * @param amount int param
     */
    public final void sendReceiveProduct(byte type, String name, int amount) {
        // Gated. The body is a byte, a length-prefixed string and a 4-byte int, the same shape
        // that sendStartProduce uses for 17005.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(type);
            dos.writeUTF(name);
            dos.writeInt(amount);
            // sendMessageNoTag with 0 first, like every 17000-range command here.
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 17003, baos.toByteArray());
            StringBuffer sb = new StringBuffer();
            sb.append("收获生产的道具 : 17003").append("工具类型：").append(type);
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Request info on items to be produced (17004).
     *
     * @param id map key
     */
    public final void sendProduceInfoRequest(String id) {
        // Gated. The body is one length-prefixed key string.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(id);
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 17004, baos.toByteArray());
            StringBuffer sb = new StringBuffer();
            sb.append("得到将要生产的道具信息: ").append(17004).append("地图Key").append(id);
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send start production (17005).
     *
     * @param type     tool type
     * @param name     map key
     * @param quantity int param
     */
    public final void sendStartProduce(byte type, String name, int quantity) {
        // Gated. Its body layout matches sendReceiveProduct's exactly; only the command number
        // differs (17005 instead of 17003).
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(type);
            dos.writeUTF(name);
            dos.writeInt(quantity);
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 17005, baos.toByteArray());
            StringBuffer sb = new StringBuffer();
            sb.append("开始生产: ").append(17005).append("工具类型：").append(type).append("地图Key").append(name);
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send speed up production (17008).
     *
     * @param tool_id speed-up item id
     */
    public final void sendSpeedUp(long tool_id) {
        // Gated. The body is the 8-byte item id.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(tool_id);
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 17008, baos.toByteArray());
            StringBuffer sb = new StringBuffer();
            sb.append("加速: ").append(17008).append("加速道具id").append(tool_id);
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send command 40008 with a type and an ID.
     */
    public static void sendCmd40008(byte type, long id) {
        // Static. The body is 9 bytes (type byte, 8-byte id), sent through sendMessage with 5.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(type);
            dos.writeLong(id);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 40008, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send command 40023 with an ID.
     *
     * @param id target ID
     */
    public final void sendCmd40023(long id) {
        // Gated 8-byte id body.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(id);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 40023, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send named action (40043).
     *
     * @param id   action ID
     * @param name associated string param
     */
    public final void sendNamedAction(long id, String name) {
        // Gated. The body is an 8-byte id then a length-prefixed string.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(id);
            dos.writeUTF(name);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 40043, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send command 40048 with an ID.
     *
     * @param id ID
     */
    public final void sendActionM(long id) {
        // Gated 8-byte id body for 40048.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(id);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 40048, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send int pair (40049).
     */
    public final void sendIntPairAction(int id, int id1) {
        // Gated. The body is two 4-byte ints, 8 bytes in all, in parameter order.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(id);
            dos.writeInt(id1);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 40049, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send command 40050 with a byte code.
     */
    public final void sendTaskAction(byte action) {
        // Gated. The body is a single byte.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(action);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 40050, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send string command 510.
     */
    public final void sendString510(String id) {
        // The gated string senders 510, 506, 554, 552, 60009 and 60002 share one shape: a single
        // writeUTF body through sendMessageNoTag.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(id);
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 510, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send string command 506.
     */
    public final void sendString506(String name) {
        // Gated single-string body for command 506.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(name);
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 506, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send string command 554.
     */
    public final void sendString554(String name) {
        // Gated single-string body for command 554.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(name);
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 554, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send string command 552.
     */
    public final void sendString552(String name) {
        // Gated single-string body for command 552.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(name);
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 552, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send empty command 555.
     */
    public final void sendCmd555() {
        // Gated, with an empty body.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 555, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send data with a String param.
     *
     * @param code data code
     * @param name string param
     */
    public static void sendDataWithText(int code, String name) {
        // Static, and the caller chooses the command number. Any code can go out with a one-string
        // body, without the busy flag.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(name);
            GameManager.getInstance().getSocket().sendMessageNoTag(0, code, baos.toByteArray());
            StringBuffer sb = new StringBuffer();
            sb.append("发送").append(code).append("信息 Data ID : ").append(name);
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send command without any data params.
     *
     * @param code command code
     */
    public static void sendDataCommand(int code) {
        // Static empty-body sender for any command number. It never blocks on a pending gated
        // request.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            GameManager.getInstance().getSocket().sendMessageNoTag(0, code, baos.toByteArray());
            StringBuffer sb = new StringBuffer();
            sb.append("发送").append(code).append("信息!");
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Request NPC list (509).
     *
     * @param id request param
     */
    public final void sendNpcListRequest(long id) {
        // Gated. The body is the 8-byte id.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("发送NPC列表请求!").append(id);
            dos.writeLong(id);
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 509, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Request pathfind (3006).
     *
     * @param key target key
     */
    public final void sendPathFind(String key) {
        // Gated pathfinding request. Its static counterpart sendTeleport sends the same one-string
        // body with command 602 and no busy check.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(key);
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 3006, baos.toByteArray());
            StringBuffer sb = new StringBuffer();
            sb.append("发送寻路指令3006! key : ").append(key);
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send direct teleport request (602).
     *
     * @param key target key
     */
    public static void sendTeleport(String key) {
        // Static, so a teleport can be sent even while a gated request such as 3006 is pending.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(key);
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 602, baos.toByteArray());
            StringBuffer sb = new StringBuffer();
            sb.append("发送直接传送指令602! key : ").append(key);
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Request NPC details (1006). A null list sends an empty body.
     *
     * @param list list of NPCs to request
     */
    public static void sendNpcRequest(ObjectList list) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // With a null list nothing is written, and an empty body goes out. With an empty list
            // the body is the two-byte count 0.
            if (list != null) {
                // The count is a short, so more than 32767 units wraps in the header while the
                // loop writes every unit.
                dos.writeShort(list.size());
                for (int i = 0; i < list.size(); i++) {
                    // Each element must be a BattleUnit. Each one adds 9 bytes: its lastTime field
                    // as a long, then the roleType byte.
                    BattleUnit t = (BattleUnit) list.get(i);
                    dos.writeLong(t.lastTime);
                    dos.writeByte(t.roleType);
                    StringBuffer sb = new StringBuffer();
                    sb.append("请求NPC ID : ").append(t.lastTime);
                }
            }
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 1006, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send command 485 (byte, ID, byte).
     */
    public final void sendRoleAction(byte type, long id, byte count) {
        // Gated. The body is byte, 8-byte id, byte, 10 bytes in all.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(type);
            dos.writeLong(id);
            dos.writeByte(count);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 485, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send empty command 474.
     */
    public final void sendCmd474() {
        // Gated empty-body command 474.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            GameManager.getInstance().getSocket().sendMessage(5, 0, 474, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send short pair (478).
     */
    public final void sendShortPairB(short slotIndex, short count) {
        // Gated. The body is two shorts, slot index then count.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeShort(slotIndex);
            dos.writeShort(count);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 478, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send short pair C (482).
     *
     * @param a first short param
     * @param b second short param
     */
    public final void sendShortPairC(short a, short b) {
        // Gated. It has the same 4-byte two-short body as sendShortPair and sendShortPairB; only
        // the command number (482) differs.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeShort(a);
            dos.writeShort(b);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 482, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send dual ID action packet (480).
     *
     * @param type byte type param
     * @param id1  first long param
     * @param id2  second long param
     */
    public static void sendDualIdAction(byte type, long id1, long id2) {
        // Static. The body is 17 bytes: a type byte and two 8-byte ids.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(type);
            dos.writeLong(id1);
            dos.writeLong(id2);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 480, baos.toByteArray());
            StringBuffer sb = new StringBuffer();
            sb.append("发送指令480 : ").append(type);
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send command 493 (byte, long).
     */
    public final void sendCmd493(byte cmd, long flag) {
        // Gated. The body is 9 bytes: one byte and one long.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(cmd);
            dos.writeLong(flag);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 493, baos.toByteArray());
            StringBuffer sb = new StringBuffer();
            sb.append("发送指令493 : ").append(cmd).append(" : ").append(flag);
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send command 494 with a long value.
     */
    public final void sendCmd494(long sectId) {
        // Gated 8-byte body for command 494.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(sectId);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 494, baos.toByteArray());
            StringBuffer sb = new StringBuffer();
            sb.append("发送指令494 : ").append(sectId);
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send list of donated supplies (557).
     *
     * @param size number of items
     * @param durs item keys
     * @param ids  item amounts
     */
    public final void sendContribution(short size, String[] durs, int[] ids) {
        // Gated. size, not the array lengths, sets both the header and the loop count. Arrays
        // shorter than size throw ArrayIndexOutOfBoundsException, which is not caught.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // With size 2, keys "a" and "b" and amounts 5 and 7, the body is short 2, then UTF
            // "a", int 5, UTF "b", int 7. With size 0 only the two-byte header is sent.
            dos.writeShort(size);
            for (int i = 0; i < size; i++) {
                dos.writeUTF(durs[i]);
                dos.writeInt(ids[i]);
                StringBuffer sb = new StringBuffer();
                sb.append("捐献物资第").append(i).append("个key : ").append(durs[i]).append(", num : ").append(ids[i]);
            }
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 557, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send Cmd 40042.
     */
    public final void sendCmd40042() {
        // Gated, with an empty body, sent with 5 as the first sendMessage argument.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            GameManager.getInstance().getSocket().sendMessage(5, 0, 40042, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send Cmd 587.
     */
    public final void sendCmd587() {
        // Gated empty body through sendMessageNoTag.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 587, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send string command 512.
     */
    public static void sendCmd512(String content) {
        // Static one-string sender for command 512, with no busy check.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(content);
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 512, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send empty command 60008.
     */
    public final void sendCmd60008() {
        // Gated empty-body command 60008.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 60008, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send string command 60009.
     */
    public final void sendCmd60009(String id) {
        // Gated single-string body.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(id);
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 60009, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send string command 60002.
     */
    public final void sendCmd60002(String id) {
        // Gated single-string body.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(id);
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 60002, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send command 521 (ID, type).
     *
     * @param id   target ID
     * @param type target type
     */
    public static void sendCmd521(long id, byte type) {
        // Static. Here the id comes before the type byte, the reverse of sendCmd40008's order.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(id);
            dos.writeByte(type);
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 521, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the command 145 with a long value.
     *
     * @param id the long ID to send
     */
    public final void sendCmd145(long id) {
        // From here on, many senders close the streams in finally blocks and leave the IOException
        // catch empty, so a failed send leaves no trace while busy stays set.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(id);
            // Sent with 3 as the first sendMessage argument, like the account commands, although
            // the neighbouring commands use sendMessageNoTag.
            GameManager.getInstance().getSocket().sendMessage(3, 0, 145, baos.toByteArray());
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
    }

    /**
     * Sends the command 23000 to the socket.
     */
    public final void sendCmd23000() {
        // This catch takes any Exception, runtime errors from getSocket or sendMessageNoTag
        // included, and discards it. The flag taken above stays held.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 23000, baos.toByteArray());
        } catch (Exception e) {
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
    }

    /**
     * Send command 13102 with a single byte value 1.
     * Checks the busy flag without acquiring the lock.
     */
    public final void sendCmd13102() {
        // Only reads busy and never sets it. A send from here does not block later gated sends and
        // does not restart the counter.
        if (this.busy) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // The body is one byte with the fixed value 1.
            dos.writeByte(1);
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 13102, baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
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
    }

    /**
     * Send empty command 13103.
     * Checks the busy flag without acquiring the lock.
     */
    public final void sendCmd13103() {
        // Reads busy without taking it, like sendCmd13102. It sends an empty body and discards any
        // exception.
        if (this.busy) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 13103, baos.toByteArray());
        } catch (Exception e) {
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
    }

    /**
     * Sends the command 13001 with a byte, a string and an int.
     */
    public final void sendCmd13001(byte ys, String tt, int ps) {
        // Gated. Its body layout is byte, string, int, the same shape as 17003 and 17005.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(ys);
            dos.writeUTF(tt);
            dos.writeInt(ps);
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 13001, baos.toByteArray());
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
    }

    /**
     * Sends the command 6000 with a byte value.
     *
     * @param bb the byte value to send
     */
    public final void sendCmd6000(byte bb) {
        // Gated. The body is the single given byte.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(bb);
            int g = 0;
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 6000, baos.toByteArray());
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
    }

    /**
     * Sends the command 6002 with a byte and an int.
     */
    public final void sendCmd6002(byte te, int ii) {
        // Gated. The body is 5 bytes: a byte then a 4-byte int.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(te);
            dos.writeInt(ii);
            int g = 0;
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 6002, baos.toByteArray());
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
    }

    /**
     * Sends the command 6005; the leading byte is always 0.
     */
    public final void sendCmd6005(byte eatId, int id, int feed) {
        // Gated. The body is 9 bytes: a zero byte, then id and feed as 4-byte ints.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(0);
            dos.writeInt(id);
            dos.writeInt(feed);
            int g = 0;
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 6005, baos.toByteArray());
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
    }

    /**
     * Send string command 6016.
     */
    public final void sendCmd6016(String nam) {
        // Gated single-string body for 6016. IOExceptions are printed, unlike most of its
        // finally-style neighbours.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(nam);
            int g = 0;
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 6016, baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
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
    }

    /**
     * Send command 6008 with an ID.
     */
    public final void sendCmd6008(long id) {
        // Gated 8-byte id body for 6008.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(id);
            int g = 0;
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 6008, baos.toByteArray());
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
    }

    /**
     * Send command 6108 with a long value.
     */
    public final void sendCmd6108(long idd) {
        // Gated 8-byte body for 6108.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(idd);
            int g = 0;
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 6108, baos.toByteArray());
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
    }

    /**
     * Sends the command 146 with two long values.
     */
    public final void sendCmd146(long teamId, long magicId) {
        // Gated. Two longs make a 16-byte body, sent with 3 as the first sendMessage argument.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(teamId);
            dos.writeLong(magicId);
            int g = 0;
            GameManager.getInstance().getSocket().sendMessage(3, 0, 146, baos.toByteArray());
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
    }

    /**
     * Sends the command 6009; the byte written is always 0.
     */
    public final void sendCmd6009(byte ab) {
        // Gated. The body is one zero byte.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(0);
            int g = 0;
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 6009, baos.toByteArray());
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
    }

    /**
     * Sends the command 6013 (byte, int, int).
     */
    public final void sendCmd6013(byte hidetype, int spiritId, int status) {
        // Gated. The body is 9 bytes: a byte then two 4-byte ints.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(hidetype);
            dos.writeInt(spiritId);
            dos.writeInt(status);
            int g = 0;
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 6013, baos.toByteArray());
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
    }

    /**
     * Sends the command 6014 (byte, int, byte, int).
     */
    public final void sendCmd6014(byte type, int seller, byte item, int count) {
        // Gated. The body is 10 bytes, laid out byte, int, byte, int in parameter order.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(type);
            dos.writeInt(seller);
            dos.writeByte(item);
            dos.writeInt(count);
            int g = 0;
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 6014, baos.toByteArray());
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
    }

    /**
     * Sends the command 6118 with two long values.
     */
    public final void sendCmd6118(long msgId, long senderId) {
        // Gated. Two longs make a 16-byte body, and IOExceptions are printed.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(msgId);
            dos.writeLong(senderId);
            int g = 0;
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 6118, baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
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
    }

    /**
     * Sends the command 6220 (byte, long).
     */
    public final void sendCmd6220(byte bb, long id) {
        // Gated. The body is 9 bytes: a byte then an 8-byte id.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(bb);
            dos.writeLong(id);
            int g = 0;
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 6220, baos.toByteArray());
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
    }

    /**
     * Send trade request 6201; trading with oneself shows a dialog instead.
     */
    public static void sendCmd6201(long pId) {
        // The target is compared with the player's own lastTime. When they match, a dialog is
        // shown and nothing is written or sent. The method is static, so the busy flag plays no
        // part.
        if (pId == GameManager.getInstance().world.lastTime) {
            GameManager.getInstance().showDialog(1, "不能和自己交易");
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                dos.writeLong(pId);
                int g = 0;
                GameManager.getInstance().getSocket().sendMessageNoTag(0, 6201, baos.toByteArray());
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
        }
    }

    /**
     * Send command 6203 with a byte.
     */
    public static void sendCmd6203(byte type) {
        // Static one-byte sender for 6203, with no busy check.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(type);
            int g = 0;
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 6203, baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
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
    }

    /**
     * Send command 6205 with an int.
     */
    public final void sendCmd6205(int id) {
        // Gated 4-byte int body for 6205.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(id);
            int g = 0;
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 6205, baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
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
    }

    /**
     * Send command 6207 with an int.
     */
    public final void sendCmd6207(int id) {
        // Gated 4-byte int body for 6207, the same shape as 6205.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(id);
            int g = 0;
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 6207, baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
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
    }

    /**
     * Send empty command 6211.
     */
    public final void sendCmd6211() {
        // Gated, with an empty body. Any Exception, not only IOException, is caught and printed.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 6211, baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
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
    }

    /**
     * Send command 7001: three strings (null sent as ""), a long, and an
     * int array prefixed by its length as a byte (0 when null).
     */
    public final void sendCmd7001(String s, String s1, String s2, long id, int i1[]) {
        // Gated. Unlike the other string senders, it replaces null strings with "" before
        // writeUTF, so null arguments do not throw.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        // One temporary variable is reused for all three strings. Each is resolved just before it
        // is written, so the order s, s1, s2 is kept.
        String temp = null;
        try {
            if (s == null) {
                temp = "";
            } else {
                temp = s;
            }
            dos.writeUTF(temp);
            if (s1 == null) {
                temp = "";
            } else {
                temp = s1;
            }
            dos.writeUTF(temp);
            if (s2 == null) {
                temp = "";
            } else {
                temp = s2;
            }
            dos.writeUTF(temp);
            dos.writeLong(id);
            // A null array and an empty array both produce a single zero count byte and no ints.
            if (i1 == null) {
                dos.writeByte(0);
            } else {
                // The count is cast to a byte. 300 ints would send a count of 44 while the loop
                // still writes all 300.
                dos.writeByte((byte) i1.length);
                for (int i = 0; i < i1.length; i++) {
                    dos.writeInt(i1[i]);
                }

            }
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 7001, baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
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
    }

    /**
     * Send cmd 458 (byte, short, int sent as short).
     */
    public final void sendCmd458(byte ownType, short taskId, int bagSize) {
        // Gated. The body is 5 bytes: a byte then two shorts.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(ownType);
            dos.writeShort(taskId);
            // The int is cut to 16 bits. 70000 is sent as 4464 (70000 minus 65536), and 40000 as
            // -25536.
            dos.writeShort((short) bagSize);
            int g = 0;
            GameManager.getInstance().getSocket().sendMessage(5, 0, 458, baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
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
    }

    /**
     * Send cmd 459 with a long value.
     */
    public final void sendCmd459(long toolId) {
        // Gated 8-byte id body for 459.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(toolId);
            int g = 0;
            GameManager.getInstance().getSocket().sendMessage(5, 0, 459, baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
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
    }

    /**
     * Send cmd 460 with a list of IDs; checks the busy flag without acquiring it.
     */
    public final void sendCmd460(long[] ids) {
        // Tests the flag through isBusy without taking it. A send from here leaves later gated
        // sends free to go out.
        if (isBusy()) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // The count is a full 4-byte int, so any array length fits. The body is 4 plus 8 bytes
            // per id.
            int g = ids.length;
            dos.writeInt(g);

            for (g = 0; g < ids.length; g++) {
                dos.writeLong(ids[g]);
            }
            GameManager.getInstance().getSocket().sendMessage(5, 0, 460, baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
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
    }

    /**
     * Send cmd 461 with a list of IDs; checks the busy flag without acquiring it.
     */
    public final void sendCmd461(long ids[]) {
        // Same ungated busy test and count-plus-longs body as sendCmd460, with command 461.
        if (isBusy()) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            int g = ids.length;
            dos.writeInt(g);
            for (g = 0; g < ids.length; g++) {
                dos.writeLong(ids[g]);
            }
            GameManager.getInstance().getSocket().sendMessage(5, 0, 461, baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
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
    }// END sendCmd461

    /**
     * Send cmd 470; the fields written depend on the type (0, 1 or 2).
     */
    public final void sendCmd470(int type, int val1, int val2, byte type2, int val3, int val4, int val5, int val6, int val7, int val8, int val9,
            String val10, String val11) {
        // Gated. Every branch below starts with the type byte.
        if (this.failsToAcquire()) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte((byte) type);
            // The body size depends on type. Type 0 sends the full record, type 1 sends 3 bytes,
            // type 2 sends 4 bytes, and any other type sends only the one type byte.
            switch (type) {
                case 0:
                    // Each int is cut to its low 8 bits, so 300 goes out as 44. The caller has to
                    // keep these values in byte range.
                    dos.writeByte((byte) val1);
                    dos.writeByte((byte) val2);
                    dos.writeByte(type2);
                    dos.writeByte((byte) val3);
                    dos.writeByte((byte) val4);
                    dos.writeByte((byte) val5);
                    // With val6=50 and val7=30, both ints go out as 50. With val7=80 they go out
                    // as 50 and 80.
                    dos.writeInt(val6);
                    // upper bound is never below the lower bound
                    dos.writeInt(val7 >= val6 ? val7 : val6);
                    dos.writeByte((byte) val8);
                    dos.writeByte((byte) val9);
                    // These two strings are written only for type 0, and null there throws
                    // NullPointerException, which is not caught. Types 1 and 2 ignore them.
                    dos.writeUTF(val10);
                    dos.writeUTF(val11);
                    break;
                case 1:
                    dos.writeByte((byte) val1);
                    dos.writeByte((byte) val2);
                    break;
                case 2:
                    dos.writeByte((byte) val1);
                    dos.writeByte((byte) val2);
                    dos.writeByte(type2);
                    break;
            }
            GameManager.getInstance().getSocket().sendMessage(5, 0, 470, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send cmd 469 with an ID.
     */
    public final void sendCmd469(long sectScienceId) {
        // Gated 8-byte id body for 469.
        if (this.failsToAcquire()) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(sectScienceId);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 469, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send cmd 466 with an ID.
     */
    public final void sendCmd466(long keyId) {
        // Gated 8-byte id body for 466.
        if (this.failsToAcquire()) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(keyId);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 466, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send cmd 468 with an ID.
     */
    public final void sendCmd468(long keyId) {
        // Gated 8-byte id body for 468, the same shape as 466.
        if (this.failsToAcquire()) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(keyId);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 468, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send the non-empty slots (12001): for each, its running index across all
     * bags and the ID stored at slot[1].
     */
    public final void sendCmd12001(long[][][] bags) {
        // Not gated. A first pass counts the occupied slots so the arrays below can be sized
        // exactly.
        int count = 0; //记录非空格子个数
        for (int i = 0; i < bags.length; i++) {
            for (int k = 0; k < bags[i].length; k++) {
                if (isNonZeroSlot(bags[i][k])) {
                    count++;
                }
            }
        }
        int index[] = new int[count]; // Positions
        long uniqueIds[] = new long[count];
        int ci = 0;
        int temp = 0;
        // The second pass keeps temp running across every slot of every bag, empty ones included,
        // so each index is a position in the flattened bag list.
        for (int bag = 0; bag < bags.length; bag++) {
            for (int grid = 0; grid < bags[bag].length; grid++) {
                if (isNonZeroSlot(bags[bag][grid])) {
                    // Example: if bag 0 has three slots with 0 and 2 occupied, and bag 1 has two
                    // slots with 1 occupied, count is 3 and the indexes are 0, 2 and 4.
                    index[ci] = temp; // record the position
                    uniqueIds[ci++] = (long) bags[bag][grid][1];
                }
                temp++;//Increase the index
            }
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            // The body is a 4-byte count plus 12 bytes per slot. For the example above that is 40
            // bytes.
            dos.writeInt(count);
            for (int i = 0; i < count; i++) {
                dos.writeInt(index[i]);
                dos.writeLong(uniqueIds[i]);
            }

            GameManager.getInstance().getSocket().sendMessageNoTag(0, 12001, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * A slot counts as occupied when element 0 is non-zero. The id sent for it is element 1. An
     * array shorter than 1 throws ArrayIndexOutOfBoundsException.
     */
    private static boolean isNonZeroSlot(long[] bg) {
        if (bg[0] != 0) {
            return true;
        }
        return false;
    }

    /**
     * Send slot contents (12003): per cell a type (1=Skill, 2=Item2,
     * 3=MenuEntry, else 0) followed by its ID when non-zero.
     *
     * @return true if the send lock was already held, else false
     */
    public final boolean sendCmd12003(Object[][] bags_bk) {
        // Here true means the lock was already held and nothing was sent. Any other path returns
        // false, even when an IOException stopped the send.
        if (this.failsToAcquire()) {
            return true;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // Both the row count and each row's length are single bytes, so more than 255 of
            // either wraps.
            dos.writeByte((byte) bags_bk.length);
            for (int i = 0; i < bags_bk.length; i++) {
                dos.writeByte((byte) bags_bk[i].length);
                for (int j = 0; j < bags_bk[i].length; j++) {
                    // Each cell starts as type 0. A null cell or an object that is none of the
                    // three types is sent as the single byte 0 with no id.
                    byte dataType = 0;
                    long dataId = 0;
                    if (bags_bk[i] == null) {
                        dataType = 0;
                    }
                    else if (bags_bk[i][j] instanceof Skill) {
                        dataType = 1;
                        dataId = ((Skill) bags_bk[i][j]).skillId;
                    }
                    else if (bags_bk[i][j] instanceof Item2) {
                        dataType = 2;
                        dataId = ((Item2) bags_bk[i][j]).serial;
                    }
                    else if (bags_bk[i][j] instanceof MenuEntry) {
                        dataType = 3;
                        dataId = ((MenuEntry) bags_bk[i][j]).getId();
                    }
                    dos.writeByte(dataType);
                    // The 8-byte id follows only non-zero types. One row holding a Skill with id 9
                    // and a null cell encodes as 01 02 01, eight id bytes, then 00, 12 bytes in
                    // all.
                    if (dataType != 0) {
                        dos.writeLong(dataId);
                    }
                }
            }
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 12003, baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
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
        return false;
    }

    /**
     * Send the player's slot bars (12006); does nothing when there are none.
     */
    public static void sendCmd12006() {
        // Static and ungated. It reads the player object from GameManager instead of taking
        // arguments.
        PlayerRole myself = GameManager.getInstance().world;

        SlotBar macros[] = myself.macros;
        // With no slot bars, nothing is sent at all, not even an empty message.
        if (macros == null) {
            return;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // The bar count and each bar's slot count are single bytes.
            dos.writeByte(macros.length);
            for (int i = 0; i < macros.length; i++) {
                SlotBar macro = macros[i];
                dos.writeByte(macro.slots.length);
                for (int j = 0; j < macro.slots.length; j++) {
                    // Each slot sends its element 0 as a type byte, followed by its element 1 as
                    // an 8-byte id only when element 0 is non-zero. This is the same shape as the
                    // cells in 12003.
                    dos.writeByte((byte) macro.slots[j][0]);
                    if (macro.slots[j][0] != 0) {
                        dos.writeLong(macro.slots[j][1]);
                    }
                }
            }
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 12006, baos.toByteArray());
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
    }

    /**
     * Send command 432 with flag 0 and the given byte.
     */
    public final void sendFlag0(byte op) {
        // Goes through the static sendFlag, so it neither checks nor takes the busy flag.
        this.sendFlag(0, op);
    }

    /**
     * Send command 432 with flag 1; always sends 7 as the byte.
     */
    public final void sendFlag1(byte op) {
        // Also goes through sendFlag, so it can be sent while a gated request is outstanding.
        this.sendFlag(1, (byte) 7);
    }

    /**
     * The body is 2 bytes, with the flag value cut to a byte. Both public flag senders send
     * command 432 through here.
     */
    private static void sendFlag(int param0, byte param1) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte((byte) param0);
            dos.writeByte(param1);
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 432, baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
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
    }

    /**
     * Send command 40011 with a long value.
     */
    public final void sendCmd40011(long checkSum) {
        // Gated 8-byte body for 40011.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {

            dos.writeLong(checkSum);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 40011, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends command 40017 (long, string).
     */
    public final void sendCmd40017(long ii, String s) {
        // Gated. The body is an 8-byte long then a length-prefixed string.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(ii);
            dos.writeUTF(s);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 40017, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send command 40010 (long, string).
     */
    public final void sendCmd40010(long ii, String s) {
        // Same layout as sendCmd40017 (long then string), with command 40010.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            dos.writeLong(ii);
            dos.writeUTF(s);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 40010, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }// END try

    }

    /**
     * Send command 40013; the last short is always 7.
     */
    public final void sendCmd40013(byte ronId, short clanId, short i) {
        // Gated. The body is 5 bytes: a byte and two shorts.
        if (this.failsToAcquire()) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(ronId);
            dos.writeShort(clanId);
            dos.writeShort(7);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 40013, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send command 40012; the second short is always 7.
     */
    public final void sendCmd40012(short clanId, short i) {
        // Gated. The body is 4 bytes: two shorts.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            dos.writeShort(clanId);
            dos.writeShort(7);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 40012, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }// END try

    }


    /**
     * Sends the command 40020 with a long value.
     */
    public final void sendCmd40020(long id) {
        // Gated, but it uses sendMessageNoTag, unlike the other 40000-range commands here, which
        // go through sendMessage with 5.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            dos.writeLong(id);
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 40020, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }// END try

    }


    /**
     * Sends the command 5201; the int is written as a short.
     */
    public final void sendCmd5201(int i) {
        // Gated. writeShort keeps the low 16 bits, so 70000 is sent as 4464.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {

            dos.writeShort(i);
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 5201, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }// END try


    }


    /**
     * Send command 5204 (short, byte, long) followed by the current time
     * adjusted by the game's time offset.
     */
    public static void sendCmd5204(short useNum, byte type, long ownerId) {
        // Static. The body is 19 bytes: short, byte, 8-byte owner id, then an 8-byte timestamp.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeShort(useNum);
            dos.writeByte(type);
            dos.writeLong(ownerId);
            // The local clock plus GameManager.timeOffset. With an offset of -1500, a clock
            // reading of 10000 ms sends 8500.
            dos.writeLong(System.currentTimeMillis() + GameManager.timeOffset);
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 5204, baos.toByteArray());
            StringBuffer sb = new StringBuffer();
            sb.append("发送5204指令!").append(useNum);
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the command 5207 to the socket.
     */
    public static void sendCmd5207() {
        // Static empty-body command 5207.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {

            GameManager.getInstance().getSocket().sendMessageNoTag(0, 5207, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }// END try
    }

    /**
     * Sends the command 5214 to the socket.
     *
     * @param id the id to be sent with the command
     */
    public final void sendCmd5214(short id) {
        // Gated 2-byte body for 5214.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeShort(id);
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 5214, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }// END try


    }

    /**
     * Sends the command 5215 to the socket.
     *
     * @param id the ID to be sent with the command
     */
    public static void sendCmd5215(long id) {
        // Static 8-byte id body for 5215, with no busy check.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {

            dos.writeLong(id);
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 5215, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }// END try



    }

    /**
     * Sends the command 572 to the socket.
     */
    public final void sendCmd572() {
        // Gated empty-body command 572.
        if (this.failsToAcquire()) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 572, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }// END try
    }

    /**
     * Sends two shorts to a command chosen by type (1 to 9); other types
     * send nothing.
     *
     * @param type selects the command number
     * @param id the first parameter (as short)
     * @param id1 the second parameter (as short)
     */
    public final void sendTypedShortPair(byte type, short id, short id1) {
        // Gated. The flag is taken before the type is checked, so an unmapped type still leaves
        // busy set although nothing is sent.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // The same 4-byte body is built for every type. Only the command number depends on
            // type.
            dos.writeShort(id);
            dos.writeShort(id1);
            int g = -1;
            // The numbers are not in order (4 maps to 40061, 5 to 40054), so use this table, not
            // arithmetic. For example, type 3 sends 40053.
            switch (type) {
                case 1:
                    g = 471;
                    break;
                case 2:
                    g = 40035;
                    break;
                case 3:
                    g = 40053;
                    break;
                case 4:
                    g = 40061;
                    break;
                case 5:
                    g = 40054;
                    break;
                case 6:
                    g = 40055;
                    break;
                case 7:
                    g = 40058;
                    break;
                case 8:
                    g = 40056;
                    break;
                case 9:
                    g = 40062;
                    break;
            }//end switch
            // -1 means no case matched, for type 0, negative types or types above 9, so no message
            // is sent.
            if (g != -1) {
                GameManager.getInstance().getSocket().sendMessage(5, 0, g, baos.toByteArray());
            }
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }// END try

    }

    /**
     * Sends the command 20000 to the socket.
     */
    public final void sendCmd20000() {
        // Gated empty-body command 20000.
        if (this.failsToAcquire()) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 20000, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }// END try
    }

    /**
     * Send command 21002 with four strings.
     */
    public final void sendCmd21002(String durOld, String numOld, String level1, String level2) {
        // Gated. The body is four length-prefixed strings in parameter order, and a null among
        // them throws NullPointerException, which is not caught.
        if (this.failsToAcquire()) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(durOld);
            dos.writeUTF(numOld);
            dos.writeUTF(level1);
            dos.writeUTF(level2);
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 21002, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }// END try

    }

    /**
     * Send empty command 21004.
     */
    public final void sendCmd21004() {
        // Gated empty-body command 21004.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 21004, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }// END try

    }

    /**
     * Repair shop (ItemShop state 3): repair the equipped items.
     */
    public final void repairEquipped() {
        // Delegates to sendRepair with kind 0, so it shares the same busy flag and command 13003.
        sendRepair((byte) 0);
    }

    /**
     * Repair shop (ItemShop state 3): repair all equipment.
     */
    public final void repairAll() {
        // Delegates to sendRepair with kind 1. A call while a repair or any other gated request is
        // pending is dropped.
        sendRepair((byte) 1);
    }

    /**
     * Send command 13003 {byte kind}: 0 repairs the equipped items, 1 all of them. It sits with
     * the other shop requests (13001 buy, 13002 sell).
     */
    private void sendRepair(byte kind) {
        // Gated. The body is the single kind byte.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            dos.writeByte(kind);
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 13003, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }// END try

    }

    /**
     * Send command 7002 {long mailId}: take all attachments (items and money) of the open mail.
     * MailScreen.handleMailMessage reads the 7002 reply.
     */
    public final void sendCmd7002(long mailId) {
        // Gated. The body is the 8-byte mail id, sent through sendMessageNoTag.
        if (this.failsToAcquire()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(mailId);
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 7002, baos.toByteArray());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

} // END PacketSender

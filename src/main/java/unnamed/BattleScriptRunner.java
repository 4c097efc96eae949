/*
 * Interprets battle-scene event scripts: handleEvent runs one opcode, pulling its arguments with
 * nextValue and readOperand, and acts on the BattleScene's actors, camera, dialogs, music and
 * network. Opcodes that produce a value store it in registers; setters guarded by a destination
 * type write only for type 2 and otherwise skip the unused words so the read position stays in
 * step. Opcode 4 feeds nested events back into handleEvent, so branches nest recursively. Actors
 * are addressed by sprite-list index through findNode.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.Actor;
import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;
import com.zalvetor.engine.GameScene;
import com.zalvetor.engine.MusicPlayer;
import com.zalvetor.engine.ScriptRunner;

public final class BattleScriptRunner extends ScriptRunner {
	/**
	 * Same object as the constructor's scene, which must be a BattleScene or the cast throws.
	 */
	private BattleScene screen;
	private int lastOpcode = -1;

	public BattleScriptRunner(GameScene scene) {
		super(scene);
		screen = (BattleScene) scene;
	}

	// 获取系统变量值
	public final int getVariable(int varId) {
		// Ids 0 to 9 expose the frame counter and the runner's indices, 10 to 23 report key
		// states, 24 and 25 give a fixed 240 by 320 screen, and any other id returns itself.
		switch (varId) {
			case 0:
				return ((GameScene) screen).frameCount;
			case 1:
				return spriteIndex;
			case 2:
				return triggerIndex;
			case 3:
				return textIndex;
			case 4:
				return soundIndex;
			case 5:
				return effectIndex;
			case 6:
				return animIndex;
			case 7:
				return itemIndex;
			case 8:
				return slotIndex;
			case 9:
				return frameIndex;
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
				// Parses as 1 << (varId - 10), so id 10 tests bit 1 and id 12 tests bit 4; the
				// result is 1 when that key is pressed, else 0.
				int keyBit = 1 << varId - 10;
				if (GameCanvas.isKeyPressed(keyBit))
					return 1;
				return 0;
			case 24: // 24 画布宽度 (240)
				return 240;
			case 25: // 25 画布高度 (320)
				return 320;
			default:
				return varId;
		}
	}

	// 解析操作数 (源类型: 1=变量, 2=数组, 其他=常量)
	public final int resolve(int srcType, int value) {
		// Type 1 reads a system variable, 2 reads a register, anything else is the literal; e.g.
		// (2, 3) returns registers[3], which must be in range.
		switch (srcType) {
			case 1:
				return getVariable(value);
			case 2:
				return registers[value];
			default:
				return value;
		}
	}

	// 执行单条事件指令
	public final void handleEvent(int opcode) {
		int count;
		int i;
		if (opcode != lastOpcode)
			lastOpcode = opcode;
		switch (opcode) {
			case 0: // 0 - 延时
				count = readOperand();
				// A zero delay skips the blocking wait.
				if (count == 0)
					break;
				GameManager.busyWait(count);
				break;
			case 1: // 1 - 设置值 (类型2数组)
				int dstType = nextValue();
				int dstIdx = nextValue();
				// Only destination type 2 (a register) is written; other types skip the operand's
				// words so later reads stay aligned.
				if (dstType == 2) {
					// 数组
					registers[dstIdx] = readOperand();
				} else {
					// 剩余2个操作数
					skip(2);
				}
				break;
			case 2: // 2 - 随机数
				dstType = nextValue();
				dstIdx = nextValue();
				if (dstType == 2) {
					// 数组类型
					int r0 = readOperand();
					int r1 = readOperand();
					registers[dstIdx] = GameUtils.seededRandomInt(r0, r1);
				} else {
					// 剩余4个操作数
					skip(4);
				}
				break;
			case 3: // 3 - 算术运算 (加减乘除)
				dstType = nextValue();
				dstIdx = nextValue();
				if (dstType == 2) {
					int op1 = readOperand();
					int operator = readOperand();
					int op2 = readOperand();
					// Operator 0 adds, 1 subtracts, 2 multiplies, 3 integer-divides and any other
					// value adds; e.g. 7, 3, 2 stores 3.
					switch (operator) {
						case 0:
							op1 += op2;
							break;
						case 1:
							op1 -= op2;
							break;
						case 2:
							op1 *= op2;
							break;
						case 3:
							op1 /= op2;
							break;
						default:
							op1 += op2;
							break;
					}
					registers[dstIdx] = op1;
				} else {
					// 剩余6个操作数
					skip(6);
				}
				break;
			case 4: // 4 - 条件分支
				// The true branch is laid out before the false one: when true its events run and
				// skipEffect passes the false branch; when false skipEffect first passes the true
				// branch. Each branch is a marker, an event count, then marker and opcode pairs,
				// each run by a recursive handleEvent call.
				nextValue(); // 读取并忽略第一个值
				boolean conditionResult = evalCondition();
				int conditionCount = 0; // 占位变量
				if (conditionResult) {
					// 条件为真,执行true分支
					nextValue(); // 分支标识
					int eventCount = nextValue();

					for (i = 0; i < eventCount; i++) {
						nextValue(); // 事件标识
						handleEvent(nextValue());
					}

					skipEffect(); // 跳过false分支的全部内容
				} else {
					// 条件为假,执行false分支
					skipEffect(); // 跳过true分支的全部内容

					nextValue(); // 分支标识
					int eventCount = nextValue();

					for (i = 0; i < eventCount; i++) {
						nextValue(); // 事件标识
						handleEvent(nextValue());
					}
				}
				break;
			case 5: // 5 - 摄像机滚动
				// Uses the GameManager's current scene rather than this runner's; the three
				// operands are read in argument order.
				GameManager.getInstance().scene.scrollTo(readOperand(), readOperand(), readOperand());
				break;
			case 6: // 6 - 设置摄像机焦点
				int objectId = readOperand();
				((GameScene) screen).setFocus(findNode(objectId));
				((GameScene) screen).cameraSmooth = readOperand() == 0;
				break;
			case 7: // 7 - 设置当前单位
				int unitIndex = readOperand();
				Actor obj = (Actor) ((GameScene) screen).spriteList.get(unitIndex);
				// A disabled actor makes the world the current unit, a BattleUnit becomes it, and
				// any other actor leaves it unchanged; focus then moves to the current unit either
				// way.
				if (obj.isDisabled())
					screen.currentUnit = GameManager.getInstance().world;
				else if (obj instanceof BattleUnit)
					screen.currentUnit = (BattleUnit) obj;
				((GameScene) screen).setFocus(screen.currentUnit);
				break;
			case 8: // 8 - 放置对象
				objectId = readOperand();
				int posX = readOperand();
				int posY = readOperand();
				int layer = readOperand();
				GameScene.placeActor(findNode(objectId), posX, posY, layer);
				break;
			case 9: // 9 - 设置对象动画
				objectId = readOperand();
				Actor node = findNode(objectId);
				// Forces the actor solid and enabled before starting the animation without
				// waiting; opcode 19 does the same with waiting on and then calls waitForActor.
				node.solid = true;
				node.enabled = true;
				int animId = readOperand();
				node.setAnimation(animId, false);
				break;
			case 10: // 10 - 获取对象当前动画
				// The destination type read here is not checked; the result always goes to
				// registers[destIdx].
				objectId = nextValue();
				int destIdx = nextValue();
				objectId = readOperand();
				registers[destIdx] = findNode(objectId).animationIndex;
				break;
			case 11: // 11 - 设置对象坐标
				objectId = readOperand();
				node = findNode(objectId);
				// The old position is kept in prevX and prevY before the new one is set.
				node.prevX = node.posX;
				node.prevY = node.posY;
				node.posX = readOperand();
				node.posY = readOperand();
				break;
			case 12: // 12 - 获取对象坐标
				objectId = nextValue();
				int destXIdx = nextValue();
				objectId = nextValue();
				int destYIdx = nextValue();
				objectId = readOperand();
				registers[destXIdx] = findNode(objectId).posX;

				registers[destYIdx] = findNode(objectId).posY;
				break;
			case 13: // 13 - 设置对象标志
				objectId = readOperand();
				node = findNode(objectId);
				i = readOperand();
				boolean boolVal = readOperand() != 0;
				// Indices 0 to 3 map to flipX, flipY, solid and enabled; any other index sets or
				// clears bit i of flags, e.g. 5 with true ORs in 32.
				switch (i) {
					case 0:
						node.flipX = boolVal;
						break;
					case 1:
						node.flipY = boolVal;
						break;
					case 2:
						node.solid = boolVal;
						break;
					case 3:
						node.enabled = boolVal;
						break;
					default:
						if (boolVal)
							node.flags |= 1 << i;
						else
							node.flags &= ~(1 << i);
						break;
				}
				break;
			case 14: // 14 - 获取对象标志
				objectId = nextValue();
				int flagResultIdx = nextValue();
				objectId = readOperand();
				node = findNode(objectId);
				int flagIndex = readOperand();
				int flagValue;
				// Same index mapping as opcode 13, returned as 1 or 0.
				switch (flagIndex) {
					case 0:
						flagValue = node.flipX ? 1 : 0;
						break;
					case 1:
						flagValue = node.flipY ? 1 : 0;
						break;
					case 2:
						flagValue = node.solid ? 1 : 0;
						break;
					case 3:
						flagValue = node.enabled ? 1 : 0;
						break;
					default:
						flagValue = (node.flags & 1 << flagIndex) != 0 ? 1 : 0;
						break;
				}
				registers[flagResultIdx] = flagValue;
				break;
			case 15: // 15 - 设置对象属性
				objectId = readOperand();
				node = findNode(objectId);
				int attachIdx = readOperand();
				int attachValue = readOperand();
				// An index at or past the array length is ignored; the value is truncated to a
				// short.
				if (attachIdx < node.attachPoints.length)
					node.attachPoints[attachIdx] = (short) attachValue;
				break;
			case 16: // 16 - 获取对象属性
				objectId = nextValue();
				destIdx = nextValue();
				objectId = readOperand();
				node = findNode(objectId);
				objectId = readOperand();
				// An index at or past the array length yields -1.
				if (objectId >= node.attachPoints.length)
					objectId = -1;
				else
					objectId = node.attachPoints[objectId];
				registers[destIdx] = objectId;
				break;
			case 17: // 17 - 移动对象到坐标
				objectId = readOperand();
				node = findNode(objectId);
				node.spare1 = readOperand();
				node.spare2 = readOperand();
				// The speed operand is multiplied by 1024 and each velocity component points
				// toward the target, e.g. speed 3 from x 10 toward 50 gives velX 3072; an equal
				// coordinate takes the negative sign.
				node.scale = readOperand() << 10;
				if (node.posX < node.spare1)
					node.velX = Math.abs(node.scale);
				else
					node.velX = -Math.abs(node.scale);

				if (node.posY < node.spare2)
					node.velY = Math.abs(node.scale);
				else
					node.velY = -Math.abs(node.scale);

				break;
			case 18: // 18 - 移动对象到坐标
				objectId = readOperand();
				node = findNode(objectId);
				node.spare1 = readOperand();
				node.spare2 = readOperand();
				node.scale = readOperand() << 10;
				if (node.posX < node.spare1)
					node.velX = Math.abs(node.scale);
				else
					node.velX = -Math.abs(node.scale);

				if (node.posY < node.spare2)
					node.velY = Math.abs(node.scale);
				else
					node.velY = -Math.abs(node.scale);

				break;
			case 19: // 19 - 设置对象动画并等待
				objectId = readOperand();
				node = findNode(objectId);
				node.solid = true;
				node.enabled = true;
				animId = readOperand();
				node.setAnimation(animId, true);
				((GameScene) screen).waitForActor(node);
				break;
			case 20: // 20 - 清除对象的 solid 标志
				objectId = readOperand();
				node = findNode(objectId);
				node.solid = false;
				break;
			case 21: // 21 - 标记
				// The first operand is compared with 1 to form run's flag and is read before the
				// second.
				run(readOperand() == 1, readOperand());
				break;
			case 22: // 22 - 显示对话框
				int objectId2 = readOperand();
				// The scene is redrawn into the back buffer before the message appears over it.
				screen.drawScene(((GameScene) screen).screen.getBufferGraphics());
				int textIdx = readOperand();
				String text = ((GameScene) screen).stringTable[textIdx];
				((GameScene) screen).showMessage(null, text);
				break;
			case 23: // 23 - 无操作
				break;
			case 24: // 24 - 在屏幕中间显示提示框
				Graphics g = ((GameScene) screen).screen.getBufferGraphics();
				screen.drawScene(g);
				int color = readOperand();
				// The box is 160 pixels square, centred in the view, with text laid out by the
				// width of one CJK character and the font height.
				int promptWidth = Math.min(160, 240);
				Font font = g.getFont();
				int charWidth = font.charWidth('一'); // 基准字符宽度
				int fontHeight = font.getHeight();
				int textIndex = readOperand();
				String promptText = ((GameScene) screen).stringTable[textIndex];
				DialogPainter.drawText(screen, g, promptText, color, (((GameScene) screen).viewWidth - promptWidth) / 2,
						(((GameScene) screen).viewHeight - promptWidth) / 2, promptWidth, promptWidth, charWidth,
						fontHeight);
				break;
			case 25: // 25 - 设置转场效果
				GameScene scene = screen;
				// The first operand is discarded; the second is the fade colour.
				readOperand();
				scene.fadeToColor(readOperand());
				break;
			case 26: // 26 - 播放转场
			case 27: // 27 - 播放转场
				// Only opcode 26 passes true to playTransition.
				boolean hasCloseButton = opcode == 26;
				int duration = readOperand();
				((GameScene) screen).playTransition(hasCloseButton, duration);
				break;
			case 28: // 28 - 屏幕震动
				duration = readOperand();
				((GameScene) screen).screen.shake(duration, 0, 4);
				break;
			case 29: // 29 - 设置蒙版
			case 30: // 30 - 取消蒙版
				int maskId = readOperand();
				// Opcode 29 sets bit maskId in viewFlags, redraws, repaints at once and pauses 50
				// ms; opcode 30 clears the bit.
				if (opcode == 29) {
					((GameScene) screen).viewFlags |= 1 << maskId;
					screen.drawScene(((GameScene) screen).screen.getBufferGraphics());
					((GameScene) screen).screen.repaintNow();
					GameManager.busyWait(50L);
				} else {
					((GameScene) screen).viewFlags &= ~(1 << maskId);
					if (((GameScene) screen).viewFlags == 0)
						break;
				}
				break;
			case 31: // 31 - 跳过参数
				readOperand();
				break;
			case 32: // 32 - 无操作
				break;
			case 33: // 33 - 播放音乐
				int musicResId = readOperand();
				int isLooping = readOperand();
				// With the player active the track plays from /sound_bg.bin at volume -1 when the
				// second operand is 0 and 1 otherwise; else only the track number is set.
				if (MusicPlayer.getInstance().isActive()) {
					MusicPlayer.getInstance().play("/sound_bg.bin", musicResId);
					MusicPlayer.getInstance().getCurrentPlayer().setVolume(isLooping == 0 ? -1 : 1);
					MusicPlayer.getInstance().update();
				} else {
					MusicPlayer.getInstance().setTrack(musicResId);
				}
				break;
			case 34: // 34 - 发送消息 570
				int grade = readOperand();
				int level = readOperand();
				final int finalGrade = grade;
				final int finalLevel = level;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				try {
					// writeShort keeps the low 16 bits of each operand; the payload is two shorts
					// sent as message 570.
					dos.writeShort(finalGrade);
					dos.writeShort(finalLevel);
					GameManager.getInstance().getSocket().sendMessageNoTag(0, 570, baos.toByteArray());
					// Streams are closed only after the send succeeds; an IOException is printed
					// and the event ends.
					dos.close();
					baos.close();
				} catch (IOException ee) {
					ee.printStackTrace();
				}
				break;
			case 35: // 35 - 发送消息 571
				// The name operand comes before grade and level; the payload is a modified-UTF
				// string then two shorts, sent as message 571.
				int nameIndex = readOperand();
				String itemName = ((GameScene) screen).stringTable[nameIndex];
				grade = readOperand();
				level = readOperand();
				final int finalGrade2 = grade;
				final int finalLevel2 = level;
				final String finalItemName = itemName;
				baos = new ByteArrayOutputStream();
				dos = new DataOutputStream(baos);
				try {
					dos.writeUTF(finalItemName);
					dos.writeShort(finalGrade2);
					dos.writeShort(finalLevel2);
					GameManager.getInstance().getSocket().sendMessageNoTag(0, 571, baos.toByteArray());
					dos.close();
					baos.close();
				} catch (IOException ee) {
					ee.printStackTrace();
				}
				break;
			case 36: // 36 - 显示覆盖层
				readOperand();
				((GameScene) screen).showOverlay();
		}
	}

	// 根据索引查找节点对象
	private Actor findNode(int index) {
		// A disabled sprite is replaced by the current unit.
		Actor obj = (Actor) ((GameScene) screen).spriteList.get(index);
		if (obj.isDisabled())
			return screen.currentUnit;
		return obj;
	}
}

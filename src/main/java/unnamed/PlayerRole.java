/*
 * Represents a player character on top of BattleUnit. It serves both the local player, reached
 * through GameManager.getInstance().world, and the team members built from team packets. Server
 * replies come in through the read methods, many of them static and acting on the local player,
 * and update the bag and equipment arrays, the per-key item count cache, item timers, skills,
 * shortcuts, team and death state. onUpdate runs once per frame for collision, cooldowns, drop
 * pickup and three walking modes (task route, follow, and auto-path toward a target or skill),
 * while handleInput turns key state into moves and target changes. Drawing stacks animation layers
 * 0 mount, 1 body and 2 weapon, then puts names and icons above the head.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.Actor;
import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;
import com.zalvetor.engine.LoadedResource;
import com.zalvetor.engine.TileMap;

public final class PlayerRole extends BattleUnit {
   public byte gender = 0;
   public byte[] professions = null;
   public byte battleMode = 0;
   public int hp = 0;
   public int mp = 0;
   public byte faction2 = 0;
   /**
    * Drawing level used by paint: 0 skips the shadow, the body and every label; 1 draws the shadow
    * and labels but not the body; 2, the default, draws all three.
    */
   public byte moveMode = 2;
   public String nickname = "";
   public int slotNo = 0;
   public int itemId = 0;
   /**
    * Indexed by the gender byte: entry 0 means none, 1 male and 2 female, matching the 1-based
    * gender used when building animation paths.
    */
   public static final String[] genderNames = new String[]{"无", "男", "女"};
   /**
    * Indexed by race value, with entry 0 meaning none; the other four entries are immortal, demon,
    * human and ghost.
    */
   public static final String[] raceNames = new String[]{"无", "仙", "妖", "人", "鬼"};
   /**
    * Profession names indexed by a profession byte. Entry 0 means no restriction, so real
    * professions start at 1, as they do in the professions array.
    */
   public static final String[] classNames = new String[]{
      "不限制",
      "剑客",
      "武者",
      "道士",
      "剑侠",
      "剑豪",
      "猛将",
      "斗士",
      "方士",
      "术士",
      "剑神",
      "剑魔",
      "剑圣",
      "战狂",
      "天将",
      "武圣",
      "阎罗",
      "天师",
      "道圣"
   };
   /**
    * Clan rank names with 0 meaning none, then member, elder and chief.
    */
   public static final String[] rankNames = new String[]{"无", "成员", "长老", "族长"};
   public String titleText = null;
   public byte sortOrder = 0;
   public long contribution = 0L;
   public long teamId = 0L;
   /**
    * PlayerRole entries filled by readTeamPacket. Each carries only lastTime as the member id,
    * online and, for online members, name, gender, rankLevel and professions.
    */
   public Vector teamMembers = new Vector();
   /**
    * Starts at -1, but a disband message (type 2 in readTeamPacket) sets it to 0, so both values
    * can mean no leader.
    */
   public long teamLeaderId = -1L;
   public long teamScore = 0L;
   public int rankLevel = 0;
   public int stamina = 0;
   public String guildName = null;
   /**
    * True while a cast type 1 or 2 skill runs. Moving the local player clears it and sends message
    * 5207, and onUpdate clears it when the channel or cast ends.
    */
   public boolean channeling;
   public boolean online = false;
   public boolean autoRoute = false;
   public int flagCount = 0;
   /**
    * Auto-path state. autoPathing walks pathNodes (tile indices) from pathStep toward pathTarget
    * and, when pathTargetSkill is set, casts that skill once in range. startAutoPath and
    * clearAutoPath set and clear these five fields together.
    */
   private boolean autoPathing = false;
   private short pathStep = 0;
   private short[] pathNodes = null;
   private Skill pathTargetSkill = null;
   private BattleUnit pathTarget = null;
   private boolean popupVisible = false;
   /**
    * Parallel arrays from readBonusList: kind i indexes BattleUnit.factionNames and value i is its
    * score. popupVisible gates drawing.
    */
   private byte[] bonusKinds = null;
   private int[] bonusValues = null;
   private int killCount = 0;
   /**
    * While above zero, paint draws the icon at iconIndex above the head instead of nameText and
    * titleText.
    */
   public byte bonusTimer = 0;
   /**
    * Cell number in BattleScene.iconSheet: column = iconIndex % iconSize[2] and row = iconIndex /
    * iconSize[2], each cell iconSize[0] by iconSize[1] pixels.
    */
   private short iconIndex = 95;
   /**
    * Task route. Each entry packs a pixel point as x in the low 16 bits and y in the high 16 bits.
    * routeIndex is the point being walked to, and routePath is the tile path to it, rebuilt for
    * each point.
    */
   public ObjectList routePoints = null;
   public int routeIndex = 0;
   /**
    * Set when an intermediate route point is reached. onUpdate only walks the route while this is
    * false, and clearRoute resets it.
    */
   public boolean routeArrived = false;
   public boolean routing = false;
   private short[] routePath = null;
   private int routeStep = 0;
   /**
    * Id looked up with findNpc when the last route point is reached, so the sprite found can be
    * targeted, talked to or entered.
    */
   public long routeTargetId = 0L;
   /**
    * Follow state. followRoute queues the leader's packed positions, sampled every 10 frames.
    * followPath is the tile path to the oldest sampled point, and followActive is true while that
    * path is being walked.
    */
   private ObjectList followRoute = null;
   private boolean followingTarget = false;
   private short[] followPath = null;
   private int followStep = 0;
   private long followTargetId = 0L;
   private boolean followActive = false;
   public ObjectList copyList = new ObjectList();
   public byte titleIcon = 0;
   public String nameText = null;
   public byte nameColorIndex = 0;
   /**
    * Name colours as 0xRRGGBB ints picked by nameColorIndex, which must stay within 0..7.
    */
   private int[] nameColors = new int[]{2236962, 16777215, 43775, 65365, 16768256, 14483711, 16737860, 16720503};
   /**
    * One SlotBar per shortcut bar, from loadMacros. Each slot is a long[3] holding kind, id and a
    * run-state column that resetMacros zeroes.
    */
   public SlotBar[] macros = null;
   public long money = 0L;
   public long lastTime2 = 0L;
   public long merit = 0L;
   public long ingots = 0L;
   public boolean infoLoaded = false;
   public long endTime = 0L;
   public boolean enabled2;
   /**
    * Shared by all instances. readLevelCapPacket and readDeadPacket overwrite it when they receive
    * kind 0.
    */
   public static int levelCap = 18;
   public Item2[] equipItems;
   public Item2[] bagItems;
   /**
    * Maps an item key to an ItemStack holding the total count of bag stacks with that key.
    * adjustItemCount, removeItem, setItemCount and placeItem keep it in step, for category 0 items
    * only.
    */
   private Hashtable itemCountCache = new Hashtable();
   /**
    * Item timers. slotActive, slotDuration (seconds), slotStartTime (milliseconds) and slotElapsed
    * (whole seconds) are parallel arrays of slotCount entries, sized by initArrays. They are
    * indexed by CooldownRing.itemId when readUpdatePacket starts one.
    */
   private int slotCount = 10;
   private boolean[] slotActive;
   private int[] slotIndex;
   private long[] slotDuration;
   private long[] slotStartTime;
   private long[] slotElapsed;
   public Vector chatLog;
   /**
    * Bound on chatLog: when the log holds this many messages, addChat drops the oldest before
    * adding.
    */
   private static int maxChatLog = 30;
   public ObjectList storyTasks = new ObjectList();
   public ObjectList activityTasks = new ObjectList();
   public ObjectList acceptableTasks = new ObjectList();
   /**
    * Frames since the last animation reload pass in onUpdate.
    */
   private int idleFrames = 0;
   public byte macroIndex = 0;
   public boolean macroRunning = false;
   /**
    * Ids of drops already requested with message 5215, so walking over the same drop does not
    * repeat the request.
    */
   public Vector pickedKeys;
   public int skillCooldown;
   /**
    * Built by readSkillListPacket. Row 0 holds active skills and row 1 the skills of group 4; both
    * rows are packed with no null gaps.
    */
   public Skill[][] skillLists;
   /**
    * Two shorts taken from skill packets; sceneY is read first, then sceneX.
    */
   public int sceneX = 0;
   public int sceneY = 0;
   /**
    * Set to the cast skill's globalCooldown by startSkill, alongside castDelay.
    */
   public int moveX;
   /**
    * Frames until another skill may be cast. startSkill sets it to globalCooldown, and onUpdate
    * lowers it by one per frame.
    */
   public int castDelay;
   /**
    * Cast bar. stunMax holds the full length and stunTicks counts down per frame; a cast type 2
    * skill ends when stunTicks reaches 0.
    */
   public int stunTicks;
   public int stunMax;
   /**
    * Skill to cast automatically in combat once pendingSkillTimer counts down. resetPendingTimer
    * and computeCost queue it; clearAutoPath and cancelPendingSkill drop it.
    */
   private Skill pendingSkill = null;
   private int pendingSkillTimer = 0;
   public boolean riding = false;
   /**
    * Mount request state: -1 means none, 0 is set after useMount sends its request, and 1 after
    * computeCost asks to dismount. The rejoin and relocate replies return it to -1.
    */
   public byte rideState = -1;
   public RideItem mount;
   /**
    * Death choices from readDeathOptions: deadPopups are the labels shown and deadInstructs the
    * ints paired with them. deadPopupPending lets handleInput rebuild the dialog on a key press
    * while dead.
    */
   private String[] deadPopups = null;
   private int[] deadInstructs = null;
   private boolean deadPopupPending = false;
   public ScrollTextPanel dialogBox = null;
   public MessageDialog messageBox = null;

   /**
    * Sets the hitbox (from -7,-7 to 8,8 around the position) and clipBox (from -15,-60 to 16,8,
    * used for label height and portal overlap). It then sizes the item timer arrays, which
    * updateSlots reads on every frame.
    */
   public PlayerRole() {
      this.roleType = 0;
      this.hitbox[0] = -7;
      this.hitbox[1] = -7;
      this.hitbox[2] = 8;
      this.hitbox[3] = 8;
      this.clipBox[0] = -15;
      this.clipBox[1] = -60;
      this.clipBox[2] = 16;
      this.clipBox[3] = 8;
      this.initArrays();
   }

   /**
    * Same setup as the no-argument constructor, run after the registry-taking BattleUnit
    * constructor.
    */
   public PlayerRole(ObjectRegistry registry) {
      super(registry);
      this.roleType = 0;
      this.hitbox[0] = -7;
      this.hitbox[1] = -7;
      this.hitbox[2] = 8;
      this.hitbox[3] = 8;
      this.clipBox[0] = -15;
      this.clipBox[1] = -60;
      this.clipBox[2] = 16;
      this.clipBox[3] = 8;
      this.initArrays();
   }

   /**
    * gender, professions[0] and battleMode must each be at least 1, since each is lowered by one
    * to index GameManager.animNames.
    */
   public final void onInfoLoaded() {
      // Called by LoginFlow once the role info is read: layer 1 gets the base body for gender,
      // first profession and battleMode. Until it is loaded the shared default stands in, and
      // onUpdate keeps retrying the key.
      this.resources[1] = new ItemStack(2, "/anim/".concat(GameManager.animNames[this.gender - 1][this.professions[0] - 1][this.battleMode - 1]).concat(".anim"), 1);
      LoadedResource loaded = (LoadedResource)ResourceLoader.getInstance().loadResource(GameManager.getInstance().sceneLoader, this.resources[1]);
      if (loaded != null && loaded.loaded) {
         this.animations[1] = loaded;
      } else {
         this.animations[1] = GameManager.getInstance().battleManager;
      }

      this.animation = this.animations[1];
   }

   /**
    * Must run before any inventory packet. Slots are addressed directly by item.id, so ids must
    * lie in 0..107 for the bag and 0..11 for equipment.
    */
   public final void allocateLists() {
      this.equipItems = new Item2[12];
      this.bagItems = new Item2[108];
      this.chatLog = new Vector();
      this.pickedKeys = new Vector();
   }

   /**
    * Reads a byte bar count, then for each bar a byte slot count, then for each slot a byte kind
    * followed by a long id only when the kind is not 0. A kind 0 slot keeps id 0, and every slot
    * starts with run state 0. A slot count other than 7 is still accepted.
    */
   public final void loadMacros(DataInputStream stream) throws IOException {
      byte barCount = stream.readByte();
      SlotBar[] bars = new SlotBar[barCount];

      for (int barIndex = 0; barIndex < barCount; barIndex++) {
         byte slotTotal = stream.readByte();
         bars[barIndex] = new SlotBar();
         bars[barIndex].slots = new long[slotTotal][3];
         if (slotTotal != 7) {
            new StringBuffer().append("当前数目与设定不等 num = ").append(slotTotal).toString();
         }

         long[][] slots = bars[barIndex].slots;

         for (int slot = 0; slot < slotTotal; slot++) {
            byte kind = stream.readByte();
            slots[slot][0] = kind;
            if (kind != 0) {
               long value = stream.readLong();
               slots[slot][1] = value;
            }
         }

         bars[barIndex].slots = slots;
      }

      // The bars replace macros wholesale, so the bar count from the stream sets macros.length,
      // which onUpdate checks macroIndex against.
      this.macros = new SlotBar[bars.length];

      for (int index = 0; index < bars.length; index++) {
         this.macros[index] = bars[index];
         if (this.macros[index] == null) {
            new StringBuffer().append("GameManager.getInstance().m_game_macro[").append(index).append("] is null").toString();
         }
      }
   }

   /**
    * Splits a decimal-packed id into parts[0] = id / 10000, parts[1] = (id % 10000) / 100 and
    * parts[2] = id % 100. For 1230456 this gives 123, 4 and 56, and joinId reverses it. The short
    * casts truncate fields beyond short range.
    */
   public static short[] splitId(long id) {
      short[] parts = new short[3];
      parts[2] = (short)(id % 100L);
      parts[1] = getZoneY(id);
      parts[0] = (short)(id / 10000L);
      return parts;
   }

   /**
    * Same field as splitId's parts[0]; getZoneY and getZoneZ give parts[1] and parts[2].
    */
   public static final short getZoneX(long id) {
      return (short)(id / 10000L);
   }

   public static final short getZoneY(long id) {
      return (short)(id % 10000L / 100L);
   }

   public static final short getZoneZ(long id) {
      return (short)(id % 100L);
   }

   /**
    * Inverse of splitId: 123, 4 and 56 give 123*10000 + 4*100 + 56 = 1230456. parts[1] and
    * parts[2] must lie in 0..99, or they spill into the next field.
    */
   public static long joinId(short[] parts) {
      long id = 0L;
      id += parts[0] * 10000;
      id += parts[1] * 100;
      id += parts[2];
      return id;
   }

   /**
    * slotIndex starts as the identity map, so when updateSlots clears slotActive[slotIndex[i]] it
    * clears timer i itself.
    */
   private void initArrays() {
      this.slotActive = new boolean[this.slotCount];
      this.slotIndex = new int[this.slotCount];
      this.slotDuration = new long[this.slotCount];
      this.slotStartTime = new long[this.slotCount];
      this.slotElapsed = new long[this.slotCount];

      for (int index = 0; index < this.slotCount; index++) {
         this.slotIndex[index] = index;
      }
   }

   /**
    * Returns false for a negative or too large index and before the arrays exist, so callers may
    * pass any CooldownRing id.
    */
   public final boolean isSlotActive(int index) {
      if (this.slotActive == null) {
         return false;
      } else {
         return index >= 0 && index < this.slotActive.length ? this.slotActive[index] : false;
      }
   }

   /**
    * Returns whole seconds since the timer started, or -1 when it is not running. updateSlots
    * refreshes the value once per frame.
    */
   public final long getSlotValue(int index) {
      return !this.isSlotActive(index) ? -1L : this.slotElapsed[index];
   }

   /**
    * For each running timer, elapsed = (now - start) / 1000 in whole seconds. A timer started 2500
    * ms ago reads 2, and one with duration 2 is switched off on that frame.
    */
   private void updateSlots() {
      for (int index = 0; index < this.slotCount; index++) {
         if (this.slotActive[index]) {
            this.slotElapsed[index] = (System.currentTimeMillis() - this.slotStartTime[index]) / 1000L;
            if (this.slotElapsed[index] >= this.slotDuration[index]) {
               this.slotActive[this.slotIndex[index]] = false;
            }
         }
      }
   }

   /**
    * Adds delta to the cached total for item.key and never lets it drop below 0. The first time a
    * key is seen, the entry is seeded with item.count and delta is not applied, so placeItem's
    * call with item.count counts a new key once. Example: a cached 5 plus a placed stack of 3
    * gives 8.
    */
   private void adjustItemCount(Item2 item, int delta) {
      if (item != null) {
         ItemStack stack;
         if ((stack = (ItemStack)this.itemCountCache.get(item.key)) != null) {
            stack.count = stack.count + delta;
            stack.count = Math.max(0, stack.count);
         } else {
            stack = new ItemStack();
            stack.name = item.key;
            stack.count = item.count;
            this.itemCountCache.put(stack.name, stack);
         }
      }
   }

   /**
    * Subtracts the stack's count from the cached total when the key is cached, then empties
    * bagItems at item.id. Callers pass only bag items here.
    */
   public final void removeItem(Item2 item) {
      if (item != null) {
         if (this.itemCountCache.get(item.key) != null) {
            this.adjustItemCount(item, -item.count);
         }

         this.bagItems[item.id] = null;
      }
   }

   /**
    * For a bag item, a count of 0 removes the stack and its count from the cache. Any other count
    * moves the cached total by the difference, so going from 5 to 2 subtracts 3. Equipment is only
    * cleared at 0. item.count is updated in every case, so callers holding the object see the new
    * count.
    */
   private void setItemCount(Item2 item, int newCount) {
      if (item != null) {
         if (item.category == 0) {
            if (newCount == 0) {
               this.removeItem(item);
            } else {
               this.adjustItemCount(item, newCount - item.count);
            }
         } else if (item.category == 1 && newCount == 0) {
            this.clearItemSlot(item);
         }

         item.count = newCount;
      }
   }

   /**
    * Moves items between two slots, possibly in different categories. If either slot is empty, the
    * other item simply moves. Two items of the same category exchange places and ids with no cache
    * change. Items of different categories are both cleared and re-placed, so each ends up in the
    * array of its new category and the bag cache follows.
    */
   private void swapItems(byte fromCategory, byte toCategory, int fromSlot, int toSlot) {
      Item2[] fromItems;
      Item2 first = (fromItems = this.itemsOfType(fromCategory))[fromSlot];
      Item2[] toItems;
      Item2 second = (toItems = this.itemsOfType(toCategory))[toSlot];
      if (first == null) {
         if (second != null) {
            this.clearItemSlot(second);
            second.category = fromCategory;
            second.id = fromSlot;
            this.placeItem(second);
         }
      } else if (second == null) {
         this.clearItemSlot(first);
         first.category = toCategory;
         first.id = toSlot;
         this.placeItem(first);
      } else {
         // Ids are swapped before the array entries, so each Item2 keeps an id equal to the slot
         // it ends up in.
         if (first.category == second.category) {
            int firstSlot = first.id;
            fromItems[fromSlot].id = toSlot;
            toItems[toSlot].id = firstSlot;
            fromItems[fromSlot] = second;
            toItems[toSlot] = first;
            return;
         }

         this.clearItemSlot(first);
         this.clearItemSlot(second);
         int firstSlot = first.id;
         byte firstCategory = first.category;
         first.category = second.category;
         first.id = second.id;
         second.category = firstCategory;
         second.id = firstSlot;
         this.placeItem(first);
         this.placeItem(second);
      }
   }

   /**
    * Stores an item at the slot named by its category and id, where a count of 0 means empty. An
    * equipment slot is then set to null, while for the bag nothing is stored. A bag slot's
    * previous occupant is taken out of the cache before the new stack's count is added.
    */
   public final void placeItem(Item2 item) {
      byte category = item.category;
      int slot = item.id;
      if (item.count == 0) {
         item = null;
      }

      switch (category) {
         case 0:
            if (item != null) {
               Item2[] items;
               if ((items = this.itemsOfType(item.category)) != null && items[item.id] != null) {
                  this.removeItem(items[item.id]);
               }

               this.adjustItemCount(item, item.count);
               this.bagItems[item.id] = item;
            }
            return;
         case 1:
            this.equipItems[slot] = item;
            break;
         default:
            break;
      }
   }

   /**
    * Empties the slot the item occupies; bag items also leave the count cache through removeItem.
    */
   private void clearItemSlot(Item2 item) {
      if (item != null) {
         switch (item.category) {
            case 0:
               this.removeItem(item);
               return;
            case 1:
               this.equipItems[item.id] = null;
               break;
            default:
               break;
         }
      }
   }

   /**
    * Returns a new array holding the same Item2 references. The array can change without affecting
    * the source, but the items themselves are shared.
    */
   public static final Item2[] copyItems(Item2[] items) {
      if (items == null) {
         return null;
      } else {
         Item2[] copy = new Item2[items.length];

         for (int index = 0; index < copy.length; index++) {
            copy[index] = items[index];
         }

         return copy;
      }
   }

   /**
    * Only categories 0 (bag) and 1 (equipment) exist. Any other value throws
    * IllegalArgumentException with a no-such-type message, which reaches the caller of the packet
    * reader.
    */
   private Item2[] itemsOfType(byte category) {
      switch (category) {
         case 0:
            return this.bagItems;
         case 1:
            return this.equipItems;
         default:
            throw new IllegalArgumentException(new StringBuffer().append("无此类型 ").append(category).toString());
      }
   }

   /**
    * Looks in the local player's bag, whatever instance or category is given, and returns the
    * first item whose serial matches, or null.
    */
   public static Item2 findItemByKey(byte category, long serial) {
      Item2[] items;
      if ((items = GameManager.getInstance().world.itemsOfType((byte)0)) == null) {
         return null;
      } else {
         for (int index = 0; index < items.length; index++) {
            if (items[index] != null && items[index].serial == serial) {
               return items[index];
            }
         }

         return null;
      }
   }

   /**
    * Adds up the counts in the slots with a matching key. The category argument is ignored.
    */
   public final int countItemsNamed(byte category, String key) {
      Item2[] items;
      if ((items = this.itemsOfType((byte)0)) == null) {
         return 0;
      } else {
         int count = 0;

         for (int index = 0; index < items.length; index++) {
            if (items[index] != null && items[index].key.equals(key)) {
               count += items[index].count;
            }
         }

         return count;
      }
   }

   /**
    * Two ints in order: slotNo, then itemId, written to the local player.
    *
    * Reply 17006 (chosen): int most energy, int energy left.
    */
   public static void readStatusPacket(DataInputStream stream) throws IOException {
      GameManager.getInstance().world.slotNo = stream.readInt();
      GameManager.getInstance().world.itemId = stream.readInt();
      new StringBuffer().append("剩余精力值: ").append(GameManager.getInstance().world.slotNo).toString();
      new StringBuffer().append("剩余精力值: ").append(GameManager.getInstance().world.itemId).toString();
   }

   /**
    * Reads a short result and a UTF message. Result 0 shows a non-empty message as a toast. Result
    * 1 reads an int count and that many Item2 records, each stored through placeItem. Other
    * results are ignored.
    */
   public final void readItemPacket(DataInputStream stream) throws IOException {
      short result = stream.readShort();
      String message = stream.readUTF();
      switch (result) {
         case 0:
            if (!message.equals("")) {
               GameManager.getInstance().queueToast(message);
               return;
            }
            break;
         case 1:
            int count = stream.readInt();

            for (int index = 0; index < count; index++) {
               Item2 item;
               // When a bag record arrives for an occupied slot, that slot is emptied through
               // clearItemSlot with the incoming record, whose id names the slot, before placeItem
               // stores it.
               if ((item = Item2.read(stream)).category == 0 && this.itemsOfType(item.category)[item.id] != null) {
                  this.clearItemSlot(item);
               }

               this.placeItem(item);
            }
            break;
         default:
            break;
      }
   }

   /**
    * Reads an int group count. Each group has an int entry count and a byte category; each entry
    * has an int slot and, for a filled slot, a byte bound flag (0 means bound), a short count and,
    * for an EquipmentItem, a short durability. Counts are assigned directly rather than through
    * setItemCount. An IOException is logged and ends the read.
    */
   public final void readSlotPacket(DataInputStream stream) {
      try {
         int groupCount = stream.readInt();

         for (int group = 0; group < groupCount; group++) {
            int count = stream.readInt();
            Item2[] items = this.itemsOfType(stream.readByte());

            for (int index = 0; index < count; index++) {
               int slot = stream.readInt();
               if (items[slot] != null) {
                  items[slot].bound = stream.readByte() == 0;
                  items[slot].count = stream.readShort();
                  if (items[slot] instanceof EquipmentItem) {
                     ((EquipmentItem)items[slot]).durability = stream.readShort();
                  }
               }
            }
         }
      } catch (IOException e) {
         GameUtils.logException(e);
      }
   }

   /**
    * Results 1 to 3 share a header of byte category, int slot and int count, and stop quietly if
    * the slot is empty. Result 1 applies the new count, 2 opens shout input for the item's serial,
    * and 3 shows the item detail panel; result 0 only toasts its message.
    */
   public final void readUpdatePacket(DataInputStream stream) throws IOException {
      short result = stream.readShort();
      String message = stream.readUTF();
      int slot = 0;
      int newCount = 0;
      Item2[] items = null;
      Item2 item = null;
      switch (result) {
         case 0:
            if (!message.equals("")) {
               GameManager.getInstance().queueToast(message);
            }
            break;
         case 1:
         case 2:
         case 3:
            byte category = stream.readByte();
            slot = stream.readInt();
            newCount = stream.readInt();
            if ((items = this.itemsOfType(category)) == null) {
               return;
            }

            item = items[slot];
            if (items[slot] == null) {
               return;
            }
            break;
         default:
            break;
      }

      switch (result) {
         case 1:
            // An unchanged count ends here, so a repeated update starts no timer and leaves
            // shortcuts alone.
            if (newCount == item.count) {
               return;
            }

            this.setItemCount(items[slot], newCount);
            // A CooldownRing starts timer ring.itemId for ring.total seconds on each count change;
            // with a total of 30, updateSlots switches it off 30 seconds later. The check reads
            // the slot after setItemCount, so a ring that just reached 0 starts no timer.
            if (items[slot] != null && items[slot] instanceof CooldownRing) {
               CooldownRing ring = (CooldownRing)items[slot];
               int timerIndex = ring.itemId;
               long duration = ring.total;
               this.slotActive[timerIndex] = true;
               this.slotDuration[timerIndex] = duration;
               this.slotStartTime[timerIndex] = System.currentTimeMillis();
            }

            // At 0 the item has left the bag, so shortcuts pointing at its serial are cleared or
            // moved to another stack.
            if (newCount == 0) {
               this.dropItemFromBag(item);
               return;
            }
            break;
         case 2:
            ChatScreen.openShoutInput(item.serial);
            return;
         case 3:
            ItemDetailPanel.show(item);
            break;
         default:
            break;
      }
   }

   /**
    * Keeps shortcut bars pointing at existing stacks after a quick-slot item stack disappears.
    * Keys match by reference or by equals. If no stack with the key is left, kind 2 shortcuts
    * holding the item's serial are emptied; otherwise they point at the serial of the last
    * matching bag stack. Any change is sent with message 12001 and the slot item display is
    * reloaded.
    */
   private void dropItemFromBag(Item2 item) {
      if (this.itemCountCache == null) {
         return;
      }

      if (!item.isQuickSlotItem()) {
         return;
      }

      int remaining = 0;
      Item2[] items;
      if ((items = this.itemsOfType(item.category)) == null) {
         return;
      }

      // Counts stacks, not units: two stacks of 5 give 2.
      for (int index = 0; index < items.length; index++) {
         if (items[index] != null && (items[index].key == item.key || items[index].key != null && items[index].key.equals(item.key))) {
            remaining++;
         }
      }

      boolean changed = false;
      if (remaining == 0) {
         // no stack left: clear every shortcut bound to this item
         for (int bar = 0; bar < this.skillSlots.length; bar++) {
            for (int slot = 0; slot < this.skillSlots[bar].length; slot++) {
               if ((int)this.skillSlots[bar][slot][0] == 2 && item.serial == this.skillSlots[bar][slot][1]) {
                  this.skillSlots[bar][slot][0] = 0L;
                  this.skillSlots[bar][slot][1] = 0L;
                  changed = true;
               }
            }
         }
      } else {
         // rebind the shortcuts to another stack of the same item
         long replacement = 0L;

         // The loop keeps the last match, so with stacks in slots 3 and 9 the shortcuts move to
         // slot 9's serial.
         for (int index = 0; index < this.bagItems.length; index++) {
            if (this.bagItems[index] != null
               && (this.bagItems[index].key == item.key || this.bagItems[index].key != null && this.bagItems[index].key.equals(item.key))) {
               replacement = this.bagItems[index].serial;
            }
         }

         if (replacement == 0L) {
            new StringBuffer().append("数据错误 ----------> key = ").append(item.key).toString();
         }

         for (int bar = 0; bar < this.skillSlots.length; bar++) {
            for (int slot = 0; slot < this.skillSlots[bar].length; slot++) {
               if ((int)this.skillSlots[bar][slot][0] == 2 && item.serial == this.skillSlots[bar][slot][1]) {
                  this.skillSlots[bar][slot][0] = 2L;
                  this.skillSlots[bar][slot][1] = replacement;
                  changed = true;
               }
            }
         }
      }

      if (changed) {
         GameManager.getInstance().connection.sendCmd12001(this.skillSlots);
         NoviceGuideScreen.loadSlotItems();
      }
   }

   /**
    * Result 1 reads byte category, int slot and int count for an existing item and applies the
    * count; an empty slot ends the read. Result 0 toasts a non-empty message.
    */
   public final void readMoveItemPacket(DataInputStream stream) throws IOException {
      short result = stream.readShort();
      String message = stream.readUTF();
      switch (result) {
         case 0:
            if (!message.equals("")) {
               GameManager.getInstance().queueToast(message);
               return;
            }
            break;
         case 1:
            byte category = stream.readByte();
            int slot = stream.readInt();
            int newCount = stream.readInt();
            Item2[] items;
            if ((items = this.itemsOfType(category)) == null) {
               return;
            }

            if (items[slot] == null) {
               return;
            }

            Item2 item = items[slot];
            this.setItemCount(items[slot], newCount);
            if (newCount == 0) {
               this.dropItemFromBag(item);
            }

            // Losing the current mount item while riding dismounts locally; a refresh is sent only
            // when no mount request is pending.
            if (item != null && item == this.mount && this.riding) {
               this.setRiding(false, null, (byte)-1);
               if (GameManager.getInstance().world.rideState == -1) {
                  PacketSender.sendRefresh();
               }
            }

            // A type 1 equipment item that reached 0 also takes its look away: subTypes 1 to 3
            // drop the weapon layer, and 14 restores the base body.
            if (item.count == 0 && item.category == 1 && item.type == 1) {
               switch (item.subType) {
                  case 1:
                  case 2:
                  case 3:
                     this.applyEquipEffect(item, (byte)1);
                     return;
                  case 14:
                     this.applyItemEffect(item, 1);
                     break;
                  default:
                     break;
               }
            }
            break;
         default:
            break;
      }
   }

   /**
    * Result 1 reads a source (byte category, int slot, int count) and then a target with the same
    * three fields. The source count is applied first. The target slot must be empty; when toCount
    * is not 0, it receives a copy of the source item moved to the target slot and given toCount.
    */
   public final void readSplitItemPacket(DataInputStream stream) throws IOException {
      short result = stream.readShort();
      String message = stream.readUTF();
      switch (result) {
         case 0:
            if (!message.equals("")) {
               GameManager.getInstance().queueToast(message);
               return;
            }
            break;
         case 1:
            byte fromCategory = stream.readByte();
            int fromSlot = stream.readInt();
            int fromCount = stream.readInt();
            Item2[] fromItems;
            if ((fromItems = this.itemsOfType(fromCategory))[fromSlot] == null) {
               return;
            }

            this.setItemCount(fromItems[fromSlot], fromCount);
            byte toCategory = stream.readByte();
            int toSlot = stream.readInt();
            int toCount = stream.readInt();
            Item2[] toItems;
            // If the target is occupied, the read ends here, but the source has already been
            // updated.
            if ((toItems = this.itemsOfType(toCategory))[toSlot] != null) {
               return;
            }

            if (toCount != 0) {
               toItems[toSlot] = Item2.copy(fromItems[fromSlot]);
               toItems[toSlot].category = toCategory;
               toItems[toSlot].id = toSlot;
               this.setItemCount(toItems[toSlot], toCount);
            }
            break;
         default:
            break;
      }
   }

   /**
    * Result 1 reads byte category, byte mode and two slot/count pairs in that category. Mode 0
    * exchanges the two slots. Any other mode keeps the items in place and applies both counts, so
    * counts 0 and 8 empty the first slot and leave 8 in the second. Results other than 0 and 1
    * throw IllegalArgumentException.
    */
   public final void readSwapPacket(DataInputStream stream) throws IOException {
      short result = stream.readShort();
      String message = stream.readUTF();
      switch (result) {
         case 0:
            if (!message.equals("")) {
               GameManager.getInstance().queueToast(message);
               return;
            }
            return;
         case 1:
            byte category = stream.readByte();
            Item2[] items = this.itemsOfType(category);
            byte mode = stream.readByte();
            int firstSlot = stream.readInt();
            int firstCount = stream.readInt();
            int secondSlot = stream.readInt();
            int secondCount = stream.readInt();
            switch (mode) {
               case 0:
                  this.swapItems(category, category, firstSlot, secondSlot);
                  return;
               default:
                  this.setItemCount(items[firstSlot], firstCount);
                  this.setItemCount(items[secondSlot], secondCount);
                  return;
            }
         default:
            throw new IllegalArgumentException("错误的状态码");
      }
   }

   /**
    * Result 1 reads a from and a to position (byte category and int slot each) and moves the item
    * with swapItems. It then applies the look of a type 1 item now at the target: subTypes 1 to 3
    * set the weapon layer and 14 the body layer. Unknown results throw IllegalArgumentException.
    */
   public final void readUseItemPacket(DataInputStream stream) throws IOException {
      short result = stream.readShort();
      String message = stream.readUTF();
      switch (result) {
         case 0:
            if (!message.equals("")) {
               GameManager.getInstance().queueToast(message);
               return;
            }
            break;
         case 1:
            byte fromCategory = stream.readByte();
            int fromSlot = stream.readInt();
            byte toCategory = stream.readByte();
            int toSlot = stream.readInt();
            this.swapItems(fromCategory, toCategory, fromSlot, toSlot);
            Item2 item;
            if ((item = this.itemsOfType(toCategory)[toSlot]) == null) {
               return;
            }

            if (item.type == 1) {
               switch (item.subType) {
                  case 1:
                  case 2:
                  case 3:
                     this.applyEquipEffect(item, (byte)0);
                     return;
                  case 14:
                     this.applyItemEffect(item, 0);
                     break;
                  default:
                     break;
               }
               return;
            }
            break;
         default:
            throw new IllegalArgumentException("错误的状态码");
      }
   }

   /**
    * Changes body layer 1 to match an item. Mode 0 loads "/anim/" + nickname + item.animPath +
    * ".anim" and does nothing if that key is already set; mode 1 rebuilds the base body path. A
    * failed load shows the shared battleManager default, which onUpdate retries, and the old
    * animation is released unless it was that default.
    */
   public final void applyItemEffect(Item2 item, int mode) {
      if (item != null) {
         switch (mode) {
            case 0: {
               if (item.animPath == null) {
                  return;
               }

               // For nickname "a" and animPath "_b", the key is "/anim/a_b.anim".
               String path = "/anim/".concat(this.nickname.concat(item.animPath)).concat(".anim");
               if (this.resources == null) {
                  return;
               }

               if (!this.resources[1].name.equals(path)) {
                  ItemStack key = new ItemStack(2, path, 1);
                  LoadedResource loaded = (LoadedResource)ResourceLoader.getInstance().loadResource(GameManager.getInstance().sceneLoader, key);
                  ItemStack oldKey = this.resources[1];
                  this.resources[1] = key;
                  LoadedResource oldAnimation = this.animations[1];
                  if (loaded != null && loaded.loaded) {
                     this.animation = loaded;
                     this.animations[1] = loaded;
                  } else {
                     this.animation = GameManager.getInstance().battleManager;
                     this.animations[1] = GameManager.getInstance().battleManager;
                  }

                  // The shared default is recognised by its key name and is not released.
                  if (!oldAnimation.key.name.equals(GameManager.getInstance().battleManager.key.name)) {
                     this.releaseAnimation(oldAnimation, oldKey);
                  }
               }
               return;
            }
            case 1:
               if (this.resources[1] != null) {
                  // Reads the local player's gender, first profession and battleMode, not this
                  // instance's.
                  int genderIndex = GameManager.getInstance().world.gender - 1;
                  int professionIndex = GameManager.getInstance().world.professions[0] - 1;
                  int modeIndex = GameManager.getInstance().world.battleMode - 1;
                  String path = "/anim/".concat(GameManager.animNames[genderIndex][professionIndex][modeIndex]).concat(".anim");
                  ItemStack key = new ItemStack(2, path, 1);
                  LoadedResource loaded = (LoadedResource)ResourceLoader.getInstance().loadResource(GameManager.getInstance().sceneLoader, key);
                  ItemStack oldKey = this.resources[1];
                  LoadedResource oldAnimation = this.animations[1];
                  this.resources[1] = key;
                  if (loaded != null && loaded.loaded) {
                     this.animations[1] = loaded;
                     this.animation = loaded;
                  } else {
                     this.animation = GameManager.getInstance().battleManager;
                     this.animations[1] = GameManager.getInstance().battleManager;
                  }

                  if (!oldAnimation.key.name.equals(GameManager.getInstance().battleManager.key.name)) {
                     this.releaseAnimation(oldAnimation, oldKey);
                  }
               }
               break;
            default:
               break;
         }
      }
   }

   /**
    * Manages weapon layer 2. Mode 0 creates the layer when it is empty, keeps it when
    * item.animPath equals the current key, and otherwise replaces it and releases the old one; a
    * failed load leaves animations[2] null for onUpdate to retry. Mode 1 releases and clears the
    * layer.
    */
   public final void applyEquipEffect(Item2 item, byte mode) {
      if (item != null) {
         switch (mode) {
            case 0: {
               if (item.animPath == null) {
                  return;
               }

               if (this.resources[2] == null) {
                  new StringBuffer().append("当前为空 道具的URL=").append(item.animPath).toString();
                  this.resources[2] = new ItemStack(2, item.animPath, 1);
                  LoadedResource loaded;
                  if ((loaded = (LoadedResource)ResourceLoader.getInstance().loadResource(GameManager.getInstance().sceneLoader, this.resources[2])) != null
                     && loaded.loaded) {
                     this.animations[2] = loaded;
                     return;
                  }

                  this.animations[2] = null;
                  return;
               }

               new StringBuffer().append("当前有武器 需要 更换武器的URL=").append(item.animPath).toString();
               if (!this.resources[2].name.equals(item.animPath)) {
                  ItemStack oldKey = this.resources[2];
                  LoadedResource oldAnimation = this.animations[2];
                  ItemStack key = new ItemStack(2, item.animPath, 1);
                  this.resources[2] = key;
                  LoadedResource loaded;
                  if ((loaded = (LoadedResource)ResourceLoader.getInstance().loadResource(GameManager.getInstance().sceneLoader, this.resources[2])) != null
                     && loaded.loaded) {
                     this.animations[2] = loaded;
                  } else {
                     this.animations[2] = null;
                  }

                  this.releaseAnimation(oldAnimation, oldKey);
                  return;
               }
               break;
            }
            case 1:
               if (this.resources[2] != null) {
                  if (this.animations[2] != null) {
                     this.releaseAnimation(this.animations[2], this.resources[2]);
                  }

                  this.resources[2] = null;
                  this.animations[2] = null;
               }
               break;
            default:
               break;
         }
      }
   }

   /**
    * Result 1 reads a from and a to position and moves the item. It then removes the look of a
    * type 1 item: subTypes 1 to 3 clear the weapon layer and 14 restores the base body.
    */
   public final void readUnequipPacket(DataInputStream stream) throws IOException {
      short result = stream.readShort();
      String message = stream.readUTF();
      switch (result) {
         case 0:
            if (!message.equals("")) {
               GameManager.getInstance().queueToast(message);
               return;
            }
            break;
         case 1:
            byte fromCategory = stream.readByte();
            int fromSlot = stream.readInt();
            byte toCategory = stream.readByte();
            int toSlot = stream.readInt();
            // The item is taken before the swap, because afterwards the from slot may hold
            // something else or nothing.
            Item2 item = this.itemsOfType(fromCategory)[fromSlot];
            this.swapItems(fromCategory, toCategory, fromSlot, toSlot);
            if (item.type == 1) {
               switch (item.subType) {
                  case 1:
                  case 2:
                  case 3:
                     this.applyEquipEffect(item, (byte)1);
                     return;
                  case 14:
                     this.applyItemEffect(item, 1);
                     break;
                  default:
                     break;
               }
            }
            break;
         default:
            break;
      }
   }

   /**
    * Replaces the local player's bag with 108 empty slots, then reads the item list in
    * readItemPacket's format.
    */
   public final void readFullBagPacket(DataInputStream stream) throws IOException {
      GameManager.getInstance().world.bagItems = null;
      GameManager.getInstance().world.bagItems = new Item2[108];
      this.readItemPacket(stream);
   }

   /**
    * Reads a short result and a UTF message, toasting any non-empty message whatever the result.
    * Result 1 then reads a byte kind and an int value, and kind 0 sets levelCap.
    */
   public static void readLevelCapPacket(DataInputStream stream) throws IOException {
      short result = stream.readShort();
      String message;
      if (!(message = stream.readUTF()).equals("")) {
         GameManager.getInstance().queueToast(message);
      }

      switch (result) {
         case 0:
            return;
         case 1:
            byte kind = stream.readByte();
            int value = stream.readInt();
            switch (kind) {
               case 0:
                  levelCap = value;
                  return;
               default:
                  return;
            }
         default:
            break;
      }
   }

   /**
    * The leading byte is read only to reach the message.
    *
    * Reply 6500 (the charm switch): byte on, UTF message.
    */
   public static void readNoticePacket(DataInputStream stream) throws IOException {
      stream.readByte();
      String message;
      if (!(message = stream.readUTF()).equals("")) {
         GameManager.getInstance().queueToast(message);
      }
   }

   /**
    * Reply 40017 (a bounty's target added as an enemy): byte result, UTF message.
    */
   public static void readHintPacket(DataInputStream stream) throws IOException {
      stream.readByte();
      String message;
      if (!(message = stream.readUTF()).equals("")) {
         GameManager.getInstance().queueToast(message);
      }
   }

   /**
    * Reads a short result and a UTF message, shown in dialog type 1; result 0 ends the read.
    * Otherwise an int-counted list of slot/count changes to existing bag stacks is applied first,
    * then an int-counted list of new Item2 records is placed. Applying the changes first means a
    * slot emptied by a 0 count can take a new record in the same reply.
    */
   public final void readBagPacket(DataInputStream stream) throws IOException {
      short result = stream.readShort();
      String message;
      if (!(message = stream.readUTF()).equals("")) {
         GameManager.getInstance().showDialog(1, message);
      }

      if (result == 0) {
         return;
      }

      int changeCount = stream.readInt();

      for (int index = 0; index < changeCount; index++) {
         int slot = stream.readInt();
         int newCount = stream.readInt();
         // A change for an empty slot passes null, which setItemCount ignores.
         this.setItemCount(this.bagItems[slot], newCount);
      }

      int newItemCount = stream.readInt();

      for (int index = 0; index < newItemCount; index++) {
         this.placeItem(Item2.read(stream));
      }
   }

   /**
    * After a non-zero result, the success dialog ("gem inlaid, attributes raised") appears before
    * the payload is read. A byte category, int slot and int count then update the consumed stack,
    * and one Item2 record replaces the item in its own slot.
    */
   public final void readGemPacket(DataInputStream stream) throws IOException {
      short result = stream.readShort();
      String message;
      if (!(message = stream.readUTF()).equals("")) {
         GameManager.getInstance().showDialog(0, message);
      }

      if (result == 0) {
         return;
      }

      GameManager.getInstance().showDialog(2, "宝石镶嵌成功，属性获得提升。");
      Item2[] items = this.itemsOfType(stream.readByte());
      int slot = stream.readInt();
      int newCount = stream.readInt();
      this.setItemCount(items[slot], newCount);
      this.placeItem(Item2.read(stream));
   }

   /**
    * Reads a short result and a UTF message (dialog type 1). A non-zero result is followed by an
    * int count of Item2 records, each stored with placeItem.
    */
   public final void readLootPacket(DataInputStream stream) throws IOException {
      short result = stream.readShort();
      String message;
      if (!(message = stream.readUTF()).equals("")) {
         GameManager.getInstance().showDialog(1, message);
      }

      if (result == 0) {
         return;
      }

      int count = stream.readInt();

      for (int index = 0; index < count; index++) {
         this.placeItem(Item2.read(stream));
      }
   }

   /**
    * Reply 5207 (a channelled skill stopped): short result, UTF message.
    */
   public static void readEmptyPacket(DataInputStream stream) throws IOException {
      short result = stream.readShort();
      String message;
      if (!(message = stream.readUTF()).equals("")) {
         GameManager.getInstance().showDialog(1, message);
      }

      if (result == 0) {
         return;
      }
   }

   /**
    * Result 1 reads an int count of (byte kind, int value) pairs. Kind 0 sets levelCap, and other
    * kinds are read and skipped, which keeps the stream aligned. Result 0 toasts a non-empty
    * message.
    */
   public static void readDeadPacket(DataInputStream stream) throws IOException {
      short result = stream.readShort();
      String message = stream.readUTF();
      switch (result) {
         case 0:
            if (!message.equals("")) {
               GameManager.getInstance().queueToast(message);
               return;
            }
            break;
         case 1:
            int count = stream.readInt();

            for (int index = 0; index < count; index++) {
               byte kind = stream.readByte();
               int value = stream.readInt();
               switch (kind) {
                  case 0:
                     levelCap = value;
                     break;
                  default:
                     break;
               }
            }
            break;
         default:
            break;
      }
   }

   /**
    * Keeps at most maxChatLog messages by dropping the oldest first, so the 31st message evicts
    * the first. The tip and chat panels are refreshed on every add.
    */
   public final void addChat(ChatMessage message) {
      Vector log;
      if ((log = this.chatLog).size() == maxChatLog) {
         log.removeElementAt(0);
      }

      log.addElement(message);
      NoviceGuideScreen.refreshTips();
      ChatPanel.refresh();
   }

   /**
    * Zeroes the run-state column of every slot in the current bar, rewinds to bar 0 and stops
    * running. stopMoving calls this, so manual movement halts a macro.
    */
   public final void resetMacros() {
      if (this.macros != null) {
         SlotBar bar = this.macros[this.macroIndex];
         if (bar.slots != null) {
            for (int index = 0; index < bar.slots.length; index++) {
               bar.slots[index][2] = 0L;
            }
         }
      }

      this.macroIndex = 0;
      this.macroRunning = false;
   }

   /**
    * For the actor the scene controls, runs in order: collision push-out, countdowns, drop pickup,
    * task route, follow, macro or auto-attack retry, and auto-path. Every actor then gets the base
    * update, effect resolution, animation transitions and item timers. animationIndex packs action
    * * 4 + direction, so animationIndex / 4 is the action.
    */
   public final void onUpdate() {
      // The reload pass below runs once every 31 calls: the counter climbs from 0 to 30, and the
      // next call does the pass and resets it.
      if (this.idleFrames < 30) {
         this.idleFrames++;
      } else {
         // retry loading animations that were not ready yet
         if (ResourceLoader.getInstance().getMissingCount() == 0 && this.resources != null && this.resources.length > 0) {
            // Runs only when the loader reports nothing missing. An empty layer is loaded again;
            // the body falls back to the shared default and other layers stay null. A layer whose
            // animation key differs from its resource key is swapped once the real one loads, and
            // the old one is released unless it is the shared default.
            for (int index = 0; index < this.resources.length; index++) {
               if (this.resources[index] != null) {
                  if (this.animations[index] == null) {
                     LoadedResource loaded;
                     if ((loaded = (LoadedResource)ResourceLoader.getInstance().loadResource(GameManager.getInstance().sceneLoader, this.resources[index])) != null
                        && loaded.loaded) {
                        this.animations[index] = loaded;
                     } else if (index == 1) {
                        this.animations[index] = GameManager.getInstance().battleManager;
                     }
                  } else if (!this.animations[index].key.equals(this.resources[index])) {
                     LoadedResource loaded = (LoadedResource)ResourceLoader.getInstance().loadResource(GameManager.getInstance().sceneLoader, this.resources[index]);
                     ItemStack oldKey = this.animations[index].key;
                     LoadedResource oldAnimation = this.animations[index];
                     if (loaded != null && loaded.loaded) {
                        this.animations[index] = loaded;
                        if (!oldAnimation.key.name.equals(GameManager.getInstance().battleManager.key.name)) {
                           this.releaseAnimation(oldAnimation, oldKey);
                        }
                     }
                  }
               }
            }

            // After a reload pass, the displayed animation always follows body layer 1.
            if (this.animations != null && this.animations[1] != null) {
               this.animation = this.animations[1];
            }
         }

         this.idleFrames = 0;
      }

      // Everything from here to the base update applies only to the actor the scene controls.
      if (this == ((BattleScene)this.scene).controlledActor) {
         // push the hitbox out of blocked tiles and slide around corners
         collision: {
            // Skipped while auto-pathing or routing, whose steps aim at tile centres from
            // PathFinder.
            if (!this.autoPathing && !this.routing) {
               if (this.hitbox != null) {
                  TileMap map = this.scene.tileMap;
                  // Converts the hitbox to a clamped tile range. With posX 100, hitbox[0] -7 and
                  // 16-pixel tiles, left is 93 and leftCol is 5.
                  int left = this.posX + this.hitbox[0];
                  int right = this.posX + this.hitbox[2];
                  int top = this.posY + this.hitbox[1];
                  int bottom = this.posY + this.hitbox[3];
                  int leftCol = left / map.tileWidth;
                  int topRow = top / map.tileHeight;
                  int rightCol = right / map.tileWidth;
                  int bottomRow = bottom / map.tileHeight;
                  int minCol = GameUtils.clamp(leftCol, 0, map.columns - 1);
                  int maxCol = GameUtils.clamp(rightCol, 0, map.columns - 1);
                  int minRow = GameUtils.clamp(topRow, 0, map.rows - 1);
                  int maxRow = GameUtils.clamp(bottomRow, 0, map.rows - 1);
                  int blocked = 0;

                  for (int col = minCol; col <= maxCol; col++) {
                     for (int row = minRow; row <= maxRow; row++) {
                        // A cell value of 0 counts as blocked. On the side the actor moves toward,
                        // the position is pushed back to the tile edge and a bit is set: 4 left, 8
                        // right, 1 up, 2 down. Moving left into column 5 with 16-pixel tiles sets
                        // posX to 6*16 + 7 = 103, which puts the left edge at 96.
                        if (map.collisionLayer.cells[row * map.columns + col] == 0) {
                           if (col == minCol && this.velX < 0) {
                              this.posX = (col + 1) * map.tileWidth - this.hitbox[0];
                              blocked |= 4;
                           }

                           if (col == maxCol && this.velX > 0) {
                              this.posX = col * map.tileWidth - this.hitbox[2] - 1;
                              blocked |= 8;
                           }

                           if (row == minRow && this.velY < 0) {
                              this.posY = (row + 1) * map.tileHeight - this.hitbox[1];
                              blocked |= 1;
                           }

                           if (row == maxRow && this.velY > 0) {
                              this.posY = row * map.tileHeight - this.hitbox[3] - 1;
                              blocked |= 2;
                           }
                        }
                     }
                  }

                  // After a left block, checks the blocking column's top row and the row above. If
                  // either holds -1, the actor slides up by scale >> 10 pixels, 6 when scale is
                  // 6144 (the value set on dismount). When only the top-row cell is -1, Math.max
                  // limits the slide. Otherwise the bottom row and the row below are tried the
                  // same way, sliding down.
                  if ((blocked & 4) != 0) {
                     byte here = map.collisionLayer.cells[minRow * map.columns + minCol];
                     byte above = map.collisionLayer.cells[GameUtils.clamp(minRow - 1, 0, map.rows - 1) * map.columns + minCol];
                     if (here == -1 || above == -1) {
                        if (here == -1 && above != -1) {
                           this.posY -= this.scale >> 10;
                           this.posY = Math.max((minRow + 1) * map.tileHeight - this.hitbox[3] - 1, this.posY);
                           break collision;
                        }

                        this.posY -= this.scale >> 10;
                        break collision;
                     }

                     byte low = map.collisionLayer.cells[maxRow * map.columns + minCol];
                     byte below = map.collisionLayer.cells[GameUtils.clamp(maxRow + 1, 0, map.rows - 1) * map.columns + minCol];
                     if (low == -1 || below == -1) {
                        if (low == -1 && below != -1) {
                           this.posY += this.scale >> 10;
                           this.posY = Math.min(maxRow * map.tileHeight - this.hitbox[1], this.posY);
                           break collision;
                        }

                        this.posY += this.scale >> 10;
                        break collision;
                     }
                  }

                  // Same corner slide for a block on the right side, using the maximum column.
                  if ((blocked & 8) != 0) {
                     byte here = map.collisionLayer.cells[minRow * map.columns + maxCol];
                     byte above = map.collisionLayer.cells[GameUtils.clamp(minRow - 1, 0, map.rows - 1) * map.columns + maxCol];
                     if (here == -1 || above == -1) {
                        if (here == -1 && above != -1) {
                           this.posY -= this.scale >> 10;
                           this.posY = Math.max((minRow + 1) * map.tileHeight - this.hitbox[3] - 1, this.posY);
                           break collision;
                        }

                        this.posY -= this.scale >> 10;
                        break collision;
                     }

                     byte low = map.collisionLayer.cells[maxRow * map.columns + maxCol];
                     byte below = map.collisionLayer.cells[GameUtils.clamp(maxRow + 1, 0, map.rows - 1) * map.columns + maxCol];
                     if (low == -1 || below == -1) {
                        if (low == -1 && below != -1) {
                           this.posY += this.scale >> 10;
                           this.posY = Math.min(maxRow * map.tileHeight - this.hitbox[1], this.posY);
                           break collision;
                        }

                        this.posY += this.scale >> 10;
                        break collision;
                     }
                  }

                  // After an upward block, slides left or right along the top row in the same way
                  // and turns the sprite: flipX is true when sliding left and false when sliding
                  // right.
                  if ((blocked & 1) != 0) {
                     byte here = map.collisionLayer.cells[minRow * map.columns + minCol];
                     byte leftOf = map.collisionLayer.cells[minRow * map.columns + GameUtils.clamp(minCol - 1, 0, map.columns - 1)];
                     if (here == -1 || leftOf == -1) {
                        if (here == -1 && leftOf != -1) {
                           this.posX -= this.scale >> 10;
                           this.posX = Math.max((minCol + 1) * map.tileWidth - this.hitbox[2] - 1, this.posX);
                        } else {
                           this.posX -= this.scale >> 10;
                        }

                        this.flipX = true;
                        break collision;
                     }

                     byte far = map.collisionLayer.cells[minRow * map.columns + maxCol];
                     byte rightOf = map.collisionLayer.cells[minRow * map.columns + GameUtils.clamp(maxCol + 1, 0, map.columns - 1)];
                     if (far == -1 || rightOf == -1) {
                        if (far == -1 && rightOf != -1) {
                           this.posX += this.scale >> 10;
                           this.posX = Math.min(maxCol * map.tileWidth - this.hitbox[0], this.posX);
                        } else {
                           this.posX += this.scale >> 10;
                        }

                        this.flipX = false;
                        break collision;
                     }
                  }

                  // After a downward block, slides left when the bottom-row cell or its left
                  // neighbour is -1, otherwise right when the far bottom cell or its right
                  // neighbour is -1.
                  if ((blocked & 2) != 0) {
                     byte here = map.collisionLayer.cells[maxRow * map.columns + minCol];
                     byte leftOf = map.collisionLayer.cells[maxRow * map.columns + GameUtils.clamp(minCol - 1, 0, map.columns - 1)];
                     if (here != -1 && leftOf != -1) {
                        byte far = map.collisionLayer.cells[maxRow * map.columns + maxCol];
                        byte rightOf = map.collisionLayer.cells[maxRow * map.columns + GameUtils.clamp(maxCol + 1, 0, map.columns - 1)];
                        if (far == -1 || rightOf == -1) {
                           if (far == -1 && rightOf != -1) {
                              this.posX += this.scale >> 10;
                              this.posX = Math.min(maxCol * map.tileWidth - this.hitbox[0], this.posX);
                           } else {
                              this.posX += this.scale >> 10;
                           }

                           this.flipX = false;
                        }
                     } else {
                        if (here == -1 && leftOf != -1) {
                           this.posX -= this.scale >> 10;
                           this.posX = Math.max((minCol + 1) * map.tileWidth - this.hitbox[2] - 1, this.posX);
                        } else {
                           this.posX -= this.scale >> 10;
                        }

                        this.flipX = true;
                     }
                  }
               }
            }
         }

         // Per-frame countdowns: the global cast delay, each skill's own cooldown and the cast
         // bar.
         if (this.castDelay > 0) {
            this.castDelay--;
         }

         if (this.skillLists != null) {
            for (int group = 0; group < this.skillLists.length; group++) {
               if (this.skillLists[group] != null) {
                  for (int index = 0; index < this.skillLists[group].length; index++) {
                     Skill skill;
                     if (this.skillLists[group][index] != null && (skill = this.skillLists[group][index]).cooldownLeft > 0) {
                        skill.cooldownLeft--;
                     }
                  }
               }
            }
         }

         if (this.stunTicks > 0) {
            this.stunTicks--;
         }

         // Drops are picked up only on frames where skillCooldown has reached 0.
         if (this.skillCooldown > 0) {
            this.skillCooldown--;
         } else {
            // pick up nearby drops that belong to this player
            for (int index = 0; index < ((BattleScene)this.scene).unitList.size(); index++) {
               BattleUnit unit;
               // A drop is a solid unit of roleType 7 within 20 pixels (squared distance 400). It
               // is requested when its history2 id list is empty or holds this player's id and it
               // has not been requested before. The drop's lastTime is the id sent.
               if ((unit = (BattleUnit)((BattleScene)this.scene).unitList.elementAt(index)) != null
                  && unit.roleType == 7
                  && unit.solid
                  && GameUtils.squaredDistance(this.posX, this.posY, unit.posX, unit.posY) <= 400) {
                  ActorSprite drop = (ActorSprite)unit;
                  Long dropId = new Long(drop.lastTime);
                  synchronized (drop) {
                     if ((drop.history2 == null || drop.history2.length == 0 || GameUtils.containsLong(this.lastTime, drop.history2)) && !this.pickedKeys.contains(dropId)) {
                        this.pickedKeys.addElement(dropId);
                        PacketSender.sendCmd5215(drop.lastTime);
                        new StringBuffer().append("拾取道具：").append(drop.lastTime).toString();
                     }
                  }
               }
            }
         }

         try {
            // Each packed route point decodes as x = packed & 65535 and y = packed >> 16, so 200 *
            // 65536 + 100 gives x 100 and y 200. The tile path to a point is found once, while
            // routePath is null, and a null result ends the route.
            if (this.routing && !this.routeArrived) {
               if (this.routePoints != null && this.routeIndex < this.routePoints.size()) {
                  TileMap map = GameManager.getInstance().scene.tileMap;
                  int packed = (Integer)this.routePoints.get(this.routeIndex);
                  int targetX = packed & 65535;
                  int targetY = packed >> 16 & 65535;
                  if (this.routePath == null) {
                     int from = PathFinder.toTileIndex(
                        GameManager.getInstance().world.posX, GameManager.getInstance().world.posY, map.tileWidth, map.tileHeight, map.columns
                     );
                     int to = PathFinder.toTileIndex(targetX, targetY, map.tileWidth, map.tileHeight, map.columns);
                     this.routePath = PathFinder.findPath(map.getCollisionData(), map.columns, map.rows, from, to);
                     new StringBuffer().append("第").append(this.routeIndex).append("次寻路 : ").append(targetX).append(" : ").append(targetY).toString();
                     if (this.routePath == null) {
                        new StringBuffer().append("无法到达当前点!").append(map.key.name).toString();
                        this.clearRoute();
                     }
                  } else if (GameUtils.abs(GameManager.getInstance().world.posX - targetX) < map.tileWidth << 1
                     && GameUtils.abs(GameManager.getInstance().world.posY - targetY) < map.tileHeight << 1) {
                     // A point counts as reached within two tiles on both axes, under 32 pixels
                     // each with 16-pixel tiles. At the last point, the sprite found by
                     // routeTargetId is handled by roleType: 1 or 3 becomes the target and its NPC
                     // list is requested, 4 gets sendChangeId if the player overlaps it, and 2
                     // becomes the target. The route then ends.
                     if (this.routeIndex == this.routePoints.size() - 1) {
                        ActorSprite npc = ((BattleScene)this.scene).findNpc(this.routeTargetId);
                        new StringBuffer().append("任务寻路结束 搜索ID : ").append(this.routeTargetId).toString();
                        if (npc != null) {
                           if (npc.roleType != 1 && npc.roleType != 3) {
                              if (npc.roleType == 4) {
                                 Actor portal = npc;
                                 if (npc.collidesWith(((BattleScene)portal.scene).controlledActor, true)) {
                                    GameManager.getInstance().portalPending = true;
                                    GameManager.getInstance().connection.sendChangeId(portal.lastTime);
                                    ((BattleScene)portal.scene).controlledActor.resetMove(GameManager.getInstance().world.direction);
                                 }
                              } else if (npc.roleType == 2) {
                                 ((BattleScene)this.scene).setTarget(npc);
                              }
                           } else {
                              ((BattleScene)this.scene).setTarget(npc);
                              GameManager.getInstance().connection.sendNpcListRequest(npc.lastTime);
                           }
                        }

                        ((BattleScene)this.scene).controlledActor.resetMove(GameManager.getInstance().world.direction);
                        this.clearRoute();
                     } else {
                        // An intermediate point advances the index and sets routeArrived, which
                        // pauses route walking until it is cleared. checkPortals then handles any
                        // portal the player stands on.
                        this.routeIndex++;
                        this.routeStep = 0;
                        this.routePath = null;
                        this.routeArrived = true;
                        this.resetMove(this.direction);
                        this.checkPortals();
                     }
                  } else if (this.routeStep >= this.routePath.length) {
                     new StringBuffer().append("自动走路中越界 : ").append(this.routePath.length).append(" : ").append(this.routeStep).toString();
                     new StringBuffer()
                        .append("当前点 : ")
                        .append(GameManager.getInstance().world.posX)
                        .append(" : ")
                        .append(GameManager.getInstance().world.posY)
                        .toString();
                     new StringBuffer().append("目标点 : ").append(targetX).append(" : ").append(targetY).toString();
                     this.clearRoute();
                  } else {
                     // Steps toward the centre of the current path tile: index 45 with 20 columns
                     // and 16-pixel tiles is column 5, row 2, centre (88, 40). x is closed first,
                     // then y, each to within one step of scale >> 10. Direction 2 moves toward
                     // smaller x, 0 larger x, 3 smaller y and 1 larger y. Reaching the centre
                     // advances to the next tile.
                     int stepX = this.routePath[this.routeStep] % map.columns * map.tileWidth + (map.tileWidth >> 1);
                     int stepY = this.routePath[this.routeStep] / map.columns * map.tileHeight + (map.tileHeight >> 1);
                     int dx = GameManager.getInstance().world.posX - stepX;
                     int dy = GameManager.getInstance().world.posY - stepY;
                     int stepSize = GameManager.getInstance().world.scale >> 10;
                     if (GameUtils.abs(dx) > stepSize) {
                        if (dx > 0) {
                           GameManager.getInstance().world.moveByDirection(2);
                        } else {
                           GameManager.getInstance().world.moveByDirection(0);
                        }
                     } else if (GameUtils.abs(dy) > stepSize) {
                        if (dy > 0) {
                           GameManager.getInstance().world.moveByDirection(3);
                        } else {
                           GameManager.getInstance().world.moveByDirection(1);
                        }
                     } else {
                        this.routeStep++;
                     }
                  }
               } else {
                  this.clearRoute();
               }
            }
         } catch (Exception e) {
            // Any exception while walking the route ends the route, so it does not leave the frame
            // update.
            new StringBuffer().append("寻路异常").append(e.toString()).toString();
            this.clearRoute();
         }

         // Each sampled leader position is taken in order and replaces the current path with a
         // fresh one from the player's position. The path is walked like the route's, and
         // finishing it clears followActive until the next sample.
         if (this.followingTarget) {
            TileMap map = GameManager.getInstance().scene.tileMap;
            if (this.followRoute.size() != 0) {
               int packed = (Integer)this.followRoute.get(0);
               int targetX = packed & 65535;
               int targetY = packed >> 16 & 65535;
               int from = PathFinder.toTileIndex(
                  GameManager.getInstance().world.posX, GameManager.getInstance().world.posY, map.tileWidth, map.tileHeight, map.columns
               );
               int to = PathFinder.toTileIndex(targetX, targetY, map.tileWidth, map.tileHeight, map.columns);
               this.followPath = PathFinder.findPath(map.getCollisionData(), map.columns, map.rows, from, to);
               if (this.followPath == null) {
                  new StringBuffer().append("无法到达当前点!").append(map.key.name).toString();
               } else {
                  this.followStep = 0;
               }

               this.followRoute.removeAt(0);
               this.followActive = true;
            }

            if (this.followPath != null) {
               if (this.followStep >= this.followPath.length) {
                  this.followStep = 0;
                  this.followPath = null;
                  this.followActive = false;
               } else {
                  int stepX = this.followPath[this.followStep] % map.columns * map.tileWidth + (map.tileWidth >> 1);
                  int stepY = this.followPath[this.followStep] / map.columns * map.tileHeight + (map.tileHeight >> 1);
                  int dx = GameManager.getInstance().world.posX - stepX;
                  int dy = GameManager.getInstance().world.posY - stepY;
                  int stepSize = GameManager.getInstance().world.scale >> 10;
                  if (GameUtils.abs(dx) > stepSize) {
                     if (dx > 0) {
                        GameManager.getInstance().world.moveByDirection(2);
                     } else {
                        GameManager.getInstance().world.moveByDirection(0);
                     }
                  } else if (GameUtils.abs(dy) > stepSize) {
                     if (dy > 0) {
                        GameManager.getInstance().world.moveByDirection(3);
                     } else {
                        GameManager.getInstance().world.moveByDirection(1);
                     }
                  } else {
                     this.followStep++;
                  }
               }
            }
         }

         // Every 10th scene frame the leader's position is queued, cast to short before packing.
         // If the leader can no longer be found, a follow-lost dialog appears, following stops and
         // the player halts.
         if (this.followingTarget && GameManager.getInstance().scene.frameCount % 10 == 0) {
            if (this.followingTarget) {
               Actor leader;
               if ((leader = ((BattleScene)GameManager.getInstance().scene).findActor(this.followTargetId)) == null) {
                  GameManager.getInstance().showDialog(1, "跟随目标丢失");
                  GameManager.getInstance().world.clearRoute();
                  this.followingTarget = false;
                  GameManager.getInstance().world.resetMove(GameManager.getInstance().world.direction);
               } else if (leader != null) {
                  short leaderX = (short)leader.posX;
                  short leaderY = (short)leader.posY;
                  this.followRoute.add(new Integer(leaderX | leaderY << 16));
               }
            }
         }

         // A running macro takes priority. Otherwise, in combat (lifeState 16) with a queued skill
         // and a hostile target, the queued skill is tried when its timer runs out. If it fails
         // while another skill is active, basic attack 10000 is queued for 20 + max(castDelay,
         // cooldownLeft) frames: 32 with castDelay 5 and cooldownLeft 12.
         if (this.macroRunning && this.macros != null && this.macroIndex >= 0 && this.macroIndex < this.macros.length) {
            SlotBar bar;
            if ((bar = this.macros[this.macroIndex]) != null) {
               bar.run();
            }
         } else {
            PlayerRole player;
            if ((player = GameManager.getInstance().world).lifeState == 16
               && player.pendingSkill != null
               && this.target != null
               && !player.isFriendly(this.target)) {
               if (player.pendingSkillTimer <= 0) {
                  if (player.checkSkill(player.pendingSkill, this.target)) {
                     player.startSkill(player.pendingSkill);
                     player.resetPendingTimer();
                  } else if (player.activeSkill != null) {
                     int delay = player.castDelay;
                     int cooldownLeft = ((Skill)player.activeSkill).cooldownLeft;
                     this.pendingSkill = player.findSkill((short)10000);
                     this.pendingSkillTimer = 20 + (delay > cooldownLeft ? delay : cooldownLeft);
                  }
               } else {
                  player.pendingSkillTimer--;
               }
            }
         }

         // Auto-path ends when the player's target is no longer pathTarget, when the path has one
         // node or fewer, or when a re-path does not end on the target's tile. Moves use
         // superMoveByDirection, because this class's moveByDirection would cancel auto-pathing.
         if (this.autoPathing) {
            PlayerRole player = GameManager.getInstance().world;
            TileMap map = GameManager.getInstance().scene.tileMap;
            if (player.target != null && player.target.equals(this.pathTarget) && this.pathNodes != null) {
               if (this.pathNodes.length <= 1) {
                  this.clearAutoPath();
               } else if (this.pathStep >= this.pathNodes.length) {
                  // The path is used up, but the target may have moved. A new path to its current
                  // tile (16-pixel tiles via >> 4) is accepted only if its last node is that tile.
                  int goal = (this.pathTarget.posY >> 4) * map.columns + (this.pathTarget.posX >> 4);
                  this.pathNodes = PathFinder.findPath(map.getCollisionData(), map.columns, map.rows, (this.posY >> 4) * map.columns + (this.posX >> 4), goal);
                  if (this.pathNodes != null && this.pathNodes[this.pathNodes.length - 1] == goal) {
                     this.startAutoPath(this.pathNodes, this.pathTargetSkill, this.pathTarget);
                  } else {
                     new StringBuffer().append("目标与寻路结果不同,寻路失败!").append(this.pathNodes).toString();
                     this.clearAutoPath();
                  }
               } else if (this.pathTargetSkill == null) {
                  // Without a skill, the walk ends within about two tiles, compared squared: dx² +
                  // dy² < 32 * 32 = 1024 for 16-pixel tiles. A target of roleType 3 or 1 is then
                  // selected and its NPC list requested.
                  if ((this.posX - this.pathTarget.posX) * (this.posX - this.pathTarget.posX)
                        + (this.posY - this.pathTarget.posY) * (this.posY - this.pathTarget.posY)
                     < (map.tileWidth << 1) * (map.tileHeight << 1)) {
                     if (this.pathTarget.roleType == 3 || this.pathTarget.roleType == 1) {
                        ((BattleScene)this.scene).setTarget(this.pathTarget);
                        GameManager.getInstance().connection.sendNpcListRequest(this.pathTarget.lastTime);
                     }

                     this.clearAutoPath();
                  } else {
                     int stepX = this.pathNodes[this.pathStep] % map.columns * map.tileWidth + (map.tileWidth >> 1);
                     int stepY = this.pathNodes[this.pathStep] / map.columns * map.tileHeight + (map.tileHeight >> 1);
                     int dx = player.posX - stepX;
                     int dy = player.posY - stepY;
                     int stepSize = player.scale >> 10;
                     if (GameUtils.abs(dx) > stepSize) {
                        if (dx > 0) {
                           this.superMoveByDirection(2);
                        } else {
                           this.superMoveByDirection(0);
                        }
                     } else if (GameUtils.abs(dy) > stepSize) {
                        if (dy > 0) {
                           this.superMoveByDirection(3);
                        } else {
                           this.superMoveByDirection(1);
                        }
                     } else {
                        this.pathStep++;
                     }
                  }
               } else if (player.checkSkillRange(this.pathTargetSkill, this.pathTarget)) {
                  // Once in skill range, the skill is cast, or the queued skill is dropped if it
                  // cannot be cast; the walk ends either way.
                  if (player.checkSkill(this.pathTargetSkill, this.pathTarget)) {
                     player.startSkill(this.pathTargetSkill);
                     player.resetPendingTimer();
                  } else {
                     player.cancelPendingSkill();
                  }

                  this.clearAutoPath();
               } else {
                  int stepX = this.pathNodes[this.pathStep] % map.columns * map.tileWidth + (map.tileWidth >> 1);
                  int stepY = this.pathNodes[this.pathStep] / map.columns * map.tileHeight + (map.tileHeight >> 1);
                  int dx = player.posX - stepX;
                  int dy = player.posY - stepY;
                  int stepSize = player.scale >> 10;
                  if (GameUtils.abs(dx) > stepSize) {
                     if (dx > 0) {
                        this.superMoveByDirection(2);
                     } else {
                        this.superMoveByDirection(0);
                     }
                  } else if (GameUtils.abs(dy) > stepSize) {
                     if (dy > 0) {
                        this.superMoveByDirection(3);
                     } else {
                        this.superMoveByDirection(1);
                     }
                  } else {
                     this.pathStep++;
                  }
               }
            } else {
               this.clearAutoPath();
            }
         }
      }

      // Base movement and animation advance first, so the transitions below see this frame's
      // animationEnded.
      super.onUpdate();
      this.resolveEffects(true);
      // When a one-shot animation finishes, action 5 goes to action 2 (index 8 + direction), and
      // actions 6 and 16 to 21 go to idle action 0. Skill actions 13 and 26 to 39 end by cast
      // type: 0 when its cast animation ends, 1 when it ends (also stopping the channel, bar and
      // tip), 2 when stunTicks reaches 0.
      switch (this.animationIndex / 4) {
         case 5:
            if (this.animationEnded && !this.looping) {
               this.setAnimationWithVelocity(8 + this.direction, 0, 0, true, false);
            }
            break;
         case 6:
            if (this.animationEnded && !this.looping) {
               this.setAnimationWithVelocity(0 + this.direction, 0, 0, true, false);
            }
            break;
         case 13:
         case 26:
         case 27:
         case 28:
         case 29:
         case 30:
         case 31:
         case 32:
         case 33:
         case 34:
         case 35:
         case 36:
         case 37:
         case 38:
         case 39:
            if (this.activeSkill != null) {
               switch (this.activeSkill.castType) {
                  case 0:
                     if (this.animationIndex / 4 == this.activeSkill.castAction && this.animationEnded) {
                        this.setAnimationWithVelocity(0 + this.direction, 0, 0, true, true);
                     }
                     break;
                  case 1:
                     if (this.animationIndex / 4 == this.activeSkill.castAction && this.animationEnded) {
                        this.setAnimationWithVelocity(0 + this.direction, 0, 0, true, true);
                        this.channeling = false;
                        this.clearStun();
                        NoviceGuideScreen.setTipText(false, null);
                     }
                     break;
                  case 2:
                     if (this.animationIndex / 4 == this.activeSkill.castAction && this.stunTicks <= 0) {
                        this.setAnimationWithVelocity(0 + this.direction, 0, 0, true, true);
                        this.channeling = false;
                        this.clearStun();
                     }
                     break;
                  default:
                     break;
               }
            }
            break;
         case 16:
         case 17:
         case 18:
         case 19:
         case 20:
         case 21:
            if (this.animationEnded && !this.looping) {
               this.setAnimationWithVelocity(0 + this.direction, 0, 0, true, false);
            }
            break;
         default:
            break;
      }

      // With no channel running, the active skill is dropped once the action is neither its cast
      // nor its channel action, which lets canAct and checkSkill accept new actions.
      if (this.activeSkill != null
         && !this.channeling
         && this.animationIndex / 4 != this.activeSkill.castAction
         && this.animationIndex / 4 != this.activeSkill.channelAction) {
         this.activeSkill = null;
      }

      this.updateSlots();
   }

   /**
    * Reads keys for the focused actor: movement unless rooted, held or casting, then target
    * cycling and shortcut keys, then target upkeep.
    */
   public final void handleInput() {
      // While dead with death choices received, a held key removes the widgets above and rebuilds
      // the choice dialog ("choose", "you have died").
      if (this.lifeState == 32 && this.deadPopupPending && this.deadPopups != null && this.deadPopups.length > 0 && GameCanvas.isAnyKeyHeld()) {
         UiResources.getInstance().removeWidgetsAbove();
         this.dialogBox = null;
         this.dialogBox = (ScrollTextPanel)UiResources.getInstance().createWidget(103);
         this.dialogBox.setContent("请选择", "你已经死亡", this.deadPopups);
         this.dialogBox.addListener(new DiscardTask(this));
      }

      if (this == this.scene.focusActor) {
         boolean canMove;
         decide: {
            // Status bits 1, 2 or 4 forbid moving ("feet locked"). 0x16 is bits 2, 4 and 16; since
            // 2 and 4 are already handled, only bit 16 reaches the second message ("held in
            // place").
            if ((this.statusFlags & 1) == 0 && (this.statusFlags & 2) == 0 && (this.statusFlags & 4) == 0) {
               if ((this.statusFlags & 0x16) != 0) {
                  ((BattleScene)this.scene).showMessage("被定身，不能做动作", -65536, -16777216);
                  canMove = false;
               } else {
                  boolean allowed = true;
                  int action = this.animationIndex / 4;
                  // During skill actions 13 and 26 to 33, a cast type 0 or 1 skill on its cast
                  // action blocks movement. With no active skill, canMove is set at once.
                  // Otherwise being dead blocks movement.
                  switch (this.animationIndex / 4) {
                     case 13:
                     case 26:
                     case 27:
                     case 28:
                     case 29:
                     case 30:
                     case 31:
                     case 32:
                     case 33:
                        if (this.activeSkill == null) {
                           canMove = true;
                           break decide;
                        }

                        if (this.activeSkill.castAction == action && (this.activeSkill.castType == 0 || this.activeSkill.castType == 1)) {
                           allowed = false;
                        }
                        break;
                     default:
                        break;
                  }

                  if (this.lifeState == 32) {
                     allowed = false;
                  }

                  canMove = allowed;
               }
            } else {
               ((BattleScene)this.scene).showMessage("被锁足，不能移动", -65536, -16777216);
               canMove = false;
            }
         }

         if (canMove) {
            // Keys are tried in the order 1, 4, 8, 2, giving directions 3, 1, 2 and 0; the first
            // pressed or held key wins. A manual move calls stopMoving. With no direction key, or
            // when movement is blocked, autoWalk settles the animation.
            if (!GameCanvas.isKeyPressed(1) && !GameCanvas.isKeyHeld(1)) {
               if (!GameCanvas.isKeyPressed(4) && !GameCanvas.isKeyHeld(4)) {
                  if (!GameCanvas.isKeyPressed(8) && !GameCanvas.isKeyHeld(8)) {
                     if (!GameCanvas.isKeyPressed(2) && !GameCanvas.isKeyHeld(2)) {
                        this.autoWalk();
                     } else {
                        this.moveByDirection(0);
                        this.stopMoving();
                     }
                  } else {
                     this.moveByDirection(2);
                     this.stopMoving();
                  }
               } else {
                  this.moveByDirection(1);
                  this.stopMoving();
               }
            } else {
               this.moveByDirection(3);
               this.stopMoving();
            }
         } else {
            this.autoWalk();
         }
      }

      // Key bits 16384 and 65536 cycle the target forward and backward.
      if (GameCanvas.isKeyPressed(16384)) {
         ((BattleScene)this.scene).cycleTarget(true, false);
      } else if (GameCanvas.isKeyPressed(65536)) {
         ((BattleScene)this.scene).cycleTarget(false, false);
      }

      this.handleShortcutKeys();

      // Without a target, one is picked automatically, trying one direction and then the other. A
      // target that is off screen, not solid or disabled is dropped.
      if (this.target == null) {
         if (((BattleScene)this.scene).cycleTarget(false, true) == null) {
            ((BattleScene)this.scene).cycleTarget(true, true);
            return;
         }
      } else if (!this.target.onScreen || !this.target.solid || !this.target.enabled) {
         ((BattleScene)this.scene).setTarget((BattleUnit)null);
      }
   }

   /**
    * Cancels the automated actions that manual control overrides: queued skill, task route,
    * following and macro. Auto-pathing is cancelled separately by moveByDirection.
    */
   public final void stopMoving() {
      this.cancelPendingSkill();
      this.clearRoute();
      this.clearFollow();
      this.resetMacros();
   }

   /**
    * Settles the animation when no direction key acts. Walking (action 1) returns to standing, and
    * riding-move actions 43, 44 and 45 return to riding idle 40, 41 and 42 (indices 160, 164,
    * 168), unless auto-pathing, routing or following drives the walk. Actions 22 to 25 always
    * switch to action 22 with no velocity.
    */
   private void autoWalk() {
      switch (this.animationIndex / 4) {
         case 1:
            if (!this.autoPathing && !this.routing && !this.followActive) {
               this.resetMove(this.direction);
               return;
            }
            break;
         case 22:
         case 23:
         case 24:
         case 25:
            this.setAnimationWithVelocity(88 + this.direction, 0, 0, false, false);
            return;
         case 43:
            if (!this.autoPathing && !this.routing && !this.followActive) {
               this.setAnimationWithVelocity(160 + this.direction, 0, 0, true, false);
               return;
            }
            break;
         case 44:
            if (!this.autoPathing && !this.routing && !this.followActive) {
               this.setAnimationWithVelocity(164 + this.direction, 0, 0, true, false);
               return;
            }
            break;
         case 45:
            if (!this.autoPathing && !this.routing && !this.followActive) {
               this.setAnimationWithVelocity(168 + this.direction, 0, 0, true, false);
            }
            break;
         default:
            break;
      }
   }

   /**
    * While riding, uses ride-move action 43 + rideType - 1; rideType 2 moving in direction 1 gives
    * index (44 << 2) + 1 = 177. Directions 0 and 2 set flipX false and move on x. Directions 1 and
    * 3 move on y and flip only when the current direction is 2. Without a mount the base move is
    * used.
    */
   public final void moveWithDelta(int dir, int delta) {
      if (this.riding) {
         switch (dir) {
            case 0:
               this.flipX = false;
               this.setAnimationWithVelocity((43 + this.mount.rideType - 1 << 2) + dir, delta, 0, true, false);
               break;
            case 1:
               if (this.direction == 2) {
                  this.flipX = true;
               }

               this.setAnimationWithVelocity((43 + this.mount.rideType - 1 << 2) + dir, 0, delta, true, false);
               break;
            case 2:
               this.flipX = false;
               this.setAnimationWithVelocity((43 + this.mount.rideType - 1 << 2) + dir, delta, 0, true, false);
               break;
            case 3:
               if (this.direction == 2) {
                  this.flipX = true;
               }

               this.setAnimationWithVelocity((43 + this.mount.rideType - 1 << 2) + dir, 0, delta, true, false);
               break;
            default:
               break;
         }
      } else {
         super.moveWithDelta(dir, delta);
      }

      // For the local player, any move stops a channel (sending 5207), automatic battle and
      // auto-pathing. Pathing steps avoid this by calling superMoveByDirection.
      if (this.lastTime == GameManager.getInstance().world.lastTime) {
         if (this.channeling) {
            this.channeling = false;
            PacketSender.sendCmd5207();
            this.clearStun();
            NoviceGuideScreen.setTipText(false, null);
         }

         if (((BattleScene)this.scene).autoBattle) {
            ((BattleScene)this.scene).stopAutoBattle();
            this.clearStun();
            NoviceGuideScreen.setTipText(false, null);
         }

         if (this.autoPathing) {
            this.resetMove(this.direction);
            this.clearAutoPath();
         }
      }
   }

   /**
    * Like moveWithDelta but with speed scale: while riding, direction 0 moves +x, 1 +y, 2 -x and 3
    * -y.
    */
   public final void moveByDirection(int dir) {
      if (this.riding) {
         switch (dir) {
            case 0:
               this.flipX = false;
               this.setAnimationWithVelocity((43 + this.mount.rideType - 1 << 2) + dir, this.scale, 0, true, false);
               break;
            case 1:
               if (this.direction == 2) {
                  this.flipX = true;
               }

               this.setAnimationWithVelocity((43 + this.mount.rideType - 1 << 2) + dir, 0, this.scale, true, false);
               break;
            case 2:
               this.flipX = false;
               this.setAnimationWithVelocity((43 + this.mount.rideType - 1 << 2) + dir, -this.scale, 0, true, false);
               break;
            case 3:
               if (this.direction == 2) {
                  this.flipX = true;
               }

               this.setAnimationWithVelocity((43 + this.mount.rideType - 1 << 2) + dir, 0, -this.scale, true, false);
               break;
            default:
               break;
         }
      } else {
         super.moveByDirection(dir);
      }

      if (this.lastTime == GameManager.getInstance().world.lastTime) {
         if (this.channeling) {
            this.channeling = false;
            PacketSender.sendCmd5207();
            this.clearStun();
            NoviceGuideScreen.setTipText(false, null);
         }

         if (((BattleScene)this.scene).autoBattle) {
            ((BattleScene)this.scene).stopAutoBattle();
            this.clearStun();
            NoviceGuideScreen.setTipText(false, null);
         }

         if (this.autoPathing) {
            this.resetMove(this.direction);
            this.clearAutoPath();
         }
      }
   }

   /**
    * Standing pose: riding idle action 40 + rideType - 1 while mounted, so rideType 1 gives index
    * 160 + dir; otherwise action 0.
    */
   public final void resetMove(int dir) {
      if (this.riding) {
         this.setAnimationWithVelocity((40 + this.mount.rideType - 1 << 2) + dir, 0, 0, true, false);
         return;
      }

      this.setAnimationWithVelocity(dir + 0, 0, 0, true, false);
   }

   /**
    * Starts the cast bar: stunMax keeps the full length for display and stunTicks counts down.
    */
   public final void setStun(int ticks) {
      this.stunTicks = ticks;
      this.stunMax = ticks;
   }

   public final void clearStun() {
      this.stunMax = 0;
      this.stunTicks = 0;
   }

   public static void showMessage(String text) {
      NoviceGuideScreen.setTipText(true, text);
   }

   public static void hideMessage() {
      NoviceGuideScreen.setTipText(false, null);
   }

   /**
    * Idle and walking allow any action. During skill actions, a cast type 0 or 1 skill on its cast
    * action always blocks. A type 2 cast action or a type 1 channel action blocks unless
    * ignoreCast is set. Any other action blocks.
    */
   public final boolean canAct(boolean ignoreCast) {
      int action;
      switch (action = this.animationIndex / 4) {
         case 0:
         case 1:
            return true;
         case 13:
         case 26:
         case 27:
         case 28:
         case 29:
         case 30:
         case 31:
         case 32:
         case 33:
         case 34:
         case 35:
         case 36:
         case 37:
         case 38:
         case 39:
            if (this.activeSkill == null) {
               return true;
            }

            if (this.activeSkill.castAction == action && (this.activeSkill.castType == 0 || this.activeSkill.castType == 1)) {
               return false;
            }

            if (this.activeSkill.castAction == action && this.activeSkill.castType == 2 && !ignoreCast) {
               return false;
            }

            if (this.activeSkill.channelAction == action && this.activeSkill.castType == 1 && !ignoreCast) {
               return false;
            }

            return true;
         default:
            return false;
      }
   }

   /**
    * The channel effect stays while only the direction changes, since indices 109 and 110 are both
    * action 27. A change of action removes it from the scene.
    */
   public final void setAnimation(int action, boolean force) {
      if (this.skillEffect != null && this.animationIndex / 4 != action / 4) {
         ((BattleScene)this.scene).removeEffect(this.skillEffect);
         this.skillEffect = null;
      }

      super.setAnimation(action, force);
   }

   /**
    * Waypoint following runs only in idle, walking and ride actions, and never for the local
    * player, whose moves come from input and pathing.
    */
   public final void followWaypoint() {
      switch (this.animationIndex / 4) {
         case 0:
         case 1:
         case 40:
         case 41:
         case 42:
         case 43:
         case 44:
         case 45:
            if (this != GameManager.getInstance().world) {
               super.followWaypoint();
            }
            return;
         default:
            return;
      }
   }

   /**
    * Keeps the controlled actor's hitbox inside the map: with hitbox -7..8, posX stays between 7
    * and mapWidth - 8.
    */
   public final void move() {
      super.move();
      if (this.scene != null && this.hitbox != null) {
         if (this == ((BattleScene)this.scene).controlledActor) {
            this.posX = GameUtils.clamp(this.posX, 0 - this.hitbox[0], this.scene.mapWidth - this.hitbox[2]);
            this.posY = GameUtils.clamp(this.posY, 0 - this.hitbox[1], this.scene.mapHeight - this.hitbox[3]);
         }
      }
   }

   /**
    * Draws layers in order 0 mount, 1 body, 2 weapon, so the body covers the mount and the weapon
    * covers the body. The weapon is skipped while the body shows the shared default. An exception
    * stops the remaining layers for this frame and is logged.
    */
   public final void paintFrame(Graphics graphics, int offsetX, int offsetY) {
      if (this.animations != null && this.animations.length != 0) {
         int drawX = this.posX - offsetX;
         int drawY = this.posY - offsetY;

         try {
            for (int index = 0; index < this.animations.length; index++) {
               if (this.animations[index] != null && (index != 2 || this.animations[1] != GameManager.getInstance().battleManager)) {
                  this.animations[index].draw(graphics, drawX, drawY, this.flipX, this.flipY, this.frameImage);
               }
            }
         } catch (Exception e) {
            GameUtils.logException(e);
         }
      }
   }

   /**
    * Draws, according to moveMode, a shadow ellipse, the body, and labels anchored above the head
    * at posY + clipBox[1] - lift. Anchor 33 is HCENTER | BOTTOM and 10 is VCENTER | RIGHT in MIDP
    * Graphics.
    */
   public final synchronized void paint(Graphics graphics, int offsetX, int offsetY) {
      if (this.moveMode != 0) {
         switch (this.animationIndex / 4) {
            case 22:
            case 23:
            case 24:
            case 25:
               break;
            default:
               // The ellipse is twice the hitbox width: hitbox -7..8 gives a 30 by 15 ellipse
               // starting 14 pixels left of posX. It is not drawn during actions 22 to 25.
               if (this.hitbox != null) {
                  graphics.setClip(0, 0, 240, 320);
                  GameUtils.fillArc(
                     graphics,
                     -1438172364,
                     this.posX - offsetX + (this.hitbox[0] << 1),
                     this.posY - offsetY + this.hitbox[1],
                     this.hitbox[2] - this.hitbox[0] << 1,
                     this.hitbox[3] - this.hitbox[1],
                     0,
                     360
                  );
               }
               break;
         }
      }

      if (this.moveMode == 2) {
         super.paint(graphics, offsetX, offsetY);
      }

      if (this.moveMode != 0 && this.roleName != null && this.clipBox != null) {
         graphics.setClip(0, 0, 240, 320);
         // lift raises the labels over a mount: 18 for rideType 1 and 36 for rideType 2. When dead
         // it becomes clipBox[1], -60 by default, so the name sits at posY instead of 60 above it.
         short lift = 0;
         if (this.riding && this.mount != null) {
            switch (this.mount.rideType) {
               case 1:
                  lift = 18;
                  break;
               case 2:
                  lift = 36;
                  break;
               default:
                  break;
            }
         }

         if (this.lifeState == 32) {
            lift = this.clipBox[1];
         }

         // Players friendly to the local player get a white name; others get red (-65536). Above
         // the name goes the bonus icon while bonusTimer runs; otherwise nameText in its colour
         // with titleText one line higher, or titleText alone.
         if (this.isFriendly(GameManager.getInstance().world)) {
            if (this.bonusTimer > 0) {
               GameCanvas.drawClippedRegion(
                  graphics,
                  BattleScene.iconSheet,
                  this.iconIndex % BattleScene.iconSize[2] * BattleScene.iconSize[0],
                  this.iconIndex / BattleScene.iconSize[2] * BattleScene.iconSize[1],
                  BattleScene.iconSize[0],
                  BattleScene.iconSize[1],
                  0,
                  this.posX - offsetX,
                  this.posY - offsetY + this.clipBox[1] - lift - GameCanvas.fontHeight,
                  33
               );
            } else if (this.nameText != null && !this.nameText.equals("")) {
               GameUtils.drawStrokedText(
                  graphics,
                  this.nameColors[this.nameColorIndex],
                  -16777216,
                  this.nameText,
                  this.posX - offsetX,
                  this.posY - offsetY + this.clipBox[1] - lift - GameCanvas.fontHeight,
                  33
               );
               if (this.titleText != null) {
                  GameUtils.drawStrokedText(
                     graphics,
                     7829503,
                     -16777216,
                     this.titleText,
                     this.posX - offsetX,
                     this.posY - offsetY + this.clipBox[1] - lift - (GameCanvas.fontHeight << 1),
                     33
                  );
               }
            } else if (this.titleText != null) {
               GameUtils.drawStrokedText(
                  graphics, 7829503, -16777216, this.titleText, this.posX - offsetX, this.posY - offsetY + this.clipBox[1] - lift - GameCanvas.fontHeight, 33
               );
            }

            GameUtils.drawStrokedText(graphics, -1, -16777216, this.roleName, this.posX - offsetX, this.posY - offsetY + this.clipBox[1] - lift, 33);
         } else {
            if (this.bonusTimer > 0) {
               GameCanvas.drawClippedRegion(
                  graphics,
                  BattleScene.iconSheet,
                  this.iconIndex % BattleScene.iconSize[2] * BattleScene.iconSize[0],
                  this.iconIndex / BattleScene.iconSize[2] * BattleScene.iconSize[1],
                  BattleScene.iconSize[0],
                  BattleScene.iconSize[1],
                  0,
                  this.posX - offsetX,
                  this.posY - offsetY + this.clipBox[1] - lift - GameCanvas.fontHeight,
                  33
               );
            } else if (this.nameText != null && !this.nameText.equals("")) {
               GameUtils.drawStrokedText(
                  graphics,
                  this.nameColors[this.nameColorIndex],
                  -16777216,
                  this.nameText,
                  this.posX - offsetX,
                  this.posY - offsetY + this.clipBox[1] - lift - GameCanvas.fontHeight,
                  33
               );
               if (this.titleText != null) {
                  GameUtils.drawStrokedText(
                     graphics,
                     7829503,
                     -16777216,
                     this.titleText,
                     this.posX - offsetX,
                     this.posY - offsetY + this.clipBox[1] - lift - (GameCanvas.fontHeight << 1),
                     33
                  );
               }
            } else if (this.titleText != null) {
               GameUtils.drawStrokedText(
                  graphics, 7829503, -16777216, this.titleText, this.posX - offsetX, this.posY - offsetY + this.clipBox[1] - lift - GameCanvas.fontHeight, 33
               );
            }

            GameUtils.drawStrokedText(graphics, -65536, -16777216, this.roleName, this.posX - offsetX, this.posY - offsetY + this.clipBox[1] - lift, 33);
         }

         // Camp 1, 2 and 5 icons sit left of the centred name, half its string width plus 3 pixels
         // from posX.
         if (this.campId == 1) {
            graphics.drawImage(
               BattleScene.campIcons[1],
               this.posX - offsetX - (GameCanvas.font.stringWidth(this.roleName) >> 1) - 3,
               this.posY - offsetY + this.clipBox[1] - lift - (GameCanvas.fontHeight >> 1),
               10
            );
         } else if (this.campId == 2) {
            graphics.drawImage(
               BattleScene.campIcons[2],
               this.posX - offsetX - (GameCanvas.font.stringWidth(this.roleName) >> 1) - 3,
               this.posY - offsetY + this.clipBox[1] - lift - (GameCanvas.fontHeight >> 1),
               10
            );
         } else if (this.campId == 5) {
            graphics.drawImage(
               BattleScene.campIcons[0],
               this.posX - offsetX - (GameCanvas.font.stringWidth(this.roleName) >> 1) - 3,
               this.posY - offsetY + this.clipBox[1] - lift - (GameCanvas.fontHeight >> 1),
               10
            );
         }

         // A title icon takes the same place when no camp icon is drawn; otherwise it moves a
         // further iconSize[0] + 1 pixels left.
         if (this.titleIcon > 0 && BattleScene.titleIcons != null && this.titleIcon - 1 < BattleScene.titleIcons.length) {
            if (this.campId != 1 && this.campId != 2 && this.campId != 5) {
               graphics.drawImage(
                  BattleScene.titleIcons[this.titleIcon - 1],
                  this.posX - offsetX - (GameCanvas.font.stringWidth(this.roleName) >> 1) - 3,
                  this.posY - offsetY + this.clipBox[1] - lift - (GameCanvas.fontHeight >> 1),
                  10
               );
               return;
            }

            graphics.drawImage(
               BattleScene.titleIcons[this.titleIcon - 1],
               this.posX - offsetX - (GameCanvas.font.stringWidth(this.roleName) >> 1) - 4 - BattleScene.iconSize[0],
               this.posY - offsetY + this.clipBox[1] - lift - (GameCanvas.fontHeight >> 1),
               10
            );
         }
      }
   }

   /**
    * Returns a new PlayerRole with the source's animation state, flags, position and velocity.
    * hitbox, clipBox, attachPoints and the layer array become new arrays, but the LoadedResource
    * objects inside are shared. Player fields such as items and skills are not carried over.
    */
   public final Actor copy(Actor source) {
      Actor copy;
      (copy = new PlayerRole()).scene = source.scene;
      copy.animations = new LoadedResource[source.animations.length];
      System.arraycopy(source.animations, 0, copy.animations, 0, source.animations.length);
      copy.animation = source.animation;
      copy.animationIndex = source.animationIndex;
      copy.frameIndex = source.frameIndex;
      copy.prevAnimationIndex = source.prevAnimationIndex;
      copy.frameImage = source.frameImage;
      copy.frameTicks = source.frameTicks;
      copy.looping = source.looping;
      copy.animationEnded = source.animationEnded;
      copy.priority = source.priority;
      copy.group = source.group;
      copy.flipY = source.flipY;
      copy.flipX = source.flipX;
      copy.flags = source.flags;
      copy.enabled = source.enabled;
      copy.solid = source.solid;
      copy.onScreen = source.onScreen;
      copy.posX = source.posX;
      copy.posY = source.posY;
      copy.velX = source.velX;
      copy.velY = source.velY;
      copy.hitbox = new short[source.hitbox.length];
      System.arraycopy(source.hitbox, 0, copy.hitbox, 0, source.hitbox.length);
      copy.clipBox = new short[source.clipBox.length];
      System.arraycopy(source.clipBox, 0, copy.clipBox, 0, source.clipBox.length);
      copy.attachPoints = new short[source.attachPoints.length];
      System.arraycopy(source.attachPoints, 0, copy.attachPoints, 0, source.attachPoints.length);
      return copy;
   }

   public final void releaseRefs() {
      this.scene = null;
      this.target = null;
   }

   /**
    * Clears team, equipment, bag and task lists after the base unload. reset does the same but
    * clears buff lists instead of unloading.
    */
   public final void unload() {
      super.unload();
      if (this.teamMembers != null) {
         this.teamMembers.removeAllElements();
      }

      if (this.equipItems != null) {
         for (int index = 0; index < this.equipItems.length; index++) {
            this.equipItems[index] = null;
         }
      }

      if (this.bagItems != null) {
         for (int index = 0; index < this.bagItems.length; index++) {
            this.bagItems[index] = null;
         }
      }

      this.storyTasks.clear();
      this.activityTasks.clear();
   }

   public final void reset() {
      super.clearBuffLists();
      if (this.teamMembers != null) {
         this.teamMembers.removeAllElements();
      }

      if (this.equipItems != null) {
         for (int index = 0; index < this.equipItems.length; index++) {
            this.equipItems[index] = null;
         }
      }

      if (this.bagItems != null) {
         for (int index = 0; index < this.bagItems.length; index++) {
            this.bagItems[index] = null;
         }
      }

      this.storyTasks.clear();
      this.activityTasks.clear();
   }

   /**
    * Applies a team change to the local player by byte type. Types 1, 3 and 5 rebuild the roster:
    * long score, long leader id, int count, then per member a long id, an online byte (0 means
    * online) and, when online, name, gender byte, int level and a short-counted profession list. 2
    * disbands, 4 marks a member offline, 6 removes one, 7 sets a new leader.
    */
   public static void readTeamPacket(DataInputStream stream) throws IOException {
      byte changeType = stream.readByte();
      new StringBuffer().append("队伍变更类型： ").append(changeType).toString();
      Vector members = GameManager.getInstance().world.teamMembers;
      switch (changeType) {
         case 1: {
            members.removeAllElements();
            GameManager.getInstance().world.teamScore = stream.readLong();
            GameManager.getInstance().world.teamLeaderId = stream.readLong();
            int count = stream.readInt();
            new StringBuffer().append("队员数量").append(count).toString();

            for (int index = 0; index < count; index++) {
               PlayerRole member;
               (member = new PlayerRole()).lastTime = stream.readLong();
               new StringBuffer().append("队员id").append(member.lastTime).toString();
               member.online = stream.readByte() == 0;
               new StringBuffer().append("是否在线").append(member.online).toString();
               if (member.online) {
                  member.roleName = stream.readUTF();
                  member.gender = stream.readByte();
                  member.rankLevel = stream.readInt();
                  new StringBuffer().append("队员名字：").append(member.roleName).toString();
                  new StringBuffer().append("等级：").append(member.rankLevel).toString();
                  new StringBuffer().append("性别：").append(member.gender).toString();
                  short professionCount = stream.readShort();
                  member.professions = new byte[professionCount];

                  for (short professionIndex = 0; professionIndex < professionCount; professionIndex++) {
                     member.professions[professionIndex] = stream.readByte();
                  }
               }

               members.addElement(member);
            }
            return;
         }
         case 2:
            // Disbanding sets score and leader id to 0, not back to the initial -1.
            GameManager.getInstance().world.teamScore = 0L;
            GameManager.getInstance().world.teamLeaderId = 0L;
            members.removeAllElements();
            return;
         case 3: {
            members.removeAllElements();
            GameManager.getInstance().world.teamScore = stream.readLong();
            GameManager.getInstance().world.teamLeaderId = stream.readLong();
            int count = stream.readInt();
            new StringBuffer().append("队员数量").append(count).toString();

            for (int index = 0; index < count; index++) {
               PlayerRole member;
               (member = new PlayerRole()).lastTime = stream.readLong();
               new StringBuffer().append("队员id").append(member.lastTime).toString();
               member.online = stream.readByte() == 0;
               new StringBuffer().append("是否在线").append(member.online).toString();
               if (member.online) {
                  member.roleName = stream.readUTF();
                  member.gender = stream.readByte();
                  member.rankLevel = stream.readInt();
                  new StringBuffer().append("队员名字：").append(member.roleName).toString();
                  new StringBuffer().append("等级：").append(member.rankLevel).toString();
                  new StringBuffer().append("性别：").append(member.gender).toString();
                  short professionCount = stream.readShort();
                  member.professions = new byte[professionCount];

                  for (short professionIndex = 0; professionIndex < professionCount; professionIndex++) {
                     member.professions[professionIndex] = stream.readByte();
                  }
               }

               members.addElement(member);
            }
            return;
         }
         case 4: {
            long memberId = stream.readLong();
            if (members != null) {
               int size = members.size();

               for (int index = 0; index < size; index++) {
                  PlayerRole member;
                  if ((member = (PlayerRole)members.elementAt(index)).lastTime == memberId) {
                     member.online = false;
                  }
               }
               return;
            }
            break;
         }
         case 5: {
            members.removeAllElements();
            GameManager.getInstance().world.teamScore = stream.readLong();
            GameManager.getInstance().world.teamLeaderId = stream.readLong();
            int count = stream.readInt();
            new StringBuffer().append("队员数量").append(count).toString();

            for (int index = 0; index < count; index++) {
               PlayerRole member;
               (member = new PlayerRole()).lastTime = stream.readLong();
               new StringBuffer().append("队员id").append(member.lastTime).toString();
               member.online = stream.readByte() == 0;
               new StringBuffer().append("是否在线").append(member.online).toString();
               if (member.online) {
                  member.roleName = stream.readUTF();
                  member.gender = stream.readByte();
                  member.rankLevel = stream.readInt();
                  new StringBuffer().append("队员名字：").append(member.roleName).toString();
                  new StringBuffer().append("等级：").append(member.rankLevel).toString();
                  new StringBuffer().append("性别：").append(member.gender).toString();
                  short professionCount = stream.readShort();
                  member.professions = new byte[professionCount];

                  for (short professionIndex = 0; professionIndex < professionCount; professionIndex++) {
                     member.professions[professionIndex] = stream.readByte();
                  }
               }

               members.addElement(member);
            }
            return;
         }
         case 6: {
            long memberId;
            // The local player's own id empties the whole roster.
            if ((memberId = stream.readLong()) == GameManager.getInstance().world.lastTime) {
               members.removeAllElements();
               return;
            }

            for (int index = 0; index < members.size(); index++) {
               if (memberId == ((PlayerRole)members.elementAt(index)).lastTime) {
                  members.removeElementAt(index);
               }
            }
            return;
         }
         case 7:
            GameManager.getInstance().world.teamLeaderId = stream.readLong();
            break;
         default:
            break;
      }
   }

   /**
    * Replaces all skills. Old entries are released first, then two shorts go to sceneY and sceneX,
    * and a byte count of skill records follows.
    */
   public final void readSkillListPacket(DataInputStream stream) throws IOException {
      if (this.skillLists != null) {
         for (int group = 0; group < this.skillLists.length; group++) {
            if (this.skillLists[group] != null) {
               for (int index = 0; index < this.skillLists[group].length; index++) {
                  if (this.skillLists[group][index] != null) {
                     this.skillLists[group][index].release();
                     this.skillLists[group][index] = null;
                  }
               }

               this.skillLists[group] = null;
            }
         }

         this.skillLists = null;
      }

      this.sceneY = stream.readShort();
      this.sceneX = stream.readShort();
      byte count = stream.readByte();
      int activeCount = 0;
      int passiveCount = 0;
      Skill[] read = new Skill[count];

      // Records with skillId -1 are dropped. A first pass counts group 4 (passive) and other
      // (active) records so both rows can be sized exactly: 5 records with one -1 and one group 4
      // give rows of 3 and 1.
      for (int index = 0; index < count; index++) {
         read[index] = new Skill();
         read[index].readFrom(stream);
         if (read[index].skillId == -1) {
            read[index] = null;
         } else {
            switch (read[index].group) {
               case 4:
                  passiveCount++;
                  break;
               default:
                  activeCount++;
                  break;
            }
         }
      }

      this.skillLists = null;
      this.skillLists = new Skill[2][];
      this.skillLists[0] = new Skill[activeCount];
      this.skillLists[1] = new Skill[passiveCount];
      int activeIndex = 0;
      int passiveIndex = 0;

      for (int index = 0; index < read.length; index++) {
         if (read[index] != null) {
            switch (read[index].group) {
               case 4:
                  this.skillLists[1][passiveIndex++] = read[index];
                  break;
               default:
                  this.skillLists[0][activeIndex++] = read[index];
                  break;
            }
         }
      }
   }

   /**
    * Reads sceneY, sceneX and the old skill id, then replaces the matching skill with the record
    * that follows. Level 0 or below clears kind 1 shortcuts with the old id; otherwise they point
    * at the new record's id, which can differ. Nothing after the id is read when no skill matches.
    */
   public static void readSkillUpdate(DataInputStream stream) throws IOException {
      PlayerRole player;
      (player = GameManager.getInstance().world).sceneY = stream.readShort();
      player.sceneX = stream.readShort();
      short skillId = stream.readShort();

      for (int group = 0; group < player.skillLists.length; group++) {
         for (int index = 0; index < player.skillLists[group].length; index++) {
            if (player.skillLists[group][index].skillId == skillId) {
               player.skillLists[group][index] = null;
               player.skillLists[group][index] = new Skill();
               player.skillLists[group][index].readFrom(stream);
               if (player.skillLists[group][index].level <= 0) {
                  GameManager.getInstance().world.clearSkillSlot(1, (long)skillId);
               } else {
                  GameManager.getInstance().world.replaceSkillSlot(1, (long)skillId, (long)player.skillLists[group][index].skillId);
               }

               NoviceGuideScreen.updateSkillTarget((long)skillId, (long)player.skillLists[group][index].skillId, group, index);
               return;
            }
         }
      }
   }

   /**
    * Linear search of both rows; skillLists must not be null.
    */
   public final Skill findSkill(short skillId) {
      for (int group = 0; group < this.skillLists.length; group++) {
         if (this.skillLists[group] != null) {
            for (int index = 0; index < this.skillLists[group].length; index++) {
               if (this.skillLists[group][index] != null && this.skillLists[group][index].skillId == skillId) {
                  return this.skillLists[group][index];
               }
            }
         }
      }

      return null;
   }

   /**
    * Reports the position as a packed pair (x | y << 16), then plays the skill by cast type. Type
    * 0 plays its cast action and effect. Type 1 starts a channel with a channelTime bar, a tip and
    * a scene effect kept until the action changes. Type 2 plays the cast action with a bar that
    * ends it. Each sends 5204 with the target's kind and id, or the player's own.
    */
   public final void startSkill(Skill skill) {
      if (skill == null) {
         return;
      }

      this.activeSkill = skill;
      int packed = this.posX | this.posY << 16;
      this.history.add(new Integer(packed));
      PacketSender.sendPairList(this.roleType, this.history);
      this.history.clear();
      switch (skill.castType) {
         case 0:
            if (skill.castAction >= 0) {
               if (this.target != null) {
                  this.faceTarget(this.target);
               }

               this.setAnimationWithVelocity((skill.castAction << 2) + this.direction, 0, 0, false, true);
               ((BattleScene)this.scene).playEffect(skill.castEffect, this.posX, this.posY);
               if (this.target != null) {
                  PacketSender.sendCmd5204(skill.skillId, this.target.roleType, this.target.lastTime);
                  break;
               }

               PacketSender.sendCmd5204(skill.skillId, this.roleType, this.lastTime);
            }
            break;
         case 1:
            if (skill.channelAction >= 0) {
               this.channeling = true;
               this.setStun(((Skill)this.activeSkill).channelTime);
               NoviceGuideScreen.setTipText(true, ((Skill)this.activeSkill).name);
               this.stunTicks = ((Skill)this.activeSkill).channelTime;
               this.stunMax = ((Skill)this.activeSkill).channelTime;
               if (this.target != null) {
                  this.faceTarget(this.target);
               }

               this.setAnimationWithVelocity((skill.channelAction << 2) + this.direction, 0, 0, true, true);
               this.skillEffect = ((BattleScene)this.scene).addEffect(skill.channelEffect, this.posX, this.posY, Integer.MAX_VALUE, true);
               if (this.target != null) {
                  PacketSender.sendCmd5204(skill.skillId, this.target.roleType, this.target.lastTime);
                  break;
               }

               PacketSender.sendCmd5204(skill.skillId, this.roleType, this.lastTime);
            }
            break;
         case 2:
            if (skill.castAction >= 0) {
               this.channeling = true;
               this.setStun(((Skill)this.activeSkill).channelTime);
               NoviceGuideScreen.setTipText(true, ((Skill)this.activeSkill).name);
               if (this.target != null) {
                  this.faceTarget(this.target);
               }

               this.setAnimationWithVelocity((skill.castAction << 2) + this.direction, 0, 0, false, true);
               ((BattleScene)this.scene).playEffect(skill.castEffect, this.posX, this.posY);
               if (this.target != null) {
                  PacketSender.sendCmd5204(skill.skillId, this.target.roleType, this.target.lastTime);
                  break;
               }

               PacketSender.sendCmd5204(skill.skillId, this.roleType, this.lastTime);
            }
            break;
         default:
            break;
      }

      // castDelay blocks every skill for globalCooldown frames, and cooldownLeft blocks this skill
      // for cooldown frames; onUpdate lowers both by one per frame. Following and an unfinished
      // route stop after a cast.
      this.moveX = skill.globalCooldown;
      this.castDelay = skill.globalCooldown;
      skill.cooldownLeft = skill.cooldown;
      if (this.followingTarget) {
         this.clearFollow();
      }

      if (this.routing && !this.routeArrived) {
         this.clearRoute();
      }
   }

   /**
    * Checks in this order and shows a message for the first failure: busy (active skill or
    * channel, no message), dead, sealed, target validity, range and states, faction requirement,
    * cast delay, cooldown and mana. A true result means startSkill may be called.
    */
   public final boolean checkSkill(Skill skill, BattleUnit unit) {
      if (skill == null) {
         return false;
      }

      if (this.activeSkill == null && !this.channeling) {
         if (this.lifeState == 32) {
            return false;
         }

         // Status bit 8, or any bit of 0x16, seals casting for every skill except basic attack
         // 10000. Effect 1004 stays usable only if a learned skill (level above 0) with effect
         // 1032 exists. Effects 1045 and 1080 always stay usable.
         if (skill.skillId != 10000 && ((this.statusFlags & 8) != 0 || (this.statusFlags & 0x16) != 0)) {
            // sealed: only a few skill kinds may still be cast
            boolean usable;
            if (skill.effectType == 1004) {
               boolean hasUnseal;
               search: {
                  if (this.skillLists != null) {
                     for (int group = 0; group < this.skillLists.length; group++) {
                        if (this.skillLists[group] != null) {
                           for (int index = 0; index < this.skillLists[group].length; index++) {
                              if (this.skillLists[group][index] != null
                                 && this.skillLists[group][index].effectType == 1032
                                 && this.skillLists[group][index].level > 0) {
                                 hasUnseal = true;
                                 break search;
                              }
                           }
                        }
                     }
                  }

                  hasUnseal = false;
               }

               usable = hasUnseal;
            } else if (skill.effectType == 1045) {
               usable = true;
            } else if (skill.effectType == 1080) {
               usable = true;
            } else {
               usable = false;
            }

            if (!usable) {
               ((BattleScene)this.scene).showMessage("被封印，不能施法", -65536, -16777216);
               return false;
            }
         }

         boolean valid;
         validate: {
            // Only units of roleType 0 or 2, or no unit, pass this first check.
            if (unit != null && unit.roleType != 2 && unit.roleType != 0) {
               GameManager.getInstance().showDialog(0, "无效的当前目标!");
               valid = false;
            } else {
               // targetType groups: 0 and 7 need a living friendly unit; 1, 8 and 12 a living
               // hostile one; 2 to 6 and 9 to 11 check only the caster's states and skip range; 13
               // and 14 need any unit; 15 needs a dead friendly one.
               switch (skill.targetType) {
                  case 0:
                  case 7:
                     if (unit == null) {
                        ((BattleScene)this.scene).showMessage("当前无目标", -65536, -16777216);
                        valid = false;
                        break validate;
                     }

                     if (!this.isFriendly(unit)) {
                        ((BattleScene)this.scene).showMessage("无效的当前目标", -65536, -16777216);
                        valid = false;
                        break validate;
                     }

                     if (unit.lifeState == 32) {
                        ((BattleScene)this.scene).showMessage("目标已死亡", -65536, -16777216);
                        valid = false;
                        break validate;
                     }
                     break;
                  case 1:
                  case 8:
                  case 12:
                     if (unit == null) {
                        ((BattleScene)this.scene).showMessage("当前无目标", -65536, -16777216);
                        valid = false;
                        break validate;
                     }

                     if (this.isFriendly(unit)) {
                        ((BattleScene)this.scene).showMessage("无效的当前目标", -65536, -16777216);
                        valid = false;
                        break validate;
                     }

                     if (unit.lifeState == 32) {
                        ((BattleScene)this.scene).showMessage("目标已死亡", -65536, -16777216);
                        valid = false;
                        break validate;
                     }
                     break;
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                  case 9:
                  case 10:
                  case 11:
                     valid = this.hasBuffOrDebuff(skill.casterStates);
                     break validate;
                  case 13:
                  case 14:
                     if (unit == null) {
                        ((BattleScene)this.scene).showMessage("当前无目标", -65536, -16777216);
                        valid = false;
                        break validate;
                     }
                     break;
                  case 15:
                     if (unit == null) {
                        ((BattleScene)this.scene).showMessage("当前无目标", -65536, -16777216);
                        valid = false;
                        break validate;
                     }

                     if (!this.isFriendly(unit)) {
                        ((BattleScene)this.scene).showMessage("无效的当前目标", -65536, -16777216);
                        valid = false;
                        break validate;
                     }

                     if (unit.lifeState != 32) {
                        ((BattleScene)this.scene).showMessage("目标未死亡", -65536, -16777216);
                        valid = false;
                        break validate;
                     }
                     break;
                  default:
                     break;
               }

               // checkSkillRange may start an auto-path toward the unit and still report failure.
               // The cast then happens when onUpdate's auto-path brings the player into range.
               valid = this.checkSkillRange(skill, unit) && this.hasBuffOrDebuff(skill.casterStates) && unit.hasBuffOrDebuff(skill.targetStates);
            }
         }

         if (!valid) {
            return false;
         }

         // A non-zero requiredFlag must equal faction2.
         if (skill.requiredFlag != 0 && this.faction2 != skill.requiredFlag) {
            ((BattleScene)this.scene).showMessage("释放条件不满足", -65536, -16777216);
            return false;
         }

         // Only skills other than basic attack 10000 show the not-ready message here.
         if (this.castDelay > 0) {
            if (skill.skillId != 10000) {
               ((BattleScene)this.scene).showMessage("技能未准备好", -65536, -16777216);
            }

            return false;
         }

         if (skill.cooldownLeft > 0) {
            ((BattleScene)this.scene).showMessage("技能未准备好", -65536, -16777216);
            return false;
         }

         // A negative manaCost is a cost checked against actionPoints, except when the latest
         // profession is 2, 6, 7, 13, 14 or 15. With 10 points and cost -15 the sum is -5, so the
         // cast fails with "not enough sword qi" for base profession 1 and "not enough mana"
         // otherwise.
         byte profession;
         if (this.professions != null
            && (profession = this.professions[this.professions.length - 1]) != 2
            && profession != 6
            && profession != 7
            && profession != 13
            && profession != 14
            && profession != 15
            && skill.manaCost < 0) {
            new StringBuffer().append("蓝 : ").append(this.actionPoints).append(" : ").append(skill.manaCost).toString();
            if (this.actionPoints + skill.manaCost < 0) {
               if (this.professions[0] == 1) {
                  ((BattleScene)this.scene).showMessage("剑气不足", -65536, -16777216);
               } else {
                  ((BattleScene)this.scene).showMessage("法力不足", -65536, -16777216);
               }

               return false;
            }
         }

         return true;
      }

      return false;
   }

   /**
    * Range 0 means unlimited; otherwise squared distances are compared, so range 50 allows up to
    * 2500. Out of range, starts an auto-path toward the unit unless one for the same skill is
    * running, accepting the path only if it ends on the unit's tile. It returns false either way.
    */
   private boolean checkSkillRange(Skill skill, BattleUnit unit) {
      if (skill.range == 0) {
         return true;
      }

      if ((this.posX - unit.posX) * (this.posX - unit.posX) + (this.posY - unit.posY) * (this.posY - unit.posY) > skill.range * skill.range) {
         // out of range: walk towards the target first
         if ((!this.autoPathing || !skill.equals(this.pathTargetSkill)) && unit != null) {
            int goal = computeTileIndex(unit.posX, unit.posY);
            this.pathNodes = findPathTiles(computeTileIndex(this.posX, this.posY), goal);
            if (this.pathNodes != null && this.pathNodes[this.pathNodes.length - 1] == goal) {
               this.stopMoving();
               this.startAutoPath(this.pathNodes, skill, unit);
            } else {
               new StringBuffer().append("技能自动寻路失败,目标与寻路结果不同!").append(this.pathNodes).toString();
            }
         }

         return false;
      }

      return true;
   }

   /**
    * Walks to a sprite without a skill; on arrival onUpdate selects it when its roleType is 3 or
    * 1. Ignored while dead, and a path that does not end on the sprite's tile is dropped.
    */
   public final void autoRouteTo(ActorSprite destination) {
      if (this.canOperate()) {
         int goal = computeTileIndex(destination.posX, destination.posY);
         this.pathNodes = findPathTiles(computeTileIndex(this.posX, this.posY), goal);
         if (this.pathNodes != null && this.pathNodes[this.pathNodes.length - 1] == goal) {
            this.stopMoving();
            this.startAutoPath(this.pathNodes, null, destination);
            return;
         }

         new StringBuffer().append("自动寻路到目标失败,目标与寻路结果不同!").append(this.pathNodes).toString();
      }
   }

   /**
    * Whether the unit is within reach of the basic attack, skill 10000. Range 0 means unlimited.
    */
   public final boolean canReachTarget(BattleUnit unit) {
      Skill skill = this.findSkill((short)10000);
      if (skill == null || unit == null) {
         return false;
      }

      return skill.range == 0 || (this.posX - unit.posX) * (this.posX - unit.posX) + (this.posY - unit.posY) * (this.posY - unit.posY) <= skill.range * skill.range;
   }

   /**
    * Dead players (lifeState 32) get a "you are dead" dialog and false.
    */
   public final boolean canOperate() {
      if (this.lifeState != 32) {
         return true;
      }

      GameManager.getInstance().showDialog(0, "您已经死亡!");
      return false;
   }

   /**
    * Assumes 16-pixel tiles: (100, 40) with 20 columns is row 2, column 6, index 46.
    */
   private static int computeTileIndex(int x, int y) {
      return (y >> 4) * GameManager.getInstance().scene.tileMap.columns + (x >> 4);
   }

   private static short[] findPathTiles(int from, int to) {
      TileMap map;
      return PathFinder.findPath((map = GameManager.getInstance().scene.tileMap).getCollisionData(), map.columns, map.rows, from, to);
   }

   /**
    * pathStep starts at 1 because node 0 is the tile the player stands on. A null path leaves the
    * state untouched.
    */
   private void startAutoPath(short[] nodes, Skill skill, BattleUnit destination) {
      if (nodes != null) {
         this.autoPathing = true;
         this.pathStep = 1;
         this.pathTargetSkill = skill;
         this.pathTarget = destination;
      }
   }

   /**
    * Also clears the queued skill and its timer.
    */
   private void clearAutoPath() {
      this.autoPathing = false;
      this.pathStep = 0;
      this.pathNodes = null;
      this.pathTargetSkill = null;
      this.pathTarget = null;
      this.pendingSkill = null;
      this.pendingSkillTimer = 0;
   }

   /**
    * Ends a channel locally, clearing the bar, tip and flag, without sending a stop message.
    */
   public final void cancelChannel() {
      this.clearStun();
      NoviceGuideScreen.setTipText(false, null);
      this.channeling = false;
   }

   /**
    * Returns a living player to standing, or to riding idle (40 + rideType - 1) while mounted.
    */
   public final void onDialogClosed() {
      if (this.lifeState != 32) {
         if (this.riding) {
            this.setAnimationWithVelocity((this.mount.rideType - 1 + 40 << 2) + this.direction, 0, 0, true, true);
            return;
         }

         this.setAnimationWithVelocity(0 + this.direction, 0, 0, true, false);
      }
   }

   /**
    * Runs a shortcut slot (long[3]: kind, id, mode) and returns a code; null gives 3. Kind 1 casts
    * skill id. In mode 0 it returns 1 on success, 3 when the skill is missing or the delay runs
    * (queuing it), 0 while auto-pathing toward range, otherwise 1. Mode 1 returns 2 after setting
    * the idle pose if free, else queues the skill and returns 1. Every other path returns 2.
    */
   public final int computeCost(Object shortcut) {
      if (shortcut == null) {
         return 3;
      }

      long[] values;
      int kind = (int)(values = (long[])shortcut)[0];
      long id = values[1];
      byte mode = (byte)values[2];
      switch (kind) {
         case 1:
            if (GameManager.getInstance().world.canOperate()) {
               PlayerRole player;
               Skill skill = (player = GameManager.getInstance().world).findSkill((short)id);
               if (mode == 0) {
                  if (player.checkSkill(skill, player.target)) {
                     player.startSkill(skill);
                     player.resetPendingTimer();
                  } else {
                     if (skill == null) {
                        return 3;
                     }

                     if (player.castDelay > 0) {
                        this.setPendingSkill(skill);
                        return 3;
                     }

                     if (this.autoPathing) {
                        return 0;
                     }
                  }

                  return 1;
               }

               if (mode == 1) {
                  if (player.activeSkill == null && !player.channeling && player.animationEnded && player.castDelay <= 0) {
                     player.setAnimation(0 + player.direction, false);
                     return 2;
                  }

                  this.setPendingSkill(skill);
                  return 1;
               }
            }
            break;
         case 2: {
            Item2 item;
            if (GameManager.getInstance().world.canOperate() && (item = findItemByKey((byte)0, id)) != null) {
               // Item type 2 subType 1 sends use request 6002 with its category and slot. Type 5
               // subType 4 is a mount: while riding it is dismounted (rideState 1 and a refresh)
               // if no request is pending; otherwise useMount mounts it.
               if (item.type == 2 && item.subType == 1) {
                  GameManager.getInstance().connection.sendCmd6002(item.category, item.id);
               } else if (item.type == 5 && item.subType == 4) {
                  if (this.riding) {
                     if (GameManager.getInstance().world.rideState == -1) {
                        GameManager.getInstance().world.rideState = 1;
                        this.setRiding(false, null, (byte)-1);
                        PacketSender.sendRefresh();
                     }
                  } else {
                     this.useMount((RideItem)item);
                  }
               }
            }
            break;
         }
         case 3:
            if (GameManager.getInstance().world.canOperate()) {
               MenuEntry.performAction(id);
            }
            break;
         default:
            break;
      }

      return 2;
   }

   /**
    * After a cast, queues basic attack 10000 unless a skill is already queued, waiting 20 +
    * max(globalCooldown, cooldown) frames; values 10 and 30 give 50.
    */
   public final void resetPendingTimer() {
      if (this.pendingSkill == null) {
         this.pendingSkill = GameManager.getInstance().world.findSkill((short)10000);
         if (this.pendingSkill != null) {
            this.pendingSkillTimer = 20 + (this.pendingSkill.globalCooldown > this.pendingSkill.cooldown ? this.pendingSkill.globalCooldown : this.pendingSkill.cooldown);
         }
      }
   }

   /**
    * Ignored while dead.
    */
   private void setPendingSkill(Skill skill) {
      if (this.lifeState != 32) {
         this.pendingSkill = skill;
      }
   }

   public final void cancelPendingSkill() {
      this.pendingSkill = null;
      this.pendingSkillTimer = 0;
   }

   /**
    * Mounting loads mount layer 0 from url, reusing it when the url matches and releasing the old
    * one otherwise. It then sets riding idle action rideType + 39 and takes speed from
    * mount.rideSpeed, so mount must be set first. Dismounting releases layer 0, returns to
    * standing and sets scale 6144, a step of 6 pixels.
    */
   public final void setRiding(boolean riding, String url, byte rideType) {
      this.riding = riding;
      if (this.riding) {
         new StringBuffer().append("骑马 坐骑类型=").append(rideType).toString();
         if (this.resources[0] == null) {
            this.resources[0] = new ItemStack(2, url, 1);
            LoadedResource loaded;
            if ((loaded = (LoadedResource)ResourceLoader.getInstance().loadResource(GameManager.getInstance().sceneLoader, this.resources[0])) != null
               && loaded.loaded) {
               this.animations[0] = loaded;
            } else {
               this.animations[0] = null;
            }
         } else if (!this.resources[0].name.equals(url)) {
            ItemStack key = new ItemStack(2, url, 1);
            LoadedResource loaded = (LoadedResource)ResourceLoader.getInstance().loadResource(GameManager.getInstance().sceneLoader, key);
            if (this.animations[0] != null) {
               this.releaseAnimation(this.animations[0], this.resources[0]);
               this.animations[0] = null;
            }

            this.resources[0] = key;
            if (loaded != null && loaded.loaded) {
               this.animations[0] = loaded;
            } else {
               this.animations[0] = null;
            }
         }

         this.setAnimationWithVelocity((rideType + 40 - 1 << 2) + this.direction, 0, 0, true, true);
         this.scale = this.mount.rideSpeed;
         return;
      }

      this.releaseAnimation(this.animations[0], this.resources[0]);
      this.animations[0] = null;
      this.resources[0] = null;
      this.setAnimationWithVelocity(0 + this.direction, 0, 0, true, false);
      this.scale = 6144;
   }

   /**
    * Result 0 undoes the mount that useMount showed locally before the reply; any result clears
    * the pending request.
    */
   public final void readRejoinResult(DataInputStream stream) throws IOException {
      short result = stream.readShort();
      String message = stream.readUTF();
      new StringBuffer().append(result).append(" : 0失败1成功 : ").append(message).toString();
      if (result == 0) {
         this.setRiding(false, null, (byte)-1);
      }

      GameManager.getInstance().world.rideState = -1;
   }

   /**
    * Shows a non-empty message only on failure, then clears the pending mount request.
    */
   public static void readRelocateResult(DataInputStream stream) throws IOException {
      short result = stream.readShort();
      String message = stream.readUTF();
      new StringBuffer().append(result).append("：0失败1成功").toString();
      if (result != 1 && !message.equals("")) {
         GameManager.getInstance().showDialog(2, message);
      }

      GameManager.getInstance().world.rideState = -1;
   }

   /**
    * Reads an int count of (UTF label, int instruction) pairs. With at least one pair, the choice
    * dialog opens on top and deadPopupPending lets handleInput reopen it. getDeadInstructs exposes
    * the paired ints within the package.
    */
   public final void readDeathOptions(DataInputStream stream) throws IOException {
      this.deadPopupPending = false;
      int count = stream.readInt();
      this.deadPopups = null;
      this.deadPopups = new String[count];
      this.deadInstructs = new int[count];

      for (int index = 0; index < count; index++) {
         this.deadPopups[index] = stream.readUTF();
         this.deadInstructs[index] = stream.readInt();
         new StringBuffer().append("m_dead_popups[").append(index).append("] = ").append(this.deadPopups[index]).toString();
         new StringBuffer().append("m_dead_instruct[").append(index).append("] = ").append(this.deadInstructs[index]).toString();
      }

      if (count > 0) {
         UiResources.getInstance().removeWidgetsAbove();
         this.dialogBox = null;
         this.dialogBox = (ScrollTextPanel)UiResources.getInstance().createWidget(103);
         this.dialogBox.setContent("请选择", "你已经死亡", this.deadPopups);
         this.dialogBox.addListener(new DiscardItemAction(this));
         this.deadPopupPending = true;
      }
   }

   /**
    * Shows a prompt with the received text, and its listener is given this player. readUTF either
    * returns a string or throws, so the prompt opens whenever the read succeeds.
    */
   public final void readReviveRequest(DataInputStream stream) throws IOException {
      String text;
      if ((text = stream.readUTF()) != null) {
         this.messageBox = (MessageDialog)UiResources.getInstance().createWidget(102);
         this.messageBox.show("提示", text);
         this.messageBox.addListener(new SendPacketAction(this));
      }
   }

   /**
    * On success, reads an int into the local player's scale2 and closes the prompt and the death
    * dialog. On failure nothing changes.
    */
   public final void readReviveAcceptResult(DataInputStream stream) throws IOException {
      short result = stream.readShort();
      String message = stream.readUTF();
      if (result == 1) {
         GameManager.getInstance().world.scale2 = stream.readInt();
         if (this.messageBox != null) {
            UiResources.getInstance().removeWidget(this.messageBox);
            this.messageBox = null;
         }

         if (this.dialogBox != null) {
            UiResources.getInstance().removeWidget(this.dialogBox);
            this.dialogBox = null;
            return;
         }
      } else {
         new StringBuffer().append("同意他人复活失败!").append(message).toString();
      }
   }

   /**
    * Same as readReviveAcceptResult, but closes only the death dialog.
    */
   public final void readReviveInPlaceResult(DataInputStream stream) throws IOException {
      short result = stream.readShort();
      String message = stream.readUTF();
      if (result == 1) {
         GameManager.getInstance().world.scale2 = stream.readInt();
         if (this.dialogBox != null) {
            UiResources.getInstance().removeWidget(this.dialogBox);
            this.dialogBox = null;
            return;
         }
      } else {
         new StringBuffer().append("原地复活失败!").append(message).toString();
      }
   }

   /**
    * Appends the new profession. The last entry is the current one, which checkSkill uses; the
    * first is the base one, which the body animation uses. professions must not be null.
    *
    * Reply 5205 (chosen): byte profession.
    */
   public final void readProfessionUpdate(DataInputStream stream) throws IOException {
      byte profession = stream.readByte();
      new StringBuffer().append("更新玩家职业 : ").append(profession).toString();
      this.professions = GameUtils.resizeArray(this.professions, this.professions.length, 1);
      this.professions[this.professions.length - 1] = profession;
   }

   /**
    * Reply 5206 (chosen): byte most sword qi.
    */
   public final void readSwordUpdate(DataInputStream stream) throws IOException {
      byte maxQi = stream.readByte();
      new StringBuffer().append("更新剑客最大剑气").append(maxQi).toString();
      this.maxActionPoints = maxQi;
   }

   /**
    * Reply 18009 (chosen): byte camp.
    */
   public final void readCampUpdate(DataInputStream stream) throws IOException {
      this.campId = stream.readByte();
      new StringBuffer().append("更新阵营 : ").append(this.campId).toString();
   }

   /**
    * The popup is hidden while the arrays are rebuilt, so drawBonusList never sees them half
    * filled. Each kind indexes BattleUnit.factionNames.
    *
    * Reply 18008 (chosen): byte n, n x (byte camp, int score), int kills.
    */
   public final void readBonusList(DataInputStream stream) throws IOException {
      this.popupVisible = false;
      this.bonusKinds = null;
      this.bonusValues = null;
      byte count = stream.readByte();
      this.bonusKinds = new byte[count];
      this.bonusValues = new int[count];

      for (byte index = 0; index < count; index++) {
         this.bonusKinds[index] = stream.readByte();
         this.bonusValues[index] = stream.readInt();
      }

      this.killCount = stream.readInt();
      this.popupVisible = true;
   }

   /**
    * Hides the popup and drops its data; drawBonusList then draws nothing.
    */
   public final void clearBonus() {
      this.popupVisible = false;
      this.bonusKinds = null;
      this.bonusValues = null;
      this.killCount = 0;
   }

   /**
    * Draws the score lines right-aligned at x 238 (anchor 24 is TOP | RIGHT), centred on y 201.
    * With 3 kinds and a 12-pixel font they start at 183, 195 and 207, and the kill line follows at
    * 231.
    */
   public final void drawBonusList(Graphics graphics) {
      if (this.popupVisible && this.bonusKinds != null && this.bonusValues != null) {
         graphics.setClip(0, 0, 240, 320);

         for (byte index = 0; index < this.bonusKinds.length; index++) {
            GameUtils.drawShadowedText(
               graphics,
               new StringBuffer().append(BattleUnit.factionNames[this.bonusKinds[index]]).append("  ").append(this.bonusValues[index]).toString(),
               -16777216,
               -256,
               GameCanvas.font,
               238,
               160 + index * GameCanvas.fontHeight - (this.bonusKinds.length * GameCanvas.fontHeight >> 1) + 41,
               24
            );
         }

         GameUtils.drawShadowedText(
            graphics,
            new StringBuffer().append("杀  ").append(this.killCount).toString(),
            -16777216,
            -65536,
            GameCanvas.font,
            238,
            160 + (this.bonusKinds.length * GameCanvas.fontHeight >> 1) + GameCanvas.fontHeight + 41,
            24
         );
      }
   }

   /**
    * Starts following actor targetId with an empty position queue and ends any task route; ignored
    * while dead. onUpdate then samples the leader every 10 frames.
    */
   public final void startFollow(long targetId) {
      if (this.canOperate()) {
         this.clearFollow();
         this.followRoute = new ObjectList();
         this.followTargetId = targetId;
         this.followingTarget = true;
         this.clearRoute();
      }
   }

   /**
    * For each roleType 4 sprite in extraSprites whose clipBox overlaps the controlled actor's,
    * sends a change request and stops the actor in place.
    */
   private void checkPortals() {
      Vector actors = GameManager.getInstance().scene.extraSprites;

      for (int index = 0; index < actors.size(); index++) {
         Actor actor;
         if ((actor = (Actor)actors.elementAt(index)) != null && actor instanceof ActorSprite && ((ActorSprite)actor).roleType == 4) {
            Actor hero = ((BattleScene)this.scene).controlledActor;
            if (hero != null
               && GameUtils.rectsIntersect(
                  actor.posX + actor.clipBox[0],
                  actor.posY + actor.clipBox[1],
                  actor.posX + actor.clipBox[2],
                  actor.posY + actor.clipBox[3],
                  hero.posX + hero.clipBox[0],
                  hero.posY + hero.clipBox[1],
                  hero.posX + hero.clipBox[2],
                  hero.posY + hero.clipBox[3]
               )) {
               GameManager.getInstance().portalPending = true;
               GameManager.getInstance().connection.sendChangeId(((ActorSprite)actor).lastTime);
               ((BattleScene)this.scene).controlledActor.resetMove(GameManager.getInstance().world.direction);
            }
         }
      }
   }

   public final void clearRoute() {
      this.routePoints = null;
      this.routeIndex = 0;
      this.routeArrived = false;
      this.routing = false;
      this.routePath = null;
      this.routeStep = 0;
      this.routeTargetId = 0L;
   }

   public final void clearFollow() {
      this.followRoute = null;
      this.followingTarget = false;
      this.followPath = null;
      this.followStep = 0;
      this.followTargetId = 0L;
      this.followActive = false;
   }

   /**
    * Ignored once all layers are loaded or for resources of a type other than 2. A layer showing the shared
    * default is not replaced here; it waits for onUpdate's retry.
    */
   public final synchronized void onResourceLoaded(ItemStack key, ResourceList data) {
      if (this.loaded) {
         return;
      }

      if (key.type != 2) {
         return;
      }

      if (this.resources != null && this.resources.length != 0) {
         for (int index = 0; index < this.resources.length; index++) {
            if (this.resources[index] != null && this.resources[index].equals(key)) {
               if (this.animations[index] != GameManager.getInstance().battleManager) {
                  this.animations[index] = (LoadedResource)data;
               }

               this.checkLoaded();
            }
         }

         // The displayed animation is re-pointed to body layer 1 after every type 2 resource
         // notice.
         this.animation = this.animations[1];
      }
   }

   /**
    * Uses the mount remembered from the last useMount. With no mount yet, shows a hint to use a
    * mount from the bag once.
    */
   public final void quickMount() {
      if (this.mount == null) {
         GameManager.getInstance().showDialog(1, "您需要在背包中使用一次坐骑，才能激活一键坐骑。");
         return;
      }

      this.useMount(this.mount);
   }

   /**
    * Acts only in lifeState 8 with no pending request; combat (lifeState 16) shows a warning
    * instead. It sets rideState 0, remembers the mount, and switches to riding locally when
    * animPath is longer than one character. It then sends request 6021 with the mount serial and
    * closes the bag (widget 303) and mount panel (widget 501).
    */
   public final void useMount(RideItem ride) {
      if (GameManager.getInstance().world.lifeState == 16) {
         GameManager.getInstance().showDialog(1, "战斗状态不能使用坐骑！");
         return;
      }

      if (GameManager.getInstance().world.lifeState == 8 && GameManager.getInstance().world.rideState == -1) {
         GameManager.getInstance().world.rideState = 0;
         this.mount = ride;
         long serial = ride.serial;
         new StringBuffer().append("坐骑ID=").append(serial).toString();
         if (ride != null && ride.animPath.length() > 1) {
            new StringBuffer().append("AcrorRole m_ride.m_url=").append(ride.animPath).toString();
            GameManager.getInstance().world.setRiding(true, ride.animPath, ride.rideType);
         }

         long rideSerial = ride.serial;
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);

         try {
            out.writeLong(rideSerial);
            GameManager.getInstance().getSocket().sendMessageNoTag(0, 6021, bytes.toByteArray());
            new StringBuffer().append("发送上坐骑请求 : 6021 : ").append(rideSerial).toString();
            out.close();
            bytes.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

         ItemBagScreen bagScreen;
         if ((bagScreen = (ItemBagScreen)UiResources.getInstance().findWidgetById(303)) != null) {
            UiResources.getInstance().removeWidget(bagScreen);
         }

         MainMenu mountPanel;
         if ((mountPanel = (MainMenu)UiResources.getInstance().findWidgetById(501)) != null) {
            UiResources.getInstance().removeWidget(mountPanel);
         }
      }
   }

   static int[] getDeadInstructs(PlayerRole role) {
      return role.deadInstructs;
   }

   /**
    * Base movement without this class's side effects, so auto-path steps do not cancel the
    * auto-path, a channel or automatic battle.
    */
   private void superMoveByDirection(int dir) {
      super.moveByDirection(dir);
   }
}

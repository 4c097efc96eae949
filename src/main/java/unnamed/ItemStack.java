/*
 * Holds a type, name and count for one item entry, with count defaulting to 1. Equality and
 * hashCode use only type and name, so two stacks that differ only in count are equal and hash
 * alike.
 */
package unnamed;

public final class ItemStack {
    /**
     * 类型.
     */
    public byte type;
    
    /**
     * 名字.
     */
    public String name;
    
    /**
     * 数量.
     */
    public int count = 1;
    
    public ItemStack() {
    }
    
    /**
     * 带参数的构造器.
     * @param param1 类型
     * @param param2 名字
     * @param param3 数量
     */
    public ItemStack(final int param1, final String param2, final int param3) {
        // The int type is narrowed to a byte, so values outside -128..127 wrap around.
        this.type = (byte)param1;
        this.name = param2;
        this.count = param3;
    }

    @Override
    public final int hashCode() {
        int param = 0;
        // Example: type 2 with a null name gives (31 + 2) * 31 + 0 = 1023.
        param = (31 + this.type) * 31 + ((this.name == null) ? 0 : this.name.hashCode());
        return param;
    }

    @Override
    public final boolean equals(final Object param) {
        if (this == param) {
            return true;
        }
        if (param == null) {
            return false;
        }
        if (this.getClass() != param.getClass()) {
            return false;
        }
        final ItemStack other = (ItemStack)param;
        if (this.type != other.type) {
            return false;
        }
        if (this.name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!this.name.equals(other.name)) {
            return false;
        }
        return true;
    }
}

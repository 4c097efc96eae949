/*
 * Read-only contract through which callers get a set of options, the current choice and several
 * integer figures about them.
 */
package unnamed;

public abstract interface SelectionSource
{
  public abstract Object[] getOptions();

  public abstract int getChoice();

  public abstract int getCount();

  public abstract int getValue(int index);

  public abstract int getCost();

  public abstract int getLevel();
}

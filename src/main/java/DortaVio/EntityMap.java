/*
 * An option map that keeps the first value stored for each option; later putOption calls for the
 * same option are ignored.
 */
package DortaVio;

import java.util.List;

public class EntityMap extends BaseMap<BooleanOption, OptionValue> implements OptionMapping
{

  /**
   * Adds the value only if the option is not present yet.
   */
  @Override
  public void putOption(BooleanOption option, OptionValue value)
  {

    if (!containsKey(option))
    {
      super.put(option, value);
    }
  }

  @Override
  public OptionValue getOption(BooleanOption key)
  {
    return super.get(key);
  }

  @Override
  public void removeOptions(List<BooleanOption> optionList)
  {
    // A null list clears every option; otherwise only the listed options are removed.
    if (optionList == null)
    {
      clear();
      return;
    }
    for (BooleanOption option : optionList)
    {
      remove(option);
    }
  }


}

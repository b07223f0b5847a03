package com.tridium.orion.priv.util;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.ui.options.BOptions;

/**
 * Helper utility class to aide with prefiltering
 * <p/>
 * The prefiltering flag is held either on a BDynamicTable
 * or in a BOptions instance under a given key.
 */
public abstract class DTPrefilteringUtil
{

  //  As a BDynamicTable
  //

  public static boolean getPrefiltering(BDynamicTable table)
  {
    // A prefiltering slot on the table overrides the provider's value.
    BBoolean bool = (BBoolean) table.get(PRE_FILTERING);

    //  If not given, use the provider value
    //
    if (bool == null)
    {
      return table.getDefaultColumnsProvider().getPrefiltering(table);
    }

    return bool.getBoolean();
  }

  public static void setPrefiltering(BDynamicTable table, boolean prefiltering)
  {
    // The value is written first so isDefaultPrefiltering reads the new value. The slot is then
    // kept only when it differs from the provider's value.
    if(table.get(PRE_FILTERING) == null)
      table.add(PRE_FILTERING, BBoolean.make(prefiltering));
    else
      table.set(PRE_FILTERING, BBoolean.make(prefiltering));

    //  Drop the slot when it holds the default value
    //
    if(isDefaultPrefiltering(table))
    {
      removePrefiltering(table);
    }
  }

  public static boolean isDefaultPrefiltering(BDynamicTable table)
  {
    return getPrefiltering(table) == table.getDefaultColumnsProvider().getPrefiltering(table);
  }

  public static void removePrefiltering(BDynamicTable table)
  {
    if(table.get(PRE_FILTERING) != null)
      table.remove((PRE_FILTERING));
  }

  //  As an Options instance
  //

  /**
   * @param container used when the key is not set; must then be a BDynamicTable
   */
  public static boolean getPrefiltering(BComponent container, BOptions options , String key)
  {
    // A value under the key takes precedence. With no value, a BDynamicTable container falls back
    // to the table, and any other container throws IllegalStateException.
    Object obj = options.get(key);

    //  If not given, use the provider value
    //
    if(obj == null)
      if (container instanceof BDynamicTable)
        return getPrefiltering((BDynamicTable)container);
  else 
      throw new IllegalStateException("Container must be BDynamicTable");

    // The stored value must be a BBoolean.
    return ((BBoolean) obj).getBoolean();
  }

  public static void setPrefiltering(boolean prefiltering, BOptions options, String key)
  {
    BBoolean bool = BBoolean.make(prefiltering);
    if(options.get(key) == null)
      options.add(key,bool);
    else
      options.set(key,bool);
  }

  public static void removePrefiltering(BOptions options, String key)
  {
    if(options.get(key) != null)
      options.remove(key);
  }

  public static String PRE_FILTERING = "prefiltering";
}

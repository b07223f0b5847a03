/*
 * Hands out one shared BColumnTranslator per dialect object and metadata type, creating each on
 * first request and caching it for good in a static map guarded by that map's own lock.
 */
package com.tridium.orion.priv.db.trans;

import com.tridium.orion.BRef;
import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.trans.BColumnTranslator;

import java.util.HashMap;
import java.util.Map;

import javax.baja.sys.BValue;
import javax.baja.util.BTypeSpec;

public abstract class TranslatorFactory
{
  public static BColumnTranslator make(RdbmsDialect dialect, BValue metaData)
  {
    StringBuffer key = new StringBuffer();
    if (metaData instanceof BRef)
    {
      BTypeSpec targetSpec = ((BRef)metaData).getTargetTypeSpec();
      // For a ref the key is the dialect's identity hash, ";", the BRef type, ";", the resolved
      // target type, so refs to different targets get separate translators while plain values
      // share one per type.
      key.append(String.valueOf(System.identityHashCode(dialect))).append(";").
        append(metaData.getType().toString()).append(";").
        append(targetSpec.getResolvedType().toString());
    }
    else
      key.append(String.valueOf(System.identityHashCode(dialect))).append(";").
        append(metaData.getType().toString());

    String strKey = key.toString();
    // Lookup and creation run under one lock, so each key is built at most once; the lock is
    // reentrant, so a translator whose construction calls make again on the same thread does not
    // block.
    synchronized (TRANSLATORS)
    {
      BColumnTranslator trans = (BColumnTranslator)TRANSLATORS.get(strKey);
      if (trans == null)
      {
        trans = BColumnTranslator.makeTranslator(dialect, metaData);
        TRANSLATORS.put(strKey, trans);
      }
      return trans;
    }

  }

  //private fields
  private final static Map TRANSLATORS = new HashMap();
}

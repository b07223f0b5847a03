/*
 * A test Orion type with an identity id, a name, a count, an owner reference and a creation time.
 * Its insert, update and delete callbacks are driven by two static fields shared by every
 * instance: veto makes each before-callback refuse, and calls records each after-callback, so
 * tests must reset both between cases.
 */
package com.tridium.orion.test;

import com.tridium.orion.BOrionObject;
import com.tridium.orion.BRef;
import com.tridium.orion.OrionSession;
import com.tridium.orion.OrionType;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * An Orion type of the tests: an identity key and a few columns.
 */
public class BItem
  extends BOrionObject
{
  /**
   * ID_KEY makes id the identity key; the getter has no setter because tests only read it.
   */
  public static final Property id = newProperty(0, 0, BItem.ID_KEY);
  public static final Property name = newProperty(Flags.SUMMARY, "", BFacets.make("width", 64));
  public static final Property count = newProperty(0, 0, null);
  /**
   * The owner reference is typed to BOwner's type spec, and its autoResolve facet is set to true.
   */
  public static final Property owner = newProperty(Flags.SUMMARY, BRef.make(BOwner.TYPE.getTypeSpec()), BFacets.make("autoResolve", true));
  /**
   * made defaults to BAbsTime.NULL, so a row without a time keeps the null time.
   */
  public static final Property made = newProperty(Flags.SUMMARY, BAbsTime.NULL, null);

  public int getId() { return getInt(id); }
  public String getName() { return getString(name); }
  public void setName(String v) { setString(name, v); }
  public int getCount() { return getInt(count); }
  public void setCount(int v) { setInt(count, v); }

  /**
   * get(owner) is cast to BRef, which holds as long as only setOwner or the default fills the
   * slot.
   */
  public BRef getOwner() { return (BRef)get(owner); }
  public void setOwner(BRef v) { set(owner, v); }

  /** Vetoes every insert, update and delete while set. */
  public static boolean veto;
  /** The after-callbacks run, in order. */
  public static StringBuffer calls = new StringBuffer();

  /**
   * Each before-callback returns !veto, and each after-callback appends one letter, so an insert,
   * update and delete in turn leave "IUD" in calls.
   */
  public boolean beforeInsert(OrionSession s) { return !veto; }
  public void afterInsert(OrionSession s) { calls.append("I"); }
  public boolean beforeUpdate(OrionSession s) { return !veto; }
  public void afterUpdate(OrionSession s) { calls.append("U"); }
  public boolean beforeDelete(OrionSession s) { return !veto; }
  public void afterDelete(OrionSession s) { calls.append("D"); }

  public Type getType() { return getTypeFromSpace(TYPE); }
  public static final Type TYPE = Sys.loadType(BItem.class);
  public static final OrionType ORION_TYPE = (OrionType)TYPE;
}

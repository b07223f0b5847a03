package com.tridium.orion;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Specifies a so-called auditable object's auditing
 * mode.
 *
 */
public final class BAuditMode
  extends BFrozenEnum
{

  /**
   * Do nothing special to audit/log
   * changes to the persistent object.
   */
  public static final int NONE           = 0;

  /**
   * Audit changes via an audit event.
   */
  public static final int AUDIT_EVENT    = 1;

  /**
   * Audit changes by creating a record
   * in the database.
   */
  public static final int DATABASE_RECORD = 2;

  /**
   * Audit changes in all enabled ways.
   */
  public static final int BOTH = 3;

  /**
   * The four instances are the only ones created, since the constructor is private; make(int) and
   * make(String) return one of them through the shared range.
   */
  public static final BAuditMode none = new BAuditMode(NONE);

  public static final BAuditMode auditEvent = new BAuditMode(AUDIT_EVENT);

  public static final BAuditMode databaseRecord = new BAuditMode(DATABASE_RECORD);

  public static final BAuditMode both = new BAuditMode(BOTH);

  public static final Type TYPE = Sys.loadType(BAuditMode.class);

  public final Type getType() { return TYPE; }

  /**
   * An unset mode means no auditing.
   */
  public static final BAuditMode DEFAULT = none;

  /**
   * Looks up an existing instance by ordinal rather than constructing one.
   */
  public static final BAuditMode make(int ordinal)
  {
    return (BAuditMode)none.getRange().get(ordinal, false);
  }

  /**
   * Looks up an existing instance by its tag.
   */
  public static final BAuditMode make(String tag)
  {
    return (BAuditMode)none.getRange().get(tag);
  }

  /**
   * Private constructor.
   */
  private BAuditMode(int ordinal) { super(ordinal); }
}

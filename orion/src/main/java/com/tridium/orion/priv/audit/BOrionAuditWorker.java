package com.tridium.orion.priv.audit;

import com.tridium.orion.BAuditMode;
import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BOrionService;
import com.tridium.orion.OrionSession;

import javax.baja.log.Log;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BOrionAuditWorker audits the changes of auditable objects as the
 * OrionService's audit mode says: a BOrionAudit row in the same
 * session, an event in the orion log, or both.
 */
public final class BOrionAuditWorker
  extends BObject
{
  /**
   * Audit the insertion of the object.
   */
  public static void auditCreated(BIOrionObject obj, OrionSession session)
  {
    audit(obj, null, session, "Created");
  }

  /**
   * Audit the change of a property of the object.
   */
  public static void auditModified(BIOrionObject obj, Property prop, OrionSession session)
  {
    audit(obj, prop, session, "Modified");
  }

  /**
   * Audit the deletion of the object.
   */
  public static void auditDeleted(BIOrionObject obj, OrionSession session)
  {
    audit(obj, null, session, "Deleted");
  }

  /**
   * Shared body of the three audit entry points. prop is null for create and delete, so only a
   * modification records a property name and old and new values.
   */
  private static void audit(BIOrionObject obj, Property prop, OrionSession session, String operation)
  {
    // The audit mode is read from the service on every call, so a change of mode applies to the
    // next audit. With NONE nothing is built, logged or inserted.
    int mode = BOrionService.getService().getAuditMode().getOrdinal();
    if (mode == BAuditMode.NONE) return;

    BOrionAudit rec = new BOrionAudit();
    rec.setAuditTime(BAbsTime.now());
    rec.setUserName(session.getUser().getUsername());
    rec.setObjectType(obj.getOrionType().getOrionTypeId().encodeToString());
    rec.setObjectName(obj.getObjectAuditString(session));
    rec.setOperation(operation);
    if (prop != null)
    {
      rec.setPropertyName(prop.getName());
      // The old value is what fw returns for code 703 with this property, and the new value is the
      // object's current one. Both are rendered through getPropertyAuditString.
      rec.setOldValue(obj.getPropertyAuditString(prop, (BValue)((BObject)obj).fw(703, prop, null, null, null), session));
      rec.setNewValue(obj.getPropertyAuditString(prop, obj.get(prop), session));
    }

    if (mode == BAuditMode.AUDIT_EVENT || mode == BAuditMode.BOTH)
      log.message(operation + " " + rec.getObjectType() + " " + rec.getObjectName() +
        (prop == null ? "" : " " + rec.getPropertyName() + ": " + rec.getOldValue() + " -> " + rec.getNewValue()) +
        " by " + rec.getUserName());

    // The record is inserted through the caller's session, not a session of its own.
    if (mode == BAuditMode.DATABASE_RECORD || mode == BAuditMode.BOTH)
      session.insert(rec);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrionAuditWorker.class);

  private static final Log log = Log.getLog("orion");
}

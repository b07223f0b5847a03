package com.tridium.orion;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 * BRef represents a description of a one-to-one relationship. 
 */
public final class BRef extends BSimple
{

  ////////////////////////////////////////////////////////////////
  // Constructors
  ////////////////////////////////////////////////////////////////
  
  private BRef() { }

  private BRef(BOrionTypeId t) { this(t, null); }

  /**
   * A null id leaves the ref unbound: it names a type but no object.
   */
  private BRef(BOrionTypeId t, BSimple id)
  {
    typeId = t;
    this.id = id;
  }
  
  /**
   * Setting the target here makes the new ref resolved at once.
   */
  private BRef(BOrionTypeId t, BSimple id, BIOrionObject targetObj)
  {
    typeId = t;
    this.id = id;
    target = targetObj;
  }

  ////////////////////////////////////////////////////////////////
  // Constructions
  ////////////////////////////////////////////////////////////////

  /**
   * Make a Ref from the given encoded type id string.
   */
  public static final BRef make(String s)
  { return make(BOrionTypeId.make(s)); }
  
  /**
   * Make a Ref from the given TypeSpec.
   */
  public static final BRef make(BTypeSpec t)
  {
    // A null spec gives the shared NULL ref, not an unbound ref to a null type.
    if (t.isNull()) return NULL;
    return new BRef(BOrionTypeId.make(t));
  }

  /**
   * Make a Ref from the given TypeSpec to the given id.
   */
  public static final BRef make(BTypeSpec t, BSimple id)
  { return new BRef(BOrionTypeId.make(t), id); }
  
  /**
   * Make a Ref from the given type id.
   */
  public static final BRef make(BOrionTypeId t)
  { return new BRef(t); }
  
  /**
   * Make a Ref from the given type id to the given id.
   */
  public static final BRef make(BOrionTypeId t, BSimple id)
  { return new BRef(t, id); }

  /**
   * Make a Ref bound to the specified target object.
   */
  public static final BRef make(BIOrionObject target)
  {
    // The key value becomes the ref's id, so the type must have exactly one key property; no key
    // or a composite key throws. The ref comes back already resolved to target.
    OrionType type = target.getOrionType();
    Property[] key = type.getKey();
    if (key == null ||
       key.length != 1)
       throw new OrionException(type + " does not have exactly one identity property");

    // The key value is cast to BSimple; a key property holding any other kind of value fails here.
    return new BRef(BOrionTypeId.make(type.getTypeSpec()), (BSimple)target.get(key[0]), target);
  }
  
  ////////////////////////////////////////////////////////////////
  // Access
  ////////////////////////////////////////////////////////////////

  /**
   * Get the Type this Ref references.
   */
  public final OrionType getTargetOrionType(OrionSession session)
  { return typeId.isDynamic() ? session.getOrionDatabase().getType(typeId) : (OrionType)getTargetTypeSpec().getResolvedType(); }
  
  /**
   * Get the type spec of the Type this Ref references.
   */
  public final BTypeSpec getTargetTypeSpec()
  { return typeId == null ? null : typeId.getTypeSpec(); }

  /**
   * Get the type id of the Type this Ref references.
   */
  public final BOrionTypeId getTargetOrionTypeId()
  { return typeId; }

  /**
   * Get the identity this Ref references.
   */
  public final BSimple getId()
  { return id; }
  
  /**
   * Return true if this Ref has an identity.
   */
  public final boolean isBound()
  { return id != null; }
  
  /**
   * Is this the null Ref.
   */
  public final boolean isNull()
  {
    // Besides the NULL instance, any ref with neither type nor id counts as null; an unbound ref
    // that names a type does not.
    if (this == NULL) return true;
    return typeId == null && id == null;
  }

  ////////////////////////////////////////////////////////////////
  // Comparison
  ////////////////////////////////////////////////////////////////

  public final boolean equals(Object o)
  {
    // Compares type id and id with null checks on both sides; the resolved target is ignored, so a
    // resolved and an unresolved ref to the same object are equal.
    if (!(o instanceof BRef)) return false;
    BRef ref = (BRef)o;
    if (ref.typeId == null && typeId != null) return false;
    if (ref.typeId != null && typeId == null) return false;
    if (ref.typeId != null && typeId != null && !ref.typeId.equals(typeId)) return false;
    if (ref.id == null && id != null) return false;
    if (ref.id != null && id == null) return false;
    if (ref.id == null && id == null) return true;
    return ref.id.equals(id);
  }
  
  ////////////////////////////////////////////////////////////////
  // Serialization
  ////////////////////////////////////////////////////////////////

  public final String encodeToString()
    throws IOException
  {
    if (isNull()) return "null";
    // The bound form has three ';' parts: type id, the id's type spec, the id's text. Type id
    // "m:T" with an id of spec "s:I" and text "5" gives "m:T;s:I;5".
    return !isBound() ? typeId.encodeToString() : typeId.encodeToString() + ';' + id.getType().getTypeSpec().encodeToString() + ';' + id.encodeToString();
  }

  public final void encode(DataOutput out)
    throws IOException
  {
    out.writeUTF(encodeToString());
  }

  public final BObject decodeFromString(String s)
    throws IOException
  {
    // Matches the literal that encodeToString writes for a null ref.
    if (s.equals("null")) return NULL;
    int index = s.indexOf(';');
    // Without ';' the text is a bare type id and gives an unbound ref.
    if (index == -1) return BRef.make(BOrionTypeId.decode(s));
    else
    {
      StringTokenizer st = new StringTokenizer(s, ";");
      BOrionTypeId targetTypeId = BOrionTypeId.decode(st.nextToken());
      String idSpecStr = st.nextToken();
      BTypeSpec idSpec = (BTypeSpec)BTypeSpec.DEFAULT.decodeFromString(idSpecStr);
      // A blank instance of the id's type does the decoding of the id text.
      BSimple idValue = (BSimple)idSpec.getResolvedType().getInstance();
      if (st.hasMoreTokens())
      {
        // The id text is everything after the second ';', not the third token, so an id whose own
        // text holds ';' still decodes whole.
        idValue = (BSimple)idValue.decodeFromString(s.substring(s.indexOf(';', index + 1) + 1));
      }
      else
      {
        // StringTokenizer skips empty tokens, so "m:T;s:I;" lands here and the id is decoded from
        // an empty string.
        idValue = (BSimple)idValue.decodeFromString("");
      }
      // The target is never encoded, so a decoded ref is always unresolved.
      return BRef.make(targetTypeId, idValue);
    }
  }

  public final BObject decode(DataInput in)
    throws IOException
  {
    return decodeFromString(in.readUTF());
  }

  public final String toDisplayString(OrionSession session)
  {
    if (id != null)
    {
      // May read the target through the session and keep it on this ref.
      BIOrionObject targetObj = getTarget(session);
      if (targetObj != null) return targetObj.toDisplayString(session) + " (" + targetObj.getType().getDisplayName(null) + ')';
      return id + " (" + typeId + ')';
    }
    else
    {
      return "ref->" + typeId;
    }
  }

  public final String toString(Context cx)
  {
    if (id != null)
    {
      return id + " (" + typeId + ')';
    }
    else
    {
      return "ref->" + typeId;
    }
  }

  ////////////////////////////////////////////////////////////////
  // Target Resolution
  ////////////////////////////////////////////////////////////////

  /**
   * Get the resolved target.  If the target has not been resolved,
   * an OrionException is thrown.
   */
  public final BIOrionObject getTarget()
  {
    // An unbound ref has no target and answers null rather than throwing.
    if (!isBound()) return null;

    if (!isResolved()) throw new OrionException("The target is not resolved.");
    return target;
  }
  
  /**
   * Get the target, reading it through the session if not yet resolved.
   */
  public final BIOrionObject getTarget(OrionSession session)
  {
    if (!isBound()) return null;
    if (!isResolved())
    {
      // The read result is cached; if it is null the ref stays unresolved and the next call reads
      // again.
      target = session.read(getTargetOrionType(session), getId());
    }
    return target;
  }
  
  /**
   * Auto-resolve the target object.
   */
  public final void resolve(BIOrionObject targetObj)
  {
    // Passing null clears the target and leaves the ref unresolved.
    if (!isBound()) throw new OrionException("Cannot set auto-resolve target on unbound Ref.");
    target = targetObj;
  }
  
  /**
   * Whether this Ref has been resolved.
   */
  public final boolean isResolved()
  { return target != null; }

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  public final Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRef.class);

  ////////////////////////////////////////////////////////////////
  // Attributes
  ////////////////////////////////////////////////////////////////

  private BOrionTypeId typeId;
  private BSimple id;
  private BIOrionObject target;

  public static final BRef NULL = new BRef();
  public static final BRef DEFAULT = NULL;
}

package com.tridium.orion.sql;

import javax.baja.query.BExpression;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;

/**
 * The BSqlCase class represents a SQL CASE clause.
 */
public class BSqlCase
  extends BExpression
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

/** Get the Type for the BSqlCase class. */
public Type getType() { return TYPE; }

/** The Type for the BSqlCase class. */
public static final Type TYPE = Sys.loadType(BSqlCase.class);

////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

/** Construct a BSqlCase. */
public BSqlCase()
{
}
  
////////////////////////////////////////////////////////////////

  private static final String whenPrefix = "sql_when_";
  /**
   * A prefix plus an index names each slot. For example, "sql_when_0" pairs with "sql_then_0".
   */
  private static final String thenPrefix = "sql_then_";
  
  /**
   * Construct with an explicit case value.
   */
  public BSqlCase(BExpression _case) {
    // A null case leaves the new instance without a case slot.
    setCase(_case);
  }

////////////////////////////////////////////////////////////////
// case
////////////////////////////////////////////////////////////////

  private static final String caseField = "sql_case";
  /**
   * Set the case expression, replacing any previous one.
   * A null expression only clears it.
   */
  public BSqlCase setCase(BExpression _case) {
    // The old slot is removed first so the name is free again for add.
    if (hasCase()) {
      remove(caseField);
    }

    if (_case != null) {
      this.add(caseField, _case);
    }

    return this;
  }

  /**
   * Get the current case, which may be null.
   */
  public BExpression getCase() {
    // This is null when no case slot exists, and hasCase relies on that.
    return (BExpression)get(caseField);
  }

  /**
   * Test whether case has been set
   */
  public boolean hasCase() {
    return getCase() != null;
  }

////////////////////////////////////////////////////////////////
// else
////////////////////////////////////////////////////////////////
  
  private static final String elseField = "sql_else";
  /**
   * Add the else case.
   */
  public BSqlCase setElse(BExpression _else) {
    // The old slot is removed first so the name is free again for add.
    if (hasElse()) {
      remove(elseField);
    }

    if (_else != null) {
      this.add(elseField, _else);
    }

    return this;
  }

  /**
   * Get the current else case, which may be null.
   */
  public BExpression getElse() {
    return (BExpression)get(elseField);
  }

  /**
   * Test whether else case has been set
   */
  public boolean hasElse() {
    return getElse() != null;
  }
  
////////////////////////////////////////////////////////////////
// when/then
////////////////////////////////////////////////////////////////
  
  /**
   * Add a when/then pair to this case.
   */
  public BSqlCase whenThen(BSqlCase.WhenTuple whenThen) {
    return whenThen(whenThen.whenExpr, whenThen.thenExpr);
  }
  
  /**
   * Add a when then to this case.
   */
  public BSqlCase whenThen(BExpression when, BExpression then) {
    // Nulls are rejected because a missing when slot marks the end of the pairs in getWhenTuples.
    if (when == null) {
      throw new NullPointerException("whenExpr is null");
    }
    if (then == null) {
      throw new NullPointerException("thenExpr is null");
    }
    int i = 0;
    // find free slot
    while (get(whenPrefix+i) != null) {
      ++i;      
    }

    // A then slot without a matching when slot means the pairs are out of step.
    if (get(thenPrefix+i) != null) {
      throw new IllegalStateException("When/Then count mismatch");
    }

    // The when and then slots are always added together under the same index.
    add(whenPrefix+i, when);
    add(thenPrefix+i, then);      
    return this;
  }
  
  /**
   * A descriptor for a when/then case clause. 
   * Immutable.
   */
  public static final class WhenTuple {
    /**
     * The fields are final. Null expressions are accepted here, but whenThen rejects them.
     */
    public WhenTuple(BExpression whenExpr, BExpression thenExpr) {
      this.whenExpr = whenExpr;
      this.thenExpr = thenExpr;
    }
    public final BExpression whenExpr;
    public final BExpression thenExpr;
  }
  
  /**
   * Get WhenTuple instances describing the internal when/then pairs
   * stored by this case. An array is returned.
   */
  public WhenTuple[] getWhenTuples() {
    Array a = new Array(WhenTuple.class);
    int i = 0;
    // The scan stops at the first missing when slot. A gap in the indices therefore hides all
    // later pairs.
    do {
      BExpression whenExpr = (BExpression)get(whenPrefix+i);
      if (whenExpr == null) {
        break;
      }
      
      BExpression thenExpr = (BExpression)get(thenPrefix+i);
      
      if (thenExpr == null) {
        // Every when slot must have a then slot under the same index.
        throw new IllegalStateException("When/Then mismatch: "+i);
      }

      a.add(new WhenTuple(whenExpr, thenExpr));
      ++i;
    } while (true);
    
    // The result is sized to the pairs found, and is empty when no pairs were added.
    return (WhenTuple[])a.trim();
  }
}

package com.tridium.orion.sql;

import com.tridium.orion.OrionType;

import javax.baja.query.BExpression;
import javax.baja.query.BQueryNode;
import javax.baja.query.util.Predicates;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A join of a table to the primary query table, with its kind and
 * an unnamed child expression as the join condition.
 */
public class BSqlJoin
  extends BQueryNode
{

////////////////////////////////////////////////////////////////
// joinKind
////////////////////////////////////////////////////////////////

/**
 * Kind of join resulting from the operation.
 */
public static final Property joinKind = newProperty(0, BJoin.innerJoin, null);

/**
 * Get the kind of join resulting from the operation.
 */
public BJoin getJoinKind() { return (BJoin)get(joinKind); }

/**
 * Set the kind of join resulting from the operation.
 */
public void setJoinKind(BJoin v) { set(joinKind, v, null); }

////////////////////////////////////////////////////////////////
// joinTable
////////////////////////////////////////////////////////////////

/**
 * Table that is being joined to the primary query table.
 */
public static final Property joinTable = newProperty(0, new BSqlExtent(), null);

/**
 * Get the table that is being joined to the primary query table.
 */
public BSqlExtent getJoinTable() { return (BSqlExtent)get(joinTable); }

/**
 * Set the table that is being joined to the primary query table.
 */
public void setJoinTable(BSqlExtent v) { set(joinTable, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

/** Get the Type for the BSqlJoin class. */
public Type getType() { return TYPE; }

/** The Type for the BSqlJoin class. */
public static final Type TYPE = Sys.loadType(BSqlJoin.class);

////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

/** Construct a BSqlJoin. */
public BSqlJoin()
{
}

  public BSqlJoin(BJoin kind, BSqlExtent table, BExpression onExpr)
  {
    init(kind, table, onExpr);
  }
  
  public BSqlJoin(BJoin kind, BSqlField leftField, BSqlField rightField)
  {
    // The joined table is the right field's extent type under the right field's alias, and the
    // condition is leftField = rightField.
    init(kind, new BSqlExtent(rightField.getExtentType()).alias(rightField.getExtentAlias()), Predicates.eq(leftField, rightField));
  }
  
  public BSqlJoin(OrionType leftType, Property leftProp, OrionType rightType, Property rightProp)
  { 
    // Defaults to an inner join. Callers change the kind afterwards with setJoinKind.
    this(BJoin.innerJoin, new BSqlField(leftType, leftProp), new BSqlField(rightType, rightProp));
  }
  
  public BSqlJoin(BSqlField leftField, BSqlField rightField)
  {
    this(BJoin.innerJoin, leftField, rightField);
  }
  
  private final void init(BJoin kind, BSqlExtent table, BExpression onExpr)
  {
    setJoinKind(kind);
    setJoinTable(table);
    // setOnExpr replaces any existing condition rather than adding a second one.
    setOnExpr(onExpr);  
  }

////////////////////////////////////////////////////////////////
// onExpr
////////////////////////////////////////////////////////////////
  
  /**
   * Add/Set the onExpr expression for this Join...
   */
  public void setOnExpr(BExpression onExpr)
  {
    // Removing first keeps at most one BExpression child, which getOnExpr depends on by reading
    // index 0.
    if (hasOnExpr())
      remove(getOnExpr());
    // Added without a name, so it is found later by type, never by name.
    this.add(null, onExpr);
  }
  
  /**
   * Get the onExpr child expression.
   */
  public BExpression getOnExpr()
  {
    if (hasOnExpr())
      return (BExpression)this.getChildren(BExpression.class)[0];
    else
      return null;
  }
  
  private final boolean hasOnExpr()
  {
    return (this.getChildren(BExpression.class).length > 0);
  }

}

package com.tridium.orion.sql;

import javax.baja.query.BExpression;
import javax.baja.query.expression.BUnaryExpression;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Postfix SQL "IS NULL" test of an operand expression.
 */
public class BIsNull extends BUnaryExpression
{

////////////////////////////////////////////////////////////////
// operand
////////////////////////////////////////////////////////////////

/**
 * The operand expression of an unary expression.
 */
public static final Property operand = newProperty(0, new BExpression(), null);

/**
 * Get the operand expression of an unary expression.
 */
public BExpression getOperand() { return (BExpression)get(operand); }

/**
 * Set the operand expression of an unary expression.
 */
public void setOperand(BExpression v) { set(operand, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

/** Get the Type for the BIsNull class. */
public Type getType() { return TYPE; }

/** The Type for the BIsNull class. */
public static final Type TYPE = Sys.loadType(BIsNull.class);
  
////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

/** Construct a BIsNull. */
public BIsNull()
{
}
  
/**
 * This wraps the tested expression. For example, new BIsNull(field) describes "field IS NULL".
 */
public BIsNull(BExpression e) {
  this.setOperand(e);
}

////////////////////////////////////////////////////////////////
// op
////////////////////////////////////////////////////////////////
public String op() {
  // The keyword follows the operand, so the leading space keeps it separate from the operand's
  // text.
  return " IS NULL";
}
////////////////////////////////////////////////////////////////
// operand
////////////////////////////////////////////////////////////////

 /** Get the operand expression of an unary expression. */
 public BExpression operand() {
  // This returns the same expression as getOperand; there is no separate storage.
  return getOperand();
 }
////////////////////////////////////////////////////////////////
// isPostfix
////////////////////////////////////////////////////////////////
  public boolean isPostfix() {
    // Postfix places op() after the operand rather than before it.
    return true;
  }
}

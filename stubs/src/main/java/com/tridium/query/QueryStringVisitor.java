/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.query;

import javax.baja.query.BExpression;
import javax.baja.query.BExtent;
import javax.baja.query.BOrderByColumn;
import javax.baja.query.BOrdering;
import javax.baja.query.BPredicate;
import javax.baja.query.BProjection;
import javax.baja.query.BProjectionColumn;
import javax.baja.query.BQuery;
import javax.baja.query.expression.BBinaryExpression;
import javax.baja.query.expression.BFieldExpression;
import javax.baja.query.expression.BFunctionExpression;
import javax.baja.query.expression.BListExpression;
import javax.baja.query.expression.BSimpleExpression;
import javax.baja.query.expression.BUnaryExpression;
import javax.baja.util.BTypeSpec;

/**
 * QueryStringVisitor walks a query tree and writes its text into
 * queryText.  Each visit of a part (projection, extent, predicate,
 * ordering) ends with a space.  Expressions are dispatched by their
 * runtime type through visit(BExpression), so subclasses reach every
 * node through their overrides.
 */
public class QueryStringVisitor
{
////////////////////////////////////////////////////////////////
// Idioms
////////////////////////////////////////////////////////////////

  /**
   * DefaultIdioms are the phrases of BQL.
   */
  public static class DefaultIdioms
    implements QueryIdioms
  {
    public String toAliasString(String alias) { return "AS " + alias; }
  }

  /** The phrases this visitor writes. */
  public QueryIdioms idioms() { return DEFAULT_IDIOMS; }

////////////////////////////////////////////////////////////////
// Text
////////////////////////////////////////////////////////////////

  public QueryStringVisitor() { initialize(); }

  /** Clear the text; each visit of a whole query starts here. */
  protected void initialize()
  {
    queryText = new StringBuffer();
    inPredicate = false;
  }

  /** The text written so far. */
  public String getQueryString() { return queryText.toString(); }

////////////////////////////////////////////////////////////////
// Parts
////////////////////////////////////////////////////////////////

  /** SELECT projection FROM extent WHERE predicate ORDER BY ordering. */
  public void visit(BQuery query)
  {
    initialize();
    queryText.append("SELECT ");
    if (query.hasProjection()) visit(query.getProjection());
    else queryText.append("* ");
    if (query.hasExtent())
    {
      queryText.append("FROM ");
      visit(query.getExtent());
    }
    if (query.hasPredicate())
    {
      queryText.append("WHERE ");
      visit(query.getPredicate());
    }
    if (query.hasOrdering())
    {
      queryText.append("ORDER BY ");
      visit(query.getOrdering());
    }
  }

  /** [DISTINCT] column, column. */
  public void visit(BProjection projection)
  {
    if (projection.isDistinct()) queryText.append("DISTINCT ");
    BProjectionColumn[] cols = projection.getProjectionColumns();
    for (int i = 0; i < cols.length; ++i)
    {
      if (i > 0) queryText.append(", ");
      visit(cols[i]);
    }
    queryText.append(' ');
  }

  /** expression [alias]. */
  public void visit(BProjectionColumn column)
  {
    visit(column.getColumnExpression());
    if (column.hasAlias()) queryText.append(' ').append(idioms().toAliasString(column.getAlias()));
  }

  /** The specs of the base extents. */
  public void visit(BExtent extent)
  {
    BTypeSpec[] specs = extent.list();
    for (int i = 0; i < specs.length; ++i)
    {
      if (i > 0) queryText.append(", ");
      queryText.append(specs[i]);
    }
    queryText.append(' ');
  }

  /** The condition. */
  public void visit(BPredicate predicate)
  {
    visit(predicate.getPredicateExpr());
    queryText.append(' ');
  }

  /** expression ASC|DESC, expression ASC|DESC. */
  public void visit(BOrdering ordering)
  {
    BOrderByColumn[] cols = ordering.getOrderByColumns();
    for (int i = 0; i < cols.length; ++i)
    {
      if (i > 0) queryText.append(", ");
      visit(cols[i].getColumnExpression());
      queryText.append(cols[i].getBoolean(BOrderByColumn.descending) ? " DESC" : " ASC");
    }
    queryText.append(' ');
  }

////////////////////////////////////////////////////////////////
// Expressions
////////////////////////////////////////////////////////////////

  /**
   * Visit an expression by its runtime type; a plain BExpression
   * writes nothing.
   */
  public void visit(BExpression expr)
  {
    if (expr instanceof BFieldExpression) visit((BFieldExpression)expr);
    else if (expr instanceof BSimpleExpression) visit((BSimpleExpression)expr);
    else if (expr instanceof BListExpression) visit((BListExpression)expr);
    else if (expr instanceof BFunctionExpression) visit((BFunctionExpression)expr);
    else if (expr instanceof BUnaryExpression) visit((BUnaryExpression)expr);
    else if (expr instanceof BBinaryExpression) visit((BBinaryExpression)expr);
  }

  /** The field name. */
  public void visit(BFieldExpression field)
  {
    queryText.append(field.getField());
  }

  /** The literal. */
  public void visit(BSimpleExpression simple)
  {
    queryText.append(simple.getSimpleValue());
  }

  /** (expression, expression). */
  public void visit(BListExpression list)
  {
    queryText.append('(');
    BExpression[] exprs = list.getExpressions();
    for (int i = 0; i < exprs.length; ++i)
    {
      if (i > 0) queryText.append(", ");
      visit(exprs[i]);
    }
    queryText.append(')');
  }

  /** name(argument, argument). */
  public void visit(BFunctionExpression func)
  {
    queryText.append(func.getString(BFunctionExpression.function)).append('(');
    BExpression[] args = (BExpression[])func.getChildren(BExpression.class);
    for (int i = 0; i < args.length; ++i)
    {
      if (i > 0) queryText.append(", ");
      visit(args[i]);
    }
    queryText.append(')');
  }

  /** The operator before or after the operand. */
  public void visit(BUnaryExpression unary)
  {
    if (!unary.isPostfix()) queryText.append(unary.op());
    visit(unary.operand());
    if (unary.isPostfix()) queryText.append(unary.op());
  }

  /** left operator right; the operands are visited with inPredicate set. */
  public void visit(BBinaryExpression binary)
  {
    boolean was = inPredicate;
    inPredicate = true;
    visit((BExpression)binary.get(BBinaryExpression.left));
    queryText.append(' ').append(binary.getString(BBinaryExpression.operator)).append(' ');
    visit((BExpression)binary.get(BBinaryExpression.right));
    inPredicate = was;
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  private static final QueryIdioms DEFAULT_IDIOMS = new DefaultIdioms();

  /** The text written so far. */
  protected StringBuffer queryText;

  /** True while the operands of a predicate are visited. */
  protected boolean inPredicate;
}

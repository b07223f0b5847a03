package com.tridium.orion.priv.db.sql;

import com.tridium.orion.BLocalOrionDatabase;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionType;
import com.tridium.orion.sql.BSqlExtent;
import com.tridium.query.QueryIdioms;
import com.tridium.query.QueryStringVisitor;

import javax.baja.query.BExpression;
import javax.baja.query.BExtent;
import javax.baja.query.BNull;
import javax.baja.query.BTypedExtent;
import javax.baja.query.expression.BFieldExpression;
import javax.baja.query.expression.BListExpression;
import javax.baja.query.expression.BSimpleExpression;
import javax.baja.sys.BSimple;
import javax.baja.sys.Type;
import javax.baja.util.Array;

/**
 * Base visitor that builds SQL text from query expressions.
 */
public abstract class SqlVisitor extends QueryStringVisitor
{
///////////////////////////////////////////////////////////
// Inner Classes
///////////////////////////////////////////////////////////

  public class OqlIdioms extends QueryStringVisitor.DefaultIdioms
  {
    /**
     * The alias is emitted with a leading space so it can follow an expression directly, e.g. "x"
     * becomes " AS x".
     */
    public String toAliasString(String alias)
    {
      return new StringBuffer(" AS ").append(alias).toString();
    }

    public OqlIdioms()
    {
      super();
    }
  }

///////////////////////////////////////////////////////////
// Initialization
///////////////////////////////////////////////////////////

  protected void initialize()
  {
    super.initialize();
    // State is reset on each pass so a reused visitor starts with no parameters. Subclasses set
    // helper after calling this.
    helper = null;
    this.parameters = new Array(BSimple.class);
  }

  public QueryIdioms idioms()
  {
    return idioms_;
  }

///////////////////////////////////////////////////////////
// Operations
///////////////////////////////////////////////////////////

  /**
   * Instructs SqlVisitor class whether or not to keep simple literals
   * in the query string intact, or to substitute placeholder markers
   * for them. The default value is false - the literal is encoded and
   * added to the query string. If this method is called with a value of
   * true, the simple expression is added directly to a simple array and
   * a question mark (placeholder marker) is added to the query string
   * text in its place.
   *
   * @param   useParameterSubstitution_   If true, visitor will use
   *                                      placeholder markers instead of
   *                                      literal.
   */
  public final void setUseParameterSubstitution(boolean useParameterSubstitution_)
  {
    this.useParameterSubstitution = useParameterSubstitution_;
  }

  /**
   * Return the array of parameters contained in the query string text
   * that was built when this visitor visited the expression tree. The
   * order of the parameters is reflective the order in which each
   * parameter occurs in the expression tree.
   *
   * @return  Array of BSimple parameters contained in the query string.
   */
  public final BSimple [] getParameters()
  {
    // Parameters come back in the order their '?' markers were appended to the query text, which
    // matches the JDBC parameter index order.
    return (BSimple[])parameters.trim();
  }

///////////////////////////////////////////////////////////
// Visit Methods
///////////////////////////////////////////////////////////

  public void visit(BExtent extent)
  {
    // Nothing to emit for an empty extent.

    if (extent.list().length == 0) return;

    // A non-SqlExtent is expected to be a BTypedExtent, and every one of its types is listed as a
    // table. For example, two types give "T1, T2 ".
    if (!(extent instanceof BSqlExtent))
    {
      Type [] types = ((BTypedExtent)extent).listTypes();
      for (int i = 0; i < types.length; i++)
      {
        if (i > 0) queryText.append(", ");
        queryText.append(db.getTableName((OrionType)types[i]));
      }
      queryText.append(' ');
      return;
    }

    visit((BSqlExtent)extent);
  }

  protected void visit(BSqlExtent extent)
  {
    // Only the first type of a BSqlExtent is written, followed by its alias when one is set. The
    // trailing space separates the next clause.
    queryText.append(db.getTableName((OrionType)extent.listTypes()[0]));
    if (extent.isExtentAliased())
      queryText.append(' ').append(extent.getExtentAlias());
    queryText.append(' ');
  }

  public void visit(BFieldExpression field)
  {
    queryText.append(helper.resolveField(field));
  }

  public void visit(BListExpression list)
  {
    // Emits "(a, b, c)"; an empty list emits "()".
    queryText.append('(');
    BExpression[] exprs = list.getExpressions();
    for (int i = 0; i < exprs.length; i++)
    {
      if (i > 0) queryText.append(", ");
      visit(exprs[i]);
    }
    queryText.append(')');
  }

  public void visit(BSimpleExpression simple)
  {
    BSimple o = simple.getSimpleValue();

    // && binds before ||, so NULL is always inlined as a literal. Any other value becomes a '?'
    // placeholder when it is inside a predicate or when substitution is on.
    if (BNull.NULL.equals(o) || !inPredicate && !useParameterSubstitution )
    {
      try
      {
        queryText.append(o.encodeToString());
      }
      catch (Exception e)
      {
        throw new OrionException("Failed to convert BSimpleExpression.", e);
      }
    }
    else
    {
      // The value is recorded at the same moment as its marker, which keeps the markers and the
      // parameter array in step.
      queryText.append('?');
      this.parameters.add(o);
    }
  }

///////////////////////////////////////////////////////////
// Attribute Definitions
///////////////////////////////////////////////////////////

  /** SQL helper used to resolve field names. */
  protected SqlHelper helper;

  /** BQL Idioms. */
  private QueryIdioms idioms_;

  /** Database instance to which SQL function will be executed against. */
  protected BLocalOrionDatabase db;

  /** Array of parameters to be added to the RDB PreparedStatement  */
  protected Array parameters;

  /** Flag used to determine if the visitor should use placeholders
      instead of literal simples in the query text. */
  private boolean useParameterSubstitution;

///////////////////////////////////////////////////////////
// Constructors
///////////////////////////////////////////////////////////

  /**
   * Initialize fields &amp; collections.
   */
  private final void initFields()
  {
    this.idioms_ = new OqlIdioms();
    // Literals are inlined by default. The update visitor turns substitution on only while writing
    // SET and WHERE.
    this.useParameterSubstitution = false;
  }

  /**
   * Constructor.
   *
   * @param   db  Database instance to which SQL function will be
   *              executed against.
   */
  public SqlVisitor(BLocalOrionDatabase db)
  {
    super();
    initFields();
    this.db = db;
  }
}

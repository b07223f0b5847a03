package com.tridium.orion.priv.db.sql;

import com.tridium.orion.BLocalOrionDatabase;
import com.tridium.orion.BOrionSpace;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.db.TableDefinition;
import com.tridium.orion.priv.model.DynamicOrionProperty;
import com.tridium.orion.sql.BExtentProjection;
import com.tridium.orion.sql.BPage;
import com.tridium.orion.sql.BSqlCase;
import com.tridium.orion.sql.BSqlJoin;
import com.tridium.orion.sql.BSqlQuery;
import com.tridium.orion.sql.BSubSqlQuery;

import javax.baja.query.BExpression;
import javax.baja.query.BProjectionColumn;
import javax.baja.query.BQuery;
import javax.baja.query.BQueryNode;
import javax.baja.query.BTypedExtent;
import javax.baja.query.expression.BFieldExpression;
import javax.baja.query.expression.BFunctionExpression;
import javax.baja.query.expression.BSimpleExpression;
import javax.baja.rdb.BRdbms;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Property;
import javax.baja.util.Array;
import javax.baja.util.BTypeSpec;
import javax.baja.util.TextUtil;

/**
 * Orion visitor that translates a BQuery into a SELECT sql string. This visitor also does some analysis
 * of the query so we can determine what return type to build up.
 *
*/

public class SelectVisitor extends SqlVisitor
{

///////////////////
// Public methods
///////////////////


  public OrionType getResultType()
  {
    // An extent projection returns the extent's own type. Any other projection builds a dynamic
    // type from the columns collected during the visit.
    if (query.getProjection() instanceof BExtentProjection)
      return getExtentType();

    // Go ahead and make a dynamic type from the property list.
    return BOrionSpace.createDynamicType(
      (Property[]) returnTypeProps.trim());
  }

  public void visit(BQuery query)
  {
    // initialize resets the query, the return properties and the '*' flag, so a visitor can be
    // reused.
    initialize();

    this.query = query;
    this.helper = new SqlHelper(db, this.query);

    // Create StringBuffers for each part so we can apply the pieces w/ a nice order even if visited w/ a different order.
    StringBuffer projectionQT = new StringBuffer();
    // Each clause is visited into queryText and then moved into its own buffer. This lets the
    // final text be put together in SQL order whatever order the parts are visited in.
    projectionQT.append("SELECT ");

    if (query.hasProjection())
    {
      try
      {
        setUseParameterSubstitution(true);
        visit(query.getProjection()); // Visiting the projection which may include casting functions
        setBufferFromQT(projectionQT);
      }
      finally
      {
        setUseParameterSubstitution(false);
      }
    }

    StringBuffer joinQT = new StringBuffer();
    if (this.query instanceof BSqlQuery)
    {
      try
      {
        setUseParameterSubstitution(true);
        visit(((BSqlQuery) this.query).getJoins());
      }
      finally
      {
        setUseParameterSubstitution(false);
      }
    }
    // This runs even without joins, leaving joinQT empty and queryText reset.
    setBufferFromQT(joinQT);

    StringBuffer predicateQT = new StringBuffer();
    if (query.hasPredicate())
    {
      predicateQT.append("WHERE ");
      visit(query.getPredicate());
      setBufferFromQT(predicateQT);
    }

    StringBuffer groupingQT = new StringBuffer();
    if (query.hasGrouping())
    {
      groupingQT.append("GROUP BY ");
      visit(query.getGrouping());
      setBufferFromQT(groupingQT);
    }

    StringBuffer havingQT = new StringBuffer();
    if (query.hasHaving())
    {
      try
      {
        setUseParameterSubstitution(true);
        havingQT.append("HAVING ");
        visit(query.getHaving());
        setBufferFromQT(havingQT);
      }
      finally
      {
        setUseParameterSubstitution(false);
      }
    }

    StringBuffer orderingQT = new StringBuffer();
    if (query.hasOrdering())
    {
      orderingQT.append("ORDER BY ");
      visit(query.getOrdering());
      setBufferFromQT(orderingQT);
    }

    // Start the general clause in the right order.
    queryText.append(projectionQT);

    // The extent is visited last but written straight into queryText, right after the projection
    // that was just appended.
    if (query.hasExtent())
    {
      queryText.append("FROM ");
      visit(query.getExtent());
    }

    queryText.append(joinQT);
    queryText.append(predicateQT);
    queryText.append(groupingQT);
    queryText.append(havingQT);

    // If we have a page and the DB supports it we need to wrap the query.
    if ((this.query instanceof BSqlQuery) && (((BSqlQuery) this.query).hasPage()) && dbSupportsPagination())
    {
      // ORDER BY is kept out of queryText so each dialect can place it inside its pagination
      // wrapper.
      queryText = paginate((BSqlQuery) this.query, orderingQT);
    }
    else
    {
      queryText.append(orderingQT);
    }
  }

  public void visit(BExpression expr)
  {
    if (expr instanceof BSqlCase)
      visit((BSqlCase) expr);
    else if (expr instanceof BSubSqlQuery)
      visitQuery((BSubSqlQuery) expr);
    else
      super.visit(expr);
  }

  public void visit(BProjectionColumn col)
  {
    // If the column is a field, special handling is needed to handle the returnTypeProps.
    if (col.getColumnExpression() instanceof BFieldExpression)
      visit((BFieldExpression) col.getColumnExpression());
    else
      super.visit(col);
  }

  public void visit(BSqlJoin[] joins)
  {
    if (joins.length == 0) return;

    for (int i = 0; i < joins.length; i++)
      visit(joins[i]);
  }

  public void visit(BSqlJoin join)
  {
    queryText.append(' ').append(
      TextUtil.toFriendly(join.getJoinKind().getTag()).toUpperCase()).append(' ');
    visit(join.getJoinTable());
    queryText.append(" ON ");
    visit(join.getOnExpr());
    queryText.append(' ');
  }

  public void visit(BFieldExpression field)
  {
    // Build the field name out to the DB.
    String path = helper.resolveField(field);
    queryText.append(path);

    // If we are in the projection, we need to add this to the return type.
    if (inProjectionColumn(field))
    {
      // Only allow one projection column if the projection is '*'.
      if (isSelectAll)
        throw new OrionException("Orion Queries cannot contain multiple columns in the projection if '*' is specified.");
      // If we have a field named "*" note that '*' is selected.  Do not break out yet as we still want to
      // handle any aliases.
      if (path.equals("*"))
        isSelectAll = true;

      String alias = getAlias(field);
      Property result = helper.getFieldProperty(field);

      // Since we have the actual field property, copy the information to make a valid return type.
      if (alias == null) // form the property using the property's name.
      {
        alias = result.getName();
        // keep the names of the row's properties unique
        for (int i = 0, n = 1; i < returnTypeProps.size(); ++i)
        {
          if (((Property)returnTypeProps.get(i)).getName().equals(alias))
          {
            alias = result.getName() + n++;
            i = -1;
          }
        }
      }
      else // use the alias in the property and add the alias statement to the query text.
      {
        queryText.append(' ').append(
          idioms().toAliasString(alias));
      }
      returnTypeProps.add(new DynamicOrionProperty(
        alias, result.getType(), result.getDefaultValue(),
        result.getFacets(), result.getDefaultFlags()));
    }
  }

  public void visit(BFunctionExpression expr)
  {
    super.visit(expr);
    if (inProjectionColumn(expr))
    {
      String alias;
      String exprText = null;
      // Use the alias specified by the user if exists.
      if ((alias = getAlias(expr)) == null)
      {
        // We need to build the query string of this function with substitution off.
        // to do that, we'll create a new SelectVisitor, and pluck the query text and parameters.
        SelectVisitor exprVistor = new SelectVisitor(db, helper);
        // make a copy of expression to visit (we don't want the old one updated).
        BFunctionExpression exprCopy = (BFunctionExpression) expr.newCopy();
        exprVistor.visit(exprCopy);
        exprText = exprVistor.getQueryString();
        alias = exprText;
      }
      returnTypeProps.add(BOrionSpace.createProperty(alias, expr.getFunctionType()));
    }
  }

  public void visit(BSimpleExpression expr)
  {
    super.visit(expr);
    if (inProjectionColumn(expr))
    {
      String alias = null;
      // Use the alias specified by the user if exists.
      if ((alias = getAlias(expr)) == null)
      {
        // Until someone makes BSimpleExpression toString work correctly, just use an empty
        // string from this and friends
        alias = "";
      }
      returnTypeProps.add(BOrionSpace.createProperty(alias, expr.getSimpleValue().getType()));
    }
  }

  public void visit(BSqlCase caseExpr)
  {
    queryText.append(" CASE ");
    if (caseExpr.hasCase())
      visit(caseExpr.getCase());

    BSqlCase.WhenTuple[] tuples = caseExpr.getWhenTuples();
    for (int i = 0; i < tuples.length; i++)
    {
      queryText.append(" WHEN ");
      visit(tuples[i].whenExpr);
      queryText.append(" THEN ");
      visit(tuples[i].thenExpr);
    }
    if (caseExpr.hasElse())
    {
      queryText.append(" ELSE ");
      visit(caseExpr.getElse());
    }
    queryText.append(" END ");
  }

  // Build the sub query and inline it, together with its parameters.
  public void visitQuery(BSubSqlQuery subQuery)
  {
    SelectVisitor subVisitor = new SelectVisitor(this.db);
    subVisitor.visit(subQuery.getQuery());
    // We need to take out the exact parameters in the subquery and place them in this visitor array.
    Array subParams = subVisitor.parameters;
    this.parameters.addAll(subParams);
    subVisitor.parameters.clear();
    queryText.append("(");
    queryText.append(subVisitor.getQueryString());
    queryText.append(")");
  }

//////////////////////////////////////////////////////////////////////////
// Static helpers
//////////////////////////////////////////////////////////////////////////

  /**
   * Return if the provided database supports the optional "ON" clause
   * in an INNER JOIN, LEFT JOIN, etc.
   */
  public static boolean dbSupportsFlexibleOnClause(BRdbms db)
  {
    // Many database support having using unreferenced tables
    // in the "ON" clause of a JOIN. MySQL does not.
    if (db.getType().getTypeSpec().equals(MY_SQL))
      return false;
    return true;
  }

  /**
   * Return if the provided database supports the optional "ORDER BY" clause
   * in combination with DISTINCT such as "SELECT DISTINC x FROM Y ORDER BY z".
   */
  public static boolean dbSupportsFlexibleOrderByForDistict(BRdbms db)
  {
    // Only MySQL is treated as allowing order by fields outside the select list.
    if (db.getType().getTypeSpec().equals(MY_SQL))
      return true;
    return false;
  }

  /**
   * Returns true if the DB has additional pagination.
   */
  public boolean dbSupportsPagination()
  {
    return dbSupportsPagination(db.getRdbms());
  }

////////////
// helpers
////////////

  /**
   * Resets the flag indicating that '*' is in the projection list.
   */
  private final void clearSelectAll() { isSelectAll = false; }

  private final void setBufferFromQT(StringBuffer buf)
  {
    // clear our queryText while setting the given buffer.
    buf.append(queryText);
    queryText = new StringBuffer();
  }

  private final String getAlias(BExpression expr)
  {
    // This assumes the parent is a BProjectionColumn. Callers check inProjectionColumn first.
    BProjectionColumn col = (BProjectionColumn) expr.getParent();
    return (col.hasAlias()) ? col.getAlias() : null;
  }

  protected boolean inProjectionColumn(BQueryNode n)
  {
    boolean rt = false;
    if ((n.getParent() != null)
      && (n.getParent().getType().is(BProjectionColumn.TYPE)))
      rt = true;
    return rt;
  }

  protected OrionType getExtentType()
  {
    try
    {
      // Only the first extent type is used. A missing, untyped or empty extent is reported as an
      // OrionException.
      return (OrionType) query.getExtent().asTypedExtent().listTypes()[0];
    }
    catch (Exception e)
    {
      throw new OrionException(
        "Failed to build query because the extent is not set, or is not a BTypedExtent.", e);
    }
  }


  /**
   * Returns true if the DB has additional pagination.
   */
  public static boolean dbSupportsPagination(BRdbms db)
  {
    BTypeSpec spec = db.getType().getTypeSpec();
    if (spec.equals(SQL_SERVER))
    {
      // Not supported for SQL Server 2000.
      BFrozenEnum version = (BFrozenEnum) db.get("version");
      // The ROW_NUMBER wrapper used for non-zero offsets needs a SQL Server version later than
      // 2000, so pagination falls back to PaginatedCursor for that version.
      if (version.getTag().equals("sqlServer2000"))
        return false;
      return true;
    }
    else
      return spec.equals(ORACLE) || spec.equals(DB2) || spec.equals(HSQL) || spec.equals(MY_SQL);
  }

  private final StringBuffer paginate(BSqlQuery query, StringBuffer orderBy)
  {
    OrionType type = (OrionType) ((BTypedExtent) query.getExtent()).listTypes()[0];
    TableDefinition tableDef = TableDefinition.get(db, type);

    NameGenerator gen = new NameGenerator(new TableDefinition[] { tableDef });

    return new StringBuffer(applyPagination(gen, query.getPage(), orderBy.toString(), queryText.toString()));
  }

  private final String applyPagination(NameGenerator gen, BPage page, String orderBy, String sql)
  {
    // Paginating is extremely dependent on the particular DB type and its dialect.
    BTypeSpec dbType = db.getRdbms().getType().getTypeSpec();
    if (dbType.equals(ORACLE))
    {
      int rowLow = page.getOffset() + 1; // Rownum is 1-based.
      // For example, offset 20 and limit 10 give rowLow 21 and rowHigh 30. ROWNUM is capped inside
      // the subquery and the lower bound is tested on the aliased R outside, because ROWNUM cannot
      // be filtered from below directly.
      int rowHigh = rowLow + page.getLimit() - 1;
      String A = gen.generateUniqueName("A");
      String R = gen.generateUniqueName("R");

      StringBuffer rt = new StringBuffer();
      rt.append("SELECT * FROM (SELECT ");
      rt.append(A);
      rt.append(".*, ROWNUM ");
      rt.append(R);
      rt.append(" FROM (");
      rt.append(sql);
      rt.append(' ');
      rt.append(orderBy);
      rt.append(") ");
      rt.append(A);
      rt.append(" WHERE ROWNUM <= ");
      rt.append(rowHigh);
      rt.append(") ");
      rt.append("WHERE ");
      rt.append(R);
      rt.append(" >= ");
      rt.append(rowLow);
      return rt.toString();
    }
    else if (dbType.equals(DB2))
    {
      int rowLow = page.getOffset() + 1; // Rownum is 1-based.
      int rowHigh = rowLow + page.getLimit() - 1;
      String A = gen.generateUniqueName("A");
      String B = gen.generateUniqueName("B");
      String R = gen.generateUniqueName("R");

      StringBuffer rt = new StringBuffer();
      rt.append("SELECT * FROM (SELECT ");
      rt.append(A);
      // DB2 puts the ORDER BY inside OVER so the row numbers follow the ordering. The inner sql
      // carries no ORDER BY of its own.
      rt.append(".*, ROWNUMBER() OVER (");
      rt.append(orderBy);
      rt.append(") AS ");
      rt.append(R);
      rt.append(" FROM (");
      rt.append(sql);
      rt.append(") AS ");
      rt.append(A);
      rt.append(") AS ");
      rt.append(B);
      rt.append(" WHERE ");
      rt.append(R);
      rt.append(" <= ");
      rt.append(rowHigh);
      rt.append(" AND ");
      rt.append(R);
      rt.append(" >= ");
      rt.append(rowLow);

      return rt.toString();
    }
    else if (dbType.equals(SQL_SERVER))
    {
      int rowLow = page.getOffset();
      // The page is written as TOP over rows numbered after the offset, so rowHigh always equals
      // the limit. For example, offset 20 and limit 10 give TOP 10 over rows with R > 20, which
      // are rows 21 to 30.
      int rowHigh = rowLow + page.getLimit() - rowLow;

      // The SQL Server versions handled here
      // have the ROW_NUMBER function we can use.
      if (rowLow == 0)
      {
        // Special case, where we don't need to to even the number crunching, just apply "TOP"
        int idx = sql.indexOf("SELECT ");
        // The TOP shortcut relies on the text starting with "SELECT ". Any other text is returned
        // as is.
        if (idx != 0)
          return sql; // Top must appear immediately after the select.

        // TOP must follow DISTINCT when DISTINCT is present. For example, "SELECT DISTINCT a FROM
        // t" becomes "SELECT DISTINCT TOP 10  a FROM t".
        String selectStr =
          (sql.indexOf("SELECT DISTINCT") == 0) ? "SELECT DISTINCT" : "SELECT";
        StringBuffer rt = new StringBuffer();
        rt.append(selectStr);
        rt.append(" TOP ");
        rt.append(rowHigh);
        rt.append(' ');
        rt.append(sql.substring(idx + selectStr.length()));
        if (orderBy != null && orderBy.length() != 0)
          rt.append(' ').append(orderBy);

        return rt.toString();
      }
      else
      {
        String A = gen.generateUniqueName("A");
        String B = gen.generateUniqueName("B");
        String R = gen.generateUniqueName("R");


        // Determine the over clause.
        String over = null;
        if (orderBy != null && orderBy.length() != 0)
        {
          // The SQL Server requires the columns to be in the form : TABLNAME.COL
          // We need to go through the order by terms and rip of the alias, for just the column name.
          // Since we know we already built an order by, we know the elements are in the TERM [ASC|DESC] form
          // so parsing is really easy
          String[] terms = TextUtil.split(orderBy, ' ');
          // The inner query is aliased A, so each qualified term is rewritten onto that alias. For
          // example, "t.name DESC" becomes "A.name DESC".
          for (int i = 0; i < terms.length; i++)
          {
            if (terms[i].indexOf(".") > -1)
              terms[i] = A + terms[i].substring(terms[i].indexOf("."));
          }
          over = TextUtil.join(terms, ' ');
        }
        else
        {
          // OVER requires an ORDER BY even when no ordering was requested, so a constant is used.
          over = "ORDER BY (SELECT 1)"; // No sort required.
        }
        // Now we can build the query
        StringBuffer rt = new StringBuffer();
        rt.append("SELECT ");
        rt.append("TOP ");
        rt.append(rowHigh);
        rt.append(" * FROM (");
        rt.append("SELECT *, ROW_NUMBER() OVER (");
        rt.append(over);
        rt.append(") AS ");
        rt.append(R);
        rt.append(" FROM (");
        rt.append(sql);
        rt.append(") ");
        rt.append(A);
        rt.append(") ");
        rt.append(B);
        rt.append(" WHERE ");
        rt.append(R);
        rt.append(" > ");
        rt.append(rowLow);

        return rt.toString();
      }
    }
    else if (dbType.equals(HSQL))
    {
      // idx is the first space, right after SELECT. An offset of 0 gives "SELECT TOP 10 ...", and
      // any other offset gives "SELECT LIMIT 20 10 ...".
      int idx = sql.indexOf(' ');
      if (page.getOffset() == 0)
      {
        // Special case, where we don't need to to even the number crunching, just apply "TOP"
        StringBuffer rt = new StringBuffer();
        rt.append(sql.substring(0, idx));
        rt.append(" TOP ");
        rt.append(page.getLimit());
        rt.append(' ');
        rt.append(sql.substring(idx));
        rt.append(' ');
        rt.append(orderBy);

        return rt.toString();
      }
      else
      {
        StringBuffer rt = new StringBuffer();
        rt.append(sql.substring(0, idx));
        rt.append(" LIMIT ");
        rt.append(page.getOffset());
        rt.append(' ');
        rt.append(page.getLimit());
        rt.append(sql.substring(idx));
        rt.append(' ');
        rt.append(orderBy);

        return rt.toString();
      }
    }
    else if (dbType.equals(MY_SQL))
    {
      // MySQL has a LIMIT clause that is placed after the ORDER BY.
      // The LIMIT is applied with an OFFSET like so LIMIT offset, rows
      String orderByClause =
        (orderBy == null || orderBy.length() == 0) ?
        "" : " " + orderBy;

      // LIMIT comes after ORDER BY. For example, offset 20 and limit 10 give "... LIMIT 20, 10".
      StringBuffer rt = new StringBuffer();
      rt.append(sql);
      rt.append(orderByClause);
      rt.append(" LIMIT ");
      rt.append(page.getOffset());
      rt.append(", ");
      rt.append(page.getLimit());
      return rt.toString();
    }
    else
      throw new IllegalStateException();
  }

/////////////////
// Constructors
/////////////////

  public SelectVisitor(BLocalOrionDatabase db) { this(db, null); }

  public SelectVisitor(BLocalOrionDatabase db, SqlHelper helper)
  {
    super(db);
    clearSelectAll();
    this.helper = helper;
  }

  protected void initialize()
  {
    super.initialize();
    this.query = null;
    this.returnTypeProps = new Array(Property.class);
    this.isSelectAll = false;
  }

  protected BQuery query;

  /**
   * Used to build the return type after Projection columns are visited.
   */
  protected Array returnTypeProps;

  /**
   * Internal value indicating if '*' is in the projection list.
   */
  protected boolean isSelectAll;

  /**
   * These are compared against the type spec of the database's rdbms component.
   */
  protected static final BTypeSpec DB2 = BTypeSpec.make("rdbDb2:Db2Database");
  protected static final BTypeSpec ORACLE = BTypeSpec.make("rdbOracle:OracleDatabase");
  protected static final BTypeSpec HSQL = BTypeSpec.make("rdbHsqlDb:HsqlDatabase");
  protected static final BTypeSpec SQL_SERVER = BTypeSpec.make("rdbSqlServer:SqlServerDatabase");
  protected static final BTypeSpec MY_SQL = BTypeSpec.make("rdbMySQL:MySQLDatabase");
}

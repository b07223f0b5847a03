package com.tridium.orion.priv.db.sql;

import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionType;
import com.tridium.orion.sql.BSqlExtent;
import com.tridium.orion.sql.BSqlField;
import com.tridium.orion.sql.BSqlJoin;
import com.tridium.orion.sql.BSqlQuery;

import java.util.HashMap;

import javax.baja.query.BExtent;
import javax.baja.query.BQuery;
import javax.baja.query.BTypedExtent;
import javax.baja.query.expression.BFieldExpression;
import javax.baja.sys.Property;
import javax.baja.sys.Type;

/**
 * Resolves field expressions of a query to qualified column names.
 */
public class SqlHelper
{
  /**
   * Return the <i>type</i> Property that is associated with field, if one
   * exists. This method will only return a valid result if the passed
   * field expression has already been resolved by resolveField.
   *
   * @param   field   Field of which to return associated <i>type</i>
   *                  Property.
   * @return  <i>type</i> Property related to field.
   */
  public Property getFieldProperty(BFieldExpression field)
  {
    // Returns null for a node that resolveField never qualified. This includes any node whose name
    // resolved to "*", because that path returns before the maps are filled.
    return (Property)nodeToProp.get(field);
  }

/////////////////////////////////////////////////////////////////////////
// Operations
/////////////////////////////////////////////////////////////////////////

  /**
   * Build the qualified field identifier text for an expression. If the
   * passed expression is a simple BFieldExpression, it is resolved
   * against the tables of the query. If a BSqlField expression is passed,
   * its aliased field name and extent alias are used.
   *
   * @param   field   Expression whose field name is to be resolved.
   * @return  String containing field name plus table alias prefix, if
   *          any. If the unqualified field name is equal to '*', then the
   *          value '*' is returned.
   * @throws  OrionException  if the field cannot be resolved.
   */
  public String resolveField(BFieldExpression field)
  {
    String name = resolveFieldName(field);

    // "*" is passed through unqualified and is not recorded in the maps. Any other name goes
    // through property lookup, which throws when no property matches.
    if (name.equals("*"))
      return name;

    return toQualifiedString(field);
  }


/////////////////////////////////////////////////////////////////////////
// Private Methods
/////////////////////////////////////////////////////////////////////////

  /**
   * Resolve the qualified field name of the passed expression node. If
   * the node is already a BSqlField expression, it is used directly. If
   * the node is a simple BFieldExpression, then a BSqlField is derived
   * from its field name. The name is prefixed by the extent alias, or by
   * the table name if there is no alias.
   *
   * @param   field   BFieldExpression node whose qualified name will be
   *                  resolved.
   * @return  String containing the qualified name in the format:
   *                 <i>table name or alias</i>.<i>field name</i>
   * @throws  OrionException  if field name cannot be resolved to a Type
   *                          and Property of the query's extent.
   */
  private final String toQualifiedString(BFieldExpression field)
  {
    String          fieldAlias   = null;
    OrionType          t      = null;
    Property        prop         = null;
    String          qualf        = null;
      BSqlField       sqlField     = null;

    // A BSqlField already names its extent type and alias. A plain field is matched against the
    // FROM table and the joins, and toSqlField throws if the name is missing or ambiguous.
    if (field instanceof BSqlField)
      sqlField = (BSqlField)field;
    else
      sqlField = toSqlField(resolveFieldName(field));

    // The alias is compared with equals, so getExtentAlias must return non-null; an empty alias
    // means none was given. When the field's type is the first type of the query extent, the query
    // extent's alias is taken instead, and that may itself be empty. This step needs a non-null
    // query whose extent is a BTypedExtent.
    fieldAlias = sqlField.getExtentAlias();

    // If the extent alias of the field is not set and it is the
    // same type as that of the fromTable, then assume the
    // extent's alias for the field.

    if (fieldAlias.equals ( "" )  &&
        sqlField.getExtentType ().equals ( ( (BTypedExtent) query.getExtent () ).listTypes ()[ 0 ] ) )
    {
      fieldAlias = getExtentAlias ();
    }

    // Resolve the field property and table alias, and create a qualified
    // name using the names of the obtained objects.

    t = sqlField.getExtentType();

    // Lookup uses the property name, not the aliased field name. A null result means the type has
    // no such property.
    prop = t.getProperty(sqlField.getPropertyName());

    if (prop == null)
      throw new OrionException("Cannot resolve field ["
                               + resolveFieldName(field)
                               + "].");

    // With an alias the column is prefixed by it, e.g. "o.TOTAL". Without one it is prefixed by
    // the table name, e.g. "ORDERS.TOTAL".
    if (fieldAlias.equals(""))
      qualf = db.getTableName(t) + '.' + db.getColumnName(t, prop);
    else
      qualf = fieldAlias + '.' + db.getColumnName(t, prop);

    // Populate reflection table

    nodeToProp.put(field, prop);
    // Both maps are keyed by the original expression node, so getFieldProperty must later be given
    // that same node, or one equal to it.
    nodeToAlias.put(field, fieldAlias);

    // Return qualified name

    return qualf;
  }

  /**
   * Extract the unqualified field name from the passed expression node.
   * If the passed expression is simply a BFieldExpression, then the
   * value returned by the getField method will be retrieved and
   * returned. If the passed expression is a BSqlField, then the value
   * returned by the getAliasedField method will be retrieved and
   * returned.
   *
   * @param   field   BFieldExpression expression whose field will be
   *                  extracted.
   * @return  String containing the field name provided by the
   *          appropriate method (getField &amp; getAliasedField) of
   *          the passed expression node.
   */
  private final String resolveFieldName(BFieldExpression field)
  {
    // This is the same split as in toQualifiedString: a BSqlField reports its aliased name, and a
    // plain field reports its raw name.
    if (field instanceof BSqlField)
      return ((BSqlField)field).getAliasedField(db);
    else
      return field.getField();
  }

  /**
   * Derive a BSqlField expression given an alias-unqualified simple
   * field name. The proper table alias prefix, if any, is resolved and
   * applied. The passed field name is tested against the from table and
   * all join tables of any SqlJoins in the query. If there are
   * multiple tables referenced in the query that contain a column with
   * the name <c>fieldName</c>, an exception will be thrown.
   *
   * @param   fieldName   Simple field name to be derived to
   *                      BSqlField expression.
   * @return  BSqlfield derived from <c>fieldName</c> and context
   *          found in query.
   * @throws  OrionException  if field name cannot be resolved to a Type
   *                          and Property, or if there are multiple
   *                          possible Types with a Property named
   *                          <c>fieldName</c> (ambiguity).
   */
  private final BSqlField toSqlField(String fieldName)
  {
    OrionType          fromTable  = null;
    String          fromAlias  = "";
      Property        fromProp   = null;
      BSqlJoin        join       = null;
      Type          toType     = null;
    Property        toProp     = null;

    // The first type of the query extent is the FROM table. Its alias is empty when the extent is
    // not a BSqlExtent.
    BTypedExtent     myExtent = query.getExtent().asTypedExtent();
    fromTable = (OrionType)myExtent.listTypes()[0];
    fromAlias = getTableAlias(myExtent);
    fromProp  = ((OrionType)myExtent.listTypes()[0]).getProperty(fieldName);

    // Iterate through the list of JoinTables looking for the field

    if (query instanceof BSqlQuery)
    {
      // Only a BSqlQuery carries joins. For any other query the name must belong to the FROM
      // table.
      BSqlJoin [] joins = ((BSqlQuery)query).getJoins();

      for (int i = 0; i < joins.length; i++)
      {
        join = joins[i];
        BTypedExtent joinTableExtent = join.getJoinTable().asTypedExtent();
        toType     = joinTableExtent.listTypes()[0];
        toProp     = ((OrionType)toType).getProperty(fieldName);

        // A join table without the property neither conflicts with nor replaces the current match.
        if (toProp == null)
          continue;

        // fromProp is already non-null if the FROM table or an earlier join matched, so any second
        // match is ambiguous. For example, with joins to two tables that both have NAME, the
        // second join throws.
        if (fromProp != null)
        {
          StringBuffer sbuf = new StringBuffer();
          sbuf.append("Cannot resolve column '")
              .append(fieldName)
              .append("' for this BQuery:\n");
          // The same type on both sides means that table appears twice. In that case only an
          // aliased BSqlField can say which one is meant.
          if (toType.equals(fromTable))
          {
            sbuf.append("There are two or more FROM or ON tables referenced ")
                .append("with table type: ")
                .append(toType.toString())
                .append(" which is causing an ambiguous reference to the column.\n");
          }
          else
          {
            sbuf.append("There are multiple tables referenced in the query ")
                .append("with that same column name: ")
                .append("Table: ")
                .append(fromTable.toString())
                .append(" and table: ")
                .append(toType.toString())
                .append(".\n");
          }
          sbuf.append("Use a BSqlField expression to scope the column, or make ")
              .append("sure that your BSqlJoin expresions have the correct ")
              .append("FROM and TO tables (the TO table is used as the join extent table.\n");
          throw(new OrionException(sbuf.toString()));
        }

        // The matching join becomes the candidate: its alias and type qualify the field, and any
        // later match is rejected.
        fromProp  = toProp;
        fromAlias = getTableAlias(joinTableExtent);
        fromTable = (OrionType)joinTableExtent.listTypes()[0];
      }
    }

    // This is null only when neither the FROM table nor any join has the property.
    if (fromProp == null)
      throw new OrionException("Could not resolve column '" + fieldName + '\'');

    return new BSqlField(fromTable, fromProp).alias(fromAlias);
  }

  /**
   * Convenience method to retrieve the <i>query</i> BQuery's extent
   * alias.
   *
   * @return  Alias as a String.
   */
  protected String getExtentAlias()
  {
    return getTableAlias(query.getExtent());
  }

  /**
   * Given a BExtent, extract the table or extent alias if any exists. If
   * the passed extent is not a subclass of BSqlExtent, returns an empty
   * string.
   *
   * @param   extent  BExtent to extract the table alias from.
   * @return  Alias of the passed extent, or an empty string.
   */
  protected String getTableAlias(BExtent extent)
  {
    String alias = null;

    // An empty string means no alias; callers then qualify with the table name.
    if (extent instanceof BSqlExtent)
      alias = ((BSqlExtent)extent).getExtentAlias();
    else
      alias = "";

    return alias;
  }

/////////////////////////////////////////////////////////////////////////
// Attribute Definitions
/////////////////////////////////////////////////////////////////////////

  BOrionDatabase db;
  BQuery      query;
  HashMap nodeToProp;
  HashMap nodeToAlias;

/////////////////////////////////////////////////////////////////////////
// Constructors
/////////////////////////////////////////////////////////////////////////

  /**
   * Initializes fields &amp; collections.
   */
  private final void initFields()
  {
    // This runs before the constructor's assignments, which replace these nulls with empty maps.
    this.nodeToProp = null;
    this.nodeToAlias = null;
  }

  public SqlHelper(BOrionDatabase db, BQuery query)
  {
    initFields();
    this.db = db;
    this.query = query;
    this.nodeToProp  = new HashMap(4);
    this.nodeToAlias = new HashMap(4);
  }
}

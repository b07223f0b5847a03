package com.tridium.orion.priv.util;

import com.tridium.bql.cursor.BogCursor;
import com.tridium.bql.filter.BFilterEntry;
import com.tridium.bql.filter.BFilterSet;
import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.BRef;
import com.tridium.orion.BTypeDependency;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.db.sql.SelectVisitor;
import com.tridium.orion.sql.BJoin;
import com.tridium.orion.sql.BPage;
import com.tridium.orion.sql.BSqlExtent;
import com.tridium.orion.sql.BSqlField;
import com.tridium.orion.sql.BSqlJoin;
import com.tridium.orion.sql.BSqlQuery;
import com.tridium.orion.sql.BSubSqlQuery;
import com.tridium.orion.sql.SqlColumns;
import com.tridium.query.BProjCol;

import javax.baja.query.BExpression;
import javax.baja.query.BOrderByColumn;
import javax.baja.query.BPredicate;
import javax.baja.query.BProjection;
import javax.baja.query.BProjectionColumn;
import javax.baja.query.BSingleExtent;
import javax.baja.query.util.ExpressionBuilder;
import javax.baja.query.util.Exprs;
import javax.baja.query.util.Predicates;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Type;

/**
 * Helpers that join a filtered orion type into a BSqlQuery through a correlated sub query, and fix
 * table aliases and field names in query trees afterwards.
 */
public abstract class DynamicTableUtil
{

  /**
   * <p> Joins the filtered type into the query.
   * <p>  - the joined table is aliased "B" + aliasIndex.
   * <p>  - the active filter entries of the joined type are applied in a sub
   * <p>    query aliased "Bi" + aliasIndex, limited to one row.
   * <p>  - if a type dependency is given, the dependency table is joined into
   * <p>    the sub query with alias "B" + (aliasIndex + 1) and the main query
   * <p>    is made distinct.
   * <p>
   * @param query           The input query prior to table joins.
   * @param filterSet       The filters to apply to the joined type.
   * @param aliasIndex      The index used for the join aliases.
   *
   ******************************************************************************/
  public static void join(
    BSqlQuery query,
    BJoin join,
    OrionType joinType,
    Property joinProp,
    OrionType fromType,
    Property fromProp,
    BFilterSet filterSet,
    int aliasIndex,
    BTypeDependency dep,
    BOrionDatabase db)     
    throws Exception
  {                     
    BSqlField fieldFrom = new BSqlField(joinType, joinProp);
    fieldFrom.alias(new StringBuffer("B").append(aliasIndex).toString());
    BSqlField fieldTo = new BSqlField(fromType, fromProp);
        
    String  mainAlias = "P"; 
    
    BSqlJoin[] sqlJoins = query.getJoins();
    
    //use alias "P" unless the from type is already joined, then take its alias
    for(int i=0;i<sqlJoins.length;i++)
    {
      
      // Joins are matched by the string form of their base extent. If several joins match, the
      // alias of the last one wins.
      if(sqlJoins[i].getJoinTable().getBaseExtent().toString().equals(fromType.toString()))
      {
        mainAlias = sqlJoins[i].getJoinTable().getExtentAlias();
      }
    }
    
    fieldTo.alias(mainAlias);
    
    BSqlQuery subQuery = new BSqlQuery();

    BProjection subQueryProjection = new BProjection();
    
    Property keyProp = joinProp; //the join column unless a key names the row
    
    Property keySlots[] = joinType.getKey();
    // With exactly one key slot, that slot is used. Otherwise the key slot that is a BRef
    // targeting the query's base type is used, the last one if several match, and joinProp stays
    // if none matches.
    if(keySlots.length!=1)
    {
      // The outer query's extent must be a BSingleExtent that resolves to an OrionType, or this
      // cast throws.
      OrionType  baseOrionType = ((OrionType)((BSingleExtent)query.getExtent()).getBaseExtent().getResolvedType());
 
      for(int i=0;i<keySlots.length;i++)
      { 
        if(keySlots[i].getType().is(BRef.TYPE) &&  ((BRef)keySlots[i].getDefaultValue()).getTargetTypeSpec().getResolvedType().is(baseOrionType))
        {
          keyProp = keySlots[i];
        }
      }
    }
    else
    { 
      keyProp = keySlots[0];
    }
    
    BSqlField mainTableKeyField = new BSqlField(joinType, keyProp);
     
    fieldFrom.alias(new StringBuffer("Bi").append(aliasIndex).toString());
    
    BSqlField subQueryField = new BSqlField(joinType, joinProp);
    subQueryField.alias(new StringBuffer("Bi").append(aliasIndex).toString());
      
    BSqlField mainTableField = new BSqlField(joinType, keyProp);
    mainTableField.alias(new StringBuffer("B").append(aliasIndex).toString());
    
    //only use the key to avoid conflict issues with foreign key fields
    subQueryProjection.add(SqlColumns.make(mainTableKeyField));

    subQuery.select(subQueryProjection);
    BSqlExtent sqlExtent = new BSqlExtent(joinType.getTypeSpec());
    sqlExtent.alias(new StringBuffer("Bi").append(aliasIndex).toString());
    subQuery.from(sqlExtent);

    // Correlates the sub query with the outer row: Bi<n>.joinProp must equal the from field under
    // mainAlias.
    BExpression conditional = Predicates.eq(subQueryField.newExprCopy(), fieldTo.newExprCopy());

    BSubSqlQuery subQueryExpr = new BSubSqlQuery(subQuery);

    // This is the join's ON clause. B<n>.keyProp must equal the key value returned by the sub
    // query.
    BExpression orExpr = Predicates.eq(mainTableField.newExprCopy(), subQueryExpr);

    // Any WHERE on the sub query is replaced by the correlation ANDed with joinType's active
    // filters. The one-row page below keeps the sub query scalar, since '=' against a sub query
    // returning several rows fails in SQL.
    addSubQueryPredicate(subQuery, filterSet, conditional, joinType);
    //add the limit page  of 1

    subQuery.page(new BPage(0, 1));
    boolean conditionalOptimized=false;  

    if (dep != null)
    {
      OrionType tableA = db.getType(dep.getFromTypeId());
      OrionType tableB = db.getType(dep.getToTypeId());
      // The shortcut is taken only when the dependency describes exactly this join, with the same
      // types and property names on both sides. Both dependency type ids must resolve in db,
      // because tableA is dereferenced.
      if ((tableA.equals(joinType)) && (tableB.equals(fromType)) && (joinProp.getName().equals(dep.getFromProperty())) && (fromProp.getName().equals(dep.getToProperty())))
          
      {
        conditionalOptimized = true;
        BSubSqlQuery clone = (BSubSqlQuery)subQueryExpr.newExprCopy();
        // The ON clause becomes B<n>.keyProp = the from field, ANDed with a match on the other key
        // column through the sub query. The dependency table is then not joined below.
        orExpr = limitAssociateJoinToOneResult(
            (BSqlField)mainTableField.newExprCopy(),
            clone,
            joinType,
            joinProp,
            Predicates.eq(mainTableField.newExprCopy(), fieldTo.newExprCopy()),
            aliasIndex);
      }
    }
    
    final BSqlJoin jn = new BSqlJoin();
    jn.setJoinKind(join);
    jn.setOnExpr(orExpr);
    BSqlExtent rightSide = new BSqlExtent(joinType.getTypeSpec());
    rightSide.alias(new StringBuffer("B").append(aliasIndex).toString());
    jn.setJoinTable(rightSide);
   
    query.join(jn);
    // Every joinType field and extent in the outer projection, predicate and ordering now points
    // at B<n>, so outer references resolve to the table joined here.
    fixAlias(query.getProjection(), joinType, new StringBuffer("B").append(aliasIndex).toString());
    
    //fix table aliases in the predicate
    fixAlias(query.getPredicate(), joinType, new StringBuffer("B").append(aliasIndex).toString());
     
    fixAlias(query.getOrdering(), joinType, new StringBuffer("B").append(aliasIndex).toString()); 

    if (dep != null && !conditionalOptimized)
    {
      // The dependency table takes alias B<n+1> so it does not collide with the joined table B<n>.
      // The caller's aliasIndex is not changed.
      aliasIndex++;
      OrionType tableA = db.getType(dep.getFromTypeId());
      OrionType tableB = db.getType(dep.getToTypeId());
      BSqlField depToField =  new BSqlField(tableB, dep.getToProperty());
      
      depToField.alias("P"); 
      
      BSqlField depFromField = new BSqlField(tableA, dep.getFromProperty());
      depFromField.alias(new StringBuffer("B").append(aliasIndex).toString());
      
      if(SelectVisitor.dbSupportsFlexibleOnClause(db.getRdbms()))
      {
        BSqlJoin dependencyJoin = new BSqlJoin(join, depToField, depFromField);
        subQuery.join(dependencyJoin);  
      }
      else
      {
        //no flexible ON clause: join the dependency table on a true expression
        //and put the join condition in the where clause
        BExpression trueExprFromAnyTable = Predicates.eq(Exprs.simple(BInteger.make(1)), BInteger.make(1));
        // Only the local variable is reassigned. The sub query's FROM extent, set earlier, keeps
        // its Bi<n> alias.
        sqlExtent = new BSqlExtent(tableA);
        sqlExtent.alias(new StringBuffer("B").append(aliasIndex).toString());
        subQuery.join(new BSqlJoin(join, sqlExtent, trueExprFromAnyTable));
        BExpression deptableCondition =  Predicates.eq(depToField, depFromField);

        addAndExpressionToPredicate(subQuery, deptableCondition);
      }

      //have to make this a distinct
      if(query.hasProjection())
      {
        query.getProjection().setDistinct(true);
      }
      else
      {
        // With no projection yet, an empty distinct projection is installed.
        BProjection projection = new BProjection();
        projection.setDistinct(true);
        query.select(projection);
      }

      // In the sub query, fields and extents of the dependency's from type take B<n+1>, the alias
      // of the dependency table.
      fixAlias(subQuery.getPredicate(), tableA, new StringBuffer("B").append(aliasIndex).toString());
      fixAlias(subQuery.getProjection(), tableA, new StringBuffer("B").append(aliasIndex).toString());
      fixAlias(subQuery.getOrdering(), tableA, new StringBuffer("B").append(aliasIndex).toString());
    }
  }
  /******************************************************************************
    * Helper function to add additional filter content to an expression.
    ******************************************************************************/
  public static void addAndExpressionToPredicate(BSqlQuery query, BExpression predicateExpr)
  {
        // The existing predicate expression, if any, comes first and the new one is ANDed after
        // it. The result replaces the WHERE clause. If the predicate or its expression is null,
        // only the new expression remains.
        BPredicate pr = query.getPredicate();
        final ExpressionBuilder eb = new ExpressionBuilder();
        if (pr != null) {
            final BExpression e = pr.getPredicateExpr();
            if (e != null)
            {
              eb.and(e);
            }
        }
        eb.and(predicateExpr);
        query.where( eb.getExpression());
  }
    
  /******************************************************************************
    * Helper function to add additional filter information to a sub query for an
    * associate filter call. Need to add a predicate expression in the where
    * clause.
    ******************************************************************************/
  public static void addSubQueryPredicate(BSqlQuery query, BFilterSet filterSet, BExpression sourceTableSideJoinExpr, OrionType orionType)
  {
    // Any WHERE already on the query is replaced, not extended. The join expression comes first
    // and the filter predicate second.
    BExpression predExpr = getQueryPredicate(filterSet, orionType);
    if (predExpr != null)
    {
      BExpression andExpr = Predicates.and(sourceTableSideJoinExpr, predExpr);
      BPredicate pr = new BPredicate(andExpr);
      query.where(pr);
    }
    else
    {
      query.where(new BPredicate(sourceTableSideJoinExpr));
    }
  }
  
  /*****************************************************************************
    *
    * Iterates the filterSet and returns a complex query of all entries.
    *
    *****************************************************************************/
  public static BExpression getQueryPredicate(BFilterSet filterSet, OrionType associatedOrionType)
  {
    // A null filter set yields null, which addSubQueryPredicate treats as no filter.
    if (filterSet == null) return null;
    final ExpressionBuilder eb = new ExpressionBuilder();
    filterSet.loadSlots();
    SlotCursor c = filterSet.getProperties();
    while(c.next())
    {
      BFilterEntry entry = (BFilterEntry)c.get();
      
      // Every property of the filter set must be a BFilterEntry whose column expression is a
      // BSqlField, or these casts throw.
      BSqlField sqlField = (BSqlField)entry.getColumnExpression();
      
      //** make sure it's the correct orionType that is being addressed **//
      if (sqlField.getExtentType().equals(associatedOrionType))
      {
        if (entry.getActive())
        {
          BExpression expr = entry.getQueryPredicate();
          if (expr != null)
          {
            eb.and(expr);
          }
        }
      }
    }
    return eb.getExpression();
  }
    
  /**
   * Adds a second key condition. The last key slot of keyOrionType that differs from keyProp is
   * matched through the sub query. Example: key {a, b}, keyProp a, aliasIndex 3 gives orExpr AND
   * B3.b = (sub query selecting b, with its keyOrionType fields and extent realiased to Bi4).
   */
  public static BExpression limitAssociateJoinToOneResult(BSqlField joinField, BSubSqlQuery subQuery, OrionType keyOrionType, Property keyProp, BExpression orExpr, int aliasIndex)
  {
    Property keySlots[] = keyOrionType.getKey();
    Property otherKey = null;
    for(int i=0;i<keySlots.length;i++)
    { 
      if (!keySlots[i].equals(keyProp))
      {                                
        otherKey = keySlots[i];
      }
    }
        
    // If the key has no slot other than keyProp, for example a one-slot key, orExpr is returned
    // and the sub query is left untouched.
    if (otherKey == null)
    {
      return orExpr; 
    }        

    joinField.setPropertyName(otherKey.getName());

    // Only projection fields named exactly keyProp are renamed, so the sub query then selects the
    // other key column.
    fixField(subQuery.getQuery().getProjection(), keyProp.getName(), otherKey.getName());

    // The local index moves on, so the sub query's own table becomes Bi<n+1> instead of the Bi<n>
    // it was built with.
    aliasIndex++;

    fixAlias(subQuery.getQuery().getProjection(), keyOrionType, new StringBuffer("Bi").append(aliasIndex).toString());
    fixAlias(subQuery.getQuery().getPredicate(), keyOrionType, new StringBuffer("Bi").append(aliasIndex).toString());              
    fixAlias(subQuery.getQuery().getOrdering(), keyOrionType, new StringBuffer("Bi").append(aliasIndex).toString());
    fixAlias(subQuery.getQuery().getExtent(), keyOrionType, new StringBuffer("Bi").append(aliasIndex).toString());
    return Predicates.and(orExpr, Predicates.eq(joinField, subQuery));
  }  

  /*****************************************************************************
    * This method is responsible for traversing a BOrionObject to fix alias issues
    * that arise from recursive execution.
    *
    *****************************************************************************/
  public static void fixAlias(BComponent component, OrionType orionType, String alias)
  {  
    // A null component, such as a query without a predicate or ordering, is a no-op.
    if (component == null) return;

    // The component itself is checked as well as the fields and extents the cursor returns, so a
    // field or extent passed in directly is also realiased.
    fixSelfAlias(component, orionType, alias);
    BogCursor bogCursor = new BogCursor(component, 100, new Type[] { BSqlField.TYPE, BSqlExtent.TYPE }, false, null);
    while(bogCursor.next())
    {                     
      fixSelfAlias(bogCursor.get(), orionType, alias);
    }       
  }

  /*****************************************************************************
    *
    * Does the field alias correction where appropriate.
    *
    *****************************************************************************/
  public static void fixSelfAlias(Object obj, OrionType orionType, String aliasName)
  {
    if (obj instanceof BSqlField)
    {
      BSqlField sqlField = (BSqlField)obj;
      // Types are compared by their string forms. Objects of other classes are ignored.
      if (sqlField.getExtent().toString().equals(orionType.toString()))
      {
        sqlField.alias(aliasName);
      }
    }
    else if (obj instanceof BSqlExtent)
    {
      BSqlExtent sqlExtent = (BSqlExtent)obj;
      if (sqlExtent.getBaseExtent().toString().equals(orionType.toString()))
      {   
        sqlExtent.alias(aliasName);
      }
    }
  }

  /*****************************************************************************
    * This method is responsible for traversing an object to fix field name issues
    * that arise from special mapping.
    *
    *****************************************************************************/
  public static void fixField(BComponent component, String oldFieldName, String newFieldName)
  {  
    if (component == null) return;
    
    // Only the property name changes. The alias and extent of the field stay as they are.
    BogCursor cursor = new BogCursor(component, 100, new Type[] { BSqlField.TYPE }, false, null);
    while(cursor.next())
    {                     
      BSqlField field = (BSqlField)cursor.get();
      if (field.getPropertyName().equals(oldFieldName))
      {
        field.setPropertyName(newFieldName);
      }
    }       
  }
  
  /* Some databases require every order by field to be selected when select
   * distinct is used.  This adds the order by fields to the projection as
   * a work around.
   */
  public static void fixProjectionForDistictOrdering(BSqlQuery query, BOrionDatabase db)
  {    
    // Runs only when the projection is distinct, the query has an ordering, and the database lacks
    // flexible ORDER BY with DISTINCT. The added columns also take part in DISTINCT, so more
    // distinct rows can be returned.
    if(query.hasProjection() && query.hasOrdering() && query.getProjection().isDistinct() && 
        (!SelectVisitor.dbSupportsFlexibleOrderByForDistict(db.getRdbms())))
    {
      BProjection projection = query.getProjection();
      //only concern about sql fields (other expr should already be in projection.)
      BOrderByColumn[] orderbys = query.getOrdering().getOrderByColumns();
      for(int i=0; i< orderbys.length; i++)
      {   
        BExpression columnExpression = orderbys[i].getColumnExpression();
        if(columnExpression instanceof BSqlField)
        {
          BSqlField field = (BSqlField)columnExpression;
          if(!isFieldInProjection(field, query))
          {
            projection.add(new BProjCol(columnExpression.newExprCopy()));
          }
        }
      }  
    }
  }

  public static boolean isFieldInProjection(BSqlField field, BSqlQuery sqlQuery)
  {
    BProjection projection = sqlQuery.getProjection();
    if(projection==null)
    {
      return false;
    }
    BProjectionColumn[]  projections = projection.getProjectionColumns();
    for(int i=0; i<projections.length; i++)
    {
      BExpression columnExpression = projections[i].getColumnExpression();
      if(columnExpression instanceof BSqlField)
      {
        BSqlField projColum = (BSqlField)columnExpression;
        // Fields match by property name and extent type, ignoring the alias. The same column
        // selected under another alias therefore counts as present.
        if(projColum.getPropertyName().equals(field.getPropertyName()) &&
           projColum.getExtentType().equals(field.getExtentType()))
        {
          return true;
        }
      }
    }

    return false;
  }
}

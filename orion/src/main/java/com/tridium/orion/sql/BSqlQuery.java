package com.tridium.orion.sql;

import com.tridium.orion.OrionType;

import javax.baja.query.BQuery;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * An SQL query whose joins and paging are stored as child nodes and looked up by type.
 */
public class BSqlQuery extends BQuery
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

/** Get the Type for the BSqlQuery class. */
public Type getType() { return TYPE; }

/** The Type for the BSqlQuery class. */
public static final Type TYPE = Sys.loadType(BSqlQuery.class);

  /**
   * Create a BSqlQuery with the specified OrionType as the query extent.
   * @return The new query.
   */
  public static BSqlQuery make(OrionType entityType)
  {
    // An empty alias leaves the extent unaliased, so fields use the table name.
    return BSqlQuery.make(entityType, "");
  }

  /**
   * Create a BSqlQuery with the specified OrionType as the query extent aliased
   * to the specified alias.
   * @return The new query.
   */ 
  public static BSqlQuery make(OrionType entityType, String extentAlias)
  {
    // Projects the whole extent, meaning every property of entityType.
    return (BSqlQuery)new BSqlQuery()
      .select(new BExtentProjection())
      .from(new BSqlExtent(entityType).alias(extentAlias));
  }
  
  /**
   * Remove all joins and the page, then reset the query.
   */
  public BQuery reset()
  {
    // Joins and the page are children added by this class, and they are removed here so a reset
    // query carries none of them.
    BSqlJoin[] joinArr = getJoins();
  
    for (int i = 0; i < joinArr.length; ++i)
      remove(joinArr[i]);
        
    if (hasPage())
      remove(getPage());
    
    return super.reset();
  }

  /**
   * @param joinType is the type of join - innerJoin, leftOuterJoin, rightOuterJoin
   * @param leftInterface is the interface on the left of the '=' equality.
   * @param propOnLeft is the property on the left of the predicate.
   * @param rightInterface is the interface on the right of the '=' equality.
   * @param propOnRight is the property on the right of the predicate.
   */
  public BSqlQuery join(BJoin joinType, OrionType leftInterface, Property propOnLeft,
                        OrionType rightInterface, Property propOnRight)
  {
    // This constructor always builds an inner join, so the requested kind is applied on the next
    // line.
    BSqlJoin sqlJoin = new BSqlJoin(leftInterface, propOnLeft, rightInterface, propOnRight);
    sqlJoin.setJoinKind(joinType);
    return join(sqlJoin);
  }
  
  /** 
   * @param j BSqlJoin to add to query.
   * @return this.
   */ 
  public BSqlQuery join(BSqlJoin j)
  {
    // Joins are added unnamed, and several may be present. getJoins returns them in child order.
    this.add(null, j);
    return this;
  }
  
  /**
   * Return the array of joins in this query.
   */ 
  public BSqlJoin[] getJoins()
  {
    return (BSqlJoin[])getChildren(BSqlJoin.class);
  }
  
  /** 
   * Establish the page that will limit engine processing.
   * @param p BPage that will position and limit query results.
   * @return this.
   */ 
  public BSqlQuery page(BPage p)
  {
    // remove any pre-existing page
    if (hasPage())
      remove(getPage());
      
    // add the new one
    add("page", p);
      
    return this;
  }
  
  /**
   * @return True if the paging specification has been set, false otherwise.
   */ 
  public boolean hasPage()
  {
    return getPage() != null;
  }
  
  /**
   * Get the page that will limit engine processing. The return will be null
   * if no page is specified for this query.
   */ 
  public BPage getPage()
  {
    // Only the first BPage child counts. page() keeps exactly one by removing any previous page
    // before adding the new one under the name "page".
    BPage[] pages = (BPage[])getChildren(BPage.class);
    
    return (pages.length == 0)?null:pages[0];
  }
  
}
